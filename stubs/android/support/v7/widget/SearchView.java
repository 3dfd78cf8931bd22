// Stand-in for the support library's SearchView: the framework SearchView, whose query field and
// its frame carry the app's ids search_src_text and search_plate.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

/**
 * Extends the framework SearchView here, while the support library's SearchView extends
 * LinearLayoutCompat.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View field = findField(this);
        field.setId(app.core.R.id.search_src_text);
        ((View) field.getParent()).setId(app.core.R.id.search_plate);
    }

    private static View findField(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AutoCompleteTextView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findField((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
