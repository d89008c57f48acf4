/*
 * Builds the sign dialog as a two-column GridBag form, each addRow call placing a label and a
 * component on the next grid row. The key store section is rebuilt by fillKeyStores whenever a
 * store is added, removed or reloaded, and its tables share one TableGroup so one certificate is
 * selected across all of them. The appearance buttons are created here but handed to the
 * controller's appearance controller, while Sign calls back into SignPdfController.sign.
 * getSignatureSettings reads every control into a SignatureSettings on demand, turning the
 * one-based page text into a zero-based index and the four rectangle fields into floats.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The sign dialog: one certificate table per key store (one selection over all), the appearance,
 * reason, location, contact, certification level and where the signature goes.
 */
public final class SignPdfDialog extends BaseDialog {

    private JFrame owner;

    private JPanel keyStoresPanel = new JPanel();

    /**
     * Certificate tables in key store order, replaced as a whole by each fillKeyStores so
     * getSignatureSettings only sees current tables.
     */
    private List tables;

    /**
     * Backed by the shared AppearanceSelection model, so addAppearance and removeAppearance change
     * this combo directly.
     */
    private JComboBox appearanceCombo = new JComboBox(AppearanceSelection.getInstance());

    private JTextField reasonField = new JTextField(30);

    private JTextField locationField = new JTextField(30);

    private JTextField contactField = new JTextField(30);

    /**
     * Filled with labels in CertificationLevelEnum order; getSignatureSettings maps the selected
     * index back to the enum by that same order.
     */
    private JComboBox levelCombo = new JComboBox();

    /**
     * Invisible placement is preselected; the three radios join one ButtonGroup in the
     * constructor.
     */
    private JRadioButton invisibleRadio = new JRadioButton(DialogUtils.getString("digiSigner.dialog.signPdf.placement.invisible.label"), true);

    private JRadioButton fieldRadio = new JRadioButton(DialogUtils.getString("digiSigner.dialog.signPdf.placement.field.label"));

    private JRadioButton rectangleRadio = new JRadioButton(DialogUtils.getString("digiSigner.dialog.signPdf.placement.rectangle.label"));

    /**
     * Created in the constructor because its items are the document's blank signature field names.
     */
    private JComboBox fieldCombo;

    /**
     * Page number as typed, one-based; getSignatureSettings subtracts one.
     */
    private JTextField pageField = new JTextField("1", 3);

    /**
     * Values in the order passed to Rectangle2D.Float, x, y, width and height, defaulting to 50,
     * 50, 200 and 60.
     */
    private JTextField[] rectangleFields = { new JTextField("50", 4), new JTextField("50", 4),
            new JTextField("200", 4), new JTextField("60", 4) };

    private JPanel panel = new JPanel(new GridBagLayout());

    /**
     * Next free grid row; addRow increments it, so rows appear in call order.
     */
    private int row;

    public SignPdfDialog(SignPdfController controller, JFrame owner, List blankFieldNames) {
        super(owner, true);
        this.owner = owner;
        setTitle(DialogUtils.getString("digiSigner.dialog.signPdf.title"));
        keyStoresPanel.setLayout(new BoxLayout(keyStoresPanel, BoxLayout.PAGE_AXIS));
        // The tables must exist before keyStoresPanel is placed and before any
        // getSignatureSettings call.
        fillKeyStores();
        addRow("digiSigner.dialog.signPdf.certificates.label", keyStoresPanel);
        addRow(null, line(button("digiSigner.dialog.signPdf.addKeyStore.button", e -> addKeyStore())));

        JButton newButton = button("digiSigner.dialog.signPdf.appearance.new.button", null);
        JButton editButton = button("digiSigner.dialog.signPdf.appearance.edit.button", null);
        JButton removeButton = button("digiSigner.dialog.signPdf.appearance.remove.button", null);
        // These three buttons get no listener here; the appearance controller receives them
        // instead.
        controller.appearanceController.setNewButton(newButton);
        controller.appearanceController.setEditButton(editButton);
        controller.appearanceController.setRemoveButton(removeButton);
        // The standard appearance (id 0) is built in: it can't be removed.
        appearanceCombo.addActionListener(e -> removeButton.setEnabled(getSelectedAppearance().getId() != 0));
        // Sets the initial state, since the listener only reacts to later selection changes.
        removeButton.setEnabled(getSelectedAppearance().getId() != 0);
        addRow("digiSigner.dialog.signPdf.appearance.label", line(appearanceCombo, newButton, editButton, removeButton));
        addRow("digiSigner.dialog.signPdf.reason.label", reasonField);
        addRow("digiSigner.dialog.signPdf.location.label", locationField);
        addRow("digiSigner.dialog.signPdf.contact.label", contactField);
        CertificationLevelEnum[] levels = CertificationLevelEnum.values();
        for (int i = 0; i < levels.length; i++) {
            levelCombo.addItem(DialogUtils.getString("digiSigner.dialog.signPdf.certificationLevel." + levels[i].name()));
        }
        // Certification is a Pro feature.
        levelCombo.setEnabled(AppSettings.getInstance().isProMode());
        addRow("digiSigner.dialog.signPdf.certificationLevel.label", levelCombo);

        ButtonGroup placement = new ButtonGroup();
        placement.add(invisibleRadio);
        placement.add(fieldRadio);
        placement.add(rectangleRadio);
        // With no blank fields the field radio is disabled, so FIELD_NAME cannot be chosen and the
        // combo stays empty.
        fieldCombo = new JComboBox(new Vector(blankFieldNames));
        fieldRadio.setEnabled(!blankFieldNames.isEmpty());
        addRow("digiSigner.dialog.signPdf.placement.label", invisibleRadio);
        addRow(null, line(fieldRadio, fieldCombo));
        addRow(null, line(rectangleRadio, pageField,
                new JLabel(DialogUtils.getString("digiSigner.dialog.signPdf.rectangle.label")),
                rectangleFields[0], rectangleFields[1], rectangleFields[2], rectangleFields[3]));

        // Sign defers to the controller, which reads the settings back from this dialog.
        defaultButton = button("digiSigner.dialog.signPdf.button.sign.label", e -> controller.sign());
        JPanel buttons = line(defaultButton, button("digiSigner.button.cancel.label", e -> close()));
        ((FlowLayout) buttons.getLayout()).setAlignment(FlowLayout.RIGHT);
        addRow(null, buttons);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(panel);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Builds one table per key store in a new table group and selects the first certificate.
     */
    private void fillKeyStores() {
        // Clears the old labels and tables first; a new TableGroup per rebuild keeps the single
        // selection among the new tables only.
        keyStoresPanel.removeAll();
        TableGroup tableGroup = new TableGroup();
        tables = new ArrayList();
        for (Iterator i = KeyStoreManager.getInstance().getKeyStores().iterator(); i.hasNext();) {
            ManagedKeyStore keyStore = (ManagedKeyStore) i.next();
            CertificateTable table = new CertificateTable(rowsOf(keyStore), tableGroup, owner, true);
            // Reload unloads the store so rowsOf reads its certificates afresh, then refills only
            // this table.
            table.getReloadButton().addActionListener(e -> {
                keyStore.unload();
                table.setCertificates(rowsOf(keyStore));
            });
            // Remove drops the store, saves the settings and rebuilds the whole panel, which also
            // replaces the tables list.
            table.getRemoveButton().addActionListener(e -> {
                KeyStoreManager.getInstance().removeKeyStore(keyStore);
                AppSettings.getInstance().saveSettings();
                fillKeyStores();
            });
            tables.add(table);
            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.setAlignmentX(LEFT_ALIGNMENT);
            keyStoresPanel.add(new JLabel(keyStore.getLabel()));
            keyStoresPanel.add(scrollPane);
        }
        // Selects the first row of the first enabled table only; if no table is enabled nothing is
        // selected, getSignatureSettings leaves keyEntry null, and sign reports that no
        // certificate was chosen.
        for (Iterator i = tables.iterator(); i.hasNext();) {
            CertificateTable table = (CertificateTable) i.next();
            if (table.isEnabled()) {
                table.selectFirstRow();
                break;
            }
        }
        keyStoresPanel.revalidate();
        // Packs again because the dialog's height depends on the number of stores and rows.
        pack();
    }

    /**
     * One CertificateRow per entry, paired with its store; each element of getCertificates must be
     * a KeyStore.PrivateKeyEntry or the cast fails.
     */
    private static List rowsOf(ManagedKeyStore keyStore) {
        List rows = new ArrayList();
        List entries = keyStore.getCertificates();
        for (int i = 0; i < entries.size(); i++) {
            rows.add(new CertificateRow(keyStore, (KeyStore.PrivateKeyEntry) entries.get(i)));
        }
        return rows;
    }

    /**
     * Asks which kind of key store to add, then its file or token, and adds it to the settings.
     */
    private void addKeyStore() {
        List types = KeyStoreManager.getInstance().getAvailableKeyStoreTypes();
        // Labels are kept in the same order as types, so the chosen label's index maps back to its
        // type in the switch; at least one type must be available, as labels[0] is the initial
        // choice.
        String[] labels = new String[types.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = DialogUtils.getString("digiSigner.dialog.signPdf.keyStoreType." + ((UserKeyStoreTypeEnum) types.get(i)).name());
        }
        Object choice = JOptionPane.showInputDialog(this, DialogUtils.getString("digiSigner.dialog.signPdf.addKeyStore.msg"),
                DialogUtils.getString("digiSigner.dialog.signPdf.addKeyStore.button"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
        // Null means the user cancelled the choice.
        if (choice == null) {
            return;
        }
        ManagedKeyStore keyStore;
        // Labels must be distinct, since indexOf returns the first match.
        switch ((UserKeyStoreTypeEnum) types.get(Arrays.asList(labels).indexOf(choice))) {
        case FILE: {
            JFileChooser chooser = new JFileChooser(AppSettings.getInstance().getDefaultKeyStoreDir());
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            // Remembers the folder for the next key store file chooser.
            AppSettings.getInstance().setDefaultKeyStoreDir(file.getParentFile());
            // The type comes from the extension alone: "keys.JKS" gives JKS, while anything else,
            // such as "id.p12" or "id.pfx", is read as PKCS12.
            keyStore = new FileKeyStore(file, file.getName().toLowerCase().endsWith(".jks") ? KeyStoreTypeEnum.JKS : KeyStoreTypeEnum.PKCS12);
            break;
        }
        case TOKEN: {
            String tokenName = JOptionPane.showInputDialog(this, DialogUtils.getString("digiSigner.dialog.signPdf.tokenName.msg"));
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(DialogUtils.getString("digiSigner.dialog.signPdf.tokenLibrary.title"));
            // Short-circuit: a cancelled name prompt returns before the library chooser opens; an
            // empty name is accepted.
            if (tokenName == null || chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            keyStore = new Pkcs11KeyStore(tokenName, chooser.getSelectedFile());
            break;
        }
        // DEMO and the default case use singletons; the default branch takes every remaining type
        // as the Windows store.
        case DEMO:
            keyStore = DemoKeyStore.getInstance();
            break;
        default:
            keyStore = WindowsMyKeyStore.getInstance();
            break;
        }
        // Saving persists the new store list before the rebuild shows it.
        KeyStoreManager.getInstance().addKeyStore(keyStore);
        AppSettings.getInstance().saveSettings();
        fillKeyStores();
    }

    /**
     * What the dialog collected; the selected certificate is the selected row of any table.
     */
    public final SignatureSettings getSignatureSettings() {
        SignatureSettings settings = new SignatureSettings();
        // The loop does not stop at a match, so the last table with a selected row wins; it relies
        // on the table group allowing a single selection overall.
        for (Iterator i = tables.iterator(); i.hasNext();) {
            CertificateTable table = (CertificateTable) i.next();
            if (table.isEnabled() && table.getSelectedRow() >= 0) {
                // Column 0 holds CertificateRadioButton values, which carry the store and key
                // entry of their row.
                CertificateRadioButton radio = (CertificateRadioButton) table.getModel().getValueAt(table.getSelectedRow(), 0);
                settings.keyStore = radio.getKeyStore();
                settings.keyEntry = radio.getKeyEntry();
            }
        }
        settings.appearance = getSelectedAppearance();
        settings.reason = reasonField.getText();
        settings.location = locationField.getText();
        settings.contact = contactField.getText();
        // Relies on the combo items having been added in values() order.
        settings.certificationLevel = CertificationLevelEnum.values()[levelCombo.getSelectedIndex()];
        // Falls through to FIELD_RECTANGLE when neither invisible nor field placement is selected.
        settings.placement = invisibleRadio.isSelected() ? SignatureFieldMode.INVISIBLE
                : fieldRadio.isSelected() ? SignatureFieldMode.FIELD_NAME : SignatureFieldMode.FIELD_RECTANGLE;
        // Null when the document has no blank fields.
        settings.fieldName = (String) fieldCombo.getSelectedItem();
        // Parsed whatever the placement: "1" gives page index 0, and non-numeric text throws
        // NumberFormatException.
        settings.pageNumber = Integer.parseInt(pageField.getText().trim()) - 1;
        // The four rectangle fields are parsed the same way through number.
        settings.rectangle = new Rectangle2D.Float(number(0), number(1), number(2), number(3));
        return settings;
    }

    /**
     * The selected signature appearance.
     */
    public final SignatureAppearance getSelectedAppearance() {
        return (SignatureAppearance) appearanceCombo.getSelectedItem();
    }

    /**
     * Adds the appearance only when the shared model lacks it, then selects it; a changed
     * selection fires the combo's action listener, which updates the Remove button.
     */
    public final void addAppearance(SignatureAppearance appearance) {
        AppearanceSelection selection = AppearanceSelection.getInstance();
        if (selection.getIndexOf(appearance) < 0) {
            selection.addElement(appearance);
        }
        selection.setSelectedItem(appearance);
    }

    public final void removeAppearance(SignatureAppearance appearance) {
        AppearanceSelection.getInstance().removeElement(appearance);
    }

    /**
     * Trims before parsing, so surrounding spaces are accepted; blank or non-numeric text throws
     * NumberFormatException.
     */
    private float number(int field) {
        return Float.parseFloat(rectangleFields[field].getText().trim());
    }

    /**
     * A null listener leaves the button unwired for the caller to handle.
     */
    private JButton button(String key, ActionListener listener) {
        JButton button = new JButton(DialogUtils.getString(key));
        if (listener != null) {
            button.addActionListener(listener);
        }
        return button;
    }

    /**
     * Lays the components left to right with 5-pixel gaps and no vertical gap.
     */
    private static JPanel line(JComponent... components) {
        JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        for (int i = 0; i < components.length; i++) {
            line.add(components[i]);
        }
        return line;
    }

    /**
     * Adds a row: the label from the key (none when null) and the component.
     */
    private void addRow(String labelKey, JComponent component) {
        // The label takes the row's first cell and the component column 1; rows without a label
        // leave column 0 empty.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = row++;
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.anchor = GridBagConstraints.LINE_START;
        if (labelKey != null) {
            panel.add(new JLabel(DialogUtils.getString(labelKey)), constraints);
        }
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the component column grows with the dialog's width.
        constraints.weightx = 1.0;
        panel.add(component, constraints);
    }
}
