/*
 * Runs a one-second countdown on a join screen and, each time it reaches zero, sends a strict join
 * request for this device to the backend. A nested callback is both the Runnable ticking on a
 * Handler and the target for the response, and it shares secondsLeft and the views with the
 * activity. Success restarts a 60-second countdown, while an error shows a snackbar and stops the
 * ticking.
 */
package app.core;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.JoinStrictPutRequest;

public class ConnectDevicesPremiumView extends BaseActivity {

    private TextView timerText;
    private TextView messageText;
    /**
     * Starting at 0 makes the first tick, one second after setup, send a request at once; -1 marks
     * a request in flight.
     */
    private int secondsLeft = 0;
    private Handler handler;

    @Override
    protected final void setupViews() {
    	super.setupViews();
    	this.messageText = (TextView)this.findViewById(R.id.msg);
        this.timerText = (TextView)this.findViewById(R.id.timer);
        this.findViewById(R.id.title_bar).setBackgroundColor(0xffECECEC);
        handler = new Handler();
        
        // Ticks once a second; when the countdown reaches zero it requests a new join code
        final class CountdownCallback implements Runnable, ResponseCallback {
        	
        	private Handler handler;
        	private ConnectDevicesPremiumView owner;
        	
        	CountdownCallback(final ConnectDevicesPremiumView owner,final Handler handler){
        		this.owner=owner;
        		this.handler=handler;
        	}

            @Override
            public final void run() {
            	// Only the value 0 sends a request, and it becomes -1 first, so later ticks match
            	// neither branch until onSuccess sets 60 again. From 60 that takes 60 ticks down
            	// to 0 and one more to send, about 61 seconds between requests.
            	if (owner.secondsLeft > 0) {
            		owner.secondsLeft--;
            	} else if (owner.secondsLeft == 0) {
            		owner.secondsLeft--;
            		
            		owner.findViewById(R.id.connect_load_spinner_cmp).setVisibility(View.VISIBLE);
            		owner.findViewById(R.id.connect_timer_cmp).setVisibility(View.INVISIBLE);
            		
            		final AppSession session = AppSession.getInstance();
            		JoinStrictPutRequest request = new JoinStrictPutRequest();
            		request.setUser(DeviceInfo.getSessionToken());
            		request.setDev(DeviceInfo.getDeviceName());
            		request.setConstraintId(PreferenceStore.getString("referral_psb_license"));
            		// This object is passed into JoinCallback with the session as the target for
            		// the result.
            		HttpClient.getBackendApi().joinStrictPut(request, new JoinCallback(session, this));
            	}
            	// Shows zero-padded minutes and seconds, so a value of 75 gives "01:15".
            	owner.timerText.setText(String.format("%02d", owner.secondsLeft / 60) + ":" + String.format("%02d", owner.secondsLeft % 60));
            	// Reposts itself every second in every state, including while a request is
            	// pending, until an error or the screen's end clears the handler.
            	handler.postDelayed(this, 1000L);
            }

            @Override
            public final void onSuccess(Object r) {
            	String message = (String)r;
                // The tick loop never stopped, so resetting to 60 is enough to restart the
                // countdown.
                owner.secondsLeft = 60;
                owner.findViewById(R.id.connect_load_spinner_cmp).setVisibility(View.INVISIBLE);
            	owner.findViewById(R.id.connect_timer_cmp).setVisibility(View.VISIBLE);
                owner.timerText.setText(String.format("%02d", owner.secondsLeft / 60) + ":" + String.format("%02d", owner.secondsLeft % 60));
                owner.messageText.setText(message);
            }
            
            @Override
            public final void onError(final String reason) {
            	String message = reason;
            	// Codes "1" and "2" map to localized texts, and any other reason is shown as
            	// received.
            	if (reason.equalsIgnoreCase("1")) {
            		message = owner.getResources().getString(R.string.strict_join_self);
            	} else if (reason.equalsIgnoreCase("2")) {
            		message = owner.getResources().getString(R.string.strict_join_not_strict);
            	}
                owner.showInfoSnackbar(owner.findViewById(R.id.anchor_view), message, 8000);
                // Clears every post on the shared handler, so secondsLeft stays at -1 and no
                // further request goes out while the screen lives.
                handler.removeCallbacksAndMessages(null);
            }
            
        }
        handler.postDelayed(new CountdownCallback(this,handler), 1000L);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen, so no join request goes out after it.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.join_strict_pod;
	}
    

    @Override
    protected final View getAnchorView() {
        return findViewById(R.id.anchor_view);
    }

    @Override
    protected final String getTitleText() {
        return "Connect Devices Premium View";
    }
    
	@Subscribe
	@Override
	public void onVaultUpdated (VaultUpdatedEvent event) {
		super.onVaultUpdated(event);
	}
	
	@Subscribe
	@Override
	public void onSyncStatus (SyncStatusEvent event) {
		super.onSyncStatus(event);
	}
	
	@Subscribe
	@Override
	public void onDeviceJoined (DeviceJoinedEvent event) {
		super.onDeviceJoined(event);
	}

	@Subscribe
	@Override
	public void onMasterPasswordRequired (MasterPasswordRequiredEvent event) {
		super.onMasterPasswordRequired(event);
	}
	
	@Subscribe
	@Override
	public void onDecryptFailed (BusEvents.DecryptFailedEvent data) {
		super.onDecryptFailed(data);
	}
	
}
