/*
 * Help screen that wires its links. Feedback opens ForumActivity, how-to opens IntroActivity,
 * premium opens DeviceSyncer, and the website, forum and support links open a view intent. Forum,
 * website and premium start hidden. The support link is shown only for a key.license or
 * key.psb_license ticket whose provider has a support URL. The screen also shows the device model
 * from DeviceInfo.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.key.internal.pojo.ServiceProvider;
import com.telteno.key.internal.pojo.Ticket;

public class ReportActivity extends BaseActivity {
    private TextView premiumLink;
    private TextView feedbackLink;
    private TextView websiteLink;
    private TextView forumLink;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_report;
    }

    @Override
    protected final void setupViews() {
        final ReportActivity activity = this;

        feedbackLink = (TextView) findViewById(R.id.report_feedback_link);
        premiumLink = (TextView) findViewById(R.id.report_premium_link);
        forumLink = (TextView) findViewById(R.id.report_forum_link);
        websiteLink = (TextView) findViewById(R.id.report_website_link);

        forumLink.setVisibility(View.GONE);
        websiteLink.setVisibility(View.GONE);
        premiumLink.setVisibility(View.GONE);

        websiteLink.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://www.vendor.example/key/community"));
                // Starts only when some app can handle the view intent; without that check,
                // startActivity would throw ActivityNotFoundException.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        });

        forumLink.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://community.vendor.example/t5/Vendor-App/tkb-p/password_management%40tkb"));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        });

        Ticket ticket = TicketStore.findBestTicket();
        // No ticket gives an empty product, so the comparisons below never see null.
        String product = ticket != null ? ticket.getProduct() : "";
        if (product.equalsIgnoreCase("key.license")) {
            premiumLink.setVisibility(View.GONE);
        }

        premiumLink.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                activity.startActivity(new Intent(activity, DeviceSyncer.class));
            }
        });
        feedbackLink.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                activity.startActivity(new Intent(activity, ForumActivity.class));
            }
        });

        TextView howTo = (TextView) findViewById(R.id.report_howto_link);
        howTo.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent(activity, IntroActivity.class);
                activity.startActivity(intent);
            }
        });

        final TextView supportLink = (TextView) findViewById(R.id.report_support_link);
        ticket = TicketStore.findBestTicket();
        product = ticket != null ? ticket.getProduct() : "";
        // Both products are compared ignoring case; any other product, or none, leaves the support
        // link as the layout has it.
        if (product.equalsIgnoreCase("key.license") || product.equalsIgnoreCase("key.psb_license")) {
            ProviderRegistry registry = ProviderRegistry.getInstance();
            ticket = TicketStore.findBestTicket();
            // With no ticket, a null voucher id is passed to findProvider.
            String ticketVoucherId = ticket != null ? ticket.getVoucherId() : null;
            final ServiceProvider provider = registry.findProvider(ticketVoucherId);
            // Needs a provider and a non-empty support URL; otherwise the link gets no visibility
            // change or click handler.
            if (provider != null && !provider.getSupportUrl().isEmpty()) {
                supportLink.setVisibility(View.VISIBLE);
                supportLink.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        // Read at click time from the provider found above.
                        String url = provider.getSupportUrl();
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }

        TextView deviceInfo = (TextView) findViewById(R.id.report_device_info);
        String deviceModel = DeviceInfo.getDeviceModel();
        // Shows the label, a space, then the model. An unset model is an empty string, so only the
        // label and the space show.
        deviceInfo.setText(getResources().getString(R.string.device_model_label) + " " + deviceModel);

        ImageView menuIcon = (ImageView) findViewById(R.id.report_menu_icon);
        menuIcon.setImageDrawable(ColorResolver.getDrawable(this, R.drawable.ic_help_menu));
    }

    @Override
    protected final String getTitleText() {
        // Fixed title for this screen.
        return "Help View";
    }
}
