/*
 * Shows the notes of the current label in a RecyclerView fed by a single CursorLoader, and handles
 * opening, multi-selecting, pinning, moving, deleting and restoring notes. The host activity
 * supplies the current label and the label list through ClassifyView, and drives multi-select mode
 * through MultiOptionView. Both are picked up in onCreateView only when the activity implements
 * them, and every use is null-guarded. Selection is kept in two places: the adapter holds selected
 * positions, while mSelectMap maps each selected note id, as a string, to its pinned flag, and the
 * bulk actions apply to mSelectMap. Label changes, sort changes and onResume all reuse the one
 * loader by resetting its selection, arguments and sort order and forcing a reload, whose cursor
 * lands in onLoadFinished.
 */
package cn.dradaria.notepad.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.ActionMenuItem;
import cn.dradaria.notepad.ISupport;
import cn.dradaria.notepad.IViewSupport;
import cn.dradaria.notepad.NotePadEditorActivity;
import cn.dradaria.notepad.adapter.MoveListAdapter;
import cn.dradaria.notepad.adapter.NotepadRecycleAdapter;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.DialogUtils;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadLabelNameInputDialog;
import cn.dradaria.notepad.view.dragselect.DragSelectTouchListener;
import cn.dradaria.notepad.view.dragselect.DragSelectionProcessor;

import com.airbnb.lottie.LottieAnimationView;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the callbacks for the notes loader, plus the ISupport callbacks the host uses to pass
 * in label changes, multi-select events, action menu clicks, sort requests and refresh.
 */
public class NotePadFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ISupport.Classify,
    ISupport.MultipleSelect, ISupport.ActionMenu, ISupport.SortBy, ISupport.Refresh {
  private static final String TAG = "NotePadFragment";
  /**
   * Key in the default shared preferences that holds SORT_TYPE_CREATE (0) or SORT_TYPE_MODIFY (1),
   * so the chosen order survives restarts.
   */
  private static final String SORT_TYPE = "sortType";
  private static final int SORT_TYPE_CREATE = 0;
  private static final int SORT_TYPE_MODIFY = 1;
  /**
   * Id of the only loader this fragment starts; onLoadFinished and onLoaderReset ignore any other
   * id.
   */
  private final int NOTEPAD_LOADER = 10;
  private int sortType = SORT_TYPE_CREATE;
  private NotepadRecycleAdapter mAdapter;
  private LinearLayout mListEmptyLayout;
  private TextView mListEmptyText;
  private LottieAnimationView mListEmptyTextImg;
  private RecyclerView mRecycleView;
  /**
   * Keys are note ids as decimal strings and values are their pinned flags; deleteSelectedItems
   * and restoreDelete parse the keys back with Integer.parseInt, so the keys must stay numeric.
   */
  private final HashMap<String, Boolean> mSelectMap = new HashMap<>();
  private IViewSupport.MultiOptionView mMultipleActionView;
  private IViewSupport.ClassifyView mClassifyView;
  private boolean mIsActionMode;
  /**
   * Label id 0 selects all notes through getSelectionByType(0, 0); getmCurLabelId overwrites this
   * field whenever ClassifyView reports a current classify.
   */
  private int mCurLabelId = 0;
  private SharedPreferences mSharePreference;
  private NotesData mNotesData;
  private ContentObserver mTimeObserver;
  /**
   * Holds the note id, not the list position, recorded on long click; onCreateContextMenu uses it
   * to choose between the pin and unpin titles.
   */
  private int mRecycleViewSelectPositionId;
  /**
   * True only when every selected note is pinned (see getNoteTop); it decides whether the pin
   * action pins or unpins, and which title and icon the pin menu item shows.
   */
  private boolean mIsTop;
  /**
   * Reused list that getmLabelList clears and refills from ClassifyView on each call, so it is
   * empty when the host supplies no classify data.
   */
  private final ArrayList<NotesLabelData> mLabelList = new ArrayList<>();
  /**
   * Read once in onCreateView, then passed to the adapter and to the editor intent in
   * startNewNote.
   */
  private boolean mIsSingleReverseOpen;
  private boolean mIsLeftHandMode;
  private DragSelectionProcessor mDragSelectionProcessor;
  private DragSelectTouchListener mDragSelectTouchListener;
  /**
   * Supplied by the host through setClassifyDataChangedListener and fired by onClassifyDataChanged
   * after notes change label, are deleted or are restored; it may stay null.
   */
  private ISupport.Classify.ClassifyDataChangedListener classifyDataChangedListener;

  /**
   * Ids of the action menu items; they must stay distinct because onActionMenuItemClick switches
   * on them, and the two delete ids lead to the same dialog.
   */
  private final int ACTION_MENU_ITEM_DELETE_ID = 17;
  private final int ACTION_MENU_ITEM_PIN_ID = 18;
  private final int ACTION_MENU_ITEM_MOVE_ID = 19;
  private final int ACTION_MENU_ITEM_RESTORE_ID = 20;
  private final int ACTION_MENU_ITEM_TRANSHCAN_DELETE_ID = 21;

  public static NotePadFragment newInstance() {
    return new NotePadFragment();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    // The sort type is read here, before initData starts the loader, so the first query in
    // onCreateLoader already uses the persisted order; it falls back to created-time order when
    // nothing is stored.
    super.onAttach(context);
    mNotesData = new NotesData(mContext);
    mSharePreference = PreferenceManager.getDefaultSharedPreferences(mContext);
    sortType = mSharePreference.getInt(SORT_TYPE, SORT_TYPE_CREATE);
    Logs.i(TAG, "onAttach: sortType={}", sortType);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Logs.i(TAG, "onCreateView: ");
    // When the activity does not implement these interfaces the fields stay null, and
    // multi-select, action menu updates and label data are skipped.
    if (getActivity() instanceof IViewSupport.MultiOptionView) {
      mMultipleActionView = (IViewSupport.MultiOptionView) getActivity();
    }
    if (getActivity() instanceof IViewSupport.ClassifyView) {
      mClassifyView = (IViewSupport.ClassifyView) getActivity();
    }
    // The observer is bound to the main looper, so onChange runs on the UI thread, where it may
    // touch the adapter.
    mTimeObserver = new TimeObserver(new Handler(Looper.getMainLooper()), this);
    // Database preparation runs on the executor, off the main thread, and nothing waits for it to
    // finish.
    mExecutor.execute(() -> {
      Util.initDatabaseTime(mContext);
      Util.updateDafaultTip(mContext);
      Util.transferAllLabelRecordToUnclassifiedLabel(mContext);
    });
    mIsSingleReverseOpen = Util.isSingleReverseOpen(mContext);
    mIsLeftHandMode = Util.isLeftOpen(mContext);
    return inflater.inflate(R.layout.fragment_note_pad, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initView must run first, because initData uses mRecycleView for the adapter, the context
    // menu and the touch listeners.
    initView(view);
    initData();
  }

  private void initView(View view) {
    mListEmptyLayout = (LinearLayout) view.findViewById(R.id.notepad_list_empty);
    mListEmptyText = (TextView) view.findViewById(R.id.notepad_empty_text);
    mListEmptyTextImg = view.findViewById(R.id.notepad_empty_image);
    mRecycleView = (RecyclerView) view.findViewById(R.id.notepad_fragment_recycleview);
  }

  private void initData() {
    Logs.i(TAG, "initData: mCurLabelId={}", getmCurLabelId());
    // Lets a long press on the list open the menu built in onCreateContextMenu.
    registerForContextMenu(mRecycleView);
    // Starts or replaces the notes loader; its cursor reaches the adapter in onLoadFinished, and
    // the adapter is created just below.
    LoaderManager.getInstance(this).restartLoader(NOTEPAD_LOADER, null, this);
    // The adapter starts with no cursor and empty column mappings, and search mode is switched off
    // with empty search state; rows appear once the loader delivers a cursor.
    mAdapter = new NotepadRecycleAdapter(mContext, null, new String[] {}, new int[] {},
        mDisplayRoundedImageOptions, getmLabelList());
    mAdapter.setIsActionMode(mIsActionMode);
    mAdapter.setIsSearchMode(false);
    mAdapter.setQuerySpannableMap(new HashMap<>());
    mAdapter.setSearchText("");
    mAdapter.setIsRevertMode(mIsSingleReverseOpen);
    mAdapter.setCurLabelId(getmCurLabelId());
    mRecycleView.setAdapter(mAdapter);
    mRecycleView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    mRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
          @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds a 9dp gap above every item except the first; a view with no adapter position (-1)
        // also gets no gap.
        if (parent.getChildAdapterPosition(view) > 0) {
          outRect.top = Utils.dpToPx(mContext, 9);
        }
      }
    });
    mAdapter.setListener(new NotepadRecycleAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        NotePadFragment.this.onItemClick(view, position);
      }

      // Enters multi-select mode only when not already in it and the host supports it, then
      // selects the pressed note. A negative note id stops after the mode has started, with
      // nothing selected. True is always returned, so the long press counts as consumed.
      @Override public boolean onItemLongClick(int position) {
        if (!mIsActionMode && mMultipleActionView != null) {
          mMultipleActionView.doStartMultipleMode(NotePadFragment.this);
          int noteId = mAdapter.getNoteId(position);
          Logs.i(TAG, "onItemLongClick: noteId={}", noteId);
          if (noteId < 0) {
            return true;
          }
          mRecycleViewSelectPositionId = noteId;
          Cursor cursor = mAdapter.getCursor();
          // The pinned flag is read from the adapter cursor's current row, so this expects
          // getNoteId to have left the cursor on that position.
          mIsTop = cursor.getInt(cursor.getColumnIndex("top")) != 0;
          mSelectMap.put(String.valueOf(noteId), mIsTop);
          updateActionModeMenu(true);
          mAdapter.toggleSelection(position);
          // Marks the pressed item; the layout change listener below resets it to -1 on the next
          // relayout.
          mAdapter.setLongClickItem(position);
          mMultipleActionView.handleSelected(mAdapter.getCount(), mAdapter.getCountSelected());
        }
        return true;
      }

      @Override public void refreshLabel() {
        // Tells the host that label data changed, then refills the local label list from it.
        onClassifyDataChanged();
        getmLabelList();
      }
    });
    mRecycleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any relayout clears the long-press mark, so it does not linger after the list moves.
        mAdapter.setLongClickItem(-1);
      }
    });
    // Bridges drag selection to the adapter: the processor reads the selection from mAdapter and
    // reports ranges back through updateSelection.
    mDragSelectionProcessor =
        new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
          @Override public HashSet<Integer> getSelection() {
            return mAdapter.getSelection();
          }

          @Override public boolean isSelected(int index) {
            return mAdapter.getSelection().contains(index);
          }

          @Override public void updateSelection(int start, int end, boolean isSelected,
              boolean calledFromOnStart) {
            // The range is inclusive: for start 2 and end 4, three notes are added to or removed
            // from mSelectMap. When adding, each pinned flag is read from the cursor row that
            // getNoteId just visited.
            for (int position = start; position <= end; position++) {
              int noteId = mAdapter.getNoteId(position);
              if (isSelected) {
                Cursor cursor = mAdapter.getCursor();
                mSelectMap.put(String.valueOf(noteId),
                    cursor.getInt(cursor.getColumnIndex("top")) != 0);
              } else {
                mSelectMap.remove(String.valueOf(noteId));
              }
            }
            // The pinned state and the pin item are recomputed from the whole map after each
            // range, because a range can mix pinned and unpinned notes.
            mIsTop = getNoteTop(mSelectMap);
            updateActionModeMenu(true);
            mAdapter.selectRange(start, end, isSelected);
            if (mMultipleActionView != null) {
              mMultipleActionView.handleSelected(mAdapter.getCount(), mAdapter.getCountSelected());
            }
          }
        });
    // The action-mode flag reaches this listener later, through updateOptionsMenu.
    mDragSelectTouchListener =
        new DragSelectTouchListener().withSelectListener(mDragSelectionProcessor);
    mRecycleView.addOnItemTouchListener(mDragSelectTouchListener);
    registerContentObserver();
    startDataStatistic();
  }

  @Override public void onDestroyView() {
    Logs.i(TAG, "onDestroyView: ");
    // The loader is destroyed before mAdapter is nulled, because onLoaderReset calls
    // mAdapter.changeCursor without a null check.
    LoaderManager.getInstance(this).destroyLoader(NOTEPAD_LOADER);
    if (mAdapter != null) {
      if (mAdapter.getCursor() != null) {
        mAdapter.getCursor().close();
      }
      // Nulling the adapter makes the null-guarded paths, such as handleTimeObserverOnChange and
      // onMultiMode, do nothing after the view is gone.
      mAdapter.changeCursor(null);
      mAdapter = null;
    }
    unregisterForContextMenu(mRecycleView);
    unRegisterContentObserver();
    super.onDestroyView();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logs.i(TAG, "onActivityResult: requestCode={} , resultCode={}", requestCode, resultCode);
    super.onActivityResult(requestCode, resultCode, data);
    // 1011 is the request code used by both startNewNote and startPreviewNotePad; the
    // label-changed extra is only logged, and the list itself reloads in onResume.
    if (requestCode == 1011 && data != null) {
      boolean isLabelChanged = data.getBooleanExtra("notepad_label_changed", false);
      Logs.i(TAG, "onActivityResult: isLabelChanged={}", isLabelChanged);
    }
  }

  @Override public void onResume() {
    super.onResume();
    Logs.i(TAG, "onResume: ");
    // On each return to the foreground, the host's labels are refreshed, the local label list is
    // refilled, and the loader reloads with the current label's selection.
    onClassifyDataChanged();
    getmLabelList();
    updateNotesList(getSelection(), mIsSingleReverseOpen);
  }

  private void registerContentObserver() {
    // Watches only the 12/24-hour system setting (descendants are not included);
    // handleTimeObserverOnChange then redraws the list and the widget.
    mContext.getContentResolver()
        .registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24), false,
            mTimeObserver);
  }

  private void unRegisterContentObserver() {
    if (mTimeObserver != null) {
      mContext.getContentResolver().unregisterContentObserver(mTimeObserver);
    }
  }

  /**
   * Static, and it holds the fragment only through a WeakReference, so the registered observer
   * does not keep a destroyed fragment in memory.
   */
  private static class TimeObserver extends ContentObserver {
    WeakReference<NotePadFragment> noteFragment;

    public TimeObserver(Handler handler, NotePadFragment notePadFragment) {
      super(handler);
      noteFragment = new WeakReference<NotePadFragment>(notePadFragment);
    }

    @Override public void onChange(boolean selfChange, Uri uri) {
      final NotePadFragment notePadFragment = noteFragment.get();
      Logs.i(TAG, "handleTimeObserverOnChange selfChange={}, uri={}, fagment={}", selfChange, uri,
          notePadFragment);
      // Changes that arrive after the fragment has been garbage-collected are logged and otherwise
      // ignored.
      if (notePadFragment != null) {
        notePadFragment.handleTimeObserverOnChange();
      }
    }
  }

  private void startDataStatistic() {
    // Runs on the executor; any exception from the tracking call is caught and printed, so it
    // never reaches the executor thread.
    mExecutor.execute(() -> {
      try {
        mReYunUtils.trackCustomBehavior(mNotesData);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  /// START Loader Callback
  @SuppressLint("RestrictedApi") @NonNull @Override
  public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
    Logs.i(TAG, "onCreateLoader: sortType={}", sortType);
    CursorLoader cursorLoader;
    // Uses the application context for the loader. Pinned notes sort first, then notes are ordered
    // newest first by created or modified time. The same sort strings appear in updateNotesList
    // and updateListDoSort and must stay in step with this one.
    cursorLoader = new CursorLoader(mContext.getApplicationContext(), NotePadTable.Notes.CONTENT_URI,
        mNotesData.NOTE_PROJECTION, getSelection(), getSelectionArgs(),
        sortType == SORT_TYPE_CREATE
            ? "top DESC, created DESC"
            : "top DESC, modified DESC");
    return cursorLoader;
  }

  private String[] getSelectionArgs() {
    // Must take the same branch as getSelection for the same label id, so that the number of
    // arguments matches the selection built for that type: 0 for all notes, 6 for -1001, and 5
    // with the label id otherwise.
    if (getmCurLabelId() == 0) {
      return mNotesData.getSelectionArgesByType(0, 0);
    } else if (getmCurLabelId() == -1001) {
      return mNotesData.getSelectionArgesByType(6, getmCurLabelId());
    } else {
      return mNotesData.getSelectionArgesByType(5, getmCurLabelId());
    }
  }

  /**
   * Called when the notes loader has finished its load; shows the list or the empty view.
   *
   * @param loader The Loader that has finished.
   * @param data The data generated by the Loader.
   */
  @SuppressLint("RestrictedApi")
  @Override public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
    Logs.i(TAG, "onLoadFinished: loaderId={}", loader.getId());
    // Cursors from any other loader id are ignored, and the adapter keeps its current cursor.
    if (loader.getId() != NOTEPAD_LOADER) {
      return;
    }
    mAdapter.changeCursor(data);
    Logs.i(TAG, "onLoadFinished: count={}", mAdapter.getCount());
    // With no rows, the list is hidden and the empty layout is shown. The animation is started
    // only if it is not already running, so repeated empty loads do not restart it.
    if (mAdapter.getCount() <= 0) {
      mRecycleView.setVisibility(View.GONE);
      mListEmptyLayout.setVisibility(View.VISIBLE);
      mListEmptyText.setText(R.string.no_notepad);
      if(!mListEmptyTextImg.isAnimating()){
        mListEmptyTextImg.playAnimation();
      }
    } else {
      mRecycleView.setVisibility(View.VISIBLE);
      mListEmptyLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Called when the notes loader is being reset; drops the adapter's cursor.
   *
   * @param loader The Loader that is being reset.
   */
  @Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    Logs.i(TAG, "onLoaderReset: ");
    if (loader.getId() == NOTEPAD_LOADER) {
      mAdapter.changeCursor(null);
    }
  }
  /// End of Loader

  public void onItemClick(View view, int position) {
    Logs.i(TAG, "onItemClick  position={}, mIsActionMode={}", position, mIsActionMode);
    if (mIsActionMode) {
      // In action mode a tap toggles selection; an id of -1 means the position has no note, so
      // nothing changes.
      int noteId = mAdapter.getNoteId(position);
      if (noteId == -1) {
        Logs.w(TAG, "onItemClick error position={}, itemCount={}", position, mAdapter.getItemCount());
        return;
      }
      Cursor cursor = mAdapter.getCursor();
      boolean isTop = cursor.getInt(cursor.getColumnIndex("top")) != 0;
      // Toggles the entry: a note already in the map is removed, otherwise it is added with its
      // pinned flag read from the cursor row.
      if (mSelectMap.containsKey(String.valueOf(noteId))) {
        mSelectMap.remove(String.valueOf(noteId));
      } else {
        mSelectMap.put(String.valueOf(noteId), isTop);
      }
      mIsTop = getNoteTop(mSelectMap);
      updateActionModeMenu(true);
      mAdapter.toggleSelection(position);
      if (mMultipleActionView != null) {
        mMultipleActionView.handleSelected(mAdapter.getCount(), mAdapter.getCountSelected());
      }
    } else {
      // For label -1001 a tap does not open the note; it asks whether to restore it.
      if (getmCurLabelId() == -1001) {
        createDeleteItemsTranshCanDialog(mAdapter.getNoteId(position));
      } else {
        TextView createTime = (TextView) view.findViewById(R.id.notepad_time);
        if (createTime == null) {
          return;
        }
        // The note id comes from element 0 of the int array tagged on the time view by the
        // adapter; if the row has no time view, the tap does nothing.
        int[] arges = (int[]) createTime.getTag();
        int noteId = arges[0];
        // Builds the note's content URI, for example CONTENT_URI/42 for note 42.
        Uri noteUri = ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, noteId);
        startPreviewNotePad(noteUri);
      }
    }
  }

  private void createDeleteItemsTranshCanDialog(int noteId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(getString(R.string.restore_notepad_tips_1));
    builder.setMessage(getString(R.string.restore_notepad_tips_2));
    builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte),
        (dialog, which) -> dialog.dismiss());
    // The positive button restores this one note through deleteTranshCanSelectedItems.
    builder.setPositiveButton(mContext.getString(R.string.restore),
        (dialog, which) -> deleteTranshCanSelectedItems(noteId));
    builder.create().show();
  }

  private void deleteTranshCanSelectedItems(int noteId) {
    if (mNotesData != null) {
      // Wraps the single id in its own map with a null pinned flag, leaving mSelectMap unchanged,
      // then cancels that note's delete reminder after the restore.
      final HashMap<String, Boolean> selectedMap = new HashMap<>();
      selectedMap.put(String.valueOf(noteId), null);
      mNotesData.restoreTranshCanNoteData(selectedMap);
      Util.cancelDeleteRemindAlarm(mContext, noteId);
    }
    onClassifyDataChanged();
    getmLabelList();
    notifyDataRecycle(mAdapter);
    if (mMultipleActionView != null) {
      // Multi-select mode is left even though this path starts from a plain tap.
      mMultipleActionView.doCancelMultipleMode();
    }
  }

  private void notifyDataRecycle(NotepadRecycleAdapter adapter) {
    // Null-safe, so it can run after onDestroyView has released the adapter.
    if (adapter != null) {
      Logs.i(TAG, "notifyDataRecycle adapterCount={}", adapter.getCount());
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void startNewNote() {
    final Intent intent = new Intent(mContext, NotePadEditorActivity.class);
    intent.setData(NotePadTable.Notes.CONTENT_URI);
    intent.setAction(Intent.ACTION_INSERT);
    String allString = mContext.getString(R.string.notepad_all);
    String curLabelName = getLabelNameByLabelId();
    // An empty name, or the "all" name (which getLabelNameByLabelId also returns when no label
    // matches), falls back to the unclassified label. So with label id 0 the new note goes to the
    // unclassified label, whose id is then looked up by title, or is 0 if there is none.
    if (TextUtils.isEmpty(curLabelName) || allString.equalsIgnoreCase(curLabelName)) {
      curLabelName = mContext.getString(R.string.notepad_label_unclassified);
    }
    int labelId = getLabelIdByTitle(curLabelName);
    intent.putExtra("current_label_id", labelId);
    intent.putExtra("label_name", curLabelName);
    intent.putExtra("notepad_revert", mIsSingleReverseOpen);
    // If the editor cannot be started, the exception is printed and no note is created.
    try {
      Logs.i(TAG, "startNewNote labelName={}, newNoteLabelId={}, mIsSingleReverseOpen={}",
          curLabelName, labelId, mIsSingleReverseOpen);
      startActivityForResult(intent, 1011);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public boolean canScrollVertically(int direction) {
    // Returns false before the view exists, so the host treats the list as not scrollable.
    return mRecycleView != null && mRecycleView.canScrollVertically(direction);
  }

  private void startPreviewNotePad(Uri uri) {
    final Intent intent = new Intent(mContext, NotePadEditorActivity.class);
    intent.setData(uri);
    intent.setAction(Intent.ACTION_VIEW);
    try {
      Logs.i(TAG, "startPreviewNotePad uri={}", uri);
      // Uses the same request code as startNewNote, so onActivityResult handles both.
      startActivityForResult(intent, 1011);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    Logs.i(TAG, "onCreateContextMenu mSelectMap={}", mSelectMap);
    // Label -1001 gets its own restore/delete menu. Otherwise the pin item switches to the
    // cancel-top title only when the long-pressed note is in mSelectMap with a true flag;
    // Boolean.TRUE.equals also covers a missing or null value.
    if (getmCurLabelId() == -1001) {
      MenuInflater menuInflater = new MenuInflater(mContext);
      menuInflater.inflate(R.menu.notepad_item_long_click_transhcan, menu);
    } else {
      MenuInflater menuInflater = new MenuInflater(mContext);
      menuInflater.inflate(R.menu.notepad_item_long_click, menu);
      MenuItem itemTopNote = menu.findItem(R.id.menu_notepad_item_top);
      if (mSelectMap.containsKey(String.valueOf(mRecycleViewSelectPositionId))
          && Boolean.TRUE.equals(mSelectMap.get(String.valueOf(mRecycleViewSelectPositionId)))) {
        itemTopNote.setTitle(R.string.notepad_cancel_top);
      }
    }
  }

  @Override public boolean onContextItemSelected(MenuItem item) {
    Logs.i(TAG, "onContextItemSelected mRecycleViewSelectPositionId={}",
        mRecycleViewSelectPositionId);
    // Menu items act on mSelectMap, which the long press has already filled.
    switch (item.getItemId()) {
      case R.id.menu_notepad_item_delete: {
        createDeleteItemsDialog();
        break;
      }
      case R.id.menu_notepad_item_restore: {
        restoreDelete();
        break;
      }
      case R.id.menu_notepad_item_top: {
        topSelectedItems();
        break;
      }
      case R.id.menu_notepad_item_move: {
        moveSelectedItems();
        break;
      }
      default:
        break;
    }
    return super.onContextItemSelected(item);
  }

  private void createDeleteItemsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(R.string.notepad_delete);
    String msg = getResources().getString(R.string.notepad_delete_message);
    // Outside action mode the generic message is kept. In action mode, when every row is selected
    // the delete-all message is used; otherwise any count other than 1 uses the counted message.
    // Example: 3 of 5 selected gives the counted message with 3, 5 of 5 gives delete-all, and 1 of
    // 5 keeps the generic text.
    if (mIsActionMode) {
      if (mAdapter.getCount() == mAdapter.getCountSelected()) {
        msg = getResources().getString(R.string.notepad_delete_all_note);
      } else {
        if (mAdapter.getCountSelected() != 1) {
          msg = getResources().getString(R.string.notepad_delete_note, mAdapter.getCountSelected());
        }
      }
    }
    builder.setMessage(msg);
    builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte),
        (dialog, which) -> dialog.dismiss());
    builder.setRecommendButtonTextColor(true);
    builder.setPositiveButton(mContext.getString(R.string.notepad_alert_dialog_delete_zte),
        (dialog, which) -> deleteSelectedItems());
    builder.create().show();
  }

  private void deleteSelectedItems() {
    if (mNotesData != null) {
      // Under label -1001 the selected notes go through deleteTranshCanNoteData; any other label
      // uses deleteNoteData and reschedules each note's alarms.
      if (getmCurLabelId() == -1001) {
        Logs.i(TAG, "deleteSelectedItems TranshCan mSelectMap={}", mSelectMap);
        mNotesData.deleteTranshCanNoteData(mSelectMap);
      } else {
        Logs.i(TAG, "deleteSelectedItems mSelectMap={}", mSelectMap);
        mNotesData.deleteNoteData(mSelectMap);
        Iterator<String> iterator = mSelectMap.keySet().iterator();
        while (iterator.hasNext()) {
          String noteId = iterator.next();
          // Each note's reminder alarm is cancelled, and a delete reminder alarm is set at a fixed
          // offset from now.
          Util.cancelRemindAlarm(mContext.getApplicationContext(),
              Integer.parseInt(noteId));
          // The literal exceeds the int range, so the L suffix keeps the addition in long
          // arithmetic.
          long timestamp = System.currentTimeMillis() + 2592000100L;
          Util.setDeleteNoteRemindAlarm(mContext, timestamp, Integer.parseInt(noteId));
        }
      }
      notifyDataRecycle(mAdapter);
    }
    // The host is notified even when mNotesData is null, and multi-select mode is always left
    // afterwards.
    onClassifyDataChanged();
    if (mMultipleActionView != null) {
      mMultipleActionView.doCancelMultipleMode();
    }
  }

  private void topSelectedItems() {
    Logs.i(TAG, "topSelectedItems mSelectMap={}", mSelectMap);
    if (mNotesData != null) {
      // Pins everything unless all selected notes are already pinned. Example: two notes selected,
      // one of them pinned, gives mIsTop false, so both get pinned; if both were pinned, both are
      // unpinned.
      mNotesData.updateNoteDataForTop(mSelectMap, !mIsTop);
    }
    notifyDataRecycle(mAdapter);
    if (mMultipleActionView != null) {
      mMultipleActionView.doCancelMultipleMode();
    }
  }

  private void moveSelectedItems() {
    // Ends as the label id shared by all selected notes, or -1 when they differ. Example: notes on
    // labels 3 and 3 give 3; notes on labels 3 and 4 give -1.
    int disEnabledLabelId = -1;
    int labelId = -1;
    final Iterator<Integer> iterator = mAdapter.getSelection().iterator();
    while (iterator.hasNext()) {
      int position = iterator.next();
      int noteId = mAdapter.getNoteId(position);
      if (noteId == -1) {
        Logs.w(TAG, "moveSelectedItems error position={}, itemCount={}", position,
            mAdapter.getItemCount());
        continue;
      }
      // The label id is read from the extra_1 column at the cursor row that getNoteId just
      // visited.
      labelId = mAdapter.getCursor().getInt(mAdapter.getCursor()
          .getColumnIndex("extra_1"));
      // Selected notes belong to different labels: no label is disabled
      if (disEnabledLabelId != -1 && disEnabledLabelId != labelId) {
        disEnabledLabelId = -1;
        break;
      }
      disEnabledLabelId = labelId;
    }

    // Offers every label except 0 and -1001, followed by an appended "create" entry, which gets no
    // id.
    ArrayList<NotesLabelData> labelArrayList = getmLabelListWithoutClassifyAll();
    NotesLabelData createClassifyItem = new NotesLabelData();
    createClassifyItem.setmTitle(getString(R.string.create_classify));
    labelArrayList.add(createClassifyItem);
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    MoveListAdapter listAdapter = new MoveListAdapter(mContext, labelArrayList);
    // The shared label id, or -1, is handed to the adapter, which decides which entries are
    // enabled.
    listAdapter.setDisEnabledPosition(disEnabledLabelId);
    builder.setAdapter(listAdapter, (dialog, which) -> {
      // Taps on disabled entries are ignored. The last index is the appended entry, so it opens
      // label creation instead of moving the notes.
      if (listAdapter.isEnabled(which)) {
        if (which >= labelArrayList.size() - 1) {
          dialog.dismiss();
          createLabel();
        } else {
          int targetLabelId = labelArrayList.get(which).getmId();
          Logs.i(TAG, "moveSelectedItems mSelectMap={}, labelId={}", mSelectMap, targetLabelId);
          // Moves every note in mSelectMap to the tapped label, then refreshes, leaves
          // multi-select and notifies the host.
          mNotesData.updateNotesDataForBelongToLabel(mSelectMap, targetLabelId);
          notifyDataRecycle(mAdapter);
          if (mMultipleActionView != null) {
            mMultipleActionView.doCancelMultipleMode();
          }
          onClassifyDataChanged();
          dialog.dismiss();
        }
      }
    });
    builder.setTitle(R.string.notepad_label_move_title);
    builder.setNegativeButton(R.string.notepad_alert_dialog_cancel,
        ((dialog, which) -> dialog.dismiss()));
    builder.show();
  }

  private void createLabel() {
    NotePadLabelNameInputDialog.OnFinishFileNameInputListener listener = ((name, type) -> {
      try {
        // A new label with a positive id receives the notes currently in mSelectMap, which is
        // empty when creation starts outside a selection. Any exception from insertion or the
        // update is printed and swallowed.
        int labelId = mNotesData.insertNoteLabel(name, type);
        Logs.d(TAG, "createLabel Succeeded : labelId={}", labelId);
        if (labelId > 0) {
          updateNotesLabel(labelId);
          onClassifyDataChanged();
          getmLabelList();
          notifyDataRecycle(mAdapter);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    NotePadLabelNameInputDialog dialog =
        new NotePadLabelNameInputDialog(mContext, mContext.getString(R.string.create_classify),
            listener, mNotesData.getNotesLabelList(false));
    dialog.show();
  }

  private void updateNotesLabel(int labelId) {
    // Also ends multi-select mode, since the moved notes were the selection.
    mNotesData.updateNotesDataForBelongToLabel(mSelectMap, labelId);
    if (mMultipleActionView != null) {
      mMultipleActionView.doCancelMultipleMode();
    }
  }

  private void restoreDelete() {
    Logs.i(TAG, "restoreDelete mSelectMap={}", mSelectMap);
    if (mNotesData != null) {
      // Each selected note's delete reminder is cancelled before the notes are restored.
      Iterator<String> iterator = mSelectMap.keySet().iterator();
      while (iterator.hasNext()) {
        Util.cancelDeleteRemindAlarm(mContext, Integer.parseInt(iterator.next()));
      }
      mNotesData.restoreTranshCanNoteData(mSelectMap);
    }
    onClassifyDataChanged();
    getmLabelList();
    notifyDataRecycle(mAdapter);
    if (mMultipleActionView != null) {
      mMultipleActionView.doCancelMultipleMode();
    }
  }

  @NonNull @Override public List<ActionMenuItem> getActionMenuRes() {
    ArrayList<ActionMenuItem> actionMenuItems = new ArrayList<>();
    // The returned order is the order of the action menu items: restore and delete for label
    // -1001, and pin, move and delete for every other label.
    if (getmCurLabelId() == -1001) {
      actionMenuItems.add(new ActionMenuItem(ACTION_MENU_ITEM_RESTORE_ID, getString(R.string.restore)
          , com.talletia.extres.R.drawable.replay));
      actionMenuItems.add(
          new ActionMenuItem(ACTION_MENU_ITEM_TRANSHCAN_DELETE_ID, getString(R.string.notepad_delete)
              , com.talletia.extres.R.drawable.delete));
    } else {
      actionMenuItems.add(
          new ActionMenuItem(ACTION_MENU_ITEM_PIN_ID, getString(R.string.notepad_top),
              com.talletia.extres.R.drawable.publish));
      actionMenuItems.add(
          new ActionMenuItem(ACTION_MENU_ITEM_MOVE_ID, getString(R.string.notepad_label_move),
              com.talletia.extres.R.drawable.export_local));
      actionMenuItems.add(
          new ActionMenuItem(ACTION_MENU_ITEM_DELETE_ID, getString(R.string.notepad_delete),
              com.talletia.extres.R.drawable.delete));
    }
    return actionMenuItems;
  }

  @Override public void onActionMenuItemClick(ActionMenuItem item) {
    Logs.i(TAG, "onActionMenuItemClick menuTitle={}", item.menuTitle);
    switch (item.id) {
      case ACTION_MENU_ITEM_DELETE_ID:
      // Both delete ids open the same dialog; deleteSelectedItems then picks the delete call from
      // the current label id.
      case ACTION_MENU_ITEM_TRANSHCAN_DELETE_ID: {
        createDeleteItemsDialog();
        break;
      }
      case ACTION_MENU_ITEM_PIN_ID: {
        topSelectedItems();
        break;
      }
      case ACTION_MENU_ITEM_MOVE_ID: {
        moveSelectedItems();
        break;
      }
      case ACTION_MENU_ITEM_RESTORE_ID: {
        restoreDelete();
        break;
      }
      default:
        break;
    }
  }

  @Override public void onSelectAllItem(boolean isSelectAll) {
    if (isSelectAll) {
      selectAll();
    } else {
      selectNone();
    }
  }

  @Override public boolean onMultiMode() {
    // Entering multi-select clears both the map and the adapter selection, so no earlier selection
    // carries over. It always returns true.
    updateOptionsMenu(true);
    // clear all selection
    mSelectMap.clear();
    if (mAdapter != null) {
      mAdapter.clearSelected();
    }
    return true;
  }

  @Override public void onCancelMultiMode() {
    // Leaving multi-select also clears the map, so later single-note actions do not see stale ids.
    updateOptionsMenu(false);
    // clear all selection
    mSelectMap.clear();
    if (mAdapter != null) {
      mAdapter.deselectAll();
    }
  }

  private void selectNone() {
    mSelectMap.clear();
    mAdapter.deselectAll();
    if (mMultipleActionView != null) {
      mMultipleActionView.handleSelected(mAdapter.getCount(), mAdapter.getCountSelected());
    }
    // With nothing selected the pin item goes back to its plain pin title and icon.
    mIsTop = false;
    updateActionModeMenu(true);
  }

  private void selectAll() {
    // Each row's pinned flag is read after getNoteId(i) has visited that row; ids already in the
    // map keep their existing flag.
    for (int i = 0; i < mAdapter.getCount(); i++) {
      int noteId = mAdapter.getNoteId(i);
      Cursor cursor = mAdapter.getCursor();
      boolean isTop = cursor.getInt(cursor.getColumnIndex("top")) != 0;
      if (!mSelectMap.containsKey(String.valueOf(noteId))) {
        mSelectMap.put(String.valueOf(noteId), isTop);
      }
    }
    mAdapter.selectAll();
    if (mMultipleActionView != null) {
      mMultipleActionView.handleSelected(mAdapter.getCount(), mAdapter.getCountSelected());
    }
    mIsTop = getNoteTop(mSelectMap);
    updateActionModeMenu(true);
  }

  private boolean getNoteTop(HashMap<String, Boolean> selectMap) {
    // True only for a non-empty map with no false value. Example: {1:true, 2:true} gives true,
    // {1:true, 2:false} gives false, and an empty map gives false. A null value counts as neither
    // true nor false.
    return !selectMap.containsValue(false) && selectMap.containsValue(true);
  }

  private void updateOptionsMenu(boolean actionMode) {
    mIsActionMode = actionMode;
    // Needs initData to have run, because mAdapter and mDragSelectTouchListener are used here
    // without null checks.
    mAdapter.setIsActionMode(mIsActionMode);
    mDragSelectTouchListener.setActionMode(mIsActionMode);
    updateActionModeMenu(actionMode);
  }

  private void updateActionModeMenu(boolean actionMode) {
    // A false argument changes nothing. Under label -1001 the pin item is not updated, because
    // that label's action menu has no pin item.
    if (actionMode) {
      if (mMultipleActionView != null && getmCurLabelId() != -1001) {
        mMultipleActionView.doUpdateActionMenu(
            new ActionMenuItem(ACTION_MENU_ITEM_PIN_ID,
                getString(mIsTop ? R.string.notepad_cancel_top : R.string.notepad_top),
                mIsTop ? com.talletia.extres.R.drawable.file_download_done
                    : com.talletia.extres.R.drawable.publish));
      }
    }
  }

  @Override public void onClassifyChanged(NotesLabelData classify) {
    Logs.i(TAG, "onClassifyChanged classify={}", classify);
    mReYunUtils.trackCustomEvent("notepad_list_label_click");
    // getSelection below reads the id again through getmCurLabelId, so a current classify from
    // ClassifyView takes precedence over the id just stored.
    mCurLabelId = classify.getmId();
    // update data
    updateNotesList(getSelection(), mIsSingleReverseOpen);
    if (mAdapter != null) {
      mAdapter.setCurLabelId(mCurLabelId);
    }
  }

  private void updateNotesList(String selection, boolean isSingleReverse) {
    Logs.i(TAG, "updateNotesList selection={}", selection);
    CursorLoader cursorLoader =
        (CursorLoader) LoaderManager.getInstance(this).<Cursor>getLoader(NOTEPAD_LOADER);
    // Does nothing if the loader has not been created yet.
    if (cursorLoader != null) {
      cursorLoader.setSelection(selection);
      String[] args = null;
      // Arguments are set to null when the selection text contains "_id in"; otherwise they come
      // from getSelectionArgs.
      if (!selection.contains("_id in")) {
        args = getSelectionArgs();
      }
      cursorLoader.setSelectionArgs(args);
      cursorLoader.setSortOrder(sortType == SORT_TYPE_CREATE
          ? "top DESC, created DESC"
          : "top DESC, modified DESC");
      // forceLoad starts a new query even if the loader has already delivered data; its result
      // arrives in onLoadFinished.
      cursorLoader.forceLoad();
    }
  }

  private String getSelection() {
    // Mirrors getSelectionArgs branch for branch, so a selection and its arguments always come
    // from the same type.
    if (getmCurLabelId() == 0) {
      return mNotesData.getSelectionByType(0, 0);
    } else if (getmCurLabelId() == -1001) {
      return mNotesData.getSelectionByType(6, getmCurLabelId());
    } else {
      return mNotesData.getSelectionByType(5, getmCurLabelId());
    }
  }

  private ArrayList<NotesLabelData> getmLabelList() {
    mLabelList.clear();
    // Both calls go to the host, and a null result leaves the list empty.
    if (mClassifyView != null && mClassifyView.getAllClassifyData() != null) {
      mLabelList.addAll(mClassifyView.getAllClassifyData());
    }
    return mLabelList;
  }

  private ArrayList<NotesLabelData> getmLabelListWithoutClassifyAll() {
    final ArrayList<NotesLabelData> labelListWithoutClassifyAll = new ArrayList<>();
    for (NotesLabelData data : getmLabelList()) {
      // Ids 0 and -1001 are not offered as move targets.
      if (data.getmId() != 0 && data.getmId() != -1001) {
        labelListWithoutClassifyAll.add(data);
      }
    }
    return labelListWithoutClassifyAll;
  }

  private int getmCurLabelId() {
    // The host's current classify wins and is cached; without it, the last stored id is used,
    // which starts at 0.
    if (mClassifyView != null && mClassifyView.getCurrentClassify() != null) {
      mCurLabelId = mClassifyView.getCurrentClassify().getmId();
    }
    return mCurLabelId;
  }

  private NotesLabelData getLabelByTitle(String title) {
    for (NotesLabelData label : getmLabelList()) {
      // Case-insensitive, returning the first match, or null when no title matches.
      if (label.getmTitle() != null && label.getmTitle().equalsIgnoreCase(title)) {
        return label;
      }
    }
    return null;
  }

  private String getLabelNameByLabelId() {
    for (NotesLabelData label : getmLabelList()) {
      // Returns the title of the first label with the current id, or the "all" string when none
      // matches.
      if (label.getmId() == getmCurLabelId()) {
        return label.getmTitle();
      }
    }
    return mContext.getString(R.string.notepad_all);
  }

  private int getLabelIdByTitle(String title) {
    for (NotesLabelData label : getmLabelList()) {
      // Case-insensitive first match; 0 when no title matches.
      if (label.getmTitle() != null && label.getmTitle().equalsIgnoreCase(title)) {
        return label.getmId();
      }
    }
    return 0;
  }

  private boolean checkIsLabelExist(String title) {
    for (NotesLabelData label : getmLabelList()) {
      // Unlike the lookups above, this compares titles case-sensitively and skips labels with id 0
      // or -1.
      if (label.getmId() != 0 && label.getmId() != -1 && label.getmTitle() != null && label.getmTitle()
          .equals(title)) {
        return true;
      }
    }
    return false;
  }

  @Override public void doSortByAction() {
    DialogUtils.showSingleChoiceAlertDialog(mContext, R.string.notepad_menu_main_shortby,
        R.array.array_sort_type, sortType, (dialog, which) -> {
          // Choice 0 means created time and choice 1 means modified time. The order is persisted
          // and the list reloaded only when the choice differs from the current order; the dialog
          // is dismissed in every case.
          if (which == 0 && sortType != SORT_TYPE_CREATE) {
            sortType = SORT_TYPE_CREATE;
            mSharePreference.edit().putInt(SORT_TYPE, sortType).apply();
            updateListDoSort();
          } else if (which == 1 && sortType != SORT_TYPE_MODIFY) {
            sortType = SORT_TYPE_MODIFY;
            mSharePreference.edit().putInt(SORT_TYPE, sortType).apply();
            updateListDoSort();
          }
          dialog.dismiss();
        });
  }

  private void updateListDoSort() {
    CursorLoader cursorLoader =
        (CursorLoader) LoaderManager.getInstance(this).<Cursor>getLoader(NOTEPAD_LOADER);
    if (cursorLoader != null) {
      // Unlike updateNotesList, this always sets the arguments from getSelectionArgs.
      cursorLoader.setSelection(getSelection());
      cursorLoader.setSelectionArgs(getSelectionArgs());
      cursorLoader.setSortOrder(sortType == SORT_TYPE_CREATE
          ? "top DESC, created DESC"
          : "top DESC, modified DESC");
      cursorLoader.forceLoad();
    }
  }

  @Override public void doRefresh() {
    // Nothing to do here; the list is reloaded in onResume()
  }

  @Override public void createNewClassify() {
    createLabel();
  }

  @Override public void setClassifyDataChangedListener(
      ClassifyDataChangedListener classifyDataChangedListener) {
    this.classifyDataChangedListener = classifyDataChangedListener;
  }

  public void onClassifyDataChanged() {
    // Does nothing until the host has set a listener.
    if (classifyDataChangedListener != null) {
      classifyDataChangedListener.onClassifyDataChanged();
    }
  }

  public void handleTimeObserverOnChange() {
    // Skipped after onDestroyView has nulled the adapter. Otherwise the list is redrawn and the
    // widget updated, so that times are shown in the current 12/24-hour format.
    if (mAdapter != null) {
      notifyDataRecycle(mAdapter);
      Util.updateWidget(mContext);
    }
  }
}
