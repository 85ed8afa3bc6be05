package cn.dradaria.notepad.todo.util;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import cn.dradaria.notepad.todo.bean.BaseTodoListItemBean;
import cn.dradaria.notepad.todo.bean.CategoryItem;
import cn.dradaria.notepad.todo.bean.CompleteTodoItem;
import cn.dradaria.notepad.utils.ContentsData;

import java.util.ArrayList;
import java.util.List;

public class DiffUtilCallBack extends DiffUtil.Callback {

    private List<BaseTodoListItemBean> mOldDataList = new ArrayList<>();

    private List<BaseTodoListItemBean> mNewDataList = new ArrayList<>();

    public DiffUtilCallBack(List<BaseTodoListItemBean> oldDataList, List<BaseTodoListItemBean> newDataList) {
        mOldDataList.clear();
        mOldDataList.addAll(oldDataList);

        mNewDataList.clear();
        mNewDataList.addAll(newDataList);
    }

    @Override
    public int getOldListSize() {
        return mOldDataList != null ? mOldDataList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewDataList != null ? mNewDataList.size() : 0;
    }

    /**
     * 用于判断两个对象是否代表同一个item，比如两者的唯一标识，这里我们可以简单例出，记录对应的id相同，那么代表同一个Item
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        BaseTodoListItemBean oldItem = mOldDataList.get(oldItemPosition);
        BaseTodoListItemBean newItem = mNewDataList.get(newItemPosition);

        if (oldItem instanceof CategoryItem && newItem instanceof CategoryItem) {
            // Ids are compared with ==, and both rows need a non-null mNoteData or this line
            // throws.
            if (oldItem.mNoteData.id == newItem.mNoteData.id) {
                return true;
            }
        } else if (oldItem instanceof CompleteTodoItem && newItem instanceof CompleteTodoItem) {
            // Any two complete rows match, so DiffUtil treats that row as one persistent item and
            // never removes and re-inserts it.
            return true;
        }
        return false;
    }

    /**
     * 用来检测两个item的内容是否相同
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        BaseTodoListItemBean oldItem = mOldDataList.get(oldItemPosition);
        BaseTodoListItemBean newItem = mNewDataList.get(newItemPosition);

        if (oldItem instanceof CategoryItem && newItem instanceof CategoryItem) {
            if (!TextUtils.equals(oldItem.getTitle(),newItem.getTitle())) {
                return false;
            }
            // TextUtils.equals counts two null values as equal, so a missing checked value on both
            // sides is not a change.
            if (!TextUtils.equals(oldItem.mNoteData.todoTitleChecked,
                               newItem.mNoteData.todoTitleChecked)) {
                return false;
            }

            // 批量判断Item勾选/未勾选的列表
            if (oldItem.mNoteData.contentsData.size() != newItem.mNoteData.contentsData.size()) {
                return false;
            }
            // Children are compared pairwise by index, so reordering the same children counts as
            // changed content. Content and checked are each compared with != on every pair.
            for (int i = 0; i < oldItem.mNoteData.contentsData.size(); i++) {
                boolean isContentSame = true;
                ContentsData.CONTENTS_DATA oldContentsData = oldItem.mNoteData.contentsData.get(i);
                ContentsData.CONTENTS_DATA newContentsData = newItem.mNoteData.contentsData.get(i);
                if (oldContentsData.content != newContentsData.content ||
                        oldContentsData.checked != newContentsData.checked) {
                    isContentSame = false;
                }
                if (!isContentSame) {
                    return false;
                }
            }

            return true;
        } else {
            if (oldItem instanceof CompleteTodoItem && newItem instanceof CompleteTodoItem) {
                // Only the expand state matters here, so toggling it makes DiffUtil report a
                // change and rebind that row.
                if (oldItem.isExpend() != newItem.isExpend()) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
}
