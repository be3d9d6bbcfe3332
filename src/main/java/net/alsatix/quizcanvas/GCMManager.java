/*
 * Keeps a process-wide list of listeners for GCM registration status and starts registration
 * through GCMRegistrar. GCMIntentService calls notifyAllListeners when registration or
 * unregistration finishes.
 */
package net.alsatix.quizcanvas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

public class GCMManager {
    private static GCMManager instance = new GCMManager();
    /**
     * Created on the first addListener; until then removeListener and notifications do nothing.
     */
    private ArrayList<IStatusListener> listeners = null;    
    
    public static GCMManager getInstance() {
        return instance;
    }

    private GCMManager() {
    	
    }

    public void addListener(IStatusListener listener) {
    	if( listeners == null ) {
    		listeners = new ArrayList<IStatusListener>();
    	}
    	
    	listeners.add(listener);
    }
    
    public void removeListener(IStatusListener listener) {
    	if( listeners != null ) {
    		listeners.remove(listener);
    	}
    }
    
    void notifyAllListeners(final boolean registered) {
		// Posted to the main looper, so listeners are called on the main thread whatever thread
		// reports the status.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		    	if( listeners != null ) {
		    		for( IStatusListener l : listeners ) {
		    			l.onStatusChanged(registered);
		    		}
		    	}
			}
        });
    }
    
    public void register(Context context, boolean force) {
        checkNotNull(Constants.GCM_SENDER, "SENDER_ID");
        
        // The device and manifest are checked before the stored registration id is read.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        
        final String regId = GCMRegistrar.getRegistrationId(context);
        // Registers only when no id is stored (empty string) or when force is set; otherwise
        // nothing is requested.
        if( regId.equals("") || force ) {
            GCMRegistrar.register(context, Constants.GCM_SENDER);
        } else {
            if( GCMRegistrar.isRegisteredOnServer(context)) {
            } else {
            }
        }
    }

    private void checkNotNull(Object reference, String name) {
        if( reference == null ) throw new NullPointerException(name + " is null!!");
    }
    
    public interface IStatusListener {
    	public void onStatusChanged(boolean registered);
    }
}
