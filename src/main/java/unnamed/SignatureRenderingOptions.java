package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

/**
 * Rendering settings of one part of a signature appearance as the appearance dialog edits them.
 */
public final class SignatureRenderingOptions extends RenderingSettings {
	public String fontFamily;
	public boolean italic;
	public boolean bold;

	/**
	 * The mode goes to RenderingSettings. The font fields start as null and false.
	 */
	public SignatureRenderingOptions(SignatureRenderingModeEnum mode) {
		super(mode);
	}
}
