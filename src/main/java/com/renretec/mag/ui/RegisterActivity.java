package com.renretec.mag.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.api.GetValidResult;
import com.renretec.mag.api.LoginResult;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.lady.R;
import com.renretec.mag.ui.util.InjectView;
import com.renretec.mag.util.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册：获取短信验证码，填写昵称和密码；注册成功即登录，返回登录界面
 */
public class RegisterActivity extends BaseHeaderActivity {

	private static final int REQUEST_ID_VALID_CODE = 1;
	private static final int REQUEST_ID_REGISTER = 2;

	@InjectView(R.id.user_name)
	private EditText mMobile;
	@InjectView(R.id.get_validation_code_btn)
	private Button mBtnValidCode;
	@InjectView(R.id.mobile_validation_code)
	private EditText mValidCode;
	@InjectView(R.id.regist_nickname)
	private EditText mNickname;
	@InjectView(R.id.password)
	private EditText mPassword;
	@InjectView(R.id.confirm_password)
	private EditText mConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setHeaderTitle(R.string.register);
		setHeaderLeftButtonVisibility(View.VISIBLE);
	}

	@Override
	public void onHeaderLeftButtonClick(View v) {
		finish();
	}

	private static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	public void toGetValidationCode(View view) {
		String mobile = mMobile.getText().toString().trim();
		if (!isMobile(mobile)) {
			GlobalUtil.shortToast(this, R.string.uname_error);
			return;
		}
		GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "valid_code");
		getCacheManager().register(REQUEST_ID_VALID_CODE, ApiRequest.getValidationCodeRequest(mobile), this);
	}

	public void toRegister(View view) {
		String mobile = mMobile.getText().toString().trim();
		String vcode = mValidCode.getText().toString().trim();
		String nickname = mNickname.getText().toString().trim();
		String password = mPassword.getText().toString();
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(vcode) || TextUtils.isEmpty(nickname)
				|| TextUtils.isEmpty(password)) {
			GlobalUtil.shortToast(this, R.string.disallow_empty);
		} else if (!isMobile(mobile)) {
			GlobalUtil.shortToast(this, R.string.uname_error);
		} else if (password.length() < 3) {
			GlobalUtil.shortToast(this, R.string.pass_format_error);
		} else if (!password.equals(mConfirmPassword.getText().toString())) {
			GlobalUtil.shortToast(this, R.string.pass_differences);
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("mobile", mobile);
			param.put("vcode", vcode);
			param.put("nickname", nickname);
			param.put("password", password);
			GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "register");
			getCacheManager().register(REQUEST_ID_REGISTER, ApiRequest.getRegisterRequest(param), this);
		}
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
		GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
		if (requestId == REQUEST_ID_VALID_CODE) {
			GetValidResult result = ApiResult.getValidCode((String) response);
			if (result != null && result.data != null) {
				GlobalUtil.shortToastYes(this, R.string.get_valid_code_successfully);
				mBtnValidCode.setText(R.string.reget_valid_code);
			} else {
				GlobalUtil.shortToast(this, R.string.get_valid_code_failed);
			}
		} else {
			LoginResult result = ApiResult.getLoginResult((String) response);
			if (result != null && result.data != null) {
				getAccount().login(result);
				GlobalUtil.shortToastYes(this, R.string.register_successfully);
				setResult(RESULT_OK);
				finish();
			} else {
				// 服务器以err说明注册失败的原因
				String err = result != null ? String.valueOf(result.err) : "";
				GlobalUtil.shortToast(this, err.endsWith("vcode_error") ? R.string.vcode_error
						: err.endsWith("registed") ? R.string.registed : R.string.register_error);
			}
		}
	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
		GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
		if (-8 == error.getErrorCode()) {
			GlobalUtil.shortToast(this, R.string.toast_not_network);
		} else {
			GlobalUtil.shortToast(this, requestId == REQUEST_ID_VALID_CODE ? R.string.get_valid_code_failed : R.string.register_error);
		}
	}
}
