package apps.corbelbiz.esa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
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
}
