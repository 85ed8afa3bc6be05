/*
 * Callbacks for toggling a mode and checking or unchecking every item.
 */
package cn.dradaria.notepad.utils;

public interface Listener {
	public void onChangeMode(boolean mode);
	public void checkAll();
	public void unCheckAll();
}
