// Stand-in for the design library's VisibilityAwareImageButton: the button view whose background
// ThemeBase builds.
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ThemeContext extends ImageButton {
    public ThemeContext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
