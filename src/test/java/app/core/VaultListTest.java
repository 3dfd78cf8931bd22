/*
 * Drives MainActivity through Robolectric shadows to check the vault tab's entry list and the
 * screen around it. setUp stores one vault with six entries, one of them marked deleted, so both
 * tests expect five visible entries. The first test reads row titles through rows(), which settles
 * layout and then reads each laid-out child's ViewHolder tag, while it types search queries and
 * switches between the card grid and the one-column list. The second test walks the tab strip and
 * the header and snackbar texts, and checks that each drawer item and the header button start
 * their own screen.
 */
package app.core;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3's jobs: the main screen's vault list (sort, search, layout switch), tabs and drawer. */
@RunWith(HostRunner.class)
public class VaultListTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // A vault made as sign-up makes it, with entries saved into it.
        AppSession session = AppSession.getInstance();
        session.createVault("correct horse 7");
        // Three entries share the name Mail, so the list must keep them as separate rows. In the
        // expected order, lower-case bank comes before Mail and Zoo, which shows that the sort
        // ignores case; plain string order would put bank last.
        for (String name : new String[] {"Mail", "bank", "Mail", "Zoo", "Mail", "Old"}) {
            Entry entry = new Entry();
            entry.setService(name);
            if (name.equals("Old")) {
                // Any non-empty deleted value is enough: the tests expect this entry to stay out
                // of both the list and the tab count, which is why six saved entries give five
                // rows.
                entry.setDel("1700000000");
            }
            session.localRecords.saveEntry(entry, false, false);
        }
        session.localRecords.save(false, false);
        Host.idle();
    }

    /**
     * Runs the main looper past the given delay with the view laid out twice (the card grid sets
     * its column count while being measured, which the next layout applies).
     */
    private static void settle(View view, long ms) {
        // Each pass also moves the main looper's clock forward by ms, so tasks posted or delayed
        // within that time run before the caller reads the view.
        for (int i = 0; i < 2; i++) {
            view.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    /** The titles of the rows the list has laid out, and checks each row is a distinct entry. */
    private static List<String> rows(GridView list) {
        // Only children the grid has laid out are read, so every row a test expects must fit in
        // the laid-out area.
        settle(list, 50);
        List<String> titles = new ArrayList<>();
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            VaultListFragment.EntryAdapter.ViewHolder holder = (VaultListFragment.EntryAdapter.ViewHolder) list.getChildAt(i).getTag();
            titles.add(holder.titleView.getText().toString());
            ids.add(holder.entryId);
        }
        // Titles repeat (three Mail rows), so uniqueness is checked on entryId instead; a set
        // smaller than the title list means one entry was laid out twice.
        assertEquals(titles.size(), ids.size());
        return titles;
    }

    /** A letter icon takes its size from its hidden placeholder layer, wide enough for its 55sp label. */
    private static void assertIconHoldsLabel(GridView grid) {
        android.graphics.drawable.LayerDrawable icon = (android.graphics.drawable.LayerDrawable)
            ((VaultListFragment.EntryAdapter.ViewHolder) grid.getChildAt(0).getTag()).iconView.getDrawable();
        TextDrawable label = (TextDrawable) icon.getDrawable(icon.getNumberOfLayers() - 1);
        // If the label paint measures "Ba" as w pixels, the icon must be wider than 1.2 w, which
        // leaves room around a two-letter label.
        assertTrue(icon.getIntrinsicWidth() > 1.2f * label.textPaint.measureText("Ba"));
    }

    @Test
    public void vaultListSortsSearchesAndSwitchesLayout() throws Exception {
        MainActivity main = Host.start(MainActivity.class, new Intent());
        ((SlidingTabStrip) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(1).performClick();
        // The card grid is looked up after tab 1 has been clicked; tab 1 is the vault tab, titled
        // Vault (5) in the other test.
        GridView cards = main.findViewById(R.id.cardviewlist);
        assertEquals(View.VISIBLE, cards.getVisibility());
        // Sorted by name; the three "Mail" entries are listed each under its own name; deleted ones are left out.
        assertEquals(Arrays.asList("bank", "Mail", "Mail", "Mail", "Zoo"), rows(cards));
        assertEquals(2, cards.getNumColumns());
        assertIconHoldsLabel(cards);

        Menu menu = shadowOf(main).getOptionsMenu();
        menu.findItem(R.id.action_search).expandActionView();
        TextView query = menu.findItem(R.id.action_search).getActionView().findViewById(R.id.search_src_text);
        // The query "mail 2" keeps two of the three Mail rows and "BA" finds bank, so matching
        // ignores case; an empty query brings back all five rows.
        query.setText("mail 2");
        assertEquals(Arrays.asList("Mail", "Mail"), rows(cards));
        query.setText("BA");
        assertEquals(Arrays.asList("bank"), rows(cards));
        query.setText("");
        assertEquals(5, rows(cards).size());

        // The switch item's handler is run directly. Each call swaps which of the two grids is
        // visible, so the second call below restores the card grid.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_switchView));
        GridView list = main.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, cards.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("bank", "Mail", "Mail", "Mail", "Zoo"), rows(list));
        assertEquals(1, list.getNumColumns());
        assertIconHoldsLabel(list);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_switchView));
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void tabsHeaderSnackbarAndDrawer() throws Exception {
        MainActivity main = Host.start(MainActivity.class, new Intent());
        SlidingTabStrip strip = main.findViewById(R.id.sliding_tabs);
        PagerView pager = main.findViewById(R.id.pager_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.tabContainer.getChildCount(); i++) {
            titles.add(((TextView) strip.tabContainer.getChildAt(i)).getText().toString());
        }
        // Vault (5) counts only the five entries that are not marked deleted, and the pager opens
        // on tab 0.
        assertEquals(Arrays.asList("Licence", "Vault (5)", "Status"), titles);
        assertEquals(0, pager.getCurrentItem());
        // The search item is absent on the first tab; on the vault tab it is present and visible
        // once Host.idle has run after the click.
        assertEquals(null, shadowOf(main).getOptionsMenu().findItem(R.id.action_search));
        strip.tabContainer.getChildAt(1).performClick();
        Host.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_search).isVisible());
        assertTrue(main.findViewById(R.id.cardviewlist).isShown());
        strip.tabContainer.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.cardviewlist).isShown());

        // Without a licence: the no-service caption and the upgrade button.
        assertEquals(main.getString(R.string.no_service) + " " + main.getString(R.string.activate_product_text),
                ((TextView) main.findViewById(R.id.header_caption)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.header_title).getVisibility());
        // Entries but no recovery code: the snackbar asks for one.
        assertEquals(main.getString(R.string.no_recovery),
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());

        // "Passwords" only closes the drawer.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.findViewById(R.id.menu_main).performClick();
        assertFalse(main.findViewById(R.id.header_layout).isShown());
        // Other keys, such as the volume, are left to the system.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Each clickable view is paired by index with the screen class it must start, so the two
        // arrays must keep the same length and order.
        int[] items = {R.id.menu_rec, R.id.menu_help, R.id.pro_side_button, R.id.menu_lock, R.id.header_button};
        Class<?>[] screens = {RegisterActivity.class, HelpActivity.class, ChangeMasterPasswordActivity.class, LockActivity.class,
                DeviceSyncer.class};
        for (int i = 0; i < items.length; i++) {
            // Every item after the first gets a new MainActivity, so no click acts on a screen
            // that the previous click has already left.
            if (i > 0) {
                main = Host.start(MainActivity.class, new Intent());
            }
            main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            assertTrue(main.findViewById(items[i]).isShown());
            main.findViewById(items[i]).performClick();
            // 300 ms of looper time lets the click's work finish before the started intent is read
            // and the item is checked as hidden.
            settle(main.findViewById(R.id.drawer_layout), 300);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(main.findViewById(items[i]).isShown());
        }
        // The snackbar's action opens the recovery code screen.
        ((ViewGroup) main.findViewById(R.id.snackbar_text).getParent()).getChildAt(1).performClick();
        // The action was reached as child 1 of the snackbar text's parent, so it must stay the
        // text's next sibling; the click acts on the last MainActivity from the loop.
        settle(main.findViewById(R.id.drawer_layout), 300);
        assertEquals(DetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
