/*
 * Runs a search screen over either notes or to-do items, picked by the intent's "searchType"
 * extra, with an optional "curLabelId" that scopes the note search. Each change in the search bar
 * hands the query to a two-thread pool, which loads the candidate rows through NotesData, matches
 * titles and text content, and builds an "_id in(...)" selection. Back on the UI thread that
 * result is dropped unless its query is still the current one; otherwise it becomes the selection
 * of the screen's single CursorLoader, which is then reloaded. onLoadFinished either hands the
 * cursor to the note adapter or regroups the to-do rows into open and completed lists. Tapping a
 * result opens the note editor, offers a restore dialog, or opens a to-do edit dialog whose check
 * changes are saved back through NotesData.
 */
package cn.dradaria.notepad;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.adapter.NotepadRecycleAdapter;
import cn.dradaria.notepad.engine.statistic.NotePadReportUtils;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.todo.CreateOrEditTodoDialog;
import cn.dradaria.notepad.todo.adapter.TodoRecyclerAdapter;
import cn.dradaria.notepad.todo.bean.BaseTodoListItemBean;
import cn.dradaria.notepad.todo.bean.CategoryItem;
import cn.dradaria.notepad.todo.bean.CompleteTodoItem;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesData.NOTES_DATA;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.SearchViewZTE;
import com.talletia.mifavor.widget.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own loader callback and its own to-do operate listener. Only one of the two
 * adapters is ever built, chosen by mSearchType, and every branch that touches an adapter tests
 * the type first so the unbuilt one is never dereferenced.
 */
public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
    TodoRecyclerAdapter.TodoAdapterOperateListener {
    private static final String TAG = "SearchActivity";
    /**
     * Loader ids for the two modes. initLoader, getLoader, destroyLoader and onLoadFinished must
     * all derive the same id from mSearchType, or reloads would hit a missing loader and results
     * would be ignored.
     */
    private static final int SEARCH_LOADER_NOTEPAD = 20;
    private static final int SEARCH_LOADER_TODO = 30;
    /**
     * Values of the "searchType" extra. A missing extra reads as 0, which is SEARCH_TYPE_NOTE.
     */
    public static final int SEARCH_TYPE_NOTE = 0;
    public static final int SEARCH_TYPE_REMIND = 1;

    private TextView mSearchEmptyText;
    private String mResource;
    private boolean mIsRemind;

    /**
     * Lint annotation that limits the type parameter of the two launch helpers to the two
     * search-type constants.
     */
    @IntDef({SEARCH_TYPE_NOTE, SEARCH_TYPE_REMIND})
    public @interface SearchType {}
    private int mSearchType;
    private Context mContext;
    private NotesData mNotesData;

    private SearchViewZTE mSearchLayout;
    private TodoRecyclerAdapter todoRecyclerAdapter;

    private View mSearchMask;
    private NotepadRecycleAdapter mAdapter;
    /**
     * Maps a matched note id to the text content that matched, so the note adapter can highlight
     * it. Each finished note scan replaces the whole map rather than merging into it.
     */
    private Map<Integer, SpannableStringBuilder> querySpannableMap = new HashMap<>();
    private RecyclerView mRecycleView;
    private InputMethodManager mInputMethodManager;
    /**
     * Holds the live query. It is set to "" rather than null whenever it is cleared, so
     * TextUtils.isEmpty and equals checks on it stay null-free.
     */
    private volatile String mQueryText = "";
    /**
     * Label list passed into the note adapter. It is loaded in onCreate before initData builds
     * that adapter.
     */
    private ArrayList<NotesLabelData> mLabelList = new ArrayList<NotesLabelData>();
    /**
     * Reusable buffer for rebuilt to-do entries. getNoteContentsData clears and refills this same
     * list and returns it, and updateNoteData then stores it as the new note's contents.
     */
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData =
            new LinkedList<ContentsData.CONTENTS_DATA>();
    /**
     * Read once in onCreate. It chooses ascending sort in the initial loader query and puts the
     * note adapter into reverse mode.
     */
    private boolean mIsSingleReverseOpen;
    private ExecutorService mExecutor;
    /**
     * Label that scopes note searches. 0 (the default when the extra is absent) and -1001 get
     * their own selection types in getSelection; any other value is passed through as a label id.
     */
    private int mCurLabelId;
    private LinearLayout mSearchEmptyLayout;
    /**
     * Created lazily and reused; its dismiss listener sets this field back to null, so the next
     * tap builds a fresh dialog.
     */
    private CreateOrEditTodoDialog mCreateOrEditTodoDialog;

    /**
     * The id of the last to-do written back. The -1 default is the value that makes updateNote
     * skip the database update.
     */
    private int mNoteId = -1;
    /**
     * Reminder time used only when mIsRemind is set; it is read in updateNoteData.
     */
    private long mRemindTime = 0;

    private NotePadReportUtils mReYunUtils;
    /**
     * handleData rebuilds all three lists on each load. mAllTodoList is the display order (open
     * items, then an optional header, then completed items), and click positions index into it
     * directly.
     */
    private List<BaseTodoListItemBean> mAllTodoList = new ArrayList<>();
    private List<BaseTodoListItemBean> mCompleteTodoList = new ArrayList<>();
    private List<BaseTodoListItemBean> mUnTodoList = new ArrayList<>();

    /**
     * The order matters: the label list must exist before initData builds the note adapter, and
     * initActionBar must inflate mSearchLayout before initData attaches the query listener to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mNotesData = new NotesData(mContext);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mIsSingleReverseOpen = Util.isSingleReverseOpen(mContext);

        // Two threads let a newer search start while an older one is still scanning. Only a scan
        // whose query is still current sets the loader's selection.
        mExecutor = Executors.newFixedThreadPool(2);
        mReYunUtils = NotePadReportUtils.getInstance();
        SysApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_search);
        // Both extras fall back to 0, so startSearchActivity (which sends no label) searches with
        // label 0.
        mSearchType = getIntent().getIntExtra("searchType", 0);
        mCurLabelId = getIntent().getIntExtra("curLabelId", 0);

        mLabelList = mNotesData.getNotesLabelList(true);
        Logs.i(TAG, "onCreate: mSearchType={}, mCurLabelId={}", mSearchType, mCurLabelId);
        initActionBar();
        initData();
    }

    /**
     * Puts an inflated search view into the action bar as a full-width custom view and expands it
     * immediately, so the field is editable on open. The hint text depends on whether notes or
     * to-dos are searched.
     */
    public void initActionBar() {
        mSearchLayout = (SearchViewZTE) getLayoutInflater().inflate(R.layout.layout_search_bar, null);
        mActionBar.setCustomView(mSearchLayout, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mSearchLayout.onActionViewExpanded();
        mSearchLayout.setQueryHint(getString(mSearchType == SEARCH_TYPE_NOTE ? R.string.notepad_search_hint_notepad
                : R.string.notepad_search_hint_todo));
        // A 50 ms fade from transparent to opaque for the search bar as it appears.
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(50);
        set.addAnimation(alphaAnimation);
        mSearchLayout.setAnimation(set);
    }

    /**
     * When returning with results on screen, the search field gives up focus so the list is not
     * covered by input. The type check comes before each adapter call because only that mode's
     * adapter exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mInputMethodManager.isActive() && ((mSearchType == SEARCH_TYPE_REMIND && todoRecyclerAdapter.getItemCount() > 0) ||
                (mSearchType == SEARCH_TYPE_NOTE && mAdapter.getCount() > 0))) {
            mSearchLayout.clearFocus();
        }
    }

    /**
     * Hides the title once the app bar has scrolled more than 350 px up (offset below -350), and
     * shows it fully otherwise. Both selected-mode branches set the same alpha.
     */
    @Override
    public void initView() {
        mAppBarLy.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset)-> {
            if (verticalOffset < -350) {
                updateTitleAlpha(0);
            } else {
                if (isSelectedMode()) {
                    updateTitleAlpha(1);
                } else {
                    updateTitleAlpha(1);
                }
            }
        });
    }

    /**
     * Builds the adapter for the current mode, wires the query listener, starts the loader, and
     * adds the list decoration, scroll listener and touch listener. The loader is started after
     * the adapters exist because onLoadFinished writes into them.
     */
    private void initData() {
        mReYunUtils.trackCustomEvent("notepad_list_search");
        mRecycleView = findViewById(R.id.search_recycleview);
        mSearchMask = findViewById(R.id.search_mask);
        findViewById(com.talletia.extres.R.id.common_nodata_txt_top).setVisibility(View.GONE);
        mSearchEmptyLayout = findViewById(R.id.search_empty_layout);
        mSearchEmptyText = findViewById(com.talletia.extres.R.id.common_nodata_txt_bottom);
        // In note mode the adapter starts with no cursor and receives one in onLoadFinished. It
        // shares querySpannableMap by reference until a finished search swaps in a new map.
        if (mSearchType == SEARCH_TYPE_NOTE) {
            mAdapter = new NotepadRecycleAdapter(mContext, null, new String[]{},
                    new int[]{}, null, getmLabelList());
            mAdapter.setIsActionMode(false);
            mAdapter.setIsSearchMode(true);
            mAdapter.setQuerySpannableMap(querySpannableMap);
            mAdapter.setSearchText(getSearchText());

            mAdapter.setIsRevertMode(mIsSingleReverseOpen);
            mAdapter.setCurLabelId(getmCurLabelId());
            mRecycleView.setAdapter(mAdapter);
            mAdapter.setListener(new NotepadRecycleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SearchActivity.this.onItemClick(view, position);
                }

                @Override
                public void refreshLabel() {
                    mNotesData.getNotesLabelList(true);
                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });
        } else if (mSearchType == SEARCH_TYPE_REMIND) {
            // In to-do mode the list is filled in handleData, not through a cursor.
            todoRecyclerAdapter = new TodoRecyclerAdapter(mContext, this, mRecycleView);
            todoRecyclerAdapter.setIsSearchMode(true);
            todoRecyclerAdapter.setSearchText(getSearchText());

            todoRecyclerAdapter.setOnItemClickListener(new TodoRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes mAllTodoList, which handleData builds in the same order
                    // it passes to the adapter, so the header row and the completed rows keep
                    // their positions.
                    BaseTodoListItemBean itemBean = mAllTodoList.get(position);
                    startEditTodoDialog(itemBean);
                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });
            mRecycleView.setAdapter(todoRecyclerAdapter);
        }
        mSearchLayout.setOnQueryTextListener(new SearchViewZTE.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Logs.d(TAG, "onQueryTextSubmit: " + query);
                // Submit and each text change both store the query and start a new scan. A later
                // scan overrides an earlier one through the staleness check in its UI callback.
                mQueryText = query;
                startSearch();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logs.i(TAG, "onQueryTextChange: ");
                Logs.d(TAG, "onQueryTextChange: " + newText);
                // An empty or null text is stored as "", which sends startSearch into its reset
                // branch.
                if (TextUtils.isEmpty(newText)) {
                    mQueryText = "";
                } else {
                    mQueryText = newText;
                }
                startSearch();
                return true;
            }
        });
        // onCreateLoader ignores the id and always queries the notes table, so one loader serves
        // both modes, with the mode-specific filter applied later through setSelection.
        LoaderManager.getInstance(this).initLoader(mSearchType == SEARCH_TYPE_NOTE ? SEARCH_LOADER_NOTEPAD : SEARCH_LOADER_TODO, null,
                this);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
        // Adds a 9 dp gap above every row except the first (adapter position 0).
        mRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position > 0) {
                    outRect.top = Utils.dpToPx(mContext, 9);
                }
            }
        });

        // Hides the keyboard as soon as a drag starts, but only while there are results to look
        // at.
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 屏幕停止滚动，即触摸事件结束
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 屏幕正在滑动，即触摸事件开始
                        if (mInputMethodManager.isActive() && ((mSearchType == SEARCH_TYPE_REMIND && todoRecyclerAdapter.getItemCount() > 0) ||
                                (mSearchType == SEARCH_TYPE_NOTE && mAdapter.getCount() > 0))) {
                            mInputMethodManager.hideSoftInputFromWindow(
                                    mSearchLayout.getWindowToken(), 0);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 手指抬起，屏幕自动滑动状态
                        break;
                    default:
                        break;
                }
            }

        });
        // Same keyboard hiding on any touch that reaches the list. Returning false never
        // intercepts, so rows still get their clicks and the list still scrolls.
        mRecycleView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                if (mInputMethodManager.isActive() && ((mSearchType == SEARCH_TYPE_REMIND && todoRecyclerAdapter.getItemCount() > 0) ||
                        (mSearchType == SEARCH_TYPE_NOTE && mAdapter.getCount() > 0))) {
                    mInputMethodManager.hideSoftInputFromWindow(
                            mSearchLayout.getWindowToken(), 0);
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * A non-empty query is copied into a final local and scanned on the pool, so the worker and
     * its UI callback compare against the query it started with. An empty query resets the loader
     * on the spot.
     */
    private void startSearch() {
        if (!TextUtils.isEmpty(getSearchText())) {

            final String query = getSearchText();
            if (mSearchType == SEARCH_TYPE_NOTE) {
                mExecutor.execute(() -> searchNote(query));
            } else if (mSearchType == SEARCH_TYPE_REMIND) {
                mExecutor.execute(() -> searchTodo(query));
            }
        } else {
            // Clearing the adapter's search text drops the highlighting before the unfiltered list
            // comes back.
            if (mSearchType == SEARCH_TYPE_NOTE) {
                mAdapter.setSearchText(getSearchText());
            }
            // Restores the starting selection with its two "-1" arguments and a descending sort.
            // forceLoad is needed because changing the selection alone does not reload the loader.
            CursorLoader currentLoader = (CursorLoader) LoaderManager.getInstance(this).<Cursor>getLoader(
                    mSearchType == SEARCH_TYPE_NOTE ? SEARCH_LOADER_NOTEPAD : SEARCH_LOADER_TODO);
            if (currentLoader != null) {
                currentLoader.setSelection("deleted = ? AND attachment = ? ");
                currentLoader.setSelectionArgs(new String[]{"-1", "-1"});
                currentLoader.setSortOrder("top DESC, modified DESC");
                currentLoader.forceLoad();
            }
        }
    }

    /**
     * Inside the -1001 label a tap offers a restore dialog instead of opening the note. In other
     * labels the note id comes from the int[] tag on the row's time view, whose first element is
     * the id.
     */
    private void onItemClick(View view, int position) {
        // -1001 is the recycle bin label
        if (getmCurLabelId() == -1001) {
            // The keyboard is hidden before the dialog so it does not stay over it.
            int noteId = mAdapter.getNoteId(position);
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(mSearchLayout.getWindowToken(), 0);
            }
            createDeleteItemsTranshCanDialog(noteId);
        } else {
            // Rows without a time view are ignored, since they carry no id tag to read.
            TextView timetext = (TextView) view.findViewById(R.id.notepad_time);
            if (timetext == null) {
                return;
            }
            int[] positionData = (int[]) timetext.getTag();
            int id = positionData[0];
            Uri uri = ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, id);
            startPreviewNotePad(uri);
            Logs.i(TAG, "onItemClick: " + uri);
        }
    }

    /**
     * Cancel only dismisses; the restore button hands the note id to deleteTranshCanSelectedItems.
     */
    private void createDeleteItemsTranshCanDialog(int noteId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);
        builder.setTitle(getString(R.string.restore_notepad_tips_1));
        builder.setMessage(getString(R.string.restore_notepad_tips_2));
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte),
                (dialog, which)-> {
                    dialog.dismiss();
                });
        builder.setPositiveButton(mContext.getString(R.string.restore),
                (dialog, which)-> {
                    deleteTranshCanSelectedItems(noteId);
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Restores one note by passing NotesData a map keyed by the id string, then cancels that
     * note's pending delete alarm.
     */
    private void deleteTranshCanSelectedItems(int noteId) {
        if (mNotesData != null) {
            HashMap<String, Boolean> noteMapTrash = new HashMap<String, Boolean>();
            // Only the key is used to name the note here; its value is left null.
            noteMapTrash.put(String.valueOf(noteId), null);
            mNotesData.restoreTranshCanNoteData(noteMapTrash);
            Util.cancelDeleteRemindAlarm(mContext, noteId);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The results are selected by id, so the search runs again to drop the restored note.
        startSearch();

    }

    /**
     * Opens the note in the editor with ACTION_VIEW on its content URI. The current query is
     * passed as "notepad_query_text" only when it is non-empty.
     */
    private void startPreviewNotePad(Uri uri) {
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mSearchLayout.getWindowToken(), 0);
        }
        Intent intent = new Intent(this, NotePadEditorActivity.class);
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(getSearchText())) {
            intent.putExtra("notepad_query_text", getSearchText());
        }
        // If the editor cannot be started, the exception's stack trace is printed and the search
        // screen stays open.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTitleAlpha(float alpha) {
        if (mPrimaryTitle != null) {
            mPrimaryTitle.setAlpha(alpha);
        }
    }

    /**
     * Up navigation goes through onBackPressed so it gets the same keyboard and query cleanup.
     * Returning true for every item marks all menu selections as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logs.i(TAG, "onOptionsItemSelected: " + (item.getItemId() == android.R.id.home));
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * isSelectedMode always returns false in this class, so the early return is never taken.
     */
    @Override
    public void onBackPressed() {
        Logs.i(TAG, "onBackPressed: ");
        if (isSelectedMode()) {
            return;
        }
        mInputMethodManager.hideSoftInputFromWindow(mSearchLayout.getWindowToken(), 0);
        // Clearing mQueryText before the activity finishes means onDestroy saves an empty search
        // string when the user leaves with back or up.
        if (!TextUtils.isEmpty(mQueryText)) {
            mQueryText = "";
            mSearchLayout.setQuery(null, true);
        }
        super.onBackPressed();
    }

    /**
     * Saves the current query to the application object, then tears down the loader, the adapter's
     * cursor and the thread pool.
     */
    @Override
    protected void onDestroy() {
        Logs.i(TAG, "onDestroy: ");
        SysApplication.getInstance().removeActivity(SearchActivity.this);
        SysApplication.getInstance().setSearchString(getSearchText());

        LoaderManager.getInstance(this).destroyLoader(mSearchType == SEARCH_TYPE_NOTE ? SEARCH_LOADER_NOTEPAD :
                SEARCH_LOADER_TODO);
        // Setting mAdapter to null is why the note search callback checks it before use.
        if (mAdapter != null) {
            if (mAdapter.getCursor() != null) {
                mAdapter.getCursor().close();
            }
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        // shutdown lets queued scans finish but accepts no new ones; any scan still running can
        // still post its UI callback.
        mExecutor.shutdown();
        super.onDestroy();
        querySpannableMap.clear();
        mQueryText = "";
    }

    /**
     * Applies a new selection to the active loader and reloads it. Every caller here passes
     * reverse as false, giving the "top DESC, modified DESC" order.
     */
    private void updateNotesList(String selectionSql, boolean reverse) {
        CursorLoader currentLoader = (CursorLoader) LoaderManager.getInstance(this).<Cursor>getLoader(
                mSearchType == SEARCH_TYPE_NOTE ? SEARCH_LOADER_NOTEPAD : SEARCH_LOADER_TODO);
        if (currentLoader != null) {
            currentLoader.setSelection(selectionSql);
            // An "_id in(3,7)" selection carries its ids inline and has no placeholders, so it
            // gets null args. Any other selection is the label or to-do filter and needs the args
            // that match it.
            currentLoader.setSelectionArgs(selectionSql.contains("_id in") ? null : (mSearchType ==
                    SEARCH_TYPE_NOTE ? getSelectionArgs() : getSelectionArgsTodo()));
            currentLoader.setSortOrder(reverse ? "top ASC, modified ASC" :
                    "top DESC, modified DESC");
            currentLoader.forceLoad();
        }
    }

    /**
     * Runs on a pool thread. It fetches the notes in the current label scope, keeps those whose
     * text content or title contains the query, and posts an id-list selection to the UI thread.
     */
    private void searchNote(String query) {
        Logs.i(TAG, "searchNote: " + 111);
        // The scan covers the same label scope that getSelection gives the loader, so results
        // never include notes outside that label.
        ArrayList<NOTES_DATA> searchNoteResult = mNotesData.getNotesData(getSelection(), false);
        Map<Integer, SpannableStringBuilder> map = new HashMap<>();
        if (searchNoteResult != null && searchNoteResult.size() > 0) {
            StringBuilder noteId = new StringBuilder();
            noteId.append("_id in(");
            for (NOTES_DATA notesData : searchNoteResult) {
                String mTitle = notesData.getRealTitle(notesData.title);
                // Only entries of type "text" are matched. The title test sits inside this loop,
                // so a note is matched by its title only when it has at least one text entry.
                for (int i = 0; i < notesData.contentsData.size(); i++) {
                    if (notesData.contentsData.get(i).type
                            .equals("text")) {
                        String contentText = notesData.contentsData.get(i).content;
                        // Content that equals one of four preset tip strings is matched and shown
                        // as the matching help title, so a search finds it by what the list
                        // displays.
                        if (contentText
                                .equals(mContext.getResources().getString(R.string.notepad_tip_2))) {
                            contentText = mContext.getResources().getString(
                                    R.string.notepad_help_title_2);
                        } else if (contentText.equals(mContext.getResources().getString(R.string.notepad_tip_3))) {
                            contentText = mContext.getResources().getString(R.string.notepad_help_title_3);
                        } else if (contentText.equals(mContext.getResources().getString(R.string.notepad_tip_6))) {
                            contentText = mContext.getResources().getString(R.string.notepad_help_title_6);
                        } else if (contentText.equals(mContext.getResources().getString(R.string.notepad_tip_5))) {
                            contentText = mContext.getResources().getString(R.string.notepad_help_title_5);
                        }
                        if (contentText.contains(query)
                                || (mTitle != null && mTitle.contains(query))) {
                            // The break after the first hit appends each note id once and records
                            // one highlighted text per note.
                            noteId.append(notesData.id).append(",");
                            if (!query.isEmpty()) {
                                map.put(notesData.id, SpannableStringBuilder.valueOf(contentText));
                            }
                            break;
                        }

                    }
                }
            }
            // Drops the trailing comma: "_id in(3,7," becomes "_id in(3,7" and, after the next
            // line, "_id in(3,7)".
            if (noteId.indexOf(",") != -1) {
                noteId.delete(noteId.length() - 1, noteId.length());
            }
            noteId.append(")");
            runOnUiThread(()-> {
                // A newer query may have been typed while this scan ran; its result is dropped so
                // an older scan cannot replace newer results.
                if (!query.equals(getSearchText())) {
                    return;
                }
                Logs.d(TAG, "searchNote: " + 222 + querySpannableMap);
                // The whole map is replaced and handed to the adapter before the reload, so the
                // highlights match the rows that come back.
                querySpannableMap = map;
                if (mAdapter != null) {
                    mAdapter.setSearchText(getSearchText());
                    mAdapter.setQuerySpannableMap(querySpannableMap);
                }
                updateNotesList(noteId.toString(), false);
             });
        } else {
            Logs.i(TAG, "searchNote data is null!");
            // With no notes in scope, the loader reloads with the plain label selection and its
            // args, but only if the query is still current.
            runOnUiThread(()-> {
                if (query.equals(getSearchText())) {
                    updateNotesList(getSelection(), false);
                }
            });
        }
    }

    /**
     * Cuts a snippet of content around the first match and colors the match. Example: length 100,
     * match at 30, limit 40 gives start 20, end min(20, 70) + 30 = 50, substring(20, 50),
     * highlight from 10.
     */
    private SpannableStringBuilder createSearchRelultTitle(NOTES_DATA notesData,
                                                           String 
                                                                   searchWord, String content, int contentLimitLenth) {
        int contentSize = content.length();
        int searchFromStart = content.indexOf(searchWord);
        int start = Math.max(searchFromStart - 10, 0);
        // The end is at most half the limit past the match start, and never past the content end.
        int end = Math.min(contentLimitLenth / 2, contentSize - searchFromStart) + searchFromStart;
        int matchIndex = 10;
        // If the match is within the first 10 characters, the snippet runs from 0 to min(limit,
        // length) and the highlight starts at the match itself. Example: match at 5 with limit 40
        // gives 0..40, highlighted from 5.
        if (start == 0) {
            end = Math.max(Math.min(contentLimitLenth, contentSize), 0);
            matchIndex = searchFromStart;
        }
        String contentStr = "";
        // A bad range makes substring throw; the exception is printed and the snippet stays "".
        try {
            contentStr = content.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(contentStr);
        // The highlight length comes from the current query text and is cut off at the snippet's
        // end. A span that does not fit throws, is caught, and leaves the text unhighlighted.
        if (contentStr.length() != 0) {
            try {
                ssb.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.notepad_list_item_search_title_color)),
                        matchIndex,
                        Math.min(matchIndex + getSearchText().length(), contentStr.length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ssb;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logs.i(TAG, "onCreateLoader: ");
        // The initial query shows every row with deleted and attachment equal to "-1". Its sort
        // follows the reverse setting, unlike the reset in startSearch, which always sorts
        // descending.
        CursorLoader loader = new CursorLoader(mContext.getApplicationContext(),
                NotePadTable.Notes.CONTENT_URI, mNotesData.NOTE_PROJECTION,
                "deleted = ? AND attachment = ? ", new String[]{"-1", "-1"},
                mIsSingleReverseOpen ? "top ASC, modified ASC" : "top DESC, modified DESC");
        return loader;
    }

    /**
     * Picks the selection type for NotesData from the label: 0 uses type 0, -1001 uses type 6, and
     * every other label uses type 5 with its id. getSelectionArgs repeats the same branching, so
     * the two must be changed together.
     */
    private String getSelection() {
        if (getmCurLabelId() == 0) {
            return mNotesData.getSelectionByType(0, 0);
        }
        if (getmCurLabelId() == -1001) {
            return mNotesData.getSelectionByType(6, getmCurLabelId());
        }
        return mNotesData.getSelectionByType(5, getmCurLabelId());
    }

    /**
     * Returns the args that fill the placeholders of the matching getSelection string.
     */
    private String[] getSelectionArgs() {
        if (getmCurLabelId() == 0) {
            return mNotesData.getSelectionArgesByType(0, 0);
        }
        if (getmCurLabelId() == -1001) {
            return mNotesData.getSelectionArgesByType(6, getmCurLabelId());
        }
        return mNotesData.getSelectionArgesByType(5, getmCurLabelId());
    }

    private int getmCurLabelId() {
        return mCurLabelId;
    }

    /**
     * Results from any other loader id are ignored. An empty cursor shows the "no result" text
     * only while a query is typed, so the empty starting list stays blank.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logs.i(TAG, "onLoadFinished: " + loader.getId());
        if (loader.getId() != (mSearchType == SEARCH_TYPE_NOTE ? SEARCH_LOADER_NOTEPAD : SEARCH_LOADER_TODO)) {
            return;
        }
        Logs.i(TAG, "onLoadFinished: " + (data == null ? -1 : data.getCount()));
        // To-do mode clears and pushes empty lists when there are no rows; otherwise handleData
        // regroups the rows.
        if (mSearchType == SEARCH_TYPE_REMIND) {
            if (data == null || data.getCount() <= 0) {
                mCompleteTodoList.clear();
                mUnTodoList.clear();
                mAllTodoList.clear();
                todoRecyclerAdapter.setData(mAllTodoList, mUnTodoList, mCompleteTodoList);
                todoRecyclerAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(getSearchText())) {
                    mSearchEmptyLayout.setVisibility(View.VISIBLE);
                    mSearchEmptyText.setText(getString(R.string.notepad_found_no_result_todo));
                } else {
                    mSearchEmptyLayout.setVisibility(View.GONE);
                }
            } else {
                mSearchEmptyLayout.setVisibility(View.GONE);
                handleData(data);
            }
        } else if (mSearchType == SEARCH_TYPE_NOTE) {
            // Note mode hands the cursor straight to the adapter. Emptiness is judged from the
            // adapter count after the swap.
            mAdapter.changeCursor(data);
            Logs.i(TAG, "onLoadFinished: " + mAdapter.getCount());
            if (mAdapter.getCount() <= 0) {
                if (!TextUtils.isEmpty(getSearchText())) {
                    mSearchEmptyLayout.setVisibility(View.VISIBLE);
                    mSearchEmptyText.setText(getString(R.string.notepad_found_no_result_note));
                } else {
                    mSearchEmptyLayout.setVisibility(View.GONE);
                }
            } else {
                mSearchEmptyLayout.setVisibility(View.GONE);
            }
        }   
    }

    /**
     * Only the note loader detaches its cursor here; to-do mode holds no cursor in its adapter.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logs.i(TAG, "onLoaderReset: ");
        if (loader.getId() == SEARCH_LOADER_NOTEPAD) {
            mAdapter.changeCursor(null);
        }
    }

    private String getSearchText() {
        return mQueryText;
    }

    private ArrayList<NotesLabelData> getmLabelList() {
        return mLabelList;
    }

    /**
     * Launches without a label extra, so the search runs with label 0.
     */
    public static void startSearchActivity(Activity activity, @SearchType int type) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("searchType", type);
        activity.startActivity(intent);
    }

    /**
     * Passes the label and starts the activity with a shared-element transition from the given
     * view under the given transition name.
     */
    public static void startSearchActivityUseTransitionAnimation(Activity activity, @SearchType int type,
                                                                 int labelId, View view, String transition) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("searchType", type);
        intent.putExtra("curLabelId", labelId);
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, view, transition).toBundle());
    }

    /**
     * The to-do version of searchNote. A title hit adds the note without scanning its content, and
     * no highlight entries are built, so the map it installs is always empty.
     */
    private void searchTodo(String query) {
        Logs.i(TAG, "searchTodo: " + 111);
        // Fetches the same rows the to-do loader selects, using getSelectionTodo together with its
        // args.
        ArrayList<NOTES_DATA> searchNoteResult = mNotesData.getTodosData(getSelectionTodo(), getSelectionArgsTodo(),
                false);
        Logs.d(TAG, "searchTodo: " + searchNoteResult);
        Map<Integer, SpannableStringBuilder> map = new HashMap<>();
        if (searchNoteResult != null && searchNoteResult.size() > 0) {
            StringBuilder noteId = new StringBuilder();
            noteId.append("_id in(");
            for (NOTES_DATA notesData : searchNoteResult) {
                // A title match uses continue, which skips the content loop, so the id is appended
                // only once.
                if (notesData.title != null && notesData.title.contains(query)) {
                    noteId.append(notesData.id).append(",");
                    continue;
                }
                for (int i = 0; i < notesData.contentsData.size(); i++) {
                    if (notesData.contentsData.get(i).type
                            .equals("text")) {
                        String contentText = notesData.contentsData.get(i).content;
                        if (contentText
                                .equals(mContext.getResources().getString(R.string.notepad_tip_2))) {
                            contentText = mContext.getResources().getString(
                                    R.string.notepad_help_title_2);
                        } else if (contentText.equals(mContext.getResources().getString(R.string.notepad_tip_3))) {
                            contentText = mContext.getResources().getString(R.string.notepad_help_title_3);
                        } else if (contentText.equals(mContext.getResources().getString(R.string.notepad_tip_6))) {
                            contentText = mContext.getResources().getString(R.string.notepad_help_title_6);
                        } else if (contentText.equals(mContext.getResources().getString(R.string.notepad_tip_5))) {
                            contentText = mContext.getResources().getString(R.string.notepad_help_title_5);
                        }
                        // Unlike the note search, the title is not tested again here; only the
                        // content text decides the match.
                        if (contentText.contains(query)) {
                            noteId.append(notesData.id).append(",");
                            break;
                        }

                    }
                }
            }
            // Same trailing-comma trim as the note search before the list is closed.
            if (noteId.indexOf(",") != -1) {
                noteId.delete(noteId.length() - 1, noteId.length());
            }
            noteId.append(")");
            // Dropped if the query has changed since this scan started. Otherwise the adapter gets
            // the query and the loader reloads with the id list.
            runOnUiThread(()-> {
                if (!query.equals(getSearchText())) {
                    return;
                }
                Logs.i(TAG, "searchTodo: " + 222 + querySpannableMap);
                querySpannableMap = map;
                todoRecyclerAdapter.setSearchText(getSearchText());
                Logs.i(TAG, "searchTodo: " + noteId);
                updateNotesList(noteId.toString(), false);
             });
        } else {
            Logs.i(TAG, "searchTodo data is null!");
            runOnUiThread(()-> {
                // With no to-dos at all, the loader reloads with the full to-do filter while the
                // query is still current.
                if (query.equals(getSearchText())) {
                    updateNotesList(getSelectionTodo(), false);
                }
            });
        }
    }

    /**
     * Any dialog already showing is dismissed, then the dialog is set up with the listener, data
     * and dismiss handler before initData and show. Its updates come back through updateTodo.
     */
    private void startEditTodoDialog(BaseTodoListItemBean itemBean) {
        if (mCreateOrEditTodoDialog == null) {
            mCreateOrEditTodoDialog = new CreateOrEditTodoDialog(mContext);
        }
        if (mCreateOrEditTodoDialog.isShowing()) {
            mCreateOrEditTodoDialog.dismiss();
        }
        mCreateOrEditTodoDialog.setTodoAdapterOperateListener(this);
        mCreateOrEditTodoDialog.init();
        mCreateOrEditTodoDialog.setCurrentMode(false, true);
        mCreateOrEditTodoDialog.setData(itemBean);
        // On dismiss the field is cleared and the list is redrawn, so the next tap creates a new
        // dialog and edits show up.
        mCreateOrEditTodoDialog.setOnDismissListener(dialog-> {
            Logs.i(TAG, "onDismiss: ");
            dialog.dismiss();
            mCreateOrEditTodoDialog = null;
            todoRecyclerAdapter.notifyDataSetChanged();

        });
        mCreateOrEditTodoDialog.initData();
        mCreateOrEditTodoDialog.show();
    }

    /**
     * Fixed at false, so neither the back guard nor the title logic ever takes the selected-mode
     * path.
     */
    private boolean isSelectedMode() {

        return false;
    }

    /**
     * Matches rows in the default to-do category or with no category, filtered by deleted and
     * attachment. The three placeholders line up with the three values from getSelectionArgsTodo.
     */
    private String getSelectionTodo() {

        return "( classify =? OR classify is null ) AND deleted = ? AND attachment =? ";
    }

    /**
     * In order: the default category id, deleted "0" and attachment "1".
     */
    private String[] getSelectionArgsTodo() {
        return new String[]{String.valueOf(NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY), "0", "1"};
    }

    /**
     * Sorts each cursor row into the open or completed list, then sets the display list to the
     * open items, a completed header, and the completed items. Example: 2 open and 3 done give 6
     * rows, with the header at position 2.
     */
    private void handleData(Cursor noteCursor) {

        // onLoadFinished only calls this with rows; with an empty cursor the lists would keep
        // their previous contents.
        if (noteCursor != null && noteCursor.getCount() > 0) {
            mCompleteTodoList.clear();
            mUnTodoList.clear();
            mAllTodoList.clear();
            Logs.i(TAG, "handleData: cursor.getCount() = " + noteCursor.getCount());
            noteCursor.moveToFirst();
            do {
                NOTES_DATA note = mNotesData.getNoteDataByCursor(noteCursor, true);
                Logs.d(TAG, "handleData: note.title = {}, note.contentData.size = {}", note.title,
                        note.contentsData != null ? note.contentsData.size() : 0);
                // A to-do with neither title nor entries shows a fixed no-title label and cannot
                // expand. Its title check alone decides whether it counts as completed.
                if (TextUtils.isEmpty(note.title) && (note.contentsData == null || note.contentsData.size() <= 0)) {
                    CategoryItem categoryItemNoTitle = new CategoryItem();
                    categoryItemNoTitle.mNoteData = note;
                    categoryItemNoTitle.setCanExpand(false);
                    categoryItemNoTitle.setItemType(1);
                    categoryItemNoTitle.setTitle(getString(R.string.todo_no_title));
                    if ("1".equals(note.todoTitleChecked)) {
                        mCompleteTodoList.add(categoryItemNoTitle);
                    } else {
                        mUnTodoList.add(categoryItemNoTitle);
                    }
                } else if (!TextUtils.isEmpty(note.title) && (note.contentsData == null || note.contentsData.size() <= 0)) {
                    // A titled to-do without entries shows its title, cannot expand, and is sorted
                    // by its title check.
                    CategoryItem categoryItemNoContent = new CategoryItem();
                    categoryItemNoContent.mNoteData = note;
                    categoryItemNoContent.setCanExpand(false);
                    categoryItemNoContent.setItemType(1);
                    categoryItemNoContent.setTitle(note.title);
                    if ("1".equals(note.todoTitleChecked)) {
                        mCompleteTodoList.add(categoryItemNoContent);
                    } else {
                        mUnTodoList.add(categoryItemNoContent);
                    }
                } else if (note.contentsData != null && note.contentsData.size() > 0) {
                    Logs.i(TAG, "handleData: note.contentsData.size() = {}", note.contentsData.size());
                    // To-dos with entries can expand and start with expand state 1; completed ones
                    // are set to state 2.
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.mNoteData = note;
                    categoryItem.setCanExpand(true);
                    categoryItem.setExpend(1);
                    categoryItem.setItemType(1);
                    // An untitled to-do with exactly one entry uses that entry as its title; with
                    // several entries it uses the no-title label.
                    if (TextUtils.isEmpty(note.title) && note.contentsData.size() == 1) {
                        categoryItem.setTitle(note.contentsData.get(0).content);
                    } else if (TextUtils.isEmpty(note.title)) {
                        categoryItem.setTitle(getString(R.string.todo_no_title));
                    } else {
                        categoryItem.setTitle(note.title);
                    }
                    Logs.i(TAG, "handleData: note.todoTitleChecked) = {}", note.todoTitleChecked);
                    // An unchecked title still counts as completed when no entry has checked equal
                    // to "0"; any other value, null included, counts as checked.
                    if (!"1".equals(note.todoTitleChecked)) {
                        // complete only when no child item is unchecked
                        boolean isCompleteTodo = true;
                        for (ContentsData.CONTENTS_DATA item : note.contentsData) {
                            if ("0".equals(item.checked)) {
                                isCompleteTodo = false;
                                break;
                            }
                        }
                        Logs.i(TAG, "handleData: isCompleteTodo = {}", isCompleteTodo);
                        if (isCompleteTodo) {
                            categoryItem.setExpend(2);
                            mCompleteTodoList.add(categoryItem);
                        } else {
                            mUnTodoList.add(categoryItem);
                        }
                    } else {
                        categoryItem.setExpend(2);
                        mCompleteTodoList.add(categoryItem);
                    }
                }
            } while (noteCursor.moveToNext());
            Logs.i(TAG, "handleData:mUnTodoList.size() =  " + mUnTodoList.size() + " ;; mCompleteTodoList.size() = " +
                    mCompleteTodoList.size());
            // The open items come first, so positions 0 to n-1 in the display list are the open
            // to-dos.
            mAllTodoList.addAll(mUnTodoList);
            // The header row (item type 2) is added only when something is completed, and the
            // adapter is told whether that section exists.
            if (mCompleteTodoList != null && mCompleteTodoList.size() > 0) {
                CompleteTodoItem completeTodoItem = new CompleteTodoItem();
                completeTodoItem.setCanExpand(true);
                // The header takes expand state 1 or 2 from the adapter's current
                // completed-section state, so reloads keep it open or closed.
                completeTodoItem.setExpend(todoRecyclerAdapter.getCompleteTodoExpend() ? 1 : 2);
                completeTodoItem.setItemType(2);
                mAllTodoList.add(completeTodoItem);
                mAllTodoList.addAll(mCompleteTodoList);
                todoRecyclerAdapter.setListContainsCompleteItem(true);
            } else {
                todoRecyclerAdapter.setListContainsCompleteItem(false);
            }
        }
        todoRecyclerAdapter.setData(mAllTodoList, mUnTodoList, mCompleteTodoList);
        todoRecyclerAdapter.notifyDataSetChanged();

    }

    /**
     * Called with only an id from the operate listener; here it only logs.
     */
    @Override
    public void updateTodo(int id) {
        Logs.i(TAG, "updateTodo: ");

    }

    /**
     * Forwards each check change from the dialog or adapter to updateNote, which rebuilds the note
     * and saves it.
     */
    @Override
    public void updateTodo(BaseTodoListItemBean itemBean, boolean updateByTitleCheck, boolean updateByChildItem) {
        Logs.i(TAG, "updateTodo: " + "updateByChildItem = " + updateByChildItem + " ;; updateByTitleCheck = " + updateByTitleCheck +
                " ;; updateByChildItem = " + updateByChildItem);
        updateNote(itemBean, updateByTitleCheck, updateByChildItem);

    }

    /**
     * Rebuilds the to-do's entries from its check state, strips the record icon text from each
     * entry, works out the title check, and saves. The item must be a CategoryItem because of the
     * cast.
     */
    private void updateNote(BaseTodoListItemBean itemBean, boolean updateByTitleCheck, boolean updateByChildItem) {
        // Assigns the same shared buffer that getNoteContentsData filled, so updateNoteData sees
        // these entries through the field.
        mNoteContentsData = getNoteContentsData(itemBean, updateByTitleCheck, updateByChildItem);
        CategoryItem categoryItem = (CategoryItem) itemBean;
        mNoteId = categoryItem.mNoteData.id;
        // Each entry's content has the record icon string removed before saving.
        for (ContentsData.CONTENTS_DATA contentData : mNoteContentsData) {
            if (contentData.content.contains(getString(R.string.notepad_editor_record_icon))) {

                contentData.content = contentData.content.replace(getString(R.string.notepad_editor_record_icon), "");
            }
        }

        // With child updates, the to-do is complete only if no entry in the checked map is "0".
        // Otherwise the item's own title check is used.
        boolean completeTodo = true;
        if (updateByChildItem) {
            for (Integer key : itemBean.mRecordItemCheckedMap.keySet()) {
                Logs.i(TAG, "getNoteContentsData: key = " + key + " ;; value = " + itemBean.mRecordItemCheckedMap.get(key));
                if ("0".equals(itemBean.mRecordItemCheckedMap.get(key))) {
                    completeTodo = false;
                    break;
                }
            }
        }

        Logs.i(TAG, "completeTodo = {}", completeTodo);
        // mNoteId comes from the item's note; an id of -1 skips the write.
        if (mNoteId != -1) {
            updateNoteData(categoryItem.mNoteData, mNoteId, !updateByChildItem ? categoryItem.mTitleChecked :
                    completeTodo);
        }
        Logs.i(TAG, "mNoteId = {}", mNoteId);

    }

    /**
     * Clears and refills the shared list, forcing each entry to type "text". A title check copies
     * that check to every entry, while a child update takes each entry's value from the checked
     * map at its index.
     */
    public LinkedList<ContentsData.CONTENTS_DATA> getNoteContentsData(BaseTodoListItemBean itemBean, boolean
            updateByTitleCheck, boolean updateByChildItem) {

        // The returned list is the mNoteContentsData field itself, not a copy.
        if (mNoteContentsData != null) {
            mNoteContentsData.clear();
        }
        if (updateByTitleCheck && itemBean.mNoteData.contentsData != null && itemBean.mNoteData.contentsData.size() > 0) {
            for (int i = 0; i < itemBean.mNoteData.contentsData.size(); i++) {
                ContentsData.CONTENTS_DATA data = itemBean.mNoteData.contentsData.get(i);
                ContentsData.CONTENTS_DATA newData = new ContentsData.CONTENTS_DATA();
                newData.type = "text";
                newData.checked = itemBean.mTitleChecked ? "1" : "0";
                newData.content = data.content;
                mNoteContentsData.add(newData);
            }
        }
        if (updateByChildItem && itemBean.mNoteData.contentsData != null && itemBean.mNoteData.contentsData.size() > 0) {
            for (int j = 0; j < itemBean.mNoteData.contentsData.size(); j++) {
                ContentsData.CONTENTS_DATA data = itemBean.mNoteData.contentsData.get(j);
                ContentsData.CONTENTS_DATA newData = new ContentsData.CONTENTS_DATA();
                newData.type = "text";
                Logs.i(TAG, "getNoteContentsData: key = " + j + " ;; value = " + itemBean.mRecordItemCheckedMap.get(j));
                // The int index is boxed to the map's Integer key; an index with no entry yields a
                // null check value.
                newData.checked = itemBean.mRecordItemCheckedMap.get(j);
                newData.content = data.content;
                mNoteContentsData.add(newData);
            }
        }

        return mNoteContentsData;
    }

    /**
     * Builds a fresh note from the old one: same title, dates, reminder, mode and label, with the
     * new entries, the current time as modified date, the default to-do category, and not pinned.
     */
    private void updateNoteData(NOTES_DATA noteData, int noteId, boolean todoTitleChecked) {
        NOTES_DATA newNoteData = new NOTES_DATA();
        newNoteData.contentsData = mNoteContentsData;
        newNoteData.title = noteData.title;
        newNoteData.createdDate = noteData.createdDate;
        newNoteData.modifiedDate = System.currentTimeMillis();
        newNoteData.isRemind = noteData.isRemind;
        newNoteData.remindTime = noteData.remindTime;
        newNoteData.classify = NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY;
        newNoteData.mode = noteData.mode;
        // The title check is stored as "1" or "0", the same strings handleData compares against
        // when grouping.
        newNoteData.isTop = false;
        newNoteData.labelId = noteData.labelId;
        newNoteData.todoTitleChecked = todoTitleChecked ? "1" : "0";
        // The old resource value goes into the update, and the value NotesData returns replaces it
        // in mResource.
        mResource = noteData.resource;
        Logs.i(TAG, " 11111111 updateNoteData: mResource = " + mResource + " ;; " +
                "todoTitleChecked = " + todoTitleChecked);
        // InterruptedException and ExecutionException from the update are printed; the method then
        // goes on with the reminder step and the modify-date call.
        try {
            mResource = mNotesData.updateNoteData(noteId, newNoteData, mResource, false);
            Logs.i(TAG, " 2222222222 updateNoteData: mResource = " + mResource);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // A reminder alarm is set from mRemindTime only when mIsRemind is true and the id is
        // valid.
        if (mIsRemind && noteId != -1) {
            Util.setRemindAlarm(mContext, mRemindTime, noteId);
        }

        updateNoteModifyDate(newNoteData);
    }

    public void updateNoteModifyDate(NOTES_DATA newNoteData) {
    }
}
