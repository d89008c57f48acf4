package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper driving Swing windows: starts actions on the event thread and finds windows and buttons.
 */
final class Gui {

    private Gui() {
    }

    /** Runs the action later on the event thread, so a modal dialog it opens does not block the test. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Waits up to 20 seconds for a showing window whose title contains the text. */
    static Window waitWindow(String titlePart) throws InterruptedException {
        // The loop runs 200 times with a 100 ms sleep, which gives the 20 seconds. Only Dialog and
        // Frame have a title, so any other window never matches.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                String title = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && title != null && title.contains(titlePart)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window titled *" + titlePart + "*");
    }

    /** Finds the first button whose text contains the given text. */
    static AbstractButton button(Container root, String text) {
        // The search is depth first and returns the first match. A matching button is returned
        // without searching inside it. Returns null when nothing matches, and click(null) then
        // throws at once because the method reference needs a receiver.
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null
                    && ((AbstractButton) c).getText().contains(text)) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Finds the components of the type below the root, in order. */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            // A matching container is still searched, so nested matches follow their parent in the
            // list.
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** Clicks the button later on the event thread. */
    static void click(AbstractButton button) {
        later(button::doClick);
    }

    /** Waits until all events queued so far have run. */
    static void sync() throws Exception {
        // The empty task runs only after every event queued before it. Never call this on the
        // event thread, where invokeAndWait throws.
        SwingUtilities.invokeAndWait(() -> { });
    }
}
