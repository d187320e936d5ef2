/*
 * Shows category tags as a horizontal scrolling strip, with a loading view until data arrives, and
 * animates itself in or out through expand and collapse. setData posts work to the scroll view
 * that flattens each category's children into one list, mixing name labels with rows of up to
 * three tags. addTagView then builds a TagAdapter over that list and adds every view it returns to
 * a LinearLayout inside the scroll view. Each tag button carries its row position and slot, so a
 * click resolves back to its Tag and is handed to the OnTagClickListener.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretec.mag.lady.R;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Tag;
import com.renretec.mag.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TagScrollView extends FrameLayout {
    
    private HorizontalScrollView mTagRootView;
    
    private LinearLayout mContainer;
    
    /**
     * Starts false, so the first expand call animates and a collapse before it does nothing.
     */
    private boolean mIsExpand;
    
    /**
     * Flat adapter list holding LabelData headers followed by TagData rows, in category order.
     */
    private ArrayList<Object> mTagList;
    
    /**
     * Categories from the last setData; empty until the posted work runs.
     */
    private ArrayList<Category> mDataList;
    
    private OnTagClickListener mListener;
    
    private Animation mExpandAnim;
    
    private Animation mCollapseAnim;
    
    private String mCategoryId;
    
    private String mTagId;
    
    private View mLoadingView;
    
    public TagScrollView(Context context) {
        this(context, null);
    }
    
    public TagScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TagScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTagScrollView();
    }
    
    private void initTagScrollView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tag_scrollview, this, true);
        
        mTagRootView = (HorizontalScrollView) findViewById(R.id.tag_scroll_root);
        mLoadingView = findViewById(R.id.fullscreen_loading_root);
        
        mExpandAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tag_expand);
        mExpandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
            }
        });
        mCollapseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tag_collapse);
        mCollapseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the space the strip takes in its parent.
                setVisibility(View.INVISIBLE);
            }
        });
        
        mContainer = new LinearLayout(getContext());
        mTagRootView.addView(mContainer);
        
        mTagList = new ArrayList<Object>();
        mDataList = new ArrayList<Category>();
    }
    
    public void collapse() {
        // The flag guard means repeated calls do not restart the animation.
        if (mIsExpand) {
            mIsExpand = false;
            clearAnimation();
            startAnimation(mCollapseAnim);
        }
    }
    
    public void expand() {
        if (!mIsExpand) {
            mIsExpand = true;
            clearAnimation();
            startAnimation(mExpandAnim);
        }
    }
    
    public boolean isExpand() {
        return mIsExpand;
    }
    
    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }
    
    /**
     * Takes effect only when tag views are next rebuilt by setData, because the adapter reads it
     * once in its constructor. setCheckedTag and setOnTagClickListener work the same way.
     */
    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }
    
    public void setCheckedTag(String tagId) {
        mTagId = tagId;
    }
    
    public List<Category> getData() {
        return mDataList;
    }
    
    /**
     * Clears both lists at once, so getData is empty until the posted work runs. A null list
     * leaves them empty and does not touch the existing tag views or the loading view.
     */
    public void setData(final List<Category> categoryList) {
        mTagList.clear();
        mDataList.clear();
        if (categoryList != null) {
            mTagRootView.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared again inside the runnable because several setData calls may be
                    // queued before any runs. Each run starts from empty, so the last one queued
                    // decides what is shown.
                    mTagList.clear();
                    mDataList.clear();
                    mDataList.addAll(categoryList);
                    
                    for (Category category : categoryList) {
                        // Categories that are null or have no children still stay in mDataList but
                        // add no tags.
                        if (category != null && category.mChildren != null) {
                            setupData(category);
                        }
                    }
                    addTagView();
                    
                    mTagRootView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }
    
    /**
     * Same steps as the list version for one category, but a category without children leaves both
     * lists empty and posts nothing.
     */
    public void setData(final Category category) {
        mTagList.clear();
        mDataList.clear();
        if (category != null && category.mChildren != null) {
            mTagRootView.post(new Runnable() {
                @Override
                public void run() {
                    mTagList.clear();
                    mDataList.clear();
                    mDataList.add(category);
                    setupData(category);
                    addTagView();
                    
                    mTagRootView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }
    
    /**
     * For each child that has a tag list, appends a label with the child's name, then its tags in
     * rows of three. Counting from 1 lets i % 3 == 0 close a row after every third tag, and the
     * leftover check adds a short last row: seven tags give rows of 3, 3 and 1. A child whose tag
     * list is empty adds only its label.
     */
    private void setupData(Category category) {
        for (Category cat : category.mChildren) {
            if (cat.mTagList != null) {
                mTagList.add(new LabelData(cat.mName));
                
                int size = cat.mTagList.size();
                
                TagData tagData = null;
                for (int i = 1; i <= size; i++) {
                    Tag tag = cat.mTagList.get(i - 1);
                    
                    if (tagData == null) {
                        tagData = new TagData();
                    }
                    tagData.mTagList.add(tag);
                    if (i % 3 == 0) {
                        mTagList.add(tagData);
                        tagData = null;
                    }
                }
                if (tagData != null) {
                    mTagList.add(tagData);
                }
            }
        }
    }
    
    /**
     * Builds a fresh adapter each time, with the current listener, category id and checked tag id.
     * Old views are removed and each item is requested with a null convertView, so every view is
     * inflated anew.
     */
    private void addTagView() {
        TagAdapter adapter = new TagAdapter(getContext(),
                                            mTagList,
                                            mListener,
                                            mCategoryId,
                                            mTagId);
        mContainer.removeAllViews();
        int size = mTagList.size();
        for (int position = 0; position < size; position++) {
            mContainer.addView(adapter.getView(position, null, mContainer));
        }
        mContainer.requestLayout();
    }
    
    /**
     * Serves only as a view factory over the shared mTagList. setNotifyOnChange(false) stops
     * changes to the list from sending notifications.
     */
    static class TagAdapter extends ArrayAdapter<Object> {
        
        OnTagClickListener mListener;
        
        private int mButtonBackgroundResId;
        
        private int mButtonTextColorResId;
        
        private LayoutInflater mInflater;
        
        private String mCheckedTagId;
        
        public TagAdapter(Context context,
                          List<Object> objects,
                          OnTagClickListener listener,
                          String categoryId,
                          String checkedTagId) {
            super(context, 0, objects);
            setNotifyOnChange(false);
            
            mListener = listener;
            
            // Both resource ids are resolved once from the category id, so every tag button from
            // this adapter shares one look.
            mButtonBackgroundResId = getTagButtonBackgroundResId(categoryId);
            mButtonTextColorResId = getTagButtonTextColorResId(categoryId);
            mInflater = LayoutInflater.from(context);
            
            mCheckedTagId = checkedTagId;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object = getItem(position);
            if (object instanceof LabelData) {
                // A passed-in view is reused only when its root id matches this layout's root;
                // otherwise a new one is inflated.
                if (convertView == null || convertView.getId() != R.id.post_tag_label_root) {
                    convertView = mInflater.inflate(R.layout.item_post_tag_label, null);
                }
                
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(((LabelData) object).mName);
            } else if (object instanceof TagData) {
                if (convertView == null || convertView.getId() != R.id.post_tag_root) {
                    convertView = mInflater.inflate(R.layout.item_post_tag, null);
                }
                
                TextView button1 = (TextView) convertView.findViewById(R.id.tag_button1);
                TextView button2 = (TextView) convertView.findViewById(R.id.tag_button2);
                TextView button3 = (TextView) convertView.findViewById(R.id.tag_button3);
                
                // All three buttons are hidden first, so a short row, e.g. one tag, leaves the
                // other slots invisible but still taking space.
                button1.setVisibility(View.INVISIBLE);
                button2.setVisibility(View.INVISIBLE);
                button3.setVisibility(View.INVISIBLE);
                
                ArrayList<Tag> tagList = ((TagData) object).mTagList;
                int size = tagList.size();
                for (int i = 0; i < size; i++) {
                    TextView button = null;
                    
                    // Only slots 0 to 2 get a button; a fourth tag would leave button null and be
                    // skipped.
                    switch (i) {
                        case 0:
                            button = button1;
                            break;
                        case 1:
                            button = button2;
                            break;
                        case 2:
                            button = button3;
                            break;
                    }
                    
                    if (button != null) {
                        Tag tag = tagList.get(i);
                        
                        button.setText(tag.mName);
                        button.setBackgroundResource(mButtonBackgroundResId);
                        // The text color id names a selector resource, read as a ColorStateList so
                        // the color can follow the button's state.
                        button.setTextColor(getContext().getResources()
                                .getColorStateList(mButtonTextColorResId));
                        button.setVisibility(View.VISIBLE);
                        // The checked tag is shown disabled, which keeps clicks on it from
                        // reaching the listener.
                        if (StringUtil.equals(tag.mId, mCheckedTagId)) {
                            button.setEnabled(false);
                        } else {
                            button.setEnabled(true);
                        }
                        
                        // Position records the row index and slot so the shared click listener can
                        // find the Tag without holding it.
                        Position pos = new Position();
                        pos.mItemPosition = position;
                        pos.mTagIndex = i;
                        button.setTag(pos);
                        button.setOnClickListener(mOnClickListener);
                    }
                }
            }
            return convertView;
        }
        
        private OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Tag is looked up again at click time, so it is whatever the list holds at
                // that index then. A button without a Position, or an adapter without a listener,
                // ignores the click.
                Position pos = (Position) v.getTag();
                if (pos != null && mListener != null) {
                    TagData tagData = (TagData) getItem(pos.mItemPosition);
                    Tag tag = tagData.mTagList.get(pos.mTagIndex);
                    mListener.onClick(tag);
                }
            }
        };
        
        /**
         * Returns the default selector for an empty or whitespace id or for any id outside the six
         * fixed ones; otherwise it returns that id's themed selector.
         */
        private int getTagButtonBackgroundResId(String categoryId) {
            int resId = R.drawable.btn_post_tag_default_selector;
            if (StringUtil.isEmptyOrWhitespace(categoryId)) {
                return resId;
            }
            
            if (categoryId.equals("c4e9349ed27472e01b3804fa")) { // baby
                resId = R.drawable.btn_post_tag_baby_selector;
            } else if (categoryId.equals("1b3888ebc0eac5dbbde000fa")) { // beauty
                resId = R.drawable.btn_post_tag_beauty_selector;
            } else if (categoryId.equals("a37572e0683988ebb5eb06fa")) { // food
                resId = R.drawable.btn_post_tag_food_selector;
            } else if (categoryId.equals("349ea37500e11b3888eb07fa")) { // furniture
                resId = R.drawable.btn_post_tag_furniture_selector;
            } else if (categoryId.equals("72e01b38fceab5ebc5db01fa")) { // happy
                resId = R.drawable.btn_post_tag_happy_selector;
            } else if (categoryId.equals("f836c4e9449fa37572e005fa")) { // marriage
                resId = R.drawable.btn_post_tag_marriage_selector;
            }
            return resId;
        }
        
        /**
         * Uses the same ids, order and fallback as the background lookup, so text color and
         * background always come from the same theme.
         */
        private int getTagButtonTextColorResId(String categoryId) {
            int resId = R.drawable.btn_post_tag_default_text_selector;
            if (StringUtil.isEmptyOrWhitespace(categoryId)) {
                return resId;
            }
            
            if (categoryId.equals("c4e9349ed27472e01b3804fa")) { // baby
                resId = R.drawable.btn_post_tag_baby_text_selector;
            } else if (categoryId.equals("1b3888ebc0eac5dbbde000fa")) { // beauty
                resId = R.drawable.btn_post_tag_beauty_text_selector;
            } else if (categoryId.equals("a37572e0683988ebb5eb06fa")) { // food
                resId = R.drawable.btn_post_tag_food_text_selector;
            } else if (categoryId.equals("349ea37500e11b3888eb07fa")) { // furniture
                resId = R.drawable.btn_post_tag_furniture_text_selector;
            } else if (categoryId.equals("72e01b38fceab5ebc5db01fa")) { // happy
                resId = R.drawable.btn_post_tag_happy_text_selector;
            } else if (categoryId.equals("f836c4e9449fa37572e005fa")) { // marriage
                resId = R.drawable.btn_post_tag_marriage_text_selector;
            }
            return resId;
        }
    }
    
    /**
     * Set as each tag button's view tag: the row's index in the adapter list plus its slot 0 to 2
     * in that row.
     */
    static class Position {
        
        public int mItemPosition;
        
        public int mTagIndex;
    }
    
    /**
     * One row of the strip; setupData fills it with at most three tags.
     */
    static class TagData {
        
        ArrayList<Tag> mTagList = new ArrayList<Tag>();
    }
    
    /**
     * Header entry carrying a child category's name.
     */
    static class LabelData {
        
        String mName;
        
        LabelData(String name) {
            mName = name;
        }
    }
    
    /**
     * Receives the Tag behind a clicked, enabled tag button.
     */
    public interface OnTagClickListener {
        void onClick(Tag tag);
    }
}
