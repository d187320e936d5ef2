/*
 * Substitute guide overlay; unlike the base class, dismissing it does not record the guide as
 * accepted.
 */
package com.renretec.mag.ui.guide;

import android.os.Bundle;

import com.renretec.mag.lady.R;

public final class SubstituteGuideActivity extends BaseGuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_substitute);
        setupViews();
    }

    @Override
    public String getGuide() {
        return "guide_substitute";
    }
    
    @Override
    public void onBackPressed() {
        // Skips GuideHelper.setAcceptedGuide, so the key from getGuide is never passed to
        // GuideHelper by this screen.
        finish();
        overridePendingTransition(R.anim.no_anim, android.R.anim.fade_out);
    }    
}
