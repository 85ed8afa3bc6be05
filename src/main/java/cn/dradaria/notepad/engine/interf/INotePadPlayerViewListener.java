/*
 * Single callback asking the host to remove the given player view.
 */
package cn.dradaria.notepad.engine.interf;

import android.view.View;

public interface INotePadPlayerViewListener {
    void removePlayerView(View playerView);
}
