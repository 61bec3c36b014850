/*
 * Connects Lua scripts to Android features: platform achievements through an account SDK, opening
 * or sharing content in other apps through intents, and saving images to the device gallery. init
 * must store the activity in instance before any other call, since most methods use it without a
 * null check. When storage permission is missing, save and share calls store their arguments in
 * static fields and request permission. onRequestPermissionsResult then reruns the stored call or
 * reports a denial. Results reach Lua on the GL thread as strings through sendShareResult2Lua,
 * while intent and toast work is posted to the UI thread.
 */
package org.cocos2dx.lua;

import and.onemt.ww.R;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixriza.sdk.entry.IxriZaAccount;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AchievementModule{
	public static final String TAG = "AchievementClass";
	/**
	 * The two permission codes tell onRequestPermissionsResult which call to rerun; the post code
	 * marks the share chooser's result for onShareResult.
	 */
	public static final int SHARE_RESPONSE_PERMSSION_RESULT=20001;
	public static final int SAVE_RESPONSE_PERMSSION_RESULT=20002;
	public static final int SHARE_RESPONSE_POST2APP_RESULT=20003;

	/**
	 * Written only when a permission request was issued and read back in
	 * onRequestPermissionsResult; a second call before the result arrives overwrites them.
	 */
	public static String saveFileName="";
	public static String shareFileName="";
	public static String shareWordString="";
	
	public static Cocos2dxActivity instance;
	
	/**
	 * Every result carrying the chooser's code is reported as shareSuccess, whatever resultCode
	 * is, so a cancelled chooser reports the same.
	 */
	public static void onShareResult(final int requestCode, final int resultCode, final Intent data){
		if (requestCode == SHARE_RESPONSE_POST2APP_RESULT){
			sendShareResult2Lua("shareSuccess");
		}

	}

	
	public static boolean IsNullOrEmpty(String str) {
		if (str == null) {
			return true;
		} else {
			return str.length() == 0;
		}
	}
	
	public static void init(final Cocos2dxActivity activity, Bundle savedInstanceState) {
		instance = activity;
	}

	/**
	 * NameNotFoundException means the package is absent and yields false.
	 */
	public static boolean checkApkExist(String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		ApplicationInfo info;
		try {
			info = instance.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return info == null ? false : true;
	}

    public static boolean judgeGooglePlay(){
		return checkApkExist("com.android.vending");
	}

	public static void showGoogleAchi(){
	    // The "fa" channel skips achievements entirely; the same check guards each achievement
	    // call below.
	    if ("fa" == TargetConfigure.getChannel()){
	        return;
        }
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IxriZaAccount.viewGoogleAchievementInfo();
			}
		});
	}
	public static void login2Google(){
	}
	public static void initGoogleAchi() {
	}
	public static void unlockAchi(final String ID){
	    if ("fa" == TargetConfigure.getChannel()){
	        return;
        }

		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (IxriZaAccount.isGoogleAchievementUnlockable()){
					IxriZaAccount.unlockGoogleAchievement(ID);
				}
			}
		});
	}
	/**
	 * list is comma-separated: "a,b,c" gives three unlock calls. Parts are not trimmed, so "a, b"
	 * sends " b". Unlockability is checked once for the whole list.
	 */
	public static void upDateGoogleAchiList(final String list){
	    if ("fa" == TargetConfigure.getChannel()){
	        return;
        }

		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        String[] arr = list.split(",");
		        if (IxriZaAccount.isGoogleAchievementUnlockable()){
                    for (int i = 0; i < arr.length; i++) {
                        IxriZaAccount.unlockGoogleAchievement(arr[i]);
                    }
                }
			}
		});
	}
	public static void isConnect(){
	    if ("fa" == TargetConfigure.getChannel()){
	        return;
        }

		// Read on the calling thread, then delivered to the Lua global as "true" or "false" on the
		// GL thread.
		final boolean isBinding = IxriZaAccount.isGoogleAchievementUnlockable();
		instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("achievementModule_adnroid_callBackisConnect",
				Boolean.toString(isBinding));
			}
		});
	}
	
	/**
	 * Opens this app's system details page, where the user can grant a permission after a BigDeny.
	 */
	public static void openAlbumSetting() {
		instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Uri packageUri = Uri.parse("package:" + instance.getPackageName());

				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
				instance.startActivity(intent);
			}

		});
	}
	/**
	 * With the Facebook app installed, the picture URL is opened, otherwise the profile URL; if
	 * nothing can handle either, the call ends silently.
	 */
	public static void openWithFacebook(final String FB_PIC_URL,final String FB_PROFILE_URL){
		instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				boolean isFacebook = checkApkExist("com.facebook.katana");
				try{
					if(isFacebook){
					 Uri uri = Uri.parse(FB_PIC_URL);
					 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					 instance.startActivity(intent);				 
					}else{
						Uri uri = Uri.parse(FB_PROFILE_URL);
						 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						 instance.startActivity(intent);	
					}
				 } catch (ActivityNotFoundException e) {
					 
				}
			}
		});
	}
	public static void sendTwitter(final String shareParams){
		instance.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Without the app, only a toast is shown and Lua gets no result.
				boolean isTwitter =checkApkExist("com.twitter.android");
				try{
					if(isTwitter){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.setPackage("com.twitter.android");
						intent.putExtra(Intent.EXTRA_TEXT, shareParams);
						instance.startActivity(intent);	
					}else{
						Toast.makeText(instance, "Twitter not Installed", Toast.LENGTH_SHORT).show();
					}
				}catch (android.content.ActivityNotFoundException e) {
					
				}
			}
		});
	
	}
	public static void sendWhatsApp(final String shareParams){
		instance.runOnUiThread(new Runnable(){		
			@Override
			public void run() {	
				boolean isWhatsApp = checkApkExist("com.whatsapp");
				if(isWhatsApp == true){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setPackage("com.whatsapp");
					// The image is attached only when the text is non-empty and the logo is written out.
					// With empty text, the intent goes out with no type or extras.
					if(! IsNullOrEmpty(shareParams)){
					// An asset has no file path: saveImage writes the logo out where the FileProvider serves it.
					File f = null;
					try(InputStream logo = instance.getResources().getAssets().open("client_logo"+".png")){
						f = saveImage(BitmapFactory.decodeStream(logo));
					} catch (IOException e) {
						e.printStackTrace();
					}
					boolean isexist = f != null && f.exists();
					boolean isfile = f != null && f.isFile();
					if( isexist && isfile ){
						Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(f)
								: FileProvider.getUriForFile(instance, instance.getPackageName() + ".provider", f);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setType("image/jpg");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.putExtra(Intent.EXTRA_TEXT, shareParams);
						intent.putExtra(Intent.EXTRA_SUBJECT, "KOH");
					} else{
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "KOH");
						intent.putExtra(Intent.EXTRA_TEXT, shareParams);
					}
					}
		
					try{
						instance.startActivity(intent);	
					} catch (ActivityNotFoundException e) {
						
					}					
				} else {
					// Only the "ar" channel gets the whatsapp_fail string; all others get
					// whatsapp_fail_en.
					if("ar"==TargetConfigure.getChannel()){
						Toast.makeText(instance, R.string.whatsapp_fail, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(instance, R.string.whatsapp_fail_en, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}
	public static void sendTelegram (final String shareParams){
		instance.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				boolean isTelegram = checkApkExist("org.telegram.messenger");
				if(isTelegram){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage("org.telegram.messenger");
				intent.putExtra(Intent.EXTRA_TEXT,shareParams);
				try{
				instance.startActivity (intent);	
				} catch (ActivityNotFoundException e) {
					
				}
				} else{
					Toast.makeText(instance, "Telegram not Installed", Toast.LENGTH_SHORT).show();
				}
			}
		});
	
	}
	/**
	 * Runs on the calling thread. If decodeFile returns null, compress in saveImage throws
	 * NullPointerException, which is caught and reported as SmallDeny. A missing source file
	 * reports nothing.
	 */
	public static void copyToPicturesDoucument(final String filePath,final String pngName){
		{
			// A false result means permission is already granted, so the copy runs now; true means
			// a request went out and the path waits in saveFileName.
			if(checkIfAlreadyhavePermission(SAVE_RESPONSE_PERMSSION_RESULT)==false){
				File file = new File(filePath);
				try{
					if (file.exists()){
						Bitmap bm = BitmapFactory.decodeFile(file.getPath());
						File localFile = saveImage(bm);
						MediaStore.Images.Media.insertImage(instance.getContentResolver(),
								localFile.getAbsolutePath(),null,null);
						Uri uri = Uri.fromFile(localFile);
						// insertImage adds a gallery copy, and the broadcast asks the media
						// scanner to index the saved file as well.
						instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));  // 发送广播,更新相册
						sendShareResult2Lua("saveSuccess");
					}
				}  catch(Exception e){
					e.printStackTrace();
					sendShareResult2Lua("SmallDeny");
				}
			}
			else{
				saveFileName=filePath;
			}

			
		}
	
	
	}

	/**
	 * Same permission flow as saving. The chooser is started for a result under
	 * SHARE_RESPONSE_POST2APP_RESULT, which is how onShareResult later reports shareSuccess.
	 */
	public static void shareImages(final String shareParams,final String filePath){
		if(checkIfAlreadyhavePermission(SHARE_RESPONSE_PERMSSION_RESULT)==false){
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					File file = new File(filePath);
					if (file.exists()) {
						Bitmap bm = null;
						try {
							bm = BitmapFactory.decodeFile(file.getPath());
							// getByteCount throws on a null bitmap, so an undecodable file is
							// reported as SmallDeny.
							String sizeLog = "图像大小=" + bm.getByteCount();
							File localFile = saveImage(bm);
							Uri uri = null;
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
								uri = Uri.fromFile(localFile);
							} else {
								uri = FileProvider.getUriForFile(instance, instance.getPackageName() + ".provider", localFile);
							}
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);  //设置分享行为
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareParams);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);  //添加分享内容，这里是图片的URI
							shareIntent.setType("image/*");  //设置分享内容的类型
							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时授权
							instance.startActivityForResult(Intent.createChooser(shareIntent, ""), SHARE_RESPONSE_POST2APP_RESULT);  //页面展现的标题
						} catch (Exception e) {
							e.printStackTrace();
							sendShareResult2Lua("SmallDeny");
						}
					}
				}
			});
		}
		else{
		    shareFileName=filePath;
			shareWordString=shareParams;
		}
	}
	/**
	 * The file name is the current time in milliseconds, e.g. 1700000000000.jpg, so two saves in
	 * the same millisecond overwrite each other. A failed write throws, so no unwritten File is returned.
	 */
	public static File saveImage(final Bitmap source) throws IOException{

		File dirs = Environment.getExternalStorageDirectory();
		// mkdir's result is not checked; if the folder cannot be made, FileOutputStream throws
		// FileNotFoundException, which is rethrown below.
		File  t = new File(dirs, "Sultans");
		if(!t.exists())//如果文件路径不存在则新建这个文件。
		{
			t.mkdir();
		}
		String dateString= Long.toString(System.currentTimeMillis()) +".jpg";
		File saveFile = new File(t,dateString);
		try(FileOutputStream fos = new FileOutputStream(saveFile)){
			// compress reports a failed write by its result, not by an exception.
			if(!source.compress(Bitmap.CompressFormat.JPEG, 100,fos)){
				throw new IOException("cannot write " + saveFile);
			}
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return saveFile;
	}

	/**
	 * With no activity set, the result is dropped.
	 */
	public static void sendShareResult2Lua(final String ret){
		if(instance != null)
			instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_commonShare_callBack", ret);
				}
			});
	}
	/**
	 * Decides by the current permission state, not by grantResults. When granted, it reruns the
	 * stored call, which now finds the permission and proceeds. When denied, a true rationale (the
	 * user may be asked again) gives SmallDeny; otherwise BigDeny. Other request codes are
	 * ignored.
	 */
	public static void onRequestPermissionsResult(int requestCode,
												  String[] permissions, int[] grantResults) {
		if (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ){
			if (requestCode == SHARE_RESPONSE_PERMSSION_RESULT) {
				shareImages(shareWordString,shareFileName);
			} else if (requestCode == SAVE_RESPONSE_PERMSSION_RESULT) {
				copyToPicturesDoucument(saveFileName,"");
			}
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(instance,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				if (requestCode == SHARE_RESPONSE_PERMSSION_RESULT) {
					sendShareResult2Lua("SmallDeny");
				} else if (requestCode == SAVE_RESPONSE_PERMSSION_RESULT) {
					sendShareResult2Lua("SmallDeny");
				}

			} else { //permission is denied and "never ask again" is checked
				if (requestCode == SHARE_RESPONSE_PERMSSION_RESULT) {
					sendShareResult2Lua("BigDeny");
				} else if (requestCode == SAVE_RESPONSE_PERMSSION_RESULT) {
					sendShareResult2Lua("BigDeny");
				}
			}
		}
	}


	/**
	 * Returns true when permission was missing and a request was sent, and false when it is
	 * already granted. requestCode comes back in onRequestPermissionsResult.
	 */
	public static boolean checkIfAlreadyhavePermission(int requestCode) {

		if (ContextCompat
				.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){ //self-check permission: 0 if granted, -1 otherwise
			ActivityCompat
					.requestPermissions(
							instance,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
							requestCode);
			return true;
		}
		return false;
	}
    
    /**
     * Uses the app's external files directory when storage is mounted, otherwise internal files.
     * The external path has no trailing separator but the internal one does, so callers appending
     * a name see both forms.
     */
    public static String getDocumentPath(){
    	String filePath = "";
    	
    	boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment
    			.getExternalStorageState());
    	if(hasSDCard){
    		filePath = instance.getExternalFilesDir("").toString();
    	}else{
			filePath = instance.getFilesDir() + File.separator;
    	}
    	File dirs = new File(filePath);        
    	// Creates the directory, with any missing parents, so callers can write into it at once.
    	if(!dirs.exists()) {
    		dirs.mkdirs();
    	}

		return filePath;
    }

}
