/*
 * alarmNotify parses a JSON description and schedules a broadcast to AlarmReceiver that carries
 * the JSON. It also stores the JSON in private SharedPreferences under its id. The PendingIntent
 * uses the id as request code, so cancelNotify can rebuild an equal one to find and cancel it. The
 * group and cancel-all variants walk the stored entries and cancel each one by id. AlarmReceiver
 * builds the notification only from the JSON it carries.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications: each is an alarm that has AlarmReceiver show the notification its JSON
 * describes. The scheduled and shown ones are kept by id, so they can be cancelled by id, by
 * group (their tag) or all at once.
 */
public class Cocos2dxAlarmManager {
    public static final String ACTION_ALARM_NOTIFY = "org.cocos2dx.lua.ALARM_NOTIFY";
    public static final String EXTRA_JSON = "json";
    private static final String PREFS = "cocos2dx_alarm_notify";
    private static final String CHANNEL_ID = "local_notify";

    /**
     * JSON keys: id, ticker, title, text, packageName (the app a tap opens), triggerOffset
     * (seconds from now), and intervalAtMillis to repeat at that interval or tag (the group, e.g.
     * "once") for a single one. A new notification replaces the one with the same id.
     */
    public static void alarmNotify(Context context, String json) throws JSONException {
        JSONObject notify = new JSONObject(json);
        int id = notify.getInt("id");
        // Example: triggerOffset 60 puts the first alarm a minute from now. A missing id or
        // triggerOffset throws JSONException before anything is scheduled.
        long triggerAt = System.currentTimeMillis() + notify.getLong("triggerOffset") * 1000;
        long interval = notify.optLong("intervalAtMillis", 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras are not part of PendingIntent matching, so the same id with new JSON finds the
        // existing PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new extras.
        Intent intent = alarmIntent(context).putExtra(EXTRA_JSON, json);
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An intervalAtMillis of 0 or less, or none at all, gives a one-shot alarm.
        if (interval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
        // Stored after scheduling, keyed by the id as a string. This stored map is what the group
        // and cancel-all methods read.
        prefs(context).edit().putString(String.valueOf(id), json).apply();
    }

    /** Cancels the alarm of that id and takes its notification down. */
    public static void cancelNotify(Context context, int id) {
        // Built without the JSON extra, which intent matching ignores, so it finds the alarm that
        // alarmNotify made for this id.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, alarmIntent(context),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // Null when no matching PendingIntent exists; the notification and the stored entry are
        // removed either way.
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        prefs(context).edit().remove(String.valueOf(id)).apply();
    }

    /** Cancels every notification whose tag is group. */
    public static void cancelNotify(Context context, String group) {
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            try {
                // An entry whose JSON does not parse is logged and left in place.
                if (group.equals(new JSONObject((String) entry.getValue()).optString("tag"))) {
                    cancelNotify(context, Integer.parseInt(entry.getKey()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void cancelAllNotify(Context context) {
        // Each stored id is cancelled one at a time, so its alarm is removed too. cancelAll then
        // also clears this app's notifications that were never stored.
        for (String id : prefs(context).getAll().keySet()) {
            cancelNotify(context, Integer.parseInt(id));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Matching action and class are what let cancelNotify find the scheduled intent; the explicit
     * class sends the broadcast straight to AlarmReceiver.
     */
    private static Intent alarmIntent(Context context) {
        return new Intent(ACTION_ALARM_NOTIFY).setClass(context, AlarmReceiver.class);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Fired by the alarm: shows the notification. A single one stays kept, so cancelling takes it down.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject notify = new JSONObject(intent.getStringExtra(EXTRA_JSON));
                int id = notify.getInt("id");
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8 and higher require a channel. Creating it again with the same id
                    // only updates its name, which here is the notification's title.
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            notify.optString("title"), NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(context);
                }
                // 0 means the app declares no icon, so the platform default is used.
                int icon = context.getApplicationInfo().icon;
                builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                        .setTicker(notify.optString("ticker"))
                        .setContentTitle(notify.optString("title"))
                        .setContentText(notify.optString("text"))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);
                // Falls back to this app when packageName is absent or has no launch intent. With
                // no launcher activity at all, the notification has no tap action.
                Intent open = context.getPackageManager().getLaunchIntentForPackage(
                        notify.optString("packageName", context.getPackageName()));
                if (open == null) {
                    open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                }
                if (open != null) {
                    builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
                }
                // Uses the same id as the alarm, so a later notification with that id replaces
                // this one and cancelNotify can take it down.
                manager.notify(id, builder.build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
