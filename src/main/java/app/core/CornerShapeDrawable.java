/*
 * Builds and fills a closed outline over the drawing area. Each side gets a transform that places
 * an edge path at one corner of the rectangle. The gap between one edge's end and the next edge's
 * start is filled by the matching corner treatment from the model. draw and getTransparentRegion
 * both rebuild the outline into the shared path through buildScaledPath, so the scratch fields are
 * overwritten on each call. Tint, color filter, alpha, stroke and an optional shadow go into one
 * reused paint. Without a model, the whole canvas is filled as a rectangle.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public final class CornerShapeDrawable extends Drawable implements TintAwareDrawable {
    private final Paint fillPaint = new Paint();
    /**
     * One matrix per corner index. Each places that side's edge path with its origin at the corner
     * point, and both loops of buildCornerPath use it.
     */
    private final Matrix[] edgeTransforms = new Matrix[4];
    /**
     * One matrix per corner index. Each places the corner treatment at the mapped end of that
     * side's edge, rotated to the direction of the side that starts at the corner.
     */
    private final Matrix[] cornerTransforms = new Matrix[4];
    private final ShapePath[] edges = new ShapePath[4];
    private final Matrix scaleMatrix = new Matrix();
    private final Path path = new Path();
    private final PointF tempPoint = new PointF();
    private final ShapePath tempEdge = new ShapePath();
    private final Region boundsRegion = new Region();
    private final Region pathRegion = new Region();
    /**
     * Scratch arrays for Matrix.mapPoints, which maps in place: A holds an edge end and B holds
     * the next edge's start.
     */
    private final float[] tempPointsA = new float[2];
    private final float[] tempPointsB = new float[2];
    /**
     * Corner treatments for corner indices 0 to 3, in the order top, right, bottom, left. When
     * this is null, draw fills a plain rectangle and buildCornerPath leaves an empty path.
     */
    private ShapePathModel.CornerTreatments shapeAppearance = null;
    private PorterDuffColorFilter tintColorFilter;
    /** Set through setColorFilter; when not null it is drawn in place of the tint filter. */
    private ColorFilter colorFilter;
    public boolean shadowEnabled = false;
    private boolean initialized = false;
    /**
     * Passed to each corner treatment as its interpolation when the path is built.
     */
    public float interpolation = 1.0F;
    private int shadowColor = 0xFF000000;
    private int shadowOffset = 5;
    private int shadowRadius = 10;
    private int alpha = 255;
    /**
     * Uniform factor applied about the center after the outline is built; a value of 1 skips the
     * transform.
     */
    private float scale = 1.0F;
    public float strokeWidth = 0.0F;
    public Paint.Style paintStyle = Paint.Style.FILL_AND_STROKE;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    private ColorStateList tintList = null;

    public CornerShapeDrawable() {
        this(null);
    }

    public CornerShapeDrawable(ShapePathModel.CornerTreatments model) {
        shapeAppearance = model;

        for (int corner = 0; corner < 4; corner++) {
            edgeTransforms[corner] = new Matrix();
            cornerTransforms[corner] = new Matrix();
            edges[corner] = new ShapePath();
        }
    }

    public final void setTintList(ColorStateList tint) {
        tintList = tint;
        updateTintFilter();
        invalidateSelf();
    }

    public final void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        updateTintFilter();
        invalidateSelf();
    }

    /**
     * Wraps the single color in a state list, so the tint is the same for every state.
     */
    public final void setTint(int tintColor) {
        setTintList(ColorStateList.valueOf(tintColor));
    }

    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    public final void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    /**
     * Returns the bounds minus the area the outline covers, held in the reused boundsRegion field,
     * so the returned object changes on the next call. Here the outline is sized from the bounds,
     * while draw sizes it from the canvas.
     */
    public final android.graphics.Region getTransparentRegion() {
        Rect bounds = getBounds();
        this.boundsRegion.set(bounds);
        buildScaledPath(bounds.width(), bounds.height(), path);
        this.pathRegion.setPath(path, boundsRegion);
        this.boundsRegion.op(pathRegion, Region.Op.DIFFERENCE);
        return boundsRegion;
    }

    @Override
    public final void draw(Canvas canvas) {
        // An explicit color filter takes priority over the tint filter. Both may be null, in which
        // case drawing happens without a filter.
        fillPaint.setColorFilter(colorFilter != null ? colorFilter : tintColorFilter);
        int originalAlpha = fillPaint.getAlpha();
        // Scales the paint's own alpha by this drawable's 0..255 alpha. Adding alpha >>> 7 turns
        // 255 into 256, so the shift by 8 keeps full alpha exact. With paint alpha 255: alpha 255
        // gives 255, 128 gives 255*129>>>8 = 128, and 0 gives 0.
        fillPaint.setAlpha(originalAlpha * (alpha + (alpha >>> 7)) >>> 8);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(paintStyle);

        // The shadow falls straight down by shadowOffset pixels with shadowRadius blur. When the
        // flag is off, any earlier shadow layer is removed from the shared paint.
        if (shadowOffset > 0 && shadowEnabled) {
            fillPaint.setShadowLayer(this.shadowRadius, 0, this.shadowOffset, this.shadowColor);
        } else {
            fillPaint.clearShadowLayer();
        }

        if (shapeAppearance != null) {
            buildScaledPath(canvas.getWidth(), canvas.getHeight(), path);
            canvas.drawPath(path, this.fillPaint);
        } else {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), this.fillPaint);
        }

        // Restores the paint alpha so the next draw scales from the same base instead of
        // compounding.
        fillPaint.setAlpha(originalAlpha);
    }

    /**
     * Works in two passes. The first sets every side and corner transform. The second walks the
     * sides 0 to 3, appending each edge and then the corner treatment that bridges to the next
     * edge, and finally closes the path.
     */
    private void buildCornerPath(int w, int h, Path path) {
        path.rewind();

        if (shapeAppearance == null) {
            return;
        }

        // After the calls below, tempPoint holds this corner's own point. The edge transform turns
        // the previous side's direction by a quarter turn (1.5707964 is pi/2). For w=100, h=50 and
        // corner 1 at (100,0), the previous side 0 runs at angle 0, so the edge is rotated 90
        // degrees.
        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            setCornerPoint(cornerIndex, w, h, this.tempPoint);
            setCornerPoint((cornerIndex - 1 + 4) % 4, w, h, this.tempPoint);
            setCornerPoint((cornerIndex + 1) % 4, w, h, this.tempPoint);
            setCornerPoint(cornerIndex, w, h, this.tempPoint);
            float edgeAngle = getEdgeAngle((cornerIndex - 1 + 4) % 4, w, h);
            edgeAngle += 1.5707964F;

            edgeTransforms[cornerIndex].reset();
            edgeTransforms[cornerIndex].setTranslate(this.tempPoint.x, tempPoint.y);
            edgeTransforms[cornerIndex].preRotate((float) Math.toDegrees((double) edgeAngle));
            // The mapped end of this edge becomes the origin of this corner's treatment.
            this.tempPointsA[0] = edges[cornerIndex].endX;
            this.tempPointsA[1] = edges[cornerIndex].endY;
            edgeTransforms[cornerIndex].mapPoints(this.tempPointsA);
            edgeAngle = getEdgeAngle(cornerIndex, w, h);

            cornerTransforms[cornerIndex].reset();
            cornerTransforms[cornerIndex].setTranslate(this.tempPointsA[0], this.tempPointsA[1]);
            cornerTransforms[cornerIndex].preRotate((float) Math.toDegrees((double) edgeAngle));
        }

        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            tempPointsA[0] = 0.0F;
            tempPointsA[1] = 0.0F;
            edgeTransforms[cornerIndex].mapPoints(this.tempPointsA);

            // Sides are joined by straight lines from wherever the previous corner treatment ended
            // to the next edge's mapped origin.
            if (cornerIndex == 0) {
                path.moveTo(this.tempPointsA[0], this.tempPointsA[1]);
            } else {
                path.lineTo(this.tempPointsA[0], this.tempPointsA[1]);
            }

            edges[cornerIndex].applyToPath(edgeTransforms[cornerIndex], path);
            int next = (cornerIndex + 1) % 4;
            this.tempPointsA[0] = edges[cornerIndex].endX;
            this.tempPointsA[1] = edges[cornerIndex].endY;
            edgeTransforms[cornerIndex].mapPoints(this.tempPointsA);
            tempPointsB[0] = 0.0F;
            tempPointsB[1] = 0.0F;
            edgeTransforms[next].mapPoints(this.tempPointsB);
            // Straight-line distance from this edge's end to the next edge's start; the corner
            // treatment is built to span it.
            float gap = (float) Math.hypot(this.tempPointsA[0] - this.tempPointsB[0], this.tempPointsA[1] - this.tempPointsB[1]);
            // tempEdge is cleared before reuse so operations from the previous corner do not carry
            // over.
            ShapePath edge = this.tempEdge;
            edge.startX = 0.0F;
            edge.startY = 0.0F;
            edge.endX = 0.0F;
            edge.endY = 0.0F;
            edge.operations.clear();
            ShapePathModel.CornerTreatment corner;

            switch (cornerIndex) {
                case 1:
                    corner = shapeAppearance.rightCorner;
                    break;
                case 2:
                    corner = shapeAppearance.bottomCorner;
                    break;
                case 3:
                    corner = shapeAppearance.leftCorner;
                    break;
                default:
                    corner = shapeAppearance.topCorner;
                    break;
            }

            //noinspection SuspiciousNameCombination
            corner.applyTo(gap, interpolation, this.tempEdge);
            this.tempEdge.applyToPath(cornerTransforms[cornerIndex], path);
        }

        path.close();
    }

    /**
     * Corner indices run clockwise in screen coordinates: 0 is top left (0,0), 1 top right (w,0),
     * 2 bottom right (w,h), 3 bottom left (0,h). Any other index falls to the top left.
     */
    private static void setCornerPoint(int corner, int w, int h, PointF output) {
        switch (corner) {
            case 1:
                output.set(w, 0.0F);
                return;
            case 2:
                output.set(w, h);
                return;
            case 3:
                output.set(0.0F, h);
                return;
            default:
                output.set(0.0F, 0.0F);
                return;
        }
    }

    /**
     * Returns the angle in radians of the side from corner i to corner i+1, using atan2 of the
     * difference. For w=100, h=50, side 1 runs from (100,0) to (100,50), giving pi/2.
     */
    private float getEdgeAngle(int i, int w, int h) {
        int nextCornerIndex = (i + 1) % 4;
        setCornerPoint(i, w, h, this.tempPoint);
        float x = this.tempPoint.x;
        float y = this.tempPoint.y;
        setCornerPoint(nextCornerIndex, w, h, this.tempPoint);
        float x1 = this.tempPoint.x;
        return (float) Math.atan2(this.tempPoint.y - y, x1 - x);
    }

    private void buildScaledPath(int w, int h, Path path) {
        buildCornerPath(w, h, path);

        if (scale == 1.0F) {
            return;
        }

        this.scaleMatrix.reset();
        // The pivot uses integer division, so for odd sizes the center is rounded down; for
        // example, w=101 gives 50.
        this.scaleMatrix.setScale(this.scale, this.scale, w / 2, h / 2);
        path.transform(this.scaleMatrix);
    }

    /**
     * Resolves the tint for the drawable's current state, using 0 when the list has no match. If
     * either the list or the mode is missing, the tint filter is removed.
     */
    private void updateTintFilter() {
        if (tintList != null && tintMode != null) {
            int color = tintList.getColorForState(getState(), 0);
            this.tintColorFilter = new PorterDuffColorFilter(color, this.tintMode);
        } else {
            this.tintColorFilter = null;
        }
    }
}
