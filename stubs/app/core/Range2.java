// Stand-in for the barcode library's result point, under the name the RSS finder pattern copy
// (DecodeHints) uses: the served com.google.zxing.ResultPoint.
package app.core;

import com.google.zxing.ResultPoint;

public class Range2 extends ResultPoint {
    public Range2(float x, float y) {
        super(x, y);
    }
}
