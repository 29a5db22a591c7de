package com.tv.ui.settings;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the settings lists: a view group whose children come from an Adapter, with one selected
 * position and the item click and selection listeners of the settings pages.
 */
public abstract class SettingsItemView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    public interface OnItemClickListener {
        void onItemClick(SettingsItemView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SettingsItemView<?> parent, View view, int position, long id);

        void onNothingSelected(SettingsItemView<?> parent);
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemSelectedListener mOnItemSelectedListener;
    protected int mSelectedPosition = INVALID_POSITION;
    private int mLastReportedPosition = INVALID_POSITION;

    /**
     * Rebuilds the children whenever the adapter's data changes.
     */
    protected final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public SettingsItemView(Context context) {
        super(context);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /**
     * Selects the item at position; out of range positions are clamped.
     */
    public abstract void setSelection(int position);

    protected abstract void onDataChanged();

    public int getCount() {
        T adapter = getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    public long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        return adapter == null || position < 0 || position >= adapter.getCount()
                ? INVALID_POSITION : adapter.getItemId(position);
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public View getSelectedView() {
        return getChildForPosition(mSelectedPosition);
    }

    /**
     * The child showing the item at position, or null.
     */
    protected View getChildForPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return null;
        }
        return getChildAt(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Reports a click on the item at position; false when no listener takes it.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    /**
     * Tells the selection listener about a new selected position, once per change.
     */
    protected void fireSelectionChanged() {
        if (mSelectedPosition == mLastReportedPosition) {
            return;
        }
        mLastReportedPosition = mSelectedPosition;
        if (mOnItemSelectedListener == null) {
            return;
        }
        if (mSelectedPosition >= 0) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
                    getItemIdAtPosition(mSelectedPosition));
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }
}
