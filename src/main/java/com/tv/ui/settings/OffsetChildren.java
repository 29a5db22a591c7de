/*
 * Strategy for shifting every child of a ViewGroup vertically by a pixel offset.
 */
package com.tv.ui.settings;

import android.view.ViewGroup;

interface OffsetChildren {
	public void offsetChildren(ViewGroup group, int offset);
}
