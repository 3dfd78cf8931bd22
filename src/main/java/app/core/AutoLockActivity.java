/*
 * Ties the auto-lock timer to the screen's lifecycle. Pausing schedules a lock through
 * LockManager, and resuming either cancels it or opens LockActivity. Destruction cancels it. The
 * pause and resume decisions read the shared AppSession master password and the "locked"
 * preference, so both must be current before these callbacks run.
 */
package app.core;

import android.content.Intent;

/**
 * Base for screens that lock themselves while a master password is held in memory.
 */
public abstract class AutoLockActivity extends BaseActivity {
    @Override
    public void onPause() {
        super.onPause();
        // A lock is scheduled only when a master password is set.
        if (AppSession.getInstance().masterPassword != null) {
            LockManager.scheduleLock(this);
        }
    }

    @Override
    public void onResume() {
        // super.onResume() runs first, so BaseActivity's bus registration and screen tracking
        // still happen when LockActivity is started right after.
        super.onResume();
        if (AppSession.getInstance().masterPassword != null) {
            // An empty "locked" preference means not locked, so the pending lock is cancelled.
            // Otherwise LockActivity opens with LOCK set.
            if (PreferenceStore.getString("locked").isEmpty()) {
                LockManager.cancelLock(this);

            } else {
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("LOCK", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Any pending lock is dropped when the screen is destroyed.
        LockManager.cancelLock(this);
        super.onDestroy();
    }
}
