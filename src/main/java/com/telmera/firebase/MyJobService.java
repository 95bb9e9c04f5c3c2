/*
 * Runs a Firebase JobDispatcher job that turns a pushed message into a custom RemoteViews
 * notification, and also handles clicks on notifications it has already shown. onStartJob hands
 * the job to a worker thread. With an "action" extra, that thread dispatches a click (previous,
 * next, select, survey submit or triggered show). Otherwise it parses the "content" JSON, filters
 * it, and requests the full notification by id over the network. The network callback preloads the
 * pictures through Glide on another thread, then either shows the notification or stores it for a
 * later trigger. The build helpers share the fields contentView, contentViewBig, pendingIntent,
 * channel, channelId and canShowNotif, so setBuilder resets some of them and picks the layouts
 * before the helpers fill them in, and the builder reads them last.
 */
package com.telmera.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;
import com.telmera.utils.NetworkUtils;
import com.telmera.wikotracking.TrackingUtils;
import com.telmera.wikoutils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Under the JobDispatcher contract, returning true from onStartJob means the work goes on
 * elsewhere and must end with jobFinished, whose boolean asks for a reschedule. The instance
 * fields below are written by the worker threads, the main-looper handlers and the build helpers
 * alike, so one job's build overwrites whatever the previous one left.
 */
public class MyJobService extends JobService {

    private static final String TAG = "firebase-" + MyJobService.class.getSimpleName();

    /**
     * The only message kind NotificationHandler reacts to; arg1 carries the id of the stored push
     * to show, as set in the triggered-action branch of handleNotifAction.
     */
    private static final int SHOW_PUSH = 0 ;

    /**
     * Positions in a notification's message list. The grid and survey code map them onto layout
     * cells, and with exactly four items positions 2 and 3 land in the fourth and fifth cells
     * rather than the third and fourth.
     */
    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;
    public static final int INDEX_THIRD = 2;
    public static final int INDEX_FOURTH = 3;
    public static final int INDEX_FIFTH = 4;
    public static final int INDEX_SIXTH = 5;

    /**
     * The cap applies to each URL separately in loadImages, so a push with three pictures can
     * block the loading thread for up to 3 × 40000 = 120000 ms before every image has arrived or
     * one has timed out.
     */
    private static final long LOAD_IMAGES_TIME_OUT_MILLI = 40000;
    /**
     * Bundle key read by the main-looper handler created in onStartJob; the boolean stored under
     * it becomes the reschedule argument passed to jobFinished through finishNow.
     */
    private static final String RESCHEDULE = "return-status";

    /**
     * Content intent of the notification being built. setBuilder sets it to null, and then
     * setClickAction, openH5Action, openUriAction or downloadAction may overwrite it; whichever
     * wrote last is what the builder attaches, and it stays null if none of them did.
     */
    PendingIntent pendingIntent;
    /**
     * Collapsed and expanded layouts of the current build, created afresh in each setBuilder
     * branch before any helper writes into them; every helper assumes both are already set.
     */
    RemoteViews contentView, contentViewBig;
    private NotificationCompat.Builder builder;
    /**
     * Set by MyRunnable, reShowNotif or NotificationHandler just before a build. On API 26 and
     * above, buildNotification registers it and takes the notification's channel id from it.
     */
    private NotificationChannel channel;
    /**
     * Cleared to false when a build has nothing it can show: every app in a grid-download or mixed
     * push is already installed, or the target app of an open-app push is missing.
     * buildNotification then skips notify() and the show event.
     */
    private boolean canShowNotif = true;
    /**
     * Stored by onStartJob. Every jobFinished call in this class passes this field, including
     * calls made from the network callback and from delayed handler messages, so a newer job
     * started on the same instance replaces it.
     */
    JobParameters mJobParameters;
    /**
     * Filled by loadImages and cleared at the start of each call, so it only holds the bitmaps of
     * the most recent load.
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Written by buildNotification and read again at the end of setBuilder through setChannelId,
     * so buildNotification has to assign it before calling setBuilder.
     */
    private String channelId;
    /**
     * The previous and next arrows of the banner layout send these actions through
     * setImagesSwitch. handleNotifAction maps them to codes 0 and 1.
     */
    private static final String NEXT_ACTION = "NEXT_ACTION";
    private static final String PREV_ACTION = "PREV_ACTION";

    /**
     * Lets the triggered-action search leave its outer loop as soon as the inner loop has found a
     * push inside its date window.
     */
    private boolean hasData = false;

    /**
     * Public action strings for the receiver and service intents built here. handleNotifAction
     * maps SELECTED, SURVEY and TRIGGERED_NOTIFICATION to codes 2, 3 and 4.
     */
    public static final String SELECTED_ACTION = "SELECTED_ACTION";
    public static final String SURVEY_ACTION = "SURVEY_ACTION";
    public static final String TRIGGERED_NOTIFICATION_ACTION = "TRIGGERED_NOTIFICATION_ACTION";
    /**
     * Hours between triggered shows when a push gives no frequency. "0" parses to 0 ms, so any
     * positive time since the saved trigger time passes the check in handleNotifAction.
     */
    public static final String FREQUENCY_TIME_DEFAULT = "0";
    /**
     * Seconds to wait before a triggered show when the push gives none: "5" becomes 5 × 1000 =
     * 5000 ms of message delay.
     */
    public static final String WAIT_TIME_DEFAULT = "5";

    /**
     * Built with Handler's no-argument constructor while the service object is created, so it is
     * bound to the looper of that thread; delayed SHOW_PUSH messages are handled there, not on the
     * worker thread that sent them.
     */
    private NotificationHandler mNotificationHandler = new NotificationHandler();

    /**
     * Returns false only when the job carries no extras, which tells JobDispatcher there is no
     * pending work. Otherwise it returns true and leaves the finishing to the worker thread or to
     * the handlers and callbacks it starts.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        LogUtil.d(TAG, "onstart job service ");

        // Both the click path and the content path read from the extras, so without them there is
        // nothing to dispatch.
        if (job.getExtras() == null) {
            return false;
        }

        // Stored before the worker starts, because MyRunnable, the network callback and the build
        // code all finish the job through this field.
        mJobParameters = job;

        // Bound to the main looper. Any message posted to it finishes the job, rescheduling it
        // when the message data holds true under RESCHEDULE; getBoolean yields false when the key
        // is absent.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            Bundle callback = new Bundle();

            @Override
            public void handleMessage(android.os.Message message) {
                LogUtil.d(TAG, "handler got a message");
                callback = message.getData();
                boolean needReschedule = callback.getBoolean(RESCHEDULE);
                finishNow(needReschedule);


            }
        };

        // The work runs on a plain thread because database reads, the network request and the
        // bitmap loads below all block, and JobDispatcher calls onStartJob on the main thread.
        Thread thread = new Thread(new MyRunnable(getApplicationContext(), mHandler, mJobParameters));
        thread.start();
        // Keeps the job alive until one of the finish paths calls jobFinished.
        return true;
    }

    /**
     * Turns a click forwarded in the job extras into a re-render or a side effect. The index and
     * notification id come from the extras that the pending intents built here put on their
     * intents. The stored notification is looked up by id, and a miss makes the navigation and
     * select cases do nothing.
     */
    private void handleNotifAction(Bundle bundle) {
        final int index = bundle.getInt("current_index_param");
        int notifId = bundle.getInt("notification_id_param");

        NotificationContent notifContent = DatabaseService.getInstance(getApplicationContext()).getNotificationById(notifId);
        String action = bundle.getString("action");
        // An action string outside the five known ones leaves -1, which falls through to the
        // default branch and does nothing.
        int userAction = -1;
        // A Java switch on a String calls hashCode on it, so this needs the "action" extra to be
        // non-null; MyRunnable only gets here after checking that it is.
        switch (action) {
            case PREV_ACTION:
                userAction = 0;
                break;
            case NEXT_ACTION:
                userAction = 1;
                break;
            case SELECTED_ACTION:
                userAction = 2;
                break;
            case SURVEY_ACTION:
                userAction = 3;
                break;
            case TRIGGERED_NOTIFICATION_ACTION:
                userAction = 4;
                break;
        }

        switch (userAction) {
            case 0:
                if( notifContent != null ) {
                    int prev_index = -1;
                    // Going back wraps from the first item to the last: with three messages, index
                    // 0 becomes 2, and index 2 becomes 1.
                    if (index <= 0) {
                        prev_index = notifContent.getmMessage().size() - 1;
                    } else {
                        prev_index = index - 1;
                    }

                    reShowNotif(notifContent, prev_index);
                }
                break;
            case 1:
                if( notifContent != null ) {
                    // Going forward wraps from the last item to the first: with three messages,
                    // index 1 becomes 2, and index 2 resets to 0 because 2 is not below 3 − 1.
                    int next = 0;
                    if( index < notifContent.getmMessage().size() - 1 ) {
                        next = index + 1;
                    }

                    reShowNotif(notifContent, next);
                }
                break;
            case 2:
                LogUtil.d(TAG, "select index==>" + index  +"notif===>" + notifContent);
                if( notifContent != null ) {
                    // add select list
                    if( NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_DROPDOWN_SURVERY.equals(notifContent.getNotificationType())){
                        // Toggles the clicked survey item in the per-notification selection map:
                        // an item already marked true is set false, and any other case, including
                        // a missing map, marks it true.
                        if(SurverySelectUtils.getInstance().getSelectedItem(notifId) != null
                                && SurverySelectUtils.getInstance().getSelectedItem(notifId).get(index)){
                            SurverySelectUtils.getInstance().addSelectedItem(notifId, index, false);
                        } else{
                            SurverySelectUtils.getInstance().addSelectedItem(notifId, index, true);
                        }
                    }
                    // Re-rendering with the same index redraws the selected and unselected icons
                    // from the updated selection, and for grid pushes moves the highlight marker
                    // to the clicked cell.
                    reShowNotif(notifContent, index);
                }
                break;
            // Survey submission. This runs on the worker thread, so the offline toast is shown from
            // the main looper and the job then finishes.
            case 3:
                LogUtil.d(TAG, "==survery index==" + index);
                if(!NetworkUtils.isInternetConnected(getApplicationContext())) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.notification_survery_network_tips, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Submits only when at least one item is selected, because getSurveyParam returns
                // an empty string otherwise; with no selection the notification stays up and
                // nothing is sent.
                if( !TextUtils.isEmpty(getSurveyParam(notifContent))) {
                    // The notification is removed before the request goes out, so a second tap on
                    // submit cannot arrive from the same card.
                    NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notifManager != null) {
                        notifManager.cancel(notifContent.getNotificationId());
                    }

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("id_notif", String.valueOf(notifContent.getNotificationId()));
                    bundle1.putString("title", notifContent.getNotifTitle());
                    bundle1.putString("channel_id", notifContent.getChannelId());
                    bundle1.putString("notification_type", String.valueOf(NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_DROPDOWN_SURVERY.getValue()));
                    bundle1.putString("notification_action", "survey");
                    // Logs the submit as a push click carrying the survey type value and the
                    // action "survey", mirroring the fields of the show event in
                    // buildNotification.
                    FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_PUSH_CLICK, getApplicationContext(), bundle1);

                    // The submit result is only logged; success and failure are handled the same
                    // way, and the dismissed notification is not brought back.
                    WikoPushNetwork.getInstance().pushSurvery(getApplicationContext(), new CallbackRequestNotification() {
                        @Override
                        public void requestCallback(boolean success, String message) {
                            LogUtil.d(TAG, "survey requestCallback result:" + success);
                        }
                    }, getSurveyParam(notifContent));
                }

                break;
            case 4:
                // Holds one or more app types separated by commas, for example "music,video"
                // splits into two types that are searched in that order.
                String appType = bundle.getString("notification_trigred_apptype_param");
                LogUtil.d(TAG, "Triggered action, appType:" + appType);
                List<String> appTypeList = new ArrayList<>(Arrays.asList(appType.split(",")));
                // Get data filter by apptype
                LogUtil.d(TAG, "waiting show list size:" + appTypeList.size());
                NotificationContent notifContentTriggered = null;
                // Reset before the search so that a value left by an earlier triggered action
                // cannot stop the outer loop early.
                hasData = false;
                // The first app type with a push whose window contains the current time wins;
                // later types are not looked at once one is found.
                for( int i = 0; i < appTypeList.size(); i++){
                    List<NotificationContent> notificationContentList = DatabaseService.getInstance(getApplicationContext()).getPushListByType(appTypeList.get(i));
                    if( notificationContentList != null && notificationContentList.size() > 0){
                        LogUtil.d(TAG, "waiting show notificationContentList size:" + notificationContentList.size());
                        for( int j = 0; j < notificationContentList.size(); j++){
                            long startDate = CommonUtils.DateToMills(notificationContentList.get(j).getStartDate());
                            long endDate = CommonUtils.DateToMills(notificationContentList.get(j).getEndDate());

                            // A push qualifies only on an effective day and strictly between its
                            // start and end instants; a current time equal to either bound fails.
                            if (CommonUtils.isEffectiveDay(getApplicationContext(), notificationContentList.get(j))
                                    && System.currentTimeMillis() < endDate
                                    && System.currentTimeMillis() > startDate ) {
                                notifContentTriggered = notificationContentList.get(j);
                                hasData = true;
                                break;
                            }
                        }
                    }

                    if( hasData){
                        break;
                    }
                }

                // When no stored push matched, nothing is scheduled, and the job is finished by
                // MyRunnable as soon as this method returns.
                if( notifContentTriggered != null) {
                    // need wait time
                    String waitTime = WAIT_TIME_DEFAULT;
                    if (!TextUtils.isEmpty(notifContentTriggered.getWaitTime())) {
                        waitTime = notifContentTriggered.getWaitTime();
                    }

                    String frequency = FREQUENCY_TIME_DEFAULT;
                    if (!TextUtils.isEmpty(notifContentTriggered.getFrequency())) {
                        frequency = notifContentTriggered.getFrequency();
                    }

                    // Millisecond
                    long waitTimeMillis = Long.parseLong(waitTime) * 1000;
                    long frequencyMillis = Long.parseLong(frequency) * 60 * 60 * 1000;

                    LogUtil.d(TAG, "trigger time:" + CommonUtils.getTriggerTime(getApplicationContext()) + "  intervalMillis:" + frequencyMillis);

                    // Rate limit shared by all triggered pushes: with a 24-hour frequency and a
                    // saved trigger time 23 hours ago, 82800000 ms is not greater than 86400000
                    // ms, so nothing is shown.
                    if( System.currentTimeMillis() - CommonUtils.getTriggerTime(getApplicationContext()) > frequencyMillis ) {
                        // send show message
                        LogUtil.i(TAG, "SHOW_PUSH notifId:" + notifContentTriggered.getNotificationId());
                        // save trigger time
                        CommonUtils.saveTriggerTime(getApplicationContext(), System.currentTimeMillis());
                        // Only the id travels in the message; NotificationHandler reloads the push
                        // from the database when the delay ends, after this job has already been
                        // finished by MyRunnable.
                        android.os.Message msg = new android.os.Message();
                        msg.what = SHOW_PUSH;
                        msg.arg1 = notifContentTriggered.getNotificationId();
                        mNotificationHandler.sendMessageDelayed(msg, waitTimeMillis);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Redraws an existing notification at a new index. It uses the same id, so notify() replaces
     * the old card, and isReShow true skips the database insert, the show event and the survey
     * selection reset.
     */
    private void reShowNotif(NotificationContent content , int index){
        String channelId = content.getChannelId();
        int type = content.getNotificationType().getValue();
        String lockscreen = content.getLockScreenDisplay();
        // The lock-screen flag is on only for the exact string "true", because matches needs the
        // whole string to match; "TRUE" or " true" turn it off.
        channel = MyFirebaseMessagingService.initChannel(MyJobService.this, channelId, String.valueOf(type), lockscreen.matches("true"));
        if (channel == null)
        {
            // Only below API 26, which has no channels: this finishes the job, and the build goes
            // on with the content's channel id.
            finishNow(false);
        }
        buildNotification(content, index, true);
    }

    /**
     * Shows one notification. It picks the channel id, registers the channel, attaches a delete
     * intent and the app-name title, and lets setBuilder fill the custom views and click actions.
     * It then posts the notification when allowed and, on a first show, records it and logs the
     * show event. The job is finished at the end of the try block or in the catch.
     */
    private void buildNotification(NotificationContent content , int index, boolean isReShow){
        if (content == null || content.getNotificationType() == null ||  content.getSubType() == null) {
            jobFinished(mJobParameters, false);
        }

        // On API 26 and above, the channel built by initChannel decides the id; below that, the id
        // stored in the content is used as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            channelId = channel.getId();
        } else {
            channelId = content.getChannelId();
        }
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // createNotificationChannel exists only from API 26; older devices have no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(channel);
            }

            // Swiping the notification away starts HandleNotificationService with the cancel
            // action and this notification's id.
            Intent deleteIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
            deleteIntent.setAction("NOTIFICATION_CANCEL_ACTION");
            deleteIntent.putExtra("notification_id_param",content.getNotificationId());
            // A unique request code keeps each PendingIntent distinct
            PendingIntent deletePendingIntent = PendingIntent.getService(getApplicationContext(),
                    (int) System.currentTimeMillis(), deleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            LogUtil.d(TAG, "==buildNotification==,channelId:" + channelId + "  name:" + (channel == null ? null : channel.getName()));
            // The title set here is the app name; a custom content view set later by setBuilder is
            // what the expanded and collapsed cards actually draw.
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            builder.setContentTitle(getApplicationContext().getString(R.string.derived_app_name))
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.all_apps_translucent_color))
                    .setDeleteIntent(deletePendingIntent);

            LogUtil.d(TAG, "build notif ");
            // Must run before build(): it decides canShowNotif and sets the views, the content
            // intent and the channel id on this builder.
            setBuilder(content, builder,index, isReShow);

            LogUtil.d(TAG, "show notif ");

            // canShowNotif was last written by setBuilder for this content, so an install filter
            // that left nothing, or a missing target app, blocks the post.
            if (notificationManager != null && canShowNotif) {
                // A notification with the same id replaces the previous one
                notificationManager.notify(content.getNotificationId() , builder.build());

                // user interaction event
                if( !isReShow ){
                    if (content != null && content.getNotificationType() != null && content.getSubType() != null) {
                        // insert notification table
                        NotificationContent temp = DatabaseService.getInstance(getApplicationContext()).getNotificationById(content.getNotificationId());
                        // Recording the first show is what lets MyRunnable skip a repeated push
                        // with the same id, and what lets handleNotifAction find the content again
                        // when the user clicks.
                        if( temp == null ){
                            DatabaseService.getInstance(getApplicationContext()).insertNotification(content);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("id_notif", content.getNotificationId().toString());
                        bundle.putString("title", content.getNotifTitle());
                        bundle.putString("channel_id", content.getChannelId());
                        bundle.putString("notification_type", String.valueOf(content.getNotificationType().getValue()));
                        bundle.putString("sub_type", String.valueOf(content.getSubType().getValue()));

                        // For the two install-filtered types, the count is the number of cells
                        // left after dropping installed apps. For example, six offered apps with
                        // two installed log "4"; every other type logs "1".
                        if(content.getNotificationType() == NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_DROPDOWN_GRID_DOWNLOAD
                                || content.getNotificationType() == NotificationContent.NOTIFICATION_TYPE_ENUM.NOTIF_TITLE_MIXED){
                            NotificationContent tempContent = CommonUtils.filterInstalledApps(getApplicationContext(), content);
                            bundle.putString("count", String.valueOf(tempContent.getmMessage().size()));
                        } else{
                            bundle.putString("count", "1");
                        }
                        FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_PUSH_SHOW, getApplicationContext(), bundle);
                    } else {
                        jobFinished(mJobParameters, false);
                    }
                }
            }


            // Finishes without a reschedule whether or not anything was posted.
            jobFinished(mJobParameters, false);

        } catch (Exception ex) {
            // Any runtime failure while building or posting ends the job without a reschedule, so
            // that push is not retried.
            ex.printStackTrace();
            jobFinished(mJobParameters, false);
        }
    }

    /**
     * 获取当前内容进行显示
     */
    private void setBuilder(NotificationContent content, NotificationCompat.Builder builder, int index, boolean isReShow) {

        // Each build starts shown and without the content intent of an earlier notification.
        canShowNotif = true;
        pendingIntent = null;
        // Item count before any install filtering. It chooses between the three-cell and the
        // general expanded layout, and the two filtering branches replace it with the filtered
        // count.
        int size = content.getmMessage().size();

        switch (content.getNotificationType()) {

            // Plain text card: the title and the first message's text, with the click behaviour
            // taken from item 0 and the subtype.
            case NOTIF_DROPDOWN_NORMAL:
                contentView = new RemoteViews(getPackageName(), R.layout.notification_text_collpose);
                contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_text_expand);
                setNotifTitle(content);
                setMessage(content, 0, false);
                setClickAction(content, 0);
                break;
            // Banner with one picture at a time: the text and image follow the current index, and
            // setImagesSwitch wires the arrows that move it, while the click action stays on item
            // 0.
            case NOTIF_DROPDOWN_BANNER:
                contentView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_switch_images_expand);
                setNotifTitle(content);
                setMessage(content, index, true);
                setImages(content, index);
                setImagesSwitch(content.getNotificationId(), index);
                setClickAction(content, 0);
                break;
            // Picture grid: the collapsed view repeats item 0's picture, each expanded cell sends
            // a select broadcast, and imageSelectedEvent highlights the cell at the current index.
            case NOTIF_DROPDOWN_GRID:
                contentView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                // Exactly three items use the three-cell expanded layout; every other count, from
                // one to six, uses the general grid layout.
                if( size == 3){
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else{
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }
                setNotifTitle(content);
                setMessage(content, index, false);
                setGirdImages(content, false, true);
                imageSelectedEvent(index, content.getmMessage().size());
                setClickAction(content, 0);
                break;
            // Grid of apps to install. Apps already on the device are dropped first, so the cells,
            // the layout choice and the show decision all depend on the filtered list.
            case NOTIF_DROPDOWN_GRID_DOWNLOAD:

                contentView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                // The text and link come from the first item before filtering, so they remain even
                // when that app is installed and its cell is dropped.
                String msg = content.getmMessage().get(0).getMsg();
                String openUri = content.getmMessage().get(0).getOpenConfigure();

                NotificationContent tempNotifContent = CommonUtils.filterInstalledApps(getApplicationContext(), content);
                size = tempNotifContent.getmMessage().size();

                if( size == 0 ){
                    canShowNotif = false;
                }

                if( size == 3){
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else{
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }
                setNotifTitle(tempNotifContent);

                // An empty text hides both text views instead of leaving the layout's placeholder
                // text visible.
                if( TextUtils.isEmpty(msg)){
                    contentView.setViewVisibility(R.id.collpose_msg_tv,View.GONE);
                    contentViewBig.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
                } else{
                    contentView.setTextViewText(R.id.collpose_msg_tv, msg);
                    contentViewBig.setTextViewText(R.id.expand_desc_content_tv, msg);
                    contentView.setViewVisibility(R.id.collpose_msg_tv,View.VISIBLE);
                    contentViewBig.setViewVisibility(R.id.expand_desc_content_tv, View.VISIBLE);
                }
                // The first picture goes to the collapsed image and every expanded cell opens or
                // downloads its app, as set by setGirdImages.
                setGirdImages(tempNotifContent, true, true);
                // The details link is added only when at least one cell is left and the subtype
                // combines a web page with a download; it then becomes the card's content intent.
                if (tempNotifContent.getmMessage().size() > 0 && NotificationContent.NOTIFICATION_SUB_TYPE_ENUM.OPEN_H5_AND_DOWNLOAD.equals(tempNotifContent.getSubType()) ) {
                    openUriAction( openUri, content.getNotificationId());
                }
                break;
            // Picture-and-text card: the collapsed layout shows item 0's picture and text, the
            // expanded grid shows it in the first cell, and a dismiss button is wired in the
            // collapsed view.
            case NOTIF_TITLE_NORMAL:
                contentView = new RemoteViews(getPackageName(), R.layout.notification_title_pic_and_text);
                contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                setNotifTitle(content);
                setMessage(content, 0, false);
                setTitleImage(content);
                setClickAction(content, 0);
                dismissButtonEvent(content);
                break;
            // Product card: up to three pictures in the collapsed view, the grid in the expanded
            // view, and select broadcasts left unset because copyCollpose is false.
            case NOTIF_TITLE_IMAGE:
                contentView = new RemoteViews(getPackageName(), R.layout.notification_title_single_product);
                if( size == 3){
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else{
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }
                // With no title, the whole expanded title and description block is hidden. With a
                // title, only the description is hidden, since this type has no message text.
                if( TextUtils.isEmpty(content.getNotifTitle())){
                    contentViewBig.setViewVisibility(R.id.desc_expand_ll, View.GONE);
                } else{
                    contentViewBig.setTextViewText(R.id.expand_title_tv, content.getNotifTitle());
                    contentViewBig.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
                }
                setCollposeImage(content);
                setGirdImages(content, false, false);
                setClickAction( content, 0);
                dismissButtonEvent(content);
                break;
            // Mixed product card: like the grid-download type, except that the first three app
            // cells are also mirrored into the collapsed view, and there is no size check before
            // the link is added.
            case NOTIF_TITLE_MIXED:
                contentView = new RemoteViews(getPackageName(), R.layout.notification_title_mult_products);
                String text = content.getmMessage().get(0).getMsg();
                String url = content.getmMessage().get(0).getOpenConfigure();

                NotificationContent tempNotifContent2 = CommonUtils.filterInstalledApps(getApplicationContext(), content);
                size = tempNotifContent2.getmMessage().size();
                if( size == 0 ){
                    canShowNotif = false;
                }
                if( size == 3){
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else{
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }
                setNotifTitle(tempNotifContent2);
                // With no text, the title takes the collapsed text slot and the expanded
                // description is hidden.
                if( TextUtils.isEmpty(text)){
                    contentView.setTextViewText(R.id.collpose_msg_tv,  content.getNotifTitle());
                    contentViewBig.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
                } else{
                    contentView.setTextViewText(R.id.collpose_msg_tv, text);
                    contentViewBig.setTextViewText(R.id.expand_desc_content_tv, text);
                }
                // copyCollpose false puts the first three app cells, with their open or download
                // clicks, into the collapsed view as well as the expanded one.
                setGirdImages(tempNotifContent2, true, false);
                if( NotificationContent.NOTIFICATION_SUB_TYPE_ENUM.OPEN_H5_AND_DOWNLOAD.equals(tempNotifContent2.getSubType())){
                    openUriAction(url, content.getNotificationId());
                }
                break;
            // Survey card: the regular action button is swapped for the submit text. The selection
            // map is reset only on a first show, so a re-render after a click keeps the choices
            // made so far.
            case NOTIF_DROPDOWN_SURVERY:
                contentView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                if( size == 3){
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else{
                    contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }

                contentViewBig.setViewVisibility(R.id.button, View.GONE);
                contentViewBig.setViewVisibility(R.id.survery_tv, View.VISIBLE);

                setNotifTitle(content);

                // Survey image click event
                updateSurveyNotif(content, index, !isReShow);
                break;
        }
        /** 公共部分，需要专门设置对应的View进行展示（实现）*/
        builder.setCustomContentView(contentView)
                .setCustomBigContentView(contentViewBig)
                .setSmallIcon(R.mipmap.notification_app_icon_collpose)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setGroupSummary(false)
                .setGroup("group")
                .setChannelId(channelId);

    }

    /**
     * Puts up to three pictures from the first items into the collapsed view's cells; a cell whose
     * item or picture is missing keeps the visibility the layout gives it.
     */
    private void setCollposeImage( NotificationContent content){
        if(  content.getmMessage().size() > 0) {
            if(  content.getmMessage().get(INDEX_FIRST) != null && content.getmMessage().get(INDEX_FIRST).getPic() != null ) {
                Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_FIRST).getPic());
                contentView.setViewVisibility(R.id.first_content_rl, View.VISIBLE);
                contentView.setImageViewBitmap(R.id.first_image, bitmap);
            }
        }
        if(  content.getmMessage().size() > 1) {
            if(  content.getmMessage().get(INDEX_SECOND) != null && content.getmMessage().get(INDEX_SECOND).getPic() != null ) {
                Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_SECOND).getPic());
                contentView.setViewVisibility(R.id.second_content_rl, View.VISIBLE);
                contentView.setImageViewBitmap(R.id.second_image, bitmap);
            }
        }
        if(  content.getmMessage().size() > 2) {
            if(  content.getmMessage().get(INDEX_THIRD) != null && content.getmMessage().get(INDEX_THIRD).getPic() != null ) {
                Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_THIRD).getPic());
                contentView.setViewVisibility(R.id.third_content_rl, View.VISIBLE);
                contentView.setImageViewBitmap(R.id.third_image, bitmap);
            }
        }
    }

    /**
     * Uses item 0's picture both as the collapsed thumbnail and in the first expanded cell; reads
     * item 0 without a size check, so callers pass content that has at least one message.
     */
    private void setTitleImage( NotificationContent content){
        if(  content.getmMessage().get(0).getPic() != null ) {
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(0).getPic());

            contentView.setImageViewBitmap(R.id.collpose_switch_iv, bitmap);

            contentViewBig.setViewVisibility(R.id.first_content_rl, View.VISIBLE);
            contentViewBig.setImageViewBitmap(R.id.first_image, bitmap);
        }
    }

    /**
     * Title
     */
    private void setNotifTitle(NotificationContent content) {
        // An empty title leaves the layout's own title text in place, in both views.
        if (!TextUtils.isEmpty(content.getNotifTitle())) {
            contentView.setTextViewText(R.id.collpose_title_tv, content.getNotifTitle());
            contentViewBig.setTextViewText(R.id.expand_title_tv, content.getNotifTitle());
        }
    }

    /**
     * Shows the text at index in the expanded view. isSwitch decides whether the collapsed view
     * follows that index or always shows item 0. For example, a grid at index 2 shows item 0's
     * text collapsed and item 2's text expanded, while a banner at index 2 shows item 2's in both.
     */
    private void setMessage(NotificationContent notificationContent, int index, boolean isSwitch) {
        if ( notificationContent.getmMessage() == null || notificationContent.getmMessage().size() <= 0 || TextUtils.isEmpty(notificationContent.getmMessage().get(index).getMsg())) {
            contentView.setViewVisibility(R.id.collpose_msg_tv, View.GONE);
            contentViewBig.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
            return;
        }
        String text = notificationContent.getmMessage().get(index).getMsg();
        if (isSwitch) {
            contentView.setTextViewText(R.id.collpose_msg_tv, text);
        } else {
            contentView.setTextViewText(R.id.collpose_msg_tv, notificationContent.getmMessage().get(0).getMsg());
        }
        contentView.setViewVisibility(R.id.collpose_msg_tv, View.VISIBLE);

        contentViewBig.setTextViewText(R.id.expand_desc_content_tv, text);
        contentViewBig.setViewVisibility(R.id.expand_desc_content_tv, View.VISIBLE);
    }

    private void setImages(NotificationContent notificationContent, int index) {
        // With a single picture there is nothing to step through, so both arrows are hidden.
        if( notificationContent.getmMessage().size() == 1){
            contentViewBig.setViewVisibility(R.id.prev_layout, View.GONE);
            contentViewBig.setViewVisibility(R.id.next_layout, View.GONE);
        }

        // size() above already runs before this null check, so a null list fails there first.
        if (notificationContent.getmMessage() == null || notificationContent.getmMessage().get(index) == null || TextUtils.isEmpty(notificationContent.getmMessage().get(index).getPic())) {
            return;
        }
        // Only the picture at the current index is loaded, and it goes into both the collapsed and
        // expanded switch image views.
        String url = notificationContent.getmMessage().get(index).getPic();
        Bitmap square = CommonUtils.getBitmapByUrl(getApplicationContext(), url);
        contentView.setImageViewBitmap(R.id.collpose_switch_iv, square);
        contentViewBig.setImageViewBitmap(R.id.expand_switch_iv, square);


    }

    /**
     * Makes the given link the card's content intent through HandleNotificationService, tagged
     * "open" with the notification id, and shows the details button in both views.
     */
    private void openUriAction(String url, int notificationId) {
        Intent openUriIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        openUriIntent.setAction("OPEN_URI_ACTION");
        openUriIntent.putExtra("openUrl_param", url);
        openUriIntent.putExtra("notification_action_param", "open");
        openUriIntent.putExtra("notification_id_param", notificationId);
        pendingIntent = PendingIntent.getService(getApplicationContext(),
                (int) System.currentTimeMillis(), openUriIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setViewVisibility(R.id.detail_btn, View.VISIBLE);
        contentViewBig.setViewVisibility(R.id.detail_btn, View.VISIBLE);
    }

    /**
     * Fills the grid cells (up to six) with images and their open, download or select actions.
     */
    private void setGirdImages(NotificationContent notificationContent, boolean neeDownload, boolean copyCollpose) {

        // An empty or missing list leaves every cell as the layout defines it.
        if( notificationContent.getmMessage() == null || notificationContent.getmMessage().size() <= 0 ) {
            return;
        }

        int size = notificationContent.getmMessage().size();
        // Two or four items are laid out two per row, so the third column, cells three and six, is
        // hidden.
        if( size == 2  || size == 4){
            contentViewBig.setViewVisibility(R.id.third_content_rl, View.GONE);
            contentViewBig.setViewVisibility(R.id.sixth_content_rl, View.GONE);
        }

        // Item 0 always fills the first expanded cell. copyCollpose also copies its picture into
        // the collapsed switch image, while neeDownload without copyCollpose fills the collapsed
        // first cell instead.
        if( notificationContent.getmMessage().get(0).getPic() != null){
            String url = notificationContent.getmMessage().get(0).getPic();
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), url);
            if( copyCollpose ) {
                contentView.setImageViewBitmap(R.id.collpose_switch_iv, bitmap);
            }
            contentViewBig.setImageViewBitmap(R.id.first_image, bitmap);
            contentViewBig.setViewVisibility(R.id.first_content_rl, View.VISIBLE);

            if( neeDownload ) {
                if( !copyCollpose){
                    contentView.setImageViewBitmap(R.id.first_image, bitmap);
                    contentView.setViewVisibility(R.id.first_content_rl, View.VISIBLE);
                }
                // An item without a package name keeps its picture but gets no click. An installed
                // package opens the app and swaps in the open icon; otherwise the cell starts the
                // download built by downloadAction.
                if (notificationContent.getmMessage().get(0).getAppPackage() != null ) {
                    String appPkg = notificationContent.getmMessage().get(0).getAppPackage();
                    if( CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)){
                        PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(0).getAppName(), appPkg, notificationContent.getNotificationId());

                        if( !copyCollpose ) {
                            contentView.setOnClickPendingIntent(R.id.first_content_rl, openAppPendingIntent);
                            contentView.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_app_open);
                            contentView.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                        }

                        contentViewBig.setOnClickPendingIntent(R.id.first_content_rl, openAppPendingIntent);
                        contentViewBig.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_app_open);
                        contentViewBig.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                    } else{
                        // Passing false for both flags builds only a per-cell pending intent; the
                        // card's content intent and install button are left alone. The result is
                        // null when the item has no download link, which leaves the cell without a
                        // click.
                        PendingIntent downloadPendingIntent = downloadAction(notificationContent, 0, false, false);
                        if( !copyCollpose ) {
                            contentView.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                            contentView.setOnClickPendingIntent(R.id.first_content_rl, downloadPendingIntent);
                        }
                        contentViewBig.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                        contentViewBig.setOnClickPendingIntent(R.id.first_content_rl, downloadPendingIntent);
                    }
                }
            } else{
                // Without downloads, the cell sends the select broadcast only when copyCollpose is
                // set, which is the grid-type call; the product card's cells get no click.
                if( copyCollpose ) {
                    PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 0);
                    contentViewBig.setOnClickPendingIntent(R.id.first_content_rl, selectedPendingIntent);
                }
            }
        }


        // Item 1 always fills the second cell, in the same way as item 0.
        if(  size > 1 && notificationContent.getmMessage().get(1) != null
                && notificationContent.getmMessage().get(1).getPic() != null){
            String url = notificationContent.getmMessage().get(1).getPic();
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), url);
            contentViewBig.setImageViewBitmap(R.id.second_image, bitmap);
            contentViewBig.setViewVisibility(R.id.second_content_rl, View.VISIBLE);

            if( neeDownload ) {
                if( !copyCollpose ) {
                    contentView.setImageViewBitmap(R.id.second_image, bitmap);
                    contentView.setViewVisibility(R.id.second_content_rl, View.VISIBLE);
                }
                if (notificationContent.getmMessage().get(1).getAppPackage() != null) {
                    String appPkg = notificationContent.getmMessage().get(1).getAppPackage();
                    if( CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)){
                        PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(1).getAppName(), appPkg, notificationContent.getNotificationId());

                        if( !copyCollpose ) {
                            contentView.setOnClickPendingIntent(R.id.second_content_rl, openAppPendingIntent);
                            contentView.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_app_open);
                            contentView.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                        }
                        contentViewBig.setOnClickPendingIntent(R.id.second_content_rl, openAppPendingIntent);
                        contentViewBig.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_app_open);
                        contentViewBig.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                    } else{
                        PendingIntent downloadPendingIntent = downloadAction(notificationContent, 1, false, false);
                        if( !copyCollpose ) {
                            contentView.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                            contentView.setOnClickPendingIntent(R.id.second_content_rl, downloadPendingIntent);
                        }
                        contentViewBig.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                        contentViewBig.setOnClickPendingIntent(R.id.second_content_rl, downloadPendingIntent);
                    }
                }
            } else{
                if(copyCollpose) {
                    PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 1);
                    contentViewBig.setOnClickPendingIntent(R.id.second_content_rl, selectedPendingIntent);
                }
            }
        }


        if(size > 2 && notificationContent.getmMessage().get(2) != null
                && notificationContent.getmMessage().get(2).getPic() != null ){
            String url = notificationContent.getmMessage().get(2).getPic();
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), url);

            // With four items the grid is two by two, so item 2 moves to the fourth cell, the
            // start of the second row, and that second row is made visible; this cell is never
            // mirrored into the collapsed view.
            if(size == 4) {
                contentViewBig.setImageViewBitmap(R.id.fourth_image, bitmap);
                contentViewBig.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                contentViewBig.setViewVisibility(R.id.second_content_ll, View.VISIBLE);
                if (neeDownload) {
                    if (notificationContent.getmMessage().get(2).getAppPackage() != null) {
                        String appPkg = notificationContent.getmMessage().get(2).getAppPackage();
                        if (CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)) {

                            PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(2).getAppName(), appPkg, notificationContent.getNotificationId());
                            contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, openAppPendingIntent);
                            contentViewBig.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            contentViewBig.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_app_open);
                        } else {
                            PendingIntent downloadPendingIntent = downloadAction(notificationContent, 2, false, false);
                            contentViewBig.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, downloadPendingIntent);
                        }
                    }
                } else{
                    if(copyCollpose) {
                        PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 2);
                        contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, selectedPendingIntent);
                    }
                }
            } else{

                contentViewBig.setImageViewBitmap(R.id.third_image, bitmap);
                contentViewBig.setViewVisibility(R.id.third_content_rl, View.VISIBLE);

                if( neeDownload ) {
                    if( !copyCollpose) {
                        contentView.setImageViewBitmap(R.id.third_image, bitmap);
                        contentView.setViewVisibility(R.id.third_content_rl, View.VISIBLE);
                    }
                    if (notificationContent.getmMessage().get(2).getAppPackage() != null) {
                        String appPkg = notificationContent.getmMessage().get(2).getAppPackage();
                        if( CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)) {

                            PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(2).getAppName(), appPkg, notificationContent.getNotificationId());
                            if( !copyCollpose) {
                                contentView.setOnClickPendingIntent(R.id.third_content_rl, openAppPendingIntent);
                                contentView.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                                contentView.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_app_open);
                            }
                            contentViewBig.setOnClickPendingIntent(R.id.third_content_rl, openAppPendingIntent);
                            contentViewBig.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                            contentViewBig.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_app_open);
                        } else {
                            PendingIntent downloadPendingIntent = downloadAction(notificationContent, 2, false, false);
                            if( !copyCollpose ){
                                contentView.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                                contentView.setOnClickPendingIntent(R.id.third_content_rl, downloadPendingIntent);
                            }
                            contentViewBig.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                            contentViewBig.setOnClickPendingIntent(R.id.third_content_rl, downloadPendingIntent);
                        }
                    }
                } else{
                    if(copyCollpose) {
                        PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 2);
                        contentViewBig.setOnClickPendingIntent(R.id.third_content_rl, selectedPendingIntent);
                    }
                }
            }

        }

        if(size > 3 && notificationContent.getmMessage().get(3) != null
                && notificationContent.getmMessage().get(3).getPic() != null ){
            String url = notificationContent.getmMessage().get(3).getPic();
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), url);

            // With four items, item 3 completes the second row in the fifth cell; otherwise it
            // fills the fourth cell and shows the second row.
            if( size == 4) {
                contentViewBig.setImageViewBitmap(R.id.fifth_image, bitmap);
                contentViewBig.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);
                if (neeDownload) {
                    if (notificationContent.getmMessage().get(3).getAppPackage() != null) {
                        String appPkg = notificationContent.getmMessage().get(3).getAppPackage();
                        if (CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)) {

                            PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(3).getAppName(), appPkg, notificationContent.getNotificationId());
                            contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, openAppPendingIntent);
                            contentViewBig.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                            contentViewBig.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_app_open);
                        } else {
                            PendingIntent downloadPendingIntent = downloadAction(notificationContent, 3, false, false);
                            contentViewBig.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                            contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, downloadPendingIntent);
                        }
                    }
                } else{
                    if(copyCollpose) {
                        PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 3);
                        contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, selectedPendingIntent);
                    }
                }
            } else{
                contentViewBig.setImageViewBitmap(R.id.fourth_image, bitmap);
                contentViewBig.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                contentViewBig.setViewVisibility(R.id.second_content_ll, View.VISIBLE);
                if( neeDownload ) {
                    if (notificationContent.getmMessage().get(3).getAppPackage() != null) {
                        String appPkg = notificationContent.getmMessage().get(3).getAppPackage();
                        if( CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)){

                            PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(3).getAppName(), appPkg, notificationContent.getNotificationId());
                            contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, openAppPendingIntent);
                            contentViewBig.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            contentViewBig.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_app_open);
                        } else{
                            PendingIntent downloadPendingIntent = downloadAction(notificationContent, 3, false, false);
                            contentViewBig.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, downloadPendingIntent);
                        }
                    }
                } else{
                    if(copyCollpose) {
                        PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 3);
                        contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, selectedPendingIntent);
                    }
                }
            }
        }


        // Item 4 always goes to the fifth cell and exists only for five or six items.
        if(size > 4 && notificationContent.getmMessage().get(4) != null
                && notificationContent.getmMessage().get(4).getPic() != null ){
            String url = notificationContent.getmMessage().get(4).getPic();
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), url);

            contentViewBig.setImageViewBitmap(R.id.fifth_image, bitmap);
            contentViewBig.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);

            // Hides the sixth cell but keeps its space, so with five items the second row keeps a
            // three-column layout; a sixth item makes it visible again.
            contentViewBig.setViewVisibility(R.id.sixth_content_rl, View.INVISIBLE);

            if( neeDownload ){
                if (notificationContent.getmMessage().get(4).getAppPackage() != null) {
                    String appPkg = notificationContent.getmMessage().get(4).getAppPackage();
                    if( CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)){
                        PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(4).getAppName(), appPkg, notificationContent.getNotificationId());
                        contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, openAppPendingIntent);
                        contentViewBig.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                        contentViewBig.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_app_open);
                    } else{
                        PendingIntent downloadPendingIntent = downloadAction(notificationContent, 4, false, false);
                        contentViewBig.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                        contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, downloadPendingIntent);
                    }
                }
            } else{
                if(copyCollpose) {
                    PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 4);
                    contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, selectedPendingIntent);
                }
            }

        }

        // Item 5 fills the sixth cell and is never mirrored into the collapsed view.
        if(size > 5 && notificationContent.getmMessage().get(5) != null
                && notificationContent.getmMessage().get(5).getPic() != null ){
            String url = notificationContent.getmMessage().get(5).getPic();
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), url);

            contentViewBig.setImageViewBitmap(R.id.sixth_image, bitmap);
            contentViewBig.setViewVisibility(R.id.sixth_content_rl, View.VISIBLE);

            if( neeDownload ){
                if (notificationContent.getmMessage().get(5).getAppPackage() != null) {
                    String appPkg = notificationContent.getmMessage().get(5).getAppPackage();
                    if (CommonUtils.isPackageInstalled(getApplicationContext(), appPkg)) {

                        PendingIntent openAppPendingIntent = openAppAction(notificationContent.getmMessage().get(5).getAppName(), appPkg, notificationContent.getNotificationId());
                        contentViewBig.setOnClickPendingIntent(R.id.sixth_content_rl, openAppPendingIntent);
                        contentViewBig.setViewVisibility(R.id.sixth_download_iv, View.VISIBLE);
                        contentViewBig.setImageViewResource(R.id.sixth_download_iv, R.mipmap.notification_app_open);
                    } else {
                        PendingIntent downloadPendingIntent = downloadAction(notificationContent, 5, false, false);
                        contentViewBig.setViewVisibility(R.id.sixth_download_iv, View.VISIBLE);
                        contentViewBig.setOnClickPendingIntent(R.id.sixth_content_rl, downloadPendingIntent);
                    }
                }
            } else{
                if(copyCollpose) {
                    PendingIntent selectedPendingIntent = selectedAction(notificationContent.getNotificationId(), 5);
                    contentViewBig.setOnClickPendingIntent(R.id.sixth_content_rl, selectedPendingIntent);
                }
            }
        }
    }

    /**
     * Picks the card's main click from the subtype, using the item at index, which is 0 at every
     * call here. It may set pendingIntent, show the open, install or details button, or turn off
     * canShowNotif.
     */
    private void setClickAction(NotificationContent notificationContent, int index) {

        switch (notificationContent.getSubType()) {

            // Installed app: the card and its open button open it. Otherwise the download becomes
            // the content intent (the last true) and the install button is shown (the first true),
            // with the button click left to the card.
            case DOWNLOAD:
                String pkg = notificationContent.getmMessage().get(index).getAppPackage();
                if( CommonUtils.isPackageInstalled(getApplicationContext(), pkg)){
                    pendingIntent = openAppAction(notificationContent.getmMessage().get(index).getAppName(), pkg, notificationContent.getNotificationId());

                    contentView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                    contentViewBig.setViewVisibility(R.id.open_btn, View.VISIBLE);
                } else{
                    downloadAction(notificationContent, index, true, true);
                }
                break;
            // For this subtype the open configuration holds the package to launch, and the
            // deeplink is optional. A missing configuration or an app that is not installed stops
            // the notification from being posted at all.
            case OPEN_APP:
                if (notificationContent.getmMessage() != null && notificationContent.getmMessage().get(index) != null && !TextUtils.isEmpty(notificationContent.getmMessage().get(index).getOpenConfigure())) {
                    String pust_action = notificationContent.getmMessage().get(index).getOpenConfigure();
                    String url = notificationContent.getmMessage().get(index).getDeeplink();
                    if( !CommonUtils.isPackageInstalled(getApplicationContext(), pust_action)){
                        canShowNotif = false;
                    } else {
                        Intent buttonIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
                        buttonIntent.setAction("OPEN_APPLICATION_ACTION");
                        buttonIntent.putExtra("packageName_param", pust_action);

                        buttonIntent.putExtra("notification_appname_param", notificationContent.getmMessage().get(index).getAppName());
                        buttonIntent.putExtra("notification_id_param", notificationContent.getNotificationId());
                        // The deeplink extra is only added when one is present, so the service
                        // sees no key at all rather than an empty string.
                        if( !TextUtils.isEmpty(url)){
                            buttonIntent.putExtra("notification_deeplink_param", url );
                        }
                        pendingIntent = PendingIntent.getService(getApplicationContext(),
                                (int) System.currentTimeMillis(), buttonIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        contentView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                        contentViewBig.setViewVisibility(R.id.open_btn, View.VISIBLE);
                    }
                } else {
                    canShowNotif = false;
                }
                break;
            // An installed app turns the card into an open-app card and stops there, with no web
            // link. Otherwise the install button gets its own download click and the web link
            // becomes the content intent.
            case OPEN_H5_AND_DOWNLOAD:
                if (notificationContent.getmMessage() != null && notificationContent.getmMessage().get(index) != null && !TextUtils.isEmpty(notificationContent.getmMessage().get(index).getAppPackage())) {
                    String appPackageName = notificationContent.getmMessage().get(index).getAppPackage();
                    if( CommonUtils.isPackageInstalled(getApplicationContext(), appPackageName)){
                        pendingIntent = openAppAction(notificationContent.getmMessage().get(index).getAppName(), appPackageName, notificationContent.getNotificationId());

                        contentView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                        contentViewBig.setViewVisibility(R.id.open_btn, View.VISIBLE);
                        break;
                    } else{
                        // isMainActionPending false keeps the download off the card's content
                        // intent, because openH5Action runs next and sets it; the download sits on
                        // the install button only.
                        downloadAction(notificationContent, index, true, false);
                    }
                }
                openH5Action( notificationContent, index, false);
                break;
            case OPEN_H5:
                openH5Action( notificationContent, index, false);
                break;
            // Same web-link click, tagged "survey" instead of "open" so the handling service can
            // tell the two apart.
            case SURVEY:
                openH5Action(notificationContent, index, true);

                break;
        }
    }


    /**
     * Makes the item's open configuration the content intent and shows the details button. With an
     * empty configuration it changes nothing, so an earlier content intent, or null, stays.
     */
    private void openH5Action(NotificationContent content, int index, boolean isSurvey){
        if (content.getmMessage() != null && content.getmMessage().get(index) != null && !TextUtils.isEmpty(content.getmMessage().get(index).getOpenConfigure())) {
            String openUri = content.getmMessage().get(index).getOpenConfigure();
            Intent openUriIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
            openUriIntent.setAction("OPEN_URI_ACTION");
            openUriIntent.putExtra("openUrl_param", openUri);
            if(isSurvey){
                openUriIntent.putExtra("notification_action_param", "survey");
            } else{
                openUriIntent.putExtra("notification_action_param", "open");
            }

            openUriIntent.putExtra("notification_id_param", content.getNotificationId());
            pendingIntent = PendingIntent.getService(getApplicationContext(),
                    (int) System.currentTimeMillis(), openUriIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            contentView.setViewVisibility(R.id.detail_btn, View.VISIBLE);
            contentViewBig.setViewVisibility(R.id.detail_btn, View.VISIBLE);
        }
    }

    /**
     * Builds the open-app pending intent for a package, with the app name and notification id as
     * extras, for either the card or one grid cell.
     */
    private PendingIntent openAppAction( String appName , String pkg, int notifId){
        Intent buttonIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        buttonIntent.setAction("OPEN_APPLICATION_ACTION");
        buttonIntent.putExtra("packageName_param", pkg);
        buttonIntent.putExtra("notification_appname_param", appName);
        buttonIntent.putExtra("notification_id_param", notifId);

        // The request code is the current time in milliseconds truncated to int; with
        // FLAG_UPDATE_CURRENT a later intent that matches in both code and Intent equality
        // replaces this one's extras.
        return PendingIntent.getService(getApplicationContext(),
                (int) System.currentTimeMillis(), buttonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Builds the download pending intent for one item and, depending on the flags, also makes it
     * the card's click and shows or wires the install button. Returns null, touching nothing, when
     * the item has no download link.
     */
    private PendingIntent downloadAction(NotificationContent notificationContent, int index, boolean isNeedVisibility, boolean isMainActionPending){
        if (notificationContent.getmMessage() != null && notificationContent.getmMessage().get(index) != null && !TextUtils.isEmpty(
                notificationContent.getmMessage().get(index).getDownloadConfigure())) {

            String downloadUrl = notificationContent.getmMessage().get(index).getDownloadConfigure();
            Intent downloadApkIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
            downloadApkIntent.setAction("DOWNLOAD_APK_ACTION");
            downloadApkIntent.putExtra("notification_id_param", notificationContent.getNotificationId());
            downloadApkIntent.putExtra("current_index_param", index);
            downloadApkIntent.putExtra("notification_download_param", downloadUrl);
            // Cells built in the same millisecond keep their own PendingIntent: the code grows with the index.
            PendingIntent downloadPendingIntent = PendingIntent.getService(getApplicationContext(),
                    (int) System.currentTimeMillis() + index, downloadApkIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Only the DOWNLOAD subtype passes true here, making a tap anywhere on the card start
            // the download.
            if( isMainActionPending ){
                pendingIntent = downloadPendingIntent;
            }

            if( isNeedVisibility) {
                contentView.setViewVisibility(R.id.install_btn, View.VISIBLE);
                contentViewBig.setViewVisibility(R.id.install_btn, View.VISIBLE);

                // When the card itself already downloads, the install button keeps no click of its
                // own, so taps fall through to the card's content intent.
                if ( !isMainActionPending ) {
                    contentView.setOnClickPendingIntent(R.id.install_btn, downloadPendingIntent);
                    contentViewBig.setOnClickPendingIntent(R.id.install_btn, downloadPendingIntent);
                }
            }

            return downloadPendingIntent;
        }

        return null;
    }


    /**
     * The cell's tap sends SELECTED_ACTION with its index to the messaging service's receiver; in
     * handleNotifAction that action is code 2, which toggles a survey choice or moves the grid
     * highlight.
     */
    private PendingIntent selectedAction(int notificationId, int index){
        Intent intent = new Intent(getApplicationContext(), MyFirebaseMessagingService.NotificationReceiver.class);
        intent.setAction(SELECTED_ACTION);
        intent.putExtra("notification_id_param", notificationId);
        intent.putExtra("current_index_param", index);

        // Cells built in the same millisecond keep their own PendingIntent: the code grows with the index.
        return PendingIntent.getBroadcast(getApplicationContext(),
                (int) System.currentTimeMillis() + index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wires the banner arrows. Both intents can share a request code because they differ in
     * action, and PendingIntent tells them apart by Intent equality, which includes the action.
     */
    private void setImagesSwitch(int notifId, int index) {
        //上一张
        Intent intent = new Intent(getApplicationContext(), MyFirebaseMessagingService.NotificationReceiver.class);
        intent.setAction(PREV_ACTION);
        intent.putExtra("current_index_param", index);
        intent.putExtra("notification_id_param", notifId);
        PendingIntent prev_pi = PendingIntent.getBroadcast(getApplicationContext(),
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentViewBig.setOnClickPendingIntent(R.id.prev_layout, prev_pi);

        //下一张
        intent.setAction(NEXT_ACTION);
        // The same Intent object is reused, so the action and extras set here replace the earlier
        // ones. The earlier PendingIntent has already captured its own copy.
        intent.putExtra("current_index_param", index);
        intent.putExtra("notification_id_param", notifId);
        PendingIntent next_pi = PendingIntent.getBroadcast(getApplicationContext(),
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentViewBig.setOnClickPendingIntent(R.id.next_layout, next_pi);
    }

    /**
     * Returning false asks JobDispatcher not to retry when the system stops the job early; the
     * worker thread is not interrupted here.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    /**
     * Worker body started by onStartJob. It either forwards a click to handleNotifAction or checks
     * an incoming push and asks the network for the full notification, and every branch ends in
     * finishNow or hands the finish to the network callback.
     */
    public class MyRunnable implements Runnable {

        Context mContext;
        JobParameters mJobParameters;
        private Handler resultHandler;

        private MyRunnable(Context context, Handler handler, JobParameters job) {
            this.mContext = context;
            this.mJobParameters = job;
            this.resultHandler = handler;
        }

        @Override
        public void run() {
            // The click path finishes the job as soon as handleNotifAction returns; survey
            // submission and triggered shows carry on in their own callbacks and handlers after
            // the job has ended.
            if (mJobParameters.getExtras() != null && mJobParameters.getExtras().getString("action") != null) {
                LogUtil.d(TAG, "broadcast action");
                handleNotifAction(mJobParameters.getExtras());

                finishNow(false);
            }else {

                try {
                    // fastjson returns null for a missing "content" string and throws on malformed
                    // JSON; both cases end the job without a reschedule.
                    JSONObject jsonObject = JSONObject.parseObject(mJobParameters.getExtras().getString("content"));
                    if (jsonObject == null) {
                        finishNow(false);
                        return;
                    }

                    String channelId = JsonUtils.getStringOrEmpty(jsonObject, "channel_id");
                    String type = JsonUtils.getStringOrEmpty(jsonObject, "notification_type");
                    String lockscreen = JsonUtils.getStringOrEmpty(jsonObject, "lockscreen_display");

                    // The channel is prepared from the short payload before the full notification
                    // is fetched; buildNotification uses this field later.
                    MyJobService.this.channel = MyFirebaseMessagingService.initChannel(mContext, channelId, type, lockscreen.matches("true"));

                    if (MyJobService.this.channel == null) {
                        finishNow(false);
                    }

                    NotificationContent notificationContent = NotificationContent.fromJsonObject(jsonObject);
                    // Pushes that CommonUtils decides do not concern this device, or whose day is
                    // not effective today, end the job here without any network request.
                    if (CommonUtils.iAmNotConcerned(mContext, notificationContent)) {
                        finishNow(false);
                        return;
                    }

                    if (!CommonUtils.isEffectiveDay(mContext, notificationContent)) {
                        finishNow(false);
                        return;
                    }

                    // A push already in the database is not fetched again, so a repeated message
                    // shows no duplicate and the job finishes.
                    if( DatabaseService.getInstance(getApplicationContext()).getNotificationById(JsonUtils.getintegerOrZero(jsonObject, "id_notif")) == null) {
                        WikoPushNetwork.getInstance().requestNotification(mContext, MyJobService.this.callback, JsonUtils.getintegerOrZero(jsonObject, "id_notif"));
                    } else {
                        finishNow(false);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    finishNow(false);
                }
            }
        }
    }

    /**
     * Receives the full notification from the network request in MyRunnable. A failed request
     * reschedules the job. A successful one is parsed and checked, its pictures are preloaded, and
     * it is then shown or stored, with each path calling jobFinished itself.
     */
    final CallbackRequestNotification callback = new CallbackRequestNotification() {
        @Override
        public void requestCallback(boolean result, String content) {

            LogUtil.d(TAG, "request notification  callback : " + content);
            if (result) {
                // Download success
                try {
                    // Unreadable or incomplete data ends the job without a reschedule, because
                    // retrying would fetch the same content again.
                    JSONObject jsonData = JSONObject.parseObject(content);

                    if( jsonData == null ){
                        jobFinished(mJobParameters, false);
                        return;
                    }

                    final NotificationContent notif = NotificationContent.fromJsonObject(jsonData);

                    if (notif == null || notif.getSubType() == null || notif.getNotificationType() == null) {
                        jobFinished(mJobParameters, false);
                        return;
                    }

                    // A null picture URL is added as it is; loadImages skips null, empty and
                    // "null" entries, so list positions need not match the bitmaps loaded.
                    List<String> listUrl = new ArrayList<>();
                    if( notif.getmMessage() != null && notif.getmMessage().size() > 0 ){
                        for( int i = 0; i < notif.getmMessage().size(); i++){
                            listUrl.add(notif.getmMessage().get(i).getPic());
                        }
                    }

                    // loadImages blocks on each Glide request, so it runs on its own thread rather
                    // than on the thread that delivered this callback.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadImages(listUrl, new CallBackLoadImages() {
                                @Override
                                public void onSuccess(List<Bitmap> bitmapList) {
                                    // Only a push marked "no" for its trigger condition is shown
                                    // at once. Any other value, including null, stores it as a
                                    // waiting push, for the triggered-action path to find by app
                                    // type and show later.
                                    if( "no".equalsIgnoreCase(notif.getTriggeredCondition())){
                                        // Show
                                        buildNotification(notif, 0, false);
                                    } else{
                                        // insert DB
                                        DatabaseService.getInstance(getApplicationContext()).insertPush(notif);
                                    }
                                }

                                @Override
                                public void onFailed(Exception ex, boolean needReschedule) {
                                    LogUtil.d(TAG, "Download failed, job finished");
                                    if (ex != null && ex.getMessage() != null) {
                                        LogUtil.d(TAG, ex.getMessage());
                                        TrackingUtils.getInstance().logException(ex);
                                    }
                                    // loadImages reports every failure it catches as retryable, so
                                    // a picture that times out or is unreachable brings the whole
                                    // job back later.
                                    jobFinished(mJobParameters, needReschedule);

                                }
                            });
                        }
                    });
                    thread.start();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    jobFinished(mJobParameters, false);
                }
            } else {
                // A failed request reschedules the job, so the push is fetched again on a later
                // run.
                jobFinished(mJobParameters, true);

            }
        }
    };

    /**
     * Single exit used by the worker and the main-looper handler. It finishes whichever job is
     * currently stored in mJobParameters.
     */
    private void finishNow(boolean needReschedule) {
        jobFinished(mJobParameters, needReschedule);
        LogUtil.d(TAG, "job finished");
    }

    /**
     * Loads each non-empty picture URL, skipping the literal "null", through Glide with a center
     * crop and rounded corners. Each load waits at most 40 s. Any interruption, failure or timeout
     * reports a retryable failure, as does having no network.
     */
    private void loadImages(@Nullable List<String> urlList, CallBackLoadImages callback) {

        if( urlList == null || urlList.size() == 0 ){
            jobFinished(mJobParameters, false);
        }

        LogUtil.i(TAG, "loadImages size: " + urlList.size());

        if(NetworkUtils.isInternetConnected(getApplicationContext())) {
            try {
                // The shared list is reused, so bitmaps from a previous load are dropped before
                // this one adds its own.
                bitmapList.clear();
                Bitmap tempBitmap;
                for( int i = 0; i < urlList.size(); i++){
                    String url = urlList.get(i);
                    // Only real URLs are loaded. For example, ["a.png", null, "", "null"] loads
                    // one image and gives onSuccess a list of size one.
                    if( url != null && url.length() > 0 && !url.equalsIgnoreCase("null")){
                        RequestOptions options = new RequestOptions().centerCrop().transform(new GlideRoundTransform(getApplicationContext(), 10));
                        // submit().get blocks until Glide has decoded the bitmap or the timeout
                        // passes. A timeout raises TimeoutException and a failed load raises
                        // ExecutionException, and both abandon the remaining URLs.
                        tempBitmap = Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(url)
                                .apply(options)
                                .submit().get(LOAD_IMAGES_TIME_OUT_MILLI, TimeUnit.MILLISECONDS);

                        bitmapList.add(tempBitmap);
                    }
                }
                // Runs only after every URL has loaded. An empty list also reaches this point when
                // the network is up, so onSuccess still shows or stores the push.
                callback.onSuccess(bitmapList);
            } catch (InterruptedException ex) {
                callback.onFailed(ex, true);
                ex.printStackTrace();
            } catch (ExecutionException ex) {
                callback.onFailed(ex, true);
                ex.printStackTrace();
            } catch (TimeoutException ex) {
                callback.onFailed(ex, true);
                ex.printStackTrace();
            }
        } else {
            // No connection reports a retryable failure with no exception, so the failure
            // callbacks skip their logging and only finish the job.
            callback.onFailed(null, true);
        }
    }

    /**
     * Shows the highlight marker of the cell that holds the item at index and hides the other
     * five. It does nothing for a single item, and it follows the four-item layout in which items
     * 2 and 3 sit in cells four and five.
     */
    private void imageSelectedEvent( int index, int size){
        if( size > 1 ) {
            switch (index) {
                case INDEX_FIRST:
                    contentViewBig.setViewVisibility(R.id.first_downloaded_linear, View.VISIBLE);
                    contentViewBig.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                    break;
                case INDEX_SECOND:
                    contentViewBig.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.second_downloaded_linear, View.VISIBLE);
                    contentViewBig.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                    break;
                case INDEX_THIRD:
                    contentViewBig.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.second_downloaded_linear, View.GONE);

                    // Four items: item 2 sits in the fourth cell, so the fourth marker lights up.
                    // For three, five or six items the third marker does.
                    if( size == 4 ){
                        contentViewBig.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                        contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.VISIBLE);
                    } else{
                        contentViewBig.setViewVisibility(R.id.third_downloaded_linear, View.VISIBLE);
                        contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                    }
                    contentViewBig.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                    break;
                case INDEX_FOURTH:
                    contentViewBig.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                    // Four items: item 3 sits in the fifth cell. With five or six items it sits in
                    // the fourth.
                    if( size == 4 ){
                        contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                        contentViewBig.setViewVisibility(R.id.fifth_downloaded_linear, View.VISIBLE);
                    } else{
                        contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.VISIBLE);
                        contentViewBig.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                    }
                    contentViewBig.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                    break;
                case INDEX_FIFTH:
                    contentViewBig.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fifth_downloaded_linear, View.VISIBLE);
                    contentViewBig.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                    break;
                case INDEX_SIXTH:
                    contentViewBig.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                    contentViewBig.setViewVisibility(R.id.sixth_downloaded_linear, View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * Renders the survey grid: one selected or unselected icon per item, a select click on every
     * cell, and a submit click on the survey text. It uses the same cell mapping as the grid code,
     * so four items fill cells one, two, four and five.
     */
    private void updateSurveyNotif(NotificationContent content,int index,  boolean neeed_init_selection){
        // Resets the selection map to the item count on a first show, so a re-render after a click
        // keeps the user's choices.
        if( neeed_init_selection ) {
            SurverySelectUtils.getInstance().initSeletedItem(content.getNotificationId(), content.getmMessage().size());
        }

        if( content.getmMessage() == null ){
            return;
        }

        // Click button to get data and notification
        Intent surveyIntent = new Intent(getApplicationContext(), MyFirebaseMessagingService.NotificationReceiver.class);
        // The submit text sends SURVEY_ACTION to the receiver; handleNotifAction maps it to code
        // 3, which sends the selected item ids and removes the card.
        surveyIntent.setAction(SURVEY_ACTION);
        surveyIntent.putExtra("notification_id_param",content.getNotificationId());
        surveyIntent.putExtra("current_index_param", index);

        PendingIntent surveyPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                (int) System.currentTimeMillis(), surveyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentViewBig.setViewVisibility(R.id.survery_tv, View.VISIBLE);
        contentViewBig.setOnClickPendingIntent(R.id.survery_tv, surveyPendingIntent);

        // Read once for the whole render. An item whose key is absent or false shows the
        // unselected icon, because SparseBooleanArray.get returns false for a missing key.
        SparseBooleanArray selectedList = SurverySelectUtils.getInstance().getSelectedItem(content.getNotificationId());
        if( content.getmMessage().size() > 0 && content.getmMessage().get(INDEX_FIRST) != null ) {
            // Two or four items use two cells per row, so the third column is hidden, as in
            // setGirdImages.
            if((content.getmMessage().size() == 2  || content.getmMessage().size() == 4)) {
                contentViewBig.setViewVisibility(R.id.third_content_rl, View.GONE);
                contentViewBig.setViewVisibility(R.id.sixth_content_rl, View.GONE);
            }

            if( content.getmMessage().get(INDEX_FIRST).getPic() != null ) {
                Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_FIRST).getPic());
                contentView.setImageViewBitmap(R.id.collpose_switch_iv, bitmap);

                contentViewBig.setImageViewBitmap(R.id.first_image, bitmap);
                contentViewBig.setViewVisibility(R.id.first_content_rl, View.VISIBLE);

                if (selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_FIRST)) {
                    contentViewBig.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_survey_selected);
                } else {
                    // unselected
                    contentViewBig.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_survey_unselectd);
                }
                contentViewBig.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                PendingIntent selectedPendingIntent = selectedAction(content.getNotificationId(), INDEX_FIRST);
                contentViewBig.setOnClickPendingIntent(R.id.first_content_rl, selectedPendingIntent);
            }

            // The first item's text labels the card in both views; without one, both text views
            // are hidden.
            if(content.getmMessage().get(INDEX_FIRST).getMsg() != null ) {
                contentView.setTextViewText(R.id.collpose_msg_tv, content.getmMessage().get(INDEX_FIRST).getMsg());
                contentViewBig.setTextViewText(R.id.expand_desc_content_tv, content.getmMessage().get(INDEX_FIRST).getMsg());
            } else{
                contentView.setViewVisibility(R.id.collpose_msg_tv,  View.GONE);
                contentViewBig.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
            }
        }

        if( content.getmMessage().size() > 1 && content.getmMessage().get(INDEX_SECOND) != null
                && content.getmMessage().get(INDEX_SECOND).getPic() != null){
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_SECOND).getPic());
            contentViewBig.setImageViewBitmap(R.id.second_image, bitmap);
            contentViewBig.setViewVisibility(R.id.second_content_rl, View.VISIBLE);

            if( selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_SECOND)){
                contentViewBig.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_survey_selected);
            } else{
                // unselected
                contentViewBig.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_survey_unselectd);
            }
            contentViewBig.setViewVisibility(R.id.second_download_iv, View.VISIBLE);

            PendingIntent selectedPendingIntent = selectedAction(content.getNotificationId(), INDEX_SECOND);
            contentViewBig.setOnClickPendingIntent(R.id.second_content_rl, selectedPendingIntent);
        }


        if(content.getmMessage().size() > 2 && content.getmMessage().get(INDEX_THIRD) != null
                && content.getmMessage().get(INDEX_THIRD).getPic() != null ) {
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_THIRD).getPic());

            // Four items: item 2's picture, icon and click go to the fourth cell on the second
            // row; otherwise to the third cell.
            if(content.getmMessage().size() == 4) {
                contentViewBig.setImageViewBitmap(R.id.fourth_image, bitmap);
                contentViewBig.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                contentViewBig.setViewVisibility(R.id.second_content_ll, View.VISIBLE);

                if (selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_THIRD)) {
                    contentViewBig.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_selected);
                } else {
                    // unselected
                    contentViewBig.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_unselectd);
                }
                contentViewBig.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);

            } else {
                contentViewBig.setImageViewBitmap(R.id.third_image, bitmap);
                contentViewBig.setViewVisibility(R.id.third_content_rl, View.VISIBLE);

                if (selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_THIRD)) {
                    contentViewBig.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_survey_selected);
                } else {
                    // unselected
                    contentViewBig.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_survey_unselectd);
                }
                contentViewBig.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
            }

            PendingIntent selectedPendingIntent = selectedAction(content.getNotificationId(), INDEX_THIRD);
            if(content.getmMessage().size() == 4) {
                contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, selectedPendingIntent);
            } else{
                contentViewBig.setOnClickPendingIntent(R.id.third_content_rl, selectedPendingIntent);
            }
        }

        if(content.getmMessage().size() > 3 &&  content.getmMessage().get(INDEX_FOURTH) != null
                && content.getmMessage().get(INDEX_FOURTH).getPic() != null ) {
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_FOURTH).getPic());

            if(content.getmMessage().size() == 4) {
                contentViewBig.setImageViewBitmap(R.id.fifth_image, bitmap);
                contentViewBig.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);

                if (selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_FOURTH)) {
                    contentViewBig.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_selected);
                } else {
                    // unselected
                    contentViewBig.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_unselectd);
                }
                contentViewBig.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);

            } else {
                contentViewBig.setImageViewBitmap(R.id.fourth_image, bitmap);
                contentViewBig.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                contentViewBig.setViewVisibility(R.id.second_content_ll, View.VISIBLE);

                if (selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_FOURTH)) {
                    contentViewBig.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_selected);
                } else {
                    // unselected
                    contentViewBig.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_unselectd);
                }
                contentViewBig.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
            }

            PendingIntent selectedPendingIntent = selectedAction(content.getNotificationId(), INDEX_FOURTH);
            if(content.getmMessage().size() == 4) {
                contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, selectedPendingIntent);
            } else{
                contentViewBig.setOnClickPendingIntent(R.id.fourth_content_rl, selectedPendingIntent);
            }
        }


        if(content.getmMessage().size() > 4 && content.getmMessage().get(INDEX_FIFTH) != null
                && content.getmMessage().get(INDEX_FIFTH).getPic() != null ) {
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_FIFTH).getPic());

            contentViewBig.setImageViewBitmap(R.id.fifth_image, bitmap);
            contentViewBig.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);

            // Five items keep the sixth cell's space so the row stays three columns wide; a sixth
            // item makes it visible again.
            contentViewBig.setViewVisibility(R.id.sixth_content_rl, View.INVISIBLE);

            if (selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_FIFTH)) {
                contentViewBig.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_selected);
            } else {
                // unselected
                contentViewBig.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_unselectd);
            }
            contentViewBig.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);

            PendingIntent selectedPendingIntent = selectedAction(content.getNotificationId(), INDEX_FIFTH);
            contentViewBig.setOnClickPendingIntent(R.id.fifth_content_rl, selectedPendingIntent);
        }


        if( content.getmMessage().size() > 5 && content.getmMessage().get(INDEX_SIXTH) != null
                && content.getmMessage().get(INDEX_SIXTH).getPic() != null ) {
            Bitmap bitmap = CommonUtils.getBitmapByUrl(getApplicationContext(), content.getmMessage().get(INDEX_SIXTH).getPic());

            contentViewBig.setImageViewBitmap(R.id.sixth_image, bitmap);
            contentViewBig.setViewVisibility(R.id.sixth_content_rl, View.VISIBLE);

            if (selectedList != null && selectedList.size() > 0 && selectedList.get(INDEX_SIXTH)) {
                contentViewBig.setImageViewResource(R.id.sixth_download_iv, R.mipmap.notification_survey_selected);
            } else {
                // unselected
                contentViewBig.setImageViewResource(R.id.sixth_download_iv, R.mipmap.notification_survey_unselectd);
            }
            contentViewBig.setViewVisibility(R.id.sixth_download_iv, View.VISIBLE);

            PendingIntent selectedPendingIntent = selectedAction(content.getNotificationId(), INDEX_SIXTH);
            contentViewBig.setOnClickPendingIntent(R.id.sixth_content_rl, selectedPendingIntent);
        }


    }

    /**
     * Builds the comma separated list of selected survey item ids.
     */
    private String getSurveyParam(NotificationContent content){
        // Joins the ids of the selected items with commas and drops the final comma. For example,
        // items 0 and 2 selected with ids 11 and 13 give "11,13", and no selection gives "", which
        // handleNotifAction treats as nothing to submit.
        SparseBooleanArray selectedList = SurverySelectUtils.getInstance().getSelectedItem(content.getNotificationId());
        String surveryId = "";
        // Walks the map by position and reads the value stored under key i. When the keys are 0 to
        // n−1 in order, position and key are the same, so each selected index is read once.
        for( int i = 0; i < selectedList.size(); i++){
            if( selectedList.get(i)){
                int index = selectedList.keyAt(i);

                surveryId += content.getmMessage().get(index).getId() + ",";
            }
        }

        if( surveryId.endsWith(",")){
            surveryId = surveryId.substring(0, surveryId.length() - 1);
        }
        return surveryId;
    }


    /**
     * Wires the collapsed view's dismiss button to HandleNotificationService with this
     * notification's id; the expanded view gets no dismiss click here.
     */
    private void dismissButtonEvent( NotificationContent content){
        Intent dismissIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        dismissIntent.setAction("DISMISS_ACTION");
        dismissIntent.putExtra("notification_id_param",content.getNotificationId());

        PendingIntent dismissPendingIntent = PendingIntent.getService(getApplicationContext(),
                (int) System.currentTimeMillis(), dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setOnClickPendingIntent(R.id.dissmiss_btn, dismissPendingIntent);
    }


    /**
     * Static helper for another notification service. A null url builds a cancel intent; otherwise
     * it builds a redirect intent with ACTION_VIEW and the url. Both carry the notification id.
     */
    public static PendingIntent
    getPendingIntentUrl(Context context, @Nullable String url, int remoteId) {
        Intent intent = new Intent(context, ExecuteNotificationService.class);
        if (url == null) {
            intent.setAction(ExecuteNotificationService.NOTIFICATION_ACTION_CANCEL);
        } else {
            intent.setAction(ExecuteNotificationService.NOTIFICATION_ACTION_GO_TO_PLAYSTORE);
            intent.putExtra(ExecuteNotificationService.NOTIFICATION_ACTION, Intent.ACTION_VIEW);
            intent.putExtra("redirect_url", url);
        }
        intent.putExtra(ExecuteNotificationService.NOTIFICATION_ID, remoteId);
        return PendingIntent.getService(context,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows a stored triggered push. Its pictures are preloaded on a new thread, as the network
     * callback does, and then it is built as a first show, so it is recorded, logged and posted.
     */
    private void buildTriggerNotification(NotificationContent content){

        List<String> listUrl = new ArrayList<>();
        if( content.getmMessage() != null && content.getmMessage().size() > 0 ){
            for( int i = 0; i < content.getmMessage().size(); i++){
                listUrl.add(content.getmMessage().get(i).getPic());
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure the job stored in mJobParameters is finished with the retry flag;
                // that may already be a different job, because MyRunnable finished the triggering
                // job before the delay ended.
                loadImages(listUrl, new CallBackLoadImages() {
                    @Override
                    public void onSuccess(List<Bitmap> bitmapList) {
                        buildNotification(content, 0, false);
                    }

                    @Override
                    public void onFailed(Exception ex, boolean needReschedule) {
                        LogUtil.d(TAG, "Download failed, job finished");
                        if (ex != null && ex.getMessage() != null) {
                            LogUtil.d(TAG, ex.getMessage());
                            TrackingUtils.getInstance().logException(ex);
                        }
                        jobFinished(mJobParameters, needReschedule);

                    }
                });
            }
        });
        thread.start();
    }


    /**
     * Handles the delayed SHOW_PUSH messages scheduled by the triggered-action branch. When the
     * wait ends it reloads the push by id, prepares its channel, and hands it to
     * buildTriggerNotification.
     */
    private class NotificationHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case  SHOW_PUSH:

                    int notifId = msg.arg1;

                    // Reads the waiting-push store, not the shown-notification table. A push that
                    // is no longer stored when the delay ends is skipped without showing anything.
                    NotificationContent notificationContent = DatabaseService.getInstance(getApplicationContext()).getPushById(notifId);
                    if( notificationContent != null ) {
                        String channelId = notificationContent.getChannelId();
                        String lockscreen = notificationContent.getLockScreenDisplay();
                        MyJobService.this.channel = MyFirebaseMessagingService.initChannel(getApplicationContext(), channelId, String.valueOf(notificationContent.getNotificationType().getValue()), lockscreen.matches("true"));
                        if ( MyJobService.this.channel == null) {
                            // Only below API 26: the job is finished here and the build goes
                            // ahead with the content's channel id.
                            finishNow(false);
                        }

                        // The image loading and the build run on their own thread, so this
                        // handler's looper is not blocked by the network.
                        buildTriggerNotification(notificationContent);
                    }

                    break;
            }
        }
    }
}
