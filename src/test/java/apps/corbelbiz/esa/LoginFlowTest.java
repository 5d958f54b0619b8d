/*
 * Runs each sign-in path end to end: identity and OTP entry, guest entry, the first-login camera
 * flow, the offline error screen, logout, and a token revoked on the server. Tests start from the
 * launcher or from TestEnv.signIn, then follow each started intent by opening it with open and
 * reading the next one with nextStarted. Results are checked in the shared preferences, in
 * Firebase Auth and Database, and in the server's answers fetched with TestEnv.get. Where the
 * token is made invalid, the next request the app makes is expected to lead back to LoginActivity.
 */
package apps.corbelbiz.esa;

import static apps.corbelbiz.esa.TestEnv.get;
import static apps.corbelbiz.esa.TestEnv.nextStarted;
import static apps.corbelbiz.esa.TestEnv.open;
import static apps.corbelbiz.esa.TestEnv.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The sign-in flows, each run from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Runs before every test, so each one starts against TestEnv's server.
     */
    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void launcherAsksForIdentityAndOpensOtpScreen() {
        // Opening the launcher intent must start nothing on its own. Only a submitted identity
        // moves on.
        Activity login = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.etIdentity)).setText("9800000102");
        login.findViewById(R.id.btSignIn).performClick();
        Intent next = nextStarted(login);
        assertEquals(ValidationActivity.class.getName(), next.getComponent().getClassName());
        // The delegate ID is already stored at this point, before any OTP is entered.
        assertEquals("102", prefs().getString(GlobalStuffs.getPrefDelegateID(), ""));
        // The server holds a six-digit OTP for delegate 102.
        assertTrue(TestEnv.server().otpFor("102").matches("\\d{6}"));
    }

    @Test
    public void otpLoginStoresTheDelegateRegistersChatAndGoesHome() {
        Intent next = TestEnv.signIn("anita@malabarspices.example");
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Successfully  logged in....", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A successful OTP login stores the delegate ID, the badge name, a false guest flag, the
        // "dp" flag and a qr_image URL on the server.
        assertEquals("101", prefs().getString(GlobalStuffs.getPrefDelegateID(), ""));
        assertEquals("Anita Rao", prefs().getString(GlobalStuffs.getPrefBadge(), ""));
        assertFalse(prefs().getBoolean(GlobalStuffs.getPrefguest(), true));
        assertTrue(prefs().getBoolean("dp", false));
        assertTrue(prefs().getString("qr_image", "").startsWith(TestEnv.server().url()));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Chat registration signs in to Firebase with an email built from the delegate ID.
        assertEquals("101@chatf.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // A one-slot array lets the anonymous listener hand its value to the await condition.
        Object[] credentials = new Object[1];
        // Reads users/<uid>/credentials once, where the name written at login should be found.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("credentials")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        credentials[0] = snapshot.child("name").getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The listener fires asynchronously, so the test polls until the slot is filled.
        TestEnv.await(() -> credentials[0] != null);
        assertEquals("Anita Rao", credentials[0]);
        // With the token stored, the launcher goes straight on to the home screen.
        assertEquals(HomeScreenActivity.class.getName(), TestEnv.startApp().getComponent().getClassName());
    }

    @Test
    public void guestEntryGoesHomeAndGuestAlertLeadsToSignIn() {
        // Guest entry sets the guest flag and still stores a non-empty token.
        Intent home = TestEnv.signInAsGuest();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(prefs().getBoolean(GlobalStuffs.getPrefguest(), false));
        assertFalse(TestEnv.token().isEmpty());
        Activity homeScreen = open(TestEnv.startApp());
        homeScreen.findViewById(R.id.imageView7).performClick();
        // Cast to the support AlertDialog so that its positive button can be found and clicked.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = open(nextStarted(homeScreen));
        assertFalse(login.isFinishing());
        assertTrue(TestEnv.shownTexts(login.getWindow().getDecorView()).contains("Sign In"));
    }

    @Test
    public void firstLoginWithoutPictureTakesOneWithTheCamera() throws Exception {
        // This delegate has no picture yet, so the login leads to CameraPermissionCheck and "dp"
        // stays false.
        Intent next = TestEnv.signIn("sara@agriuni.example");
        assertEquals(CameraPermissionCheck.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().getBoolean("dp", true));
        // Each permission is granted before its screen opens, so CameraPermissionCheck and
        // WritePermissionCheck pass straight through to DPActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity camera = open(next);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity write = open(nextStarted(camera));
        Activity dp = open(nextStarted(write));
        dp.findViewById(R.id.btTakePicture).performClick();
        Intent capture = nextStarted(dp);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // An 8 by 8 filled bitmap is handed back as the camera's "data" extra.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        shadowOf(dp).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(dp).getComponent().getClassName());
        assertTrue(prefs().getBoolean("dp", false));
        assertFalse(prefs().getString(GlobalStuffs.getPrefDPImage(), "").isEmpty());
        // The server's profile for the token must now name an uploaded image for delegate 103.
        String profile = get(GlobalStuffs.getProfileURL() + "&token=" + TestEnv.token());
        assertTrue(profile, profile.contains("/img/dp_103_"));
    }

    @Test
    public void noNetworkShowsErrorScreenWithRetryAndExit() {
        TestEnv.signIn("ravi@spiceboard.example");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = open(TestEnv.startApp());
        Intent error = nextStarted(home);
        assertEquals(Error_activity.class.getName(), error.getComponent().getClassName());
        Activity screen = open(error);
        // Clearing ads first means the await below can only pass if the retry fetched them again.
        AppController.ads = null;
        screen.findViewById(R.id.btAgain).performClick();
        assertTrue(screen.isFinishing());
        TestEnv.await(() -> AppController.ads != null);
        // Installs a SecurityManager that allows everything except exit, which it turns into an
        // exception so the test JVM survives. The previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("System.exit(" + status + ")");
                }
            });
        } catch (UnsupportedOperationException e) {
            return; // a JDK without security managers: System.exit cannot be caught here
        }
        try {
            screen.findViewById(R.id.btExit).performClick();
            fail("Exit did not leave");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before calling exit, the screen started the launcher home intent.
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void logoutFromDrawerEndsTheSession() throws Exception {
        TestEnv.signIn("john@coastal.example");
        String token = TestEnv.token();
        Activity home = open(TestEnv.startApp());
        ListView drawer = (ListView) home.findViewById(R.id.fragment_navigation_drawer);
        // Logout is the drawer's last row.
        int logout = drawer.getAdapter().getCount() - 1;
        assertEquals("Logout\n", TestEnv.shownTexts(drawer.getAdapter().getView(logout, null, drawer)));
        drawer.getAdapter().getView(logout, null, drawer).performClick();
        Intent next = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Cleared (the home screen's ad rotation may store its ad again afterwards).
        assertFalse(prefs().contains(GlobalStuffs.getPrefToken()) || prefs().contains(GlobalStuffs.getPrefDelegateID()));
        // After logout, the server rejects the old token.
        assertTrue(get(GlobalStuffs.getSettingsurl() + "&token=" + token).contains("Invalid Token"));
        // With the session cleared, startApp gives no intent.
        assertNull(TestEnv.startApp());
    }

    @Test
    public void invalidTokenOpensSignIn() throws Exception {
        // Logging out on the server right after sign-in kills the token while it is still stored
        // on the device.
        TestEnv.signIn("ESA1002");
        get(GlobalStuffs.getLogoutURL() + "&token=" + TestEnv.token());
        Activity home = open(TestEnv.startApp());
        // The drawer's own request meets the dead token first, then the Event Details tile's.
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        ListView tiles = (ListView) home.findViewById(R.id.lvHome);
        // Event Details makes its own request with the dead token, then finishes itself and starts
        // sign-in.
        tiles.getAdapter().getView(0, null, tiles).performClick();
        Activity details = open(nextStarted(home));
        Intent next = nextStarted(details);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(details.isFinishing());
        Activity login = open(next);
        assertFalse(login.isFinishing());
        assertTrue(TestEnv.shownTexts(login.getWindow().getDecorView()).contains("Sign In"));
    }
}
