/*
 * Callback contract for asking a host to show a dialog class.
 */
package com.tv.ui.widget;

import android.app.Dialog;

public abstract class ResultCallback {
	public abstract void showDialog(Class<? extends Dialog> dialogClass, Object... extras);
}
