package cn.evranex.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpdateDownloader {
	
	private int progressStep=50;// refresh progress every this many chunks
	
	private NotificationManager notificationManager;
	private Notification notification;

	private int notificationId;
	
	private String appName;
	
	private static int notificationCount=0;
	
	private static HashMap pendingInstalls=new HashMap();
	
	private String installText="";
	
	private Context context;
	
	public UpdateDownloader(Context context,String tickerText,String contentTitle,String appName){
		try{
			this.initNotification(context, tickerText, contentTitle, appName);
		}catch(Exception e){
		}
	}
	
	public File downloadFile(String path) {
		HttpURLConnection connection=null;
		InputStream inputStream = null;
		FileOutputStream out=null;
		try {
			connection=(HttpURLConnection)new URL(path).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			
			connection.setRequestProperty("Accept-Encoding","identity");
			
			connection.connect();
			inputStream = connection.getInputStream();
			notificationManager.notify(notificationId, notification);
			byte[] data = new byte[4096];
			int total = 0;
			int count = 0;
			int chunkCount = 0;
			int length = connection.getContentLength();
			File downloadDir = new File(getExternalStorageDir() +"/"+"download");
			if (!downloadDir.exists()){
				downloadDir.mkdirs();
			}
			File file = new File(getExternalStorageDir() +"/"+"download", DownloadUtils.getFileNameFromUrl(path));
			
			if(connection.getResponseCode()>=400){
					inputStream.close();
					
					notification.extras.putCharSequence(Notification.EXTRA_TEXT,"下载失败。");

					notificationManager.notify(notificationId, notification);
					return null;
			}
			
			out = new FileOutputStream(file);
			
			while ((count = inputStream.read(data)) > 0) {
				out.write(data, 0, count);
				total += count;
				if(chunkCount++%progressStep==0){
					notification.extras.putCharSequence(Notification.EXTRA_TEXT,appName+"\t"+(int) (total * 100F / length)+ "%");
	
					notificationManager.notify(notificationId, notification);
				}
			}
			inputStream.close();
			out.close();
			
			Thread.sleep(200);
			showInstallNotification(notification,file);
			recordInstalledPackage(file);
			return file;
		} catch (Exception e) {
			cancelNotification();
			return null;
		}finally{
			if(connection!=null){
				connection.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public String getExternalStorageDir(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	private void showInstallNotification(Notification notification,File file){
		Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context, "点击安装\t\t"+this.getInstallText(), "下载已完成", contentIntent);
        notification.icon=android.R.drawable.stat_sys_download_done;
        notificationManager.notify(notificationId, this.notification);
	}

	
	private void initNotification(Context context,String tickerText,String contentTitle,String appName){
		this.context=context;
		this.appName=appName;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(android.R.drawable.stat_sys_download, tickerText, System.currentTimeMillis());
		Intent intent = new Intent(context, context.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, contentTitle,appName+ "0%", contentIntent);
		notificationCount++;
		notificationId=notificationCount;
		notificationManager.notify(notificationId, notification);
	}
	
	private void recordInstalledPackage(File file){
		HashMap apkInfo=getApkInfo(context, file.getAbsolutePath());
		String packageName=(String)apkInfo.get("packageName");
		if(packageName!=null)
			getPendingInstalls().put(packageName, notificationId);
	}
	
	public synchronized static HashMap getPendingInstalls(){
		return pendingInstalls;
	}

	private void cancelNotification(){
		notificationManager.cancel(notificationId);
		notification=null;
	}
	
	static int getFieldValueAsInt(Context context,String clazzName,String fieldName){
		int id=0;
		try{
			Field field = Class.forName(clazzName).getField(fieldName);
			id =Integer.parseInt(field.get(field.getName()).toString());
		}catch(Exception e){
			
		}
		return id;
	}
	
	static HashMap getApkInfo(Context context,String apkPath){
		HashMap map=new HashMap();
		PackageInfo pinfo = context.getPackageManager().getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
		if(pinfo==null){
			return map;
		}
		ApplicationInfo appInfo = pinfo.applicationInfo;
		map.put("packageName",appInfo.packageName);
		map.put("versionName",pinfo.versionName);
		map.put("versionCode",pinfo.versionCode+"");
		return map;
	}

	public String getInstallText() {
		return installText;
	}

	public void setInstallText(String installText) {
		this.installText = installText;
	}
	
}
