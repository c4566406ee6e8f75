package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.AccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheFirstModuleAndSwitchesFromTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof WebFragment);
        assertEquals(1, shown.getArguments().getLong("ModuleId"));

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Forum", menu.findItem(2).getTitle());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(2)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof AccountFragment);
        assertEquals(3, shown.getArguments().getLong("ARG_MODULE_ID"));
    }
}
