/*
 * Start screen that picks its first page from session state. When the session reports corrupt
 * records, it shows the active-license page only if a stored referral names a provider the
 * registry knows and the best ticket is not one of the two license products; otherwise it shows
 * the new-user page. Without corrupt records, it shows the master-password page if one is set, or
 * else hands off to LockActivity. Pages are added with their title as tag, so a page already
 * present is not added again. A successful activity result opens MainActivity with a scale-up
 * animation from the logo.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.telteno.key.internal.pojo.Ticket;

public class HomeActivity extends BaseActivity
{
    public int getLayoutResId()
    {
        return R.layout.content_main;
    }

    @Override
    public void setupViews()
    {
        boolean corrupt = AppSession.getInstance().isRecordsCorrupt();
        if (corrupt)
        {
            String referralId = PreferenceStore.getString("referral_stored");
            Ticket ticket = TicketStore.findBestTicket();
            // A missing ticket gives an empty product, which matches neither license name, so the
            // choice then rests on the referral alone.
            String product = ticket == null ? "" : ticket.getProduct();
            // Example: with referral "x" stored and product "KEY.LICENSE", the case-insensitive
            // match sends the user to the new-user page even when the provider is known.
            if ((referralId == null || referralId.isEmpty()) ||
                (product.equalsIgnoreCase("key.license") ||
                    product.equalsIgnoreCase("key.psb_license")))
            {
                showFragment(new NewUserFragment());
            }
            else
            {
                ProviderRegistry registry = ProviderRegistry.getInstance();
                if (registry.findProvider(referralId) != null)
                {
                    showFragment(new ActiveLicenseFragment());
                }
                else
                {
                    showFragment(new NewUserFragment());
                }
            }
        }
        else
        {
            AppSession appSession = AppSession.getInstance();
            // A set master password is what makes the password page required.
            boolean required = appSession.masterPassword != null;
            if (required)
            {
                showFragment(new MasterPasswordFragment());
            }
            else
            {
                Intent lock = new Intent(this, LockActivity.class);
                startActivity(lock);
                // Finishing removes this activity from the task, so going back from the lock
                // screen does not return here.
                finish();
            }
        }
    }

    @Override
    public String getTitleText()
    {
        // No title text for this screen.
        return null;
    }

    /** The new-user page's operator button: the operators to sign up through. */
    public void showProviders(View view)
    {
        showFragment(new ProviderListFragment());
    }

    public void showFragment(BaseFragment fragment)
    {
        FragmentManagerHelper fragmentManager = getFragmentManagerHelper();
        FragmentTxn transaction = fragmentManager.beginTransaction();
        // Each fragment's title is its tag; when a fragment with the same title already exists,
        // nothing is committed, although the transaction was still begun.
        if (fragmentManager.findFragmentByTag(fragment.getTitle(this)) == null)
        {
            transaction.add(fragment, fragment.getTitle(this)).commit();
            // Runs the add at once instead of leaving it queued.
            transaction.executePendingTransactions();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // No menu item is handled here.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // With only one back stack entry, back also finishes the activity; super.onKeyDown
            // still runs in every case.
            boolean lastEntry = getFragmentManagerHelper().getBackStackEntryCount() == 1;
            if (lastEntry)
            {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            View transitionAnchor = findViewById(R.id.logo);
            // The centre of the logo in its own coordinates is the start point. For example, a
            // 200x100 logo starts the animation at (100, 50), from the logo's full size.
            int localCenterX = transitionAnchor.getWidth() / 2;
            int localCenterY = transitionAnchor.getHeight() / 2;
            Intent intent = new Intent(this, MainActivity.class);
            // Asks MainActivity to open with its list.
            intent.putExtra("LIST", true);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(transitionAnchor,
                localCenterX,
                localCenterY,
                transitionAnchor.getWidth(), transitionAnchor.getHeight());
            ActivityNavigator.startActivity(this, intent, options.toBundle());
            ActivityNavigator.finishAfterTransition(HomeActivity.this);
        }
        else
        {
            // Any other result code, cancel included, only finishes this screen.
            ActivityNavigator.finishAfterTransition(HomeActivity.this);
        }
    }
}
