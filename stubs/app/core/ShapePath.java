// Stand-in for the design library's ShapePath: an edge or corner outline from (startX, startY) to
// (endX, endY) as a list of line operations, added to a Path through a transform.
package app.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ShapePath {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    /** The points the outline runs through, in order. */
    final List<PointF> operations = new ArrayList<>();

    /** Adds the outline's lines to the path, each point mapped by the transform. */
    public void applyToPath(Matrix transform, Path path) {
        float[] point = new float[2];
        for (PointF operation : operations) {
            point[0] = operation.x;
            point[1] = operation.y;
            transform.mapPoints(point);
            // Only straight lines are added here, while the library's ShapePath also records arcs.
            path.lineTo(point[0], point[1]);
        }
    }
}
