/*
 * Builds and refreshes the paged user center screen on top of MainFragment. loadData turns a
 * HomeBlock into one page adapter per top-level block. Empty child blocks are filled from four
 * local databases (concerns, favorites, play history, subjects), chosen by block title, and
 * children still empty are pruned. setAdapter is applied once: from loadData when the headers
 * fragment already exists, otherwise from onResume, with mHomeIndex as the selected page.
 * updateData, updateLocalData and fillData use the databases and pageAdapter, so loadData must run
 * first.
 */
package com.tv.ui.fragment;

import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.tv.database.MyConcernsDatabase;
import com.tv.database.MyFavoritesDatabase;
import com.tv.database.MySubjectDatabase;
import com.tv.database.PlayHistory;
import com.tv.database.PlayHistoryDatabase;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.DisplayItem.Media;
import com.tv.ui.model.DisplayItem.Serie;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.presenter.BlockItemPresenter;
import com.tv.ui.presenter.BlockPresenterSelector;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends MainFragment {
	private final static String TAG = "UserCenterFragment";

	private PlayHistoryDatabase playHistoryDatabase;

	private MyConcernsDatabase myConcernsDatabase;

	private MyFavoritesDatabase myFavoritesDatabase;

	private MySubjectDatabase mySubjectDatabase;

	/**
	 * Set once setAdapter has run, so that between them loadData and onResume install the page
	 * adapter a single time.
	 */
	private boolean mSetAdapterSuccess;

	/**
	 * Page to select when the adapter is installed: the block index from loadData, replaced by the
	 * intent's "position" extra when present, and by every pageSelect call.
	 */
	private int mHomeIndex = 0;

	/**
	 * One adapter per top-level block, filled by loadData; updateData treats index 1 as the
	 * history page and index 2 as the page holding the 节目, 视频 and 专题 blocks.
	 */
	private ArrayObjectAdapter pageAdapter;

	public UserCenterFragment() {
		FIXME = true;
	}

	/**
	 * Packs the header flag, the navigator type and single_page=false into the fragment's
	 * arguments bundle.
	 */
	public static UserCenterFragment newInstance(String NavigatorType) {
		UserCenterFragment fragment = new UserCenterFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("enable_header", true);
		bundle.putString("navigator_type", NavigatorType);
		bundle.putBoolean("single_page", false);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Block 0 is wrapped as a BlockItemPresenter as it stands. Every later block has its empty
	 * children refilled from local storage or removed and its media lists built, and becomes a
	 * BlockAdapter tagged with its index. The four databases are created again on each call.
	 */
	public void loadData(HomeBlock<DisplayItem> url, FragmentActivity activity) {
		mHomeIndex = url.block_index;
		Logger.log(TAG, "loadData, block_index = " +mHomeIndex);
		// An absent extra or -1 keeps block_index; for example block_index 2 with a position extra
		// of 1 selects page 1.
		int current_position = activity.getIntent().getIntExtra("position", -1);
		if(current_position!= -1)
			mHomeIndex = current_position;

		Logger.log(TAG, "loadData, mHomeIndex = " +mHomeIndex);

		BlockPresenterSelector selector = new BlockPresenterSelector(activity);
		pageAdapter = new ArrayObjectAdapter();
		// Each database is constructed on the application context, not on the activity passed in.
		myConcernsDatabase = new MyConcernsDatabase(
				TvApplication.getInstance().getApplicationContext());
		myFavoritesDatabase = new MyFavoritesDatabase(
				TvApplication.getInstance().getApplicationContext());
		playHistoryDatabase = new PlayHistoryDatabase(
				TvApplication.getInstance().getApplicationContext());
		mySubjectDatabase = new MySubjectDatabase(
				TvApplication.getInstance().getApplicationContext());

		if (url != null && url.blocks != null && url.blocks.size() > 0) {
			for (int i = 0; i < url.blocks.size(); i++) {
				BlockAdapter adapter;
				// The first block keeps its children untouched; only its hasHeads flag is set.
				if (i == 0) {
					Block block = (Block) url.blocks.get(0);
					// hasHeads follows the build flag here and wherever a block is built or
					// replaced below.
					if (AppSettings.cibnBuild)
						block.hasHeads = true;
					else
						block.hasHeads = false;
					adapter = new BlockItemPresenter(block, selector);
				} else {
					// The child list can shrink during this walk, so its size is read again on
					// each pass.
					for (int j = 0; j < url.blocks.get(i).blocks.size(); j++) {
						Block displayItemBlock = url.blocks.get(i).blocks
								.get(j);

						Block block = null;
						// Only children that arrive with no items are refilled; children that
						// already have items are left as they are.
						if (displayItemBlock.items.size() < 1) {
							// Concerns, favorites and history come from local storage only when no
							// user is logged in; the 专题 block is read from local storage either
							// way.
							if (!TvApplication.isLogined) {
								// 本地获取数据，填充显示
								if ("节目".equals(displayItemBlock.title)) {
									Logger.log(TAG, "节目");
									block = myConcernsDatabase
											.updateBlockFromDB(displayItemBlock);
								} else if ("视频".equals(displayItemBlock.title)) {
									Logger.log(TAG, "视频");
									block = myFavoritesDatabase
											.updateBlockFromDB(displayItemBlock);
								} else if ("历史"
										.equals(displayItemBlock.title)
										|| "历史记录"
												.equals(displayItemBlock.title)) {
									Logger.log(TAG, "历史");
									block = playHistoryDatabase
											.updateBlockFromDB(displayItemBlock);
								}
							}

							if ("专题".equals(displayItemBlock.title)) {
								Logger.log(TAG, "专题");
								block = mySubjectDatabase
										.updateBlockFromDB(displayItemBlock);
							}

							if (block != null) {
								if (AppSettings.cibnBuild)
									block.hasHeads = true;
								else
									block.hasHeads = false;

								// The refilled block replaces the child in place, so it keeps
								// index j.
								url.blocks.get(i).blocks.set(j, block);
							}
						}

						Logger.log(TAG, "displayItemBlock.title:"
								+ displayItemBlock.title);
						// Removes the child when the block read at the start of this iteration
						// still has no items; decrementing j makes the next pass examine the
						// element that shifted into slot j, so [empty, B] removes index 0 and then
						// checks B at index 0.
						if (displayItemBlock.items.size() < 1) {
							url.blocks.get(i).blocks.remove(j);
							j--;
						}

					}

					// Selects the header at the HomeBlock's block_index once for each block after
					// the first.
					if (mHeadersFragment != null) {
						mHeadersFragment.setSelectedPosition(url.block_index);
					}

					Block block = (Block) url.blocks.get(i);
					// For a logged-out user the 订阅 and 我的上传 blocks have their src cleared.
					if (!TvApplication.isLogined) {
						if ("订阅".equals(block.title)
								|| "我的上传".equals(block.title)) {
							block.src = null;
						}
					}

					// Media lists are built before the block is handed to its adapter.
					updateMedia(block);

					if (AppSettings.cibnBuild)
						block.hasHeads = true;
					else
						block.hasHeads = false;

					adapter = new BlockAdapter(block, selector);
					// Records the block's position in the page list on its adapter.
					adapter.selectedIndex = i;
				}
				pageAdapter.add(adapter);
			}

			// Installs the adapter here only when the headers fragment exists and onResume has not
			// already done so.
			if (mHeadersFragment != null && !mSetAdapterSuccess) {
				Logger.log(TAG, "loadData, mHomeIndex = " +mHomeIndex);
				mSetAdapterSuccess = true;
				setAdapter(pageAdapter, mHomeIndex);
				mHeadersFragment.setSelectedPosition(mHomeIndex);
			}
		}
	}

	/**
	 * Drops child blocks with no items; j steps back after each removal so the element that shifts
	 * down is not skipped.
	 */
	public void removeEmptyBlocks(Block<DisplayItem> url) {
		for (int j = 0; j < url.blocks.size(); j++) {
			Block displayItemBlockimp = url.blocks.get(j);
			if (displayItemBlockimp.items.size() < 1) {
				url.blocks.remove(j);
				j--;
			}
		}
	}

	@Override
	protected void initHeadersFragment(String NavigatorType) {
		super.initHeadersFragment(NavigatorType);
		if (mHeadersFragment != null) {
			mHeadersFragment.setHeaderType("个人中心");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log(TAG, "onActivityCreated");
	}

	@Override
	public void onResume() {

		// 使用setSelectedPosition
		if (!mSetAdapterSuccess) {
			mSetAdapterSuccess = true;
			Logger.log(TAG, "onResume, mHomeIndex = " +mHomeIndex + "; mSetAdapterSuccess = " + mSetAdapterSuccess);
			setAdapter(pageAdapter, mHomeIndex);
			mHeadersFragment.setSelectedPosition(mHomeIndex);
		}


		super.onResume();

	}

	@Override
	protected boolean isNeedAnimator() {

		return false;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.log(TAG, "onViewCreated");

	}

	/**
	 * Refills the empty children of data from local storage with the same title rules as loadData.
	 * If any child was empty, the grid of the pager's current primary page is told to redraw. That
	 * page must be a BlockPageFragment with a grid view.
	 */
	public void updateLocalData(Block<DisplayItem> data) {
		Logger.log(TAG, "updateLocalData, title:"+data.title);
		if (data != null) {
			BlockPageFragment justCurrentVisibleFragment = 
					(BlockPageFragment) ((ViewPagerFragment.ViewPagerAdapter)getViewPagerFragment().mPager.getAdapter()).getmCurrentPrimaryItem();

			// Becomes true for any empty child, even when no local block replaced it.
			boolean isChanged = false;
			for (int j = 0; j < data.blocks.size(); j++) {
				Block displayItemBlock = data.blocks.get(j);
				if (displayItemBlock.items.size() < 1) {
					Block displayItemBlockimp = null;
					if (!TvApplication.isLogined) {
						// 本地获取数据，填充显示
						if ("节目".equals(displayItemBlock.title)) {
							Logger.log(TAG, "节目");
							displayItemBlockimp = myConcernsDatabase
									.updateBlockFromDB(displayItemBlock);
						} else if ("视频".equals(displayItemBlock.title)) {
							Logger.log(TAG, "视频");
							displayItemBlockimp = myFavoritesDatabase
									.updateBlockFromDB(displayItemBlock);
						} else if ("历史".equals(displayItemBlock.title)
								|| "历史记录".equals(displayItemBlock.title)) {
							Logger.log(TAG, "历史");
							displayItemBlockimp = playHistoryDatabase
									.updateBlockFromDB(displayItemBlock);
						}
					}

					if ("专题".equals(displayItemBlock.title)) {
						Logger.log(TAG, "专题");
						displayItemBlockimp = mySubjectDatabase
								.updateBlockFromDB(displayItemBlock);
					}

					if (displayItemBlockimp != null) {
						if (AppSettings.cibnBuild)
							displayItemBlockimp.hasHeads = true;
						else
							displayItemBlockimp.hasHeads = false;

						data.blocks.set(j, displayItemBlockimp);
					}
					isChanged = true;
				}
			}

			if (isChanged) {
				justCurrentVisibleFragment.getVerticalGridView().getAdapter().notifyDataSetChanged();//更新数据
			}
		}
	}

	/**
	 * Rebuilds the local parts of pages 1 and 2 after the login state changes, and does nothing
	 * unless pageAdapter holds at least three pages. On page 1, a logged-in user's children are
	 * refreshed; a logged-out user gets a 历史记录 block at the front. On page 2, whichever of 节目, 视频
	 * and 专题 is missing is read back from its database.
	 */
	public void updateData(boolean isLogin) {
		Logger.log(TAG, "updateData");
		// 遍历所有block，添加本地数据集信息
		int p = pageAdapter.size();
		if (p >= 3) {
			// Page 0 is skipped, and only indexes 1 and 2 are acted on even when there are more
			// pages.
			for (int i = 1; i < p; i++) {
				BlockAdapter adapter = (BlockAdapter) pageAdapter.get(i);

				if (adapter.block != null) {
					ArrayList<Block<DisplayItem>> displayItemBlock = adapter.block.blocks;

					if (i == 1) {
						if (isLogin) {
							fillData(displayItemBlock);

							if (displayItemBlock.size() > 0) {
								Block block = displayItemBlock.get(0);
								if (AppSettings.cibnBuild)
									block.hasHeads = true;
								else
									block.hasHeads = false;
								block.position = 0;
							}
						} else {
							// With two or more children they are refreshed and a 历史记录 block is put
							// first: a new one from play history is inserted only if it has items,
							// otherwise the current first child gets position 0.
							if (displayItemBlock.size() >= 2) {
								fillData(displayItemBlock);

								Block block0 = displayItemBlock.get(0);

								if (!"历史记录".equals(block0.title)) {
									// 1.添加布局block
									Block block = playHistoryDatabase
											.updateBlockFromDB(null);
									block.title = "历史记录";
									block.position = 0;
									if (AppSettings.cibnBuild)
										block.hasHeads = true;
									else
										block.hasHeads = false;

									// 2.添加数据
									if (block.items.size() > 0)
										displayItemBlock.add(0, block);
									else
										block0.position = 0;
								} else {
									block0.position = 0;
								}
							} else if (displayItemBlock.size() == 1) {
								Block block0 = displayItemBlock.get(0);
								if ("历史记录".equals(block0.title)) {
									fillData(displayItemBlock);
								} else {
									// 添加历史记录
									Block block = playHistoryDatabase
											.updateBlockFromDB(null);
									block.title = "历史记录";
									block.position = 0;
									if (AppSettings.cibnBuild)
										block.hasHeads = true;
									else
										block.hasHeads = false;

									displayItemBlock.add(0, block);
								}
							} else if (displayItemBlock.size() == 0) {
								// 添加历史记录
								Block block = playHistoryDatabase
										.updateBlockFromDB(null);
								block.title = "历史记录";
								block.position = 0;
								if (AppSettings.cibnBuild)
									block.hasHeads = true;
								else
									block.hasHeads = false;

								displayItemBlock.add(0, block);
							}
						}
					}

					if (i == 2) {
						// With three children they are only refreshed from storage.
						if (displayItemBlock.size() == 3) {
							fillData(displayItemBlock);
						} else if (displayItemBlock.size() == 2) {
							Block block0 = displayItemBlock.get(0);
							Block block1 = displayItemBlock.get(1);

							String title0 = block0.title;
							String title1 = block1.title;
							if ("节目".equals(title0) && "视频".equals(title1)) { // 专题数据没了
								fillData(displayItemBlock);

								// 本地有，则添加
								// 添加专题
								Block block = mySubjectDatabase
										.updateBlockFromDB(null);
								block.title = "专题";
								if (AppSettings.cibnBuild)
									block.hasHeads = true;
								else
									block.hasHeads = false;

								if (block.items.size() > 0)
									displayItemBlock.add(block);
							} else if ("节目".equals(title0)
									&& "专题".equals(title1)) { // 视频数据没了
								fillData(displayItemBlock);

								// 本地有，则添加
								Block block = myFavoritesDatabase
										.updateBlockFromDB(null);
								block.title = "视频";
								if (AppSettings.cibnBuild)
									block.hasHeads = true;
								else
									block.hasHeads = false;

								if (block.items.size() > 0)
									displayItemBlock.add(1, block);
							} else if ("视频".equals(title0)
									&& "专题".equals(title1)) { // 节目数据没了
								fillData(displayItemBlock);

								// 本地有，则添加
								Block block = myConcernsDatabase
										.updateBlockFromDB(null);
								block.title = "节目";
								if (AppSettings.cibnBuild)
									block.hasHeads = true;
								else
									block.hasHeads = false;

								block.position = 0;
								if (block.items.size() > 0)
									displayItemBlock.add(0, block);
							}
						} else if (displayItemBlock.size() == 1) {
							Block block0 = displayItemBlock.get(0);

							String title0 = block0.title;
							if ("节目".equals(title0)) {
								fillData(displayItemBlock);

								Block block = myFavoritesDatabase
										.updateBlockFromDB(null);
								Block block1 = mySubjectDatabase
										.updateBlockFromDB(null);
								block.title = "视频";
								block1.title = "专题";
								if (AppSettings.cibnBuild) {
									block.hasHeads = true;
									block1.hasHeads = true;
								} else {
									block.hasHeads = false;
									block1.hasHeads = false;
								}

								ArrayList<DisplayItem> items = block.items;
								ArrayList<DisplayItem> items1 = block1.items;
								if (items.size() > 0 && items1.size() > 0) {
									displayItemBlock.add(1, block);
									displayItemBlock.add(2, block1);
								} else if (items.size() > 0
										&& items1.size() == 0)
									displayItemBlock.add(1, block);
								else if (items.size() == 0
										&& items1.size() > 0)
									displayItemBlock.add(1, block1);

							} else if ("视频".equals(title0)) {
								fillData(displayItemBlock);

								Block block = myConcernsDatabase
										.updateBlockFromDB(null);
								Block block1 = mySubjectDatabase
										.updateBlockFromDB(null);

								if (AppSettings.cibnBuild) {
									block.hasHeads = true;
									block1.hasHeads = true;
								} else {
									block.hasHeads = false;
									block1.hasHeads = false;
								}

								block.title = "节目";
								block1.title = "专题";
								ArrayList<DisplayItem> items = block.items;
								ArrayList<DisplayItem> items1 = block1.items;
								if (items.size() > 0 && items1.size() > 0) {
									block.position = 0;
									displayItemBlock.add(0, block);
									displayItemBlock.add(2, block1);
								} else if (items.size() > 0
										&& items1.size() == 0) {
									block.position = 0;
									displayItemBlock.add(0, block);
								} else if (items.size() == 0
										&& items1.size() > 0) {
									displayItemBlock.add(1, block1);
								}

							} else if ("专题".equals(title0)) {
								fillData(displayItemBlock);

								Block block = myConcernsDatabase
										.updateBlockFromDB(null);
								Block block1 = myFavoritesDatabase
										.updateBlockFromDB(null);
								block.title = "节目";
								block1.title = "视频";
								if (AppSettings.cibnBuild) {
									block.hasHeads = true;
									block1.hasHeads = true;
								} else {
									block.hasHeads = false;
									block1.hasHeads = false;
								}

								ArrayList<DisplayItem> items = block.items;
								ArrayList<DisplayItem> items1 = block1.items;

								if (items.size() > 0 && items1.size() > 0) {
									block.position = 0;
									displayItemBlock.add(0, block);
									displayItemBlock.add(1, block1);
								} else if (items.size() > 0
										&& items1.size() == 0) {
									block.position = 0;
									displayItemBlock.add(0, block);
								} else if (items.size() == 0
										&& items1.size() > 0) {
									block1.position = 0;
									displayItemBlock.add(0, block1);
								}

							}
						} else if (displayItemBlock.size() == 0) {
							Block block = myConcernsDatabase
									.updateBlockFromDB(null);
							Block block1 = myFavoritesDatabase
									.updateBlockFromDB(null);
							Block block2 = mySubjectDatabase
									.updateBlockFromDB(null);
							block.title = "节目";
							block1.title = "视频";
							block2.title = "专题";
							if (AppSettings.cibnBuild) {
								block.hasHeads = true;
								block1.hasHeads = true;
								block2.hasHeads = true;
							} else {
								block.hasHeads = false;
								block1.hasHeads = false;
								block2.hasHeads = false;
							}

							ArrayList<DisplayItem> items = block.items;
							ArrayList<DisplayItem> items1 = block1.items;
							ArrayList<DisplayItem> items2 = block2.items;

							if (items.size() > 0 && items1.size() > 0
									&& items2.size() > 0) {
								block.position = 0;
								displayItemBlock.add(0, block);
								displayItemBlock.add(1, block1);
								displayItemBlock.add(2, block2);
							} else if (items.size() > 0
									&& items1.size() > 0
									&& items2.size() == 0) {
								block.position = 0;
								displayItemBlock.add(0, block);
								displayItemBlock.add(1, block1);
							} else if (items.size() > 0
									&& items1.size() == 0
									&& items2.size() > 0) {
								block.position = 0;
								displayItemBlock.add(0, block);
								displayItemBlock.add(1, block2);
							} else if (items.size() == 0
									&& items1.size() > 0
									&& items2.size() > 0) {
								block1.position = 0;
								displayItemBlock.add(0, block1);
								displayItemBlock.add(1, block2);
							} else if (items.size() == 0
									&& items1.size() == 0
									&& items2.size() > 0) {
								block2.position = 0;
								displayItemBlock.add(0, block2);
							} else if (items.size() == 0
									&& items1.size() > 0
									&& items2.size() == 0) {
								block1.position = 0;
								displayItemBlock.add(0, block1);
							} else if (items.size() > 0
									&& items1.size() == 0
									&& items2.size() == 0) {
								block.position = 0;
								displayItemBlock.add(0, block);
							} else if (items.size() == 0
									&& items1.size() == 0
									&& items2.size() == 0) {
							}

						}
					}
				}
			}
		}
	}

	/**
	 * 描述：填充数据
	 *
	 * @param displayItemBlock
	 */
	protected void fillData(ArrayList<Block<DisplayItem>> displayItemBlock) {
		Logger.log(TAG,"fillData");
		if (displayItemBlock.size() > 0) {
			for (int i = 0; i < displayItemBlock.size(); i++) {
				Block block = (Block) displayItemBlock.get(i);

				if (block != null) {
					Block updateBlockFromDB = null;
					if ("历史记录".equals(block.title))
						updateBlockFromDB = playHistoryDatabase
								.updateBlockFromDB(block);
					else if ("节目".equals(block.title))
						updateBlockFromDB = myConcernsDatabase
								.updateBlockFromDB(block);
					else if ("视频".equals(block.title))
						updateBlockFromDB = myFavoritesDatabase
								.updateBlockFromDB(block);
					else if ("专题".equals(block.title))
						updateBlockFromDB = mySubjectDatabase
								.updateBlockFromDB(block);

					if (updateBlockFromDB != null) {
						if (AppSettings.cibnBuild)
							updateBlockFromDB.hasHeads = true;
						else
							updateBlockFromDB.hasHeads = false;

						// replace Old Object
						displayItemBlock.set(i, updateBlockFromDB);
					}

					if (updateBlockFromDB != null
							&& updateBlockFromDB.items.size() < 1) {
						displayItemBlock.remove(i);
						i--;
					}

				}
			}
		}
	}

	/**
	 * Only 订阅 and 我的上传 blocks are changed. Each item in each child gets a Media whose series lists
	 * every item of that child except nulls, privatechannel targets and items titled 全部; seriesnow
	 * is the item's own index in items. Items [X, Y] both get series [X, Y], with seriesnow 0 for
	 * X and 1 for Y.
	 */
	public void updateMedia(Block<DisplayItem> block) {
		if ("订阅".equals(block.title) || "我的上传".equals(block.title)) {
			if (block.blocks != null && block.blocks.size() > 0) {
				Logger.log(TAG, "trying to add media");
				for (int j = 0; j < block.blocks.size(); j++) {
					Block displayItemBlock = block.blocks.get(j);
					ArrayList<DisplayItem> items = displayItemBlock.items;
					for (int i = 0; i < items.size(); i++) {
						DisplayItem item = items.get(i);
						// A new list is built for each item, so no two items share a series list.
						ArrayList<Serie> series = new ArrayList<Serie>();

						for (int k = 0; k < items.size(); k++) {
							DisplayItem display = items.get(k);
							if (display == null)
								continue;
							else {
								if ("privatechannel"
										.equals(display.target.entity)
										|| display.title.equals("全部"))
									continue;
							}

							Serie serie = new Serie();
							serie.videoid = display.videoid;
							serie.title = display.title;
							serie.category = "电影";
							if (display.images != null
									&& display.images.poster() != null
									&& !TextUtils.isEmpty(display.images.poster().url))
								serie.img = display.images.poster().url;
							series.add(serie);

						}

						Media media = new Media();
						media.seriesnow = i;
						media.completed = 1;
						media.series = series;
						media.category = "电影";
						item.media = media;
					}
				}
			}
		}
	}

	/**
	 * Returns false before loadData has created the database, and when the query for the current
	 * user name returns null or no rows.
	 */
	public boolean isHasHistory() {
		if (playHistoryDatabase != null) {
			List<PlayHistory> playHistoryList = playHistoryDatabase
					.queryAll(TvApplication.userName);
			if (playHistoryList == null || playHistoryList.size() < 1)
				return false;
			else
				return true;
		}
		return false;
	}

	@Override
	public void pageSelect(int position) {
		// Stored so that a later install of the adapter selects this page.
		mHomeIndex = position;
		Logger.log(TAG, "pageSelect, mHomeIndex = " +mHomeIndex);
		super.pageSelect(position);
	}
}
