/*
 * Runs the master-password screen in two modes chosen by the LOCK extra: re-locking an open
 * session, or a fresh sign-in that first resets the shared AppSession. Sign-in starts from the
 * button, the keyboard action or the help flow and goes into attemptSignIn, which hands the
 * password to AppSession. The answer comes back as bus events handled by the @Subscribe methods. A
 * wrong password plays a shake whose end handler counts failures and, after three, blocks input
 * for a growing delay through canSubmit and a Timer. The "locked" preference is set to "1" during
 * setup and cleared when the user goes back, when a locked session unlocks, and before the main
 * screen opens.
 */
package app.core;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import java.util.Timer;
import java.util.TimerTask;

public class LockActivity extends BaseActivity {
    private final int maxAttempts = 3;
    public Button signInButton;
    TimerTask lockoutTask;
    EditText passwordField;
    /**
     * True when re-locking an existing session. It selects unlock over loadRecords and changes
     * what a successful password does.
     */
    public boolean locked;
    public TextView helpText;
    private CheckedTextView rememberMeCheck;
    private CheckedTextView fingerprintCheck;
    private ImageView passwordToggle;
    ViewGroup rootLayout;
    private ViewGroup contentLayout;
    private ImageView logoView, lockIcon;
    private TextView statusText;
    private LayoutTransition layoutTransition;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Height difference between the root view and rootLayout, taken as the resting state. A value
     * of 0 means it is measured again on the next layout pass.
     */
    private int keyboardBaseline = 0;
    private boolean keyboardVisible = false;
    /**
     * Static, so the recorded content height is shared by every instance of this screen and
     * survives recreation.
     */
    private static int lastContentHeight = 0;
    Timer lockoutTimer;
    /**
     * Counts plain failures from 0 to 3, then holds the last lockout delay in milliseconds; see
     * errorAnimationListener.
     */
    long lockoutRemaining = 0L;
    /**
     * False while a lockout timer runs; attemptSignIn ignores input until the timer task sets it
     * back.
     */
    boolean canSubmit = true;

    @Override
    protected final void setupViews() {
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        locked = getIntent().getBooleanExtra("LOCK", false);

        // A fresh sign-in empties the in-memory records, forgets the master password, and resets
        // the sync flags and limit before any password is tried. Errors here are only printed, so
        // the screen still builds.
        if (!locked) {
            try {
                AppSession session = AppSession.getInstance();
                session.localRecords = new RecordSet();
                session.masterPassword = null;
                LockState state = session.syncState;
                state.flags[0] = false;
                state.flags[1] = false;
                state.flags[2] = false;
                state.limit = 3;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rootLayout = ((ViewGroup) findViewById(R.id.fragment_container));
        contentLayout = ((ViewGroup) findViewById(R.id.lock_container));

        layoutTransition = new LayoutTransition();

        // enableTransitionType exists from API 16, so older devices skip animating size changes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            layoutTransition.setStartDelay(LayoutTransition.CHANGING, 0);
        }

        contentLayout.setLayoutTransition(layoutTransition);
        rootLayout.setLayoutTransition(layoutTransition);

        // Detects the soft keyboard by how much the gap between the root view and rootLayout
        // changes. With a baseline of 800 px, a gap of 200 px (600 smaller) shows the help text,
        // and a gap of 950 px (150 larger) hides it. The return statements keep the baseline from
        // moving on those passes.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (keyboardBaseline == 0) {
                    keyboardBaseline = rootLayout.getRootView().getHeight() -
                            rootLayout.getHeight();
                    lastContentHeight = rootLayout.getHeight();
                }

                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

                if (keyboardBaseline - heightDiff >= 150) {
                    if (!keyboardVisible) {
                        helpText.setVisibility(View.VISIBLE);
                        keyboardVisible = true;
                        return;
                    }
                }

                if (heightDiff - keyboardBaseline >= 150) {
                    if (keyboardVisible) {
                        helpText.setVisibility(View.GONE);
                        keyboardVisible = false;
                        return;
                    }
                }

                // When neither threshold fires and the content is back at its first height, only
                // the flag is reset. Any other height makes the current gap the new baseline.
                if (rootLayout.getHeight() == lastContentHeight) {
                    keyboardVisible = false;
                    return;
                }

                keyboardBaseline = heightDiff;
            }
        };

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        logoView = (ImageView) findViewById(R.id.logo_center);
        passwordToggle = (ImageView) findViewById(R.id.password_toggle);
        passwordField = (EditText) findViewById(R.id.password);
        helpText = (TextView) findViewById(R.id.need_help);
        statusText = (TextView) findViewById(R.id.status);
        lockIcon = (ImageView) findViewById(R.id.lock_status);
        // The remember-me and fingerprint rows start hidden; the success handlers save an option
        // only while its view is visible.
        findViewById(R.id.remember_me_container).setVisibility(View.GONE);
        findViewById(R.id.fingerprintView).setVisibility(View.GONE);
        rememberMeCheck = (CheckedTextView) findViewById(R.id.remember_me);
        fingerprintCheck = (CheckedTextView) findViewById(R.id.fingerprint);
        statusText.setVisibility(View.GONE);
        lockIcon.setVisibility(View.VISIBLE);
        rememberMeCheck.setVisibility(View.GONE);
        fingerprintCheck.setVisibility(View.GONE);

        passwordField.setTextColor(0xff3c3c3c);
        passwordField.setHintTextColor(0xff3c3c3c);
        helpText.setTextColor(0xff3c3c3c);
        passwordToggle.setImageResource(R.drawable.ic_visibility_white_24dp);
        passwordToggle.setColorFilter(0xff006699);

        signInButton = (Button) findViewById(R.id.btnLogin);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn();
            }
        });

        rememberMeCheck.setChecked(PreferenceStore.getBoolean("rememberMe"));
        rememberMeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMeCheck.setChecked(!rememberMeCheck.isChecked());
            }
        });

        // Below API 18 the remember-me option is hidden, and any stored flag and master password
        // are blanked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rememberMeCheck.setVisibility(View.GONE);
            PreferenceStore.putBoolean("rememberMe", false);
            PreferenceStore.putString("master_password", "");
        }

        fingerprintCheck.setChecked(PreferenceStore.getBoolean("use_fingerprint"));
        fingerprintCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintCheck.setChecked(!fingerprintCheck.isChecked());
            }
        });

        // Also fires on any key-down event delivered to the field, not only on the Done action or
        // the custom login action id.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    attemptSignIn();
                    return true;
                }

                return false;
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Clears a shown error as soon as the text starts to change.
                passwordField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (passwordToggle.getVisibility() != View.VISIBLE) {
                    passwordToggle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the baseline to 0 makes the layout listener re-measure the gap on its
                // next pass; the help text is hidden while typing.
                keyboardBaseline = 0;
                helpText.setVisibility(View.GONE);
                keyboardVisible = true;
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        showSoftInput(passwordField, 0);
            }
        });

        if (helpText.getVisibility() != View.VISIBLE) {
            helpText.setVisibility(View.VISIBLE);
        }

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In lock mode the "locked" preference is cleared before opening the help flow.
                // Its result arrives in onActivityResult under request code 3.
                if (locked) {
                    PreferenceStore.putString("locked", "");
                }

                startActivityForResult(new Intent(LockActivity.this, MasterPasswordActivity.class), 3);
            }
        });

        // Set on every setup; the exit paths set it back to an empty string.
        PreferenceStore.putString("locked", "1");

        // The fingerprint checkbox has already taken the stored value above; only the stored flag
        // itself is switched off here.
        if (PreferenceStore.getBoolean("use_fingerprint")) {
            PreferenceStore.putBoolean("use_fingerprint", false);
        }
    }

    /**
     * Handles only request code 3 with RESULT_OK and non-null data. The returned MASTER_PASSWORD
     * fills the field and a sign-in starts at once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 3) {
            if (data != null) {
                String masterPassword = data.getStringExtra("MASTER_PASSWORD");
                passwordField.setText(masterPassword);
                attemptSignIn();
            }
        }
    }

    /**
     * A later LOCK intent switches this instance into lock mode and clears the "locked"
     * preference; an intent without the extra changes nothing.
     */
    public void onNewIntent(Intent intent) {
        if (intent.getBooleanExtra("LOCK", false)) {
            locked = true;
            PreferenceStore.putString("locked", "");
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_entry;
    }

    @Override
    protected final String getTitleText() {
        return "Login View";
    }


    /**
     * Sends the EXIT extra to MainActivity with CLEAR_TOP and EXCLUDE_FROM_RECENTS, clears the
     * "locked" preference and closes this screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(LockActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        PreferenceStore.putString("locked", "");
        ActivityNavigator.finishAfterTransition(this);
    }

    /**
     * Does nothing for an empty field or during a lockout. Otherwise the button and help text are
     * disabled until a bus event answers. Lock mode uses unlock and a fresh sign-in uses
     * loadRecords; an exception is only printed.
     */
    public void attemptSignIn() {
        passwordField.setError(null);
        String password = passwordField.getText().toString();

        if (!password.isEmpty() && canSubmit) {
            signInButton.setEnabled(false);
            helpText.setEnabled(false);

            try {
                if (locked) {
                    AppSession.getInstance().unlock(password);
                } else {
                    AppSession.getInstance().loadRecords(password);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the window background before the framework handles the new configuration.
        getWindow().setBackgroundDrawableResource(R.drawable.gradient_path);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The shake's end handler, errorAnimationListener, clears the field and applies the retry or
     * lockout rule; the help text is enabled again right away.
     */
    @Subscribe
    public void onFaultyPassword(RecordEvents.WrongPasswordEvent wrongPassword) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_shake);
        shake.setAnimationListener(errorAnimationListener);
        passwordField.startAnimation(shake);
        helpText.setEnabled(true);
        AuthError event = new AuthError("error-sign-in", "WRONGMP", AuthError.ErrorType.USER, "Incorrect master password.");
        Analytics.track(Analytics.EventStatus.FAILED, event);
    }

    /**
     * In lock mode the visible option is saved, with remember-me taking precedence, and the screen
     * closes. For a fresh sign-in the form is only hidden and the password is stored encrypted
     * under "master_password". The move to the main screen happens in onEntryServiceOpened.
     */
    @Subscribe
    public void onCorrectPassword(BusEvents.LoginSuccessEvent loginSuccessEvent) {
        if (locked) {
            if (rememberMeCheck.getVisibility() == View.VISIBLE) {
                PreferenceStore.putBoolean("rememberMe", rememberMeCheck.isChecked());
            } else if (fingerprintCheck.getVisibility() == View.VISIBLE) {
                PreferenceStore.putBoolean("use_fingerprint", fingerprintCheck.isChecked());
            }

            PreferenceStore.putString("locked", "");
            ActivityNavigator.finishAfterTransition(this);

        } else {
            findViewById(R.id.form_container).setVisibility(View.INVISIBLE);
            PreferenceStore.putString("master_password", PasswordCipher.encryptString(loginSuccessEvent.password));
        }

        Analytics.setStatus(Analytics.EventStatus.COMPLETED);
    }

    /**
     * event.reason must not be null, since isEmpty is called on it first.
     */
    @Subscribe
    public void onDecryptFailed(BusEvents.DecryptFailedEvent event) {
        // Only the reason "FAIL_DECRIPT" (any case) acts. The session is reset as in setupViews and
        // the screen closes.
        if ((!event.reason.isEmpty()) && event.reason.equalsIgnoreCase("FAIL_DECRIPT")) {
            Toast.makeText(getApplicationContext(), getString(R.string.decryption_error_reset_uppercase, "Password Protection"), Toast.LENGTH_LONG).show();
            AppSession session = AppSession.getInstance();
            session.localRecords = new RecordSet();
            session.masterPassword = null;
            LockState state = session.syncState;
            state.flags[0] = false;
            state.flags[1] = false;
            state.flags[2] = false;
            state.limit = 3;
            ActivityNavigator.finishAfterTransition(this);
        }
    }

    /**
     * Ignored in lock mode. For a fresh sign-in it saves the visible option, clears "locked" if
     * set, then shrinks the logo to nothing about its center over 600 ms. fillAfter keeps the logo
     * at zero size until the next screen starts.
     */
    @Subscribe
    public void onEntryServiceOpened(UnlockEvent unlockEvent) {
        if (locked) return;
        if (rememberMeCheck.getVisibility() == View.VISIBLE) {
            PreferenceStore.putBoolean("rememberMe", rememberMeCheck.isChecked());
        } else if (fingerprintCheck.getVisibility() == View.VISIBLE) {
            PreferenceStore.putBoolean("use_fingerprint", fingerprintCheck.isChecked());
        }

        if (!PreferenceStore.getString("locked").isEmpty()) {
            PreferenceStore.putString("locked", "");
        }

        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps rootLayout's layout size, so its center is still valid as the
                // origin of the scale-up into the main screen.
                rootLayout.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(LockActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int cx = rootLayout.getWidth() / 2;
                int cy = rootLayout.getHeight() / 2;

                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(rootLayout, cx, cy, 0, 0);
                ActivityNavigator.startActivity(LockActivity.this, intent, activityOptionsCompat.toBundle());
                ActivityNavigator.finishAfterTransition(LockActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        logoView.startAnimation(scaleAnimation);
    }

    /**
     * Reads the visible-password variation bit to pick the direction and swaps the icon to match.
     * Afterwards it moves the cursor to the end, since changing the input type can move it.
     */
    public void showPassword(View view) {
        if ((passwordField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setImageResource(R.drawable.ic_visibility_white_24dp);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordToggle.setImageResource(R.drawable.ic_visibility_off_white_24dp);
        }

        if (passwordField.length() > 0) {
            passwordField.setSelection(passwordField.getText().length());
        }
    }

    /**
     * Runs after each wrong-password shake, so the count advances once per failure.
     */
    private Animation.AnimationListener errorAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            passwordField.setText("");
            // Three plain retries, then input is locked for a delay that grows by a second per failure
            if (lockoutRemaining < 3L) {
                // Failures 1 to 3 raise the count to 1, 2 and 3, and the button disabled by
                // attemptSignIn is enabled again.
                lockoutRemaining += 1L;
                passwordField.setError(getResources().getString(R.string.es_invalidpassword));
                signInButton.setEnabled(true);
            } else {
                // Failure 4 finds 3, resets it to 0, shows (1000+0)/1000 = 1 s and waits 1000 ms.
                // Failure 5 shows 2 s and waits 2000 ms, and failure 6 shows 3 s and waits 3000
                // ms.
                if (lockoutRemaining == 3L) {
                    lockoutRemaining = 0L;
                }
                passwordField.setError(getResources().getString(R.string.timer_message, String.valueOf((1000L + lockoutRemaining) / 1000L)));
                passwordField.setEnabled(false);
                lockoutTimer = new Timer();
                // The Timer thread cannot touch views, so the task posts to the UI thread. There
                // it reopens input and cancels the one-shot timer so its thread ends.
                lockoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                canSubmit = true;
                                signInButton.setEnabled(true);
                                passwordField.setEnabled(true);
                                if (lockoutTimer != null) {
                                    lockoutTimer.cancel();
                                    lockoutTimer = null;
                                }
                            }
                        });
                    }
                };
                // The += leaves the stored value equal to the delay just scheduled, which becomes
                // the base for the next failure's message and delay.
                lockoutTimer.schedule(lockoutTask, lockoutRemaining += 1000L);
                canSubmit = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
