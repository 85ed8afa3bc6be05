/*
 * Holds one snapshot of a note for the undo/redo history kept by Save2List. The snapshot is a
 * private NOTES_DATA copy plus cursor bookkeeping: the child-view index and cursor offset before
 * and after the edit, a delete flag and a remind flag. setmNOTES_DATA fills the snapshot from a
 * live note field by field and builds new content and image lists, so adding to or removing from
 * the live note's lists later leaves the history unchanged. copy() builds an independent snapshot
 * the same way. Its isBack argument chooses whether the copy's "last" cursor values come from the
 * go-back fields, which Save2List.getDataForBack fills just before calling copy(true).
 */
package cn.dradaria.notepad.FallBackViewFunction;

import cn.dradaria.notepad.utils.ContentsData.CONTENTS_DATA;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData.NOTES_DATA;

import java.util.LinkedList;

public class NoteDataForViewShow {
    private static final String TAG = "NoteDataForViewShow";
    /**
     * Never reassigned. setmNOTES_DATA and copy write into this instance, and getCONTENTS_DATA
     * returns this same reference, so changes made through the returned object alter the stored
     * snapshot.
     */
    private NOTES_DATA mNOTES_DATA = new NOTES_DATA();
    // 记录编辑之前的cursor的位置 lastIndex rvMainEdit的子view的index；lastPosition cursor所在的index
    public int mLastIndex, mLastPosition;
    // 记录编辑之后的或回退后的的cursor 的位置 rvMainEdit的子view的index和cursor所在的index
    public int mCurrentIndex, mCurrentPosition;
    /**
     * The go-back index, position and delete fields are written by Save2List when stepping back or
     * forward. copy(true) uses them in place of the normal last values, and they are not
     * themselves carried into the copy.
     */
    public int mGoBackLastIndex;
    public int mGobackLastPosition;
    /**
     * Save2List reads this through isKeyCodeDelete from the snapshot being undone and moves it
     * into the previous snapshot's go-back flag.
     */
    public boolean mKeyCodeDelete;
    public boolean mGobackKeyCodeDelete;

    /**
     * Copied unchanged by copy whatever isBack is.
     */
    public boolean remind;

    /**
     * Only note data is copied here; cursor, delete and remind fields are left for the caller to
     * set.
     */
    public void setmNOTES_DATA(NOTES_DATA notesData) {
        // 深度复制
        mNOTES_DATA.id = notesData.id;
        mNOTES_DATA.title = notesData.title;
        mNOTES_DATA.secondTitle = notesData.secondTitle;
        // When the source has no content list, this snapshot's list is left as it was rather than
        // cleared.
        if (notesData.contentsData != null) {
            LinkedList<CONTENTS_DATA> contentsData = notesData.contentsData;
            mNOTES_DATA.contentsData = new LinkedList<>();
            for (int i = 0; i < contentsData.size(); i ++) {
                CONTENTS_DATA contents_data = contentsData.get(i);
                // Each entry becomes a new CONTENTS_DATA, and only type, checked and content are
                // carried over.
                CONTENTS_DATA contents_data1 = new CONTENTS_DATA();
                contents_data1.type=contents_data.type;
                contents_data1.checked = contents_data.checked;
                contents_data1.content=contents_data.content;
                mNOTES_DATA.contentsData.add(contents_data1);
            }
        }
        mNOTES_DATA.createdDate = notesData.createdDate;
        mNOTES_DATA.modifiedDate = notesData.modifiedDate;
        mNOTES_DATA.classify = notesData.classify;
        mNOTES_DATA.resource = notesData.resource;
        mNOTES_DATA.isImage = notesData.isImage;
        mNOTES_DATA.isRecord = notesData.isRecord;
        mNOTES_DATA.isRemind = notesData.isRemind;
        mNOTES_DATA.remindTime = notesData.remindTime;
        mNOTES_DATA.mode = notesData.mode;
        mNOTES_DATA.isTop = notesData.isTop;
        mNOTES_DATA.labelId = notesData.labelId;
        mNOTES_DATA.isTop = notesData.isTop;

        // Image paths go into a new list, so later adds or removals on the source list do not
        // reach the snapshot.
        if(notesData.mImageList != null) {
            mNOTES_DATA.mImageList = new LinkedList<>();
            for (int i = 0; i < notesData.mImageList.size(); i ++) {
                String str  = notesData.mImageList.get(i);
                mNOTES_DATA.mImageList.add(str);
            }
        }
    }

    public NOTES_DATA getCONTENTS_DATA() {
        return mNOTES_DATA;
    }


    /**
     * Used by the log lines in Save2List and by toString. It delegates to NOTES_DATA.toString.
     */
    public String showInfo() {
        if (mNOTES_DATA == null) {
            return null;
        }
        return mNOTES_DATA.toString();
    }


    /**
     * Example: with mGoBackLastIndex 2 and mLastIndex 5, copy(true) gives a snapshot whose
     * mLastIndex is 2, while copy(false) gives 5. Current index, current position and remind are
     * copied the same way in both cases.
     */
    public NoteDataForViewShow copy(boolean isBack) {

        NoteDataForViewShow noteDataForViewShow = new NoteDataForViewShow();
        noteDataForViewShow.mNOTES_DATA.id = mNOTES_DATA.id;
        noteDataForViewShow.mNOTES_DATA.title = mNOTES_DATA.title;
        noteDataForViewShow.mNOTES_DATA.secondTitle = mNOTES_DATA.secondTitle;
        // With a null source list, the new snapshot keeps whatever a freshly constructed
        // NOTES_DATA holds.
        if (mNOTES_DATA.contentsData != null) {
            LinkedList<CONTENTS_DATA> contentsDataList = mNOTES_DATA.contentsData;
            noteDataForViewShow.mNOTES_DATA.contentsData = new LinkedList<>();
            for (int i = 0; i < contentsDataList.size(); i ++) {
                CONTENTS_DATA contents_data = contentsDataList.get(i);
                CONTENTS_DATA contents_data1 = new CONTENTS_DATA();
                contents_data1.type = contents_data.type;
                contents_data1.checked = contents_data.checked;
                contents_data1.content = contents_data.content;
                noteDataForViewShow.mNOTES_DATA.contentsData.add(contents_data1);
            }
        }
        noteDataForViewShow.mNOTES_DATA.createdDate = mNOTES_DATA.createdDate;
        noteDataForViewShow.mNOTES_DATA.modifiedDate = mNOTES_DATA.modifiedDate;
        noteDataForViewShow.mNOTES_DATA.classify = mNOTES_DATA.classify;
        noteDataForViewShow.mNOTES_DATA.resource = mNOTES_DATA.resource;
        noteDataForViewShow.mNOTES_DATA.isImage = mNOTES_DATA.isImage;
        noteDataForViewShow.mNOTES_DATA.isRecord = mNOTES_DATA.isRecord;
        noteDataForViewShow.mNOTES_DATA.isRemind = mNOTES_DATA.isRemind;
        noteDataForViewShow.mNOTES_DATA.remindTime = mNOTES_DATA.remindTime;
        noteDataForViewShow.mNOTES_DATA.mode = mNOTES_DATA.mode;
        noteDataForViewShow.mNOTES_DATA.labelId = mNOTES_DATA.labelId;
        noteDataForViewShow.mNOTES_DATA.isTop = mNOTES_DATA.isTop;
        // The go-back values become the copy's ordinary last values, so the copy of the previous
        // snapshot restores the cursor where the undone edit began.
        if (isBack) {
            noteDataForViewShow.setLastIndex(mGoBackLastIndex);
            noteDataForViewShow.setLastPosition(mGobackLastPosition);
            noteDataForViewShow.setKeyCodeDelete(mGobackKeyCodeDelete);
        } else {
            noteDataForViewShow.setLastIndex(mLastIndex);
            noteDataForViewShow.setLastPosition(mLastPosition);
            noteDataForViewShow.setKeyCodeDelete(mKeyCodeDelete);
        }
        noteDataForViewShow.setCurrentIndex(mCurrentIndex);
        noteDataForViewShow.setCurrentPosition(mCurrentPosition);
        noteDataForViewShow.setRemind(remind);
        if (mNOTES_DATA.mImageList != null) {
            noteDataForViewShow.mNOTES_DATA.mImageList = new LinkedList<>();
            for (int i = 0; i < mNOTES_DATA.mImageList.size(); i ++) {
                String str  = mNOTES_DATA.mImageList.get(i);
                noteDataForViewShow.mNOTES_DATA.mImageList.add(str);
            }
        }

        return noteDataForViewShow;
    }

    public int getLastIndex() {
        return mLastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.mLastIndex = lastIndex;
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.mLastPosition = lastPosition;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public boolean isKeyCodeDelete() {
        // Logs on every call, including Save2List's reads during undo.
        Logs.i(TAG, "mKeyCodeDelete: "+ mKeyCodeDelete);
        return mKeyCodeDelete;
    }

    public void setKeyCodeDelete(boolean keyCodeDelete) {
        this.mKeyCodeDelete = keyCodeDelete;
    }

    /**
     * The go-back, delete and remind fields are left out of this text.
     */
    @Override
    public String toString() {
        return "NoteDataForViewShow{" +
                "mLastIndex=" + mLastIndex +
                ", mLastPosition=" + mLastPosition +
                ", mCurrentIndex=" + mCurrentIndex +
                ", mCurrentPosition=" + mCurrentPosition +
                ", mNOTES_DATA=" + showInfo() +
                '}';
    }
}
