package cn.dradaria.notepad.enums;

/***
 * 媒体播放器状态
 */
public enum MediaPlayerState {
    /***
     * 停止
     */
    STOPPED,
    /***
     * 播放中
     */
    PLAYING,
    /***
     * 暂停
     */
    PAUSED,
}
