/*
 * Callback with a single argument-free save action.
 */
package cn.dradaria.notepad;

public interface NoteSaveListerner {
	public void save();
}
