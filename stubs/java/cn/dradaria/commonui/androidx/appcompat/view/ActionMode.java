/*
 * Stand-in for the vendor UI library cn.dradaria.commonui (androidx.appcompat.view.ActionMode),
 * written from its callers in this project. It is the androidx ActionMode with a Callback in the
 * library's type.
 */
package cn.dradaria.commonui.androidx.appcompat.view;

import android.view.Menu;
import android.view.MenuItem;

/**
 * The androidx action mode under the library's name.
 */
public abstract class ActionMode extends androidx.appcompat.view.ActionMode {
    /**
     * Receives the life cycle and the item clicks of an action mode.
     */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
