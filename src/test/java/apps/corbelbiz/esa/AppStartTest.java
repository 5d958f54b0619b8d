package apps.corbelbiz.esa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as Android starts it: the launcher activity that the manifest names, against the stub
 * server. It prints what the first screen shows, so it is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAtTheSignInScreen() throws Exception {
        TestEnv.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("apps.corbelbiz.esa");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        TestEnv.await(() -> true);

        System.out.println("First screen: " + launcher.getSimpleName() + "\n"
                + TestEnv.shownTexts(first.getWindow().getDecorView()));
        assertEquals(LoginActivity.class, launcher);
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
