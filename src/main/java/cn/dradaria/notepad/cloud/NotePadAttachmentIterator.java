/*
 * Hands out a fixed list of attachment infos in chunks. getNext returns up to size items from the
 * current position and advances it, hasNext reports whether any remain, and close jumps the
 * position to the end.
 */
package cn.dradaria.notepad.cloud;

import cn.dradaria.cloud.sync.common.AttachmentInfo;
import cn.dradaria.cloud.sync.common.SyncDataIterator;

import java.util.ArrayList;
import java.util.List;

public class NotePadAttachmentIterator implements SyncDataIterator<AttachmentInfo> {
	private List<AttachmentInfo> mAttachInfoList;
	private int mCount;
	private int mIndex;

	public NotePadAttachmentIterator(List<AttachmentInfo> attachInfoList) {
		this.mAttachInfoList = attachInfoList;
		this.mCount = mAttachInfoList.size();
	}

	public void close() {
		mIndex = mCount;
	}

	public long getCount() {
		return mCount;
	}

	public List<AttachmentInfo> getNext(int size) {
		int remainCount = mCount - mIndex;
		// The request is capped to what is left: with 5 items, index 3 and size 4, only items 3
		// and 4 come back.
		if (mIndex + size > mCount) {
			size = remainCount;
		}
		List<AttachmentInfo> list = new ArrayList<AttachmentInfo>();
		int max = mIndex + size;
		while (mIndex < max) {
			list.add(mAttachInfoList.get(mIndex));
			mIndex++;
		}
		return list;
	}

	public boolean hasNext() {
		return mIndex < mCount;
	}
}
