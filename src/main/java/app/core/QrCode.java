/*
 * Holds a recovery code's text together with its rendered picture and creation time. encode turns
 * text into a 600-pixel square bitmap, which the caller stores in image. getContentValues then
 * writes that bitmap as a PNG under the public pictures folder and returns the MediaStore columns
 * that describe it. decode hands reading back to QrCodeDecoder.
 */
package app.core;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A recovery code and its picture: the QR code of the text, and the file the gallery keeps it in.
 */
final class QrCode {

    /** Side of the QR code in pixels. */
    private static final int SIZE = 600;

    final String data;
    /**
     * Fixed when the object is made, so every getFileName call and the DATE_TAKEN column agree on
     * one timestamp.
     */
    final Date creationDate = new Date();
    /**
     * Must be set before getContentValues, which compresses it.
     */
    Bitmap image;

    QrCode(String data) {
        this.data = data;
    }

    String getFileName() {
        // Uses the default locale and time zone; a code made at 14:05:09 gets a name ending in
        // _140509.png.
        return "recovery_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(creationDate) + ".png";
    }

    /** Writes the picture to the pictures folder and describes it for the gallery. */
    ContentValues getContentValues() throws QrCodeException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, getFileName());
        // Runs after the File object is made but before the stream opens; if the folder still
        // cannot be made, opening the stream fails and becomes QrCodeException.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored; a false return means nothing
            // usable was written.
            if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new QrCodeException();
            }
        } catch (IOException e) {
            throw new QrCodeException();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, getFileName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getFileName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, creationDate.getTime());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return values;
    }

    /** The QR code of the text, black on white. */
    static Bitmap encode(String data) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, SIZE, SIZE);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major: the pixel at x=5, y=2 lands at index 2*600+5 = 1205.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }

    /** The text of the code in the picture, "" when none is found. */
    static String decode(Bitmap bitmap) {
        return QrCodeDecoder.decodeBitmap(bitmap);
    }

    /** The picture could not be written. */
    static final class QrCodeException extends Exception {
    }
}
