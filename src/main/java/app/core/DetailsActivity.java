/*
 * Shows a QR code once the session is unlocked, draws it onto a white card with its creation date,
 * and offers to save that card to the gallery. Unlocking comes from the typed master password, the
 * fingerprint dialog, or the "mpchanged" extra, which skips the prompt. loadQrCode hands a
 * GetQrCodeTask to CryptoService, and ResultCallback receives the result. The callback sets the
 * qrCode field, which saveQrCodeToGallery later reads, so saving needs a loaded code. Each
 * snackbar this screen shows ends the activity when it is dismissed.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DetailsActivity extends BaseActivity {

    private EditText passwordField;
    private QrCode qrCode;
    private FingerprintDialogFragment fingerprintFragment;

    @Override
    protected final int getLayoutResId() {
        return R.layout.details_layout;
    }

    @Override
    protected final void setupViews() {

        final DetailsActivity activity = this;

        // passwordField is assigned only in this branch, so the password prompt, its button and
        // the fingerprint dialog exist only when the extra is absent or false.
        if (!getIntent().getBooleanExtra("mpchanged", false)) {
            passwordField = findViewById(R.id.details_password);
            Button showQr = findViewById(R.id.details_show_qr);
            showQr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String masterpassword = passwordField.getText().toString();
                    // An empty entry does nothing; the keyboard is hidden only after an unlock
                    // attempt.
                    if (!masterpassword.isEmpty()) {
                        AppSession.getInstance().unlock(masterpassword);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                    }
                }
            });

            if (PasswordCipher.isFingerprintSupported(this)) {
                fingerprintFragment = new FingerprintDialogFragment();
                // The dialog is set to IDLE before it is shown.
                fingerprintFragment.state = FingerprintDialogFragment.State.IDLE;
                fingerprintFragment.show(getFragmentManager(), "fingerprintFragment");
            }
        } else {
            loadQrCode();
        }
    }

    /** The fingerprint dialog's sign-in stands for the master password. */
    void onFingerprintAuthenticated() {
        loadQrCode();
    }

    @Subscribe
    public void onCorrectPassword(BusEvents.LoginSuccessEvent successEvent) {
        loadQrCode();
    }

    public void loadQrCode() {

        // Both panels are hidden while the task runs; onQrCodeLoaded makes the QR panel visible
        // again.
        View faultyPwdView = findViewById(R.id.layout_faulty_passwd);
        faultyPwdView.setVisibility(View.GONE);

        View qrCodePanel = findViewById(R.id.qr_code_panel);
        qrCodePanel.setVisibility(View.GONE);

        AppSession session = AppSession.getInstance();
        ResultCallback resultCallback = new ResultCallback(this);
        // GetQrCodeTask is an inner class of AppSession, so it is built on the session instance;
        // its result or error goes to the ResultCallback.
        CryptoService.run(session.new GetQrCodeTask(resultCallback));
    }

    @Subscribe
    public void onFaultyPassword(RecordEvents.WrongPasswordEvent events) {
        // Clears the wrong entry and marks the field with the error text so the user can type
        // again.
        passwordField.setText("");
        passwordField.setError(getResources().getString(R.string.incorrectpassword));
    }

    @Override
    protected final String getTitleText() {
        return "Qr Code Creator View";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // request code of the storage permission request
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrCodeToGallery();

                } else {
                    showSnackbar(getString(R.string.share_filesave_error), 3000);
                }
                break;
            }
        }
    }

    /**
     * markRecoveryCreated runs only after the insert returns; a QrCodeException or an
     * IllegalArgumentException from the insert ends in the error snackbar instead.
     */
    private void saveQrCodeToGallery() {
        try {
            // The file name is read before the insert so the success message can name the file.
            String name = qrCode.getFileName();
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, qrCode.getContentValues());
            AppSession.getInstance().markRecoveryCreated();
            showSnackbar(getString(R.string.share_filesave_success) + name, 4000);
        } catch (QrCode.QrCodeException | IllegalArgumentException e) {
            showSnackbar(getString(R.string.share_filesave_error), 3000);
        }
    }

    /**
     * Every message closes the activity, because the listener calls finish() once the snackbar is
     * dismissed.
     */
    private void showSnackbar(String message, int duration) {
        DetailsActivity activity = this;
        // The length passed here is 0; the real duration is written into mDuration before show().
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), message, 0);
        View sbview = snackbar.getView();
        TextView textView =  sbview.findViewById(R.id.snackbar_text);
        textView.setTextColor(ColorResolver.getColor(this, R.color.theme_color));
        textView.setMaxLines(6);
        // For example, 3000 is used for errors and 4000 for a successful save.
        snackbar.mDuration = duration;
        snackbar.show();
        Snackbar.SnackbarListener snackbarListener = new Snackbar.SnackbarListener() {
            @Override
            public void onDismissed() {
                activity.finish();
            }
        };
        // The listener list is created on first use, then the finish listener is added after
        // show().
        if (snackbar.mCallbacks == null) {
            snackbar.mCallbacks = new ArrayList<>();
        }
        snackbar.mCallbacks.add(snackbarListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                Intent intent = new Intent(this, HelpActivity.class);
                // Tells HelpActivity which help topic to open.
                intent.putExtra("topic", R.id.help_browser_details);
                startActivity(intent);
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        // Returns true for every item, including those passed to the superclass.
        return true;
    }

    /**
     * Gets the task's outcome and then also acts as the click listener for the share button it
     * sets up.
     */
    private class ResultCallback implements TaskCallback, View.OnClickListener {

        private DetailsActivity activity;

        ResultCallback(DetailsActivity detailsActivity) {
            this.activity = detailsActivity;
        }

        @Override
        public final void onQrCodeLoaded(Object result) {
            // The task's result must be a String; anything else throws ClassCastException here.
            String data = (String) result;

            findViewById(R.id.details_loadingprogress).setVisibility(View.GONE);
            findViewById(R.id.qr_code_panel).setVisibility(View.VISIBLE);

            qrCode = new QrCode(data);
            Bitmap qrBitmap = QrCode.encode(qrCode.data);

            // White card with the code and its creation date centred above it
            Bitmap bitmap = Bitmap.createBitmap(800, 892, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The card is 800 by 892 pixels, filled white, with the QR bitmap drawn at (100, 192).
            Paint background = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            background.setStyle(Paint.Style.FILL);
            background.setColor(Color.WHITE);
            canvas.drawPaint(background);
            canvas.drawBitmap(qrBitmap, 100.0F, 192.0F, null);

            // The kk pattern writes hours as 1 to 24.
            String date = new SimpleDateFormat("dd MMM yyyy kk:mm").format(qrCode.creationDate);
            Paint textPaint = new TextPaint();
            textPaint.setTextSize(32.0F);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);
            Rect bounds = new Rect();
            textPaint.getTextBounds(date, 0, date.length(), bounds);
            // Leaves a margin: text bounds of 300 by 24 give a 324 by 32 bitmap with the baseline
            // at y = 24, so 8 pixels remain below it.
            Bitmap dateBitmap = Bitmap.createBitmap(bounds.width() + bounds.height(), bounds.height() + 8,
                    Bitmap.Config.ARGB_8888);
            new Canvas(dateBitmap).drawText(date, 0, date.length(), 0.0F, bounds.height(), textPaint);
            // Centres the date strip: a width of 324 gives an x of (800 - 324) / 2 = 238, drawn at
            // y = 80.
            canvas.drawBitmap(dateBitmap, (800 - dateBitmap.getWidth()) / 2, 80.0F, null);

            // Keep the image only if the code can be read back from it
            if (!QrCode.decode(bitmap).isEmpty()) {
                // Only a card that decodes back to a non-empty string is kept on qrCode for
                // saving; otherwise the share card stays hidden and an error snackbar shows.
                qrCode.image = bitmap;
            } else {
                bitmap = null;
            }

            if (bitmap != null) {
                findViewById(R.id.exportCardView).setVisibility(View.VISIBLE);
                TextView shareTextView = findViewById(R.id.exportQrTextView);
                ImageView logoImage = findViewById(R.id.exportqrlogo);
                logoImage.setImageBitmap(bitmap);
                shareTextView.setText(R.string.share_message_text);

                Button shareButton = findViewById(R.id.exportButton);
                // Clicks on the share button come back to onClick below.
                shareButton.setOnClickListener(this);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                showSnackbar(getString(R.string.share_filecreate_error), 3000);
            }
        }

        @Override
        public final void onQrCodeError(String error) {
            // The progress view is hidden on failure too, before the closing snackbar.
            findViewById(R.id.details_loadingprogress).setVisibility(View.GONE);
            showSnackbar(getString(R.string.share_filecreate_error), 3000);
        }

        @Override
        public final void onClick(View v) {
            // With write permission already granted the card is saved at once. Otherwise the
            // request is posted to a Handler so it runs after this click has been handled, and the
            // result comes back to onRequestPermissionsResult.
            if (ColorResolver.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                activity.saveQrCodeToGallery();

            } else {
                Handler handler = new Handler();
                handler.post(new PermissionRequestTask(activity));
            }
        }
    }
}
