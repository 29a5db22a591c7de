/*
 * Shows whichever layout resource it was given through its argument bundle, falling back to the
 * no-data layout. create() stores the layout id under FragViewId, and onCreateView() reads it back
 * to inflate the view.
 */
package com.tv.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;

/**
 * 按不同的view展示不同数据
 */
public class StaticFragment extends Fragment {

    /**
     * Bundle key that create() writes and onCreateView() reads.
     */
    public static String FragViewId = "Frag_View_Id";

    /**
     * A fragment that shows the given layout.
     */
    public static StaticFragment create(int layoutId) {
        StaticFragment fragment = new StaticFragment();
        Bundle args = new Bundle();
        args.putInt(FragViewId, layoutId);
        // Arguments are kept by the framework, so the layout id survives when the fragment is
        // recreated.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This expects arguments set by create(). A bundle that lacks the key yields the no-data
        // layout id.
        int id = getArguments().getInt(FragViewId, R.layout.no_data_fragment);
        if (id != R.layout.no_data_fragment) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            return inflater.inflate(id, container, false);
        }
        // Otherwise the no-data layout is shown.
        return inflater.inflate(R.layout.no_data_fragment, container, false);
    }
}
