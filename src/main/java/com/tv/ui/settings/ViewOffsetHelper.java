/*
 * Shifts all children of a ViewGroup vertically. The static block picks the strategy once, when
 * the class loads. On API 11 and later it uses the public setTop and setBottom; on older platforms
 * it writes View's mTop and mBottom fields through reflection.
 */
package com.tv.ui.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ViewOffsetHelper {
	private static OffsetChildren offsetter;

	static {
		offsetter = new LegacyOffsetImpl();
		if (11 <= Build.VERSION.SDK_INT) {
			offsetter = new HoneycombOffsetImpl();

		} else {
			offsetter = new ReflectOffsetImpl();
		}
	}

	public static void offsetChildren(ViewGroup vg, int offset) {
		offsetter.offsetChildren(vg, offset);
	}

	/**
	 * Writes an int field declared on View itself by name; on failure it prints a stack trace and
	 * leaves the view unchanged.
	 */
	public static void setViewIntField(Object foo, String fieldName, int value) {
		try {
			Field field = View.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.setInt(foo, value);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	static class LegacyOffsetImpl implements OffsetChildren {
		@Override
		public void offsetChildren(ViewGroup viewGroup, int delta) {
			final int c = viewGroup.getChildCount();
			for (int i = 0; i < c; i++) {
				final View v = viewGroup.getChildAt(i);
				// offsetTopAndBottom moves both edges in a single call.
				v.offsetTopAndBottom(delta);
			}
		}
	}

	static class HoneycombOffsetImpl implements OffsetChildren {
		@Override
		@SuppressLint("NewApi")
		public void offsetChildren(ViewGroup vg, int offset) {
			final int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View v = vg.getChildAt(i);

				// getBottom is read after setTop has run, but setTop changes only the top, so both
				// edges move by the same offset.
				v.setTop(v.getTop() + offset);
				v.setBottom(v.getBottom() + offset);

			}
		}
	}

	static class ReflectOffsetImpl implements OffsetChildren {
		@Override
		public void offsetChildren(ViewGroup vg, int offset) {
			final int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View v = vg.getChildAt(i);

				{
					ViewOffsetHelper.setViewIntField(v, "mTop", v.getTop() + offset);
					ViewOffsetHelper.setViewIntField(v, "mBottom", v.getBottom() + offset);
				}
			}
		}
	}

}
