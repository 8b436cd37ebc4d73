/*
 * Posts and updates one download notification under a fixed id, so each notify call replaces the
 * entry shown before. createNotification must run first: it fetches the NotificationManager and
 * creates the builder that progressUpdate and completed reuse. completed turns the ongoing entry
 * into a dismissible one whose tap opens the downloaded file as an MP4 video.
 */
package com.zalraren.anytimefloatingtube;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
	private int NOTIFICATION_ID = 1;
	Notification mNotification;
	private NotificationManager mNotificationManager;
	private PendingIntent mContentIntent;
	private CharSequence mContentTitle;

	private Context mContext;

	public NotificationHelper(Context c) {
		this.mContext = c;
	}
	
    /**
     * Shared builder; it stays null until createNotification runs, so progressUpdate or completed
     * need that call first.
     */
    NotificationCompat.Builder builder;
	public void createNotification(String song) {
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification mNotification = new Notification.Builder(mContext)
				.setContentTitle("Download Starting ")
				.setContentText(song).setSmallIcon(android.R.drawable.stat_sys_download).build();
		mContentTitle = song;
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		
		builder = new NotificationCompat.Builder(mContext);
		
		 builder.setContentText("Downloading")
         		.setContentTitle(song)
   		      .setSmallIcon(android.R.drawable.stat_sys_download)
   		        .setAutoCancel(false)
   		        .setOngoing(true);
	
		 mNotificationManager.notify(NOTIFICATION_ID, builder.build());

	}

	public void progressUpdate(int percentageComplete) {
		  // For example 42 shows "42% complete"; the title and ongoing flag set earlier are kept
		  // because the same builder is rebuilt.
		  builder.setContentText(percentageComplete + "% complete");
    	 mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	public void completed(String file) {
		
		// The file string is used directly as the intent's data URI, typed as video/mp4.
		Intent intentOpenVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(file));
		intentOpenVideo.setDataAndType(Uri.parse(file), "video/mp4");
		
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intentOpenVideo, 0);
  	      // Auto-cancel with ongoing turned off lets the user clear the entry, and tapping it
  	      // fires the view intent.
  	      builder.setContentIntent(contentIntent)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				  .setContentText("Download Complete..")
		     	   .setAutoCancel(true)
		          .setOngoing(false) ;
  	      
		 
    	 mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

}
