package cn.evranex.update;

import android.content.Context;

class UpdateMessageListener implements UpdateListener{
	
	private final Context context;
	
	UpdateMessageListener(Context context){
		this.context=context;
	}

	@Override
	public void getGetUpdateMessageFailed(String message) {
	}

	@Override
	public void getGetUpdateMessageSuccessed(String message, String where) {
        UpdateStarter.start(context,UpdateApp.downloadUrl);
	}

}
