package unnamed;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Header of a certificate table; its icon buttons are painted by HeaderIconButton renderers.
 */
public final class CertificateTableHeader extends JTableHeader {

    /**
     * The header needs its table to paint and size its columns against.
     */
    public CertificateTableHeader(CertificateTable table, TableColumnModel columnModel) {
        super(columnModel);
        setTable(table);
    }
}
