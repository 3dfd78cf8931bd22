/*
 * A ResultPoint that also carries the module size given with it, fixed at construction.
 */
package app.core;

import com.google.zxing.ResultPoint;

/**
 * Keeps a size value alongside the coordinates passed to the superclass.
 */
public final class AlignmentPattern extends ResultPoint {
    public final float estimatedModuleSize;

    public AlignmentPattern(float x, float y, float size) {
        super(x, y);
        this.estimatedModuleSize = size;
    }
}
