package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Licence and product mode: the Free/Pro toggle, the evaluation, the licence dialog. The tests run
 * in name order on one evaluation, which starts fresh in the test home and only ever gets shorter.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseTest {

    private static final AppSettings SETTINGS = AppSettings.getInstance();
    private static String savedMode;
    private static ProModeViewerController controller;
    private static JFrame frame;

    @BeforeClass
    public static void openWindow() throws Exception {
        // Kept for closeWindow; null means the property was absent, and closeWindow then removes
        // it rather than setting it.
        savedMode = SETTINGS.getProperty("application.productMode");
        // Free on entry, as test1 asserts.
        SETTINGS.setProperty("application.productMode", "FREE");
        // Opened as the main class opens a window with a PDF; the toggle works while a PDF is open.
        String pdf = new File(LicenseTest.class.getResource("Tutorial.pdf").toURI()).getPath();
        // invokeAndWait returns only after newWindow has run on the event thread, so the
        // controller list is filled when it is read below.
        ViewerWindowManager windowManager = new ViewerWindowManager();
        SwingUtilities.invokeAndWait(() -> windowManager.newWindow(pdf));
        controller = (ProModeViewerController) windowManager.getControllers().get(0);
        frame = controller.getViewerFrame();
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        // The mode is put back in memory only; nothing is saved to disk here.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        if (savedMode == null) {
            SETTINGS.removeProperty("application.productMode");
        } else {
            SETTINGS.setProperty("application.productMode", savedMode);
        }
    }

    /** The job as a user does it: Free, upgrade dialog, Evaluate, Pro with 30 days, back to Free. */
    @Test
    public void test1ToggleEvaluateAndBack() throws Exception {
        // Fails at once if the test home already holds an evaluation, since the whole sequence
        // assumes a fresh one.
        assertFalse("the test home holds no evaluation yet", LicenseManager.getInstance().isEvaluation());
        assertFalse(SETTINGS.isProMode());
        assertFalse(licenseMenu().isVisible());

        // From Free mode with no evaluation, the toggle opens the upgrade dialog, and Evaluate
        // starts an evaluation and switches to Pro.
        Gui.click(Gui.button(frame, "Pro"));
        Window upgrade = Gui.waitWindow("Upgrade to Pro");
        Gui.click(Gui.button(upgrade, "Evaluate"));
        // The switch happens on the event thread after the click, so the test polls the setting,
        // then syncs so the title and the menu are updated before they are checked.
        waitUntil(SETTINGS::isProMode);
        Gui.sync();
        assertTrue(frame.getTitle().contains("evaluation"));
        assertTrue(licenseMenu().isVisible());
        assertNotNull(Gui.button(frame, "Free"));
        switchToFree();

        // With an evaluation running, the toggle opens the evaluation dialog instead, and a fresh
        // evaluation shows 30 days.
        Window evaluation = switchToProWith("Pro mode evaluation");
        assertTrue(text(evaluation).contains("expires in 30 days"));
        Gui.click(Gui.button(evaluation, "Continue evaluation"));
        waitUntil(() -> !evaluation.isShowing());
        Gui.sync();
        assertTrue(SETTINGS.isProMode());

        switchToFree();
    }

    /** The wording of the remaining days and the expiry of the evaluation. */
    @Test
    public void test2RemainingDaysAndExpiry() throws Exception {
        // 25 hours ahead shows as 1 day; one hour ahead is still active but shows as today; one
        // hour in the past ends the evaluation and leaves demo mode.
        long hour = 3600 * 1000L;
        shortenEvaluation(System.currentTimeMillis() + 25 * hour);
        assertEquals(1, LicenseManager.getInstance().getRemainingDays());
        Window evaluation = switchToProWith("Pro mode evaluation");
        assertTrue(text(evaluation).contains("expires in 1 day."));
        Gui.click(Gui.button(evaluation, "Continue evaluation"));
        waitUntil(SETTINGS::isProMode);
        switchToFree();

        shortenEvaluation(System.currentTimeMillis() + hour);
        assertTrue(LicenseManager.getInstance().isEvaluationActive());
        evaluation = switchToProWith("Pro mode evaluation");
        assertTrue(text(evaluation).contains("expires today"));
        // The dialog is disposed rather than answered with a button, and the test expects Free
        // mode kept and the toggle released.
        SwingUtilities.invokeAndWait(evaluation::dispose);
        Gui.sync();
        assertFalse("closing the dialog keeps the free mode", SETTINGS.isProMode());
        assertFalse("and releases the toggle", Gui.button(frame, "Pro").isSelected());

        shortenEvaluation(System.currentTimeMillis() - hour);
        assertFalse(LicenseManager.getInstance().isEvaluation());
        Window expired = switchToProWith("Pro mode evaluation");
        assertTrue(text(expired).contains("has expired"));
        Gui.click(Gui.button(expired, "Test in demo mode"));
        waitUntil(SETTINGS::isProMode);
        Gui.sync();
        assertTrue(frame.getTitle().contains("evaluation"));
        // In demo mode the version label ends with pd.
        assertTrue("demo mode", SETTINGS.getVersionLabel().endsWith("pd"));
        switchToFree();
    }

    /** The chosen mode is what the settings file keeps. */
    @Test
    public void test3ModePersistence() throws Exception {
        // The parent directory is created first in case the test home has no config directory yet.
        File file = new File(SETTINGS.getConfigDir(), "digiSigner.properties");
        file.getParentFile().mkdirs();
        SETTINGS.saveSettings();
        // Read back from the file, so what is checked is what was saved, not the value held in
        // memory.
        assertEquals("FREE", FileValidator.loadProperties(file.getPath()).getProperty("application.productMode"));
        SETTINGS.setProductMode(com.digisigner.gui.common.digi.ProductModeEnum.PRO);
        SETTINGS.saveSettings();
        assertEquals("PRO", FileValidator.loadProperties(file.getPath()).getProperty("application.productMode"));
        // Left in Free mode and saved, as the next test expects.
        SETTINGS.setProductMode(com.digisigner.gui.common.digi.ProductModeEnum.FREE);
        SETTINGS.saveSettings();
    }

    /** Enter licence: empty fields, a refused licence (Enter does what Activate does), buy, cancel. */
    @Test
    public void test4EnterLicense() throws Exception {
        // The evaluation expired in test2, so the toggle opens the evaluation dialog, and demo
        // mode gives Pro with the License menu, whose first item opens the licence entry dialog.
        Gui.click(Gui.button(switchToProWith("Pro mode evaluation"), "Test in demo mode"));
        waitUntil(SETTINGS::isProMode);
        // Clicked later on the event thread, since the dialog it opens may be modal.
        Gui.later(() -> licenseMenu().getItem(0).doClick());
        LicenseDialog dialog = (LicenseDialog) Gui.waitWindow("Enter license");

        // Activate with both fields empty shows an error dialog before any check of a licence.
        Gui.click(Gui.button(dialog, "Activate"));
        Window error = Gui.waitWindow("Error");
        assertTrue(text(error).contains("Please enter both the email address and the license key."));
        Gui.click(Gui.button(error, "OK"));
        waitUntil(() -> !error.isShowing());

        // Both fields are filled, and the root pane's Enter key action is fired, all in one
        // event-thread task; the result must match what Activate does.
        SwingUtilities.invokeAndWait(() -> {
            dialog.emailField.setText("someone@example.org");
            dialog.keyField.setText("ABCD-EFGH-IJKL");
            dialog.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                    .actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, null));
        });
        Gui.sync();
        // A refused licence is reported inside the dialog, which stays open, and no licence is
        // recorded.
        assertTrue(text(dialog).contains("The email address or the license key is wrong."));
        assertTrue(dialog.isShowing());
        assertFalse(LicenseManager.getInstance().isLicensed());

        // After Buy license the test waits up to 20 seconds for this file to hold the purchase URL
        // read from the resources.
        File record = new File("target/stub-record.txt");
        Gui.click(Gui.button(dialog, "Buy license"));
        waitUntil(() -> record.exists() && new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8)
                .contains(DialogUtils.getString("digiSigner.dialog.enterLicense.buyLicense.url")));

        Gui.click(Gui.button(dialog, "Cancel"));
        waitUntil(() -> !dialog.isShowing());
        // Cancel closes without activating; switchToFree then leaves demo mode.
        assertFalse(dialog.isActivated());
        switchToFree();
    }

    private static JMenu licenseMenu() {
        // getMenu returns null for a menu bar component that is not a JMenu, hence the null check.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            if (menu != null && "License".equals(menu.getText())) {
                return menu;
            }
        }
        throw new AssertionError("no License menu");
    }

    /** Clicks the toggle in free mode and returns the dialog it opens. */
    private static Window switchToProWith(String title) throws Exception {
        // Checked first so a wrong mode fails here rather than as a dialog that never appears.
        assertFalse(SETTINGS.isProMode());
        Gui.click(Gui.button(frame, "Pro"));
        return Gui.waitWindow(title);
    }

    /** Clicks the toggle in Pro mode and answers yes. */
    private static void switchToFree() throws Exception {
        // In Pro mode the toggle button's text contains Free, and the confirmation dialog must be
        // answered Yes.
        Gui.click(Gui.button(frame, "Free"));
        Window confirm = Gui.waitWindow("Switch to free mode");
        Gui.click(Gui.button(confirm, "Yes"));
        waitUntil(() -> !SETTINGS.isProMode());
        Gui.sync();
        assertTrue(frame.getTitle().contains("Free"));
        assertFalse(licenseMenu().isVisible());
    }

    /** Moves the end of the evaluation earlier, never later, through EvaluationPeriod's record. */
    private static void shortenEvaluation(long end) throws Exception {
        // Reads the private static PREFS node of EvaluationPeriod by reflection.
        Field field = EvaluationPeriod.class.getDeclaredField("PREFS");
        field.setAccessible(true);
        Preferences prefs = (Preferences) field.get(null);
        // The new end must be below the value getFirstUseTime returns, so the evaluation can only
        // get shorter.
        assertTrue(end < new EvaluationPeriod().getFirstUseTime());
        // Every key in the node gets the end time as hex text in UTF-8; for example, an end of 255
        // is stored as the two bytes of ff.
        for (String key : prefs.keys()) {
            prefs.putByteArray(key, Long.toHexString(end).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Only labels count here, and a label's own children are not searched.
     */
    private static String text(Container root) {
        StringBuilder text = new StringBuilder();
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                text.append(((JLabel) c).getText()).append('\n');
            } else if (c instanceof Container) {
                text.append(text((Container) c));
            }
        }
        return text.toString();
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 seconds, then checks once more so a condition that
     * is still false fails the test.
     */
    private static void waitUntil(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.holds());
    }
}
