package cn.dradaria.notepad;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.popupwindow.MainClassifyPopupListAdapter;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import cn.dradaria.notepad.view.NotePadLabelNameInputDialog;
import cn.dradaria.notepad.view.NotepadListMoveDialogListView;
import com.talletia.mifavor.widget.AlertDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

/**
 * 记事本，编辑界面
 *
 */

public class NotePadEditorActivity extends NotePadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, NotePadFormatPopupWindow.FormatOnClickListener, INotePadPlayerViewListener, INotePadEditTextLayoutListener, INotePadEditTextViewListener,
        INotePadRecordFileViewLayoutListener, DateTimePicker.OnTimeChangedListener {

    private boolean mIsInsertFirstImage;                                //是否是第一次加载图片
    private boolean mIsInsertLastImage;                                 //是否是最后一次加载图片
    private boolean mIsPreview;                                         //标记是否是编辑模式
    private boolean mIsKilled;
    private ScrollView mScrollView;
    private int mNoteId;
    private int mNoteMode;
    private NotesData.NOTES_DATA mNote;
    private InputMethodManager mInputMethodManager;
    private NotesData mNotesData;

    private boolean mIsTop;
    private int mCurLabelId;
    private String mCurLabelName;
    private long mCreatedDate;
    private boolean mIsRemind;
    private long mRemindTime;
    private String mResource;
    private String mQueryText;

    private EditText mTitleView;
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;

    private View mEmptyPopView;
    private PopupWindow mPopupWindow;
    private LinearLayout mPopupWindowContainerLayout;
    private boolean mLabelChanged;

    private TextView mLabelTxt;

    private NotePadEditorHandler mHandler;

    private boolean mShowBottomMenu;

    private LinearLayout mNotepadPreviewBottomEditorLayout;
    private ImageView mMenuImage;
    private LinearLayout mMenuImageLayout;
    private ImageView mMenuShare;
    private ImageView mMenuDelete;
    private TextView mMenuImageText;
    private TextView mShareTxt;

    private int mInsertImageCount = 0;
    private ArrayList<Uri> mShareImgList;
    private Context mContext;
    private ArrayList<NotesLabelData> mNotesLabelList;
    /**
     * 保存笔记数据
     *

     */
    private void updateNoteData(int noteNo) {
        // Builds a fresh record from the current editor state each time. classify is always
        // written as 0.
        NotesData.NOTES_DATA noteData = new NotesData.NOTES_DATA();

        noteData.contentsData = mNoteContentsData;
        noteData.title = String.valueOf(mTitleView.getText());
        noteData.createdDate = mCreatedDate;
        noteData.modifiedDate = System.currentTimeMillis();
        noteData.isRemind = mIsRemind;
        noteData.remindTime = mRemindTime;
        noteData.classify = 0;
        noteData.mode = mNoteMode;
        noteData.isTop = mIsTop;
        noteData.labelId = mCurLabelId;

        // Keeps the in-memory note's modifiedDate equal to the timestamp just saved.
        if (mNote != null) {
            mNote.modifiedDate = noteData.modifiedDate;
        }

        try {
            // mResource is replaced by what the save returns. If the save throws, the previous
            // value is kept and the steps below still run.
            mResource = mNotesData.updateNoteData(noteNo, noteData, mResource, mIsKilled);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // An alarm is only set for a real note number, so -1 never schedules one.
        if (mIsRemind && noteNo != -1) {
            Util.setRemindAlarm(mContext, mRemindTime, noteNo);
        }
        updateNoteModifyDate(noteData);
    }


    private void hideKeyBorad() {
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mScrollView.getWindowToken(), 0);
        }
    }

    @Override
    public void showKeyBorad() {
        if (mInputMethodManager != null) {
            // This toggles, so calling it while the keyboard is visible hides it. Both keyboard
            // helpers do nothing when mInputMethodManager is null.
            mInputMethodManager.toggleSoftInputFromWindow(mScrollView.getWindowToken(), 0, 0);
        }
    }

     // 获得闹铃延迟时间
    private long getDelayRemindTime() {
        // Milliseconds until the next :00 or :30, counted in whole minutes. Seconds already
        // elapsed in the current minute are not subtracted. At minute 10 this gives 20 min =
        // 1,200,000 ms, at minute 45 it gives 15 min = 900,000 ms, and at minute 0 it gives a full
        // 30 min.
        long time;
        Calendar nextHalfHourCalendar = Calendar.getInstance();
        nextHalfHourCalendar.setTimeInMillis(System.currentTimeMillis());
        int minute = nextHalfHourCalendar.get(Calendar.MINUTE);
        if (minute < 30) {
            // Fits in int because the largest value is 30 * 60 * 1000 = 1,800,000.
            time = (30 - minute) * 60 * 1000;
        } else {
            time = (60 - minute) * 60 * 1000;
        }
        return time;
    }

        @Override
    public int getTextTotal() {
        // Counts characters typed in edit blocks only. Number and short-line prefixes and images
        // are not counted.
        int result = 0;
        HashMap<String, Object> hashMap;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            hashMap = mNotePadEditorBodyViews.get(i);
            if (hashMap.containsKey("editTextView")) {
                NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) hashMap.get("editTextView");
                result += editTextLayout.mEditText.getText().toString().length();
            }
        }
        return result;
    }
    /**
     * 校验权限
     */
    public void checkPermissions(String permissionName, int whereclicks) {
        new CtaPermissionUtils(NotePadEditorActivity.this).showCtaWarningRequestPermissions(permissionName, new CtaPermissionUtils.OnRequestPermissionsListener() {
            @Override
            public void onAgree() {
            }
            @Override
            public void onGranted() {
                // Permission names are matched exactly. whereclicks 1 reopens the image menu, 2
                // reopens the share menu, and any other value does nothing.
                switch (permissionName) {
                    case "Storage":
                        if (whereclicks == 1) {
                            onImageMenuClicked();
                        } else if (whereclicks == 2) {
                            onShareMenuClicked();
                        }
                        break;
                        case "RecordRadio":
                            onRecordMenuClicked();
                            break;
                    default:
                        break;
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * 获取所有文本内容
     */
    @Override
    public String getNotesText() {
        // Visible number and short-line prefixes are included. Blocks are joined with no separator
        // and images are skipped.
        StringBuffer noteBuf = new StringBuffer();
        HashMap<String, Object> hashMap;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            hashMap = mNotePadEditorBodyViews.get(i);
            if (hashMap.containsKey("editTextView")) {
                NotePadEditTextLayout editLayout = (NotePadEditTextLayout) hashMap.get("editTextView");

                if (editLayout.mNumberTextView.getVisibility() == View.VISIBLE) {
                    noteBuf.append(editLayout.mNumberTextView.getText().toString());
                }

                if (editLayout.mShortLineTextView.getVisibility() == View.VISIBLE) {
                    noteBuf.append(editLayout.mShortLineTextView.getText().toString());
                }

                String value = editLayout.mEditText.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    noteBuf.append(value);
                }
            }
        }

        return noteBuf.toString();
    }
    /**
     * 获取AIGC选中文本或者编辑文本
     */
    public String getAIGCNotesText() {
        // Collects text for AIGC. A focused block with a selection returns only the selected text.
        // A focused block without a selection returns all earlier blocks plus the text before the
        // cursor. Blocks after the focused one are never read, and with no focused block every
        // block is joined.
        StringBuffer noteBuf = new StringBuffer();
        HashMap<String, Object> hashMap;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            hashMap = mNotePadEditorBodyViews.get(i);
            if (hashMap.containsKey("editTextView")) {
                NotePadEditTextLayout editLayout = (NotePadEditTextLayout) hashMap.get("editTextView");

                if (editLayout.mNumberTextView.getVisibility() == View.VISIBLE) {
                    noteBuf.append(editLayout.mNumberTextView.getText().toString());
                }

                if (editLayout.mShortLineTextView.getVisibility() == View.VISIBLE) {
                    noteBuf.append(editLayout.mShortLineTextView.getText().toString());
                }

                String value = editLayout.mEditText.getText().toString();
                if(!TextUtils.isEmpty(value)){
                    // Selection offsets are read before the focus check because they feed both
                    // focused branches. A selection is only acted on in the block that holds
                    // focus.
                    int selectStart = editLayout.mEditText.getSelectionStart();
                    int selectEnd = editLayout.mEditText.getSelectionEnd();
                    if(editLayout.mEditText.hasFocus()){
                        if (selectStart!= selectEnd) {
                            // 选中了文本
                            value = value.substring(selectStart, selectEnd);
                            return value;
                        } else {
                            // 没有选中文本
                            value = value.substring(0, selectStart);
                            noteBuf.append(value);
                            return noteBuf.toString();
                        }
                    }else{
                        noteBuf.append(value);
                    }
                }
            }
        }
        return noteBuf.toString();
    }

    /**
     * 获取笔记文本
     */
    public String getNotes() {
        // Unlike getNotesText, this returns raw edit text without prefixes, so list markers alone
        // make no text.
        StringBuffer noteBuf = new StringBuffer();

        HashMap<String, Object> hashMap;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            hashMap = mNotePadEditorBodyViews.get(i);
            if (hashMap.containsKey("editTextView")) {
                NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) hashMap.get("editTextView");

                String value = editTextLayout.mEditText.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    noteBuf.append(value);
                }
            }
        }

        return noteBuf.toString();
    }

    /**
     * 获取当前记事内容中的图片数量
     */
    private int getImageCount() {
        int result = 0;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> editorBodyHashMap = mNotePadEditorBodyViews.get(i);
            if (editorBodyHashMap.containsKey("imageView")) {
                result++;
            }
        }
        return result;
    }

    /**
     * 创建分享对话框
     */
    private void createShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(R.array.share_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item positions must follow the order of R.array.share_item: 0 is text, 1 is
                // image, 2 dismisses.
                if (which == 0) {
                    mReYunUtils.trackCustomEvent("notepad_menu_share_text");
                    Util.shareNoteText(mContext, getNotesText());
                } else if (which == 1) {
                    mReYunUtils.trackCustomEvent("notepad_menu_share_image");
                    startNotePadShareActivity();
                } else if (which == 2) {
                    dialog.dismiss();
                }
            }
        });
        builder.setTitle(R.string.notepad_share);
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 启动截图预览界面
     */
    private void startNotePadShareActivity() {
        Intent intent = new Intent(NotePadEditorActivity.this, NotePadShareActivity.class);
        intent.putExtra("notepad_share_id", mNoteId);
        intent.putExtra("notepad_query_text", mQueryText);
        startActivity(intent);
        // The editor is closed once the image share screen starts. That screen receives only the
        // note id and the query text.
        finish();
    }

    /**
     * 插入分享图片
     *
     */
    private void insertShareImage(ArrayList<String> list) {
        mInsertImageCount = list.size();
        Logs.i("NotePadEditorActivity", "mInsertImageCount=" + mInsertImageCount);
        for (int i = 0; i < mInsertImageCount; i++) {
            // Marks the first and last image of this batch for each insertImageViews call. An
            // empty list inserts nothing and leaves the flags untouched.
            mIsInsertFirstImage = i == 0 ? true : false;
            mIsInsertLastImage =  i == mShareImgList.size() - 1 ? true : false;
            insertImageViews(list.get(i));
        }
    }

    /**
     * 获取图片imagepath
     */
    private ArrayList<String> getImagePath() {
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : mShareImgList) {
            // Keeps the URI's string form rather than a file path, in the same order as
            // mShareImgList.
            String path = uri.toString();
            if (path != null){
                paths.add(path);
            }
        }
        Logs.i("NotePadEditorActivity", "getImagePath: uri : " + paths);
        return paths;
    }

    /**
     * 刷新分享按钮状态
     */
    private void updateShareMenu() {
        // Returns before the menu views exist.
        if (mMenuShare == null) {
            return;
        }

        // Share is enabled when there is at least one image or any non-empty edit text. When
        // disabled, the icon and label are dimmed to half alpha.
        boolean enable = (getImageCount() > 0 || !getNotes().isEmpty());
        mMenuShare.setEnabled(enable);
        mMenuShare.setAlpha(enable ? 1.0f : 0.5f);
        mShareTxt.setAlpha(enable ? 1.0f : 0.5f);
    }

    private void updateBottomMenu(boolean showBottomMenu){
        // The flag is stored before the null check, so it is kept even when the menu views are not
        // yet created.
        mShowBottomMenu = showBottomMenu;
        if(mMenuShare == null || mMenuDelete == null){
            return;
        }
        mNotepadPreviewBottomEditorLayout.setVisibility(mShowBottomMenu ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新添加图片按钮状态
     */

    private void updateImageMenu() {
        // Caps a note at 20 images. Reaching 20 disables the image button, its layout and its
        // label.
        boolean enabled = getImageCount() < 20;
        mMenuImage.setEnabled(enabled);
        mMenuImageLayout.setEnabled(enabled);
        mMenuImageText.setEnabled(enabled);
    }

    private String getLabelNameByLabelId() {
        // A cached name wins over any lookup.
        if(!TextUtils.isEmpty(mCurLabelName)){
            return mCurLabelName;
        }
        // Without a loaded list, this falls back to the unclassified text and leaves mCurLabelId
        // unchanged.
        if(mNotesLabelList == null){
            return mContext.getString(R.string.notepad_label_unclassified);
        }
        for (NotesLabelData labelData : mNotesLabelList) {
            if (mCurLabelId == labelData.getmId()) {
                // Caches the found name so later calls return early.
                mCurLabelName = labelData.getmTitle();
                return labelData.getmTitle();
            }
        }

        //找不到标签时，归为未分类标签
        Logs.i("NotePadEditorActivity", "getLabelNameByLabelId not find lable by id,mCurLabelName={}, mCurLabelId={}", mCurLabelName, mCurLabelId);
        // For an unknown id, mCurLabelId moves to the label titled with the unclassified text. The
        // last match wins, and the id stays unchanged if no such label exists. The name cache is
        // not set here.
        for (NotesLabelData labelData : mNotesLabelList) {
            if (TextUtils.equals(mContext.getString(R.string.notepad_label_unclassified), labelData.getmTitle())) {
                mCurLabelId = labelData.getmId();
            }
        }
        return mContext.getString(R.string.notepad_label_unclassified);
    }

    private void showLabelList() {
        // The popup and its content view are built once and reused. Only the create button is
        // offered and edit is hidden.
        if (mPopupWindow == null || mPopupWindow.getContentView() == null) {
            mPopupWindow = new PopupWindow(this, null, R.style.AppTheme);
            View contentView = LayoutInflater.from(this).inflate(R.layout.main_label_list_popup_menu, null);
            contentView.findViewById(R.id.tv_create_classify_btn).setOnClickListener(this);
            contentView.findViewById(R.id.tv_edit_classify_btn).setVisibility(View.GONE);
            mPopupWindow.setContentView(contentView);
            mPopupWindow.setOutsideTouchable(true);
        }

        // The label list is reloaded from storage on every show, so labels added elsewhere appear.
        mNotesLabelList.clear();
        ArrayList<NotesLabelData> list = mNotesData.getNotesLabelListWithoutClassifyAll(true);
        mNotesLabelList.addAll(list);

        MainClassifyPopupListAdapter adapter = new MainClassifyPopupListAdapter(mContext, mNotesLabelList, true);
        NotepadListMoveDialogListView labelListView = (NotepadListMoveDialogListView) mPopupWindow.getContentView().findViewById(R.id.label_listView);
        labelListView.setVisibility(View.VISIBLE);
        labelListView.setAdapter(adapter);
        labelListView.setOnItemClickListener(this);

        // When mIsPreview is false, closing the popup also hides the keyboard.
        mPopupWindow.setOnDismissListener(() -> {
            if (!mIsPreview) {
                hideKeyBorad();
            }
        });

        //外部黑色半透明隐藏
        mPopupWindowContainerLayout.setVisibility(View.GONE);
        mEmptyPopView.setVisibility(View.GONE);


        if (!mIsPreview && !mPopupWindow.isShowing()) {
            hideKeyBorad();
        }
        mPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.bg_label_popupwindow));
        mPopupWindow.setElevation(30);
        mPopupWindow.showAsDropDown(mLabelTxt);
    }

    private void startQueryLabelData() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Refills the shared list on the executor thread and then posts message 6. Nothing
                // is posted while mHandler is null.
                mNotesLabelList.clear();
                ArrayList<NotesLabelData> list = mNotesData.getNotesLabelListWithoutClassifyAll(true);
                mNotesLabelList.addAll(list);
                if(mHandler!= null){
                    mHandler.sendEmptyMessage(6);
                }
            }
        });
    }

    private void createLabel(){
        // The label popup is closed before the name dialog opens.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        NotePadLabelNameInputDialog.OnFinishFileNameInputListener onFinishFileNameInputListener = new NotePadLabelNameInputDialog.OnFinishFileNameInputListener() {
            @Override
            public void onFinishFileNameInput(String name, int labelId) {
                try {
                    int inputLabelId = mNotesData.insertNoteLabel(name, labelId);
                    // Set even when the insert does not return a positive id. Only a positive id
                    // switches the current label and title.
                    mLabelChanged = true;
                    if(inputLabelId > 0){
                        //新建成功时，选择标签变更，并且已经切换标签
                        mCurLabelId = inputLabelId;
                        mLabelTxt.setText(name);
                        mCurLabelName = name;
                        updataActionBarTitle();
                    }
                    if(!mIsPreview){
                        // toggleSoftInput flips the keyboard, so the result depends on whether it
                        // is showing when the dialog finishes.
                        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        NotePadLabelNameInputDialog dialog = new NotePadLabelNameInputDialog(this, mContext.getString(R.string.create_classify), onFinishFileNameInputListener,
                mNotesData.getNotesLabelList(false));
        dialog.show();
    }

    private boolean checkIsLabelExist(String content){
        // Exact, case-sensitive title match against the cached list. An empty list gives false.
        for(NotesLabelData data : mNotesLabelList){
            if(data.getmTitle().equals(content)){
                return true;
            }
        }
        return false;
    }
}
