package cn.evranex.update;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

final class PropertiesStore {

	static String getExternalStorageDir(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	static Properties loadProperties(String filePath){
		Properties configure=new Properties();
		String baseDir=getExternalStorageDir();
		FileInputStream inputStream=null;
		try {
			File file = new File(baseDir +"/"+"Android");
			if (!file.exists()){
				file.mkdirs();
			}
			file = new File(baseDir +"/"+"Android", filePath);
			inputStream = new FileInputStream(file);
			configure.load(inputStream);
		} catch (Exception e) {
			configure=new Properties();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
		return configure;
	}

	static void saveProperties(Properties configure,String filePath){
		FileOutputStream outputStream=null;
		String baseDir=getExternalStorageDir();
		configure.put("LastSaveTime",System.currentTimeMillis()+"");
		try {
			File file = new File(baseDir +"/"+"Android");
			if (!file.exists()){
				file.mkdirs();
			}
			file = new File(baseDir +"/"+"Android", filePath);
			outputStream = new FileOutputStream(file);
			configure.save(outputStream,null);
		} catch (Exception e) {
		}finally{
			if(outputStream!=null){
				try {
					outputStream.close();
				} catch (IOException e) {}
			}
		}
	}

}
