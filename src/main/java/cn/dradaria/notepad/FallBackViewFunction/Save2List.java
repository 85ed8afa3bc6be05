/*
 * Keeps a process-wide undo/redo history of note snapshots in a static list, with a static index
 * marking the snapshot currently shown. A new snapshot is appended after the index, dropping any
 * redo entries beyond it, and the list is capped at maxLengt by discarding the oldest entry.
 * getDataForBack and getDataForFoword move the index one step and return copies, so those methods
 * never hand out the stored objects. initLink resets both the list and the index.
 */
package cn.dradaria.notepad.FallBackViewFunction;

import cn.dradaria.notepad.utils.Logs;

import java.util.ArrayList;

public class Save2List {

    /**
     * -1 means no current snapshot; after an add it is always size minus one.
     */
    public static int index = -1;
    private static ArrayList<NoteDataForViewShow> list = new ArrayList<>();
    private static final String TAG = "Save2List";
    /**
     * Once an add makes the size 12, entry 0 is removed, leaving 11.
     */
    public static final int maxLengt = 11;

    public static void initLink() {
        index = -1;
        list.clear();
    }

    public static void NoteDataAddForViewShow(NoteDataForViewShow noteDataForViewShow) {
        int lengh = list.size();
        Logs.i(TAG, "NoteDataAddForViewShow index=" + index + ",lengh=" + lengh);
        // After undo steps the index sits inside the list. Example: size 5 and index 2 keep
        // entries 0 to 2, append the new snapshot and end with size 4 and index 3. At index -1 the
        // else branch appends without truncating.
        if (index != -1 && index < lengh - 1) {
            ArrayList<NoteDataForViewShow> list2 = new ArrayList<>();
            for (int i = 0; i <= index; i++) {
                list2.add(list.get(i));
            }
            list2.add(noteDataForViewShow);
            list = list2;
        } else {
            list.add(noteDataForViewShow);
        }
        if (list.size() > maxLengt) {
            list.remove(0);
        }
        for (int i = 0; i < list.size(); i++) {
            Logs.d(TAG, "list i = " + i + list.get(i).showInfo() + "lastIndex =" + list.get(i).getLastIndex()
                    + ",lastPosition =" + list.get(i).getLastPosition() + ",CurrentIndex=" + list.get(i).getCurrentIndex()
                    + ",CurrentPosition=" + list.get(i).getCurrentPosition());
        }
        // The new snapshot becomes current, even after the oldest entry was removed.
        index = list.size() - 1;

    }

    // 返回回退指定版本
    public static NoteDataForViewShow getDataForBack() {
        Logs.i(TAG, "getDataForBack: index=" + index);
        int lengh = list.size();
        // At least one earlier snapshot is needed, so the index must be 1 or more.
        if (lengh != 0 && index - 1 >= 0) {
            // Cursor values and the delete flag come from the snapshot being left, because they
            // record where that edit started.
            int backIndex = list.get(index).getLastIndex();
            int backPosition = list.get(index).getLastPosition();
            boolean keyCodeDelete = list.get(index).isKeyCodeDelete();
            index--;
            NoteDataForViewShow dataForViewShow = list.get(index);
            // 回退一次，把上次的值记录下来，以便再编辑的时候赋值
            dataForViewShow.mGoBackLastIndex = backIndex;
            dataForViewShow.mGobackLastPosition = backPosition;
            dataForViewShow.mGobackKeyCodeDelete = keyCodeDelete;
            for (int i = 0; i < list.size(); i++) {
                Logs.d(TAG, "list i = " + i + list.get(i).showInfo() + "lastIndex =" + list.get(i).getLastIndex()
                        + ",lastPosition =" + list.get(i).getLastPosition() + " ; currentIndex = "
                        + list.get(i).getCurrentIndex() + " ;; currentPosition = " + list.get(i).getCurrentPosition());
            }
            Logs.w(TAG, "lastIndex =" + dataForViewShow.getLastIndex() + ",lastPosition =" + dataForViewShow.getLastPosition());
            // copy(true) turns the stored go-back values into the returned snapshot's last values.
            return dataForViewShow.copy(true);
        } else {
            // A failed undo at index 0 sets -1, so the next add appends at the end without
            // discarding entries.
            if (index <= 0) {
                index = -1;
            }
            return null;
        }
    }

    public static NoteDataForViewShow getDataForFoword() {
        Logs.i(TAG, "getDataForFoword: index=" + index);
        int length = list.size();
        // Redo needs an entry after the index.
        if (length != 0 && index + 1 < length) {
            index++;
            for (int i = 0; i < list.size(); i++) {
                Logs.d(TAG, "list i = " + i + list.get(i).showInfo() + "lastIndex =" + list.get(i).getLastIndex()
                        + ",lastPosition =" + list.get(i).getLastPosition() + " ; currentIndex = "
                        + list.get(i).getCurrentIndex() + " ;; currentPosition = " + list.get(i).getCurrentPosition());
            }
            NoteDataForViewShow dataForViewShow = list.get(index);
            // After a redo, the go-back fields point at this snapshot's current cursor.
            dataForViewShow.mGoBackLastIndex = dataForViewShow.getCurrentIndex();
            dataForViewShow.mGobackLastPosition = dataForViewShow.getCurrentPosition();
            Logs.i(TAG, "get  index = " + index + "mNoteDataForViewShow = " + dataForViewShow.showInfo());
            Logs.w(TAG, "lastIndex =" + dataForViewShow.getLastIndex() + ",lastPosition =" + dataForViewShow.getLastPosition());
            // copy(false) keeps the snapshot's own last values, not the go-back ones.
            return dataForViewShow.copy(false);
        } else {
            // Clamps an index past the end back to the last entry.
            if (index >= length) {
                index = length - 1;
            }
            return null;
        }
    }

    public static NoteDataForViewShow getCurrentData() {
        int length = list.size();
        Logs.i(TAG, "getCurrentData: index : " + index + " ;; length : " + length);
        NoteDataForViewShow noteDataForViewShow = null;
        // Out-of-range or -1 index yields null.
        if (index >= 0 && index <= length - 1) {
            noteDataForViewShow = list.get(index);
        }
        if (noteDataForViewShow != null) {
            Logs.d(TAG, " getCurrentData get  index = " + index + "mNoteDataForViewShow = " + noteDataForViewShow.toString());
            return noteDataForViewShow.copy(false);
        }
        return noteDataForViewShow;
    }

    public static int Index() {
        return index;
    }

    /**
     * Returns the last valid index, not the size, and gives -1 when the list is empty.
     */
    public static int ListLengh() {
        int length = list.size();
        return length - 1;
    }

    /**
     * Returns the live list, so callers' changes affect the history directly.
     */
    public static ArrayList<NoteDataForViewShow> getList() {
        return list;
    }

    public static void clearRemainDer1() {
        // An out-of-range index falls back to entry 0, and the list must hold at least one
        // snapshot.
        if (index < 0 || index > list.size()) {
            index = 0;
        }
        NoteDataForViewShow dataForViewShow = list.get(index);
        clearList();
        list.add(dataForViewShow);
        index = 0;
    }

    /**
     * Leaves the index unchanged; initLink also resets it.
     */
    public static void clearList() {
        list.clear();
    }
}
