/*
 * Builds a two-button confirmation dialog entirely in code, with no layout XML. The constructor
 * writes the dialog size into CustomDialog's static fields, and the setters store the caller's
 * DialogInterface click listeners. create() then builds a black rounded panel that holds a title
 * TextView above a horizontal row with a positive and a negative button; the title and button
 * labels come from CustomDialog's static getters. Clicks go through PositiveButtonListener and
 * NegativeButtonListener, which read the stored listeners back from this builder when the click
 * happens.
 */
package com.hpplay.happyplay;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class DialogBuilder {

    /**
     * PositiveButtonListener reads this field when a click happens rather than when create() runs,
     * so a listener set after create() still takes effect.
     */
    OnClickListener positiveListener;

    OnClickListener negativeListener;

    private Context context;

    public DialogBuilder(Context context) {
        this.context = context;
        // width and height are static, so every CustomDialog instance shares them; 409 by 152 dp
        // is converted to pixels for this context before create() builds the dialog.
        CustomDialog.width = CustomDialog.dpToPx(this.context, 409);
        CustomDialog.height = CustomDialog.dpToPx(this.context, 152);
    }

    public final CustomDialog create() {
        /* 创建一个Dialog */
        final CustomDialog dialog = new CustomDialog(context);

        /* 设置背景色 */
        GradientDrawable shap = new GradientDrawable();
        shap.setColor(Color.BLACK);
        shap.setCornerRadius(12);

        // ARGB value: the high byte 0x32 makes the 2px white outline mostly transparent around the
        // black 12px-radius fill.
        shap.setStroke(2,0x32ffffff);

        /*父RelativeLayout*/
        RelativeLayout rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundDrawable(shap);

        /*控件父容器*/
        LinearLayout controlParent = new LinearLayout(context);
        LinearLayout.LayoutParams controlParentParams = new LinearLayout
                .LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        controlParent.setOrientation(LinearLayout.VERTICAL);
        controlParent.setLayoutParams(controlParentParams);

        /* TextView */
        LinearLayout.LayoutParams textViewParams = new LinearLayout
                .LayoutParams(LayoutParams.MATCH_PARENT,
                CustomDialog.dpToPx(context, 50));
        textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        textViewParams.setMargins(CustomDialog.dpToPx(context, 20),
                CustomDialog.dpToPx(context, 30), CustomDialog.dpToPx(context,
                20), 0);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // The unit is pixels because dpToPx has already converted the 14dp size; both buttons
        // follow the same pattern.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,CustomDialog
                .dpToPx(context, 14));
        // The title is read from a static getter on CustomDialog rather than passed to this
        // builder; the toString() call needs it to be non-null.
        textView.setText(CustomDialog.getTitleText().toString());
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textViewParams);
        controlParent.addView(textView);
        /*按钮整体的父容器*/
        LinearLayout buttonParent = new LinearLayout(context);
        LinearLayout.LayoutParams buttonParentParams = new LinearLayout
                .LayoutParams(LayoutParams.MATCH_PARENT,
                CustomDialog.dpToPx(context,50));
        buttonParent.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 50dp tall, with 20dp side margins, 10dp below the title and 30dp above
        // the panel's bottom edge.
        buttonParentParams.setMargins(CustomDialog.dpToPx(context, 20),
                CustomDialog.dpToPx(context, 10), CustomDialog.dpToPx(context,
                20), CustomDialog.dpToPx(context, 30));
        buttonParent.setGravity(Gravity.CENTER);
        buttonParent.setLayoutParams(buttonParentParams);

        /*确定button*/
        LinearLayout.LayoutParams buttonPositiveParams = new LinearLayout
                .LayoutParams(CustomDialog.dpToPx(context, 120), CustomDialog.
                dpToPx(context, 45));

        Button positiveButton = new Button(context);
        positiveButton.setText(CustomDialog.getPositiveText()
                .toString());
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CustomDialog.dpToPx(context, 14));

        positiveButton.setFocusable(true);
        positiveButton.setFocusableInTouchMode(true);
        positiveButton.setLayoutParams(buttonPositiveParams);

        /*取消button*/
        LinearLayout.LayoutParams buttonNegativeParams = new LinearLayout
                .LayoutParams(CustomDialog.dpToPx(context, 120),
                CustomDialog.dpToPx(context, 45));

        // This margin goes on the positive button's params, not the negative ones just created.
        // With gravity CENTER, the row content is 30 + 120 + 120 = 270dp wide and is centred as a
        // block.
        buttonPositiveParams.leftMargin = CustomDialog.dpToPx(context, 30);
        Button negativeButton = new Button(context);
        negativeButton.setText(CustomDialog.getNegativeText()
                .toString());
        negativeButton.setTextColor(Color.WHITE);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomDialog
                .dpToPx(context, 14));

        negativeButton.setFocusable(true);
        negativeButton.setFocusableInTouchMode(true);
        negativeButton.setLayoutParams(buttonNegativeParams);

        // Add order sets left-to-right order: positive first, negative second.
        buttonParent.addView(positiveButton);
        buttonParent.addView(negativeButton);

        controlParent.addView(buttonParent);

        /* 完成布局初始化 */
        rootLayout.addView(controlParent);

        dialog.addContentView(rootLayout, rootParams);

        // Each handler keeps this builder and the dialog, so it can look up the stored listener
        // and then dismiss.
        positiveButton.setOnClickListener(new PositiveButtonListener(this,dialog));
        negativeButton.setOnClickListener(new NegativeButtonListener(this,dialog));

        // One listener instance handles focus changes for both buttons.
        FocusColorListener focusColorListener = new FocusColorListener
                (this);
        positiveButton.setOnFocusChangeListener(focusColorListener);
        negativeButton.setOnFocusChangeListener(focusColorListener);
        //延迟100ms后把焦点放在positive按钮上面
        positiveButton.postDelayed(new FocusRequester(this,positiveButton), 100L);

        /*为dialog设置参数*/
        dialog.setContentView(rootLayout);
        // create() does not show the dialog; the caller must do that.
        return dialog;
    }

    /**
     * Only the listener is stored; the button's text comes from CustomDialog.getPositiveText() in
     * create(). Returns this for chaining, and a later call replaces the earlier listener.
     */
    public final DialogBuilder setPositiveButton(
            String str, OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * Same contract as setPositiveButton, for the negative button's listener.
     */
    public final DialogBuilder setNegativeButton(
            String str, OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

}
