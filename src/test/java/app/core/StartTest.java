/*
 * Checks where ActivityMain leads at start. On a first run it leads to the intro pager, whose skip
 * stores "user_guide" as "seen" and goes on to the home screen's new-user panel; with that value
 * already stored it goes straight to the home screen. A third test stores favourites as a JSON
 * object and reruns the Application's onCreate to see them turned into a comma list and loaded
 * into Favorites.ids.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.telteno.key.mainscreens.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 2's jobs: the first launch, a later launch, and the favourites conversion at start. */
@RunWith(HostRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void firstLaunchSkipsIntroToNewUserPanel() throws Exception {
        // ActivityMain opens another screen, and on a first run that screen is the intro.
        Activity intro = Host.next(Host.start(ActivityMain.class, new Intent()));
        assertTrue(intro instanceof IntroActivity);
        PagerView pager = intro.findViewById(R.id.intro_pager);
        assertEquals(IntroPages.getCount(), pager.getAdapter().getCount());
        Button finish = intro.findViewById(R.id.button_finish);
        // The finish button is checked only after paging to the last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Host.idle();
        assertEquals(View.VISIBLE, finish.getVisibility());

        assertEquals(View.VISIBLE, intro.findViewById(R.id.toolbar_skip).getVisibility());
        intro.findViewById(R.id.toolbar_skip).performClick();
        assertEquals("seen", PreferenceStore.getString("user_guide"));
        // After skip, two Host.next steps are needed to reach the home screen.
        Activity home = Host.next(Host.next(intro));
        assertTrue(home instanceof HomeActivity);
        View panel = home.findViewById(R.id.new_user_default_panel);
        assertNotNull(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_user_default_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_user_register_button).getVisibility());
    }

    @Test
    public void laterLaunchSkipsIntro() throws Exception {
        PreferenceStore.putString("user_guide", "seen");
        Activity next = Host.next(Host.start(ActivityMain.class, new Intent()));
        assertTrue(next instanceof HomeActivity);
    }

    @Test
    public void startTurnsJsonFavouritesIntoList() throws Exception {
        // Keys are positions and values are ids; the result keeps the values in order, giving
        // "a,b", even though key 1 is missing.
        PreferenceStore.putString("favorites", "{\"0\":\"a\",\"2\":\"b\"}");
        // onCreate is called again by hand so the conversion runs on the value stored after setUp.
        RuntimeEnvironment.getApplication().onCreate();
        Host.idle();
        assertEquals("a,b", PreferenceStore.getString("favorites"));
        assertEquals(java.util.Arrays.asList("a", "b"), Favorites.ids);
    }
}
