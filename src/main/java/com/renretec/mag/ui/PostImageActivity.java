/*
 * Shows a post's images full-screen in a swipeable gallery, with a thumbnail strip, a title bar
 * and like, share and save actions. onCreate reads the post and the tapped image from intent
 * extras, then setupViews wires the gallery adapter and strip and selects the starting image.
 * Selecting in either view moves the other. The adapter keeps loaded drawables in mImgMap keyed by
 * position and trims it to the neighbours of the last loaded image, and leaving returns the post's
 * like flag as the result.
 */
package com.renretec.mag.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.cache.Downloader;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Post;
import com.renretec.mag.ui.dialog.LoadingDialog;
import com.renretec.mag.ui.util.GuideHelper;
import com.renretec.mag.ui.util.InjectView;
import com.renretec.mag.ui.view.ControlableHScrollView;
import com.renretec.mag.ui.view.CustomGallery;
import com.renretec.mag.ui.view.ScaleImageView;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.IOUtils;
import com.renretec.mag.util.ImageCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PostImageActivity extends BaseActivity {

    /**
     * Static fields, written in onCreate from the default display, so readers see the values from
     * the last instance created.
     */
    public static int screenHeight;

    public static int screenWidth;

    class ViewHolder {

        ImageView mImg;
    }

    /**
     * One gallery item per entry of mImages; getView ignores convertView and builds a new
     * ScaleImageView on every call.
     */
    class GalleryAdapter extends BaseAdapter {

        /**
         * 图片
         */
        private ScaleImageView imageView;

        public GalleryAdapter() {

        }

        @Override
        public int getCount() {

            // With no image array the count is 0 and the gallery shows nothing.
            return mImages != null ? mImages.length : 0;
        }

        @Override
        public Object getItem(int position) {

            // Positions past the end give null, which sends getView to the fallback branch.
            return (mImages != null && mImages.length > position) ? mImages[position] : null;
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The placeholder is decoded first so the view has a size even when no image is loaded
            // yet.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.post_default);
            imageView = new ScaleImageView(PostImageActivity.this, bmp.getWidth(), bmp.getHeight());
            // A map hit reuses the drawable loaded earlier and sizes the view to its bitmap.
            if (mImgMap.get(position) != null) {
                bmp = ((BitmapDrawable) mImgMap.get(position)).getBitmap();
                imageView = new ScaleImageView(PostImageActivity.this, bmp.getWidth(), bmp.getHeight());
            } else {
                Post.PostImage img = (Post.PostImage) getItem(position);
                if (img != null) {
                    int imageMaxWidth = getLehoApplication().getContentImageWidth();
                    int imageMaxHeight = getLehoApplication().getContentImageHeight();
                    // Both outcomes are handled: a drawable returned now is used at once, and the
                    // listener covers a load that completes later.
                    Drawable drawable = ImageCache.get(PostImageActivity.this, img.mId, imageMaxWidth, imageMaxHeight,
                            new ImageCache.OnIconLoadCompleteListener() {

                                @Override
                                public void onLoadComplete(String url, boolean success, Drawable drawable) {

                                    // Storing the drawable and calling notifyDataSetChanged makes
                                    // getView run again, which then takes the map branch.
                                    if (success) {
                                        mImgMap.put(position, drawable);
                                        mAdapter.notifyDataSetChanged();
                                        // Each newly loaded image triggers a trim of the map
                                        // around its own position.
                                        clearImageCache(position);
                                    }
                                }
                            });
                    if (drawable != null) {
                        bmp = ((BitmapDrawable) drawable).getBitmap();
                        imageView = new ScaleImageView(PostImageActivity.this, bmp.getWidth(), bmp.getHeight());
                        mImgMap.put(position, drawable);
                        clearImageCache(position);
                    }
                } else {
                    // 加载不出图片时，显示默认图片
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.feed_img_bg);
                }
            }
            // Each item fills the whole gallery cell.
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setImageBitmap(bmp);
            return imageView;
        }
    }

    private GalleryAdapter mAdapter;

    /**
     * The image the user opened the viewer on; matched to an index by mId in initCurrImage.
     */
    private Post.PostImage mCurrImage;

    /**
     * 图集的滚动视图
     */
    @InjectView(R.id.thumb_scroll_view)
    private ControlableHScrollView mHScrollView;

    /**
     * 图片隐射关系
     */
    private Map<Integer, Drawable> mImgMap;

    /**
     * Taken from the post's image array; stays null when the post has none.
     */
    private Post.PostImage[] mImages;

    /**
     * The first onItemSelected comes from the initial setSelection in setupViews and is skipped,
     * because the runnable posted there already scrolls the strip.
     */
    private boolean mIsFirstScroll = true;

    /**
     * The title bar and strip start visible; showOrHideMenu flips this after each toggle.
     */
    private boolean mIsMenuShowing = true;

    private boolean mLikeStatus = false;

    @InjectView(R.id.button_like)
    private Button mLikeButton;

    private LikeDao mLikeDao;

    private Post mPost;

    /**
     * 标题栏
     */
    @InjectView(R.id.title_layout)
    private RelativeLayout mTitleLayout;

    /**
     * 图片观察器
     */
    @InjectView(R.id.gallery_viewer)
    private CustomGallery mViewer;

    /**
     * 清除当前位置前后以外的图片缓存
     */
    private void clearImageCache(Integer position) {

        // Without images the whole map is dropped. Otherwise only keys position-1 to position+1
        // stay: with 5 images and position 2, keys 0 and 4 are removed; with position 0, keys 0
        // and 1 stay. An out-of-range position leaves the map unchanged.
        if (null == mImages) {
            mImgMap.clear();
        } else if (position >= 0 && position < mImages.length) {
            for (Integer i = 0; i < mImages.length; i++) {
                if (i < position - 1 || i > position + 1) {
                    mImgMap.remove(i);
                }
            }
        }
    }

    /**
     * Returns the index whose mId equals the starting image's, or 0 when there is no starting
     * image, no array or no match.
     */
    private int initCurrImage() {

        if (mCurrImage != null && mImages != null) {
            for (int i = 0; i < mImages.length; i++) {
                if (mCurrImage.mId.equals(mImages[i].mId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {

        // The result carries the current like flag so the caller can update its own copy of the
        // post.
        Intent intent = new Intent();
        intent.putExtra("is_like", mPost.mIsLike);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 此layout在super.onCreate(savedInstanceState)之前设置
        setContentView(R.layout.activity_image_viewer);
        super.onCreate(savedInstanceState);
        // Display width and height in pixels at creation time; a rotation does not update them
        // unless the activity is recreated.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // 显示引导页
        GuideHelper.showGuide("guide_post_image", this);

        // 初始化成员
        Intent data = getIntent();
        // A missing intent, post or image array each shows a toast, but only a missing post ends
        // the activity; a post without images stays open with an empty gallery.
        if (data != null) {
            mPost = (Post) data.getSerializableExtra("com.renretec.mag.extra.post");
            mCurrImage = (Post.PostImage) data.getSerializableExtra("com.renretec.mag.extra.post_image");
            if (mPost != null && mPost.mImageArray != null) {
                mImages = mPost.mImageArray;
            } else {
                GlobalUtil.shortToast(this, R.string.fail_to_view);
            }
        } else {
            GlobalUtil.shortToast(this, R.string.fail_to_view);
        }
        if (mPost == null) {
            finish();
            return;
        }
        mLikeDao = new LikeDao(this);

        setupViews();

        // The like state shown on the button comes from LikeDao, not from mPost.mIsLike.
        boolean isLike = mLikeDao.isLike(mPost.mId);
        mLikeButton.setTag(isLike);
        mLikeButton.setBackgroundResource(isLike ? R.drawable.imgviewer_like : R.drawable.imgviewer_unlike);

    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog, final Bundle args) {

        // For DIALOG_WAIT the args bundle must be present; its tag picks the message shown. Other
        // ids go to the base class.
        if (id == DIALOG_WAIT) {
            String tag = args.getString("com.renretec.mag.extra.dialog_tag");
            if (tag != null) {
                LoadingDialog loadingDialog = (LoadingDialog) dialog;
                if (tag.equals("download")) {
                    loadingDialog.setMessage(R.string.downloading_img);
                    loadingDialog.setCloseButton(true, new LoadingDialog.OnClickListener() {

                        @Override
                        public void onClick(DialogFragment dialog, int which) {

                        }
                    });
                } else if (tag.equals("like")) {
                    loadingDialog.setMessage(R.string.loading);
                    loadingDialog.setCloseButton(true, new LoadingDialog.OnClickListener() {

                        @Override
                        public void onClick(DialogFragment dialog, int which) {

                        }
                    });
                }
            }
        } else {
            super.onPrepareDialog(id, dialog, args);
        }
    }

    @Override
    protected void setupViews() {

        super.setupViews();
        // Final so the posted runnable below can capture it.
        final int position;
        // 初始化图库
        mImgMap = new HashMap<Integer, Drawable>();
        mAdapter = new GalleryAdapter();
        mViewer.setAdapter(mAdapter);
        mViewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                showOrHideMenu();
            }
        });
        mViewer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // After the first event, each gallery selection scrolls the strip to the same
                // index.
                if (!mIsFirstScroll) {
                    mHScrollView.scrollTo(position);
                } else {
                    mIsFirstScroll = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Thumbnails come from the same mImages array, so thumbnail i matches gallery position i.
        mHScrollView.initThumbs(mImages, getLehoApplication().getContentImageWidth(), getLehoApplication()
                .getContentImageHeight());
        mHScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Selecting in the gallery fires onItemSelected, which in turn scrolls the strip
                // to the tapped thumbnail.
                mViewer.setSelection(position);
            }
        });
        // The check guards against an index beyond the adapter count, such as 0 with an empty
        // gallery.
        position = initCurrImage();
        if (position >= 0 && position < mViewer.getCount()) {
            // Posted, so the strip scrolls on a later pass of the UI thread instead of during
            // setup.
            mHScrollView.post(new Runnable() {

                @Override
                public void run() {

                    mHScrollView.scrollTo(position);
                }
            });
            mViewer.setSelection(position, true);
        }

    }

    @Override
    public View[] getContentViews() {

        // Returns null for this screen.
        return null;
    }

    public void toBack(View v) {

        onBackPressed();
    }

    public void toLikeOr(View v) {

        // addLikeOr returns 1 when the post became liked, 2 when it became unliked, and any other
        // value on failure. mPost.mIsLike is updated so onBackPressed reports the new state.
        int status = mLikeDao.addLikeOr(mPost);
        if (status == 1) {
            mLikeButton.setBackgroundResource(R.drawable.imgviewer_like);
            GlobalUtil.shortToastYes(this, R.string.success_to_like);
            mPost.mIsLike = true;
        } else if (status == 2) {
            mLikeButton.setBackgroundResource(R.drawable.imgviewer_unlike);
            GlobalUtil.shortToastYes(this, R.string.success_to_unlike);
            mPost.mIsLike = false;
        } else {
            GlobalUtil.shortToast(this, R.string.fail_to_like);
        }
    }

    public void toForward(View v) {

        // The share screen receives the whole post as a serializable extra.
        Intent intent = new Intent(this, SharePostToActivity.class);
        intent.putExtra("com.renretec.mag.extra.post", mPost);
        startActivity(intent);
        overridePendingTransition(R.anim.share_fade_in, R.anim.do_nothing);

    }

    public void toDownload(final View v) {

        // Saving needs external storage; without it the method stops after a toast.
        if (!IOUtils.isSDCardExists()) {
            GlobalUtil.shortToast(this, R.string.no_sdcard);
            return;
        }
        // Uses the gallery's current selection to pick the image to save.
        int position = mViewer.getSelectedItemPosition();
        if (mImages != null && position >= 0 && position <= mImages.length) {
            final String imgId = mImages[mViewer.getSelectedItemPosition()].mId;
            // Files are named by image id in the pictures directory, so an image already saved is
            // found by name and not fetched again.
            final File file = new File(IOUtils.getExternalDirForPictures(), imgId + ".jpg");
            if (file.exists()) {
                GlobalUtil.shortToast(this, R.string.already_downloaded);
                return;
            }
            // The "download" tag makes onPrepareDialog show the downloading message.
            GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "download");
            // The button stays disabled until onPostExecute re-enables it, so repeated taps do not
            // start parallel downloads.
            v.setEnabled(false);
            try {
                // The empty file is created here, on the UI thread, before the background task
                // writes into it.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new AsyncTask<Void, Void, File>() {

                @Override
                protected File doInBackground(Void... params) {

                    Downloader downloader = new Downloader(PostImageActivity.this);
                    // Runs off the UI thread; a null result from downloadFile counts as failure in
                    // onPostExecute.
                    return downloader.downloadFile(ApiRequest.getImageOriginalRequest(imgId), file);
                }

                @Override
                protected void onPostExecute(File file) {

                    // Runs on the UI thread, so the dialog and button can be touched here.
                    GlobalUtil.safeDismissDialog(PostImageActivity.this, DIALOG_WAIT);
                    v.setEnabled(true);
                    if (file != null) {
                        GlobalUtil.shortToastYes(PostImageActivity.this, R.string.success_to_download_img);
                    } else {
                        GlobalUtil.shortToast(PostImageActivity.this, R.string.fail_to_download_img);
                    }
                }
            }.execute();

        } else {
            GlobalUtil.shortToast(this, R.string.fail_to_download_img);
        }
    }

    private void showOrHideMenu() {

        // Each branch starts the slide animation and then sets visibility; the flag flips after
        // either branch.
        if (mIsMenuShowing) {
            mTitleLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.exit_to_top));
            mHScrollView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom));
            mTitleLayout.setVisibility(View.GONE);
            mHScrollView.setVisibility(View.GONE);
        } else {
            mTitleLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_from_top));
            mHScrollView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom));
            mTitleLayout.setVisibility(View.VISIBLE);
            mHScrollView.setVisibility(View.VISIBLE);
        }
        mIsMenuShowing = !mIsMenuShowing;
    }

}
