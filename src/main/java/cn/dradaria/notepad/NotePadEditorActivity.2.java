package cn.dradaria.notepad;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContactInfos;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadPlayerViewLayout;
import cn.dradaria.notepad.view.NotePadRecordViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.aigccommonui.AIGCDialogNew;
import com.talletia.mifavor.widget.AlertDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;

public  class NotePadEditorActivity extends NotePadActivity implements View.OnClickListener, NotePadFormatPopupWindow.FormatOnClickListener, AdapterView.OnItemClickListener, INotePadPlayerViewListener, INotePadEditTextLayoutListener, INotePadEditTextViewListener, INotePadRecordFileViewLayoutListener, DateTimePicker.OnTimeChangedListener {
    private int mCurLabelId;
    private int mNoteId;
    private boolean mIsPreview;
    private String mCurLabelName;
    private String mQueryText;
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
    public boolean mIsRunningCurrentActivity;
    private boolean mIsRemind;
    private Context mContext;
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    private PopupWindow mPopupWindow;
    private TextView mLabelTxt;
    private ArrayList<NotesLabelData> mNotesLabelList;
    private View mBreakLineView;
    private boolean mIsInsert;
    private boolean mIsNeedSaveNote;
    private boolean mIsStartFromWidget;
    private EditText mTitleView;
    private AlertDialog mRemindDialog;
    private boolean mUpdateRemindTime;
    private boolean mUpdateTitle;
    private boolean isDestroySeveRecoed;
    private boolean mIsEdit;
    private boolean mIsFromSearch;
    private LinearLayout mNotepadBottomEditorLayout;
    private NotePadEditorHandler mHandler;
    private AIGCDialogNew aigcDialog;
    private AlertDialog mLunarTimePicker;
    private LinearLayout mNoteEditorBodyLayout;


    private NotePadPlayerViewLayout mNotePadPlayerLayout;
    private NotePadRecordViewLayout mNotePadRecordViewLayout;
    private boolean mIsKilled;
    private LinearLayout mPopupWindowContainerLayout;
    private View mEmptyPopView;
    private ArrayList<Uri> mShareImgList;
    private ContentsData.CONTENTS_DATA shareData;
    private LinkedList<Runnable> mTaskQueue;
    private Uri mUri;
    private int mOriginalLableId;

    private String stringContent;


    public boolean isMediaDocument(Uri uri) {
        Logs.i("NotePadEditorActivity", "isMediadocument>>>>>>"+"content="+uri.getScheme()+"Provider="+uri.getAuthority());
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())
                || "contentProvider".equalsIgnoreCase(uri.getScheme());
    }

    private boolean handleIntent() {
        Intent intent = this.getIntent();
        this.mUri = intent.getData();
        this.mOriginalLableId = intent.getIntExtra("current_label_id", 0);

        this.mCurLabelId = this.mOriginalLableId;
        this.mCurLabelName = intent.getStringExtra("label_name");
        this.mQueryText = intent.getStringExtra("notepad_query_text");
        this.mIsStartFromWidget = intent.getBooleanExtra("notepad_widget_start", false);
        String action = intent.getAction();
        String type = intent.getType();
        String flag=intent.getStringExtra("talk");

        Logs.i("NotePadEditorActivity", "handleIntent mUri={}，" + " mCurLabelId={}，" + " mCurLabelName={}, mQueryText={}, mIsStartFromWidget={}, action={}, type={}, flag={}", this.mUri, this.mCurLabelId, this.mCurLabelName, this.mQueryText, this.mIsStartFromWidget, action, type,flag);
        if (action == null) {
            Logs.i("NotePadEditorActivity", "action == null");
            return true;
        }else{
            switch(action) {
                case "android.intent.action.VIEW":
                    this.mIsPreview = true;
                    this.mIsEdit = false;
                    this.mIsInsert = false;
                    return true;
                case "cn.dradaria.notepad.search":
                    this.mIsPreview = true;
                    this.mIsEdit = false;
                    this.mIsInsert = false;
                    this.mIsFromSearch = true;
                    return true;
                case "android.intent.action.EDIT":
                    this.mIsPreview = false;
                    this.mIsEdit = true;
                    this.mIsInsert = false;
                    return true;
                case "android.intent.action.INSERT":
                    this.mIsPreview = false;
                    this.mIsEdit = false;
                    this.mIsInsert = true;
                    if(flag!=null&&flag.equals("talk")){
                        stringContent=intent.getStringExtra("talkContent");
                    }
                    return true;
                case "cn.dradaria.notepad.action.share":
                    this.mIsPreview = false;
                    this.mIsEdit = false;
                    this.mIsInsert = true;
                    this.handleShareText(type, intent);
                    return true;
                case "android.intent.action.SEND":
                    this.mIsPreview = false;
                    this.mIsEdit = false;
                    this.mIsInsert = true;
                    if(!CtaPermissionUtils.shouldShowCtaDialog(mContext) &&(!this.handleShareImage(type, intent))) {
                        Util.showToast(this.mContext, R.string.notepad_received_shared_fail);
                        return false;
                    }

                    return true;
                case "android.intent.action.SEND_MULTIPLE":
                    this.mIsPreview = false;
                    this.mIsEdit = false;
                    this.mIsInsert = true;
                    if(!CtaPermissionUtils.shouldShowCtaDialog(mContext) && !this.handleShareImages(type, intent)) {
                        Util.showToast(this.mContext, R.string.notepad_received_shared_fail);
                        return false;
                    }

                    return true;
                case "android.intent.action.RUN":
                    this.mIsPreview = true;
                    this.mIsEdit = false;
                    this.mIsInsert = false;
                    Intent clickIntent = new Intent();
                    clickIntent.setAction("notification click");
                    this.sendBroadcast(clickIntent);
                    return true;
            }
            return false;
        }

    }

    private void handleShareText(String type, Intent intent) {
        if (!type.startsWith("text/")) {
            return;
        } else {
            intent.getStringExtra("android.intent.extra.TITLE");
            String text = intent.getStringExtra("android.intent.extra.TEXT");
            if(text != null) {
                if(!Util.isSecurePath(text)) {
                    text = null;
                }
            }
            if (text != null) {
                this.shareData = new ContentsData.CONTENTS_DATA();
                this.shareData.type = "text";
                this.shareData.content = text;
            }
        }
    }

    private boolean handleShareImage(String type, Intent intent) {
        if (!type.startsWith("image/")) {
            return false;
        }

        String package_name = intent.getPackage();
        // only shares from nubia packages (or without a package) are accepted
        if(!TextUtils.isEmpty(package_name) && !package_name.toLowerCase().contains("nubia")) {
            Logs.w("NotePadEditorActivity", "not supported share package !!! pkgName = " + package_name);
            return false;
        }

        Uri imageUri = (Uri)intent.getParcelableExtra("android.intent.extra.STREAM");
        if (imageUri != null&&(!ActivityManager.isUserAMonkey())) {
            this.mShareImgList = new ArrayList();
            this.mShareImgList.add(imageUri);
            this.shareData = new ContentsData.CONTENTS_DATA();
            this.shareData.type = "image";
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("SuspiciousIndentAfterControlStatement")
    private boolean handleShareImages(String type, Intent intent) {
        if (!type.startsWith("image/")) {
            return false;
        }
        this.mShareImgList = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");

        if (mShareImgList != null && mShareImgList.size() >= 1) {
            if ((ActivityManager.isUserAMonkey()&&mShareImgList.size()>5)) {
                    return false;
            }
                if(mShareImgList.size()>20){
                    Toast.makeText(this.mContext,this.mContext.getResources().getString(R.string.notepad_image_max_selected_picture_count),Toast.LENGTH_SHORT).show();
                    return false;
                }
            Iterator iterator = this.mShareImgList.iterator();
            Uri imageUri;
            do {
                if (!iterator.hasNext()) {
                    this.shareData = new ContentsData.CONTENTS_DATA();
                    this.shareData.type = "image";
                    return true;
                }

                imageUri = (Uri)iterator.next();
            } while (imageUri != null && this.isMediaDocument(imageUri));

            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInPreviewMode() {
        return this.mIsPreview;
    }


    @Override
    protected void onPause() {
        Logs.i("NotePadEditorActivity", "onPause");
        this.mIsRunningCurrentActivity = false;
        this.mReYunUtils.trackSessionEnd("NotePadEditorActivity");

        if (this.mNotePadPlayerLayout != null) {
            this.mNotePadPlayerLayout.stopPlayinging();
        }

        if (this.mRemindDialog != null && this.mRemindDialog.isShowing()) {
            this.mRemindDialog.dismiss();
        }
        if (!this.mIsPreview) {
            this.saveNote();
            this.hideKeyBorad();
        } else if (this.mIsPreview && this.mIsNeedSaveNote) {
            this.saveNote();
        }

        if (this.mUpdateTitle || this.mUpdateRemindTime || this.mOriginalLableId != this.mCurLabelId) {
            this.mUpdateRemindTime = false;
            this.mUpdateTitle = false;
            this.mOriginalLableId = this.mCurLabelId;
            this.updateNoteData(this.mNoteId);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logs.i("NotePadEditorActivity", "onStop");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Logs.i("NotePadEditorActivity", "onDestroy");
        if (!this.mIsInsert && this.mNotePadEditorBodyViews != null) {
            this.mNoteContentsData = this.getNoteContentsData();
            for (ContentsData.CONTENTS_DATA data : this.mNoteContentsData) {
                if (data.content.contains(getString(R.string.notepad_editor_record_icon))) {
                    data.content = data.content.replace(getString(R.string.notepad_editor_record_icon), "");
                }
            }
            if (!this.isHasNoteContent(this.mNoteContentsData) && TextUtils.isEmpty(this.mTitleView.getText()) && !this.mIsRemind) {
                this.cleadNote();
            }
        }

        this.clearImageAndRecordCache(true);
        SysApplication.getInstance().removeActivity(this);
        this.unRegisterContentObserver();
        if (this.mNotePadRecordViewLayout != null) {
            this.mNotePadRecordViewLayout.stopRecordingByDestroy(true);
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (NotePadEditorActivity.this.mNotePadRecordViewLayout != null) {
                        NotePadEditorActivity.this.mNotePadRecordViewLayout.onKilled();
                    }

                    NotePadEditorActivity.this.mIsKilled = true;
                    NotePadEditorActivity.this.isDestroySeveRecoed = true;
                    NotePadEditorActivity.this.saveNote();
                    NotePadEditorActivity.this.mContext = null;
                    NotePadEditorActivity.this.mNotePadRecordViewLayout = null;
                }
            });
        }

        this.mRemindDialog = null;
        this.mIsFromSearch = false;
        if (this.mNoteEditorBodyLayout != null) {
            this.mNoteEditorBodyLayout.removeAllViews();
            this.mNoteEditorBodyLayout.setOnLongClickListener(null);
        }

        if (this.mNotePadPlayerLayout != null) {
            this.mNotePadPlayerLayout.destory();
        }

        if (this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
            this.mPopupWindow.setOnDismissListener(null);
            this.mPopupWindow = null;
        }
        if(mLunarTimePicker != null && mLunarTimePicker.isShowing()) {
            mLunarTimePicker.dismiss();
            mLunarTimePicker= null;
        }
        if(aigcDialog != null && aigcDialog.isShowing()) {
            aigcDialog.dismiss();
            aigcDialog= null;
        }
        if (this.mTaskQueue != null) {
            this.mTaskQueue.clear();
        }

        if (this.mNotePadEditorBodyViews != null && this.mNotePadEditorBodyViews.size() > 0) {
            this.mNotePadEditorBodyViews.clear();
        }

        if (this.mNoteContentsData != null && this.mNoteContentsData.size() > 0) {
            this.mNoteContentsData.clear();
        }

        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages((Object)null);
        }

        ContactInfos.getInstance().clearContacts();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        this.mIsKilled = false;
        this.hideKeyBorad();
        this.clearRecordEditList();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.mPopupWindowContainerLayout.getVisibility() == View.VISIBLE && (!this.isInPopupWindowArea((int)event.getX(), (int)event.getY())) && !this.isInStatusBarArea((int)event.getRawX(), (int)event.getRawY()) && !this.isInBottomBarArea((int)event.getRawX(), (int)event.getRawY())) {
            this.mPopupWindowContainerLayout.setVisibility(View.GONE);
            this.mEmptyPopView.setVisibility(View.GONE);
            Logs.i("NotePadEditorActivity", "dispatchTouchEvent: mPopupWindowContainerLayout is gone");
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onFirstFormatOnClick() {
        this.mReYunUtils.trackCustomEvent("notepad_format_list");
        int mode = 1;
        int[] positions = this.checkoutCursorOnFormatClick();
        positions = this.setNoteEditMode(mode, positions);
        this.updateFocusPopupWindow();
        if (positions != null) {
            Logs.i("NotePadEditorActivity", "onFirstFormatOnClick: lastIndex : " + positions[0] + " ;; lastCursorPosition : " + positions[1] + " ;; currentItemIndex : " + positions[2] + " ;; currentCursorPosition : " + positions[3]);
            this.onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_ON_FIRST_FORMAT_ON_CLICK, positions[0], positions[1], positions[2], positions[3]);
        }

    }

    @Override
    public void onSecondFormatOnClick() {
        this.mReYunUtils.trackCustomEvent("notepad_format_number");
        int[] positions = this.checkoutCursorOnFormatClick();
        positions = this.setNoteEditMode(3, positions);
        this.updateFocusPopupWindow();
        if (positions != null) {
            Logs.i("NotePadEditorActivity", "onSecondFormatOnClick: lastIndex : " + positions[0] + " ;; lastCursorPosition : " + positions[1] + " ;; currentItemIndex : " + positions[2] + " ;; currentCursorPosition : " + positions[3]);
            this.onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_ON_SECOND_FORMAT_ON_CLICK, positions[0], positions[1], positions[2], positions[3]);
        }

    }

    @Override
    public void onThirdFormatOnClick() {
        this.mReYunUtils.trackCustomEvent("notepad_format_dashed_line");
        int mode = 2;
        int[] positions = this.checkoutCursorOnFormatClick();
        positions = this.setNoteEditMode(mode, positions);
        this.updateFocusPopupWindow();
        if (positions != null) {
            Logs.i("NotePadEditorActivity", "onThirdFormatOnClick: lastIndex : " + positions[0] + " ;; lastCursorPosition : " + positions[1] + " ;; currentItemIndex : " + positions[2] + " ;; currentCursorPosition : " + positions[3]);
            this.onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_ON_THIRD_FORMAT_ON_CLICK, positions[0], positions[1], positions[2], positions[3]);
        }

    }

    @Override
    public void onFourthFormatOnClick() {
        this.mReYunUtils.trackCustomEvent("notepad_format_subject");
        int mode = 4;
        int[] positions = this.checkoutCursorOnFormatClick();
        positions = this.setNoteEditMode(mode, positions);
        this.updateFocusPopupWindow();
        if (positions != null) {
            Logs.i("NotePadEditorActivity", "onFourthFormatOnClick: lastIndex : " + positions[0] + " ;; lastCursorPosition : " + positions[1] + " ;; currentItemIndex : " + positions[2] + " ;; currentCursorPosition : " + positions[3]);
            this.onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_ON_FOURTH_FORMAT_ON_CLICK, positions[0], positions[1], positions[2], positions[3]);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
        this.mReYunUtils.trackCustomEvent("notepad_edit_label_item");
        if (this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
        }

        this.mCurLabelId = this.mNotesLabelList.get(pos).getmId();
        this.mCurLabelName = this.mNotesLabelList.get(pos).getmTitle();
        this.mLabelTxt.setText(this.mCurLabelName);
        this.updataActionBarTitle();

    }
    private boolean isInBottomBarArea(int rawX, int rawY){
        int bottomBarWidth = mNotepadBottomEditorLayout.getWidth();
        int bottomBarHeigh = mNotepadBottomEditorLayout.getHeight();
        int[] location = new int[2];
        mNotepadBottomEditorLayout.getLocationOnScreen(location);
        int bottomBarX = location[0];
        int bottomBarY = location[1];
        if (rawX > bottomBarX && rawX < bottomBarX + bottomBarWidth && rawY > bottomBarY && rawY < bottomBarY + bottomBarHeigh) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isInPopupWindowArea(int eventX, int eventY) {
        int p = mPopupWindowContainerLayout.getWidth();
        int q = mPopupWindowContainerLayout.getHeight();
        int[] location = new int[2];
        mPopupWindowContainerLayout.getLocationInWindow(location);
        int w = location[0];
        int h = location[1];
        if ("NX611J".equals(Build.MODEL) && isInMultiWindowMode()) {
            if (eventY > h && eventY < h + q) {
                return true;
            }
        } else {
            if (eventX > w && eventX < w + p && eventY > h && eventY < h + q) {
                return true;
            }
        }
        return false;
    }

    // touches above the break line view count as status bar area
    private boolean isInStatusBarArea(int rawX, int rawY) {
        int[] location = new int[2];
        mBreakLineView.getLocationOnScreen(location);
        int statusBarY = location[1];
        if (rawY < statusBarY) {
            return true;
        } else {
            return false;
        }
    }

}
