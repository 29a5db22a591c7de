/*
 * Builds and binds the non-focusable header of a star page, showing birthday, region, height and
 * occupation, plus a description clamped to two lines. bindItem fills the labels and wires the
 * full-description button to open DetailFullDescActivity with the untruncated text. It also
 * registers a one-shot layout listener that shows the button and cuts the text with an ellipsis
 * only when the description runs past two lines, working on the holder kept in header.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import androidx.leanback.widget.BrowseFrameLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.tv.R;
import com.tv.DetailFullDescActivity;
import com.tv.config.AppSettings;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.widget.BrowseRelativeLayout;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter for the star page header.
 */
public class StarPresenter extends BaseFragmentPresenter {

    public static final String tag = StarPresenter.class.getSimpleName();
    /**
     * Set on each bind and read by the layout listener, so that listener acts on whichever holder
     * was bound last.
     */
    StarViewHolder header;
    private String truncatedDesc;
    public int itemBg = R.drawable.item_bg_default;
    private boolean expanded = false;


    @Override
    protected BaseFragmentViewHolder createHolder(ViewGroup viewGroup) {
        return createHeaderHolder(viewGroup);
    }

    @Override
    protected RowViewHolder createRowViewHolder(ViewGroup viewGroup) {
        return createHeaderHolder(viewGroup);
    }

    public StarPresenter(Activity activity) {
        super(activity);
    }

    protected StarViewHolder createHeaderHolder(ViewGroup viewGroup) {

        if (AppSettings.isCibnBuild()) {
            itemBg = R.drawable.cibn_it_bg;
        } else {
            itemBg = R.drawable.youku_it_bg;
        }

        View header = LayoutInflater.from(activity).inflate(R.layout.star_page_header_layout, viewGroup, false);
        // setSelectionEnabled(false) is applied, and the root view cannot take focus.
        setSelectionEnabled(false);
        header.setFocusable(false);

        return new StarViewHolder(header, activity);
    }

    @Override
    protected void bindItem(RowViewHolder viewHolder, Object data) {

        final DisplayItem.StarInfo star = (DisplayItem.StarInfo) data;
        StarViewHolder holder = (StarViewHolder) viewHolder;
        header = holder;

        // Each value gets a fixed label prefix; a null field prints as the text null through
        // string concatenation.
        holder.birthday.setText("生日：" + star.birthday);
        holder.nationality.setText("地区：" + star.nationality);
        // The sign row gets fixed text and is then hidden, so it never shows.
        holder.sign.setText("星座：天蝎");
        holder.sign.setVisibility(View.GONE);
        holder.height.setText("身高：" + star.height);
        holder.occupation.setText("职业：" + star.occupation);

        final String description = star.persondesc;

        holder.fullDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stat reporting is wrapped so that any exception it throws still lets the
                // description page open.
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("starname", star.personname);
                    map.put("starid", star.personid);
                    map.put("type", "明星页_简介");
                    UmengStat.sendStatMap(activity, "star_action", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(activity, DetailFullDescActivity.class);
                // The full description is passed, not the truncated text shown in the header.
                intent.putExtra("desc", description);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        if (holder.desc != null)
            holder.desc.setText(description.trim());
        // Measuring has to wait for layout, because line count and line ends are only known once
        // the TextView has a Layout.
        ViewTreeObserver vto = holder.desc.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the setText below, which triggers another layout, does not
                // run this again.
                header.desc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int count = header.desc.getText().length();
                int lines = header.desc.getLineCount();
                String desc = header.desc.getText().toString();

                // show only two lines and offer the full description button
                if (lines > 2) {
                    // getLineEnd(1) is the offset where the second line ends; if it is not before
                    // the text end, nothing is hidden and the button stays gone.
                    int index = header.desc.getLayout().getLineEnd(1);
                    if (index < desc.length()) {
                        header.fullDescButton.setVisibility(View.VISIBLE);
                        int cutOffset = computeCutOffset(header.desc, 2, 10);
                        // Example: the second line ends at offset 80 and fills 60% of the view
                        // width, so the cut is 5 and the first 75 characters plus "..." are shown.
                        desc = description.subSequence(0, index - cutOffset) + "...";
                    } else {
                        header.fullDescButton.setVisibility(View.GONE);
                    }

                } else {
                    header.fullDescButton.setVisibility(View.GONE);
                }
                header.desc.setText(desc);
                truncatedDesc = desc;
            }

            private int computeCutOffset(TextView textView, int line, int prevCutOffset) {
                if (line - 1 > 0) {
                    int end = textView.getLayout().getLineEnd(line - 1);
                    int start = textView.getLayout().getLineStart(line - 1);
                    Rect mBound = new Rect();
                    textView.getPaint().getTextBounds(textView.getText().toString(), start, end, mBound);
                    int lineWidth = mBound.right - mBound.left;
                    float percentage = (float) lineWidth / (float) textView.getWidth();
                    if (percentage < 0.50) {
                        return 2;
                    } else if (percentage < 0.75) {
                        return 5;
                    }
                }
                return prevCutOffset;
            }
        });

    }

    @Override
    protected int getPaddingLeft(Context context) {
        // Only the left side is padded, by the px115 dimension; vertical and right padding are 0.
        return context.getResources().getDimensionPixelOffset(R.dimen.px115);
    }

    @Override
    protected int getPaddingVertical(Context context) {
        return 0;
    }

    @Override
    protected int getPaddingRight(Context context) {
        return 0;
    }

    public class StarViewHolder extends BaseFragmentViewHolder {
        TextView birthday; //用view找控件
        TextView sign;
        TextView nationality;
        TextView height;
        TextView occupation;
        TextView desc;
        BrowseRelativeLayout container;
        Button fullDescButton;

        public StarViewHolder(View view, Activity activity) {
            super(view, activity);
        }

        @Override
        protected void initViews(View view) {
            container = (BrowseRelativeLayout) view.findViewById(R.id.star_header_layout);
            birthday = (TextView) view.findViewById(R.id.tv_birthday);
            nationality = (TextView) view.findViewById(R.id.tv_nationality);
            sign = (TextView) view.findViewById(R.id.tv_sign);
            height = (TextView) view.findViewById(R.id.tv_height);
            occupation = (TextView) view.findViewById(R.id.tv_occupation);
            desc = (TextView) view.findViewById(R.id.tv_desc);
            fullDescButton = (Button) view.findViewById(R.id.btn_full_desc);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    }

    private BrowseFrameLayout.OnFocusSearchListener focusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {

        @Override
        public View onFocusSearch(View focused, int direction) {
            Logger.debug(tag, "onFocusSearch:" + focused + "--" + direction);
            return null;
        }
    };

    private final BrowseFrameLayout.OnChildFocusListener childFocusListener = new BrowseFrameLayout.OnChildFocusListener() {

        @Override
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            Logger.debug(tag, "onRequestFocusInDescendants:" + direction + "--" + previouslyFocusedRect);
            return false;
        }

        @Override
        public void onRequestChildFocus(View child, View focused) {
            Logger.debug(tag, "onRequestChildFocus:" + child + "--" + focused);
        }
    };

}
