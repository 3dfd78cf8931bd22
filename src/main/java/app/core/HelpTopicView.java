/*
 * Builds a collapsible help entry: the constructor inflates its layout into this LinearLayout,
 * fills title and detail from the CompHelpTopic XML attributes, and a click listener on the header
 * flips the detail between hidden and shown while swapping the arrow icon.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpTopicView extends LinearLayout
{
    public TextView detailView;
    public ImageView toggleIcon;

    public HelpTopicView(final Context context, final AttributeSet set) {
        super(context, set);

        final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly, so the findViewById calls
        // below search them.
        layoutInflater.inflate(R.layout.help_topic_view, this);
        final TextView titleView = (TextView)this.findViewById(R.id.help_topic_title);
        this.detailView = (TextView)this.findViewById(R.id.help_topic_detail);
        this.toggleIcon = (ImageView)this.findViewById(R.id.help_topic_toggle);
        final TypedArray attributes = context.obtainStyledAttributes(set, R.styleable.CompHelpTopic);
        titleView.setText(attributes.getString(R.styleable.CompHelpTopic_topicTitle));
        final String detailFormat = attributes.getString(R.styleable.CompHelpTopic_topicDetail);
        // The topicDetail attribute must be set, since String.format throws NullPointerException
        // on a null format; any %s placeholders receive the two fixed arguments in order, the
        // second being empty.
        this.detailView.setText(String.format(detailFormat, new Object[] { "Password Protection", "" }));
        this.toggleIcon.setImageResource(R.drawable.ic_expand_more);
        // The detail starts hidden with the expand icon, and the click handler depends on that
        // pairing because it decides by visibility alone.
        this.detailView.setVisibility(View.GONE);
        attributes.recycle();
        final HelpTopicView self = this;
        // tapping the title shows or hides the detail text
        this.findViewById(R.id.help_topic_header).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (self.detailView.getVisibility() == View.GONE) {
                    self.toggleIcon.setImageResource(R.drawable.ic_expand_less);
                    self.detailView.setVisibility(View.VISIBLE);
                }
                else {
                    self.toggleIcon.setImageResource(R.drawable.ic_expand_more);
                    self.detailView.setVisibility(View.GONE);
                }
            }
        });
    }
}
