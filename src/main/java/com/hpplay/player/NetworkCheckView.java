/*
 * Lays out a network check screen, reading the measured delay and the frame rate from PlayerConfig
 * once at construction. The vertical layout holds a bold status line on top, then a weighted
 * middle area, then a bottom image. The middle area shows a router icon with a label and a row of
 * delay and frame-rate values aligned to it. Margins are scaled from a 1920x1080 design to the
 * current display. Back closes the view, and Enter or D-pad center calls
 * AppNavigator.onNetworkCheckConfirm.
 */
package com.hpplay.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.happyplay.AppNavigator;
import com.hpplay.happyplay.PlayerConfig;

import java.io.IOException;
import java.io.InputStream;

public final class NetworkCheckView extends LinearLayout {

    /**
     * These are static and overwritten on each construction. scaleHeight reads screenHeight, so it
     * must be set before the first margin is computed.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * This is package-private so that NetworkCheckHandler can change its text.
     */
    TextView statusText;
    private WindowManager windowManager;
    private ImageView routerIcon;
    private TextView fpsValue;
    private TextView fpsUnit;
    private RelativeLayout contentLayout;
    private RelativeLayout routerInfoLayout;
    private TextView routerLabel;
    private TextView delayValue;
    private TextView delayLabel;
    private TextView fpsLabel;
    private ImageView bottomImage;
    private PlayerConfig config = PlayerConfig.getInstance();
    private int keyPressCount = 1;

    public NetworkCheckView(Context context) {
        super(context);
        NetworkCheckHandler handle = new NetworkCheckHandler(this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackground(new BitmapDrawable(loadBitmap("big_back.png")));
        // These are assigned before any scaleHeight call below. If they were assigned later,
        // margins would fall back to their unscaled values.
        screenWidth = width;
        screenHeight = height;

        statusText = new TextView(context);
        statusText.setText("检测完成，您的路由器信号不佳！");
        statusText.setTextSize(25);
        statusText.setGravity(Gravity.CENTER);
        statusText.getPaint().setFakeBoldText(true);

        routerIcon = new ImageView(context);
        routerIcon.setImageBitmap(loadBitmap("netcheck.png"));
        // Id 301 is the anchor that routerInfoLayout's ALIGN_BOTTOM rule uses later.
        routerIcon.setId(301);

        int labelColor;
        // Orange is used for the label text, and red is used as both fill and stroke of the value
        // boxes.
        labelColor = Color.parseColor("#ff7d00");
        int textColor;
        textColor = Color.parseColor("#cc3333");
        GradientDrawable backgroundGradientDrawable;
        backgroundGradientDrawable = new GradientDrawable();
        backgroundGradientDrawable.setColor(textColor);
        backgroundGradientDrawable.setCornerRadius(5f);
        backgroundGradientDrawable.setStroke(3, textColor);
        GradientDrawable backgroundGradientDrawable2;
        // Each value box gets its own GradientDrawable, because a single Drawable instance holds
        // only one set of bounds.
        backgroundGradientDrawable2 = new GradientDrawable();
        backgroundGradientDrawable2.setColor(textColor);
        backgroundGradientDrawable2.setCornerRadius(5f);
        backgroundGradientDrawable2.setStroke(3, textColor);

        routerLabel = new TextView(context);
        routerLabel.setText("您的路由器:");
        // Pixel units keep this size fixed regardless of screen density. Only the margins are
        // scaled here.
        routerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 37);
        routerLabel.setGravity(Gravity.CENTER);
        routerLabel.setId(302);
        routerLabel.getPaint().setFakeBoldText(true);

        delayValue = new TextView(context);
        delayLabel = new TextView(context);
        fpsValue = new TextView(context);
        fpsLabel = new TextView(context);
        fpsUnit = new TextView(context);

        delayLabel.setText("延时 ");
        delayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
        delayLabel.setTextColor(labelColor);
        delayLabel.setBottom(302);
        delayLabel.setId(303);
        delayLabel.setGravity(Gravity.CENTER);
        delayLabel.getPaint().setFakeBoldText(true);

        // The delay is read once and padded with spaces inside its red box. For example, a delay
        // of 120 shows " 120ms ".
        delayValue.setText(" " + config.measuredNetDelay + "ms ");
        delayValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46);
        delayValue.setRight(303);
        delayValue.setId(304);
        delayValue.setGravity(Gravity.CENTER);
        delayValue.getPaint().setFakeBoldText(true);
        delayValue.setPadding(0, 5, 0, 5);
        delayValue.setBackground(backgroundGradientDrawable);

        fpsLabel.setText(" 帧率 ");
        fpsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
        fpsLabel.setTextColor(labelColor);
        fpsLabel.setRight(304);
        fpsLabel.setId(305);
        fpsLabel.getPaint().setFakeBoldText(true);
        fpsLabel.setGravity(Gravity.CENTER);

        // The frame rate is likewise read once. For example, 30 shows " 30 ".
        fpsValue.setText(" " + config.frameRate + " ");
        fpsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46);
        fpsValue.setRight(305);
        fpsValue.setId(306);
        fpsValue.setGravity(Gravity.CENTER);
        fpsValue.getPaint().setFakeBoldText(true);
        fpsValue.setPadding(0, 5, 0, 5);
        fpsValue.setBackground(backgroundGradientDrawable2);

        fpsUnit.setText(" 帧");
        fpsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
        fpsUnit.setTextColor(labelColor);
        fpsUnit.setRight(306);
        fpsUnit.setGravity(Gravity.CENTER);
        fpsUnit.getPaint().setFakeBoldText(true);

        routerInfoLayout = new RelativeLayout(context);
        contentLayout = new RelativeLayout(context);

        bottomImage = new ImageView(context);
        bottomImage.setImageBitmap(loadBitmap("showFion.png"));

        LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For example, a 1080-pixel-high screen gives 100 and a 720-pixel-high screen gives 66.
        statusParams.topMargin = scaleHeight(100);
        addView(statusText, statusParams);

        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the content area fill the height left between the status text and the
        // bottom image.
        contentParams.weight = 1f;
        addView(contentLayout, contentParams);
        contentLayout.setGravity(Gravity.CENTER);
        // The icon is added first with default params. It is the sibling that routerInfoLayout
        // aligns its bottom to.
        contentLayout.addView(routerIcon);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The id changes from 302 to 6544 before the BELOW rule reads getId(). The value row is
        // therefore anchored to id 6544.
        routerLabel.setId(6544);
        routerInfoLayout.addView(routerLabel, labelParams);

        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        valueParams.addRule(RelativeLayout.BELOW, routerLabel.getId());
        valueParams.topMargin = scaleHeight(20);
        LinearLayout linear = new LinearLayout(context);
        // These params are set on the row itself, so the later addView with no params uses them,
        // placing the row centered below the label.
        linear.setLayoutParams(valueParams);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER);
        linear.addView(delayLabel);
        linear.addView(delayValue);
        linear.addView(fpsLabel);
        linear.addView(fpsValue);
        linear.addView(fpsUnit);
        this.routerInfoLayout.addView(linear);

        RelativeLayout.LayoutParams routerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        routerParams.addRule(RelativeLayout.ALIGN_BOTTOM, 301);
        // This scales by width. For example, 1920 gives 300 and 1280 gives 200, and an unknown
        // width of 0 also falls back to 300.
        routerParams.leftMargin = (screenWidth <= 0 ? 300 : (int) (screenWidth * 300 / 1920f));
        contentLayout.addView(routerInfoLayout, routerParams);

        LinearLayout.LayoutParams bottomImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // For example, a 720-pixel-high screen gives 82 instead of 124.
        bottomImageParams.bottomMargin = scaleHeight(124);
        addView(bottomImage, bottomImageParams);
    }

    // Scales a size given for a 1080-pixel-high screen to the current screen height.
    private static int scaleHeight(int initial) {
        // The float divisor makes the result truncate rather than divide as integers first. For
        // example, a 768-pixel-high screen turns 100 into 71. The unscaled value is returned while
        // screenHeight is still 0.
        return (screenHeight > 0) ? (int) (screenHeight * initial / 1080f) : initial;
    }

    public final void applyWindowParams(WindowManager.LayoutParams param) {
    }

    /**
     * An IOException is printed and swallowed, so callers receive null instead of an exception.
     */
    private Bitmap loadBitmap(String image) {
        AssetManager assetManager = getContext().getAssets();
        InputStream is;
        Bitmap bitmap = null;
        try {
            is = assetManager.open(image);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down acts, so a full press triggers each action once. Every event is still
        // passed on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    AppNavigator.closeNetworkCheckView(getContext());
                    break;
                }
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    Log.e("test xyz", "*****************onkeyNum=" + keyPressCount);
                    AppNavigator.onNetworkCheckConfirm(getContext());
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
