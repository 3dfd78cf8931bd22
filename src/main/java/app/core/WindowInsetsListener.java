/*
 * Callback that receives a view's window insets and returns insets.
 */
package app.core;

import android.view.View;
import android.view.WindowInsets;

public abstract interface WindowInsetsListener<T> {
    public abstract WindowInsets onApplyInsets (View view, WindowInsets insets);
}
