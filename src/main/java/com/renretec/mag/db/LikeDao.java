/*
 * Keeps a local record of liked posts in the SQLite table mag_likes, one row per post id, with the
 * whole Post stored as JSON and rebuilt through ApiResult.getPost on read. Each query or write
 * method opens the database through AbstractDAO, logs any DatabaseException and closes the
 * database (and its cursor, where passed) in finally. On failure a method returns its default
 * value (false, -1, an empty list or null). addLikeOr toggles one like, addLikes upserts many, and
 * the readers return rows newest first by _id or ordered by post_id.
 */
package com.renretec.mag.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.renretec.mag.api.ApiResult;
import com.renretec.mag.model.Post;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LikeDao extends AbstractDAO {
	
	/**
	 * Column names for mag_likes; _ID comes from BaseColumns and gives the insertion order that
	 * the newest-first reads sort on.
	 */
	public interface LikeCol extends BaseColumns {
    	public static final String TABLE_NAME = "mag_likes";
    	public static final String POST_ID = "post_id";
    	public static final String JSON = "json";
    	public static final String EXT_DATA_0 = "ext_data_0";
    	public static final String EXT_DATA_1 = "ext_data_1";
    	public static final String EXT_DATA_2 = "ext_data_2";
    	public static final String USER_ID = "user_id";
	}
	
	
	public LikeDao(Context context) {
		super(context);
	}
	
	/**
	 * True when the table holds at least one row; limit 1 keeps the cursor to a single row.
	 */
	public boolean hasLike() {
		boolean flag = false;
		Cursor c = null;
		try {
			openWritableDB();
			String sql = "select * from mag_likes limit 1";
			c = query(sql, null);
			if ((c == null) || (c.getCount() <= 0))
				return flag;
			flag = true;
		} catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		} finally {
			closeDB(c);
		}
		return flag;
	}
	
	public boolean isLike(String postId) {
		boolean flag = false;
		// A null or empty id returns false without opening the database.
		if((!TextUtils.isEmpty(postId))) {
			Cursor c = null;
			try {
				openWritableDB();
				String sql = "select * from mag_likes where post_id=?";
				c = query(sql, new String[] { postId});
				if ((c == null) || (c.getCount() <= 0))
					return flag;
				flag = true;
			} catch (DatabaseException e) {
				GlobalUtil.logE(getContext(), e.toString(), e);
			} finally {
				closeDB(c);
			}
		}
		return flag;
	}
	
	/**
	 * Toggles a like and returns 2 when an existing row was removed, 1 when a new row was
	 * inserted, and -1 for a null post, an empty id or a DatabaseException.
	 */
	public int addLikeOr(Post post) {
		if((post==null)||(TextUtils.isEmpty(post.mId)))
			return -1;
		Cursor c = null;
		try {
			openWritableDB();
			
			// already liked: remove it
			String sql = "select * from mag_likes where post_id=?";
            c = query(sql, new String[] { post.mId });
            if((c != null) && (c.getCount() > 0)) {
            	// With one bound value this matches post_id=?, so every row carrying that id is
            	// removed; the return still passes through finally, which closes the cursor.
            	delete(LikeCol.TABLE_NAME, "post_id in (?)", new String[] { post.mId });
            	return 2;
            }
            else {
            	// add
            	ContentValues v = new ContentValues();
            	v.put(LikeCol.POST_ID, post.mId);
            	v.put(LikeCol.JSON, JsonUtil.toJson(post));
            	insert(LikeCol.TABLE_NAME, null, v);
            	return 1;
            }
		} catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		} finally {
			closeDB(c);
		}
		return -1;
	}
	
	/**
	 * Upserts each post over one open connection: insert when no row has its id, otherwise
	 * overwrite its JSON. Null posts and empty ids are skipped, and true means the loop finished
	 * without a DatabaseException.
	 */
	public boolean addLikes(List<Post> posts) {
		boolean flag = false;
		if ((posts == null) || (posts.isEmpty()))
			return flag;
		try {
			openWritableDB();
			Iterator<Post> iterator = posts.iterator();
			while (iterator.hasNext()) {
				Post post = iterator.next();
				if ((post == null) || (TextUtils.isEmpty(post.mId)))
					continue;

				ContentValues v = new ContentValues();
				v.put(LikeCol.POST_ID, post.mId);
				v.put(LikeCol.JSON, JsonUtil.toJson(post));
				
				String sql = "select * from mag_likes where post_id=?";
				Cursor c = query(sql, new String[] { post.mId });
				if ((c == null) || (c.getCount() <= 0))
					insert(LikeCol.TABLE_NAME, null, v);
				else 
					update(LikeCol.TABLE_NAME, v, "post_id=?", new String[] { post.mId });
                
				// Each per-post cursor must be closed here because the finally block calls
				// closeDB() without a cursor.
				if(c!=null)
					c.close();
			} // end while
			flag = true;
		} catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		} finally {
			closeDB();
		}
		return flag;
	}

	public boolean updateLike(Post post) {
		boolean flag = false;
		if((post == null)||(TextUtils.isEmpty(post.mId)))
			return flag;
		try {
			openWritableDB();
			ContentValues v = new ContentValues();
			v.put(LikeCol.POST_ID, post.mId);
			v.put(LikeCol.JSON, JsonUtil.toJson(post));
			// The number of updated rows is not checked, so true is returned even when no row has
			// this id.
			update(LikeCol.TABLE_NAME, v, "post_id=?", new String[] { post.mId });
			flag = true;
		} catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		} finally {
			closeDB();
		}
		return flag;
	}
	
	public boolean deleteLikes(String postIds) {
		boolean flag = false;
		try
		{
			openWritableDB();
			// postIds is a comma-separated list and must be non-null; "5,9" gives ids {"5","9"}
			// and the clause post_id in (?,?).
			String[] ids = postIds.split(",");
			flag = delete(LikeCol.TABLE_NAME, "post_id in (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
		} catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		} finally {
			closeDB();
		}
		return flag;
	}
	
	/**
	 * Returns false only when a DatabaseException was caught.
	 */
	public boolean clearLikes() {
		try
		{
			openWritableDB();
			delete(LikeCol.TABLE_NAME, null, null);
		}catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
			return false;
		}finally {
			closeDB();
		}
		return true;
	}
	
	public ArrayList<Post> getAllLikes()
	{
		ArrayList<Post> list = new ArrayList<Post>();
		String sql = "select * from mag_likes order by _id desc";
        Cursor c = null;
        try
        {
        	openReadableDB();
        	c = query(sql, null);
        	while((c!=null) && (c.moveToNext()))
        	{
        		String json = c.getString(c.getColumnIndex(LikeCol.JSON));
                Post post = ApiResult.getPost(json);
                // Every stored row is a like, so the flag is set on each rebuilt post.
                post.mIsLike = true;
                list.add(post);
        	}
        }catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		}finally {
			closeDB(c);
		}
		return list;
	}
	
	public ArrayList<Post> getLikesByPage(int pageNumber, int pageSize) {
		ArrayList<Post> likes = new ArrayList<Post>();
		String sql = "select * from mag_likes order by _id desc limit ?,?";
		Cursor cursor = null;
		try {
			openReadableDB();
			// The count cursor is closed right after reading, since finally only closes the page
			// cursor.
			Cursor countCursor = query("select count(post_id) from mag_likes", null);
			int intCountAll = 0;
			if ((countCursor != null) && (countCursor.moveToFirst())) {
				intCountAll = countCursor.getInt(0);
			}
			if ((countCursor != null) && (!countCursor.isClosed())) {
				countCursor.close();
			}

			// offset counts rows left after skipping pageNumber full pages, with page 0 first;
			// e.g. 25 rows, size 10, page 2 gives offset 5, and page 3 gives -5, which returns an
			// empty list.
			int offset = intCountAll - pageNumber * pageSize;
			if (offset < 1) {
				return likes;
			}
			int limit = offset - pageSize;
			if (limit < 0)
				limit = 0;
			// Binds skip = pageNumber*pageSize and take = min(pageSize, offset); for 25 rows, size
			// 10, page 2 this is skip 20, take 5, the oldest five rows in the descending order.
			cursor = query(sql, new String[] { String.valueOf(intCountAll - offset), String.valueOf(offset - limit) });
			while ((cursor != null) && (cursor.moveToNext())) {
				String json = cursor.getString(cursor.getColumnIndex(LikeCol.JSON));
				Post p = ApiResult.getPost(json);
				p.mIsLike = true;
				likes.add(p);
			}
		} catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		} finally {
			closeDB(cursor);
		}
		return likes;
	}
	
	public ArrayList<String> getAllLikeIdsAsList()
	{
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select * from mag_likes order by post_id desc";
        Cursor c = null;
        try
        {
        	openReadableDB();
        	c = query(sql, null);
        	while((c!=null) && (c.moveToNext()))
        	{
        		String postId = c.getString(c.getColumnIndex(LikeCol.POST_ID));
                list.add(postId);
        	}
        }catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		}finally {
			closeDB(c);
		}
		return list;
	}
	
	public String getAllLikeIdsAsString()
	{
		String sql = "select * from mag_likes order by post_id desc";
        Cursor c = null;
        StringBuffer ids = new StringBuffer();
        try
        {
        	openReadableDB();
        	c = query(sql, null);
        	while((c!=null) && (c.moveToNext()))
        	{
        		String postId = c.getString(c.getColumnIndex(LikeCol.POST_ID));
                ids.append(postId+",");
        	}
        }catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		}finally {
			closeDB(c);
		}
		// Drops the trailing comma, so ids "9" and "5" give "9,5"; an empty table gives an empty
		// string.
		return (ids.length()>0)?ids.substring(0, ids.length()-1):ids.toString();
	}
	
	public Post getLikeById(String id)
	{
		String sql = "select * from mag_likes where post_id=?";
        Cursor c = null;
        try
        {
        	openReadableDB();
        	c = query(sql, new String[]{id});
        	// No matching row returns null; when several rows share the id, the first one in
        	// cursor order is returned.
        	if(c.getCount()<=0)
        		return null;
        	c.moveToNext();
        	String json = c.getString(c.getColumnIndex(LikeCol.JSON));
            Post post = ApiResult.getPost(json);
            post.mIsLike = true;
            return post;
        }catch (DatabaseException e) {
			GlobalUtil.logE(getContext(), e.toString(), e);
		}finally {
			closeDB(c);
		}
		return null;
	}
}
