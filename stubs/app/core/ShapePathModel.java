// Stand-in for the design library's ShapePathModel: the treatment of each of a shape's four
// corners. The plain treatment is a sharp corner: it adds nothing to the outline.
package app.core;

public class ShapePathModel {
    public static class CornerTreatments {
        public CornerTreatment topCorner = new CornerTreatment();
        public CornerTreatment rightCorner = new CornerTreatment();
        public CornerTreatment bottomCorner = new CornerTreatment();
        public CornerTreatment leftCorner = new CornerTreatment();
    }

    public static class CornerTreatment {
        /** Adds the corner's outline over the given length to out; a sharp corner has none. */
        public void applyTo(float length, float interpolation, ShapePath out) {
        }
    }
}
