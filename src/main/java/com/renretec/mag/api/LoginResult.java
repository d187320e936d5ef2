/*
 * Gson login response whose exposed data carries the user id, the username and two session
 * strings.
 */
package com.renretec.mag.api;

import com.google.gson.annotations.Expose;

public class LoginResult extends ResponseResult{

	@Expose
	public Data data;
	
	
	public class Data{
		@Expose
		public String userid;

		@Expose
		public String username;
		
		@Expose
		public String youasession;
		
		@Expose
		public String youaidentity;
	}
}
