/*
 * Turns JPush custom messages into system notifications that open WebViewActivity. onReceive
 * parses the message's JSON extras, together with the title from the broadcast bundle, into a
 * TRSNewsItem through formatMessage. doAction then wraps that item in a PendingIntent and posts
 * the notification. On Android O and later the notification goes to the news channel that
 * createNotificationChannel makes, under one fixed id; on older versions it is posted under the
 * numeric docid.
 */
package com.nordato.insuining.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.library.type.TRSNewsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受Jpush广播消息
 */

public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages are handled; any other JPush broadcast reaching this receiver is
        // ignored.
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            //自定义消息
            Bundle bundle = intent.getExtras();
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            // A null result, from extras that aren't JSON or lack a key, shows nothing; otherwise
            // the extras are parsed a second time to produce the item passed on.
            if (formatMessage(extras, title) != null)
                doAction(context, formatMessage(extras, title));
        }
    }

    /**
     * 处理接收到的消息，解析失败时返回null
     */
    private TRSNewsItem formatMessage(String extra, String title) {
        TRSNewsItem item = null;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // getString throws JSONException when a key is missing, so docid, clickType, url and
            // Abstract must all be present, or item stays null.
            String id = jsonObject.getString("docid");
            String clickType = jsonObject.getString("clickType");
            String url = jsonObject.getString("url");
            String content = jsonObject.getString("Abstract");

            item = new TRSNewsItem();
            item.setClickType(clickType);
            item.setId(id);
            // The title comes from the broadcast bundle rather than from the JSON extras.
            item.setTitle(title);
            item.setContent(content);
            item.setUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    private void doAction(Context context, TRSNewsItem item) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("item", item);
        // The request code follows the item, so each item's notification keeps its own
        // PendingIntent and a tap on an older one opens that older item.
        PendingIntent contentIntent = PendingIntent.getActivity(context, item.getId().hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O a notification needs a channel, so this branch builds against the id that
        // createNotificationChannel returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat
                    .Builder(context, createNotificationChannel(context))
                    .setContentTitle(item.getTitle())
                    .setContentText(item.getContent())
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_logo))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Fixed id 1 means each new message replaces the previous notification.
            notificationManager.notify(1, notification);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentText(item.getContent());
            // Only this branch uses BigTextStyle, which shows the whole abstract when the
            // notification is expanded.
            builder.setStyle(new Notification.BigTextStyle().bigText(item.getContent()));
            builder.setContentTitle(item.getTitle());
            builder.setSmallIcon(R.mipmap.ic_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo));
            builder.setTicker(item.getTitle());
            // Only vibration is used by default here, while the O and later branch uses
            // DEFAULT_ALL.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);//默认震动
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            // docid must be a decimal int here: for a value such as "abc", parseInt throws
            // NumberFormatException and nothing is posted. Distinct numeric ids such as 12 and 13
            // each keep their own notification.
            int id = Integer.parseInt(item.getId());
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, builder.build());
        }
    }

    /**
     * Returns the channel id "news" on O and later and an empty string below O. Creating a channel
     * that already exists does not add a duplicate, so calling this before every notification is
     * allowed.
     */
    public static String createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "news";
            // The user-visible name of the channel.
            CharSequence name = "今日资讯";
            // The user-visible description of the channel.
            String description = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableVibration(true);
            // Public visibility shows the full title and text on the lock screen.
            mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            return id;
        }
        return "";
    }
}
