package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The icon picker of the entry edit screen: a grid of the icons LetterIconFactory knows, drawn
 * with the given "color" and "title". A pick hands back its "type" (1 login, 2 card), "title",
 * "url", "style" and "color"; a known service gives its own name, site and colour. Leaving it
 * without a choice returns RESULT_CANCELED.
 */
public class IconPickerActivity extends Activity {
    private LetterIconFactory factory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_icon_picker_title);
        factory = new LetterIconFactory(this);
        GridView grid = new GridView(this);
        final int size = (int) (64 * getResources().getDisplayMetrics().density);
        grid.setColumnWidth(size);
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
                ImageView image = view instanceof ImageView ? (ImageView) view : new ImageView(IconPickerActivity.this);
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setImageDrawable(icon(position).drawable);
                image.setContentDescription(factory.keys.get(position));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LetterIconFactory.IconResult icon = icon(position);
                // Only a known service has a site ("" otherwise); its name replaces the title.
                boolean service = !"".equals(icon.website);
                Intent result = new Intent();
                result.putExtra("type", icon.level);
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
        return factory.createPresetIcon(factory.keys.get(position), intent.getStringExtra("color"),
                intent.getStringExtra("title"));
    }
}
