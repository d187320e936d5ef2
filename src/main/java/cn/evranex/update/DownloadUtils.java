package cn.evranex.update;

import android.content.Context;
import android.os.Environment;

import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadUtils {
	
	private static boolean needProxy;
	
	private static long lastNetCheckTime;
	
	static String getExternalStorageDir(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	private static int fileCounter=0;
	
	public static String getFileNameFromUrl(String url){
		String fileName=null;
		try {
			int end=url.lastIndexOf("?");
			fileName=url.substring(url.lastIndexOf("/")+1,end<0?url.length():end);
			if(!fileName.toLowerCase().endsWith("apk")){
				fileName="com.download.num"+(fileCounter++)+".apk";
			}
		} catch (Exception e) {
			fileName="com.download.num"+(fileCounter++)+".apk";
		}
		return fileName;
	}
	
	// probes the network at most once every ten minutes; any failure marks a proxy as needed
	static void  checkNetwork(Context context,String netCheckUrl) {
		if(System.currentTimeMillis()-lastNetCheckTime<1000*60*10){
			DebugLog.info("Utils", "checkNetAndRegist", "have chenked net and regist,needProxy = "+needProxy);
			return ;
		}
		DebugLog.info("Utils", "checkNetAndRegist", "needProxy2");
		String param=netCheckUrl.replaceAll(" ", "%20");
		try {
			HttpURLConnection connection = (HttpURLConnection)(new URL("http://wap.adnet.example/wlogo.gif"+param)).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.setConnectTimeout(4000);
			connection.setReadTimeout(4000);
			if (connection == null||connection.getResponseCode()!=HttpURLConnection.HTTP_OK)  {
				DebugLog.info("Utils", "checkNetAndRegist", "needProxy3");
				needProxy=true;
			}else{
				DebugLog.info("Utils", "checkNetAndRegist", "NET");
				needProxy=false;
			}
		} catch (Exception e) {
			needProxy=true;
		}finally{
			lastNetCheckTime=System.currentTimeMillis();
		}
	}

}
