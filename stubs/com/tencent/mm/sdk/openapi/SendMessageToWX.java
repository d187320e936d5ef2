// Stand-in for the WeChat SDK's SendMessageToWX: the request that shares a message to WeChat.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		/** 0: a chat, 1: the friends' timeline */
		public int scene;
	}
}
