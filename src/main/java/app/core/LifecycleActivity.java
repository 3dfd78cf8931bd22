/*
 * Makes a plain Activity a LifecycleOwner: a tagged ReportFragment is added once per fragment
 * manager, and the activity hands out its LifecycleRegistry and marks it CREATED when state is
 * saved.
 */
package app.core;

import android.util.ArrayMap;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public class LifecycleActivity extends Activity implements LifecycleOwner {

    private ArrayMap<Class<?>, Object> extras = new ArrayMap<>();
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public LifecycleActivity() {
    }

    // attach the lifecycle report fragment if it is not there yet
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fm = getFragmentManager();
        // The tag check keeps a recreated activity, whose fragment manager restores the earlier
        // fragment, from adding a second one; executing pending transactions attaches the fragment
        // before onCreate returns.
        if (fm.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fm.beginTransaction().add(new ReportFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
