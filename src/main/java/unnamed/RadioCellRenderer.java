/*
 * Paints the radio column of a certificate table by reusing the JRadioButton stored as the cell
 * value, so its checked state and background follow the table's row selection.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a row's radio button, checked when the row is selected.
 */
public final class RadioCellRenderer implements TableCellRenderer {

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The cell value must be the JRadioButton itself; any other value fails this cast.
        JRadioButton button = (JRadioButton) value;
        button.setSelected(isSelected);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return button;
    }
}
