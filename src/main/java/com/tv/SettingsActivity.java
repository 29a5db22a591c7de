package com.tv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tv.config.AppSettings;
import com.tv.ui.fragment.FeedbackFragment;
import com.youku.util.log.Logger;

/**
 * Settings screen: the setting pages are listed on the left (headers) and the chosen page is shown
 * on the right. A page takes the focus with DPAD_RIGHT or a click on its header, and gives it back to
 * the headers with DPAD_LEFT or BACK. Pages: the desktop mode switch and the user feedback page.
 */
public class SettingsActivity extends BaseActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    private static final int PAGE_DESKTOP = 0;
    private static final int PAGE_FEEDBACK = 1;

    private ListView mHeadersView;
    private boolean mHeaderHasFocus = true;
    private int mCurrentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mHeadersView = (ListView) findViewById(R.id.settings_headers);
        String[] headers = new String[]{
                getString(R.string.settings_header_desktop),
                getString(R.string.settings_header_feedback)};
        mHeadersView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, headers));
        mHeadersView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a move inside the headers changes the page; leaving them keeps it.
                if (mHeaderHasFocus) {
                    showPage(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mHeadersView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mHeaderHasFocus = true;
                }
            }
        });
        mHeadersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
                View content = findViewById(R.id.settings_content);
                content.requestFocus(View.FOCUS_RIGHT);
            }
        });
        showPage(PAGE_DESKTOP);
        mHeadersView.requestFocus();
    }

    private void showPage(int page) {
        if (page == mCurrentPage) {
            return;
        }
        Logger.debug(TAG, "showPage " + page);
        mCurrentPage = page;
        mHeadersView.setItemChecked(page, true);
        Fragment fragment;
        if (page == PAGE_FEEDBACK) {
            fragment = new FeedbackFragment();
        } else {
            fragment = new DesktopModeFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_content, fragment).commitAllowingStateLoss();
    }

    /**
     * Tells whether the headers (true) or the page (false) hold the focus.
     */
    public void setHeaderHasFocus(boolean hasFocus) {
        mHeaderHasFocus = hasFocus;
        if (mCurrentPage >= 0) {
            mHeadersView.setItemChecked(mCurrentPage, true);
        }
    }

    /**
     * Moves the focus back to the header of the page shown.
     */
    public void requestFocusByHeaders() {
        mHeaderHasFocus = true;
        if (mCurrentPage >= 0) {
            mHeadersView.setSelection(mCurrentPage);
        }
        mHeadersView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        if (!mHeaderHasFocus) {
            requestFocusByHeaders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initLoadCallbackManage() {
    }

    @Override
    protected void setOnBackgroundListener() {
    }

    /**
     * The desktop mode page: on or off. A change is saved and sent to the home screen, which then
     * reloads in the new mode.
     */
    public static class DesktopModeFragment extends Fragment {
        private ListView mOptionsView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mOptionsView = new ListView(inflater.getContext());
            mOptionsView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            String[] options = new String[]{
                    getString(R.string.lib_option_title_on),
                    getString(R.string.lib_option_title_off)};
            mOptionsView.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                    android.R.layout.simple_list_item_single_choice, options));
            mOptionsView.setItemChecked(AppSettings.isDesktopSwitchOn() ? 0 : 1, true);
            mOptionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean on = position == 0;
                    if (on != AppSettings.isDesktopSwitchOn()) {
                        AppSettings.setDesktopSwitch(on);
                        AppSettings.sendDesktopSwitchBroadcast(on);
                    }
                    mOptionsView.setItemChecked(position, true);
                }
            });
            mOptionsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && getActivity() instanceof SettingsActivity) {
                        ((SettingsActivity) getActivity()).setHeaderHasFocus(false);
                    }
                }
            });
            mOptionsView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
                            && getActivity() instanceof SettingsActivity) {
                        ((SettingsActivity) getActivity()).requestFocusByHeaders();
                        return true;
                    }
                    return false;
                }
            });
            return mOptionsView;
        }
    }
}
