/*
 * Drives the signature appearance dialog and its live preview. Buttons, combo boxes and text
 * fields are wired to this one listener through the setters and register methods. Each event is
 * matched by its source and handed to a task object that runs later on the Swing event thread. The
 * open dialog is kept in the shared dialog field, which is set when an edit or new dialog opens
 * and cleared by closeDialog. renderAppearance builds a signing config from the sign dialog's
 * current settings and swaps in the dialog's appearance. It then fits the signature rectangle to
 * the preview, draws it into an in-memory PDF writer and hands the resulting image to the dialog.
 */
package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class AppearanceDialogController implements
		ActionListener, DocumentListener {
	/**
	 * Package-private so that NewAppearanceTask can create a fresh appearance from the same
	 * registry that saveAppearance and removeAppearance update.
	 */
	AppearanceRegistry appearanceRegistry = AppearanceRegistry.getInstance();

	private SignatureRenderer appearanceRenderer = new SignatureRenderer();
	SignPdfController parent;

	/**
	 * The dialog that is currently open, or null. Tasks read and write it directly, and
	 * saveAppearance and resetAppearance dereference it, so they may only run while a dialog is
	 * open.
	 */
	SignatureAppearanceDialog dialog;

	private JButton newButton;

	private JButton editButton;

	private JButton removeButton;

	private JButton restoreDefaultsButton;

	private JButton saveButton;

	private JButton closeButton;

	/**
	 * Holds the extra buttons and combo boxes whose actions should refresh the preview rather than
	 * perform one of the six fixed button actions; emptied when the dialog closes.
	 */
	private Set listenedComponents;

	public AppearanceDialogController(SignPdfController parent) {
		this.listenedComponents = new HashSet();
		this.parent = parent;
	}

	/**
	 * Sources are compared by identity against the six fixed buttons first, and only then looked
	 * up in listenedComponents. Any other source is ignored, and an exception thrown while
	 * queueing is reported in an error dialog instead of propagating.
	 */
	public final void actionPerformed(ActionEvent event) {
		Object source;
		if ((source = event.getSource()) == null) {
		        return;
		}
		
		try {
			if (source == this.newButton) {
				SwingUtilities.invokeLater(new NewAppearanceTask(this));
			} else if (source == this.editButton) {
				SwingUtilities.invokeLater(new ViewerTaskOne(this));
			} else if (source == this.removeButton) {
				SwingUtilities.invokeLater(new ViewerTaskTwo(this));
			} else if (source == this.saveButton) {
				SwingUtilities.invokeLater(new ViewerTaskThree(this));
			} else if (source == this.restoreDefaultsButton) {
				SwingUtilities.invokeLater(new ViewerTaskFour(this));
			} else if (source == this.closeButton) {
				SwingUtilities.invokeLater(new ViewerStartTask(this));
			} else if (this.listenedComponents.contains(source)) {
				SwingUtilities.invokeLater(new ViewerRefreshTaskOne(this));
			}
		} catch (Exception e) {
			ErrorDialogs.showError(e, this.parent.getSignDialog(), true,
					"digiSigner.dialog.error.exception.msg",
					new String[] { e.getMessage()});
		}
	}

	/**
	 * Typing into any field registered with addFieldListener queues a refresh task, so the preview
	 * follows each inserted or removed character.
	 */
	public final void insertUpdate(DocumentEvent e) {
		SwingUtilities.invokeLater(new ViewerRefreshTaskTwo(this));
	}

	public final void removeUpdate(DocumentEvent e) {
		SwingUtilities.invokeLater(new ViewerRefreshTaskThree(this));
	}

	/**
	 * Attribute-only changes do not alter the text, so they trigger no refresh.
	 */
	public final void changedUpdate(DocumentEvent e) {
	}

	/**
	 * The appearance taken from the dialog is changed in place: unusable image and logo paths are
	 * set to null before rendering. Any exception is shown as a field image error, and the preview
	 * image is not replaced.
	 */
	void renderAppearance(SignatureAppearanceDialog appearanceDialog) {
		try {
			SignatureSettings settings = this.parent.getSignDialog()
					.getSignatureSettings();
			SignerConfig config = this.parent.buildSigningRequest(
					settings, false);
			SignatureAppearance appearance = appearanceDialog.getSettings();
			// Only the layout comes from the dialog; everything else, including the signature
			// rectangle and certificate chain, comes from the sign dialog's current settings.
			config.layout = appearance;
			clearMissingImage(appearance.getLeftPart());
			clearMissingImage(appearance.getRightPart());
			if ((appearance.logoShown)
					&& (!StringUtils.isEmpty(appearance.logoPath))) {
				File file;
				// A missing or invalid logo file is treated as no logo
				// rather than an error.
				if (!((file = new File(appearance.logoPath)).exists()) || !FileValidator.isValid(file)) {
					appearance.logoPath = null;
				}
			}
			// fit the signature rectangle into the preview area, keeping its aspect ratio
			Rectangle2D.Float rect = config.signatureRect;
			double ratio = rect.getWidth() / rect.getHeight();
			int width;
			int height;
			// The threshold is the aspect ratio of a box with the preview width and a height of
			// 150. With a preview width of 300 the threshold is 2.0: a 200 x 50 rectangle (ratio
			// 4) becomes 300 x 75, and a 100 x 100 rectangle (ratio 1) becomes 150 x 150. A zero
			// height with a nonzero width gives an infinite ratio, which takes the first branch
			// and yields a height of 0.
			if (ratio >= appearanceDialog.getPreviewWidth() / 150.0) {
				width = appearanceDialog.getPreviewWidth();
				height = (int) (width / ratio);
			} else {
				height = 150;
				width = (int) (ratio * 150.0);
			}
			config.signatureRect = new Rectangle2D.Float(0.0F, 0.0F,
					width, height);
			// When no certificate chain is configured, the preview falls back to the chain of the
			// first entry in DemoKeyStore.
			if (config.certificateChain == null) {
				config.certificateChain = ((KeyStore.PrivateKeyEntry) DemoKeyStore
						.getInstance().getCertificates().get(0))
						.getCertificateChain();
			}
			rect = config.signatureRect;
			Rectangle pdRect = new Rectangle(0.0F, 0.0F, rect.width,
					rect.height);
			FontLoader fontLoader = new FontLoader();
			// The writer gets a new Document and a byte stream that is never read. It exists only
			// as the context that AwtPdfContentByte draws into, and the drawn image becomes the
			// preview.
			PdfWriter writer = PdfWriter.getInstance(new Document(),
					new ByteArrayOutputStream());
			Calendar calendar = Calendar.getInstance();
			AwtPdfContentByte contentByte = new AwtPdfContentByte(writer,
					(int) rect.width, (int) rect.height, fontLoader);
			this.appearanceRenderer.render(contentByte, pdRect, calendar,
					config, fontLoader);
			appearanceDialog.setPreviewImage(contentByte.getImage());
		} catch (Exception e) {
			ErrorDialogs
					.showError(e, this.parent.getSignDialog(),
							true,
							"digiSigner.dialog.signatureAppearance.fieldImageError.msg",
							new String[0]);
		}
	}

	/**
	 * Clears graphicPath on a graphic-mode part when it names a missing or invalid file. Null,
	 * disabled or non-graphic parts are left unchanged.
	 */
	private static void clearMissingImage(RenderingSettings renderingSettings) {
		if ((renderingSettings != null) && (renderingSettings.enabled)
				&& (renderingSettings.mode == SignatureRenderingModeEnum.GRAPHIC)) {
			String path;
			if (!StringUtils.isEmpty(path = renderingSettings.graphicPath)) {
				File file;
				if (!((file = new File(path)).exists()) || !FileValidator.isValid(file)) {
					renderingSettings.graphicPath = null;
				}
			}
		}
	}

	/**
	 * Validates the appearance selected in the sign dialog, not the settings being edited. On
	 * failure, the error key goes to AppearanceErrorTask, which later reopens the edit dialog, and
	 * false is returned at once.
	 */
	public final boolean canSave() {
		String error;
		if ((error = this.parent.getSignDialog().getSelectedAppearance().validate()) != null) {
			SwingUtilities.invokeLater(new AppearanceErrorTask(this, error));
			return false;
		}
		return true;
	}

	/**
	 * The order is: forget the registered components, hide, dispose, and finally drop the
	 * reference. Until a new dialog is opened, methods that use dialog have nothing to act on.
	 */
	final void closeDialog() {
		this.listenedComponents.clear();
		this.dialog.setVisible(false);
		this.dialog.dispose();
		this.dialog = null;
	}

	/**
	 * Renders the preview before the dialog is made visible, so the dialog first appears with an
	 * image already in place.
	 */
	void showEditDialog() {
		SignatureAppearance appearance = this.parent.getSignDialog()
				.getSelectedAppearance();
		String title = DialogUtils
				.getString("digiSigner.dialog.signatureAppearance.edit.title");
		this.dialog = new SignatureAppearanceDialog(title,
				this.parent.getSignDialog(), this, appearance);
		renderAppearance(this.dialog);
		this.dialog.setVisible(true);
	}

	/**
	 * Nothing changes unless the user answers Yes. The appearance then leaves both the registry
	 * and the sign dialog's list, and selection falls back to index 0.
	 */
	void removeAppearance() {
		SignatureAppearance appearance = this.parent.getSignDialog()
				.getSelectedAppearance();
		String title = DialogUtils
				.getString("digiSigner.dialog.removeSignatureAppearance.title");
		String message = DialogUtils.formatMessage(
				"digiSigner.dialog.removeSignatureAppearance.confirmation.msg",
				appearance.getName());
		if (JOptionPane.showConfirmDialog(this.parent.getSignDialog(),
				message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			this.appearanceRegistry.removeAppearance(appearance);
			this.parent.getSignDialog().removeAppearance(appearance);
			AppearanceSelection.getInstance().select(0);
		}
	}

	/**
	 * If validation fails, the error is shown over the dialog and the dialog stays open with its
	 * edits. If it succeeds, the appearance is stored and the dialog is closed.
	 */
	void saveAppearance() {
		SignatureAppearance appearance;
		String error;
		if ((error = (appearance = this.dialog.getSettings()).validate()) != null) {
			DialogUtils.showMessage(this.dialog,
					"digiSigner.dialog.error.title", error);
			return;
		}
		// The lookup must happen before addAppearance so that old still refers to the previous
		// entry with this id; for a brand-new appearance it is null.
		SignatureAppearance old = this.appearanceRegistry.getAppearance(appearance.getId());
		this.appearanceRegistry.addAppearance(appearance);
		// An edited appearance comes back as a new copy with the same id, which replaces the old
		// entry of the sign dialog.
		if (old != null) {
			this.parent.getSignDialog().removeAppearance(old);
		}
		this.parent.getSignDialog().addAppearance(appearance);
		closeDialog();
	}

	/**
	 * Restore defaults: the dialog takes the settings of a new appearance and the preview is
	 * rendered again.
	 */
	void resetAppearance() {
		SignatureAppearance appearance = this.appearanceRegistry
				.createNewAppearance();
		this.dialog.applySettings(appearance);
		renderAppearance(this.dialog);
	}

	/**
	 * Each setter both remembers the button and subscribes this controller to it. Calling a setter
	 * twice adds the listener twice, and one click would then queue two tasks.
	 */
	public final void setNewButton(JButton newButton) {
		this.newButton = newButton;
		newButton.addActionListener(this);
	}

	public final void setEditButton(JButton editButton) {
		this.editButton = editButton;
		editButton.addActionListener(this);
	}

	public final void setRemoveButton(JButton removeButton) {
		this.removeButton = removeButton;
		removeButton.addActionListener(this);
	}
	
	public final void setRestoreDefaultsButton(JButton restoreDefaultsButton) {
		this.restoreDefaultsButton = restoreDefaultsButton;
		restoreDefaultsButton.addActionListener(this);
	}

	public final void setSaveButton(JButton saveButton) {
		this.saveButton = saveButton;
		saveButton.addActionListener(this);
	}

	public final void setCloseButton(JButton closeButton) {
		this.closeButton = closeButton;
		closeButton.addActionListener(this);
	}

	/**
	 * Registered buttons join listenedComponents, so their clicks only refresh the preview.
	 */
	public final void registerButton(AbstractButton button) {
		this.listenedComponents.add(button);
		button.addActionListener(this);
	}

	/**
	 * Fields are not added to listenedComponents, because their changes arrive as document events,
	 * not action events.
	 */
	public final void addFieldListener(JTextField textField) {
		textField.getDocument().addDocumentListener(this);
	}

	public final void registerComboBox(JComboBox comboBox) {
		this.listenedComponents.add(comboBox);
		comboBox.addActionListener(this);
	}
	
}
