/*
 * Paints each details cell with the cell value itself, so the model must hold a Component there;
 * DetailsCellEditor hands out the same object while the cell is clicked.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a row's certificate details button.
 */
public final class DetailsCellRenderer implements TableCellRenderer {

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        return (Component) value;
    }
}
