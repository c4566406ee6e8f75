/*
 * Checks through AppTest's show(module) that MainActivity opens the first module as a WebFragment,
 * that menu item 2 swaps in an AccountFragment, and that a dark PrimaryBgColor reaches the text
 * colours of the forum screen.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.wellaren.forum.account.AccountFragment;
import com.wellaren.web.WebFragment;
import com.youtube.abone.kasmaa.R;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startsWithTheFirstModuleAndSwitchesFromTheMenu() {
        Fragment shown = show(0);
        assertTrue(shown instanceof WebFragment);
        // Index 0 carries ModuleId 1 and index 2 carries ARG_MODULE_ID 3, so in both cases the id
        // is one above the menu index; the two fragment kinds read different argument keys.
        assertEquals(1, shown.getArguments().getLong("ModuleId"));

        shown = show(2);
        assertTrue(shown instanceof AccountFragment);
        assertEquals(3, shown.getArguments().getLong("ARG_MODULE_ID"));
    }

    @Test
    public void darkConfigGivesTheDarkLayouts() throws InterruptedException {
        // Set before show(2) so the forum screen is created under the dark setting.
        app().configManager.config.PrimaryBgColor = "DARK";
        show(2);
        // The header appears only after background work, so await polls up to 250 times at 20 ms,
        // idling the main looper each time, before failing with "timed out".
        await(() -> activity.findViewById(R.id.card_header_title) != null);
        TextView title = activity.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView row = activity.findViewById(R.id.row_label);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), row.getCurrentTextColor());
    }
}
