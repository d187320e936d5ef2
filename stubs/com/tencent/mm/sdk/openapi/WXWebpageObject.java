// Stand-in for the WeChat SDK's WXWebpageObject: a web page link shared to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
