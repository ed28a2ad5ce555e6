/*
 * Shows a status-bar notification for each push message whose id differs from the last one stored,
 * and tapping it opens the main activity.
 */
package com.solderel.android.SpaceShooterBlitz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solderel.GalGCMessaging;

public class GCMIntentService extends GalGCMessaging {
	  public static final int NOTIFICATION_ID = 0x01;
	  
	  public GCMIntentService() {
		    // The superclass receives the sender identifier through this constructor.
		    super("YOUR_GCM_SENDER_ID");
		  }
	  
	  @Override
	  protected void MessageReceived(Context context, Bundle extras) {
		Context appContext = context.getApplicationContext();
		String id = extras.getString("id");
		
		SharedPreferences settings = appContext.getSharedPreferences("notification", Context.MODE_PRIVATE);
	    // The previous id is read from the private "notification" preferences, which C2DMReceiver
	    // also uses under the same key.
	    String lastId = settings.getString("lastId", "");
		
	    // A missing "id" extra gives null, which never equals the stored string, so such a message
	    // always notifies.
	    if (!lastId.equals(id)) {
	    	SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("lastId", id);
				editor.commit();
			}
	    		
		    CharSequence contentText = extras.getString("shortText");

		    long when = System.currentTimeMillis();	
		    Notification notification = new Notification(R.drawable.notification_icon, contentText, when);
		    // The notification is cancelled when tapped and does not alert again if it is
		    // re-posted.
		    notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
	
		    Intent notificationIntent = new Intent();
		    notificationIntent.setClass(appContext, com.solderel.android.SpaceShooterBlitz.SpaceShooterBlitz.class);
		    CharSequence contentTitle = "Space Shooter Blitz";
		    PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, 0);
	
		    notification.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);
	
		    String ns = Context.NOTIFICATION_SERVICE;
		    NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(ns);
		    // Reusing one notification ID means a newer message replaces the visible one rather
		    // than stacking.
		    notificationManager.notify(NOTIFICATION_ID, notification);
	    }
	  }
}
