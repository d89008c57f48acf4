package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Model of a certificate table; only the details button column takes clicks as an editor.
 */
public final class CertificateTableModel extends DefaultTableModel {

    public CertificateTableModel(CertificateTable table) {
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        // Only the last column, the details button, is editable, so its editor can pass clicks on.
        return column == getColumnCount() - 1;
    }
}
