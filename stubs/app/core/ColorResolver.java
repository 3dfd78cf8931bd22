// Stand-in for the support library's ContextCompat: colours, drawables and permission checks
// answered by the framework Context.
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The Context calls used here need API 23, whereas ContextCompat also serves older versions.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
