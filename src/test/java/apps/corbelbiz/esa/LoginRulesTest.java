/*
 * Covers the refusals and failures around sign-in: blank or unknown identity, empty or wrong OTP,
 * an unreachable login server, denied permissions, and a token the server has revoked. Each test
 * opens the screen it needs directly, fills fields through click, and checks the toasts, the
 * started intents and the stored preferences. setUp also calls TestEnv.clearStarted, so intents
 * left from earlier work are not counted.
 */
package apps.corbelbiz.esa;

import static apps.corbelbiz.esa.TestEnv.nextStarted;
import static apps.corbelbiz.esa.TestEnv.open;
import static apps.corbelbiz.esa.TestEnv.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths of sign-in: refused input, status false, denied permissions, dead tokens. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Before
    public void setUp() {
        TestEnv.server();
        TestEnv.clearStarted();
    }

    /**
     * Opens LoginActivity directly instead of through the launcher.
     */
    private static Activity loginForm() {
        return open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * The text is set before the click, because the click handler reads the field.
     */
    private static void click(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    @Test
    public void signInFormRefusesEmptyAndUnknownIdentity() {
        Activity login = loginForm();
        // A single space gets the empty-input toast, so whitespace-only input is refused as empty.
        click(login, R.id.etIdentity, " ", R.id.btSignIn);
        assertEquals("Please enter your registered email or phone number", ShadowToast.getTextOfLatestToast());
        click(login, R.id.etIdentity, "nobody@nowhere.example", R.id.btSignIn);
        // An unknown identity needs a server round trip, so the test waits for the second toast.
        TestEnv.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("You are not a registered delegate", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused identity stores no delegate ID.
        assertEquals("", prefs().getString(GlobalStuffs.getPrefDelegateID(), ""));
    }

    @Test
    public void otpScreenRefusesEmptyAndWrongPassword() {
        Activity login = loginForm();
        click(login, R.id.etIdentity, "9800000104", R.id.btSignIn);
        Activity otp = open(nextStarted(login));
        click(otp, R.id.etPassword, "", R.id.btOk);
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        // Picks a password that cannot match the real OTP for delegate 104.
        String wrong = "111111".equals(TestEnv.server().otpFor("104")) ? "222222" : "111111";
        click(otp, R.id.etPassword, wrong, R.id.btOk);
        TestEnv.await(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        String url = GlobalStuffs.loginURL;
        // loginURL is a mutable static, so it is pointed at TestEnv.NO_SERVER only inside try and
        // restored in finally for the other tests.
        GlobalStuffs.loginURL = TestEnv.NO_SERVER + "login";
        try { // the server is not reached: the dialog goes and a toast says so
            click(otp, R.id.etPassword, TestEnv.server().otpFor("104"), R.id.btOk);
            TestEnv.await(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            GlobalStuffs.loginURL = url;
        }
        // After the failure the progress dialog is gone, no token is stored, and the launcher
        // leads nowhere.
        assertFalse(((ValidationActivity) otp).progressDialog.isShowing());
        assertEquals("", TestEnv.token());
        assertNull(TestEnv.startApp());
    }

    @Test
    public void deniedPermissionsShowToastAndGoNoFurther() {
        Activity camera = open(new Intent(RuntimeEnvironment.getApplication(), CameraPermissionCheck.class));
        // The camera screen asks for CAMERA first. A denial gives the toast and goes no further.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        camera.onRequestPermissionsResult(shadowOf(camera).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        Activity write = open(new Intent(RuntimeEnvironment.getApplication(), WritePermissionCheck.class));
        // The denial is replayed with request code 3, the code the write screen is expected to
        // use.
        write.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        TestEnv.await(() -> true);
        Intent next;
        // Drains every queued intent. Only permission requests may be among them, so no screen was
        // started after a denial.
        while ((next = shadowOf(write).getNextStartedActivity()) != null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
    }

    @Test
    public void deadTokenOnPictureUploadAndLogoutOpensSignIn() throws Exception {
        TestEnv.signIn("ESA1004");
        // Revokes the token on the server while keeping it stored on the device.
        TestEnv.get(GlobalStuffs.getLogoutURL() + "&token=" + TestEnv.token());
        Activity dp = open(new Intent(RuntimeEnvironment.getApplication(), DPActivity.class));
        dp.findViewById(R.id.btTakePicture).performClick();
        Intent capture = nextStarted(dp);
        // The picture upload meets the dead token and leads to LoginActivity.
        shadowOf(dp).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(LoginActivity.class.getName(), nextStarted(dp).getComponent().getClassName());

        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class));
        // The drawer's own request meets the dead token first.
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // The redirect alone leaves the preferences in place. Only the logout row below clears the
        // session.
        assertFalse(prefs().getAll().isEmpty());
        ListView drawer = (ListView) home.findViewById(R.id.fragment_navigation_drawer);
        drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Cleared (the home screen's ad rotation may store its ad again afterwards).
        assertFalse(prefs().contains(GlobalStuffs.getPrefToken()) || prefs().contains(GlobalStuffs.getPrefDelegateID()));
        assertNull(TestEnv.startApp());
    }
}
