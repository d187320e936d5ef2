/*
 * Gson response shape whose exposed data holds an untyped rpcret value.
 */
package com.renretec.mag.api;

import com.google.gson.annotations.Expose;

public class GetIsLikeResult extends ResponseResult {

	@Expose
	public Data data;
	
	public class Data {
		@Expose
		public Object rpcret;
	}
}
