/*
 * Callback that draws extra content on a canvas after a view's own drawing has finished.
 */
package cn.dradaria.notepad.todo.view;

import android.graphics.Canvas;

public interface IPainting {
    public void onDraw(Canvas canvas);
}
