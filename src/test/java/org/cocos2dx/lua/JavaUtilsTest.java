/*
 * Exercises the static bridge methods of JavaUtils against Robolectric's shadows: device details,
 * file hashing and deletion, the clipboard, the deep-link handoff to Lua, and local notifications
 * scheduled through AlarmManager. Each test launches AppActivity first, since JavaUtils works
 * through the activity that the launch registers. The notification test reads alarms back from the
 * shadow and fires them by hand, idling the main looper so that what an alarm triggers gets shown.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.util.SamsungNotificationUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class JavaUtilsTest {
    @Test
    public void deviceInfoFilesAndClipboard() throws Exception {
        AppActivity activity = AppActivityTest.launch();
        assertEquals(Build.VERSION.RELEASE, JavaUtils.getSystemVersion());
        assertEquals(Build.MODEL, JavaUtils.getDeviceModel());
        // With no SIM operator the placeholder comes back; once one is set, its code is returned
        // as is.
        assertEquals("[no Carrier]", JavaUtils.getCarrier());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("28601");
        assertEquals("28601", JavaUtils.getCarrier());

        File dir = new File(activity.getFilesDir(), "tree");
        File file = new File(dir, "sub/a.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "abc".getBytes());
        // The hash comes back as 32 lowercase hex digits of the file's bytes; a directory has no
        // hash and gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", JavaUtils.getFileMD5(file));
        assertNull(JavaUtils.getFileMD5(dir));
        // Deletion reaches the nested sub folder, so the whole tree is gone.
        JavaUtils.deleteDir(dir.getPath());
        assertFalse(dir.exists());

        JavaUtils.copy("invite code");
        assertEquals("invite code", activity.getSystemService(ClipboardManager.class).getText().toString());
    }

    @Test
    public void appLinkIsPostedOnceAndASetLinkWins() {
        AppActivity activity = AppActivityTest.launch();
        // getAppLink reads the activity's current intent, so the link must be set before it is
        // called.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/castle")));
        JavaUtils.getAppLink();
        JavaUtils.post2luaAppLink();
        assertEquals(Arrays.asList("DeepLinking_Android_CallBackisDeepLinking(game://open/castle)"), AppActivityTest.lua());
        // Posting again without a fresh read sends an empty argument, so a link is delivered once.
        JavaUtils.post2luaAppLink();
        assertEquals(Arrays.asList("DeepLinking_Android_CallBackisDeepLinking()"), AppActivityTest.lua());
        JavaUtils.setAppLink("game://gift");
        JavaUtils.getAppLink();
        JavaUtils.post2luaAppLink();
        assertEquals(Arrays.asList("DeepLinking_Android_CallBackisDeepLinking(game://gift)"), AppActivityTest.lua());
    }

    @Test
    public void localNotifications() {
        AppActivity activity = AppActivityTest.launch();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        long now = System.currentTimeMillis();
        // The arguments include the delay in seconds as text (60 puts the alarm near now + 60000
        // ms), the notification id, and a repeat interval in ms, 0 for a single alarm; 86400000
        // repeats daily.
        JavaUtils.addNotify("icon", "Your troops are ready", "60", 7, 0);
        JavaUtils.addNotify("icon", "Daily reward", "120", 8, 86400000);
        JavaUtils.addNotify("icon", "Build done", "30", 9, 0);
        JavaUtils.addNotify("icon", "Shield ends", "40", 10, 0);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(4, scheduled.size());
        // The 10-second window allows for the time between taking now and scheduling.
        ScheduledAlarm once = scheduled.stream().filter(a -> a.triggerAtTime >= now + 60000 && a.triggerAtTime < now + 70000).findFirst().get();
        assertEquals(0, once.interval);
        assertTrue(scheduled.stream().anyMatch(a -> a.interval == 86400000));

        // Firing shows notification 7 once the looper runs, with the title Game and the scheduled
        // text.
        alarms.fireAlarm(once);
        shadowOf(activity.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Game", shadowOf(shown).getContentTitle());
        assertEquals("Your troops are ready", shadowOf(shown).getContentText());
        alarms.fireAlarm(scheduled.stream().filter(a -> a.interval == 86400000).findFirst().get());
        shadowOf(activity.getMainLooper()).idle();

        // The fired single alarm is gone, taking the count from 4 to 3, while the fired repeating
        // one stays.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Cancels the alarm with id 9.
        JavaUtils.removeNotify(9);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The repeating one has no tag, so only the single ones are in the group "once", shown or not.
        JavaUtils.removeAllNotify("once");
        assertNull(shadowOf(notifications).getNotification(7));
        assertNotNull(shadowOf(notifications).getNotification(8));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(86400000, alarms.getScheduledAlarms().get(0).interval);
        // By now a badge reset to 0 naming AppActivity has been broadcast.
        Intent badge = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> SamsungNotificationUtil.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction())).findFirst().get();
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(AppActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // Clears what is left: the daily alarm and notification 8.
        JavaUtils.removeAllServerAndClientNotify();
        assertEquals(Collections.emptyList(), alarms.getScheduledAlarms());
        assertEquals(0, notifications.getActiveNotifications().length);
    }
}
