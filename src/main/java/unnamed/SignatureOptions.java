package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

/**
 * Public mutable signature display options; most elements are shown by default, while the logo is
 * hidden and there is no frame.
 */
public class SignatureOptions {
	public RenderingSettings leftPart = new RenderingSettings(SignatureRenderingModeEnum.NAME);
	public RenderingSettings rightPart = new RenderingSettings(SignatureRenderingModeEnum.TEXT);
	public boolean nameShown = true;
	public boolean reasonShown = true;
	public boolean locationShown = true;
	public boolean dateShown = true;
	public boolean distinguishedNameShown = false;
	public boolean labelsShown = true;
	public boolean frameShown = false;
	public boolean logoShown = false;

	public RenderingSettings getLeftPart() {
		return leftPart;
	}

	public RenderingSettings getRightPart() {
		return rightPart;
	}

	public String logoPath;
}
