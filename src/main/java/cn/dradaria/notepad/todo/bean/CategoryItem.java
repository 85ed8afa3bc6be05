/*
 * Category row bean: it inflates the category layout and reports whatever type value setItemType
 * last stored.
 */
package cn.dradaria.notepad.todo.bean;

import cn.dradaria.notepad.preset.R;

public class CategoryItem extends BaseTodoListItemBean {

    @Override
    public int getLayoutId() {
        return R.layout.todo_list_category_item;
    }
    @Override
    public int getItemType() {
        return mItemType;
    }
}
