package cn.dradaria.notepad.todo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import cn.dradaria.notepad.todo.adapter.TodoRecyclerAdapter;

public class TodoCheckBox extends AppCompatCheckBox {

    private TodoRecyclerAdapter mTodoRecyclerAdapter;

    public TodoCheckBox(Context context) {
        super(context);
    }

    public TodoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TodoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTodoAdapter(TodoRecyclerAdapter adapter) {
        mTodoRecyclerAdapter = adapter;
    }

    @Override
    public boolean performClick() {
        if (mTodoRecyclerAdapter != null && mTodoRecyclerAdapter.isRunningItemAnimation()) {
            // Returning false without calling super.performClick means the checked state does not
            // toggle and no click listener runs. With no adapter set, clicks behave normally.
            return false;
        }
        return super.performClick();
    }
}
