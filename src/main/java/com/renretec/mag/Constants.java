package com.renretec.mag;

public interface Constants {

	/**
	 * 一级分类ID：美食、乐活、美丽、婚嫁、宝宝、家居、文化
	 */
	public static final String[] CATEGORY_ID_ARRAY = { "a37572e0683988ebb5eb06fa", "72e01b38fceab5ebc5db01fa",
			"1b3888ebc0eac5dbbde000fa", "f836c4e9449fa37572e005fa", "c4e9349ed27472e01b3804fa",
			"349ea37500e11b3888eb07fa", "ebc5db01fa0eac5dbbde02fa" };
}
