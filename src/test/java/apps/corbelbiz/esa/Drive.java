package apps.corbelbiz.esa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the session, exhibitor and notification tests share beyond TestEnv: screens, rows, intents, the server's state. */
final class Drive {
    private Drive() {
    }

    static <T extends Activity> T start(Class<T> cls) {
        T a = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        TestEnv.await(() -> true);
        return a;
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
        TestEnv.await(() -> TestEnv.find(a.getWindow().getDecorView(), text) != null);
        return TestEnv.find(a.getWindow().getDecorView(), text);
    }

    /** The guest alert is up; closes it. */
    static void assertGuestAlert() {
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You should Login to Access this Feature", msg.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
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
