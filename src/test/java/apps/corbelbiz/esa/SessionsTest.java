/*
 * Drives the app's event, program and speaker screens under Robolectric against the stub server,
 * and checks what the screens show, which screens they start and what the server keeps. Each test
 * signs in through TestEnv.home or guestHome. It then moves between screens with TestEnv.open,
 * next and tap, and waits with TestEnv.await, because every answer reaches the screens
 * asynchronously on the main looper. The helper schedule walks from home to a loaded
 * ProgramScheduleActivity. session reads a row's model back from its list, and last reads the
 * newest record the server kept. Tests that start ProgramScheduleActivity directly first set the
 * main session id in GlobalStuffs, because no row tap sets it for them.
 */
package apps.corbelbiz.esa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import apps.corbelbiz.esa.model.ProgramSession;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Event details, the program by day, sessions (favourite, slides, questions, ratings), speakers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SessionsTest {
    /**
     * Runs before each test so the stub server is listening, or is found already listening. When
     * Robolectric has made a new application, the server is reset to its seed, so no test sees
     * another test's favourites, questions or ratings.
     */
    @Before
    public void server() {
        TestEnv.server();
    }

    @Test
    public void eventDetailsOpensTheMapAndEachDay() throws Exception {
        HomeScreenActivity home = TestEnv.home("101");
        EventDetailsActivity event = TestEnv.open(home, "Event Details", EventDetailsActivity.class);
        // Waits until the event answer has filled latitude, so the map click below builds its URL
        // from the server's coordinates.
        TestEnv.await(() -> !event.latitude.isEmpty());
        event.findViewById(R.id.ivMap).performClick();
        assertTrue(Drive.action(event, Intent.ACTION_VIEW).getDataString().startsWith("http://maps.google.com/maps?q=loc:9.933720,76.316446"));
        // The third day tile must pass position 2, the zero-based index of the third day tab, to
        // the schedule screen.
        event.findViewById(R.id.llday3).performClick();
        assertEquals(2, TestEnv.started(ProgramDetailsListActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void programScheduleListsEachDayOnItsTab() throws Exception {
        HomeScreenActivity home = TestEnv.home("101");
        ProgramDetailsListActivity days = TestEnv.open(home, "Program Schedule", ProgramDetailsListActivity.class);
        TabLayout tabs = days.findViewById(R.id.tabs);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) days.findViewById(R.id.viewpager)).getAdapter();
        // Each expected string is a session title followed by the start of the next text shown on
        // that tab, joined by the newline shownTexts adds after every text. contains therefore
        // also checks that the two texts are adjacent.
        String[] expected = {"Spice Markets Outlook\nPrice", "Sustainable Farming\nOrganic", "Export Logistics\nGetting"};
        for (int day = 0; day < 3; day++) {
            // Tab titles run from "02 OCT" for day 0 to "04 OCT" for day 2. The "0" prefix only
            // holds while day + 2 is a single digit.
            assertEquals("0" + (day + 2) + " OCT", tabs.getTabAt(day).getText());
            tabs.getTabAt(day).select();
            int d = day;
            // A pager page has no view until its tab has been selected and laid out, so the view
            // is null-checked before its texts are read. d is an effectively final copy of day for
            // the lambda.
            TestEnv.await(() -> pages.getItem(d).getView() != null && TestEnv.shownTexts(pages.getItem(d).getView()).contains(expected[d]));
        }
        // The second day's tab must also list a session with only a venue line under it.
        assertTrue(TestEnv.shownTexts(pages.getItem(1).getView()).contains("Sponsor Showcase\nVenue: Expo Hall"));
    }

    @Test
    public void starTogglesTheFavouriteOnTheServer() throws Exception {
        HomeScreenActivity home = TestEnv.home("102");
        ProgramDetailsListActivity days = TestEnv.open(home, "Program Schedule", ProgramDetailsListActivity.class);
        // Delegate 102 starts with this session's favourite value at "20". The star click must
        // turn it into "10", and the await reads the row's model until the reloaded answer carries
        // it.
        assertEquals("20", session(days, "Spice Markets Outlook").getFavorite());
        Drive.row(days, "Spice Markets Outlook").findViewById(R.id.ivFavorite).performClick();
        TestEnv.await(() -> session(days, "Spice Markets Outlook").getFavorite().equals("10"));
        TestEnv.tap(home, "Program Schedule");
        // A fresh schedule screen sends a new request, so finding "10" there shows the server kept
        // the change, not only the first screen's list.
        assertEquals("10", session(TestEnv.next(ProgramDetailsListActivity.class), "Spice Markets Outlook").getFavorite());
    }

    @Test
    public void sessionShowsItsSubSessionsSpeakersAndSynopsis() throws Exception {
        ProgramScheduleActivity s = schedule(TestEnv.home("101"), R.id.llday1, "Spice Markets Outlook", "Price trends 2018");
        String shown = TestEnv.shownTexts(s.findViewById(R.id.scrollView));
        // The expected order is title, date, time range, sub-session, the slides link, then each
        // speaker's name followed by designation and company lines where a speaker has them.
        assertTrue(shown, shown.contains("Spice Markets Outlook\n02 Oct 18\n10:00 AM-12:00 PM\nPrice trends 2018\nView slides\n"
                + "Ravi Menon\nChief Economist,\nSpice Board\nSara Thomas\n"));
        TestEnv.tap(s, "Price trends 2018");
        // Tapping a sub-session shows its synopsis as the message of an alert dialog.
        assertEquals("Review of auction prices.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestEnv.tap(s, "Sara Thomas");
        TestEnv.started(DelegateDetailsActivity.class);
        // Tapping a speaker must store that speaker's delegate id, "103" for Sara Thomas, in
        // GlobalStuffs before the profile screen reads it.
        assertEquals("103", GlobalStuffs.getDelegateID());
    }

    @Test
    public void slidesOpenThePdfAndAreCounted() throws Exception {
        ProgramScheduleActivity s = schedule(TestEnv.home("101"), R.id.llday1, "Spice Markets Outlook", "Price trends 2018");
        @SuppressWarnings("unchecked")
        Map<String, Integer> counts = (Map<String, Integer>) Drive.kept("pptCounts");
        // getOrDefault treats a sub-session that was never counted as 0, so the await below
        // expects exactly one more view than before, for example 0 then 1.
        int before = counts.getOrDefault("31", 0);
        Drive.row(s, "Price trends 2018").findViewById(R.id.tvPpt).performClick();
        // The slides open as an ACTION_VIEW intent whose data URL ends with the stub server's path
        // to the PDF.
        assertTrue(Drive.action(s, Intent.ACTION_VIEW).getDataString().endsWith("/layout/slides_prices.pdf"));
        TestEnv.await(() -> counts.getOrDefault("31", 0) == before + 1);
    }

    @Test
    public void askSendsTheQuestionToTheChosenSpeaker() throws Exception {
        ProgramScheduleActivity s = schedule(TestEnv.home("101"), R.id.llday3, "Export Logistics", "Cold chain");
        s.findViewById(R.id.llAsk).performClick();
        ProgramSessionAskActivity ask = TestEnv.next(ProgramSessionAskActivity.class);
        Spinner to = ask.findViewById(R.id.spTarget);
        assertEquals("Session: Cold chain", to.getItemAtPosition(0));
        assertEquals("Speaker: Ravi Menon", to.getItemAtPosition(1));
        // Position 0 aims the question at the whole sub-session and position 1 at its first
        // speaker. Choosing 1 makes the kept record carry that speaker's id.
        to.setSelection(1);
        ((EditText) ask.findViewById(R.id.etQuestion)).setText("How cold is cold enough?");
        ask.findViewById(R.id.btSend).performClick();
        TestEnv.await(ask::isFinishing);
        assertEquals("Your question has been sent", ShadowToast.getTextOfLatestToast());
        Map<?, ?> q = last("questions");
        // Joining the three kept fields with "|" compares sub-session 61, speaker 102 and the text
        // in one assertion, and shows all three when it fails.
        assertEquals("61|102|How cold is cold enough?", q.get("sub_session") + "|" + q.get("speaker") + "|" + q.get("question"));
    }

    @Test
    public void rateSendsTheStarsForTheChosenSubSession() throws Exception {
        ProgramScheduleActivity s = schedule(TestEnv.home("101"), R.id.llday3, "Export Logistics", "Cold chain");
        s.findViewById(R.id.llRate).performClick();
        ProgramSessionRateActivity rate = TestEnv.next(ProgramSessionRateActivity.class);
        ((RatingBar) rate.findViewById(R.id.rbRating)).setRating(4);
        rate.findViewById(R.id.btSend).performClick();
        TestEnv.await(rate::isFinishing);
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
        Map<?, ?> r = last("ratings");
        // No speaker is chosen on the rate screen, so the kept speaker field is an empty string
        // and the joined result is "61||4". A missing key would read "null" in the join instead.
        assertEquals("61||4", r.get("sub_session") + "|" + r.get("speaker") + "|" + r.get("rating"));
    }

    @Test
    public void speakersAreListedAndARowOpensTheSpeakersProfile() throws Exception {
        HomeScreenActivity home = TestEnv.home("101");
        SpeakersListActivity speakers = TestEnv.open(home, "Speakers", SpeakersListActivity.class);
        Drive.await(speakers, "Sara Thomas");
        // The list is only counted after the last speaker's name shows, because the rows arrive
        // with the server's answer. Exactly two speakers are expected.
        assertEquals(2, ((ListView) speakers.findViewById(R.id.lvList)).getCount());
        TestEnv.tap(speakers, "Sara Thomas");
        TestEnv.started(DelegateDetailsActivity.class);
        assertEquals("103", GlobalStuffs.getDelegateID());
    }

    @Test
    public void guestIsRefusedFavouritesQuestionsRatingsAndProfiles() throws Exception {
        HomeScreenActivity home = TestEnv.guestHome();
        ProgramDetailsListActivity days = TestEnv.open(home, "Program Schedule", ProgramDetailsListActivity.class);
        Drive.row(days, "Spice Markets Outlook").findViewById(R.id.ivFavorite).performClick();
        assertEquals("Not available for guest users", ShadowToast.getTextOfLatestToast());
        ProgramScheduleActivity s = TestEnv.open(days, "Spice Markets Outlook", ProgramScheduleActivity.class);
        Drive.await(s, "Price trends 2018");
        // The ask tile, the rate tile and a speaker row must each raise the guest alert. The alert
        // is checked after every click, so each of the three is refused on its own.
        for (View v : new View[]{s.findViewById(R.id.llAsk), s.findViewById(R.id.llRate), Drive.row(s, "Sara Thomas")}) {
            v.performClick();
            Drive.assertGuestAlert();
        }
        // No profile screen may have been started by the refused speaker row.
        Drive.none(s, DelegateDetailsActivity.class);
    }

    @Test
    public void invalidTokenSendsEachScreenToLogin() throws Exception {
        // The stored token "expired" is unknown to the server, and guest is off, so each screen
        // sends its requests with it and gets an invalid-token answer.
        TestEnv.badToken();
        Drive.start(ProgramDetailsListActivity.class);
        TestEnv.started(LoginActivity.class);
        // The toast text carries the leading space exactly as the app shows it. Only the first
        // tab's answer has to be waited for.
        TestEnv.await(() -> " Invalid Token".equals(ShadowToast.getTextOfLatestToast())); // from the first tab
        // ProgramScheduleActivity reads its session from GlobalStuffs, so it is set here because
        // no row tap did it.
        GlobalStuffs.setMainSessionID("3");
        Drive.start(ProgramScheduleActivity.class);
        TestEnv.started(LoginActivity.class);
        Drive.start(SpeakersListActivity.class);
        TestEnv.started(LoginActivity.class);
        // Lets late answers from the screens above finish before the started queue is emptied.
        TestEnv.await(() -> true);
        TestEnv.clearStarted(); // the screens above may send more than one request each
        EventDetailsActivity event = Drive.start(EventDetailsActivity.class);
        TestEnv.started(LoginActivity.class);
        // The event screen finishes itself after sending the user to login. Its map then has no
        // coordinates, hence the toast below.
        TestEnv.await(event::isFinishing);
        event.findViewById(R.id.ivMap).performClick();
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());
        TestEnv.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // no screen left behind its spinner
    }

    @Test
    public void dayTabsLeftBeforeTheServerAnswersAreLeftAlone() throws Exception {
        TestEnv.badToken();
        for (int day : new int[]{2, 0}) { // opened on one end, the other end's tab is made and left at once
            // position is 2 - day. For day 2 the screen opens on tab 0 and is moved to tab 2, and
            // for day 0 it opens on tab 2 and is moved to tab 0.
            Intent days = new Intent(RuntimeEnvironment.getApplication(), ProgramDetailsListActivity.class).putExtra("position", 2 - day);
            ActivityController<ProgramDetailsListActivity> c = Robolectric.buildActivity(ProgramDetailsListActivity.class, days).setup();
            TestEnv.await(() -> true);
            ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(day, false);
            // The screen is destroyed straight after the switch, before the newly made tab's
            // request is answered.
            c.pause().stop().destroy();
        }
        long left = System.currentTimeMillis();
        TestEnv.await(() -> System.currentTimeMillis() > left + 1500); // the Invalid Token answers reach the tabs
    }

    @Test
    public void screenOpenedOfflineOpensOneErrorScreen() throws Exception {
        // With no active network info, ConnectivityManager reports the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(EventDetailsActivity.class, ProgramScheduleActivity.class, SpeakersListActivity.class)) {
            TestEnv.clearStarted();
            Drive.start(screen);
            int errors = 0;
            // Drains every intent started for this screen and counts only Error_activity ones. A
            // screen that sends several requests must still open exactly one error screen.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                errors += Error_activity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
            }
            assertEquals(screen.getSimpleName(), 1, errors);
        }
    }

    @Test
    public void askAndRateAreRefusedWhereTheSessionDoesNotAllowThem() throws Exception {
        // Rating this session is refused with a toast, so no rate screen is expected.
        ProgramScheduleActivity s = schedule(TestEnv.home("101"), R.id.llday1, "Spice Markets Outlook", "Price trends 2018");
        s.findViewById(R.id.llRate).performClick();
        TestEnv.await(() -> "Rating is not allowed for this session".equals(ShadowToast.getTextOfLatestToast()));
        // Session "5" has questions and ratings closed. It is started directly after setting the
        // global session id.
        GlobalStuffs.setMainSessionID("5");
        ProgramScheduleActivity closed = Drive.start(ProgramScheduleActivity.class);
        Drive.await(closed, "Organic certification");
        closed.findViewById(R.id.llAsk).performClick();
        TestEnv.await(() -> "Questions and ratings are closed for this session".equals(ShadowToast.getTextOfLatestToast()));
        Drive.none(closed, ProgramSessionAskActivity.class);
    }

    @Test
    public void emptyQuestionAndNoStarsAreNotSent() throws Exception {
        ProgramScheduleActivity s = schedule(TestEnv.home("101"), R.id.llday3, "Export Logistics", "Cold chain");
        // The sizes of the server's kept questions and ratings before the attempts, compared after
        // them.
        int questions = ((List<?>) Drive.kept("questions")).size(), ratings = ((List<?>) Drive.kept("ratings")).size();
        s.findViewById(R.id.llAsk).performClick();
        Activity ask = TestEnv.next(ProgramSessionAskActivity.class);
        ((EditText) ask.findViewById(R.id.etQuestion)).setText("   ");
        ask.findViewById(R.id.btSend).performClick();
        assertEquals("Please enter your question", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.llRate).performClick();
        Activity rate = TestEnv.next(ProgramSessionRateActivity.class);
        // A rate screen whose stars were never set is refused.
        rate.findViewById(R.id.btSend).performClick();
        assertEquals("Please select a rating", ShadowToast.getTextOfLatestToast());
        // Lets any request the refused screens might have queued reach the server before the
        // counts are compared. The "/" join reports both counts in one failure.
        TestEnv.await(() -> true);
        assertEquals(questions + "/" + ratings, ((List<?>) Drive.kept("questions")).size() + "/" + ((List<?>) Drive.kept("ratings")).size());
    }

    @Test
    public void subSessionWithoutNoteOrSlides() throws Exception {
        TestEnv.home("101");
        GlobalStuffs.setMainSessionID("7");
        ProgramScheduleActivity s = Drive.start(ProgramScheduleActivity.class);
        Drive.await(s, "Vote of thanks");
        TestEnv.tap(s, "Vote of thanks");
        assertEquals("Synopsis not available", ShadowToast.getTextOfLatestToast());
        // A sub-session without slides hides its link as INVISIBLE, so the row keeps the link's
        // space.
        assertEquals(View.INVISIBLE, Drive.row(s, "Vote of thanks").findViewById(R.id.tvPpt).getVisibility());
    }

    /** Home → Event Details → a day tile → the session's row on that day's tab: its schedule, loaded. */
    private static ProgramScheduleActivity schedule(HomeScreenActivity home, int dayTile, String session, String sub) {
        EventDetailsActivity event = TestEnv.open(home, "Event Details", EventDetailsActivity.class);
        event.findViewById(dayTile).performClick();
        ProgramDetailsListActivity days = TestEnv.next(ProgramDetailsListActivity.class);
        Drive.await(days, session);
        TestEnv.tap(days, session);
        ProgramScheduleActivity s = TestEnv.next(ProgramScheduleActivity.class);
        // Returns only once the sub-session shows, so callers can click its rows at once.
        Drive.await(s, sub);
        return s;
    }

    private static ProgramSession session(Activity days, String name) {
        // The row's direct parent must be a ListView, or the cast below throws ClassCastException.
        View row = Drive.row(days, name);
        ListView list = (ListView) row.getParent();
        // Maps the row view to its adapter position and returns the model there. The favourite is
        // read from the adapter's data rather than from the view.
        return (ProgramSession) list.getItemAtPosition(list.getPositionForView(row));
    }

    private static Map<?, ?> last(String kept) throws Exception {
        // Called only after a record was kept, because an empty list would make get(-1) throw
        // IndexOutOfBoundsException.
        List<?> rows = (List<?>) Drive.kept(kept);
        return (Map<?, ?>) rows.get(rows.size() - 1);
    }
}
