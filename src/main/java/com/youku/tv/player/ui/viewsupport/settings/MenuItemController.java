/*
 * Drives the stacked sections of the video menu and the animations between them. Each added
 * section gets a reference to this controller. selectSection opens one section's container and
 * slides all sections up from below the layout. D-pad navigation calls showNext and showPrevious,
 * which build a transition of translationY and alpha animators between two sections. They refuse
 * to move while the current section's switch is off or a transition is still running. currentIndex
 * and animatorSet are shared by all these paths, and resetAnimations snaps every view back to zero
 * offset and full alpha. setMenuLayout must be called before selectSection, since the slide-in
 * reads the layout's measured height.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tv.BaseApplication;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemController {
	private String tag = getClass().getSimpleName();
	/**
	 * Index of the section whose container is open; set by selectSection and moved by
	 * showNext/showPrevious only after a transition has started.
	 */
	private int currentIndex = 0;
	private int animDuration = 300;
	private List<Integer> itemOffsets = new ArrayList<>();
	private List<MenuSection> sections = new ArrayList<>();
	/**
	 * Last set started by selectSection or runTransition; showItem checks isRunning on it so key
	 * presses during an animation are dropped.
	 */
	private AnimatorSet animatorSet = null;
	private VideoMenuLayout menuLayout;

	public MenuItemController() {
	}

	/**
	 * Sections are indexed in the order they are added, so that order must match their order on
	 * screen; prepareTransition uses indexes 0 and 1 directly.
	 */
	public void addSection(MenuSection section) {
		section.setController(this);
		this.sections.add(section);
	}

	public void setMenuLayout(VideoMenuLayout layout) {
		menuLayout = layout;
	}

	/**
	 * An index at or past the section count does nothing.
	 */
	public void selectSection(int index) {
		if (index < this.sections.size()) {
			resetAnimations();
			this.currentIndex = index;
			for (int i = 0; i < this.sections.size(); i++) {
				MenuSection item = this.sections.get(i);
				// Unselected sections show their root with a collapsed container, while the
				// selected one hides its root until its slide-in listener makes it visible again.
				if (i != index) {
					item.setItemVisibility(View.VISIBLE);
					item.setContainerVisibility(View.GONE);
				} else {
					item.setItemVisibility(View.INVISIBLE);
					item.setContainerVisibility(View.VISIBLE);
				}
			}
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(buildShowAnimations());
			// The set duration applies to every child, while each child's own start delay still
			// applies; for example, the third view starts 60 ms after the first.
			animatorSet.setDuration(animDuration);
			animatorSet.start();
		}
	}


	// Slides every section (and the current section's container) up from the bottom, staggered by 30 ms.
	private Animator[] buildShowAnimations() {
		final List<View> views = new ArrayList<>();
		for (int i = 0; i < sections.size(); i++) {
			views.add(sections.get(i).getRootView());
			// The current section's container joins the list right after its root, which pushes
			// later views one stagger slot back; with two sections and currentIndex 0 the order is
			// root0, container0, root1 at 0, 30 and 60 ms.
			if (i == currentIndex) {
				views.add(sections.get(i).getItemContainer());
			}
		}

		final List<Animator> animators = new ArrayList<>();
		// Each view starts one full layout height below its place, so the slide begins off the
		// bottom edge; this needs the layout to have been measured.
		int ta = menuLayout.getMeasuredHeight();
		for (int index = 0; index < views.size(); index++) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(views.get(index), "translationY", new float[]{ta, 0});
			animator.setStartDelay(index * 30);
			animators.add(animator);
			final int viewIndex = index;
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					views.get(viewIndex).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					sections.get(currentIndex).setContainerVisibility(View.VISIBLE);
					sections.get(currentIndex).requestDefaultFocus();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		}

		// Copied into an array because playTogether takes Animator varargs.
		Animator[] animatorArray = new Animator[animators.size()];
		for (int i = 0; i < animators.size(); i++) {
			animatorArray[i] = animators.get(i);
		}

		return animatorArray;
	}

	/**
	 * Returns true only when targetIndex is within sections and no earlier animation is running,
	 * and the caller moves currentIndex only on true; srcIndex is used as given.
	 */
	public boolean showItem(int srcIndex, int targetIndex) {
		boolean flag = false;
		Logger.debug(tag, "showItem index:" + targetIndex);
		if (targetIndex >= 0 && targetIndex < sections.size()) {
			if (!(animatorSet != null && animatorSet.isRunning())) {
				prepareTransition(srcIndex, targetIndex);
				flag = true;
			}
		}

		return flag;
	}

	public void showNext() {
		Logger.debug(tag, "showNext:" + currentIndex);
		// Downward moves are ignored while the current section reports its switch off; at the last
		// section currentIndex is only clamped.
		if (currentIndex < 0 || currentIndex >= sections.size() || sections.get(currentIndex).isSwitchOn()) {
		if (currentIndex >= sections.size() - 1) {
			currentIndex = sections.size() - 1;
		} else {
			boolean flag = showItem(currentIndex, currentIndex + 1);
			if (flag) {
				currentIndex += 1;
			}
			Logger.debug(tag, "showNext:" + currentIndex + " flag:" + flag);
		}
		}
	}

	public void showPrevious() {
		Logger.debug(tag, "showBefore:" + currentIndex);
		// At index 0 or below this only clamps to 0; otherwise it asks showItem for the section
		// above and steps back only if that started.
		if (currentIndex < 0 || currentIndex >= sections.size() || sections.get(currentIndex).isSwitchOn()) {
		if (currentIndex < 1) {
			currentIndex = 0;
		} else {
			boolean flag = showItem(currentIndex, currentIndex - 1);
			if (flag) {
				currentIndex -= 1;
			}
			Logger.debug(tag, "showBefore:" + currentIndex + " flag:" + flag);
		}
		}
	}

	// Only the second section moves: up by the first section's height when going down, back to 0 when going up.
	private void prepareTransition(int srcIndex, int targetIndex) {
		int[] offsets = new int[sections.size()];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = 0;
		}


		int[] froms = new int[sections.size()];
		int[] tos = new int[sections.size()];

		for (int i = 0; i < offsets.length; i++) {
			froms[i] = 0;
			tos[i] = 0;
		}

		// Needs at least two sections because index 1 is used directly. For example, going from 0
		// to 1 with section 0's height at 200 px moves root 1 from 0 to -200; going back with
		// section 1 at 340 and the dimension at 140 starts it at -200 and ends at 0.
		if (srcIndex < targetIndex) {
			froms[1] = 0;
			tos[1] = -sections.get(0).getContainerHeight();
		} else {
			froms[1] = -sections.get(1).getContainerHeight() + getPixelSize(R.dimen.px140);
			tos[1] = 0;
		}
		runTransition(srcIndex, targetIndex, froms, tos);
	}

	private int getPixelSize(int dimenId) {
		return BaseApplication.appContext.getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * Plays all section roots from froms to tos together with a fade-out of the source container
	 * and a fade-in of the target container, linearly over animDuration.
	 */
	private void runTransition(final int srcIndex, final int targetId, int[] offsets, int[] tos) {
		int index = 0;
		ObjectAnimator itemAnimation;
		final Animator[] animators = new Animator[sections.size() + 2];

		final ObjectAnimator fadeout = ObjectAnimator.ofFloat(sections.get(srcIndex).getItemContainer(), "alpha", new float[]{1f, 0f});
		final ObjectAnimator fadein = ObjectAnimator.ofFloat(sections.get(targetId).getItemContainer(), "alpha", new float[]{0f, 1f});
		while (index < sections.size()) {
			itemAnimation = ObjectAnimator.ofFloat(sections.get(index).getRootView(), "translationY", new float[]{offsets[index], tos[index]});
			animators[index] = itemAnimation;
			index++;
		}
		animators[sections.size()] = fadeout;
		animators[sections.size() + 1] = fadein;

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(animDuration);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The target container is shown and focused at the start so its fade-in can be
				// seen.
				sections.get(targetId).setContainerVisibility(View.VISIBLE);
				sections.get(targetId).requestDefaultFocus();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Collapses the source container, then clears all translations so the layout alone
				// places the sections, and focuses the target again once the views have settled.
				sections.get(srcIndex).setContainerVisibility(View.GONE);
				resetAnimations();
				sections.get(targetId).requestDefaultFocus();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorSet.start();
	}




	/**
	 * Zero-duration animators snap each root, title and container to translationY 0 and each
	 * container to alpha 1. A single value animates from the current value to it, so this undoes
	 * both the slide-in and any transition. These animators are not kept in animatorSet and so
	 * never block showItem.
	 */
	private void resetAnimations() {
		for (int index = 0; index < sections.size(); index++) {
			ObjectAnimator.ofFloat(sections.get(index).getRootView(), "translationY", new float[]{0}).setDuration(0).start();
			ObjectAnimator.ofFloat(sections.get(index).getTitleView(), "translationY", new float[]{0}).setDuration(0).start();
			ObjectAnimator.ofFloat(sections.get(index).getItemContainer(), "translationY", new float[]{0}).setDuration(0).start();
			ObjectAnimator.ofFloat(sections.get(index).getItemContainer(), "alpha", new float[]{1f}).setDuration(0).start();
		}
	}
}
