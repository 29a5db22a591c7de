/*
 * Picks a presenter for each row item. SectionState items get a LayoutPresenter that inflates a
 * fixed layout and binds nothing; these are the placeholders from StateBlockAdapter and
 * SectionAdapter's trailing MORE row. LOADING maps to the loading layout, FAILED to the failed
 * layout, and every other state to the default. All other items go to the delegate selector, and a
 * CustomRowPresenter result gets setOpenDsm(true) while AppSettings' desktop switch is on.
 */
package com.tv.ui.section;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.config.AppSettings;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.section.StateBlockAdapter.SectionState;

public class StatePresenterSelector extends PresenterSelector {
	public class LayoutPresenter extends CustomRowPresenter {

		private Integer layoutId = -1;

		/**
		 * Placeholder rows carry no data, so nothing is bound.
		 */
		@Override
		protected void bindItem(com.tv.ui.presenter.CustomRowPresenter.RowViewHolder vh,
				Object item) {

		}

		@Override
		protected com.tv.ui.presenter.CustomRowPresenter.RowViewHolder createRowViewHolder(
				ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId,
					null, false);
			return new LayoutViewHolder(view);

		}

		LayoutPresenter(Integer layoutId) {
			super();
			this.layoutId = layoutId;
		}
	}

	private class LayoutViewHolder extends com.tv.ui.presenter.CustomRowPresenter.RowViewHolder {
		public LayoutViewHolder(View view) {
			super(view);
		}
	}

	protected Integer loadingLayoutId;
	protected Integer failedLayoutId;
	private PresenterSelector delegateSelector = null;

	private Presenter loadingPresenter = null;
	private Presenter failedPresenter = null;
	private Presenter defaultPresenter = null;
	protected Integer defaultLayoutId;

	public StatePresenterSelector(PresenterSelector delegateSelector,
			Integer loadingLayoutId, Integer failedLayoutId, Integer defaultLayoutId) {
		this.delegateSelector = delegateSelector;
		setLoadingLayoutId(loadingLayoutId);
		setFailedLayoutId(failedLayoutId);
		setDefaultLayoutId(defaultLayoutId);
	}

	public void setLoadingLayoutId(Integer loadingLayoutId) {
		this.loadingLayoutId = loadingLayoutId;
	}

	public void setFailedLayoutId(Integer failedLayoutId) {
		this.failedLayoutId = failedLayoutId;
	}

	public void setDefaultLayoutId(Integer defaultLayoutId) {
		this.defaultLayoutId = defaultLayoutId;
	}

	/**
	 * Each presenter is created on first use and then reused. A layout id set after that point
	 * does not change the cached presenter.
	 */
	private Presenter getLoadingPresenter() {
		if (loadingPresenter == null) {
			loadingPresenter = new LayoutPresenter(loadingLayoutId);
		}
		return loadingPresenter;
	}

	private Presenter getFailedPresenter() {
		if (failedPresenter == null) {
			failedPresenter = new LayoutPresenter(failedLayoutId);
		}
		return failedPresenter;
	}

	private Presenter getDefaultPresenter() {
		if (defaultPresenter == null) {
			defaultPresenter = new LayoutPresenter(defaultLayoutId);
		}
		return defaultPresenter;
	}

	@Override
	public Presenter getPresenter(Object item) {
		Presenter p = null;
		if (item instanceof SectionState) {
			SectionState state = (SectionState) item;
			Log.d("StatePresenterSelector", "getPresenter:" + state);

			if (state == SectionState.LOADING) {
				return getLoadingPresenter();
			} else if (state == SectionState.FAILED) {
				return getFailedPresenter();
			} else {
				return getDefaultPresenter();
			}
		} else {
			p = delegateSelector.getPresenter(item);
			// The flag is set on whatever presenter the delegate returns, each time it is picked
			// while the switch is on. It is never cleared here.
			if (AppSettings.isDesktopSwitchOn() && p instanceof CustomRowPresenter) {
				((CustomRowPresenter) p).setOpenDsm(true);
			}
			return p;
		}
	}
}
