/*
 * Turns a bitmap into its ARGB pixel array, binarizes it and asks ZXing's MultiFormatReader for
 * any barcode, returning the text or "". calculateInSampleSize gives the BitmapFactory
 * downsampling factor for a picture whose bounds were read first.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Reads the recovery code from a picture of its QR code (through MultiFormatReader).
 */
final class QrCodeDecoder {

    /** Longest side, in pixels, a picture is decoded at. */
    private static final int MAX_SIDE = 1024;

    /** The recovery code text. */
    final String payload;

    QrCodeDecoder(String text) {
        this.payload = text;
    }

    /** The power of two that brings the picture bounds in options down to MAX_SIDE. */
    static int calculateInSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        // Doubles until both sides fit: for 4000x3000 it goes 1, then 2 (2000), then 4 (1000x750),
        // so 4 is returned; bounds of 0 or below give 1.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** The text of the code in the bitmap, "" when none is found. */
    static String decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, read with a stride equal to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // Null hints let the reader try every format it supports, not only QR.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), null).getText();
        } catch (NotFoundException e) {
            return "";
        }
    }

    /** The picture holds no readable code. */
    static final class DecodeException extends Exception {
    }
}
