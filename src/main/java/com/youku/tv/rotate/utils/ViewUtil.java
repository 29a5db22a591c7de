/*
 * Static helpers for Android view trees: depth-first searches that collect views by keyed tag,
 * plain tag or exact class name; upward searches for an ancestor or an id; reading only the root
 * layout params of a layout resource; and setting a view's width under three kinds of parent. The
 * searches add matches in pre-order, so a parent comes before its children in the result.
 */
package com.youku.tv.rotate.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {
    /**
     * Four-character summary of the focused, enabled, selected and pressed flags in that order,
     * with a dot for each flag that is off; a view that is focused and enabled gives "FN..".
     */
    public static String getDrawableState(View v) {
        String sState = "";
        sState += v.isFocused() ? "F" : ".";
        sState += v.isEnabled() ? "N" : ".";
        sState += v.isSelected() ? "S" : ".";
        sState += v.isPressed() ? "P" : ".";
        return sState;
    }

    public static List<View> findViewsWithTagId(View root, final int tagId) {
        final ArrayList<View> result = new ArrayList();
        findViewsWithTagId(root, result, tagId);
        return result;

    }

    /**
     * Pre-order recursion: the root is checked before its children, and the children are visited
     * in index order.
     */
    public static void findViewsWithTagId(View root, ArrayList<View> outViews, int tagId) {
        if (root.getTag(tagId) != null) {
            outViews.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup) root;
            for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                findViewsWithTagId(rootViewGroup.getChildAt(i), outViews, tagId);
            }
        }
    }

    /**
     * Simply find a view contains the seek tag.
     */
    public static void findViewsWithTag(View root, ArrayList<View> outViews, Object seekTag) {
        if (seekTag == null) {
            return;
        }
        // Matches by identity or by equals, so a distinct but equal tag object still matches.
        if (root.getTag() == seekTag || seekTag.equals(root.getTag())) {
            outViews.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup) root;
            for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                findViewsWithTag(rootViewGroup.getChildAt(i), outViews, seekTag);
            }
        }
    }

    /**
     * Walks up starting from the child's parent, so a view never counts as its own parent; the
     * result is false once the chain reaches a parent that is not a View.
     */
    public static boolean isParentOf(ViewGroup parent, View child) {
        boolean isParent = false;
        if (parent == null || child == null) {
            return isParent;
        }
        ViewParent vParent = (ViewParent) child.getParent();
        if (vParent != null && vParent instanceof View) {
            if (parent == vParent) {
                isParent = true;
            } else {
                isParent = isParentOf(parent, (View) vParent);
            }
        }
        return isParent;
    }

    public static List<View> findViews(ViewGroup root, String viewClass) {
        final ArrayList<View> result = new ArrayList();
        findView(root, result, viewClass);
        return result;
    }

    /**
     * Compares the fully qualified runtime class name, so a subclass of the named class does not
     * match.
     */
    public static void findView(View view, List<View> children, String viewClass) {
        if (view == null) {
            return;
        }
        if (view.getClass().getName().equals(viewClass)) {
            children.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup) view;
            int childrenCount = rootViewGroup.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                findView(rootViewGroup.getChildAt(i), children, viewClass);
            }
        }
    }

    /**
     * Checks the view itself first, then climbs its parents; -1 is rejected up front, and a chain
     * that ends at a non-View parent gives null.
     */
    public static View findParentWithId(View targetView, int expectedId) {
        if (targetView == null || expectedId == -1) {
            return null;
        }
        if (expectedId == targetView.getId()) {
            return targetView;
        } else {
            ViewParent parent = targetView.getParent();
            if (parent instanceof View) {
                return findParentWithId((View) parent, expectedId);
            } else {
                return null;
            }
        }
    }

    /**
     * Moves the layout parser to the first start tag, which is the layout's root element, and lets
     * root build layout params from that element's attributes; any failure is printed and null is
     * returned.
     */
    public static ViewGroup.LayoutParams genColumnLayoutParams(
            Context context, int layoutId, ViewGroup root) {
        ViewGroup.LayoutParams genParams = null;
        try {
            XmlResourceParser layoutResParser = context.getResources().getLayout(layoutId);
            int eventType;
            // read the first occurrence of tag
            do {
                eventType = layoutResParser.nextToken();
            } while (eventType != XmlResourceParser.START_TAG);
            genParams = root.generateLayoutParams(layoutResParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return genParams;
    }

    /**
     * Casts to the params type for the parent's class and changes only the width; a parent of any
     * other type leaves the view unchanged, and a FrameLayout subclass takes the first branch.
     */
    public static void setLayoutWidth(View child, int w) {
        if (child.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            params.width = w;
            child.setLayoutParams(params);
            child.requestLayout();
        } else if (child.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            params.width = w;
            child.setLayoutParams(params);
            child.requestLayout();
        } else if (child.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.width = w;
            child.setLayoutParams(params);
            child.requestLayout();
        }
    }
}
