/*
 * Recovers the master password from a recovery QR code that the user loads from a gallery image or
 * reads with a scanner screen. A button tap checks the needed permission and, if it is missing,
 * requests it; the permission result then resumes the same flow. Both sources end in
 * onActivityResult, which turns the QR text into a key-derivation password and a ciphertext,
 * derives a key with the salt kept in preferences, and decrypts asynchronously. A non-empty
 * decrypted result opens the recovered-password screen, and that screen's result is passed back to
 * this activity's caller, which then finishes.
 */
package app.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.pojo.Blob;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * Screen content, title and auto-lock behaviour come from the overridden AutoLockActivity hooks
 * below.
 */
public class MasterPasswordActivity extends AutoLockActivity {

    // Request codes, each must be a unique number
    private final int galleryRequest = 1;
    private final int cameraRequest = 2;
    /**
     * Used for the recovered-password screen; its result is forwarded to this activity's caller
     * rather than processed here.
     */
    private final int resultRequest = 3;
    /**
     * The two permission codes also tell checkPermissionAndOpen and onRequestPermissionsResult
     * which screen to open once access is granted.
     */
    private final int storageRequest = 4;
    private final int cameraPermissionRequest = 5;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_qrcodereader;
    }

    @Override
    protected final String getTitleText() {
        return "Qr Code Reader View";
    }

    @Override
    protected final void setupViews() {
        ((TextView) findViewById(R.id.qr_code_help_instructions)).setTextColor(0xFF3C3C3C);

        // Captured so the anonymous listeners can call back into this activity.
        final MasterPasswordActivity activity = this;

        findViewById(R.id.load_image_btn).setOnClickListener(new View.OnClickListener() {

            // On click open gallery
            @Override
            public void onClick(View v) {
                activity.checkPermissionAndOpen(Manifest.permission.READ_EXTERNAL_STORAGE, storageRequest);
            }

        });

        // Open camera, optional one, appear only if there is camera
        final Button cameraButton = (Button) findViewById(R.id.open_camera_btn);
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.checkPermissionAndOpen(Manifest.permission.CAMERA, cameraPermissionRequest);
            }

        });

        PackageManager packageManager = getPackageManager();
        // True if any one of the three checks reports a camera.
        boolean hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || Camera.getNumberOfCameras() > 0;

        /*
         Set cameraButton to visible if camera is available in the device
        */
        if (hasCamera) {
            // Only ever made visible here, so without a camera the button keeps the visibility set
            // in the layout.
            cameraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the gallery or the scanner if the permission is granted, otherwise asks for it.
     */
    private void checkPermissionAndOpen(final String permission, final Integer requestCode) {
        // The permission check goes through ColorResolver and compares against PERMISSION_GRANTED.
        if (ColorResolver.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode.intValue() == storageRequest) {
                openGallery();
            }

            if (requestCode.intValue() == cameraPermissionRequest) {
                Intent i = new Intent(this, QrScannerActivity.class);
                // The scanner is started with cameraRequest, not the permission code, so its
                // result reaches the cameraRequest case of onActivityResult.
                startActivityForResult(i, cameraRequest);
            }
        } else {
            //Ask for permission
            // Post an event to ensure alert shows up
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The code sent here, 4 or 5, is the one onRequestPermissionsResult switches
                    // on.
                    ActivityNavigator.requestPermissions(MasterPasswordActivity.this, new String[]{permission}, requestCode.intValue());
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is handled as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Permission should be granted, let's check it and continue
            if (ColorResolver.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                // Codes other than storage and camera match no case, so nothing is opened.
                switch (requestCode) {
                    case storageRequest:
                        openGallery();
                        break;
                    case cameraPermissionRequest:
                        Intent intent = new Intent(this, QrScannerActivity.class);
                        startActivityForResult(intent, cameraRequest);
                }
            } else {
                // Storage requests get the storage message; any other code gets the camera
                // message.
                showErrorSnackbar(findViewById(R.id.master_password_root), getString(requestCode == storageRequest ? R.string.storage_permission_error : R.string.camera_permission_error), 3000);
            }
        } else {
            showErrorSnackbar(findViewById(R.id.master_password_root), getString(requestCode == storageRequest ? R.string.storage_permission_error : R.string.camera_permission_error), 3000);
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // If no app can pick images, nothing is started and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, galleryRequest);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Stop receiving bus events
        BusProvider.getInstance().unregister(this);

        // A result without an intent, such as a cancel that returns no data, is dropped silently.
        if (data == null) {
            return;
        }

        // The result code is folded into the logged code, so a cancel (0) logs "DECODE0".
        if (resultCode != RESULT_OK && data != null) {
            Analytics.logEvent("recovery-code", new AuthError("error-recovery-code", "DECODE" + String.valueOf(resultCode),
                    AuthError.ErrorType.OTHER, "Loading failed."));
            showErrorSnackbar(findViewById(R.id.master_password_root), getString(R.string.recovery_code_error_message), 3000);
            return;
        }
        String qrCodeResult = "";

        switch (requestCode) {
            case galleryRequest:

                try {
                    Uri uri = data.getData();
                    String filepath;
                    if (uri == null) {
                        filepath = null;
                    } else {
                        // Resolves the picked URI to a file path through the DATA column; without
                        // a cursor the URI path is used as is.
                        Cursor cursor = this.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // On an empty cursor the getString call throws
                            // CursorIndexOutOfBoundsException, which is caught below.
                            cursor.moveToFirst();
                            filepath = cursor.getString(column_index);
                        } else {
                            filepath = uri.getPath();
                        }
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // First pass reads only the image dimensions, so inSampleSize can be chosen
                    // before the full decode.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(filepath, options);
                    options.inSampleSize = QrCodeDecoder.calculateInSampleSize(options);
                    options.inJustDecodeBounds = false;

                    Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

                    // A null bitmap means the file could not be decoded as an image.
                    if (bitmap == null) {
                        throw new QrCodeDecoder.DecodeException();
                    }

                    String decodedText = QrCodeDecoder.decodeBitmap(bitmap);

                    // No readable QR content in the image is treated like a decode failure.
                    if (decodedText.equals("")) {
                        throw new QrCodeDecoder.DecodeException();
                    }

                    QrCodeDecoder qrCodeDecoder = new QrCodeDecoder(decodedText);
                    qrCodeResult = qrCodeDecoder.payload;
                } catch (QrCodeDecoder.DecodeException e) {
                    // Here resultCode is always RESULT_OK (-1), so the logged code is "FILE-1".
                    Analytics.logEvent("recovery-code", new AuthError("error-recovery-code", "FILE" + String.valueOf(resultCode),
                            AuthError.ErrorType.OTHER, "Loading from file failed."));
                    showErrorSnackbar(findViewById(R.id.master_password_root), getString(R.string.recovery_code_error_message), 3000);
                    return;
                } catch (CursorIndexOutOfBoundsException e) {
                    Analytics.logEvent("recovery-code", new AuthError("error-recovery-code", "FILE" + String.valueOf(resultCode),
                            AuthError.ErrorType.OTHER, "Loading from file failed."));
                    showErrorSnackbar(findViewById(R.id.master_password_root), getString(R.string.recovery_code_error_message), 3000);
                    return;
                }

                break;
            case cameraRequest:
                // The scanner returns the QR text as the data URI.
                qrCodeResult = data.getData().toString();
                break;
            case resultRequest:
                // Passes the recovered-password screen's result straight back to this activity's
                // caller.
                setResult(RESULT_OK, data);
                finish();
                return;
            default:
                // Any other request code ends here without decrypting anything.
                return;
        }

        AppSession session = AppSession.getInstance();
        final MasterPasswordActivity activity = this;
        ResponseCallback<String> callback = new ResponseCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // A successful decryption that yields an empty string is treated as an invalid
                // recovery code.
                if (!data.isEmpty()) {
                    Analytics.logEvent("recovery-code", null);
                    Intent i = new Intent(activity, MasterPasswordRecoveredActivity.class);
                    // The decrypted master password travels to the next screen as a plain intent
                    // extra.
                    i.putExtra("MASTER_PASSWORD", data);
                    activity.startActivityForResult(i, resultRequest);
                } else {
                    showErrorSnackbar(activity.findViewById(R.id.master_password_root), getString(R.string.invalid_recovery_code_error_message), 3000);
                }
            }

            @Override
            public void onError(String data) {
                Analytics.logEvent("recovery-code", new AuthError("error-recovery-code", "DECRYPT",
                        AuthError.ErrorType.OTHER, "Decrypting failed."));
                showErrorSnackbar(activity.findViewById(R.id.master_password_root), getString(R.string.recovery_code_error_message), 3000);
            }
        };

        // The salt comes from the stored "records" JSON, read as a Blob.
        String records = PreferenceStore.getString("records");
        String salt = new Gson().fromJson(records, Blob.class).getSalt();
        try {
            // The recovery code is "<password part>.<encrypted part>" in URL-safe Base64
            String[] parts = new String(Base64.decode(qrCodeResult.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP)).split("\\.");
            if (parts.length != 2) {
                callback.onError("Encrypted recovery code string does not have a proper delimiter");
                return;
            }
            // A fixed prefix plus the first part forms the derivation password, and the second
            // part is what gets decrypted.
            String password = "RECOVERY_KEY_PREFIX_PLACEHOLDER" + parts[0];
            String cipherText = parts[1];
            // Derivation finishes asynchronously; the decryptor gets the session, the ciphertext
            // and the callback that handles success or error.
            CryptoService.deriveKey(password, salt, new AppSession.KeyDerivedDecryptor(session, cipherText, callback));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            callback.onError(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loginactivity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Action bar onclick events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_login_help:
                Intent intent = new Intent(MasterPasswordActivity.this, HelpActivity.class);
                // The help screen reads "topic" to pick which help page to show.
                intent.putExtra("topic", R.id.webview_help_loginpage);
                this.startActivity(intent);
                break;
            default:
                // Other items are delegated, but true is returned whatever the superclass reports.
                super.onOptionsItemSelected(item);
        }
        return true;
    }

}
