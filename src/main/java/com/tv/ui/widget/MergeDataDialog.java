/*
 * Asks after login whether to keep or merge viewing data, then does the chosen work off the main
 * thread. The constructor opens the concern, favorite and play-history services and databases and
 * makes the dialog non-cancelable. On OK, migrateData either hands rows stored under an empty
 * account, tagged with the logged-in account, to the services, or copies that account's rows back
 * under an empty account. On Cancel, deleteLocalData removes the account's rows only when
 * keepLocalData is false. The listener hears onSkip at once, then onConfirm or onCancel after the
 * background work.
 */
package com.tv.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tv.R;
import com.tv.database.Favorite;
import com.tv.database.MyConcernsDatabase;
import com.tv.database.MyFavoritesDatabase;
import com.tv.database.PlayHistory;
import com.tv.database.PlayHistoryDatabase;
import com.tv.service.ConcernService;
import com.tv.service.FavoriteService;
import com.tv.service.PlayHistoryService;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog used for asking whether to merge the data.
 */

public class MergeDataDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = MergeDataDialog.class.getSimpleName();
    private Button okButton;
    private Button cancelButton;
    private MergeResultListener listener;
    /**
     * Chooses both the prompt texts and the direction migrateData copies in. It also gates
     * deleteLocalData on Cancel.
     */
    private boolean keepLocalData;

    private ConcernService concernsService;
    private FavoriteService favoriteService;
    private PlayHistoryService playHistoryService;
    private MyConcernsDatabase concernsDatabase;
    private MyFavoritesDatabase favoritesDatabase;
    private PlayHistoryDatabase playHistoryDatabase;

    private boolean clickHandled = false;

    private String account;

    public MergeDataDialog(Context context, boolean keepLocalData, int themeResId, String account) {
        super(context, themeResId);
        this.account = account;
        this.keepLocalData = keepLocalData;
        concernsService = new ConcernService(getContext());
        favoriteService = new FavoriteService(getContext());
        playHistoryService = new PlayHistoryService(getContext());
        concernsDatabase = new MyConcernsDatabase(getContext());
        favoritesDatabase = new MyFavoritesDatabase(getContext());
        playHistoryDatabase = new PlayHistoryDatabase(context);
        // Back cannot close the dialog, so one of the two buttons must be pressed.
        setCancelable(false);
    }

    public MergeDataDialog setListener(MergeResultListener listener) {
        this.listener = listener;
        return this;
    }

    public interface MergeResultListener {
        void onConfirm();

        void onCancel();

        void onSkip();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.dialog_merge_data);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
    }

    private void initViews() {
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        TextView description = (TextView) findViewById(R.id.description);
        // With keepLocalData false, the prompt and both labels are replaced by texts asking
        // whether to keep this account's records on the device. With true, the layout's own texts
        // stay.
        if (!keepLocalData) {
            description.setText("是否将此账号的观看记录，收藏保留在本机中?");
            okButton.setText("保留");
            cancelButton.setText("不保留");
        }
    }

    /**
     * clickHandled makes only the first click act, so a second press cannot start a second
     * migration or deletion. Both buttons call onSkip straight away when a listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        if (clickHandled) {
            Logger.warn(TAG, "recursive onclick situation, exit.");
            return;
        }
        clickHandled = true;
        if (v.getId() == R.id.ok) {
            // Dismissed before the work starts. onConfirm arrives on the main thread after
            // migrateData finishes, so listeners always see onSkip first.
            this.dismiss();
            if (listener != null) {
                listener.onSkip();
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    migrateData();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            }.execute();
        } else if (v.getId() == R.id.cancel) {
            this.dismiss();
            if (listener != null) {
                listener.onSkip();
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Deletion happens only when keepLocalData is false. With true, Cancel just
                    // reports onCancel.
                    if (!keepLocalData) {
                        deleteLocalData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }.execute();
        }
    }

    /**
     * An empty or null account skips deletion entirely, so no rows are removed.
     */
    private void deleteLocalData() {
        String user = account;
        if (!TextUtils.isEmpty(user)) {
            concernsDatabase.deleteByAccount(user);
            favoritesDatabase.deleteByAccount(user);
            playHistoryDatabase.deleteByAccount(user);
        }
    }

    private void migrateData() {
        if (keepLocalData) {//如果保留本地数据，则将本地数据直接上传，然后把本地数据更改accountLocally字段
            //Migrate concerns.
            List<Favorite> concerns = concernsDatabase.queryAll("");
            // Concerns are tagged with the account, then reversed before addConcerns: rows [a, b,
            // c] are sent as [c, b, a].
            for (Favorite item : concerns) {
                item.accountLocally = account;
            }
            List<Favorite> sortedConcerns = new ArrayList<Favorite>();
            for (int i = 0; i < concerns.size(); ++i) {
                sortedConcerns.add(concerns.get(concerns.size() - i - 1));
            }
            if (sortedConcerns.size() > 0) {
                concernsService.addConcerns(sortedConcerns);
            }
            //Migrate favorites.
            List<Favorite> favorites = favoritesDatabase.queryAll("");
            // This loop walks from the end but tags every favorite, so their order is unchanged
            // when sent.
            for (int i = 0; i < favorites.size(); ++i) {
                favorites.get(favorites.size() - i - 1).accountLocally = account;
            }
            if (favorites.size() > 0) {
                favoriteService.addFavorites(favorites);
            }

            //Migrate play history.
            int count = playHistoryDatabase.queryHistoryCount("");
            int pageSize = 30;
            // Ceiling division: 65 rows with pageSize 30 give (65 + 29) / 30 = 3 pages, queried as
            // pages 1 to 3. Zero rows give zero pages and no queries.
            int pageTotal = (count + pageSize - 1)/pageSize;
            for (int i = 0; i < pageTotal; ++i) {
                // Arrays.asList wraps the page's results array as a fixed-size list. Each page is
                // tagged and saved before the next one is read.
                List<PlayHistory> histories = Arrays.asList(playHistoryDatabase.queryHistoryByPage("", i + 1, pageSize).results);
                for (PlayHistory item : histories) {
                    item.accountLocally = account;
                }
                if (histories.size() > 0) {
                    playHistoryService.saveHistoryList(histories);
                }
            }
        }else {//否则把该账号的记录复制为本地记录
            String user = account;
            // Copies run only for a non-empty account. Each row read for the account is inserted
            // with accountLocally cleared, going from the last row to the first.
            if (!TextUtils.isEmpty(user)) {
                List<Favorite> favorites = concernsDatabase.queryAll(user);
                for (int i = 0; i < favorites.size(); ++i) {
                    Favorite old = favorites.get(favorites.size() - i - 1);
                    old.accountLocally = "";
                    concernsDatabase.insert(old);
                }
                List<Favorite> concerns = favoritesDatabase.queryAll(user);
                for (int i = 0; i < concerns.size(); ++i) {
                    Favorite old = concerns.get(concerns.size() - i - 1);
                    old.accountLocally = "";
                    favoritesDatabase.insert(old);
                }

                List<PlayHistory> histories = playHistoryDatabase.queryAll(user);
                for (int i = 0; i < histories.size(); ++i) {
                    PlayHistory old = histories.get(histories.size() - i - 1);
                    old.accountLocally = "";
                    playHistoryDatabase.insert(old);
                }

            }
        }
    }
}
