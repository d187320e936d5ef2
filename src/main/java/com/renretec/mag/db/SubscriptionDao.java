/*
 * Stores subscribed tags in one SQLite table, where each row ties a tag id and name to a parent id
 * and name and to a grand id, forming a three-level tree of grand, parent and tag. Most methods
 * open the database through the inherited AbstractDAO helpers, run one query or write, and close
 * it in a finally block, so they share no state beyond the table and need no call order. Writes
 * report a caught DatabaseException as false, while reads return whatever rows were collected
 * before it. getMiddleCategoryById and getAllCategories rebuild the tree as Category objects by
 * chaining the grand, parent and tag queries, and SubscriptionGrand maps category ids to drawable
 * and color resources.
 */
package com.renretec.mag.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.renretec.mag.Constants;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.model.Tag;
import com.renretec.mag.util.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionDao extends AbstractDAO{

	private static final String TAG = SubscriptionDao.class
			.getSimpleName();

	public SubscriptionDao(Context context) {
		super(context);
	}

	/**
	 * Column names of the subscription table; the add methods look rows up by TAG_ID before
	 * choosing update or insert, so TAG_ID acts as the logical key even though _ID is the row id.
	 */
	public interface SubscriptionCol extends BaseColumns{
		public static final String TABLE_NAME = "mag_subscription";

		public static final String GRAND_ID = "grand_id";
		public static final String PARENT_ID = "parent_id";
		
				public static final String TAG_ID = "tag_id";
		public static final String TAG_NAME = "tag_name";
		
		public static final String PARENT_NAME = "parent_name";
		
		public static final String EXT_DATA_0 = "ext_data_0";
		public static final String EXT_DATA_1 = "ext_data_1";
		public static final String EXT_DATA_2 = "ext_data_2";

	}

	/**
	 * Non-static inner class, so it can only be created through an existing SubscriptionDao
	 * instance, as dao.new SubscriptionGrand(); each instance fills its own maps in the
	 * constructor.
	 */
	public class SubscriptionGrand {
		public final Map<String, Integer> TAG_TEXT_COLOR_MAP = new HashMap<String, Integer>();
		public final Map<String, Integer> TAG_BG_MAP = new HashMap<String, Integer>();
		public final Map<String, Integer> GRAND_ICON_MAP = new HashMap<String, Integer>();
		public final Map<String,Integer> SUBS_ITEM_BG_MAP = new HashMap<String,Integer>();
	    public final Map<String,Integer> SUBS_ITEM_ICON_MAP = new HashMap<String,Integer>();
	    public final Set<String> DEFAULT_SUBS_IDS = new HashSet<String>();

		/**
		 * The five resource arrays are parallel: position i in every array belongs to the category
		 * id at Constants.CATEGORY_ID_ARRAY[i], so reordering one array without the others
		 * mismatches icons, colors and backgrounds.
		 */
		private final int[] TEMP_DATA_TAG_ICON = {
				R.drawable.msubs_food, R.drawable.msubs_happy,
				R.drawable.msubs_beauty, R.drawable.msubs_marriage,
				R.drawable.msubs_baby, R.drawable.msubs_home,R.drawable.msubs_wenhua};

		private final int[]TEMP_DATA_TAG_TEXT = {
				R.color.msubs_food,R.color.msubs_happy,R.color.msubs_beauty,R.color.msubs_marriage,R.color.msubs_baby
				,R.color.msubs_home,R.color.msubs_wenhua};
		
		private final int[] TEMP_DATA_TAG_BG = { R.drawable.btn_msubs_food_selector,
				R.drawable.btn_msubs_happy_selector,
				R.drawable.btn_msubs_beauty_selector,
				R.drawable.btn_msubs_marriage_selector,
				R.drawable.btn_msubs_baby_selector,
				R.drawable.btn_msubs_home_selector,
				R.drawable.btn_msubs_civilization_selector };
		private int[] SUBS_ITEM_BG = {R.color.menu_food, R.color.menu_happy, R.color.menu_beauty,
         R.color.menu_marriage, R.color.menu_baby,R.color.menu_furniture,R.color.menu_wenhua};
		
		private int[] SUBS_ITEM_ICON = {R.drawable.ic_subs_food, R.drawable.ic_subs_happy,
         R.drawable.ic_subs_beauty, R.drawable.ic_subs_marriage, R.drawable.ic_subs_baby
         ,R.drawable.ic_subs_home,R.drawable.ic_subs_wenhua};

		public SubscriptionGrand() {
			// Each category id at index i is paired with the i-th entry of every array; for
			// example, CATEGORY_ID_ARRAY[2] gets msubs_beauty, the msubs_beauty color,
			// btn_msubs_beauty_selector, menu_beauty and ic_subs_beauty. The arrays hold seven
			// entries, so CATEGORY_ID_ARRAY must not be longer or the lookup throws
			// ArrayIndexOutOfBoundsException.
			for(int i = 0;i < Constants.CATEGORY_ID_ARRAY.length;i++){
				GRAND_ICON_MAP.put(Constants.CATEGORY_ID_ARRAY[i], TEMP_DATA_TAG_ICON[i]);
				TAG_TEXT_COLOR_MAP.put(Constants.CATEGORY_ID_ARRAY[i], TEMP_DATA_TAG_TEXT[i]);
				TAG_BG_MAP.put(Constants.CATEGORY_ID_ARRAY[i], TEMP_DATA_TAG_BG[i]);
				SUBS_ITEM_BG_MAP.put(Constants.CATEGORY_ID_ARRAY[i], SUBS_ITEM_BG[i]);
				SUBS_ITEM_ICON_MAP.put(Constants.CATEGORY_ID_ARRAY[i], SUBS_ITEM_ICON[i]);
				}
			// Seeds a fixed set of four subscription ids; being a HashSet, adding the same id
			// again would not create a second entry.
			DEFAULT_SUBS_IDS.add("eeeeb752100deb13bddec7fa");
			DEFAULT_SUBS_IDS.add("8ce5b86ac6333710a13de2fa");
			DEFAULT_SUBS_IDS.add("396c723f05ddf536a31feafa");
			DEFAULT_SUBS_IDS.add("fa0fb33ba8e20d475ae4e5fa");
			
		}
	}

	/**
	 * Returns true when the table holds at least one row, and false when it is empty or a
	 * DatabaseException is caught.
	 */
	public boolean hasSubscription() {
		boolean hasSubscription = false;
		Cursor cursor = null;
		try {
			openWritableDB();
			String sql = "select count(*) from " + SubscriptionCol.TABLE_NAME;
			cursor = query(sql, null);
			// count(*) yields a single row, so column 0 holds the row count; the else branch only
			// releases a cursor that came back without rows and nulls it before closeDB sees it.
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				hasSubscription = cursor.getInt(0) > 0 ? true : false;
			} else {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		} catch (DatabaseException e) {
			hasSubscription = false;
		} finally {
			closeDB(cursor);
		}

		return hasSubscription;
	}

	/**
	 * Same count query narrowed to one tag id, so it answers whether that tag is stored; failures
	 * are logged through GlobalUtil and reported as false.
	 */
	public boolean hasSubscriptionByTagId(String tagId) {
		boolean isSubscription = false;
		Cursor cursor = null;
		try {
			openWritableDB();
			String sql = "select count(*) from " + SubscriptionCol.TABLE_NAME
					+ " where " + SubscriptionCol.TAG_ID + "=?";
			cursor = query(sql, new String[] { tagId });
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				isSubscription = cursor.getInt(0) > 0 ? true : false;
			} else {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
			
		} catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), "", e);
			isSubscription = false;
		} finally {
			closeDB(cursor);
		}

		return isSubscription;
	}

	/**
	 * Upserts one subscription keyed by its tag id: an existing row with that TAG_ID is
	 * overwritten, otherwise a new row is inserted. For example, adding mId "x" twice leaves one
	 * row holding the second call's names. A null sub or an empty mId returns false without
	 * opening the database.
	 */
	public boolean addSubscription(Subscription sub) {
		boolean isSuccess = true;
		if (sub != null && !TextUtils.isEmpty(sub.mId)) {
			Cursor cursor = null;
			try {
				openWritableDB();
				ContentValues contentValues = new ContentValues();
				contentValues.put(SubscriptionCol.GRAND_ID, sub.mGrandId);
				contentValues.put(SubscriptionCol.PARENT_ID, sub.mParentId);
				contentValues.put(SubscriptionCol.TAG_ID, sub.mId);

				contentValues.put(SubscriptionCol.TAG_NAME, sub.mName);
				contentValues.put(SubscriptionCol.PARENT_NAME,sub.mParentName);

				// This select only decides between update and insert; its rows are never read.
				String sql = "select * from " + SubscriptionCol.TABLE_NAME
						+ " where " + SubscriptionCol.TAG_ID + "=?";
				cursor = query(sql, new String[] { sub.mId });
				if (null != cursor && cursor.getCount() > 0) {
					update(SubscriptionCol.TABLE_NAME, contentValues,
							SubscriptionCol.TAG_ID + "=?",
							new String[] { sub.mId });
				} else {
					insert(SubscriptionCol.TABLE_NAME, null, contentValues);
				}
				// Closing and nulling the cursor here means the finally block passes null to
				// closeDB, so the cursor is not released twice.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (DatabaseException e) {
				isSuccess = false;
			} finally {
				closeDB(cursor);
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Batch form of addSubscription, run under one open and one close of the database. A null or
	 * empty list returns false. The loop stops at the first DatabaseException, and elements
	 * written before it remain in the table.
	 */
	public boolean addSubscriptions(List<Subscription> subs) {
		boolean isSuccess = true;
		if (subs != null && !subs.isEmpty()) {
			try {
				openWritableDB();
				for (Subscription sub : subs) {
					ContentValues contentValues = new ContentValues();
				contentValues.put(SubscriptionCol.GRAND_ID, sub.mGrandId);
				contentValues.put(SubscriptionCol.PARENT_ID, sub.mParentId);
				contentValues.put(SubscriptionCol.TAG_ID, sub.mId);
				contentValues.put(SubscriptionCol.TAG_NAME, sub.mName);
				contentValues.put(SubscriptionCol.PARENT_NAME,sub.mParentName);

					String sql = "select * from " + SubscriptionCol.TABLE_NAME
							+ " where " + SubscriptionCol.TAG_ID + "=?";
					Cursor cursor = null;
					cursor = query(sql, new String[] { sub.mId });
					if (null != cursor && cursor.getCount() > 0) {
						update(SubscriptionCol.TABLE_NAME, contentValues,
								SubscriptionCol.TAG_ID + "=?",
								new String[] { sub.mId });
					} else {
						insert(SubscriptionCol.TABLE_NAME, null, contentValues);
					}
					// Each iteration's cursor is closed inside the loop because the finally block
					// calls closeDB() without a cursor.
					if (cursor != null) {
						cursor.close();
					}
				}

			} catch (DatabaseException e) {
				isSuccess = false;
			} finally {
				closeDB();
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Rewrites all five columns of the rows whose TAG_ID equals sub.mId and never inserts. It
	 * returns true whenever no exception is caught, even if no row matched.
	 */
	public boolean updateSubscription(Subscription sub) {
		boolean isSuccess = true;
		try {
			openWritableDB();
			ContentValues contentValues = new ContentValues();
			contentValues.put(SubscriptionCol.GRAND_ID, sub.mGrandId);
			contentValues.put(SubscriptionCol.PARENT_ID, sub.mParentId);
			contentValues.put(SubscriptionCol.TAG_ID, sub.mId);
			contentValues.put(SubscriptionCol.TAG_NAME, sub.mName);
			contentValues.put(SubscriptionCol.PARENT_NAME,sub.mParentName);
			update(SubscriptionCol.TABLE_NAME, contentValues, SubscriptionCol.TAG_ID
					+ "=?", new String[] { sub.mId });

		} catch (DatabaseException e) {
			isSuccess = false;
		} finally {
			closeDB();
		}
		return isSuccess;
	}

	/**
	 * Adds one TAG_ID=? clause per id through SqlSelection, each with its own parameter; for
	 * ["a","b"] that gives two clauses with parameters a and b. The result is whatever delete
	 * reports for the combined selection.
	 */
	public boolean deleteSubscriptions(List<String> id) {
		boolean isSuccess = true;
		SqlSelection sqlSelection = new SqlSelection();
		for (String tagId : id) {
			sqlSelection.appendOrClause(SubscriptionCol.TAG_ID + "=?",
					new String[] { tagId });
		}
		try {
			openWritableDB();
			isSuccess = delete(SubscriptionCol.TABLE_NAME,
					sqlSelection.getSelection(), sqlSelection.getParameters());
		} catch (DatabaseException e) {
			isSuccess = false;
		} finally {
			closeDB();
		}
		return isSuccess;
	}

	/**
	 * Single-id form of deleteSubscriptions, built with the same SqlSelection so the selection and
	 * parameters match the list version.
	 */
	public boolean deleteSubscriptionsByTagId(String id) {
		boolean isSuccess = true;
		SqlSelection sqlSelection = new SqlSelection();
		sqlSelection.appendOrClause(SubscriptionCol.TAG_ID + "=?",
				new String[] { id });
		try {
			openWritableDB();
			isSuccess = delete(SubscriptionCol.TABLE_NAME,
					sqlSelection.getSelection(), sqlSelection.getParameters());
		} catch (DatabaseException e) {
			isSuccess = false;
		} finally {
			closeDB();
		}
		return isSuccess;
	}

	/**
	 * A null where clause makes delete remove every row; its result is ignored, so this returns
	 * true unless a DatabaseException is caught.
	 */
	public boolean clearSubscriptions() {
		boolean isSuccess = true;

		try {
			openWritableDB();
			delete(SubscriptionCol.TABLE_NAME, null, null);
		} catch (DatabaseException e) {
			isSuccess = false;
		} finally {
			closeDB();
		}
		return isSuccess;
	}

	/**
	 * Returns every row ordered by grand id, then parent id, so rows of the same grand and parent
	 * come out adjacent. After an exception, the rows read so far are returned.
	 */
	public ArrayList<Subscription> getAllSubscriptions() {
		ArrayList<Subscription> subs = new ArrayList<Subscription>();
		Cursor cursor = null;
		String sql = "select * from " + SubscriptionCol.TABLE_NAME
				+ " order by " + SubscriptionCol.GRAND_ID + ", " + SubscriptionCol.PARENT_ID;
		try {
			openReadableDB();
			cursor = query(sql, null);
			cursor.getCount();
			while (null != cursor && cursor.moveToNext()) {
				// The Subscription constructor takes grand id, parent id, tag id, parent name and
				// tag name in that order, which is not the column order of the table.
				Subscription sub = new Subscription(
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.GRAND_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.PARENT_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_ID)),
								cursor.getString(cursor
										.getColumnIndex(SubscriptionCol.PARENT_NAME)),
								cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_NAME)));
				subs.add(sub);
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return subs;

	}
	public ArrayList<Subscription> getAllMiddleSubs() {
		ArrayList<Subscription> subs = new ArrayList<Subscription>();
		Cursor cursor = null;
		// Grouping by PARENT_ID yields one row per parent; the extra count column is never read.
		// In SQLite, the other selected columns come from one row of each group, so the tag id and
		// name of each result belong to a single tag of that parent.
		String sql = "select *, count(distinct " + SubscriptionCol.PARENT_ID 
				+ ") from " + SubscriptionCol.TABLE_NAME
				+ " group by " + SubscriptionCol.PARENT_ID
				+ " order by " + SubscriptionCol.GRAND_ID
				+ ", " + SubscriptionCol.PARENT_ID;
		try {
			openReadableDB();
			
			cursor = query(sql, null);
			while (null != cursor && cursor.moveToNext()) {
				Subscription sub = new Subscription(
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.GRAND_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.PARENT_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_ID)),
								cursor.getString(cursor
										.getColumnIndex(SubscriptionCol.PARENT_NAME)),
								cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_NAME)));
				subs.add(sub);
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return subs;

	}

	public ArrayList<Subscription> getAllMiddleSubsByGrandId(String grandId) {
		ArrayList<Subscription> subs = new ArrayList<Subscription>();
		Cursor cursor = null;
		// One row per parent under the given grand id. Without an aggregate, SQLite fills the
		// other columns from one row of each group, and getAllCategories only reads mParentId from
		// these results.
		String sql = "select * from " + SubscriptionCol.TABLE_NAME
				+ " where " + SubscriptionCol.GRAND_ID + "=?"
				+ " group by " + SubscriptionCol.PARENT_ID
				+ " order by " + SubscriptionCol.GRAND_ID
				+ ", " + SubscriptionCol.PARENT_ID;
		try {
			openReadableDB();
			System.out.println("===="+grandId);
			cursor = query(sql, new String[]{grandId});
			while (null != cursor && cursor.moveToNext()) {
				Subscription sub = new Subscription(
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.GRAND_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.PARENT_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_ID)),
								cursor.getString(cursor
										.getColumnIndex(SubscriptionCol.PARENT_NAME)),
								cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_NAME)));
				subs.add(sub);
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return subs;

	}

	public ArrayList<Subscription> getAllThirdSubs() {
		ArrayList<Subscription> subs = new ArrayList<Subscription>();
		Cursor cursor = null;
		// Grouping by TAG_ID returns one row per distinct tag id, so duplicate rows for a tag
		// collapse into one, ordered by _ID; the count column is not read.
		String sql = "select *, count(*) from " + SubscriptionCol.TABLE_NAME
				+ " group by " + SubscriptionCol.TAG_ID
				+ " order by " + SubscriptionCol._ID;
		try {
			openReadableDB();
			
			cursor = query(sql, null);
			while (null != cursor && cursor.moveToNext()) {
				Subscription sub = new Subscription(
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.GRAND_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.PARENT_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_ID)),
								cursor.getString(cursor
										.getColumnIndex(SubscriptionCol.PARENT_NAME)),
								cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_NAME)));
				subs.add(sub);
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return subs;

	}

	/**
	 * Collects TAG_ID from every row in grand-then-parent order; repeated tag ids in the table
	 * appear repeatedly here.
	 */
	public ArrayList<String> getAllSubscriptionIds() {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = null;
		String sql = "select * from " + SubscriptionCol.TABLE_NAME
				+ " order by " + SubscriptionCol.GRAND_ID + ", " + SubscriptionCol.PARENT_ID;
		try {
			openReadableDB();
			cursor = query(sql, null);
			while (null != cursor && cursor.moveToNext()) {
				ids.add(cursor.getString(cursor
						.getColumnIndex(SubscriptionCol.TAG_ID)));
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return ids;

	}

	/**
	 * Array form of getAllSubscriptionIds; it yields an empty array when there are no rows or the
	 * query fails.
	 */
	public String[] getAllSubsIdsAsStringArray() {
		return getAllSubscriptionIds().toArray(new String[] {});

	}

	// 根据父ID获取子标签
	public List<Subscription> getSubscriptionByParentId(String parentId) {
		List<Subscription> subs = new ArrayList<Subscription>();
		Cursor cursor = null;
		// Ordered by TAG_ID as text. getMiddleCategoryById and getAllCategories take the parent
		// and grand fields from the first element, since all rows share the same PARENT_ID.
		String sql = "select * from " + SubscriptionCol.TABLE_NAME
				+ " where " + SubscriptionCol.PARENT_ID + "=?"+" order by "+SubscriptionCol.TAG_ID;
		String[] selectionArgs = new String[] { parentId };
		try {
			openReadableDB();
			cursor = query(sql, selectionArgs);
			while (null != cursor && cursor.moveToNext()) {
				Subscription sub = new Subscription(
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.GRAND_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.PARENT_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_ID)),
								cursor.getString(cursor
										.getColumnIndex(SubscriptionCol.PARENT_NAME)),
								cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_NAME)));
				subs.add(sub);
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return subs;
	}
	
	public ArrayList<String> getAllSubIdsByParentId(String parentId){
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = null;
		// Only TAG_ID is selected, so each row's value is read from column index 0.
		String sql = "select " + SubscriptionCol.TAG_ID + " from " + SubscriptionCol.TABLE_NAME
				+ " where " + SubscriptionCol.PARENT_ID + "=?";
		try {
			openReadableDB();
			cursor = query(sql,  new String[]{parentId});
			while (null != cursor && cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return ids;
	}
	
	/**
	 * Array form of getAllSubIdsByParentId, with an empty array when nothing matches.
	 */
	public String[] getSubsIdsByParentIdAsStringArray(String parentId){
		return getAllSubIdsByParentId(parentId).toArray(new String[] {});
		
	}

	// 根据tagID获取标签
	public Subscription getSubscriptionById(String tagId) {
		// Only the first matching row is used when several share the tag id; returns null when
		// none match or a DatabaseException is caught.
		Subscription sub = null;
		Cursor cursor = null;
		String sql = "select * from " + SubscriptionCol.TABLE_NAME
				+ " where " + SubscriptionCol.TAG_ID + "=?";
		String[] selectionArgs = new String[] { tagId };
		try {
			openReadableDB();
			cursor = query(sql, selectionArgs);
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				sub = new Subscription(
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.GRAND_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.PARENT_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.TAG_ID)),
						cursor.getString(cursor
								.getColumnIndex(SubscriptionCol.PARENT_NAME)),
								cursor.getString(cursor
										.getColumnIndex(SubscriptionCol.TAG_NAME)));
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return sub;
	}

	/**
	 * Builds a Category tree for one parent id, or for every stored grand when the id is null or
	 * empty. For parent P under grand G with tags T1 and T2, the result is [Category G with child
	 * Category P, named by its parent name and holding tags T1 and T2].
	 */
	public List<Category> getMiddleCategoryById(String middleCategoryId) {
		List<Category> categories = new ArrayList<Category>();
		if (TextUtils.isEmpty(middleCategoryId)) {
			categories = getAllCategories();
		} else {
			Category middleCategory = new Category();
			Category bottomCategory = new Category();
			Subscription sub;
			List<Subscription> tList = getSubscriptionByParentId(middleCategoryId);
			// When no rows have this parent id, the wrapper category keeps its default mId and
			// still gets one empty child, so the list always holds exactly one element in this
			// branch.
			if(tList != null && !tList.isEmpty()){
				sub = tList.get(0);
				middleCategory.mId = sub.mGrandId;
				bottomCategory.mId = sub.mParentId;
				bottomCategory.mName = sub.mParentName;
				bottomCategory.mTagList = new ArrayList<Tag>();
				for (Subscription tagSub : tList) {
					Tag t = new Tag();
					t.mId = tagSub.mId;
					t.mName = tagSub.mName;
					bottomCategory.mTagList.add(t);
				}
			}
			
			middleCategory.mChildren = new ArrayList<Category>();
			middleCategory.mChildren.add(bottomCategory);
			
			categories.add(middleCategory);
			
		}
		return categories;
	}
	
	/**
	 * Walks the tree with one query per level: the distinct grand ids, then one row per parent of
	 * each grand, then all tags of each parent. With 2 grands and 3 parents in total, that is 1 +
	 * 2 + 3 = 6 queries, each opening and closing the database.
	 */
	private List<Category> getAllCategories(){
		List<Category> categories = new ArrayList<Category>();
		Category category;
		Category bottomCategory;
		Subscription sub;
		
		String[] firstIds = getAllTopSubsIdsAsStringArray();
		if(firstIds != null && firstIds.length > 0){
			for(String firstId : firstIds){
				category = new Category();
				List<Subscription> pList = getAllMiddleSubsByGrandId(firstId);
				if(pList != null && !pList.isEmpty()){
					sub = pList.get(0);
					// Only mId and mChildren are set on the top category; no name column exists
					// for the grand level.
					category.mId = sub.mGrandId;
					category.mChildren = new ArrayList<Category>();
					for(Subscription pSub : pList){
						bottomCategory = new Category();
						List<Subscription> tList = getSubscriptionByParentId(pSub.mParentId);
						if(tList != null && !tList.isEmpty()){
							sub = tList.get(0);
							bottomCategory.mId = sub.mParentId;
							bottomCategory.mName = sub.mParentName;
							bottomCategory.mTagList = new ArrayList<Tag>();
							for (Subscription tagSub : tList) {
								Tag t = new Tag();
								t.mId = tagSub.mId;
								t.mName = tagSub.mName;
								bottomCategory.mTagList.add(t);
							}
						}
						// The child is added even when its tag query returns nothing, leaving a
						// Category with no id, name or tag list.
						category.mChildren.add(bottomCategory);
					}
					categories.add(category);
				} 
			}
		}
		return categories;
		
	}

	private List<String> getAllTopSubsIds() {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = null;
		// Distinct grand ids give the top level of the tree that getAllCategories walks.
		String sql = "select distinct " + SubscriptionCol.GRAND_ID
				+ " from " + SubscriptionCol.TABLE_NAME
				+ " order by " + SubscriptionCol.GRAND_ID + "," + SubscriptionCol.PARENT_ID;
		try {
			openReadableDB();
			cursor = query(sql, null);
			while (null != cursor && cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}

		} catch (DatabaseException e) {

		} finally {
			closeDB(cursor);
		}
		return ids;
	}

	/**
	 * Linear scan that returns true at the first cached entry whose tag id equals sub.mId. sub.mId
	 * and cachedSubs must be non-null, since equals and size are called on them directly.
	 */
	public boolean isTagIdEqual(Subscription sub,
			List<Subscription> cachedSubs) {
		boolean isEqual = false;
		Subscription cursub = null;
		for (int i = 0; i < cachedSubs.size(); i++) {
			cursub = cachedSubs.get(i);
			if (sub.mId.equals(cursub.mId)) {
				isEqual = true;
				break;
			}
		}
		return isEqual;
	}
	
	/**
	 * Array form of getAllTopSubsIds, used by getAllCategories to iterate the grand ids.
	 */
	private String[] getAllTopSubsIdsAsStringArray(){
		return getAllTopSubsIds().toArray(new String[]{});
	}

}
