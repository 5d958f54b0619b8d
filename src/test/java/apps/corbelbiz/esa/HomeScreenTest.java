/*
 * Drives the home screen under Robolectric and checks what each of its parts does, both for a
 * signed-in delegate and for a guest. Each test builds the screen through TestEnv helpers, clicks
 * views found by id, and reads the activity this starts through nextStarted. Asynchronous work is
 * waited on with TestEnv.await, or by idling the main looper for a set time. The ad tests read the
 * rotation's progress back from the "adcount" and "adweb" preferences and from the static
 * AppController.ads.
 */
package apps.corbelbiz.esa;

import static apps.corbelbiz.esa.TestEnv.nextStarted;
import static apps.corbelbiz.esa.TestEnv.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.corbelbiz.esa.chat.ConversationsActivity;
import apps.corbelbiz.esa.newAppoint.Appointment;
import apps.corbelbiz.esa.slideimage.SliderLayout;
import apps.corbelbiz.esa.sponsorlist.SponsorListActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen: tiles, banner slider, full-screen ad, my badge, ads of AppController. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Runs before every test, so each one starts against TestEnv's server.
     */
    @Before
    public void setUp() {
        TestEnv.server();
    }

    static final String ANITA = "anita@malabarspices.example";

    /**
     * Asks the lvHome adapter for a fresh row view (convertView null), so the row's click listener
     * can be fired without the list being laid out or scrolled. Position 0 is the Event Details
     * tile, as the guest test relies on.
     */
    static View tile(Activity home, int position) {
        ListView lv = home.findViewById(R.id.lvHome);
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Clicks the eight tiles in order and checks the screen each one starts, so the index in
     * screens must match the tile position.
     */
    @Test
    public void tilesOpenTheirScreens() throws Exception {
        Activity home = TestEnv.home(ANITA);
        Class<?>[] screens = {EventDetailsActivity.class, ProgramDetailsListActivity.class, SpeakersListActivity.class,
                DelegateListActivity.class, ExhibitorListActivity.class, Appointment.class, null, SponsorListActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tile(home, i).performClick();
            if (screens[i] == null) { // Chat: the storage permission's result opens it
                // The tile's request uses code 34, and the test replays a granted result with that
                // same code to reach the chat list.
                assertEquals(34, shadowOf(home).getLastRequestedPermission().requestCode);
                home.onRequestPermissionsResult(34, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                        new int[]{PackageManager.PERMISSION_GRANTED});
                assertEquals(ConversationsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
            } else {
                assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
            }
        }
        // The first back press only warns with a toast and leaves the activity running. The second
        // press, made straight after it, finishes the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestIsAlertedWhereTheCodeSaysSo() throws Exception {
        Activity home = TestEnv.guestHome();
        // For a guest, tiles 3, 5 and 6 and the badge icon each raise the login alert instead of
        // starting a screen.
        for (int i : new int[]{3, 5, 6}) { // Delegates, Appointments, Chat
            tile(home, i).performClick();
            assertGuestAlert();
        }
        home.findViewById(R.id.imageView7).performClick(); // my badge
        assertGuestAlert();
        tile(home, 0).performClick(); // Event Details is open to guests
        assertEquals(EventDetailsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // No further intent may be queued, so none of the refused clicks started anything.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Takes the most recent dialog, checks that it is up and that its view tree shows the login
     * text, then dismisses it so the next check finds a new dialog.
     */
    static void assertGuestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(TestEnv.shownTexts(d.getWindow().getDecorView()).contains("You should Login to Access this Feature"));
        d.dismiss();
    }

    @Test
    public void bannerSliderMovesOnByItself() throws Exception {
        Activity home = TestEnv.home(ANITA);
        // The slider's child 0 is its ViewPager and child 1 is the dot strip. Three banners give
        // three dots, pinned to the bottom centre.
        SliderLayout slider = home.findViewById(R.id.slider);
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // "201" must appear in the text shown across the pager's pages.
        assertTrue(TestEnv.shownTexts(pager).contains("201"));
        LinearLayout dots = (LinearLayout) slider.getChildAt(1);
        assertEquals(3, dots.getChildCount());
        int[] rules = ((RelativeLayout.LayoutParams) dots.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        // Each 4000 ms step of the main looper must move exactly one page, wrapping modulo 3.
        // Example: starting on page 2, the three steps give 0, 1, 2.
        int first = pager.getCurrentItem();
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals((first + i) % 3, pager.getCurrentItem());
        }
    }

    @Test
    public void fullScreenAdShowsOnTheNextResume() throws Exception {
        TestEnv.signIn(ANITA);
        ActivityController<HomeScreenActivity> c = TestEnv.launchHome();
        HomeScreenActivity home = c.get();
        // Polls until the rotation has stored adcount 1, then checks that adweb holds that ad's
        // link.
        TestEnv.await(() -> prefs().getInt("adcount", -1) == 1); // after_login_main downloaded and stored
        assertEquals("https://example.com/main", prefs().getString("adweb", ""));
        View ad = home.findViewById(R.id.rr1), img = home.findViewById(R.id.imgfull);
        // A real sleep is used because the timer runs on wall-clock time. The await then lets the
        // hide reach the view.
        Thread.sleep(2100); // the 2 s timer of this first resume hides it
        TestEnv.await(() -> ad.getVisibility() == View.GONE);
        // The pause/resume cycle makes the screen show the stored ad, with its image loaded.
        c.pause().resume();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(((ImageView) img).getDrawable());
        // The website button opens the stored adweb link with ACTION_VIEW.
        home.findViewById(R.id.btwebsite).performClick();
        Intent web = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/main", web.getDataString());
        // A DOWN with no UP is a hold. After 2500 ms, longer than the 2 s timer, the ad must still
        // be visible, and only the UP below hides it.
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // held: stays up
        Thread.sleep(2500);
        TestEnv.await(() -> true);
        assertEquals(View.VISIBLE, ad.getVisibility());
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, ad.getVisibility());
        // Closing the ad moves the rotation on, so adcount becomes 2 with the next ad's link.
        TestEnv.await(() -> prefs().getInt("adcount", -1) == 2); // the next ad: after_login1
        assertEquals("https://example.com/1", prefs().getString("adweb", ""));
        c.pause().resume();
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The skip button hides the ad just as lifting a touch does.
        home.findViewById(R.id.btskip).performClick();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void adRotationSkipsAfterLogin5AndMissingAdsAndWraps() throws Exception {
        ((java.util.List<?>) Drive.kept("ads")).removeIf(a -> ((java.util.Map<?, ?>) a).get("name").equals("after_login1"));
        // Seeding adcount with 4 makes the first launch store 5. Each later pause/resume then
        // moves one step: 5 wraps to 1, and 1 goes straight to 3.
        prefs().edit().putInt("adcount", 4).commit();
        TestEnv.signIn(ANITA);
        ActivityController<HomeScreenActivity> c = TestEnv.launchHome();
        TestEnv.await(() -> prefs().getInt("adcount", -1) == 5); // after_login4
        c.pause().resume();
        TestEnv.await(() -> prefs().getInt("adcount", -1) == 1); // back to after_login_main
        c.pause().resume();
        TestEnv.await(() -> prefs().getInt("adcount", -1) == 3); // the server lists no after_login1: after_login2
    }

    /**
     * The badge icon opens UserBadge. Building that activity from the captured intent passes the
     * home screen's extras on, so the badge shows the delegate's name and both codes.
     */
    @Test
    public void badgeShowsTheSignedInDelegate() throws Exception {
        Activity home = TestEnv.home(ANITA);
        home.findViewById(R.id.imageView7).performClick();
        Intent i = nextStarted(home);
        assertEquals(UserBadge.class.getName(), i.getComponent().getClassName());
        Activity badge = Robolectric.buildActivity(UserBadge.class, i).setup().get();
        assertEquals("Anita Rao", ((TextView) badge.findViewById(R.id.tvBadgeName)).getText().toString());
        ImageView qr = badge.findViewById(R.id.ivQrCode), bar = badge.findViewById(R.id.ivBarcode);
        TestEnv.await(() -> { // ImageLoader hands its answers over 100 ms later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return qr.getDrawable() != null && bar.getDrawable() != null;
        });
        // The left icon finishes the badge screen.
        badge.findViewById(R.id.ivleftIcon).performClick();
        assertTrue(badge.isFinishing());
    }

    @Test
    public void eventDetailsShowsItsAdFromAppController() throws Exception {
        // The current network info is kept so that it can be put back before the retry.
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        NetworkInfo net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        TestEnv.signIn(ANITA);
        // With no active network, the launch leads to Error_activity instead of loading data.
        cm.setActiveNetworkInfo(null);
        Activity home = TestEnv.open(TestEnv.startApp());
        Intent error = nextStarted(home); // no network: the error screen, whose retry fetches the ads
        assertEquals(Error_activity.class.getName(), error.getComponent().getClassName());
        cm.setActiveNetworkInfo(net);
        Activity retry = Robolectric.buildActivity(Error_activity.class, error).setup().get();
        retry.findViewById(R.id.btAgain).performClick();
        // Waits until the retry has filled the static AppController.ads.
        TestEnv.await(() -> AppController.ads != null);
        tile(home, 0).performClick();
        Activity details = Robolectric.buildActivity(EventDetailsActivity.class, nextStarted(home)).setup().get();
        // Event Details, built from the intent of the home screen's first tile, must show ivAd
        // once AppController.ads is set.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ivAd).getVisibility());
    }
}
