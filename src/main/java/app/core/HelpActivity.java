/*
 * Supplies the layout and title to BaseActivity, and in setupViews narrows the topic list when a
 * topic is requested.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

/**
 * The help screen: a list of help topics (HelpTopicView rows). Callers may pass the int extra
 * "topic" (the id of a topic row); that topic alone is shown, opened. Without it the whole list
 * is shown.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected void setupViews() {
        int topic = getIntent().getIntExtra("topic", 0);
        ViewGroup topics = (ViewGroup) findViewById(R.id.help_topics);
        // An id of 0, or one not found anywhere under the list, leaves the full list untouched.
        if (topic == 0 || topics.findViewById(topic) == null) {
            return;
        }
        // Only direct children are compared by id, while the earlier findViewById check searched
        // the whole subtree.
        for (int i = 0; i < topics.getChildCount(); i++) {
            View row = topics.getChildAt(i);
            if (row.getId() == topic) {
                // Clicking the header runs its click listener, so the topic opens without separate
                // open logic here.
                row.findViewById(R.id.help_topic_header).performClick();
            } else {
                row.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screen_help_title);
    }
}
