package cn.dradaria.notepad;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import cn.dradaria.notepad.FallBackViewFunction.NoteDataForViewShow;
import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;
import cn.dradaria.notepad.FallBackViewFunction.Save2List;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import cn.dradaria.notepad.view.NotePadRecordViewLayout;
import com.talletia.aigccommonui.AIGCDialogNew;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

public class NotePadEditorActivity extends NotePadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NotePadFormatPopupWindow.FormatOnClickListener,
        INotePadPlayerViewListener, INotePadEditTextLayoutListener, INotePadEditTextViewListener,
        INotePadRecordFileViewLayoutListener, DateTimePicker.OnTimeChangedListener {
    public ContentsData mContentsData;
    private LinearLayout mNoteEditorBodyLayout = null;
    private ScrollView mScrollView = null;
    private ImageView mUndoImage = null;
    private ImageView mRedoImage = null;
    private NotePadRecordViewLayout mNotePadRecordViewLayout;

    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;

    private NotePadEditorHandler mHandler;
    private boolean mKeyCodeDel;
    private int mIgnoreEnterKey;
    private int mIsFirstInsertImageIndex;
    private int mIsFirstInsertImagePosition;
    private Context mContext;
    private Map<String, String> mCacheImageOrRecord;

    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    private NoteDataForViewShow mNoteDataForViewShow;
    private AIGCDialogNew aigcDialog;

    private void settingUndoRedoEnabled() {
        Logs.i("NotePadEditorActivity", "settingUndoRedoEnabled Index=" + Save2List.Index()
                + ",Save2List.ListLengh()" + Save2List.ListLengh());
        // At index 0 or below nothing is left to undo.
        if (Save2List.Index() <= 0) {
            setUndoRedoEnabledValues(false, true);
        } else if (Save2List.Index() + 1 >= Save2List.ListLengh() + 1) {
            setUndoRedoEnabledValues(true, false);
        } else if (Save2List.Index() <= 10) {
            setUndoRedoEnabledValues(true, true);
        }
    }

    /**
     * Does nothing until both buttons are bound; a disabled button is drawn at 30% opacity.
     */
    private void setUndoRedoEnabledValues(boolean undoEnabled, boolean redoEnabled) {
        Logs.w("NotePadEditorActivity", "Undo=" + undoEnabled + ",Redo=" + redoEnabled);
        if (mUndoImage != null && mRedoImage != null) {
            mUndoImage.setEnabled(undoEnabled);
            mUndoImage.setAlpha(undoEnabled ? 1.0F : 0.3F);
            mRedoImage.setEnabled(redoEnabled);
            mRedoImage.setAlpha(redoEnabled ? 1.0F : 0.3F);
        }
    }

    @Override
    public void onEditValueChange(RedoAndUndoHelper.CallbackType callbackType, int lastIndex, int lastPosition, int currentItemIndex, int currentCursorPosition) {
        Logs.i("NotePadEditorActivity", "onEditValueChange: callbackType : " + callbackType + " lastIndex : " + lastIndex
                        + " ;; lastPosition : " + lastPosition + " ;; currentItemIndex : " + currentItemIndex + ";; currentCursorPosition : " + currentCursorPosition);
        Logs.i("NotePadEditorActivity", "onEditValueChange: mIsFirstInsertImageIndex = " + mIsFirstInsertImageIndex
                        + " ;; mIsFirstInsertImagePosition = " + mIsFirstInsertImagePosition);

        // Edits made while recording produce no undo message.
        if (mNotePadRecordViewLayout != null && mNotePadRecordViewLayout.getRecorderState()) {
            return;
        }

        // Message 77 carries the positions before and after the edit; arg1 and arg2 repeat the
        // positions before it.
        Message message = Message.obtain(mHandler, 77);
        Bundle bundle = new Bundle();
        bundle.putInt("lastItemIndex", lastIndex);
        bundle.putInt("lastCursorPosition", lastPosition);
        bundle.putInt("currentItemIndex", currentItemIndex);
        bundle.putInt("currentCursorPosition", currentCursorPosition);
        message.arg1 = lastIndex;
        message.arg2 = lastPosition;
        switch (callbackType) {
            case EDIT_CALLBACK_TYPE_INSERT_IMAGE:
                // For an inserted image, the "before" position is the cursor saved when the first
                // image was inserted, not the one passed in.
                bundle.putInt("lastItemIndex", mIsFirstInsertImageIndex);
                bundle.putInt("lastCursorPosition", mIsFirstInsertImagePosition);
                message.setData(bundle);

                // Sent 200 ms late, unlike the other types, which are sent at once.
                mHandler.sendMessageDelayed(message, 200);
                break;
            case EDIT_CALLBACK_TYPE_REMOVE_CHILD_VIEW:
                bundle.putBoolean("isDeleteImageRecord", true);
                message.setData(bundle);
                mHandler.sendMessage(message);
                // The delete-key flag is cleared only after the removal message is queued, so a
                // later plain edit is not reported as a deletion.
                setKeyCodeDel(false);
                break;
            case EDIT_CALLBACK_TYPE_DELETE_IMAGE_OR_RECORD:
                bundle.putBoolean("isDeleteImageRecord", true);
                message.setData(bundle);
                mHandler.sendMessage(message);
                break;
            case EDIT_CALLBACK_TYPE_CANCEL_REMIND:
                bundle.putBoolean("remind", false);
                message.setData(bundle);
                mHandler.sendMessage(message);
                break;
            case EDIT_CALLBACK_TYPE_ON_TIME_SET:
                bundle.putBoolean("remind", true);
                message.setData(bundle);
                mHandler.sendMessage(message);
                break;
            default:
                // A plain edit is reported as a deletion while the delete-key flag is set.
                if (isKeyCodeDel()) {
                    bundle.putBoolean("isDeleteImageRecord", true);
                } else {
                    bundle.putBoolean("isDeleteImageRecord", false);
                }
                message.setData(bundle);
                mHandler.sendMessage(message);
                break;
        }
    }

    private void refreshImageOrRecord(String str, NoteDataForViewShow noteDataForViewShow, boolean isBack) {
        Logs.i("NotePadEditorActivity", "refreshImageOrRecord type = " + str + ";; isBack = " + isBack);
        // Any other type keeps id 0.
        int viewId = 0;
        switch (str) {
            case "image":
                viewId = R.id.notepad_editor_imageView_layout_cursor;
                break;
            case "record":
                viewId = R.id.notepad_editor_record_file_cursor;
                break;
        }
        int insertIndex = 0;
        EditText editTextView = null;
        if (!isBack) {// 撤销未到该图片或录音前或从该图片或录音重做
            editTextView = (EditText) mNoteEditorBodyLayout.getChildAt(noteDataForViewShow.getCurrentIndex()).findViewById(viewId);
            insertIndex = noteDataForViewShow.getCurrentPosition();
        } else {// 撤销到该图片或录音、重做到该图片或录音后
            editTextView = (EditText) mNoteEditorBodyLayout.getChildAt(noteDataForViewShow.mLastIndex).
                    findViewById(viewId);
        }

        Editable str1 = null;
        if (editTextView != null) {
            str1 = editTextView.getText();
        }
        Logs.i("NotePadEditorActivity", "refreshImageOrRecord: str = " + str1 + " ;; insertIndex : " + insertIndex);
        // A missing child or cursor field ends in the catch, which only logs.
        try {
            Selection.setSelection(str1, insertIndex);
            editTextView.requestFocus();
        } catch (Exception e) {
            Logs.e("NotePadEditorActivity", "refreshImageOrRecord: ", e);
        }
    }

    private void clearImageAndRecordCache(boolean isNeedClearSaveList) {
        // keep the files that are still referenced by the note, delete the rest
        if (mNoteContentsData != null && mNoteContentsData.size() > 0) {
            for (int i = 0; i < mNoteContentsData.size(); i++) {
                if (mNoteContentsData.get(i).type.equals("image")) {
                    mCacheImageOrRecord.remove(mNoteContentsData.get(i).content);
                }

                if (mNoteContentsData.get(i).type.equals("record")) {
                    mCacheImageOrRecord.remove(mNoteContentsData.get(i).content);
                }
            }
        }

        for (Map.Entry<String, String> entry : mCacheImageOrRecord.entrySet()) {
            mContentsData.deleteResourceFiles(entry.getKey(), entry.getValue());
        }

        // Only when the flag is false is the undo history trimmed and both buttons disabled.
        if (!isNeedClearSaveList) {
            Save2List.clearRemainDer1();
            setUndoRedoEnabledValues(false, false);
        }
    }

    /**
     * Stored checked codes map to edit modes: "0" and "1" give mode 1 with that checked state, "9"
     * gives 2, "8" gives 3, "10" gives 4, "12" gives 6, "13" gives 7, and any other code gives 0.
     * A non-text item or null code gives mode 0 and unchecked.
     */
    private void setEditTextEditMode(NotePadEditTextLayout notePadEditTextLayout, ContentsData.CONTENTS_DATA contentsData) {
        String chedcked = null;
        int editMode = 1;
        if (contentsData.type.equals("text") && contentsData.checked != null) {
            if (!contentsData.checked.equals("1") && !contentsData.checked.equals("0")) {
                if (contentsData.checked.equals("9")) {
                    editMode = 2;
                    chedcked = "0";
                } else if (contentsData.checked.equals("8")) {
                    editMode = 3;
                    chedcked = "0";
                } else if (contentsData.checked.equals("10")) {
                    editMode = 4;
                    chedcked = "0";
                } else if (contentsData.checked.contains("5")) {
                    editMode = 5;
                    chedcked = contentsData.checked.substring(contentsData.checked.length() - 1);
                } else if (contentsData.checked.equals("12")) {
                    editMode = 6;
                    chedcked = "0";
                } else if (contentsData.checked.equals("13")) {
                    editMode = 7;
                    chedcked = "0";
                } else {
                    editMode = 0;
                    chedcked = "0";
                }

            } else {
                chedcked = contentsData.checked;
            }
        } else {
            editMode = 0;
        }

        Logs.i("NotePadEditorActivity", "setEditTextEditMode: checked = " + chedcked + " ;; editMode = : " + editMode);
        notePadEditTextLayout.misChecked = TextUtils.equals(chedcked, "1");
        notePadEditTextLayout.setEditMode(editMode);
    }

    @Override
    public void setIgnoreEnterKey(int ignoreEnterKey) {
        this.mIgnoreEnterKey = ignoreEnterKey;
        Logs.i("NotePadEditorActivity", "setIgnoreEnterKey: mIgnoreEnterKey : " + mIgnoreEnterKey);
    }

    @Override
    public int getIgnoreEnterKey() {
        Logs.i("NotePadEditorActivity", "getIgnoreEnterKey: mIgnoreEnterKey : " + mIgnoreEnterKey);
        return mIgnoreEnterKey;
    }

    @Override
    public void setKeyCodeDel(boolean KeyCodeDel) {
        this.mKeyCodeDel = KeyCodeDel;
    }

    @Override
    public boolean isKeyCodeDel() {
        return mKeyCodeDel;
    }

    private void removePreViewFromRefresh(HashMap<String, Object> viewParms, int childIndex) {
        Logs.i("NotePadEditorActivity", "removePreViewFromRefresh");
        View itemView;
        if (viewParms.containsKey("imageView")) {
            itemView = mNoteEditorBodyLayout.getChildAt(childIndex);
            ImageView imageView = (ImageView) itemView.
                    findViewById(R.id.notepad_editor_imageView_layout_imageView);
            int imageviewHeight = 0;
            if (imageView != null && imageView.getTag(R.string.notepad_image_height_tag) != null) {
                imageviewHeight = (Integer) imageView.getTag(R.string.notepad_image_height_tag);
            }
            // The cursor check runs before removal, while childIndex still names the outgoing row.
            // The view list and layout children are removed at the same index to stay aligned.
            checkNeedMoveCusrsorIndex(childIndex);
            mNotePadEditorBodyViews.remove(childIndex);
            mNoteEditorBodyLayout.removeViewAt(childIndex);
            checkChildViewVisibility();
            // Scrolls back by the removed image's tagged height, or 0 when the tag is absent.
            mScrollView.scrollBy(0, -imageviewHeight);
            updateImageMenu();
        } else if (viewParms.containsKey("recordView")) {
            checkNeedMoveCusrsorIndex(childIndex);
            mNotePadEditorBodyViews.remove(childIndex);
            mNoteEditorBodyLayout.removeViewAt(childIndex);
            checkChildViewVisibility();
            mScrollView.scrollBy(0,
                    -(int) getResources().getDimension(R.dimen.notepad_editor_bottom_height));
        } else if (viewParms.containsKey("editTextView")) {
            // Text rows are removed without a cursor check or scroll adjustment.
            mNotePadEditorBodyViews.remove(childIndex);
            mNoteEditorBodyLayout.removeViewAt(childIndex);
        }
    }

    private void addPreViewFromRefresh(int childIndex) {
        Logs.i("NotePadEditorActivity", "addPreViewFromRefresh");
        // childIndex indexes the snapshot contents; a null item or unknown type adds no row.
        ContentsData.CONTENTS_DATA contentsData = mNoteContentsData.get(childIndex);
        if (contentsData != null && "image".equals(contentsData.type)) {
            addImageView(childIndex, contentsData.content, true,
                    mNoteDataForViewShow.getLastPosition(), mNoteDataForViewShow.getLastIndex());
        } else if (contentsData != null && "text".equals(contentsData.type)) {
            addEditTextView(childIndex, contentsData.content, 0, "0", true, false, false);
            Logs.i("NotePadEditorActivity", "contentsData.content=" + contentsData.content);
        } else if (contentsData != null && "record".equals(contentsData.type)) {
            addRecordView(childIndex, contentsData.content, true,
                    mNoteDataForViewShow.getLastIndex(), mNoteDataForViewShow.getLastPosition());
        }
    }

    /**
     * delete or add buttom View if need
     * @param noteDataForViewShow
     */
    private void updateBodyLayoutContent(NoteDataForViewShow noteDataForViewShow) {
        int bodyLayoutChildCount = mNoteEditorBodyLayout.getChildCount();
        int nextRecoverDataCount = noteDataForViewShow.getCONTENTS_DATA().contentsData.size();
        Logs.i("NotePadEditorActivity", "updateBodyLayoutContent: bodyLayoutChildCount = " + bodyLayoutChildCount
                        + " ;; nextRecoverDataCount = " + nextRecoverDataCount);

        // The layout is brought to the snapshot's size by adding or removing one consecutive run
        // of rows, starting at lastIndex after a delete-key step and at lastIndex + 1 otherwise.
        // Example: 3 children, 5 items, lastIndex 1 and no delete key, so snapshot items 2 and 3
        // are added.
        if (bodyLayoutChildCount < nextRecoverDataCount) {// need add some
            int insertFirstIndex = noteDataForViewShow.isKeyCodeDelete() ? noteDataForViewShow.getLastIndex()
                            :(noteDataForViewShow.getLastIndex() + 1);
            // Despite its name, in this branch this is the number of rows to add.
            int needDeleteCount = nextRecoverDataCount - bodyLayoutChildCount;
            Logs.i("NotePadEditorActivity", "updateBodyLayoutContent: insertFirstIndex = " + insertFirstIndex + " ;; "
                            + "offset = " + needDeleteCount);
            int j = 0;
            for (int i = 0; i < nextRecoverDataCount; i++) {
                Logs.d("NotePadEditorActivity", "updateBodyLayoutContent: insert  i = " + i);
                if (i < insertFirstIndex || j >= needDeleteCount) {
                    Logs.d("NotePadEditorActivity", "updateBodyLayoutContent: insert item skip i = " + i);
                    continue;
                }
                addPreViewFromRefresh(i);
                j++;
            }

            Logs.i("NotePadEditorActivity", "updateBodyLayoutContent: LastIndex = " + noteDataForViewShow.getLastIndex() + " ;;"
                    + "currentIndex = " + noteDataForViewShow.getCurrentIndex());

            // After a delete-key step the row before the current one holds the cursor; otherwise
            // it is the row at lastIndex. This index must match the one used for the content
            // below.
            HashMap<String, Object> hashMap = mNotePadEditorBodyViews.get(noteDataForViewShow.isKeyCodeDelete()
                    ? Math.max(0, noteDataForViewShow.getCurrentIndex() - 1) :noteDataForViewShow.getLastIndex());
            int textLength = 0;
            NotePadEditTextLayout textLayout = null;
            if (hashMap.containsKey("editTextView")) {
                textLayout = (NotePadEditTextLayout) hashMap.get("editTextView");
                Editable editable = textLayout.mEditText.getText();
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    textLength = editable.toString().length();
                }
            } else {
                Logs.i("NotePadEditorActivity", "updateBodyLayoutContent: no contains " +
                        "NOTEPAD_EDITOR_EDITTEXT_VIEW ");
            }
            Logs.i("NotePadEditorActivity", "updateBodyLayoutContent: lastPosition = " + noteDataForViewShow.getLastPosition()
                    + "  ;; length = " + textLength);
            // split editText line add data
            if (needDeleteCount >= 2 && noteDataForViewShow.getLastPosition() < textLength && textLayout != null) {
                textLayout.removeTextChangedListener();
                String content = noteDataForViewShow.getCONTENTS_DATA().contentsData.
                        get(noteDataForViewShow.isKeyCodeDelete() ? Math.max(0,
                                noteDataForViewShow.getCurrentIndex() - 1) : noteDataForViewShow.getLastIndex()).content;
                Logs.i("NotePadEditorActivity", "updateBodyLayoutContent:content = " + content);
                textLayout.mEditText.setText(content);
                textLayout.addTextChangedListener();
            }
        } else if (bodyLayoutChildCount > nextRecoverDataCount) {// need delete some

            int removeFirstItem = noteDataForViewShow.isKeyCodeDelete() ? noteDataForViewShow.getLastIndex()
                    : (noteDataForViewShow.getLastIndex() + 1);
            int needDeleteCount = bodyLayoutChildCount - nextRecoverDataCount;
            Logs.i("NotePadEditorActivity", "updateBodyLayoutContent: removeFirstItem = " + removeFirstItem + " ;; "
                            + "offset = " + needDeleteCount);
            HashMap<String, Object> hashMap;
            int j = 0;
            for (int i = 0; i < bodyLayoutChildCount; i++) {
                if (i < removeFirstItem || j >= needDeleteCount) {
                    Logs.d("NotePadEditorActivity", "updateBodyLayoutContent: delete item skip i = " + i);
                    continue;
                }
                // Each removal shifts the following rows down by one, so the same index is removed
                // repeatedly; i only counts passes. Example: 5 children, 3 snapshot items,
                // lastIndex 1 and no delete key, so index 2 is removed twice.
                hashMap = mNotePadEditorBodyViews.get(removeFirstItem);
                removePreViewFromRefresh(hashMap, removeFirstItem);
                j++;
            }

        }
    }

    /**
     * A second request while the dialog is showing is ignored.
     */
    private synchronized void openAIGCDialog() {
        Logs.i("NotePadEditorActivity", "openAIGCDialog");
        if (aigcDialog != null && aigcDialog.isShowing()) {
            Logs.w("NotePadEditorActivity", "openAIGCDialog aigcDialog isShowing!!!");
            return;
        }
        aigcDialog = new AIGCDialogNew.Builder(mContext)
                .setInputText(getAIGCNotesText())
                .setFeature(25101311L)
                .addShareMenu(true)
                .addCopyMenu(true)
                .build();

        aigcDialog.setCustomMenu(1, "", com.talletia.extres.R.drawable.description, (view, itemId, text) -> {
            Logs.i("NotePadEditorActivity", "openAIGCDialog description result={}", text);
            // The result goes in at the cursor of the focused text row. Otherwise it is appended
            // to the last row, after a newline when that row has text; if the last row is not
            // text, nothing is inserted.
            for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
                HashMap<String, Object> hashMap = mNotePadEditorBodyViews.get(i);
                if (hashMap.containsKey("editTextView")) {
                    NotePadEditTextLayout textView = (NotePadEditTextLayout) hashMap.get("editTextView");
                    if (textView != null) {
                        if (textView.mEditText.hasFocus()) {
                            textView.mEditText.getText().insert(textView.mEditText.getSelectionEnd(), text);
                            break;
                        }
                        if (i == mNotePadEditorBodyViews.size() - 1){
                            if (TextUtils.isEmpty(textView.mEditText.getText().toString())){
                                textView.mEditText.append(text);
                            } else {
                                textView.mEditText.append("\n");
                                textView.mEditText.append(text);
                            }
                        }
                    }
                }
            }
            aigcDialog.dismiss();
        });

        aigcDialog.show();
    }

    /**
     * Read through reflection; any failure is treated as an empty value. Only a case-insensitive
     * "true" enables the feature.
     */
    public boolean getVendorProperty() {
        String vendorProperty;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            vendorProperty = (String) clazz.getDeclaredMethod("get", String.class)
                    .invoke(clazz, "ro.vendor.feature.zte_feature_ai_model_service");
        } catch (Exception e) {
            Logs.e("NotePadEditorActivity", "getVendorProperty", e);
            vendorProperty = "";
        }
        Logs.i("NotePadEditorActivity", "getVendorProperty vendorProperty={}", vendorProperty);
        return "true".equalsIgnoreCase(vendorProperty);
    }

    private void openCloudActivity() {
        // Always true; it is only logged.
        boolean  isZteCloud = Objects.equals("zte", "zte");
        Logs.i("NotePadEditorActivity", "openCloudActivity: isZteCloud={}", isZteCloud);
        Intent intent = new Intent();
        intent.setPackage("com.talletia.cloud");
        intent.setAction("com.talletia.cloud.action.USER_CENTER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // startActivity throws ActivityNotFoundException when the target package is absent; that
        // is caught here.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modes 1 to 3 exclude one another, and 4 can be added to any of them: 5 is 1 with 4, 6 is 2
     * with 4, 7 is 3 with 4. Choosing the mode already in effect turns it off and gives 0.
     * Example: outMode 5 with inMode 4 drops the 4 and gives 1. An unknown outMode gives 0.
     */
    private int convertToShowMode(int inMode, int outMode) {
        switch (outMode) {
            case 0:
                return inMode;
            case 1:
                if (inMode == 1) {
                    return 0;
                }
                if (inMode != 3 && inMode != 2) {
                    if (inMode == 4) {
                        return 5;
                    }
                    break;
                }
                return inMode;
            case 2:
                if (inMode == 2) {
                    return 0;
                }
                if (inMode != 3 && inMode != 1) {
                    if (inMode == 4) {
                        return 6;
                    }
                    break;
                }
                return inMode;
            case 3:
                if (inMode == 3) {
                    return 0;
                }
                if (inMode != 2 && inMode != 1) {
                    if (inMode == 4) {
                        return 7;
                    }
                    break;
                }
                return inMode;
            case 4:
                if (inMode == 4) {
                    return 0;
                }
                if (inMode == 3) {
                    return 7;
                }
                if (inMode == 2) {
                    return 6;
                }
                if (inMode == 1) {
                    return 5;
                }
                break;
            case 5:
                if (inMode == 4) {
                    return 1;
                }
                if (inMode == 3) {
                    return 7;
                }
                if (inMode == 2) {
                    return 6;
                }
                if (inMode == 1) {
                    return 4;
                }
                break;
            case 7:
                if (inMode == 4) {
                    return 3;
                }
                if (inMode == 3) {
                    return 4;
                }
                if (inMode == 2) {
                    return 6;
                }
                if (inMode == 1) {
                    return 5;
                }
            // Case 7 falls through here only when inMode is none of 1 to 4, and these tests then
            // fail too, so the result is still 0.
            case 6:
                if (inMode == 4) {
                    return 2;
                }
                if (inMode == 3) {
                    return 7;
                }
                if (inMode == 2) {
                    return 4;
                }
                if (inMode == 1) {
                    return 5;
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
