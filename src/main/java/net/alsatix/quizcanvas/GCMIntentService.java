/*
 * Receives GCM registration and message callbacks and turns each push payload into either a
 * message to the running Unity scene or a system notification. Registration results go to
 * MainActivity and to GCMManager listeners. The extras of each incoming message go to
 * showNotification, which reads the type, title and data keys and picks one of four notification
 * styles. The remaining extras are copied onto the intent that reopens MainActivity when the
 * notification is tapped, and every style posts with id 0, so a new push replaces the one still
 * shown.
 */
package net.alsatix.quizcanvas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Bound to the Looper of the thread that constructs the service, so posted work runs there
     * rather than inside the GCM callback itself.
     */
    private Handler handler;

    public GCMIntentService() {
        super(Constants.GCM_SENDER);
        handler = new Handler();
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
    	handler.post(new Runnable() {
			@Override
			public void run() {
		        // The token is stored even when no activity instance exists; handlePushToken is
		        // only called when MainActivity.get() returns one.
		        MainActivity.initPushToken = registrationId;
		        
				if( MainActivity.get() != null ) {
					Log.d(Constants.TAG, "registrationId = " + registrationId);
					MainActivity.get().handlePushToken(registrationId);			
				}
			}
		});	        	
        // Runs right away, not inside the posted block; GCMManager posts its own listener loop to
        // the main thread.
        GCMManager.getInstance().notifyAllListeners(true);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        GCMManager.getInstance().notifyAllListeners(false);
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    private void showWindowAlert(Context context, Bundle params) {
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
    	// A missing or non-numeric type makes Integer.parseInt throw; it is caught and logged
    	// here, so that message is dropped without a notification.
    	try {
	        Bundle bundle = intent.getExtras();
	        showNotification(context, bundle);
    	} 
    	catch( Exception e)  {
    		Log.w(Constants.TAG, e);
    	}
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    public void showNotification(final Context context, final Bundle params) {
        // Looked up by name at runtime; getIdentifier returns 0 when no drawable named app_icon
        // exists in this package.
        final int resourceId = context.getApplicationContext().getResources().getIdentifier(
                "app_icon", "drawable", context.getPackageName());
        
    	int type = Integer.parseInt(params.getString("type"));
    	final String title = params.getString("title");
        final String message = params.getString("data");
         
        // While the activity is active, the data string goes to the Unity object and no
        // notification is posted; if the send throws, control falls through to the notification
        // path.
        if( MainActivity.active ) {
        	try {
                UnityPlayer.UnitySendMessage("[PlatformManager]", "NativeHandlePushMessage", message);
        		return;
        	}
        	catch( Exception e ) {
        		Log.w(Constants.TAG, e);
        	}
        }
        
    	Intent intent = new Intent(context, MainActivity.class);
    	// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the top and delivers the
    	// intent to it instead of stacking a new instance.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	// Every extra except type, title and data, matched case-insensitively, becomes a string
    	// extra that the activity can read after the tap.
    	for( String key : params.keySet()) {
    		if( key.equalsIgnoreCase("type")) continue;
    		if( key.equalsIgnoreCase("title")) continue;
    		if( key.equalsIgnoreCase("data")) continue;
    		
        	String value = params.getString(key);
        	intent.putExtra(key, value);
    	}
    	        
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
    	// extras with this message's extras.
    	final PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
        // Type values other than 0 to 3 build the intent but post nothing.
        if( type == 0 ) {
        	notificationNormally(context, title, message, resourceId, pending);
        }
        else if( type == 1 ) {
        	String color = params.getString("color");
        	Integer iColor = 0xFFFFFF00;
            
        	if( color != null ) {
        		// color is parsed as a decimal int and forced opaque, so "255" gives 0xFF0000FF;
        		// when the key is absent the default 0xFFFFFF00 is kept.
        		iColor = (0xFF << 24) | (Integer.parseInt(color));
        	}
        	
        	notificationWithColorFont(context, title, message, iColor, resourceId, pending);
        }
        else if( type == 2 ) {
        	String url = params.getString("imageURL");
        	
            // The loader is configured on each type-2 message before loading; only a completed
            // load reaches the notification call, so a failed download shows nothing.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
            ImageLoader.getInstance().init(config);
            	
        	ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                	notificationWithBigPicture(context, title, message, resourceId, loadedImage, pending);
                }
            });
        }
        else if( type == 3 ) {
        	notificationWithBigText(context, title, message, resourceId, pending);
        }
    }
    
    void notificationNormally(Context context, String title, String message, int resourceId, PendingIntent pending) {
        // In the plain style the app icon serves as both small and large icon, and auto-cancel
        // removes the notification once it is tapped.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resourceId);

    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
    		.setAutoCancel(true)
	    	.setSmallIcon(resourceId)
	    	.setLargeIcon(largeIcon)
	    	.setTicker(title)
	    	.setContentTitle(title)
	    	.setContentText(message)
	    	.setContentIntent(pending);

        builder.setDefaults(Notification.DEFAULT_VIBRATE);        
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(0, builder.build());
    }
    
    void notificationWithColorFont(Context context, String title, String message, Integer messageColor, int resourceId, PendingIntent pending) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resourceId);
    
        // Uses a custom layout named push; its title, message and icon views are found by id name
        // and filled after setContent, on the same RemoteViews object the builder holds.
        int resID=getResources().getIdentifier("push", "layout", getPackageName()); 
        RemoteViews contentView = new RemoteViews(getPackageName(), resID);
        
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	    	.setAutoCancel(true)
	    	.setSmallIcon(resourceId)
	    	.setLargeIcon(largeIcon)
	    	.setTicker(title)
	    	.setContentTitle(title)
	    	.setContentText(message)
	    	.setContentIntent(pending)
	    	.setContent(contentView);

        int resTitle=getResources().getIdentifier("push_title", "id", getPackageName());
        int resMessage=getResources().getIdentifier("push_message", "id", getPackageName());
        int resImage=getResources().getIdentifier("push_icon", "id", getPackageName());
        
        contentView.setTextViewText(resTitle, title);
        contentView.setTextViewText(resMessage, message);
        
        // The color goes to the title view only; the message view's color is left unchanged.
        if( messageColor != null ) {
            contentView.setTextColor(resTitle, messageColor);
        }
        
        contentView.setImageViewResource(resImage, resourceId);
          
        builder.setDefaults(Notification.DEFAULT_VIBRATE);        
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(0, builder.build());
    }

    void notificationWithBigText(Context context, String title, String message, int resourceId, PendingIntent pending) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resourceId);
    	
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
    		.setSmallIcon(resourceId)
    		.setLargeIcon(largeIcon)
    		.setTicker(title)
    		.setContentTitle(title)
    		.setContentText(message)
	    	.setAutoCancel(true);

        // The expanded view shows the full message under the title, with APP_TITLE as the summary
        // line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

    	style.setSummaryText(Constants.APP_TITLE);
    	style.setBigContentTitle(title);
    	style.bigText(message);
		builder.setStyle(style);
    	builder.setContentIntent(pending);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);        
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(0, builder.build());
    }

    void notificationWithBigPicture(Context context, String title, String message, int resourceId, Bitmap banner, PendingIntent pending) {
    	// This style has no large icon; the loaded bitmap fills the expanded view, and the message
    	// also appears as its summary.
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
    		.setSmallIcon(resourceId)
    		.setTicker(title)
    		.setContentTitle(title)
    		.setContentText(message)
	    	.setAutoCancel(true);

		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

		style.setBigContentTitle(title);
		style.setSummaryText(message);
		style.bigPicture(banner);
		
		builder.setStyle(style);
    	builder.setContentIntent(pending);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);        
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(0, builder.build());
    }
    
}
