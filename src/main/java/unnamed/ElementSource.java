package unnamed;

import java.util.List;

/**
 * Supplies the list of elements to lay out.
 */
public interface ElementSource {
    List getElements();
}
