package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// Starts the app as a launcher does and switches modules as a user does, from the options menu.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Null at the start of every test, since JUnit makes a new instance per test; the first show
     * call fills it and later calls reuse it.
     */
    protected MainActivity activity;

    protected static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    // Module 0 is the web link, 1 the web page, 2 the forum; the app starts with module 0
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T show(int module) {
        // Only the first call launches the activity, so module 0 needs no menu step: the app opens
        // on it.
        if (activity == null) {
            activity = Robolectric.setupActivity(MainActivity.class);
        }
        if (module > 0) {
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            // The menu item ids are the module numbers, so findItem(module) picks the module at
            // that index.
            activity.onOptionsItemSelected(menu.findItem(module));
            // Runs the main looper so the fragment switch is committed before the content fragment
            // is looked up.
            idle();
        }
        // The cast is unchecked: a wrong T fails with ClassCastException at the caller, not here.
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected static void idle() {
        // Advances the paused main looper's clock by 300 ms and runs all tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // Lets background work and the main thread run until done holds
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 passes of 20 ms sleep, about 5 s of real time, before giving up.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks once more after the loop, so a condition met on the last pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
