package cn.evranex.update;

import android.content.Context;

class UpdateMessageListener implements UpdateListener{
	
	private final Context context;
	
	UpdateMessageListener(Context context){
		this.context=context;
	}

	@Override
	public void onUpdateMessageFailed(String message) {
	}

	@Override
	public void onUpdateMessageReceived(String message, String url) {
        UpdateStarter.start(context,UpdateApp.downloadUrl);
	}

}
