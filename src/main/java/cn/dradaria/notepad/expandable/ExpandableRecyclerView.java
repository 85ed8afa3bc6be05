/*
 * Hosts a grouped list in a RecyclerView. An ExpandableAdapter subclass answers three questions:
 * how many groups there are, how many children each group has, and whether each group is expanded.
 * On every call, the adapter derives its flat item count and every position mapping from those
 * answers, with no cached layout. The view only forwards lookups to whatever adapter is set, and
 * answers 0 or null when that adapter is not an ExpandableAdapter. Positions shift whenever a
 * group expands or collapses, so a ChildInfo is a snapshot that holds only until the expanded
 * state changes.
 */
package cn.dradaria.notepad.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows groups, each a header row followed by its child rows while the group
 * is expanded. Flat adapter positions count the headers: groups of 2 and 3 children give the
 * headers positions 0 and 3 and the children 1, 2 and 4, 5, 6.
 */
public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ExpandableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout manager already set during super construction is kept; only a view still
        // without one gets a vertical linear list.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    private ExpandableAdapter<?> getExpandableAdapter() {
        Adapter<?> adapter = getAdapter();
        // Any other adapter type, or no adapter, yields null, which each public lookup turns into
        // 0 or null.
        return adapter instanceof ExpandableAdapter ? (ExpandableAdapter<?>) adapter : null;
    }

    /**
     * Number of child rows in all groups.
     */
    public int getCurrentTotalChildCount() {
        ExpandableAdapter<?> adapter = getExpandableAdapter();
        if (adapter == null) {
            return 0;
        }
        int count = 0;
        // Counts the children of collapsed groups too, so this is the full data size and not the
        // number of visible child rows: groups of 2 and 3 give 5 whichever groups are expanded.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            count += adapter.getChildCount(group);
        }
        return count;
    }

    /**
     * Returns the child shown at the flat adapter position, or null for a header or a position
     * out of range.
     */
    public ChildInfo findChildInfoByPosition(int position) {
        ExpandableAdapter<?> adapter = getExpandableAdapter();
        return adapter == null ? null : adapter.findChildInfoByPosition(position);
    }

    /**
     * Returns the child at the given group and child index, or null when it does not exist.
     */
    public ChildInfo findChildInfoByIndex(int groupIndex, int childIndex) {
        ExpandableAdapter<?> adapter = getExpandableAdapter();
        return adapter == null ? null : adapter.findChildInfoByIndex(groupIndex, childIndex);
    }

    /**
     * A group's index in the adapter's data.
     */
    public static class GroupInfo {
        private final int mIndex;

        GroupInfo(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        @Override
        public String toString() {
            return "GroupInfo{index=" + mIndex + '}';
        }
    }

    /**
     * A child's group, its index in the group and its flat adapter position.
     */
    public static class ChildInfo {
        /**
         * Each ChildInfo gets its own GroupInfo, so two children of one group do not share a
         * GroupInfo object.
         */
        public final GroupInfo group;
        private final int mIndex;
        private final int mPosition;

        ChildInfo(GroupInfo group, int index, int position) {
            this.group = group;
            mIndex = index;
            mPosition = position;
        }

        public int getIndex() {
            return mIndex;
        }

        public int getPosition() {
            return mPosition;
        }

        @Override
        public String toString() {
            return "ChildInfo{group=" + group.getIndex() + ", index=" + mIndex + ", position=" + mPosition + '}';
        }
    }

    public abstract static class AbstractGroupViewHolder extends ViewHolder {
        public AbstractGroupViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public abstract static class AbstractChildViewHolder extends ViewHolder {
        public AbstractChildViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter base that maps flat positions to groups and children.
     */
    public abstract static class ExpandableAdapter<VH extends ViewHolder> extends Adapter<VH> {

        public abstract int getGroupCount();

        public abstract int getChildCount(int groupIndex);

        public abstract boolean isGroupExpanded(int groupIndex);

        /**
         * A collapsed group contributes only its header to flat positions.
         */
        private int getVisibleChildCount(int groupIndex) {
            return isGroupExpanded(groupIndex) ? getChildCount(groupIndex) : 0;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // Each group takes one header row plus its visible children: groups of 2 (expanded)
            // and 3 (collapsed) give 3 + 1 = 4 items.
            for (int group = 0; group < getGroupCount(); group++) {
                count += 1 + getVisibleChildCount(group);
            }
            return count;
        }

        /**
         * Flat position of the group's header.
         */
        public int getGroupPosition(int groupIndex) {
            // Sums the rows of all earlier groups, so the cost grows with groupIndex. For groups
            // of 2 and 3 both expanded, group 1's header is at 0 + 1 + 2 = 3.
            int position = 0;
            for (int group = 0; group < groupIndex; group++) {
                position += 1 + getVisibleChildCount(group);
            }
            return position;
        }

        /**
         * Flat position of a child row; only meaningful while its group is expanded.
         */
        public int getChildPosition(int groupIndex, int childIndex) {
            // Neither the expanded state nor the child range is checked here; for a collapsed
            // group, the result is the row the child would take if that group were expanded.
            return getGroupPosition(groupIndex) + 1 + childIndex;
        }

        /**
         * Returns {group, child} for the flat position, with child -1 for a header, or null when
         * the position is out of range.
         */
        protected int[] locate(int position) {
            if (position < 0) {
                return null;
            }
            int start = 0;
            // Walks the groups with start at each header. A position inside a group's block gives
            // its offset minus 1 as the child, so the header itself yields -1. With groups of 2
            // and 3 expanded, position 4 falls in group 1 (start 3, size 4) as child 4 - 3 - 1 =
            // 0.
            for (int group = 0; group < getGroupCount(); group++) {
                int size = 1 + getVisibleChildCount(group);
                if (position < start + size) {
                    return new int[]{group, position - start - 1};
                }
                start += size;
            }
            // Reached for a position at or past getItemCount().
            return null;
        }

        public ChildInfo findChildInfoByPosition(int position) {
            int[] location = locate(position);
            // A header, marked by child -1, is not a child.
            if (location == null || location[1] < 0) {
                return null;
            }
            return new ChildInfo(new GroupInfo(location[0]), location[1], position);
        }

        public ChildInfo findChildInfoByIndex(int groupIndex, int childIndex) {
            // Checks against all children, not only visible ones, so a child of a collapsed group
            // is still found, carrying the position its row would have once expanded.
            if (groupIndex < 0 || groupIndex >= getGroupCount()
                    || childIndex < 0 || childIndex >= getChildCount(groupIndex)) {
                return null;
            }
            return new ChildInfo(new GroupInfo(groupIndex), childIndex,
                    getChildPosition(groupIndex, childIndex));
        }
    }
}
