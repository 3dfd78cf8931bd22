/*
 * List adapter that shows each ServiceProvider as a row holding only its icon, reusing recycled
 * rows through a ViewHolder kept in the view's tag.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telteno.key.internal.pojo.ServiceProvider;

import java.util.List;

final class ProviderAdapter extends ArrayAdapter<ServiceProvider> {
    private ProviderListFragment fragment;

    ProviderAdapter(ProviderListFragment providerFragment, Context context, List<ServiceProvider> providers) {
        super(context, R.layout.provider_list_item, providers);
        this.fragment = providerFragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // New rows are inflated from the fragment's activity with no parent, and the icon view
            // is found once and cached in the holder.
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.provider_list_item, null);
            holder = new ViewHolder();
            holder.icon = ((ImageView) convertView.findViewById(R.id.provider_icon));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceProvider provider = getItem(position);

        // The provider's icon value is resolved to a Drawable through ColorResolver for every row,
        // whether recycled or not.
        Drawable icon = ColorResolver.getDrawable(fragment.getActivity(), provider.getProviderIcon());
        holder.icon.setImageDrawable(icon);

        return convertView;
    }

    final class ViewHolder {
        ImageView icon;
    }
}
