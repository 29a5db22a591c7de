/*
 * Presents the poster row of a special-subject page: title, fields, subtitle and description text,
 * plus a store button that toggles whether the subject is collected. createHolder registers this
 * presenter as the page's item-selection listener on SpecialSubjectActivity, inflates a layout
 * chosen by build flavor, and attaches focus listeners and a focus effect. bindItem wires the
 * store button to add or delete the subject in MySubjectDatabase and report the action. It then
 * shows the stored state and fills the text according to layout_type: "fixed" uses the default
 * texts, and "changeable" uses the first video entry, with later changes arriving through
 * onDisplayItemSelected. The holder and items fields hold the last bind's state, which the
 * selection callback reads.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import androidx.leanback.widget.BrowseFrameLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.BaseActivity;
import com.tv.R;
import com.tv.SpecialSubjectActivity;
import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.tv.database.MySubjectDatabase;
import com.tv.ui.listener.OnDisplayItemSelectListener;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.widget.BrowseRelativeLayout;
import com.tv.ui.widget.FocusHelper.DefaultFocusHelper;
import com.tv.ui.widget.FocusHelper.FocusEffect;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectPosterPresenter extends BaseFragmentPresenter2 implements OnDisplayItemSelectListener {
  public static final String TAG = SubjectPosterPresenter.class.getSimpleName();
  /**
   * Overwritten by build flavor on every createHolder call; it holds the default only until the
   * first holder is created.
   */
  public int itemBg = R.drawable.item_bg_default;

  /**
   * A single focus effect instance is attached to the store button of every holder this presenter
   * creates.
   */
  private FocusEffect focusHelper = new DefaultFocusHelper(1, false);
  /**
   * Only logs the request and returns null.
   */
  private BrowseFrameLayout.OnFocusSearchListener onFocusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
    @Override
    public View onFocusSearch(View focused, int direction) {
      Logger.d(TAG, "onFocusSearch:" + focused+"--"+direction);
      return null;
    }
  };
  private final BrowseFrameLayout.OnChildFocusListener onChildFocusListener = new BrowseFrameLayout.OnChildFocusListener() {
    @Override
    public void onRequestChildFocus(View view, View view2) {
      Logger.d(TAG, "onRequestChildFocus:" + view+"--"+view2);
    }

    @Override
    public boolean onRequestFocusInDescendants(int i, Rect rect) {
      Logger.d(TAG, "onRequestFocusInDescendants:" + i +"--"+rect);
      return false;
    }
  };
  ViewHolder holder;
  /**
   * The videos list from the last "changeable" bind; onDisplayItemSelected indexes into it.
   */
  private ArrayList<DisplayItem.SubjectInfoItem> items;

  @Override protected RowViewHolder createRowViewHolder(ViewGroup parent) {
    // Both holder factory methods build the same ViewHolder through createHolder.
    return createHolder(parent);
  }

  protected BaseFragmentViewHolder2 createViewHolder(ViewGroup parent) {
    return createHolder(parent);
  }

  public SubjectPosterPresenter(Activity activity) {
    super(activity);
  }

  /**
   * currentIndex must be inside items, or get throws. Items is only non-null after a "changeable"
   * bind, which also set holder.
   */
  @Override public void onDisplayItemSelected(int currentIndex) {
    if (items != null) {
      DisplayItem.SubjectInfoItem item = items.get(currentIndex);
      holder.titleView.setText(item.title);
      holder.fieldsView.setText(joinDisplayFields(item.display_fields));
      holder.subtitleView.setText(item.sub_title);
      holder.descView.setText(item.desc);

    }
  }

  protected ViewHolder createHolder(ViewGroup parent) {
    Context context = parent.getContext();
    // Each created holder registers this presenter again on the hosting SpecialSubjectActivity.
    if (context  instanceof SpecialSubjectActivity){
      ((SpecialSubjectActivity) context).setOnDisPlayItemSelectListener(this);
    }
    if (AppSettings.isCibnBuild()) {
      itemBg = R.drawable.cibn_it_bg;
    } else {
      itemBg = R.drawable.youku_it_bg;
    }
    View v = LayoutInflater.from(activity).inflate(getLayoutId(), parent, false);
    setSelectionEnabled(false);

    ((BrowseRelativeLayout)v).setOnFocusSearchListener(onFocusSearchListener);
    ((BrowseRelativeLayout)v).setOnChildFocusListener(onChildFocusListener);
    if (focusHelper != null) {
      focusHelper.attach(v.findViewById(R.id.btn_store));
    }

    return new ViewHolder(v, activity);
  }

  public int getLayoutId() {
    return AppSettings.cibnBuild ? R.layout.subject_poster_layout : R.layout.subject_poster_layout_xl;
  }

  /**
   * The holder field keeps the last bound holder, which onDisplayItemSelected and the click listener write to.
   */
  @Override protected void bindItem(RowViewHolder holderNew, Object item) {
    // The item must be a SubjectInfo; any other type throws ClassCastException here.
    final DisplayItem.SubjectInfo subjectInfo = (DisplayItem.SubjectInfo)item;
    holder = (ViewHolder)holderNew;
    // The click listener is replaced on every bind and captures that bind's subjectInfo.
    holder.storeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // With an empty subject id, a toast is shown and nothing is stored or reported.
        if (TextUtils.isEmpty(subjectInfo.subjectid)) {
          Toast.makeText(TvApplication.getInstance().getApplicationContext(), "专题ID为空", Toast.LENGTH_SHORT).show();
        } else {
          String subject_title = "";
          if (v.getContext() instanceof SpecialSubjectActivity){
            subject_title = ((SpecialSubjectActivity) v.getContext()).title;
          }
          MySubjectDatabase db = new MySubjectDatabase(
              TvApplication.getInstance().getApplicationContext());
          // 不存在
          if (!isCollected(subjectInfo.subjectid)) {
            DisplayItem item = new DisplayItem();
            // The stored row takes its title from the hosting activity, or an empty string if the
            // host is not a SpecialSubjectActivity. The reports below send
            // subjectInfo.subject_title instead.
            item.title = subject_title;
            item.id = subjectInfo.subjectid;
            item.target.entity = "subject:poster";
            item.img_h = subjectInfo.cover_img;
            db.insert(item);
            if (AppSettings.cibnBuild) {
              holder.storeButton.setBackgroundResource(R.drawable.btn_subject_had_store);
            } else {
              holder.storeButton.setBackgroundResource(R.drawable.btn_subject_had_store_xl);
            }
            // Both analytics channels are sent for every add and every delete.
            reportStoreAction(subjectInfo.subject_title, subjectInfo.subjectid, true);
            reportStoreStat(subjectInfo.subject_title, subjectInfo.subjectid, true);
          }
          else {
            db.deleteSubjectById(subjectInfo.subjectid);
            if (AppSettings.cibnBuild) {
              holder.storeButton.setBackgroundResource(R.drawable.btn_subject_store);
            } else {
              holder.storeButton.setBackgroundResource(R.drawable.btn_subject_store_xl);
            }
            reportStoreAction(subjectInfo.subject_title, subjectInfo.subjectid, false);
            reportStoreStat(subjectInfo.subject_title, subjectInfo.subjectid, false);
          }
        }
      }
    });
    //如果已经收藏了该系列，需要反显
    if (isCollected(subjectInfo.subjectid)) {
      if (AppSettings.cibnBuild) {
        holder.storeButton.setBackgroundResource(R.drawable.btn_subject_had_store);
      } else {
        holder.storeButton.setBackgroundResource(R.drawable.btn_subject_had_store_xl);
      }
    }
    else {
      if (AppSettings.cibnBuild) {
        holder.storeButton.setBackgroundResource(R.drawable.btn_subject_store);
      } else {
        holder.storeButton.setBackgroundResource(R.drawable.btn_subject_store_xl);
      }
    }

    String layout_type = subjectInfo.layout_type;
    // For "no-title", only the store button is set up, and the text views keep their previous
    // contents.
    if ("no-title".equals(layout_type)) {
      return;
    }
    else {

      if ("fixed".equals(layout_type)) {
        String[] display_fields = subjectInfo.display_fields;
        holder.titleView.setText(subjectInfo.default_title);
        holder.fieldsView.setText(joinDisplayFields(display_fields));
        holder.subtitleView.setText(subjectInfo.default_sub_title);
        holder.descView.setText(subjectInfo.default_desc);
      }
      else if ("changeable".equals(layout_type)) {
        // Stored for onDisplayItemSelected. With an empty list, the text views keep their old contents.
        items = subjectInfo.videos_list;
        if (items!=null && items.size()>0) {
          DisplayItem.SubjectInfoItem item1 = items.get(0);
          holder.titleView.setText(item1.title);
          holder.fieldsView.setText(joinDisplayFields(item1.display_fields));
          holder.subtitleView.setText(item1.sub_title);
          holder.descView.setText(item1.desc);
        }
      }
    }
  }

  /**
   * Opens a new MySubjectDatabase helper on each call, so the answer reflects the current stored
   * state.
   */
  private boolean isCollected(String subjectid) {
    MySubjectDatabase db = new MySubjectDatabase(
        TvApplication.getInstance().getApplicationContext());
    return db.isExistById(subjectid);
  }

  @Override protected int getPaddingVertical(Context context) {
    return 0;
  }

  /**
   * Of the three paddings, only the left one is non-zero, taken from the px115 dimension.
   */
  @Override protected int getPaddingLeft(Context context) {
    return context.getResources().getDimensionPixelOffset(R.dimen.px115);
  }

  @Override protected int getPaddingRight(Context context) {
    return 0;
  }

  public class ViewHolder extends BaseFragmentViewHolder2 {

    BrowseRelativeLayout posterLayout;
    TextView titleView;
    TextView subtitleView;
    TextView fieldsView;
    TextView descView;
    Button storeButton;
    public ViewHolder(View view, Activity activity) {
      super(view, activity);
    }

    @Override protected void initViews(View view) {
      posterLayout = (BrowseRelativeLayout) view.findViewById(R.id.subject_poster_layout);
      titleView = (TextView) view.findViewById(R.id.tv_title);
      subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
      fieldsView = (TextView) view.findViewById(R.id.tv_fields);
      descView = (TextView) view.findViewById(R.id.tv_desc);
      storeButton = (Button) view.findViewById(R.id.btn_store);
    }

    @Override public void onClick(View v) {

    }

    @Override public void onFocusChange(View v, boolean hasFocus) {

    }
  }

  /**
   * Joins the fields with " / ". For example, {"A","B","C"} gives "A / B / C", a single element
   * gets no separator, and null or empty gives "".
   */
  public String joinDisplayFields(String[] display_fields) {
    String result = "";
    if (display_fields == null || display_fields.length < 1) {
      return result;
    } else {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < display_fields.length; i++) {
        sb.append(display_fields[i]);
        if (i != display_fields.length - 1) {
          sb.append(" / ");
        }
      }
      result = sb.toString();
      return result;
    }
  }


  /**
   * Sends the "subject_action" Umeng event with the title, id and a type label that depends on
   * isStored.
   */
  public void reportStoreAction(String subject_title, String subjectid, boolean isStored){
    Map<String, String> map = new HashMap<String, String>();
    map.put("subject_title", subject_title);
    map.put("subjectid", subjectid);
    map.put("type", isStored?"专题_收藏":"专题_取消收藏");
    UmengStat.sendStatMap(activity, "subject_action", map);
  }
  /**
   * Sends a button click to UtTracker under the current page name, with the subject id and title
   * as the related object.
   */
  public void reportStoreStat(String title, String str_id, boolean isStored) {
    UtTracker.TrackParams pm = new UtTracker.TrackParams();
    pm.objectType = "button";
    pm.objectTitle = isStored?"专题_收藏":"专题_取消收藏";
    pm.rObjectId = str_id;
    pm.rObjectTitle = title;
    UtTracker.sendWidgetClickUt(getPageName2(), pm);
  }

  /**
   * Uses BaseActivity's page name when available, falls back to the activity class's simple name,
   * and returns null without an activity.
   */
  private String getPageName2() {
    if (activity != null) {
      return activity instanceof BaseActivity ? ((BaseActivity) activity).getPageName()
          : activity.getClass().getSimpleName();
    }
    return null;
  }
}
