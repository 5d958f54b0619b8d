/*
 * Robolectric tests, run with a 1600dp-tall screen, that open the exhibitor, sponsor, organizer
 * and notification screens against the stub server and check what they show and which intents they
 * fire. Screens are reached either through home tiles with TestEnv.open, or started directly with
 * Drive.start after TestEnv.home has signed in a delegate and GlobalStuffs has been primed.
 * Outgoing intents are taken one by one and picked by action with Drive.action. With a bad token,
 * each screen must send the user to LoginActivity, and a guest must get the login alert. read
 * inspects the server's kept set of read notifications to confirm that opening one marks it read.
 */
package apps.corbelbiz.esa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apps.corbelbiz.esa.notifications.NotificationData;
import apps.corbelbiz.esa.notifications.NotificationList;
import apps.corbelbiz.esa.sponsorlist.OrganizersListActivity;
import apps.corbelbiz.esa.sponsorlist.SponsorListActivity;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Exhibitors, sponsors, organizers and notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExhibitorsSponsorsNotificationsTest {
    @Before
    public void server() {
        // Runs before every test so each test works against the server from TestEnv.server and its
        // seeded data.
        TestEnv.server();
    }

    @Test
    public void exhibitorDetailsMailCallWebBrochureAndVideo() throws Exception {
        HomeScreenActivity home = TestEnv.home("101");
        ExhibitorListActivity list = TestEnv.open(home, "Exhibitors", ExhibitorListActivity.class);
        Drive.await(list, "Malabar Spices Ltd");
        ExhibitorsDetailsActivity ex = TestEnv.open(list, "Malabar Spices Ltd", ExhibitorsDetailsActivity.class);
        Drive.await(ex, "Exporters of whole and ground spices.");
        ex.findViewById(R.id.tvExhibitorEmail).performClick();
        // The mail action arrives wrapped in a chooser, so the inner intent is taken from
        // EXTRA_INTENT and its first EXTRA_EMAIL recipient is checked.
        Intent mail = Drive.action(ex, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@malabarspices.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ex.findViewById(R.id.tvExhibitorNo).performClick();
        assertEquals("tel:0484 2000001", Drive.action(ex, Intent.ACTION_DIAL).getDataString());
        ex.findViewById(R.id.tvExhibitorContactNo).performClick();
        // The phone number and the contact number fields must dial the same number.
        assertEquals("tel:0484 2000001", Drive.action(ex, Intent.ACTION_DIAL).getDataString());
        ex.findViewById(R.id.tvExhibitorWebAddress).performClick();
        assertEquals("http://www.malabarspices.example", Drive.action(ex, Intent.ACTION_VIEW).getDataString());
        ex.findViewById(R.id.btBrochure).performClick();
        // Brochure and video links are checked only by their endings, since the part before them
        // comes from the server address.
        assertTrue(Drive.action(ex, Intent.ACTION_VIEW).getDataString().endsWith("/layout/brochure_malabar.pdf"));
        ex.findViewById(R.id.ivVideo).performClick();
        assertTrue(Drive.action(ex, Intent.ACTION_VIEW).getDataString().endsWith("/layout/video_malabar.html"));
    }

    @Test
    public void exhibitorWithoutBrochureOrVideoSaysSo() throws Exception {
        TestEnv.home("101");
        // Details reads the exhibitor id from GlobalStuffs, so it is set before the screen is
        // started directly; exhibitor 2 makes both buttons toast instead of firing intents.
        GlobalStuffs.setExhibitorID("2");
        ExhibitorsDetailsActivity ex = Drive.start(ExhibitorsDetailsActivity.class);
        Drive.await(ex, "Coastal Logistics");
        ex.findViewById(R.id.btBrochure).performClick();
        assertEquals("Brochure not available", ShadowToast.getTextOfLatestToast());
        ex.findViewById(R.id.ivVideo).performClick();
        assertEquals("Video not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sponsorsShowSectionsAndLogos() throws Exception {
        HomeScreenActivity home = TestEnv.home("101");
        SponsorListActivity sponsors = TestEnv.open(home, "Sponsors", SponsorListActivity.class);
        // The header TextView sits two levels below the ListView. Of the 8 rows, only the two
        // headers carry text, and rows 1 and 3 are logos whose drawables must be set.
        ListView list = (ListView) Drive.await(sponsors, "CIMABUE’S SPONSORS").getParent().getParent();
        // getChildAt returns only rows the ListView has laid out, and the tall screen gives it
        // room to lay them out.
        assertEquals(8, list.getCount());
        assertEquals("MICHELANGELO’S SPONSORS\nCIMABUE’S SPONSORS\n", TestEnv.shownTexts(list));
        assertNotNull(((ImageView) list.getChildAt(1)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(3)).getDrawable());
        // Clicking a logo row must start no activity.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Drive.none(sponsors, Activity.class);
    }

    @Test
    public void organizerRowsOpenTheirSites() throws Exception {
        TestEnv.home("101");
        OrganizersListActivity org = Drive.start(OrganizersListActivity.class);
        // Row 0 is the ORGANIZERS header, so organizer k sits at position k + 1 and must open
        // sites[k].
        ListView list = (ListView) Drive.await(org, "ORGANIZERS").getParent().getParent();
        String[] sites = {"http://www.iamai.in", "https://startupmission.kerala.gov.in", "https://www.mobile10x.in"};
        for (int row = 0; row < 3; row++) {
            list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
            assertEquals(sites[row], Drive.action(org, Intent.ACTION_VIEW).getDataString());
        }
    }

    @Test
    public void notificationOpensAndIsMarkedRead() throws Exception {
        HomeScreenActivity home = TestEnv.home("104");
        NotificationList list = TestEnv.open(home, "Notifications", NotificationList.class);
        Drive.await(list, "Lunch");
        TestEnv.tap(list, "Lunch");
        Intent open = TestEnv.started(NotificationData.class);
        // All six extras are joined with "|" so one comparison checks id 2, title, content, date,
        // time and status together.
        assertEquals("2|Lunch|Lunch is served in the Garden Court.|2018-10-01|01:00 PM|10", open.getStringExtra("id") + "|"
                + open.getStringExtra("title") + "|" + open.getStringExtra("content") + "|" + open.getStringExtra("date")
                + "|" + open.getStringExtra("time") + "|" + open.getStringExtra("status"));
        // The started intent is only recorded, so NotificationData is built from it to check what
        // it shows.
        NotificationData data = org.robolectric.Robolectric.buildActivity(NotificationData.class, open).setup().get();
        assertTrue(TestEnv.shownTexts(data.getWindow().getDecorView()).contains("Lunch\n2018-10-01\n01:00 PM\nLunch is served in the Garden Court.\n"));
        // Marking a notification read happens asynchronously; the server's read set must come to
        // hold delegate 104 paired with notification 2.
        TestEnv.await(() -> read().contains("104|2"));
        NotificationList again = TestEnv.open(home, "Notifications", NotificationList.class);
        TextView title = (TextView) Drive.await(again, "Lunch");
        // Reopening the list must show the read notification's title in Black.
        assertEquals(again.getResources().getColor(R.color.Black), title.getCurrentTextColor());
    }

    @Test
    public void invalidTokenSendsToLogin() throws Exception {
        TestEnv.badToken();
        ExhibitorListActivity list = Drive.start(ExhibitorListActivity.class);
        TestEnv.started(LoginActivity.class);
        // After the redirect to login, the list's progress dialog must not be left showing.
        assertFalse(list.progressDialog.isShowing());   // the list is not left blocked behind
        // Details needs an exhibitor id to load; each screen started with the bad token must also
        // start LoginActivity.
        GlobalStuffs.setExhibitorID("1");
        Drive.start(ExhibitorsDetailsActivity.class);
        TestEnv.started(LoginActivity.class);
        Drive.start(NotificationList.class);
        TestEnv.started(LoginActivity.class);
    }

    @Test
    public void guestGetsTheAlertForNotificationsAndScanning() throws Exception {
        HomeScreenActivity home = TestEnv.guestHome();
        TestEnv.tap(home, "Notifications");
        Drive.assertGuestAlert();
        Drive.none(home, NotificationList.class);
        // Each list screen's Scan button must raise the guest alert.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ExhibitorListActivity.class, SponsorListActivity.class, OrganizersListActivity.class)) {
            Activity a = Drive.start(screen);
            a.findViewById(R.id.btScan).performClick();
            Drive.assertGuestAlert();
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> read() {
        // Drive.kept reads the server's field by reflection and returns Object, hence the
        // unchecked cast to a set of strings.
        return (Set<String>) Drive.kept("read");
    }
}
