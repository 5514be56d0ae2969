/*
 * Builds and posts notifications through NotificationCompat under an instance's notification id,
 * with a badge number that all instances share through static methods. Callers set the count with
 * setNotificationNumber or addNotificationNumber. showNotification then creates the channel on
 * Android 8.0 and later, wraps the given intent in a PendingIntent and posts it, and
 * cancelNotification removes a posted one. An instance needs a Context from a constructor before
 * showing or cancelling.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

/**
 * Posts notifications on the "eldarix" channel. A notification with the same id replaces the
 * earlier one.
 */
public class NotificationUtils {

    private static final int NOTIFICATION_NUMBER_DEFAULT = 0;

    private static final int NOTIFICATION_ID_DEFAULT = 1;

    private static final int NOTIFICATION_FLAG_DEFAULT = Notification.FLAG_AUTO_CANCEL;

    /**
     * Static, so a count set by any caller applies to later notifications from every instance.
     */
    private static int mNotificationNumber = NOTIFICATION_NUMBER_DEFAULT;

    /**
     * Serves both as the notification id and as the PendingIntent request code.
     */
    private int mNotificationId = NOTIFICATION_ID_DEFAULT;

    private Context mContext;

    private int mNotificationFlag = NOTIFICATION_FLAG_DEFAULT;

    public NotificationUtils() {

    }

    public NotificationUtils(Context context, int notificationId) {
        super();
        mContext = context;
        mNotificationId = notificationId;
    }

    public NotificationUtils(Context context) {
        this(context, NOTIFICATION_ID_DEFAULT);
    }

    public void showNotification(int iconId, String contentTitle,
                                 String contentText, Intent intent) {

        // Every failure, including a null intent, is caught and printed, so the caller sees no
        // exception and nothing is posted.
        try {
            NotificationManager notificationManager = ContextCompat.getSystemService(mContext, NotificationManager.class);
            // Returns quietly when the service is unavailable.
            if (notificationManager == null) {
                return;
            }
            // Channels exist only from API 26. Creating one again with an existing id does not
            // reset settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "eldarix";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                String name = "快乐乒乓";
                NotificationChannel channel = new NotificationChannel(id, name, importance);
                channel.canBypassDnd();//可否绕过，请勿打扰模式
                channel.enableLights(true);//闪光
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
                channel.setLightColor(Color.RED);//指定闪光是的灯光颜色
                channel.canShowBadge();//桌面launcher消息角标
                channel.enableVibration(true);//是否允许震动
                channel.getAudioAttributes();//获取系统通知响铃声音的配置
                channel.getGroup();//获取通知渠道组
                channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
                channel.setVibrationPattern(new long[]{100, 100, 200});//设置震动模式
                channel.shouldShowLights();//是否会闪光
                notificationManager.createNotificationChannel(channel);
            }
            //通知栏对象
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "eldarix");
            builder.setContentTitle(contentTitle);//设置通知栏标题
            builder.setContentText(contentText); //设置通知栏内容
            builder.setSmallIcon(iconId); //设置通知图标
            builder.setAutoCancel(true); //用户点击后，自动删除
            builder.setNumber(mNotificationNumber);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);//默认声音和震动
            // Starts the target in a new task and clears any existing task for it, so a tap always
            // opens a fresh stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With the notification id as request code, each id has its own PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
            builder.setContentIntent(PendingIntent.getActivity(mContext, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Posting with an id already shown replaces that notification.
            notificationManager.notify(mNotificationId, builder.build());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNotificationFlag(int flag) {
        mNotificationFlag = flag;
    }

    public int getNotificationFlag() {
        return mNotificationFlag;
    }

    public static void setNotificationNumber(int number) {
        mNotificationNumber = number;
    }

    /**
     * Adds a signed amount and clamps at zero; for example, 2 + (-5) gives -3, stored as 0.
     */
    public static void addNotificationNumber(int add) {
        mNotificationNumber += add;
        if (mNotificationNumber < 0) {
            mNotificationNumber = 0;
        }
    }

    public static void addNotificationNumberByOne() {
        addNotificationNumber(1);
    }

    public static int getNotificationNumber() {
        return mNotificationNumber;
    }

    /**
     * when the num of notification is increase one by one
     * we should change the notification id
     *
     * @param id
     */
    public void setNotificationId(int id) {
        mNotificationId = id;
    }

    public void cancelNotification() {
        cancelNotification(mNotificationId);
    }

    /**
     * Removes a posted notification by any id, independent of the instance's own id.
     */
    public void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

}
