package cn.evranex.update;

import android.util.Log;

public final class DebugLog {

	private static boolean debugEnabled=false;
	private static boolean timingEnabled=false;

	private static String padding="                      \t\t\t\t   ";

	private static long startTime=System.currentTimeMillis();
	private static long lastLogTime=System.currentTimeMillis();

	private static String formatMessage(String key,String message){
		String logStr=key+"()";
		try{
			if(timingEnabled){
				logStr+="_"+(System.currentTimeMillis()-lastLogTime)+"_"+(System.currentTimeMillis()-startTime);
			}
			logStr+=padding.substring(logStr.length(),padding.length()-1);
			logStr+=message;

		}catch(Exception e){
			// key too long for the padding
			logStr+="--------"+message;
		}

		lastLogTime=System.currentTimeMillis();
		return logStr;
	}

	public static void info(String className,String function,String message){
		if(debugEnabled){
			Log.i(className+".class",formatMessage(function,message));
		}
	}

	public static void error(String className,String function,String message){
		if(debugEnabled){
			Log.e(className+".class",formatMessage(function,message));
		}
	}

}
