/*
 * Gson response shape carrying a string rpcret inside exposed data.
 */
package com.renretec.mag.api;

import com.google.gson.annotations.Expose;

public class GetValidResult extends ResponseResult {

	@Expose
	public Data data;
	
	public class Data {
		@Expose
		public String rpcret;
	}
}
