/*
 * Handles broadcasts from the JPush SDK. Registration IDs, custom messages, notification arrivals
 * and rich-push callbacks are only logged. When the user taps a notification, its JSON extra is
 * parsed and opens either a news detail screen or the app's main screen. onReceive assigns the
 * NotificationManager field on every broadcast, and showNotification reads that field, so
 * onReceive must run on an instance before showNotification is called on it.
 */
package com.ralrano.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;
import com.ralrano.ui.NewsDetailPager;

import ralrano.core.utils.Trace;

import com.galnotec.phone.xmz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {
    private static final String TAG = "mzw";
    
    private NotificationManager mNotifMan;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Stored for showNotification, which reads this field instead of looking up the service
        // itself.
        mNotifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "[mzw] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[mzw] 接收Registration Id : " + regId);
                        
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[mzw] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));            
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[mzw] 接收到推送下来的通知");            
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[mzw] 用户点击打开了通知");

            String data = "";
            // Keeps the value stored under the JPush extra key. If no such key is present, data
            // stays empty, the JSONObject constructor throws, and the catch below swallows it, so
            // no screen is opened.
            for (String key : bundle.keySet()) {
                if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                    data = bundle.getString(key);
                }
            }
            try {
                JSONObject obj = new JSONObject(data.toString().trim());
                // optInt gives 0 when "id" is missing or not numeric, so the detail screen would
                // then receive news id 0.
                int id = obj.optInt("id");
                int commentCount = obj.optInt("comment_num", 0);
                int browseCount = obj.optInt("click_times", 0);
                int praiseCount = obj.optInt("praise_num", 0);
                boolean commentAble = obj.optBoolean("is_comment", false);
                // Whatever the payload says, comments are switched off unless the running package
                // is the MIDH one.
                if(!AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
                    commentAble = false;//只有MIDH包的通知可以评论
                }
                Trace.e(TAG, "the push object ==- " + obj);
                // Only a type of exactly "news" opens the detail page. Any other or missing type
                // falls through to the main screen.
                if ("news".equals(obj.optString("type"))) {
                    
                    //跳到详情页面
                    Intent i = new Intent(context, NewsDetailPager.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("news_id", id);  //新闻ID
                    mBundle.putInt("news_praise_count", praiseCount); //新闻点赞数
                    mBundle.putInt("news_browse_count", browseCount); //新闻浏览数
                    mBundle.putInt("news_comment_count", commentCount); //新闻评论数
                    mBundle.putBoolean("news_comment_able", commentAble);// 新闻是否能评论
                    mBundle.putBoolean("news_from_push", true);
                    i.putExtras(mBundle);
                    // A receiver's context is not an Activity, so a new task is required to start
                    // an activity from it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    
                    //打开自定义的Activity
                    Intent i = new Intent(context, AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE) ? PYCF_MainPager.class :MPSMainPager.class);
                    // The target is PYCF_MainPager for the PYCF package and MPSMainPager
                    // otherwise. It receives the raw JPush extras unchanged, not the parsed
                    // fields.
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            
           
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[mzw] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            
        } else {
            Log.d(TAG, "[mzw] Unhandled intent - " + intent.getAction());
        }
    }
    
    /**
     * Builds a legacy Notification with lights, auto-cancel and the default sound, vibration and
     * light settings. Tapping it opens MPSMainPager.
     */
    private void showNotification(Context context, String text) {
        Log.i("Push Notification text:", text);
        
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.when = System.currentTimeMillis();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = text;
        
        Intent intent = new Intent(context, MPSMainPager.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context, context.getString(com.galnotec.phone.xmz.R.string.app_name), text, pi);
        // The icon resource id doubles as the notification id, so each new call replaces the
        // previous notification instead of stacking.
        mNotifMan.notify(notification.icon, notification);
    }
    
    
    /**
     * 输出Bundle
     * @param bundle
     * @return
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Only the JPush notification id is stored as an int. Every other extra is read with
        // getString for logging.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
