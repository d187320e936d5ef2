/*
 * Extends the base single-pane activity and supplies a PostListFragment as its pane.
 */
package com.renretec.mag.ui;

import android.support.v4.app.Fragment;

/**
 * 帖子列表页面
 */
public final class PostListActivity extends BaseSinglePaneActivity {

    /**
     * 进入详细帖子页面请求
     */
    public static final int REQUEST_CODE_POST_CONTENT = 1;

    @Override
    protected Fragment onCreatePane() {

        // Each call builds a fresh fragment; no instance is kept here.
        return new PostListFragment();
    }
}
