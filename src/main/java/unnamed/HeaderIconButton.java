package unnamed;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A button painted as a table header cell; HeaderMouseHandler passes header clicks on to it.
 */
public final class HeaderIconButton extends JButton implements TableCellRenderer, ButtonView {

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // One button paints the header cell, so only its text changes per call. A null value gives
        // empty text.
        setText(value == null ? "" : value.toString());
        return this;
    }
}
