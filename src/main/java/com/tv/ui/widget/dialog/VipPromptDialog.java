/*
 * Three-button dialog variant that also shows a QR code image loaded from a URL with Glide. The
 * image view and the prompt block are looked up in onCreate, so loadQrCode only works once the
 * dialog has been created, for example after show().
 */
package com.tv.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tv.R;

public class VipPromptDialog extends ThreeButtonDialog {

    private static final String TAG = VipPromptDialog.class.getSimpleName();

    private ImageView qrCodeImage;

    private LinearLayout promptLayout;

    public VipPromptDialog(Context context, int theme, int layoutId) {
        super(context, theme, layoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qrCodeImage = (ImageView) findViewById(R.id.img_vip_prompt_qrcode);
        promptLayout = (LinearLayout)findViewById(R.id.ll_dialog_vip_prompt);
    }

    /**
     * With a null or empty URL the image is hidden and the prompt block is centered horizontally;
     * the white background and the Glide load below still run in both cases.
     */
    public void loadQrCode (String url) {
        if (TextUtils.isEmpty(url)) {
            qrCodeImage.setVisibility(View.GONE);
            if(promptLayout != null) {
                try {
                    // The cast assumes the prompt block sits in a RelativeLayout; any failure is
                    // caught and the layout is left as it was.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)promptLayout.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    promptLayout.setLayoutParams(layoutParams);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            qrCodeImage.setVisibility(View.VISIBLE);
        }
        qrCodeImage.setBackgroundColor(Color.WHITE);
        Glide.with(getContext()).load(url).centerCrop().dontAnimate().into(qrCodeImage);
    }
}
