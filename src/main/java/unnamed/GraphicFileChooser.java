package unnamed;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Image file chooser for the signature graphic and logo; it opens in, and remembers, the default
 * image folder of the settings.
 */
public final class GraphicFileChooser {

    private GraphicFileChooser() {
    }

    /** Returns the chosen image file, or null when the user cancels. */
    public static File chooseFile(Component parent) {
        AppSettings settings = AppSettings.getInstance();
        // Opens in the folder the last image was chosen from.
        JFileChooser chooser = new JFileChooser(settings.getDefaultImageDir());
        // The user can still switch to the all files filter, so the chosen file may not be an
        // image.
        chooser.setFileFilter(new FileNameExtensionFilter(
                DialogUtils.getString("digiSigner.dialog.signatureAppearance.imageFiles.msg"),
                new String[] { "png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff" }));
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // The folder is remembered only when the user approves; cancel leaves it as it was.
        settings.setDefaultImageDir(chooser.getCurrentDirectory());
        return chooser.getSelectedFile();
    }
}
