package app.core;

/**
 * Keeps a size value alongside the coordinates passed to the superclass.
 */
public final class u72a extends ue1a {
    public final float ˊ;

    public u72a(float x, float y, float size) {
        super(x, y);
        this.ˊ = size;
    }
}
