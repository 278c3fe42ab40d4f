/*
 * Posts the game's push notifications through Android's NotificationManager in three forms: plain
 * text, expandable big text and big picture. Each sender can skip posting while the app's process
 * is in the foreground, builds a tap intent from the package's launch intent, and on API 26+
 * re-registers one shared high-importance channel first. The plain and big-text forms post under
 * the GROUP_KEY_INGAME tag and group and then call sendStackNotificationIfNeeded. Once two or more
 * of those are active, that method posts one inbox-style group summary under the reserved id
 * TYPE_STACK.
 */
package com.galvano.oceansandempires.plugin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnityGCMNotificationManager {
	/**
	 * Used both as the group name and as the notify tag. The stack logic matches notifications by
	 * group only, so anything posted without setGroup(GROUP_KEY_INGAME) is never counted.
	 */
	static final String GROUP_KEY_INGAME = "group_key_ingame";
	/**
	 * Reserved id for the group summary. Caller ids must differ from it, or a caller's
	 * notification would be skipped by the stack scan and overwritten by the summary.
	 */
	public static final int TYPE_STACK = -1000;
	
	private static final String TAG = "UnityGCMNotificationManager";
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
	
	/**
	 * When bFlag is true nothing is posted while the app is in the foreground; when false it
	 * always posts. Title and message may hold HTML, which Html.fromHtml renders.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, String strTitle, String strMessage, int nID, boolean bFlag) {
		if (true == bFlag) {
			if (true == isAppForeground(context)) {
				return;
			}
		}
		
		Log.d("unity", "Call showNotification");

		// getIdentifier returns 0 when no drawable named push_icon_small exists in the package.
		int nSmallIconID = context.getResources().getIdentifier("push_icon_small", "drawable",
				context.getPackageName());

		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// SINGLE_TOP with CLEAR_TOP brings an already running launch activity to the front instead
		// of starting another copy on the task.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntentTemp = null;

		try {
			// Request code 0 is also used for the stack summary's intent. PendingIntent matching
			// ignores extras, so these calls share one PendingIntent whose extras
			// FLAG_UPDATE_CURRENT overwrites. If creation throws, pIntentTemp stays null and the
			// notification has no tap action.
			pIntentTemp = PendingIntent.getActivity(context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} catch (Exception e) {

		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notiBuilder;
		// Calling createNotificationChannel again with an existing id is allowed. Android keeps
		// the user's settings for that channel, so doing it on every post is harmless.
		if (Build.VERSION.SDK_INT >= 26) {

			String channelId = "channel id";
			String channelName = "channel name";

			NotificationChannel mChannel = new NotificationChannel(channelId, channelName,
					NotificationManager.IMPORTANCE_HIGH);
			nm.createNotificationChannel(mChannel);

			notiBuilder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
		} else {
			notiBuilder = new NotificationCompat.Builder(context.getApplicationContext());
		}

		notiBuilder.setSmallIcon(nSmallIconID);
		notiBuilder.setContentIntent(pIntentTemp);
		// Html.fromHtml(...).toString() strips markup so the ticker is plain text, with title and
		// message on two lines.
		notiBuilder.setTicker(Html.fromHtml(strTitle).toString() + "\n" + Html.fromHtml(strMessage).toString());
		notiBuilder.setContentText(Html.fromHtml(strMessage));
		notiBuilder.setContentTitle(Html.fromHtml(strTitle));
		notiBuilder.setWhen(System.currentTimeMillis());
		notiBuilder.setAutoCancel(true);
		notiBuilder.setGroup(GROUP_KEY_INGAME);

		// Vibration Sound LED
		notiBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		// A later post with the same tag and nID replaces this notification instead of adding a
		// new one.
		nm.notify(GROUP_KEY_INGAME, nID, notiBuilder.build());
		
		// Passes an empty pushJson, so tapping a summary triggered from here opens the app with an
		// empty "pushJson" extra.
		sendStackNotificationIfNeeded(context, strTitle, strMessage, "");
	}

	/**
	 * Same foreground rule as showNotification. jsonText rides along as the "pushJson" extra so
	 * the launched activity can read the push payload.
	 */
	@SuppressWarnings("deprecation")
	public static void sendNotification_BigText(Context context, String strTitle, String strMessage, int nID, boolean bFlag,String jsonText) {

		Boolean bSendNoti = false;

		if (bFlag) {
			if (isAppForeground(context) == false) {
				bSendNoti = true;
			}
		} else {
			bSendNoti = true;
		}

		if (bSendNoti == true) {

			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			intent.putExtra("pushJson", jsonText);
			PendingIntent pIntentTemp = null;

			try {
				// Using nID as the request code gives each id its own PendingIntent. With one
				// shared code, FLAG_UPDATE_CURRENT would overwrite the pushJson of every earlier
				// notification.
				pIntentTemp = PendingIntent.getActivity(context, nID, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} catch (Exception e) {

			}
			int pushIcon = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());
			int pushBigIcon = context.getResources().getIdentifier("push_icon_big", "drawable", context.getPackageName());

			NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder;
			if (Build.VERSION.SDK_INT >= 26) {

				int importance = NotificationManager.IMPORTANCE_HIGH;
				String channelId = "channel id";
				String channelName = "channel name";

				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
				mManager.createNotificationChannel(mChannel);

				mBuilder = new NotificationCompat.Builder(context, mChannel.getId());
			} else {
				mBuilder = new NotificationCompat.Builder(context);
			}

			mBuilder.setSmallIcon(pushIcon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), pushBigIcon)).setTicker(
					strTitle).setAutoCancel(true); 

			NotificationCompat.BigTextStyle Ts = new NotificationCompat.BigTextStyle();

			// Push Title Text
			Ts.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + strTitle + "</font>"));
			
			String strPushText = null;
			String strSummaryText = null;
			// Message and summary are separated by "∥"
			int nTagIndex = strMessage.indexOf("∥");
			// For "Win∥Event", push text is "Win" and summary is "Event". For "A∥B∥C" the summary
			// is only "B". The limit -1 keeps trailing empties, so "A∥" yields an empty summary
			// that falls back to product_name.
			if (nTagIndex > -1) {	
				String[] sTemp = strMessage.split("∥", -1);
				// Escaping first makes <, > and & in the message show literally once the text is
				// wrapped in the font tags below.
				strPushText = UnityGCMNotificationManager.TextToHTML(sTemp[0]);
				strSummaryText = UnityGCMNotificationManager.TextToHTML(sTemp[1]);
			}
			else
			{
				strPushText = UnityGCMNotificationManager.TextToHTML(strMessage); 
				strSummaryText = "";
			}

			Log.d("unity", "original Text = " + strMessage);
			Log.d("unity", "Push Text = " + strPushText);
			Log.d("unity", "Summary Text = " + strSummaryText);
			
			// Stays the default summary only when Util.GetString throws.
			String product_name = "Uncharted Wars";
			try
			{
				product_name = Util.GetString(context, "summary_text");
			}
			catch (Exception e)
			{
				
			}
			
			Ts.bigText(Html.fromHtml("<font color='#4C654C'>" + strPushText + "</font>"));

			if (strSummaryText.isEmpty() == false) {
				Ts.setSummaryText(strSummaryText);  
			} else {
				Ts.setSummaryText(product_name);
			}
			

			mBuilder.setStyle(Ts);
			mBuilder.setColor(0xE17609);     
			mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + strTitle + "</font>"));    
			mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + strPushText + "</font>"));
			mBuilder.setContentIntent(pIntentTemp);
			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);		// VIBRATION, SOUND, LIGHT
			mBuilder.setGroup(GROUP_KEY_INGAME);

			// The summary check runs after this post, so the new notification is already included
			// in getActiveNotifications.
			mManager.notify(GROUP_KEY_INGAME, nID, mBuilder.build());
			Log.d("unity", "Inflate NotificationManager! ID = " + String.valueOf(nID));
			
			// The summary's tap intent carries this push's jsonText, so tapping the summary opens
			// the most recent payload.
			sendStackNotificationIfNeeded(context, strTitle, strMessage, jsonText);
		}
	}

	/**
	 * Unlike the other senders, this one neither sets a group nor uses the GROUP_KEY_INGAME tag.
	 * It never joins or triggers the stack summary, and the same nID used here does not replace a
	 * tagged notification.
	 */
	@SuppressWarnings("deprecation")
	public static void sendNotification_BigPicture(Context context, String strTitle, String strMessage, Bitmap bitmap, int nID,
			boolean bFlag, String jsonText) {


		if (bFlag) {
			if (isAppForeground(context)) {
				return;
			}
		}
		
		int pushIcon = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());
		int pushBigIcon = context.getResources().getIdentifier("push_icon_big", "drawable", context.getPackageName());

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra("pushJson", jsonText);
		PendingIntent pIntentTemp = null;

		try {
			pIntentTemp = PendingIntent.getActivity(context, nID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} catch (Exception e) {
		}

		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder;
		if (Build.VERSION.SDK_INT >= 26) {

			int importance = NotificationManager.IMPORTANCE_HIGH;
			String channelId = "channel id";
			String channelName = "channel name";

			NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
			mManager.createNotificationChannel(mChannel);

			mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
		} else {
			mBuilder = new NotificationCompat.Builder(context.getApplicationContext());
		}

		mBuilder
				.setSmallIcon(pushIcon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), pushBigIcon))
				.setTicker(strTitle)
				.setContentTitle(strTitle)
				.setContentText(strMessage)
				.setAutoCancel(true);
		
		// Replaces the push_icon_big large icon set just above with the caller's bitmap.
		mBuilder.setLargeIcon(bitmap);

		NotificationCompat.BigPictureStyle Ts = new NotificationCompat.BigPictureStyle();

		Ts.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + strTitle + "</font>"));
		// split always returns at least one element, so sTemp[0] exists. Only the text before the
		// first ∥ is shown.
		String[] sTemp = strMessage.split("∥", -1);
		String strPushText = UnityGCMNotificationManager.TextToHTML(sTemp[0]);
		Ts.setSummaryText(Html.fromHtml("<font color='#4C654C'>" + strPushText + "</font>")); //<Text Color>
		Ts.bigPicture(bitmap);

		mBuilder.setStyle(Ts);
		mBuilder.setColor(0xE17609);     
		mBuilder.setContentIntent(pIntentTemp);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);		// VIBRATION, SOUND, LIGHT

		// Overrides the plain title and text set in the chain above with the colored HTML
		// versions.
		mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + strTitle + "</font>"));    
		mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + strPushText + "</font>"));
		mManager.notify(nID, mBuilder.build());
	}

	/**
	 * Collects active notifications in the in-game group, skipping the summary itself by its
	 * TYPE_STACK id, and counts them.
	 */
	private static void sendStackNotificationIfNeeded(Context context, String strTitle, String strMessage, String pushJson) {
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		ArrayList<StatusBarNotification> inGameNotifications = new ArrayList<StatusBarNotification>();
		for (StatusBarNotification item : mManager.getActiveNotifications()) {
			Notification notification = item.getNotification();
			if(GROUP_KEY_INGAME.equals(notification.getGroup())) {
				if(item.getId() != TYPE_STACK)
					inGameNotifications.add(item);
			}
		}
		
		int nLogCount = inGameNotifications.size();
		// With zero or one grouped notification no summary is posted. A summary already showing is
		// left as it is.
		if(nLogCount <= 1)
			return;
		
		NotificationCompat.Builder stackNotificationBuilder;
		if (Build.VERSION.SDK_INT >= 26) {

			int importance = NotificationManager.IMPORTANCE_HIGH;
			String channelId = "channel id";
			String channelName = "channel name";

			NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
			mManager.createNotificationChannel(mChannel);

			stackNotificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
		} else {
			stackNotificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
		}
		
		// With three grouped notifications active, both this text and the inbox summary read "3
		// new messages".
		stackNotificationBuilder.setContentTitle(strTitle).setContentText(String.format("%d new messages", nLogCount));
		
		// Logs
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();		
		for (StatusBarNotification notificationObject : inGameNotifications) {
			Notification notification = notificationObject.getNotification();
			// "android.bigText" is the extra set by BigTextStyle. Plain showNotification posts
			// lack it: they still count toward nLogCount but add no inbox line. For example, two
			// plain posts and one big-text post give "3 new messages" with one line.
			Object bigText = notification.extras.get("android.bigText");
			String strText = bigText != null ? bigText.toString() : null;
			if(strText != null)
				inboxStyle.addLine(strText);
		}
		
		// Summary
		inboxStyle.setSummaryText(String.format("%d new messages", nLogCount));
		stackNotificationBuilder.setStyle(inboxStyle);
		
		// Marking this as the group summary lets the system fold the grouped notifications under
		// it.
		stackNotificationBuilder.setGroup(GROUP_KEY_INGAME).setGroupSummary(true);	
		stackNotificationBuilder.setColor(0x1189B0);
		
		
		int nSmallIconID = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());	
		stackNotificationBuilder.setSmallIcon(nSmallIconID);
		stackNotificationBuilder.setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);
		
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra("pushJson", pushJson);
		PendingIntent pIntentTemp = null;
		
		try {
			pIntentTemp = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} catch (Exception e) {
		}
		
		stackNotificationBuilder.setContentIntent(pIntentTemp);	
				
		Notification stackedNotification = stackNotificationBuilder.build();
		// Set on the built Notification, so sound, vibration and lights all use their defaults.
		stackedNotification.defaults = Notification.DEFAULT_ALL;	// VIBRATION, SOUND, LIGHT
		
		// The fixed tag and id make each call replace the previous summary rather than adding
		// another.
		mManager.notify(GROUP_KEY_INGAME, TYPE_STACK, stackedNotification);
	}
	
    /**
     * Uses UnityPlayer.currentActivity as the context. cancelAll removes every notification this
     * app has posted, summary included.
     */
    public static void clearAllNotifications() {
		NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
    }
	
	private int getNotificationIcon(Context context) {		
		int nSmallIconID = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());
		return nSmallIconID;
	}

	/**
	 * Decodes the resource and halves each side, truncating: a 301x201 image becomes 150x100.
	 * Returns null if the resource does not decode.
	 */
	public static Bitmap resize(Context context, int resID) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resID);
		
		if(bm == null) { return null; }

		int targetWidth = (int) (bm.getWidth() * 0.5);
		int targetHeight = (int) (bm.getHeight() * 0.5);
		bm = Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, true);
		
		return bm;
	}
	
	/**
	 * True only if some process at IMPORTANCE_FOREGROUND lists this package in its pkgList.
	 * Background or visible-but-not-foreground importance counts as not foreground.
	 */
	public static Boolean isAppForeground(Context mContext) { 
		ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> i = l.iterator();
		while(i.hasNext()){
			RunningAppProcessInfo info = i.next();
			
			if(info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				for(String str : info.pkgList){
					if(str.equals(mContext.getPackageName()))
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Escapes only <, > and &, so "a<b & c" becomes "a&lt;b &amp; c". Quotes pass through
	 * unchanged. A null input throws inside the try, and after the stack trace is printed the
	 * method returns null.
	 */
	public static String TextToHTML(String s)
	{
	  try
	  {
		  StringBuffer out = new StringBuffer("");
		  for(int i = 0; i<s.length(); i++) 
		  {
			  char c = s.charAt(i);
			  switch (c) 
			  {
				  case '<': out.append("&lt;"); break;
				  case '>': out.append("&gt;"); break;
				  case '&': out.append("&amp;"); break;
				  default: out.append(c); break;
		      }
		  }
		  
		  return out.toString();
	  } 
	  catch (Exception e) 
	  {
		  e.printStackTrace();
	  }
	 
	  return null;
	}
}
