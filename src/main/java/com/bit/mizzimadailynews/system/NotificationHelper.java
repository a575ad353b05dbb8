/*
 * Builds status-bar notifications with the Notification constructor and setLatestEventInfo. Every
 * instance method posts under the one id 1, so each call replaces the last one:
 * createNotification, then progressUpdate calls, then completed or errorNotification.
 * progressUpdate changes the mNotification built earlier, so createNotification or
 * prepareNotification must run first. The static PushNotification overloads post under id 9 and so
 * sit apart from the download notification.
 */
package com.bit.mizzimadailynews.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.bit.mizzimadailynews.R;

public class NotificationHelper {
  // Notification Manager
  private NotificationManager mNotificationManager;
  // Notification that is displayed in the drawer
  private Notification mNotification;
  // Pending intent
  private PendingIntent mContentIntent;
  // Context for the helper class to run in, required by NotificationManager
  private Context mContext;
  // Id for the notification
  private int NOTIFICATION_ID = 1;
  /**
   * The title kept here is what progressUpdate shows in its custom layout.
   */
  private CharSequence mContentTitle;
  private CharSequence contentText;
  private CharSequence tickerText;
private int download_icon;
private int download_completed_icon;
private int error_icon;
private int sync_icon;

  private Intent notificationIntent;

  public NotificationHelper(Context context) {

    mContext = context;
    
    download_icon = android.R.drawable.stat_sys_download;
    download_completed_icon = R.drawable.launcher;
    error_icon = android.R.drawable.stat_notify_error;
    sync_icon = R.drawable.launcher;


    mNotificationManager = (NotificationManager) mContext
        .getSystemService(Context.NOTIFICATION_SERVICE);
  
    // The content PendingIntent wraps this empty Intent, with request code 0 and no flags.
    notificationIntent = new Intent();
     mContentIntent = PendingIntent.getActivity(mContext, 0,
        notificationIntent, 0);
  }

  /*
   * Create the notification that is displayed in the notification panel
   */
  public void createNotification(CharSequence tickerText,
      CharSequence contentTitle, CharSequence contentText) {

    // Keep the title and text for later progress updates
    mContentTitle = contentTitle;
    this.contentText = contentText;
    mNotification = new Notification(download_icon,
        tickerText, System.currentTimeMillis());
    mNotification.setLatestEventInfo(mContext, contentTitle, contentText, mContentIntent);
    
    
    // An ongoing notification cannot be swiped away until a later call posts one with different
    // flags under the same id.
    mNotification.flags = Notification.FLAG_ONGOING_EVENT;

    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
  }


  /**
   * Works like createNotification but uses the sync icon and leaves the notification's time unset.
   */
  public void prepareNotification(CharSequence tickerText,
	      CharSequence contentTitle, CharSequence contentText) {

	 
	    mNotification = new Notification();
	    mNotification.icon = sync_icon;
	    mNotification.tickerText = tickerText;
	    mNotification.setLatestEventInfo(mContext, contentTitle, contentText, mContentIntent);
	    mNotification.flags = Notification.FLAG_ONGOING_EVENT;

	    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	  }

  /*
   * Notification error
   */
  public void errorNotification(CharSequence tickerText,
      CharSequence contentTitle, CharSequence contentText) {

    mNotification = new Notification(error_icon,
        tickerText, System.currentTimeMillis());
    mNotification.setLatestEventInfo(mContext, contentTitle, contentText, mContentIntent);
    // With auto-cancel the error notification is removed once the user taps it.
    mNotification.flags = Notification.FLAG_AUTO_CANCEL;

    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
  }

  /*
   * Progress update of the notification, shown with a custom layout
   */
  public void progressUpdate(int percentageComplete) {
 
    // Builds a new RemoteViews on each call and replaces the standard content view, with a
    // determinate progress bar whose maximum is 100.
    mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_layout);
    
    mNotification.contentView.setProgressBar(R.id.custom_progress_bar,100,percentageComplete, false);
    mNotification.contentView.setTextViewText(R.id.content_title_tv, mContentTitle);
    mNotification.contentView.setTextViewText(R.id.content_text_tv, percentageComplete+" % Completed");
    mNotification.contentView.setImageViewResource(R.id.noti_icon_iv, android.R.drawable.stat_sys_download);
   
    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
  }

  /*
   * Notification download completed
   */
  public void completed(CharSequence tickerText) {

    // Replaces the progress notification under the same id, and auto-cancel lets a tap remove it.
    mNotification = new Notification(download_completed_icon,
    		tickerText+", download completed", System.currentTimeMillis());
    mNotification.flags = Notification.FLAG_AUTO_CANCEL;

    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
  }

  /*
   * Clear Notifcation
   */
  public void CancelNotification(Context ctx, int notifyId) {
    NotificationManager mNotificationManager = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.cancel(notifyId);
  }
  
  /**
   * The link is opened through ACTION_VIEW, and because id 9 is fixed a newer push replaces the
   * one before it.
   */
  public static void PushNotification(Context ctx,String _link,String _title,String _content)
  {
	  Uri uri = Uri.parse(_link);
	  Intent it =  new Intent(Intent.ACTION_VIEW, uri); 
     PendingIntent appIntent = PendingIntent.getActivity(ctx,0,it,0);
    
      NotificationManager notimanager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
     
      Notification noti =  new Notification(R.drawable.launcher, _title,System.currentTimeMillis());
      noti.setLatestEventInfo(ctx, _title, _content, appIntent);
      noti.flags =  Notification.FLAG_AUTO_CANCEL;
      
      notimanager.notify(9,noti);
      
  }
  
  
  public static void PushNotification(Context ctx,Class<?> cls,String _title,String _content)
  {
	 
      Intent it =  new Intent(ctx,cls);
      // Request code 9 and no flags are used, so a matching PendingIntent that already exists is
      // returned for reuse.
      PendingIntent appIntent = PendingIntent.getActivity(ctx,9,it,0);
      
      
      Notification noti =  new Notification(R.drawable.launcher, _title,System.currentTimeMillis());
      noti.setLatestEventInfo(ctx, _title, _content, appIntent);
      noti.flags =  Notification.FLAG_AUTO_CANCEL;

      NotificationManager notiman = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      
      notiman.notify(9,noti);
      
  }
  
  
}
