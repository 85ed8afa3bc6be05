/*
 * Flattens a list of Expandable groups into RecyclerView rows, each group row followed by its
 * child rows while the group is expanded. Row positions are turned into group and child indexes
 * through the base class's locate and position helpers. The view type is the layout resource, and
 * group layouts are recorded in getItemViewType so that onCreateViewHolder can choose the holder
 * type. Collapse state is kept per group object rather than per index, so it follows a group when
 * other groups are inserted or removed. The mutation methods change mData first and then send the
 * matching fine-grained notifications.
 */
package cn.dradaria.notepad.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Expandable adapter whose group and child rows are data-binding layouts. Each row's item is set
 * as the binding variable named by the subclass. Groups start expanded. mData holds the group
 * objects themselves, so editing a group's children here also edits the caller's group.
 */
public abstract class AbstractBindingExpandableAdapter<G extends Expandable<C>, C>
        extends ExpandableRecyclerView.ExpandableAdapter<RecyclerView.ViewHolder> {

    /**
     * Called with the clicked child row and its position.
     */
    public interface OnChildItemClickListener {
        void onChildItemClick(View view, ExpandableRecyclerView.ChildInfo childInfo);
    }

    /**
     * Called on a long press on a child row; returns true when it consumed the press.
     */
    public interface OnChildLongClickListener {
        boolean onChildLongClick(View view, ExpandableRecyclerView.ChildInfo childInfo);
    }

    protected final Context mContext;
    protected List<G> mData;
    /**
     * Identity-based, so two groups that are equal but distinct objects keep separate states, and
     * a group's state survives index shifts.
     */
    private final Set<G> mCollapsed = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Filled lazily by getItemViewType, which RecyclerView calls before onCreateViewHolder; a
     * child layout that is also used by a group would be given a group holder.
     */
    private final Set<Integer> mGroupLayouts = new HashSet<>();
    private OnChildItemClickListener mOnChildItemClickListener;
    private OnChildLongClickListener mOnChildLongClickListener;

    /**
     * A null list starts the adapter empty.
     */
    public AbstractBindingExpandableAdapter(Context context, List<G> data) {
        mContext = context;
        mData = data != null ? data : new ArrayList<>();
    }

    protected abstract int getChildLayoutResId(int groupLayout);

    protected abstract int getChildVariableId(int groupLayout);

    protected abstract int getGroupLayoutResId(int groupLayout);

    protected abstract int getGroupVariableId(int groupLayout);

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        mOnChildItemClickListener = listener;
    }

    public void setOnChildLongClickListener(OnChildLongClickListener listener) {
        mOnChildLongClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildCount(int groupIndex) {
        // Counts all children, even of a collapsed group; only the notify methods take expansion
        // into account.
        return mData.get(groupIndex).size();
    }

    @Override
    public boolean isGroupExpanded(int groupIndex) {
        return !mCollapsed.contains(mData.get(groupIndex));
    }

    public G getGroupItem(int groupIndex) {
        return mData.get(groupIndex);
    }

    public C getChildItem(int groupIndex, int childIndex) {
        return mData.get(groupIndex).getChild(childIndex);
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    private void setExpanded(G group, boolean expand) {
        if (expand) {
            mCollapsed.remove(group);
        } else {
            mCollapsed.add(group);
        }
    }

    /**
     * Reports groups the caller already put into mData, starting at groupStart.
     */
    public void notifyGroupRangeInserted(int groupStart, int groupCount, boolean expand) {
        int itemCount = 0;
        // Each group adds its own row plus its children if expanded; e.g. two expanded groups with
        // 3 and 1 children give 2 + 3 + 1 = 6 rows, and the same groups collapsed give 2.
        for (int group = groupStart; group < groupStart + groupCount; group++) {
            setExpanded(mData.get(group), expand);
            itemCount += 1 + (expand ? getChildCount(group) : 0);
        }
        notifyItemRangeInserted(getGroupPosition(groupStart), itemCount);
    }

    public void notifyChildChanged(int groupIndex, int childIndex) {
        // A collapsed group's children have no rows, so there is nothing to refresh.
        if (isGroupExpanded(groupIndex)) {
            notifyItemChanged(getChildPosition(groupIndex, childIndex));
        }
    }

    public void addGroupItem(int groupIndex, G group, boolean expand) {
        mData.add(groupIndex, group);
        notifyGroupRangeInserted(groupIndex, 1, expand);
    }

    public void addChildItem(int groupIndex, int childIndex, C child) {
        mData.get(groupIndex).addChild(childIndex, child);
        if (isGroupExpanded(groupIndex)) {
            notifyItemInserted(getChildPosition(groupIndex, childIndex));
        }
    }

    /**
     * Removes the child from its group. A group left without children is removed as well, as
     * the callers drop empty groups from their own lists.
     */
    public void removeChildItem(int groupIndex, int childIndex) {
        // Out-of-range indexes are silently ignored instead of throwing.
        if (groupIndex < 0 || groupIndex >= mData.size()
                || childIndex < 0 || childIndex >= getChildCount(groupIndex)) {
            return;
        }
        // Expansion state and flat position are read before the removal, because both depend on
        // the group still holding the child.
        boolean expanded = isGroupExpanded(groupIndex);
        int position = getChildPosition(groupIndex, childIndex);
        G group = mData.get(groupIndex);
        group.removeAt(childIndex);
        // An empty group loses its row and its collapse entry, so no stale identity is left in
        // mCollapsed.
        if (group.size() == 0) {
            int groupPosition = getGroupPosition(groupIndex);
            mData.remove(groupIndex);
            mCollapsed.remove(group);
            // The group had exactly one child before removal, so an expanded group drops two rows
            // (group plus child) and a collapsed one drops only its group row.
            notifyItemRangeRemoved(groupPosition, expanded ? 2 : 1);
        } else if (expanded) {
            notifyItemRemoved(position);
        }
    }

    public void removeAll() {
        mData.clear();
        mCollapsed.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // locate yields the group index in location[0] and the child index in location[1],
        // negative for a group row.
        int[] location = locate(position);
        if (location[1] < 0) {
            int layout = getGroupLayoutResId(location[0]);
            mGroupLayouts.add(layout);
            return layout;
        }
        return getChildLayoutResId(location[0]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                viewType, parent, false);
        if (mGroupLayouts.contains(viewType)) {
            return new BindingGroupViewHolder(binding.getRoot());
        }
        final BindingChildViewHolder holder = new BindingChildViewHolder(binding.getRoot());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so clicks follow the row after items move; no
            // listener is called when there is no child info for it.
            ExpandableRecyclerView.ChildInfo info = findChildInfoByPosition(holder.getBindingAdapterPosition());
            if (info != null && mOnChildItemClickListener != null) {
                mOnChildItemClickListener.onChildItemClick(v, info);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            ExpandableRecyclerView.ChildInfo info = findChildInfoByPosition(holder.getBindingAdapterPosition());
            // Without a listener the press is not consumed, so the default long-press handling
            // still happens.
            return info != null && mOnChildLongClickListener != null
                    && mOnChildLongClickListener.onChildLongClick(v, info);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding with an empty payload list makes payloadsNotEmpty false for a full bind.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        int[] location = locate(position);
        if (location[1] < 0) {
            // The casts rely on onCreateViewHolder having made a group holder for every layout
            // recorded as a group layout.
            onBindGroupViewHolder((BindingGroupViewHolder) holder, location[0],
                    isGroupExpanded(location[0]));
        } else {
            onBindChildViewHolder((BindingChildViewHolder) holder, location[0], location[1],
                    !payloads.isEmpty(), position);
        }
    }

    /**
     * Sets the group as the row's binding variable.
     */
    public void onBindGroupViewHolder(BindingGroupViewHolder holder, int groupPosition, boolean isExpand) {
        ViewDataBinding binding = holder.getBinding();
        if (binding != null) {
            // The variable id comes from the subclass for this group index, and
            // executePendingBindings applies it at once so the row does not show the previous
            // item.
            binding.setVariable(getGroupVariableId(groupPosition), mData.get(groupPosition));
            binding.executePendingBindings();
        }
    }

    /**
     * Sets the child as the row's binding variable.
     */
    public void onBindChildViewHolder(BindingChildViewHolder holder, int groupPosition, int childPosition,
                                      boolean payloadsNotEmpty, int flatPosition) {
        ViewDataBinding binding = holder.getBinding();
        if (binding != null) {
            // The child is looked up by group and child index, so the row always binds the current
            // entry of mData.
            binding.setVariable(getChildVariableId(groupPosition), getChildItem(groupPosition, childPosition));
            binding.executePendingBindings();
        }
    }

    /**
     * Called when a group is expanded or collapsed.
     */
    public abstract void onGroupStateChanged(BindingGroupViewHolder holder, int groupPosition, boolean isExpand);
}
