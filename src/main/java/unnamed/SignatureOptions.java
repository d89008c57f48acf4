package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

/**
 * Public mutable signature display options; most elements are shown by default, while the logo is
 * hidden and compact layout is off.
 */
public class SignatureOptions {
	public RenderingSettings nameMode = new RenderingSettings(SignatureRenderingModeEnum.NAME);
	public RenderingSettings textMode = new RenderingSettings(SignatureRenderingModeEnum.TEXT);
	public boolean checkRevocation = true;
	public boolean useTimestamp = true;
	public boolean showSignerName = true;
	public boolean showDate = true;
	public boolean showLogo = false;
	public boolean showReason = true;
	public boolean invisible = false;
	public boolean compact = false;

	public RenderingSettings getNameMode() {
		return nameMode;
	}

	public RenderingSettings getTextMode() {
		return textMode;
	}

	public String profileName;
}
