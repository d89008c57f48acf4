package unnamed;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Puts a row's details button into the table while it is clicked, so the button gets the click.
 */
public final class DetailsCellEditor extends AbstractCellEditor implements TableCellEditor {

    private Object button;

    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        // Kept so getCellEditorValue hands back the same button and the model cell keeps it.
        button = value;
        // The cell value must be the button itself; any other value throws ClassCastException.
        return (Component) value;
    }

    public final Object getCellEditorValue() {
        return button;
    }
}
