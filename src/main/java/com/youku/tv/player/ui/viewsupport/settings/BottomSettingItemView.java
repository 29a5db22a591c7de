/*
 * Shows one setting of the player's bottom bar as a focusable box holding its chosen option; a
 * click expands a vertical list of option rows and raises the title above them. Expanding calls
 * showMenu, then scrollToItem aligns the remembered row with the box and focuses it. Each later
 * focus change between rows restyles them and calls updateFocusIndex, which queues a Scroller step
 * of one row height that computeScroll applies to the container. Clicking a row stores it as
 * restPosition, reports it to the click listener with the title and settingOptions, collapses
 * through hideMenu and returns focus to the box. Optional fold and switch callbacks hear of each
 * expansion and collapse.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.ui.viewsupport.settings.MenuSection.FoldCallback;
import com.youku.tv.player.ui.viewsupport.settings.MenuSection.SwitchCallback;

import java.util.List;

/**
 * 底部设置按钮项的控件
 */
public class BottomSettingItemView extends RelativeLayout implements OnClickListener, OnFocusChangeListener {

	private final static String tag = BottomSettingItemView.class.getSimpleName();
	private String title;

	private List<String> options;
	
	private Settings.SettingOption[] settingOptions;
	
	/**
	 * Index of the row that holds focus while expanded; updateFocusIndex compares a newly focused
	 * row with it to pick the scroll direction.
	 */
	private int currentPosition;
	/**
	 * Option shown in the box while collapsed; set by setRestPosition or a row click, and used as
	 * the starting row on each expansion.
	 */
	private int restPosition;

	private TextView firstDisplayView;
	private TextView itemTitle;
	private View settingViewBg;

	private LinearLayout menuContainer;

	private RelativeLayout firstDisplayLayout;
	private ImageView firstDisplayTip;
	
	private OnMenuExpandListener closeSettingListener;

	private OnSettingMenuItemClickListener menuItemClickListener;

	/**
	 * Drives the container's vertical scroll; every startScroll begins from the previous final
	 * position, so steps add up instead of restarting at zero.
	 */
	private Scroller scroller;

	/**
	 * Row height in pixels; one focus step scrolls by exactly this amount.
	 */
	private int itemHeight;

	/* 点击首显示项展开时，选中的item位置 */
	private int startPosition;
	
	/**
	 * Length in milliseconds of the title and background animations.
	 */
	private int animationDuration = 300;
	/**
	 * Distance the title rises when expanded, also passed to the fold callback.
	 */
	private int translationOffset;

	private FoldCallback foldCallback;
	
	@SuppressLint("NewApi")
	private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float value = (Float) animation.getAnimatedValue();
			itemTitle.setTranslationY(-translationOffset * value);
			settingViewBg.setScaleY(0.5f + 0.5f * value);
		}
	};

	private SwitchCallback switchCallback = null;

	/**
	 * initPos becomes both the current and the rest position, and when strings is non-empty it
	 * must be a valid index. The title is stored before initView because initView puts it on the
	 * title view.
	 */
	public BottomSettingItemView(Context context, List<String> strings, int initPos, String title) {
		super(context);
		options = strings;
		currentPosition = initPos;
		restPosition = initPos;
		this.title = title;
		initView(context);
	}

	public String getTitle() {
		return title;
	}

	private void initView(Context context) {
		inflate(context, R.layout.video_bottom_setting_item_layout, this);
		// Lets the raised title and the scaled background draw outside this view's bounds.
		setClipChildren(false);
		setClipToPadding(false);
		scroller = new Scroller(context);

		menuContainer = (LinearLayout) findViewById(R.id.menu_item_container_layout);
		firstDisplayView = (TextView) findViewById(R.id.first_display_focus_view);
		// Skipped for a null or empty list, which the check below also handles.
		if (options != null && !options.isEmpty()) {
			firstDisplayView.setText(options.get(currentPosition));
		}
		firstDisplayLayout = (RelativeLayout) findViewById(R.id.first_display_focus_view_layout);
		firstDisplayTip = (ImageView) findViewById(R.id.first_display_tip);
		firstDisplayTip.setVisibility(View.VISIBLE);

		settingViewBg = (View) findViewById(R.id.setting_view_bg);
		itemTitle = (TextView) findViewById(R.id.item_title);
		itemTitle.setText(title);

		firstDisplayLayout.setOnClickListener(this);
		firstDisplayLayout.setOnFocusChangeListener(this);

		itemHeight = getResources().getDimensionPixelOffset(R.dimen.px70);
		// Half the height difference between the px200 dimension and a row; for example 200 and 70
		// pixels give an offset of 65.
		translationOffset = (getResources().getDimensionPixelOffset(R.dimen.px200) - itemHeight) / 2;

		// With no options no rows are built, but the box and the title are already set up.
		if (options == null || options.isEmpty()) {
			return;
		}
		// All rows share this one params object, with full width and itemHeight.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);

		// 只有一个选项时，垂直居中显示
		if (options.size() == 1) {
			// A single option forces row 0 as current; restPosition keeps initPos.
			currentPosition = 0;
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setText(options.get(0));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px28));
			tv.setFocusable(true);
			tv.setClickable(true);
			tv.setOnFocusChangeListener(this);
			tv.setOnClickListener(this);

			menuContainer.setGravity(Gravity.CENTER_VERTICAL);
			menuContainer.addView(tv, lp);
			// 上下均指向自己
			tv.setNextFocusDownId(tv.getId());
			tv.setNextFocusUpId(tv.getId());
		} else {
			// Rows are added in list order, so a row's child index equals its option index, which
			// onClick and scrollToItem rely on.
			for (int i = 0; i < options.size(); i++) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				tv.setText(options.get(i));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px28));
				tv.setFocusable(true);
				tv.setClickable(true);
				tv.setOnFocusChangeListener(this);
				tv.setOnClickListener(this);

				menuContainer.addView(tv, lp);
				// 上下均指向自己
				tv.setNextFocusDownId(tv.getId());
				tv.setNextFocusUpId(tv.getId());
			}
		}
	}

	/**
	 * 收起时，设置第一显示的项
	 * 
	 * @param position
	 */
	public void setRestPosition(int position) {
		// The box text updates at once; options must be non-null here and position must be a valid
		// index.
		restPosition = position;
		if (firstDisplayView != null && options.size() > 0) {
			firstDisplayView.setText(options.get(restPosition));
		}
	}

	/**
	 * 设置当前选中项的位置
	 * 
	 * @param position
	 */
	public void setCurrentPosition(int position) {
		// Only stores the value; no scroll is started.
		currentPosition = position;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}
	
	/**
	 * 更换选项列表
	 * 
	 * @param strings
	 */
	public void setList(List<String> strings) {
		options = strings;
	}

	public TextView getFirstDisplayView() {
		return firstDisplayView;
	}

	public void setCloseSettingListener(OnMenuExpandListener closeSettingListener) {
		this.closeSettingListener = closeSettingListener;
	}

	public void setOnSettingMenuItemClickListener(OnSettingMenuItemClickListener menuItemClickListener) {
		this.menuItemClickListener = menuItemClickListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Logger.log("testdemo --> onFocusChange, hasFocus=" + hasFocus + ", vid=" + v.getId() + " -- " + title);

		// Gaining focus on the box always notifies closeSettingListener, including when a row
		// click hands focus back to it.
		if (v.getId() == R.id.first_display_focus_view_layout && hasFocus && closeSettingListener != null) {
			closeSettingListener.onCloseSetting();
		}

		itemTitle.setSelected(hasFocus);
		// Only while expanded: the focused row turns white at px30, all others grey at px26, and
		// the focused index drives the scroll.
		if (menuContainer.getVisibility() == View.VISIBLE) {
			 // Walks the rows actually in the container, which setList does not rebuild.
			 for (int i = 0; i< menuContainer.getChildCount(); i++) {
				TextView tv = (TextView) menuContainer.getChildAt(i);
				if(menuContainer.getChildAt(i).isFocused()){
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px30));
					updateFocusIndex(i);
				}else{
					tv.setTextColor(Color.parseColor("#929292"));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px26));
				}
            }
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.first_display_focus_view_layout) {
			firstDisplayTip.setVisibility(View.INVISIBLE);

			showMenu();
			
			Logger.e(tag, " @@@@ 55555555 " + restPosition);
			// Records the row the list opened on, readable through getStartClickPosition.
			startPosition = restPosition;
			// currentPosition equals the target row before scrollToItem focuses it, so the
			// resulting focus change finds no index difference and adds no extra scroll step.
			currentPosition = restPosition;

			scrollToItem(restPosition);
		} else if (menuContainer.getVisibility() == View.VISIBLE) {
			restPosition = menuContainer.indexOfChild(v);

			currentPosition = restPosition;

			if (menuItemClickListener != null) {
				menuItemClickListener.onSettingMenuItemClick(currentPosition, title, this.settingOptions);
			}

			// The list is hidden before focus returns to the box, so the restyling loop in
			// onFocusChange is skipped for that focus change.
			hideMenu();
			findViewById(R.id.first_display_focus_view_layout).requestFocus();
		}
	}

	public void showMenu() {
		// onExpand fires only on a real change from hidden to visible; repeated calls do not
		// notify again.
		if(foldCallback != null){
			if(menuContainer.getVisibility() != View.VISIBLE) {
				foldCallback.onExpand(this.translationOffset);
			}
		}
		// The box text is cleared while expanded because the rows show the options.
		firstDisplayView.setText("");
		firstDisplayLayout.setBackgroundResource(R.drawable.player_btn_common_focused_player);
		menuContainer.setVisibility(View.VISIBLE);
		
		animateShow();
		
		if(switchCallback != null){
			// The switch callback gets false on expand and true on collapse, on every call.
			switchCallback.onSwitchChanged(false);
		}
	}

	public void hideMenu() {
		if(foldCallback != null){
			// onCollapse fires only if the list was visible.
			if(menuContainer.getVisibility() == View.VISIBLE) {
				foldCallback.onCollapse(this.translationOffset);
			}
		}
		firstDisplayLayout.setBackgroundResource(R.drawable.player_btn_common_bg_selector_player);
		menuContainer.setVisibility(View.INVISIBLE);
		
		// Needs a non-null options list and a valid restPosition.
		firstDisplayView.setText(options.get(restPosition));
		
		animateHide();
		
		if(switchCallback != null){
			switchCallback.onSwitchChanged(true);
		}
	}

	/**
	 * 计算好位移距离，调用startScroll接口 调用invalidate更新
	 * 
	 * @param index
	 */
	private void updateFocusIndex(int index) {
		// Moves one row per focus change, whatever the size of the jump. For example, from current
		// 2, focusing row 3 scrolls by +itemHeight, row 1 by -itemHeight, and row 2 not at all.
		if (index > currentPosition) {
			startScrollBy(0, itemHeight);
		} else if (index < currentPosition) {
			startScrollBy(0, -itemHeight);
		}
		currentPosition = index;
	}

	public void startScrollBy(int x, int y) {
		// Starting from the final position chains steps: two quick steps of 70 pixels end at 140
		// even if the first hasn't finished; each lasts 500 ms.
		scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), x, y, 500);
		invalidate();
	}

	/**
	 * 菜单容器的滚动动画
	 */
	@Override
	public void computeScroll() {
		// Runs during drawing; while the scroller is active it moves the container's content, not
		// this view, and asks for another frame.
		if (scroller.computeScrollOffset()) {
			menuContainer.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public interface OnMenuExpandListener {
		/**
		 * Called whenever the display box gains focus.
		 */
		public void onCloseSetting();
	}

	public interface OnSettingMenuItemClickListener {
		/**
		 * Receives the clicked row index, this item's title and whatever array setSettingOptions
		 * stored, which is null if it was never set.
		 */
		public void onSettingMenuItemClick(int index, String menuTitle, Settings.SettingOption[] settingOptions);
	}

	/**
	 * 点击首显示项展开时，获取选中项的位置
	 * 
	 * @return
	 */
	public int getStartClickPosition() {
		return startPosition;
	}

	/**
	 * 滚动菜单，使指定项对齐首显示项并获取焦点
	 * 
	 * @param position
	 */
	private void scrollToItem(int position) {
		// position must name an existing row, or child is null.
		View child = menuContainer.getChildAt(position);
		int[] itemLoction = new int[2];
		int[] displayLoction = new int[2];
		child.getLocationInWindow(itemLoction);
		firstDisplayLayout.getLocationInWindow(displayLoction);

		int padding = (firstDisplayLayout.getHeight() - itemHeight) / 2;
		// Centers the row on the box using window coordinates, in zero time, so the jump shows on
		// the next computeScroll. For example, box top 500 and height 100 with row top 600 and
		// height 70 give padding 15 and a scroll of +85, putting the row at 515 to 585, centered
		// in 500 to 600.
		scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), 0, -(displayLoction[1] - itemLoction[1] + padding), 0);
		invalidate();

		// Focusing after the scroll lets onFocusChange style this row as focused.
		child.requestFocus();
	}

	public void setSettingOptions(Settings.SettingOption[] settingOptions) {
		this.settingOptions = settingOptions;
	}
	
	/**
	 * 展开菜单时，标题上移的动画
	 */
	@SuppressLint("NewApi")
	public void animateShow() {
		float translateY = itemTitle.getTranslationY();
		// Starts only from rest, so calling it while the title is already raised doesn't restart
		// the animation; the background is made visible before it grows.
		if(translateY == 0) {
			ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
			animator.setDuration(animationDuration);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(animatorListener);
			settingViewBg.setVisibility(View.VISIBLE);
			animator.start();
		}
	}

	/**
	 * 收起菜单时，标题下移的动画
	 */
	@SuppressLint("NewApi")
	public void animateHide() {
		float translateY = itemTitle.getTranslationY();
		// If the title is already at rest there is nothing to animate, so only the tip is
		// restored.
		if(translateY == 0) {
			showFirstDisplayTip();
		} else {
			ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
			animator.setDuration(animationDuration);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(animatorListener);
			animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
					// The background is removed only at the end, so its shrink stays visible.
					settingViewBg.setVisibility(View.GONE);
					showFirstDisplayTip();
				}
				
				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
				}
			});
			animator.start();
		}
	}
	
	private void showFirstDisplayTip() {
		float translateY = itemTitle.getTranslationY();
		// Keeps the tip hidden while the title is still raised.
		if(translateY == 0) {
			firstDisplayTip.setVisibility(View.VISIBLE);
		}
	}

	public void setSwitchCallBack(SwitchCallback callback) {
		this.switchCallback = callback;
	}
	
	public void setFoldCallBack(FoldCallback callback) {
		this.foldCallback = callback;
	}
}
