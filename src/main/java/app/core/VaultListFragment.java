/*
 * Reads the session's entries into a case-insensitively sorted list of unique display names
 * (serviceNames) and a name-to-entry map (entriesByName). It shows them through EntryAdapter,
 * which holds its own copy of the names that the search filter edits in place. Every reload runs
 * loadEntries and then updateAdapter: on create, on resume, on UnlockEvent while resumed, and on a
 * layout switch. A tap opens CardViewActivity with request code 10002, and a returned result 6000
 * with a name makes onResume scroll to that name. The layout switch moves between a linear list
 * and an AutoFitGridView in the same inflated layout.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Lists non-deleted entries under unique display names, with a live search filter and a switch
 * between card and list layouts.
 */
public class VaultListFragment extends BaseFragment {

    /**
     * Set only when initViews builds list mode; card mode sets none on the grid.
     */
    private   RecyclerListView.LayoutManager layoutManager;
     /**
      * Static and public, so it outlives any one fragment; nothing in this class sets it to true.
      */
     public static   boolean  expandSearchOnCreate=false;
    /**
     * The full list of display names, sorted ignoring case. Only loadEntries changes it, and the
     * adapter and the search filter work on copies.
     */
    private  ArrayList<String> serviceNames;
    /**
     * Replaced on every updateAdapter; onResume and the search listener read whichever adapter is
     * current.
     */
    private EntryAdapter adapter;
    /**
     * Set from a returned result and consumed in onResume; an empty string means nothing to scroll
     * to.
     */
    private String pendingEntryName ="";

 /**
  * Starts true; onCreateView forces it to false on non-phone screens, and the switch item toggles
  * it.
  */
 private    boolean isCardLayout=true;

    /**
     * Points at whichever of the two inflated views is visible; initViews rebinds it.
     */
    RecyclerListView listView;
    /**
     * Keyed by the same unique display names as serviceNames, suffixes included.
     */
    private HashMap<String, Entry> entriesByName;

     /**
      * Opens CardViewActivity for the tapped entry with request code 10002, animating the row's
      * icon as a shared element.
      */
     private OnItemClickListener clickListener=new OnItemClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the row's tag being the ViewHolder that the ViewHolder constructor puts
            // there.
            EntryAdapter.ViewHolder holder = (EntryAdapter.ViewHolder) v.getTag();
            Intent intent = new Intent(VaultListFragment.this.getActivity(), CardViewActivity.class);

            // The entry id that the row was last bound with.
            intent.putExtra("uuid", holder.entryId);
            String transitionName="";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transitionName=holder.iconView.getTransitionName();
                // Sent under the key "transionname" as written; the opened screen must read that
                // exact key.
                intent.putExtra("transionname", transitionName);}
            // Before Lollipop the transition name stays empty, and the shared element has no name
            // to match.
            ActivityNavigator.startActivityForResult(VaultListFragment.this.getActivity(), intent, 10002, ActivityOptionsCompat.makeSceneTransition(VaultListFragment.this.getActivity(), holder.iconView, transitionName).toBundle());


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recyclerview, container, false);
        // Non-phone screens always start in list layout, and the switch-view item is hidden on
        // them, so they stay in list layout.
        if (!getActivity().getResources().getBoolean(R.bool.isPhone)) {
            isCardLayout=false;
        }

        // Order matters: the layout choice comes before initViews, and initViews comes before
        // updateAdapter, which sets the adapter on listView.
        initViews(view);


        listView.setHasFixedSize(true);
        // Without this, the fragment's menu callbacks below are never called.
        setHasOptionsMenu(true);
        // Fills serviceNames, so that updateAdapter's null check passes.
        loadEntries();
        updateAdapter();

        return view;
    }
    /**
     * Both views live in the one inflated layout; the chosen one is shown and the other is set to
     * GONE.
     */
    private void initViews(View view) {
        if(! isCardLayout){
            listView= (RecyclerListView) view.findViewById(R.id.recycler_view);
            listView.setVisibility(View.VISIBLE);

            view.findViewById(R.id.cardviewlist).setVisibility(View.GONE);
            // A new manager on each switch to list mode, so no manager is shared with an earlier
            // binding.
            this.layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(this.layoutManager);
        }
        else{ // card layout

            // In card mode listView holds the AutoFitGridView, which the card branch of
            // updateAdapter casts back.
            listView= (AutoFitGridView) view.findViewById(R.id.cardviewlist);
            listView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.recycler_view).setVisibility(View.GONE);



        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

      private void updateAdapter() {
        // serviceNames stays null until loadEntries runs, and there is no activity once the
        // fragment is detached.
        if (serviceNames == null) return;
        if (getActivity() == null) return;

        // A fresh adapter built from the full names, so any search filter in force is dropped.
        this.adapter = new EntryAdapter(getActivity(),clickListener,serviceNames);
          // The card list needs the item count and margin before it gets the adapter.
          if(isCardLayout){
              ((AutoFitGridView) listView).setItemCountAndSpacing(adapter.names.size(), getResources().getDimensionPixelSize(R.dimen.margin_small));

              }
          // Replaces the previous adapter on whichever view listView currently is.
          listView.setAdapter(this.adapter);
    }

    @Subscribe
    public void onEntriesMergedUnderneath(UnlockEvent event) {
        // Rebuilds the names, the map and the adapter, dropping any search filter.
        loadEntries();
        updateAdapter();
    }
    @Override
    public  void   onResume(){
        // Registered only while resumed, so unlock events reach the fragment only while it is
        // visible.
        BusProvider.getInstance().register(this);
        super.onResume();

        // Entries added, deleted or merged meanwhile: the card grid takes its height from the count.
        onReload();
        // Replaces any filtered list with a full copy. This assumes onCreateView has already built
        // the adapter.
        this.adapter.names=new ArrayList<>(serviceNames);

        // Redraws every row, since the names may differ completely.
        this.adapter.observable.notifyChanged();
        int index;
        // If the name isn't found, it stays pending and the lookup is tried again on the next
        // resume.
        if (!this.pendingEntryName.isEmpty() && (index = this.findPendingEntryIndex())!=-1) {
            // The index comes from serviceNames, and it matches the adapter's position only
            // because the full copy was just made.
            this.listView.scrollToPosition(index);
            this.pendingEntryName = "";
        }

    }
    /**
     * Returns the first case-insensitive match in serviceNames. With [Bank, Mail, Mail 2], a
     * pending "MAIL" gives 1, and a pending "Mail" always finds the first Mail, whichever entry is
     * new.
     */
    private int findPendingEntryIndex() {
        int i =0;
        String serviceName;
        for (serviceName = null; i<this.serviceNames.size();++i) {
            serviceName = this.serviceNames.get(i);
            if (this.pendingEntryName.equalsIgnoreCase(serviceName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPause(){
        // Pairs with the register call in onResume.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // The menu must declare the support SearchView as this item's action view, or the cast
        // fails.
        final SearchView searchView = (SearchView) searchItem.getActionView();

// One-shot flag: it is cleared here, so only the next menu creation expands the search.
if( expandSearchOnCreate){
    searchItem.expandActionView();
    expandSearchOnCreate=false;
}
        // The host must be a HostActivity with a support action bar.
        HostActivity hostActivity = (HostActivity) getActivity();
        CharSequence title = hostActivity.getSupportActionBar().getTitle();
        // On non-phone screens with a title over 16 characters, card search moves to the overflow
        // menu and both titles are drawn in white.
        if ( !getActivity().getResources().getBoolean(R.bool.isPhone) && title != null && title.length() > 16) {
            MenuItem  cardSearchItem=    menu.findItem(R.id.action_CardSearch);
            cardSearchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            SpannableString s = new SpannableString(searchItem.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, searchItem.getTitle().length(), 0);
            searchItem.setTitle(s);

            SpannableString s2 = new SpannableString(cardSearchItem.getTitle());
            s2.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, cardSearchItem.getTitle().length(), 0);
            cardSearchItem.setTitle(s2);
        }
        MenuItem item=  menu.findItem(R.id.action_switchView);
        if(getActivity()!=null) {
             item.setVisible(getActivity().getResources().getBoolean(R.bool.isPhone));
        }
        final TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        getResources();
        searchText.setTextColor(0xFF3C3C3C);

        View v = searchView.findViewById(R.id.search_plate);
        v.setBackgroundResource(R.drawable.searchback);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView handle submit itself; filtering already happens
                // on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match; an empty query keeps every name.
                newText = newText.toLowerCase();
                ArrayList<String> filteredNames = new ArrayList<>();
                for (String name : serviceNames) {
                    final String text = name.toLowerCase();
                    if (text.contains(newText)) {
                        filteredNames.add(name);
                    }
                }
                // Turns the adapter's list into filteredNames in place, in three passes, with one
                // change notice per row so the list can animate. For example, [Bank, Mail, Shop]
                // filtered by "a" loses Shop, and a following empty query puts Shop back at index
                // 2.
                EntryAdapter entryAdapter = adapter;
                // drop names that no longer match
                for (int i = entryAdapter.names.size() - 1; i >= 0; i--) {
                    // Walking backwards keeps the lower indexes valid after each removal.
                    if (!filteredNames.contains(entryAdapter.names.get(i))) {
                        entryAdapter.names.remove(i);
                        entryAdapter.observable.notifyItemRemoved(i);
                    }
                }
                // insert names that now match
                int count = filteredNames.size();
                // Every filtered name before i is already present or was just inserted, so add(i)
                // never runs past the end of the list.
                for (int i = 0; i < count; i++) {
                    String name = filteredNames.get(i);
                    if (!entryAdapter.names.contains(name)) {
                        entryAdapter.names.add(i, name);
                        entryAdapter.observable.notifyItemInserted(i);
                    }
                }
                // move the remaining names into filtered order
                for (int i = filteredNames.size() - 1; i >= 0; i--) {
                    // Going from the last position down, each name already placed stays put. Names
                    // are unique, so the name for i is found at or before i; removing it and then
                    // inserting at i shifts the later names left and back again.
                    String name = filteredNames.get(i);
                    int fromIndex;
                    if ((fromIndex = entryAdapter.names.indexOf(name)) >= 0 && fromIndex != i) {
                        String moved = entryAdapter.names.remove(fromIndex);
                        entryAdapter.names.add(i, moved);
                        entryAdapter.observable.notifyItemMoved(fromIndex, i);
                    }
                }
                // The top of the new match list comes into view on every keystroke.
                listView.scrollToPosition(0);
                // True marks the change as handled by this listener.
                return true;
            }
        });
    }
    @Override
    public  void   onPrepareOptionsMenu(Menu menu){
        if(isCardLayout){
            menu.findItem(R.id.action_switchView).setIcon(R.drawable.grid);
        }
        else{
            menu.findItem(R.id.action_switchView).setIcon(R.drawable.ic_view_list_white_24dp);

        }
        super.onPrepareOptionsMenu(menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The host must be a MainActivity, which is handed this fragment.
        if (item.getItemId() == R.id.action_CardSearch) {
              ((MainActivity)getActivity()).showCardChooser(this);

            return true;
        } else if (item.getItemId() == R.id.action_switchView) {
            if(isCardLayout){
                isCardLayout=false;
            }
            else {
                isCardLayout = true;
            }

            // initViews rebinds listView to the other view, and list mode gets a fresh
            // LinearLayoutManager.
            initViews(getView());
            // A new adapter for the new view, so the search filter is dropped and the grid gets
            // its item count.
            updateAdapter();

            // This triggers onPrepareOptionsMenu, which swaps the switch-view icon.
            getActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onReload() {
        // Rebuilds the names and the map from the session, then builds a fresh adapter.
        loadEntries();
        this.updateAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 6000 with data carries a new entry name; it is kept for the scroll in
        // onResume.
        if(resultCode == 6000 &&  data !=null )
        {
            // Any request code is accepted; a missing extra leaves an earlier pending name in
            // place.
            String newEntryName=data.getStringExtra("newEntryName");
            if(newEntryName!=null)pendingEntryName=newEntryName;

        }

    }

    /**
     * Rebuilds both collections in place from the session records. A null service becomes " ", so
     * it still has a key.
     */
    private void loadEntries() {
        // Reads the shared session records directly, with no copy.
        RecordSet localRecords = AppSession.getInstance().localRecords;

        ArrayList<Entry> entries = localRecords.entries;

        // Cleared rather than replaced after the first load, so the same list and map objects are
        // kept.
        if (this.serviceNames == null) {
            this.serviceNames = new ArrayList<>();
        } else {
            this.serviceNames.clear();
        }

        if (this.entriesByName == null) {
            this.entriesByName = new HashMap<>();
        } else {
            this.entriesByName.clear();
        }

        for (Entry entry: entries) {

            // Deleted entries get no name and no row.
            if (entry.isDeleted()) continue;

            String service = entry.getService();

            if (service == null) service = " ";

            // append a counter until the name is unique
            String finalName = service;
            // Starts at 2 because the first holder of a name keeps it bare.
            int i = 2;
            // Suffixes build on each other: three "Mail" entries give "Mail", "Mail 2" and "Mail 2
            // 3".
            while (this.entriesByName.get(finalName) != null) {
                finalName = finalName + " " + i;
                ++i;
            }

            this.serviceNames.add(finalName);
            this.entriesByName.put(finalName, entry);
        }

        // Sorted after de-duplication, so suffixed names sort next to their base name.
        Collections.sort(this.serviceNames, new Comparator<String>() {

            public int compare(String s1, String s2) {
                // Ties such as "mail" and "Mail" keep their load order, since Collections.sort is
                // stable.
                return s1.compareToIgnoreCase(s2);
            }
        });
    }


    interface OnItemClickListener{
        void onClick(View view);
    };
 /**
  * Rows are keyed by display name and resolved to entries through the fragment's entriesByName.
  */
 final class EntryAdapter extends RecyclerListView.Adapter {

      /**
       * The rows on show: a copy that the search filter edits in place and that onResume replaces.
       */
      ArrayList<String> names;
     OnItemClickListener clickListener;
     /**
      * Used to inflate rows and to resolve colors.
      */
     private Context context;


     /**
      * Holds one row's views and the id and style of the entry last bound to it.
      */
     public final class ViewHolder extends RecyclerListView.ViewHolder{

         public ViewHolder(View itemView) {
             super(itemView);

             titleView = (TextView) itemView.findViewById(R.id.voucher_list_title);
             iconView =(ImageView) itemView.findViewById(R.id.voucher_list_image);
             itemView.setTag(this);
         }

         String entryId;
         String entryStyle;
         TextView titleView;
         ImageView iconView;
     }
     @Override
        public RecyclerListView.ViewHolder onCreateViewHolder(ViewGroup parent) {
             // Inflated against the parent for its layout params but not attached; the list
             // attaches the row itself.
             View itemView = LayoutInflater.from(this.context).inflate(R.layout.voucher_list_item, parent, false);

            return new ViewHolder(itemView);
        }
     public EntryAdapter(Context ctx, OnItemClickListener handler, ArrayList<String> names) {
         super();

         this.context = ctx;
         // A copy, so that search edits to names never touch the fragment's serviceNames, which
         // the filter reads from.
         this.names = new ArrayList<>(names);
         this.clickListener = handler;


         // Stable IDs may only be enabled before any observer is registered.
         if (this.observable.hasObservers()) {
             throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
         }
         // IDs come from getItemId's name hash.
         this.hasStableIds = true;
     }
    @Override
    public void onBindViewHolder(RecyclerListView.ViewHolder genericHolder, final int position) {
        ViewHolder holder = (ViewHolder) genericHolder;

        String service = this.names.get(position);
        // Every name shown must still be a key in entriesByName, otherwise entry is null here.
        Entry entry = VaultListFragment.this.entriesByName.get(service);
        // The title shows the raw service, not the suffixed display name.
        holder.entryId = entry.getId();
        holder.titleView.setText(entry.getService());

        holder.entryStyle = entry.getStyle();

        // Resolved on every bind, as is the letter icon below.
        int textColor = ColorResolver.getColor(this.context, R.color.white_80_opaque);


        holder.titleView.setTextColor(textColor);


        LetterIconFactory iconFactory = new LetterIconFactory(this.context);
        // The fallback color passed to makeIcon, taken from the grey resource.
        int defaultIconColor = ColorResolver.getColor(iconFactory.context, R.color.material_grey_500);
        LetterIconFactory.IconResult result;
        // Drops alpha and formats the color as six hex digits, e.g. 0xFF123456 becomes "#123456".
        result = iconFactory.makeIcon(entry.getStyle(), entry.getColor(),String.format("#%06X", (0xFFFFFF & defaultIconColor)),
                entry.getService(), false, false);

        holder.iconView.setImageDrawable(result.drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Per-position name that the click listener passes on for the shared-element
            // transition.
            holder.iconView.setTransitionName("share"+position);
        }
        // A new listener on each bind. It checks clickListener at tap time, so a null handler
        // makes taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EntryAdapter.this.clickListener == null) return;

                EntryAdapter.this.clickListener.onClick(v);
            }
        });
    }


        @Override
        public int getItemCount() {
            // Follows the filtered copy, not serviceNames.
            return this.names.size();
        }

        /**
         * For example, "Aa" and "BB" both hash to 2112. The int widens to long, so negative hashes
         * give negative IDs.
         */
        @Override
        public long getItemId(int position) {
            // Names that share a hashCode would share an item ID.
            return names.get(position).hashCode();
        }
    }
}
