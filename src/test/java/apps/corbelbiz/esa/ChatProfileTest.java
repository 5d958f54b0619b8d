package apps.corbelbiz.esa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apps.corbelbiz.esa.chat.ChatActivity;
import apps.corbelbiz.esa.chat.ConversationsActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    // ---------------------------------------------------------------- jobs

    @Test
    public void chatTileListsChatsAndStartsANewChatFromTheDelegateList() {
        signIn("102");
        String ravi = uid();
        HomeScreenActivity home = signIn("101");
        tap(home, "Chat");
        assertEquals(34, shadowOf(home).getLastRequestedPermission().requestCode);
        ConversationsActivity conv = grant(home, 34);

        tap(conv, "New Chat");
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
        signIn("102");
        HomeScreenActivity home = signIn("101");
        ChatActivity chatA = chatFromProfile(home, "Ravi Menon");
        assertEquals("Ravi Menon", ((TextView) chatA.findViewById(R.id.tvToolbarTitle)).getText().toString());
        send(chatA, "Hello Ravi");
        String anitaToken = TestEnv.prefs().getString("token", "");

        HomeScreenActivity homeB = signIn("102");
        TestEnv.await(() -> notificationsOf(TestEnv.prefs().getString("token", "")).contains("Hello Ravi"));
        tap(homeB, "Chats");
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
        HomeScreenActivity home = signIn("102");
        ProfileditActivity profile = openProfile(home);
        assertEquals("Chief Economist", field(profile, R.id.etDesignation));
        assertEquals("ravi@spiceboard.example", field(profile, R.id.etEmail));
        ((EditText) profile.findViewById(R.id.etDesignation)).setText("Chief Economist, Tea");
        ((EditText) profile.findViewById(R.id.etWebsite)).setText("www.ravi.example");
        save(profile, "Profile updated");

        ProfileditActivity again = openProfile(home);
        assertEquals("Chief Economist, Tea", field(again, R.id.etDesignation));
        assertEquals("www.ravi.example", field(again, R.id.etWebsite));
        assertEquals("Ravi Menon", field(again, R.id.etName));
        // put the seed back for the other tests of this run
        ((EditText) again.findViewById(R.id.etDesignation)).setText("Chief Economist");
        ((EditText) again.findViewById(R.id.etWebsite)).setText("www.spiceboard.example");
        save(again, "Profile updated");
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void emptyMessagesAreNotSentAndTheServersRefusalsShow() {
        signIn("102");
        HomeScreenActivity home = signIn("101");
        ChatActivity chat = chatFromProfile(home, "Ravi Menon");
        int before = ((ListView) chat.findViewById(R.id.lvChat)).getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.etMessage)).setText("   ");
        chat.findViewById(R.id.btSend).performClick();
        TestEnv.await(() -> true);
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ((ListView) chat.findViewById(R.id.lvChat)).getAdapter().getCount());

        // The other delegate turned chat off meanwhile: send_chat's msg shows.
        String anitaToken = TestEnv.prefs().getString("token", "");
        signIn("102");
        String raviToken = TestEnv.prefs().getString("token", "");
        get("chat_block&status=20&token=" + raviToken);
        TestEnv.prefs().edit().putString("token", anitaToken).commit();
        try {
            send(chat, "Are you there?");
            TestEnv.await(() -> "Chat is blocked by this delegate".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            get("chat_block&status=10&token=" + raviToken);
        }

        // An unknown token goes back to sign-in.
        TestEnv.prefs().edit().putString("token", "expired").commit();
        send(chat, "Hello?");
        awaitStarted(chat, LoginActivity.class);
    }

    @Test
    public void profileRefusalsShowTheServersMessage() {
        HomeScreenActivity home = signIn("102");
        ProfileditActivity profile = openProfile(home);
        ((EditText) profile.findViewById(R.id.etName)).setText("");
        save(profile, "Name cannot be empty");
        assertEquals("Ravi Menon", field(openProfile(home), R.id.etName));

        TestEnv.prefs().edit().putString("token", "expired").commit();
        ProfileditActivity stale = Robolectric.buildActivity(ProfileditActivity.class).setup().get();
        awaitStarted(stale, LoginActivity.class);
        assertEquals("", field(stale, R.id.etName));
    }

    // ---------------------------------------------------------------- steps

    /** Signs the delegate in through the sign-in screens, then starts the app from its launcher. */
    private static HomeScreenActivity signIn(String delegateId) {
        assertEquals(HomeScreenActivity.class.getName(), TestEnv.signIn(delegateId).getComponent().getClassName());
        return (HomeScreenActivity) TestEnv.open(TestEnv.startApp());
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Home tile "Delegates", the delegate's row, then the profile's Chat button. */
    private static ChatActivity chatFromProfile(HomeScreenActivity home, String name) {
        tap(home, "Delegates");
        DelegateListActivity list = Robolectric.buildActivity(DelegateListActivity.class, awaitStarted(home, DelegateListActivity.class)).setup().get();
        awaitShown(list, name);
        tap(list, name);
        DelegateDetailsActivity details = Robolectric.buildActivity(DelegateDetailsActivity.class, awaitStarted(list, DelegateDetailsActivity.class)).setup().get();
        awaitShown(details, name);
        details.findViewById(R.id.btChat).performClick();
        return Robolectric.buildActivity(ChatActivity.class, awaitStarted(details, ChatActivity.class)).setup().get();
    }

    /** The system's answer to the storage permission request, then the chat list it opens. */
    private static ConversationsActivity grant(HomeScreenActivity home, int code) {
        home.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return Robolectric.buildActivity(ConversationsActivity.class, awaitStarted(home, ConversationsActivity.class)).setup().get();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btSend).performClick();
        awaitShown(chat, text);
        assertEquals("", field(chat, R.id.etMessage));
    }

    /** Drawer "My Profile", once its fields are filled. */
    private static ProfileditActivity openProfile(HomeScreenActivity home) {
        tap(home, "My Profile");
        ProfileditActivity profile = Robolectric.buildActivity(ProfileditActivity.class, awaitStarted(home, ProfileditActivity.class)).setup().get();
        TestEnv.await(() -> !field(profile, R.id.etCompany).isEmpty());
        return profile;
    }

    private static void save(ProfileditActivity profile, String msg) {
        profile.findViewById(R.id.btSave).performClick();
        TestEnv.await(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks what shows the text: the nearest view that handles clicks, or its list row. */
    private static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            assertTrue("nothing shows " + text, tapRow(a.getWindow().getDecorView(), text));
            return;
        }
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof ListView) {
                ListView l = (ListView) v.getParent();
                int p = l.getPositionForView(v);
                l.performItemClick(v, p, l.getItemIdAtPosition(p));
                return;
            }
        }
        throw new AssertionError("cannot click " + text);
    }

    /** A list row below the small screen's edge, bound and clicked as if scrolled to. */
    private static boolean tapRow(View v, String text) {
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int p = 0; l.getAdapter() != null && p < l.getAdapter().getCount(); p++) {
                View row = l.getAdapter().getView(p, null, l);
                if (find(row, text) != null) {
                    if (!row.performClick()) {
                        l.performItemClick(row, p, l.getItemIdAtPosition(p));
                    }
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tapRow(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String shown(Activity a) {
        return TestEnv.shownTexts(a.getWindow().getDecorView());
    }

    private static void awaitShown(Activity a, String text) {
        TestEnv.await(() -> shown(a).contains(text));
    }

    private static Intent awaitStarted(Activity from, Class<?> cls) {
        Intent[] next = new Intent[1];
        TestEnv.await(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static String notificationsOf(String token) {
        return get("notification_list&token=" + token);
    }

    /** A request to the stub server straight from the test, as another device would send it. */
    private static String get(String typeAndParams) {
        try (InputStream in = new URL(GlobalStuffs.domain + typeAndParams).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
