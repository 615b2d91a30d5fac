/*
 * Handles JPush broadcasts by action. A custom message becomes a system notification that opens
 * CommentActivity with the forum id taken from the message's content type. The same id is also
 * written to MainActivity.forumId. The other actions are only logged or printed.
 */
package com.telradex.cth.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telradex.cth.activity.CommentActivity;
import com.telradex.cth.activity.MainActivity;

/**
 * Receiver接受JPushInterface 广播事件
 */
public class jpushReceiver extends BroadcastReceiver {
    private static String TAG="jpushReceiver";
    NotificationManager mNotificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());
        // A registration id broadcast matches this empty branch, so it is neither handled nor
        // logged as unhandled.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println(bundle.toString());
            // Every message is posted under notification id 1, so a new message replaces the one
            // still shown instead of stacking beside it.
            Notification notification = new Notification();
            // 设置通知的事件消息
            notification.icon = android.R.drawable.stat_notify_chat;  //通知图标
            notification.tickerText = "创投会论坛消息提醒"; // 通知栏提示文字
            notification.when = System.currentTimeMillis();  // 通知产生的时间，会在通知信息里显示
            //点击消息后，取消通知
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent notificationIntent = new Intent(context, CommentActivity.class);
            // The forum id travels in the message's content type extra, not in its title or body.
            notificationIntent.putExtra("forumId",bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
            MainActivity.forumId=bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras, so a tap opens the forum of the latest message.
            PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 设置该通知的内容和意图
            notification.setLatestEventInfo(context, bundle.getString(JPushInterface.EXTRA_TITLE), bundle.getString(JPushInterface.EXTRA_MESSAGE), contentItent);
                // 把Notification传递给NotificationManager
                mNotificationManager.notify(1, notification);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println(bundle.toString());

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            bundle.getString("cn.jpush.android.EXTRA");
            System.out.println(bundle.toString());
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
