/*
 * Builds its page in code rather than from a layout. The page is a padded vertical column holding
 * a text that names the operator found from the stored referral, and a button that starts
 * ProtectionActivity for a result. The operator is looked up again each time the view is created,
 * so a referral changed in PreferenceStore shows on the next creation.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.key.internal.pojo.ServiceProvider;

/**
 * Home page for a user whose stored referral names a known operator: the operator licence is
 * active and the vault is created next.
 */
public final class ActiveLicenseFragment extends BaseFragment {
    @Override
    public String getTitle(Context context) {
        return "Active license";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // findProvider may return null for an unknown referral; the text then gets an empty name
        // instead of failing.
        ServiceProvider provider = ProviderRegistry.getInstance().findProvider(PreferenceStore.getString("referral_stored"));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 density-independent pixels to pixels and truncates the result; for example,
        // a density of 2.75 gives 66.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(getString(R.string.active_license_text, provider == null ? "" : provider.getProviderName()));
        root.addView(text);
        Button start = new Button(context);
        start.setId(R.id.active_license_start);
        start.setText(R.string.active_license_start);
        // Same request code as NewUserFragment: a vault created there makes HomeActivity open
        // the vault list.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivityForResult(getActivity(), new Intent(getActivity(), ProtectionActivity.class), 3, null);
            }
        });
        root.addView(start);
        return root;
    }
}
