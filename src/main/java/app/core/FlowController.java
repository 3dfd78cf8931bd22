/*
 * Holds the fragment to show and the host whose fragment manager runs the transactions; both start
 * as the same fragment. The setters return this, so calls can chain before start or cancel.
 * newFlow returns a controller for the current fragment with the host reset to it.
 */
package app.core;

import android.app.Fragment;

/**
 * The operator sign-up flow of a ReferralActivationFragment: a new flow shows the fragment's
 * sign-up page afresh (its view is made again, which loads the provider's page); cancel closes
 * the sign-up page, back to the page under it.
 */
final class FlowController {
    private Fragment fragment;
    private Fragment host;

    FlowController(Fragment fragment) {
        this.fragment = fragment;
        this.host = fragment;
    }

    FlowController newFlow() {
        return new FlowController(fragment);
    }

    FlowController setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    FlowController setHost(Fragment host) {
        this.host = host;
        return this;
    }

    void start() {
        // Run apart: done together, detach and attach cancel out and keep the old view.
        host.getFragmentManager().beginTransaction().detach(fragment).commit();
        host.getFragmentManager().executePendingTransactions();
        host.getFragmentManager().beginTransaction().attach(fragment).commit();
    }

    void cancel() {
        // The commit is asynchronous, and unlike start no pending transactions are executed here.
        host.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
