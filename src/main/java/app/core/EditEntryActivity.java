/*
 * Shows the password history of one stored entry, found by the "uuid" intent extra, as a list that
 * can be masked or revealed. setupViews looks up the entry in the session's local records, builds
 * its letter icon and title, and binds a PasswordHistoryAdapter to the entry's password list. The
 * adapter reads the activity's passwordsVisible flag each time it builds a row. The visibility
 * menu action flips that flag and refreshes the menu icon and the list. The clear action opens a
 * dialog whose buttons are handled by ClearHistoryDialogListener and CancelDialogListener.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class EditEntryActivity extends AutoLockActivity {
    private Menu menu;
    /**
     * Shared switch read by the adapter, the item click handler and onPrepareOptionsMenu; it
     * starts false, so the history opens masked.
     */
    private boolean passwordsVisible = false;
    /**
     * Fixed placeholder put in every masked row, so the shown text never follows the real
     * password's length.
     */
    private String maskedPassword = "........";
    private PasswordHistoryAdapter adapter;
    /**
     * Package-visible so ClearHistoryDialogListener can reach it; it stays null when the intent
     * gives no uuid or no entry matches.
     */
    Entry entry;
    private ListView listView;

    /**
     * Caches a row's two views in the row's tag, so recycled rows skip findViewById.
     */
    static final class PasswordHistoryViewHolder {
        SecureEditText passwordView;
        TextView dateView;
    }

    /**
     * Adapter over the entry's list of maps, each read through its "password" and "changedate"
     * keys, with the last stored item shown first.
     */
    final class PasswordHistoryAdapter extends ArrayAdapter<HashMap<String, String>> {
        private EditEntryActivity activity = EditEntryActivity.this;
        private ArrayList<HashMap<String, String>> items;
        private LayoutInflater inflater;

        public PasswordHistoryAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, 0, list);
            this.items = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            // The size is read from the backing list on every call.
            return this.items.size();
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            PasswordHistoryViewHolder passwordHistoryViewHolder;
            // A new row is inflated and tagged only when no recycled view is supplied; otherwise
            // the holder stored in its tag is reused.
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_passwords, viewGroup, false);
                passwordHistoryViewHolder = new PasswordHistoryViewHolder();
                passwordHistoryViewHolder.passwordView = (SecureEditText) view.findViewById(R.id.text_password);
                passwordHistoryViewHolder.dateView = (TextView) view.findViewById(R.id.text_date);
                view.setTag(passwordHistoryViewHolder);
            } else {
                passwordHistoryViewHolder = (PasswordHistoryViewHolder) view.getTag();
            }
            // Items are shown in reverse order of the stored list
            HashMap<String, String> hashMap = this.items.get((this.items.size() - 1) - position);
            TextView dateView = passwordHistoryViewHolder.dateView;
            // The change date is stored in seconds
            long changeTime = Double.valueOf(hashMap.get("changedate")).longValue() * 1000L;
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(changeTime);
            dateView.setText(dateFormat.format(calendar.getTime()));
            // Revealed rows get the real text with a visible-password, multi-line input type, and
            // the typeface is reset to the default unless the field's state marks a custom one.
            if (this.activity.passwordsVisible) {
                passwordHistoryViewHolder.passwordView.setText(hashMap.get("password"));
                PasswordFieldHelper.State state = passwordHistoryViewHolder.passwordView.state;
                state.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                if (!state.customTypeface) {
                    state.editText.setTypeface(Typeface.DEFAULT);
                }
            } else {
                // Masked rows hold only the placeholder with a password input type, never the real
                // value.
                passwordHistoryViewHolder.passwordView.setText(this.activity.maskedPassword);
                passwordHistoryViewHolder.passwordView.state.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            return view;
        }
    }

    /**
     * Any records-changed event ends this screen, setting result 5000 for the caller before the
     * exit transition.
     */
    @Subscribe
    public void onFinishEvent(RecordsChangedEvent event) {
        setResult(5000);
        ActivityNavigator.finishAfterTransition(this);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_edit;
    }

    @Override
    protected final void setupViews() {
        // FLAG_SECURE makes Android block screenshots and hide this window's content in the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        // Each lookup step can come up empty (no intent, no uuid extra, no matching entry), and in
        // any of these cases the views stay unbound and no adapter is set.
        if (intent != null) {
            String stringExtra = intent.getStringExtra("uuid");
            if (stringExtra != null) {
                this.entry = AppSession.getInstance().localRecords.findEntryById(stringExtra);
                if (this.entry != null) {
                    LetterIconFactory iconFactory = new LetterIconFactory(this);
                    ImageView imageView = (ImageView) findViewById(R.id.icon_key);
                    // Transition names exist only from Lollipop on; the name comes from the
                    // launching intent so the icon can pair with the caller's shared view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imageView.setTransitionName(intent.getStringExtra("transionname"));
                    }
                    String style = this.entry.getStyle();
                    String color = this.entry.getColor();
                    String service = this.entry.getService();
                    // Builds a "#RRGGBB" string from the theme color by masking off the alpha
                    // byte; for example, 0xFF336699 becomes "#336699".
                    String format = String.format("#%06X", Integer.valueOf(ColorResolver.getColor(iconFactory.context, R.color.verySoftContrast) & 0xffffff));
                    // Only the drawable from makeIcon's result is used.
                    imageView.setImageDrawable(iconFactory.makeIcon(style, color, format, service, false, false).drawable);
                    ((TextView) findViewById(R.id.entry_name)).setText(this.entry.getService());
                    this.listView = (ListView) findViewById(R.id.list_previous_passwords);
                    // The adapter is built directly on the entry's password list, cast to
                    // ArrayList.
                    this.adapter = new PasswordHistoryAdapter(this, (ArrayList) this.entry.getPasswordList());
                    this.listView.setAdapter(this.adapter);
                    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Copying happens only while passwords are revealed, because a masked
                            // row's text is just the placeholder, so taps on masked rows do
                            // nothing.
                            if (EditEntryActivity.this.passwordsVisible) {
                                PasswordHistoryViewHolder passwordHistoryViewHolder = (PasswordHistoryViewHolder) view.getTag();
                                // The text is read back from the tapped row's view through its
                                // holder tag, so what gets copied is what the row displays.
                                ClipboardHelper.copy(passwordHistoryViewHolder.passwordView.getText().toString(), EditEntryActivity.this);
                                EditEntryActivity.this.showInfoSnackbar(EditEntryActivity.this.findViewById(R.id.relativeLayout), EditEntryActivity.this.getResources().getString(R.string.toast_copied_to_clipboard), 3000);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Margins are reapplied to both panels after each configuration change, such as a
        // rotation.
        setMargins(findViewById(R.id.layout_content));
        setMargins(findViewById(R.id.constraintLayoutBottom));
    }

    @Override
    protected final String getTitleText() {
        return "Password History View";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so the visibility handler can reach its items.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_password_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The icon mirrors the current state: an open eye when revealed, a closed eye when masked.
        // The invalidateOptionsMenu call in the toggle reruns this method.
        if (this.passwordsVisible) {
            menu.findItem(R.id.action_visibility).setIcon(ColorResolver.getDrawable(this, R.drawable.ic_action_eye_open));
        } else {
            menu.findItem(R.id.action_visibility).setIcon(ColorResolver.getDrawable(this, R.drawable.ic_action_eye_closed));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finishAfterTransition(this);
                break;
            case R.id.action_remove_password_history: {
                // Builds a custom confirm dialog from the shared dialog layout; the title and the
                // left button are both made visible explicitly.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View inflate = getLayoutInflater().inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.relativeLayout), false);
                builder.setView(inflate);
                AlertDialog create = builder.create();
                TextView textView = (TextView) inflate.findViewById(R.id.title);
                textView.setText(R.string.dialog_remove_password_history_title);
                textView.setVisibility(View.VISIBLE);
                ((TextView) inflate.findViewById(R.id.text)).setText(R.string.dialog_remove_password_history_text);
                Button button = (Button) inflate.findViewById(R.id.button_right);
                button.setText(R.string.button_clear);
                // Both listeners get the created dialog so each can dismiss it: the right button
                // clears the history, the left one only cancels.
                button.setOnClickListener(new ClearHistoryDialogListener(this, create));
                Button button2 = (Button) inflate.findViewById(R.id.button_left);
                button2.setText(R.string.button_cancel);
                button2.setVisibility(View.VISIBLE);
                button2.setOnClickListener(new CancelDialogListener(this, create));
                create.show();
                break;
            }
            case R.id.action_visibility: {
                this.menu.findItem(R.id.action_visibility);
                // A snackbar warns only when passwords are revealed, not when they are masked
                // again.
                if (this.passwordsVisible) {
                    this.passwordsVisible = false;
                } else {
                    this.passwordsVisible = true;
                    showInfoSnackbar(findViewById(R.id.relativeLayout), getResources().getString(R.string.toast_passwords_visible), 3000);
                }
                // invalidateOptionsMenu swaps the eye icon, and notifyDataSetChanged makes every
                // visible row rerun getView with the new flag.
                invalidateOptionsMenu();
                this.adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
        // True is returned for every item, including the default branch, so each selection is
        // reported as handled.
        return true;
    }
}
