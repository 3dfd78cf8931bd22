/*
 * Builds a text and a Continue button in code, with no layout file. Continue starts the main
 * activity and finishes this one, so Back does not return here.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.key.mainscreens.ActivityMain;

/**
 * The screen shown after a completed purchase or licence activation. Continue goes on to the app
 * from its start, as the screens that open this one have closed.
 */
public class RenewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_activated_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, truncated: density 1.5 gives 24, and density 2.75 gives 44.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setText(R.string.screen_activated_text);
        root.addView(text);
        Button button = new Button(this);
        // A fixed resource id lets the button be found by id even though it is not inflated from
        // XML.
        button.setId(R.id.activated_continue);
        button.setText(R.string.activated_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RenewActivity.this, ActivityMain.class));
                finish();
            }
        });
        root.addView(button);
        setContentView(root);
    }
}
