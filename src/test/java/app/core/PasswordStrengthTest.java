/*
 * Loads a vault, opens the entry card screen and types three passwords into its password field.
 * After each one it checks that the strength label is visible and shows the expected band's text,
 * and clearing the field must hide the label.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/** The strength line under an entry's password field follows zxcvbn's score bands as the password is typed. */
@RunWith(HostRunner.class)
public class PasswordStrengthTest {
    @Test
    public void strengthFollowsTypedPassword() throws Exception {
        Host.setUp();
        AppSession.getInstance().loadRecords("Granite-Owl-42");
        CardActivity card = Host.start(CardActivity.class, new Intent());
        SecureEditText password = card.findViewById(R.id.entry_password);
        TextView label = card.findViewById(R.id.entry_pwd_strength);

        // The two arrays are read in step: typed[i] must produce the label text of shown[i], so
        // both need the same length and order, weakest first.
        String[] typed = {"password1", "bluefox77", "Vq8#mZ2!rT"};
        int[] shown = {R.string.pwd_strength_tooweak, R.string.pwd_strength_moderate, R.string.pwd_strength_strong};
        for (int i = 0; i < typed.length; i++) {
            password.setText(typed[i]);
            assertEquals(typed[i], View.VISIBLE, label.getVisibility());
            assertEquals(typed[i], card.getString(shown[i]), label.getText().toString());
        }
        password.setText("");
        assertEquals(View.GONE, label.getVisibility());
    }
}
