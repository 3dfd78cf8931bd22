/*
 * Builds a grid in code. Its adapter draws one cell per factory key, and its click handler turns
 * the chosen key into result extras. Both paths go through icon(), which asks the factory for a
 * preset icon with the caller's colour and title. The cell shown and the values returned therefore
 * come from the same kind of factory call.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The icon picker of the entry edit screen: a grid of the icons LetterIconFactory knows, drawn
 * with the given "color" and "title", each over the service's name or the keyword. A pick hands
 * back its "type" (1 login, 2 card), "title", "url", "style" and "color"; a known service gives
 * its own name, site and colour. Leaving it without a choice returns RESULT_CANCELED.
 */
public class IconPickerActivity extends Activity {
    private LetterIconFactory factory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_icon_picker_title);
        factory = new LetterIconFactory(this);
        GridView grid = new GridView(this);
        // 64 dp converted to pixels, for example 128 at density 2.0. The same size sets the column
        // width and the image height, so each image area is square.
        final int size = (int) (64 * getResources().getDisplayMetrics().density);
        grid.setColumnWidth(size);
        // AUTO_FIT places as many columns of that width as the grid's width allows.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return factory.keys.size();
            }

            @Override
            public Object getItem(int position) {
                return factory.keys.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled view is reused as it is; only a null one gets new children. The code
                // below relies on their order: the image at index 0, the text at index 1.
                LinearLayout cell = (LinearLayout) view;
                if (cell == null) {
                    cell = new LinearLayout(IconPickerActivity.this);
                    cell.setOrientation(LinearLayout.VERTICAL);
                    cell.addView(new ImageView(IconPickerActivity.this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
                    // Two lines for every word keep the cells of a row the same height.
                    TextView word = new TextView(IconPickerActivity.this);
                    word.setGravity(Gravity.CENTER_HORIZONTAL);
                    word.setLines(2);
                    word.setTextSize(12);
                    word.setTextColor(Color.BLACK);
                    cell.addView(word);
                }
                LetterIconFactory.IconResult icon = icon(position);
                ImageView image = (ImageView) cell.getChildAt(0);
                image.setImageDrawable(icon.drawable);
                // The key doubles as the image's accessibility description.
                image.setContentDescription(factory.keys.get(position));
                // A known service shows its name, any other key the keyword itself.
                ((TextView) cell.getChildAt(1)).setText("".equals(icon.website) ? factory.keys.get(position) : icon.text);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LetterIconFactory.IconResult icon = icon(position);
                // Only a known service has a site ("" otherwise); its name replaces the title.
                boolean service = !"".equals(icon.website);
                Intent result = new Intent();
                result.putExtra("type", icon.type);
                // Any other pick keeps the title the caller passed in, which is null when no
                // "title" extra was given.
                result.putExtra("title", service ? icon.text : getIntent().getStringExtra("title"));
                result.putExtra("url", icon.website);
                result.putExtra("style", icon.key);
                result.putExtra("color", icon.color);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(grid);
    }

    private LetterIconFactory.IconResult icon(int position) {
        Intent intent = getIntent();
        // The icon is rebuilt on every bind and every click; nothing is cached.
        return factory.createPresetIcon(factory.keys.get(position), intent.getStringExtra("color"),
                intent.getStringExtra("title"));
    }
}
