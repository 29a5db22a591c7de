package com.tv.ui.listener;

/**
 * Told which item of a subject page is selected, so a header can show that item's details.
 */
public interface OnDisplayItemSelectListener {

    void onDisplayItemSelected(int position);
}
