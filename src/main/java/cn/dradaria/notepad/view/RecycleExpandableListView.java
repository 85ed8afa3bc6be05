/*
 * Subclasses ExpandableListView with only the three standard constructors, each passing straight
 * to the superclass. It therefore behaves as the platform list and can be named in layouts.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView of the cloud recycle-bin list.
 */
public class RecycleExpandableListView extends ExpandableListView {

    public RecycleExpandableListView(Context context) {
        super(context);
    }

    public RecycleExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
