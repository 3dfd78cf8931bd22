/*
 * Intro screen showing a pager whose pages and page count come from IntroPages. The toolbar layout
 * depends on whether session records are corrupt: in that case navigation and the skip item are
 * shown, and otherwise navigation and the close item are hidden. A page listener shows the finish
 * button only on the last page while records are corrupt. Finishing, whether from the button or
 * from the toolbar's skip or done item, marks the guide as seen and opens ActivityMain. A page
 * indicator bound to the pager is coloured from resources.
 */
package app.core;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.telteno.key.mainscreens.ActivityMain;

import java.util.ArrayList;

public class IntroActivity extends BaseActivity
{
    // region Fields
    private Button skipButton;
    /**
     * Kept in a field so the page listener can read the page count.
     */
    private IntroPagerAdapter adapter;
    private PagerView pager;
    // endregion

    // region Nested types
    final class IntroPagerAdapter extends PagerAdapterBase
    {
        // region Fields
        private IntroActivity activity;
        // endregion

        // region Construction
        public IntroPagerAdapter(FragmentManagerHelper fragmentManager)
        {
            super(fragmentManager);
            activity = IntroActivity.this;
        }
        // endregion

        // region PagerAdapterBase overrides
        @Override
        public Fragment getItem(int i)
        {
            // Page i is delegated to IntroPages, which also fixes the count below.
            return IntroPages.getPage(i);
        }

        @Override
        public int getCount()
        {
            return IntroPages.getCount();
        }
        // endregion
    }
    // endregion

    // region BaseActivity overrides
    @Override
    public int getLayoutResId()
    {
        return R.layout.intro_screen_content;
    }

    @Override
    public void setupViews()
    {
        boolean corrupt = AppSession.getInstance().isRecordsCorrupt();
        if (corrupt)
        {
            // Corrupt records: navigation and the skip item are shown, while the spinner and done
            // item are hidden.
            getToolbar().showNavigation();
            findViewById(R.id.toolbar_spinner).setVisibility(View.GONE);
            findViewById(R.id.toolbar_skip).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_done).setVisibility(View.GONE);
        }
        else
        {
            getToolbar().hideNavigation();
            findViewById(R.id.toolbar_close).setVisibility(View.GONE);
        }

        pager = findViewById(R.id.intro_pager);
        skipButton = findViewById(R.id.button_finish);
        adapter = new IntroPagerAdapter(getFragmentManagerHelper());
        pager.setAdapter(adapter);
        // Captured so the anonymous listeners below can reach this activity's fields.
        final IntroActivity intro = this;
        PagerView.OnPageChangeListener pageChangeListener = new PagerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // The button is shown only on the last page
                IntroPagerAdapter adapter = intro.adapter;
                // Example: with 4 pages, position 3 shows the button only when records are
                // corrupt, and positions 0 to 2 always hide it. INVISIBLE keeps the button's space
                // in the layout.
                if (position == (adapter.getCount() - 1) && AppSession.getInstance().isRecordsCorrupt())
                {
                    intro.skipButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    intro.skipButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        };
        // The pager's listener list can be null, so it is created before the first add.
        if (pager.pageChangeListeners == null)
        {
            pager.pageChangeListeners = new ArrayList<>();
        }
        pager.pageChangeListeners.add(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Stores the "user_guide" marker as "seen" before leaving for the main screen.
                PreferenceStore.putString("user_guide", "seen");
                Intent intent = new Intent(intro, ActivityMain.class);
                startActivity(intent);
                intro.finish();
            }
        });
        // The toolbar's skip and done items finish the intro as the button does; close goes back.
        View.OnClickListener finishIntro = new View.OnClickListener() {
            public void onClick(View v)
            {
                // Reuses the finish button's own click listener, so every finish path runs the
                // same code.
                intro.skipButton.performClick();
            }
        };
        findViewById(R.id.toolbar_skip).setOnClickListener(finishIntro);
        findViewById(R.id.toolbar_done).setOnClickListener(finishIntro);
        findViewById(R.id.toolbar_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Close acts exactly as the back key.
                intro.onBackPressed();
            }
        });

        PageIndicator indicator = findViewById(R.id.toolbar_pageindicator);
        // The indicator follows the pager's current page; its outline uses pigletColor and its
        // fill uses the primary colour.
        indicator.setViewPager(pager);
        int outlineColor = ColorResolver.getColor(this, R.color.pigletColor);
        indicator.setStrokeColor(outlineColor);
        int primaryColor = ColorResolver.getColor(this, R.color.colorPrimary);
        indicator.setFillColor(primaryColor);
    }

    @Override
    public String getTitleText()
    {
        return null;
    }
    // endregion
}
