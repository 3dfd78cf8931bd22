/*
 * Static pass-throughs to MotionEvent pointer accessors, plus a bitmask source check.
 */
package app.core;

import android.view.MotionEvent;

public final class MotionEventCompat {

    @Deprecated
    public static int getActionIndex(MotionEvent motionEvent) {
        return motionEvent.getActionIndex();
    }

    @Deprecated
    public static int findPointerIndex(MotionEvent motionEvent, int i) {
        return motionEvent.findPointerIndex(i);
    }

    @Deprecated
    public static int getPointerId(MotionEvent motionEvent, int i) {
        return motionEvent.getPointerId(i);
    }

    @Deprecated
    public static float getX(MotionEvent motionEvent, int i) {
        return motionEvent.getX(i);
    }

    public static boolean isFromSource(MotionEvent event, int source) {
        // Every bit of source must be set in the event's source, not just one; an event source of
        // 0x3 matches 0x1 and 0x3, but an event source of 0x1 does not match 0x3.
        return (event.getSource() & source) == source;
    }
}
