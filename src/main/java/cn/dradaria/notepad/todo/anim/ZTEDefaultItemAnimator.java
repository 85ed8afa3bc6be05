/*
 * Overrides nothing, so its timing and behaviour are exactly DefaultItemAnimator's; the subclass
 * only gives the to-do list its own type to set.
 */
package cn.dradaria.notepad.todo.anim;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the to-do list: the default add, remove, move and change animations. The list
 * waits for them through {@link #isRunning(ItemAnimatorFinishedListener)} before it takes taps
 * again.
 */
public class ZTEDefaultItemAnimator extends DefaultItemAnimator {
    public ZTEDefaultItemAnimator() {
        super();
    }
}
