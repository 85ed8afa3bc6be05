/*
 * Packs a note's media for cloud sync. getCachePath reads the note's content descriptor through
 * ContentsData, gathers the existing image and record files it names plus the note's own file in
 * the user directory, and zips them as "<noteId>.zip" through FileHelper. getLocalPath gives the
 * note's provider uri, and getKey always returns the media key.
 */
package cn.dradaria.notepad.cloud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotePadAttachment {
	public static final String KEY_ATTACHMENT_TEXT = "text";
	public static final String KEY_ATTACHMENT_MEDIA = "media";
	private int mNoteId;
	private String mContent;

	public NotePadAttachment(int noteId, String content, String resource) {
		this.mNoteId = noteId;
		this.mContent = content;
	}

	public String getLocalPath() {
		Uri uri = Uri.withAppendedPath(NotePadTable.Notes.CONTENT_URI, String.valueOf(mNoteId));
		return uri.toString();
	}

	public String getCachePath(Context context) {
		ArrayList<File> fileList = new ArrayList<File>();
		ContentsData dataFile = new ContentsData(context);
		List<ContentsData.CONTENTS_DATA> data = dataFile.getContentsData(mContent);
		File tmpFile;
		for (ContentsData.CONTENTS_DATA dataTemp : data) {
			if ("image".equals(dataTemp.type)) {
				tmpFile = new File(dataFile.mAppFilesImageDir + File.separator + dataTemp.content);
				// Missing files are skipped, and File.equals compares paths, so an entry listed
				// twice is zipped once.
				if (tmpFile.exists() && !fileList.contains(tmpFile)) {
					fileList.add(tmpFile);
				}

			} else if ("record".equals(dataTemp.type)) {
				tmpFile = new File(dataFile.mAppFilesRecordDir + File.separator + dataTemp.content);
				if (tmpFile.exists() && !fileList.contains(tmpFile)) {
					fileList.add(tmpFile);
				}
			}
		}

		String xmlPath = dataFile.mAppFilesUserDir + File.separator + mContent;
		tmpFile = new File(xmlPath);
		fileList.add(tmpFile);
		String zipPath = FileHelper.zipFiles(fileList, mNoteId + ".zip");
		// An empty result triggers one more attempt with the same files and name; the second
		// result is returned even if it is also empty.
		if (TextUtils.isEmpty(zipPath)) {
			zipPath = FileHelper.zipFiles(fileList, mNoteId + ".zip");
		}
		return zipPath;
	}

	public String getKey() {
		return KEY_ATTACHMENT_MEDIA;
	}
}
