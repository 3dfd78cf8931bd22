/*
 * Sign-up page that loads an operator's provider URL in a WebView and turns the page's result
 * redirect into a token adoption request. onCreateView looks up the provider named in the
 * "operatorname" argument, appends any stored attribution id, clears cookies, cache, history and
 * form data, and then loads the page. The nested client watches each page start. A redirect to the
 * loopback address carries either an error or a shared secret, and the secret is sent to the
 * backend together with TokenAdoptionCallback and TokenAdoptionResponseHandler. Between onStart
 * and onStop the fragment is registered on the bus, and onTokenAdopted completes the flow.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.TokenAdoptionRequest;
import com.telteno.key.internal.pojo.ServiceProvider;

public final class ReferralActivationFragment extends BaseFragment
{
    // region Fields
    public static final String              homeActivityName = HomeActivity.class.getName();

    private boolean                         pending                    = false;
    /**
     * Set when an adoption request is sent and cleared by TokenAdoptionCallback.onError, so only
     * one request is in flight at a time.
     */
    boolean                                 tokenInProgress            = false;

    private String url;
    private String operatorName;

    /**
     * Package-visible so TokenAdoptionCallback can clear the view and drop this reference after
     * success.
     */
    WebView webView;

    private FrameLayout                     contentFrame;
    /**
     * Also hidden by TokenAdoptionCallback when the request fails.
     */
    ProgressBar                             progressBar;
    // endregion

    /** The sign-up flow of this page: its adoption error dialog starts it again or cancels it. */
    FlowController getFlowController()
    {
        // Each call makes a new controller bound to this fragment.
        return new FlowController(this);
    }

    // region Fragment overrides
    @Override
    public String getTitle(Context context)
    {
        return context.getResources().getString(R.string.signup_title);
    }
    // endregion

    // region Lifecycle overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_activation, container, false);
        // The toolbar can be null; the back button and spinner are set up only when it exists.
        if(activity.getToolbar() != null)
        {
            activity.getToolbar().showBackButton();
            activity.findViewById(R.id.toolbar_spinner).setVisibility(View.VISIBLE);
        }

        String referralId = PreferenceStore.getString("referral_activate");

        Bundle bundle = this.getArguments();
        // getArguments() must be non-null here; a missing "operatorname" key just gives null.
        operatorName = bundle.getString("operatorname");

        if(operatorName != null && !operatorName.isEmpty())
        {
            ServiceProvider provider = ProviderRegistry.getInstance().findProvider(operatorName);
            // An operator the registry does not know produces no view at all.
            if(provider == null)
                return null;

            url = provider.getProviderUrl();

            // The attribution id is appended with "&", so the provider URL is expected to carry a
            // query already: URL U with id R becomes U + "&attribution_id=" + R.
            if(referralId != null && !referralId.isEmpty())
                url += "&attribution_id=" + referralId;
        }

        webView = view.findViewById(R.id.signupWebView);
        progressBar = view.findViewById(R.id.progressBar);
        contentFrame = view.findViewById(R.id.content_frame_layout);

        // The same string that getTitle returns, and it is applied only when non-empty.
        String title = getActivity().getResources().getString(R.string.signup_title);
        if(!title.isEmpty() && activity.getToolbar() != null)
            activity.getToolbar().setTitle(title);

        // JavaScript and automatic image loading are on; script-opened windows, zoom controls,
        // saved form data and file and content access are off.
        final WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        // Before API 18 the two deprecated settings below are also applied.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            //noinspection deprecation
            settings.setLightTouchEnabled(true);
            //noinspection deprecation
            settings.setSavePassword(false);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21 cookies are removed asynchronously with no callback; older devices use the
        // synchronous deprecated call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.removeAllCookies(null);
        }
        else
        {
            //noinspection deprecation
            cookieManager.removeAllCookie();
        }
        // Starts the sign-up page with no cached pages, history or form data left from earlier
        // use.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        webView.setWebViewClient(new ActivationWebViewClient());

        // Shown until the first page start, where the client hides it.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);

        return view;
    }
    // endregion

    // region Event overrides
    @SuppressWarnings("unused")
    @Subscribe
    public void onTokenAdopted(RecordsChangedEvent response)
    {
        // Bus event delivered after the adopted token has changed the records.
        progressBar.setVisibility(View.GONE);


        // HomeActivity.RESULT_OK is Activity's inherited RESULT_OK constant, the result that
        // HomeActivity.onActivityResult looks for.
        activity.setResult(HomeActivity.RESULT_OK);
        // Stored under "referral_stored", the key HomeActivity reads to decide whether to show the
        // active-license page.
        PreferenceStore.putString("referral_stored", operatorName);

        ServiceProvider provider = ProviderRegistry.getInstance().findProvider(operatorName);
        // Analytics gets the provider's tenant id only when the operator is still in the registry.
        if(provider != null)
            Analytics.setClientInfo(new ClientInfo("key", provider.getTenantId(), "en"));

        boolean corrupt = AppSession.getInstance().isRecordsCorrupt();
        // Without corrupt records, the flow moves on to RenewActivity and closes the host; with
        // corrupt records, this page is popped and the new-user page is shown.
        if (!corrupt)
        {
            Intent intent = new Intent(getActivity(), RenewActivity.class);
            startActivity(intent);
            activity.finish();
        }
        else
        {
            activity.getFragmentManagerHelper().popBackStack();
            NewUserFragment fragment = new NewUserFragment();
            activity.showFragment(fragment);
        }
    }
    // endregion

    // region Lifecycle overrides
    @Override
    public void onStart()
    {
        super.onStart();
        // Registered only while started, so adoption events reach the fragment only between
        // onStart and onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }
    // endregion

    // region Nested types
    final class ActivationWebViewClient extends WebViewClient
    {
        // region Fields
        private ReferralActivationFragment owner    = ReferralActivationFragment.this;
        /**
         * One-time flag: only the first navigation to the account host is loaded by hand.
         */
        private boolean         redirected = false;
        // endregion

        // region WebViewClient overrides
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The account page is loaded inside this WebView, only once
            String domain = Uri.parse(url).getAuthority();
            // Returning false keeps every other navigation inside this WebView; the one loaded here
            // returns true so the WebView does not load it a second time.
            if("account.provider.example".equalsIgnoreCase(domain) && !redirected)
            {
                redirected = true;
                view.loadUrl(url);
                view.requestFocus();
                return true;
            }

            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            String url = request.getUrl().toString();
            String domain = Uri.parse(url).getAuthority();
            if("account.provider.example".equalsIgnoreCase(domain) && !redirected)
            {
                redirected = true;
                view.loadUrl(url);
                view.requestFocus();
                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The progress bar is hidden as soon as any page starts loading.
            owner.progressBar.setVisibility(View.GONE);

            Uri uri = Uri.parse(url);
            String domain = uri.getAuthority();
            // The sign-up result arrives as a redirect to the loopback address
            if("127.0.0.1".equals(domain))
            {
                // An error_code parameter means failure; the toast then shows error_description,
                // and reads "Server error: null" when no description is present.
                String error = uri.getQueryParameter("error_code");
                if(error != null)
                {
                    error = uri.getQueryParameter("error_description");
                    Toast.makeText(owner.getActivity(), "Server error: " + error, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String secret = uri.getQueryParameter("shared_secret");
                    String userId = uri.getQueryParameter("uuid");
                    // The tokenInProgress check stops a repeated loopback redirect from sending a
                    // second request while one is still pending.
                    if (secret != null && !owner.tokenInProgress)
                    {
                        owner.tokenInProgress = true;
                        // The WebView is hidden while the request runs, and the progress bar is
                        // shown once the request has been sent.
                        owner.webView.setVisibility(View.INVISIBLE);
                        AppSession session = AppSession.getInstance();
                        TokenAdoptionCallback callback = new TokenAdoptionCallback(owner);
                        TokenAdoptionRequest request = new TokenAdoptionRequest();
                        request.setToken(secret);
                        // The device model is sent as the request's ver value.
                        request.setVer(DeviceInfo.getDeviceModel());
                        HttpClient.getBackendApi().operatorTokenAdopt(request,
                            new TokenAdoptionResponseHandler(session, callback, operatorName));
                        owner.progressBar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Object[] logParams = new Object[] {secret, userId};
                    }
                }
            }
        }
        // endregion
    }
    // endregion
}
