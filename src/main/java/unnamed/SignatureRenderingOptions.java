package unnamed;

import com.digisigner.core.service.SignatureRenderingModeEnum;

/**
 * Rendering settings of one part of a signature appearance as the appearance dialog edits them:
 * text is the font family, label the font file, fontName the graphic image, showName italic and
 * showGraphic bold.
 */
public final class SignatureRenderingOptions extends RenderingSettings {
	public String text;
	public boolean showName;
	public boolean showGraphic;

	public SignatureRenderingOptions(SignatureRenderingModeEnum mode) {
		super(mode);
	}
}
