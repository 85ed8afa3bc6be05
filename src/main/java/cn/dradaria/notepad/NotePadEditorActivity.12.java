package cn.dradaria.notepad;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.dradaria.notepad.FallBackViewFunction.NoteDataForViewShow;
import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;
import cn.dradaria.notepad.FallBackViewFunction.Save2List;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.popupwindow.NotePadLabelPopupAdapter;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.view.NotePadEditTextLayout;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.talletia.mifavor.widget.ProgressDialog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Note editor screen. Its handler processes note loading, image insertion,
 * undo/redo refresh and related UI work; an observer reacts to changes of the
 * left and right hand setting.
 */
public class NotePadEditorActivity extends NotePadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NotePadFormatPopupWindow.FormatOnClickListener, INotePadPlayerViewListener,
        INotePadEditTextLayoutListener, INotePadEditTextViewListener, INotePadRecordFileViewLayoutListener,
        DateTimePicker.OnTimeChangedListener {

    private Context mContext;

    private String mResource;

    private NotePadEditorHandler mHandler;

    private long mCreatedDate;

    private ProgressDialog mProgressDialog;

    private int mNoteMode;

    private boolean mIsRemind;

    private long mRemindTime;

    private boolean mIsTop;

    private int mOriginalLableId;

    private NoteDataForViewShow mNoteDataForViewShow;

    private TextView mLabelTxt;

    private String mCurLabelName;

    private int mCurLabelId;

    /**
     * One map per body child, keyed "editTextView", "imageView" or "recordView", in the same order
     * as mNoteEditorBodyLayout.
     */
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;

    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;

    private PopupWindow mPopupWindow;

    private EditText mTitleView;

    private View mNotepadDataLoadingLayout;

    private NotePadLabelPopupAdapter mLabelAdapter;

    private NotesData.NOTES_DATA mNote;

    /**
     * Number of image inserts still outstanding; message 1 decrements it.
     */
    private int mInsertImageCount;

    /**
     * Tasks waiting for message 3, which hands them to mExecutor one per message.
     */
    private LinkedList<Runnable> mTaskQueue;
    private LinearLayout mNotepadContentBoadLayout;

    private void updataActionBarTitle() {
    }

    /**
     * Message Handler
     */
    private static class NotePadEditorHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep a closed editor alive; messages that arrive
         * after it is released are dropped.
         */
        WeakReference<NotePadEditorActivity> mActivity;

        public NotePadEditorHandler(NotePadEditorActivity activity) {
            this.mActivity = new WeakReference<NotePadEditorActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NotePadEditorActivity myactivity = mActivity.get();
            if (myactivity == null) {
                return;
            }
            switch (msg.what) {
                case 4: // dismiss progress dialog
                    if (myactivity.mProgressDialog != null) {
                        myactivity.mProgressDialog.dismiss();
                    }
                    myactivity.checkChildViewVisibility();
                    myactivity.updateImageMenu();
                    break;
                case 6: // show label popup
                    if (myactivity.mPopupWindow != null) {
                        if (myactivity.mPopupWindow.isShowing()) {
                            myactivity.mPopupWindow.dismiss();
                        }
                        // The popup is dismissed first so it is shown again under the label text.
                        // The adapter is given the current label before the list is refreshed.
                        myactivity.mLabelAdapter.setCurLabelId(myactivity.mCurLabelId);
                        myactivity.mPopupWindow.showAsDropDown(myactivity.mLabelTxt);
                        myactivity.mLabelAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3: // run next queued task
                    // An empty queue makes this message do nothing. Each message starts only the
                    // head task, so tasks run in FIFO order.
                    if (myactivity.mTaskQueue.size() == 0) {
                        return;
                    }
                    myactivity.mExecutor.execute(myactivity.mTaskQueue.removeFirst());
                    break;
                case 0: { // note loaded
                    // The loading layout is swapped for the content before the null check, so a
                    // failed load also hides the loading view.
                    myactivity.mNotepadContentBoadLayout.setVisibility(View.VISIBLE);
                    myactivity.mNotepadDataLoadingLayout.setVisibility(View.GONE);

                    myactivity.mNote = (NotesData.NOTES_DATA) msg.obj;
                    // A null note means there is nothing to edit, so the screen closes.
                    if (myactivity.mNote == null) {
                        myactivity.finish();
                        return;
                    }

                    myactivity.mNoteContentsData = myactivity.mNote.contentsData;
                    myactivity.mCreatedDate = myactivity.mNote.createdDate;
                    myactivity.mResource = myactivity.mNote.resource;
                    myactivity.mNoteMode = myactivity.mNote.mode;
                    myactivity.mIsRemind = myactivity.mNote.isRemind;
                    myactivity.mRemindTime = myactivity.mNote.remindTime;
                    if (myactivity.mIsRemind) {
                        myactivity.showRemindTime(myactivity.mRemindTime);
                    }
                    myactivity.mIsTop = myactivity.mNote.isTop;
                    myactivity.mCurLabelId = myactivity.mNote.labelId;
                    // Snapshot of the label at load time; mCurLabelId starts out equal to it.
                    myactivity.mOriginalLableId = myactivity.mCurLabelId;
                    // Without a context only the fields are filled and no views are built.
                    if (myactivity.mContext == null) {
                        return;
                    }
                    myactivity.updataActionBarTitle();
                    // Each content item is built with its list position, which becomes its index
                    // in the body layout.
                    for (int index = 0; index < myactivity.mNoteContentsData.size(); index++) {
                        myactivity.initNoteContentData(myactivity.mNoteContentsData.get(index), index);
                    }
                    myactivity.updateTile(myactivity.mNote, false);
                    myactivity.updateNoteModifyDate(myactivity.mNote);
                    myactivity.updateRemindMenu(true);
                    myactivity.updateShareMenu();
                    myactivity.updateImageMenu();
                    myactivity.checkChildViewVisibility();
                    myactivity.moveToQueryTextLocation();
                    myactivity.observeTitleChange(myactivity.mNote.title);

                    // The loaded note is stored as the first undo state, the baseline that later
                    // edits are undone back to.
                    NoteDataForViewShow mNoteDataForViewShow = new NoteDataForViewShow();
                    mNoteDataForViewShow.setmNOTES_DATA(myactivity.getViewData());
                    Save2List.NoteDataAddForViewShow(mNoteDataForViewShow);
                 }
                    break;
                case 5: { // show soft keyboard
                    if (!myactivity.mIsSoftKeyBoardShow) {
                        myactivity.showKeyBorad();
                    }
                }
                    break;
                case 1: { // image resource added
                    String picResourceFileName = msg.getData().getString("picResourceFileName");
                    String picResourceFilePath = msg.getData().getString("picResourceFilePath");
                    int index = msg.getData().getInt("index");
                    int bitmapHeight = msg.getData().getInt("bitmapHeight");
                    int bitmapWidth = msg.getData().getInt("bitmapWidth");
                    // The index addresses both mNoteEditorBodyLayout children and
                    // mNotePadEditorBodyViews entries, so the two must stay in step. A missing
                    // child or a zero-height image makes this message do nothing.
                    View view = myactivity.mNoteEditorBodyLayout.getChildAt(index);
                    if (view == null) {
                        return;
                    }
                    ImageView showPicView = (ImageView) view
                            .findViewById(R.id.notepad_editor_imageView_layout_imageView);
                    if (bitmapHeight == 0 || picResourceFilePath.isEmpty()|| showPicView == null) {
                        return;
                    }
                    myactivity.setImageViewConfig(showPicView,picResourceFilePath, bitmapHeight,bitmapWidth);
                    // Turns the local path into a file-scheme URI for Glide to load.
                    String strItem = ImageDownloader.Scheme.FILE.wrap(picResourceFilePath);
                    Glide.with(myactivity.mContext).load(strItem).into(showPicView);
                    // Scrolls by the image height so the inserted image comes into view.
                    myactivity.scrollScreen(bitmapHeight);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("imageView", picResourceFileName);
                    // Replaces the entry at this index with an "imageView" entry holding the file
                    // name, which the undo/redo refresh in message 8 uses to tell an image apart
                    // from text or a recording.
                    myactivity.mNotePadEditorBodyViews.set(index, map);
                    // Counts down the images still being inserted; when it reaches zero, message 4
                    // runs 500 ms later to dismiss the progress dialog and refresh view visibility
                    // and the image menu.
                    myactivity.mInsertImageCount--;
                    if (myactivity.mInsertImageCount == 0) {
                        Message finishMsg = Message.obtain(
                                myactivity.mHandler,
                                4
                        );
                        myactivity.mHandler.sendMessageDelayed(finishMsg, 500);
                    }

                    myactivity.addImg2mImageScaleDatas(picResourceFilePath);
                    // arg1 carries the view type and arg2 the edit callback index, both passed on
                    // to the undo record.
                    int editCallBackIndex = msg.arg2;
                    int viewType = msg.arg1;
                    int currentCursorPosition = msg.getData().getInt("currentCursorPosition");
                    // The undo state is recorded only after the last pending image has been
                    // placed, so inserting several images at once makes a single undo step.
                    if(myactivity.mInsertImageCount == 0){
                        myactivity.onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_INSERT_IMAGE, viewType,
                                editCallBackIndex, index, currentCursorPosition);
                    }
                }
                    break;
                case 7: { // insert shared images
                    ArrayList<String> images = (ArrayList<String>) msg.obj;
                    // Requires a note already loaded by message 0, since the title is written into
                    // mNote before the shared images are inserted.
                    myactivity.mNote.title = myactivity.getString(R.string.notepad_image);
                    myactivity.mTitleView.setText(myactivity.mNote.title);
                    myactivity.insertShareImage(images);
                }
                    break;
                case 8: // refresh view for undo/redo
                    myactivity.mNotepadContentBoadLayout.setVisibility(View.VISIBLE);
                    myactivity.mNotepadDataLoadingLayout.setVisibility(View.GONE);

                    myactivity.mNoteDataForViewShow = (NoteDataForViewShow) msg.obj;
                    myactivity.mNote = myactivity.mNoteDataForViewShow.getCONTENTS_DATA();

                    // Undo reached an empty state: one empty text item is added so the editor
                    // still has a place to type. Mode is reset to 0 and the current label is shown
                    // again.
                    if ((msg.arg2 == 1) && (myactivity.mNote == null)
                            && (myactivity.mNoteContentsData != null) && (myactivity.mNoteContentsData
                            .size() == 0)) {
                        ContentsData.CONTENTS_DATA musictransformtext = new ContentsData.CONTENTS_DATA();
                        musictransformtext.type = "text";
                        musictransformtext.content = "";
                        myactivity.mNoteContentsData.add(musictransformtext);

                        myactivity.initNoteContentData(musictransformtext, 0);
                        myactivity.mNoteMode = 0;
                        myactivity.updateCurLabel(myactivity.mCurLabelName);

                        return;
                    }

                    boolean isBack = false;

                    int refreshLastItemIndex = msg.getData().getInt("lastItemIndex");
                    int refreshCurrentItemIndex = msg.getData().getInt("currentItemIndex");
                    isBack = msg.getData().getBoolean("isBack");
                    Logs.i("NotePadEditorActivity", " handleMessage refreshLastItemIndex : " + refreshLastItemIndex
                            + " ;; refreshCurrentItemIndex : " + refreshCurrentItemIndex + " ;; isBack : " + isBack);

                    myactivity.mNoteContentsData = myactivity.mNote.contentsData;
                    myactivity.mCreatedDate = myactivity.mNote.createdDate;
                    myactivity.mNoteMode = myactivity.mNote.mode;
                    myactivity.mIsRemind = myactivity.mNote.isRemind;
                    myactivity.mRemindTime = myactivity.mNote.remindTime;

                    if (myactivity.mNoteDataForViewShow.isRemind()) {
                        myactivity.showRemindTime(myactivity.mRemindTime);
                    } else {
                        myactivity.showRemindTime(myactivity.mRemindTime);
                    }
                    myactivity.mIsTop = myactivity.mNote.isTop;
                    if (myactivity.mContext == null) {
                        return;
                    }
                    myactivity.updataActionBarTitle();

                    Logs.i("NotePadEditorActivity", "handleMessage: mNoteContentsData.size : " + myactivity.mNoteContentsData.size());
                    // The body is rebuilt only when the edit moved between items. Within a single
                    // item, the text is restored in place further down.
                    if ((refreshCurrentItemIndex != refreshLastItemIndex)) {
                        myactivity.updateBodyLayoutContent(myactivity.mNoteDataForViewShow);
                    }
                    myactivity.updateTile(myactivity.mNote, true);
                    myactivity.updateRemindMenu(true);
                    myactivity.updateShareMenu();
                    myactivity.updateImageMenu();
                    myactivity.checkChildViewVisibility();
                    myactivity.moveToQueryTextLocation();

                    myactivity.observeTitleChange(myactivity.mNote.title);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // 获取当前view
                    if (isBack) {
                        // Both values at -1 means the state carries no cursor target, so focus and
                        // selection are left as they are.
                        if ((myactivity.mNoteDataForViewShow.mLastIndex == -1)
                                && (myactivity.mNoteDataForViewShow.mLastPosition == -1)) {
                            return;
                        }
                        // An index outside the body views leaves the map empty, so none of the
                        // type branches below runs.
                        if ((myactivity.mNoteDataForViewShow.mLastIndex >= 0)
                                && (myactivity.mNoteDataForViewShow.mLastIndex < myactivity.mNotePadEditorBodyViews
                                .size())) {
                            map = myactivity.mNotePadEditorBodyViews.get(myactivity.mNoteDataForViewShow
                                    .mLastIndex);
                        }
                    } else {
                        if ((myactivity.mNoteDataForViewShow.getCurrentIndex() == -1)
                                && (myactivity.mNoteDataForViewShow.getCurrentPosition() == -1)) {
                            return;
                        }
                        if ((myactivity.mNoteDataForViewShow.getCurrentIndex() >= 0)
                                && (myactivity.mNoteDataForViewShow.getCurrentIndex() < myactivity.mNotePadEditorBodyViews
                                .size())) {
                            map = myactivity.mNotePadEditorBodyViews.get(myactivity.mNoteDataForViewShow
                                    .getCurrentIndex());
                        }
                    }
                    Logs.i("NotePadEditorActivity","handleMessage: mNoteEditorBodyLayout.size : "
                            + myactivity.mNoteEditorBodyLayout.getChildCount() + " ;; last : "
                            + myactivity.mNoteDataForViewShow.mLastIndex);

                    // 根据不同类型显示
                    if (map.containsKey("editTextView")) {
                        Logs.w("NotePadEditorActivity", "NOTEPAD_EDITOR_EDITTEXT_VIEW");
                        NotePadEditTextLayout editText = (NotePadEditTextLayout) map
                                .get("editTextView");

                        Editable editable = editText.mEditText.getText();
                        Logs.w("NotePadEditorActivity", "LastPosition : "
                                + myactivity.mNoteDataForViewShow.getLastPosition() + ";; str : " + editable
                                + " ;; CurrentPosition : " + myactivity.mNoteDataForViewShow.getCurrentPosition());

                        ContentsData.CONTENTS_DATA contents_data = null;

                        // The index is clamped to the last content item. For example, index 5 with
                        // 3 items reads item 2.
                        if (isBack) {
                            contents_data = myactivity.mNoteDataForViewShow.getCONTENTS_DATA().contentsData
                                    .get(Math.min(myactivity.mNoteDataForViewShow.getLastIndex(),
                                            myactivity.mNoteDataForViewShow.getCONTENTS_DATA().contentsData.size() - 1));
                        } else {
                            contents_data = myactivity.mNoteDataForViewShow.getCONTENTS_DATA().contentsData
                                    .get(Math.min(myactivity.mNoteDataForViewShow.getCurrentIndex(),
                                            myactivity.mNoteDataForViewShow.getCONTENTS_DATA().contentsData.size() - 1));
                        }
                        if (contents_data != null && "text".equals(contents_data.type)) {
                            String strItem = contents_data.content;
                            Logs.i("NotePadEditorActivity", "handleMessage: contents_data : " + strItem);
                            // The text watcher is detached around setText so the text written from
                            // the stored state is not seen as a user edit.
                            editText.removeTextChangedListener();
                            editText.mEditText.setText(strItem);
                            myactivity.setEditTextEditMode(editText,contents_data);
                            myactivity.updateNumberModeAndPopupWindow();
                            editText.addTextChangedListener();
                        }
                        Spannable sp = editText.mEditText.getText();
                        Logs.i("NotePadEditorActivity", "activity.mNoteDataForViewShow.isKeyCodeDelete() = " + myactivity.mNoteDataForViewShow.isKeyCodeDelete()
                                + ",isback="+isBack+",CurrentPosition="+ myactivity.mNoteDataForViewShow.getCurrentPosition()+",LastPosition="+myactivity.mNoteDataForViewShow.getLastPosition() + ",str.length = " + sp.length());

                        // Undo uses the cursor position from before the edit and redo the one
                        // after it. Both are clamped to the text length, so position 12 in a
                        // 7-character text becomes 7.
                        if (isBack) {
                            Selection.setSelection(sp,
                                    Math.min(myactivity.mNoteDataForViewShow.getLastPosition(),
                                            sp.length()));
                        } else {
                            Selection.setSelection(sp,
                                    Math.min(myactivity.mNoteDataForViewShow.getCurrentPosition(),
                                            sp.length()));
                        }
                        editText.mEditText.requestFocus();
                    } else if (map.containsKey("imageView")) {
                        //image view
                        Logs.w("NotePadEditorActivity", "NOTEPAD_EDITOR_IMAGE_VIEW");
                        myactivity.refreshImageOrRecord("image",myactivity.mNoteDataForViewShow, isBack);
                    } else if (map.containsKey("recordView")) {
                        //record view
                        Logs.w("NotePadEditorActivity", "NOTEPAD_EDITOR_RECORD_VIEW");
                        myactivity.refreshImageOrRecord("record",myactivity.mNoteDataForViewShow, isBack);
                    }
                    break;
                case 77: // record a state for undo/redo

                    NoteDataForViewShow mNoteDataForViewShow = new NoteDataForViewShow();
                    int preIndex = msg.getData().getInt("lastItemIndex");
                    int lastPosition = msg.getData().getInt("lastCursorPosition");
                    int currentItemIndex = msg.getData().getInt("currentItemIndex");
                    int currentCursorPosition = msg.getData().getInt("currentCursorPosition");
                    boolean remind = msg.getData().getBoolean("remind");
                    boolean isDeleteImageRecord = msg.getData().getBoolean("isDeleteImageRecord");
                    // When an image or record deletion happens while only the first state is
                    // stored, that state's last and current cursor positions are both set to
                    // lastPosition. Undoing back to it then puts the cursor where it was before
                    // the deletion.
                    if (isDeleteImageRecord && ((Save2List.getList().size()) == 1)) {
                        ((NoteDataForViewShow) Save2List.getList().get(0)).setLastPosition(lastPosition);
                        ((NoteDataForViewShow) Save2List.getList().get(0)).setCurrentPosition(lastPosition);
                    }
                    Logs.i("NotePadEditorActivity", "handleMessage: MSG_FRESHVIEW_FOR_BACK_AND_FORWORD preIndex : "
                            + preIndex + " ;; lastPosition : " + lastPosition + " ;; currentItemIndex : "
                            + currentItemIndex + " ;; currentCursorPosition : " + currentCursorPosition);


                    mNoteDataForViewShow.setLastIndex(preIndex);
                    mNoteDataForViewShow.setLastPosition(lastPosition);

                    mNoteDataForViewShow.setCurrentIndex(currentItemIndex);
                    mNoteDataForViewShow.setCurrentPosition(currentCursorPosition);

                    mNoteDataForViewShow.setRemind(remind);
                    // The snapshot holds the full view data taken at this moment, together with
                    // the item indexes and cursor positions from before and after the edit.
                    mNoteDataForViewShow.setmNOTES_DATA(myactivity.getViewData());
                    mNoteDataForViewShow.setKeyCodeDelete(isDeleteImageRecord);

                    Save2List.NoteDataAddForViewShow(mNoteDataForViewShow);
                    // Refreshes the undo/redo controls now that the stored list has grown.
                    myactivity.settingUndoRedoEnabled();
                    break;
                default:
                    break;
            }
            // Reached only on paths that break out of the switch; the early returns skip it.
            super.handleMessage(msg);
        }
    }

    /**
     * Refreshes the editor when the left and right hand setting changes.
     */
    private static class LeftAndRightHandObserver extends ContentObserver {
        WeakReference<NotePadEditorActivity> myActivity;

        public LeftAndRightHandObserver(Handler handler, NotePadEditorActivity activity) {
            super(handler);
            this.myActivity = new WeakReference<NotePadEditorActivity>(activity);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            myActivity.get().updateLeftAndRightHandView();
        }
    }

    private LinearLayout mNoteEditorBodyLayout;

    private int mLastPosition;

    private boolean mIsSoftKeyBoardShow;
}
