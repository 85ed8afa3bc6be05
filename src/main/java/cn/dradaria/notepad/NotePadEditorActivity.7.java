package cn.dradaria.notepad;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import cn.dradaria.notepad.view.NotePadEditTextView;
import com.talletia.mifavor.widget.AlertDialog;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class NotePadEditorActivity extends NotePadActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        NotePadFormatPopupWindow.FormatOnClickListener, INotePadPlayerViewListener,
        INotePadEditTextLayoutListener, INotePadEditTextViewListener, INotePadRecordFileViewLayoutListener,
        DateTimePicker.OnTimeChangedListener {

    private Context mContext;

    private EditText mTitleView;

    /**
     * One map per body view, in the same order as the children of mNoteEditorBodyLayout. The key
     * is "editTextView" (a NotePadEditTextLayout), "imageView" or "recordView" (a path string).
     */
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;

    private LinearLayout mNoteEditorBodyLayout;

    private ScrollView mScrollView;

    private TextView mLabelTxt;

    private AlertDialog mDeleteDialog;

    private View mNoteEditorRemind;
    private TextView mNoteEditorRemindTime;
    private long mRemindTime;
    private boolean mIsRemind;

    /**
     * Applies editMode to the line holding the cursor in the focused text view, splitting that
     * view so only that line changes. Returns null when no text view has focus. Otherwise it
     * returns {view index, cursor, view index, cursor} taken before the change, or the
     * mLastPosition passed in.
     */
    private int[] setNoteEditMode(int editMode, int mLastPosition[]) {
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> hashMap = mNotePadEditorBodyViews.get(i);
            if (!hashMap.containsKey("editTextView")) {
                continue;
            }

            NotePadEditTextLayout notePadEditTextLayout = (NotePadEditTextLayout) hashMap
                    .get("editTextView");
            if (!notePadEditTextLayout.mEditText.isFocused()) {
                continue;
            }

            String string = notePadEditTextLayout.mEditText.getText()
                    .toString();
            int mode = convertToShowMode(editMode,
                    notePadEditTextLayout.getEditMode());

            // A single line takes the mode as a whole view. Going back to mode 0 lets it merge
            // with neighbouring plain views, joined by a newline.
            if (string.isEmpty() || string.indexOf("\n") == -1) {
                notePadEditTextLayout.setEditMode(mode);
                if (mode == 0) {
                    removeTheContinuousEditText(true);
                }

                updateNumberModeView();
                return mLastPosition == null ? new int[] {i,
                        notePadEditTextLayout.mEditText.getSelectionStart(), i,
                        notePadEditTextLayout.mEditText.getSelectionStart() } : mLastPosition;
            }

            int selectionStartPosition = notePadEditTextLayout.mEditText.getSelectionStart();

            // This is recorded before any split, so the caller gets the position the cursor had
            // before the mode change.
            if (mLastPosition == null) {
                mLastPosition = new int[] { i,
                        notePadEditTextLayout.mEditText.getSelectionStart(), i,
                        notePadEditTextLayout.mEditText.getSelectionStart() };
            }

            // A limit of -1 keeps trailing empty lines, so line offsets stay in step with the
            // text. For example, "ab\n" gives ["ab", ""], so a cursor after the newline still
            // falls on a line.
            String[] lines = string.split("\n", -1);
            String currentLine = null;
            // 0: cursor on the first line, 2: on the last line, 1: otherwise
            int needChangeMode = 1;
            // offset of the line holding the cursor
            int selectionStart = 0;
            int j = 0;
            while (j < lines.length) {
                int length2 = 0;
                for (int k = 0; k < j; k++) {
                    length2 += lines[k].length() + 1;
                }

                int next = lines[j].length() + length2;

                // Both bounds are inclusive, so a cursor right after a line's last character
                // belongs to that line. The next line starts at next + 1, so ranges never overlap.
                // A selection start of -1 matches no line and leaves currentLine null.
                if ((selectionStartPosition >= length2)
                        && (selectionStartPosition <= next)) {
                    if (j == lines.length - 1) {
                        needChangeMode = 2;
                    }
                    currentLine = lines[j];

                    for (int k = 0; k < j; k++) {
                        selectionStart += lines[k].length() + 1;
                    }

                    if (selectionStart == 0) {
                        needChangeMode = 0;
                    }
                    break;
                }

                j++;
            }
            if (needChangeMode == 0) {
                // keep the first line here, move the rest into a new view after it
                if (currentLine == null) {
                    return mLastPosition;
                }
                // Everything after the first newline moves to a new plain view below, and the
                // first line stays here with the new mode. For "ab\ncd", str is "cd" and delete(2,
                // 5) leaves "ab".
                String str = string.substring(currentLine.length() + 1,
                        string.length());
                notePadEditTextLayout.mEditText.getText().delete(
                        currentLine.length(), string.length());
                notePadEditTextLayout.setEditMode(mode);
                addEditTextView(i + 1, str, 0, "0", false, false, false);
                notePadEditTextLayout.mEditText.requestFocus();
            } else if (needChangeMode == 2) {
                // keep the last line here, move the lines before it into a new view
                String str = string.substring(0, selectionStart - 1);
                notePadEditTextLayout.mEditText.getText().delete(0,
                        selectionStart);
                notePadEditTextLayout.setEditMode(mode);
                addEditTextView(i, str, 0, "0", false, false, false);
                notePadEditTextLayout.mEditText.requestFocus();
            } else {
                // split into: lines before, the current line with the new mode, lines after
                if (currentLine == null) {
                    return mLastPosition;
                }

                // For "a\nbc\nd" with the cursor in "bc", selectionStart is 2 and afterStr is "d".
                // delete(1, 6) leaves "a" here, "bc" gets the new mode at i + 1, and "d" goes to a
                // plain view at i + 2.
                String afterStr = string.substring(currentLine.length()
                        + selectionStart + 1, string.length());

                notePadEditTextLayout.mEditText.getText().delete(
                        selectionStart - 1, string.length());

                addEditTextView(i + 1, currentLine, mode, "0", true, false, false);
                addEditTextView(i + 2, afterStr, 0, "0", false, false, false);
                NotePadEditTextLayout notepadEditLayout = (NotePadEditTextLayout) mNotePadEditorBodyViews
                        .get(i + 1).get("editTextView");
                notepadEditLayout.mEditText.requestFocus();
                if (!currentLine.isEmpty()) {
                    // This is the cursor's offset inside the moved line. In the example above, a
                    // cursor at 4 becomes 2, the end of "bc". The guard keeps setSelection from
                    // going past the new view's text.
                    int setLength = selectionStartPosition - selectionStart;
                    if (setLength <= notepadEditLayout.mEditText.getText()
                            .toString().length()) {
                        notepadEditLayout.mEditText.setSelection(setLength);
                    }
                } else {
                    notepadEditLayout.mEditText.setSelection(0);
                }
            }

            updateNumberModeView();
            return mLastPosition;
        }
        return null;
    }

    @Override
    public int getChildViewIndex(View view) {
        return mNoteEditorBodyLayout.indexOfChild((View) view.getParent());
    }

    /**
     * Handles a request to remove a text view. A view in mode 1, 2, 3, 5, 6 or 7 only drops back
     * to plain text and stays. Otherwise it is merged into, or focus moves to, the view before it.
     */
    @Override
    public void removeChildView(View mView) {
        int indexAtView = getChildViewIndex(mView);
        HashMap<String, Object> hashMap = mNotePadEditorBodyViews
                .get(indexAtView);
        NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) hashMap
                .get("editTextView");
        // a list mode is reset to plain text first
        if (editTextLayout.getEditMode() == 1
                || editTextLayout.getEditMode() == 2
                || editTextLayout.getEditMode() == 3
                || editTextLayout.getEditMode() == 5
                || editTextLayout.getEditMode() == 7
                || editTextLayout.getEditMode() == 6) {
            editTextLayout.setEditMode(0);
            updateNumberModeView();
            updateFocusPopupWindow();
            onEditValueChange(
                    RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_REMOVE_CHILD_VIEW,
                    indexAtView, 0,
                    indexAtView,
                    editTextLayout.mEditText.getSelectionStart());
            return;
        }

        // The first view has nothing before it to merge into.
        if (indexAtView < 1) {
            Logs.i("NotePadEditorActivity", "indexAtView=" + indexAtView);
            return;
        }
        HashMap<String, Object> hashMap2 = mNotePadEditorBodyViews
                .get(indexAtView - 1);
        // After an image or recording, an empty text view is removed. A non-empty one stays, and
        // focus moves to the cursor field inside the preceding card.
        if (hashMap2.containsKey("imageView")) {
            if (TextUtils.isEmpty(editTextLayout.mEditText.getText())) {
                mNoteEditorBodyLayout.removeViewAt(indexAtView);
                mNotePadEditorBodyViews.remove(indexAtView);
            }
            EditText cursor = (EditText) mNoteEditorBodyLayout.getChildAt(
                    indexAtView - 1).findViewById(
                    R.id.notepad_editor_imageView_layout_cursor);
            cursor.requestFocus();
            onEditValueChange(
                    RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_REMOVE_CHILD_VIEW,
                    indexAtView, 0, indexAtView - 1, cursor.getSelectionStart());
        } else if (hashMap2.containsKey("editTextView")) {
            NotePadEditTextLayout editTextLayout2 = (NotePadEditTextLayout) hashMap2
                    .get("editTextView");
            String str = (editTextLayout.mEditText.getText().toString());
            // The previous text, a space, then this text, with the cursor placed where this text
            // begins. This view takes the previous view's mode, and its checked state for modes 1
            // and 5. Previous mode 0 leaves this view's mode as it was. The previous view is then
            // removed.
            String str3 = editTextLayout2.mEditText.getText().toString() + " ";
            StringBuilder stringBuilder = new StringBuilder(str3);
            stringBuilder.append(str);
            editTextLayout.mEditText.setText(stringBuilder.toString());
            editTextLayout.mEditText.setSelection(str3.length());
            editTextLayout.mEditText.requestFocus();
            if (editTextLayout2.getEditMode() == 1) {
                editTextLayout.setChecked(editTextLayout2.getChecked());
                editTextLayout.setEditMode(1);
            } else if (editTextLayout2.getEditMode() == 2) {
                editTextLayout.setEditMode(2);
            } else if (editTextLayout2.getEditMode() == 3) {
                editTextLayout.setEditMode(3);
            } else if (editTextLayout2.getEditMode() == 4) {
                editTextLayout.setEditMode(4);
            } else if (editTextLayout2.getEditMode() == 6) {
                editTextLayout.setEditMode(6);
            } else if (editTextLayout2.getEditMode() == 7) {
                editTextLayout.setEditMode(7);
            } else if (editTextLayout2.getEditMode() == 5) {
                editTextLayout.setChecked(editTextLayout2.getChecked());
                editTextLayout.setEditMode(5);
            }

            mNoteEditorBodyLayout.removeViewAt(indexAtView - 1);
            mNotePadEditorBodyViews.remove(indexAtView - 1);
        } else if (hashMap2.containsKey("recordView")) {
            if (TextUtils.isEmpty(editTextLayout.mEditText.getText())) {
                mNoteEditorBodyLayout.removeViewAt(indexAtView);
                mNotePadEditorBodyViews.remove(indexAtView);
            }

            EditText cursor = (EditText) mNoteEditorBodyLayout.getChildAt(
                    indexAtView - 1).findViewById(
                    R.id.notepad_editor_record_file_cursor);

            cursor.requestFocus();

            onEditValueChange(
                    RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_REMOVE_CHILD_VIEW,
                    indexAtView, 0, indexAtView - 1, cursor.getSelectionStart());
        }

        updateNumberModeView();
        updateFocusPopupWindow();
    }

    private void removeChildViewDialogRemind(final int indexAtView, final HashMap<String, Object> hashMap,
                                             final View view) {
        // A non-null dialog means one is already open. It is cleared only in onDismiss, so at most
        // one delete prompt exists at a time.
        if (null != mDeleteDialog) {
            return;
        }
        int id;
        if (view instanceof ImageView) {
            id = R.string.notepad_delete_picture_message;
            ImageView mi = (ImageView) view;
            mi.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mi.setCropToPadding(true);
            mi.setPadding((int) getResources().getDimension((R.dimen.selected_view_padding_left)),
                    (int) getResources().getDimension((R.dimen.selected_view_padding_top)),
                    (int) getResources().getDimension((R.dimen.selected_view_padding_right)),
                    (int) getResources().getDimension(R.dimen.selected_view_padding_bottom));
            mi.setBackgroundResource(R.drawable.ic_imageview_selected);
        } else {
            id = R.string.notepad_delete_record_message;
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.notepad_editor_record_file_body_layout);
            linearLayout.setBackgroundResource(R.drawable.record_card_selected);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(id);
        builder.setNegativeButton(
                mContext.getString(R.string.notepad_alert_dialog_cancel_zte),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setRecommendButtonTextColor(true);
        builder.setPositiveButton(
                mContext.getString(R.string.notepad_alert_dialog_delete_zte),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removePreView(hashMap, indexAtView);
                    }
                });
        mDeleteDialog = builder.create();
        mDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Undoes the selection highlight applied above, whichever button closed the
                // dialog.
                view.setBackgroundResource(0);
                if (view instanceof ImageView) {
                    view.setBackgroundColor(Color.LTGRAY);
                    view.setPadding(0, 0, 0, 0);
                } else {
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.notepad_editor_record_file_body_layout);
                    linearLayout.setBackgroundResource(R.drawable.record_card);
                }
                mDeleteDialog = null;
            }
        });

        mDeleteDialog.show();

    }

    /**
     * Merges only the first pair of adjacent text views that are both in mode 0. The merged text
     * stays in whichever of the two has focus, and the other is removed. If neither has focus,
     * nothing is merged. Returns {earlier view's cursor, new cursor}, or {0, 0} when no pair is
     * found.
     */
    private int[] removeTheContinuousEditText(boolean isTwoLine) {
        int[] mLastPositionVector = new int[2];
        int currentPosition = 0;

        for (int i = 0; i + 1 < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> currentHashMap = mNotePadEditorBodyViews
                    .get(i);

            if (!currentHashMap.containsKey("editTextView")) {
                continue;
            }

            HashMap<String, Object> nextHashMap = mNotePadEditorBodyViews
                    .get(i + 1);
            if (!nextHashMap.containsKey("editTextView")) {
                continue;
            }

            NotePadEditTextLayout previousLayout = (NotePadEditTextLayout) currentHashMap
                    .get("editTextView");
            NotePadEditTextLayout currentLayout = (NotePadEditTextLayout) nextHashMap
                    .get("editTextView");

            boolean isPreViewFocus = previousLayout.mEditText.isFocused();
            boolean isCurrentFocus = currentLayout.mEditText.isFocused();

            // only plain text views are merged
            if (previousLayout.getEditMode() == 1
                    || currentLayout.getEditMode() == 1
                    || previousLayout.getEditMode() == 2
                    || currentLayout.getEditMode() == 2
                    || previousLayout.getEditMode() == 3
                    || currentLayout.getEditMode() == 3
                    || previousLayout.getEditMode() == 4
                    || currentLayout.getEditMode() == 4
                    || previousLayout.getEditMode() == 6
                    || currentLayout.getEditMode() == 6
                    || previousLayout.getEditMode() == 7
                    || currentLayout.getEditMode() == 7
                    || previousLayout.getEditMode() == 5
                    || currentLayout.getEditMode() == 5) {
                continue;
            }

            // An empty earlier view takes the focused view's place. If the earlier view has focus,
            // it takes over the later view's text. If the later view has focus, the empty earlier
            // view is dropped, except at index 0.
            if (previousLayout.mEditText.getText().toString().isEmpty()) {
                if (nextHashMap.containsKey("editTextView")) {
                    if (isPreViewFocus) {
                        previousLayout.mEditText.setText(currentLayout.mEditText
                                .getText().toString());

                        mNoteEditorBodyLayout.removeViewAt(i + 1);
                        mNotePadEditorBodyViews.remove(i + 1);
                        break;
                    }
                    if (isCurrentFocus) {
                        if (i != 0) {
                            mNoteEditorBodyLayout.removeViewAt(i);
                            mNotePadEditorBodyViews.remove(i);
                        }
                    }
                    break;
                }
            }

            StringBuilder stringBuilder = new StringBuilder();

            mLastPositionVector[0] = previousLayout.mEditText
                    .getSelectionStart();

            stringBuilder.append(previousLayout.mEditText.getText().toString());
            int currentCount = previousLayout.mEditText.getText().toString()
                    .length();

            if (isPreViewFocus) {
                currentPosition = previousLayout.mEditText.getSelectionStart();
            }
            if (!currentLayout.mEditText.getText().toString().isEmpty()) {
                // isTwoLine rejoins text that a mode split separated. Without it, the two texts
                // are concatenated directly, as after removing an image or recording between them.
                if (isTwoLine) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(currentLayout.mEditText.getText()
                        .toString());
                if (isCurrentFocus) {
                    currentPosition = currentLayout.mEditText
                            .getSelectionStart();
                }

                if (isPreViewFocus) {
                    // The layout's text-change handling is detached while the merged text is set,
                    // and re-attached afterwards.
                    previousLayout.removeTextChangedListener();
                    previousLayout.mEditText.setText(stringBuilder.toString());
                    previousLayout.mEditText.requestFocus();
                    previousLayout.mEditText.setSelection(currentPosition);
                    previousLayout.addTextChangedListener();
                    mLastPositionVector[1] = previousLayout.mEditText
                            .getSelectionStart();
                } else if (isCurrentFocus) {
                    currentLayout.removeTextChangedListener();
                    currentLayout.mEditText.setText(stringBuilder.toString());
                    currentLayout.mEditText.requestFocus();
                    // The cursor shifts by the earlier text plus the newline. For earlier "ab" and
                    // later "cd" with the cursor at 1, the result is "ab\ncd" with the cursor at
                    // 4.
                    if (isTwoLine) {
                        currentLayout.mEditText.setSelection(currentCount + 1
                                + currentPosition);
                    } else {
                        currentLayout.mEditText.setSelection(currentCount
                                + currentPosition);
                    }
                    currentLayout.addTextChangedListener();
                    mLastPositionVector[1] = currentLayout.mEditText
                            .getSelectionStart();
                }
            } else {
                if (isPreViewFocus) {
                    previousLayout.mEditText.setText(stringBuilder.toString());
                    previousLayout.mEditText.requestFocus();
                    previousLayout.mEditText.setSelection(currentPosition);
                    mLastPositionVector[1] = previousLayout.mEditText
                            .getSelectionStart();
                } else if (isCurrentFocus) {
                    currentLayout.mEditText.setText(stringBuilder.toString());
                    currentLayout.mEditText.requestFocus();
                    currentLayout.mEditText.setSelection(stringBuilder
                            .toString().length());
                    mLastPositionVector[1] = currentLayout.mEditText
                            .getSelectionStart();
                }
            }

            // Views and map entries are always removed at the same index, so the two sequences
            // stay parallel.
            if (isPreViewFocus) {
                mNoteEditorBodyLayout.removeViewAt(i + 1);
                mNotePadEditorBodyViews.remove(i + 1);
            } else if (isCurrentFocus) {
                mNoteEditorBodyLayout.removeViewAt(i);
                mNotePadEditorBodyViews.remove(i);
            }
            break;
        }

        return mLastPositionVector;
    }

    /**
     * The map entry is removed before its view, then text views that became neighbours are merged
     * without a newline.
     */
    private void removePreView(final HashMap<String, Object> hashMap, final int indexAtView) {
        int[] mLastPositionVector = null;

        if (hashMap.containsKey("imageView")) {
            String imagePath = (String) hashMap
                    .get("imageView");
            ImageView imageView = (ImageView) mNoteEditorBodyLayout
                    .getChildAt(indexAtView).findViewById(
                            R.id.notepad_editor_imageView_layout_imageView);
            // Scrolls back by the stored image height, or by 0 if no height tag was set.
            int viewHeight = 0;
            if (imageView != null && imageView
                    .getTag(R.string.notepad_image_height_tag) != null) {
                viewHeight = (int) imageView
                        .getTag(R.string.notepad_image_height_tag);
            }
            // This runs while the view being removed is still in place.
            checkNeedMoveCusrsorIndex(indexAtView);
            mNotePadEditorBodyViews.remove(indexAtView);
            mNoteEditorBodyLayout.removeViewAt(indexAtView);
            checkChildViewVisibility();
            mScrollView.scrollBy(0, -viewHeight);
            mLastPositionVector = removeTheContinuousEditText(false);
            updateImageMenu();
        } else if (hashMap.containsKey("recordView")) {
            String recordPath = (String) hashMap
                    .get("recordView");

            checkNeedMoveCusrsorIndex(indexAtView);

            mNotePadEditorBodyViews.remove(indexAtView);
            mNoteEditorBodyLayout.removeViewAt(indexAtView);
            checkChildViewVisibility();

            mScrollView.scrollBy(0, -(int) getResources().getDimension(
                    R.dimen.notepad_editor_bottom_height));

            mLastPositionVector = removeTheContinuousEditText(false);
        }
        Logs.i("NotePadEditorActivity",
                "removeChildViewDialogRemind: indexAtView: " + indexAtView
                        + ",LastPosition=" + mLastPositionVector[0]
                        + ",CurrentPosition=" + mLastPositionVector[1]);

        // {0, 0} also covers the case where nothing was merged. The cursor then falls back to the
        // text view now before the removed index, or stays at 0 if that view is not a text view.
        if (mLastPositionVector[0] == 0 && mLastPositionVector[1] == 0) {
            NotePadEditTextView imageViewLayout = (NotePadEditTextView) mNoteEditorBodyLayout
                    .getChildAt(indexAtView - 1).findViewById(
                            R.id.notepad_edit_text);
            if (imageViewLayout == null) {
                mLastPositionVector[0] = 0;
                mLastPositionVector[1] = 0;
            } else {
                mLastPositionVector[0] = imageViewLayout.getSelectionStart();
                mLastPositionVector[1] = imageViewLayout.getSelectionStart();
            }
        }

        onEditValueChange(
                RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_DELETE_IMAGE_OR_RECORD,
                indexAtView,
                mLastPositionVector[0], indexAtView - 1, mLastPositionVector[1]);
    }

    private boolean is24TimeFormat() {
        String strTimeFormat = android.provider.Settings.System.getString(
                getContentResolver(), android.provider.Settings.System.TIME_12_24);
        // An unset setting counts as 12-hour. Only the value "24" selects the 24-hour clock.
        return strTimeFormat == null ? false : strTimeFormat.equals("24");
    }

    private void showRemindTime(long remindTime) {
        long now = System.currentTimeMillis();
        // Only future times are shown. A time now or past clears the reminder state and hides the
        // view.
        if (now < remindTime) {
            mNoteEditorRemind.setVisibility(View.VISIBLE);
            // 12-hour form with an am/pm marker in the default locale's text. For example, 14:05
            // shows as "PM 02:05", or "14:05" in 24-hour form.
            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy/MM/dd aa hh:mm");
            String sRemindTime = formatTime.format(remindTime);
            if (is24TimeFormat()) {
                SimpleDateFormat format24 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                sRemindTime = format24.format(remindTime);
            }
            mNoteEditorRemindTime.setText(sRemindTime);
        } else {
            mIsRemind = false;
            mRemindTime = 0;
            if (mNoteEditorRemind != null)
                mNoteEditorRemind.setVisibility(View.GONE);
            updateRemindMenu(true);
        }
    }

    private void setRemind() {
        // Toggles the reminder: an active one is cancelled, otherwise the dialog opens to set one.
        if (mIsRemind) {
            cancelRemind();
        } else {
            createRemindDialog(false);
        }
    }

    public void updateTile(NotesData.NOTES_DATA notes_data, boolean isExistTile) {
        Logs.i("NotePadEditorActivity", notes_data.title);
        // An existing title in the field is kept. The label is refreshed either way.
        if (!isExistTile) {
            mTitleView.setText(notes_data.getRealTitle(notes_data.title));
        }
        mLabelTxt.setText(getLabelNameByLabelId());
    }
}
