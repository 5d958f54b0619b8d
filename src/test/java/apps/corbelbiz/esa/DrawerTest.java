/*
 * Robolectric tests that drive the home screen's navigation drawer against the stub server. They
 * cover the drawer rows and the values the server sends for them, the web pages and screens each
 * row starts, the refusals shown on a bad token or a denied permission, the guest alert, and the
 * Settings switches that block appointments and chat. The helpers row, opened and assertWeb tap a
 * row by its title, check which class the next started intent names and open it, and verify a web
 * screen's title and loaded URL before closing it. settings builds on them to reach a fully loaded
 * Settings screen. Server changes are confirmed by reading delegate_profile back through profile
 * rather than by trusting the screen.
 */
package apps.corbelbiz.esa;

import static apps.corbelbiz.esa.HomeScreenTest.ANITA;
import static apps.corbelbiz.esa.HomeScreenTest.assertGuestAlert;
import static apps.corbelbiz.esa.TestEnv.nextStarted;
import static apps.corbelbiz.esa.TestEnv.prefs;
import static apps.corbelbiz.esa.TestEnv.token;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import apps.corbelbiz.esa.chat.ConversationsActivity;
import apps.corbelbiz.esa.drawer.ItemsOfDrawer;
import apps.corbelbiz.esa.newAppoint.Appointment;
import apps.corbelbiz.esa.notifications.NotificationList;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The navigation drawer, the web pages it opens, and Settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test works against the server that TestEnv.server
        // provides and the seeded data the assertions below expect.
        TestEnv.server();
    }

    /** Taps the drawer row with this title. */
    static void row(Activity home, String title) {
        // The list is looked up by id on the given activity, and rows are matched on the
        // ItemsOfDrawer title field, not on the text shown.
        ListView list = home.findViewById(R.id.fragment_navigation_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ItemsOfDrawer) list.getAdapter().getItem(i)).title.equals(title)) {
                // getView builds a fresh row view with no convertView and clicks it, so the row's
                // own click listener fires; the first matching title wins.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        // Reached only when no adapter item's title equals this one exactly, so a renamed row
        // fails the test instead of silently doing nothing.
        fail("no drawer row " + title);
    }

    static Activity opened(Activity from, Class<?> screen) {
        // The next intent the screen started must name this class before TestEnv.open turns it
        // into a running activity that callers can inspect.
        Intent i = nextStarted(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return TestEnv.open(i);
    }

    static void assertWeb(Activity home, String title, String url) {
        Activity web = opened(home, ActivityWeb.class);
        assertEquals(title, ((TextView) web.findViewById(R.id.tvToolbarTitle)).getText().toString());
        // The shadow WebView records the last loadUrl call, which is how the page a row asked for
        // is checked without loading anything.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The left toolbar icon acts as back and must finish the web screen, which leaves home
        // ready for the next row.
        web.findViewById(R.id.ivleftIcon).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void drawerRowsShowTheirValuesAndOpenTheirScreens() throws Exception {
        Activity home = TestEnv.home(ANITA);
        // The drawer slides in by animation, so the main looper is advanced a second and
        // computeScroll is called before isDrawerOpen is checked.
        home.findViewById(R.id.ivleftIcon).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the next frame: the drawer has slid in
        TestEnv.await(() -> true);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView list = home.findViewById(R.id.fragment_navigation_drawer);
        // Expected values come straight from the server's drawer endpoint with the current token,
        // keyed by title, so the test follows whatever the seed holds.
        JSONArray info = new JSONObject(TestEnv.get(GlobalStuffs.domain + "drawer&token=" + token())).getJSONArray("info");
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < info.length(); i++) {
            values.put(info.getJSONObject(i).getString("title"), info.getJSONObject(i).getString("value"));
        }
        // Waiting for the Notifications row to show its server value means the drawer's own fetch
        // has filled the adapter before the rows are compared.
        TestEnv.await(() -> TestEnv.shownTexts(list).contains("Notifications\n" + values.get("Notifications")));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String title = ((ItemsOfDrawer) list.getAdapter().getItem(i)).title;
            // Each row must show its title, a newline, then its value; for a title missing from
            // info, getOrDefault gives "" and trim drops the trailing newline, so only the title
            // is expected.
            assertEquals((title + "\n" + values.getOrDefault(title, "")).trim(), TestEnv.shownTexts(list.getAdapter().getView(i, null, list)).trim());
        }

        row(home, "App FAQs");
        // The FAQ document is wrapped in the Google Docs viewer URL with faqurl as its url
        // parameter, while the gallery URL is loaded as it is.
        assertWeb(home, "App FAQs", "http://docs.google.com/gview?embedded=true&url=" + GlobalStuffs.faqurl);
        row(home, "Event Gallery");
        assertWeb(home, "Event Gallery", GlobalStuffs.galleryurl);
        // The weather row asks for a choice in a dialog; each pass clicks one button, and the
        // positive and negative buttons must load different forecast pages.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            row(home, "weather");
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            assertWeb(home, "Weather Forecast", button == AlertDialog.BUTTON_POSITIVE
                    ? "https://www.accuweather.com/en/lk/kandy/307303/month/307303?monyr=11/01/2017"
                    : "https://www.accuweather.com/en/lk/nuwara-eliya/307308/month/307308?monyr=11/01/2017");
        }
        row(home, "Event Feedback"); // survey_status is open in the seed
        // The feedback page is feedbackurl with the token appended directly.
        assertWeb(home, "Event Feedback", GlobalStuffs.feedbackurl + token());

        String[] titles = {"Notifications", "My Profile", "Settings", "Notes Added", "My Appointments"};
        // titles and screens are parallel arrays: index i pairs a row with the class it must
        // start, checked only through the started intent.
        Class<?>[] screens = {NotificationList.class, ProfileditActivity.class, Settings.class, SavedNotesList.class, Appointment.class};
        for (int i = 0; i < titles.length; i++) {
            row(home, titles[i]);
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }
        row(home, "My Favourite Contacts");
        assertEquals(MyContactsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Both contact rows start MyContactsActivity and differ only in the contact type they
        // leave in GlobalStuffs, fav and then scan.
        assertEquals("fav", GlobalStuffs.getContactType());
        row(home, "My Scanned Contacts");
        assertEquals(MyContactsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("scan", GlobalStuffs.getContactType());
        row(home, "Chats");
        // Chats first requests storage permission with code 105; only the granted result delivered
        // with that same code starts ConversationsActivity.
        assertEquals(105, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(105, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ConversationsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        row(home, "qqqq"); // the exit row: NO keeps the app open
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit App ?", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog may close after the click returns, so the test waits before going on to
        // Logout, which runs last because it starts LoginActivity.
        TestEnv.await(() -> !exit.isShowing());
        row(home, "Logout");
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        Activity home = TestEnv.home(ANITA);
        // The token is made invalid after home has loaded, so the drawer is up while the feedback
        // request is refused; the expected toast ends with a space and is matched exactly.
        TestEnv.badToken();
        row(home, "Event Feedback");
        TestEnv.await(() -> "Invalid Token ".equals(ShadowToast.getTextOfLatestToast()));
        // The permission result is delivered directly as a denial, and both request codes must
        // give the same toast; resetting toasts first keeps an earlier toast from satisfying the
        // assertion.
        for (int code : new int[]{34, 105}) { // chat, from a tile or the drawer, without storage permission
            ShadowToast.reset();
            home.onRequestPermissionsResult(code, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("Chat requires storage permission", ShadowToast.getTextOfLatestToast());
        }
        // Neither refusal may start any screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void guestDrawerRows() throws Exception {
        Activity home = TestEnv.guestHome();
        // For a guest, each of these rows must raise the login alert instead of opening its
        // screen.
        for (String title : new String[]{"Event Feedback", "Notifications", "Settings", "Chats", "My Scanned Contacts"}) {
            row(home, title);
            assertGuestAlert();
        }
        row(home, "Event Gallery"); // open to guests
        assertWeb(home, "Event Gallery", GlobalStuffs.galleryurl);
    }

    static String profile(String key) throws Exception {
        // Reads one field of delegate 101's profile, the first entry of info, straight from the
        // server.
        return new JSONObject(TestEnv.get(GlobalStuffs.domain + "delegate_profile&delegate_id=101&token=" + token())).getJSONArray("info").getJSONObject(0).getString(key);
    }

    static Settings settings() throws Exception {
        Activity home = TestEnv.home(ANITA);
        row(home, "Settings");
        Settings st = (Settings) opened(home, Settings.class);
        // The switch stays disabled until Settings has loaded the current state, so waiting for it
        // keeps test clicks from racing that load.
        TestEnv.await(() -> st.findViewById(R.id.switch1appo).isEnabled());
        return st;
    }

    @Test
    public void settingsBlockAppointmentsAndChat() throws Exception {
        Settings st = settings();
        Switch[] switches = {st.findViewById(R.id.switch1appo), st.findViewById(R.id.switch2chat)};
        String[][] names = {{"appointment", "Appointments"}, {"chat", "Chat"}};
        // Each switch is flipped twice, so the test ends in the state it started in. A checked
        // switch means blocked, with the profile field "20": clicking it expects "Appointments
        // enabled" and the field to become "10".
        for (int round = 0; round < 2; round++) { // block, then allow again (or the other way round)
            for (int k = 0; k < 2; k++) {
                boolean blocked = switches[k].isChecked();
                assertEquals(blocked ? "20" : "10", profile(names[k][0]));
                switches[k].performClick();
                String msg = names[k][1] + (blocked ? " enabled" : " blocked");
                TestEnv.await(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(blocked ? "10" : "20", profile(names[k][0])); // delegate_profile says so too
            }
        }
    }

    @Test
    public void refusedOrUnsentToggleFlipsBack() throws Exception {
        Settings st = settings();
        String good = token();
        // The working token is kept so it can be put back once the refusals have been checked.
        TestEnv.badToken();
        for (Switch sw : new Switch[]{st.findViewById(R.id.switch1appo), st.findViewById(R.id.switch2chat)}) {
            boolean before = sw.isChecked();
            ShadowToast.reset();
            sw.performClick();
            // A refused toggle must toast "Invalid Token" and put the switch back to its earlier
            // state.
            TestEnv.await(() -> "Invalid Token".equals(ShadowToast.getTextOfLatestToast()) && sw.isChecked() == before);
            // The sleep and extra await leave time for any second request the flip back might
            // send; a count of one toast shows that it sent none.
            Thread.sleep(500);
            TestEnv.await(() -> true);
            assertEquals(1, ShadowToast.shownToastCount()); // the flip back is not sent again
        }
        // With the good token back in prefs, profile confirms the refused clicks left both
        // settings at "10", allowed.
        prefs().edit().putString(GlobalStuffs.getPrefToken(), good).commit();
        assertEquals("10", profile("appointment"));
        assertEquals("10", profile("chat"));
        String appoUrl = GlobalStuffs.block_appointmenturl, chatUrl = GlobalStuffs.block_chaturl;
        // Both block URLs point at NO_SERVER so the send fails without a server answer; finally
        // restores the static fields because GlobalStuffs is shared with later tests.
        GlobalStuffs.block_appointmenturl = GlobalStuffs.block_chaturl = TestEnv.NO_SERVER;
        try { // the server is not reached: each switch shows the state the server still has
            for (Switch sw : new Switch[]{st.findViewById(R.id.switch1appo), st.findViewById(R.id.switch2chat)}) {
                sw.performClick();
                // Each switch starts allowed, so the click checks it; after the failed send it
                // must be unchecked again with the progress dialog hidden.
                TestEnv.await(() -> !sw.isChecked() && !st.progressDialog.isShowing());
            }
        } finally {
            GlobalStuffs.block_appointmenturl = appoUrl;
            GlobalStuffs.block_chaturl = chatUrl;
        }
    }

    @Test
    public void refusedSettingsLoadHidesItsDialog() throws Exception {
        TestEnv.badToken();
        // The token is bad before home is launched, so the Settings load itself is refused.
        row(TestEnv.launchHome().get(), "Settings");
        Settings st = TestEnv.next(Settings.class);
        TestEnv.await(() -> !st.progressDialog.isShowing());
        assertEquals("Invalid Token", ShadowToast.getTextOfLatestToast());
        // A refused load must hide its progress dialog and leave the switches disabled, so no
        // toggle can be sent from an unknown state.
        assertFalse(st.findViewById(R.id.switch1appo).isEnabled());
    }
}
