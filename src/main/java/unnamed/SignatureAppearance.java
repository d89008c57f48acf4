package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

import java.io.File;
import java.util.Iterator;

/**
 * A named signature appearance kept in the settings under signature.appearance.&lt;key&gt;.&lt;id&gt;;
 * id 0 is the standard appearance and -1 marks a new one that prepare gives the next free id.
 */
public final class SignatureAppearance extends SignatureOptions {

	/**
	 * Taken once at construction; every read and write of this appearance goes through it.
	 */
	private AppSettings settings = AppSettings.getInstance();

	private int id;

	private String name;

	public SignatureAppearance() {
		// -1 marks an appearance not yet stored; prepare replaces it.
		this(-1);
	}

	public SignatureAppearance(int id) {
		this.id = id;
		// A new appearance starts complete, so prepare never writes an unset part.
		applyDefaults();
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final SignatureRenderingOptions getLeftPart() {
		return (SignatureRenderingOptions) leftPart;
	}

	public final SignatureRenderingOptions getRightPart() {
		return (SignatureRenderingOptions) rightPart;
	}

	/** Left part the signer name, right part the text with every line, no frame and no logo. */
	public final void applyDefaults() {
		leftPart = new SignatureRenderingOptions(SignatureRenderingModeEnum.NAME);
		rightPart = new SignatureRenderingOptions(SignatureRenderingModeEnum.TEXT);
		nameShown = true;
		reasonShown = true;
		locationShown = true;
		dateShown = true;
		distinguishedNameShown = false;
		labelsShown = true;
		frameShown = false;
		logoShown = false;
		logoPath = null;
	}

	/**
	 * Returns the resource key of what is wrong with the name or an image file (the logo, or the
	 * graphic of an enabled part), or null when it can be saved.
	 */
	public final String validate() {
		if (StringUtils.isEmpty(name)) {
			return "digiSigner.dialog.signatureAppearance.emptyName.msg";
		}
		SignatureAppearance other = AppearanceRegistry.getInstance().getAppearanceByName(name);
		// The same name under the same id is the appearance itself and is allowed.
		if (other != null && other.getId() != id) {
			return "digiSigner.dialog.signatureAppearance.duplicateName.msg";
		}
		// The logo path counts only when the logo is shown.
		if ((logoShown && !isImage(logoPath)) || !isImage(getLeftPart()) || !isImage(getRightPart())) {
			return "digiSigner.dialog.signatureAppearance.missingImage.msg";
		}
		return null;
	}

	/**
	 * An empty path is allowed, as the preview allows it; any other must name a readable image
	 * (FileValidator.isValid is false for a missing file too).
	 */
	private static boolean isImage(String path) {
		return StringUtils.isEmpty(path) || FileValidator.isValid(new File(path));
	}

	/** Only an enabled part in graphic mode shows its image. */
	private static boolean isImage(SignatureRenderingOptions part) {
		return !part.enabled || part.mode != SignatureRenderingModeEnum.GRAPHIC || isImage(part.graphicPath);
	}

	/** Writes the appearance to the settings file; a new one takes the next free id first. */
	public final void prepare() {
		if (id < 0) {
			// The id is taken once; later calls reuse it and overwrite the same keys.
			id = settings.nextSignatureAppearanceId();
		}
		settings.setProperty(key("id"), Integer.toString(id));
		settings.setProperty(key("name"), name);
		preparePart("Left", getLeftPart());
		preparePart("Right", getRightPart());
		settings.setBooleanProperty(key("nameShown"), nameShown);
		settings.setBooleanProperty(key("reasonShown"), reasonShown);
		settings.setBooleanProperty(key("locationShown"), locationShown);
		settings.setBooleanProperty(key("dateShown"), dateShown);
		settings.setBooleanProperty(key("distinguishedNameShown"), distinguishedNameShown);
		settings.setBooleanProperty(key("labelsShown"), labelsShown);
		settings.setBooleanProperty(key("frameShown"), frameShown);
		settings.setBooleanProperty(key("logoShown"), logoShown);
		settings.setProperty(key("logoPath"), logoPath);
		settings.saveSettings();
	}

	private void preparePart(String side, SignatureRenderingOptions part) {
		String prefix = side.toLowerCase() + "Part";
		settings.setBooleanProperty(key("show" + side + "Part"), part.enabled);
		// Stored by name so that loadPart can read it back with valueOf.
		settings.setProperty(key(prefix + "Mode"), part.mode.name());
		settings.setProperty(key(prefix + "Graphic"), part.graphicPath);
		settings.setProperty(key(prefix + "Font"), part.fontFamily);
		settings.setProperty(key(prefix + "FontFile"), part.fontFile);
		settings.setBooleanProperty(key(prefix + "Italic"), part.italic);
		settings.setBooleanProperty(key(prefix + "Bold"), part.bold);
	}

	/** Reads the appearance of this id back from the settings. */
	public final void load() {
		// Needs the id given at construction; a new appearance with id -1 has no stored keys.
		name = value("name");
		leftPart = loadPart("Left");
		rightPart = loadPart("Right");
		nameShown = settings.isPropertyTrue(key("nameShown"));
		reasonShown = settings.isPropertyTrue(key("reasonShown"));
		locationShown = settings.isPropertyTrue(key("locationShown"));
		dateShown = settings.isPropertyTrue(key("dateShown"));
		distinguishedNameShown = settings.isPropertyTrue(key("distinguishedNameShown"));
		labelsShown = settings.isPropertyTrue(key("labelsShown"));
		frameShown = settings.isPropertyTrue(key("frameShown"));
		logoShown = settings.isPropertyTrue(key("logoShown"));
		logoPath = value("logoPath");
	}

	private SignatureRenderingOptions loadPart(String side) {
		String prefix = side.toLowerCase() + "Part";
		SignatureRenderingOptions part = new SignatureRenderingOptions(
				SignatureRenderingModeEnum.valueOf(value(prefix + "Mode")));
		part.enabled = settings.isPropertyTrue(key("show" + side + "Part"));
		part.graphicPath = value(prefix + "Graphic");
		part.fontFamily = value(prefix + "Font");
		part.fontFile = value(prefix + "FontFile");
		part.italic = settings.isPropertyTrue(key(prefix + "Italic"));
		part.bold = settings.isPropertyTrue(key(prefix + "Bold"));
		return part;
	}

	/** Removes every setting of this appearance from the settings file. */
	public final void dispose() {
		for (Iterator iterator = settings.getPropertyNames().iterator(); iterator.hasNext();) {
			String property = (String) iterator.next();
			// The suffix compares the last segment whole: id 1 removes
			// "signature.appearance.name.1" but not "signature.appearance.name.11".
			if (property.startsWith("signature.appearance.") && property.endsWith("." + id)) {
				settings.removeProperty(property);
			}
		}
		settings.saveSettings();
	}

	/** A stored null comes back as an empty string, which is read as null. */
	private String value(String key) {
		String value = settings.getProperty(key(key));
		return StringUtils.isEmpty(value) ? null : value;
	}

	private String key(String key) {
		// For id 3, key("name") gives "signature.appearance.name.3".
		return "signature.appearance." + key + "." + id;
	}

	/** The name, as the appearance combo box shows it. */
	public final String toString() {
		// Null for a new appearance that has no name yet.
		return name;
	}
}
