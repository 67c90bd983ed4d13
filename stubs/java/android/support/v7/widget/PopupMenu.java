/*
 * Stand-in for the appcompat-v7 PopupMenu, over the framework android.widget.PopupMenu.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final android.widget.PopupMenu popupMenu;

    public PopupMenu(Context context, View anchor) {
        popupMenu = new android.widget.PopupMenu(context, anchor);
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public MenuInflater getMenuInflater() {
        return popupMenu.getMenuInflater();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void show() {
        popupMenu.show();
    }
}
