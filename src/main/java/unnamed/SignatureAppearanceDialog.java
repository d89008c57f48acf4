package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Dialog for editing signature appearances.
 * <p>
 * The dialog consists of the following parts:
 * <ol>
 * <li>The top is the name input field.</li>
 * <li>Below that there is a preview panel to preview the signature appearance
 * changes.</li>
 * <li>The center holds the panels for the left and the right part of the
 * signature and the options for the text to show.</li>
 * <li>Finally, there are some buttons at the bottom which allow you to restore
 * the defaults, accept or cancel your changes.
 * </ol>
 */
public final class SignatureAppearanceDialog extends BaseDialog {

    /** Shared font registry. */
    static final FontRegistry fontRegistry = FontRegistry.getInstance();

    /** Controller the dialog's components are registered with. */
    AppearanceDialogController controller;

    /** Id of the edited appearance; -1 until settings are applied, and for a new one. */
    private int appearanceId = -1;

    /** Input field for the appearance name. */
    private JTextField nameField;
    /** Panel for the preview. */
    private JPanel previewPanel;
    /** Preview component. */
    private JLabel previewLabel;
    /** Left part panel. */
    private SignatureAppearancePanel leftPart;
    /** Right part panel. */
    private SignatureAppearancePanel rightPart;
    /** Check box for showing the name. */
    private JCheckBox nameCheckBox;
    /** Check box for showing the reason. */
    private JCheckBox reasonCheckBox;
    /** Check box for showing the location. */
    private JCheckBox locationCheckBox;
    /** Check box for showing the date. */
    private JCheckBox dateCheckBox;
    /** Check box for showing the distinguished name. */
    private JCheckBox distinguishedNameCheckBox;
    /** Check box for showing the labels. */
    private JCheckBox labelsCheckBox;
    /** Check box for showing the frame. */
    private JCheckBox frameCheckBox;
    /** Check box for showing the logo. */
    private JCheckBox logoCheckBox;
    /** Input field for the logo image path. */
    JTextField logoPathField;
    /** Button for choosing a new logo image. */
    JButton chooseLogoButton;
    /** Button for closing the dialog without saving. */
    private JButton cancelButton;
    /**
     * Creates the dialog.
     *
     * @param title Title of the dialog
     * @param parent
     *                Parent dialog
     * @param controller
     *                Controller the dialog's components are registered with
     * @param settings
     *                Appearance settings the dialog is initialized with
     */
    public SignatureAppearanceDialog(final String title,
            final Dialog parent, final AppearanceDialogController controller,
            SignatureAppearance settings){
        // The dialog is modal, so showing it blocks the caller until it is closed.
        super(parent, true);

        // The controller must be set before any component is built, because the create helpers
        // register each new check box, radio button and text field with it.
        this.controller = controller;

        setTitle(title);

        // Creates the main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        // ****************************
        // * EDIT SIGNATURE APPEARANCE NAME *
        // ****************************

        // * Creates the name panel
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new GridBagLayout());
        namePanel.setAlignmentX(SignatureAppearanceDialog
                        .LEFT_ALIGNMENT);

        // * Create the name label
        JLabel nameFieldLabel = new JLabel(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.signatureAppearanceName.label"));

        // Creates the name field
        nameField = new JTextField(35);

        // Place components in the GridBagLayout 
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 0, 5);
        // One GridBagConstraints object is reused for every cell; addToGrid overwrites only the
        // grid position and width, so anchor, weight, insets and fill carry over from the previous
        // call unless reset.
        addToGrid(namePanel, nameFieldLabel, 0, 0, 1, gbc);
        // The name field takes all extra width while the label keeps its preferred width.
        gbc.weightx = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        addToGrid(namePanel, nameField, 1, 0, 1, gbc);

        namePanel.setBorder
            (BorderFactory.createEmptyBorder(20, 15, 0, 20));
        mainPanel.add(namePanel);

        // ****************************
        // * ADD PREVIEW *
        // ****************************

        // Creates the preview panel
        JPanel previewFlowPanel = new JPanel();
        BoxLayout previewFlowPanelLayout =
            new BoxLayout(previewFlowPanel, BoxLayout.LINE_AXIS);

        previewFlowPanel.setLayout(previewFlowPanelLayout);
        previewFlowPanel.setAlignmentX(SignatureAppearanceDialog
                        .LEFT_ALIGNMENT);

        // * Creates the white panel that holds the preview label
        previewPanel = new JPanel();
        BoxLayout previewPanelLayout =
            new BoxLayout(previewPanel, BoxLayout.LINE_AXIS);

        previewPanel.setLayout(previewPanelLayout);
        previewPanel.setBorder(BorderFactory.createEmptyBorder());
        previewPanel.setBackground(Color.WHITE);
        previewFlowPanel.add(previewPanel);

        // * Creates the label that shows the preview image
        previewLabel = new JLabel();

        previewPanel.add(previewLabel);
        previewPanel.add(Box.createHorizontalGlue());


        // Adds the preview label and the glue once more
        previewPanel.add(previewLabel);
 
        previewPanel.add(Box.createHorizontalGlue());


        // Creates the empty border
        Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        Border etchedBevel = BorderFactory.createEtchedBorder(
                        EtchedBorder.LOWERED);

        // Outer empty border indents the preview by 15 pixels on top and 17 on each side; inside
        // it the lowered etched line sits 3 pixels off the preview content.
        previewFlowPanel.setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createEmptyBorder(15, 17, 0, 17),
                         BorderFactory.createCompoundBorder
                         (etchedBevel, emptyBorder)));
        mainPanel.add(previewFlowPanel);

        // ****************************
        // * CONFIGURE SIGN MODE *
        // ****************************

        // * Creates the configuration panel
        JPanel configPanel = new JPanel();
        configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.PAGE_AXIS));
        configPanel.setAlignmentX(SignatureAppearanceDialog.LEFT_ALIGNMENT);

        // ***************************************
        // * SECTIONS
        // ***************************************

        // * Creates the panel that holds the left and the right part panels
        JPanel sectionFlowPanel = new JPanel();
        sectionFlowPanel.setLayout(new GridBagLayout());
        sectionFlowPanel.setAlignmentX(SignatureAppearanceDialog
                .LEFT_ALIGNMENT);

        // * Left section
        String leftPartLabel = DialogUtils.getString(
            "digiSigner.dialog.signatureAppearance.leftPart.label");

        String leftPartShowLabel = DialogUtils.getString(
            "digiSigner.dialog.signatureAppearance.showLeftPart.label");

        leftPart = new SignatureAppearancePanel
            (this, leftPartLabel, leftPartShowLabel);

        // * Right section
        String rightPartLabel = DialogUtils.getString(
            "digiSigner.dialog.signatureAppearance.rightPart.label");

        String rightPartShowLabel = DialogUtils.getString(
            "digiSigner.dialog.signatureAppearance.showRightPart.label");

        rightPart = new SignatureAppearancePanel
            (this, rightPartLabel, rightPartShowLabel);

        // Place components in the GridBagLayout 
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        // Both part panels get weight 1 and horizontal fill, so they split the row's spare width
        // equally; the 3 pixel right inset keeps a gap between them.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 3);
        addToGrid(sectionFlowPanel, leftPart, 0, 0, 1, gbc);

        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        addToGrid(sectionFlowPanel, rightPart, 1, 0, 1, gbc);

        sectionFlowPanel.setBorder
            (BorderFactory.createEmptyBorder(15, 15, 0, 15));
        configPanel.add(sectionFlowPanel);

        // ****************************
        // * TEXT *
        // ****************************

        // * Creates the check box panel
        JPanel checkBoxPanel = new FixedHeightPanel(this);
        checkBoxPanel.setLayout(new GridBagLayout());
        checkBoxPanel.setAlignmentX(SignatureAppearanceDialog
                .LEFT_ALIGNMENT);

        // * Creates the show check boxes label
        JLabel showCheckBoxesLabel = new JLabel(
            DialogUtils.getString(
                "digiSigner.dialog.signatureAppearance.toShow.label"));

        // * Name check box
        nameCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.name.label"));

        // * Reason check box
        reasonCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.reason.label"));

        // * Location check box
        locationCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.location.label"));

        // * Date check box
        dateCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.date.label"));

        // * Distinguished name check box
        distinguishedNameCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.distinguishedName" +
                 ".label"));

        // * Labels check box
        labelsCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.labels.label"));

        // * Frame check box
        frameCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.frame.label"));

        // * Logo check box
        logoCheckBox = createCheckBox(
                DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.logo.label"));
        // The listener only fires on later state changes, so the initial enabled state of the logo
        // path and button is set separately in applySettings.
        logoCheckBox.addItemListener(new LogoCheckListener(this));

        // * Logo path field and choose button
        logoPathField = createTextField();
        // A small column count keeps the field's preferred width low; horizontal fill in its own
        // panel then stretches it to the space left beside the button.
        logoPathField.setColumns(5);
        chooseLogoButton = new JButton(DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance.chooseLogo.button"));
        chooseLogoButton.addActionListener
            (new ChooseLogoListener(this));

        // Place components in the GridBagLayout 
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 0, 20);
        addToGrid(checkBoxPanel, showCheckBoxesLabel, 0, 0, 1, gbc);
        gbc.weightx = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        addToGrid(checkBoxPanel, nameCheckBox, 1, 0, 1, gbc);
        addToGrid(checkBoxPanel, reasonCheckBox, 2, 0, 1, gbc);
        addToGrid(checkBoxPanel, locationCheckBox, 3, 0, 1, gbc);
        addToGrid(checkBoxPanel, dateCheckBox, 1, 1, 1, gbc);
        addToGrid(checkBoxPanel, distinguishedNameCheckBox, 2, 1, 1, gbc);
        addToGrid(checkBoxPanel, labelsCheckBox, 3, 1, 1, gbc);
        addToGrid(checkBoxPanel, frameCheckBox, 1, 2, 1, gbc);

        // The logo check box, path field and button share a nested panel so they can span columns
        // 2 and 3 of the third row as one cell.
        JPanel chooseLogoPanel = new JPanel(new GridBagLayout());
        // Fill is still unset here from the check box rows, so the logo check box keeps its
        // preferred size.
        gbc.weightx = 0;
        addToGrid(chooseLogoPanel, logoCheckBox, 0, 0, 1, gbc);
        gbc.weightx = 1;
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        addToGrid(chooseLogoPanel, logoPathField, 1, 0, 1, gbc);
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        addToGrid(chooseLogoPanel, chooseLogoButton, 2, 0, 1, gbc);
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 0, 50);
        addToGrid(checkBoxPanel, chooseLogoPanel, 2, 2, 2, gbc);

        // * Creates the border for the check box panel
        Border checkBoxPanelBorder =
            BorderFactory.createEmptyBorder(0, 5, 5, 5);

        Border etchedTitledBorder = BorderFactory.createEtchedBorder
                (EtchedBorder.LOWERED);

        etchedTitledBorder = BorderFactory.createTitledBorder
                (etchedTitledBorder, DialogUtils.getString
                ("digiSigner.dialog.signatureAppearance" +
                 ".configureText.label"));

        // * Set the border
        checkBoxPanel.setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createEmptyBorder(15, 15, 0, 15),
                 BorderFactory.createCompoundBorder
                 (etchedTitledBorder, checkBoxPanelBorder)));
        configPanel.add(checkBoxPanel);

        // * Adds vertical glue below the sections
        configPanel.add(Box.createVerticalGlue());

        // ****************************
        // * ADD THE PANELS *
        // ****************************

        // * Adds the panels to the main panel
        mainPanel.add(configPanel);

        // ****************************
        // * CREATE THE BUTTONS *
        // ****************************

        // * Creates the button panel
        JPanel buttonPanel = new JPanel();
        BoxLayout buttonPanelLayout =
            new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS);

        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanel.setAlignmentX(SignatureAppearanceDialog
                        .LEFT_ALIGNMENT);

        // * Creates the defaults Button
        String restoreText = DialogUtils.getString
            ("digiSigner.button.restoreDefaults.label");

        JButton restoreButton = new JButton(restoreText);
        // The controller receives the three bottom buttons through its own setters; what each one
        // triggers is decided there.
        controller.setRestoreDefaultsButton(restoreButton);

        // * Create the save button
        String saveText = DialogUtils.getString
            ("digiSigner.dialog.signatureAppearance.button.save.label");

        JButton saveButton = new JButton(saveText);
        controller.setSaveButton(saveButton);

        // * Create the cancel button
        String cancelText = DialogUtils.getString
            ("digiSigner.button.cancel.label");

        cancelButton = new JButton(cancelText);
        controller.setCloseButton(cancelButton);

        buttonPanel.add(restoreButton);
        // Glue pushes the save and cancel buttons to the right edge, leaving restore on the left.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(saveButton);
        buttonPanel.add(Box.createRigidArea(
                                new Dimension(5, 0)));
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        mainPanel.add(buttonPanel);

        // ****************************
        // * INITIALIZE VALUES *
        // ****************************

        // * Fill in the values of the given settings
        applySettings(settings);

        // * Sets the completed main panel as the contents of the dialog
        setContentPane(mainPanel);

        // Disable the resizing of the dialog
        setResizable(false);

        // Packs the dialog to its preferred size
        pack();

        // * Positions the dialog relative to the parent dialog
        setLocationRelativeTo(parent);

    }

    /** Sets the preview image to the specified Image object. */
    public final void setPreviewImage(final BufferedImage im) {
        previewLabel.setIcon(new ImageIcon(im));
        // Re-pack because the new image can change the label's preferred size; the dialog itself
        // is not resizable by the user.
        pack();
    }

    /** Returns the current width of the preview panel. */
    public final int getPreviewWidth() {
        // Width is zero until the dialog has been laid out, which happens in pack at the end of
        // the constructor.
        return previewPanel.getWidth();
    }

    /**
     * Returns the settings of a signature appearance 
     * currently edited in this dialog.
     */
    public final SignatureAppearance getSettings() {

        SignatureAppearance
            retSettings = new SignatureAppearance(appearanceId);

        // Surrounding whitespace is removed from the name; an empty field yields an empty string,
        // not null.
        retSettings.setName(trimOrNull(nameField.getText()));
        retSettings.leftPart = readPartSettings(leftPart);
        retSettings.rightPart = readPartSettings(rightPart);
        retSettings.nameShown = nameCheckBox.isSelected();
        retSettings.reasonShown = reasonCheckBox.isSelected();
        retSettings.locationShown = locationCheckBox.isSelected();
        retSettings.dateShown = dateCheckBox.isSelected();
        retSettings.distinguishedNameShown =
            distinguishedNameCheckBox.isSelected();
        retSettings.labelsShown = labelsCheckBox.isSelected();
        retSettings.frameShown = frameCheckBox.isSelected();
        retSettings.logoShown = logoCheckBox.isSelected();
        retSettings.logoPath = trimOrNull(logoPathField.getText());

        return retSettings;
    }

    /**
     * Applies the specifies appearance settings to the current dialog.
     * @param newSettings
     *                Appearance settings which should be displayed in this
     *                dialog
     */
    public final void applySettings
        (final SignatureAppearance newSettings) {
        // Id and name are taken only from the first settings applied, so a later call, such as
        // restoring defaults, keeps the name and id being edited (a new appearance, id -1, takes
        // the default name again).
        if (appearanceId == -1) {
            appearanceId = newSettings.getId();
            nameField.setText(newSettings.getName());
        }
        writePartSettings(leftPart, newSettings.getLeftPart());
        writePartSettings(rightPart, newSettings.getRightPart());
        nameCheckBox.setSelected(newSettings.nameShown);
        reasonCheckBox.setSelected(newSettings.reasonShown);
        locationCheckBox.setSelected
            (newSettings.locationShown);
        dateCheckBox.setSelected(newSettings.dateShown);
        distinguishedNameCheckBox.setSelected
            (newSettings.distinguishedNameShown);
        labelsCheckBox.setSelected(newSettings.labelsShown);
        frameCheckBox.setSelected(newSettings.frameShown);
        logoCheckBox.setSelected(newSettings.logoShown);
        logoPathField.setText(newSettings.logoPath);
        
        leftPart.updateFontStyles();
        rightPart.updateFontStyles();

        // Enables or disables the text flags
        updateEnabledState();

        // If no logo should be used, disable those items which
        // are only used if a logo should be used
        if (!logoCheckBox.isSelected()) {
            logoPathField.setEnabled(false);
            chooseLogoButton.setEnabled(false);
        }
    }

    /**
     * Reads the settings from the given section.
     */
    private SignatureRenderingOptions readPartSettings(
        final SignatureAppearancePanel part) {

        // Stays null when none of the three radios is selected, in which case the next assignment
        // throws NullPointerException.
        SignatureRenderingOptions settings = null;
        
        if (part.radioSignerName.isSelected()) {
            settings = new SignatureRenderingOptions(
                SignatureRenderingModeEnum.NAME);
        } else if (part.radioGraphic.isSelected()) {
            settings = new SignatureRenderingOptions(
                SignatureRenderingModeEnum.GRAPHIC);
        } else if (part.radioSignatureText.isSelected()) {
            settings = new SignatureRenderingOptions(
                SignatureRenderingModeEnum.TEXT);
        }        
        settings.enabled = part.enableCheckBox.isSelected();
        settings.graphicPath = trimOrNull(part.textGraphicPath.getText());

        // Look up the font file if an entry other than the first one was
        // chosen.
        if (part.fontComboBox.getSelectedIndex() != 0) {

            String fontFamily =
                (String)part.fontComboBox.getSelectedItem();
            
            boolean isItalic = part.checkItalic.isSelected();
            boolean isBold = part.checkBold.isSelected();
            String fontFile = fontRegistry.getFontFile
                (fontFamily, isItalic, isBold);

            settings.fontFamily = fontFamily;
            settings.fontFile = fontFile;
        }

        settings.italic = part.checkItalic.isSelected();
        settings.bold = part.checkBold.isSelected();

        return settings;
    }

    /**
     * Places the specified settings onto the specified section.
     */
    private static void writePartSettings
        (final SignatureAppearancePanel part,
        final SignatureRenderingOptions settings) {

        // A mode outside the three cases leaves the part's radio selection unchanged.
        switch (settings.mode) {
        case NAME:
            part.radioSignerName.setSelected(true);
            break;
        case GRAPHIC:
            part.radioGraphic.setSelected(true);
            break;
        case TEXT:
            part.radioSignatureText.setSelected(true);
            break;
        default:
            break;
        }

        part.enableCheckBox.setSelected(settings.enabled);
        part.textGraphicPath.setText(settings.graphicPath);
        // A null font family leaves the combo box on its current entry rather than resetting it to the
        // first one.
        if (settings.fontFamily != null) {
            part.fontComboBox.setSelectedItem(settings.fontFamily);
        }
        part.checkItalic.setSelected(settings.italic);
        part.checkBold.setSelected(settings.bold);
    }

    /**
     * Creates a check box registered with the controller.
     * @param label label of the check box
     * @return check box
     */
    JCheckBox createCheckBox(final String label) {
        JCheckBox newBox = new JCheckBox(label);
        controller.registerButton(newBox);
        return newBox;
    }

    /**
     * Creates a radio button registered with the controller.
     * @return radio button
     */
    JRadioButton createRadioButton() {
        JRadioButton newButton = new JRadioButton();
        controller.registerButton(newButton);
        return newButton;
    }

    /**
     * Creates a text field registered with the controller.
     * @return text field
     */
    final JTextField createTextField() {
        JTextField txt = new JTextField();
        controller.addFieldListener(txt);
        return txt;
    }

    /**
     * Enables or disables text flags depending on whether text will be drawn
     * or not.
     */
    final void updateEnabledState() {
        // Text flags matter only if at least one part is enabled and set to text mode; frame and
        // logo stay enabled regardless.
        boolean leftText = leftPart.enableCheckBox.isSelected()
            && leftPart.radioSignatureText.isSelected();
        boolean rightText = rightPart.enableCheckBox.isSelected()
            && rightPart.radioSignatureText.isSelected();

        boolean anyText = leftText || rightText;

        nameCheckBox.setEnabled(anyText);
        reasonCheckBox.setEnabled(anyText);
        locationCheckBox.setEnabled(anyText);
        dateCheckBox.setEnabled(anyText);
        distinguishedNameCheckBox.setEnabled(anyText);
        labelsCheckBox.setEnabled(anyText);
    }

    /**
     * Sets position and width on the shared constraints before adding; callers rely on all other
     * fields staying as they left them.
     */
    static void addToGrid(JPanel panel, Component component,
                                   int x, int y, int width,
                                   GridBagConstraints gbc) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;

        panel.add(component, gbc);
    }

    private static String trimOrNull(String s) {
        // Null passes through unchanged; otherwise leading and trailing whitespace is removed.
        return s != null ? s.trim() : null;
    }
}
