/*
 * Receives what ActionModeCallback forwards: the mode's lifecycle, menu item clicks and taps on
 * the select-all toggle.
 */
package cn.dradaria.notepad.engine.actionmode;

import android.view.Menu;
import android.view.MenuItem;

/**
 * ActionMode模式的监听器接口
 */
public interface IActionModeStateListener {

    void onPrepareActionMode();

    void onCreateActionMode(Menu menu);

    void selectAllOrNone();

    void onActionItemClicked(MenuItem item);

    void onDestroyActionMode();


}
