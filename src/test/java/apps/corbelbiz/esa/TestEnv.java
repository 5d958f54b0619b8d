package apps.corbelbiz.esa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.util.function.BooleanSupplier;

import eventstub.EventServer;

/** Test support: the stub server that every test talks to, and waiting for the app's answers. */
public final class TestEnv {

    private static EventServer server;

    private TestEnv() {
    }

    /**
     * The stub server on the port of the "esa.domain" setting, started once. Where a stub server
     * already listens there (started by hand), that one is used and this returns null.
     */
    public static synchronized EventServer server() {
        if (server == null && System.getProperty("esa.stub.external") == null) {
            try {
                server = EventServer.start(URI.create(System.getProperty("esa.domain")).getPort());
            } catch (RuntimeException e) {
                System.setProperty("esa.stub.external", "true");
            }
        }
        return server;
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
