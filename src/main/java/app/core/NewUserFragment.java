/*
 * Builds the first-run screen for a new user. It inflates the layout and hides the host toolbar,
 * then fills the headline, message and detail labels with strings formatted with "Password
 * Protection". Next it picks a partner-branded or default panel from the product of the best
 * stored ticket. In the partner case it shows the icon of the provider found by the stored
 * referral. One action button opens ProtectionActivity with a scale-up animation, and the register
 * button opens RegisterActivity through this fragment's own onClick. Both launches pass request
 * code 3.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.key.internal.pojo.ServiceProvider;
import com.telteno.key.internal.pojo.Ticket;

public final class NewUserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Returns a fixed title and ignores the passed context.
     */
    @Override
    public final String getTitle(Context context) {
        return "New user";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_user, container, false);
        // The toolbar view is hidden only when an action bar exists, and the lookup expects the
        // host layout to contain host_toolbar_view.
        if (host.getSupportActionBar() != null) {
            host.getSupportActionBar().hide();
            View hostView = host.findViewById(R.id.host_toolbar_view);
            hostView.setVisibility(View.GONE);
        }
        View headlineView = root.findViewById(R.id.new_user_headline);
        TextView headlineText = (TextView) headlineView;
        View messageView = root.findViewById(R.id.new_user_message);

                TextView messageText = (TextView) messageView;
        View detailView = root.findViewById(R.id.new_user_detail);

                TextView detailText = (TextView) detailView;
        View headerImageView = root.findViewById(R.id.new_user_header_image);
        ImageView headerImage = (ImageView) headerImageView;
        Resources headlineResources = getActivity().getResources();
        Object[] headlineArgs = new Object[1];
        headlineArgs[0] = "Password Protection";
        headlineText.setText(headlineResources.getString(R.string.new_user_headline, headlineArgs));
        Resources messageResources = getActivity().getResources();
        Object[] messageArgs = new Object[1];
        messageArgs[0] = "Password Protection";
        messageText.setText(messageResources.getString(R.string.new_user_message, messageArgs));
        View defaultPanel = root.findViewById(R.id.new_user_default_panel);
        View partnerPanel = root.findViewById(R.id.new_user_partner_panel);
        View backgroundView = root.findViewById(R.id.new_user_background);
        // In both branches the headline label stays hidden after its text is set, and the header
        // image is shown in its place.
        headlineText.setVisibility(View.GONE);
        headerImage.setVisibility(View.VISIBLE);
        styleLabels();
        messageText.setTextColor(-12829636);
        styleLabels();
        detailText.setTextColor(-12829636);
        Ticket ticket = TicketStore.findBestTicket();
        // With no ticket the product becomes an empty string, so the comparisons below fail and
        // the default branch runs instead of throwing on null.
        String product = ticket == null ? "" : ticket.getProduct();
        Button actionButton;
        // Licensee products show the referring provider's branding
        if (product.equalsIgnoreCase("key.license") || product.equalsIgnoreCase("key.psb_licensee")) {
            partnerPanel.setVisibility(View.VISIBLE);
            defaultPanel.setVisibility(View.GONE);
            View providerIconView = root.findViewById(R.id.new_user_provider_icon);
            ImageView providerIcon = (ImageView) providerIconView;
            String referral = PreferenceStore.getString("referral_stored");
            ServiceProvider provider = ProviderRegistry.getInstance().findProvider(referral);
            // If no provider matches the stored referral, a fresh ServiceProvider stands in so
            // getProviderIcon can still be called.
            if (provider == null) {
                provider = new ServiceProvider();
            }

                        providerIcon.setImageDrawable(ColorResolver.getDrawable(getActivity(), provider.getProviderIcon()));

                        Resources detailResources = getActivity().getResources();
                        Object[] detailArgs = new Object[1];

                        detailArgs[0] = "Password Protection";
            detailText.setText(detailResources.getString(R.string.new_user_detail, detailArgs));
            backgroundView.setBackgroundColor(ColorResolver.getColor(getActivity(), R.color.brand_background));
            // INVISIBLE rather than GONE hides the message but keeps its space in the layout.
            root.findViewById(R.id.new_user_message).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.new_user_partner_button).setVisibility(View.VISIBLE);
            root.findViewById(R.id.new_user_default_button).setVisibility(View.GONE);
            View partnerActionView = root.findViewById(R.id.new_user_partner_button);

                        actionButton = (Button) partnerActionView;
        } else {
            // This branch does not change the partner panel or either button's visibility, so
            // those keep their inflated state.
            defaultPanel.setVisibility(View.VISIBLE);
            View defaultActionView = root.findViewById(R.id.new_user_default_button);

                    actionButton = (Button) defaultActionView;
            Resources detailResources = getActivity().getResources();
            Object[] detailArgs = new Object[1];
            detailArgs[0] = "Password Protection";
            detailText.setText(detailResources.getString(R.string.new_user_detail, detailArgs));
        }
        // The register button is wired the same way whichever panel was chosen.
        View secondaryView = root.findViewById(R.id.new_user_register_button);

                Button secondaryButton = (Button) secondaryView;

                // The listener captures the final container parameter. Example: for a 1080x1920
                // container the new activity scales up from offset (540, 960) with a starting size
                // of 1080x1920.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(container, container.getWidth() / 2, container.getHeight() / 2, container.getWidth(), container.getHeight());
                        // Uses request code 3, the same code as the register launch in onClick.
                        ActivityNavigator.startActivityForResult(getActivity(), new Intent(getActivity(), ProtectionActivity.class), 3, options.toBundle());
                    }
                });

        // The fragment itself handles this button, and its onClick ignores which view was clicked.
        secondaryButton.setOnClickListener(this);
        return root;
    }

    @Override
    public final void onClick(View view) {
        // Launched through the fragment's own startActivityForResult, with no transition
        // animation, unlike the action button.
        startActivityForResult(new Intent(getActivity(), RegisterActivity.class), 3);
    }
}
