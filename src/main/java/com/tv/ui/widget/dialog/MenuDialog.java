/*
 * A full-screen menu dialog that builds one button per item of a TinyMenu and reports the chosen
 * item's id. The constructor stores the provider, and onCreate inflates one item layout per menu
 * item, giving its button the item's id and title and this dialog as click listener. onClick
 * passes the button id to the optional ItemClickListener and then dismisses. Releasing the menu
 * key also closes the dialog.
 */
package com.tv.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tv.R;
import com.tv.BaseActivity;

public class MenuDialog extends Dialog implements View.OnClickListener {
    private LinearLayout menuItemContainer;
    private BaseActivity.TinyMenu menuProvider;
    private ItemClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(getContext(), R.layout.dialog_menu, null);
        menuItemContainer = (LinearLayout) viewGroup.findViewById(R.id.menu_item_container);

        //add menu item view
        for (BaseActivity.TinyMenu.MenuItem menuItem : menuProvider.getItems()) {
            // This local variable shadows the field of the same name, so the field is reached as
            // this.menuItemContainer below.
            View menuItemContainer = View.inflate(getContext(), R.layout.dialog_menu_item, null);
            Button itemView = (Button) menuItemContainer.findViewById(R.id.temp_id);
            // The item id replaces the layout's placeholder id, so onClick can report it through
            // v.getId(); two items with the same id would report the same value.
            itemView.setId(menuItem.getId());
            itemView.setText(menuItem.getTitle());
            itemView.setOnClickListener(this);
            this.menuItemContainer.addView(menuItemContainer);
        }

        setContentView(viewGroup);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public MenuDialog(Context context, BaseActivity.TinyMenu menuProvider, int theme) {
        super(context, theme);
        this.menuProvider = menuProvider;
    }

    public MenuDialog setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only the menu key's ACTION_UP dismisses, and that event is consumed; its ACTION_DOWN
            // and all other keys go through normal dispatch, so D-pad navigation and clicks still
            // work.
            if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            } else {
                return super.dispatchKeyEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener != null) {
            itemClickListener.onItemClick(v.getId());
        }
        // Dismiss runs whether or not a listener was set, so any item click closes the menu.
        dismiss();
    }

    public interface ItemClickListener {
        void onItemClick(int menuId);
    }
}
