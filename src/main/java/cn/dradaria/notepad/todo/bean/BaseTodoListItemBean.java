package cn.dradaria.notepad.todo.bean;

import cn.dradaria.notepad.utils.NotesData;

import java.util.HashMap;

public abstract class BaseTodoListItemBean {

    /**
     * 定义该Item是展开还是合并
     */
    public static class ItemShowType {
        public static final int TYPE_EXPEND = 1;

        public static final int TYPE_COLLAPSE = 2;
    }

    /**
     * 定义Item的类型
     */
    public static class ItemType {
        public static final int TYPE_CATEGORY = 1;

        public static final int TYPE_COMPLETE = 2;

        public static final int TYPE_CHILD = 3;
    }

    /**
     * 此Item与数据库中对应的noteData数据
     */
    public NotesData.NOTES_DATA mNoteData;

    /**
     * 该Item是否可以展开/合并
     */
    public boolean mIsCanExpend;

    /**
     *　该Item展开/合并的状态
     */
    public int mItemShowType = ItemShowType.TYPE_EXPEND;

    /**
     *　该Item的类型
     */
    public int mItemType = ItemType.TYPE_CATEGORY;

    /**
     * 该Item 标题的勾选状态
     */
    public boolean mTitleChecked = false;

    /**
     * Item 中子列表的勾选状态列表
     */
    public HashMap<Integer, String> mRecordItemCheckedMap = new HashMap<>();

    /**
     * 设置Item是否可以展开/合并
     *
     * @param canExpand 可展开/合并
     */
    public boolean setCanExpand(boolean canExpand) {
        mIsCanExpend = canExpand;
        // Returns the value it just stored, so a caller can set and test in one expression.
        return canExpand;
    }

    /**
     * 获取Item是否可以展开/合并
     *
     * @return 可展开/合并
     */
    public boolean canExpand() {
        return mIsCanExpend;
    }

    /**
     * 是否当前Item已展开
     *
     * @return 展开/合并
     */
    public boolean isExpend() {
        // Only TYPE_EXPEND counts as expanded; TYPE_COLLAPSE or any other stored value reads as
        // collapsed.
        return mItemShowType == ItemShowType.TYPE_EXPEND;
    }

    /**
     * 设置Item的展开/合并状态
     *
     * @param expendType 展开/合并
     */
    public void setExpend(int expendType) {
        // No check is made on the value, so callers should pass one of the ItemShowType constants.
        mItemShowType = expendType;
    }

    /**
     * 设置Item Title
     */
    private String mTitle;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * 所有的Item中都对应的抽象接口
     */
    public abstract int getLayoutId();

    public abstract int getItemType();

    /**
     * 设置Item Type
     *
     * @param type 类型
     */
    public void setItemType(int type) {
        mItemType = type;
    }
}
