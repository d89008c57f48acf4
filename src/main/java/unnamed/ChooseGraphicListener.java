package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class ChooseGraphicListener implements ActionListener {

    private SignatureAppearancePanel panel;

    ChooseGraphicListener(SignatureAppearancePanel panel) {
        this.panel = panel;
    }

    /**
     * A null result from the chooser means nothing was picked, and the text field keeps its
     * previous path.
     */
    @Override
    public final void actionPerformed(ActionEvent arg0) {
        // call the file chooser dialog
        File file = GraphicFileChooser.chooseFile(panel.owner);

        // if file picked, store its absolute path to text field
        if (file != null) {
            panel.textGraphicPath.setText(file.getAbsolutePath());
        }
    }
}
