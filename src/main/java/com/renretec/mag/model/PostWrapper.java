/*
 * Pairs a post list with a layout id and item count, and sorts the list in place by likes.
 */
package com.renretec.mag.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 帖子实体和布局ID的包装类
 */
public class PostWrapper {

    public List<Post> mPostList;

    public int mLayoutResId;

    public int mLayoutItemCount;

    public void sort() {
        if (mPostList == null || mPostList.size() == 0) {
            return;
        }

        Collections.sort(mPostList, getComparator());
    }

    private Comparator<Post> getComparator() {
        return new Comparator<Post>() {

            @Override
            public int compare(Post o1, Post o2) {
                // Larger mLikeCount first: 5, 9, 2 becomes 9, 5, 2; ties return 0 and the stable
                // sort keeps their order.
                return o1.mLikeCount > o2.mLikeCount ? -1 //
                        : o1.mLikeCount < o2.mLikeCount ? 1 : 0;
            }
        };
    }

}
