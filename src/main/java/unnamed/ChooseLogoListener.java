package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Event listener for choosing a logo for the signature.
 */
final class ChooseLogoListener implements ActionListener {
    private SignatureAppearanceDialog owner;

    /**
     * Creates a new ChooseLogoListener.
     * @param dialog SignatureAppearanceDialog owner
     */
    ChooseLogoListener(SignatureAppearanceDialog dialog){
        owner = dialog;
    }

    /** Event handler. */
    @Override
    public final void actionPerformed(final ActionEvent evt) {
        File imageFile;

        // A null result leaves the current path untouched; otherwise the absolute path is written,
        // which the field's controller listener also sees as an edit.
        if ((imageFile = GraphicFileChooser.chooseFile(owner)) != null) {
            owner.logoPathField.setText(imageFile.getAbsolutePath());
        }
    }
}
