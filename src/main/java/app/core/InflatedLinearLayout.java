/*
 * LinearLayout that, when built from XML attributes, inflates the view_automatic_scroll_bar layout
 * into itself, so that layout's views become its children.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class InflatedLinearLayout extends LinearLayout {
    public InflatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_automatic_scroll_bar, this);
    }
}
