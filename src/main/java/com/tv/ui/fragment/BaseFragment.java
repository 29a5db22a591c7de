package com.tv.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.transition.TransitionListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Base of the browse fragments: runs an optional entrance transition once the view is first
 * drawn. A subclass calls prepareEntranceTransition() before its view exists, then
 * startEntranceTransition() when its data is ready; the transition it creates in
 * createEntranceTransition() runs on the next pre-draw.
 */
public class BaseFragment extends Fragment {

    /**
     * Scene and transition calls of the browse fragments. Scenes and transitions are passed as
     * plain objects, as the leanback helper does.
     */
    static final TransitionRunner sTransitionHelper = new TransitionRunner();

    private boolean mEntranceTransitionEnabled = false;
    private boolean mStartEntranceTransitionPending = false;
    private boolean mEntranceTransitionPreparePending = false;
    private Object mEntranceTransition;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A start asked for before the view existed runs now.
        if (mStartEntranceTransitionPending) {
            mStartEntranceTransitionPending = false;
            startEntranceTransition();
        }
    }

    /**
     * Enables the entrance transition; onEntranceTransitionPrepare runs when the transition
     * starts. Ignored where the system has no transitions.
     */
    public void prepareEntranceTransition() {
        if (!TransitionHelper.systemSupportsEntranceTransitions()) {
            return;
        }
        mEntranceTransitionEnabled = true;
        mEntranceTransitionPreparePending = true;
    }

    public boolean isEntranceTransitionEnabled() {
        return mEntranceTransitionEnabled;
    }

    /**
     * Creates the transition to run; null runs none.
     */
    protected Object createEntranceTransition() {
        return null;
    }

    protected void runEntranceTransition(Object entranceTransition) {
    }

    protected void onEntranceTransitionPrepare() {
    }

    protected void onEntranceTransitionStart() {
    }

    protected void onEntranceTransitionEnd() {
    }

    /**
     * Runs the prepared transition when the view is next drawn. Does nothing unless
     * prepareEntranceTransition was called, or while one is running.
     */
    public void startEntranceTransition() {
        if (!mEntranceTransitionEnabled || mEntranceTransition != null) {
            return;
        }
        final View view = getView();
        if (view == null) {
            // Started again from onViewCreated.
            mStartEntranceTransitionPending = true;
            return;
        }
        if (mEntranceTransitionPreparePending) {
            mEntranceTransitionPreparePending = false;
            onEntranceTransitionPrepare();
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                internalCreateEntranceTransition();
                mEntranceTransitionEnabled = false;
                if (mEntranceTransition != null) {
                    onEntranceTransitionStart();
                    runEntranceTransition(mEntranceTransition);
                }
                return false;
            }
        });
        view.invalidate();
    }

    private void internalCreateEntranceTransition() {
        mEntranceTransition = createEntranceTransition();
        if (mEntranceTransition == null) {
            return;
        }
        sTransitionHelper.addTransitionListener(mEntranceTransition, new TransitionListener() {
            @Override
            public void onTransitionEnd(Object transition) {
                mEntranceTransition = null;
                onEntranceTransitionEnd();
            }
        });
    }

    /**
     * Instance form of the leanback transition calls used by the browse fragments.
     */
    static final class TransitionRunner {

        public Object createScene(ViewGroup sceneRoot, Runnable enterAction) {
            return TransitionHelper.createScene(sceneRoot, enterAction);
        }

        public Object loadTransition(Context context, int resId) {
            return TransitionHelper.loadTransition(context, resId);
        }

        public void addTransitionListener(Object transition, TransitionListener listener) {
            TransitionHelper.addTransitionListener(transition, listener);
        }

        public void runTransition(Object scene, Object transition) {
            TransitionHelper.runTransition(scene, transition);
        }
    }
}
