/*
 * Builds its form in code: a prompt, a password field, and an open button whose clicks this
 * fragment handles itself. A click compares the typed text with the master password held by the
 * AppSession singleton. On a match it starts MainActivity with the "LIST" extra set and finishes
 * the current activity, so going back does not return to this page.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Home page while a master password is held in the session: it must be typed again to open the
 * vault.
 */
public final class MasterPasswordFragment extends BaseFragment implements View.OnClickListener {
    private EditText passwordField;

    @Override
    public String getTitle(Context context) {
        // A fixed English string rather than a resource, unlike the rest of the page's text.
        return "Master password";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView prompt = new TextView(context);
        prompt.setText(R.string.master_password_prompt);
        root.addView(prompt);
        passwordField = new EditText(context);
        // A fixed id lets the system save and restore the field's text when the view is recreated.
        passwordField.setId(R.id.master_password_input);
        // Both flags are needed: the class makes it a text field and the variation masks the
        // characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordField);
        Button open = new Button(context);
        open.setId(R.id.master_password_open);
        open.setText(R.string.master_password_open);
        open.setOnClickListener(this);
        root.addView(open);
        return root;
    }

    /** The session's password opens the vault list; any other is refused on the field. */
    @Override
    public void onClick(View view) {
        if (passwordField.getText().toString().equals(AppSession.getInstance().masterPassword)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("LIST", true);
            startActivity(intent);
            getActivity().finish();
        } else {
            // The typed text is left in place, with the error shown on the field.
            passwordField.setError(getString(R.string.incorrectpassword));
        }
    }
}
