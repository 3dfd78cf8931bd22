/*
 * Does all its work in onCreate and finishes at once, so no screen is shown: one captured frame is
 * decoded and the result is set before finish.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * The recovery code scanner: reads the code in the camera's frame (QrCodeDecoder) and returns its
 * text as the result's data URI. With nothing in front of the camera it cancels with no data; a
 * frame without a code cancels with an empty result, which MasterPasswordActivity reports.
 */
public class QrScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_qr_scanner_title);
        Bitmap frame = CameraPreview.capture();
        if (frame == null) {
            setResult(RESULT_CANCELED);
        } else {
            String text = QrCodeDecoder.decodeBitmap(frame);
            if (text.isEmpty()) {
                setResult(RESULT_CANCELED, new Intent());
            } else {
                // Uri.parse keeps the string as given, so the caller can recover the exact text
                // with getData().toString().
                setResult(RESULT_OK, new Intent().setData(Uri.parse(text)));
            }
        }
        finish();
    }
}
