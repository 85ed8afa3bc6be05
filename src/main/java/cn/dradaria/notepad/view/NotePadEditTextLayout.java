/*
 * Runs one block of a note editor: an edit text with a checkbox, number or short-line marker
 * chosen by the mode, shown either as editable text or as a read-only preview. In preview, each
 * auto-detected link becomes a span that opens a menu of actions, and query matches are coloured.
 * A custom movement method turns a tap on a link into that menu and a held press into a click that
 * leaves preview through the listener. While editing, the watcher callbacks capture the text and
 * cursor before each change, update the static length total shared by all blocks, and report real
 * changes to the listener for undo/redo and saving. Menu choices become intents for phone,
 * messaging, mail, browser, contacts or calendar actions, or a clipboard copy.
 */
package cn.dradaria.notepad.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.mifavor.widget.AlertDialog;
import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.reflect.NubiaTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Root of a note editor block: an edit text plus an optional checkbox, number or short line per
 * mode (0-7), with a preview mode in which links open a menu of actions. As the text watcher of
 * its edit text it reports edits to the listener for undo/redo.
 */
public class NotePadEditTextLayout extends LinearLayout implements View.OnClickListener, TextWatcher {

    /**
     * Menu item ids. Each menu pairs its visible entries with a list of these ids in the same
     * order, so a dialog position maps back to an action in optionPhoneMenu.
     */
    private int MENU_PHONE_CALL = 0;
    private int MENU_PHONE_SEND_MESSAGE = 1;
    private int MENU_PHONE_ADD_CONTACT = 2;
    private int MENU_EMAIL_SEND_EMAIL = 3;
    private int MENU_EMAIL_ADD_CONTACT = 4;
    private int MENU_WEB_OPEN_URL = 5;
    private int MENU_WEB_ADD_CONTACT = 6;
    private int MENU_COPY_TEXT = 7;
    private int MENU_NEW_EVENT = 8;
    private int MENU_NEW_EVENT_EXACT = 9;
    private int MENU_DISPALY_IN_CALENDAR = 10;
    /**
     * mDate holds the last link text in the preview that fully matches DATE. mDateCount counts
     * links whose URL contains "dateto:". Both are reset on entering preview and read by the
     * time-link menu.
     */
    private String mDate = "";
    private int mDateCount = 0;

    private final String TAG = "NotePadEditText";
    public LinearLayout mCheckboxLayout;
    public CheckBox mCheckbox;
    public boolean misChecked;
    public NotePadEditTextView mEditText;
    public TextView mNumberTextView;
    public TextView mShortLineTextView;
    private Context mContext;
    private INotePadEditTextLayoutListener mListener;
    private String mContent;
    private String mQueryText;
    private boolean mHasRecordIcon;
    private String mTextBeforeChange;
    private int mPositionBeforeChange;
    private static final String CREATE_EVENT = "cn.dradaria.calendar.otherApp.CREATE_EVENT";
    private static final String VIEW_DATE = "cn.dradaria.calendar.otherApp.VIEW_DATE";
    private static final String KEY_BEGIN_TIME_IN_MILLIS = "begin_time_in_millis";
    private static final String KEY_END_TIME_IN_MILLIS = "end_time_in_millis";
    private static final String KEY_TIME_IN_MILLIS = "time_in_millis";
    private MovementMethod previousMovementMethod;
    /**
     * Shared by every block: each edit adds its net growth, so replacing 3 characters with 5 adds
     * 2 to the total.
     */
    public static int sTextTotalLength = 0;
    public static int MAX_LENGTH = 20000;
    private int mNoteMode;
    private boolean isSpanClick;
    /**
     * Matches a whole time: an hour 0-23 with a Chinese hour marker and optional minutes, the same
     * with a morning or afternoon prefix, an hour with am/pm or a.m./p.m., or H:MM with optional
     * am/pm. createOptionMenu uses matches(), so the whole link text must be a time.
     */
    public static final Pattern TIME = Pattern
            .compile("(([01][0-9]|2[0-3]|[0-9])[点|时]([0-5][0-9]|[0-9])(分)?)"
                    + "|([上下]午([01][0-9]|2[0-3]|[0-9])点([0-5][0-9]|[0-9])(分)?)"
                    + "|(([01][0-9]|2[0-3]|[0-9])[点|时])" + "|([上下]午([01][0-9]|2[0-3]|[0-9])点)"
                    + "|(([01][0-9]|2[0-3]|[0-9])((\\s*[ap]m)|(\\s*[ap]\\.m\\.)))"
                    + "|(([01][0-9]|2[0-3]|[0-9]):([0-5][0-9]|[0-9])((\\s*[ap]m)|(\\s*[ap]\\.m\\.))?)");
    /**
     * Matches a whole date with a four-digit year not starting with 0, month 1-12 and day 1-31.
     * The date is either year first, with Chinese year, month and day markers or with dots,
     * slashes or dashes, or month-day-year with dots, slashes or dashes.
     */
    public static final Pattern DATE = Pattern
            .compile("(([1-9][0-9]{3}年(0[1-9]|[1-9]|10|11|12)月(0[1-9]|[1-9]|[12][0-9]|30|31)日)"
                    + "|([1-9][0-9]{3}\\.(0[1-9]|[1-9]|10|11|12)\\.(0[1-9]|[12][0-9]|30|31|[1-9]))"
                    + "|([1-9][0-9]{3}\\/(0[1-9]|[1-9]|10|11|12)\\/(0[1-9]|[12][0-9]|30|31|[1-9]))"
                    + "|([1-9][0-9]{3}-(0[1-9]|[1-9]|10|11|12)-(0[1-9]|[12][0-9]|30|31|[1-9]))"
                    + "|((0[1-9]|[1-9]|10|11|12)\\.(0[1-9]|[1-9]|[12][0-9]|30|31)\\.[1-9][0-9]{3})"
                    + "|((0[1-9]|[1-9]|10|11|12)\\/(0[1-9]|[1-9]|[12][0-9]|30|31)\\/[1-9][0-9]{3})"
                    + "|((0[1-9]|[1-9]|10|11|12)-(0[1-9]|[1-9]|[12][0-9]|30|31)-[1-9][0-9]{3}))");

    /**
     * The listener is called directly by text and checkbox clicks; only afterTextChanged checks it
     * for null.
     */
    public NotePadEditTextLayout(Context context, INotePadEditTextLayoutListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    /**
     * Builds the block view. The caller adds the returned view to its body and, unless the block
     * was created from more text, adds this layout as the text watcher of mEditText.
     */
    @SuppressLint("ClickableViewAccessibility")
    public View initView(String content, String query, boolean isPreview, int mode, String isChecked,
                         INotePadEditTextViewListener editTextViewListener, boolean createdFromMore,
                         int index) {
        // mContent and mQueryText are set first because setPreviewMode, called below, shows
        // mContent and colours matches of the query.
        mContent = content;
        mQueryText = query;
        View view = inflate(mContext, R.layout.notepad_editor_edittext_layout, null);

        mEditText = (NotePadEditTextView) view.findViewById(R.id.notepad_edit_text);
        mEditText.setActivity(editTextViewListener);
        mEditText.setOnClickListener(this);
        mEditText.setHint(R.string.input_note);

        mCheckboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
        // The row and, in checklist modes, the checkbox itself both send clicks to onClick here,
        // which tells them apart by view id.
        mCheckboxLayout.setOnClickListener(this);
        mCheckbox = (CheckBox) view.findViewById(cn.dradaria.commonui.R.id.checkbox);
        mNumberTextView = (TextView) view.findViewById(R.id.number);
        mShortLineTextView = (TextView) view.findViewById(R.id.short_line);

        // Preview or edit text is put in place before the mode is applied, so the strike-through
        // restyle in setEditMode re-sets whichever text is now shown.
        setPreviewMode(isPreview);
        mNoteMode = mode;
        // Only the string "1" counts as checked; modes other than 1 and 5 ignore it.
        misChecked = TextUtils.equals(isChecked, "1");
        setEditMode(mode);
        return view;
    }

    /**
     * Attaches this layout as the text watcher of mEditText (at most once).
     */
    public void addTextChangedListener() {
        // Removing first keeps a repeated call from registering this watcher twice, which would
        // count each edit twice in sTextTotalLength and report it twice.
        mEditText.removeTextChangedListener(this);
        mEditText.addTextChangedListener(this);
    }

    /**
     * Detaches this layout as the text watcher, so text set by code is not seen as a user edit.
     */
    public void removeTextChangedListener() {
        mEditText.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The whole text and cursor are captured before every change, so afterTextChanged can tell
        // a real change from identical text and report where the cursor was.
        mTextBeforeChange = s.toString();
        mPositionBeforeChange = mEditText.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count - before is the net growth of this change; deleting 4 characters gives 0 - 4 = -4.
        sTextTotalLength += count - before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the record-icon flag in step with whether the text contains the record-icon
        // string. The flag is only written when it changes.
        if (s.toString().contains(getResources()
                .getString(R.string.notepad_editor_record_icon))) {
            if (!mHasRecordIcon) {
                mHasRecordIcon = true;
            }
        } else {
            if (mHasRecordIcon) {
                mHasRecordIcon = false;
            }
        }
        // A restyle sets the same text again; only a real change is an edit.
        if (!TextUtils.equals(mTextBeforeChange, s.toString()) && mListener != null) {
            // The block's position among the editor's children identifies it in the undo record.
            // Both the source and the target index are this block, paired with the cursor before
            // and after the edit.
            int index = mListener.getChildViewIndex(mEditText);
            mListener.onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_EDIT_EDITTEXT,
                    index, mPositionBeforeChange, index, mEditText.getSelectionStart());
            mListener.needSaveNote();
        }
    }

    public int getEditMode() {
        return mNoteMode;
    }

    public void setChecked(boolean isChecked) {
        misChecked = isChecked;
    }

    public boolean getChecked() {
        return misChecked;
    }

    public void setNumberModeNumberShow(int number) {
        // For example, 3 shows as "3. ".
        mNumberTextView.setText(number + ". ");
    }

    /**
     * Modes: 0 text, 1 checklist, 2 short line, 3 number, 4 title, 5 title + checklist, 6 title +
     * short line, 7 title + number. The checked state (misChecked) is used by modes 1 and 5.
     */
    public void setEditMode(int mode) {
        mNoteMode = mode;
        mEditText.setEditMode(mode);
        // Example: mode 7 sets only number, and since it is at least 4 the text is bold. Mode 1
        // sets only checkList, with normal weight.
        boolean checkList = mode == 1 || mode == 5;
        boolean shortLine = mode == 2 || mode == 6;
        boolean number = mode == 3 || mode == 7;
        // The number and short line may sit inside the checkbox row or beside it.
        boolean rowShown = checkList || (shortLine && mShortLineTextView.getParent() == mCheckboxLayout)
                || (number && mNumberTextView.getParent() == mCheckboxLayout);
        // For mode 2 with the short line placed outside the row, the row is gone and only the
        // short line shows.
        mCheckboxLayout.setVisibility(rowShown ? View.VISIBLE : View.GONE);
        mCheckbox.setVisibility(checkList ? View.VISIBLE : View.GONE);
        mShortLineTextView.setVisibility(shortLine ? View.VISIBLE : View.GONE);
        mNumberTextView.setVisibility(number ? View.VISIBLE : View.GONE);
        mEditText.setTypeface(null, mode >= 4 ? Typeface.BOLD : Typeface.NORMAL);
        // Without a checklist the checkbox is unchecked and the text is not struck through.
        if (!checkList) {
            // misChecked is cleared before the checkbox and strike-through are set below, so both
            // follow it. In checklist modes the stored state is kept.
            misChecked = false;
        } else {
            mCheckbox.setOnClickListener(this);
        }
        mCheckbox.setChecked(misChecked);
        setStrikeThrough(misChecked);
    }

    /**
     * Strikes the text through (checked) or not. The text is set again only when the style
     * changes, and the cursor is then put back at the end.
     */
    private void setStrikeThrough(boolean strike) {
        // Reads the current strike flag from the paint, so a call with the state already shown
        // does nothing and the text is not reset.
        boolean struck = (mEditText.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        if (strike == struck) {
            return;
        }
        // setFlags also clears anti-aliasing, so it is turned back on in the next line.
        mEditText.getPaint().setFlags(strike ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
        mEditText.getPaint().setAntiAlias(true);
        mEditText.setTextColor(mContext.getResources().getColor(strike
                ? R.color.notepad_editor_text_thru_color : R.color.notepad_editor_text_color));
        // Setting the same text again lays it out with the new paint flags. It also moves the
        // cursor, hence the selection call after it.
        mEditText.setText(mEditText.getText());
        try {
            mEditText.setSelection(mEditText.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Switches between a read-only preview with tappable links and normal editing of mContent. The
     * movement method in use before preview is kept and restored on leaving.
     */
    public void setPreviewMode(boolean mode) {
        if (mode) {
            // The date links are counted afresh on every entry into preview.
            mDateCount = 0;
            mDate = "";
            mEditText.setAutoLinkMask(63);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.clearFocus();
            mEditText.setCursorVisible(false);
            // The content goes through the helper first so the auto-link mask adds URLSpans to the
            // shown text; those spans are read back below.
            NubiaTextView.setNubiaText(mContent, mEditText);
            CharSequence text = mEditText.getText();
            int end = text.length();
            // Spans are read from a copy, and a builder is made from the same text with every span
            // cleared. Only the replacement link spans and the query colours end up in the final
            // text.
            Spannable sp = new SpannableString(text);
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();

            for (URLSpan url : urls) {
                // Each auto link becomes a NotePadUrlSpan over the same range, holding the link
                // text with its scheme removed. A date link is also remembered in mDate.
                String urlString = checkUrlToString(url);
                setDate(urlString);
                NotePadUrlSpan notepadUrlSpan = new NotePadUrlSpan(urlString);
                try {
                    style.setSpan(notepadUrlSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each match of the search query is coloured; matches do not overlap.
            if (!TextUtils.isEmpty(mQueryText) && mContent != null) {
                // Matches are found in mContent while spans go on the shown text, so both must
                // hold the same characters; the bound keeps each span inside the shown text.
                // Example: content "abab" with query "ab" colours 0-2 and 2-4, then the search
                // from 4 returns -1.
                int searchIndex = mContent.indexOf(mQueryText);
                while (searchIndex != -1 && searchIndex + mQueryText.length() <= style.length()) {
                    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                                    R.color.notepad_list_item_search_title_color)),
                            searchIndex, searchIndex + mQueryText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    searchIndex = mContent.indexOf(mQueryText, searchIndex + mQueryText.length());
                }
            }
            NubiaTextView.setNubiaText(style, mEditText);
            previousMovementMethod = mEditText.getMovementMethod();
            mEditText.setMovementMethod(new LocalLinkMovementMethod());
        } else {
            // Leaving preview turns off auto linking, makes the text focusable again and shows
            // mContent as plain text, which drops the preview spans.
            mEditText.setAutoLinkMask(0);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.setCursorVisible(true);
            mEditText.setText(mContent);
            try {
                // If the listener reports no focused view, this block takes focus with the cursor
                // at the end. Otherwise the edit text's stored offset is used only when it lies
                // within the text, and the keyboard is opened if hidden.
                if (mListener.getFoucusView() == null) {
                    mEditText.requestFocus();
                    mEditText.setSelection(mContent.length());
                } else {
                    if (mEditText.getOffset() >= 0
                            && mEditText.getOffset() <= mEditText.getText().length()) {
                        Log.i(TAG, "mNeedFocusView!=null");
                        mEditText.requestFocus();
                        mEditText.setSelection(mEditText.getOffset());
                        if (!mListener.isSoftKeyBoardShow()) {
                            mListener.showKeyBorad();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restored only if preview was entered earlier; a block that starts in edit mode keeps
            // its own movement method.
            if (previousMovementMethod != null) {
                mEditText.setMovementMethod(previousMovementMethod);
            }
        }
    }

    private void setDate(String url) {
        // Only link texts that fully match DATE replace mDate, so after the preview loop it holds
        // the last date link in the text.
        if (isDate(url)) {
            mDate = url;
        }
    }

    private boolean isDate(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Matcher match = DATE.matcher(url);
        return match.matches();
    }

    /**
     * Replaces each auto link in preview. A click marks the tap as a link tap, so the edit text
     * click that follows does not leave preview, then opens the action menu for the link text.
     */
    private class NotePadUrlSpan extends ClickableSpan {

        private final String mUrl;

        public NotePadUrlSpan(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mUrl != null) {
                isSpanClick = true;
                createOptionMenu(mUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notepad_edit_text:
                // A link span sets isSpanClick before this click, so a tap on a link opens its
                // menu without leaving preview. The flag is cleared on every text click, so the
                // next plain tap leaves preview.
                if (!isSpanClick) {
                    int index = mListener.getChildViewIndex(mEditText);
                    mListener.setPreviewMode(false, index);
                }
                isSpanClick = false;
                break;
            case cn.dradaria.commonui.R.id.checkbox:
            case R.id.checkbox_layout:
                CheckBox cb;
                // A click on the checkbox has already toggled it. A click on the row toggles its
                // first child, taken as the checkbox, by hand, so both paths read the new state
                // below.
                if (view instanceof CheckBox) {
                    cb = (CheckBox) view;
                } else {
                    cb = (CheckBox) ((LinearLayout) view).getChildAt(0);
                    cb.toggle();
                }
                try {
                    // This restyles and resets the text on every click, without the same-state
                    // check of setStrikeThrough; misChecked follows the checkbox.
                    if (cb.isChecked()) {
                        misChecked = true;
                        mEditText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        mEditText.getPaint().setAntiAlias(true);
                        mEditText.setTextColor(mContext.getResources().getColor(
                                R.color.notepad_editor_text_thru_color));
                        mEditText.setText(mEditText.getText());
                        mEditText.setSelection(mEditText.getText().length());
                    } else {
                        misChecked = false;
                        mEditText.getPaint().setFlags(0);
                        mEditText.getPaint().setAntiAlias(true);
                        mEditText.setTextColor(mContext.getResources().getColor(
                                R.color.notepad_editor_text_color));
                        mEditText.setText(mEditText.getText());
                        mEditText.setSelection(mEditText.getText().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The note is marked for saving even if restyling threw.
                mListener.needSaveNote();
                break;
            default:
                break;
        }

    }

    /**
     * Preview movement method. A release on a link clicks that link's span, and a press held still
     * for the long-press timeout clicks the edit text.
     */
    private class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * Movement limit in layout pixels; going farther than this on either axis from the press
         * point marks the gesture as moved.
         */
        private static final int TOUCH_SLOP = 20;
        /**
         * Presses minus long-press runs. It stays above zero while a runnable posted for a press
         * has not yet run.
         */
        private int mCounter;
        private int mLastMotionX;
        private int mLastMotionY;
        private boolean isReleased;
        private boolean isMoved;

        /**
         * Runs once per press after the timeout. It clicks only when this run brings mCounter to
         * zero and no release or move has been seen since the press. For example, one press held
         * still takes the counter from 1 to 0 and the edit text is clicked.
         */
        private Runnable mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                mCounter--;
                if (mCounter <= 0 && !isReleased && !isMoved) {
                    mEditText.performClick();
                }
            }
        };

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to text layout coordinates. For example, a touch at y =
            // 100 with top padding 20 and scrollY 300 gives y = 380.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mCounter++;

                    // Each press starts a fresh gesture state for the runnable it posts.
                    isReleased = false;
                    isMoved = false;

                    // Posted on the shown edit text; this layout itself is never attached.
                    widget.postDelayed(mLongPressRunnable,
                            ViewConfiguration.getLongPressTimeout());

                    return Touch.onTouchEvent(widget, buffer, event);
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the slop has been passed, every later move goes to plain touch
                    // scrolling.
                    if (isMoved) {
                        return Touch.onTouchEvent(widget, buffer, event);
                    }
                    if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
                            || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
                        isMoved = true;
                    }
                    break;
                default:
                    return Touch.onTouchEvent(widget, buffer, event);
            }
            // Reached on release and on a move that has not yet been handed to Touch.
            isReleased = true;
            // After a held press has fired its long-press click, mCounter is zero, so the release
            // skips link handling and no menu opens on top of that click.
            if (mCounter > 0) {
                int line = widget.getLayout().getLineForVertical(y);
                int off = widget.getLayout().getOffsetForHorizontal(line, x);

                // A zero-width query finds the clickable spans touching the pressed character
                // offset. On a move within slop, finding a link only returns true, because
                // dealWithLink acts on release.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    dealWithLink(action, link, buffer, widget);
                    return true;
                }
                // Off a link, any selection is removed and false is returned, leaving the outcome
                // to the edit text's own click handling.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }

        private void dealWithLink(int action, ClickableSpan[] link, Spannable buffer, TextView widget) {
            if (action == MotionEvent.ACTION_UP) {
                link[0].onClick(widget);
            } else if (action == MotionEvent.ACTION_DOWN) {
                try {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns what a link points to: web URLs whole, and any other link with everything up to and
     * including its first colon removed. For example, "tel:5551234" becomes "5551234".
     */
    private String checkUrlToString(URLSpan url) {
        String urlString = url.getURL();
        // Every link whose URL contains "dateto:" adds to mDateCount, whether or not its stripped
        // text later matches DATE.
        if (urlString != null && urlString.contains("dateto:")) {
            this.mDateCount += 1;
        }
        if (!Patterns.WEB_URL.matcher(urlString).matches()) {
            int start = urlString.indexOf(":");
            if (start >= 0) {
                urlString = urlString.substring(start + 1);
            }
        }
        return urlString;
    }

    private void createOptionMenu(final String url) {
        final List<Integer> itemValues = new ArrayList<Integer>();
        CharSequence[] itemEntries = null;
        // The tests run in order and the first match picks the menu. A time link is joined with
        // mDate only when the preview had exactly one date link.
        if (TIME.matcher(url).matches() && this.mDateCount == 1) {
            CharSequence[] itemDateEntries = {
                    mContext.getString(R.string.notepad_preview_menu_new_event, mDate + " " + url),
                    mContext.getString(R.string.notepad_preview_menu_display_in_calendar),
                    mContext.getString(R.string.notepad_preview_menu_copy_text)};
            itemEntries = itemDateEntries;
            int[] itemDateValues = {MENU_NEW_EVENT_EXACT, MENU_DISPALY_IN_CALENDAR, MENU_COPY_TEXT};
            for (int i = 0; i < itemDateValues.length; i++) {
                itemValues.add(itemDateValues[i]);
            }
        } else if (DATE.matcher(url).matches() || TIME.matcher(url).matches()
                && this.mDateCount != 1) {
            // Reached by any DATE match, or by a TIME match when mDateCount is not 1, since &&
            // binds tighter than ||. For example, a time with mDateCount 0 or 2 gets this plain
            // new-event menu.
            CharSequence[] itemDateEntries = {
                    mContext.getString(R.string.notepad_preview_menu_new_event, url),
                    mContext.getString(R.string.notepad_preview_menu_display_in_calendar),
                    mContext.getString(R.string.notepad_preview_menu_copy_text)};
            itemEntries = itemDateEntries;
            int[] itemDateValues = {MENU_NEW_EVENT, MENU_DISPALY_IN_CALENDAR, MENU_COPY_TEXT};
            for (int i = 0; i < itemDateValues.length; i++) {
                itemValues.add(itemDateValues[i]);
            }
        } else if (Patterns.PHONE.matcher(url).matches()) {
            CharSequence[] itemPhoneEntries = {mContext.getString(R.string.notepad_preview_menu_call),
                    mContext.getString(R.string.notepad_preview_menu_send_message),
                    mContext.getString(R.string.notepad_preview_menu_copy_text),
                    mContext.getString(R.string.notepad_preview_menu_add_contact)};
            itemEntries = itemPhoneEntries;
            int[] itemPhoneValues = {MENU_PHONE_CALL, MENU_PHONE_SEND_MESSAGE, MENU_COPY_TEXT,
                    MENU_PHONE_ADD_CONTACT};
            for (int i = 0; i < itemPhoneValues.length; i++) {
                itemValues.add(itemPhoneValues[i]);
            }
        } else if (Patterns.EMAIL_ADDRESS.matcher(url).matches()) {
            CharSequence[] itemEmailEntries = {mContext.getString(R.string.notepad_preview_menu_send_email),
                    mContext.getString(R.string.notepad_preview_menu_copy_text),
                    mContext.getString(R.string.notepad_preview_menu_add_contact)};
            itemEntries = itemEmailEntries;
            int[] itemEmailValues = {MENU_EMAIL_SEND_EMAIL, MENU_COPY_TEXT, MENU_EMAIL_ADD_CONTACT};

            for (int i = 0; i < itemEmailValues.length; i++) {
                itemValues.add(itemEmailValues[i]);
            }
        } else if (Patterns.WEB_URL.matcher(url).matches()) {
            CharSequence[] itemWeb = {
                    mContext.getString(R.string.notepad_preview_menu_open_url),
                    mContext.getString(R.string.notepad_preview_menu_copy_text),
                    mContext.getString(R.string.notepad_preview_menu_add_contact)};
            itemEntries = itemWeb;
            int[] itemWebValues = {MENU_WEB_OPEN_URL, MENU_COPY_TEXT, MENU_WEB_ADD_CONTACT};

            for (int i = 0; i < itemWebValues.length; i++) {
                itemValues.add(itemWebValues[i]);
            }
        } else {
            // Link text that fits none of the patterns opens no menu.
            return;
        }
        AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
        builer.setItems(itemEntries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog position maps through itemValues to the menu id, so each entries
                // array and its id array must stay in the same order.
                int itemId = itemValues.get(which);
                optionPhoneMenu(itemId, url);
                dialog.dismiss();
            }
        });
        builer.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builer.create().show();
    }

    /**
     * Turns a chosen menu id into an intent built from the link text and starts it. Copying needs
     * no intent, so intent stays null and nothing is started.
     */
    private void optionPhoneMenu(int itemId, String url) {
        Intent intent = null;
        if (itemId == MENU_PHONE_CALL) {
            // A direct call needs the call permission; a failure is caught in startActivity and
            // shown as a toast.
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (itemId == MENU_PHONE_SEND_MESSAGE) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url));
        } else if (itemId == MENU_EMAIL_SEND_EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + url));
        } else if (itemId == MENU_WEB_OPEN_URL) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (itemId == MENU_PHONE_ADD_CONTACT) {
            // Contact entries open the show-or-create contact action with the link's scheme put
            // back in front, so the target gets a typed value.
            intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
            intent.setData(Uri.parse("tel:" + url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else if (itemId == MENU_EMAIL_ADD_CONTACT) {
            intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
            intent.setData(Uri.parse("mailto:" + url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else if (itemId == MENU_WEB_ADD_CONTACT) {
            intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
            intent.setData(Uri.parse("website:" + url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else if (itemId == MENU_COPY_TEXT) {
            doCopyText(url);
        } else if (itemId == MENU_NEW_EVENT) {
            intent = new Intent(CREATE_EVENT);
            // Begin and end get the same value, passed as a string. The exact variant sends mDate
            // and the time joined by "#".
            intent.putExtra(KEY_BEGIN_TIME_IN_MILLIS, url)
                    .putExtra(KEY_END_TIME_IN_MILLIS, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else if (itemId == MENU_NEW_EVENT_EXACT) {
            intent = new Intent(CREATE_EVENT);
            intent.putExtra(KEY_BEGIN_TIME_IN_MILLIS, mDate + "#" + url)
                    .putExtra(KEY_END_TIME_IN_MILLIS, mDate + "#" + url);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else if (itemId == MENU_DISPALY_IN_CALENDAR) {
            intent = new Intent(VIEW_DATE);
            intent.putExtra(KEY_TIME_IN_MILLIS, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Any failure to start, such as no app handling the intent, shows a toast instead of
     * propagating.
     */
    private void startActivity(Intent intent) {
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.notepad_start_target_app_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Puts the link text on the clipboard as plain text with no label and confirms with a short
     * toast. Any failure shows a longer error toast instead.
     */
    private void doCopyText(String url) {
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext.getApplicationContext(),
                    R.string.notepad_preview_menu_copy_text_toast, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.notepad_copy_text_error, Toast.LENGTH_LONG).show();
        }
    }
}
