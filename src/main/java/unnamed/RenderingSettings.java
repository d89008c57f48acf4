/*
 * Holds the display mode, graphic path, font file and on/off switch for one part of a signature.
 */
package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

public class RenderingSettings {
	public String graphicPath;
	public SignatureRenderingModeEnum mode;
	public String fontFile;
	public boolean enabled = true;

	public RenderingSettings(SignatureRenderingModeEnum mode) {
		this.mode = mode;
	}
}
