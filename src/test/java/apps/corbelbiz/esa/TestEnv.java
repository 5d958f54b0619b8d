package apps.corbelbiz.esa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import eventstub.EventServer;

/** Test support: the stub server that every test talks to, and waiting for the app's answers. */
public final class TestEnv {

    private static EventServer server;
    private static Object application;

    private TestEnv() {
    }

    /**
     * The stub server on the port of the "esa.domain" setting, started once. Where a stub server
     * already listens there (started by hand), that one is used and this returns null. Each test
     * (a new application) starts from the server's seeded state.
     */
    public static synchronized EventServer server() {
        if (server == null && System.getProperty("esa.stub.external") == null) {
            try {
                server = EventServer.start(URI.create(System.getProperty("esa.domain")).getPort());
            } catch (RuntimeException e) {
                System.setProperty("esa.stub.external", "true");
            }
        } else if (server != null && application != RuntimeEnvironment.getApplication()) {
            server.reset();
        }
        application = RuntimeEnvironment.getApplication();
        return server;
    }

    /** The app's preference file (GlobalStuffs.getPrefName()): token, delegateID, guest, dp, ... */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(GlobalStuffs.getPrefName(), 0);
    }

    /** Where no server listens: a request sent there fails at once. */
    public static final String NO_SERVER = "http://127.0.0.1:1/api/index.php?&type=";

    /** The stored token (preference "token"). */
    public static String token() {
        return prefs().getString(GlobalStuffs.getPrefToken(), "");
    }

    /** Stores a token the server does not know, as a signed-in delegate's. */
    public static void badToken() {
        server();
        prefs().edit().putString(GlobalStuffs.getPrefToken(), "expired").putBoolean(GlobalStuffs.getPrefguest(), false).commit();
    }

    /**
     * Waits for the next activity started in the app (Robolectric keeps one queue for all of them;
     * permission requests are skipped) and returns its intent.
     */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> {
            do {
                next[0] = shadowOf(activity).getNextStartedActivity();
            } while (next[0] != null && PERMISSION_REQUEST.equals(next[0].getAction()));
            return next[0] != null;
        });
        return next[0];
    }

    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Forgets the activities started so far, so that nextStarted sees only what follows. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Waits for the next started activity of that class (others started before it are skipped); its intent. */
    public static Intent started(Class<?> cls) {
        Intent[] hit = new Intent[1];
        await(() -> {
            Intent i;
            while (hit[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** The next started activity of that class (see started), built and shown. */
    public static <T extends Activity> T next(Class<T> cls) {
        T a = Robolectric.buildActivity(cls, started(cls)).setup().get();
        await(() -> true);
        return a;
    }

    /** Taps what shows this text (see tap) and returns the screen of that class it starts (see next). */
    public static <T extends Activity> T open(Activity from, String text, Class<T> cls) {
        tap(from, text);
        return next(cls);
    }

    /** Creates, starts and resumes the activity an intent names (e.g. one returned by nextStarted). */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app as Android's launcher does (LoginActivity with the launch intent) and returns
     * the intent it goes on with: HomeScreenActivity when a token is stored (after signIn or
     * signInAsGuest), or null when it stays on its sign-in form.
     */
    public static Intent startApp() {
        server();
        clearStarted();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = open(launch);
        await(() -> true);
        Intent next;
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (next != null && PERMISSION_REQUEST.equals(next.getAction()));
        return next;
    }

    /**
     * Signs a seed delegate in through the app's own screens: LoginActivity's form with
     * {@code identity} (e-mail, mobile, badge code or delegate id from stubs/server/seed.json,
     * e.g. "anita@malabarspices.example" = delegate 101), user_validation, then ValidationActivity
     * with the one-time password the stub server sent (needs the stub server that TestEnv
     * started). Afterwards the preferences hold the token etc. and startApp() goes to the home
     * screen. Returns the intent ValidationActivity starts: HomeScreenActivity, or
     * CameraPermissionCheck for a delegate without a picture (103, until DPActivity uploads one).
     */
    public static Intent signIn(String identity) {
        server();
        clearStarted();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((android.widget.EditText) login.findViewById(R.id.etIdentity)).setText(identity);
        login.findViewById(R.id.btSignIn).performClick();
        Activity otp = open(nextStarted(login));
        String delegateId = prefs().getString(GlobalStuffs.getPrefDelegateID(), "");
        ((android.widget.EditText) otp.findViewById(R.id.etPassword)).setText(server().otpFor(delegateId));
        otp.findViewById(R.id.btOk).performClick();
        return nextStarted(otp);
    }

    /** Signs in as a guest through LoginActivity's guest button; returns the HomeScreenActivity intent. */
    public static Intent signInAsGuest() {
        server();
        clearStarted();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.btGuest).performClick();
        return nextStarted(login);
    }

    /** Signs a delegate in (signIn, which must lead to the home screen) and opens the home screen (launchHome). */
    public static HomeScreenActivity home(String identity) {
        assertEquals(HomeScreenActivity.class.getName(), signIn(identity).getComponent().getClassName());
        return launchHome().get();
    }

    /** Enters as a guest (signInAsGuest) and opens the home screen (launchHome). */
    public static HomeScreenActivity guestHome() {
        signInAsGuest();
        return launchHome().get();
    }

    /**
     * Starts the app with the stored sign-in (startApp), which must go to the home screen, and shows
     * that screen; the activities started so far are forgotten afterwards.
     */
    public static ActivityController<HomeScreenActivity> launchHome() {
        Intent next = startApp();
        assertEquals(HomeScreenActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup();
        await(() -> true);
        clearStarted();
        return home;
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on a screen, one a line. */
    public static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(shownTexts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The text of the TextView with that id on a screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view below root (itself included) whose TextView text equals text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * Taps what shows this text as a finger would, once something shows it: the nearest view with a
     * click listener around it, or the list row holding it (a row below the screen's edge is bound
     * and clicked as if scrolled to).
     */
    public static void tap(Activity a, String text) {
        await(() -> click(a.getWindow().getDecorView(), text));
    }

    private static boolean click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            return clickRow(root, text);
        }
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return true;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return true;
            }
        }
        throw new AssertionError("cannot click " + text);
    }

    private static boolean clickRow(View v, String text) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                View row = list.getAdapter().getView(p, null, list);
                if (find(row, text) != null) {
                    if (!row.performClick()) {
                        list.performItemClick(row, p, list.getItemIdAtPosition(p));
                    }
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickRow(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A GET to the stub server straight from the test (as the app or another device would send it); the answer. */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A form POST (name, value, ...) to the stub server straight from the test; its JSON answer. */
    public static JSONObject post(String url, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
