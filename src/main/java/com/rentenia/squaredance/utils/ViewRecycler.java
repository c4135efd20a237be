package com.rentenia.squaredance.utils;

import android.util.SparseArray;
import android.view.View;

import java.util.Arrays;

/**
 * 按位置保存激活的View，并回收不再使用的View以便循环利用
 * 
 * @className ViewRecycler
 * @classDescription view进行循环利用的类
 */
public class ViewRecycler
{
	/**View数组，用来存放激活的View对象，下标即位置
	 */
	private View[] activeViews = new View[0];

	/**回收的View，以位置为键存放
	 */
	private SparseArray<View> recycleViews = new SparseArray<View>();

	public ViewRecycler()
	{
	}

	/**将激活数组扩容到至少c个元素
	 */
	public void ensureCapacity(int c){

		final int capacity = activeViews.length;
		if (c>capacity) {
			// copyOf pads the new slots with null. The array never shrinks.
			activeViews = Arrays.copyOf(activeViews, c);
		}
	}

	public void addActiveView(int position, View scrap)
	{
		// The array grows instead of throwing. A negative position still throws.
		if (position>activeViews.length-1) {
			ensureCapacity(position+1);
		}
		activeViews[position] = scrap;
	}
	/**获取操作的视图
	 * @Title: getActiveView
	 * @param position
	 * @return View
	 */
	public View getActiveView(int position){
		// This grows the array the same way, so a position never seen before returns null.
		if (position>activeViews.length-1) {
			ensureCapacity(position+1);
		}
		return activeViews[position];
	}

	View getRecycleView(int position)
	{
		return retrieveFromRecycle(recycleViews, position);
	}
	/**
	 * retrieveFromRecycle
	 * <p/>
	 * Attempts to find a recycled component with the specified cursor position.
	 * If it isn't present, return the last one added. This uses a linear
	 * search, so it isn't very efficient.	@param recycleViews	@param position @return the recycled view.	Return null if there are no recycled views.
	 */
	static View retrieveFromRecycle(SparseArray<View> recycleViews, int position)
	{
		int size = recycleViews.size();

		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				int key = recycleViews.keyAt(i);
				View view = recycleViews.get(key);

				if (key == position)
				{
					recycleViews.remove(key);
					return view;
				}
			}

			int index = size - 1;
			// SparseArray keeps its keys sorted, so this takes the view with the highest position,
			// not the one added last.
			View view = recycleViews.valueAt(index);
			recycleViews.remove(recycleViews.keyAt(index));
			return view;
		}

		return null;
	}

	void addRecycleView(int position, View scrap)
	{
		// put replaces any view already recycled at this position, and the replaced view is
		// dropped.
		recycleViews.put(position, scrap);

		if (position < activeViews.length)
		{
			activeViews[position] = null;
		}

		pruneRecycleViews();
	}

	public void recycleAllActiveViews()
	{
		final View[] activeViews = this.activeViews;
		final SparseArray<View> recycleViews = this.recycleViews;

		final int count = activeViews.length;

		for (int i = count - 1; i >= 0; --i)
		{
			View victim = activeViews[i];
			if (victim != null)
			{
				activeViews[i] = null;

				recycleViews.put(i, victim);
			}
		}

		pruneRecycleViews();
	}

	private void pruneRecycleViews()
	{
		// At most as many recycled views are kept as there are active slots, removing the highest
		// positions first. With no slots, every recycled view is dropped.
		final int maxViews = activeViews.length;
		final int size = recycleViews.size();
		final int extras = size - maxViews;
		int rvIndex = size - 1;

		for (int i = 0; i < extras; ++i)
		{
			recycleViews.remove(recycleViews.keyAt(rvIndex--));
		}
	}
}
