/*
 * Shows the cloud recycle bin's deleted notes in an expandable list grouped by deletion day. It
 * pages them in from a RecyclebinManager 50 at a time and restores or clears them on request.
 * Background calls run on AsyncTask.THREAD_POOL_EXECUTOR, and results reach the UI through
 * NotePadRecycleHandler, which holds the fragment weakly. A page load runs list, then loadComplete
 * and groupByDate to extend the parallel mGroupList/mItemList, then collect for the total, and
 * only then posts MSG_LOAD_NOTEPAD_LIST_COMPLETE so refreshView redraws. A restore may first
 * download and unzip the note's attachment, then asks the server to restore, then writes the note
 * or label into the local notes provider and removes the row from the lists.
 */
package cn.dradaria.notepad.cloud.recyclebin;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.attachment.AttachmentData;
import cn.dradaria.cloud.sync.common.attachment.AttachmentManager;
import cn.dradaria.cloud.sync.common.attachment.DownloadListener;
import cn.dradaria.cloud.sync.common.recyclebin.RecyclebinManager;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.FileHelper;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.RecycleExpandableListView;

import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressBarZTE;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import cn.dradaria.notepad.utils.NotesData;

/**
 * Expects a "cloud_session" string in its arguments; that session is passed to every list,
 * collect, clear and restore call.
 */
public class NotePadRecycleDetailFragment extends Fragment
{
    private static final String TAG = "NotePadRecycleDetailFra";

    private static final int MSG_SHOW_TOAST = 1;

    private static final int MSG_RESTORE_SUCCESS = 2;

    private static final int MSG_RESTORE_FAILED = 3;

    private static final int MSG_CLEAR_COMPLETE = 4;

    private static final int MSG_LOAD_NOTEPAD_LIST_COMPLETE = 5;

    private static final int MSG_LOAD_NOTEPAD_LIST_FAILED = 6;

    /**
     * 1007 is both a handler code and the errCode value tested in the onException callbacks, so a
     * session error is forwarded under the same number.
     */
    private static final int MSG_CLOUD_SESSION_INVALID = 1007;

    /**
     * Preference key set to true whenever saveLabel runs or saveData inserts a new label row.
     */
    public static final String REFRESH_LABEL = "REFRESH_LABEL";

    private RecyclebinManager mRecyclebinClient;

    private RecycleExpandableListView mExpandListView;

    private SharedPreferences sharePreference;

    private TextView mCollectTextView;

    private NotePadRecycleHandler mHandler;

    private ExpandInfoAdapter mExpandInfoAdapter;

    private Button mClearButton;

    private ProgressDialog mProgressDialog;

    private ProgressBarZTE mFootViewProgressBar;

    private TextView mFootViewTextView;

    private View mFootView;

    private Context mContext;

    private View mEmptyView;

    private int mCollectNum;

    private File mAppDataDir;

    /**
     * One display date per group; mItemList holds that group's rows at the same index, and
     * groupByDate, restoreItem and clear keep the two lists the same length.
     */
    private ArrayList<String> mGroupList;

    private ArrayList<ArrayList<ChildItemInfo>> mItemList;

    /**
     * Sync type 4, the same value as NOTEPAD_SYNCTYPE; it is used for the server list, clear and
     * restore calls, while the int is used for summary matching and attachment downloads.
     */
    private final SyncType mSyncType = SyncType.valueOf(4);

    private final int NOTEPAD_SYNCTYPE = 4;

    private final int PAGE_SIZE = 50;

    /**
     * 1-based number of the next page to request; it advances only after a page arrives.
     */
    private int mPageIndex = 1;

    /**
     * Cleared once a page returns fewer than PAGE_SIZE items, which stops further scroll-triggered
     * loads.
     */
    private boolean mHasMoreData = true;

    /**
     * Prevents overlapping page loads: MyScrollListener sets it to false before loadData, and only
     * refreshView sets it back to true.
     */
    private boolean mLoadFinish = false;

    /**
     * Dialogs dismissed in onDestroy; showOverTimeDialog and showClearTips add to it, but the
     * createDeleteItemsDialog overloads do not.
     */
    private List<DialogInterface> mDialogList = new ArrayList<>();

    private String mCloudSession;

    /**
     * Unzipped attachment text keyed by server id. restoreItem fills it on a pool thread, and
     * saveData or saveLabel reads and removes it.
     */
    private LongSparseArray<String> mContent;

    private AttachmentManager mAttachmentManager;

    private List<Long> mFailServerIds = new ArrayList<Long>();

    /**
     * Date pattern read in onAttach; loadComplete formats each deletion time with it and uses
     * mToday for the current day.
     */
    private String mFormatDataString;

    private String mToday;

    @Override
    public void onAttach(Activity activity) {
        // Sets up the collections, strings, handler and preferences before any view exists, so the
        // loadData call in onCreateView can rely on them.
        super.onAttach(activity);
        this.mContext = activity;

        mContent = new LongSparseArray<>();

        mGroupList = new ArrayList<String>();
        mItemList = new ArrayList<ArrayList<ChildItemInfo>>();

        mFormatDataString = mContext.getResources().getString(R.string.sync_notepad_format_data_string);
        mToday = mContext.getResources().getString(R.string.sync_notepad_today);
        // Created here on the main thread, so its messages are handled there whatever thread the
        // listeners call back on.
        mHandler = new NotePadRecycleHandler(this);

        sharePreference = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Exceptions are only printed. A null argument bundle leaves mCloudSession null while the
        // manager, created first, stays set.
        try {
            mRecyclebinClient = new RecyclebinManager(getActivity());
            Bundle bundle = getArguments();
            mCloudSession = bundle.getString("cloud_session");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notepad_recycle, container, false);
        mExpandListView = (RecycleExpandableListView)view.findViewById(R.id.notepad_expandable_listview);
        mExpandListView.setOnChildClickListener(mChildItemClickListener);
        mExpandListView.setOnScrollListener(new MyScrollListener());
        mCollectTextView = (TextView)view.findViewById(R.id.notepad_recycle_text_sum);

        // The footer shows progress while a page loads and the hint from loadDataFailed; being a
        // list item, it also counts in totalItemCount for MyScrollListener.
        mFootView = inflater.inflate(R.layout.expandablelistview_footer_view, null, false);
        mFootViewProgressBar = (ProgressBarZTE)mFootView.findViewById(R.id.footer_progressbar);
        mFootViewTextView = (TextView)mFootView.findViewById(R.id.footer_hint_textview);
        mExpandListView.addFooterView(mFootView);

        mExpandInfoAdapter = new ExpandInfoAdapter(getActivity());
        mExpandListView.setAdapter(mExpandInfoAdapter);

        mClearButton = (Button)view.findViewById(R.id.clear_history_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                createDeleteItemsDialog();
            }
        });

        // The empty view is added next to the list in the same parent and kept hidden;
        // emptyItemDeal hands it to setEmptyView when there are no groups.
        mEmptyView = inflater.inflate(R.layout.notepad_empty_view_json_animation, container, false);
        mEmptyView.setVisibility(View.GONE);
        ViewGroup root = (ViewGroup)mExpandListView.getParent();
        root.addView(mEmptyView);
        mAttachmentManager = new AttachmentManager(getActivity());
        // Runs before mAppDataDir is set below; that directory is only read by restoreItem, which
        // needs a user tap after the list is shown.
        loadData();

        // restoreItem extracts attachments into the user-0 folder under the app's files directory.
        File cacheDir = new File(mContext.getFilesDir().getAbsolutePath());
        mAppDataDir = new File(cacheDir, "user-0");

        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses tracked dialogs, empties the lists and adapter data, and hides any progress
        // dialog before the fragment goes away.
        if (mDialogList.size() != 0) {
            for (DialogInterface d: mDialogList) {
                d.dismiss();
            }
        }
        clear();
        hideProgress(mProgressDialog);
        super.onDestroy();
    }

    /**
     * Requests page mPageIndex of PAGE_SIZE items on a pool thread, and the results arrive in
     * mListNotePadListener. A RemoteException is only printed, so no failure message is posted in
     * that case.
     */
    private void loadData() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Logs.i(TAG, ">>>>>>mRecyclebinClient_list");
                    mRecyclebinClient.list(mCloudSession, mSyncType, mPageIndex, PAGE_SIZE, mListNotePadListener, NotePadGarbageData.CREATOR);
                    // The manager is closed after each call; later loadData, collect, clear and
                    // restore calls reuse the same instance.
                    mRecyclebinClient.close();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for per-type counts; mCollectListener turns the note count into mCollectNum
     * and then triggers the redraw for the page.
     */
    private void getCollectSum() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    mRecyclebinClient.collect(mCloudSession, mCollectListener, SummaryData.CREATOR);
                    mRecyclebinClient.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the footer spinner with the failure hint; the grouped lists and the adapter are
     * left as they were.
     */
    private void loadDataFailed() {
        mFootViewProgressBar.setVisibility(View.GONE);
        mFootViewTextView.setText(R.string.footer_hint_fail);
    }

    /**
     * Takes the first summary entry whose type is 4 and whose count is nonzero. If none matches,
     * mCollectNum keeps its previous value, which is 0 before any match. The page redraw is posted
     * from here, after the count is known.
     */
    private final SimpleListener<List<SummaryData>> mCollectListener = new SimpleListener<List<SummaryData>>() {

        @Override
        public void onComplete(List<SummaryData> dataList) {
            for (SummaryData data: dataList) {
                if (data.getType() == NOTEPAD_SYNCTYPE) {
                    if (data.getCount() != 0) {
                        mCollectNum = data.getCount();
                        break;
                    }
                }
            }
            mHandler.sendEmptyMessage(MSG_LOAD_NOTEPAD_LIST_COMPLETE);
        }

        @Override
        public void onException(int errCode, String message) {
            // A count failure reports the whole page load as failed, even though loadComplete has
            // already grouped that page into the lists.
            mHandler.sendEmptyMessage(MSG_LOAD_NOTEPAD_LIST_FAILED);
        }

    };

    private final SimpleListener<List<NotePadGarbageData>> mListNotePadListener = new SimpleListener<List<NotePadGarbageData>>() {

        // Runs after each page, and fewer than PAGE_SIZE items marks the last page: 50 items keep
        // mHasMoreData true, while 37 set it false. The page index advances before grouping, and
        // the chained count request posts the redraw.
        @Override
        public void onComplete(List<NotePadGarbageData> dataList) {
            Logs.i(TAG, "onComplete: dataList.size={}",  dataList == null ? -1 : dataList.size());
            if (dataList.size() < PAGE_SIZE) {
                mHasMoreData = false;
            }
            mPageIndex++;
            try {
                loadComplete(dataList);
                getCollectSum();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onException(int errCode, String message) {
            Logs.i(TAG, "mListNotePadListener " + errCode);
            if (errCode == MSG_CLOUD_SESSION_INVALID) {
                mHandler.sendEmptyMessage(MSG_CLOUD_SESSION_INVALID);
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_NOTEPAD_LIST_FAILED);
            }
        }

    };

    /**
     * The dialog is not cancelable, so the only way out is the button that finishes the activity;
     * it is tracked in mDialogList so onDestroy can dismiss it.
     */
    private void showOverTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setPositiveButton(R.string.notepad_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // result code telling the caller the cloud session is invalid
                getActivity().setResult(100);
                getActivity().finish();
            }
        });
        builder.setCancelable(false);
        builder.setMessage(R.string.common_cloud_session_invalid);
        AlertDialog alertDialog = builder.show();
        mDialogList.add((DialogInterface)alertDialog);
    }

    /**
     * Turns a page into ChildItemInfo rows in server order and appends them through groupByDate; a
     * page whose rows are all skipped changes nothing.
     */
    private void loadComplete(List<NotePadGarbageData> dataList) {
        ArrayList<ChildItemInfo> childList = new ArrayList<ChildItemInfo>();
        for (NotePadGarbageData data: dataList) {
            // Skips a record whose attachment field reads "yes" while hasAttachMent() is false;
            // every other record is listed.
            if (!data.hasAttachMent() && "yes".equals(data.getAttachMent())) {
                Logs.i(TAG, ">>>>>>>>loadComplete--continue");
                continue;
            }
            String deleteDate;
            // The deleted time is in seconds, so it is multiplied by 1000 for Date; for example,
            // 86400 becomes 86400000 ms. When it formats to the same string as the current time
            // under the same pattern, the text becomes mToday.
            SimpleDateFormat sdfDate = new SimpleDateFormat(mFormatDataString);
            deleteDate = sdfDate.format(new Date(data.getDeletedTime() * 1000L));
            if (deleteDate.equals(sdfDate.format(new Date()))) {
                deleteDate = mToday;
            }
            // Each row keeps the server id for the restore call, the cloud path for the attachment
            // download, and the item JSON passed to ChildItemInfo.
            childList.add(new ChildItemInfo(data.getServerID(),
                    deleteDate, data.getCloudPath(), data.getItemJson()));
        }

        if (childList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>childList--size=" + childList.size());
            groupByDate(childList);
        }
    }

    /**
     * Offers a single clear-all entry as a list dialog; picking it dismisses the dialog and runs
     * clearRecycle.
     */
    private void showClearTips() {
        String listStrings[] = new String[] {
            mContext.getResources().getString(R.string.notepad_recycle_clear_all),
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.nubia_discard_message_item, listStrings);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setNegativeButton(R.string.notepad_alert_dialog_cancel,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                clearRecycle();
            }
        });

        builder.setTitle(R.string.clear_tips);
        AlertDialog clearAlertDialog = builder.show();
        mDialogList.add((DialogInterface)clearAlertDialog);
    }

    /**
     * Confirms emptying the whole recycle bin and is opened by the clear button; the positive
     * button runs clearRecycle.
     */
    private void createDeleteItemsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.notepad_tips);
        builder.setMessage(getResources().getString(R.string.clear_tips));
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte),
            (dialog, which) -> {
                dialog.dismiss();
            }
        );
        builder.setRecommendButtonTextColor(true);
        builder.setPositiveButton(mContext.getString(R.string.notepad_recycle_clear_all),
            (dialog, which) -> {
                dialog.dismiss();
                clearRecycle();
            }
        );
        builder.create().show();
    }

    /**
     * Appends rows to the date groups and continues the last existing group when the first new
     * rows share its date; that group's list is popped and re-added at the end. Example: groups
     * [D1] with [[a]] and new rows b(D1), c(D2) give itemList [a,b]; c closes it as a copy and
     * opens D2. The final add yields [D1,D2] with [[a,b],[c]]. Rows with equal dates must be
     * adjacent, because a date that reappears later starts another group with the same title.
     */
    private void groupByDate(ArrayList<ChildItemInfo> childList) {
        Logs.i(TAG, ">>>>>>>>groupByDate");
        String tempDate = null;
        ArrayList<ChildItemInfo> itemList = new ArrayList<ChildItemInfo>();
        if (mGroupList.size() > 0) {
            tempDate = mGroupList.get(mGroupList.size() - 1);
            itemList = mItemList.get(mItemList.size() - 1);
            mItemList.remove(mItemList.size() - 1);
        }

        for (ChildItemInfo child: childList) {
            if (child.getmDeleteDate().equals(tempDate)) {
                itemList.add(child);
            } else {
                // For the very first row of an empty list there is nothing to close, so only the
                // new group title is added.
                if (itemList.size() > 0) {
                    // A copy is stored because itemList is cleared and reused for the next date.
                    mItemList.add(new ArrayList<ChildItemInfo>(itemList));
                }
                itemList.clear();
                itemList.add(child);
                tempDate = child.getmDeleteDate();
                mGroupList.add(tempDate);
            }
        }
        // Closes the group still open after the loop; childList is never empty here, since
        // loadComplete only calls this with rows.
        mItemList.add(new ArrayList<ChildItemInfo>(itemList));
        Logs.i(TAG, ">>>>>>>>mGroupList=" + mGroupList.size() + "-----mItemList=" + mItemList.size());
    }

    /**
     * Pushes both lists to the adapter, expands every group so all rows show, updates the empty
     * state, hides the footer and reopens paging through mLoadFinish.
     */
    private void refreshView() {
        Logs.i(TAG, "refreshView" + ">>>>>>>>mGroupList=" + mGroupList.size() + "-----mItemList=" + mItemList.size());
        mExpandInfoAdapter.updateData(mGroupList, mItemList);

        // expand all group items
        int groupCount = mExpandInfoAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mExpandListView.expandGroup(i);
        }
        emptyItemDeal();
        mFootViewProgressBar.setVisibility(View.GONE);
        mFootViewTextView.setVisibility(View.GONE);

        mLoadFinish = true;
    }

    /**
     * Shows how many rows the adapter currently holds and is used after a restore;
     * updateCollectNum instead shows the server total from the summary call.
     */
    private void updateInRecycleNum() {
        int inRecycleNum = mExpandInfoAdapter.getTotalItemCount();
        String strCollectNum = String.format(mContext.getString(R.string.notes_count), inRecycleNum);
        mCollectTextView.setText(strCollectNum);
    }

    private void updateCollectNum() {
        String strSum = String.format(mContext.getString(R.string.notes_count), mCollectNum);
        mCollectTextView.setText(strSum);
    }

    /**
     * With no groups, hides the containers of the clear button and the count text, drops the
     * footer and lets the list show mEmptyView. Otherwise it shows those containers and detaches
     * the empty view.
     */
    private void emptyItemDeal() {
        if (mGroupList.size() == 0) {
            ((View)mClearButton.getParent()).setVisibility(View.GONE);
            mExpandListView.removeFooterView(mFootView);
            mExpandListView.setEmptyView(mEmptyView);
            ((View)mCollectTextView.getParent()).setVisibility(View.GONE);
        } else {
            ((View)mClearButton.getParent()).setVisibility(View.VISIBLE);
            mExpandListView.setEmptyView(null);
            ((View)mCollectTextView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then asks the server on a pool thread to clear the
     * recycle bin for mSyncType. On success the local lists are emptied before the message is
     * posted, so MSG_CLEAR_COMPLETE redraws an empty list. The handler hides the progress dialog
     * for either outcome.
     */
    private void clearRecycle() {
        mProgressDialog = createdProgressDialog(R.string.notepad_recycle_clear);
        mProgressDialog.show();
        final SimpleListener<NBResponse> listener = new SimpleListener<NBResponse>() {

            @Override
            public void onComplete(NBResponse result) {
                clear();
                Message message = new Message();
                message.what = MSG_CLEAR_COMPLETE;
                mHandler.sendMessage(message);
                return;
            }

            @Override
            public void onException(int errorCode, String message) {

                Message msg = new Message();
                if (errorCode == MSG_CLOUD_SESSION_INVALID) {
                    msg.what = MSG_CLOUD_SESSION_INVALID;
                } else {
                    msg.what = MSG_SHOW_TOAST;
                    // obj carries a string resource id, which the handler casts back to Integer
                    // for the toast.
                    msg.obj = R.string.notepad_clear_failed;
                }
                mHandler.sendMessage(msg);
            }

        };

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    mRecyclebinClient.clear(mCloudSession, mSyncType, listener);
                    mRecyclebinClient.close();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the tapped row and its positions on; restoreItem later uses the positions to remove
     * the row once the server confirms.
     */
    private void childItemClickDo(final ChildItemInfo info, int groupPosition,
            int childPosition) {
        createDeleteItemsDialog(info, groupPosition, childPosition);
    }

    private void createDeleteItemsDialog(final ChildItemInfo info,
            int groupPosition, int childPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.notepad_tips);
        // The message is the first entry of the restore_dialog_title array.
        builder.setMessage(mContext.getResources().getStringArray(R.array.restore_dialog_title)[0]);
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(mContext.getString(R.string.notepad_restore_2), (dialog, which) -> {
            dialog.dismiss();
            restoreItem(info, groupPosition, childPosition);
        });
        builder.create().show();
    }

    /**
     * Empties the groups, their rows, mFailServerIds and the adapter's content data; the null
     * check allows calls before onCreateView has built the adapter.
     */
    private void clear() {
        mGroupList.clear();
        mItemList.clear();
        mFailServerIds.clear();
        if (mExpandInfoAdapter != null) {
            mExpandInfoAdapter.clearContentDataList();
        }
    }

    private void showToast(int msgId) {
        Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a non-cancelable dialog; callers store it in mProgressDialog so the handler can hide
     * it on the next message.
     */
    private ProgressDialog createdProgressDialog(int msgId) {
        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getText(msgId));
        mProgressDialog.setCancelable(false);
        return mProgressDialog;
    }

    /**
     * Null or already hidden dialogs are ignored, so this can run on every handler message.
     */
    private void hideProgress(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Restores one row. groupId and childId are the list positions at the time of the tap, and
     * they index mItemList and mGroupList when the server confirms the restore.
     */
    private void restoreItem(final ChildItemInfo info, final int groupId,
            final int childId) {
        mProgressDialog = createdProgressDialog(R.string.notepad_restore);
        mProgressDialog.show();

        // Runs once the server reports success: it writes the local copy, then removes the row
        // from the lists, then posts MSG_RESTORE_SUCCESS. An exception while writing locally is
        // only printed, and the row is still removed.
        final SimpleListener<NBResponse> restoreListener = new SimpleListener<NBResponse>() {

            @Override
            public void onComplete(NBResponse result) {
                try {
                    // Classify 1000 (the value insertNoteLabel gives new label rows) goes through
                    // saveLabel; another classify or a non-empty resource goes through saveData. A
                    // classify 0 row with no resource gets no local insert here.
                    if (info.getClassify() == 1000) {
                        saveLabel(info);
                        Util.setRestoreStatus(false);
                    } else if (info.getClassify() != 0 || !TextUtils.isEmpty(info.getResource())) {
                        saveData(info);
                    } else {
                        Util.setRestoreStatus(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Removes the row by index; when its group becomes empty, the list and the date
                // title are removed together so both lists stay parallel. Example: group 2 holding
                // one row with childId 0 empties, and index 2 is dropped from both.
                if (mItemList.size() > 0) {
                    ArrayList<ChildItemInfo> group = mItemList.get(groupId);
                    if (childId < group.size()) {
                        group.remove(childId);
                    }
                    if (group.size() == 0) {
                        if (groupId < mGroupList.size()) {
                            mItemList.remove(groupId);
                            mGroupList.remove(groupId);
                        }
                    }
                }
                // Reset again after the local write, which also covers the saveData branch that
                // does not reset it itself.
                Util.setRestoreStatus(false);
                Message message = new Message();
                message.what = MSG_RESTORE_SUCCESS;
                message.obj = Integer.valueOf(R.string.notepad_restore_success);
                mHandler.sendMessage(message);
            }

            @Override
            public void onException(int errorCode, String message) {
                Util.setRestoreStatus(false);
                Message msg = new Message();
                if (errorCode == MSG_CLOUD_SESSION_INVALID) {
                    msg.what = MSG_CLOUD_SESSION_INVALID;
                } else {
                    msg.what = MSG_RESTORE_FAILED;
                    msg.obj = R.string.notepad_restore_fail;
                }
                mHandler.sendMessage(msg);
            }
        };

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Logs.i(TAG, "json is null " + info.getClassify());
                    // && binds tighter than ||, so this reads classify == 1000 || (classify == 0
                    // && resource empty). Those rows are restored directly, and all others fetch
                    // their attachment first.
                    if (info.getClassify() == 1000 || info.getClassify() == 0
                            && TextUtils.isEmpty(info.getResource())) {
                        Util.setRestoreStatus(false);
                        mRecyclebinClient.restore(mCloudSession, mSyncType,
                                new long[] {
                                        info.getmServerId()
                                }, restoreListener);
                        mRecyclebinClient.close();
                    } else {
                        // Downloads the archive for the row's cloud path; the listener ignores
                        // progress callbacks.
                        List<AttachmentData> list = mAttachmentManager.downloadAttachByCloudPaths(
                                new String[] {
                                    info.getmCloudPath()
                                },
                                NOTEPAD_SYNCTYPE,
                                new DownloadListener<AttachmentData>() {

                                    @Override
                                    public void onStatus(int arg0, long arg1, long arg2,
                                            AttachmentData arg3) {
                                    }

                                });
                        // A null download result fails without calling the server restore, so the
                        // row stays in the bin and in the list.
                        if (list == null) {
                            Message m = new Message();
                            m.what = MSG_RESTORE_FAILED;
                            m.obj = R.string.notepad_restore_fail;
                            mHandler.sendMessage(m);
                            return;
                        }
                        // With several results only the last cache path is kept; an empty result
                        // list leaves cachePath empty, and the check below fails the restore.
                        String cachePath = "";
                        for (AttachmentData data: list) {
                            cachePath = data.getCachePath();
                        }
                        if (TextUtils.isEmpty(cachePath)) {
                            Message message = new Message();
                            message.what = MSG_RESTORE_FAILED;
                            message.obj = R.string.notepad_restore_fail;
                            mHandler.sendMessage(message);
                            return;
                        }
                        File cacheFile = new File(cachePath);
                        if (!cacheFile.exists()) {
                            Message message = new Message();
                            message.what = MSG_RESTORE_FAILED;
                            message.obj = R.string.notepad_restore_fail;
                            mHandler.sendMessage(message);
                            Util.setRestoreStatus(false);
                            return;
                        }
                        StringBuffer appBUffer = new StringBuffer();
                        FileInputStream cacheStream = new FileInputStream(cachePath);
                        // Extracts the archive into mAppDataDir and collects text into appBUffer;
                        // a failed extraction deletes the download and reports failure without
                        // calling the server.
                        boolean unzip = FileHelper.unzip(cacheStream, mAppDataDir, appBUffer);
                        if (!unzip) {
                            cacheFile.delete();
                            Message message = new Message();
                            message.what = MSG_RESTORE_FAILED;
                            message.obj = R.string.notepad_restore_fail;
                            mHandler.sendMessage(message);
                            Util.setRestoreStatus(false);
                            return;
                        }
                        // The text is stored under the server id for saveData or saveLabel, which
                        // run only after the server restore succeeds.
                        mContent.put(info.getmServerId(), appBUffer.toString());
                        cacheFile.delete();
                        // Set to true only here, between extraction and the server restore; the
                        // listener's callbacks reset it to false.
                        Util.setRestoreStatus(true);
                        mRecyclebinClient.restore(mCloudSession, mSyncType,
                                new long[] {
                                    info.getmServerId()
                                }, restoreListener);
                        mRecyclebinClient.close();
                    }
                } catch (Exception e) {
                    // Any exception, including one from opening the cache file, ends in the
                    // restore failure toast.
                    e.printStackTrace();
                    Util.setRestoreStatus(false);
                    Message message = new Message();
                    message.what = MSG_RESTORE_FAILED;
                    message.obj = R.string.notepad_restore_fail;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Inserts the restored note into the local provider with top 0, modify 1 and its server id.
     * Content is the unzipped text when present, which is used once and removed; otherwise it is
     * the row's own content.
     */
    private void saveData(final ChildItemInfo data) {
        Logs.i(TAG, "saveData");
        ContentValues values = new ContentValues();
        values.put("title", data.getTitle());
        if (!TextUtils.isEmpty(mContent.get(data.getmServerId()))) {
            values.put("content", mContent.get(data.getmServerId()));
            mContent.remove(data.getmServerId());
        } else {
            values.put("content", data.getContent());
        }
        values.put("resource", data.getResource());
        values.put("mode", data.getMode());
        values.put("modified", data.getModifyDate());
        values.put("classify", data.getClassify());
        int remind = data.getRemind();
        long remindTime = data.getRemindTime();
        // A reminder is kept only if it is on and still in the future; otherwise both columns are
        // left out, and the matching check below sets no alarm.
        if (remind == 1 && remindTime > System.currentTimeMillis()) {
            values.put("remind", remind);
            values.put("remind_time", remindTime);
        }
        values.put("top", 0);
        values.put("server_id", data.getmServerId());
        values.put("modify", 1);

        // Links the note to a label row through extra_1, reusing a label with the matching title
        // or creating one. If the provider has no label rows at all, extra_1 is left unset.
        if (!TextUtils.isEmpty(data.getLabel())) {
            Cursor cursor = null;
            try {
                String [] notesColumns = {"_id", "title"};
                String labelTitle = data.getLabel();
                // Label rows are those with the label classify, deleted 0 and attachment 1.
                cursor = mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, notesColumns,
                        "classify =? AND deleted =? AND attachment =? ",
                        new String[] {
                                String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL),
                                "0",
                                "1"
                        }, null);
                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        boolean isHasLabel = false;
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            if (mContext.getString(R.string.notepad_label_tip_unclassified).equals(title)) {
                                // Default label
                            }
                            // The plain unclassified, life and work names are mapped to their tip
                            // variants before being compared with each row's title.
                            if (mContext.getString(R.string.notepad_label_unclassified).equals(labelTitle)) {
                                labelTitle = mContext.getString(R.string.notepad_label_tip_unclassified);
                            } else if (mContext.getString(R.string.notepad_label_life).equals(labelTitle)) {
                                labelTitle = mContext.getString(R.string.notepad_label_tip_life);
                            } else if (mContext.getString(R.string.notepad_label_work).equals(labelTitle)) {
                                labelTitle = mContext.getString(R.string.notepad_label_tip_work);
                            }
                            // Each matching row overwrites extra_1, so with duplicate titles the
                            // last match wins.
                            if (labelTitle.equals(title)) {
                                Logs.d(TAG, "id={}, title={}", Integer.valueOf(id), title);
                                values.put("extra_1", id);
                                isHasLabel = true;
                            }
                        }
                        // With no match, a new label row with classify 1000 is inserted and
                        // REFRESH_LABEL is set. insertNoteLabel returns -1 on failure, and that
                        // value is then stored in extra_1.
                        if (!isHasLabel) {
                            //labelTitle is not Default label
                            sharePreference.edit().putBoolean(REFRESH_LABEL, true).apply();
                            ContentValues labelvalues = new ContentValues();
                            labelvalues.put("title", labelTitle);
                            labelvalues.put("content", labelTitle);
                            labelvalues.put("classify", 1000);
                            int labelId = insertNoteLabel(labelvalues);
                            values.put("extra_1", labelId);
                        }
                    } else {
                        Logs.i(TAG, "cursor null");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } else {
            Logs.i(TAG, "info.getLabel() null");
        }
        Logs.i(TAG, "insert");
        // The note is inserted even if the label lookup threw, because that exception is caught
        // above; exceptions thrown here reach the restore listener's catch.
        Uri uri = mContext.getContentResolver().insert(NotePadTable.Notes.CONTENT_URI, values);
        long id = ContentUris.parseId(uri);

        if (remind == 1 && remindTime > System.currentTimeMillis()) {
            // The new row id, cast to int, identifies the reminder alarm.
            Util.setRemindAlarm(mContext, remindTime, (int)id);
        }
    }

    /**
     * Restores a label row, skipping the insert when a live label with the same mapped title
     * already exists. REFRESH_LABEL is set to true before that check, even when nothing is
     * inserted. Content follows the same unzipped-text rule as saveData, and extra_1 is 0.
     */
    public void saveLabel(final ChildItemInfo data) {
                Logs.i(TAG, "init saveLabel");
                sharePreference.edit().putBoolean(REFRESH_LABEL, true).apply();
                ContentValues values = new ContentValues();
                String labelTitle = data.getTitle();
                values.put("title", labelTitle);
                if (!TextUtils.isEmpty(mContent.get(data.getmServerId()))) {
                    values.put("content", mContent.get(data.getmServerId()));
                    mContent.remove(data.getmServerId());
                } else {
                    values.put("content", data.getContent());
                }
                values.put("resource", data.getResource());
                values.put("mode", data.getMode());
                values.put("modified", data.getModifyDate());
                values.put("classify", data.getClassify());
                values.put("top", 0);
                values.put("server_id", data.getmServerId());
                values.put("modify", 1);
                values.put("extra_1", 0);

                boolean isHasLabel = false;
                Cursor cursor = null;
                try {
                    String [] notesColumns = {"_id", "title"};
                    cursor = mContext.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, notesColumns,
                            "classify =? AND deleted =? AND attachment =? ",
                            new String[] {
                                String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL),
                                "0",
                                "1"
                            }, null);
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            while (cursor.moveToNext()) {
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                String title = cursor.getString(cursor.getColumnIndex("title"));
                                if (mContext.getString(R.string.notepad_label_unclassified).equals(labelTitle)) {
                                    labelTitle = mContext.getString(R.string.notepad_label_tip_unclassified);
                                } else if (mContext.getString(R.string.notepad_label_life).equals(labelTitle)) {
                                    labelTitle = mContext.getString(R.string.notepad_label_tip_life);
                                } else if (mContext.getString(R.string.notepad_label_work).equals(labelTitle)) {
                                    labelTitle = mContext.getString(R.string.notepad_label_tip_work);
                                }
                                if (labelTitle.equals(title)) {
                                    Logs.d(TAG, "id={}, title={}", Integer.valueOf(id), title);
                                    values.put("extra_1", id);
                                    isHasLabel = true;
                                }
                            }
                        } else {
                            Logs.i(TAG, "cursor null");
                        }
                        Logs.i(TAG, "insert");
                    }

                    // A null cursor or a provider with no label rows also leads to an insert.
                    if (!isHasLabel) {
                        // labelTitle is not Default label
                        Logs.i(TAG, "insert saveLabel");
                        mContext.getContentResolver().insert(NotePadTable.Notes.CONTENT_URI, values);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
    }

            /**
             * Returns the new row id as an int, or -1 if the insert or id parsing throws.
             */
            private int insertNoteLabel(ContentValues labelvalues) {
                int labelId = -1;
                try {
                    Uri uri = mContext.getContentResolver().insert(NotePadTable.Notes.CONTENT_URI, labelvalues);
                    long id = ContentUris.parseId(uri);
                    labelId = (int) id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return labelId;
            }

    /**
     * Loads the next page when the last list position, footer included, is visible, the previous
     * page has been drawn and more pages remain. mLoadFinish is cleared first, so scroll callbacks
     * before refreshView do not start a second request.
     */
    private class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            if (totalItemCount > 0
                    && mExpandListView.getLastVisiblePosition() + 1 == totalItemCount
                    && mLoadFinish) {
                if (mHasMoreData) {
                    mLoadFinish = false;
                    loadData();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; each message is dropped
     * when the fragment or its activity is gone or finishing.
     */
    private static class NotePadRecycleHandler extends Handler {

        WeakReference<NotePadRecycleDetailFragment> mActivityReference;

        NotePadRecycleHandler(NotePadRecycleDetailFragment activity) {
            mActivityReference = new WeakReference<NotePadRecycleDetailFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final NotePadRecycleDetailFragment fragment = mActivityReference.get();

            if (fragment == null || fragment.getActivity() == null
                    || fragment.getActivity().isFinishing()) {
                return;
            }

            // Hides the progress dialog before dispatch for every message, including page-load
            // results.
            fragment.hideProgress(fragment.mProgressDialog);

            switch (msg.what) {
                case MSG_SHOW_TOAST:
                {
                    fragment.showToast((Integer)msg.obj);
                    break;
                }
                case MSG_RESTORE_SUCCESS:
                {
                    fragment.showToast((Integer)msg.obj);
                    // Redraws from the lists already trimmed by the restore listener, then shows
                    // how many loaded rows remain.
                    fragment.refreshView();
                    fragment.updateInRecycleNum();
                    break;
                }
                case MSG_RESTORE_FAILED:
                {
                    fragment.showToast((Integer)msg.obj);
                    break;
                }
                case MSG_CLEAR_COMPLETE:
                {
                    fragment.refreshView();
                    fragment.emptyItemDeal();
                    break;
                }
                case MSG_LOAD_NOTEPAD_LIST_COMPLETE:
                {
                    // Redraws with the newly grouped page and shows the server total from
                    // mCollectNum.
                    fragment.refreshView();
                    fragment.updateCollectNum();
                    break;
                }
                case MSG_LOAD_NOTEPAD_LIST_FAILED:
                {
                    fragment.loadDataFailed();
                    break;
                }
                case MSG_CLOUD_SESSION_INVALID:
                {
                    fragment.showOverTimeDialog();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Looks up the tapped row in the adapter and opens the restore dialog; returning true marks
     * the click as handled.
     */
    private final ExpandableListView.OnChildClickListener mChildItemClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent,
                View childView, int groupPosition, int childPosition, long id) {
            ChildItemInfo childItemInfo = (ChildItemInfo)mExpandInfoAdapter
                    .getChild(groupPosition, childPosition);
            childItemClickDo(childItemInfo, groupPosition, childPosition);
            return true;
        }
    };

}
