package unnamed;

import java.awt.event.ActionListener;

/**
 * A button as the sign dialog sees it: something that reports clicks.
 */
public interface ButtonView {

    /**
     * Same signature as AbstractButton's method, so a button subclass can implement this with no
     * extra code.
     */
    void addActionListener(ActionListener listener);
}
