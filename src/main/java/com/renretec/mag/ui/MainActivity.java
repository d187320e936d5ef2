/*
 * Runs the main screen as one fragment container, filled on first creation with a
 * SubstituteFragment built from the launch intent. Launches of PostListActivity or
 * SubstituteActivity become fragment swaps into that container, and an intent extra decides
 * whether each swap joins the back stack. Back presses pop that stack first and offer to exit only
 * when it is empty, and every onCreate starts an update check.
 */
package com.renretec.mag.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renretec.mag.lady.R;
import com.renretec.mag.ui.util.Helpers;
import com.renretec.mag.util.GlobalUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainActivity extends BaseMultiPaneActivity {

    private SubstituteFragment mSubstituteFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        this.updateForUmeng();

        final FragmentManager fm = getSupportFragmentManager();
        // After a recreation such as rotation, the manager already holds the tagged fragment, so
        // looking it up first keeps a second copy from being added.
        mSubstituteFragment = (SubstituteFragment) fm.findFragmentByTag("substitute");
        if (mSubstituteFragment == null) {
            mSubstituteFragment = new SubstituteFragment();
            // The fragment reads the same extras this activity was launched with.
            mSubstituteFragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.fragment_container_post, mSubstituteFragment, "substitute").commit();
        }
    }

    @Override
    public FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(String activityClassName) {
        // A swap is offered only when the layout has the post container; without it, or for any
        // other class name, null is returned.
        if (findViewById(R.id.fragment_container_post) != null) {
            if (PostListActivity.class.getName().equals(activityClassName)) {
                return new FragmentReplaceInfo(PostListFragment.class, PostListFragment.TAG, R.id.fragment_container_post);
            } else if (SubstituteActivity.class.getName().equals(activityClassName)) {
                return new FragmentReplaceInfo(SubstituteFragment.class, "substitute", R.id.fragment_container_post);
            }
        }
        return null;
    }

    @Override
    protected void onBeforeCommitReplaceFragment(FragmentManager fm, FragmentTransaction ft, Fragment fragment, Intent intent) {
        super.onBeforeCommitReplaceFragment(fm, ft, fragment, intent);
        // intent中传入特定extra，用以是否将Fragment添加到Back Stack
        if (intent.getBooleanExtra("com.renretec.mag.extra.add_to_back_stack", false)) {
            ft.addToBackStack(null);
        }
    }

    /**
     * 根据back stack的有无判断是否需要退出
     */
    @Override
    public void onBackPressed() {
        try {
            final FragmentManager fm = getSupportFragmentManager();
            // popBackStackImmediate returns false only when there is nothing to pop; that is the
            // one case in which the exit dialog appears.
            if (!fm.popBackStackImmediate()) {
                Helpers.showOptionDialog(this, null, getString(R.string.dialog_exit_message),
                        getString(R.string.btn_yes), getString(R.string.btn_no), new Helpers.OnOptionListener() {
                            @Override
                            public void onOK() {
                                // When killing is allowed, the whole process ends rather than just
                                // this activity.
                                if (GlobalUtil.canKillProcess(MainActivity.this)) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                } else {
                                    MainActivity.this.finish();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so a back press cannot crash the activity.
            GlobalUtil.logE(e.toString(), e);
        }
    }

    @SuppressWarnings("unused")
    private void clearBackStack(FragmentManager fm) {
        // Pops one entry at a time, synchronously, until none remain.
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
    }

    private void updateForUmeng() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // With auto popup off, the dialog shows only through this listener: statuses 0 and 2 show
        // it, statuses 1 and 3 stay silent, and any other status does nothing.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        // 不再提示
                        break;
                    case 2: // none wifi
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        break;
                    case 3: // time out
                        // 不再提示
                        break;
                }
            }
        });
    }
}
