/*
 * Guide overlay screen: setupViews makes a tap on guide_root act like Back, and Back records the
 * subclass's getGuide key as accepted, then closes with a fade.
 */
package com.renretec.mag.ui.guide;

import android.view.View;

import com.renretec.mag.lady.R;
import com.renretec.mag.ui.BaseActivity;
import com.renretec.mag.ui.util.GuideHelper;

public abstract class BaseGuideActivity extends BaseActivity {

    protected View mGuideRootView;

    @Override
    protected void setupViews() {
        super.setupViews();

        // Needs setContentView first; a layout without guide_root leaves this null and the
        // listener call fails.
        mGuideRootView = findViewById(R.id.guide_root);
        mGuideRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        GuideHelper.setAcceptedGuide(getGuide(), this);
        finish();
        overridePendingTransition(R.anim.no_anim, android.R.anim.fade_out);
    }

    public abstract String getGuide();
}
