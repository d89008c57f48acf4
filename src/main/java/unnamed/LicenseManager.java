package unnamed;

/**
 * Licence and evaluation state. The licence is kept in the settings file and validated by the
 * licence server; the evaluation period is kept by EvaluationPeriod.
 */
public final class LicenseManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final LicenseManager INSTANCE = new LicenseManager();

    private static final String EMAIL_PROPERTY = "license.email";
    private static final String KEY_PROPERTY = "license.key";
    private static final String EVALUATION_PROPERTY = "license.evaluationStarted";

    private final EvaluationPeriod evaluationPeriod = new EvaluationPeriod();

    /**
     * The stored licence with the server's answer; asked once per run and again after a save.
     */
    private LicenseData licenseData;

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /**
     * Is a stored licence valid?
     */
    public final boolean isLicensed() {
        // A null status, meaning no licence is stored, counts as not licensed.
        return ValidityStatus.VALID.equals(getLicenseData().status);
    }

    /**
     * The stored licence; its status is null when no licence is stored.
     */
    public final LicenseData getLicenseData() {
        if (licenseData == null) {
            AppSettings settings = AppSettings.getInstance();
            String email = settings.getProperty(EMAIL_PROPERTY);
            String licenseKey = settings.getProperty(KEY_PROPERTY);
            // Without both an email and a key the server is not asked, and the status stays null.
            ValidityStatus status = email == null || licenseKey == null ? null : validateLicense(email, licenseKey);
            licenseData = new LicenseData(email, licenseKey, status);
        }
        return licenseData;
    }

    /**
     * Stores the licence in the settings.
     */
    public static void saveLicense(String email, String licenseKey) {
        AppSettings.getInstance().setProperty(EMAIL_PROPERTY, email);
        AppSettings.getInstance().setProperty(KEY_PROPERTY, licenseKey);
        // Clearing the cache makes the next getLicenseData validate the new licence with the
        // server.
        INSTANCE.licenseData = null;
    }

    /**
     * Asks the licence server whether the licence is valid.
     */
    public final ValidityStatus validateLicense(String email, String licenseKey) {
        return LicenseServer.validate(email, licenseKey);
    }

    /**
     * Starts the evaluation period; a period started before keeps its end.
     */
    public final void startEvaluation() {
        // Called only for its effect on the period; the returned time is unused.
        evaluationPeriod.getFirstUseTime();
        AppSettings.getInstance().setBooleanProperty(EVALUATION_PROPERTY, true);
    }

    /**
     * Has an evaluation been started?
     */
    private boolean isEvaluationStarted() {
        return AppSettings.getInstance().isPropertyTrue(EVALUATION_PROPERTY);
    }

    /**
     * Is the program in its evaluation (not in the demo mode after it)?
     */
    public final boolean isEvaluation() {
        return isEvaluationActive();
    }

    /**
     * Has an evaluation been started that has not ended?
     */
    public final boolean isEvaluationActive() {
        // Both checks must pass: a first use time alone does not count as an evaluation.
        return isEvaluationStarted() && EvaluationPeriod.checkValidity(evaluationPeriod.getFirstUseTime()) == LicenseValidity.VALID;
    }

    /**
     * Days until the evaluation ends, rounded; 0 means today.
     */
    public final int getRemainingDays() {
        // Read whether or not an evaluation was started.
        return EvaluationPeriod.daysUntil(evaluationPeriod.getFirstUseTime());
    }

    /**
     * Shows the enter licence dialog. Returns true when a licence was activated.
     */
    public final boolean promptLicense(ApplicationContext context) {
        LicenseDialog dialog = new EnterLicenseDialog(context, getLicenseData());
        dialog.setVisible(true);
        return dialog.isActivated();
    }

    /**
     * Confirms the switch to the Pro mode: true when licensed, otherwise asks with the upgrade
     * dialog before an evaluation and with the evaluation dialog during or after one. True when
     * the user evaluates, continues, tests in demo mode or activates a licence.
     */
    public final boolean confirmProMode(ApplicationContext context) {
        if (isLicensed()) {
            return true;
        }
        // Before any evaluation the upgrade dialog is shown; once one has started, even an ended
        // one, the evaluation dialog is shown.
        LicenseDialog dialog = isEvaluationStarted() ? new EvaluationDialog(context, getLicenseData()) : new UpgradeToProDialog(context, getLicenseData());
        dialog.setVisible(true);
        // Any of these outcomes allows the Pro mode; closing the dialog any other way returns
        // false.
        return dialog.isActivated() || dialog.isEvaluated() || dialog.continued;
    }
}
