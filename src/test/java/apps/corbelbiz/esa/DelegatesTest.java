/*
 * Exercises the delegate list, its pick modes, the delegate profile and its actions by building
 * activities with Robolectric and reading their views, toasts, results and started intents. Each
 * test signs in through TestEnv.home and reaches the screen it needs. It waits with TestEnv.await
 * because the app's server calls answer later. rows lays out every row of a screen's lvList
 * through its adapter, settled waits for the row count to hold steady, profile chains sign-in,
 * list and profile, and grant answers a permission request the way the system would.
 */
package apps.corbelbiz.esa;

import static apps.corbelbiz.esa.TestEnv.home;
import static apps.corbelbiz.esa.TestEnv.next;
import static apps.corbelbiz.esa.TestEnv.open;
import static apps.corbelbiz.esa.TestEnv.tap;
import static apps.corbelbiz.esa.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apps.corbelbiz.esa.barscan.CaptureActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Delegate list, pick modes, delegate profile, favourite and saving to phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class DelegatesTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void delegateListFiltersByTypeAndKeywordAndOpensTheProfile() {
        DelegateListActivity list = open(home("101"), "Delegates", DelegateListActivity.class);
        Spinner types = list.findViewById(R.id.spinner), business = list.findViewById(R.id.spinner2);
        // The type spinner holds a header plus three types once the categories have loaded;
        // settled then waits for the unfiltered list of four to stop changing.
        TestEnv.await(() -> types.getCount() == 4);
        settled(list, 4);
        assertEquals("-- Delegate Type --", types.getItemAtPosition(0));
        assertEquals("Speaker", types.getItemAtPosition(2));
        // the header, then every "bussiness" element
        assertEquals(4, business.getCount());
        assertEquals("Spices", business.getItemAtPosition(1));

        // Picking Speaker leaves two delegates; the business filter cuts that to one, and setting
        // it back to position 0 returns to two.
        types.setSelection(2);
        settled(list, 2);
        assertTrue(TestEnv.shownTexts(list.findViewById(R.id.lvList)).contains("Ravi Menon"));
        business.setSelection(2); // Tea: of the speakers, only Ravi
        settled(list, 1);
        assertTrue(TestEnv.shownTexts(list.findViewById(R.id.lvList)).contains("Ravi Menon"));
        business.setSelection(0);
        settled(list, 2);

        ((TextView) list.findViewById(R.id.etKeyword)).setText("university");
        // The keyword search runs on OK and matches only one delegate here.
        list.findViewById(R.id.btOk).performClick();
        TestEnv.await(() -> rows(list).size() == 1);
        assertEquals("Sara Thomas", ((TextView) rows(list).get(0).findViewById(R.id.tvName)).getText().toString());

        // Opening a row also stores that delegate's id globally, checked below as 103.
        rows(list).get(0).performClick();
        DelegateDetailsActivity profile = next(DelegateDetailsActivity.class);
        TestEnv.await(() -> text(profile, R.id.tvName).equals("Sara Thomas"));
        assertEquals("103", GlobalStuffs.getDelegateID());
    }

    @Test
    public void pickModesReturnTheChosenDelegate() {
        home("102"); // Ravi's own sign-in registers his chat id
        // Read right after delegate 102 signs in, before 101's sign-in replaces the current user.
        String ravi = FirebaseAuth.getInstance().getCurrentUser().getUid();
        home("101");
        // With the Appoint extra, a tap returns the delegate with result code 100 instead of
        // opening a profile. Picking yourself, or a delegate who blocks appointments, is refused
        // with a toast and the screen stays open.
        Intent appoint = new Intent(RuntimeEnvironment.getApplication(), DelegateListActivity.class).putExtra("Appoint", true);
        DelegateListActivity list = Robolectric.buildActivity(DelegateListActivity.class, appoint).setup().get();
        TestEnv.await(() -> rows(list).size() == 4);
        tap(list, "Anita Rao");
        assertEquals("Self Appointments are not Allowed", ShadowToast.getTextOfLatestToast());
        tap(list, "John Mathew");
        assertEquals("Appointments are Blocked", ShadowToast.getTextOfLatestToast());
        tap(list, "Ravi Menon");
        assertTrue(list.isFinishing());
        assertEquals(100, shadowOf(list).getResultCode());
        Intent r = shadowOf(list).getResultIntent();
        // The returned extras joined with spaces: id, name under the key badge, company,
        // designation and image URL.
        assertEquals("102 Ravi Menon Spice Board Chief Economist " + img("ravi"), r.getStringExtra("delegid") + " "
                + r.getStringExtra("badge") + " " + r.getStringExtra("comp") + " " + r.getStringExtra("design") + " " + r.getStringExtra("img"));

        // The chat extra returns result 200 with the delegate's chat id under fcmid; a delegate
        // who never signed in has no chat id and is refused.
        Intent chatPick = new Intent(RuntimeEnvironment.getApplication(), DelegateListActivity.class).putExtra("chat", true);
        DelegateListActivity chat = Robolectric.buildActivity(DelegateListActivity.class, chatPick).setup().get();
        TestEnv.await(() -> rows(chat).size() == 4);
        tap(chat, "Sara Thomas");
        assertEquals("Currently Not Logged in", ShadowToast.getTextOfLatestToast());
        tap(chat, "Anita Rao");
        assertEquals("Self Chat Not Available", ShadowToast.getTextOfLatestToast());
        tap(chat, "Ravi Menon");
        assertEquals(200, shadowOf(chat).getResultCode());
        assertEquals(ravi, shadowOf(chat).getResultIntent().getStringExtra("fcmid"));
        assertEquals("102", shadowOf(chat).getResultIntent().getStringExtra("delegid"));
    }

    @Test
    public void listsAndScannerWithAnUnknownTokenGoToSignIn() {
        TestEnv.badToken();
        TestEnv.clearStarted();
        DelegateListActivity list = Robolectric.buildActivity(DelegateListActivity.class).setup().get();
        // the refused category list takes its loading dialog down and says why
        TestEnv.await(() -> !list.progressDialog.isShowing() && "Invalid Token".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, a search goes to sign-in; so do the contacts screen in scan mode and
        // a code passed to the scanner.
        list.findViewById(R.id.btOk).performClick();
        assertNotNull(next(LoginActivity.class));
        GlobalStuffs.setContactType("scan");
        Robolectric.buildActivity(MyContactsActivity.class).setup();
        assertNotNull(next(LoginActivity.class));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The scanned QR result is handed straight to handleResult, so no camera is involved.
        scanner.handleResult(new Result("ESA1002", null, null, BarcodeFormat.QR_CODE));
        assertNotNull(next(LoginActivity.class));
        assertEquals("Invalid Token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheDelegateAndOpensCallMailWebSessionAndPhoto() {
        DelegateDetailsActivity p = profile("101", "Ravi Menon");
        // The fields are joined with | so that one comparison shows every mismatch at once.
        assertEquals("Chief Economist|Spice Board|9800000102|ravi@spiceboard.example|Kerala India|www.spiceboard.example|Market research",
                text(p, R.id.tvDesignation) + "|" + text(p, R.id.tvCompany) + "|" + text(p, R.id.tvMob) + "|" + text(p, R.id.tvEmail)
                        + "|" + text(p, R.id.tvAddress) + "|" + text(p, R.id.tvWebsite) + "|" + text(p, R.id.tvpdtdetails));
        assertEquals("Promotes the export of Indian spices.", text(p, R.id.tvCompanyDetails));

        p.findViewById(R.id.tvMob).performClick();
        Intent dial = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:9800000102", dial.getAction() + " " + dial.getData());
        p.findViewById(R.id.tvEmail).performClick();
        // The email tap starts a chooser; the wrapped intent inside it carries the address.
        Intent mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ravi@spiceboard.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        p.findViewById(R.id.tvWebsite).performClick();
        assertEquals(Uri.parse("http://www.spiceboard.example"), shadowOf(p).getNextStartedActivity().getData());
        p.findViewById(R.id.btChat).performClick(); // Ravi has not signed in: no chat id yet
        assertEquals("Currently Not Logged in", ShadowToast.getTextOfLatestToast());

        View full = p.findViewById(R.id.fullimage);
        // Tapping the photo shows the full-size image, and tapping that image hides it again.
        p.findViewById(R.id.ivDP).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        full.performClick();
        assertEquals(View.GONE, full.getVisibility());

        // Ravi speaks in four sub-sessions; the first is the Welcome address of the Inaugural Session
        ListView sessions = p.findViewById(R.id.lvList);
        assertEquals(4, sessions.getAdapter().getCount());
        // Tapping a session row opens the schedule and stores the session's name, time, date and
        // main session id in GlobalStuffs.
        sessions.getAdapter().getView(0, null, sessions).performClick();
        assertNotNull(next(ProgramScheduleActivity.class));
        assertEquals("Inaugural Session|09:30 AM-10:30 AM|2018-10-01|1", GlobalStuffs.getSessionName() + "|"
                + GlobalStuffs.getSessionTime() + "|" + GlobalStuffs.getSessionDate() + "|" + GlobalStuffs.getMainSessionID());
    }

    @Test
    public void aProfileThatDidNotLoadStillAnswersTaps() {
        DelegateListActivity list = open(home("101"), "Delegates", DelegateListActivity.class);
        TestEnv.await(() -> rows(list).size() == 4);
        // The token is made invalid after the list loaded, so only the profile's own fetch is
        // refused.
        TestEnv.badToken();
        DelegateDetailsActivity p = open(list, "Ravi Menon", DelegateDetailsActivity.class);
        TestEnv.await(() -> "Invalid Token".equals(ShadowToast.getTextOfLatestToast()));
        // Even with no profile data loaded, the chat button and the photo still respond.
        p.findViewById(R.id.btChat).performClick();
        assertEquals("Currently Not Logged in", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.ivDP).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.fullimage).getVisibility());
    }

    @Test
    public void starTogglesTheFavourite() {
        DelegateDetailsActivity p = profile("101", "Ravi Menon");
        ImageView star = p.findViewById(R.id.ivFavorite);
        // The starting state depends on earlier runs, so the test reads the star's drawable and
        // expects each tap to flip it with the matching toast, ending where it began.
        int was = shadowOf(star.getDrawable()).getCreatedFromResId();
        boolean fav = was == R.mipmap.star_selected;
        star.performClick();
        TestEnv.await(() -> (fav ? "Removed from favourites" : "Added to favourites").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fav ? R.mipmap.star_unselected : R.mipmap.star_selected, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        TestEnv.await(() -> (fav ? "Added to favourites" : "Removed from favourites").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(was, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savesTheShownDelegateToPhoneContacts() {
        DelegateDetailsActivity p = profile("101", "John Mathew");
        View add = p.findViewById(R.id.ivAddToContacts);
        add.performClick();
        // The first tap only asks for READ_CONTACTS with request code 5 and writes no contact.
        ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS + " 5", asked.requestedPermissions[0] + " " + asked.requestCode);
        assertTrue(shadowOf(p.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        // refused once: the next tap asks again
        shadowOf(p.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        add.performClick();
        // A new request object shows that the second tap asked again.
        assertNotSame(asked, shadowOf(p).getLastRequestedPermission());
        // Granting READ_CONTACTS makes the screen ask for WRITE_CONTACTS, and granting that one
        // writes the contact.
        grant(p, Manifest.permission.READ_CONTACTS, 5);
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        grant(p, Manifest.permission.WRITE_CONTACTS, 2);
        assertEquals("Contact added to phone succesfully", ShadowToast.getTextOfLatestToast());
        List<ContentProviderOperation> ops = shadowOf(p.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // Six operations: the raw contact insert, then the name, two phone, email and organization
        // rows.
        assertEquals(6, ops.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
        // A result with raw contact id 7, so the back-references in the data rows resolve to it.
        ContentProviderResult[] raw = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i < ops.size(); i++) {
            // Back-reference resolution fills RAW_CONTACT_ID from raw[0]; i is the operation's own
            // position in the batch.
            ContentValues v = ops.get(i).resolveValueBackReferences(raw, i);
            assertEquals(7L, (long) v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            // Keeps only the last segment of each MIME type, so .../phone_v2 becomes phone_v2. It
            // then appends DATA1, the value, and DATA2, the type code; for phones 2 is mobile and
            // 1 is home.
            rows.append(v.getAsString(ContactsContract.Data.MIMETYPE).replaceAll(".*/", "")).append('=')
                    .append(v.getAsString(ContactsContract.Data.DATA1)).append(',').append(v.getAsString(ContactsContract.Data.DATA2)).append(';');
        }
        assertEquals("name=John Mathew,null;phone_v2=9800000104,2;phone_v2=9800000104,1;email_v2=john@coastal.example,2;"
                + "organization=Coastal Logistics,1;", rows.toString());
        // The designation goes into the organization row's TITLE column.
        assertEquals("Manager", ops.get(5).resolveValueBackReferences(raw, 5).getAsString(ContactsContract.CommonDataKinds.Organization.TITLE));
    }

    // ------------------------------------------------------------------ driving the app

    /** The user allows the permission the screen asked for. */
    private static void grant(Activity a, String permission, int code) {
        // Granting in the shadow first lets later permission checks pass; the callback then runs
        // as it would after the system prompt.
        shadowOf(a.getApplication()).grantPermissions(permission);
        a.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The profile of a delegate (by name), reached from the home screen's delegate list. */
    static DelegateDetailsActivity profile(String me, String name) {
        DelegateListActivity list = open(home(me), "Delegates", DelegateListActivity.class);
        // The full list holds four delegates, so waiting for all of them makes sure the row to tap
        // exists.
        TestEnv.await(() -> rows(list).size() == 4);
        DelegateDetailsActivity p = open(list, name, DelegateDetailsActivity.class);
        TestEnv.await(() -> text(p, R.id.tvName).equals(name));
        return p;
    }

    /** The rows a list screen shows (its lvList), laid out now. */
    static List<View> rows(Activity a) {
        ListView lv = a.findViewById(R.id.lvList);
        List<View> out = new java.util.ArrayList<>();
        // getView with no convertView builds every row fresh, including rows a real screen would
        // not have laid out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    /**
     * Waits until the list has shown n rows for a while: each spinner selection fetches the list
     * again, and a late answer to an earlier fetch replaces the rows.
     */
    static void settled(Activity a, int n) {
        // An array so the lambda can reset the start time it captures.
        long[] since = {System.currentTimeMillis()};
        TestEnv.await(() -> {
            // Any other count restarts the 400 ms window; for example, a late answer with 4 rows
            // after 2 were shown resets it.
            if (rows(a).size() != n) since[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - since[0] > 400;
        });
    }

    static String img(String name) {
        // The image URL the server reports: its base URL followed by img/<name>.png.
        return TestEnv.server().url() + "img/" + name + ".png";
    }

}
