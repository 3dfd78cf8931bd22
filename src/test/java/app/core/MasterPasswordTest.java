/*
 * Tests changing the master password, saving the recovery code as a picture in the gallery,
 * recovering the password from that picture, and the fingerprint dialog. setUp builds a vault
 * protected by PASSWORD with one entry, grants camera and storage permissions and turns on the
 * camera feature; tearDown turns the fingerprint sensor off again. The Gallery content provider,
 * registered under the MediaStore authority, receives exported pictures, and its rows are what
 * pick() later returns. Activities started for a result are driven by hand: handBack passes a
 * finished screen's result code and intent to the screen that started it.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;
import com.telteno.key.mainscreens.ActivityMain;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7's jobs: change the master password; export the recovery code and recover with it; the fingerprint dialog. */
@RunWith(HostRunner.class)
public class MasterPasswordTest {
    /**
     * The password the vault is created with in setUp.
     */
    private static final String PASSWORD = "Blue-Harbour-42";
    /**
     * Stored without any prompt when it becomes the new password.
     */
    private static final String STRONG = "Quiet-Lantern-77";
    /**
     * Makes the change screen ask before storing it, through the weak-password dialog.
     */
    private static final String MODERATE = "dragonqzvk";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        PreferenceStore.putString("user_guide", "seen");
        // The device's permissions are given and it has a camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the camera feature the recovery screen's open-camera button is not shown, and
        // scan() asserts that it is.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppSession session = AppSession.getInstance();
        session.createVault(PASSWORD);
        Entry entry = new Entry();
        entry.setService("Mail");
        session.localRecords.saveEntry(entry, false, false);
        // Writes the vault to the "records" preference, which changeMasterPassword compares
        // against.
        session.localRecords.save(false, false);
        Host.idle();
    }

    /** The sensor setting is process-wide: later tests start without one. */
    @After
    public void tearDown() {
        FingerprintHelper.sensor = false;
    }

    @Test
    public void changeMasterPassword() throws Exception {
        MainActivity main = Host.start(MainActivity.class, new Intent());
        ChangeMasterPasswordActivity change = (ChangeMasterPasswordActivity) Host.fromDrawer(main, R.id.pro_side_button);
        // Snapshot of the stored vault, used to prove that refused or cancelled changes leave it
        // untouched.
        String stored = PreferenceStore.getString("records");

        // An empty current password: Save does nothing.
        type(change, "", STRONG, STRONG);
        assertTrue(change.findViewById(R.id.change_password_save).isShown());
        change.findViewById(R.id.change_password_save).performClick();
        Host.idle();
        assertNull(change.findViewById(R.id.snackbar_text));
        // The same password again, then a wrong current one.
        type(change, PASSWORD, PASSWORD, PASSWORD);
        change.findViewById(R.id.change_password_save).performClick();
        // Checked without idling first, so the same-password message is shown as soon as Save is
        // clicked.
        assertEquals(change.getString(R.string.same_master_password), snackbar(change));
        type(change, "wrong", STRONG, STRONG);
        change.findViewById(R.id.change_password_save).performClick();
        Host.idle();
        assertEquals(change.getString(R.string.wrong_current_password), snackbar(change));
        // A wrong current password also clears that field.
        assertEquals("", change.currentPasswordField.getText().toString());
        assertEquals(stored, PreferenceStore.getString("records"));

        // A moderate one asks first: "cancel" keeps the vault, "use anyway" stores it.
        type(change, PASSWORD, MODERATE, MODERATE);
        change.findViewById(R.id.change_password_save).performClick();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.weak_password_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(stored, PreferenceStore.getString("records"));
        // The second Save shows the dialog again; only confirm writes the moderate password.
        change.findViewById(R.id.change_password_save).performClick();
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.weak_password_confirm).performClick();
        Host.idle();
        // The screen closes once the message has been shown for its time.
        assertFalse(change.isFinishing());
        assertEquals(change.getString(R.string.master_password_changed), snackbar(change));
        assertTrue(change.isFinishing());

        // After a restart only the new password opens the vault, with its entry.
        Host.setUp();
        // Two Host.next steps lead from the launcher through the intermediate screen to the
        // sign-in screen.
        LockActivity lock = (LockActivity) Host.next(Host.next(Host.start(ActivityMain.class, new Intent())));
        signIn(lock, PASSWORD);
        // The old password now gets the invalid-password error on the field.
        assertEquals(lock.getString(R.string.es_invalidpassword), String.valueOf(((EditText) lock.findViewById(R.id.password)).getError()));
        signIn(lock, MODERATE);
        assertEquals(MODERATE, AppSession.getInstance().masterPassword);
        assertEquals(1, AppSession.getInstance().countActiveEntries());
        assertEquals("Mail", AppSession.getInstance().localRecords.entries.get(0).getService());

        // A strong one is stored at once; with a recovery code made, the end dialog offers a new one.
        AppSession.getInstance().markRecoveryCreated();
        change = Host.start(ChangeMasterPasswordActivity.class, new Intent());
        type(change, MODERATE, STRONG, STRONG);
        change.findViewById(R.id.change_password_save).performClick();
        Host.idle();
        assertEquals(change.getString(R.string.master_password_changed), snackbar(change));
        assertEquals(STRONG, AppSession.getInstance().masterPassword);
        ShadowDialog.getLatestDialog().findViewById(R.id.recovery_prompt_create).performClick();
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        // The create button opens the details screen flagged "mpchanged" and closes the change
        // screen.
        assertTrue(next.getBooleanExtra("mpchanged", false));
        assertTrue(change.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportRecoveryCode() throws Exception {
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        MainActivity main = Host.start(MainActivity.class, new Intent());
        // No recovery code yet, so the main snackbar asks for one; its action opens the details
        // screen.
        assertEquals(main.getString(R.string.no_recovery), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        ((ViewGroup) main.findViewById(R.id.snackbar_text).getParent()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        DetailsActivity details = (DetailsActivity) Host.next(main);
        // No fingerprint sensor: no fingerprint dialog, the screen asks for the master password.
        assertFalse(ShadowDialog.getLatestDialog() != null
                && details.getString(R.string.fs_fingerprint_title).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        EditText password = details.findViewById(R.id.details_password);
        password.setText("wrong");
        details.findViewById(R.id.details_show_qr).performClick();
        Host.idle();
        assertEquals(details.getString(R.string.incorrectpassword), String.valueOf(password.getError()));
        // After a wrong password the export button stays hidden.
        assertFalse(details.findViewById(R.id.exportButton).isShown());

        String file = export(details, gallery);
        // The saved message shows for its time, then the screen closes.
        assertFalse(details.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(details.isFinishing());
        // The saved picture decodes back to a non-empty QR payload.
        assertFalse(QrCode.decode(BitmapFactory.decodeFile(file)).isEmpty());
        main = Host.start(MainActivity.class, new Intent());
        TextView message = main.findViewById(R.id.snackbar_text);
        // The main screen's snackbar may be gone or may show another message, but not the
        // missing-recovery one.
        assertTrue(message == null || !message.getText().toString().equals(main.getString(R.string.no_recovery)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recoverMasterPasswordFromThePicture() throws Exception {
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Opened with "mpchanged", the details screen is driven by export(), which skips typing
        // the password when that field is missing.
        String file = export(Host.start(DetailsActivity.class, new Intent().putExtra("mpchanged", true)), gallery);
        // First pass picks the picture from the gallery, second scans it through the camera; both
        // must recover PASSWORD.
        for (boolean scan : new boolean[] {false, true}) {
            // Host.setUp before each pass means every recovery starts from a fresh launch.
            Host.setUp();
            LockActivity lock = (LockActivity) Host.next(Host.next(Host.start(ActivityMain.class, new Intent())));
            MasterPasswordActivity recovery = openRecovery(lock);
            if (scan) {
                scan(recovery, BitmapFactory.decodeFile(file));
            } else {
                // Row id 1 is taken to be the picture that export() stored, the provider's only
                // row.
                pick(recovery, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            }
            MasterPasswordRecoveredActivity recovered = (MasterPasswordRecoveredActivity) Host.next(recovery);
            assertEquals(PASSWORD, ((TextView) recovered.findViewById(R.id.buttonShowPassword)).getText().toString());
            recovered.findViewById(R.id.buttonOk).performClick();
            // Results are handed back innermost first: from the recovered screen to recovery, then
            // from recovery to the sign-in screen.
            handBack(recovery, recovered);
            handBack(lock, recovery);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After the results reach the sign-in screen and a second passes, the session holds
            // the recovered password.
            assertEquals(PASSWORD, AppSession.getInstance().masterPassword);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recoveryRefusesOtherPictures() throws Exception {
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // An all-white picture with no code in it.
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        QrCode other = new QrCode("https://example.com/not-a-recovery-code");
        // A real QR code, but its text is not a recovery code.
        other.image = QrCode.encode(other.data);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, save(blank));
        // The blank picture becomes gallery row 1, which pick() below selects.
        gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        MasterPasswordActivity recovery = Host.start(MasterPasswordActivity.class, new Intent());
        String refused = recovery.getString(R.string.recovery_code_error_message);

        // A gallery picture without a code, a camera frame without one, a code of other text.
        pick(recovery, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        assertEquals(refused, snackbar(recovery));
        scan(recovery, blank);
        assertEquals(refused, snackbar(recovery));
        scan(recovery, other.image);
        assertEquals(refused, snackbar(recovery));
        // Drains every started intent; none may be the recovered screen. A started intent without
        // a component is skipped.
        for (Intent started; (started = shadowOf(recovery).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null && started.getComponent().getClassName().equals(MasterPasswordRecoveredActivity.class.getName()));
        }
    }

    @Test
    public void fingerprintDialogWithSensor() throws Exception {
        // Reset in tearDown, since this setting is shared by the whole process.
        FingerprintHelper.sensor = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        DetailsActivity details = Host.start(DetailsActivity.class, new Intent());
        // The dialog is offered; this host has no keystore for its key, so it closes with its
        // message and the password prompt stays.
        assertEquals(details.getString(R.string.fs_fingerprint_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // On this host the dialog opens, then closes with the no-keystore toast and removes its
        // fragment, leaving the password field.
        assertEquals(details.getString(R.string.fs_fingerprint_error_no_keystore), ShadowToast.getTextOfLatestToast());
        assertNull(details.getFragmentManager().findFragmentByTag("fingerprintFragment"));
        assertTrue(details.findViewById(R.id.details_password).isShown());
    }

    /** Shows the recovery code for the signed-in vault and saves it to the gallery: the picture's file. */
    private static String export(DetailsActivity details, Gallery gallery) throws Exception {
        // The field is missing when the screen already shows the code, as when it was opened with
        // "mpchanged".
        EditText password = details.findViewById(R.id.details_password);
        if (password != null) {
            password.setText(PASSWORD);
            details.findViewById(R.id.details_show_qr).performClick();
        }
        Host.idle();
        assertTrue(details.findViewById(R.id.exportButton).isShown());
        details.findViewById(R.id.exportButton).performClick();
        Host.idle();
        // Exactly one picture must have been inserted, and the session must record that recovery
        // info exists.
        assertEquals(1, gallery.rows.size());
        assertTrue(AppSession.getInstance().hasRecoveryInfo);
        // The row's DATA column holds the path of the written picture.
        return gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA);
    }

    /** The sign-in screen's help link. */
    private static MasterPasswordActivity openRecovery(LockActivity lock) throws Exception {
        lock.findViewById(R.id.need_help).performClick();
        // The help link leads to the recovery screen, which is the next started activity.
        return (MasterPasswordActivity) Host.next(lock);
    }

    /** Picks the gallery's picture at uri. */
    private static void pick(MasterPasswordActivity recovery, Uri uri) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Registers a picker for image ACTION_PICK so that the intent resolves; the package and
        // activity names only have to match.
        shadowOf(recovery.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        recovery.findViewById(R.id.load_image_btn).performClick();
        Host.idle();
        // The click must have started a pick for a result; that request is answered with RESULT_OK
        // and the chosen uri as data.
        Intent request = shadowOf(recovery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(recovery).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        Host.idle();
    }

    /** Holds the picture in front of the camera and scans it. */
    private static void scan(MasterPasswordActivity recovery, Bitmap picture) throws Exception {
        // Called before the click, so the picture is in place when the camera screen starts.
        CameraPreview.show(picture);
        assertTrue(recovery.findViewById(R.id.open_camera_btn).isShown());
        recovery.findViewById(R.id.open_camera_btn).performClick();
        Host.idle();
        // The camera screen finishes by itself; its result is passed back to the recovery screen.
        handBack(recovery, Host.next(recovery));
    }

    /** Gives from's result to the screen that started it. */
    private static void handBack(Activity to, Activity from) throws Exception {
        // Requires the giving screen to have already finished.
        assertTrue(from.isFinishing());
        // The result is tied to from's own starting intent, so it reaches the request that started
        // it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.idle();
    }

    private static String save(Bitmap bitmap) throws Exception {
        java.io.File file = java.io.File.createTempFile("picture", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An absolute path, as the MediaStore DATA column holds.
        return file.getAbsolutePath();
    }

    private static void type(ChangeMasterPasswordActivity change, String current, String password, String confirm) {
        change.currentPasswordField.setText(current);
        change.newPasswordField.editText.setText(password);
        ((PasswordStrength) change.findViewById(R.id.confirm_password_field)).editText.setText(confirm);
    }

    /** The message shown, once it has gone again. */
    private static String snackbar(Activity activity) {
        // The text is read before idling, because after five seconds the message may be gone.
        String text = ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
        // Five seconds lets the message time out and any work that waits on it, such as closing
        // the screen, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text;
    }

    /**
     * Package-visible and static, so other tests in the package can sign in the same way.
     */
    static void signIn(Activity lock, String password) throws Exception {
        ((EditText) lock.findViewById(R.id.password)).setText(password);
        lock.findViewById(R.id.btnLogin).performClick();
        // One second of main-looper time lets the sign-in finish or show its error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
