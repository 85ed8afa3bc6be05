/*
 * Contract for a bottom action menu: open builds it into a panel and reports clicks, update
 * refreshes entries, enable toggles them, close hides it, and isShowing reports visibility.
 */
package cn.dradaria.notepad;

import android.view.ViewGroup;

import java.util.List;

public interface IActionMenu {
    void openActionMenu(List<ActionMenuItem> menuList, ViewGroup viewGroup, ActionMenuListener listener);
    void updateActionMenu(ActionMenuItem ... menuItem);
    void setActionMenusEnable(boolean enable);
    void closeActionMenu();
    boolean isShowing();

    interface ActionMenuListener {
        void onActionMenuItemClick(ActionMenuItem menuItem);
    }
}
