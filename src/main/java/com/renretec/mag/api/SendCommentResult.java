/*
 * Gson response mapping the JSON keys data, head_imid, userid and username onto m-prefixed fields.
 * It does not extend ResponseResult, so it has no err field.
 */
package com.renretec.mag.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendCommentResult {
	@Expose
	@SerializedName("data")
	public Data data;
	
	public class Data {
		@Expose
		@SerializedName("head_imid")
		public String mUserHeaderImageId;
		
		@Expose
		@SerializedName("userid")
		public String mUserId;
		
		@Expose
		@SerializedName("username")
		public String mUserName;
	}
}
