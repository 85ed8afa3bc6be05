package cn.dradaria.notepad.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.ActionMenuItem;
import cn.dradaria.notepad.ISupport;
import cn.dradaria.notepad.IViewSupport;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.todo.CreateOrEditTodoDialog;
import cn.dradaria.notepad.todo.adapter.TodoRecyclerAdapter;
import cn.dradaria.notepad.todo.anim.ZTEDefaultItemAnimator;
import cn.dradaria.notepad.todo.bean.BaseTodoListItemBean;
import cn.dradaria.notepad.todo.bean.CategoryItem;
import cn.dradaria.notepad.todo.bean.CompleteTodoItem;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.dragselect.DragSelectTouchListener;
import cn.dradaria.notepad.view.dragselect.DragSelectionProcessor;

import com.airbnb.lottie.LottieAnimationView;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Plays two roles: a loader client feeding the list, and a callback target for the adapter, the
 * edit dialog, the activity's multi-select and action-menu controls, and the item animator.
 */
public class ToDosFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, TodoRecyclerAdapter.TodoAdapterOperateListener,
        TodoRecyclerAdapter.OnItemClickListener, ISupport.Refresh, ISupport.MultipleSelect, ISupport.ActionMenu,
        RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {

    private static final String TAG = "ToDosFragment";
    private RecyclerView mRecyclerView;
    private LottieAnimationView mListEmptyTextImg;
    private TodoRecyclerAdapter mTodoRecyclerAdapter;
    private LinearLayout mEmptyTodoLayout;
    private NotesData mNotesData;
    private IViewSupport.MultiOptionView mMultipleActionView;
    private boolean mIsActionMode;
    /**
     * One id is used to create, fetch, restart and destroy the single loader, and onLoadFinished
     * reacts only to results carrying this id.
     */
    private final int NOTEPAD_LOADER = 15;
    private CreateOrEditTodoDialog mCreateOrEditTodoDialog;
    private boolean mIsRemind;
    private String mResource;
    private long mRemindTime = 0;
    /**
     * Shared buffer that getNoteContentsData clears and refills on every edit. updateNoteData then
     * assigns this same list object into the record it writes.
     */
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    /**
     * One-shot flags. insertTodo and the updateTodo overloads set them, and the next handleData
     * reads them to pick its adapter notifications and then resets them.
     */
    private boolean mCreateTodo = false;
    private boolean mUpdateData = false;
    private DragSelectTouchListener mDragSelectTouchListener;
    /**
     * Each load fills mUnTodoList and mCompleteTodoList. From them it builds mAllTodoList, which
     * is the adapter's rows: unfinished items, then the header, then completed items only while
     * expanded. mAllTodoUnContainsCompleteLabelList holds every item without the header.
     * mOldAllTodoList keeps the previous rows so an edited note's old position can be found.
     */
    private final List<BaseTodoListItemBean> mUnTodoList = new ArrayList<>();
    private final List<BaseTodoListItemBean> mCompleteTodoList = new ArrayList<>();
    private final List<BaseTodoListItemBean> mAllTodoList = new ArrayList<>();
    private final List<BaseTodoListItemBean> mAllTodoUnContainsCompleteLabelList = new ArrayList<>();
    private final List<BaseTodoListItemBean> mOldAllTodoList = new ArrayList<>();
    private final int NOTEPAD_TODO_DEFAULT_CLASSIFY = -10000;//magic number: todo category default id
    /**
     * Note id of the last edited to-do, with -1 meaning none. handleData looks it up in the old
     * and new row lists to work out how the row moved.
     */
    private int mNoteId = -1;
    private final int ACTION_MENU_ITEM_TRANSHCAN_DELETE_ID = 21;
    /**
     * Set just before a delete cancels multi mode, so onCancelMultiMode clears the selection with
     * clearSelected instead of deselectAll. It is then reset.
     */
    private boolean mIsCancelActionModeFromDelete = false;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private boolean mIsSingleReverseOpen;

    public ToDosFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings are stored in the arguments bundle, but this class never reads them back.
     */
    public static ToDosFragment newInstance(String param1, String param2) {
        ToDosFragment fragment = new ToDosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so it exists before onCreateView, the loader and the edit paths use
        // it.
        mNotesData = new NotesData(mContext);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is destroyed with the view so a later view starts a fresh one through
        // initData. The lists are cleared so the first load of the next view finds an empty
        // previous snapshot.
        getLoaderManager().destroyLoader(NOTEPAD_LOADER);

        mAllTodoList.clear();
        mUnTodoList.clear();
        mCompleteTodoList.clear();
        mAllTodoUnContainsCompleteLabelList.clear();
        mOldAllTodoList.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i(TAG, "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null when the activity does not implement the interface. Every use checks for
        // null, so in that case long press never enters multi mode.
        if (getActivity() instanceof IViewSupport.MultiOptionView) {
            mMultipleActionView = (IViewSupport.MultiOptionView) getActivity();
        }

        return inflater.inflate(R.layout.fragment_to_dos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initData attaches the adapter to the RecyclerView that
        // initViews finds.
        initViews(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.i(TAG, "onResume: ");
        // Forces a fresh query on every resume. This needs the loader that initData created in
        // onViewCreated, which always runs before onResume.
        updateTodoNotesList(getSelection());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logs.i(TAG, "onPause: ");
    }

    /**
     * Builds the adapter around the RecyclerView, then restarts the loader. restartLoader drops
     * any existing loader with this id and begins a new load that ends in onLoadFinished.
     */
    private void initData() {
        mTodoRecyclerAdapter = new TodoRecyclerAdapter(getActivity(), this, mRecyclerView);
        mTodoRecyclerAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mTodoRecyclerAdapter);

        LoaderManager loaderManager = getLoaderManager();
        // Must exist before any edit, because getNoteContentsData adds to it without creating it.
        mNoteContentsData = new LinkedList<>();
        loaderManager.restartLoader(NOTEPAD_LOADER, null, this);
    }

    private void initViews(View rootView) {
        mEmptyTodoLayout = rootView.findViewById(R.id.todo_list_empty);

        mListEmptyTextImg = rootView.findViewById(R.id.notepad_empty_image);

        mRecyclerView = rootView.findViewById(R.id.todo_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new ZTEDefaultItemAnimator());
        // Any layout change of the list clears the adapter's remembered long-pressed row.
        mRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> mTodoRecyclerAdapter.setLongClickItem(-1));

        // Bridges drag gestures to the adapter's selection. The processor reads and updates the
        // selection through the handler, and maps positions to note ids through the id listener.
        DragSelectionProcessor dragSelectionProcessor;
        dragSelectionProcessor = new DragSelectionProcessor(
                new DragSelectionProcessor.ISelectionHandler() {
                    @Override
                    public HashSet<Integer> getSelection() {
                        return mTodoRecyclerAdapter.getSelection();
                    }

                    @Override
                    public boolean isSelected(int index) {
                        // For CategoryItem rows the adapter's selection set is checked by the
                        // row's note id. Any other row is checked by its position.
                        if (mTodoRecyclerAdapter.getData() != null && mTodoRecyclerAdapter.getData().get(index) instanceof CategoryItem) {
                            return mTodoRecyclerAdapter.getSelection().contains(mTodoRecyclerAdapter.getData().get(index).mNoteData.id);
                        } else {
                            return mTodoRecyclerAdapter.getSelection().contains(index);
                        }

                    }

                    @Override
                    public void updateSelection(int start, int end,
                                                boolean isSelected, boolean calledFromOnStart) {
                        // After a drag updates a range of rows, the new totals are passed on so
                        // the activity can refresh its selection count.
                        mTodoRecyclerAdapter.selectRange(start, end, isSelected);
                        if (mMultipleActionView != null) {
                            mMultipleActionView.handleSelected(mTodoRecyclerAdapter.getTotalCount(), mTodoRecyclerAdapter.getCountSelected());
                        }
                    }
                }).withCallBackType(new DragSelectionProcessor.IGetTodoNoteIDListener() {

            @Override
            public int getTodoItemNoteIdByPosition(int position) {
                return mTodoRecyclerAdapter.getTodoNoteIdByPosition(position);
            }
        });
        // The listener is told about action mode later through updateOptionsMenu.
        mDragSelectTouchListener = new DragSelectTouchListener()
                .withSelectListener(dragSelectionProcessor);
        mRecyclerView.addOnItemTouchListener(mDragSelectTouchListener);
    }

    @Override
    public void startNewNote() {
        Logs.i(TAG, "startNewNote: ");
        mCreateOrEditTodoDialog = new CreateOrEditTodoDialog(getActivity());
        mCreateOrEditTodoDialog.setTodoAdapterOperateListener(this);
        mCreateOrEditTodoDialog.init();
        mCreateOrEditTodoDialog.setCurrentMode(true, false);
        mCreateOrEditTodoDialog.initData();
        mCreateOrEditTodoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logs.i(TAG, " startNewNote onDismiss: ");
                dialog.dismiss();
                mCreateOrEditTodoDialog = null;
            }
        });
        mCreateOrEditTodoDialog.show();
    }

    /**
     * Reuses a dialog that is still referenced and dismisses it if it is showing, then switches it
     * to edit mode. setData is called before initData so initData works on the chosen item.
     */
    private void startEditTodoDialog(BaseTodoListItemBean item) {
        if (mCreateOrEditTodoDialog == null) {
            mCreateOrEditTodoDialog = new CreateOrEditTodoDialog(getActivity());
        }
        if (mCreateOrEditTodoDialog.isShowing()) {
            mCreateOrEditTodoDialog.dismiss();
        }
        mCreateOrEditTodoDialog.setTodoAdapterOperateListener(this);
        mCreateOrEditTodoDialog.init();
        mCreateOrEditTodoDialog.setCurrentMode(false, true);
        mCreateOrEditTodoDialog.setData(item);
        mCreateOrEditTodoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logs.i(TAG, " startEditTodoDialog onDismiss: ");
                dialog.dismiss();
                mCreateOrEditTodoDialog = null;
            }
        });
        mCreateOrEditTodoDialog.initData();
        mCreateOrEditTodoDialog.show();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        final int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView
                .getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        final int verticalOffset = mRecyclerView.computeVerticalScrollOffset();
        if (firstVisibleItemPosition == 0 && verticalOffset == 0) {
            Logs.d(TAG, " canScrollVertically is top ");
        }
        return mRecyclerView.canScrollVertically(direction);
    }

    /**
     * Three placeholders, filled in order by getSelectionArgs with classify, deleted and
     * attachment. Rows whose classify is null also match.
     */
    private String getSelection() {
        String selection = "( classify =? OR classify is null ) AND deleted = ? AND attachment =? ";
        return selection;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        // With mIsSingleReverseOpen false, rows sort by top descending and then newest created
        // first. Otherwise they sort by top ascending and then oldest modified first.
        loader = new CursorLoader(mContext.getApplicationContext(),
                NotePadTable.Notes.CONTENT_URI, mNotesData.NOTE_PROJECTION,
                getSelection(),
                getSelectionArgs(),
                mIsSingleReverseOpen ? "top ASC, modified ASC" : "top DESC, created DESC");
        Logs.i(TAG, "onCreateLoader: ");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logs.i(TAG, "onLoadFinished: cursor.getCount() = {}", (cursor != null ? cursor.getCount() : 0) + " loader.getId() = " + loader.getId());
        switch (loader.getId()) {
            case NOTEPAD_LOADER:
                // The empty layout is shown for a null or empty cursor. Its animation starts only
                // if it is not already playing, so repeated empty loads do not restart it.
                if (cursor != null && cursor.getCount() > 0) {
                    mEmptyTodoLayout.setVisibility(View.GONE);
                } else {
                    mEmptyTodoLayout.setVisibility(View.VISIBLE);
                    if (!mListEmptyTextImg.isAnimating()) {
                        mListEmptyTextImg.playAnimation();
                    }
                }
                // Runs for empty results too, so the adapter is handed cleared lists.
                handleData(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void handleData(Cursor cursor) {
        // The previous rows are copied before the lists are cleared. The update path below needs
        // the edited note's old position.
        mOldAllTodoList.clear();
        mOldAllTodoList.addAll(mAllTodoList);

        mAllTodoUnContainsCompleteLabelList.clear();
        mCompleteTodoList.clear();
        mUnTodoList.clear();
        mAllTodoList.clear();
        if (cursor != null && cursor.getCount() > 0) {
            Logs.i(TAG, "handleData: cursor.getCount() = {}", cursor.getCount());
            // Each note falls into one of three shapes. A note with no title and no children, or a
            // title but no children, becomes a single row that cannot expand. A note with children
            // becomes an expandable group. Every note goes into exactly one of mUnTodoList or
            // mCompleteTodoList.
            // A cursor delivered again is already past its last row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                NotesData.NOTES_DATA note = mNotesData.getNoteDataByCursor(cursor, true);
                Logs.i(TAG, "handleData: note.title = {}, note.contentData.size = {}", note.title, (note.contentsData != null ? note.contentsData.size() : 0));
                // Case one is no title and no children. The row shows a placeholder title and
                // cannot expand, and a title check of "1" files it as completed.
                if (TextUtils.isEmpty(note.title) && (note.contentsData == null || note.contentsData.size() <= 0)) {
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.mNoteData = note;
                    categoryItem.setCanExpand(false);
                    categoryItem.setItemType(1);
                    categoryItem.setTitle(getString(R.string.todo_no_title));
                    if ("1".equals(note.todoTitleChecked)) {//标题有对号，判定为完成的todo item
                        categoryItem.mTitleChecked = true;
                        mCompleteTodoList.add(categoryItem);
                    } else {
                        mUnTodoList.add(categoryItem);
                    }
                    continue;
                }

                // Case two is a title with no children. The row is the same non-expandable kind,
                // but it shows the note's own title.
                if (!TextUtils.isEmpty(note.title) && (note.contentsData == null || note.contentsData.size() <= 0)) {
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.mNoteData = note;
                    categoryItem.setCanExpand(false);
                    categoryItem.setItemType(1);
                    categoryItem.setTitle(note.title);
                    if ("1".equals(note.todoTitleChecked)) {//标题有对号，判定为完成的todo item
                        categoryItem.mTitleChecked = true;
                        mCompleteTodoList.add(categoryItem);
                    } else {
                        mUnTodoList.add(categoryItem);
                    }
                    continue;
                }

                // Case three is a note with children. It becomes an expandable group, with
                // setExpend(1) for unfinished and setExpend(2) for completed.
                if (note.contentsData != null && note.contentsData.size() > 0) {
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.mNoteData = note;
                    categoryItem.setCanExpand(true);
                    categoryItem.setExpend(1);
                    categoryItem.setItemType(1);
                    // An untitled note with exactly one child shows that child's text as its
                    // title. An untitled note with two or more children, such as "milk" and
                    // "eggs", shows the placeholder instead.
                    if (TextUtils.isEmpty(note.title) && note.contentsData.size() == 1) {
                        categoryItem.setTitle(note.contentsData.get(0).content);
                    } else if (TextUtils.isEmpty(note.title)) {
                        categoryItem.setTitle(getString(R.string.todo_no_title));
                    } else {
                        categoryItem.setTitle(note.title);
                    }

                    Logs.i(TAG, "handleData todoTitleChecked ={}, size={}", note.todoTitleChecked, note.contentsData.size());
                    // A checked title makes the note completed whatever its children's states are,
                    // so the child scan is skipped.
                    if ("1".equals(note.todoTitleChecked)) {//标题有对号，判定为完成的todo item
                        categoryItem.setExpend(2);
                        categoryItem.mTitleChecked = true;
                        mCompleteTodoList.add(categoryItem);
                        continue;
                    }
                    // The note counts as complete unless some child's checked value is exactly
                    // "0". The scan stops at the first "0". For example, children checked "1","1"
                    // give complete, while "1","0" give unfinished. Any other value, null
                    // included, does not make the note unfinished.
                    boolean isCompleteTodo = true;
                    for (ContentsData.CONTENTS_DATA contentData : note.contentsData) {
                        if ("0".equals(contentData.checked)) {
                            isCompleteTodo = false;
                            break;
                        } else if ("1".equals(contentData.checked)) {
                        }
                    }
                    Logs.i(TAG, "handleData: isCompleteTodo = {}", isCompleteTodo);
                    if (isCompleteTodo) {
                        // Here only the in-memory note's flag is set to "1"; mTitleChecked stays
                        // false. The item joins the completed list in its collapsed state.
                        categoryItem.mNoteData.todoTitleChecked = "1";
                        categoryItem.setExpend(2);
                        mCompleteTodoList.add(categoryItem);
                    } else {
                        mUnTodoList.add(categoryItem);
                    }
                }
            }
            Logs.i(TAG, "handleData:mUnTodoList.size() =  {}, mCompleteTodoList.size() = {}", mUnTodoList.size(), mCompleteTodoList.size());

            // 先处理正常显示的
            mAllTodoList.addAll(mUnTodoList);

            mAllTodoUnContainsCompleteLabelList.addAll(mUnTodoList);

            // 处理完成的todo
            if (mCompleteTodoList.size() > 0) {
                // The header is item type 2, while note rows are type 1. Its expanded state comes
                // from the adapter, so collapsing the completed group survives reloads.
                CompleteTodoItem completeTodoItem = new CompleteTodoItem();
                completeTodoItem.setCanExpand(true);
                completeTodoItem.setExpend(mTodoRecyclerAdapter.getCompleteTodoExpend() ? 1 : 2);
                completeTodoItem.setItemType(2);
                mAllTodoList.add(completeTodoItem);

                // Completed rows are shown only while the group is expanded, but they are always
                // counted. For example, 3 unfinished and 2 completed notes with the group
                // collapsed give 4 rows, 3 notes plus the header, and a total count of 5.
                if (mTodoRecyclerAdapter.getCompleteTodoExpend()) {
                    mAllTodoList.addAll(mCompleteTodoList);
                }

                mAllTodoUnContainsCompleteLabelList.addAll(mCompleteTodoList);
                mTodoRecyclerAdapter.setListContainsCompleteItem(true);
            } else {
                mTodoRecyclerAdapter.setListContainsCompleteItem(false);
            }

            // The total excludes the header, so select-all counts match the number of real notes.
            mTodoRecyclerAdapter.setTotalCount(mAllTodoUnContainsCompleteLabelList.size());
        } else {
            Logs.i(TAG, "handleData: count is 0");

        }

        // Reminders are synced from the freshly built lists before the adapter gets them.
        handleUnTodoListRemind();
        mTodoRecyclerAdapter.setData(mAllTodoList, mUnTodoList, mCompleteTodoList);
        Logs.i(TAG, " oldSize = " + mOldAllTodoList.size() + " ;; newSize = " + mAllTodoList.size() + " ;; mNoteId = " + mNoteId);
        // After an edit, the note's old and new positions decide the notifications. If it moved
        // while the completed group is expanded, for example from 1 to 4, the code calls
        // notifyItemMoved(1,4) and then refreshes rows 1 through 4. If the note is in neither
        // list, both positions are -1 and the whole list refreshes. If its position is unchanged,
        // only that row refreshes.
        if (mUpdateData) {
            int fromPosition = getCategoryItemIndexInListAdapter(mOldAllTodoList, mNoteId);
            int toPosition = getCategoryItemIndexInListAdapter(mAllTodoList, mNoteId);
            int itemCount = mTodoRecyclerAdapter.getItemCount();
            Logs.i(TAG, " fromPosition = " + fromPosition + " ;; toPosition = " + toPosition + " ;; itemCount = " + itemCount);
            if (mTodoRecyclerAdapter.getCompleteTodoExpend()) {
                if (fromPosition != toPosition) {
                    mTodoRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
                    mTodoRecyclerAdapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
                } else {
                    if (toPosition == -1) {
                        mTodoRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        mTodoRecyclerAdapter.notifyItemChanged(toPosition);
                    }
                }
            } else {
                // With the completed group collapsed, a changed position is handled as a removal
                // at the old position. An example is a note that became completed and is now
                // hidden, where the new index is -1. For example, removing row 2 from a new list
                // of 6 refreshes the rows from 2 to the end, which is 4 rows. An old position
                // outside the adapter's range falls back to a full refresh.
                if (fromPosition == toPosition) {
                    mTodoRecyclerAdapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
                } else {
                    Logs.i(TAG, "remove : item = " + fromPosition);
                    if (fromPosition >= 0 && fromPosition < itemCount) {
                        mTodoRecyclerAdapter.notifyItemRemoved(fromPosition);
                        mTodoRecyclerAdapter.notifyItemRangeChanged(fromPosition, mAllTodoList.size() - fromPosition);
                    } else {
                        mTodoRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }

            mUpdateData = false;
        } else if (mCreateTodo) {
            mTodoRecyclerAdapter.notifyItemInserted(0);
            mTodoRecyclerAdapter.notifyItemRangeChanged(0, mAllTodoList.size());
            mCreateTodo = false;
        } else {
            mTodoRecyclerAdapter.notifyDataSetChanged();
        }

        // After a 50 ms delay, the item animator is asked to report when it is done. isRunning
        // with a listener calls it at once if nothing is running, so onAnimationsFinished always
        // clears the adapter's animation flag.
        ViewCompat.postOnAnimationDelayed(mRecyclerView, new Runnable() {
            @Override
            public void run() {
                mRecyclerView.getItemAnimator().isRunning(ToDosFragment.this::onAnimationsFinished);
            }
        }, 50);

    }

    private String[] getSelectionArgs() {

        // The values must stay in the order of getSelection's placeholders: classify, then
        // deleted, then attachment.
        String[] selectionArgs = new String[]{
                String.valueOf(NOTEPAD_TODO_DEFAULT_CLASSIFY),
                String.valueOf("0"),// "0" :  not deleted
                String.valueOf("1"),
        };

        return selectionArgs;
    }

    /**
     * Needs the loader to exist already, because getLoader returns null before initData has run. A
     * selection containing "_id in" gets null arguments, since it carries its ids inline. The sort
     * order is reset to the default and the load is forced even if the loader already has data.
     */
    private void updateTodoNotesList(String selection) {
        Logs.i(TAG, "updateTodoNotesList: ");
        CursorLoader cursorLoader = (CursorLoader) getLoaderManager().<Cursor>getLoader(NOTEPAD_LOADER);
        cursorLoader.setSelection(selection);
        String[] pargs = null;
        if (!selection.contains("_id in")) {
            pargs = getSelectionArgs();
        }
        cursorLoader.setSelectionArgs(pargs);
        cursorLoader.setSortOrder("top DESC, created DESC");
        cursorLoader.forceLoad();
    }

    @Override
    public void updateTodo(int noteId) {
        Logs.i(TAG, "updateTodo: noteId = {}", noteId);
        mNoteId = noteId;
        mUpdateData = true;
    }

    /**
     * Rebuilds the note's children from the adapter's state, strips the record-icon text from each
     * one, and writes the note back with a completion flag. For title checks the flag is the
     * item's mTitleChecked. For child checks it is false as soon as any recorded child state is
     * "0"; for example {0:"1", 1:"0"} gives false.
     */
    private void updateNote(BaseTodoListItemBean baseTodoListItemBean, boolean updateByTitleCheck, boolean updateByChildItem) {

        mNoteContentsData = getNoteContentsData(baseTodoListItemBean, updateByTitleCheck, updateByChildItem);
        CategoryItem categoryItem = (CategoryItem) baseTodoListItemBean;
        int noteId = categoryItem.mNoteData.id;
        mNoteId = noteId;

        for (ContentsData.CONTENTS_DATA contentsData : mNoteContentsData) {
            // The record-icon text is removed from the content so the child is saved as if it had
            // no content.
            if (contentsData.content.contains(getString(R.string.notepad_editor_record_icon))) {//清除填充的内容，当做无内容的content
                contentsData.content = contentsData.content.replace(getString(R.string.notepad_editor_record_icon), "");
            }
        }

        boolean completeTodoItem = true;
        // 检测是否所有的子项都已经全部完成
        if (updateByChildItem) {
            for (Integer key : baseTodoListItemBean.mRecordItemCheckedMap.keySet()) {
                Logs.i(TAG, "getNoteContentsData: key = {}, value = {}", key, baseTodoListItemBean.mRecordItemCheckedMap.get(key));
                if ("0".equals(baseTodoListItemBean.mRecordItemCheckedMap.get(key))) {
                    completeTodoItem = false;
                    break;
                }
            }
        }

        Logs.i(TAG, "completeTodo = {}, mNoteId = {}", completeTodoItem, mNoteId);
        if (mNoteId != -1) {
            updateNoteData(categoryItem.mNoteData, mNoteId, !updateByChildItem ? categoryItem.mTitleChecked : completeTodoItem);
        }
    }

    /**
     * Clears and refills the shared buffer, making every child a "text" entry. A title check
     * copies the title's state to every child. A child update takes each child's state from
     * mRecordItemCheckedMap by index, so a missing index leaves that child's checked value null.
     * It returns the shared list itself, not a copy.
     */
    public LinkedList<ContentsData.CONTENTS_DATA> getNoteContentsData(BaseTodoListItemBean baseTodoListItemBean, boolean updateByTitleCheck, boolean updateByChildItem) {
        if (mNoteContentsData != null) {
            mNoteContentsData.clear();
        }
        if (updateByTitleCheck) {// update 的是Group 的标题
            if (baseTodoListItemBean.mNoteData.contentsData != null && baseTodoListItemBean.mNoteData.contentsData.size() > 0) {
                for (int i = 0; i < baseTodoListItemBean.mNoteData.contentsData.size(); i++) {

                    ContentsData.CONTENTS_DATA contentsData = baseTodoListItemBean.mNoteData.contentsData.get(i);
                    ContentsData.CONTENTS_DATA createContent = new ContentsData.CONTENTS_DATA();
                    createContent.type = "text";
                    createContent.checked = baseTodoListItemBean.mTitleChecked ? "1" : "0";
                    createContent.content = contentsData.content;
                    mNoteContentsData.add(createContent);
                }
            }
        }
        if (updateByChildItem) {// update 的是todo item 的子Item
            if (baseTodoListItemBean.mNoteData.contentsData != null && baseTodoListItemBean.mNoteData.contentsData.size() > 0) {
                for (int i = 0; i < baseTodoListItemBean.mNoteData.contentsData.size(); i++) {

                    ContentsData.CONTENTS_DATA contentsData = baseTodoListItemBean.mNoteData.contentsData.get(i);
                    ContentsData.CONTENTS_DATA createContent = new ContentsData.CONTENTS_DATA();
                    createContent.type = "text";
                    createContent.checked = baseTodoListItemBean.mRecordItemCheckedMap.get(i);
                    createContent.content = contentsData.content;
                    mNoteContentsData.add(createContent);
                }
            }
        }
        return mNoteContentsData;
    }

    /**
     * Returns true at the first "text" entry whose trimmed content is not empty. It returns false
     * otherwise, including for an empty list.
     */
    private boolean isHasNoteContent(LinkedList<ContentsData.CONTENTS_DATA> mContentsData) {
        boolean contentIsNotEmpty = false;
        for (int i = 0; i < mContentsData.size(); i++) {
            if (mContentsData.get(i).type.equals("text")) {
                if (!TextUtils.isEmpty(mContentsData.get(i).content.trim())) {
                    return true;
                }
            }
        }
        return contentIsNotEmpty;
    }

    /**
     * Writes a new record for the same id. The title, dates, reminder, mode and label are copied
     * from the old note, while modified is set to now, classify to the default to-do category and
     * isTop to false. The to-do flag becomes "1" or "0". If the write throws, the exception is
     * printed and the reminder step still runs.
     */
    private void updateNoteData(NotesData.NOTES_DATA note, int noteId, boolean todoTitleChecked) {
        Logs.i(TAG, "updateNoteData: noteId = {}, titleChecked = {}", noteId, todoTitleChecked);
        NotesData.NOTES_DATA note_data;
        note_data = new NotesData.NOTES_DATA();
        note_data.contentsData = mNoteContentsData;
        note_data.id = noteId;
        note_data.title = note.title;
        note_data.createdDate = note.createdDate;
        note_data.modifiedDate = System.currentTimeMillis();
        note_data.isRemind = note.isRemind;
        note_data.remindTime = note.remindTime;
        note_data.classify = NOTEPAD_TODO_DEFAULT_CLASSIFY;
        note_data.mode = note.mode;
        note_data.isTop = false;
        note_data.labelId = note.labelId;
        note_data.todoTitleChecked = todoTitleChecked ? "1" : "0";
        mResource = note.resource;
        try {
            // The call returns the resource string, which replaces mResource for later writes.
            mResource = mNotesData.updateNoteData(noteId, note_data, mResource, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // A reminder alarm is set only when mIsRemind is true and the id is real.
        if (mIsRemind && noteId != -1) {
            Util.setRemindAlarm(mContext, mRemindTime, noteId);
        }
        updateNoteModifyDate(note_data);

    }

    public void updateNoteModifyDate(NotesData.NOTES_DATA note_data) {
    }

    @Override
    public void updateTodo(BaseTodoListItemBean baseTodoListItemBean, boolean updateByTitleCheck, boolean updateByChildItem) {
        Logs.i(TAG, "updateTodo: updateByChildItem = {}, updateByTitleCheck = {}, updateByChildItem = {}", updateByChildItem, updateByTitleCheck, updateByChildItem);
        mUpdateData = true;
        updateNote(baseTodoListItemBean, updateByTitleCheck, updateByChildItem);
    }

    @Override
    public void handleSelected(int num, int selected) {
        Logs.i(TAG, "handleSelected: total = {}, selectCount = {}", num, selected);
        if (mMultipleActionView != null) {
            mMultipleActionView.handleSelected(num, selected);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (mIsActionMode) {
            mTodoRecyclerAdapter.toggleSelection(position);

            if (mMultipleActionView != null) {
                mMultipleActionView.handleSelected(mTodoRecyclerAdapter.getTotalCount(),
                        mTodoRecyclerAdapter.getCountSelected());
            }
        } else {
            Logs.i(TAG, " onItemClick  position = {}", position);
            if (mAllTodoList == null || position < 0 || position >= mAllTodoList.size()) {
                Logs.i(TAG, " onItemClick  ---- ignore  position error");
                return;
            }
            BaseTodoListItemBean baseTodoListItem = mAllTodoList.get(position);
            if (baseTodoListItem instanceof CompleteTodoItem) {
                Logs.i(TAG, " onItemClick  is CompleteTodoItem ");
            } else if (baseTodoListItem instanceof CategoryItem) {
                Logs.i(TAG, " onItemClick  is CategoryItem ");
                startEditTodoDialog(baseTodoListItem);
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (!mIsActionMode) {
            if (mMultipleActionView != null) {
                Logs.i(TAG, "onItemLongClick: position = {}", position);
                mMultipleActionView.doStartMultipleMode(this);
                mTodoRecyclerAdapter.toggleSelection(position);
                mTodoRecyclerAdapter.setLongClickItem(position);
                mMultipleActionView.handleSelected(mTodoRecyclerAdapter.getTotalCount(),
                        mTodoRecyclerAdapter.getCountSelected());
            }
        }
        return true;
    }

    private void createDeleteItemsDialog(boolean isActionMode) {
        Logs.i(TAG, "createDeleteItemsDialog: isActionMode = {}", isActionMode);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.notepad_delete));
        String message = getString(R.string.notepad_delete_todo_message);
        // The message depends on the selection. If everything is selected it offers to delete all.
        // If exactly one is selected, or outside action mode, the default message is used. Any
        // other count uses the plural text, so 2 of 5 selected gives the N message with 2.
        if (isActionMode && mTodoRecyclerAdapter != null) {
            int totalNum = mTodoRecyclerAdapter.getTotalCount();
            int selectNum = mTodoRecyclerAdapter.getCountSelected();
            if (totalNum == selectNum) {
                message = getString(R.string.notepad_delete_all_todo);
            } else if (selectNum != 1) {
                message = getString(R.string.notepad_delete_N_todo, selectNum);
            }
        }

        builder.setMessage(message);
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte),
                (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.setRecommendButtonTextColor(true);
        builder.setPositiveButton(mContext.getString(R.string.notepad_alert_dialog_delete_zte),
                (dialog, which) -> {
                    deleteSelectedItems(dialog, isActionMode);
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The adapter's selection ids become string keys for the delete call, and each is parsed back
     * to an int to cancel that note's alarm. Multi mode is then cancelled, with the flag set first
     * so onCancelMultiMode uses clearSelected.
     */
    private void deleteSelectedItems(DialogInterface dialog, boolean isActionMode) {
        Logs.i(TAG, "deleteSelectedItems: ");
        if (mNotesData != null) {
            HashMap<String, Boolean> hashMap = new HashMap<>();
            for (Integer id : mTodoRecyclerAdapter.getSelection()) {
                Logs.i(TAG, "deleteSelectedItems: integer = " + id);
                hashMap.put(String.valueOf(id),true);
            }
            mNotesData.deleteTranshCanNoteData(hashMap);
            for (String noteId : hashMap.keySet()) {
                Util.cancelRemindAlarm(mContext.getApplicationContext(), Integer.parseInt(noteId));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        if (mMultipleActionView != null) {
            Logs.i(TAG, "deleteSelectedItems: doCancelMultipleMode ");
            mIsCancelActionModeFromDelete = true;
            mMultipleActionView.doCancelMultipleMode();
        }
    }

    @Override
    public List<ActionMenuItem> getActionMenuRes() {
        List<ActionMenuItem> list = new ArrayList<>();
        list.add(new ActionMenuItem(ACTION_MENU_ITEM_TRANSHCAN_DELETE_ID, getString(R.string.notepad_delete), com.talletia.extres.R.drawable.delete));
        return list;
    }

    @Override
    public void onActionMenuItemClick(ActionMenuItem item) {
        Logs.i(TAG, "onActionMenuItemClick menuTitle={}", item.menuTitle);
        switch (item.id) {
            case ACTION_MENU_ITEM_TRANSHCAN_DELETE_ID:
                createDeleteItemsDialog(true);
                break;
        }
    }

    @Override
    public void onSelectAllItem(boolean isSelectAll) {
        if (isSelectAll) {// 全选
            selectAll();
        } else {
            selectNone();// 全不选
        }
    }

    @Override
    public boolean onMultiMode() {
        updateOptionsMenu(true);
        if (mTodoRecyclerAdapter != null) {
            mTodoRecyclerAdapter.clearSelected();
        }
        return true;
    }

    @Override
    public void onCancelMultiMode() {
        updateOptionsMenu(false);
        if (mTodoRecyclerAdapter != null) {
            if (mIsCancelActionModeFromDelete) {
                mTodoRecyclerAdapter.clearSelected(); // 删除走clearSelected
                mIsCancelActionModeFromDelete = false; //标志位reset
            } else {
                mTodoRecyclerAdapter.deselectAll(); // 其他情况走deselectAll
            }
        }
    }

    @Override
    public void doRefresh() {
        Logs.i(TAG, "doRefresh: ");
    }

    private void selectNone() {
        mTodoRecyclerAdapter.deselectAll();
        if (mMultipleActionView != null) {
            mMultipleActionView.handleSelected(mTodoRecyclerAdapter.getTotalCount(),
                    mTodoRecyclerAdapter.getCountSelected());
        }
    }

    private void selectAll() {
        // Collapsed completed rows are not in the adapter's rows, so the group is expanded first.
        // selectAll can then reach every note. With no completed items there is no header, the
        // index is -1, and nothing is expanded.
        int completeItemPosition = getCompleteItemIndexInListAdapter(mAllTodoList);
        if (completeItemPosition != -1 && !mTodoRecyclerAdapter.getCompleteTodoExpend()) {
            mTodoRecyclerAdapter.expendCompletedTodo();
        }

        mTodoRecyclerAdapter.selectAll();
        if (mMultipleActionView != null) {
            mMultipleActionView.handleSelected(mTodoRecyclerAdapter.getTotalCount(),
                    mTodoRecyclerAdapter.getCountSelected());
        }
    }

    /**
     * Keeps the fragment, the adapter and the drag listener on the same action-mode state. It
     * needs the views and adapter from onViewCreated.
     */
    private void updateOptionsMenu(boolean isActionMode) {
        Logs.i(TAG, "updateOptionsMenu: isActionMode = {}", isActionMode);
        mIsActionMode = isActionMode;
        mTodoRecyclerAdapter.setIsActionMode(isActionMode);
        mDragSelectTouchListener.setActionMode(mIsActionMode);
    }

    /**
     * Assumes a CategoryItem. Any other item throws ClassCastException at the cast.
     */
    private int getNoteIdByCategoryItem(BaseTodoListItemBean item) {// 获取当前item 的 note id
        int noteId = ((CategoryItem) item).mNoteData.id;
        return noteId;
    }

    /**
     * The loop does not break, so it returns the last matching index. It returns -1 when the note
     * is absent, for example a completed note hidden in a collapsed group.
     */
    private int getCategoryItemIndexInListAdapter(List<BaseTodoListItemBean> list, int noteId) {// 获取当前NoteId 的 item 在 list 中的index
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof CategoryItem && ((CategoryItem) list.get(i)).mNoteData.id == noteId) {
                index = i;
            }
        }
        Logs.d(TAG, " getCategoryItemIndexInListAdapter  index = {}", index);
        return index;
    }

    /**
     * Returns the index of the last header row, or -1 when the list has no completed items.
     */
    private int getCompleteItemIndexInListAdapter(List<BaseTodoListItemBean> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof CompleteTodoItem) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void insertTodo(int mNoteId) {
        Logs.i(TAG, " insertTodo noteId = {} ", mNoteId);
        mCreateTodo = true;
    }

    @Override
    public void onAnimationsFinished() {
        Logs.i(TAG, " onAnimationsFinished ");
        mTodoRecyclerAdapter.setIsRunningItemAnimation(false);
    }

    /**
     * This walks every to-do, including completed ones hidden in a collapsed group. A note is
     * re-armed only when its reminder is still in the future and its title is not checked. It is
     * cancelled first so only one alarm remains. Notes with a reminder time of 0 are left alone.
     */
    private void handleUnTodoListRemind() {
        Logs.i(TAG, "handleUnTodoListRemind");
        if (mAllTodoUnContainsCompleteLabelList.size() > 0) {
            for (BaseTodoListItemBean item : mAllTodoUnContainsCompleteLabelList) {
                if (item instanceof CategoryItem) {
                    CategoryItem categoryItem = (CategoryItem) item;
                    if (categoryItem.mNoteData.remindTime != 0) {
                        if (categoryItem.mNoteData.remindTime > System.currentTimeMillis() && !categoryItem.mTitleChecked) {// 恢复闹钟 : 非完成的todo item 且 时间在当前系统时间之后 , 则重新设置提醒
                            Util.onlyCancelRemindAlarm(mContext, categoryItem.mNoteData.id);
                            Util.setRemindAlarm(mContext, categoryItem.mNoteData.remindTime, categoryItem.mNoteData.id);
                        } else {
                            Util.onlyCancelRemindAlarm(mContext, categoryItem.mNoteData.id);
                        }
                    }
                }
            }
        }
    }


}
