/*
 * Horizontal container for the keyboard, the suggestion list and the result layout that steers
 * D-pad focus and scrolls so the focused direct child lines up with the left edge. focusSearch
 * first checks FocusCache, a five-slot ring that remembers reverse moves, so pressing the opposite
 * key returns to the previous view. Otherwise the default search applies, with these rules:
 * vertical moves may not cross children, and entering the suggestion list sideways lands on a
 * remembered index. moveFocusLeft turns off remembering while it moves focus from code.
 */
package com.tv.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tv.R;

import java.util.ArrayList;

public class SearchContainer extends LinearLayout {
	private static final String TAG = SearchContainer.class.getSimpleName();
	View suggestView;
	View keyboardView;
	View resultLayout;
	View focusedDescendant;
	View focusedChild;
	ObjectAnimator scrollAnimator;
	FocusCache focusCache = new FocusCache();
	boolean restoreFocusEnabled = true;
	ArrayList<View> focusables = new ArrayList<View>();
	/**
	 * Maps each direction to its opposite, used to store the way back after a move.
	 */
	SparseIntArray oppositeDirections = new SparseIntArray();

	public SearchContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		oppositeDirections.put(View.FOCUS_LEFT, View.FOCUS_RIGHT);
		oppositeDirections.put(View.FOCUS_RIGHT, View.FOCUS_LEFT);
		oppositeDirections.put(View.FOCUS_UP, View.FOCUS_DOWN);
		oppositeDirections.put(View.FOCUS_DOWN, View.FOCUS_UP);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		keyboardView = findViewById(R.id.fragment_keyboard);
		suggestView = findViewById(R.id.container_search_suggest);
		resultLayout = findViewById(R.id.container_search_result_layout);
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Scrolling happens only when the focused direct child changes. A running scroll is
		// cancelled first, then scrollX animates to the child's left, for example from 0 to 600.
		if (child != focusedChild) {
			if (scrollAnimator != null) {
				scrollAnimator.cancel();
			}
			if (getScrollX() != child.getLeft()) {
				scrollAnimator = ObjectAnimator.ofInt(this, "ScrollX", getScrollX(), child.getLeft());
				scrollAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
				scrollAnimator.start();
			}
			focusedChild = child;
		}
		focusedDescendant = focused;
	}

	/**
	 * Walks up the parents and returns the ancestor of descendant whose parent is this container.
	 * Returns null if the chain hits a non-View parent first, or if descendant is this.
	 */
	View getDirectChild(View descendant) {
		View child = null;
		while (descendant != this) {
			if (descendant.getParent() instanceof View) {
				child = descendant;
				descendant = (View) descendant.getParent();
			} else {
				child = null;
				break;
			}
		}
		return child;
	}

	/**
	 * Gathers the suggestion view's focusables and returns the one at the remembered defaultIndex,
	 * or null when the list is shorter.
	 */
	public View getFocusableChild(int direction) {
		focusables.clear();
		suggestView.addFocusables(focusables, direction);
		if (focusables.size() > focusCache.defaultIndex) {
			return focusables.get(focusCache.defaultIndex);
		}
		return null;
	}

	/**
	 * True only when the parent chain reaches this container. A null view gives false.
	 */
	boolean isDescendant(View view) {
		View current = view;
		while (current != this && current != null) {
			if (current.getParent() instanceof View) {
				current = (View) current.getParent();
			} else {
				break;
			}
		}
		return current == this;
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View next = focusCache.getNextFocus(focused, direction);
		// A cached target no longer inside this container is thrown away.
		if (!isDescendant(next)) {
			next = null;
		}
		if (next == null) {
			View focusedChild = getDirectChild(focused);
			next = super.focusSearch(focused, direction);
			if (next != null) {
				View nextChild = getDirectChild(next);
				if (nextChild != focusedChild
						&& (View.FOCUS_DOWN == direction || View.FOCUS_UP == direction)) {
					// can't search across child views vertically
					next = null;
				} else {
					if (nextChild == suggestView) {
						if (View.FOCUS_RIGHT == direction || View.FOCUS_LEFT == direction) {
							// find a default position for suggest view
							View dft = getFocusableChild(direction);
							if (dft != null) {
								next = dft;
							}
						}
					} else if (focusedChild == suggestView) {
						if (View.FOCUS_RIGHT == direction || View.FOCUS_LEFT == direction) {
							// find the index of current to remember as default index of suggest
							// view's focusables
							focusCache.defaultIndex = ((ViewGroup) focused.getParent()).indexOfChild(focused);
						}
					}
				}
			} else if (focusedChild == suggestView && View.FOCUS_DOWN == direction) {
				// Moving down from the suggestion list when the default search finds nothing jumps
				// to its first focusable.
				focusCache.defaultIndex = 0;
				next = getFocusableChild(direction);
			}

			if (next != null) {
				// 1 marks a direction without an opposite
				int oppositeDirection = oppositeDirections.get(direction, 1);
				if (oppositeDirection != 1 && restoreFocusEnabled) {
					// Stores focused as next's target in the opposite direction. Example: moving
					// right from A to B records LEFT→A for B, so pressing left on B returns to A.
					focusCache.remember(next, oppositeDirection, focused);
				}
			} else {
				// nothing found: keep focus where it is
				next = focused;
			}
		}
		return next;
	}

	public void clearFocusCache() {
		focusCache.clear();
	}

	/**
	 * Moves focus left from code and returns true only if some view took focus. It does nothing
	 * while the keyboard child holds focus.
	 */
	public boolean moveFocusLeft() {
		View focused = getFocusedChild();
		if (focused != keyboardView && focusedDescendant != null && focused != null) {
			View pre = null;
			// Remembering is off during this search, so the programmatic move leaves no entry in
			// the cache.
			restoreFocusEnabled = false;
			// For the result layout, the search starts from the layout itself rather than from its
			// focused descendant.
			if (focused == resultLayout) {
				pre = focused.focusSearch(View.FOCUS_LEFT);
			} else {
				pre = focusedDescendant.focusSearch(View.FOCUS_LEFT);
			}
			restoreFocusEnabled = true;
			if (pre != null) {
				pre.requestFocus(View.FOCUS_LEFT);
				return true;
			}
		}
		return false;
	}

	class FocusCache {
		/**
		 * Five slots used as a ring. A new owner takes slot nextIndex, so a sixth owner reuses the
		 * oldest slot after its views are cleared.
		 */
		CacheEntry[] entries = new CacheEntry[5];
		int nextIndex = 0;
		int defaultIndex = 0;

		View getNextFocus(View forView, int direction) {
			View next = null;
			CacheEntry entry = findEntry(forView);
			if (entry != null && entry.owner == forView) {
				next = entry.getView(direction);
			}
			return next;
		}

		CacheEntry findEntry(View forView) {
			for (int i = 0; i < 5; i++) {
				CacheEntry temp = entries[i];
				if (temp != null && temp.owner == forView) {
					return temp;
				}
			}
			return null;
		}

		void remember(View forView, int direction, View target) {
			CacheEntry cache = (findEntry(forView));
			if (cache == null) {
				if (entries[nextIndex] != null) {
					cache = entries[nextIndex];
					cache.views.clear();
				} else {
					cache = new CacheEntry();
					entries[nextIndex] = cache;
				}
				nextIndex = (nextIndex + 1) % 5;
				cache.owner = forView;
			}
			cache.putView(direction, target);
		}

		/**
		 * Keeps the entry objects but drops their owners and views, and resets the suggestion
		 * default index.
		 */
		public void clear() {
			for (int i = 0; i < 5; i++) {
				CacheEntry temp = entries[i];
				if (temp != null) {
					temp.owner = null;
					temp.views.clear();
				}
			}
			defaultIndex = 0;
		}

		class CacheEntry {
			View owner;
			SparseArray<View> views = new SparseArray<View>();

			void putView(int direction, View target) {
				views.put(direction, target);
			}

			View getView(int direction) {
				return views.get(direction, null);
			}
		}
	}
}
