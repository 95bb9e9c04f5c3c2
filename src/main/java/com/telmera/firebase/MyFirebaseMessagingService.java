/*
 * Takes Firebase Cloud Messaging data messages and passes them on, as JSON, to MyJobService
 * through FirebaseJobDispatcher. A message is dropped when the user has switched off notification
 * recommendations or its channel id is not known to CHANNEL_ENUM. NotificationReceiver sends
 * notification button broadcasts to the same job service under a separate tag. Because each path
 * cancels its own pending job before scheduling, an earlier unrun job is replaced. initChannel
 * builds the silent, high-importance channel used on Android O and later.
 */
package com.telmera.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;
import com.telmera.wikoutils.JsonUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingServ";
    private static final String NEW_DESC = "new desc";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.i(TAG, "From: " + remoteMessage.getFrom());

        // The preference defaults to true, so messages are shown until the user turns
        // recommendations off.
        boolean isOpenReco = getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE)
                .getBoolean(getString(R.string.key_pref_notification_reco), true);
        if (!isOpenReco) {
            return;
        }

        Map<String, String> map = remoteMessage.getData();
        // The data map is turned into a JSON object so JsonUtils can read fields, and a missing
        // field reads as empty.
        String json = JSON.toJSONString(map);
        JSONObject jsonObject = JSONObject.parseObject(json);
        LogUtil.d(TAG, "From: " + jsonObject.toString());
        String channel_id = JsonUtils.getStringOrEmpty(jsonObject, "channel_id");
        if (NotificationContent.CHANNEL_ENUM.getByChannelId(channel_id) == null) {
            //decide not to show this notification based on channel id (cannot be recognized)
            return;
        }
        notifScheduleJob(remoteMessage);
    }

    /**
     * Schedule a custom job.
     */
    private void notifScheduleJob(RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "Job Scheduled");
        // The data map is converted again here, and the job receives it as a JSON string under
        // "content".
        Map<String, String> map = remoteMessage.getData();
        String json = JSON.toJSONString(map);
        JSONObject jsonObject = JSONObject.parseObject(json);
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", jsonObject.toString());
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // FOREVER lets the job outlive a reboot, and a failed run is retried with exponential
        // backoff.
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setExtras(bundle)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setLifetime(Lifetime.FOREVER)
                .setTag("my-job-tag")
                .build();
        // Cancelling the tag first means a second message that arrives before the first job runs
        // replaces it, so only the latest pending message is handled.
        dispatcher.cancel("my-job-tag");
        int result = dispatcher.schedule(myJob);
        // A failed schedule is only logged, and the message is lost.
        if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
            LogUtil.d(TAG, "Job Scheduled Error, result code : " + result);
        }
    }

    /**
     * Returns null below Android O, where channels do not exist. The name argument is ignored and
     * replaced by the name CHANNEL_ENUM gives for the id.
     */
    public static NotificationChannel initChannel(Context context, String id, String name, Boolean isOnLockScreen) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        name = NotificationContent.CHANNEL_ENUM.getChannelName(context, NotificationContent.CHANNEL_ENUM.getByChannelId(id));
        String description = NEW_DESC;
        // The real channel id has NEW_DESC appended, so an id of "x" becomes "xnew desc". Callers
        // must post under this longer id.
        id = id + description;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        channel = new NotificationChannel(id, name, importance);
        // Public shows full content on the lock screen, while secret hides the notification there.
        channel.setLockscreenVisibility(isOnLockScreen ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_SECRET);
        //silence all the messages
        channel.setSound(null, null);
        channel.enableVibration(false);
        return channel;
    }

    /**
     * Sends notification button actions to MyJobService with their index, id and triggering app
     * types; an index or id absent from the extras is sent as 0.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        /**
         * Broadcasts without an action are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "===onReceive===");
            if (intent.getAction() != null) {
                LogUtil.d(TAG, "action====>" + intent.getAction());
                Bundle bundle = new Bundle();
                bundle.putString("action", intent.getAction());
                LogUtil.d(TAG, "start job service");
                // Only these three extras are copied to the job. Without extras the job gets only
                // the action.
                if (intent.getExtras() != null) {
                    bundle.putInt("current_index_param", intent.getExtras().getInt("current_index_param"));
                    bundle.putInt("notification_id_param", intent.getExtras().getInt("notification_id_param"));
                    bundle.putString(NotificationContent.NOTIFICATION_TRAIGGED_APPTYPE_PARAM,
                            intent.getExtras().getString(NotificationContent.NOTIFICATION_TRAIGGED_APPTYPE_PARAM));
                }
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                Job action_job = dispatcher.newJobBuilder()
                        .setService(MyJobService.class)
                        .setExtras(bundle)
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .setLifetime(Lifetime.FOREVER)
                        .setTag("my-job-action-tag")
                        .build();
                // This tag differs from the message job's tag, so button actions and incoming
                // messages never cancel each other. A newer action does replace a pending earlier
                // one.
                dispatcher.cancel("my-job-action-tag");
                int result = dispatcher.schedule(action_job);
                if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                    LogUtil.d(TAG, "Job Scheduled Error, result code : " + result);
                }
            }

        }
    }

}
