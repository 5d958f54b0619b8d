/*
 * Drives the chat and profile screens end to end from a signed-in home screen, building each
 * activity with Robolectric from the intent or result the previous one produced. Each test signs
 * in as delegate 101 or 102 through TestEnv.home, which also changes the token the app sends. It
 * then waits with TestEnv.await for screen text or a toast, since server answers arrive later. The
 * helpers at the bottom wrap the repeated sequences: reaching a chat through a delegate profile,
 * answering the storage permission request, sending a message and saving the profile.
 */
package apps.corbelbiz.esa;

import static apps.corbelbiz.esa.TestEnv.get;
import static apps.corbelbiz.esa.TestEnv.home;
import static apps.corbelbiz.esa.TestEnv.next;
import static apps.corbelbiz.esa.TestEnv.open;
import static apps.corbelbiz.esa.TestEnv.started;
import static apps.corbelbiz.esa.TestEnv.tap;
import static apps.corbelbiz.esa.TestEnv.text;
import static apps.corbelbiz.esa.TestEnv.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apps.corbelbiz.esa.chat.ChatActivity;
import apps.corbelbiz.esa.chat.ConversationsActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat (conversations, chat with a delegate) and my profile, run from the home screen a signed-in
 * delegate reaches, against the stub server and the chat database stand-in. Delegates: 101 Anita
 * Rao, 102 Ravi Menon.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatProfileTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    // ---------------------------------------------------------------- main paths

    @Test
    public void chatTileListsChatsAndStartsANewChatFromTheDelegateList() {
        // Delegate 102 signs in first so that its chat id exists; uid() reads that id from the
        // current Firebase user before 101's sign-in replaces it.
        home("102");
        String ravi = uid();
        HomeScreenActivity home = home("101");
        tap(home, "Chat");
        // Tapping Chat first asks for a permission. The test checks the request code and answers
        // with that same code so the home screen goes on to the conversation list.
        assertEquals(34, shadowOf(home).getLastRequestedPermission().requestCode);
        ConversationsActivity conv = grant(home, 34);

        tap(conv, "New Chat");
        // New Chat opens the delegate list for a result with the chat flag set. The list's result,
        // code 200, is handed back to the conversation screen, which then starts the chat with the
        // picked delegate's id and name.
        ShadowActivity.IntentForResult pick = shadowOf(conv).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("chat", false));
        DelegateListActivity list = Robolectric.buildActivity(DelegateListActivity.class, pick.intent).setup().get();
        awaitShown(list, "Ravi Menon");
        tap(list, "Ravi Menon");
        assertEquals(200, shadowOf(list).getResultCode());
        shadowOf(conv).receiveResult(pick.intent, 200, shadowOf(list).getResultIntent());
        Intent open = shadowOf(conv).getNextStartedActivity();
        assertEquals(ravi, open.getStringExtra("toID"));
        assertEquals("Ravi Menon", open.getStringExtra("tousername"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Sending from the new chat makes the conversation appear in the list, and tapping it
        // opens a single chat that loads the earlier message again.
        send(chat, "Picked you from the list");
        awaitShown(conv, "Picked you from the list");
        assertTrue(shown(conv).contains("Ravi Menon"));
        tap(conv, "Ravi Menon");
        Intent again = shadowOf(conv).getNextStartedActivity();
        assertEquals("single", again.getStringExtra("chattype"));
        assertEquals(ravi, again.getStringExtra("touserid"));
        awaitShown(Robolectric.buildActivity(ChatActivity.class, again).setup().get(), "Picked you from the list");
    }

    @Test
    public void twoDelegatesChatFromAProfileAndTheDrawerAndSeeEachOthersMessages() {
        home("102");
        HomeScreenActivity home = home("101");
        ChatActivity chatA = chatFromProfile(home, "Ravi Menon");
        assertEquals("Ravi Menon", ((TextView) chatA.findViewById(R.id.tvToolbarTitle)).getText().toString());
        send(chatA, "Hello Ravi");
        // Delegate 101's token is kept before 102 signs in and replaces the stored one, so 101's
        // notifications can still be read at the end.
        String anitaToken = token();

        HomeScreenActivity homeB = home("102");
        // The message must reach 102's notification list on the server before the chat list is
        // opened.
        TestEnv.await(() -> notificationsOf(token()).contains("Hello Ravi"));
        tap(homeB, "Chats");
        // The drawer's Chats item asks with a different request code from the home tile, and the
        // answer must use that code.
        ConversationsActivity conv = grant(homeB, 105);
        awaitShown(conv, "Hello Ravi");
        tap(conv, "Anita Rao");
        ChatActivity chatB = Robolectric.buildActivity(ChatActivity.class, shadowOf(conv).getNextStartedActivity()).setup().get();
        awaitShown(chatB, "Hello Ravi");
        send(chatB, "Hi Anita");
        // Anita's open chat gets the reply as it arrives.
        awaitShown(chatA, "Hi Anita");
        TestEnv.await(() -> notificationsOf(anitaToken).contains("Hi Anita"));
    }

    @Test
    public void myProfileLoadsSavesAndShowsTheSavedValuesNextTime() {
        HomeScreenActivity home = home("102");
        // Edits two fields and saves. Reopening must show the saved values and the name, which was
        // not edited, unchanged.
        ProfileditActivity profile = openProfile(home);
        assertEquals("Chief Economist", text(profile, R.id.etDesignation));
        assertEquals("ravi@spiceboard.example", text(profile, R.id.etEmail));
        ((EditText) profile.findViewById(R.id.etDesignation)).setText("Chief Economist, Tea");
        ((EditText) profile.findViewById(R.id.etWebsite)).setText("www.ravi.example");
        save(profile, "Profile updated");

        ProfileditActivity again = openProfile(home);
        assertEquals("Chief Economist, Tea", text(again, R.id.etDesignation));
        assertEquals("www.ravi.example", text(again, R.id.etWebsite));
        assertEquals("Ravi Menon", text(again, R.id.etName));
        // put the seed back for the other tests of this run
        ((EditText) again.findViewById(R.id.etDesignation)).setText("Chief Economist");
        ((EditText) again.findViewById(R.id.etWebsite)).setText("www.spiceboard.example");
        save(again, "Profile updated");
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void emptyMessagesAreNotSentAndTheServersRefusalsShow() {
        home("102");
        HomeScreenActivity home = home("101");
        ChatActivity chat = chatFromProfile(home, "Ravi Menon");
        // Row count before the blank send, so the later check shows that nothing was added.
        int before = ((ListView) chat.findViewById(R.id.lvChat)).getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.etMessage)).setText("   ");
        chat.findViewById(R.id.btSend).performClick();
        TestEnv.await(() -> true);
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ((ListView) chat.findViewById(R.id.lvChat)).getAdapter().getCount());

        // The other delegate turned chat off meanwhile: send_chat's msg shows.
        String anitaToken = token();
        // Signing in as 102 to block chat replaces the stored token, so 101's token is written
        // back into the preferences before the send.
        home("102");
        String raviToken = token();
        get(GlobalStuffs.domain + "chat_block&status=20&token=" + raviToken);
        TestEnv.prefs().edit().putString("token", anitaToken).commit();
        try {
            send(chat, "Are you there?");
            // The finally unblocks even when this wait fails, so the block does not carry over
            // into other tests.
            TestEnv.await(() -> "Chat is blocked by this delegate".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            get(GlobalStuffs.domain + "chat_block&status=10&token=" + raviToken);
        }

        // An unknown token goes back to sign-in.
        TestEnv.badToken();
        send(chat, "Hello?");
        started(LoginActivity.class);
    }

    @Test
    public void profileRefusalsShowTheServersMessage() {
        HomeScreenActivity home = home("102");
        ProfileditActivity profile = openProfile(home);
        ((EditText) profile.findViewById(R.id.etName)).setText("");
        // An empty name is refused with the server's message, and reopening shows the old name, so
        // nothing was saved.
        save(profile, "Name cannot be empty");
        assertEquals("Ravi Menon", text(openProfile(home), R.id.etName));

        TestEnv.badToken();
        // Built directly while the token is rejected: the screen goes to sign-in, and its name
        // field stays empty because no profile arrived.
        ProfileditActivity stale = Robolectric.buildActivity(ProfileditActivity.class).setup().get();
        started(LoginActivity.class);
        assertEquals("", text(stale, R.id.etName));
    }

    // ---------------------------------------------------------------- steps

    private static String uid() {
        // The uid of whoever signed in last through TestEnv.home.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Home tile "Delegates", the delegate's row, then the profile's Chat button. */
    private static ChatActivity chatFromProfile(HomeScreenActivity home, String name) {
        DelegateListActivity list = open(home, "Delegates", DelegateListActivity.class);
        awaitShown(list, name);
        DelegateDetailsActivity details = open(list, name, DelegateDetailsActivity.class);
        awaitShown(details, name);
        details.findViewById(R.id.btChat).performClick();
        return next(ChatActivity.class);
    }

    /** The system's answer to the storage permission request, then the chat list it opens. */
    private static ConversationsActivity grant(HomeScreenActivity home, int code) {
        // Calls the home screen's permission callback directly with a grant, as the system would
        // after its prompt, using the code the request carried.
        home.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return next(ConversationsActivity.class);
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btSend).performClick();
        // Waits until the message shows in the chat, then checks that the input box was emptied by
        // the send.
        awaitShown(chat, text);
        assertEquals("", text(chat, R.id.etMessage));
    }

    /** Drawer "My Profile", once its fields are filled. */
    private static ProfileditActivity openProfile(HomeScreenActivity home) {
        ProfileditActivity profile = open(home, "My Profile", ProfileditActivity.class);
        // Waits on the company field, which stays empty until the loaded profile fills it, so
        // callers read and edit loaded values.
        TestEnv.await(() -> !text(profile, R.id.etCompany).isEmpty());
        return profile;
    }

    private static void save(ProfileditActivity profile, String msg) {
        profile.findViewById(R.id.btSave).performClick();
        // Passes only when the latest toast is exactly msg; any other toast keeps the wait going.
        TestEnv.await(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String shown(Activity a) {
        return TestEnv.shownTexts(a.getWindow().getDecorView());
    }

    private static void awaitShown(Activity a, String text) {
        TestEnv.await(() -> shown(a).contains(text));
    }

    private static String notificationsOf(String token) {
        // The raw response text of the notification list for that token, which callers search for
        // a message's text.
        return get(GlobalStuffs.domain + "notification_list&token=" + token);
    }
}
