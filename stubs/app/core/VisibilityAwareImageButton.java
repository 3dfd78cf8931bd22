// Stand-in for the design library's VisibilityAwareImageButton: the button view whose background
// FloatingActionButtonImpl builds.
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A plain ImageButton that lacks the library class's internalSetVisibility and its tracking of the
 * visibility the user set.
 */
public class VisibilityAwareImageButton extends ImageButton {
    public VisibilityAwareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
