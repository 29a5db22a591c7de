/*
 * Adapter for the channel column, whose rows are the provider's flat sub-channel list.
 * smoothScrollToSource treats that list as each source's subChannels laid end to end in source
 * order. Binding a row sets its names, padding, divider and playing marker, then recolours it
 * through upItemStatus. It also starts an asynchronous video request whose reply writes the
 * current programme title back into the row and the SubChannel. ChannelPreference's current
 * channel id decides which row shows the playing icon and where getCurrChannelPosition points.
 */
package com.youku.tv.rotate.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.util.log.Logger;
import com.youku.tv.rotate.R;
import com.youku.tv.rotate.module.RotateVideos;
import com.youku.tv.rotate.module.SourceData;
import com.youku.tv.rotate.module.SubChannel;
import com.youku.tv.rotate.ui.widget.ChannelListView;
import com.youku.tv.rotate.ui.widget.MarqueeTextView;
import com.youku.tv.rotate.utils.ChannelListDataProvider;
import com.youku.tv.rotate.utils.ChannelPreference;
import com.youku.tv.rotate.utils.RotateRequestHelper;

import java.util.List;

public class ChannelListAdapterSecond extends ChannelListAdapter implements AdapterView.OnItemSelectedListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Must be non-null once update() has run, since getCount and getItem use it without a guard.
     */
    private List<SubChannel> mSubChannelData;

    static class ViewHolder {
        private MarqueeTextView channel_name;
        private MarqueeTextView video_name;
        private View divider;
        private ImageView arrow_right;
        private View focusView;
        private ImageView current_play;

        /**
         * Applies one visibility to every view in the holder, skipping any that the layout lacked.
         */
        public  void setVisibility(int visibility) {
            setVisibility(channel_name, visibility);
            setVisibility(video_name, visibility);
            setVisibility(arrow_right, visibility);
            setVisibility(divider, visibility);
            setVisibility(focusView, visibility);
            setVisibility(current_play, visibility);
        }

        private void setVisibility(View view, int visibility) {
           if(view != null)
               view.setVisibility(visibility);
        }
    }

    public ChannelListAdapterSecond(Context context, ChannelListView channelListView) {
        super(context, channelListView);
        update();
        mInflater = LayoutInflater.from(context);
    }

    public void update() {
        mSubChannelData = ChannelListDataProvider.instance().getSubChannelData();
    }

    @Override
    public int getCount() {
        return mSubChannelData.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubChannelData.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 1;
    }

    /**
     * Set to the row index last bound while showing the currently playing channel.
     */
    private int lastPlayPos;
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        final SubChannel subChannel = mSubChannelData.get(position);
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tv_chanel, null);

            holder = new ViewHolder();
            holder.channel_name = (MarqueeTextView) convertView.findViewById(R.id.chanel_name);
            holder.video_name = (MarqueeTextView)convertView.findViewById(R.id.chanel_video_name);
            holder.arrow_right = (ImageView)convertView.findViewById(R.id.iv_arrow_right_video_list);
            holder.divider = convertView.findViewById(R.id.iv_channel_divider);
            holder.focusView = convertView.findViewById(R.id.rl_channel_focus);
            holder.current_play = (ImageView)convertView.findViewById(R.id.iv_channel_current_play);

            // Stored under the tag_holder key so the plain tag slot stays free.
            convertView.setTag(R.id.tag_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }

        // Each bind rewrites the id tags, so a recycled view always names the channel it now
        // shows.
        convertView.setTag(R.id.tag_id, subChannel.channel_id);
        int px20 = convertView.getResources().getDimensionPixelOffset(R.dimen.px20);
        // getHeight() is the view's current laid-out height, and 0 for a freshly inflated view. A
        // laid-out first row 120px tall gets 60px of top padding, and the last row gets the same
        // at the bottom.
        if(position == 0) {
            convertView.setPadding(0, convertView.getHeight() / 2, 0, px20);
        }else if(position == getCount() -1) {
            convertView.setPadding(0, px20, 0, convertView.getHeight() / 2);
        }
        else
            convertView.setPadding(0, px20, 0, px20);

        holder.channel_name.setText(subChannel.channel_name);
        holder.video_name.setText(subChannel.title);
        // The arrow is reset here, and upItemStatus shows it again only for a focused row.
        holder.arrow_right.setVisibility(View.INVISIBLE);
        // upTitle compares this tag with the reply's channel_id, so a late reply can't overwrite a
        // row recycled for another channel.
        holder.video_name.setTag(subChannel.channel_id);

        upItemStatus(convertView, position);

        // Fires a request on every bind, including rebinds of the same row during scrolling.
        requestChannelVideos(subChannel, convertView);

        // The divider shows on rows whose SubChannel.position is 0, except the list's very first
        // row.
        if(subChannel.position == 0 && position != 0)
            holder.divider.setVisibility(View.VISIBLE);
        else
            holder.divider.setVisibility(View.GONE);

        holder.focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFoucs) {
                Logger.error(TAG, "onFocusChange position:" +position);
                if (hasFoucs) {
                    View view = mListView.getSelectedView();
                    // Focus reaching any row other than the selected one is sent back to the
                    // selected row, and the listener is not notified.
                    if (view != null && !view.hasFocus()) {// hand focus back to the selected item
                        view.requestFocus();
                        return;
                    }
                }

                if (mItemFocusListener != null)
                    mItemFocusListener.onFocus(v, hasFoucs, position);
            }
        });
        holder.focusView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Same edge rule as the other columns: at either end the key is swallowed, and
                // elsewhere it is forwarded and left unconsumed.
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
        //checked playing item
        if(! subChannel.channel_id.equals(ChannelPreference.getChannelID()))
            holder.current_play.setVisibility(View.GONE);
        else {
            // upItemStatus repeats this same id test, so the icon stays right when a row is
            // recoloured without a rebind.
            lastPlayPos = position;
            holder.current_play.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    protected boolean checkKeyEvent(int position, KeyEvent event) {
        // Adds nothing to the base rule.
        boolean consumed = super.checkKeyEvent(position, event);

        return consumed;
    }

    public void upItemStatus(View convertView, int position) {
        Logger.debug(TAG, "upItemStatus postion:" +position);
            if (convertView == null) {
                Logger.debug(TAG, "view = null");
                return;
            }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        if (viewHolder == null) {
            Logger.debug(TAG, "view = null");
            return;
        }

        // position must be a valid index into mSubChannelData, as no bounds check is made.
        SubChannel subChannel = mSubChannelData.get(position);
        if(subChannel.channel_id.equals(ChannelPreference.getChannelID()))
            viewHolder.current_play.setVisibility(View.VISIBLE);
        else
            viewHolder.current_play.setVisibility(View.GONE);

        // The selected row with focus is white, and so is its playing icon.
        if (mListView.getSelectedView() != null && mListView.getSelectedView().hasFocus() && mListView.getSelectedItemPosition() == position) {
            // ChannelList is Focus
            viewHolder.channel_name.setTextColor(0xffffffff);
            viewHolder.video_name.setTextColor(0xffffffff);
            viewHolder.current_play.setImageResource(R.drawable.playing_white);
        }else {
            if(mListView.getSelectedItemPosition() == position) {
                // The selected row without focus stays blue, with a blue playing icon, so the
                // chosen channel stays marked.
                viewHolder.channel_name.setTextColor(0xff1f73fe);
                viewHolder.video_name.setTextColor(0xff1f73fe);
                viewHolder.current_play.setImageResource(R.drawable.playing_blue);
            }else if(mListView.hasFocus()) {
                viewHolder.channel_name.setTextColor(0xffffffff);
                viewHolder.video_name.setTextColor(0xff929292);
            } else {
                viewHolder.channel_name.setTextColor(0xff929292);
                viewHolder.video_name.setTextColor(0xff929292);
            }
        }

        // Only the focused row scrolls its texts.
        viewHolder.video_name.setMarquee(convertView.hasFocus());
        viewHolder.channel_name.setMarquee(convertView.hasFocus());

        // The arrow appears only on the focused row while the list's tag_state tag holds the
        // "video_list_hiding" marker.
        if(convertView.hasFocus()&& "video_list_hiding"==mListView.getTag(R.id.tag_state))
            viewHolder.arrow_right.setVisibility(View.VISIBLE);
        else
            viewHolder.arrow_right.setVisibility(View.INVISIBLE);
    }

    public void smoothScrollToSource(int position) {
        int pos=0,limit = 0;
        // Sums the sub-channel counts of all earlier sources to find where this source starts in
        // the flat list. For example, with sizes 3, 4 and 2, source 2 starts at index 7 and covers
        // 7 to 8.
        for(int i=0; i< position; i++) {
            List<SubChannel> list = ChannelListDataProvider.instance().getSourceData().get(i).subChannels;
            if(list != null)
            pos +=list.size();
        }

        List<SubChannel> sourceList = ChannelListDataProvider.instance().getSourceData().get(position).subChannels;
        limit = sourceList != null ? sourceList.size() : 0;

        int toPostion = pos;
        boolean playPos = false;
        // Looks within the source's range for the playing channel and scrolls to it, passing 0.5f.
        // Otherwise it scrolls to the source's first channel without that argument.
        for(int i=pos; i< limit+pos; i++) {
            if(mSubChannelData.get(i).channel_id.equals(ChannelPreference.getChannelID())) {
                toPostion = i;
                playPos = true;
                break;
            }
        }
        Logger.info(TAG,"smoothScrollToPosition position:" +position + " sum:" +pos + " toPostion:" +toPostion );
        if(playPos)
            mListView.requestPositionToScreen(toPostion, true, 0.5f);
        else
            mListView.requestPositionToScreen(toPostion, true);
    }

    public void requestChannelVideos(final SubChannel subChannel, final View convertView ) {
        Logger.debug(TAG, "requestChannelVideos: subChannel:" + subChannel.channel_name );
        // The reply may arrive after the row has been rebound, and upTitle guards against that
        // with the id tag.
        ChannelListDataProvider.instance().updateVideos(subChannel.channel_id, new RotateRequestHelper.RotateVideosListener() {
            @Override
            public void onSuccess(RotateVideos rotateVideos) {
                upTitle(convertView, rotateVideos, subChannel);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void upTitle(View convertView, RotateVideos rotateVideos, SubChannel channel) {
        TextView view = (TextView)convertView.findViewById(R.id.chanel_video_name);
        // A negative currentIndex means no current programme, and the row keeps its old title.
        if(rotateVideos.currentIndex >= 0 && view != null) {
            String title = rotateVideos.results.get(rotateVideos.currentIndex).title;
            if(rotateVideos.channel_id.equals(view.getTag()))
                view.setText(title);
            Logger.debug(TAG, "upTitle:" + rotateVideos.channel_id +" tag:" + view.getTag());
            // The title is cached on the SubChannel even when the view now shows another channel,
            // so the next bind of this channel displays it.
            channel.title = title;
        }

    }

    public int getCurrChannelPosition() {
        // Returns 0 when no channel id is stored.
        int position = 0;
        SubChannel currChannel = ChannelPreference.getSubChannel();
        String curr_id = ChannelPreference.getChannelID();
        if(currChannel == null) {
            if (curr_id == null) {
                Logger.error(TAG, "getCurrChannelPosition curr_id = null");
                return position;
            }
            currChannel = new SubChannel();
            currChannel.channel_id = curr_id;
            currChannel.channel_name  = "**";
            currChannel.sourcePosition = -1;

        }
        Logger.debug(TAG, "getCurrChannelPosition currChannel name:" + currChannel.channel_name +" sourcePosition:" + currChannel.sourcePosition + " id:" + currChannel.channel_id);

        int position1 = 0;
        List<SourceData> sourceList = ChannelListDataProvider.instance().getSourceData();
        for(int i=0; i< sourceList.size(); i++) {
            SourceData source = sourceList.get(i);
            if(source.subChannels == null)
                continue;
            for(SubChannel mchannel : source.subChannels) {
                // Every source is scanned and the last match wins. Its index comes from indexOf on
                // mSubChannelData, which gives -1 if that object isn't in the list.
                if(mchannel.channel_id.equals(curr_id)) {
                    position1 = mSubChannelData.indexOf(mchannel);
                }
            }
        }

        position = position1;
        Logger.debug(TAG, "getCurrChannelPosition position:" + position);

        return position;
    }

    public int getCurrSourcePosition(int pos)  {
        // Out-of-range positions yield 0 rather than throwing.
        int position = 0;
        if(mSubChannelData.size() > pos && pos >= 0)
            position = mSubChannelData.get(pos).sourcePosition;

        return position;
    }

    public void refreshListData()  {
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        for(int i=0; i<mListView.getChildCount(); i++) {
            Logger.info(TAG, "refreshListData position:" + firstVisiblePosition + " i:" + i);
            // Child i of the ListView shows row getFirstVisiblePosition() + i. For example, with
            // the first visible row at 10, child 2 is row 12, so each visible row asks again for
            // its videos.
            SubChannel subChannel = mSubChannelData.get(firstVisiblePosition  + i);
            requestChannelVideos(subChannel, mListView.getChildAt(i));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View paramView,
                               int paramInt, long paramLong) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private Handler mHttpHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
        }
    };
    public void hideArrowRight() {
        // Expects a row to be selected, because getSelectedView() is used without a null check.
        View view = mListView.getSelectedView().findViewById(R.id.iv_arrow_right_video_list);
        view.setVisibility(View.INVISIBLE);
    }
}
