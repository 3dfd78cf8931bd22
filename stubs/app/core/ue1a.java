// Stand-in for the barcode library's result point, under the name its finder and alignment
// pattern copies (u72c, u72a) extend: the served com.google.zxing.ResultPoint, with the
// coordinates also in the fields those copies read (x, y).
package app.core;

import com.google.zxing.ResultPoint;

public class ue1a extends ResultPoint {
    final float ˏ;
    final float ˋ;

    public ue1a(float x, float y) {
        super(x, y);
        this.ˏ = x;
        this.ˋ = y;
    }
}
