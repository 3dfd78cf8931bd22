/*
 * Lists the providers held in ProviderRegistry; choosing one opens a ReferralActivationFragment
 * with that provider's name. onCreateView copies the registry's providers into a list, gives that
 * same list to a ProviderAdapter and registers itself as the click listener. A clicked position
 * therefore indexes the same list in onItemClick. When the host activity has a toolbar, it also
 * shows the toolbar's navigation and title.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telteno.key.internal.pojo.ServiceProvider;

import java.util.ArrayList;

public final class ProviderListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayList<ServiceProvider> providers;

    @Override
    public final String getTitle(Context context) {
        return context.getResources().getString(R.string.provider_list_title);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ServiceProvider provider = providers.get(position);

        Bundle args = new Bundle();
        // The next screen learns which provider was chosen only from this name.
        args.putString("operatorname", provider.getProviderName());

        ReferralActivationFragment referralFragment = new ReferralActivationFragment();
        referralFragment.setArguments(args);

        activity.showFragment(referralFragment);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_provider_list, container, false);

        if (activity.getToolbar() != null) {
            activity.getToolbar().showNavigation();
            activity.findViewById(R.id.host_toolbar_view).setVisibility(View.VISIBLE);
        }

        listView = ((ListView) view.findViewById(R.id.provider_list));

        // The copy follows the order of the registry map's values, and later registry changes do
        // not reach this list until the view is created again.
        providers = new ArrayList<>(ProviderRegistry.getInstance().providers.values());

        ProviderAdapter adapter = new ProviderAdapter(this, getActivity(), this.providers);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        String title = getActivity().getResources().getString(R.string.provider_list_title);
        // An empty title leaves the toolbar title unchanged; without a toolbar there is none to set.
        if (!title.isEmpty() && activity.getToolbar() != null) {
            activity.getToolbar().setTitle(title);
        }

        return view;
    }
}
