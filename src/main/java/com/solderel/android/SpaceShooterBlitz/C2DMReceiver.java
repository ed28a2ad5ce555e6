/*
 * Turns an incoming push message into a status-bar notification that opens the main activity, and
 * skips a message whose id matches the last one shown.
 */
package com.solderel.android.SpaceShooterBlitz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solderel.GalC2DMessaging;

public class C2DMReceiver extends GalC2DMessaging {
	  public static final int NOTIFICATION_ID = 0x01;

	  @Override
	  protected void MessageReceived(Context context, Bundle extras) {
		Context appContext = context.getApplicationContext();
		String id = extras.getString("id");
		
		SharedPreferences settings = appContext.getSharedPreferences("notification", Context.MODE_PRIVATE);
	    // The last shown id is kept in the private "notification" preferences, so a redelivered
	    // message with the same id notifies only once.
	    String lastId = settings.getString("lastId", "");
	
	    // If the extras carry no "id", id is null and equals returns false, so such messages are
	    // always shown.
	    if (!lastId.equals(id)) {
	    	SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("lastId", id);
				// commit writes the new id synchronously before the notification is built.
				editor.commit();
			}
			
		    CharSequence contentText = extras.getString("shortText");

		    long when = System.currentTimeMillis();	
		    Notification notification = new Notification(R.drawable.notification_icon, contentText, when);
		    // The notification clears itself when tapped and alerts only once if posted again.
		    notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

		    Intent notificationIntent = new Intent();
		    notificationIntent.setClass(appContext, com.solderel.android.SpaceShooterBlitz.SpaceShooterBlitz.class);
		    CharSequence contentTitle = "A Space Shooter";
		    PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, 0);

		    notification.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);

		    String ns = Context.NOTIFICATION_SERVICE;
		    NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(ns);
		    // With a fixed ID, each new message replaces the previous notification instead of
		    // adding another.
		    notificationManager.notify(NOTIFICATION_ID, notification);
	    }
	}
}
