/*
 * Checks the help and about screens. Help opened from an entry view's menu shows only the topic
 * for that screen, expanded, while help from the drawer lists all six topics collapsed, and a
 * topic's header toggles its detail. The about screen shows the device model, which links are
 * present, and opens the forum or the intro again.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10's jobs: help topics from an entry's menu and from the drawer; the about (help view) screen. */
@RunWith(HostRunner.class)
public class HelpAboutTest {
    private MainActivity main;

    /**
     * Each test starts from a fresh vault with the main screen up, which the drawer steps need.
     */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        AppSession.getInstance().createVault("correct horse 7");
        Host.idle();
        main = Host.start(MainActivity.class, new Intent());
    }

    @Test
    public void helpFromEntryMenuShowsItsTopicAndDrawerListsAll() throws Exception {
        Entry entry = new Entry();
        entry.setService("Mail");
        // The entry goes straight into the local records; the view screen finds it by the id
        // passed as its "uuid" extra.
        AppSession.getInstance().localRecords.saveEntry(entry, false, false);
        Activity view = Host.start(CardViewActivity.class, new Intent().putExtra("uuid", entry.getId()));
        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(view).getOptionsMenu().findItem(R.id.menuHelp));
        HelpActivity help = (HelpActivity) Host.next(view);
        ViewGroup topics = help.findViewById(R.id.help_topics);
        // Of all the topic rows, only the one for viewing an entry is visible when help comes from
        // the entry view.
        for (int i = 0; i < topics.getChildCount(); i++) {
            View row = topics.getChildAt(i);
            boolean shown = row.getId() == R.id.help_key_viewentry;
            assertEquals(shown ? View.VISIBLE : View.GONE, row.getVisibility());
        }
        TextView detail = help.findViewById(R.id.help_key_viewentry).findViewById(R.id.help_topic_detail);
        // That topic opens already expanded, with its detail text shown.
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertTrue(detail.getText().toString().contains("Password Protection"));

        help = (HelpActivity) Host.fromDrawer(main, R.id.menu_help);
        topics = help.findViewById(R.id.help_topics);
        // From the drawer no topic is singled out: all six rows show, each with its detail
        // collapsed.
        assertEquals(6, topics.getChildCount());
        for (int i = 0; i < topics.getChildCount(); i++) {
            assertEquals(View.VISIBLE, topics.getChildAt(i).getVisibility());
            assertEquals(View.GONE, topics.getChildAt(i).findViewById(R.id.help_topic_detail).getVisibility());
        }
        View join = help.findViewById(R.id.help_topic_join);
        assertEquals(help.getString(R.string.help_join_title),
                ((TextView) join.findViewById(R.id.help_topic_title)).getText().toString());
        // A header click expands a collapsed topic, and a second click collapses it again.
        join.findViewById(R.id.help_topic_header).performClick();
        assertEquals(View.VISIBLE, join.findViewById(R.id.help_topic_detail).getVisibility());
        join.findViewById(R.id.help_topic_header).performClick();
        assertEquals(View.GONE, join.findViewById(R.id.help_topic_detail).getVisibility());
    }

    @Test
    public void aboutShowsLinksDeviceModelAndStartsIntroAgain() throws Exception {
        // The app hides the drawer's about entry on every header refresh; its click still opens the screen.
        assertEquals(View.GONE, main.findViewById(R.id.menu_about).getVisibility());
        ReportActivity about = (ReportActivity) Host.fromDrawer(main, R.id.menu_about);
        // The device line is the label, a space, and the model string.
        assertEquals(about.getString(R.string.device_model_label) + " " + DeviceInfo.getDeviceModel(),
                ((TextView) about.findViewById(R.id.report_device_info)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.report_feedback_link).getVisibility());
        // The feedback link shows and the support link is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.report_support_link).getVisibility());

        about.findViewById(R.id.report_feedback_link).performClick();
        assertTrue(Host.next(about) instanceof ForumActivity);
        about.findViewById(R.id.report_howto_link).performClick();
        assertTrue(Host.next(about) instanceof IntroActivity);
    }
}
