package com.tv.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tv.R;

/**
 * Search keyboard: the typed text on top and a grid of letter and digit keys below, with keys to
 * delete the last character and to clear the text. Letters and digits of a remote are typed too.
 * Every change of the text is reported to the OnTextChangedListener.
 */
public class KeyboardFragment extends Fragment {

    private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    private static final int COLUMNS = 6;

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    private OnTextChangedListener mListener;
    private EditText mInputView;

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.px20);
        root.setPadding(padding, padding, padding, padding);

        mInputView = new EditText(root.getContext());
        mInputView.setSingleLine(true);
        mInputView.setHint(R.string.keyboard_input_hint);
        mInputView.setTextColor(Color.WHITE);
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onTextChanged(s.toString());
                }
            }
        });
        root.addView(mInputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GridLayout keys = new GridLayout(root.getContext());
        keys.setColumnCount(COLUMNS);
        int keySize = getResources().getDimensionPixelOffset(R.dimen.px60);
        for (int i = 0; i < KEYS.length(); i++) {
            final String key = String.valueOf(KEYS.charAt(i));
            View keyView = createKey(keys, key, keySize, 1);
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInputView.append(key);
                }
            });
        }
        View clearKey = createKey(keys, getString(R.string.keyboard_clear), keySize, COLUMNS / 2);
        clearKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputView.setText("");
            }
        });
        View deleteKey = createKey(keys, getString(R.string.keyboard_delete), keySize, COLUMNS / 2);
        deleteKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLast();
            }
        });
        root.addView(keys, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private View createKey(GridLayout keys, String label, int keySize, int columnSpan) {
        TextView keyView = new TextView(keys.getContext());
        keyView.setText(label);
        keyView.setTextColor(Color.WHITE);
        keyView.setGravity(Gravity.CENTER);
        keyView.setFocusable(true);
        keyView.setBackgroundResource(R.drawable.simple_mode_header_item_selector);
        keyView.setOnKeyListener(mRemoteKeyListener);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, columnSpan));
        params.width = keySize * columnSpan;
        params.height = keySize;
        keys.addView(keyView, params);
        return keyView;
    }

    private void deleteLast() {
        Editable text = mInputView.getText();
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }

    /**
     * Letters and digits pressed on a remote while a key has the focus are typed; the delete key
     * removes the last character.
     */
    private final View.OnKeyListener mRemoteKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                mInputView.append(String.valueOf((char) ('A' + keyCode - KeyEvent.KEYCODE_A)));
                return true;
            }
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                mInputView.append(String.valueOf((char) ('0' + keyCode - KeyEvent.KEYCODE_0)));
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                deleteLast();
                return true;
            }
            return false;
        }
    };
}
