/*
 * The constructor registers three loader ids with the given LoaderManager. Its callbacks create a
 * FilterGsonLoader (2306), MoreBlockLoader (2305) or SrcBlockLoader (2307) and keep it in a field.
 * request sets the chosen loader's URL, records the target and extra data in shared fields, and
 * forces a load. When the result arrives, handleLoadFinished reads those same fields to update the
 * fragment and notify the finish listener. The fields keep only the latest request's target, so a
 * result goes to whichever caller asked last.
 */
package com.tv.api;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.tv.TvApplication;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.ViewPagerFragment;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;

/**
 * 按loader id分发加载请求，并把加载结果交给发起请求的fragment
 */

public class LoadCallbackManager2 implements LoadCallbackManager {

    private FilterGsonLoader filterLoader;
    private MoreBlockLoader moreLoader;
    private SrcBlockLoader srcBlockLoader;
    /**
     * One callbacks object serves all three ids and branches on the loader id.
     */
    private LoaderCallbackImpl callbacks = new LoaderCallbackImpl();
    private Fragment viewPagerFragment;
    private int pageIndex;
    private Fragment blockFragment;
    private Object extraData;
    private Context context;
    private OnLoadFinishedListener finishListener;
    private OnLoadStartListener startListener;

    public LoadCallbackManager2(LoaderManager load) {
        // Loaders are built with the application context, not an Activity.
        this.context = TvApplication.getInstance();
        // For an id that is new to this LoaderManager, initLoader calls onCreateLoader at once, so
        // the loader fields are set before request runs. If the id already exists, the old loader
        // is reused, these fields stay null and request skips the load.
        load.initLoader(2306, null, callbacks);
        load.initLoader(2305, null, callbacks);
        load.initLoader(2307, null, callbacks);
    }

    @Override
    public void request(int id, String args, Object target, Object extraData) {
        switch (id) {
            // target must be a Fragment; extraData is passed unchanged to
            // BlockPageFragment.appendData. No start callback fires for this id.
            case 2305:
                if (moreLoader != null) {
                    moreLoader.setMoreUrl(args);
                    this.blockFragment = (Fragment) target;
                    this.extraData = extraData;
                    moreLoader.forceLoad();
                }
                break;
            // extraData must be a non-null Integer page index: unboxing null throws
            // NullPointerException, and any other type throws ClassCastException.
            case 2306:
                if (filterLoader != null) {
                    if (startListener != null) {
                        startListener.onLoadStart(id);
                    }
                    filterLoader.setMoreUrl(args);
                    this.viewPagerFragment = (Fragment) target;
                    this.pageIndex = ((Integer) extraData);
                    filterLoader.forceLoad();
                }
                break;
            case 2307:
                // Stored before the null check, so the target is recorded even when no loader
                // exists; extraData must be a DisplayItem.
                this.viewPagerFragment = (Fragment) target;
                if (srcBlockLoader != null) {
                    if (startListener != null)
                        startListener.onLoadStart(id);
                    srcBlockLoader.setLoaderUrl((DisplayItem) extraData);
                    srcBlockLoader.forceLoad();
                }
                break;
        }
    }

    public void setFinishListener(OnLoadFinishedListener mFinishListener) {
        this.finishListener = mFinishListener;
    }


    public interface OnLoadFinishedListener {
        /**
         * extra0 and extra1 depend on the id: 2305 gives the fragment and null, 2306 the fragment
         * and the page index, 2307 the loader's title and null.
         */
        public void onLoadFinished(int loaderId, Block<DisplayItem> data, Object extra0, Object extra1);
    }

    public interface OnLoadStartListener {
        public void onLoadStart(int loaderId);
    }

    public void setStartListener(OnLoadStartListener listener) {
        this.startListener = listener;
    }

    final class LoaderCallbackImpl implements LoaderManager.LoaderCallbacks<Block<DisplayItem>> {

        @Override
        public Loader<Block<DisplayItem>> onCreateLoader(int id, Bundle args) {
            BaseLoader<Block<DisplayItem>> loader = null;
            if (id == 2306) {
                filterLoader = new FilterGsonLoader(context);
                // Each loader is stopped right after creation; loads start only when request calls
                // forceLoad.
                filterLoader.stopLoading();
                loader = filterLoader;
            } else if (id == 2305) {
                moreLoader = new MoreBlockLoader(context);
                moreLoader.stopLoading();
                loader = moreLoader;
            } else if (id == 2307) {
                srcBlockLoader = new SrcBlockLoader(context);
                srcBlockLoader.stopLoading();
                loader = srcBlockLoader;
            }
            // Null for any id other than the three registered ones.
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Block<DisplayItem>> loader, Block<DisplayItem> data) {
            handleLoadFinished(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Block<DisplayItem>> loader) {
        }

        public void handleLoadFinished(Loader<Block<DisplayItem>> loader, Block<DisplayItem> data) {
            com.youku.util.log.Logger.debug("LoadCallbackManager", "onLoadFinished, data = " + data);

            switch (loader.getId()) {
                case 2305:
                    // The fragment is updated only while its Activity is alive and not finishing.
                    // The finish listener still fires whenever a target fragment was recorded.
                    if (blockFragment != null) {
                        Activity act = blockFragment.getActivity();
                        if (blockFragment instanceof BlockPageFragment && act != null && !act.isFinishing() && !act.isDestroyed()) {
                            ((BlockPageFragment) blockFragment).appendData(data, extraData);
                        }
                        if (finishListener != null) {
                            finishListener.onLoadFinished(loader.getId(), data, blockFragment, null);
                        }
                    }
                    break;
                case 2306:
                    if (viewPagerFragment != null) {
                        Activity act = viewPagerFragment.getActivity();
                        //避免Activity销毁，Context为空导致异常
                        if (viewPagerFragment instanceof ViewPagerFragment && act != null && !act.isFinishing() && !act.isDestroyed()) {
                            ((ViewPagerFragment) viewPagerFragment).replaceAdapterItem(data, pageIndex);
                        }
                        if (finishListener != null) {
                            finishListener.onLoadFinished(loader.getId(), data, viewPagerFragment, pageIndex);
                        }
                    }
                    break;
                case 2307:
                    if (viewPagerFragment != null) {
                        Activity act = viewPagerFragment.getActivity();
                        // Id 2307 is only ever created as a SrcBlockLoader in onCreateLoader, so
                        // this cast holds. The local variable shadows the field.
                        SrcBlockLoader srcBlockLoader = (SrcBlockLoader) loader;
                        //避免Activity销毁，Context为空导致异常
                        if (viewPagerFragment instanceof ViewPagerFragment && act != null && !act.isFinishing() && !act.isDestroyed()) {
                            ((ViewPagerFragment) viewPagerFragment).updatePageData(data);
                        }
                        if (finishListener != null) {
                            finishListener.onLoadFinished(loader.getId(), data, srcBlockLoader.title, null);
                        }
                    }
                    break;
            }
        }
    }
}
