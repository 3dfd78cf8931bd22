/*
 * Holds the intro slides as a table of resource ids, one row per slide, and creates a new fragment
 * for each slide. getPage passes the row to the fragment as an int array argument. The fragment
 * builds its views in code from that array, and because the data is in the arguments, a recreated
 * fragment can rebuild the same slide.
 */
package app.core;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The intro slides: each page shows a picture, a title and a text.
 */
public final class IntroPages {
    /**
     * Column order matters: index 0 is the drawable, 1 the title string and 2 the text string, as
     * Page reads them.
     */
    private static final int[][] PAGES = {
            {R.drawable.telteno_key, R.string.intro_title_vault, R.string.intro_text_vault},
            {R.drawable.security_z_logo, R.string.intro_title_master, R.string.intro_text_master},
            {R.drawable.ic_kr, R.string.intro_title_devices, R.string.intro_text_devices},
    };

    private IntroPages() {
    }

    public static int getCount() {
        return PAGES.length;
    }

    /**
     * i must lie from 0 to getCount() - 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static Fragment getPage(int i) {
        Page page = new Page();
        Bundle args = new Bundle();
        args.putIntArray("page", PAGES[i]);
        page.setArguments(args);
        return page;
    }

    /** One slide; its picture, title and text come from the "page" argument. */
    public static final class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int[] page = getArguments().getIntArray("page");
            Context context = getActivity();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            // 24 dp in pixels, for example 72 at density 3.0.
            int padding = (int) (24 * getResources().getDisplayMetrics().density);
            root.setPadding(padding, padding, padding, padding);
            ImageView image = new ImageView(context);
            image.setImageResource(page[0]);
            root.addView(image);
            TextView title = new TextView(context);
            title.setText(page[1]);
            title.setTextAppearance(android.R.style.TextAppearance_Material_Title);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
            TextView text = new TextView(context);
            text.setText(page[2]);
            text.setGravity(Gravity.CENTER);
            root.addView(text);
            return root;
        }
    }
}
