/*
 * License dialog variant whose three overrides supply the upgrade title, the purchase URL and the
 * content panel. The panel is a two-column GridBag grid: a centred heading spans both columns in
 * row 0, six icon-and-text feature rows fill rows 1 to 6, and a left-aligned closing label sits in
 * row 7. One constraints object is reused for every component, so each placement first sets
 * weight, insets, anchor and fill.
 */
package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class UpgradeToProDialog extends LicenseDialog {
	/**
	 * Reusing this object is possible because GridBagLayout stores a copy of the constraints when
	 * a component is added; later changes do not affect components already placed.
	 */
	private GridBagConstraints constraints;

	public UpgradeToProDialog(ApplicationContext applicationContext,
			LicenseData applicationLicense) {
		super(applicationContext, applicationLicense, true, false);
	}

	protected final String getDialogTitle() {
		return DialogUtils.getString("digiSigner.dialog.upgradeToPro.title");
	}

	protected final String getBuyLicenseUrl() {
		return DialogUtils
				.getString("digiSigner.dialog.upgradeToPro.buyLicense.url");
	}

	protected final JPanel createContentPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		JLabel withUpgradeLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.upgradeToPro.withUpgradeYouCan.msg"));
		JLabel testLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.upgradeToPro.test.msg"));
		this.constraints = new GridBagConstraints();
		this.constraints.weightx = 0.0D;
		// The heading gets 15 pixels of space above it and 20 below it.
		this.constraints.insets = new Insets(15, 0, 20, 0);
		this.constraints.anchor = GridBagConstraints.CENTER;
		this.constraints.fill = GridBagConstraints.NONE;
		addToPanel(panel, withUpgradeLabel, 0, 0, 2, 1);
		addFeatureRow(panel, 1, "upgrade_signature", "digiSigner.dialog.upgradeToPro.signature.msg");
		addFeatureRow(panel, 2, "upgrade_certification", "digiSigner.dialog.upgradeToPro.certification.msg");
		addFeatureRow(panel, 3, "upgrade_smartcard", "digiSigner.dialog.upgradeToPro.smartcard.msg");
		addFeatureRow(panel, 4, "upgrade_windows", "digiSigner.dialog.upgradeToPro.windows.msg");
		addFeatureRow(panel, 5, "upgrade_timestamp", "digiSigner.dialog.upgradeToPro.timestamp.msg");
		addFeatureRow(panel, 6, "upgrade_support", "digiSigner.dialog.upgradeToPro.support.msg");
		this.constraints.weightx = 0.0D;
		this.constraints.insets = new Insets(10, 0, 10, 0);
		this.constraints.anchor = GridBagConstraints.LINE_START;
		this.constraints.fill = GridBagConstraints.NONE;
		// The closing label spans both columns in row 7, just below the six feature rows.
		addToPanel(panel, testLabel, 0, 7, 2, 1);
		return panel;
	}

	/**
	 * The icon name gets ".png" appended. The icon sits in column 0 at its natural size; the text
	 * takes column 1, filling horizontally with all spare width.
	 */
	private void addFeatureRow(JPanel contentPanel, int row,
			String featureImageName, String featureLabelKey) {
		JLabel iconLabel = new JLabel(new ImageIcon(DigiImages
				.get(featureImageName + ".png")));
		JLabel msgLabel = new JLabel(DialogUtils.getString(featureLabelKey));
		this.constraints.weightx = 0.0D;
		this.constraints.insets = new Insets(0, 5, 5, 20);
		this.constraints.anchor = GridBagConstraints.LINE_START;
		this.constraints.fill = GridBagConstraints.NONE;
		addToPanel(contentPanel, iconLabel, 0, row, 1, 1);
		this.constraints.weightx = 1.0D;
		this.constraints.insets = new Insets(0, 0, 5, 0);
		this.constraints.anchor = GridBagConstraints.LINE_START;
		this.constraints.fill = GridBagConstraints.HORIZONTAL;
		addToPanel(contentPanel, msgLabel, 1, row, 1, 1);
	}

	/**
	 * Writes the cell position and column span into the shared constraints and adds the component.
	 * The grid height is always set to one row.
	 */
	private void addToPanel(JPanel contentPanel, Component comp, int column,
			int row, int width, int height) {
		this.constraints.gridx = column;
		this.constraints.gridy = row;
		this.constraints.gridwidth = width;
		this.constraints.gridheight = 1;
		contentPanel.add(comp, this.constraints);
	}
}
