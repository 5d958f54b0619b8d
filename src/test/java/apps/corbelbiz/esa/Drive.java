package apps.corbelbiz.esa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app for the session, exhibitor and notification tests: sign-in, taps, next screens. */
final class Drive {
    private Drive() {
    }

    /** Signs the delegate in through the app's sign-in screens, then starts the app from its launcher: home. */
    static HomeScreenActivity home(String delegateId) {
        TestEnv.signIn(delegateId);
        return launch();
    }

    /** Enters as a guest, then starts the app from its launcher: home. */
    static HomeScreenActivity guestHome() {
        TestEnv.signInAsGuest();
        return launch();
    }

    private static HomeScreenActivity launch() {
        HomeScreenActivity home = (HomeScreenActivity) TestEnv.open(TestEnv.startApp());
        TestEnv.await(() -> true);
        return home;
    }

    /** A stored token the server does not know. */
    static void badToken() {
        TestEnv.server();
        TestEnv.prefs().edit().putString("token", "expired").putBoolean("guest", false).commit();
    }

    static <T extends Activity> T start(Class<T> cls) {
        T a = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        TestEnv.await(() -> true);
        return a;
    }

    /** The next screen this one started of that class (others it started are skipped), built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = started(from, cls);
        assertNotNull("no " + cls.getSimpleName() + " started", i);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        TestEnv.await(() -> true);
        return a;
    }

    /** Waits for this screen to start that class; its intent (other intents it started are skipped). */
    static Intent started(Activity from, Class<?> cls) {
        Intent[] hit = new Intent[1];
        TestEnv.await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    /** Asserts that this screen started no screen of that class. */
    static void none(Activity from, Class<?> cls) {
        TestEnv.await(() -> true);
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            assertFalse(cls.getSimpleName() + " started", i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
        }
    }

    /** The next intent started from this screen with that action. */
    static Intent action(Activity from, String action) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + action + " started");
    }

    /** Taps what shows this text: the nearest view with a click listener, or the list row holding it. */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
        TestEnv.await(() -> true);
    }

    /** The list row that shows this text. */
    static View row(Activity a, String text) {
        View v = await(a, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Waits until a view shows this text. */
    static View await(Activity a, String text) {
        TestEnv.await(() -> find(a.getWindow().getDecorView(), text) != null);
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** A part of the stub server's state (what the server kept), read for checking only. */
    static Object kept(String field) {
        try {
            Field state = TestEnv.server().getClass().getDeclaredField("state");
            state.setAccessible(true);
            Object st = state.get(TestEnv.server());
            Field f = st.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(st);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
