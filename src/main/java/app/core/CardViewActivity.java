/*
 * Shows one stored entry read-only, either a regular card or a credit card (card type 2), looked
 * up in the session's local records by the "uuid" intent extra. setupViews binds the views, sets
 * click handlers that copy a field to the clipboard or open the URL, and then calls loadEntry.
 * loadEntry fills the rows and hides each one whose value is empty. The favorite menu item only
 * flips the in-memory favorite flag, and onPause writes that flag to the entry by comparing it
 * with favoriteTime. Results from the edit screen (request 2000) and the password history screen
 * (request 3000) either reload the entry, refresh the menu, or close the screen when the entry was
 * removed.
 */
package app.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;

/**
 * Extends AutoLockActivity, which supplies the layout through getLayoutResId, calls setupViews,
 * and provides showInfoSnackbar, setMargins and getFragmentManagerHelper as used below.
 */
public class CardViewActivity extends AutoLockActivity {
    private LetterIconFactory iconGenerator;
    /**
     * Set from the "uuid" extra in setupViews. While it is null, loadEntry returns at once and
     * nothing is shown.
     */
    private String uuid = null;
    private LinearLayout cardContainer;
    /**
     * Starts from the "isfavorite" extra, can be raised to true by loadEntry when Favorites
     * already holds the id, and is flipped by the menu item. onPause persists it.
     */
    private Boolean favorite = false;
    /**
     * Stays null if uuid is missing or no stored entry matches it. onPause and
     * onPrepareOptionsMenu check for null, and the click and menu handlers read it directly.
     */
    private Entry entry;
    private ImageView cardImage;
    private TextView serviceName;
    private TextView usernameText;
    private TextView urlText;
    private SecureEditText passwordField;
    private TextView strengthLabel;
    private View strengthBar;
    private SecureEditText notesField;
    private TextView expiryText;
    private SecureEditText creditNumberField;
    private SecureEditText cvvField;
    /**
     * Replaced by the entry's own type in loadEntry. The value 2 selects the credit card rows; any
     * other value selects the password rows.
     */
    private int cardType = 1;
    private LinearLayout creditContainer;
    private RelativeLayout passwordContainer;
    /**
     * Snapshot of the entry's stored favorite value in seconds, where 0 means not favorite. It is
     * taken at load time and after each save in onPause.
     */
    private long favoriteTime;
    private SecureEditText pincodeField;
    private ImageView passwordToggle;
    /**
     * Shown in place of the password field while the revealed password is displayed in the dialog,
     * and hidden again when the field is masked.
     */
    private FrameLayout passwordMask;
    private ImageView pincodeToggle;
    private ImageView creditNumberToggle;
    private ImageView cvvToggle;
    private ImageView notesToggle;

    @Override
    protected final int getLayoutResId() {
        // The same credit card layout serves both card types; updateCardTypeLayout switches which
        // container is visible.
        return R.layout.activity_view_entry_creditcard;
    }

    @Override
    protected final void setupViews() {

        // The home button is disabled here, although android.R.id.home is still handled in
        // onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(false);
        // The layout contains a view with id decoying that this screen always hides.
        View decoyView = findViewById(R.id.decoying);
        decoyView.setVisibility(View.GONE);

        // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays
        // while entry secrets are on screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        // Returning here leaves every view field unbound and no entry loaded, so later handlers
        // have nothing to work with.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        serviceName = findViewById(R.id.serviceName);
        favorite = intent.getBooleanExtra("isfavorite", false);
        uuid = intent.getStringExtra("uuid");

        cardContainer = findViewById(R.id.entryContainer);
        creditContainer = findViewById(R.id.creditContainer);
        passwordContainer = findViewById(R.id.passwordContainer);

        cardImage = findViewById(R.id.cardImage);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // This extra key is read exactly as written. The same key is put on the intent when
            // the password history screen is started, so the names must match for the shared
            // transition.
            String transitionName = intent.getStringExtra("transionname");
            cardImage.setTransitionName(transitionName);
        }

        usernameText = findViewById(R.id.usernameText);
        urlText = findViewById(R.id.urlText);

        expiryText = findViewById(R.id.creaditCardExpiry);
        pincodeField = findViewById(R.id.pincodeField);
        strengthBar = findViewById(R.id.strengthBar);
        passwordField = findViewById(R.id.passwordField);
        passwordMask = findViewById(R.id.password_box_mask);
        strengthLabel = findViewById(R.id.strengthLabel);
        creditNumberField = findViewById(R.id.creditNumberField);
        cvvField = findViewById(R.id.creditCardCvvField);
        notesField = findViewById(R.id.notesText);

        passwordToggle = findViewById(R.id.togglePasswordBtn);
        pincodeToggle = findViewById(R.id.togglePincodeBtn);
        creditNumberToggle = findViewById(R.id.toggleCardNumber);
        cvvToggle = findViewById(R.id.toggleCreditCardCvv);

        notesToggle = findViewById(R.id.toggleNotesBtn);


        // Tapping a value copies it to the clipboard rather than editing it, and tapping the URL
        // opens it in another app.
        usernameText.setOnClickListener(this::copyUsername);
        passwordField.setOnClickListener(this::copyPassword);
        notesField.setOnClickListener(this::copyNotes);
        pincodeField.setOnClickListener(this::copyPincode);
        cvvField.setOnClickListener(this::copyCvvNumber);
        creditNumberField.setOnClickListener(this::copyCardNumber);
        urlText.setOnClickListener(this::openUrl);

        expiryText.setOnClickListener(this::copyExpireDate);

        // The check tests all bits of the visible-password variation. For example, TYPE_CLASS_TEXT
        // | VISIBLE_PASSWORD is 0x91, and 0x91 & 0x90 = 0x90, so the field counts as visible.
        // TYPE_CLASS_TEXT | PASSWORD is 0x81, and 0x81 & 0x90 = 0x80, so the field counts as
        // hidden. The multi-line flag does not touch these bits.
        passwordToggle.setOnClickListener(v -> {
            boolean isVisible = (passwordField.state.editText.getInputType()
                    & android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

            if (isVisible) {

                // When the field is visible, the tap masks it again with a fixed eight-dot
                // placeholder, so the placeholder does not reveal the real length. The mask is
                // hidden and the field is shown again.
                passwordField.state.editText.setInputType(
                        android.text.InputType.TYPE_CLASS_TEXT |
                                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                );
                passwordField.setText("........");
                passwordToggle.setImageResource(R.drawable.ic_visibility_off);
                passwordMask.setVisibility(View.GONE);
                passwordField.setVisibility(View.VISIBLE);
            } else {

                // When the field is hidden, the tap switches the field to the visible type but
                // then hides it behind the mask. The real password is shown only in the dialog
                // opened below.
                PasswordFieldHelper.State binding = passwordField.state;
                binding.editText.setInputType(
                        android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                                android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                                android.text.InputType.TYPE_CLASS_TEXT
                );
                // restore the default font unless the field uses its own
                if (!binding.customTypeface) {
                    binding.editText.setTypeface(Typeface.DEFAULT);
                }
                passwordMask.setVisibility(View.VISIBLE);
                passwordField.setVisibility(View.GONE);
                passwordToggle.setImageResource(R.drawable.ic_visibility);

                // The dialog receives the password under the "Password" argument key, and its type
                // is set to 1 before the arguments are attached.
                Bundle bundle = new Bundle();
                bundle.putString("Password", entry.getPassword());
                PasswordDialogFragment dialog = new PasswordDialogFragment();
                dialog.type = 1;
                dialog.setArguments(bundle);

                // The dialog is added through a replace transaction, so it replaces whatever
                // fragment that helper's transaction is bound to.
                FragmentManagerHelper fm = getFragmentManagerHelper();
                FragmentTxn ft = fm.beginTransaction();
                ft.replace(dialog);
                ft.commit();

            }
        });


        // Must be created before loadEntry, which uses it to draw the card image.
        iconGenerator = new LetterIconFactory(this);

        loadEntry(uuid);


    }


    /**
     * Called only from loadEntry, after cardType has been read from the entry. This ordering lets
     * the detail rows inside each container then be shown or hidden independently.
     */
    private void updateCardTypeLayout() {
        // card type 2 is a credit card, any other type a regular card
        if (cardType == 2) {
            passwordContainer.setVisibility(View.GONE);
            creditContainer.setVisibility(View.VISIBLE);
        } else {
            passwordContainer.setVisibility(View.VISIBLE);
            creditContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorite item's icon and title are not set here; onPrepareOptionsMenu sets them each
        // time the menu is prepared.
        getMenuInflater().inflate(R.menu.menu_view_entry, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu call, so the star icon and its title always
        // follow the current favorite flag.
        MenuItem favoriteMenu = menu.findItem(R.id.menuFavorite);
        if (favorite) {
            favoriteMenu.setIcon(ColorResolver.getDrawable(this, R.drawable.ic_favorite_star));
            favoriteMenu.setTitle(getResources().getString(R.string.unfavorite));
        } else {
            favoriteMenu.setIcon(ColorResolver.getDrawable(this, R.drawable.ic_favorite_empty));
            favoriteMenu.setTitle(getResources().getString(R.string.favorite));
        }
        // The password-history item is hidden for credit cards (type 2) and for entries with no password list. With
        // no entry loaded, the item keeps its inflated visibility.
        if (entry != null && (entry.getCardType() == 2
                || entry.getPasswordList() == null || entry.getPasswordList().isEmpty())) {
            menu.findItem(R.id.menuSharePassword).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected final String getTitleText() {
        // Returned as a fixed string and not taken from a string resource.
        return "Card View";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, including item ids that no case matches.
        switch (item.getItemId()) {

            case R.id.menuFavorite:
                if (favorite) {
                    // Removes the id from Favorites at once; the entry's stored favorite time is
                    // updated later, in onPause.
                    Favorites.remove(entry.getId());
                    item.setIcon(ColorResolver.getDrawable(this, R.drawable.ic_favorite_empty));
                    item.setTitle(getResources().getString(R.string.favorite));
                    favorite = false;
                    showInfoSnackbar(findViewById(R.id.rootView), getString(R.string.removed_fav_msg), 2000);

                } else {
                    // When this lookup returns null, nothing changes. The flag and menu stay
                    // unfavorited and invalidateOptionsMenu is skipped.
                    if (Favorites.add(entry.getId()) == null) {
                        showInfoSnackbar(findViewById(R.id.rootView), getString(R.string.premium_feautre_no_fav_msg), 2000);
                        return true;
                    }
                    favorite = true;
                    item.setIcon(ColorResolver.getDrawable(this, R.drawable.ic_favorite_star));
                    item.setTitle(getResources().getString(R.string.unfavorite));
                    showInfoSnackbar(findViewById(R.id.rootView), getString(R.string.fav_entry_msg), 2000);

                }

                // Rebuilds the menu through onPrepareOptionsMenu so the password-history item's
                // visibility is recomputed as well.
                invalidateOptionsMenu();

                return true;

            case R.id.menuSharePassword:
                String transitionName = "";
                // This menu item opens EditEntryActivity with the entry's uuid. Its result arrives
                // in onActivityResult under request code 3000.
                Intent entryViewIntent = new Intent(this, EditEntryActivity.class);
                entryViewIntent.putExtra("uuid", uuid);
                // transition names exist only from Lollipop on
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    transitionName = cardImage.getTransitionName();
                    entryViewIntent.putExtra("transionname", transitionName);
                }
                // Before Lollipop the transition name stays "". The password history screen returns with
                // request code 3000.
                ActivityNavigator.startActivityForResult(this, entryViewIntent, 3000, ActivityOptionsCompat.makeSceneTransition(this, cardImage, transitionName).toBundle());
                return true;

            case R.id.menuEdit:
                // Opens the edit screen with the current favorite flag. Its result arrives under
                // request code 2000 and goes to the general reload branch of onActivityResult.
                Intent editIntent = new Intent(this, CardActivity.class);
                editIntent.putExtra("uuid", uuid);
                editIntent.putExtra("isfavorite", favorite);
                startActivityForResult(editIntent, 2000);
                return true;

            case R.id.menuHelp:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                // The help screen receives a resource id as its topic and is opened without a
                // shared-element transition.
                helpIntent.putExtra("topic", R.id.help_key_viewentry);
                ActivityNavigator.startActivity(this, helpIntent, ActivityOptionsCompat.makeBasic(this).toBundle());
                return true;

            case android.R.id.home:
                // Closes the screen and runs any return transition, for example back to the card
                // image it came from.
                ActivityNavigator.finishAfterTransition(this);
                return true;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (entry == null) {
            return;
        }

        // The favorite toggle only changes the in-memory flag. It is written to local records
        // here, and only when the flag disagrees with the stored favoriteTime, where 0 means not
        // favorite. favoriteTime follows each save, so a later pause writes nothing until the
        // flag changes again.
        if (favorite && favoriteTime == 0) {
            // The entry stores a favorite time in whole seconds since the epoch. For example,
            // 1700000000123 ms becomes 1700000000.
            entry.setFavorite(System.currentTimeMillis() / 1000);
            AppSession.getInstance().localRecords.saveEntry(entry, true, false);
            favoriteTime = entry.getFavorite();
        } else if (!favorite && favoriteTime != 0) {
            entry.setFavorite(0);
            AppSession.getInstance().localRecords.saveEntry(entry, true, false);
            favoriteTime = entry.getFavorite();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins are recomputed for the entry container whenever the configuration changes, for
        // example on rotation.
        setMargins(findViewById(R.id.entryContainer));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both edit screens report back here, and the request code decides which branch handles
        // the result.
        super.onActivityResult(requestCode, resultCode, data);

        // 3000 is the request code used for the password history screen. Every other request code, including
        // the edit screen's 2000, is handled by the else branch.
        if (requestCode == 3000) {

            // Only result code 5000 counts as a saved password. Refreshing the menu lets the
            // password-history item appear once a password list exists.
            if (resultCode == 5000) {
                invalidateOptionsMenu();
                showInfoSnackbar(findViewById(R.id.rootView), getResources().getString(R.string.saved_password_message), 3000);

            }

        } else {

            // With no result data, for example after pressing back in the edit screen, the entry
            // is simply reloaded from local records.
            if (data == null) {
                loadEntry(uuid);
                return;
            }

            // A removed entry is also taken out of Favorites if it was one, and the screen closes
            // without reloading.
            boolean isRemoved = data.getBooleanExtra("removed", false);
            if (isRemoved) {
                if (favorite) {
                    Favorites.remove(entry.getId());
                }
                ActivityNavigator.finishAfterTransition(this);
                return;
            }

            // A missing "isFavorite" extra is read as true. The timestamp is set only when this
            // screen thinks the entry is not a favorite, and it is set on the current entry object
            // before loadEntry looks the entry up again.
            boolean favoriteStatus = data.getBooleanExtra("isFavorite", true);
            if (!favorite && favoriteStatus) {
                entry.setFavorite(System.currentTimeMillis() / 1000);
            }
            loadEntry(uuid);
        }

    }

    /**
     * Looks the entry up by id, then sets the layout for its card type. It shows or hides each row
     * by whether its value is non-empty, draws the icon, merges the favorite flag and snapshots
     * favoriteTime. The secure fields only get a masked input type here; their text is set by the
     * show methods.
     */
    private void loadEntry(String id) {
        if (id == null) {
            return;
        }

        AppSession session = AppSession.getInstance();
        // If the id has no stored entry, every field keeps its previous state and favoriteTime is
        // not updated.
        entry = session.localRecords.findEntryById(id);
        if (entry == null) {
            return;
        }

        cardType = entry.getCardType();
        updateCardTypeLayout();

        serviceName.setText(entry.getService());
        String username = entry.getUsername();
        String webUrl = entry.getUrl();
        String notes = entry.getNotes();
        String color = entry.getColor();
        String password = entry.getPassword();
        // A non-empty entry color means the icon is painted in that color, so the service name is
        // switched to black text.
        boolean paintedIcon = color != null && !color.isEmpty();
        if (paintedIcon) {
            serviceName.setTextColor(ColorResolver.getColor(this, R.color.black));
        }

        boolean hasUsername = (username != null && !username.isEmpty());
        if (hasUsername) {
            usernameText.setText(username);
            findViewById(R.id.usernameContainer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.usernameContainer).setVisibility(View.GONE);
        }

        boolean hasUrl = webUrl != null && !webUrl.isEmpty() && !webUrl.equalsIgnoreCase("http://") && !webUrl.equalsIgnoreCase("https://");
        if (hasUrl) {
            urlText.setText(webUrl);
            findViewById(R.id.urlContainer).setVisibility(View.VISIBLE);
        } else {
            // The URL text is set even when its row is hidden, because openUrl reads the value
            // from this view.
            urlText.setText(webUrl);
            findViewById(R.id.urlContainer).setVisibility(View.GONE);
        }
        boolean hasNotes = notes != null && !notes.isEmpty();
        if (hasNotes) {
            // Only the masked input type is set; the notes text is filled in later by showNotes.
            notesField.state.editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            findViewById(R.id.noteContainer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noteContainer).setVisibility(View.GONE);
        }

        if (cardType == 2) {
            String cardNumber = entry.getCreditNumber();
            String expiryDate = entry.getCreditExpiry();
            String cvv = entry.getCreditCvv();

            boolean hasExpiryDate = expiryDate != null && !expiryDate.isEmpty();
            if (hasExpiryDate) {
                expiryText.setText(expiryDate);
                findViewById(R.id.creditCardExpiryContainer).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.creditCardExpiryContainer).setVisibility(View.GONE);
            }
            // For credit cards the entry's password field holds the PIN code, so copyPincode and
            // showPincode also read getPassword.
            boolean hasPincode = password != null && !password.isEmpty();
            if (hasPincode) {
                pincodeField.state.editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                findViewById(R.id.pinCodeContainer).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pinCodeContainer).setVisibility(View.GONE);
            }
            boolean hasCreditCardNumber = cardNumber != null && !cardNumber.isEmpty();
            if (hasCreditCardNumber) {
                creditNumberField.state.editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                findViewById(R.id.creditNumberContainer).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.creditNumberContainer).setVisibility(View.GONE);
            }
            boolean hasCvv = cvv != null && !cvv.isEmpty();
            if (hasCvv) {
                cvvField.state.editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                findViewById(R.id.creditCvvContainer).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.creditCvvContainer).setVisibility(View.GONE);
            }

        } else {
            boolean hasPassword = password != null && !password.isEmpty();
            if (hasPassword) {
                // If the password was left revealed, it is masked again on reload, using the same
                // bit test as the toggle handler.
                boolean isVisible = (passwordField.state.editText.getInputType()
                        & android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

                if (isVisible) {

                    passwordField.state.editText.setInputType(
                            android.text.InputType.TYPE_CLASS_TEXT |
                                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    );
                    passwordToggle.setImageResource(R.drawable.ic_visibility_off);
                    passwordMask.setVisibility(View.GONE);
                    passwordField.setVisibility(View.VISIBLE);
                }
                passwordContainer.setVisibility(View.VISIBLE);
                // Strength is computed only for regular cards that have a password; credit cards
                // never update the strength row.
                updateStrength(password);
            } else {
                passwordContainer.setVisibility(View.GONE);
            }
        }
        // The base color is masked with 0xFFFFFF to drop its alpha byte and formatted as six hex
        // digits. For example, 0xFF3366CC becomes "#3366CC".
        LetterIconFactory.IconResult iconResult = iconGenerator.makeIcon(entry.getStyle(), entry.getColor(), String.format("#%06X", (0xFFFFFF & ColorResolver.getColor(iconGenerator.context, R.color.base_color))), entry.getService(), false, false);
        cardImage.setImageDrawable(iconResult.drawable);

        // The flag can only be raised here, never cleared, so an unfavorite done in this session
        // survives a reload.
        if (!favorite) {
            favorite = Favorites.contains(id);
        }

        // onPause compares the flag against this snapshot to decide whether anything needs saving.
        favoriteTime = entry.getFavorite();
        invalidateOptionsMenu();
    }

    /**
     * Maps the checker's result to a label and to a color shared by the label and the bar. For
     * EMPTY the label is cleared and the bar made transparent, while the label's previous text
     * color is left unchanged.
     */
    private void updateStrength(String password) {
        PasswordStrength.Strength strength = PasswordStrengthChecker.check(password);

        switch (strength) {
            case EMPTY:
                strengthLabel.setText("");
                strengthBar.setBackgroundColor(ColorResolver.getColor(this, R.color.transparent_color));
                break;

            case TOO_WEAK:
                strengthLabel.setText(getResources().getString(R.string.strength_too_weak_label));
                strengthLabel.setTextColor(ColorResolver.getColor(this, R.color.strength_weak_color));
                strengthBar.setBackgroundColor(ColorResolver.getColor(this, R.color.strength_weak_color));
                break;

            case MODERATE:
                strengthLabel.setText(getResources().getString(R.string.strength_moderate_label));
                strengthLabel.setTextColor(ColorResolver.getColor(this, R.color.strength_moderate_color));
                strengthBar.setBackgroundColor(ColorResolver.getColor(this, R.color.strength_moderate_color));
                break;

            case STRONG:
                strengthLabel.setText(getResources().getString(R.string.strength_strong_label));
                strengthLabel.setTextColor(ColorResolver.getColor(this, R.color.strength_strong_color));
                strengthBar.setBackgroundColor(ColorResolver.getColor(this, R.color.strength_strong_color));
                break;
        }
    }

    /**
     * Both branches copy the same username value; only the message differs, naming it a card
     * holder for credit cards.
     */
    public void copyUsername(View v) {
        String msg;
        if (cardType == 2) {
            ClipboardHelper.copy(entry.getUsername(), this);
            msg = getResources().getString(R.string.card_holder_copy_message);
            showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
        } else {
            ClipboardHelper.copy(entry.getUsername(), this);
            msg = getResources().getString(R.string.username_copy_message);
            showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
        }

    }

    /**
     * Copies the stored password itself, not the dot placeholder shown in the field.
     */
    public void copyPassword(View v) {
        String msg;
        ClipboardHelper.copy(entry.getPassword(), this);
        msg = getResources().getString(R.string.password_copy_message);
        showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
    }

    /**
     * Copies the entry's password, which holds the PIN code for credit cards.
     */
    public void copyPincode(View v) {
        String msg;
        ClipboardHelper.copy(entry.getPassword(), this);
        msg = getResources().getString(R.string.pincode_copy_message);
        showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
    }

    public void copyCardNumber(View v) {
        String msg;
        ClipboardHelper.copy(entry.getCreditNumber(), this);
        msg = getResources().getString(R.string.card_number_copy_message);
        showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
    }

    public void copyExpireDate(View v) {
        String msg;
        ClipboardHelper.copy(entry.getCreditExpiry(), this);
        msg = getResources().getString(R.string.card_expire_copy_message);
        showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
    }

    public void copyCvvNumber(View v) {
        String msg;
        ClipboardHelper.copy(entry.getCreditCvv(), this);
        msg = getResources().getString(R.string.card_cvv_copy_message);
        showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
    }

    public void copyNotes(View v) {
        String msg;
        ClipboardHelper.copy(entry.getNotes(), this);
        msg = getResources().getString(R.string.strength_note_copy_message);
        showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
    }

    /**
     * Reads the URL from the on-screen text that loadEntry set and normalizes it before parsing.
     * If no installed app can handle the intent, nothing happens. Any exception during this
     * process shows the bad-format message for 4 seconds.
     */
    public void openUrl(View v) {
        String msg;
        try {
            String url = urlText.getText().toString();
            if (url == null || url.isEmpty()) {
                msg = getString(R.string.cannot_open_url);
                showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);
                return;
            }
            url = ClipboardHelper.normalizeUrl(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            msg = getString(R.string.urlFormatInccorect);
            showInfoSnackbar(findViewById(R.id.rootView), msg, 4000);
        }
    }

    /**
     * Toggles the PIN field between a four-dot placeholder and the real PIN, using the same bit
     * test as the password toggle. When the field is masked, the real value is never left in it.
     */
    public void showPincode(View v) {
        boolean isVisible = (pincodeField.state.editText.getInputType()
                & android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        if (isVisible) {

            pincodeField.state.editText.setInputType(
                    android.text.InputType.TYPE_CLASS_TEXT |
                            android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
            pincodeField.setText("....");
            pincodeToggle.setImageResource(R.drawable.ic_visibility_off);
        } else {

            // When the PIN is revealed, it is written into the field itself, unlike the password,
            // which is shown in a dialog. The default font is restored unless the field has its
            // own typeface.
            PasswordFieldHelper.State binding = pincodeField.state;
            binding.editText.setInputType(
                    android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            android.text.InputType.TYPE_CLASS_TEXT
            );
            if (!binding.customTypeface) {
                binding.editText.setTypeface(Typeface.DEFAULT);
            }
            pincodeField.setText(entry.getPassword());
            pincodeToggle.setImageResource(R.drawable.ic_visibility);
        }
    }


    /**
     * Same toggle as showPincode, but for the card number, with an eight-dot placeholder.
     */
    public void showCreditNumber(View v) {
        boolean isVisible = (creditNumberField.state.editText.getInputType()
                & android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        if (isVisible) {

            creditNumberField.state.editText.setInputType(
                    android.text.InputType.TYPE_CLASS_TEXT |
                            android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
            creditNumberField.setText("........");
            creditNumberToggle.setImageResource(R.drawable.ic_visibility_off);
        } else {

            PasswordFieldHelper.State binding = creditNumberField.state;
            binding.editText.setInputType(
                    android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            android.text.InputType.TYPE_CLASS_TEXT
            );
            if (!binding.customTypeface) {
                binding.editText.setTypeface(Typeface.DEFAULT);
            }
            creditNumberField.setText(entry.getCreditNumber());
            creditNumberToggle.setImageResource(R.drawable.ic_visibility);
        }
    }

    /**
     * Same toggle for the CVV; its placeholder has three dots.
     */
    public void showCreditCvv(View v) {
        boolean isVisible = (cvvField.state.editText.getInputType()
                & android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        if (isVisible) {

            cvvField.state.editText.setInputType(
                    android.text.InputType.TYPE_CLASS_TEXT |
                            android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
            cvvField.setText("...");
            cvvToggle.setImageResource(R.drawable.ic_visibility_off);
        } else {

            PasswordFieldHelper.State binding = cvvField.state;
            binding.editText.setInputType(
                    android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            android.text.InputType.TYPE_CLASS_TEXT
            );
            if (!binding.customTypeface) {
                binding.editText.setTypeface(Typeface.DEFAULT);
            }
            cvvField.setText(entry.getCreditCvv());
            cvvToggle.setImageResource(R.drawable.ic_visibility);
        }
    }

    /**
     * Same toggle for the notes, with an eight-dot placeholder. The multi-line flag lets revealed
     * notes wrap over several lines.
     */
    public void showNotes(View v) {
        boolean isVisible = (notesField.state.editText.getInputType()
                & android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        if (isVisible) {

            notesField.state.editText.setInputType(
                    android.text.InputType.TYPE_CLASS_TEXT |
                            android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
            notesField.setText("........");
            notesToggle.setImageResource(R.drawable.ic_visibility_off);
        } else {

            PasswordFieldHelper.State binding = notesField.state;
            binding.editText.setInputType(
                    android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            android.text.InputType.TYPE_CLASS_TEXT
            );
            if (!binding.customTypeface) {
                binding.editText.setTypeface(Typeface.DEFAULT);
            }
            notesField.setText(entry.getNotes());
            notesToggle.setImageResource(R.drawable.ic_visibility);
        }

    }


    /**
     * Called by the event bus the class is registered with; event.status must not be null for the
     * comparison below.
     */
    @Subscribe
    public void onSyncUpdate(SyncStatusEvent event) {
        // Only this status, in any letter case, produces a message. All other sync statuses are
        // ignored here.
        if (event.status.equalsIgnoreCase("syncupdateerror")) {
            String msg = getString(R.string.error_saving_entry_msg);
            showInfoSnackbar(findViewById(R.id.rootView), msg, 3000);

        }
    }
}
