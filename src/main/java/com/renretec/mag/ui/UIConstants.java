/*
 * Constants shared by the UI for paging, post-item layouts, a dialog id and image pixel sizes for
 * the ldpi, mdpi and hdpi screen densities. Code can read them by implementing the interface or by
 * naming it. None of the values are computed.
 */
package com.renretec.mag.ui;

import com.renretec.mag.lady.R;

public interface UIConstants {
	
    public static final int DIALOG_WAIT = 167772161;
	
	public static final int CACHE_PAGE  = 3; 

	public static final int PAGE_SIZE = 20;
	
    public static final int POST_LAYOUT_LAST_ITEM_COUNT = 8;
	
	public static final int POST_LAYOUT_LAST_RES_ID = R.layout.item_post_last;

	/**
	 * Two rows matched by index: row 0 holds a number for each layout in row 1, so index 6 pairs 6
	 * with item_post7. Both rows have eight entries and must stay the same length.
	 */
	public static final int[][] POST_LAYOUT_ARRAY  = {{8, 8, 8, 8, 8, 8, 6, 6},
		                                              {R.layout.item_post1,
		                                               R.layout.item_post2, 
		                                               R.layout.item_post3,
		                                               R.layout.item_post4, 
		                                               R.layout.item_post5,
		                                               R.layout.item_post6, 
		                                               R.layout.item_post7, 
		                                               R.layout.item_post8}};
	
	/**
	 * List images are square at each density: 284, 300 and 432 pixels for ldpi, mdpi and hdpi.
	 */
	public static final int LIST_IMAGE_WIDTH_LDPI = 284;
	
	public static final int LIST_IMAGE_HEIGHT_LDPI = 284;
	
	public static final int LIST_IMAGE_WIDTH_MDPI = 300;

	public static final int LIST_IMAGE_HEIGHT_MDPI = 300;

	public static final int LIST_IMAGE_WIDTH_HDPI = 432;
	
	public static final int LIST_IMAGE_HEIGHT_HDPI = 432;

	/**
	 * Content image widths grow with density (320, 480 and 600), while the height stays 1600 at
	 * every density.
	 */
	public static final int CONTENT_IMAGE_WIDTH_LDPI = 320;
	
	public static final int CONTENT_IMAGE_HEIGHT_LDPI = 1600;
	
	public static final int CONTENT_IMAGE_WIDTH_MDPI = 480;
	
	public static final int CONTENT_IMAGE_HEIGHT_MDPI = 1600;
	
	public static final int CONTENT_IMAGE_WIDTH_HDPI = 600;
	
	public static final int CONTENT_IMAGE_HEIGHT_HDPI = 1600;
	
	/**
	 * Header sizes are given only for hdpi and mdpi.
	 */
	public static final int HEADER_IMAGE_SIZE_HDPI = 120;
	
	public static final int HEADER_IMAGE_SIZE_MDPI = 80;
	
}
