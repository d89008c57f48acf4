/*
 * Table listing certificates in five columns: a selection radio button, issued-for name, issued-by
 * name, valid-till date and a details button. Every load replaces the table model and reapplies
 * widths, renderers, editors and header renderers. An empty or null list yields one disabled
 * placeholder row and a disabled table. Row selection is mirrored into the row's radio button.
 * When the table belongs to a TableGroup, a selection clears the selection of the other tables,
 * and model changes repaint them all. The header shows icon buttons for reload and remove above
 * the first and last columns.
 */
package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public final class CertificateTable extends JTable {
        private static final ImageIcon reloadIcon = new ImageIcon(DigiImages
                        .get("reload.png"));

        private static final ImageIcon deleteIcon = new ImageIcon(DigiImages
                        .get("delete.png"));

        private static final ImageIcon detailsIcon = new ImageIcon(DigiImages
                        .get("details.png"));

        /**
         * A null key gives an empty header title. The first and last indexes are the fixed-width
         * icon columns, and the last also carries the remove header button.
         */
        static final String[] columnKeys = { null,
                        "digiSigner.dialog.signPdf.common.certTable.issuedFor.column",
                        "digiSigner.dialog.signPdf.common.certTable.issuedBy.column",
                        "digiSigner.dialog.signPdf.common.certTable.validTill.column",
                        null};

        /**
         * The widths add up to 434, which is the preferred viewport width. Columns 0 and 4 are
         * locked at 22.
         */
        private static final int[] columnWidths = new int[] { 22, 150,
                        150, 90, 22};

        /**
         * Indexed by column; a null entry keeps the JTable default renderer or editor for that
         * column.
         */
        private TableCellRenderer[] renderers = { new RadioCellRenderer(),
                        null, null,
                        new ValidTillCellRenderer(),
                        new DetailsCellRenderer()};

        private TableCellEditor[] editors = { new RadioCellEditor(), null,
                        null, null, new DetailsCellEditor()};

        /**
         * When set, this table is added to the group's table list in the constructor, and
         * selection and repaint effects reach the other tables in the group.
         */
        private TableGroup tableGroup;

        private HeaderIconButton reloadHeaderButton;

        private HeaderIconButton removeHeaderButton;

        private JFrame ownerFrame;

        private boolean hasRemoveColumn;

        private KeyListener keyListener;

        private MouseListener mouseListener;

        /**
         * The custom header gets a mouse handler that receives both header icon buttons, so clicks
         * on the header can reach them.
         */
        public CertificateTable(List certificates, TableGroup tableGroup,
                        JFrame ownerFrame, boolean showRemoveColumn) {
                this.ownerFrame = ownerFrame;
                this.hasRemoveColumn = true;
                if (tableGroup != null) {
                        this.tableGroup = tableGroup;
                        tableGroup.tables.add(this);
                }
                JTableHeader header;
                setTableHeader(header = new CertificateTableHeader(this,
                                getColumnModel()));
                HeaderMouseHandler mouseHandler = new HeaderMouseHandler(header);
                header.addMouseListener(mouseHandler);
                this.reloadHeaderButton = new HeaderIconButton();
                this.reloadHeaderButton.setIcon(reloadIcon);
                this.reloadHeaderButton.setToolTipText(DialogUtils
                                .getString("digiSigner.dialog.signPdf.common.certTable.reloadKeyStore.button.toolTip"));
                mouseHandler.addHeaderButton(this.reloadHeaderButton);
                this.removeHeaderButton = new HeaderIconButton();
                this.removeHeaderButton.setIcon(deleteIcon);
                this.removeHeaderButton.setToolTipText(DialogUtils
                                .getString("digiSigner.dialog.signPdf.common.certTable.removeKeyStore.button.toolTip"));
                mouseHandler.addHeaderButton(this.removeHeaderButton);
                loadCertificates(certificates);
        }

        /**
         * Because setModel installs a new model each time, all column setup below must be repeated
         * on every load.
         */
        private void loadCertificates(List certificates) {
                DefaultTableModel tableModel;
                setModel(tableModel = new CertificateTableModel(this));
                Vector dataVector;
                if ((certificates == null) || (certificates.isEmpty())) {
                        dataVector = placeholderRows();
                } 
                else {
                    dataVector = new Vector();
                	for (int i = 0; i < certificates.size(); i++) {
                        Vector rowVector = new Vector();
                        // Each list element must be a CertificateRow; any other type throws
                        // ClassCastException here.
                        CertificateRow row = (CertificateRow) certificates.get(i);
                        CertificateData certificateData = row.certificateData;
                        rowVector.add(new CertificateRadioButton(
                                        row.keyStore, row.keyEntry));
                        rowVector.add(certificateData.issuedFor.getDisplayName());
                        rowVector.add(certificateData.issuedBy.getDisplayName());
                        rowVector.add(certificateData.validTill);
                        rowVector.add(new CertDetailsButton(this.ownerFrame,
                        		certificateData, detailsIcon));
                        dataVector.add(rowVector);
					}
                }
        	tableModel.setDataVector(dataVector, columnNames());
                getColumnModel().getColumn(0).setResizable(false);
                // columnKeys.length - 2 is index 3, so the valid-till column cannot be resized
                // along with column 0.
                getColumnModel()
                                .getColumn(CertificateTable.columnKeys.length - 2)
                                .setResizable(false);
                for (int i = 0; i < CertificateTable.columnWidths.length; i++) {
                        getColumnModel().getColumn(i).setPreferredWidth(
                                        CertificateTable.columnWidths[i]);
                        // Setting min and max to the preferred width pins columns 0 and 4 at 22
                        // pixels.
                        if ((i == 0)
                                        || (i == CertificateTable.columnWidths.length - 1)) {
                            getColumnModel().getColumn(i).setMaxWidth(CertificateTable.columnWidths[i]);
                            getColumnModel().getColumn(i).setMinWidth(CertificateTable.columnWidths[i]);
                        }
                }
                // Both arrays have five entries, so every column is visited.
                for (int i = 0; i < Math.min(this.renderers.length,
                                this.editors.length); i++) {
                	if (this.renderers[i] != null) {
                        getColumnModel().getColumn(i).setCellRenderer(this.renderers[i]);
                	}
                	if (this.editors[i] != null) {
                        getColumnModel().getColumn(i).setCellEditor(this.editors[i]);
                	}
                }
                // A single plain header renderer is shared by all middle columns.
                HeaderIconButton plainHeader = new HeaderIconButton();
                for (int i = 0; i < CertificateTable.columnKeys.length; i++) {
                	if (i == 0) {
                        getColumnModel().getColumn(i).setHeaderRenderer(this.reloadHeaderButton);	
                	} 
                	else if ((i == CertificateTable.columnKeys.length - 1)
                                        && (this.hasRemoveColumn)) {
                        getColumnModel().getColumn(i).setHeaderRenderer(this.removeHeaderButton);
                	} else {
                        getColumnModel().getColumn(i).setHeaderRenderer(plainHeader);
                	}
                }
                setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
                setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                setColumnSelectionAllowed(false);
                setRowSelectionAllowed(true);
                getTableHeader().setReorderingAllowed(false);
                setShowGrid(false);
                setIntercellSpacing(new Dimension(0, 0));
                setRowHeight(22);
                // The table is enabled only when real certificate rows exist, which is what allows
                // selectFirstRow to select the placeholder row never.
                if ((certificates == null) || (certificates.isEmpty())) {
                	setEnabled(false);
                } else {
                    setEnabled(true);
                }
        }

        public final void setCertificates(List certificates) {
                loadCertificates(certificates);
        }

        /**
         * Adjusting events are skipped, so only the final selection counts. The radio button in
         * column 0 of the selected row is checked, and a cell update is fired so that it repaints.
         * Clearing the other tables' selections sends them empty-selection events, which their own
         * valueChanged ignores, so no loop occurs.
         */
        public final void valueChanged(ListSelectionEvent listSelectionEvent) {
                if (!listSelectionEvent.getValueIsAdjusting()) {
                        ListSelectionModel selectionModel;
                        if (!(selectionModel = (ListSelectionModel) listSelectionEvent
                                        .getSource()).isSelectionEmpty()) {
                            int selectedRowIndex;
                            (
                        		(JRadioButton) getModel().getValueAt(
                                        selectedRowIndex = selectionModel
                                                        .getMinSelectionIndex(), 0))
                                        .setSelected(true);
                            ((DefaultTableModel) getModel()).fireTableCellUpdated(
                                selectedRowIndex, 0);
                            if (this.tableGroup != null) {
                                Iterator it = this.tableGroup
                                        .getOtherTables(this).iterator();
                            	while (it.hasNext()) {
                            		((JTable) it.next()).clearSelection();
								}
                            }
                        }
                }
                // Runs in every case so that JTable's own selection repainting still happens.
                super.valueChanged(listSelectionEvent);
        }

        /**
         * A change in one table also repaints every other table in the group.
         */
        public final void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                repaint();
                if (this.tableGroup != null) {
                        Iterator it = this.tableGroup
                                .getOtherTables(this).iterator();
                	while (it.hasNext()) {
						((JTable) it.next()).repaint();
					}
                }
        }

        /**
         * Shows at most ten rows. For example, 3 rows at height 22 give 434 x 66, and 15 rows are
         * capped to 434 x 220.
         */
        public final Dimension getPreferredScrollableViewportSize() {
                int displayedRows = Math.min(getRowCount(), 10);
                int rowHeight = getRowHeight();
                int width = 0;
                for (int i = 0; i < CertificateTable.columnWidths.length; i++) {
                        width += CertificateTable.columnWidths[i];
                }
                return new Dimension(width, displayedRows * rowHeight);
        }

        /**
         * Null keys become empty strings, so the two icon columns have blank titles.
         */
        private static Vector columnNames() {
                Vector names = new Vector();
                for (int j = columnKeys.length, i = 0 ; i < j; i++) {
                	String columnKey;
                    String name = "";
                	if ((columnKey = columnKeys[i]) != null) {
                        name = DialogUtils.getString(columnKey);
                	}
                	names.add(name);
				}
                return names;
        }

        /**
         * Builds exactly one row: a disabled radio button, null text cells and an icon-only
         * details button that has no certificate data.
         */
        private static Vector placeholderRows() {
                Vector allRows = new Vector();
                Vector values = new Vector();
                CertificateRadioButton radioButton = new CertificateRadioButton();
                CertDetailsButton detailsButton =  new CertDetailsButton(detailsIcon);
                radioButton.setEnabled(false);
                for (int i = 0; i <= 0; i++) {
                	for (int j = 0; j < CertificateTable.columnKeys.length; j++) {
                        if (j == 0) {
                        	values.add(radioButton);
                        } 
                        else if (j == CertificateTable.columnKeys.length - 1) {
                        	values.add(detailsButton);
                        } else {
                        	values.add(null);
                        }
                	}
                	allRows.add(values);
                }
                return allRows;
        }

        public final ButtonView getReloadButton() {
                return this.reloadHeaderButton;
        }

        public final ButtonView getRemoveButton() {
                return this.removeHeaderButton;
        }

        /**
         * Collects column 0 of every row into an unordered set. With the placeholder row, the set
         * holds one radio button whose key store and key entry are null.
         */
        public final Set getCertificateEntries() {
                Set radioButtons = new HashSet();
            	for (int i = 0; i < getModel().getRowCount(); i++) {
                    radioButtons.add((CertificateRadioButton) getModel()
                                    .getValueAt(i, 0));
                }
            	return radioButtons;
        }

        /**
         * Does nothing when the table is disabled, which is the case for the placeholder row.
         * Otherwise the selection goes through valueChanged and checks that row's radio button.
         */
        public final void selectFirstRow() {
                if (isEnabled()) {
                        setRowSelectionInterval(0, 0);
                }
        }

        /**
         * Only the most recent listener is remembered, so after two calls removeTableKeyListener
         * detaches just the second one.
         */
        public final void setTableKeyListener(KeyListener keyListener) {
                this.keyListener = keyListener;
                super.addKeyListener(keyListener);
        }

        public final void removeTableKeyListener() {
                super.removeKeyListener(this.keyListener);
                this.keyListener = null;
        }

        public final void setTableMouseListener(MouseListener mouseListener) {
                this.mouseListener = mouseListener;
                super.addMouseListener(mouseListener);
        }

        /**
         * Removes only the listener last given to setTableMouseListener.
         */
        public final void removeTableMouseListener() {
                super.removeMouseListener(this.mouseListener);
                this.mouseListener = null;
        }

}
