/*
 * Chooses a row presenter for each item by its runtime type. A DisplayItem goes to the
 * PresenterRegistry by its ui_type, while the media, user-info, subject, star and private-channel
 * types each get a lazily built presenter kept for this selector's life. Any other item, or null,
 * returns null. The checks run in order, so the first matching instanceof decides.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.tv.PresenterRegistry;
import com.tv.TvApplication;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

public class BlockPresenterSelector extends PresenterSelector {
    private static final String TAG = BlockPresenterSelector.class.getSimpleName();

    private Activity activity;

    /**
     * Each selector has its own registry, created once in the constructor.
     */
    private final PresenterRegistry presenterRegistry;
    public BlockPresenterSelector(Activity activity) {
        this.activity = activity;
        presenterRegistry = new PresenterRegistry();
    }

    @Override
    public Presenter getPresenter(Object item) {
        Presenter presenter = null;
        if (item instanceof DisplayItem) {
            DisplayItem.UI ui = ((DisplayItem)item).ui_type;
            presenter = presenterRegistry.getRowPresenter(ui);
        } else if (item instanceof DisplayItem.Media) {
            // One presenter is built on first use and kept in its field for later calls.
            if (mediaPresenter == null) {
                mediaPresenter = new MediaPresenter(activity);
            }
            presenter = mediaPresenter;
        } else if (item instanceof DisplayItem.UserInfo) {
            // The static flag is read on every call, so changing it switches which of the two
            // cached presenters is returned; both stay cached once built.
            boolean useFullUserInfoPresenter = TvApplication.useUserInfoPresenter;
            if (!useFullUserInfoPresenter) {
                if (userInfoSimplePresenter == null) {
                    userInfoSimplePresenter = new UserInfoLoginPresenter(activity);
                }
                presenter = userInfoSimplePresenter;
            } else {
                if (userInfoPresenter == null) {
                    userInfoPresenter = new UserInfoPresenter(activity);
                }
                presenter = userInfoPresenter;
            }
        } else if (item instanceof DisplayItem.SubjectInfo) {
            // One presenter for the page: a new one is a new view type, so each layout would build
            // the poster row again, and with its store button focused the layouts never end.
            if (subjectPresenter == null) {
                subjectPresenter = new SubjectPosterPresenter(activity);
            }
            presenter = subjectPresenter;
        } else if (item instanceof DisplayItem.StarInfo) {
            if (starPresenter == null) {
                starPresenter = new StarPresenter(activity);
            }
            presenter = starPresenter;
        } else if (item instanceof DisplayItem.PrivateChannelInfo) {
            if (privateChannelPresenter == null) {
                privateChannelPresenter = new SubscribeHeaderPresenter(activity);
            }
            presenter = privateChannelPresenter;
        }

        Logger.debug(TAG, "getPresenter. item:" + item + " presenter:" + presenter);
        return presenter;
    }

    /**
     * Cached presenters, each null until the first matching item arrives.
     */
    MediaPresenter mediaPresenter;
    UserInfoPresenter userInfoPresenter;
    UserInfoLoginPresenter userInfoSimplePresenter;
    SubjectPosterPresenter subjectPresenter;
    StarPresenter starPresenter;
    SubscribeHeaderPresenter privateChannelPresenter;
}
