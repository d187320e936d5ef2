/*
 * Receives intents from the WeChat SDK and from a custom URL scheme, then either opens the app or
 * reports a share result. onCreate first checks for a VIEW intent with the "startliren" scheme
 * and, if so, launches the package's entry screen. It then creates the SDK handle and passes the
 * intent to it. The SDK calls back onReq, which brings the app forward, or onResp, which shows a
 * toast for the share result and closes. onNewIntent repeats the hand-off for intents that reach
 * an existing instance.
 */
package com.renretec.mag.lady.wxapi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.renretec.mag.lady.R;
import com.renretec.mag.third.Weixin;
import com.renretec.mag.ui.BaseActivity;
import com.renretec.mag.util.GlobalUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    public static final String EXTRA_FROM_WEIXIN = "weixin";

    public static final String EXTRA_WHERE_FROM = "EXTRA_WHERE_FROM";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Only a VIEW intent whose data scheme is "startliren" takes this path. finish() does not
        // return, so the SDK below still handles the same intent.
        if (i != null//
                && i.getData() != null//
                && "startliren".equals(i.getData().getScheme())//
                && Intent.ACTION_VIEW.equals(i.getAction())) {
            Intent intent = getLaunchIntent(getPackageManager(), "com.renretec.mag.lady");
            if (intent != null) {
                startActivity(intent);
                finish();
            }
        }

        // handleIntent dispatches to onReq or onResp on this handler; api must be set here before
        // onNewIntent can use it.
        api = WXAPIFactory.createWXAPI(this, Weixin.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Bundle b = new Bundle();
        req.toBundle(b);

        Intent intent = getLaunchIntent(getPackageManager(), "com.renretec.mag.lady");
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns null when the package has no launch intent and its info does not list exactly one
     * activity, or when a lookup throws, e.g. if the package is not installed.
     */
    private Intent getLaunchIntent(PackageManager pm, String pname) {
        try {
            Intent intent = pm.getLaunchIntentForPackage(pname);
            if (intent != null) {
                // cloneFilter keeps only the action, data, type, component and categories. The
                // flags then start the app in a new task or raise its existing one.
                Intent intentLauncher = intent.cloneFilter();
                intentLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                return intentLauncher;
            } else {
                PackageInfo pkginfo = pm.getPackageInfo(pname, 0);
                if (pkginfo != null && pkginfo.activities != null && pkginfo.activities.length == 1) {
                    Intent intentLauncher = new Intent(Intent.ACTION_MAIN);
                    intentLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intentLauncher.setClassName(pkginfo.packageName, pkginfo.activities[0].name);
                    return intentLauncher;
                }
            }
        } catch (Exception e) {
            GlobalUtil.logE(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);

        // Denied and any unlisted code both show the failure text; the activity finishes after
        // every response, whatever the code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                GlobalUtil.shortToast(this, R.string.success_to_share);
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                GlobalUtil.shortToast(this, R.string.fail_to_share);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GlobalUtil.shortToast(this, R.string.cancel_share);
                break;

            default:
                GlobalUtil.shortToast(this, R.string.fail_to_share);
                break;
        }

        finish();
    }

    @Override
    public View[] getContentViews() {
        return null;
    }

}
