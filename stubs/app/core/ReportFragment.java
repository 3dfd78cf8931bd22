// Stand-in for the architecture-components ReportFragment (arch lifecycle 1.x): a headless
// fragment that moves its activity's LifecycleRegistry along the activity's lifecycle.
package app.core;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Marks each state with markState, where the library sends events through handleLifecycleEvent and
 * also informs a process-wide listener.
 */
public class ReportFragment extends Fragment {
    private void mark(Lifecycle.State state) {
        if (getActivity() instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) getActivity()).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).markState(state);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mark(Lifecycle.State.CREATED);
    }

    @Override
    public void onStart() {
        super.onStart();
        mark(Lifecycle.State.STARTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        mark(Lifecycle.State.RESUMED);
    }

    @Override
    public void onPause() {
        super.onPause();
        mark(Lifecycle.State.STARTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        mark(Lifecycle.State.CREATED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mark(Lifecycle.State.DESTROYED);
    }
}
