/*
 * Static helpers the Lua side calls: device and system details, file MD5 and recursive delete,
 * clipboard copy, app-link handoff and local notifications. Each one uses the static activity set
 * by init, so init must run first. App links pass through two fields: getAppLink fills
 * AppLinking_URL, preferring a link stored by setAppLink over the launch intent's data.
 * post2luaAppLink then sends that link to Lua on the GL thread and clears it. Notification calls
 * build a JSON description and hand it to Cocos2dxAlarmManager.
 */
package org.cocos2dx.lua;

import and.onemt.ww.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.util.SamsungNotificationUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaUtils {
    public static Cocos2dxActivity instance;
    public static String JAVAUTILS = "JAVAUTILS";
    public static String AppLinking_URL = "";
    public static String First_Setup_Applinking_URL = "";

    public static void init(Cocos2dxActivity instance) {
        JavaUtils.instance = instance;
    }


    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getCarrier() {
        TelephonyManager telManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM operator code; a null or empty value becomes the literal text [no
        // Carrier].
        String operator = telManager.getSimOperator();
        if (operator == null || operator.length() <= 0) {
            operator = "[no Carrier]";
        }

        return operator;
    }

    //    get md5 string
    public static String getFileMD5(File file) {
        // Directories and missing paths return null, as does any read or digest error.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        // Reading in 1 KB chunks means the file is never held in memory whole.
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed on a read error too.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each byte becomes two lowercase hex digits, with a leading 0 for values up to 0xf, so
        // 0x0a gives 0a; the 16-byte digest therefore gives 32 characters.
        byte[] md5byte = digest.digest();
        String md5 = "";
        for (int i = 0; i < md5byte.length; i++) {
            int val = md5byte[i] & 0xff;
            if (val <= 0xf) {
                md5 += "0";
            }
            md5 += Integer.toHexString(val);
        }
        return md5;
    }

    public static void deleteDir(String filePath) {
        File fileDelete = new File(filePath);
        deleteDirWihtFile(fileDelete);

    }

    static public void deleteDirWihtFile(File dir) {
        // Deletes depth first: files, then subfolders by recursion, then the emptied folder
        // itself. Missing paths and plain files passed in are ignored, and failed deletes are not
        // reported.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static void copy(final String c) {
        // Posted to the UI thread and written through the older text-only android.text clipboard
        // class.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(c);
            }
        });
    }


    public static void getAppLink() {
        Intent intent = instance.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();

            // A link stored by setAppLink is used once and then cleared. Otherwise the intent's
            // data URI is used, and a null URI leaves AppLinking_URL unchanged.
            if (First_Setup_Applinking_URL.compareTo("") == 0) {
                if (uri != null) {
                    AppLinking_URL = uri.toString();
                }
            } else {
                AppLinking_URL = First_Setup_Applinking_URL;
                First_Setup_Applinking_URL = "";
            }

        }
    }

    public static void setAppLink(String link) {
        First_Setup_Applinking_URL = link;
    }

    public static void post2luaAppLink() {
        // Sends the link to Lua, even when it is empty, then clears it, so each link is delivered
        // only once.
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String JniMehtodStr = "DeepLinking_Android_CallBackisDeepLinking";
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(JniMehtodStr, AppLinking_URL);
                AppLinking_URL = "";
            }
        });
    }

    public static void addNotify(String iconName, String text, String showTime, int sec, int daySec){
        String title = instance.getResources().getString(R.string.app_name);
        // showTime must be numeric text, because Long.parseLong throws otherwise.
        long triggerOffset = Long.parseLong(showTime);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ticker", text);
            jsonObject.put("title", title);
            jsonObject.put("text", text);
            // A daySec of 0 or less makes a one-time notification tagged once; a positive value is
            // stored as intervalAtMillis.
            if (daySec <= 0){
                jsonObject.put("tag", "once");
            }else{
                jsonObject.put("intervalAtMillis",daySec);
            }
            jsonObject.put("triggerOffset", triggerOffset);
            // sec serves as the notification id, which is the value removeNotify later takes to
            // cancel it.
            jsonObject.put("id", sec);
            jsonObject.put("packageName", "com.ixriza.boe.tr");

            Cocos2dxAlarmManager.alarmNotify(instance, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeNotify(int sec){
        Cocos2dxAlarmManager.cancelNotify(instance, sec);
    }

    public static void removeAllNotify(String groupName){
        // Cancels the named group, then resets the launcher badge count to 0 on the UI thread.
        Cocos2dxAlarmManager.cancelNotify(instance, groupName);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SamsungNotificationUtil.setBadge(JavaUtils.instance, 0);
            }
        });
    }


    public static void removeAllServerAndClientNotify(){
        Cocos2dxAlarmManager.cancelAllNotify(instance);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SamsungNotificationUtil.setBadge(JavaUtils.instance, 0);
            }
        });
    }

}
