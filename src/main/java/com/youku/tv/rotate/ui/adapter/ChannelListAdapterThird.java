/*
 * Adapter for the video column, showing the programmes of one RotateVideos set through
 * setRotateVideoList. A null set gives an empty column. Each row shows the video's title and start
 * time, plus a status label when the video has a showid. The label is swapped for a focus flag
 * while the row is focused. upItemStatus colours rows from focus, selection and the set's
 * currentIndex, and the base class's edge rule stops up and down at the ends.
 */
package com.youku.tv.rotate.ui.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.tv.rotate.R;
import com.youku.tv.rotate.module.RotateVideo;
import com.youku.tv.rotate.module.RotateVideos;
import com.youku.tv.rotate.ui.widget.ChannelListView;
import com.youku.tv.rotate.ui.widget.MarqueeTextView;

public class ChannelListAdapterThird  extends ChannelListAdapter{
    static class ViewHolder {
        MarqueeTextView video_name;
        TextView video_time;
        TextView video_status;
        View focusView;
        TextView focus_flag;
    }

    private LayoutInflater mInflater;
    /**
     * Replaced wholesale by setRotateVideoList, and null until then.
     */
    private RotateVideos mRotateVideos ;

    public ChannelListAdapterThird(Context context , ChannelListView view) {
        super(context, view);
        mInflater = LayoutInflater.from(context);
    }

    public void setRotateVideoList(RotateVideos rotateVideoList) {
        mRotateVideos = rotateVideoList;
    }

    public int getCount() {
        // Null means no list has been given yet, which gives zero rows.
        if(mRotateVideos == null)
            return 0;
        return mRotateVideos.results.size();
    }

    public Object getItem(int paramInt) {
        if(mRotateVideos == null)
            return null;
        return mRotateVideos.results.get(paramInt);
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tv_video, null);
            holder = new ViewHolder();
            holder.video_name = (MarqueeTextView) convertView.findViewById(R.id.v_name);
            holder.video_time = (TextView)convertView.findViewById(R.id.tv_video_time);
            holder.video_status = (TextView)convertView.findViewById(R.id.v_status);
            holder.focus_flag = (TextView)convertView.findViewById(R.id.tv_third_item_focus);
            holder.focusView = convertView.findViewById(R.id.rl_video_focus);

            convertView.setTag(R.id.tag_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }

        int px25 = convertView.getResources().getDimensionPixelOffset(R.dimen.px25);
        // Padding follows the channel column's pattern with the px25 dimension. A 100px laid-out
        // first row gets 50px on top, the last row gets 50px at the bottom, and other rows get
        // px25 on both sides.
        if(position == 0)
            convertView.setPadding(0, convertView.getHeight() / 2, 0, px25);
        else if(position == getCount() -1 )
            convertView.setPadding(0, px25, 0, convertView.getHeight() / 2);
        else
            convertView.setPadding(0, px25, 0, px25);

        RotateVideo rotateVideo = mRotateVideos.results.get(position);
        holder.video_name.setText(rotateVideo.title);
        holder.video_time.setText(rotateVideo.start_time);
        // Videos without a usable showid hide both labels. The others show the status and hide the
        // focus flag until upItemStatus sees the row focused.
        if(!hasPlayInCIBN(rotateVideo)) {
            holder.video_status.setVisibility(View.INVISIBLE);
            holder.focus_flag.setVisibility(View.INVISIBLE);
        }else{
            holder.video_status.setVisibility(View.VISIBLE);
            holder.focus_flag.setVisibility(View.INVISIBLE);
        }

        upItemStatus(convertView, position);

        holder.focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View view = mListView.getSelectedView();
                    if (view != null && !view.hasFocus()) {// hand focus back to the selected item
                        view.requestFocus();
                        return ;
                    }
                }
                if (mItemFocusListener != null)
                    mItemFocusListener.onFocus(v, hasFocus, position);
            }
        });
        holder.focusView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // At row 0 with up, or the last row with down, the key is swallowed so focus stays
                // in the column.
                boolean checkEventConsume = checkKeyEvent(position, event);
                if(checkEventConsume) {
                    mItemOnKeyListener.onKey(view, keyCode, event);
                    checkEventConsume = false;
                } else{
                    checkEventConsume = true;
                }
                return checkEventConsume;
            }
        });

        return convertView;
    }

    public void upItemStatus(View view, int position) {
        if (view == null || mRotateVideos == null)
            return;
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_holder);
        if (viewHolder == null)
            return;

        // Order matters: the focused selected row is white first, then the current programme is
        // blue. If currentIndex is 3 and row 3 is selected while focus is elsewhere, it turns
        // blue, not white.
        if (mListView.getSelectedView() != null && mListView.getSelectedView().hasFocus() && mListView.getSelectedItemPosition() == position) {
            // ListView is Focus
            viewHolder.video_name.setTextColor(0xffffffff);
            viewHolder.video_time.setTextColor(0xffffffff);
        }else if(mRotateVideos.currentIndex == position){
            viewHolder.video_name.setTextColor(0xff1f73fe);
            viewHolder.video_time.setTextColor(0xff1f73fe);
        }else if(mListView.getSelectedItemPosition() == position) {
            viewHolder.video_name.setTextColor(0xffffffff);
            viewHolder.video_time.setTextColor(0xffffffff);
        } else if(mListView.hasFocus()) {
            viewHolder.video_name.setTextColor(0xffffffff);
            viewHolder.video_time.setTextColor(0xffffffff);
        } else {
            viewHolder.video_name.setTextColor(0xff929292);
            viewHolder.video_time.setTextColor(0xff929292);
        }
        // The title only scrolls on the row that holds focus.
        viewHolder.video_name.setMarquee(view.hasFocus());

        // Guards against a position beyond the current results, for example after the list was
        // replaced with a shorter one.
        if(position >= mRotateVideos.results.size())
            return;
        // Only videos with a showid toggle between the status label and the focus flag, and the
        // others keep both hidden from getView.
        if(hasPlayInCIBN(mRotateVideos.results.get(position))) {
            if(view.hasFocus()) {
                viewHolder.video_status.setVisibility(View.INVISIBLE);
                viewHolder.focus_flag.setVisibility(View.VISIBLE);
            }else {
                viewHolder.video_status.setVisibility(View.VISIBLE);
                viewHolder.focus_flag.setVisibility(View.INVISIBLE);
            }
        }
    }

    private  boolean hasPlayInCIBN(RotateVideo rotateVideo) {
        // A missing showid and the literal text "null" both count as no showid.
        if(rotateVideo.showid == null
                || rotateVideo.showid.equals("null"))
            return false;
        return true;
    }
}
