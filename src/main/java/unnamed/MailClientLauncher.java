package unnamed;

/**
 * Opens the mail client with a file attached; posted with invokeLater.
 */
final class MailClientLauncher implements Runnable {

    /**
     * The file path.
     */
    private String filePath;

    /**
     * Instantiates a new mail client launcher.
     *
     * @param controller the ProModeViewerController.
     * @param filePath   the file path.
     */
    MailClientLauncher(final ProModeViewerController controller, final String filePath) {
        this.filePath = filePath;
    }

    /**
     * Runs this operation.
     */
    @Override
    public final void run() {
        // Opens the mail client with the stored path; actionPerformed posts this task with
        // invokeLater.
        MailClient.openDocument(filePath);
    }
}
