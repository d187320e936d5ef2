/*
 * Base Gson response whose exposed err string is inherited by the subclasses that extend it.
 */
package com.renretec.mag.api;

import com.google.gson.annotations.Expose;

public class ResponseResult {
	public static final String RESULT_OK = "mcphp.ok";
	@Expose
	public String err;
}
