/*
 * Guide overlay for the post list; dismissing it marks its key as accepted.
 */
package com.renretec.mag.ui.guide;

import android.os.Bundle;

import com.renretec.mag.lady.R;

public final class PostListGuideActivity extends BaseGuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_post_list);
        // Called after setContentView so guide_root can be found.
        setupViews();
    }

    @Override
    public String getGuide() {
        return "guide_post_list";
    }
}
