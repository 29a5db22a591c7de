/*
 * Full-screen upgrade prompt. Its title, message, button labels and listeners are collected
 * through setters and copied into the layout once, in onCreate. Because refreshButtons runs only
 * there, setters called after the dialog is first shown do not change what is displayed. The
 * layout holds negative, positive and center buttons, and centerOnly decides whether the center
 * button or the positive and negative pair is visible.
 */
package com.tv.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tv.R;

public class UpgradeDialog extends Dialog {

    private CharSequence title;
    private CharSequence message;

    private CharSequence negativeText;
    private CharSequence positiveText;
    private CharSequence centerText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private View.OnClickListener centerListener;

    /**
     * When true, only the center button is visible; when false, only the positive and negative
     * buttons are.
     */
    private boolean centerOnly = false;

    private Context context;

    public UpgradeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog_layout);
        // Makes the dialog window match the parent in both width and height instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshButtons();
    }

    /**
     * Overrides Dialog.setTitle without calling super, so the text goes only into the layout's
     * title view and not the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setPositiveButton (CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    /**
     * Pushes the stored fields into the views; null texts or listeners are passed straight through
     * to the views.
     */
    private void refreshButtons () {
        TextView title = (TextView) findViewById(R.id.upgrade_title_txv);
        title.setText(this.title);

        TextView message = (TextView) findViewById(R.id.upgrade_message);
        message.setText(this.message);

        Button negative = (Button) findViewById(R.id.upgrade_negative_button);
        negative.setText(negativeText);
        negative.setOnClickListener(negativeListener);

        Button positive = (Button) findViewById(R.id.upgrade_positive_button);
        positive.setText(positiveText);
        positive.setOnClickListener(positiveListener);

        Button center = (Button) findViewById(R.id.upgrade_center_button);
        center.setText(centerText);
        center.setOnClickListener(centerListener);

        if (centerOnly) {
            center.setVisibility(View.VISIBLE);
            positive.setVisibility(View.GONE);
            negative.setVisibility(View.GONE);
        } else {
            center.setVisibility(View.GONE);
            positive.setVisibility(View.VISIBLE);
            negative.setVisibility(View.VISIBLE);
        }
    }

}
