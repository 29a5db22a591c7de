/*
 * Maps each UI type and its unitary flag to a pair of Leanback presenters: one for the row and one
 * for the cards inside it. The constructor fills the table through initPresenters, then gives one
 * shared ItemPresenterSelector, pointing back at this registry, to each container presenter.
 * Lookups build the key from the UI name plus _T or _F. An unknown row falls back to a default
 * presenter, while an unknown card gives null. initPresenters also publishes the set of registered
 * types to BlockAdapter.allowedUiTypes.
 */
package com.tv;

import androidx.leanback.widget.Presenter;

import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.AllBlockPresenter;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.presenter.BlockBasePresenter2;
import com.tv.ui.presenter.BlockGridPresenter;
import com.tv.ui.presenter.BlockGridSpacedPresenter;
import com.tv.ui.presenter.BlockItemSizePresenter;
import com.tv.ui.presenter.BlockPresenter2;
import com.tv.ui.presenter.CardBasicPresenter;
import com.tv.ui.presenter.CardPresenter3;
import com.tv.ui.presenter.CicleStarPresenter;
import com.tv.ui.presenter.CoverFlowRowPresenter;
import com.tv.ui.presenter.DetailClipsPresenter;
import com.tv.ui.presenter.HomeUserCenterPresenter;
import com.tv.ui.presenter.ImageCardPresenter;
import com.tv.ui.presenter.ItemPresenterSelector;
import com.tv.ui.presenter.PaddedBlockPresenter;
import com.tv.ui.presenter.RefreshingPresenter;
import com.tv.ui.presenter.RefreshingVerticalPresenter;
import com.tv.ui.presenter.ScaledPresenter;
import com.tv.ui.presenter.SearchBoxPresenter;
import com.tv.ui.presenter.SpacedPresenter;
import com.tv.ui.presenter.SubjectPlayCardPresenter;
import com.tv.ui.presenter.VerticalBlockPresenter;
import com.tv.ui.presenter.VerticalOffsetPresenter;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresenterRegistry {
	private static final String TAG = PresenterRegistry.class.getSimpleName();

	/**
	 * Keyed by ui type plus _T or _F. A later put for the same key replaces the earlier pair, and
	 * the order of calls in initPresenters relies on that.
	 */
	private Map<String, PresenterPair> presenterMap = new HashMap<String, PresenterPair>();

	/**
	 * Distinct row presenters in first-registration order. The same instance appears once even
	 * when it is registered under many types.
	 */
	public List<Presenter> rowPresenters = new ArrayList<Presenter>();
	/**
	 * Distinct card presenters. basicCardPresenter and basicCardPresenter2 are separate instances
	 * of one class, so both are listed.
	 */
	public List<Presenter> cardPresenters = new ArrayList<Presenter>();

	VerticalBlockPresenter blockPresenter = new VerticalBlockPresenter();
	BlockGridPresenter gridPresenter = new BlockGridPresenter();
	BlockBasePresenter2 starPresenter = new BlockBasePresenter2();
	BlockItemSizePresenter horizontalPresenter = new BlockItemSizePresenter();
	SearchBoxPresenter searchBoxPresenter = new SearchBoxPresenter();
	AllBlockPresenter allPresenter = new AllBlockPresenter();
	CoverFlowRowPresenter coverFlowPresenter = new CoverFlowRowPresenter();
	BlockPresenter2 subjectPresenter = new BlockPresenter2();
	RefreshingPresenter userPresenter = new RefreshingPresenter();
	RefreshingVerticalPresenter userGridPresenter = new RefreshingVerticalPresenter();
	SpacedPresenter specialPresenter = new SpacedPresenter();
	VerticalOffsetPresenter specialPlayPresenter = new VerticalOffsetPresenter();
	BlockGridSpacedPresenter userSpecialPresenter = new BlockGridSpacedPresenter();
	PaddedBlockPresenter userSpecialPlayPresenter = new PaddedBlockPresenter();
	SubjectPlayCardPresenter subjectPlayPresenter = new SubjectPlayCardPresenter();
	ImageCardPresenter imageCardPresenter = new ImageCardPresenter();
	CardBasicPresenter basicCardPresenter = new CardBasicPresenter();
	ScaledPresenter scaledPresenter = new ScaledPresenter();
	CardPresenter3 card3Presenter = new CardPresenter3();
	HomeUserCenterPresenter homeUserCenterPresenter = new HomeUserCenterPresenter();
	CicleStarPresenter cicleStarPresenter = new CicleStarPresenter();
	DetailClipsPresenter detailClipsPresenter = new DetailClipsPresenter();
	/**
	 * A second instance, so the debug, shop, vip, history and app-icon types get a card presenter
	 * object separate from basicCardPresenter.
	 */
	CardBasicPresenter basicCardPresenter2 = new CardBasicPresenter();
	ItemPresenterSelector itemSelector = new ItemPresenterSelector();

	/**
	 * Used as a set of registered ui types: every value is 1 and only the keys matter. Its size
	 * also tells initPresenters whether registration has already run.
	 */
	private HashMap<String, Integer> presenterCounts= new HashMap<String, Integer>();
	public PresenterRegistry() {
		initPresenters();

		// Back-reference so the shared selector can reach this registry; the one selector instance
		// is passed to all the container presenters below.
		itemSelector.selector = this;
		blockPresenter.setPresenterSelector(itemSelector);
		gridPresenter.setPresenterSelector(itemSelector);
		starPresenter.setPresenterSelector(itemSelector);
		horizontalPresenter.setPresenterSelector(itemSelector);
		searchBoxPresenter.setPresenterSelector(itemSelector);
		allPresenter.setPresenterSelector(itemSelector);
		subjectPresenter.setPresenterSelector(itemSelector);
		userGridPresenter.setPresenterSelector(itemSelector);
		userPresenter.setPresenterSelector(itemSelector);

		coverFlowPresenter.setPresenterSelector(itemSelector);
		specialPresenter.setPresenterSelector(itemSelector);
		specialPlayPresenter.setPresenterSelector(itemSelector);
		userSpecialPresenter.setPresenterSelector(itemSelector);
		userSpecialPlayPresenter.setPresenterSelector(itemSelector);
	}

	public void initPresenters() {
		// Skips re-registration on a second call, but the allowedUiTypes assignment after this
		// block still runs every time.
		if (presenterCounts.size() == 0) {

			// The form with a flag registers one variant only. Here non-unitary block_grid_special
			// uses specialPresenter and unitary uses specialPlayPresenter, both with image cards.
			register(specialPresenter, imageCardPresenter, "block_grid_special", false);
			register(specialPlayPresenter, imageCardPresenter, "block_grid_special", true);
			register(userSpecialPresenter, imageCardPresenter, "block_grid_user_special", false);
			register(userSpecialPlayPresenter, imageCardPresenter, "block_grid_user_special", true);

			register(blockPresenter, imageCardPresenter, "block_list");
			register(blockPresenter, imageCardPresenter, "block_milist");
			// Both presenters are null, so getRowPresenter falls back to blockPresenter for
			// tv_home and getCardPresenter returns null, yet tv_home still counts as an allowed
			// type.
			register(null, null, "tv_home");
			// Order matters: this call sets both variants to blockPresenter, then the next call
			// overwrites only block_grid_F with gridPresenter. Swapping the two lines would leave
			// both variants on blockPresenter.
			register(blockPresenter, basicCardPresenter, "block_grid");
			register(gridPresenter, basicCardPresenter, "block_grid", false);
			register(blockPresenter, basicCardPresenter, "block_grid_same");
			register(gridPresenter, basicCardPresenter, "block_grid_same", false);
			register(blockPresenter, basicCardPresenter2, "block_griddebug");
			register(blockPresenter, basicCardPresenter2, "block_griddebug_same");
			register(coverFlowPresenter, scaledPresenter, "block_grid_coverflow_h");

			register(blockPresenter, basicCardPresenter, "block_grid_classic");
			register(gridPresenter, basicCardPresenter, "block_grid_classic", false);
			register(blockPresenter, basicCardPresenter, "block_grid_classic_same");
			register(gridPresenter, basicCardPresenter, "block_grid_classic_same", false);

			register(blockPresenter, imageCardPresenter, "block_grid_button");
			register(gridPresenter, basicCardPresenter, "block_grid_button", false);
			register(blockPresenter, imageCardPresenter, "block_grid_button_same");
			register(gridPresenter, basicCardPresenter, "block_grid_button_same", false);

			register(blockPresenter, card3Presenter, "block_grid_star");
			register(gridPresenter, basicCardPresenter, "block_grid_star", false);
			register(blockPresenter, card3Presenter, "block_grid_star_same");
			register(gridPresenter, basicCardPresenter, "block_grid_star_same", false);
			register(blockPresenter, basicCardPresenter, "block_grid_hot");
			register(gridPresenter, basicCardPresenter, "block_grid_hot", false);
			register(blockPresenter, basicCardPresenter, "block_grid_hot_same");
			register(gridPresenter, basicCardPresenter, "block_grid_hot_same", false);

			// Unitary variants use userGridPresenter, while non-unitary block_grid_user uses
			// userPresenter and non-unitary block_grid_user_same uses gridPresenter.
			register(userGridPresenter, homeUserCenterPresenter, "block_grid_user");
			register(userPresenter, homeUserCenterPresenter, "block_grid_user", false);
			register(userGridPresenter, homeUserCenterPresenter, "block_grid_user_same");
			register(gridPresenter, homeUserCenterPresenter, "block_grid_user_same", false);

			register(blockPresenter, basicCardPresenter, "block_grid_live");
			register(gridPresenter, basicCardPresenter, "block_grid_live", false);
			register(blockPresenter, basicCardPresenter, "block_grid_live_same");
			register(gridPresenter, basicCardPresenter, "block_grid_live_same", false);

			register(blockPresenter, basicCardPresenter, "block_grid_carousel");
			register(gridPresenter, basicCardPresenter, "block_grid_carousel", false);
			register(blockPresenter, basicCardPresenter, "block_grid_carousel_same");
			register(gridPresenter, basicCardPresenter, "block_grid_carousel_same", false);

			register(blockPresenter, basicCardPresenter, "block_grid_top");
			register(gridPresenter, basicCardPresenter, "block_grid_top", false);
			register(blockPresenter, basicCardPresenter, "block_grid_top_same");
			register(gridPresenter, basicCardPresenter, "block_grid_top_same", false);

			register(blockPresenter, basicCardPresenter, "block_grid_button_hr");
			register(gridPresenter, basicCardPresenter, "block_grid_button_hr", false);
			register(blockPresenter, basicCardPresenter, "block_grid_button_hr_same");
			register(gridPresenter, basicCardPresenter, "block_grid_button_hr_same", false);

			// Unitary panel rows keep a null card presenter; the non-unitary variant is
			// overwritten on the next line with basic cards.
			register(blockPresenter, null, "block_grid_panel");
			register(gridPresenter, basicCardPresenter, "block_grid_panel", false);
			// With a null row presenter, row lookups for these types go to the fallback in
			// getRowPresenter.
			register(null, basicCardPresenter2, "block_grid_app_icon");
			register(null, basicCardPresenter, "display_item");

			register(searchBoxPresenter, imageCardPresenter, "block_grid_search_box");
			register(allPresenter, imageCardPresenter, "block_grid_all");

			register(blockPresenter, basicCardPresenter2, "shop_block_grid");
			register(blockPresenter, basicCardPresenter2, "shop_block_grid_button");
			register(blockPresenter, basicCardPresenter2, "shop_item");
			register(blockPresenter, basicCardPresenter2, "shop_button_item");

			register(null, basicCardPresenter2, "vip_box");
			register(null, basicCardPresenter2, "vip_display_item");
			register(null, basicCardPresenter2, "play_history_item");
			// These types are registered explicitly, so the _h fallback does not decide them;
			// block_grid_classic_sh does not end in _h in any case.
			register(starPresenter, cicleStarPresenter, "block_grid_star_h");
			register(starPresenter, detailClipsPresenter, "block_grid_clips");
			register(starPresenter, basicCardPresenter, "block_grid_classich_h");
			register(starPresenter, basicCardPresenter, "block_grid_classic_h");
			register(starPresenter, basicCardPresenter, "block_grid_classic_sh");
			register(subjectPresenter, subjectPlayPresenter, "block_grid_subject_play");
		}
		// Assigns the same map object, so any later register call is visible through
		// BlockAdapter.allowedUiTypes too.
		BlockAdapter.allowedUiTypes = presenterCounts;
	}

	/**
	 * Example: a unitary UI named block_grid gives the key block_grid_T and yields blockPresenter,
	 * while the non-unitary key block_grid_F yields gridPresenter.
	 */
	public Presenter getRowPresenter(DisplayItem.UI ui) {
		String index = ui.name() + (ui.unitary() ? "_T" : "_F");
		PresenterPair pair = presenterMap.get(index);
		Presenter ret = null;
		if (pair != null) {
			ret = pair.rowPresenter;
		}

		// A missing key and a null row presenter both fall back: names ending in _h, such as an
		// unregistered foo_h, get horizontalPresenter, and every other name gets blockPresenter.
		if (ret == null) {
			if (ret == null) {
				if (ui.name().endsWith("_h")) {
					// horizontalPresenter is reached only through this fallback and is not added
					// to rowPresenters by register.
					ret = horizontalPresenter;
				} else {
					ret = blockPresenter;
				}
			}
		}
		Logger.log(TAG, "getPresenter for row  uiType:" + index + " \tpresenter:" + ret);
		return ret;
	}

	/**
	 * No fallback here: an unknown key, or a type registered with a null card presenter such as
	 * tv_home or block_grid_panel_T, returns null, so callers have to handle null.
	 */
	public Presenter getCardPresenter(DisplayItem.UI ui) {
		String index = ui.name() + (ui.unitary() ? "_T" : "_F");
		PresenterPair pair = presenterMap.get(index);
		Presenter ret = null;
		if (pair != null) {
			ret = pair.cardPresenter;
		}
		Logger.log(TAG, "getPresenter for card uiType:" + index + " \tpresenter:" + ret);
		return ret;
	}

	// Registers the pair for both the unitary and the non-unitary variant
	private void register(Presenter rowPresenter, Presenter cardPresenter, String uiType) {
		// Both variants get the same pair, and a later call with a flag can then override one of
		// them.
		register(rowPresenter, cardPresenter, uiType, true);
		register(rowPresenter, cardPresenter, uiType, false);
	}

	// The map key is the ui type followed by _T or _F for the unitary flag
	private void register(Presenter rowPresenter, Presenter cardPresenter, String uiType, boolean unitary) {
		// Replaces any pair already stored under this key.
		presenterMap.put(uiType + (unitary ? "_T" : "_F"), new PresenterPair(rowPresenter, cardPresenter));
		// Registering a type again leaves its value at 1 rather than counting up.
		presenterCounts.put(uiType, 1);
		// contains uses equals, so each presenter instance is listed at most once.
		if (rowPresenter != null && !rowPresenters.contains(rowPresenter)) {
			rowPresenters.add(rowPresenter);
		}
		if (cardPresenter != null && !cardPresenters.contains(cardPresenter)) {
			cardPresenters.add(cardPresenter);
		}
	}

	private static class PresenterPair {
		public Presenter rowPresenter;
		public Presenter cardPresenter;

		public PresenterPair(Presenter rowPresenter, Presenter cardPresenter) {
			this.rowPresenter = rowPresenter;
			this.cardPresenter = cardPresenter;
		}
	}
}
