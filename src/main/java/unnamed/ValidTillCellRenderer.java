package unnamed;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a certificate's end of validity as a date.
 */
public final class ValidTillCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected final void setValue(Object value) {
        // An empty value leaves the cell blank. Other values must be a Date or a Number for
        // DateFormat.
        setText(value == null ? "" : DateFormat.getDateInstance().format(value));
    }
}
