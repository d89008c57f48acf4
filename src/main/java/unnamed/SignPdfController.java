/*
 * Drives signing of the viewer's document: showSignDialog builds a SignPdfDialog from the
 * document's blank signature fields, and the dialog's Sign button calls sign. sign reads the
 * dialog's SignatureSettings, checks the certificate and the appearance, may show the demo dialog
 * and asks for an output file. It then converts the settings with buildSigningRequest and hands
 * them to PdfSigner. The controller keeps the last dialog in signDialog, so sign and getSignDialog
 * need showSignDialog to have run first. On success the dialog closes and the signed file opens in
 * the viewer.
 */
package unnamed;

import com.digisigner.core.service.HashAlgorithmEnum;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Signs the PDF open in the viewer: shows the sign dialog and signs with what it collected into a
 * file the user picks, which then opens in the viewer.
 */
public final class SignPdfController {

    private ApplicationContext context;

    private SignPdfDialog signDialog;

    /**
     * Shared with the dialog, which hands it the appearance buttons; sign consults its canSave
     * before going on.
     */
    AppearanceDialogController appearanceController = new AppearanceDialogController(this);

    public SignPdfController(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Opens the modal sign dialog for the viewer's document.
     */
    public final void showSignDialog() {
        // A new dialog each time, so the certificate tables and blank field names match the
        // current key stores and document.
        signDialog = new SignPdfDialog(this, context.getViewerFrame(),
                context.getSignedDocument().getBlankSignatureNames());
        signDialog.setVisible(true);
    }

    public final SignPdfDialog getSignDialog() {
        return signDialog;
    }

    /**
     * Fills a signing request from the dialog's settings. Certification and, when forSigning, the
     * timestamp, revocation data, proxy and hash algorithm of the settings file apply in Pro mode
     * only.
     */
    public final SignerConfig buildSigningRequest(SignatureSettings settings, boolean forSigning) {
        SignerConfig config = new SignerConfig();
        SignatureAppearanceConfig appearanceConfig = new SignatureAppearanceConfig();
        appearanceConfig.reason = settings.reason;
        appearanceConfig.location = settings.location;
        appearanceConfig.contact = settings.contact;
        config.settings = appearanceConfig;
        config.layout = settings.appearance;
        config.fieldMode = settings.placement;
        config.fieldName = settings.fieldName;
        config.pageNumber = settings.pageNumber;
        config.signatureRect = settings.rectangle;
        // The key entry is null when no certificate row is selected; key, chain, provider and
        // store type are then left unset.
        if (settings.keyEntry != null) {
            config.privateKey = settings.keyEntry.getPrivateKey();
            config.certificateChain = settings.keyEntry.getCertificateChain();
            config.provider = settings.keyStore.getProvider();
            config.keyStoreType = settings.keyStore.getType();
        }
        AppSettings appSettings = AppSettings.getInstance();
        // Outside Pro mode none of the fields below are set on the appearance config.
        if (appSettings.isProMode()) {
            appearanceConfig.certificationLevel = settings.certificationLevel;
            if (forSigning) {
                appearanceConfig.tsaUrl = appSettings.getProperty("signing.tsa.url");
                appearanceConfig.tsaUser = appSettings.getProperty("signing.tsa.user");
                appearanceConfig.tsaPassword = appSettings.getProperty("signing.tsa.password");
                appearanceConfig.tsaHeader = appSettings.getProperty("signing.tsa.header");
                appearanceConfig.embedCrl = appSettings.isPropertyTrue("signing.embedCrl");
                appearanceConfig.embedOcsp = appSettings.isPropertyTrue("signing.embedOcsp");
                appearanceConfig.proxyHost = appSettings.getProperty("signing.proxy.host");
                // Port and hash algorithm are parsed only when their setting is non-empty; a
                // non-numeric port throws NumberFormatException, and a name that matches no
                // HashAlgorithmEnum constant exactly throws IllegalArgumentException from valueOf.
                if (!StringUtils.isEmpty(appSettings.getProperty("signing.proxy.port"))) {
                    appearanceConfig.proxyPort = Integer.parseInt(appSettings.getProperty("signing.proxy.port"));
                }
                if (!StringUtils.isEmpty(appSettings.getProperty("signing.hashAlgorithm"))) {
                    appearanceConfig.hashAlgorithm = HashAlgorithmEnum.valueOf(appSettings.getProperty("signing.hashAlgorithm"));
                }
            }
        }
        return config;
    }

    /**
     * The Sign button: needs a certificate and a valid appearance; in demo mode the demo dialog
     * comes first and the signed page gets the watermark.
     */
    final void sign() {
        SignatureSettings settings = signDialog.getSignatureSettings();
        if (settings.keyEntry == null) {
            DialogUtils.showMessage(signDialog, "digiSigner.dialog.error.title", "digiSigner.dialog.signPdf.noCertificate.msg");
            return;
        }
        if (!appearanceController.canSave()) {
            return;
        }
        AppSettings appSettings = AppSettings.getInstance();
        LicenseManager licenseManager = LicenseManager.getInstance();
        // Demo mode means Pro mode without a license and without an active evaluation: Pro on,
        // unlicensed, evaluation over gives true, while a non-Pro install gives false whatever the
        // license state.
        boolean demoMode = appSettings.isProMode() && !licenseManager.isLicensed() && !licenseManager.isEvaluationActive();
        if (demoMode && !appSettings.isSkipSignDemoModeDialog()) {
            DemoModeDialog demoDialog = new DemoModeDialog(signDialog, DialogUtils.getString("digiSigner.dialog.demoMode.msg"));
            demoDialog.setVisible(true);
            // The skip choice is saved even when the user then cancels, so the demo dialog stays
            // hidden next time.
            if (demoDialog.isSkipDialogChecked()) {
                appSettings.setSkipSignDemoModeDialog(true);
                appSettings.saveSettings();
            }
            // Cancelling here aborts before the save dialog appears.
            if (!demoDialog.isContinued()) {
                return;
            }
        }
        File input = new File(context.getSignedDocument().getDocumentLocation());
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(DialogUtils.getString("digiSigner.dialog.signPdf.saveSignedFile.title"));
        // Proposes the input name, with a trailing ".pdf" in any case removed, plus "_signed.pdf"
        // in the same folder: "Report.PDF" becomes "Report_signed.pdf", and "scan" becomes
        // "scan_signed.pdf".
        chooser.setSelectedFile(new File(input.getParentFile(), input.getName().replaceFirst("(?i)\\.pdf$", "") + "_signed.pdf"));
        if (chooser.showSaveDialog(signDialog) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Any exception from building the request, signing or opening the result goes to an error
        // dialog; a failure before close leaves the sign dialog open for another try.
        try {
            SignerConfig config = buildSigningRequest(settings, true);
            // The watermark follows demoMode, so it is applied even when the demo dialog was
            // skipped.
            config.showWatermark = demoMode;
            new PdfSigner().sign(input, chooser.getSelectedFile(), null, config);
            signDialog.close();
            context.openDocument(chooser.getSelectedFile().getAbsolutePath());
        } catch (Exception e) {
            ErrorDialogs.showError(e, signDialog, true, "digiSigner.dialog.error.exception.msg", e.getMessage());
        }
    }
}
