package unnamed;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.icepdf.core.pobjects.Reference;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.pobjects.annotations.SignatureWidgetAnnotation;
import org.icepdf.core.util.Library;
import org.icepdf.ri.common.SwingController;

/**
 * The viewer's controller: ICEpdf's SwingController with the open document's signatures, the Sign
 * and Signatures buttons and the state hooks its subclass overrides.
 */
public class ApplicationContext extends SwingController {

    static {
        // A document opened from a file is read in place and one opened from a URL is kept in a
        // temp file (*.tmp), so every document location is a file the signer can read.
        System.setProperty("org.icepdf.core.filecache.enabled", "false");
        System.setProperty("org.icepdf.core.streamcache.enabled", "true");
    }

    /**
     * Told when a document is opened.
     */
    private final List signatureListeners = new ArrayList();

    /**
     * The signature field annotations registered for the open document; the library keeps its
     * objects weakly.
     */
    private final List signatureFields = new ArrayList();

    /**
     * Replaced on every open and set to null on close.
     */
    private SignedDocument signedDocument;
    /**
     * Both buttons stay null until BaseViewerBuilder hands them over, so every use must allow
     * null.
     */
    private JButton signButton;
    private JButton signaturesButton;

    public ApplicationContext() {
    }

    public ApplicationContext(ResourceBundle messageBundle) {
        super(messageBundle);
    }

    /**
     * Gets the open document, or null when no document is open.
     */
    public final SignedDocument getSignedDocument() {
        return signedDocument;
    }

    public final void addSignatureListener(SignatureStatusListener listener) {
        // No duplicate check; a listener added twice is told twice.
        signatureListeners.add(listener);
    }

    /**
     * Starts the 30-day evaluation.
     */
    public final void startEvaluation() {
        LicenseManager.getInstance().startEvaluation();
    }

    /**
     * Sets the toolbar button that opens the sign dialog.
     */
    public final void setSignButton(JButton signButton) {
        this.signButton = signButton;
        // Each click builds a new SignPdfController for this context.
        signButton.addActionListener(e -> new SignPdfController(this).showSignDialog());
    }

    /**
     * Sets the toolbar button that lists and validates the signatures.
     */
    public final void setSignaturesButton(JButton signaturesButton) {
        this.signaturesButton = signaturesButton;
        SignatureButtonHandler handler = new SignatureButtonHandler(this);
        handler.setValidationButton(signaturesButton);
        // Refreshes the buttons and title whenever the handler notifies its listener.
        handler.setListener(this::refreshViewerControls);
    }

    @Override
    public void setViewerFrame(JFrame viewer) {
        super.setViewerFrame(viewer);
        // Applies the enabled states again now that the frame exists.
        reflectStateInComponents();
    }

    /**
     * Reads the signatures of the document just opened, tells the listeners and shows the file
     * name in the title.
     */
    @Override
    public void commonNewDocumentHandling(String fileDescription) {
        // Order matters: the fields must be in the library before super's handling sets the
        // document up.
        useSignatureFieldAnnotations();
        super.commonNewDocumentHandling(fileDescription);
        // The title uses only the last name element, e.g. /docs/contract.pdf gives contract.pdf.
        signedDocument = new SignedDocument(document.getDocumentLocation(), new File(fileDescription).getName());
        // Listeners run after signedDocument is set, so they see the new document.
        for (Object listener : signatureListeners) {
            ((SignatureStatusListener) listener).refresh();
        }
        refreshViewerControls();
    }

    @Override
    public void closeDocument() {
        super.closeDocument();
        // Cleared after super closes, so no state from the closed document survives.
        signedDocument = null;
        signatureFields.clear();
        refreshViewerControls();
    }

    /**
     * Refreshes the viewer's buttons, menu items and title.
     */
    public void refreshViewerControls() {
        reflectStateInComponents();
        deselectSwitchButton();
        if (getViewerFrame() != null) {
            // With no document the name is null, and buildViewerTitle decides what the title
            // shows.
            getViewerFrame().setTitle(buildViewerTitle(signedDocument != null ? signedDocument.getFileName() : null));
        }
    }

    /**
     * Reflects the viewer's state in the components: the Sign and Signatures buttons need a
     * document; the other controls work until the viewer is disposed.
     */
    protected void reflectStateInComponents() {
        reflectEnabledInButton(signButton, document != null);
        reflectEnabledInButton(signaturesButton, document != null);
        reflectEnabledState(!disposed);
    }

    /**
     * Enables or disables the controls that work with or without a document; this viewer has
     * none of its own.
     */
    protected void reflectEnabledState(boolean enable) {
    }

    protected void reflectEnabledInButton(AbstractButton button, boolean enable) {
        if (button != null) {
            button.setEnabled(enable);
        }
    }

    protected void reflectSelectionInButton(AbstractButton button, boolean selected) {
        // The button must not be null here.
        button.setSelected(selected);
    }

    /**
     * Releases the switch button after the viewer was refreshed; this viewer has none.
     */
    public void deselectSwitchButton() {
    }

    /**
     * Opens the URL in this viewer when it shows no document, else in a new window.
     */
    protected void openURLInSomeViewer(URL url) {
        // Without a window management callback, the URL opens here even over an open document.
        if (document == null || windowManagementCallback == null) {
            openDocument(url);
        } else {
            windowManagementCallback.newWindow(url);
        }
    }

    /**
     * Builds the window title for the document name (null: no document).
     */
    protected String buildViewerTitle(String docName) {
        return docName;
    }

    /**
     * Registers a SignatureFieldAnnotation in the library for each signature widget of the
     * document, so the pages draw their signature fields with it when they are initialised.
     */
    private void useSignatureFieldAnnotations() {
        // Cleared first, so a reopened document does not keep the previous document's fields.
        signatureFields.clear();
        Library library = document.getCatalog().getLibrary();
        for (int i = 0; i < document.getNumberOfPages(); i++) {
            List annots = document.getPageTree().getPage(i).getAnnotationReferences();
            // A page without annotations gives null, which skips the loop.
            for (int j = 0; annots != null && j < annots.size(); j++) {
                // Only indirect references count, since the replacement is stored under that
                // reference; inline dictionaries are skipped.
                Object object = annots.get(j) instanceof Reference ? library.getObject((Reference) annots.get(j)) : null;
                // An annotation that is not built yet is still a raw dictionary; building it shows
                // whether it is a signature widget.
                if (object instanceof HashMap) {
                    object = Annotation.buildAnnotation(library, (HashMap) object);
                }
                if (object instanceof SignatureWidgetAnnotation) {
                    // Built from the widget's entries and then stored under the same reference, so
                    // it replaces the original in the library.
                    SignatureFieldAnnotation field = new SignatureFieldAnnotation(library, ((Annotation) object).getEntries());
                    field.setPObjectReference((Reference) annots.get(j));
                    library.addObject(field, (Reference) annots.get(j));
                    signatureFields.add(field);
                }
            }
        }
    }
}
