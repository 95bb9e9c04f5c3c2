/*
 * Builds and posts three kinds of notifications: a text one with a link, an "app installed" one
 * with a custom layout, and a search reminder. Each method picks a channel id (creating the
 * channel on Android O and above), builds PendingIntents that start services or come from
 * MyJobService, sets up a NotificationCompat.Builder and posts through NotificationManager. Work
 * inside each try is caught and printed; the first and third methods also report it to
 * TrackingUtils. The link and search notifications share the INFO value as their notification id,
 * while the install one uses a time-based id from createID.
 */
package com.telmera.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.telmera.firebase.CommonUtils;
import com.telmera.firebase.ExecuteNotificationService;
import com.telmera.firebase.FirebaseEvent;
import com.telmera.firebase.HandleNotificationService;
import com.telmera.firebase.MyFirebaseMessagingService;
import com.telmera.firebase.MyJobService;
import com.telmera.firebase.NotificationContent;
import com.telmera.generalsearch.search.SearchSettings;
import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationUtils {
    private static final String TAG="NotificationUtils";

    /**
     * 发送WikoAndroidApp（客户端）普通的带uri跳转的通知
     *
     * @param context
     * @param title   通知内容title
     * @param desc    通知内容描述
     * @param uri     通知内容跳转的uri
     */
    public static void sendBasicNotificationWithRedirection(Context context, String title, String desc, String uri) {
        // Called outside the try, so an exception from channel setup reaches the caller;
        // channel.getId() is read only on O and above.
        NotificationChannel channel = MyFirebaseMessagingService.initChannel(context,
                NotificationContent.CHANNEL_ENUM.INFO.getChannelId(), "1", true);
        String id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = channel.getId();
        } else {
            id = NotificationContent.CHANNEL_ENUM.INFO.getChannelId();
        }

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

            // 获取到通知管理类
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The same PendingIntent serves both the tap on the notification and the "learn more"
            // action button.
            PendingIntent urlIntent = MyJobService.getPendingIntentUrl(
                    context, uri, NotificationContent.CHANNEL_ENUM.INFO.getValue());

            //通知被删除时的intent
            Intent deleteIntent = new Intent(context, ExecuteNotificationService.class);
            deleteIntent.setAction(ExecuteNotificationService.NOTIFICATION_ACTION_DISMISS);
            deleteIntent.putExtra(ExecuteNotificationService.NOTIFICATION_ID,
                    NotificationContent.CHANNEL_ENUM.INFO.getValue());
            // The request code is the current time cut to int; it differs between calls, so each
            // call gets its own PendingIntent instead of updating an earlier one.
            PendingIntent pendingDeleteIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), deleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // 设置通知栏点击跳转
            builder
                    .setContentTitle(title)
                    .setContentText(desc)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                    .setPriority(Notification.PRIORITY_LOW)
                    .setColor(ContextCompat.getColor(context, R.color.wiko_bleen))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_wiko_notification)
                    .setContentIntent(urlIntent)
                    .addAction(0, context.getString(R.string.wiko_notif_update_btn_learn_more), urlIntent)
                    .setDeleteIntent(pendingDeleteIntent)
                    .setChannelId(id);

            LogUtil.d(TAG, "show notif " );
            Notification build = builder.build();
            LogUtil.d(TAG, " build notif ");
            if (manager != null) {
                // The fixed INFO id means a new post replaces an earlier one still shown under
                // that id, including a search notification.
                manager.notify(NotificationContent.CHANNEL_ENUM.INFO.getValue(), build);
            }
            LogUtil.d(TAG, "show notif OK");
        } catch (Exception ex) {
            ex.printStackTrace();
            TrackingUtils.getInstance().logException(ex);
        }
    }

    /**
     * 发送“apk安装成功”的通知
     *
     * @param context
     * @param packageName
     */
    public static void setAppHasInstalledNotification(Context context, String packageName,
                                               String idNotif) {
        // The string channelID + "new desc" is the real channel id; the channel, the builder and
        // setChannelId must all use the same value.
        String channelID = "INFO";
        String channelName = NotificationContent.CHANNEL_ENUM.getChannelName(context,
                NotificationContent.CHANNEL_ENUM.INFO);
        NotificationManager mNotificationManager=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* static const int IMPORTANCE_HIGH = 4*/
            mNotificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // High importance with no sound, for the install notification only.
            NotificationChannel channel = new NotificationChannel(channelID + "new desc", channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        } else {
            mNotificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelID + "new desc");
            //append package name
            Intent intent = new Intent(context, HandleNotificationService.class);
            intent.setAction("OPEN_APPLICATION_ACTION");
            intent.putExtra("packageName_param", packageName);

            // Tapping starts HandleNotificationService with the "OPEN_APPLICATION_ACTION" action
            // and the package name as the "packageName_param" extra.
            PendingIntent idx = PendingIntent.getService(context,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notification_install_success);
            // The text becomes the app name, a space, then the localized tip; icon and name are
            // both looked up from packageName.
            String appName = CommonUtils.getAppName(context, packageName);
            remoteViews.setTextViewText(R.id.desc_tv, appName + " " +
                    context.getResources().getString(R.string.notification_install_success_tips));
            Drawable drawable = CommonUtils.getAppIconByPackageName(context, packageName);
            Bitmap bitmap = CommonUtils.getBitmapFormDrawable(context, drawable);
            remoteViews.setImageViewBitmap(R.id.app_icon, bitmap);

            mBuilder.setCustomContentView(remoteViews)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(idx)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setSmallIcon(R.mipmap.notification_app_icon_collpose).setChannelId(channelID + "new desc");
            if (mNotificationManager != null) {
                // Each post gets an id from the current time, so install notifications shown in
                // different seconds stack instead of replacing each other.
                mNotificationManager.notify(createID(), mBuilder.build());
            }

            // The analytics event is sent only when both the package name and the app name are
            // non-empty; idNotif is passed through unchecked.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appName)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_name", appName);
                bundle.putString("package_name", packageName);
                bundle.putString("id_notif",
                        idNotif);
                FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_PUSH_INSTALL,
                        context, bundle);
            }
        }catch (Exception e){
            // Failures here are only printed, not reported to TrackingUtils as in the other two
            // methods.
            e.printStackTrace();
        }

    }

    /**
     * Formats the current time as day, hour, minute and second digits and parses them as an int.
     * Example: the 14th at 09:05:33 gives "14090533", so 14090533. The largest value, 31235959,
     * fits in an int. Locale.US keeps the digits ASCII for parseInt. Two calls in the same second
     * return the same id.
     */
    public static int createID() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);
        String newDate = sdf.format(date);
        int id = Integer.parseInt(newDate);
        return id;
    }


    /**
     * 发送通用search的消息提醒
     *
     * @param context
     * @param title   通知内容title
     * @param desc    通知内容描述
     */
    public static void sendSearchNotification(Context context, String title, String desc) {
        NotificationManager manager;
        // The channel id "globalsearch" is used for the channel, the builder and setChannelId.
        String id= "globalsearch";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* static const int IMPORTANCE_HIGH = 4*/
            manager  = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(id, "search",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        } else {
            manager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

            // The open and remove intents start the same service and differ only by action, which
            // keeps their PendingIntents distinct even if both get the same time-based request
            // code.
            Intent openIntent = new Intent(context.getApplicationContext(), HandleNotificationService.class);
            openIntent.setAction("com.telmera.generalsearch.open");
            PendingIntent openIdx = PendingIntent.getService(context.getApplicationContext(),
                    (int) System.currentTimeMillis(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent removeIntent = new Intent(context.getApplicationContext(), HandleNotificationService.class);
            removeIntent.setAction("com.telmera.generalsearch.remove");
            PendingIntent removeIdx = PendingIntent.getService(context.getApplicationContext(),
                    (int) System.currentTimeMillis(), removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder
                    .setContentTitle(title)
                    .setContentText(desc)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                    .setPriority(Notification.PRIORITY_LOW)
                    .setColor(ContextCompat.getColor(context, R.color.wiko_bleen))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notify_search_icon)
                    .setContentIntent(openIdx)
                    .setDeleteIntent(removeIdx)
                    .setChannelId(id);

            LogUtil.d(TAG, "show general search notification");
            Notification build = builder.build();
            if (manager != null) {
                manager.notify(NotificationContent.CHANNEL_ENUM.INFO.getValue(), build);
                // The last-open time is recorded only when a manager was available to post.
                SearchSettings.setLastOpenSearch(context);
            }
            LogUtil.d(TAG, "show notif OK");
        } catch (Exception ex) {
            ex.printStackTrace();
            TrackingUtils.getInstance().logException(ex);
        }
    }

}
