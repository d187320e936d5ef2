/*
 * Holds the user-info response as it is mapped from JSON: the profile sits in data.rpcret, beside
 * the err field inherited from ResponseResult. The @Expose marks matter only when the Gson
 * instance doing the mapping is set to require them.
 */
package com.renretec.mag.api;

import com.google.gson.annotations.Expose;

public class UserInfoResult extends ResponseResult {
	
	@Expose
	public UserInfoData data;
	
	public class UserInfoData {
		@Expose
		public UserInfo rpcret;
	}
	
	public class UserInfo {
		@Expose
		public String userid;
		
		@Expose
		public String loginpass;
		
		@Expose
		public String username;
		
		@Expose
		public String nickname;
		
		@Expose
		public String sex;
		@Expose
		public String province;
		@Expose
		public String city;
		@Expose
		public String district;
		@Expose
		public String head_imid;
		
		@Expose
		public String head_img_source;
		
		@Expose
		public String photo_imid;
		
		/**
		 * sex is held as a string, so these constants are "1" and "2" rather than numbers.
		 */
		public static final String SEX_MAN = "1";
		public static final String SEX_WOMAN = "2";

		@Override
		public String toString() {
			return "UserInfoData [userid=" + userid + ", loginpass="
					+ loginpass + ", username=" + username + ", nickname="
					+ nickname + ", sex=" + sex + ", province=" + province
					+ ", city=" + city + ", district=" + district
					+ ", head_imid=" + head_imid + ", head_img_source="
					+ head_img_source + ", photo_imid=" + photo_imid + "]";
		}
	}

	
	@Override
	public String toString() {
		// Guards a null data, so printing a failed response does not throw.
		return "UserInfoResult [data=" + (data == null ? null : data.rpcret) + ", err=" + err + "]";
	}

}
