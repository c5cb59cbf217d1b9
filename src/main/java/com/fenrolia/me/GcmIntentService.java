/*
 * Turns incoming GCM push messages into system notifications. onHandleIntent runs on the service's
 * worker thread for each delivered intent and sends non-empty extras of the send-error, deleted or
 * message types to sendNotification. sendNotification chooses a layout by the "type" extra, parses
 * the JSON string in the "object" extra with Gson, may download a profile picture and crop it to a
 * square, and posts the notification under the id that the payload carries. Every PendingIntent it
 * creates takes the next value of the shared static request counter, so each notification and
 * action keeps its own extras.
 */
package com.fenrolia.me;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenrolia.me.activities.MainActivity;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.FollowingNotification;
import com.fenrolia.me.communication.network.items.NotificationUser;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.ui.UiUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.List;

public class GcmIntentService extends IntentService {

  private Context _context;

  /**
   * This is the fallback id; it is used only when no branch reads an id from the payload.
   */
  public static final int NOTIFICATION_ID = 1;

  private NotificationManager _notificationManager;

  public static final String TAG = "GcmIntentService";

  // Seeded from the clock, so codes stay apart from pending intents left by an earlier process.
  private static int sRequestCode = (int) System.currentTimeMillis();

  /**
   * The name given to super labels the worker thread that runs onHandleIntent.
   */
  public GcmIntentService() {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent is skipped entirely, including the completeWakefulIntent call.
    if (intent != null) {
      Bundle extras = intent.getExtras();
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
      String messageType = gcm.getMessageType(intent);
      if (extras != null && !extras.isEmpty()) {
        Log.i(TAG, "Received: " + extras.toString());
        // All three recognised message types take the same path; other types are logged but
        // produce no notification.
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
          sendNotification(extras);
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
          sendNotification(extras);
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
          sendNotification(extras);
        }
      }
      // This runs after any processing, whether the extras were empty or the type was unknown, so
      // the receiver's hold on this intent is always handed back.
      GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
  }

  private void sendNotification(Bundle bundle) {
    try {
      _notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
      int notificationId = NOTIFICATION_ID;
      // The intent stays null for the three empty thumbs-up and asker branches and for an
      // unparseable fallback payload, and a null intent is what stops posting at the end.
      Intent intent = null;
      if ("MultiThumbsUpRecommender".equals(bundle.getString("type"))) {
      } else if ("FirstThumbsUpRecommender".equals(bundle.getString("type"))) {
      } else if ("ThumbsUpAsker".equals(bundle.getString("type"))) {
      } else if ("NewFollower".equals(bundle.getString("type"))) {
        intent = new Intent(this, MainActivity.class);
        // The "object" extra must be a JSON string; any other value makes the cast throw, and the
        // outer catch then drops the notification.
        NotificationUser notification = new Gson().fromJson((String) bundle.getSerializable("object"), NotificationUser.class);
        notificationId = notification.getNotificationId();
        // The file name comes from the PROFILE_PICTURE_PREFIX format with the user id and "Small".
        // The cache path uses the name's hashCode, so the same user maps to the same file.
        String fileName = String.format(Consts.PROFILE_PICTURE_PREFIX, notification.getNotificationUser().getUserId(), "Small");
        AppManager.getInstance().getFilesManager().downloadFile(fileName, getCacheDir() + "/images/" + fileName.hashCode() + ".png", true);
        // getBitmap must read exactly the path that the download was given, so the two path
        // expressions must change together.
        Bitmap bitmap = UiUtils.getBitmap(getCacheDir() + "/images/" + fileName.hashCode() + ".png", UiUtils.getPxValue(28));
        // extractThumbnail scales and centre-crops the loaded picture to a square whose side is
        // getPxValue(48).
        Bitmap bitmapResized = ThumbnailUtils.extractThumbnail(bitmap, UiUtils.getPxValue(48), UiUtils.getPxValue(48));
        String userFirstName = notification.getNotificationUser().getUserFirstName();
        mBuilder.setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(bitmapResized)
            .setContentTitle(notification.getNotificationMessage())
            .setContentText(notification.getNotificationDescription())
            .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getNotificationDescription()));
        mBuilder.setTicker(notification.getNotificationMessage());
        // The id travels with the tapped intent, so MainActivity can learn which notification
        // opened it.
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        // A shallow copy of the whole push bundle goes in, including the "type" and "object"
        // extras.
        intent.putExtras((Bundle) bundle.clone());
        // Each request code is unique, so every pending intent keeps its own extras.
        PendingIntent viewProfilePendingIntent = PendingIntent.getActivity(this, sRequestCode++, intent, PendingIntent.FLAG_ONE_SHOT);
        // The button label uses the sender's first name and opens the same MainActivity intent
        // through its own PendingIntent.
        mBuilder.addAction(new NotificationCompat.Action(R.drawable.sm_ic_invite, "View " + userFirstName + "'s profile", viewProfilePendingIntent));
      } else if ("BroadcastQuestion".equals(bundle.getString("type"))) {
        intent = new Intent(this, MainActivity.class);
        BroadcastNotification notification = new Gson().fromJson((String) bundle.getSerializable("object"), BroadcastNotification.class);
        notificationId = notification.getNotificationId();
        // No download happens here; the large icon is a random avatar from UiUtils.
        Bitmap bitmap = UiUtils.getBitmap(UiUtils.getRandomUserAvatar(), UiUtils.getPxValue(48));
        String description = notification.getNotificationDescription();
        String message = notification.getNotificationMessage();
        mBuilder.setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(bitmap)
            .setContentTitle(message)
            .setContentText(description)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        mBuilder.setTicker(message);
        // Unlike NewFollower, this branch adds no EXTRA_NOTIFICATION_ID and no action buttons.
        intent.putExtras((Bundle) bundle.clone());
      } else if ("BroadcastResponse".equals(bundle.getString("type"))
          || "RecommendationUpVote".equals(bundle.getString("type"))
          || "UserBroadcastResponse".equals(bundle.getString("type"))
          || "UserFriendBroadcastComment".equals(bundle.getString("type"))) {
        intent = new Intent(this, MainActivity.class);
        BroadcastNotification notification = new Gson().fromJson((String) bundle.getSerializable("object"), BroadcastNotification.class);
        // The nested user's id is used when the payload has a user object; otherwise the separate
        // user id field is used, so payloads without a nested user still get a picture.
        int userId = notification.getNotificationUser() != null ? notification.getNotificationUser().getUserId() : notification.getNotificationUserId();
        notificationId = notification.getNotificationId();
        String fileName = String.format(Consts.PROFILE_PICTURE_PREFIX, userId, "Small");
        AppManager.getInstance().getFilesManager().downloadFile(fileName, getCacheDir() + "/images/" + fileName.hashCode() + ".png", true);
        Bitmap bitmap = UiUtils.getBitmap(getCacheDir() + "/images/" + fileName.hashCode() + ".png", UiUtils.getPxValue(28));
        Bitmap bitmapResized = ThumbnailUtils.extractThumbnail(bitmap, UiUtils.getPxValue(48), UiUtils.getPxValue(48));
        String description = notification.getNotificationDescription();
        String message = notification.getNotificationMessage();
        mBuilder.setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(bitmapResized)
            .setContentTitle(message)
            .setContentText(description)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        mBuilder.setTicker(message);
        intent.putExtras((Bundle) bundle.clone());
      } else if ("FollowingRequest".equals(bundle.getString("type"))) {
        intent = new Intent(this, MainActivity.class);
        FollowingNotification notification = new Gson().fromJson((String) bundle.getSerializable("object"), FollowingNotification.class);
        notificationId = notification.getNotificationId();
        String fileName = String.format(Consts.PROFILE_PICTURE_PREFIX, notification.getNotificationUser().getUserId(), "Small");
        AppManager.getInstance().getFilesManager().downloadFile(fileName, getCacheDir() + "/images/" + fileName.hashCode() + ".png", true);
        Bitmap bitmap = UiUtils.getBitmap(getCacheDir() + "/images/" + fileName.hashCode() + ".png", UiUtils.getPxValue(28));
        Bitmap bitmapResized = ThumbnailUtils.extractThumbnail(bitmap, UiUtils.getPxValue(48), UiUtils.getPxValue(48));
        String userFirstName = notification.getNotificationUser().getUserFirstName();
        mBuilder.setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(bitmapResized)
            .setContentTitle(notification.getNotificationMessage())
            .setContentText(notification.getNotificationDescription())
            .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getNotificationDescription()));
        // Prefixing "" turns a null message into the text "null" rather than a null ticker.
        mBuilder.setTicker("" + notification.getNotificationMessage());
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        intent.putExtras((Bundle) bundle.clone());

        // The approve and reject intents differ only in the boolean EXTRA_NOTIFICATION_APPROVE.
        // Both carry the parsed FollowingNotification itself as an extra, which Intent accepts
        // only for Serializable or Parcelable values.
        Intent approveIntent = new Intent(this, MainActivity.class);
        approveIntent.putExtra("EXTRA_NOTIFICATION_APPROVE", true);
        approveIntent.putExtra("EXTRA_FOLLOW_NOTIFICATION", notification);
        approveIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);

        Intent sendRejectionIntent = new Intent(this, MainActivity.class);
        sendRejectionIntent.putExtra("EXTRA_NOTIFICATION_APPROVE", false);
        sendRejectionIntent.putExtra("EXTRA_FOLLOW_NOTIFICATION", notification);
        sendRejectionIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);

        // Distinct request codes, otherwise Android hands back the same PendingIntent for all of them
        PendingIntent approveRequestPendingIntent = PendingIntent.getActivity(this, sRequestCode++, approveIntent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent ignoreRequestPendingIntent = PendingIntent.getActivity(this, sRequestCode++, sendRejectionIntent, PendingIntent.FLAG_ONE_SHOT);

        // With both buttons and the content intent, a follow request uses three consecutive
        // request codes.
        mBuilder.addAction(new NotificationCompat.Action(R.drawable.noti_yes, "Accept " + userFirstName + "'s request", approveRequestPendingIntent));
        mBuilder.addAction(new NotificationCompat.Action(R.drawable.s_x, "Ignore " + userFirstName + "'s request", ignoreRequestPendingIntent));

      } else {
        // Any other type is parsed as a BroadcastNotification. Gson returns null for a null or
        // empty string, so such a payload posts nothing.
        BroadcastNotification notification = new Gson().fromJson((String) bundle.getSerializable("object"), BroadcastNotification.class);
        if (notification != null) {
          notificationId = notification.getNotificationId();
          intent = new Intent(this, MainActivity.class);
          String description = notification.getNotificationDescription();
          String message = notification.getNotificationMessage();
          mBuilder.setSmallIcon(R.drawable.notification_icon)
              .setContentTitle(message)
              .setContentText(description)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
          mBuilder.setTicker(message);
          intent.putExtras((Bundle) bundle.clone());
        }
      }
      // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes the
      // notification once it is tapped.
      if (intent != null) {
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        // A fresh request code keeps the content intent apart from the action intents and from
        // earlier notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(this, sRequestCode++, intent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setColor(Consts.FENROLIA_ORANGE_COLOR);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        // Posting with an id that is already showing replaces that notification instead of adding
        // a new one.
        _notificationManager.notify(notificationId, mBuilder.build());
      }

    }
    catch (Exception e) {
      // Any exception in parsing, downloading or building is printed, and the message is then
      // dropped without a notification.
      e.printStackTrace();
    }

  }

  /**
   * Scans the running processes for one named after this package. The first match decides: the
   * result is true only if its importance is IMPORTANCE_FOREGROUND, and no match gives false.
   */
  private boolean isAppRunningInForground() {
    ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
    for (int i = 0; i < procInfos.size(); i++) {
      if (procInfos.get(i).processName.equals(_context.getPackageName())) {
        // Logs the matched process's importance value before it is compared.
        Log.e("C2DM-INTENT-SERVICE", "" + procInfos.get(i).importance);
        if (procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    return false;

  }

}
