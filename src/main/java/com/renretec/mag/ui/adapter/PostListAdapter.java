/*
 * Supplies the pages of a ViewPager: each page is one PostWrapper, inflated from that wrapper's
 * own layout, with its posts placed in numbered PostImageView slots. Each page root is tagged
 * "page" plus its position, so the GridLayout open/close helpers can find it. Each image view is
 * tagged with its cache file name, so an image that ImageCache delivers later through
 * onLoadComplete can be matched back to its view. getCount leaves out a trailing page that is not
 * yet full until setFinished(true) is called. Tapping a slot opens PostContentActivity through the
 * fragment, passing the page index and slot index.
 */
package com.renretec.mag.ui.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostWrapper;
import com.renretec.mag.ui.PostContentActivity;
import com.renretec.mag.ui.PostListActivity;
import com.renretec.mag.ui.PostListFragment;
import com.renretec.mag.ui.view.GridLayout;
import com.renretec.mag.ui.view.PostImageView;
import com.renretec.mag.util.ImageCache;

import java.util.List;

public class PostListAdapter extends BasePagerAdapter implements
        ImageCache.OnIconLoadCompleteListener {

    private PostListFragment mPostListFragment;

    private LayoutInflater mLayoutInflater;

    private List<PostWrapper> mItems;

    private Drawable mPostDefaultDrawable;

    /**
     * Together with mImageHeight, this is fed into ImageCache.genImageFileName, so cached image
     * names depend on the list image size reported by the application.
     */
    private int mImageWidth;

    private int mImageHeight;
    
    /**
     * While false, a last page holding fewer posts than its layout has slots is not counted, so
     * the pager never shows a half-filled page.
     */
    private boolean mFinished;

    public PostListAdapter(PostListFragment postListFragment,
            ViewPager viewPager, List<PostWrapper> objects) {
        super(postListFragment.getActivity(), viewPager);

        mPostListFragment = postListFragment;
        
        mItems = objects;
        
        Resources resources = getActivity().getResources();

        mLayoutInflater = getActivity().getLayoutInflater();

        mPostDefaultDrawable = resources.getDrawable(R.drawable.post_default);

        mImageWidth = ((LehoApplication) getActivity().getApplication())
                .getListImageWidth();
        mImageHeight = ((LehoApplication) getActivity().getApplication())
                .getListImageHeight();
    }

    private PostWrapper getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getCount() {
        // Example: 3 wrappers, the last holding 2 posts with mLayoutItemCount 4 and not finished,
        // gives a count of 2. A null last entry is still counted.
        int count = mItems.size();
        
        if (!mFinished && count > 0) {
            PostWrapper pw = mItems.get(count - 1);
            if (pw != null && pw.mPostList.size() != pw.mLayoutItemCount) {
                count--;
            }
        }
        
        return count;
    }
    
    public void setFinished(boolean finished) {
        mFinished = finished;
    }
    
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on a data
        // change, so a page whose posts changed is inflated again.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        PostWrapper item = getItem(position);

        // The view is inflated without a parent because it is added to the pager explicitly below.
        View root = mLayoutInflater.inflate(item.mLayoutResId, null);
        // This tag is how contentViewStartToDown and contentViewStartToUp locate the page with
        // findViewWithTag.
        root.setTag("page" + position);

        // instantiate item slide
        instantiateImageItem(item, root, position);

        // Add the newly created View to the ViewPager.
        ((ViewPager) container).addView(root, 0);

        return root;
    }

    /**
     * Acts only on the pager's current item, and only if that page view exists and is not already
     * down. The page layout must contain a GridLayout with id post_image_root, or the cast or call
     * fails.
     */
    public void contentViewStartToDown() {
        View currentScreen = getViewPager().findViewWithTag(
                "page" + getViewPager().getCurrentItem());
        if (currentScreen != null) {
            GridLayout layout = (GridLayout) currentScreen
                    .findViewById(R.id.post_image_root);
            if (!layout.isDown()) {
                layout.startToDown();
            }
        }
    }

    /**
     * Unlike the down variant, this takes the page position explicitly and only acts if that
     * page's GridLayout is currently down.
     */
    public void contentViewStartToUp(int position) {
        View currentScreen = getViewPager().findViewWithTag("page" + position);
        if (currentScreen != null) {
            GridLayout layout = (GridLayout) currentScreen
                    .findViewById(R.id.post_image_root);
            if (layout.isDown()) {
                layout.startToUp();
            }
        }
    }

    /**
     * Slot views are found as R.id.post_image_view0 + i, so the layout's slot ids must be
     * consecutive from post_image_view0 and there must be at least as many slots as posts.
     */
    private void instantiateImageItem(PostWrapper item, View root, int position) {
        final int size = item.mPostList.size();
        for (int i = 0; i < size; i++) {
            Post post = item.mPostList.get(i);
            // A null post leaves its slot exactly as the layout inflated it, with no image,
            // listener or visibility change.
            if (post != null) {
                PostImageView postImageView = (PostImageView) root
                        .findViewById(R.id.post_image_view0 + i);
                if (postImageView.isShowLabel()) {
                    postImageView.setLabel(post.mShortContent);
                }

                if (post.mImageArray != null && post.mImageArray.length > 0) {
                    String imageName = ImageCache.genImageFileName(
                            post.mImageArray[0].mId, mImageWidth, mImageHeight);
                    // A null result means the image is not cached yet. This adapter is passed as
                    // the listener so a later result can arrive in onLoadComplete.
                    Drawable drawable = ImageCache.get(getActivity(),
                            imageName, this);
                    if (drawable == null) {
                        postImageView.setDefaultDrawable(mPostDefaultDrawable);
                    } else {
                        postImageView.setImageDrawable(drawable);
                    }

                    // The tag is set whether or not the drawable was found, so a later load can
                    // locate this view by name.
                    postImageView.setTag(imageName);
                } else {
                    postImageView.setDefaultDrawable(mPostDefaultDrawable);
                }

                // The listener captures the page position and the slot index, not the Post, so the
                // receiving activity must look the post up again from these indexes.
                postImageView
                        .setOnClickListener(new OnPostClickListener(
                                mPostListFragment, position, i));
                postImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadComplete(String tag, boolean isValid, Drawable drawable) {
        // The view is searched for across the whole pager by its tag. If its page was destroyed in
        // the meantime, nothing is found and the drawable is dropped.
        if (isValid) {
            PostImageView postImageView = (PostImageView) getViewPager()
                    .findViewWithTag(tag);
            if (postImageView != null) {
                postImageView.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Static, so it holds only the fragment and the two indexes, not the adapter.
     */
    static class OnPostClickListener implements View.OnClickListener {
        private final PostListFragment mPostListFragment;
        private final int mPageIndex;
        private final int mItemIndex;

        OnPostClickListener(PostListFragment postListFragment, int pageIndex,
                int itemIndex) {
            mPostListFragment = postListFragment;
            mPageIndex = pageIndex;
            mItemIndex = itemIndex;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mPostListFragment.getActivity(),
                    PostContentActivity.class);
            intent.putExtra("com.renretec.mag.extra.page_index", mPageIndex);
            intent.putExtra("com.renretec.mag.extra.item_index", mItemIndex);
            // The result comes back to the fragment under REQUEST_CODE_POST_CONTENT.
            mPostListFragment.startActivityForResult(intent, PostListActivity.REQUEST_CODE_POST_CONTENT);
        }
    }
}
