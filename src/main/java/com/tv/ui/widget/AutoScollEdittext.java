/*
 * Builds a floating-label text field: a FrameLayout inflates a layout that holds an EditText, a
 * top label row with an icon and text, a bottom icon and an underline, then sets them up from XML
 * attributes. Focus changes on the inner EditText drive setFocusedStates. When the field is empty,
 * that method moves the hint into the animated top label on focus and puts it back into the
 * EditText on blur, then calls an optional FocusChangeCallback. showErrorStyle and setErrorState
 * recolour the field and can swap the label text and icon, while resetStyle returns the field to
 * its unfocused look. The hint and both icon ids are kept in fields so these later calls can
 * restore them.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tv.R;

public class AutoScollEdittext extends FrameLayout {

	private ImageView topImage;
	private TextView topText;
	private ImageView bottomImage;
	private EditText editText;
	private LinearLayout topParent;

	/**
	 * Resource id shown on both the top and bottom icon. A value of 0 means none was given, and
	 * the top icon is then never replaced on focus changes or resets.
	 */
	private int iconRes;

	private View underline;

	private String hint;

	private Context context;

	/**
	 * Icon put on the top row by the error style. A value of 0 leaves whichever icon is already
	 * showing.
	 */
	private int errorIconRes;

	public AutoScollEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public AutoScollEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public AutoScollEdittext(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * Every constructor calls this. The code-only constructor passes a null attrs, so no
	 * attributes are read and the views keep what the inflated layout gives them.
	 */
	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		// Inflating with this as root and attach set to true places the layout's views directly
 		// under this FrameLayout, which is why the findViewById calls on this work next.
 		inflater.inflate(R.layout.autoscolledittext, this, true);

		this.topImage = (ImageView) findViewById(R.id.auto_scoll_edittext_img_top);
		this.topText = (TextView) findViewById(R.id.auto_scoll_edittext_tv_top);
		this.bottomImage = (ImageView) findViewById(R.id.auto_scoll_edittext_img_bottom);
		this.editText = (EditText) findViewById(R.id.auto_scoll_edittext_dedittext);
		this.topParent = (LinearLayout) findViewById(R.id.auto_scoll_edittext_top_parent);
		this.underline = findViewById(R.id.auto_scoll_edittext_line);

		// The listener goes on the inner EditText because it is the view that receives focus. The
		// style is applied before the callback runs, so the callback sees the updated look.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setFocusedStates(hasFocus);
				if (mFocusChangeCallback != null) {
					mFocusChangeCallback.notifyFocusChanged(hasFocus);
				}
			}
		});

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScollEdittext);

			if (a.hasValue(R.styleable.AutoScollEdittext_autoscroll_hint)) {
				hint = a.getString(R.styleable.AutoScollEdittext_autoscroll_hint);
				// When the attribute yields empty text, the hint is resolved as a string resource
				// id instead, falling back to R.string.def_name when no id can be read.
				if (TextUtils.isEmpty(hint)) {
					hint = context.getString(a.getResourceId(R.styleable.AutoScollEdittext_autoscroll_hint,
							R.string.def_name));
				}

				// The same text serves as the EditText hint and the top label, so the label can
				// show it once the hint is cleared on focus.
				editText.setHint(hint);
				topText.setText(hint);
			}

			// A zero id is ignored, so both icons keep the images from the layout.
			if (a.hasValue(R.styleable.AutoScollEdittext_autoscroll_icon)) {
				iconRes = a.getResourceId(R.styleable.AutoScollEdittext_autoscroll_icon, 0);
				if (iconRes != 0) {
					topImage.setImageResource(iconRes);
					bottomImage.setImageResource(iconRes);
				}

			}

			if (a.hasValue(R.styleable.AutoScollEdittext_autoscroll_icon_error)) {
				errorIconRes = a.getResourceId(R.styleable.AutoScollEdittext_autoscroll_icon_error, 0);
			}

			if (a.hasValue(R.styleable.AutoScollEdittext_autoscroll_inputtype)) {
				String inputType = a.getString(R.styleable.AutoScollEdittext_autoscroll_inputtype);

				// Only textNoSuggestions and textPassword, compared ignoring case, change the
				// input type. Any other value leaves the EditText's existing input type.
				if ("textNoSuggestions".equalsIgnoreCase(inputType)) {
					editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
				} else if ("textPassword".equalsIgnoreCase(inputType)) {
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}

			}

			if (a.hasValue(R.styleable.AutoScollEdittext_autoscroll_maxEms)) {
				int maxEms = a.getInt(R.styleable.AutoScollEdittext_autoscroll_maxEms, 10);
				// Setting both max ems and ems to the same value fixes the width at that many ems,
				// for example 10 ems for a value of 10.
				editText.setMaxEms(maxEms);
				editText.setEms(maxEms);
			}

			if (a.hasValue(R.styleable.AutoScollEdittext_autoscroll_maxLength)) {
				int maxLength = a.getInt(R.styleable.AutoScollEdittext_autoscroll_maxLength, 10);
				InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
				// setFilters replaces any filters already on the EditText with this single length
				// filter. With a value of 6, typing past the sixth character is dropped.
				editText.setFilters(filters);
			}

			// recycle hands the TypedArray back to the framework, so it has to come after the last
			// read from it.
			a.recycle();
		}

	}

	/**
	 * Chooses between the focused and unfocused look. The hint swap and label animation only
	 * happen while the text is empty, so a field that holds text keeps its label visible in both
	 * states.
	 */
	private void setFocusedStates(boolean hasFocus) {
		if (hasFocus) { // 获取焦点

			underline.setBackgroundColor(context.getResources().getColor(R.color.color_2491ff));
			editText.setTextColor(context.getResources().getColor(R.color.white));
			setBackgroundColor(context.getResources().getColor(R.color.color_2491ff));
			// Focused text uses the px45 dimension and unfocused text uses px38, both cast to
			// whole pixels.
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.px45));

			// With no text, the hint is cleared from the EditText and the top label row animates
			// in to take its place.
			if (TextUtils.isEmpty(editText.getText().toString())) {
				editText.setHint("");
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.auto_scoll_edit);
				topParent.startAnimation(animation);// 启动动画
			}
			topParent.setVisibility(View.VISIBLE);
			topText.setTextColor(context.getResources().getColor(R.color.white_60));
			if (topImage != null && iconRes != 0) {
                topImage.setImageResource(iconRes);
            }


			bottomImage.setVisibility(View.GONE);
		} else { // 失去焦点

			underline.setBackgroundColor(context.getResources().getColor(R.color.login_edittext_textcolor));
			topText.setTextColor(context.getResources().getColor(R.color.color_929292));
			editText.setTextColor(context.getResources().getColor(R.color.white));
			setBackgroundColor(context.getResources().getColor(R.color.transparent));
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.px38));


			// Puts the hint back as the label text, which also removes any message that
			// setErrorState wrote there.
			if (topText != null) {
				topText.setText(hint);
			}
			
			if (topImage != null && iconRes != 0) {
                topImage.setImageResource(iconRes);
            }
			
			// Only an empty field hides the label and shows the bottom icon and hint again. When
			// text is present, the label stays visible above it.
			if (TextUtils.isEmpty(editText.getText().toString())) {
				editText.setHint(hint);
				bottomImage.setVisibility(View.VISIBLE);
				topParent.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Does nothing unless the EditText, label and underline all exist. Otherwise it paints all
	 * three in the error colour and shows the label row, clearing the hint first when the field is
	 * empty.
	 */
	public void showErrorStyle() {
		if (editText != null && topText != null && underline != null) {
			editText.setTextColor(context.getResources().getColor(R.color.color_b60831));
			topText.setTextColor(context.getResources().getColor(R.color.color_b60831));
			underline.setBackgroundColor(context.getResources().getColor(R.color.color_b60831));
			if (TextUtils.isEmpty(editText.getText().toString())) {
				editText.setHint("");
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.auto_scoll_edit);
				topParent.startAnimation(animation);// 启动动画
			}
			if (topImage != null && errorIconRes != 0) {
                topImage.setImageResource(errorIconRes);
            }
			topParent.setVisibility(View.VISIBLE);
			bottomImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Applies the error style, then replaces the label text with msg. A null or empty msg keeps
	 * the current label text, normally the hint.
	 */
	public void setErrorState(String msg) {
		showErrorStyle();

		if (!TextUtils.isEmpty(msg)) {
			if (topText != null) {
				topText.setText(msg);
			}
		}
	}

	/**
	 * Repeats the unfocused branch of setFocusedStates without any focus change, so a field in the
	 * error style can return to its normal look and label text.
	 */
	public void resetStyle() {

		topText.setTextColor(context.getResources().getColor(R.color.color_929292));
		underline.setBackgroundColor(context.getResources().getColor(R.color.login_edittext_textcolor));
		editText.setTextColor(context.getResources().getColor(R.color.white));
		setBackgroundColor(context.getResources().getColor(R.color.transparent));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.px38));


		if (topText != null) {
			topText.setText(hint);
		}
		
		if (topImage != null && iconRes != 0) {
            topImage.setImageResource(iconRes);
        }
		
		if (TextUtils.isEmpty(editText.getText().toString())) {
			editText.setHint(hint);
			bottomImage.setVisibility(View.VISIBLE);
			topParent.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Lets callers read the text or attach listeners. The focus listener set in initView drives
	 * the style switching, so replacing it with setOnFocusChangeListener stops that switching.
	 */
	public EditText getEditText() {

		return editText;
	}

	@Override
	public void setNextFocusLeftId(int nextFocusLeftId) {
		super.setNextFocusLeftId(nextFocusLeftId);
        editText.setNextFocusLeftId(nextFocusLeftId);
	}

	@Override
    public void setNextFocusRightId(int nextFocusRightId) {
        super.setNextFocusRightId(nextFocusRightId);
        editText.setNextFocusRightId(nextFocusRightId);
    }

    @Override
    public void setNextFocusDownId(int res) {
        super.setNextFocusDownId(res);
        editText.setNextFocusDownId(res);
    }

    @Override
    public void setNextFocusForwardId(int res) {
        super.setNextFocusForwardId(res);
        editText.setNextFocusDownId(res);
    }
	
	/**
	 * Stores the callback that the focus listener calls after each style change. Passing null
	 * stops the notifications.
	 */
	public void setmFocusChangeListener(FocusChangeCallback listener) {
		this.mFocusChangeCallback = listener;
	}
	
	private FocusChangeCallback mFocusChangeCallback;
	
	public interface FocusChangeCallback {
		void notifyFocusChanged(boolean hasFocus);
	}
}
