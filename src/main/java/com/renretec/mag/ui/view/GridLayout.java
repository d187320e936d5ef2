/*
 * Places children on a rows-by-columns grid, with each child covering a block of cells set by its
 * LayoutParams spans, and can animate a vertical scroll by a fixed dimension. onMeasure derives
 * one cell size from the offered size minus padding and gaps, then measures each non-gone child
 * exactly to its span. onLayout rebuilds an occupancy matrix, puts each child in child order into
 * the first free block that fits, marks those cells, and then drops the matrix. startToUp and
 * startToDown hand a signed distance to an inner Runnable that steps a Scroller each frame and
 * applies the change with scrollBy.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.renretec.mag.lady.R;

import java.lang.reflect.Array;

/**
 * 图文块式布局，将子view依次放入第一个能容纳它的空闲格子中.<br/>
 * <br/>
 * 1. 允许添加多个view，并允许每个view占据多行多列<br/>
 * <br/>
 * 使用说明：<br/>
 * 1. Grid每个子view的大小使用LayoutParams定义，即 android:layout_row="2" android:layout_column="3" <br/>
 * 来表示该view占据2行3列<br/>
 * 
 */
public final class GridLayout extends ViewGroup {
	// 子view的宽度
	private int mChildWidth = 0;
	
	// 子view的高度
	private int mChildHeight = 0;
	
	// 布局列数
	private int mColumns = 0;
	
	// 布局行数
	private int mRows = 0;
	
	// 子view之间的垂直间隔
	private int mVerticalSpace = 0;
	
	// 子view之间的水平间隔
	private int mHorizontalSpace = 0;
	
	// layout过程中使用
	// 如果要动态加view，就不允许动用这个,只在layout过程中有效
	private int[][] mMatrix;
	
	public static final int FULL_BLOCK = 1;
	public static final int EMPTY_BLOCK = -1;
	
	// FOR SCROLLER
	private MyScroller mScroller;
	
	// 切换实现
	private boolean isDown;
	
	/**
	 * Scroll length in pixels for one startToUp or startToDown call, read from a dimension
	 * resource in initGridLayout.
	 */
	private int distance;
	
	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGridLayout(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// The matrix is rebuilt on every layout pass, so placement depends only on the current
		// child order, spans and visibility, never on earlier passes.
		resetBoard();
		for (int i = 0; i < count; i++) {
			View c = getChildAt(i);
			if (c.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) c.getLayoutParams();
				// 找到第一个能放下该子view的空闲区域
				Point pointCoords = findEmptyPiece(lp.row, lp.column);
				// When no free block fits the span, for example a 2-column child in a 1-column
				// grid or any child once the grid is full, c.layout is not called for it in this
				// pass.
				if (pointCoords != null) {
					// Cell x is a column index, so with no padding, cell width 233 and gap 10,
					// column 1 starts at 10*1 + 233*1 = 243; the same rule applied to rows gives
					// the top.
					int childLeft = getPaddingLeft() + mHorizontalSpace*pointCoords.x + mChildWidth*pointCoords.x;
					int childTop = getPaddingTop() + mVerticalSpace*pointCoords.y + mChildHeight*pointCoords.y;
					int childRight = childLeft+(mChildWidth*lp.column) + (mHorizontalSpace*(lp.column-1));
					int childBottom = childTop+(mChildHeight*lp.row) + (mVerticalSpace*(lp.row-1));
					c.layout(childLeft, childTop, childRight, childBottom);
					// Marking the cells after placing keeps later children from overlapping this
					// one; Point x is the column and y the row, while addPiece takes the row
					// first.
					addPiece(pointCoords.y, pointCoords.x, lp.row, lp.column);
			    }
			}
		}
		// With the matrix released here, findEmptyPiece, willFit and addPiece can only run inside
		// onLayout.
		deleteBoard();
	}
	
	public GridLayout(Context context) {
		this(context, null);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Initialize the control
	 * @param context
	 * @param attrs
	 */
	private void initGridLayout(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.GridLayout);
		// Columns and rows default to 1; onMeasure divides by both, so they must stay at least 1.
		mColumns = ta.getInteger(R.styleable.GridLayout_columns, 1);
		mRows = ta.getInteger(R.styleable.GridLayout_rows, 1);
		mVerticalSpace = ta.getDimensionPixelOffset(R.styleable.GridLayout_vertical_space, 0);
		mHorizontalSpace = ta.getDimensionPixelOffset(R.styleable.GridLayout_horizontal_space, 0);
		ta.recycle();
		
		mScroller = new MyScroller(context);
		distance = context.getResources().getDimensionPixelSize(R.dimen.tag_root_post_list_height);
	}
	
	private void resetBoard() {
		int[] a = new int[]{mRows, mColumns};
		mMatrix  = (int[][]) Array.newInstance(int.class, a);
		for(int i = 0; i < mRows; i++){
			for(int j = 0; j < mColumns; j++){
				mMatrix[i][j] = EMPTY_BLOCK;
			}
		}
	}
	
	private void deleteBoard() {
		mMatrix = null;
	}
	
	public int getColumns() {
		return mColumns;
	}

	public void setColumns(int mColumns) {
		this.mColumns = mColumns;
	}

	public int getRows() {
		return mRows;
	}

	public void setRows(int mRows) {
		this.mRows = mRows;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Integer division: width 720, 3 columns, gap 10 and no padding give (720 - 20) / 3 = 233,
		// and the leftover pixel stays unused at the right edge.
		mChildWidth = (width - (mColumns-1)*mHorizontalSpace - getPaddingLeft() - getPaddingRight()) / mColumns;
		mChildHeight = (height - (mRows-1)*mVerticalSpace - getPaddingTop() - getPaddingBottom()) / mRows;
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View c = getChildAt(i);
			if (c.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) c.getLayoutParams();
				// A child spanning n cells also covers the n - 1 gaps between them, so 2 columns
				// of 233 with gap 10 measure 476 wide.
				int childWidth = mChildWidth * lp.column + mHorizontalSpace*(lp.column-1);
				int childHeight = mChildHeight * lp.row + mVerticalSpace*(lp.row-1);
				int measuredWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
				int measuredHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
				c.measure(measuredWidth, measuredHeight);
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
	
	/**
	 * Scans row by row, left to right, and returns the first empty cell whose block fits as
	 * Point(column, row), so children fill the topmost rows first; null means nothing fits.
	 */
	private Point findEmptyPiece(int row, int column) {
		for (int i = 0; i < mRows; i++) {
			for (int j = 0; j < mColumns; j++) {
				if (mMatrix[i][j] == EMPTY_BLOCK) {
					boolean isRegion = willFit(i, j, row, column);
					if (isRegion) {
						return new Point(j, i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * A block fits only if every cell it covers lies inside the grid and is still empty; any cell
	 * past the last row or column rejects it.
	 */
	private boolean willFit(int posY, int posX, int row, int column) {
		for (int i = posY; i < posY + row; i++) {
			for (int j = posX; j < posX + column; j++) {
				if (i >= 0 && i < mRows && j >= 0 && j < mColumns) {
					if (mMatrix[i][j] != EMPTY_BLOCK) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		
		return true;
	}

	private void addPiece(int posY, int posX, int row, int column) {
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < column; j++) {
				mMatrix[posY + i][posX + j] = FULL_BLOCK;
			}
		}
	}
	
	/**
	 * The Scroller runs toward -distance and MyScroller scrolls by the negative of each step, so
	 * over 400 ms the vertical scroll offset rises by distance in total.
	 */
	public void startToUp() {
		isDown = false;
		mScroller.startUsingDistance(-distance, 400);
	}

	public void startToDown() {
		isDown = true;
		mScroller.startUsingDistance(distance, 400);
	}
	
	public boolean isDown() {
	    return isDown;
	}
	
	/**
	 * User define layout
	 * 
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public int row;
		public int column;

		public LayoutParams(int width, int height) {
			super(width, height);

			this.row = 1;
			this.column = 1;
		}

		public LayoutParams(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
					R.styleable.GridLayout_Layout);

			this.row = typedArray.getInt(R.styleable.GridLayout_Layout_layout_row, 1);
			this.column = typedArray.getInt(R.styleable.GridLayout_Layout_layout_column,
					1);
			typedArray.recycle();
		}
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}
	
	// scroll animation
	
	private class MyScroller implements Runnable {

		private Scroller mScroller;

		/**
		 * Scroller position at the previous frame; each frame scrolls by the change since then, so
		 * the steps add up to the whole distance.
		 */
		private int mLastX;

		public MyScroller(Context context) {
			mScroller = new Scroller(context);
		}

		public void startUsingDistance(int distance, int durationMillis) {
			// A zero distance becomes -1 so the animation always has some length.
			if (distance == 0)
				distance--;
			// Removes a frame still queued from an earlier animation before restarting, so two
			// runs never step the offset at once.
			removeCallbacks(this);
			mLastX = 0;
			mScroller.startScroll(0, 0, distance, 0, durationMillis);
			post(this);
		}


		public void run() {
			boolean running = mScroller.computeScrollOffset();
			int scrollX = mScroller.getCurrX();
			int deltaX = mLastX - scrollX;
			scrollBy(0, deltaX);
			// The Runnable re-posts itself each frame until computeScrollOffset reports the
			// animation finished; that final call still applies the last step.
			if (running) {
				mLastX = scrollX;
				post(this);
			} else {
				removeCallbacks(this);
			}
		}
	}
}
