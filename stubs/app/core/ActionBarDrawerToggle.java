// Stand-in for the support library's ActionBarDrawerToggle: the action bar's home button shows a
// three-bar drawer icon and opens or closes the start drawer of a NavDrawerLayout.
package app.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements NavDrawerLayout.DrawerListener {
    public final DrawerToggleDelegate delegate;
    /** Shown on the home button while the drawer indicator is off. */
    public Drawable homeAsUpIndicator;
    public boolean drawerIndicatorEnabled = true;
    private final NavDrawerLayout drawerLayout;
    private final Drawable drawerIcon;

    public ActionBarDrawerToggle(Activity activity, NavDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        delegate = new DrawerToggleDelegate(activity);
        homeAsUpIndicator = delegate.getThemeUpIndicator();
        // A fixed three-bar icon is used. The support library's toggle uses a DrawerArrowDrawable
        // that turns into an arrow as the drawer slides.
        drawerIcon = new BarsDrawable(activity.getResources().getDisplayMetrics().density);
    }

    /** Puts the icon for the current indicator setting on the home button. */
    public void syncState() {
        delegate.setActionBarUpIndicator(drawerIndicatorEnabled ? drawerIcon : homeAsUpIndicator);
    }

    public void toggle() {
        View drawer = drawerLayout.findDrawerWithGravity(Gravity.START);
        if (NavDrawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer();
        }
    }

    /**
     * Does nothing here, whereas the support library's toggle moves its icon to the arrow position
     * and sets the close description when the drawer opens.
     */
    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerClosed() {
    }

    /** Three white bars, 24dp square. */
    private static final class BarsDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        BarsDrawable(float density) {
            size = (int) (24 * density);
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float unit = b.height() / 8f;
            for (int i = 0; i < 3; i++) {
                float top = b.top + unit * (1.5f + 2 * i);
                canvas.drawRect(b.left + unit, top, b.right - unit, top + unit, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
