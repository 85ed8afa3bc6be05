/*
 * Lets the user create, rename and delete note labels, which arrive as the "LabelList" intent
 * extra, and reports the changes back to the caller. initView builds the list, the floating add
 * button and the select-all button; initData then wires the adapter, item clicks and drag
 * selection. initData reads mContext, mListView and mLabelList, so it must run after initView. A
 * long press enters multi-select mode, where the adapter's selected positions drive the action
 * menu, the title count and the select-all icon through updataOptionsMenu. Changes go through
 * NotesData and are mirrored in mLabelList, and finishCurActivity returns the deleted ids and any
 * new name for the current label.
 */
package cn.dradaria.notepad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.adapter.NotePadLabelEditListAdapter;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.view.NotePadLabelNameInputDialog;
import cn.dradaria.notepad.view.dragselect.DragSelectTouchListener;
import cn.dradaria.notepad.view.dragselect.DragSelectionProcessor;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talletia.mifavor.utils.ClickScaleAnimHelperListener;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NotePadLabelEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NotePadLabelEditActivit";

    /**
     * Ids of the bottom action menu items that getActionMenuRes builds and doActionMenuItemClick
     * matches against.
     */
    private static final int ACTION_MENU_ITEM_EDIT = 19;
    private static final int ACTION_MENU_ITEM_CONFIRM = 20;
    private static final int ACTION_MENU_ITEM_CANCEL = 21;
    private Context mContext;
    private RecyclerView mListView;
    private FloatingActionButton mFabAddNewBtn;
    private ImageView mSelectAllBtn;

    private ArrayList<NotesLabelData> mLabelList;
    private NotePadLabelEditListAdapter mLabelListAdapter;
    /**
     * mCurLableId comes from the "current_label_id" extra and is 0 if that extra is absent.
     * mCurLableName stays null unless that label is renamed here, and it is returned as
     * "label_name".
     */
    private int mCurLableId;
    private String mCurLableName;

    /**
     * True from openMultiOptMode until exitMultiOptMode. The item click handlers, onBackPressed
     * and the delete dialog's message all read it.
     */
    private boolean isMultiOptMode;
    private ActionMenuImpl mActionMenu;
    private DragSelectTouchListener mDragSelectTouchListener;
    private DragSelectionProcessor mDragSelectionProcessor;

    private NotesData mNotesData;
    /**
     * Ids of every label deleted while this screen is open, accumulated across deletions and
     * returned as "delete_label_id".
     */
    private ArrayList<Integer> mSelectedLabelIds;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initData();
    }

    @Override
    public void initView() {
        setContentView(R.layout.notepad_label_edit_list);

        mContext = this;

        // initData builds the adapter from this list. Deletions, renames and creations edit the
        // list in place and then call the adapter's notify methods.
        mLabelList = getIntent().getParcelableArrayListExtra("LabelList");
        mCurLableId = getIntent().getIntExtra("current_label_id", 0);

        this.initTitleView(getString(R.string.edit_classify), "", true, true, false);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mListView = (RecyclerView) findViewById(R.id.notepad_label_list);

        // Inflated with the root coordinator as the parent for layout params but not attached,
        // then added explicitly with its own params, anchored bottom-end with xlarge margins.
        mFabAddNewBtn = (FloatingActionButton) LayoutInflater.from(this)
                .inflate(R.layout.layout_main_page_floating_bar, mRootCoordinatorLy, false);

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                getResources().getDimensionPixelSize(com.talletia.extres.R.dimen.mfvc_fbtn_width),
                getResources().getDimensionPixelSize(com.talletia.extres.R.dimen.mfvc_fbtn_height));

        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding));
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);

        mRootCoordinatorLy.addView(mFabAddNewBtn, layoutParams);
        mFabAddNewBtn.setOnClickListener(this);

        mFabAddNewBtn.setOnTouchListener(new ClickScaleAnimHelperListener(mFabAddNewBtn, true));

        // The select-all button sits in the action bar's custom view, which is made visible only
        // in multi-select mode.
        mSelectAllBtn = mActionBar.getCustomView()
                .findViewById(R.id.cb_all_selected);

        mSelectAllBtn.setOnClickListener(
                v -> {
                    // Toggles between all and none. With 4 rows and all 4 selected, a tap clears
                    // the selection; with 2 of 4 selected, it selects all 4. The menu, title and
                    // icon are then refreshed.
                    if (mLabelListAdapter.getCountSelected() == mLabelListAdapter.getItemCount()) {
                        mLabelListAdapter.deselectAll();
                    } else {
                        mLabelListAdapter.selectAll();
                    }
                    updataOptionsMenu();
                });
    }

    private void initData() {
        mNotesData = new NotesData(mContext);
        // The context menu is registered only for normal mode; openMultiOptMode unregisters it and
        // exitMultiOptMode registers it again.
        registerForContextMenu(mListView);
        mSelectedLabelIds = new ArrayList<>();
        mLabelListAdapter = new NotePadLabelEditListAdapter(mContext, mLabelList);

        mListView.setAdapter(mLabelListAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false));
        // Adds a 9dp top gap to every row after the first. Position 0 gets no gap, and so does a
        // view without an adapter position (-1).
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = Utils.dpToPx(mContext, 9);
                }
            }
        });
        mLabelListAdapter.setClickListener(
                new NotePadLabelEditListAdapter.ItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // In normal mode a plain tap does nothing; only in multi-select does it
                        // toggle the row and refresh the menu state.
                        if (isMultiOptMode) {
                            mLabelListAdapter.toggleSelection(position);
                            updataOptionsMenu();
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, int position) {
                        // A long press in normal mode enters multi-select with the pressed row as
                        // the only selection and marks it as the long-clicked row. The method
                        // returns true in both modes.
                        if (!isMultiOptMode) {
                            openMultiOptMode();
                            mLabelListAdapter.toggleSelection(position);
                            mLabelListAdapter.setLongClickItem(position);
                            updataOptionsMenu();
                        }
                        return true;
                    }
                });

        // Any layout change of the list clears the long-clicked marker by setting it to -1.
        mListView.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) ->
                mLabelListAdapter.setLongClickItem(-1));

        // Connects drag gestures to the adapter. The processor reads the current selection through
        // getSelection and isSelected and pushes range changes. selectRange applies each range
        // from start to end, and the menu, title and icon are then refreshed.
        mDragSelectionProcessor = new DragSelectionProcessor(
                new DragSelectionProcessor.ISelectionHandler() {

                    @Override
                    public HashSet<Integer> getSelection() {
                        return mLabelListAdapter.getSelection();
                    }

                    @Override
                    public boolean isSelected(int index) {
                        return mLabelListAdapter.getSelection().contains(index);
                    }

                    @Override
                    public void updateSelection(int start, int end, boolean isSelected,
                                                boolean calledFromOnStart) {
                        mLabelListAdapter.selectRange(start, end, isSelected);
                        updataOptionsMenu();
                    }
                });
        mDragSelectTouchListener = new DragSelectTouchListener()
                .withSelectListener(mDragSelectionProcessor);
        mListView.addOnItemTouchListener(mDragSelectTouchListener);
    }

    /**
     * Refreshes three things from the adapter's selected count: the action menu, the title and the
     * select-all icon. The icon shows all-selected when the count equals the item count, so an
     * empty list with nothing selected also counts as all selected (0 == 0).
     */
    private void updataOptionsMenu() {
        updateMenuStatus();
        updateSelectTitle();
        updateSelectAllBtnStatus(mLabelListAdapter.getCountSelected() == mLabelListAdapter
                .getItemCount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(mListView);
    }

    private void openMultiOptMode() {
        // Returns early while an action menu is showing, so a second menu is never stacked on the
        // first.
        if (mActionMenu != null && mActionMenu.isShowing()) {
            return;
        }
        mActionMenu = new ActionMenuImpl(this);
        mActionMenu.openActionMenu(
                getActionMenuRes(), mRootCoordinatorLy, this::doActionMenuItemClick);
        // While the action menu is open, the list gets bottom padding equal to the bottom tab
        // height; exitMultiOptMode sets it back to 0.
        mListView.setPadding(0, mListView.getPaddingTop(), 0,
                getResources().getDimensionPixelSize(com.talletia.extres.R.dimen.mfvc_bottom_tab_height));
        // Clearing the selection first means the long-press handler's following toggleSelection
        // leaves only the pressed row selected.
        mLabelListAdapter.clearSelected();
        unregisterForContextMenu(mListView);
        isMultiOptMode = true;
        mLabelListAdapter.setMultiOptMode(isMultiOptMode);
        mDragSelectTouchListener.setActionMode(true);

        if (mFabAddNewBtn != null) {
            mFabAddNewBtn.setVisibility(View.GONE);
        }
        mActionBar.getCustomView().setVisibility(View.VISIBLE);
    }

    private void exitMultiOptMode() {
        // The padding is reset only if an action menu was created at some point.
        if (mActionMenu != null) {
            mActionMenu.closeActionMenu();
            mListView.setPadding(0, mListView.getPaddingTop(), 0, 0);
        }
        if (mFabAddNewBtn != null) {
            mFabAddNewBtn.setVisibility(View.VISIBLE);
        }
        // Clears the selection and puts the adapter and the drag listener back in normal mode. It
        // then resets the title to the edit heading and hides the select-all bar.
        mLabelListAdapter.deselectAll();
        registerForContextMenu(mListView);
        mLabelListAdapter.setMultiOptMode(false);
        isMultiOptMode = false;
        mDragSelectTouchListener.setActionMode(false);

        updateSelectTitle();
        mActionBar.getCustomView().setVisibility(View.GONE);
    }

    private void doActionMenuItemClick(ActionMenuItem menuItem) {
        Logs.i(TAG, "doActionMenuItemClick menuItem={}, selectionSet={}",
                menuItem, mLabelListAdapter.getSelection());
        // Edit acts only when exactly one row is selected, and takes that position from the
        // selection set's iterator. With two or more rows selected it does nothing.
        if (menuItem.id == ACTION_MENU_ITEM_EDIT) {
            if (mLabelListAdapter.getCountSelected() == 1) {
                Iterator<Integer> iterator = mLabelListAdapter.getSelection().iterator();
                if (iterator.hasNext()) {
                    int position = iterator.next();
                    renameLabel(position);
                }
            }
        } else if (menuItem.id == ACTION_MENU_ITEM_CONFIRM) {
            createDeleteItemsDialog();
        }
    }

    /**
     * Builds the two action menu entries, edit and delete, in that order.
     */
    private List<ActionMenuItem> getActionMenuRes() {
        List<ActionMenuItem> actionMenuItems = new ArrayList<ActionMenuItem>();
        actionMenuItems.add(new ActionMenuItem(
                ACTION_MENU_ITEM_EDIT,
                getString(R.string.edit_label), com.talletia.extres.R.drawable.note));

        actionMenuItems.add(new ActionMenuItem(
                ACTION_MENU_ITEM_CONFIRM,
                getString(R.string.notepad_delete), com.talletia.extres.R.drawable.delete));

        return actionMenuItems;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select. Only a back press in normal mode finishes the screen and
        // returns the result.
        if (isMultiOptMode) {
            exitMultiOptMode();
            return;
        }
        finishCurActivity();
    }

    private void createDeleteItemsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String deleteAlertMessage;
        builder.setTitle(R.string.notepad_delete);

        // With 5 labels, selecting all 5 gives delete_all, selecting 3 gives delete_N formatted
        // with 3, and selecting 1 keeps delete_one. Outside multi-select (the context-menu path)
        // the message is always delete_one. If the list holds one label and it is selected, the
        // all-message wins because the count equals the item count.
        deleteAlertMessage = getResources().getString(R.string.notepad_delete_one);
        if (isMultiOptMode) {
            if (mLabelListAdapter.getCountSelected() == mLabelListAdapter.getItemCount()) {
                deleteAlertMessage = getResources().getString(R.string.notepad_delete_all);
            } else if (mLabelListAdapter.getCountSelected() != 1) {
                deleteAlertMessage = getResources().getString(R.string.notepad_delete_N,
                        mLabelListAdapter.getCountSelected());
            }
        }
        builder.setMessage(deleteAlertMessage);

        builder.setNegativeButton(mContext.getString(
                R.string.notepad_alert_dialog_cancel_zte), (dialog, which) -> dialog.dismiss());
        builder.setRecommendButtonTextColor(true);
        builder.setPositiveButton(mContext.getString(
                R.string.notepad_alert_dialog_delete_zte), (dialog, which) -> {
            deleteSelectedItems();
            if (mActionMenu != null && mActionMenu.isShowing()) {
                exitMultiOptMode();
            }
        });

        builder.create().show();
    }

    private void deleteSelectedItems() {
        if (mNotesData == null) {
            mNotesData = new NotesData(mContext);
        }
        // Selected adapter positions are mapped to label ids through mLabelList before anything is
        // removed, because removing entries would shift the positions. For example, positions {0,
        // 2} over labels with ids 7, 9 and 12 give ids {7, 12}.
        HashSet<Integer> selectSet = new HashSet<Integer>();
        for (int index : mLabelListAdapter.getSelection()) {
            selectSet.add(mLabelList.get(index).getmId());
        }
        mNotesData.deleteNoteLabelData(selectSet);
        // The deleted ids are appended to the list returned by finishCurActivity.
        mSelectedLabelIds.addAll(selectSet);

        // A second pass over the same positions collects the row objects, so removeAll drops
        // exactly those rows however the indices shift.
        ArrayList<NotesLabelData> selectedItemList = new ArrayList<>();
        for (int index : mLabelListAdapter.getSelection()) {
            selectedItemList.add(mLabelList.get(index));
        }
        mLabelList.removeAll(selectedItemList);
        // The old positions no longer match the list after removal, so the selection is cleared
        // before the full refresh.
        mLabelListAdapter.clearSelected();
        mLabelListAdapter.notifyDataSetChanged();

        updateSelectTitle();
    }

    /**
     * position indexes mLabelList. The dialog receives this label and the current label list from
     * NotesData. On finish, the listener saves the name and mode through NotesData, updates the
     * in-memory label, refreshes only that row, records the new name if the row is the current
     * label, and leaves multi-select if the menu is showing.
     */
    private void renameLabel(int position) {
        final NotesLabelData labelData = mLabelList.get(position);
        final NotePadLabelNameInputDialog.OnFinishFileNameInputListener listener =
                new NotePadLabelNameInputDialog.OnFinishFileNameInputListener() {

                    @Override
                    public void onFinishFileNameInput(String title, int mode) {
                        mNotesData.updateNoteLabelName(
                                labelData.getmId(), title, mode);
                        labelData.setmTitle(title);
                        labelData.setMode(mode);
                        mLabelListAdapter.notifyItemChanged(position);
                        if (labelData.getmId() == mCurLableId) {
                            mCurLableName = title;
                        }

                        if (mActionMenu != null && mActionMenu.isShowing()) {
                            exitMultiOptMode();
                        }
                    }

                };
        new NotePadLabelNameInputDialog(this, getString(R.string.notepad_rename_label),
                labelData, listener, mNotesData.getNotesLabelList(false)).show();
    }

    /**
     * All selected shows the done_all_off icon; otherwise it shows done_all.
     */
    public void updateSelectAllBtnStatus(boolean isAllSelected) {
        if (isAllSelected) {
            mSelectAllBtn.setImageResource(com.talletia.extres.R.drawable.done_all_off);
        } else {
            mSelectAllBtn.setImageResource(com.android.ZteWidget.R.drawable.done_all);
        }
    }

    /**
     * The action menu is enabled when at least one row is selected. The edit item is rebuilt with
     * a flag that is true when more than one row is selected, which matches doActionMenuItemClick
     * renaming only with exactly one.
     */
    private void updateMenuStatus() {
        if (mActionMenu != null) {
            mActionMenu.setActionMenusEnable(mLabelListAdapter.getCountSelected() > 0);
            mActionMenu.updateActionMenu(new ActionMenuItem(ACTION_MENU_ITEM_EDIT,
                    getString(R.string.edit_label), com.talletia.extres.R.drawable.note,
                    mLabelListAdapter.getCountSelected() > 1));
        }
    }

    /**
     * In multi-select the title shows the selected count through notepad_select_n; otherwise it
     * shows the edit-classify heading.
     */
    private void updateSelectTitle() {
        if (isMultiOptMode) {
            updateTitleText(getString(R.string.notepad_select_n,
                    mLabelListAdapter.getCountSelected()), "");
        } else {
            updateTitleText(getString(R.string.edit_classify), "");
        }
    }

    /**
     * Returns result code 1007 with the accumulated deleted ids and the current label's new name,
     * or null if that label was not renamed.
     */
    private void finishCurActivity() {
        Intent data = new Intent();
        data.putIntegerArrayListExtra("delete_label_id", mSelectedLabelIds);
        data.putExtra("label_name", mCurLableName);
        setResult(1007, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_main_add_new_btn) {
            createLabel();
        }
    }

    /**
     * insertNoteLabel's return value, held in year, becomes the new label's id only when it is
     * positive. The new row is then appended with a count of 0. A non-positive value adds nothing,
     * and any exception is printed and swallowed, leaving the list unchanged.
     */
    private void createLabel() {
        final NotePadLabelNameInputDialog.OnFinishFileNameInputListener listener =
                (title, mode) -> {
                    try {
                        int year = mNotesData.insertNoteLabel(title, mode);
                        if (year > 0) {
                            NotesLabelData labelData = new NotesLabelData();
                            labelData.setmCount(0);
                            labelData.setmTitle(title);
                            labelData.setmId(year);
                            labelData.setMode(mode);
                            mLabelList.add(labelData);
                            mLabelListAdapter.notifyItemInserted(mLabelList.size());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
        new NotePadLabelNameInputDialog(mContext, mContext.getString(R.string.create_classify),
                listener, mNotesData.getNotesLabelList(false)).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.notepad_label_edit_menu, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Delete opens the same dialog, which works on the adapter's current selection. Rename
        // uses the menu info's position, and only when that info is present.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int itemId = item.getItemId();
        if (itemId == R.id.menu_notepad_label_delete) {
            createDeleteItemsDialog();
        } else if (itemId == R.id.menu_notepad_label_rename && info != null) {
            renameLabel(info.position);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notepad_label_edit_opt_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.menu_notepad_label_opt_delete) {
            openMultiOptMode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the delete entry of the options menu each time the menu is prepared.
        MenuItem deleteMenuItem;
        deleteMenuItem = menu.findItem(R.id.menu_notepad_label_opt_delete);
        deleteMenuItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

}
