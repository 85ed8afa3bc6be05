/*
 * Builds a read-only row that shows one line of a shared note. initView inflates
 * notepad_share_text_layout and binds its children. It renders the content with the search query
 * highlighted, then applies one of eight list or title modes. The inflated view is returned rather
 * than added to this layout, so the caller must place it. The fields still point at its children.
 * setPreviewMode reads mContent and mQueryText, so those must be stored before it runs; mNoteMode
 * and misChecked decide which prefix widget shows and the text size.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.reflect.NubiaTextView;

public class NotePadShareTextLayout extends LinearLayout {
    private int mNoteMode;
    private Context mContext;
    /**
     * Kept only for modes 1 and 5; every other mode forces it to false.
     */
    public boolean misChecked;
    private String mContent;
    public TextView mShortLineTextView;
    public TextView mNumberTextView;
    public CheckBox mCheckbox;
    public LinearLayout mModeLayout;
    public TextView mEditText;

    private MovementMethod previousMovementMethod;
    private String mQueryText;

    public NotePadShareTextLayout(Context context) {
        super(context);
        mContext = context;
    }

    private Toast mToast = null;

    /**
     * Content and query are stored first because setPreviewMode reads them. misChecked is set
     * before setEditMode because modes 1 and 5 copy it into the checkbox.
     */
    public View initView(String content, String query, boolean isPreviewMode,
                         int noteMode, String isCheck) {
        mContent = content;
        mQueryText = query;
        View view = inflate(mContext, R.layout.notepad_share_text_layout, null);
        mEditText = (TextView) view.findViewById(R.id.notepad_edit_text);
        mModeLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
        mCheckbox = (CheckBox) view.findViewById(com.talletia.extres.R.id.checkbox);
        mShortLineTextView = (TextView) view.findViewById(R.id.short_line);
        mNumberTextView = (TextView) view.findViewById(R.id.number);

        setPreviewMode(isPreviewMode);
        mNoteMode = noteMode;
        // Only the exact string "1" counts as checked; null or any other value is false.
        misChecked = TextUtils.equals(isCheck, "1");
        setEditMode(mNoteMode);
        return view;
    }

    public int getEditMode() {
        return mNoteMode;
    }

    /**
     * Re-applies the prefix widgets and also resets strike-through and text color.
     */
    public void setEditMode(int mode) {
        mNoteMode = mode;
        setModeViewVisible(mode);
    }

    /**
     * Only updates the flag; the checkbox changes on the next setEditMode.
     */
    public void setChecked(boolean ischeck) {
        misChecked = ischeck;
    }

    public boolean getChecked() {
        return misChecked;
    }

    /**
     * Example: 3 shows "3. ", replacing the bare "1" that mode 3 sets.
     */
    public void setNumberModeNumberShow(int number) {
        mNumberTextView.setText(number + ". ");
    }

    /**
     * Used by modes 4 to 7: 15 sp plus a medium font style on all three text views.
     */
    private void setTitleMode(){
        mEditText.setTextSize(15);
        mNumberTextView.setTextSize(15);
        mShortLineTextView.setTextSize(15);
        mEditText.setTextAppearance(mContext, cn.dradaria.commonui.R.style.NubiaFontMedium);
        mNumberTextView.setTextAppearance(mContext, cn.dradaria.commonui.R.style.NubiaFontMedium);
        mShortLineTextView.setTextAppearance(mContext, cn.dradaria.commonui.R.style.NubiaFontMedium);
    }

    /**
     * Restores only the 14 sp size, not the font style that setTitleMode applied.
     */
    private void setDefaultMode(){
        mEditText.setTextSize(14);
        mNumberTextView.setTextSize(14);
        mShortLineTextView.setTextSize(14);
    }

    /**
     * Each call first clears strike-through and size; an unknown mode changes no visibility.
     */
    private void setModeViewVisible(int noteMode) {
        clearEditTextThruLine();
        setDefaultMode();
        switch (noteMode) {
            // 纯文本
            case 0:
                mModeLayout.setVisibility(View.GONE);
                mCheckbox.setVisibility(View.GONE);
                mShortLineTextView.setVisibility(View.GONE);
                mNumberTextView.setVisibility(GONE);
                mCheckbox.setChecked(false);
                misChecked = false;
                break;
            // 勾选列表
            case 1:
                mModeLayout.setVisibility(View.VISIBLE);
                mCheckbox.setVisibility(View.VISIBLE);
                mShortLineTextView.setVisibility(View.GONE);
                mNumberTextView.setVisibility(GONE);
                // Modes 1 and 5 are the only ones that show the stored checked state.
                mCheckbox.setChecked(misChecked);
                setModeLayoutHeight();
                break;
            // 短横线列表
            case 2:
                mModeLayout.setVisibility(View.VISIBLE);
                mCheckbox.setVisibility(View.GONE);
                mCheckbox.setChecked(false);
                mShortLineTextView.setVisibility(View.VISIBLE);
                mNumberTextView.setVisibility(GONE);
                misChecked = false;
                break;
            // 数字列表
            case 3:
                mModeLayout.setVisibility(View.VISIBLE);
                mCheckbox.setVisibility(View.GONE);
                mCheckbox.setChecked(false);
                mNumberTextView.setVisibility(View.VISIBLE);
                mShortLineTextView.setVisibility(View.GONE);
                // Shows "1" until setNumberModeNumberShow supplies the real index.
                mNumberTextView.setText("1");
                misChecked = false;
                break;
            // 标题
            case 4:
                mModeLayout.setVisibility(View.GONE);
                mCheckbox.setVisibility(View.GONE);
                mShortLineTextView.setVisibility(View.GONE);
                mNumberTextView.setVisibility(GONE);
                mCheckbox.setChecked(false);
                misChecked = false;
                setTitleMode();
                break;
            // 标题 + 勾选列表
            case 5:
                mModeLayout.setVisibility(View.VISIBLE);
                mCheckbox.setVisibility(View.VISIBLE);
                mShortLineTextView.setVisibility(View.GONE);
                mNumberTextView.setVisibility(GONE);
                mCheckbox.setChecked(misChecked);
                setTitleMode();
                setModeLayoutHeight();
                break;
            // 标题 + 短横线列表
            case 6:
                mModeLayout.setVisibility(View.VISIBLE);
                mCheckbox.setVisibility(View.GONE);
                mShortLineTextView.setVisibility(View.VISIBLE);
                mNumberTextView.setVisibility(GONE);
                mCheckbox.setChecked(false);
                misChecked = false;
                setTitleMode();
                break;
            // 标题 + 数字列表
            case 7:
                mModeLayout.setVisibility(View.VISIBLE);
                mCheckbox.setVisibility(View.GONE);
                mShortLineTextView.setVisibility(View.GONE);
                mNumberTextView.setVisibility(View.VISIBLE);
                mCheckbox.setChecked(false);
                misChecked = false;
                setTitleMode();
                break;
            default:
                break;
        }
    }

    /**
     * setFlags(0) clears every paint flag, including anti-aliasing, so that is turned back on.
     * Re-setting the same text forces a redraw with the new paint.
     */
    private void clearEditTextThruLine() {
        int selecte = mEditText.getSelectionStart();
        mEditText.getPaint().setFlags(0);
        mEditText.getPaint().setAntiAlias(true);
        mEditText.setTextColor(mContext.getResources().getColor(R.color.share_editor_text_color));
        mEditText.setText(mEditText.getText());
    }

    /**
     * Strike-through counterpart of clearEditTextThruLine, with the crossed-out text color.
     */
    private void setEditTextThruLine() {
        mEditText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mEditText.getPaint().setAntiAlias(true);
        mEditText.setTextColor(mContext.getResources().getColor(R.color.notepad_editor_text_thru_color));
        mEditText.setText(mEditText.getText());
    }

    /**
     * Only stores the text; it shows after the next setPreviewMode.
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Makes the text non-focusable with no cursor, renders mContent, then rebuilds it with all
     * spans cleared and every query match colored.
     */
    public void setPreviewMode(boolean isPreview) {
        mEditText.setAutoLinkMask(0);
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
        NubiaTextView.setNubiaText(mContent, mEditText);
        CharSequence tempContent = mEditText.getText();
        int textLength = tempContent.length();
        URLSpan[] sss = new SpannableString(tempContent).getSpans(0, textLength, URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(tempContent);
        // Dropping the spans from the first render leaves the search highlights as the only
        // styling.
        style.clearSpans();
        // 重点查找 内容是否包含关键字，包含关键字，需要显示关键字
        if (!TextUtils.isEmpty(mQueryText)) {
            // Offsets come from mContent but are applied to the displayed text, so both must hold
            // the same characters in the same order.
            if (mContent.contains(mQueryText)) {
                int searchIndex = mContent.indexOf(mQueryText);
                while (searchIndex != -1) {
                    try {
                        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                                        R.color.notepad_list_item_search_title_color)),
                                searchIndex, searchIndex + mQueryText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The search resumes after the whole match, so overlapping hits are
                        // skipped: "aa" in "aaa" highlights only 0–2.
                        searchIndex = mContent.indexOf(mQueryText, searchIndex
                                + mQueryText.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        NubiaTextView.setNubiaText(style, mEditText);
        previousMovementMethod = mEditText.getMovementMethod();
    }


    /**
     * Sets the prefix column's top and right margins, with a title-specific top margin in mode 5.
     * The cast needs mModeLayout's parent to be a LinearLayout.
     */
    private void setModeLayoutHeight() {
        int modeLayoutMarginRight = (int)mContext.getResources().getDimension(R.dimen.notepad_editor_checklist_item_checkbox_margin_right);
        int modeLayoutMarginTop =  (int)mContext.getResources().getDimension(R.dimen.notepad_editor_edittext_marginTop);
        LayoutParams modeLayoutParams = (LayoutParams) mModeLayout.getLayoutParams();
        modeLayoutMarginTop = mNoteMode==5?
                (int)mContext.getResources().getDimension(R.dimen.notepad_edit_checklist_title_mode_margin_top):modeLayoutMarginTop;
        modeLayoutParams.setMargins(0, modeLayoutMarginTop , modeLayoutMarginRight, 0);
        mModeLayout.setLayoutParams(modeLayoutParams);
    }
}
