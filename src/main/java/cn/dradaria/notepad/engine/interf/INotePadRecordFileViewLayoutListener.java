/*
 * A shared slot for the record file being played, plus a request to play one.
 */
package cn.dradaria.notepad.engine.interf;

import java.io.File;

public interface INotePadRecordFileViewLayoutListener {
    File getCurrentPlayingRecordFile();
    void setCurrentPlayingRecordFile(File file);
    void playRecordFile(File file);
}
