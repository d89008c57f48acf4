package unnamed;

import java.util.List;

/**
 * Supplies a list of certificates (a key store's, or trusted ones).
 */
public interface ElementSource {
    List getElements();
}
