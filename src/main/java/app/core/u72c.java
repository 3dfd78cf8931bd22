package app.core;

public final class u72c extends ue1a {
    public final float ˊ;
    public final int ॱ;

    /**
     * A fresh estimate counts as one merged estimate.
     */
    u72c(float x, float y, float size) {
        this(x, y, size, 1);
    }

    private u72c(float x, float y, float size, int count) {
        super(x, y);
        this.ˊ = size;
        this.ॱ = count;
    }

    /**
     * True only when both coordinates lie within size of the stored ones and the sizes differ by
     * at most 1.0 or the stored size. With stored size 3, candidate 5 matches because the
     * difference is 2.
     */
    final boolean ˏ(float size, float y, float x) {
        if (Math.abs(y - this.ˋ) <= size && Math.abs(x - this.ˏ) <= size) {
            float sizeDifference = Math.abs(size - this.ˊ);
            return sizeDifference <= 1.0f || sizeDifference <= this.ˊ;
        }
        return false;
    }

    // Averages this point with a new estimate, weighted by the number of merged estimates
    final u72c ˎ(float y, float x, float size) {
        int combinedCount = this.ॱ + 1;
        float combinedX = (this.ॱ * this.ˏ + x) / combinedCount;
        float combinedY = (this.ॱ * this.ˋ + y) / combinedCount;
        float combinedSize = (this.ॱ * this.ˊ + size) / combinedCount;
        return new u72c(combinedX, combinedY, combinedSize, combinedCount);
    }
}
