package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Settings block for one signature appearance: an enable checkbox, three mutually exclusive radio
 * rows (signer name, graphic, signature text) and a font row, whose enabled states are kept
 * consistent by updateChildStates.
 */
final class SignatureAppearancePanel extends JPanel {

    JCheckBox enableCheckBox;
    JLabel signerNameLabel;
    JRadioButton radioSignerName;
    JLabel graphicLabel;
    JRadioButton radioGraphic;
    JLabel signatureTextLabel;
    JRadioButton radioSignatureText;
    JTextField textGraphicPath;
    JButton buttonGraphicChoose;
    JLabel fontLabel;
    JComboBox fontComboBox;
    JCheckBox checkItalic;
    JCheckBox checkBold;
    final SignatureAppearanceDialog owner;

    /**
     * The owner supplies the widget factories, the grid helper and the controller, so it must be
     * fully built before this constructor runs.
     */
    public SignatureAppearancePanel(SignatureAppearanceDialog owner, String title, String enableCheckBoxTitle) {
        this.owner = owner;

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.setAlignmentX(LEFT_ALIGNMENT);

        // I. title - enable/disabe checkbox
        enableCheckBox = owner.createCheckBox(enableCheckBoxTitle);
        // Toggling the checkbox re-derives every child's enabled state and then lets the owner
        // update its own state as well.
        enableCheckBox.addItemListener(new AppearanceToggleListener(this));
        add(enableCheckBox);
        add(Box.createVerticalStrut(3));

        // II. main panel - child components
        JPanel panelComponents = new FixedHeightPanel2(this);
        panelComponents.setLayout(new GridBagLayout());
        panelComponents.setAlignmentX(LEFT_ALIGNMENT);

        // 1. row - Signer Name
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioSignerName = owner.createRadioButton();
        signerNameLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.signatureAppearance.signerName.label"));
        radioButtonGroup.add(radioSignerName);
        radioSignerName.addItemListener(new SignerRadioListener(this));

        // 2. row - graphic to be selected
        radioGraphic = owner.createRadioButton();
        graphicLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.signatureAppearance.graphic.label"));
        radioButtonGroup.add(radioGraphic);
        radioGraphic.addItemListener(new GraphicRadioListener(this));

        // 2. row - graphic path text field and "..." button
        textGraphicPath = owner.createTextField();
        textGraphicPath.setColumns(13);
        buttonGraphicChoose = new JButton(DialogUtils.getString("digiSigner.dialog.signatureAppearance.chooseGraphic.button"));
        buttonGraphicChoose.addActionListener(new ChooseGraphicListener(this));

        // 3. row -- signature text:
        radioSignatureText = owner.createRadioButton();
        radioSignatureText.addItemListener(new SignatureTextRadioListener(this));
        signatureTextLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.signatureAppearance.signatureText.label"));
        radioButtonGroup.add(radioSignatureText);

        // settings for the grid on the second level
        GridBagConstraints c = new GridBagConstraints();
        // The constraints object is reused for every cell, so each assignment below stays in
        // effect for all later cells until it is reassigned.
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0;

        // 1. row added to the grid
        owner.addToGrid(panelComponents, radioSignerName, 0, 0, 1, c);
        c.weightx = 1;
        owner.addToGrid(panelComponents, signerNameLabel, 1, 0, 1, c);

        // 2. row added to the grid
        c.weightx = 0;
        owner.addToGrid(panelComponents, radioGraphic, 0, 1, 1, c);
        c.weightx = 1;
        owner.addToGrid(panelComponents, graphicLabel, 1, 1, 1, c);

        // 3. row added to the grid (graphic path)
        JPanel subpanel = new JPanel(new GridBagLayout());
        c.weightx = 1;
        // A 3 px right inset separates the path field from the button.
        c.insets = new Insets(0,0,0,3);
        c.fill = GridBagConstraints.HORIZONTAL;
        owner.addToGrid(subpanel, textGraphicPath, 1, 0, 1, c);
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0,0,0,0);
        owner.addToGrid(subpanel, buttonGraphicChoose, 2, 0, 1, c);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        owner.addToGrid(panelComponents, subpanel, 1, 2, 1, c);

        // 4. row added to the grid
        c.weightx = 0;
        owner.addToGrid(panelComponents, radioSignatureText, 0, 3, 1, c);
        c.weightx = 1;
        owner.addToGrid(panelComponents, signatureTextLabel, 1, 3, 1, c);

        // 5. row contains the font settings settings
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The insets and fill set here are still in force when panelComponents is added below; the
        // font row spans both columns (gridwidth 2).
        c.insets = new Insets(3,5,0,0);
        subpanel = createFontSelectionPanel();
        owner.addToGrid(panelComponents, subpanel, 0, 4, 2, c);

        // set the indent of the panel
        panelComponents.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        add(panelComponents);

        // border for the whole panel
        Border outerBorder = BorderFactory.createEmptyBorder(0, 3, 5, 3);
        this.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), outerBorder));
    }

    /**
     * Creates the panel with the font combo box and the italic/bold checkboxes.
     */
    private JPanel createFontSelectionPanel() {
        JPanel fontPanel = new JPanel(new GridBagLayout());
        fontPanel.setAlignmentX(LEFT_ALIGNMENT);

        // the "standard" font is offered as the first item before the available fonts
        FontRegistry fontRegistry = FontRegistry.getInstance();
        String standardFont = DialogUtils.getString("digiSigner.dialog.signatureAppearance.standardFont.msg");
        List fontNames = fontRegistry.getFontNames();
        fontComboBox = new JComboBox<>(fontNames.toArray());
        // Index 0 is reserved for the standard font; updateFontStyles relies on this and treats
        // any other index as a named font.
        fontComboBox.insertItemAt(standardFont, 0);
        fontComboBox.setSelectedIndex(0);
        fontComboBox.addActionListener(new FontSelectionListener(this));
        // Registered with the controller after the items are added, so every later selection
        // re-renders the preview.
        owner.controller.registerComboBox(fontComboBox);
        fontLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.signatureAppearance.font.label"));

        String italicTitle = DialogUtils.getString("digiSigner.dialog.signatureAppearance.font.italic.label");
        checkItalic = owner.createCheckBox(italicTitle);
        String boldTitle = DialogUtils.getString("digiSigner.dialog.signatureAppearance.font.bold.label");
        checkBold = owner.createCheckBox(boldTitle);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0;
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.NONE;
        owner.addToGrid(fontPanel, fontLabel, 0, 0, 1, c);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,4,0,0);
        owner.addToGrid(fontPanel, fontComboBox, 1, 0, 2, c);
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0,0,0,3);
        owner.addToGrid(fontPanel, checkItalic, 1, 1, 1, c);
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0,0,0,0);
        owner.addToGrid(fontPanel, checkBold, 2, 1, 1, c);
        return fontPanel;
    }

    /**
     * Enables italic and bold only for the styles the selected font offers; styles[0] is italic
     * and styles[1] is bold. With the standard entry at index 0 both are disabled.
     */
    final void updateFontStyles() {
        int pos = fontComboBox.getSelectedIndex();
        if (pos != 0) {
            String fontName = (String) fontComboBox.getSelectedItem();
            boolean[] styles = SignatureAppearanceDialog.fontRegistry.getFontStyles(fontName);
            checkItalic.setEnabled(styles[0]);
            checkBold.setEnabled(styles[1]);
        } else {
            // "standard" - default font is selected in the combobox => all font styles are disabled
            checkItalic.setEnabled(false);
            checkBold.setEnabled(false);
        }
    }

    /**
     * Recomputes every child's enabled state from the enable checkbox and the selected radio. The
     * path field and button need the graphic mode; the font options need the signer name or
     * signature text mode.
     */
    final void updateChildStates() {

        // current state of the panel - whether it's enabled (selected checkbox), disabled (deselected)
        boolean checked = enableCheckBox.isSelected();
        // all components are enabled/disabled by desired state
        signerNameLabel.setEnabled(checked);
        radioSignerName.setEnabled(checked);
        graphicLabel.setEnabled(checked);
        radioGraphic.setEnabled(checked);
        textGraphicPath.setEnabled(checked && radioGraphic.isSelected());
        buttonGraphicChoose.setEnabled(checked && radioGraphic.isSelected());
        signatureTextLabel.setEnabled(checked);
        radioSignatureText.setEnabled(checked);
        boolean fontOptionsEnabled = checked && (radioSignerName.isSelected() || radioSignatureText.isSelected());
        fontLabel.setEnabled(fontOptionsEnabled);
        fontComboBox.setEnabled(fontOptionsEnabled);
        // These settings are provisional; when the font options are on, updateFontStyles narrows
        // them to the styles the chosen font supports.
        checkItalic.setEnabled(fontOptionsEnabled);
        checkBold.setEnabled(fontOptionsEnabled);

        // if we enable font settings for a panel, for the font settings to make sense,
        // also enable/disable the italic/bold checkboxes
        if (fontOptionsEnabled) {
            updateFontStyles();
        }
    }
}
