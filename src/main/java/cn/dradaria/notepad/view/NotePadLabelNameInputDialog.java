/*
 * A dialog for entering a label name and choosing its color from a fixed seven-color palette; it
 * creates a new label, or renames one when a label is passed in. Each edit is checked against the
 * given label list for length and duplicates, and after each edit OK is enabled only while the
 * field is non-empty. On OK, checkNewName validates the trimmed name, and only a name that passes
 * is handed with the chosen color to the OnFinishFileNameInputListener. The overridden dismiss()
 * closes the dialog only after a cancel, a back press or a successful OK has set mDismiss.
 */
package cn.dradaria.notepad.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.adapter.LableSelectColorAdapter;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;

import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class NotePadLabelNameInputDialog extends AlertDialog implements TextWatcher, DialogInterface.OnClickListener {

    private static final String TAG = "NotePadLabelNameInputDi";

    private final String mDialogTitle;
    private EditText mFileNameEdit;
    private final OnFinishFileNameInputListener mInputListener;
    private final NotesLabelData mReNameLabel;
    /**
     * Copy of the caller's labels, used for duplicate checks; it is empty when no list is given.
     */
    private final ArrayList<NotesLabelData> mLabelList = new ArrayList<>();
    private TextView mTvErrorMsg;
    /**
     * Longest prefilled name that is shown, and the length at which typing shows the max-length
     * toast.
     */
    private static final int MAX_LENGTH = 80;
    /**
     * A name that contains any of these strings anywhere is rejected by nameInValide.
     */
    private final String mInValideChars[] = { "*", "/", "\\", "\"", ":", "?", "|", "<", ">", "？", "：", "，", "《", "》",
            "*", "/", "\\", "\"", ":", "?", "|", "<", ">", "?", ":", ",", "《", "》" };

    /**
     * Set before every intended close; dismiss() ignores calls while it is false.
     */
    private boolean mDismiss;
    /**
     * When true, show() selects the text before the last "." so the extension is left out of the
     * selection.
     */
    private boolean mIsFile;
    private RecyclerView recyclerView;
    private LableSelectColorAdapter lableSelectColorAdapter;
    private View iconView;
    /**
     * Seven fixed label colors; index 5 is the default for a new label or for a label whose color
     * is not in the list.
     */
    private static final List<Integer> LABLE_COLOR_LIST = new ArrayList<>();

    private Activity currentActivity;

    static {
        LABLE_COLOR_LIST.add(Color.parseColor("#F06C70"));
        LABLE_COLOR_LIST.add(Color.parseColor("#FA8C5C"));
        LABLE_COLOR_LIST.add(Color.parseColor("#FABB3C"));
        LABLE_COLOR_LIST.add(Color.parseColor("#4ACC84"));
        LABLE_COLOR_LIST.add(Color.parseColor("#40C7D6"));
        LABLE_COLOR_LIST.add(Color.parseColor("#04AFFA"));
        LABLE_COLOR_LIST.add(Color.parseColor("#A263E3"));
    }

    /**
     * Passing reNameLabel puts the dialog in rename mode. An Activity context is kept for closing
     * the keyboard and for reading the multi-window setting.
     */
    public NotePadLabelNameInputDialog(Context context, String dialogTitle,
            NotesLabelData reNameLabel, OnFinishFileNameInputListener inputListener, ArrayList<NotesLabelData> labelList) {
        super(context, R.style.AppTheme);
        mDialogTitle = dialogTitle;
        mReNameLabel = reNameLabel;
        mInputListener = inputListener;
        if(context instanceof Activity){
            currentActivity = (Activity) context;
        }
        if (labelList != null) {
            mLabelList.clear();
            mLabelList.addAll(labelList);
        }
    }

    public NotePadLabelNameInputDialog(Context context, String dialogTitle,
            OnFinishFileNameInputListener inputListener) {
        // This form passes a null list, so every name passes the duplicate check.
        this(context, dialogTitle, null,inputListener,null);
    }

    public NotePadLabelNameInputDialog(Context context,String dialogTitle, OnFinishFileNameInputListener inputListener,
            ArrayList<NotesLabelData> labelList) {
        this(context, dialogTitle, null, inputListener, labelList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final View view = getLayoutInflater().inflate(R.layout.label_name_input_dialog_layout, null);
        if(!isInMultiWin()) {
            setTitle(mDialogTitle);
        }
        mFileNameEdit = view.findViewById(com.talletia.extres.R.id.text);
        mTvErrorMsg = view.findViewById(com.talletia.extres.R.id.errorMessage);
        iconView = view.findViewById(R.id.notepad_create_lable_circular_icon);
        // A new label's icon starts in the default color; a renamed label's icon comes from Util
        // using its title and stored mode, with palette index 5 as fallback.
        if (null == mReNameLabel) {
            iconView.setBackground(Util.getGradientDrawableByColor(LABLE_COLOR_LIST.get(5)));
        } else {
            iconView.setBackground(Util.getGradientDrawableByColor(mReNameLabel.getmTitle(),
                    mReNameLabel.getMode(), LABLE_COLOR_LIST.get(5)));
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_create_lable);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts at the index of the renamed label's stored color, or at 5 when there
        // is no label or its color is not in the palette. Taps here only repaint the icon; OK
        // reads getDefPosition() back from the adapter.
        lableSelectColorAdapter = new LableSelectColorAdapter(LABLE_COLOR_LIST,
                (mReNameLabel != null && LABLE_COLOR_LIST.contains(mReNameLabel.getMode())) ? LABLE_COLOR_LIST
                        .indexOf(mReNameLabel.getMode()) : 5);
        lableSelectColorAdapter.setOnItemClickListener(color -> {
            iconView.setBackground(Util.getGradientDrawableByColor(color));
        });
        recyclerView.setAdapter(lableSelectColorAdapter);
        // Create mode prefills the dialog title, rename mode the label's current name; a
        // 100-character name shows only characters 20 to 99.
        final String title = (null == mReNameLabel) ? mDialogTitle : mReNameLabel.getmTitle();
        // 只取最后80个字符
        final String textTobeDisplay =
                (!TextUtils.isEmpty(title) && title.length() > MAX_LENGTH) ? title.substring(title.length() - MAX_LENGTH)
                        : title;
        mFileNameEdit.setText(textTobeDisplay);

        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.notepad_alert_dialog_ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                getContext().getString(R.string.notepad_alert_dialog_cancel), this);
        setCanceledOnTouchOutside(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The watcher is added in onStart, after the prefill in onCreate, so the initial text
        // triggers no check; it is removed again in onStop.
        mFileNameEdit.addTextChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFileNameEdit.removeTextChangedListener(this);

    }

    @Override
    public void dismiss() {
        // Every close request is dropped until mDismiss is set, so a failed OK check keeps the
        // dialog open with the entered text.
        if (!mDismiss) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        mDismiss = true;
        super.onBackPressed();
    }

    @Override
    public void show() {
        super.show();
        mFileNameEdit.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // For file names, "note.txt" gets "note" selected, offsets 0 to 4; a name with no "."
        // keeps the default selection.
        if (mIsFile) {
            final String text = mFileNameEdit.getText().toString();
            final int extensionStart = text.lastIndexOf(".");

            if (extensionStart != -1) {
                // 除去扩展名作为默认选中部分
                mFileNameEdit.setSelection(0, extensionStart);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Runs on the whole text after each change. With 80 or more characters it shows a toast
        // and leaves the error line as it was; otherwise it shows the duplicate message or clears
        // the line. Unlike checkNewName, it makes no exception for the renamed label's own name.
        if (charSequence.toString().length() >= MAX_LENGTH) {
            Toast.makeText(getContext(), R.string.notepad_label_name_max_length, Toast.LENGTH_LONG).show();
            return;
        } else if (checkIsLabelExist(charSequence.toString())) {//重名判断

            showInputErrorMsg(getContext().getString(R.string.notepad_label_exist_tips,
                    charSequence.toString()));
        } else {
            showInputErrorMsg("");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only emptiness gates OK: spaces alone keep it enabled, and checkNewName then refuses the
        // trimmed name as empty.
        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!editable.toString().isEmpty());
    }

    public void setIsFile(boolean isFile) {
        mIsFile = isFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            // Cancel closes the keyboard when an Activity is known, then sets mDismiss so that
            // dismiss() goes through.
            case BUTTON_NEGATIVE:
                if (currentActivity != null){
                    Util.closeInputMethod(currentActivity);
                }
                mDismiss = true;
                dismiss();
                break;
            case BUTTON_POSITIVE:
                // If validation fails, the dialog stays open because mDismiss remains false.
                String newFileName = mFileNameEdit.getText().toString().trim();
                if (checkNewName(newFileName)) {
                    if (currentActivity != null){
                        Util.closeInputMethod(currentActivity);
                    }
                    // The color passed on is the palette entry at the adapter's getDefPosition()
                    // index.
                    mInputListener.onFinishFileNameInput(newFileName, LABLE_COLOR_LIST.get(lableSelectColorAdapter.getDefPosition()));
                    mDismiss = true;
                    dismiss();
                } else {
                    Logs.i(TAG, "onClick checkNewName Failed!!!: newFileName={}", newFileName);
                }
            break;
        }
    }

    /**
     * 校验新的标签名称
     * @param newName
     */
    private boolean checkNewName(String newName) {
        // Checks run in order: empty, invalid characters, ".", then duplicate. The first failure
        // shows its toast. Another label's name is refused; a rename may keep the label's own name.
        Logs.d(TAG, "checkIsLabelExist: newFileName={}", newName);
        if (nameEmpty(newName)) {
            Util.showToast(getContext(), R.string.notepad_label_name_empty);
            return false;
        } else if (nameInValide(newName)) {
            Util.showToast(getContext(), R.string.notepad_label_name_invalid);
            return false;
        } else if (nameEqualsDot(newName)) {
            Util.showToast(getContext(), R.string.notepad_label_name_equals_dot);
            return false;
        }else if(checkIsLabelExist(newName) && (null == mReNameLabel || !newName.equals(mReNameLabel.getmTitle()))){
            Util.showToast(getContext(), R.string.notepad_label_exist);
            showInputErrorMsg(getContext().getString(R.string.notepad_label_exist_tips,newName));
            return false;
        }
        return true;
    }

    /**
     * 判断新命名的标签是否与现存的标签名称重复
     * @param newFileName
     */
    private boolean checkIsLabelExist(String newFileName) {
        Logs.d(TAG, "checkIsLabelExist: mLabelList={}", mLabelList);
        // Each non-empty title is compared exactly and case-sensitively, so "Work" and "work"
        // count as different labels.
        for (NotesLabelData label : mLabelList) {
            if (!TextUtils.isEmpty(label.getmTitle()) && label.getmTitle().equals(newFileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断名称中是否包含非法字符
     * @param newName
     */
    private boolean nameInValide(String newName) {
        // Any listed character anywhere in the name fails it; for example, "a:b" is rejected.
        for (String str : mInValideChars) {
            if (newName.toLowerCase().contains(str.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean nameEqualsDot(String newName) {
        // Only the one-character name "." is refused here; ".." and ".a" pass this check.
        return newName.equals(".");
    }

    private boolean nameEmpty(String newName) {
        return TextUtils.isEmpty(newName);
    }

    public void showInputErrorMsg(String errorMsg) {
        // Messages are ignored while the dialog is not showing, and also before onCreate has found
        // the error view.
        if (!isShowing()) {
            return;
        }
        if (mTvErrorMsg != null) {
            mTvErrorMsg.setText(errorMsg);
        }
    }

    /**
     * @return 当前应用是否处于多窗同屏
     *
     */
    public boolean isInMultiWin() {
        // Without an Activity context this is always false; otherwise a non-zero
        // "ss_multi_window_enabled" system setting counts as multi-window.
        if (currentActivity == null) {
            return false;
        }
        boolean isInMultiWin = false;

        int result = Settings.System.getInt(currentActivity.getContentResolver(),
                "ss_multi_window_enabled", 0);
        if (result != 0) {
            isInMultiWin = true;
        }
        return isInMultiWin;
    }

    /**
     * Both added methods have empty default bodies, so implementers need only the (String, int)
     * callback, the only one this dialog calls.
     */
    public interface OnFinishTextInputListener extends OnFinishFileNameInputListener {
        default void onFinishFileNameInput(NotePadLabelNameInputDialog dialog, String inputText) {
        }

        default void onFinishFileNameInput(String inputText) {
        }
    }


    public interface OnFinishFileNameInputListener {
        /**
         * Receives the trimmed, validated name and the chosen palette color as an int from
         * Color.parseColor.
         */
        void onFinishFileNameInput(String newFileName, int color);
    }
}
