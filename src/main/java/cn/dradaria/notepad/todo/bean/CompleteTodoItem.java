/*
 * Row bean for the completed section: it uses the complete-item layout and reports the stored type
 * value.
 */
package cn.dradaria.notepad.todo.bean;

import cn.dradaria.notepad.preset.R;

public class CompleteTodoItem extends BaseTodoListItemBean {

    @Override
    public int getLayoutId() {
        return R.layout.todo_list_complete_item;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }
}
