package cn.dradaria.notepad.todo.adapter;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.todo.bean.BaseTodoListItemBean;
import cn.dradaria.notepad.todo.bean.CategoryItem;
import cn.dradaria.notepad.todo.bean.CompleteTodoItem;
import cn.dradaria.notepad.todo.util.AnimationUtils;
import cn.dradaria.notepad.todo.view.TodoListItemLayout;
import cn.dradaria.notepad.utils.Logs;

import com.talletia.mifavor.widget.Utils;

import java.util.HashSet;
import java.util.List;

public class TodoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TodoRecyclerAdapter";

    private static final String GLOBAL_ANIMATION_SCALE = "global_animation_scale";

    private static final int TENSION = 900;

    private final Context mContext;
    private final TodoAdapterOperateListener mListener;

    /**
     * Holds note ids, not adapter positions, so a selection still points at the same notes when
     * completed rows are inserted or removed and positions shift.
     */
    private final HashSet<Integer> mSelected;
    private boolean mIsActionMode;
    private List<BaseTodoListItemBean> mAllTodoList = null;
    private List<BaseTodoListItemBean> mCompleteTodoList = null;
    private List<BaseTodoListItemBean> mUnTodoList = null;
    public boolean mListContainsCompleteItem;
    private boolean mCompleteTodoExpend = true;
    /**
     * The header click handler acts only while this is null; any other value makes a click a
     * logged no-op.
     */
    private Boolean mAnimExpanding = null;
    private RecyclerView mRecyclerView;
    private boolean mIsRunningItemAnimation = false;
    private int mTotalCount;
    private int mSpringStiffnessReal;
    private String mQueryText;
    private boolean mIsSearchMode;

    private int  mLongClickItem = -1;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The stiffness is fixed here from the system animation scale and is handed unchanged to every
     * note row on bind.
     */
    public TodoRecyclerAdapter(Context context, TodoAdapterOperateListener listener,
            RecyclerView recyclerView) {
        mContext = context;
        mListener = listener;
        mSelected = new HashSet();
        mRecyclerView = recyclerView;
        float animationScale = Settings.Global.getFloat(context.getContentResolver(),
                GLOBAL_ANIMATION_SCALE, 1f);
        // Scales at or below 0.5, including 0 when animations are off, keep 900 and so never
        // divide by zero; above that the stiffness is 900 divided by the scale, e.g. 1 gives 900,
        // 2 gives 450 and 1.5 gives 600.
        mSpringStiffnessReal = animationScale <= 0.5 ? TENSION : (int)(TENSION / animationScale);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public void setIsActionMode(boolean actionMode) {
        Logs.d(TAG, "setIsActionMode: actionMode = " + actionMode);
        mIsActionMode = actionMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logs.d(TAG, " onCreateViewHolder ");
        RecyclerView.ViewHolder viewHolder = null;
        // The cases match the item types returned by getItemViewType: 1 for note rows and 2 for
        // the completed header.
        switch (viewType) {
            case 1:
                viewHolder = new CategoryHolder(
                        (LayoutInflater.from(mContext)
                                .inflate(R.layout.todo_list_category_item, parent, false)));
                break;
            case 2:
                viewHolder = new CompleteItemHolder(
                        (LayoutInflater.from(mContext)
                                .inflate(R.layout.todo_list_complete_item, parent, false)));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logs.i(TAG, " onBindViewHolder  position = {}", position);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Every row except the first gets a 9dp top gap. The margin is also set back to 0 on the
        // else branch because a recycled holder that last sat below the top keeps its old margin
        // when it is reused at position 0.
        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams margin =(ViewGroup.MarginLayoutParams) layoutParams;
            if(position > 0){
                margin.topMargin =Utils.dpToPx(mContext, 9);
            }else {
                margin.topMargin = 0;
            }
            Logs.d(TAG, " onBindViewHolder  position = {}, topMargin = {}", position, margin.topMargin);
            holder.itemView.setLayoutParams(margin);
        }
        if (holder instanceof CategoryHolder) {
            // The cast is valid only because getItemViewType maps CategoryItem to the type that
            // creates a CategoryHolder.
            CategoryItem categoryItem = (CategoryItem) mAllTodoList.get(position);
            ((TodoListItemLayout) holder.itemView)
                    .onBindViewHolder(this, categoryItem, position, mSpringStiffnessReal,
                                mIsActionMode, mListener, mOnItemClickListener);

        } else if (holder instanceof CompleteItemHolder) {
            final CompleteTodoItem completeTodoItem =
                   (CompleteTodoItem) mAllTodoList.get(position);
            Logs.i(TAG, " CompleteItemHolder ---- onBindViewHolder: itemType = "
                    + completeTodoItem.getItemType() + " ;; position = "
                    + position + " ;; isExpend() = " + completeTodoItem.isExpend());
            final CompleteItemHolder completeItemHolder= (CompleteItemHolder) holder;
            final ImageView hasCompleteView = completeItemHolder.expandView;
            // The arrow is at 0 degrees when the completed section is expanded and at 180 degrees
            // when it is collapsed, so a rebind restores it without animating.
            hasCompleteView.setRotation(completeTodoItem.isExpend()? 0 : 180);
            hasCompleteView.setTag(position);
            View completeItemView = completeItemHolder.itemView;
            completeItemView.setTag(position);
            // A new listener replaces the old one on every bind. The captured position is used
            // only for logging; the handler looks up the header's current index again when
            // clicked.
            completeItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAnimExpanding == null) {
                        boolean isContainCompleteTodoItem = false;
                        int latestPosition = 0;
                        Logs.i(TAG, " CompleteItemHolder --- onClick last position = " + position);
                        // Stops at the first header found. It passes 2 when the bound item is
                        // currently expanded and 1 otherwise, then reads isExpend back to decide
                        // whether to insert or remove the completed rows.
                        for (int i = 0; i < mAllTodoList.size(); i++) {
                            if (mAllTodoList.get(i) instanceof CompleteTodoItem) {
                                latestPosition = i;
                                isContainCompleteTodoItem = true;
                                Logs.i(TAG, " CompleteItemHolder --- i = " + i);
                                Logs.i(TAG, " CompleteItemHolder --- onClick before: isExpend() = "
                                        + ((CompleteTodoItem) mAllTodoList.get(i)).isExpend());
                                ((CompleteTodoItem) mAllTodoList.get(i))
                                        .setExpend(completeTodoItem.isExpend() ? 2 : 1);
                                Logs.i(TAG, " CompleteItemHolder --- onClick: after: isExpend() = "
                                        + ((CompleteTodoItem) mAllTodoList.get(i)).isExpend()
                                        + " ;; latestPosition = " + latestPosition
                                        + ";; (Integer) v.getTag() = " + ((Integer) view.getTag()));
                                mCompleteTodoExpend = ((CompleteTodoItem) mAllTodoList
                                        .get(latestPosition)).isExpend();
                                doExpendingAnim(mCompleteTodoExpend, latestPosition);
                                AnimationUtils.doExpendViewAnim(hasCompleteView, mCompleteTodoExpend);
                                break;
                            }
                        }
                        if (!isContainCompleteTodoItem) {
                            Logs.i(TAG, " latest mAllTodoList no contains CompleteTodoItem");
                        }
                    } else {
                        Logs.d(TAG, " CompleteItemHolder --- onClick expending Animation is running, " +
                                "nothing to do  " );
                    }
                }
            });
        }
    }
    /**
     * A negative position stores the value without a full refresh, so the rows are not redrawn
     * until the next notify.
     */
    public void setLongClickItem(int position){
        mLongClickItem = position;
        if(position >= 0){
            notifyDataSetChanged();
        }

    }
    public int getmLongClickItem(){
        return mLongClickItem;
    }


    @Override
    public int getItemCount() {
        return mAllTodoList != null ? mAllTodoList.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and beans that are neither class fall back to the RecyclerView
        // default type, 0.
        if(mAllTodoList != null && mAllTodoList.size() > 0
                 && position >= 0 && position < mAllTodoList.size()){
            BaseTodoListItemBean itemData = mAllTodoList.get(position);
            if(itemData instanceof CategoryItem){
                return ((CategoryItem) itemData).getItemType();
            }else if(itemData instanceof CompleteTodoItem){
                return ((CompleteTodoItem) itemData).getItemType();
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The guard returns for any position at or past the end. Only type-1 rows can be selected, and
     * only the touched row is rebound.
     */
    public void toggleSelection(int position) {
        if (mAllTodoList == null || mAllTodoList.size() < position + 1) {
            return;
        }
        if (mAllTodoList.get(position).getItemType() == 1) {
            int id = mAllTodoList.get(position).mNoteData.id;
            if (mSelected.contains(id)) {
                mSelected.remove(id);
            } else {
                mSelected.add(id);
            }
            notifyItemChanged(position);
        }
    }

    public void select(int position, boolean selected) {
        if (mAllTodoList == null || mAllTodoList.size() < position + 1) {
            return;
        }
        if (mAllTodoList.get(position).getItemType() == 1) {
            int id = mAllTodoList.get(position).mNoteData.id;
            if (selected) {
                mSelected.add(id);
            } else {
                mSelected.remove(id);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Only end is checked against the list size. The notified count includes both ends, e.g. start
     * 2 and end 5 refresh 4 rows, header rows included.
     */
    public void selectRange(int start, int end, boolean selected) {
        if (mAllTodoList == null || mAllTodoList.size() < end + 1) {
            return;
        }
        Logs.d(TAG, " ---selectRange --- start ={}, end = {}, selected = {}", start, end, selected);
        for (int i = start; i <= end; i++) {
            if(mAllTodoList.get(i).getItemType() == 1){
                int id = mAllTodoList.get(i).mNoteData.id;
                if (selected) {
                    mSelected.add(id);
                } else {
                    mSelected.remove(id);
                }
            }
        }
        notifyItemRangeChanged(start, end - start + 1);
    }

    public void deselectAll() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike deselectAll, this sends no notify, so visible rows keep showing their checked state
     * until something rebinds them.
     */
    public void clearSelected() {
        mSelected.clear();
    }

    public void selectAll() {
        if (mAllTodoList == null) {
            return;
        }
        int id;
        for (int i = 0; i < mAllTodoList.size(); i++) {
            if (mAllTodoList.get(i).getItemType() == 1) {
                id = mAllTodoList.get(i).mNoteData.id;
                mSelected.add(id);
            }
        }
        notifyDataSetChanged();
    }

    public int getCountSelected() {
        return mSelected.size();
    }

    /**
     * Returns the live set, so changes the caller makes to it change the adapter's selection and
     * count.
     */
    public HashSet<Integer> getSelection() {
        return mSelected;
    }


    /**
     * Stores the caller's lists by reference and does not notify. Expand and collapse later add to
     * and remove from allTodoList in place, so the caller sees those changes.
     */
    public void setData(List<BaseTodoListItemBean> allTodoList,
            List<BaseTodoListItemBean> unCompleteTodoList,
            List<BaseTodoListItemBean> completeTodoList) {
        mAllTodoList = allTodoList;
        mCompleteTodoList = completeTodoList;
        mUnTodoList = unCompleteTodoList;
    }

    public List<BaseTodoListItemBean> getData() {
        return mAllTodoList;
    }

    /**
     * Has no bounds or type checks; getTodoNoteIdByPosition is the checked variant that returns
     * -1.
     */
    public int getNoteId(int position) {
        return mAllTodoList.get(position).mNoteData.id;
    }

    public void setListContainsCompleteItem(boolean listContainsCompleteItem) {
        mListContainsCompleteItem = listContainsCompleteItem;
    }

    public boolean getCompleteTodoExpend() {
        Logs.i(TAG, " getCompleteTodoExpend ----  mCompleteTodoExpend = " + mCompleteTodoExpend);
        return mCompleteTodoExpend;
    }

    public void setCompleteTodoExpend(boolean completeTodoExpend) {
        mCompleteTodoExpend = completeTodoExpend;
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        public CategoryHolder(View itemView) {
            super(itemView);
        }
    }

    private class CompleteItemHolder extends RecyclerView.ViewHolder {

        public ImageView expandView;

        public CompleteItemHolder(View itemView) {
            super(itemView);
            expandView = (ImageView)itemView
                    .findViewById(R.id.todo_complete_expand_icon);
        }
    }

    /**
     * 展开时把已完成列表追加到末尾，收起时移除，并通知对应范围刷新
     */
    private void doExpendingAnim(boolean expand, int completeItemIndex) {
        Logs.i(TAG, " doExpendingAnim  completeItemIndex = {},  ItemCount = {}",
                completeItemIndex, this.getItemCount());
        if (expand) {
            mAllTodoList.addAll(mCompleteTodoList);
            notifyItemRangeInserted(completeItemIndex + 1, mCompleteTodoList.size());
            notifyItemRangeChanged(completeItemIndex, mCompleteTodoList.size() + 1);
            Logs.i(TAG, "doExpendingAnim: to TYPE_EXPEND");
        } else {
            // Both notifications are sent while the completed rows are still in the list, so the
            // refresh count is computed before removal. For example, 9 rows with 5 in mUnTodoList
            // refresh 4 rows from the header; removeAll then drops every row equal to any
            // completed item.
            notifyItemRangeRemoved(completeItemIndex + 1, mCompleteTodoList.size());
            notifyItemRangeChanged(completeItemIndex, this.getItemCount() - mUnTodoList.size());
            mAllTodoList.removeAll(mCompleteTodoList);
            Logs.i(TAG, "doExpendingAnim: to TYPE_COLLAPSE");
        }
        // The 50 ms delay lets the notified changes start animating. isRunning with a listener
        // calls back at once if the animator is idle, otherwise when it finishes, and that
        // callback clears the running flag.
        ViewCompat.postOnAnimationDelayed(mRecyclerView, new Runnable() {
            @Override
            public void run() {
                mRecyclerView.getItemAnimator().isRunning(
                        new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                            @Override
                            public void onAnimationsFinished() {
                                Logs.i(TAG, " doExpendingAnim complete ---- onAnimationsFinished ");
                                mIsRunningItemAnimation = false;
                            }
                        });
            }
        }, 50);
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setSearchText(String queryText) {
        mQueryText = queryText;
    }

    public String getSearchText() {
        return mQueryText;
    }

    public void setIsSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
    }

    public boolean getIsSearchMode() {
        return mIsSearchMode;
    }

    /**
     * Unlike the click handler, this keeps the last header index rather than the first. It needs
     * at least one CompleteTodoItem in the list, since an index of -1 would fail in get.
     */
    public void expendCompletedTodo() {
        int latestPosition = -1;
        for (int i = 0; i < mAllTodoList.size(); i++) {
            if (mAllTodoList.get(i) instanceof CompleteTodoItem) {
                Logs.i(TAG, " expendCompletedTodo --- i = " + i);
                latestPosition = i;
            }
        }
        CompleteTodoItem completeTodoItem = (CompleteTodoItem) mAllTodoList.get(latestPosition);
        Logs.i(TAG, " expendCompletedTodo --- onClick before: isExpend() = " + completeTodoItem.isExpend());
        ((CompleteTodoItem) mAllTodoList.get(latestPosition)).setExpend(completeTodoItem.isExpend() ? 2 : 1);
        Logs.i(TAG, " expendCompletedTodo --- onClick: after: isExpend() = "
                + ((CompleteTodoItem) mAllTodoList.get(latestPosition)).isExpend()
                + " ;; latestPosition = " + latestPosition);
        mCompleteTodoExpend = ((CompleteTodoItem) mAllTodoList.get(latestPosition)).isExpend();
        doExpendingAnim(mCompleteTodoExpend, latestPosition);
    }

    /**
     * Returns -1 for a missing list, an out-of-range position, a non-note row or a row without
     * note data.
     */
    public int getTodoNoteIdByPosition(int position) {
        int noteId = -1;
        if (mAllTodoList == null ||
                position < 0 || position >= mAllTodoList.size()) {
            return noteId;
        }
        if (mAllTodoList.get(position) instanceof CategoryItem) {
            CategoryItem categoryItem = (CategoryItem) mAllTodoList.get(position);
            if (categoryItem.mNoteData != null) {
                noteId = categoryItem.mNoteData.id;
            }
        }
        return noteId;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setIsRunningItemAnimation(boolean isRunning) {
        mIsRunningItemAnimation = isRunning;
    }
    /**
     * The exception is never thrown. It only records the caller's stack trace, which is logged at
     * error level each time the flag is read.
     */
    public boolean isRunningItemAnimation() {
        RuntimeException e = new RuntimeException();
        e.fillInStackTrace();
        Logs.e(TAG, "mIsRunningItemAnimation : " + mIsRunningItemAnimation, e);
        return mIsRunningItemAnimation;
    }

    /**
     * Every method has an empty default, so implementers override only the callbacks they need.
     * updateTodo is overloaded for an id and for a bean with flags.
     */
    public interface TodoAdapterOperateListener {
        default void insertTodo(int todoId) {
        }

        default void updateTodo(int todoId) {
        }

        default void handleSelected(int size, int totalSize) {
        }
        default void updateTodo(BaseTodoListItemBean itemData, boolean visibility,
                boolean registListenerUndo) {
        }
    }
    /**
     * Passed to each note row on bind, so row views report taps and long presses through it with
     * their adapter position.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
        boolean onItemLongClick(int position);
    }
}
