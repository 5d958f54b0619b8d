/*
 * Tests the Appointment day tabs and the note and meeting-request screens they start, against the
 * stub server. Each test signs a seed delegate in with TestEnv.signIn, then reaches the tabs
 * through the launcher and home screen in openAppointments. slot reads one time slot: it selects
 * the tab, waits for the tab's fragment view, then waits for a quiet spell with no progress
 * dialog. Screens started from a slot are built from the intent the tabs start and driven to a
 * toast with clickAndWait. back then brings the tabs round again before the next read. favourite
 * changes server state by POST directly, and drain empties the started-activity queue so that
 * nextStarted sees only later starts.
 */
package apps.corbelbiz.esa.newAppoint;

import static apps.corbelbiz.esa.TestEnv.nextStarted;
import static apps.corbelbiz.esa.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.DelegateDetailsActivity;
import apps.corbelbiz.esa.DelegateListActivity;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.HomeScreenActivity;
import apps.corbelbiz.esa.LoginActivity;
import apps.corbelbiz.esa.ProgramScheduleActivity;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.TestEnv;

/**
 * Appointments by day, to-do notes and meeting requests, from the launcher against the stub
 * server. Seed: Anita (101) has a to-do on 02 Oct 08:30, a request from Ravi (102) on 02 Oct
 * 12:30 and a confirmed meeting with Sara (103) on 03 Oct 11:00; John (104) blocks appointments.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * The current test's application, used as the context for intents built directly in the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starts the stub server, or resets it to its seed for this test's new application.
        TestEnv.server();
    }

    // ------------------------------------------------------------------ main paths

    @Test
    public void dayTabsPlaceEachDaysItemsInTheirSlots() {
        // signIn only stores the sign-in. The favourites are posted with that token before
        // openAppointments, so the first load of the tabs already includes them.
        TestEnv.signIn("101");
        favourite("1");   // 01 Oct 09:30-10:30
        favourite("7");   // 05 Oct 10:00-11:00
        Appointment a = openAppointments().get();

        // There is one tab per event day, and the adapter's titles are joined with "|".
        assertEquals("01 OCT|02 OCT|03 OCT|04 OCT|05 OCT", tabTitles(a));
        // Session 1 runs 09:30 to 10:30, so it fills the 09:30 and 10:00 slots but not the 10:30
        // slot. An item ending at a slot's start is not shown in that slot.
        assertEquals("Business session\nInaugural Session\n", slot(a, 0, R.id.list930));
        assertEquals("Business session\nInaugural Session\n", slot(a, 0, R.id.list1000));
        assertEquals("", slot(a, 0, R.id.list1030));
        // Tab 1 is 02 Oct, where the 08:30 to-do shows under the "To Do" heading.
        assertEquals("To Do\nCollect the delegate kit\n", slot(a, 1, R.id.list830));
        // A confirmed meeting shows the other delegate's name and the remarks after "with".
        assertEquals("Appointments\nwith Sara Thomas, Organic certification\n", slot(a, 2, R.id.list1100));
        // The same hour on the next day must stay empty, so the meeting is not placed on the wrong
        // tab.
        assertEquals("", slot(a, 3, R.id.list1100));
        // Session 7, 10:00 to 11:00 on 05 Oct, reaches the 10:30 slot of tab 4.
        assertEquals("Business session\nClosing Ceremony\n", slot(a, 4, R.id.list1030));
    }

    @Test
    public void shortItemShowsOnlyInItsOwnSlotOnEveryDay() {
        TestEnv.signIn("103");   // seeded: a 09:15-09:20 to-do on each day
        Appointment a = openAppointments().get();
        for (int tab = 0; tab < 5; tab++)
            assertEquals("To Do\nCall home\n|", slot(a, tab, R.id.list900) + "|" + slot(a, tab, R.id.list930));
    }

    @Test
    public void toDoNoteIsAddedEditedAndDeleted() {
        TestEnv.signIn("104");
        ActivityController<Appointment> ctl = openAppointments();
        Appointment a = ctl.get();

        // Taps the 10:00 time on tab 0 and picks the note choice, llb.
        Intent add = fromSlotDialog(a, 0, R.id.tv1000, R.id.llb);
        assertEquals(AppointNoteView.class.getName(), add.getComponent().getClassName());
        // The note screen gets type "add", tab 0's date as yyyy-MM-dd and the slot's time.
        assertEquals("add|2018-10-01|10:00", add.getStringExtra("type") + "|" + add.getStringExtra("date") + "|" + add.getStringExtra("time"));
        AppointNoteView note = Robolectric.buildActivity(AppointNoteView.class, add).setup().get();
        ((EditText) note.findViewById(R.id.editText)).setText("Call the bank");
        // The toast does not start with "Please", so clickAndWait also asserts that the note
        // screen finishes.
        clickAndWait(note, R.id.bt1, "Saved successfully");

        back(ctl);
        assertEquals("To Do\nCall the bank\n", slot(a, 0, R.id.list1000));
        note = Robolectric.buildActivity(AppointNoteView.class, openRow(a, 0, R.id.list1000)).setup().get();
        // An existing note opens with bt1 reading "Delete this event". Clicking imageView7 makes
        // the same button save an update instead.
        assertEquals("Delete this event", ((TextView) note.findViewById(R.id.bt1)).getText().toString());
        note.findViewById(R.id.imageView7).performClick();
        ((EditText) note.findViewById(R.id.editText)).setText("Call the bank at 10");
        clickAndWait(note, R.id.bt1, "Updated successfully");

        back(ctl);
        assertEquals("To Do\nCall the bank at 10\n", slot(a, 0, R.id.list1000));
        note = Robolectric.buildActivity(AppointNoteView.class, openRow(a, 0, R.id.list1000)).setup().get();
        // Opened again without imageView7, bt1 deletes the note.
        clickAndWait(note, R.id.bt1, "Deleted successfully");

        back(ctl);
        assertEquals("", slot(a, 0, R.id.list1000));
    }

    @Test
    public void sessionItemOpensTheProgramSchedule() {
        TestEnv.signIn("104");
        // Session 6 runs 11:00 to 12:30 on 04 Oct, which is tab 3.
        favourite("6");   // 04 Oct 11:00-12:30
        Appointment a = openAppointments().get();
        assertEquals("Business session\nExport Logistics\n", slot(a, 3, R.id.list1200));

        Intent next = openRow(a, 3, R.id.list1200);
        assertEquals(ProgramScheduleActivity.class.getName(), next.getComponent().getClassName());
        // Opening a session row stores its name, time, date and id in GlobalStuffs for the
        // schedule screen. The time is upper-cased so the am/pm case does not matter.
        assertEquals("Export Logistics|11:00 AM-12:30 PM|2018-10-04|6", GlobalStuffs.getSessionName() + "|"
                + GlobalStuffs.getSessionTime().toUpperCase() + "|" + GlobalStuffs.getSessionDate() + "|" + GlobalStuffs.getMainSessionID());
        // The schedule screen must load that session from the stored globals.
        awaitText(Robolectric.buildActivity(ProgramScheduleActivity.class, next).setup().get(), "Export Logistics");
    }

    @Test
    public void meetingRequestFromASlotPicksTheDelegateAndShowsForBoth() {
        TestEnv.signIn("103");
        ActivityController<Appointment> ctl = openAppointments();
        Appointment a = ctl.get();

        // The lla choice starts the meeting request for 14:00 on tab 0's day.
        Intent add = fromSlotDialog(a, 0, R.id.tv1400, R.id.lla);
        assertEquals("add|2018-10-01|14:00", add.getStringExtra("type") + "|" + add.getStringExtra("date") + "|" + add.getStringExtra("time"));
        NewAppointment request = Robolectric.buildActivity(NewAppointment.class, add).setup().get();
        // The date "2018-10-01" from the intent is shown as "01 Oct 18".
        assertEquals("01 Oct 18", text(request, R.id.tvDate));
        assertEquals("14:00", text(request, R.id.tvtime));
        pickDelegate(request, "Ravi Menon");
        assertEquals("Ravi Menon", text(request, R.id.tvName));
        ((EditText) request.findViewById(R.id.etRemarks)).setText("Pepper samples");
        clickAndWait(request, R.id.btSend, "Meeting request sent");

        back(ctl);
        assertEquals("Appointments\nwith Ravi Menon, Pepper samples\n", slot(a, 0, R.id.list1400));
        TestEnv.signIn("102");
        // signIn as 102 replaces the stored token, and a new openAppointments launches from it.
        // Each side sees the other delegate's name with the same remarks.
        assertEquals("Appointments\nwith Sara Thomas, Pepper samples\n", slot(openAppointments().get(), 0, R.id.list1400));
    }

    @Test
    public void meetingRequestFromADelegatesProfile() {
        DelegateListActivity list = TestEnv.open(TestEnv.home("102"), "Delegates", DelegateListActivity.class);
        awaitText(list, "Anita Rao");
        DelegateDetailsActivity profile = TestEnv.open(list, "Sara Thomas", DelegateDetailsActivity.class);
        // The profile is loaded, with its organisation shown, before drain, so the button's start
        // is the only one left in the queue.
        awaitText(profile, "Agri University");
        drain();
        profile.findViewById(R.id.btb2b).performClick();

        Intent start = nextStarted(profile);
        // The profile passes the delegate id as "delegid" and the name as "badge".
        assertEquals("103|Sara Thomas", start.getStringExtra("delegid") + "|" + start.getStringExtra("badge"));
        NewAppointment request = Robolectric.buildActivity(NewAppointment.class, start).setup().get();
        assertEquals("Sara Thomas", text(request, R.id.tvName));
        request.findViewById(R.id.tvDate).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // 04 OCT
        request.findViewById(R.id.tvtime).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // 10:00
        // Item 3 of each dialog picks the fourth day and 10:00, shown as "04 Oct 18" and "10:00".
        assertEquals("04 Oct 18|10:00", text(request, R.id.tvDate) + "|" + text(request, R.id.tvtime));
        ((EditText) request.findViewById(R.id.etRemarks)).setText("Research tie-up");
        clickAndWait(request, R.id.btSend, "Meeting request sent");

        TestEnv.signIn("103");
        // Ravi's request to Sara shows on her 04 Oct tab at 10:00 with Ravi's name.
        assertEquals("Appointments\nwith Ravi Menon, Research tie-up\n", slot(openAppointments().get(), 3, R.id.list1000));
    }

    @Test
    public void receivedMeetingIsAcceptedThenCancelled() {
        TestEnv.signIn("101");
        ActivityController<Appointment> ctl = openAppointments();
        Appointment a = ctl.get();
        assertEquals("Appointments\nwith Ravi Menon, Cardamom prices\n", slot(a, 1, R.id.list1230));

        Intent view = openRow(a, 1, R.id.list1230);
        // A row for an existing meeting opens NewAppointment with type "view".
        assertEquals("view", view.getStringExtra("type"));
        NewAppointment meeting = Robolectric.buildActivity(NewAppointment.class, view).setup().get();
        // tvStatus holds the status and the venue on two lines. The four texts are joined with "|"
        // to be checked together.
        assertEquals("Ravi Menon|02 Oct 18|Request received\nVenue: Lounge A|Cardamom prices", text(meeting, R.id.tvName) + "|"
                + text(meeting, R.id.tvDate) + "|" + text(meeting, R.id.tvStatus) + "|" + text(meeting, R.id.etRemarks));
        // Accepting finishes the screen, as clickAndWait asserts.
        clickAndWait(meeting, R.id.btAccept, "Meeting accepted");

        back(ctl);
        meeting = Robolectric.buildActivity(NewAppointment.class, openRow(a, 1, R.id.list1230)).setup().get();
        assertTrue(text(meeting, R.id.tvStatus).startsWith("Confirmed"));
        // isShown is false once the button or any of its parents is not visible, so a confirmed
        // meeting offers no Accept.
        assertFalse(meeting.findViewById(R.id.btAccept).isShown());
        clickAndWait(meeting, R.id.btCancel, "Meeting cancelled");

        back(ctl);
        // A cancelled meeting no longer shows in its slot.
        assertEquals("", slot(a, 1, R.id.list1230));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void selfAndBlockedDelegatesAreRefused() {
        TestEnv.signIn("101");
        NewAppointment request = Robolectric.buildActivity(NewAppointment.class, new Intent(app, NewAppointment.class)
                .putExtra("type", "add").putExtra("date", "2018-10-01").putExtra("time", "15:00")).setup().get();
        request.findViewById(R.id.btSend).performClick();
        // Sending with no delegate chosen is refused with a toast.
        assertEquals("Please choose a delegate", ShadowToast.getTextOfLatestToast());

        request.findViewById(R.id.btDelegate).performClick();
        // The delegate list is built from the intent the request screen started.
        DelegateListActivity list = Robolectric.buildActivity(DelegateListActivity.class, nextStarted(request)).setup().get();
        awaitText(list, "Anita Rao");
        TestEnv.tap(list, "Anita Rao");
        assertEquals("Self Appointments are not Allowed", ShadowToast.getTextOfLatestToast());
        TestEnv.tap(list, "John Mathew");
        assertEquals("Appointments are Blocked", ShadowToast.getTextOfLatestToast());
        // Choosing oneself or a delegate who blocks appointments is refused with a toast, and the
        // list stays open. A valid pick in pickDelegate finishes the list.
        assertFalse(list.isFinishing());

        // the own profile's appointment button reaches NewAppointment with the own id
        NewAppointment self = Robolectric.buildActivity(NewAppointment.class, new Intent(app, NewAppointment.class)
                .putExtra("delegid", "101").putExtra("badge", "Anita Rao")).setup().get();
        assertEquals("Self Appointments are not Allowed", ShadowToast.getTextOfLatestToast());
        // With the own id in the intent, the refusal comes while the screen is created, and the
        // screen finishes at once.
        assertTrue(self.isFinishing());
    }

    @Test
    public void emptyNoteIsRefusedAndTheScreenStays() {
        TestEnv.signIn("104");
        AppointNoteView note = Robolectric.buildActivity(AppointNoteView.class, new Intent(app, AppointNoteView.class)
                .putExtra("type", "add").putExtra("date", "2018-10-05").putExtra("time", "09:00")).setup().get();
        // The toast starts with "Please", so clickAndWait asserts that the note screen does not
        // finish.
        clickAndWait(note, R.id.bt1, "Please enter a note");
        assertFalse(note.isFinishing());
    }

    @Test
    public void invalidTokenLeadsToSignIn() {
        TestEnv.signIn("101");
        Appointment a = openAppointments().get();
        TestEnv.badToken();
        // The first tabs loaded with the good token. drain then forgets their starts, so the next
        // start seen comes from the bad token.
        drain();

        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(3);   // a tab not yet loaded
        TestEnv.await(() -> !loading(a));
        // The tab's loading dialog is gone before the started queue is read, and the first start
        // must be LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        drain();

        AppointNoteView note = Robolectric.buildActivity(AppointNoteView.class, new Intent(app, AppointNoteView.class)
                .putExtra("type", "add").putExtra("date", "2018-10-05").putExtra("time", "09:00")).setup().get();
        ((EditText) note.findViewById(R.id.editText)).setText("x");
        boolean[] answered = new boolean[1];   // the note's own answer, not a late day tab's
        AppController.getInstance().getRequestQueue().<Object>addRequestFinishedListener(
                r -> answered[0] |= r.getUrl().equals(GlobalStuffs.getSaveTodo()));
        note.findViewById(R.id.bt1).performClick();
        TestEnv.await(() -> answered[0]);
        assertEquals(LoginActivity.class.getName(), nextStarted(note).getComponent().getClassName());
        // The note's progress dialog must be dismissed after the invalid-token answer.
        assertFalse(note.progressDialog.isShowing());

        // The view-mode screen is opened without a row tap, after a meeting model is put into
        // GlobalStuffs.
        GlobalStuffs.setAppointModel(firstMeetingModel());
        NewAppointment meeting = Robolectric.buildActivity(NewAppointment.class,
                new Intent(app, NewAppointment.class).putExtra("type", "view")).setup().get();
        drain();
        meeting.findViewById(R.id.btCancel).performClick();
        // Cancelling with the bad token also leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(meeting).getComponent().getClassName());
    }

    @Test
    public void answersComingAfterTheDayTabsClosedAreDropped() {
        TestEnv.signIn("101");
        ActivityController<Appointment> ctl = openAppointments();
        TestEnv.badToken();
        ((ViewPager) ctl.get().findViewById(R.id.viewpager)).setCurrentItem(3, false);   // the last three tabs load
        ctl.pause().resume();                                                         // the first two reload
        ctl.pause().stop().destroy();                                                 // closed before any answer
        long end = System.currentTimeMillis() + 1500;
        TestEnv.await(() -> System.currentTimeMillis() > end);                        // the answers come: no crash
    }

    @Test
    public void guestIsStoppedAtTheAppointmentsTile() {
        HomeScreenActivity home = TestEnv.guestHome();
        drain();
        TestEnv.tap(home, "Appointments");
        // Lets the tap's work run before checking that no screen was started.
        settle();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // The latest dialog's first shown text, its title, must be "Guest Alert".
        assertTrue(TestEnv.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Guest Alert\n"));
    }

    // ------------------------------------------------------------------ helpers

    /** Makes the session one of the delegate's favourites (seminar_favorite toggles it). */
    private static void favourite(String session) {
        String url = GlobalStuffs.domain + "seminar_favorite";
        // seminar_favorite toggles the session, and the answer's favorite "10" means it is now on.
        // Any other answer means it was already on and has just been turned off, so a second post
        // turns it on again.
        if (!TestEnv.post(url, "token", TestEnv.token(), "id", session).optString("favorite").equals("10"))
            TestEnv.post(url, "token", TestEnv.token(), "id", session);
    }

    /** The launcher, the home screen it leads a signed-in delegate to, then its Appointments tile. */
    private static ActivityController<Appointment> openAppointments() {
        // launchHome starts the app from the stored sign-in, and the Appointment intent is picked
        // out of the started queue.
        TestEnv.tap(TestEnv.launchHome().get(), "Appointments");
        ActivityController<Appointment> ctl = Robolectric.buildActivity(Appointment.class, TestEnv.started(Appointment.class)).setup();
        // Waits until the pager has no pending layout, so its first pages exist before slot looks
        // up their fragments.
        TestEnv.await(() -> !((View) ctl.get().findViewById(R.id.viewpager)).isLayoutRequested());
        return ctl;
    }

    /** Back on the day tabs after another screen closed: onResume reloads the lists. */
    private static void back(ActivityController<Appointment> ctl) {
        ctl.pause().resume();
        // Lets the reload the resume started begin before the next slot read.
        settle();
    }

    private static String tabTitles(Appointment a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        StringBuilder s = new StringBuilder();
        // Reads the titles from the pager's adapter, not from tab views.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            s.append(i == 0 ? "" : "|").append(pager.getAdapter().getPageTitle(i));
        return s.toString();
    }

    /** What one slot of one day tab shows once that tab's my_meetings answer has come. */
    private static String slot(Appointment a, int tab, int listId) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        settle();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which is how this tab's fragment is found.
        String tag = "android:switcher:" + R.id.viewpager + ":" + tab;
        TestEnv.await(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        // A tab's list may load more than once (created, then re-attached to a new adapter on
        // resume): wait until nothing has been loading for a while.
        long[] quietSince = {System.currentTimeMillis()};
        TestEnv.await(() -> {
            settle();
            if (loading(a)) quietSince[0] = System.currentTimeMillis();
            // Each pass runs queued work, and any loading dialog restarts the quiet clock. The
            // slot is read only after 400 ms with none showing.
            return System.currentTimeMillis() - quietSince[0] > 400;
        });
        View list = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
        return TestEnv.shownTexts(list);
    }

    /** A "Loading....." dialog is up on this screen. */
    private static boolean loading(Activity a) {
        // Only progress dialogs owned by this screen count, so a dialog left by another screen
        // does not hold the wait.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing() && d.getOwnerActivity() == a) return true;
        return false;
    }

    /** Taps the first row of a slot; returns the screen it starts. */
    private static Intent openRow(Appointment a, int tab, int listId) {
        // slot waits until the tab's rows have loaded before the list is fetched.
        slot(a, tab, listId);
        RecyclerView list = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(listId);
        // Drains earlier starts so that nextStarted returns the screen this row opens.
        drain();
        TestEnv.await(() -> { // the reloaded rows are laid out
            settle();
            return list.getChildCount() > 0;
        });
        // The first child is the first row laid out, the slot's first item.
        list.getChildAt(0).performClick();
        return nextStarted(a);
    }

    /** Taps a slot's time, then one choice of the "What you gonna add?" dialog. */
    private static Intent fromSlotDialog(Appointment a, int tab, int timeId, int choiceId) {
        slot(a, tab, timeId);
        a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(timeId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The choice ids are looked up inside the dialog's own view.
        assertEquals("What you gonna add?", shadowOf(dialog).getTitle().toString());
        drain();
        dialog.findViewById(choiceId).performClick();
        return nextStarted(a);
    }

    /** "Choose delegate" opens the delegate list in its Appoint mode; its result 100 comes back. */
    private static void pickDelegate(NewAppointment request, String name) {
        request.findViewById(R.id.btDelegate).performClick();
        // The list must be started for a result and must carry Appoint set to true.
        Intent pick = shadowOf(request).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("Appoint", false));
        DelegateListActivity list = Robolectric.buildActivity(DelegateListActivity.class, pick).setup().get();
        awaitText(list, "Anita Rao");
        TestEnv.tap(list, name);
        assertTrue(list.isFinishing());
        assertEquals(100, shadowOf(list).getResultCode());
        // The two screens are built separately here, so result code 100 and the list's result
        // intent are handed to the request screen by hand.
        shadowOf(request).receiveResult(pick, 100, shadowOf(list).getResultIntent());
    }

    private static void clickAndWait(Activity screen, int buttonId, String toast) {
        // Clears earlier toasts, so a matching toast from a previous step cannot end the wait.
        ShadowToast.reset();
        screen.findViewById(buttonId).performClick();
        TestEnv.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Toasts starting with "Please" are refusals, and the screen must stay. Every other toast
        // must come with the screen finishing.
        assertEquals(!toast.startsWith("Please"), screen.isFinishing());
    }

    private static void awaitText(Activity screen, String text) {
        TestEnv.await(() -> {
            // Runs queued work between checks, so layout and answers keep moving while the loop
            // waits.
            settle();
            return TestEnv.shownTexts(screen.getWindow().getDecorView()).contains(text);
        });
    }

    /** Forgets the screens started so far, once queued work has run. */
    private static void drain() {
        settle();
        TestEnv.clearStarted();
    }

    /** Lets queued work and layout passes run (frames are due a few ms ahead). */
    private static void settle() {
        // Advances the main looper's clock by 50 ms, so tasks posted with a short delay run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static AppointModel firstMeetingModel() {
        // Mirrors the seeded request from Ravi on 02 Oct, 12:30 to 13:00, with id "1" and
        // b2b_status "30". The remaining text fields are set to empty strings rather than left
        // unset.
        AppointModel m = new AppointModel();
        m.setId("1");
        m.setDate("2018-10-02");
        m.setFrom("12:30:00");
        m.setTo("13:00:00");
        m.setB2b_status("30");
        m.setBadge("Ravi Menon");
        m.setCompany("");
        m.setRemarks("");
        m.setLocation("");
        m.setImg_link("");
        return m;
    }
}
