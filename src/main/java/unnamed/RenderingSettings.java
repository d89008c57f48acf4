package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

/**
 * Rendering settings for one signature mode; enabled by default.
 */
public class RenderingSettings {
	public String fontName;
	public SignatureRenderingModeEnum mode;
	public String label;
	public boolean enabled = true;

	public RenderingSettings(SignatureRenderingModeEnum mode) {
		this.mode = mode;
	}
}
