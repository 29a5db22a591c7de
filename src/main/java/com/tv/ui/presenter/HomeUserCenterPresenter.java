/*
 * Chooses the poster URL for a home user-center card and also fills the card's play-history views
 * and reports card data to MainActivity. The ui_type name picks the path. A vip card uses the vip
 * or the normal poster according to the user's vip status. The two history types reload the latest
 * PlayHistory record, whose image, title and show id replace the poster and the item's target.
 * Other types fall back to the poster. Any exception also falls back to the poster and hides the
 * history views. Each MainActivity helper does nothing when the card's context is not a
 * MainActivity.
 */
package com.tv.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tv.R;
import com.tv.MainActivity;
import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.tv.database.PlayHistory;
import com.tv.multiscreen.UserInfoLoader;
import com.tv.service.PlayHistoryService;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

public class HomeUserCenterPresenter extends CardBasicPresenter {

    @Override
    public int getLayoutId() {
        // The cibnBuild flag picks between the two layouts; the same flag later decides whether
        // history titles get a category prefix.
        return AppSettings.cibnBuild ? R.layout.home_usercenter_presenter : R.layout.home_usercenter_presenter_xl;
    }

    @Override
    protected String getPosterUrl(CardViewHolder vh, DisplayItem item) {
        // Stays empty when no usable URL is found on any path.
        String bigUrl = "";
        Logger.debug("sjjj:", "DisplayItem---");
        try {
            Logger.debug("sjjj:", "DisplayItem--- ui_type : " + item.ui_type.name());
            if ("display_item_home_vipcard".equals(item.ui_type.name())) {
                Logger.debug("sjjj:", "DisplayItem---33");
                String imgUrl = "", vipimgUrl = "";
                if (item != null) {
                    if(item.images != null) {
                    	if(item.images.poster() != null) {
                    		imgUrl = item.images.poster().url;
                    	}
                    	if(item.images.vip() != null) {
                            vipimgUrl = item.images.vip().url;
                        }
                    	// For example, a vip user whose item has a poster but no vip image gets an
                    	// empty URL, because only the vip URL is considered for vip users.
                    	if (UserInfoLoader.getInstance(TvApplication.getInstance()).isVip()) {
                    		bigUrl = vipimgUrl;
                        } else {
                        	bigUrl = imgUrl;
                        }
                    }
                }
                // Passes both URLs and the item position to the activity, whatever the vip status.
                saveVipCard2(vh, item);
            } else {
                // Any non-vip card clears the activity's vip data before its history handling.
                resetVipData2(vh);
                if ("display_item_home_history_v".equals(item.ui_type.name())) {
                    vh.historyFrame.setTag(R.id.history_v_tag, item);
                    Logger.debug("sjjj:", "DisplayItem---11");
                    Logger.log("mProgressBar:" + vh.historyProgress);
                    // Both history types tag their own container with the item and report it as
                    // the first history entry; any other type clears the history data instead.
                    saveFirstHistory2(vh, item);
                } else if ("display_item_home_history".equals(item.ui_type.name())) {
                    vh.historyLayout.setTag(R.id.history_h_tag, item);
                    Logger.debug("sjjj:", "DisplayItem---22");
                    saveFirstHistory2(vh, item);
                } else {
                	vh.historyLayout.setTag(R.id.history_h_tag, null);
                    Logger.debug("sjjj:", "DisplayItem---44");
                    resetHistoryData2(vh);
                }
            }

            if (!"display_item_home_vipcard".equals(item.ui_type.name())) {        // a vip card shows no play history
                // Loads only the latest history record for the current TvApplication.userName.
                PlayHistoryService playHistoryService = new PlayHistoryService(vh.view.getContext().getApplicationContext());
                PlayHistory playHistory = playHistoryService.getPlayHistory(TvApplication.userName);
                // Without a stored record, the card falls back to its poster, hides every history
                // view and returns early.
                if (playHistory == null) {
                    if (item.images != null && item.images.poster() != null) {
                        bigUrl = item.images.poster().url;
                    }
                    vh.historyFrame.setVisibility(View.GONE);
                    vh.rightTopImage.setVisibility(View.GONE);

                    vh.historyLayout.setVisibility(View.GONE);
                    return bigUrl;
                }

                // The percent label reads the Chinese prefix followed by the number and a percent
                // sign, so 45 ends in "45%".
                int percent = playHistory.getPlayPercent();
                String name = playHistory.getTitle();
                if ("display_item_home_history_v".equals(item.ui_type.name())) {
                    // The vertical history card shows the record's own image instead of the item's
                    // poster.
                    bigUrl = playHistory.getImg();

                    vh.historyFrame.setVisibility(View.VISIBLE);
                    vh.historyNameVText.setText(name);
                    vh.historyPercentVText.setText("已观看至" + percent + "%");
                    vh.rightTopImage.setVisibility(View.VISIBLE);

                    // The item's target is rewritten in place to open the recorded show; for
                    // example show id 123 gives "tv/v3/show/detail?id=123". A null target throws
                    // here and the catch block falls back to the poster.
                    item.target.entity = "detail:show";
                    item.target.url = "tv/v3/show/detail?id=" + playHistory.getShowid();
                    vh.historyFrame.setTag(R.id.history_v_item, item);
                } else if ("display_item_home_history".equals(item.ui_type.name())) {
                    StringBuilder builder = new StringBuilder();

                    // For example, cats "Drama" and title "X" give "[Drama]X" on a cibn build and
                    // plain "X" otherwise; empty cats always give just the title.
                    String cats = playHistory.getCats();
                    if (TextUtils.isEmpty(cats)) {
                        builder.append(name);
                    } else {
                        if (AppSettings.cibnBuild)
                            builder.append("[").append(cats).append("]").append(name);
                        else
                            builder.append(name);
                    }

                    vh.historyNameText.setText(builder.toString());
                    vh.historyPercentText.setText("已观看至" + percent + "%");
                    vh.historyLayout.setVisibility(View.VISIBLE);

                    item.target.entity = "detail:show";
                    item.target.url = "tv/v3/show/detail?id=" + playHistory.getShowid();

                    // The rewritten item goes on both the root view and the history layout under
                    // the same tag key.
                    vh.view.setTag(R.id.history_h_item, item);
                    vh.historyLayout.setTag(R.id.history_h_item, item);
                    Logger.debug("playHistory", playHistory.toString());
                } else {
                    // Any other card type keeps its plain poster and hides both history
                    // containers.
                    if (item.images != null && item.images.poster() != null)
                        bigUrl = item.images.poster().url;

                    vh.historyLayout.setVisibility(View.GONE);
                    vh.historyFrame.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // The fallback checks for nulls because the exception may have come from a missing
            // item, images or holder view.
            if (item != null) {
                if (item.images != null && item.images.poster() != null)
                    bigUrl = item.images.poster().url;
            }
            if (vh != null && vh.historyLayout != null) {
                vh.historyLayout.setVisibility(View.GONE);
                vh.historyFrame.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
        return bigUrl;
    }

    /**
     * Gathers the poster URL, target entity and URL, and the stat name and type, each defaulting
     * to an empty string when its source is missing, and passes them with the item position to
     * MainActivity.
     */
    private void saveFirstHistory2(CardViewHolder vh, DisplayItem item) {
        Context context = vh.view.getContext();
        if (context instanceof MainActivity) {
            String imgUrl = "", target_entity = "", target_url = "";
            String name = "", type = "";
            if (item.images != null && item.images.poster() != null) {
                imgUrl = item.images.poster().url;
            }
            if (item.target != null) {
                target_entity = item.target.entity;
                target_url = item.target.url;
            }
            if (item.stat != null) {
                name = item.stat.get("name");
                type = item.stat.get("type");

            }
            ((MainActivity) context).saveFirstHistory(imgUrl, target_entity, target_url, item.position,
                    name, type);
        }
    }

    /**
     * Gathers the poster and vip image URLs, each empty when missing, and passes them with the
     * item position to MainActivity.
     */
    private void saveVipCard2(CardViewHolder vh, DisplayItem item) {
        Context context = vh.view.getContext();
        if (context instanceof MainActivity) {
            String imgUrl = "", vipimgUrl = "";
            if (item.images != null && item.images.poster() != null) {
                imgUrl = item.images.poster().url;
            }
            if (item.images != null && item.images.vip() != null) {
                vipimgUrl = item.images.vip().url;
            }
            ((MainActivity) context).saveVipCard(imgUrl, vipimgUrl, item.position);
        }
    }

    /**
     * Asks MainActivity to drop its vip card data.
     */
    private void resetVipData2(CardViewHolder vh) {
        Context context = vh.view.getContext();
        if (context instanceof MainActivity) {
            ((MainActivity) context).resetVipData();
        }
    }

    /**
     * Asks MainActivity to drop its first-history data.
     */
    private void resetHistoryData2(CardViewHolder vh) {
        Context context = vh.view.getContext();
        if (context instanceof MainActivity) {
            ((MainActivity) context).resetHistoryData();
        }
    }

}
