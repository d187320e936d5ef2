/*
 * Shows either a username/password login form or, once signed in, an account panel with the user's
 * nickname and avatar, plus three toggles that bind or unbind third-party accounts. Login and
 * user-info requests are registered with the cache manager under ids 704643073 and 704643076, and
 * their replies come back through onCacheSuccess or onCacheFailed. One wait dialog, DIALOG_WAIT,
 * is shown with a tag ("login", "get_user_info" or "logout"), and onPrepareDialog uses that tag to
 * set its message and close action. switchUserView flips between the form and the panel, and every
 * path that fetches user info first hides the form.
 */
package com.renretec.mag.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renretec.mag.Account;
import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.api.LoginResult;
import com.renretec.mag.api.UserInfoResult;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.service.SyncService;
import com.renretec.mag.third.RenRen;
import com.renretec.mag.third.Sina;
import com.renretec.mag.third.SinaAuthListener;
import com.renretec.mag.third.Tencent;
import com.renretec.mag.third.Third;
import com.renretec.mag.ui.dialog.LoadingDialog;
import com.renretec.mag.ui.util.InjectView;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.ImageCache;

public class LoginActivity extends BaseHeaderActivity {
    
    @SuppressWarnings("unused")
    private static final String TAG = "LoginActivity";
        
    /**
     * Request code passed to startActivityForResult for RegisterActivity; onActivityResult acts
     * only when the result carries this code.
     */
    private static final int REQUEST_CODE_REGISTER = 973078530;

    /* UI */
    @InjectView(R.id.user_name)
    private EditText mUserName;
    @InjectView(R.id.pass_word)
    private EditText mPassWord;
    @InjectView(R.id.btn_login)
    private Button mBtnLogin;
    @InjectView(R.id.btn_register)
    private Button mBtnRegister;
    @InjectView(R.id.ileho_login_tip)
    private TextView mLoginTip;
    @InjectView(R.id.login_layout)
    private LinearLayout mLoginLayout;
    @InjectView(R.id.account_layout)
    private RelativeLayout mAccountLayout;
    @InjectView(R.id.toggle_sina)
    private ToggleButton mToggleSina;
    @InjectView(R.id.toggle_renren)
    private ToggleButton mToggleRenRen;
    @InjectView(R.id.toggle_qq)
    private ToggleButton mToggleQQ;

    /**
     * Read after a successful login to decide whether locally stored likes need syncing.
     */
    private LikeDao mLikeDao;
    /**
     * Created in onCreate and released in onDestroy; it handles QQ authorization.
     */
    private Tencent mTencent;

    /**
     * 登录成功后是否finish登录界面。
     */
    private boolean mNeedFinish = true;
    /**
     * Lets the login dialog's close button unregister the login request. toLogin sets it to true
     * for each new request, and it goes false as soon as the login reply arrives, so a late tap
     * cannot cancel a login that has already been applied.
     */
    private boolean mCanBeCanceled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        // 初始化数据
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, or there is no intent, the default true is kept and the
            // screen closes after login.
            mNeedFinish = intent.getBooleanExtra("com.renretec.mag.extra.login_complete_finish", true);
        }
        mLikeDao = new LikeDao(this);
        mTencent = new Tencent(this);
        setupViews();
        initThirdBind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration leaves the user signed in, so the form is hidden and the
        // profile is fetched at once, the same way setupViews does.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
            switchUserView(View.GONE);
            getCacheManager().register(704643076, ApiRequest.getUserInfoRequest(this), this);
            GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "get_user_info");
        }
    }

    @Override
    public void onBackPressed() {
        // Reports cancellation to the caller whenever the user leaves with the back key.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        mTencent.destroy();
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setHeaderTitle(R.string.account_manage);
        setHeaderLeftButtonVisibility(View.VISIBLE);
        // An already signed-in user goes straight to the account panel and the profile is loaded.
        // Otherwise the form stays visible.
        if (Account.getInstance(this).isLogin()) {
            switchUserView(View.GONE);
            getCacheManager().register(704643076, ApiRequest.getUserInfoRequest(this), this);
            GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "get_user_info");
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == DIALOG_WAIT) {
            // The tag is the third argument that callers pass to safeShowDialog. It picks the
            // message and the close behaviour, and an unknown or missing tag leaves the dialog
            // unchanged.
            String tag = args.getString("com.renretec.mag.extra.dialog_tag");
            if (tag != null) {
                LoadingDialog promptDialog = (LoadingDialog) dialog;
                if (tag.equals("login")) {
                    promptDialog.setMessage(R.string.logining);
                    promptDialog.setCloseButton(true, new LoadingDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog, int which) {
                            if (mCanBeCanceled) {
                                // Closing the dialog drops the pending login request; the final
                                // true is passed to the cache manager with it.
                                getCacheManager().unregister(704643073, LoginActivity.this, true);
                            }
                        }
                    });
                } else if (tag.equals("get_user_info")) {
                    promptDialog.setMessage(R.string.loading);
                    promptDialog.setCloseButton(true, new LoadingDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog, int which) {
                            getCacheManager().unregister(704643076, LoginActivity.this, true);
                        }
                    });
                } else if (tag.equals("logout")) {
                    // The logout dialog is given no close button, so the background logout always
                    // runs to the end.
                    promptDialog.setMessage(R.string.logouting);
                }
            }
        } else {
            super.onPrepareDialog(id, dialog, args);
        }
    }

    /**
     * login
     * @param view
     */
    public void toLogin(final View view) {
        String userName = mUserName.getText().toString();
        String passWord = mPassWord.getText().toString();
        // Both fields must be non-empty, and the password must be at least 3 characters: "ab"
        // triggers the format toast, while "abc" sends the request.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
            if (passWord.length() < 3) {
                GlobalUtil.shortToast(this, R.string.pass_format_error);
            } else {
                // 注册请求
                mCanBeCanceled = true;
                getCacheManager().register(704643073, ApiRequest.getLoginRequest(userName, passWord), this);
                GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "login");
            }
        } else {
            GlobalUtil.shortToast(this, R.string.disallow_empty);
        }
    }

    /**
     * register
     * @param view
     */
    public void toRegister(final View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    /**
     * logout
     * @param view
     */
    public void toLogout(final View view) {
        GlobalUtil.safeShowDialog(LoginActivity.this, DIALOG_WAIT, "logout");
        // Account.logout runs on a background thread; onPostExecute then closes the dialog and
        // restores the login form on the main thread.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                boolean success = true;
                Account.getInstance(LoginActivity.this).logout();
                return success;
            }

            @Override
            protected void onPostExecute(Object result) {
                GlobalUtil.safeDismissDialog(LoginActivity.this, DIALOG_WAIT);
                // The value returned from doInBackground arrives boxed as an Object and is cast
                // back to Boolean here.
                boolean success = (Boolean) result;
                if (success) {
                    switchUserView(View.VISIBLE);
                } else {
                    GlobalUtil.shortToast(LoginActivity.this, R.string.fail_to_logout);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        // The wait dialog is dismissed for every request id before the reply is handled.
        GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);

        if (requestId == 704643073) {
            mCanBeCanceled = false;
            String resultJson = response.toString();
            // An empty login reply produces no toast and no state change, so the user stays on the
            // form.
            if(!TextUtils.isEmpty(resultJson)){
                LoginResult result = ApiResult.getLoginResult(resultJson);
                // Only a parsed result with non-null data counts as a successful login; anything
                // else shows the login error.
                if (result != null && result.data != null) {
                    Account.getInstance(this).login(result);
                    // 返回注册点
                    setResult(RESULT_OK);
                    // sync local like when login
                    if (mLikeDao.hasLike()) {
                        // The sync service is started only when the like store reports likes, so
                        // local likes are sent once the account exists.
                        Intent intent = new Intent("leho.intent.action.SYNC_LIKE", null, this, SyncService.class);
                        startService(intent);
                    }
                    // Callers that pass false for the finish extra stay on this screen, which
                    // switches to the account panel and loads the profile.
                    if (mNeedFinish) {
                        finish();
                    } else {
                        switchUserView(View.GONE);
                        getCacheManager().register(704643076, ApiRequest.getUserInfoRequest(this), this);
                        GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "get_user_info");
                    }
                } else {
                    GlobalUtil.shortToast(this, R.string.login_error);
                }
            }
        } else if (requestId == 704643076) {
            // The profile reply is cast to String, and the panel is filled only when data.rpcret
            // is present.
            UserInfoResult result = ApiResult.getUserIfnoResult((String) response);
            if (result != null && result.data != null && result.data.rpcret != null) {
                initUserInfo(result.data.rpcret);
            } else {
                GlobalUtil.shortToast(this, R.string.get_user_error);
            }
        } else {
            super.onCacheSuccess(requestId, requestInfo, response);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
        // Error code -8 shows the no-network toast for any request. Code -7 shows the login error
        // only for the login request and is silent for other requests.
        if (-8 == error.getErrorCode()) {
            GlobalUtil.shortToast(this, R.string.toast_not_network);
        } else if (-7 == error.getErrorCode()) {
            if (requestId == 704643073) {
                GlobalUtil.shortToast(this, R.string.login_error);
            }
        } else {
            // For any other code, a failed profile fetch shows its own error. Other requests show
            // the no-network toast and are also passed to the base handler.
            if (requestId == 704643076){
                GlobalUtil.shortToast(this, R.string.get_user_error);
            }else{
                GlobalUtil.shortToast(this, R.string.toast_not_network);
                super.onCacheFailed(requestId, requestInfo, error);
            }
        }
    }

    private void initThirdBind() {
        // Each toggle starts from the bind state that its third-party helper reports.
        mToggleSina.setChecked(Sina.isBind(this));
        mToggleRenRen.setChecked(RenRen.getInstance(this).isBind());
        mToggleQQ.setChecked(Tencent.isBind(this));
    }

    /**
     * Only View.VISIBLE or View.GONE is passed, and the account panel always gets the opposite
     * state.
     */
    private void switchUserView(int visibility) {
        mLoginTip.setVisibility(visibility);
        mLoginLayout.setVisibility(visibility);
        mBtnLogin.setVisibility(visibility);
        mBtnRegister.setVisibility(visibility);
        // Because VISIBLE is 0 and GONE is 8, GONE minus visibility gives the opposite: passing
        // GONE (8) yields 0, which shows the panel, and passing VISIBLE (0) yields 8, which hides
        // it.
        mAccountLayout.setVisibility(View.GONE - visibility);
    }

    private void initUserInfo(UserInfoResult.UserInfo userInfo) {
        // The default avatar depends on sex: "1" selects the male header image, and any other
        // value, including null, selects the female one.
        if (userInfo != null) {
            ((TextView)mAccountLayout.findViewById(R.id.user_nick)).setText(userInfo.nickname);
            ((ImageView) mAccountLayout.findViewById(R.id.user_profile)).setImageResource("1".equals(userInfo.sex) ? R.drawable.information_header_man : R.drawable.information_header_woman);
            // When an image id exists, the drawable that ImageCache.get returns at once is set
            // first. The listener replaces it with the loaded drawable on success and then clears
            // the callback of any drawable it delivers. Both dimensions use the application's
            // header image size.
            if(!TextUtils.isEmpty(userInfo.head_imid)){
                ((ImageView) mAccountLayout.findViewById(R.id.user_profile)).setImageDrawable(ImageCache.get(this, userInfo.head_imid, getLehoApplication().getHeaderImageSize(), getLehoApplication().getHeaderImageSize(), new ImageCache.OnIconLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(String url, boolean success, Drawable result) {
                        if(success){
                            ((ImageView) mAccountLayout.findViewById(R.id.user_profile)).setImageDrawable(result);
                        }
                        if (result != null) {
                            result.setCallback(null);
                        }
                    }
                }));
            }
        }
    }

    public void toBindSinaOr(View view) {
        // A checked toggle means the account is bound: it is unbound, a toast is shown and the
        // toggle is unchecked. Otherwise the toggle stays unchecked until authorization succeeds.
        if (mToggleSina.isChecked()) {
            Sina.unBind(this);
            GlobalUtil.shortToastYes(this, R.string.unbind_successfully);
            mToggleSina.setChecked(false);
        } else {
            mToggleSina.setChecked(false);
            Sina.authBySina(this, new SinaAuthListener(this, new Third.ThirdAdapter(){
                @Override
                public void onSuccess(Object... result) {
                    mToggleSina.setChecked(true);
                }
            }));
        }
    }

    public void toBindRenRenOr(View view) {
        // Same pattern as Sina: unbind when checked, and otherwise check the toggle only from the
        // authorization success callback.
        if(mToggleRenRen.isChecked()){
            RenRen.getInstance(this).unBind();
            GlobalUtil.shortToastYes(this, R.string.unbind_successfully);
            mToggleRenRen.setChecked(false);
        }else{
            mToggleRenRen.setChecked(false);
            RenRen.getInstance(this).authByRenren(new Third.ThirdAdapter(){
                @Override
                public void onSuccess(Object... result) {
                    mToggleRenRen.setChecked(true);
                }
            });
        }
    }

    public void toBindQQOr(View view) {
        // Same bind-or-unbind pattern as the Sina and RenRen toggles. Here the success handler
        // posts the check to the UI thread through runOnUiThread, and a failed authorization shows
        // a toast.
        if(mToggleQQ.isChecked()){
            Tencent.unBind(this);
            GlobalUtil.shortToastYes(this, R.string.unbind_successfully);
            mToggleQQ.setChecked(false);
        }else{
            mToggleQQ.setChecked(false);
            mTencent.authByTencent(new Third.ThirdAdapter(){
                @Override
                public void onSuccess(Object... result) {
                    super.onSuccess(result);
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToggleQQ.setChecked(true);
                        }
                    });
                }
                @Override
                public void onFail(Object... fail) {
                    super.onFail(fail);
                    GlobalUtil.shortToast(LoginActivity.this, R.string.fail_auth);
                }
            });
        }
    }
}
