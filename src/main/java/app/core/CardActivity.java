/*
 * Edits one stored entry, either a regular login-style record or a card record when cardType is 2,
 * and creates a new one when the intent has no "uuid" extra. setupViews binds the views, loads the
 * Entry from AppSession's localRecords, masks each secret field that already holds a value and
 * picks which of the two field layouts is shown. The shared iconSpec is rebuilt from service-name
 * typing, from the loaded entry and from the icon picker result, and is read back when saving and
 * when checking for unsaved changes. saveEntry copies the fields into the shared Entry and hands
 * it to localRecords without closing the screen; onEntryEvent builds the result and finishes when
 * a RecordsChangedEvent is delivered.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The entry and cardType are the state every handler reads; cardType 2 selects the card fields for
 * display, saving, icon defaults and change detection, and any other value selects the regular
 * fields.
 */
public class CardActivity extends BaseActivity {
    // Card type (2 is a credit card)
    private int cardType = 1;

    // Icon request code
    private int iconRequestCode = 1001;
    // Password request code
    private int passwordRequestCode = 50000;
    // Credit Card Expiry date
    private EditText creditExpiryInput;
    // Credit Card number
    private SecureEditText creditNumberField;
    // Credit Card Pin
    private SecureEditText creditPinField;
    /**
     * Eye icons beside the secret fields: ic_eye is set while the field is masked and ic_eye_off
     * while its text is shown, so each icon must be swapped together with the input type.
     */
    private ImageView creditNumberToggle;
    private ImageView creditPinToggle;
    private ImageView creditCvvToggle;
    // Get the Layout parts
    private RelativeLayout entryFieldsLayout;
    /**
     * Only one of these two layouts is visible at a time; updateFieldsForType shows
     * creditFieldsLayout for cardType 2 and entryFieldsLayout otherwise.
     */
    private LinearLayout creditFieldsLayout;

    private ImageView iconView;
    private EditText serviceInput;
    private EditText usernameInput;
    private EditText urlInput;
    private EditText notesInput;
    private SecureEditText passwordField;
    private SecureEditText creditCvvField;
    private ImageView passwordToggle;
    private ImageView notesToggle;
    private LetterIconFactory iconFactory;
    /**
     * Current icon key, color, text and drawable; it is replaced whole by each makeIcon call
     * rather than edited, and its key and color are what saveEntry stores as the entry's style and
     * color.
     */
    private LetterIconFactory.IconResult iconSpec;
    /**
     * Set only when the intent has no "uuid" extra; it hides the delete menu item and makes
     * onEntryEvent report newEntryName.
     */
    private Boolean isNewEntry = Boolean.FALSE;
    /**
     * Starts from the "isfavorite" extra and can only change from false to true, in onEntryEvent.
     */
    private Boolean isFavorite = Boolean.FALSE;

    // Store references to the strength label and bar.
    private TextView strengthLabel;
    private View strengthBar;

    /**
     * Package-visible so DeleteConfirmListener can read it. A new screen keeps this empty Entry;
     * an existing one replaces it with the lookup result, which is null when the id is not found,
     * and hasUnsavedChanges then reports no changes.
     */
    Entry  entry = new Entry();

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_edit_entry;
    }

    /**
     * Views are looked up first because the load below writes into them.
     */
    @Override
    protected final void setupViews() {
        // Prevent screenshots of this screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                             WindowManager.LayoutParams.FLAG_SECURE);
        // Drawable.setTint exists only from API 21, hence the version check.
        this.iconView = (ImageView) findViewById(R.id.entry_icon);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Tint the icon
            this.iconView.getDrawable()
                    .setTint(ColorResolver.getColor(this, R.color.entry_icon_tint));
        }
        this.serviceInput = (EditText) findViewById(R.id.entry_service);
        this.usernameInput = (EditText) findViewById(R.id.entry_username);
        this.urlInput = (EditText) findViewById(R.id.entry_url);
        this.creditExpiryInput = (EditText) findViewById(R.id.card_expiry);
        this.entryFieldsLayout = (RelativeLayout) findViewById(R.id.entry_fields);
        this.creditFieldsLayout = (LinearLayout) findViewById(R.id.credit_fields);
        this.passwordField = (SecureEditText) findViewById(R.id.entry_password);
        this.strengthLabel = (TextView) findViewById(R.id.entry_pwd_strength);
        // The watcher recomputes the strength label and bar from the whole text of passwordField
        // on each edit.
        this.passwordField.addTextChangedListener(new PasswordStrengthWatcher());

        this.strengthBar = findViewById(R.id.entry_pwd_strength_bar);
        this.creditNumberField = (SecureEditText) findViewById(R.id.card_cardnumber);
        this.creditPinField = (SecureEditText) findViewById(R.id.card_pin);
        this.creditCvvField = (SecureEditText) findViewById(R.id.card_cvv);
        this.notesInput = (EditText) findViewById(R.id.entry_notes);
        this.passwordToggle = (ImageView) findViewById(R.id.entry_pwd_toggle);
        this.creditNumberToggle = (ImageView) findViewById(R.id.card_cardnumber_toggle);
        this.creditPinToggle = (ImageView) findViewById(R.id.card_pin_toggle);
        this.creditCvvToggle = (ImageView) findViewById(R.id.card_cvv_toggle);
        this.notesToggle = (ImageView) findViewById(R.id.entry_notes_toggle);

        this.iconFactory = new LetterIconFactory(this);
        // Default icon for a new entry: empty key, color and text. The fallback color is formatted
        // as "#RRGGBB"; masking with 0xFFFFFF drops the alpha byte, so a resolved color 0xFF3F51B5
        // becomes "#3F51B5".
        this.iconSpec = this.iconFactory.makeIcon("", "",
                                                  String.format("#%06X",
                                                          (0xFFFFFF & ColorResolver.getColor(this.iconFactory.context,
                                                                  R.color.default_entry_icon_color))),
                                                  "", false, true);

        Intent intent = getIntent();
        if (intent != null) {
            // With an ID we load the entry, otherwise this is a new entry
            String id = intent.getStringExtra("uuid");
            // This local shadows the field; -1 means the extra is absent, and it is applied only
            // to new entries, because an existing entry supplies its own type.
            int cardType = intent.getIntExtra("CardType",-1);
            this.isFavorite = intent.getBooleanExtra("isfavorite",false);

            if (id == null) {
                setTitle(R.string.add_entry);
                if ( cardType != -1){
                    this.cardType = cardType;
                }
                this.isNewEntry = Boolean.TRUE;
            } else if (id != null) {
                // Lookup in the session's local records; when it yields null no field is filled
                // and the screen behaves as an empty one.
                this.entry = AppSession.getInstance().localRecords.findEntryById(id);

                if (this.entry != null) {
                    // We got the entry: proceed to populate the fields and make the icon
                    this.serviceInput.setText(this.entry.getService());
                    this.usernameInput.setText(this.entry.getUsername());
                    this.urlInput.setText(this.entry.getUrl());

                    // Update the notes field
                    this.notesInput.setText(this.entry.getNotes());

                    // A notes field that already has text starts masked, with the eye icon, so
                    // stored notes are not shown on open; empty notes stay visible for typing.
                    if (this.entry.getNotes() != null && !this.entry.getNotes().isEmpty()) {
                        this.notesInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        this.notesToggle.setImageResource(R.drawable.ic_eye_24dp);
                    }


                    // Keep the entry type
                    this.cardType = this.entry.getCardType();

                    // Update the layout based on the value of the type
                    updateFieldsForType();

                    // Set the credit card details data
                    this.creditNumberField.setText(this.entry.getCreditNumber());
                    // Same masking rule for the card number: masked only when a non-empty value
                    // was loaded. The input type is set on the inner EditText held in state, not
                    // on the wrapper.
                    if (this.entry.getCreditNumber() != null &&
                            !this.entry.getCreditNumber().isEmpty()) {
                        this.creditNumberField.state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        this.creditNumberToggle.setImageResource(R.drawable.ic_eye_24dp);
                    }

                    this.creditCvvField.setText(this.entry.getCreditCvv());
                    if (this.entry.getCreditCvv() != null &&
                            !this.entry.getCreditCvv().isEmpty()) {
                        this.creditCvvField.state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        this.creditCvvToggle.setImageResource(R.drawable.ic_eye_24dp);
                    }
                    this.creditExpiryInput.setText(this.entry.getCreditExpiry());

                    // The card PIN is filled from the entry's password, the same value as the
                    // regular password field below; saveEntry writes the PIN back into that
                    // password for cardType 2.
                    this.creditPinField.setText(this.entry.getPassword());
                    if (this.entry.getPassword() != null && !this.entry.getPassword().isEmpty()) {
                        this.creditPinField.state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        this.creditPinToggle.setImageResource(R.drawable.ic_eye_24dp);
                    }

                    // Update the password field
                    this.passwordField.setText(this.entry.getPassword());
                    if (this.entry.getPassword() != null && !this.entry.getPassword().isEmpty()) {
                        this.passwordField.state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        this.passwordToggle.setImageResource(R.drawable.ic_eye_24dp);
                    }
                    // Save the icon spec
                    this.iconSpec = this.iconFactory.makeIcon(this.entry.getStyle(),this.entry.getColor(),
                            String.format("#%06X",
                                    (0xFFFFFF & ColorResolver.getColor(this.iconFactory.context,
                                            R.color.default_entry_icon_color))),

                            this.entry.getService(), false, false);
                    // Update the icon
                    this.updateIcon();
                    // Called again after the icon is rebuilt; it only sets the hint and the layout
                    // visibility, so repeating it changes nothing further.
                    updateFieldsForType();
                }
            }
            // The transition name from the "transitionname" extra lets the icon take part in a
            // shared-element transition; setTransitionName exists from API 21.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // propagate transition name
                this.iconView.setTransitionName(intent.getStringExtra("transitionname"));
            }
        }
        this.serviceInput.requestFocus();
        final CardActivity activity = this;
        // Each service-name edit rebuilds iconSpec with the same key and color and the new text,
        // so later saves and the icon picker see the current name. The view is not redrawn here;
        // updateIcon runs only after loading and after the icon picker returns.
        this.serviceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    activity.iconSpec = activity.iconFactory.makeIcon(activity.iconSpec.key,
                            activity.iconSpec.color,
                            String.format("#%06X",
                                    (0xFFFFFF & ColorResolver.getColor(activity.iconFactory.context,
                                            R.color.default_entry_icon_color))),
                            s.toString(), false, false);
                }
            }
        });

        // For an existing entry this repeats the earlier calls; for a new one it is the only place
        // the layout is set, using the "CardType" extra or the default 1.
        updateFieldsForType();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A new entry has nothing stored to delete, so its delete item is hidden; the item comes
        // from menu_edit, inflated in onCreateOptionsMenu.
        if (this.isNewEntry) {
            MenuItem item = menu.findItem(R.id.menu_delete_entry);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Load the edit menu
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final String getTitleText() {
        return "Card Edit View";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ids not listed, so the menu event is always consumed
        // here.
        switch (item.getItemId()) {
            // If save was selected, do this
            case R.id.menu_save:
                // Saving does not close the screen; onEntryEvent finishes it after the records
                // change.
                saveEntry();
                break;

            case R.id.menu_delete_entry:

                // Ask for confirmation of delete
                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                View layout = getLayoutInflater().inflate(R.layout.fs_dialog,
                        (ViewGroup) findViewById(R.id.layout_root_fsdialog), false);
                //Set dialog
                alertbuilder.setView(layout);
                // The dialog is created before the buttons are wired so both listeners can hold it
                // and dismiss it on click. Confirmation goes to DeleteConfirmListener; cancel only
                // dismisses.
                final AlertDialog dialog = alertbuilder.create();

                // Set the layout content
                TextView dialogTitle = (TextView) layout.findViewById(R.id.title);
                dialogTitle.setText(R.string.delete_entry);
                dialogTitle.setVisibility(View.VISIBLE);
                // Set the body text
                ((TextView) layout.findViewById(R.id.message))
                        .setText(R.string.confirm_delete_entry);
                // Set the positive button
                Button button = (Button) layout.findViewById(R.id.positive_btn);
                button.setText(R.string.dialog_yes);
                // Add listener
                button.setOnClickListener(new DeleteConfirmListener(this, dialog));
                // Set the negative button
                Button cancelButton = (Button) layout.findViewById(R.id.negative_btn);
                cancelButton.setText(R.string.cancelButton);
                cancelButton.setVisibility(View.VISIBLE);
                // Add listener
                cancelButton.setOnClickListener(new CancelListener(this, dialog));
                //Show dialog
                dialog.show();
                break;

            case R.id.menu_help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                // The help topic is passed as the value of the help_topic_card_edit id.
                helpIntent.putExtra("topic", R.id.help_topic_card_edit);
                startActivity(helpIntent);
                break;

            // The action-bar home button goes through the same unsaved-changes check as the back
            // key; as the last case it needs no break.
            case android.R.id.home:
                confirmDiscard();
        }
        return true;
    }

    /**
     * Builds a three-layer icon, bottom to top: the letter-icon drawable, an oval at alpha 120 of
     * 255, then the ic_entry outline. LayerDrawable draws its array from first to last, so list
     * order is stacking order. The content description becomes key and color joined by a colon,
     * such as "creditcard:#3F51B5".
     */
    private void updateIcon(){
        List<Drawable> list = new ArrayList<Drawable>();

        // Add the icon drawable
        list.add(this.iconSpec.drawable);

        // Add a translucent oval
        Drawable oval = new ShapeDrawable(new OvalShape());
        oval.setAlpha(120);
        list.add(oval);

        // Add the overlay drawable
        Drawable outline = getResources().getDrawable(R.drawable.ic_entry);
        list.add(outline);

        // Copy the array from the list to the layer array
        Drawable[] layerDrawable = new Drawable[list.size()];
        list.toArray(layerDrawable);

        // Set the layers on the ImageView
        this.iconView.setImageDrawable(new LayerDrawable(layerDrawable));
        // Set the content description (key+":"+color)
        this.iconView.setContentDescription(this.iconSpec.key+":"+this.iconSpec.color);
    }

    /**
     * Refuses to save without a service name and shows a snackbar instead. Otherwise copies the
     * common fields and the icon into entry, then either the card fields or the password with its
     * history, depending on cardType, and passes entry to localRecords.saveEntry. Closing the
     * screen is left to onEntryEvent.
     */
    private void saveEntry() {
        // Check if we have anything in the edit field
        if (this.serviceInput.getText() == null || this.serviceInput.getText().toString().equals("")) {
            // We do not have a service name, so let's inform the user that this won't work
            View view = findViewById(R.id.layout_root_fsdialog);
            showInfoSnackbar(view, getString(R.string.enter_service_name), 3000);
            return;
        }

        // Save the entered values to the local model
        this.entry.setService(this.serviceInput.getText().toString());
        this.entry.setUsername(this.usernameInput.getText().toString());
        this.entry.setUrl(this.urlInput.getText().toString());
        this.entry.setNotes(this.notesInput.getText().toString());
        this.entry.setColor(this.iconSpec.color);
        this.entry.setStyle(this.iconSpec.key);
        this.entry.setCardType(this.cardType);

        // Card records store the PIN in the password slot and keep no password history; the card
        // number, CVV and expiry are written only for this type.
        if (this.cardType == 2) {
            this.entry.setCreditExpiry(this.creditExpiryInput.getText().toString());
            this.entry.setCreditNumber(this.creditNumberField.getText().toString());
            this.entry.setCreditCvv(this.creditCvvField.getText().toString());
            this.entry.setPassword(this.creditPinField.getText().toString());
        } else {
            // Check if we have a password change (because we save it here)
            if (this.entry.getPassword() != null &&
                    !this.entry.getPassword().isEmpty() &&
                    !this.passwordField.getText().toString().equals(this.entry.getPassword())) {
                // We have a password in the old version, so store it
                // in the password history
                HashMap<String,String> passwordEntry = new HashMap<String,String>();

                // Set the correct information in the history
                passwordEntry.put("password",this.entry.getPassword());
                // History is recorded only when an old non-empty password differs from the field.
                // The change date is Unix time in whole seconds, so 12345678 ms is stored as
                // "12345".
                passwordEntry.put("changedate",
                        String.valueOf((System.currentTimeMillis() / 1000L)));

                // Check if our password list has more then the current maximum (50)
                if (this.entry.getPasswordList() != null &&
                        this.entry.getPasswordList().size() >= 50) {
                    // Remove the first item (since we keep 50, no more)
                    this.entry.getPasswordList().remove(0);
                }
                // At 50 or more entries the item at index 0 is dropped before the new one is
                // added, so a full list of 50 goes to 49 and back to 50. A null list skips the
                // removal and is left to addPasswordToList.
                this.entry.addPasswordToList(passwordEntry);
            }
            // Update our entry password
            this.entry.setPassword(this.passwordField.getText().toString());
        }
        // The entry is saved whether or not anything changed; the flags differ from the delete
        // path, which passes true, true.
        AppSession.getInstance().localRecords.saveEntry(this.entry, true, false);
    }
    /**
     * Runs on a RecordsChangedEvent, after a save or a delete, and ends the screen with result
     * code 6000. A removal returns only "removed"; otherwise the result carries "isFavorite" and,
     * for a new entry, "newEntryName" with the saved service name.
     */
    @Subscribe
    public void onEntryEvent(RecordsChangedEvent event) {
        // Once the entry is a favourite the flag is kept. Otherwise it is true when a lookup by
        // entry id finds it among the favourites.
        if (!this.isFavorite) {
            this.isFavorite = Favorites.contains(this.entry.getId());
        }
        Intent returnIntent = new Intent();
        if (event.removed) {
            returnIntent.putExtra("removed", true);
        } else {
            returnIntent.putExtra("isFavorite", this.isFavorite);
            if (this.isNewEntry) returnIntent.putExtra("newEntryName", this.entry.getService());

            // Set the favorite time for a favorite that is new or has none yet
            if ((this.isNewEntry || this.entry.getFavorite() == 0L) && this.isFavorite) {
                // Stamped in Unix seconds only when the entry is a favourite and is either new or
                // has no stored time (0), so an existing favourite keeps its first time.
                this.entry.setFavorite(System.currentTimeMillis() / 1000L);
            }
        }
        // Return the result
        setResult(6000, returnIntent);

        // Close the current activity
        ActivityNavigator.finishAfterTransition(this);
    }

    /**
     * Opens the icon picker with the current key, color and text; the answer comes back in
     * onActivityResult under iconRequestCode (1001).
     */
    public void editIcon(View view) {
        Intent editIconIntent = new Intent(this, IconPickerActivity.class);
        editIconIntent.putExtra("color", this.iconSpec.color);
        editIconIntent.putExtra("style", this.iconSpec.key);
        editIconIntent.putExtra("title", this.iconSpec.text);

        // If we have no icon and a credit card, use the credit card style
        if (this.iconSpec.key.isEmpty() && this.iconSpec.text.isEmpty() &&
                this.cardType == 2) {
            // A card entry with no icon key and no name yet opens the picker on the "creditcard"
            // style instead of the empty key.
            editIconIntent.putExtra("style", "creditcard");
        }
        startActivityForResult(editIconIntent, this.iconRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or generator, or a result without data, leaves every field as it is.
        if (resultCode == RESULT_CANCELED) return;
        if (data == null) {
            return;
        }

        // The picker also decides the type: a missing "type" extra means 1, so returning from the
        // picker can switch between the card and regular layouts.
        if (requestCode == this.iconRequestCode) {

            // Collect the new values from the Intent
            this.cardType = data.getIntExtra("type", 1);

            // If we have an empty name, set that as receiving value
            if (this.serviceInput.getText().toString().isEmpty()) {
                this.serviceInput.setText(data.getStringExtra("title"));
            }

            // Do the same for the url field
            String url = this.urlInput.getText().toString();
            if (url.isEmpty() || url.equals("http://")) {
                this.urlInput.setText(data.getStringExtra("url"));
            }

            // The new icon uses the picker's style, color and title, not the current service text;
            // updateIcon then redraws it and updateFieldsForType applies the possibly changed
            // type.
            this.iconSpec = this.iconFactory.makeIcon(data.getStringExtra("style"),
                    data.getStringExtra("color"),
                    String.format("#%06X",
                            (0xFFFFFF & ColorResolver.getColor(this.iconFactory.context,
                                    R.color.default_entry_icon_color))),
                    data.getStringExtra("title"), false, false);
            // Update the icon
            this.updateIcon();
            // Update the layout
            updateFieldsForType();
        } else if (requestCode == this.passwordRequestCode) {
            // The generated password goes only into the regular password field, never into the
            // card PIN.
            this.passwordField.setText(data.getStringExtra("password"));
        }
    }


    /**
     * Generate and fill the password field
     *
     */
    public void generatePassword(View view) {
        // The generator answers under passwordRequestCode (50000), which onActivityResult tells
        // apart from the icon picker's 1001.
        Intent pwGenIntent = new Intent(this,PasswordGenerationActivity.class);

        ActivityNavigator.startActivityForResult(this, pwGenIntent, this.passwordRequestCode,
                ActivityOptionsCompat.makeBasic(this).toBundle());
    }

    /**
     * The back key runs the unsaved-changes check, which either finishes the screen or shows a
     * dialog; false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        //Catch the back button event if pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
        }
        return false;
    }

    /**
     * With no unsaved changes the screen closes at once. Otherwise a dialog offers two ways out:
     * the positive button saves, leaving the close to onEntryEvent, and the negative button
     * finishes without saving.
     */
    private void confirmDiscard() {
        // Do we have to ask if we have unsaved data
        if (hasUnsavedChanges()) {
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            View layout = getLayoutInflater().inflate(R.layout.fs_dialog,
                    (ViewGroup) findViewById(R.id.layout_root_fsdialog), false);

            //Set modal dialog
            alertbuilder.setView(layout);
            final AlertDialog dialog = alertbuilder.create();
            // Set the layout
            TextView dialogTitle = (TextView) layout.findViewById(R.id.title);
            dialogTitle.setText(R.string.titleDismissChanges);
            dialogTitle.setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.message)).setText(R.string.message_dismiss_changes);

            Button button = (Button) layout.findViewById(R.id.positive_btn);
            button.setText(R.string.dialog_yes);

            // Add listener
            final CardActivity activity = this;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before saving; with an empty service name saveEntry
                    // only shows its snackbar and the screen stays open.
                    dialog.dismiss();

                    // Save the entry
                    activity.saveEntry();
                }
            });

            // Set the negative button
            Button cancelButton = (Button) layout.findViewById(R.id.negative_btn);
            cancelButton.setText(R.string.cancelButton);
            cancelButton.setVisibility(View.VISIBLE);
            // Add listener
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Finishes without calling setResult, so the caller receives no result extras.
                    ActivityNavigator.finishAfterTransition(activity);
                }
            });

            dialog.show();
        } else {
            // Just close this activity
             ActivityNavigator.finishAfterTransition(this);
        }
    }

    /**
     * Check if the data in our model and the layout are different.
     *
     * @return True is changes are marked otherwise false
     */
    private boolean hasUnsavedChanges() {
        // A failed lookup leaves entry null; nothing can be compared, so no prompt is shown.
        if (this.entry == null) return false;

        // Card records compare the card fields and the PIN; regular records compare the password
        // field. The all-empty check comes first because an empty field compared with a null
        // stored value counts as different: for a new entry getService() is null and
        // "".equals(null) is false, so without it an untouched new screen would always ask.
        if (this.cardType == 2) {
            if (this.entry.getService() == null &&
                    this.serviceInput.getText().toString().isEmpty() &&
                    this.entry.getUsername() == null &&
                    this.usernameInput.getText().toString().isEmpty() &&
                    this.entry.getUrl() == null &&
                    this.urlInput.getText().toString().isEmpty() &&
                    this.entry.getCreditNumber() == null &&
                    this.creditNumberField.getText().toString().isEmpty() &&
                    this.entry.getCreditCvv() == null &&
                    this.creditCvvField.getText().toString().isEmpty() &&
                    this.entry.getNotes() == null &&
                    this.notesInput.getText().toString().isEmpty() &&
                    this.entry.getCreditExpiry() == null &&
                    this.creditExpiryInput.getText().toString().isEmpty() &&
                    this.entry.getPassword() == null &&
                    this.creditPinField.getText().toString().isEmpty()) {
                // We do not have any recorded values nor any entered values
                return false;
            }
            // Check if we have changed anything
            return !this.serviceInput.getText().toString().equals(this.entry.getService()) ||
                    !this.usernameInput.getText().toString().equals(this.entry.getUsername()) ||
                    !this.urlInput.getText().toString().equals(this.entry.getUrl()) ||
                    !this.creditNumberField.getText().toString().equals(this.entry.getCreditNumber()) ||
                    !this.creditCvvField.getText().toString().equals(this.entry.getCreditCvv()) ||
                    !this.notesInput.getText().toString().equals(this.entry.getNotes()) ||
                    !this.creditPinField.getText().toString().equals(this.entry.getPassword()) ||
                    !this.creditExpiryInput.getText().toString().equals(this.entry.getCreditExpiry()) ||
                    !this.iconSpec.key.equals(this.entry.getStyle()) ||
                    !this.iconSpec.color.equals(this.entry.getColor());
        } else {
            // Same guard for regular records, over service, username, url, notes and password.
            if (this.entry.getService() == null &&
                    this.serviceInput.getText().toString().isEmpty() &&
                    this.entry.getUsername() == null &&
                    this.usernameInput.getText().toString().isEmpty() &&
                    this.entry.getUrl() == null &&
                    this.urlInput.getText().toString().isEmpty() &&
                    this.entry.getNotes() == null &&
                    this.notesInput.getText().toString().isEmpty() &&
                    this.entry.getPassword() == null &&
                    this.passwordField.getText().toString().isEmpty()) {
                // We do not have any recorded values nor any entered values
                return false;
            }
            // Check if we have changed anything
            return !this.serviceInput.getText().toString().equals(this.entry.getService()) ||
                    !this.usernameInput.getText().toString().equals(this.entry.getUsername()) ||
                    !this.urlInput.getText().toString().equals(this.entry.getUrl()) ||
                    !this.notesInput.getText().toString().equals(this.entry.getNotes()) ||
                    !this.iconSpec.key.equals(this.entry.getStyle()) ||
                    !this.iconSpec.color.equals(this.entry.getColor()) ||
                    !this.passwordField.getText().toString().equals(this.entry.getPassword());
        }
    }


    /**
     * Toggle the input type between text and password for creditNumber
     */
    public void showCreditNumber(View view) {
        // The VISIBLE_PASSWORD bits decide the current state: visible is 0x90 and masked is 0x80,
        // and 0x80 & 0x90 gives 0x80, not 0x90, so a masked field takes the else branch and
        // becomes visible, while a visible one is masked again.
        EditText pwField = this.creditNumberField.state.editText;
        if (((pwField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ==
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            pwField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            this.creditNumberToggle.setImageResource(R.drawable.ic_eye_24dp);
        } else {
            PasswordFieldHelper.State state = this.creditNumberField.state;
            state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // Unless state records a custom typeface, the default typeface is set again when the
            // text is shown.
            if (!state.customTypeface) {
                state.editText.setTypeface(Typeface.DEFAULT);
            }
            this.creditNumberToggle.setImageResource(R.drawable.ic_eye_off_24dp);
        }
    }

    /**
     * Toggle the input type between text and password
     */
    public void showPassword(View view) {
        // Same toggle for the regular password field, including the typeface step.
        EditText pwField = this.passwordField.state.editText;
        if (((pwField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ==
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            pwField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            this.passwordToggle.setImageResource(R.drawable.ic_eye_24dp);
        } else {
            PasswordFieldHelper.State state = this.passwordField.state;
            state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            if (!state.customTypeface) {
                state.editText.setTypeface(Typeface.DEFAULT);
            }
            this.passwordToggle.setImageResource(R.drawable.ic_eye_off_24dp);
        }
    }
    /**
     * Toggle the input type between text and password for card pin
     */
    public void showCreditPin(View view) {
            // Same toggle and typeface rule for the card PIN.
            EditText pwField = this.creditPinField.state.editText;
            if (((pwField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ==
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                pwField.setInputType((InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                this.creditPinToggle.setImageResource(R.drawable.ic_eye_24dp);
            } else {
                PasswordFieldHelper.State state = this.creditPinField.state;
                state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                if (!state.customTypeface) {
                    state.editText.setTypeface(Typeface.DEFAULT);
                }
                this.creditPinToggle.setImageResource(R.drawable.ic_eye_off_24dp);
            }
    }

    /**
     * Toggle the input type between text and password for card cvv
     */
    public void showCreditCvv(View view) {
            // Same toggle and typeface rule for the card CVV.
            EditText pwField = this.creditCvvField.state.editText;
            if (((pwField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ==
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                pwField.setInputType((InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                this.creditCvvToggle.setImageResource(R.drawable.ic_eye_24dp);
            } else {
                PasswordFieldHelper.State state = this.creditCvvField.state;
                state.editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                if (!state.customTypeface) {
                    state.editText.setTypeface(Typeface.DEFAULT);
                }
                this.creditCvvToggle.setImageResource(R.drawable.ic_eye_off_24dp);
            }
    }



    /**
     * Toggle the input type between text and password for notes
     */
    public void showNotes(View view) {
        // Notes toggle on notesInput itself with the same bit test, and without any typeface
        // change.
        if ((this.notesInput.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ==
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            this.notesInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_VARIATION_PASSWORD);
            this.notesToggle.setImageResource(R.drawable.ic_eye_24dp);
        } else {
            this.notesInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            this.notesToggle.setImageResource(R.drawable.ic_eye_off_24dp);
        }
        // Move cursor to end, after toggling visibility:
        if (this.notesInput.length() > 0) {
            // After the input type changes the cursor is put at the end of the text; the length
            // check above skips empty notes.
            this.notesInput.setSelection(this.notesInput.getText().length());
        }
    }

    /**
     * Update the layout based on the entry type
     *
     */
    private void updateFieldsForType() {
        // Get the hint field
        HintInputLayout serviceHint = (HintInputLayout) findViewById(R.id.hintservice);

        // cardType 2 relabels the service field as a card name and swaps the regular block for the
        // card block; the hint view is looked up on each call.
        if (this.cardType == 2) {
            // Update the hint
            serviceHint.setHint(getResources().getString(R.string.cardname_hint));

            this.entryFieldsLayout.setVisibility(View.GONE);
            this.creditFieldsLayout.setVisibility(View.VISIBLE);
        } else {
            // Update the hint
            serviceHint.setHint(getResources().getString(R.string.servicename_hint));

            this.entryFieldsLayout.setVisibility(View.VISIBLE);
            this.creditFieldsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Watches the regular password field only; the card PIN, number and CVV get no strength
     * display.
     */
    final class PasswordStrengthWatcher extends PasswordStrength.SimpleTextWatcher {
        private CardActivity activity;

        private PasswordStrengthWatcher() {
            this.activity = CardActivity.this;
        }

         @Override
         public final void afterTextChanged(Editable editable) {
            // Rates the current text of passwordField rather than the editable passed in. EMPTY
            // hides the label and gives the bar its empty color; each other level shows the label
            // with its own text and color on both label and bar. Any other value changes nothing.
            PasswordStrength.Strength strength =
                    PasswordStrengthChecker.check(activity.passwordField.getText().toString());
            switch (strength) {
                case EMPTY:
                    activity.strengthLabel.setVisibility(View.GONE);
                    activity.strengthBar.setBackgroundColor(ColorResolver.getColor(activity,
                            R.color.background_passwordbar_empty));
                    break;
                case TOO_WEAK:
                    activity.strengthLabel.setVisibility(View.VISIBLE);
                    activity.strengthLabel.setText(
                            activity.getResources().getString(R.string.pwd_strength_tooweak));
                    activity.strengthLabel.setTextColor(
                            ColorResolver.getColor(activity, R.color.background_passwordbar_weak));
                    activity.strengthBar.setBackgroundColor(ColorResolver.getColor(activity,
                            R.color.background_passwordbar_weak));
                    break;
                case MODERATE:
                    activity.strengthLabel.setVisibility(View.VISIBLE);
                    activity.strengthLabel.setText(
                            activity.getResources().getString(R.string.pwd_strength_moderate));
                    activity.strengthLabel.setTextColor(
                            ColorResolver.getColor(activity, R.color.background_passwordbar_moderate));
                    activity.strengthBar.setBackgroundColor(ColorResolver.getColor(activity,
                            R.color.background_passwordbar_moderate));
                    break;
                case STRONG:
                    activity.strengthLabel.setVisibility(View.VISIBLE);
                    activity.strengthLabel.setText(
                            activity.getResources().getString(R.string.pwd_strength_strong));
                    activity.strengthLabel.setTextColor(ColorResolver.getColor(activity,
                            R.color.background_passwordbar_strong));
                    activity.strengthBar.setBackgroundColor(ColorResolver.getColor(activity,
                            R.color.background_passwordbar_strong));
                    return;
                default:
                    return;
            }
         }
    }
}
