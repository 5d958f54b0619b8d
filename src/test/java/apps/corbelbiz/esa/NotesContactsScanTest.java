/*
 * Covers notes kept on a delegate, the saved-notes list, the favourite and scanned contact lists,
 * and scanning a badge code. Screens are reached from DelegatesTest.profile or TestEnv.home,
 * followed through labelled entries with open, and the next started screen is taken with next.
 * Outcomes are waited for with TestEnv.await and read from toasts, row texts and finishing state.
 */
package apps.corbelbiz.esa;

import static apps.corbelbiz.esa.DelegatesTest.profile;
import static apps.corbelbiz.esa.DelegatesTest.rows;
import static apps.corbelbiz.esa.TestEnv.home;
import static apps.corbelbiz.esa.TestEnv.next;
import static apps.corbelbiz.esa.TestEnv.open;
import static apps.corbelbiz.esa.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import apps.corbelbiz.esa.barscan.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Notes on a delegate, the saved-notes list, my favourite and scanned contacts, badge scanning. */
@RunWith(RobolectricTestRunner.class)
public class NotesContactsScanTest {

    /**
     * Runs before every test, so each one starts against TestEnv's server.
     */
    @Before
    public void setUp() {
        TestEnv.server();
    }

    /**
     * Saves a note on delegate 102, finds it listed under "Notes Added", and checks it is loaded
     * back into the field when reopened from that list.
     */
    @Test
    public void notesAreSavedAndListed() {
        DelegateDetailsActivity p = profile("102", "Sara Thomas");
        p.findViewById(R.id.btNotes).performClick();
        DelegateNotesActivity notes = next(DelegateNotesActivity.class);
        TextView note = notes.findViewById(R.id.etNotes);
        note.setText("Ask about organic certification");
        notes.findViewById(R.id.btOk).performClick();
        // Saving finishes the notes screen asynchronously, so the test waits for it.
        TestEnv.await(notes::isFinishing);
        assertTrue(ShadowToast.showedToast("Updated successfully"));
        assertNotNull(next(DelegateDetailsActivity.class));
        // Back on the details screen, the note is confirmed by a second toast.
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());

        SavedNotesList saved = open(home("102"), "Notes Added", SavedNotesList.class);
        TestEnv.await(() -> rows(saved).size() == 1);
        DelegateDetailsActivity sara = open(saved, "Sara Thomas", DelegateDetailsActivity.class);
        TestEnv.await(() -> text(sara, R.id.tvName).equals("Sara Thomas"));

        sara.findViewById(R.id.btNotes).performClick();
        DelegateNotesActivity again = next(DelegateNotesActivity.class);
        TestEnv.await(() -> text(again, R.id.etNotes).equals("Ask about organic certification"));
    }

    @Test
    public void aNoteThatIsNotSavedKeepsTheScreen() {
        DelegateDetailsActivity p = profile("101", "Ravi Menon");
        p.findViewById(R.id.btNotes).performClick();
        DelegateNotesActivity notes = next(DelegateNotesActivity.class);
        // The field is preloaded with the note already stored for delegate 101.
        TestEnv.await(() -> text(notes, R.id.etNotes).equals("Follow up on tea export figures."));
        ((TextView) notes.findViewById(R.id.etNotes)).setText("");
        notes.findViewById(R.id.btOk).performClick();
        // An empty note gets a toast and the screen stays open.
        assertEquals("Pls enter notes to be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(notes.isFinishing());

        ((TextView) notes.findViewById(R.id.etNotes)).setText("Send the price list");
        String url = GlobalStuffs.delegate_noteURL;
        // The note URL is a mutable static, so it is redirected only inside try and restored in
        // finally.
        GlobalStuffs.delegate_noteURL = TestEnv.NO_SERVER;
        try {
            notes.findViewById(R.id.btOk).performClick();
            TestEnv.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NoConnectionError"));
        } finally {
            GlobalStuffs.delegate_noteURL = url;
        }
        // With a bad token, the save is answered by "Invalid Token". The screen stays open and
        // never reports success.
        TestEnv.badToken();
        notes.findViewById(R.id.btOk).performClick();
        TestEnv.await(() -> "Invalid Token".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("Updated successfully"));
        assertFalse(notes.isFinishing());
        // No DelegateDetailsActivity may have been started by any of the failed saves.
        Drive.none(notes, DelegateDetailsActivity.class);

        SavedNotesList saved = Robolectric.buildActivity(SavedNotesList.class).setup().get();
        // Even with the bad token, the saved-notes list dismisses its progress dialog.
        TestEnv.await(() -> !saved.progressDialog.isShowing());
    }

    @Test
    public void favouriteContactsListTheStarredDelegates() {
        // "My Favourite Contacts" opens MyContactsActivity with that title and at least one row
        // that leads to a profile.
        MyContactsActivity fav = open(home("101"), "My Favourite Contacts", MyContactsActivity.class);
        assertEquals("My Favourite Contacts", text(fav, R.id.tvToolbarTitle));
        TestEnv.await(() -> rows(fav).size() > 0);
        DelegateDetailsActivity ravi = open(fav, "Ravi Menon", DelegateDetailsActivity.class);
        TestEnv.await(() -> text(ravi, R.id.tvName).equals("Ravi Menon"));
    }

    @Test
    public void aScannedBadgeJoinsMyScannedContacts() {
        HomeScreenActivity home = home("104");
        home.findViewById(R.id.btScan).performClick();
        CaptureActivity scanner = next(CaptureActivity.class);
        // The scanner's content view holds a ZXingScannerView as its first child.
        assertTrue(((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0) instanceof ZXingScannerView);
        // handleResult is called directly with a delegate code, in place of a camera decode.
        scanner.handleResult(new Result("ESA1001", null, null, BarcodeFormat.QR_CODE));
        TestEnv.await(scanner::isFinishing);
        assertEquals("Contact saved", ShadowToast.getTextOfLatestToast());

        MyContactsActivity scanned = open(home, "My Scanned Contacts", MyContactsActivity.class);
        assertEquals("My Scanned Contacts", text(scanned, R.id.tvToolbarTitle));
        // The scanned delegate becomes the only row under "My Scanned Contacts".
        TestEnv.await(() -> rows(scanned).size() == 1);
        assertEquals("Anita Rao", ((TextView) rows(scanned).get(0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void aCodeThatNamesNoDelegateIsRefused() {
        home("101").findViewById(R.id.btScan).performClick();
        CaptureActivity scanner = next(CaptureActivity.class);
        // A code that names no delegate is refused with a toast, and the scanner stays open for
        // another try.
        scanner.handleResult(new Result("http://example.com/menu", null, null, BarcodeFormat.QR_CODE));
        TestEnv.await(() -> "Invalid badge".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());
    }
}
