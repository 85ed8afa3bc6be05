/*
 * Callbacks for media player error codes and player state changes.
 */
package cn.dradaria.notepad;

public interface PlayerStateListener {
	//播放器出错
	public void onPlayerError(int error);
	
	//播放状态改变
	public void onPlayerStateChanged(NotePadPlayerViewLayout.MediaPlayerState state);
}
