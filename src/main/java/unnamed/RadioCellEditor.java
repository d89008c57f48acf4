package unnamed;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * Editor of the radio column; the column is not editable, a click selects the row instead.
 */
public final class RadioCellEditor extends DefaultCellEditor {

    public RadioCellEditor() {
        // DefaultCellEditor needs an editor component; a checkbox fills that role.
        super(new JCheckBox());
    }
}
