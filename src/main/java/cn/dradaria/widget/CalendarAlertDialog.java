/*
 * Shows a dialog built from one inflated layout, with a title, a message, a list or custom view
 * and up to three buttons, drawn full width at the bottom of the screen. Most setters only store
 * text, icons, items and listeners in fields and return this for chaining. setMyView and the
 * button setters change views at once. Nothing else reaches the views until show() calls apply(),
 * which runs the title, content and button setup and then installs the layout as the dialog's
 * view. Button clicks post a Message to mHandler, so the caller's listener runs afterwards from
 * the message queue rather than inside the click.
 */
package cn.dradaria.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;

@SuppressLint("HandlerLeak")
public class CalendarAlertDialog extends AlertDialog {
    /**
     * Code mHandler treats as a request to dismiss; it shares a switch with the platform BUTTON_*
     * codes, which are negative, so the value 1 cannot clash with them.
     */
    private static final int MSG_DISMISS_DIALOG = 1;

    private CharSequence mMessageCharSequence;
    private CharSequence mTitleCharSequence;

    private ListView mListView;
    private Drawable mIcon;
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonNeutralText;
    private CharSequence[] mItems;

    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    private View mCustomTitleView;
    private View mView;
    private LayoutInflater mInflater;
    private ListAdapter mAdapter;

    /**
     * Layout resource ids for the list and its rows; the constructor sets them first, before any
     * inflation.
     */
    private int mListLayout;
    private int mSingleChoiceItemLayout;
    private int mListItemLayout;
    private int mIconId;
    final Context mContext;
    private DateAndTimePickerView mDateAndTimePickerView;

    private LinearLayout mTopPanel;
    private LinearLayout mTitleTemplate;
    private ImageView mIconView;
    private TextView mTitleView;
    private LinearLayout mContentPanel;
    private TextView mMessageView;
    private FrameLayout mCustomPanel;
    private FrameLayout mCustomView;
    private LinearLayout mButtonLayout;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private Button mButtonNeutral;

    private boolean mPositiveFlag = false;
    private boolean mNegativeFlag = false;

    private boolean mIsMultiChoice;
    private boolean mIsSingleChoice;
    private boolean mIsSetView = false;

    /**
     * When true, tapping a list row dismisses the dialog right after the item listener runs; set
     * through setDismissItemClick.
     */
    private boolean mIsDiaDisItemClick;
    /**
     * Row to pre-check in single-choice mode; stays -1 unless a single-choice setter passes
     * another value.
     */
    private int mCheckedItem = -1;

    /**
     * Delivers button clicks: msg.what is the BUTTON_* code and msg.obj the listener, which is
     * null when a button got text but no listener. The no-argument Handler constructor binds it to
     * the Looper of the thread that builds the dialog.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) msg.obj;
                if (listener != null) {
                    listener.onClick(CalendarAlertDialog.this, msg.what);
                }
                break;
            case MSG_DISMISS_DIALOG:
                dismiss();
            }
        }
    };

    /**
     * One listener for all three buttons; it picks the message by comparing the clicked view with
     * each button field, so any other view sends nothing. The dialog is not dismissed here, so
     * closing it is left to the posted listener.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
           if (v == mButtonPositive) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,mPositiveButtonListener);
            } else if (v == mButtonNegative) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,mNegativeButtonListener);
            } else if (v == mButtonNeutral) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_NEUTRAL,
                        mNeutralButtonListener);
            }
            if (m != null) {
                m.sendToTarget();
            }
        }
    };

    @SuppressLint("InflateParams")
	public CalendarAlertDialog(Context context) {
        super(context);
        resetNubiaAlertDialogLayout();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.calendar_alert_dialog, null, false);
        mTopPanel = (LinearLayout) mView.findViewById(R.id.topPanel);
        mTitleTemplate = (LinearLayout) mView.findViewById(R.id.title_template);
        mIconView = (ImageView) mView.findViewById(R.id.icon);
        mTitleView = (TextView) mView.findViewById(R.id.alertTitle);
        mContentPanel = (LinearLayout) mView.findViewById(R.id.contentPanel);
        mMessageView = (TextView) mView.findViewById(R.id.message);
        mCustomPanel = (FrameLayout) mView.findViewById(R.id.customPanel);
        mCustomView = (FrameLayout) mView.findViewById(R.id.custom);
        mButtonLayout = (LinearLayout) mView.findViewById(R.id.buttonPanel);
        mButtonPositive = (Button) mView.findViewById(R.id.button1);
        mButtonNegative = (Button) mView.findViewById(R.id.button2);
        mButtonNeutral = (Button) mView.findViewById(R.id.button3);
        mDateAndTimePickerView = (DateAndTimePickerView) mView.findViewById(R.id.calendar_dateAndTimePickerView);
    }

    public DateAndTimePickerView getDateAndTimePickerView() {
        return mDateAndTimePickerView;
    }

    /**
     * Makes the window span the screen width, size its height to the content and sit on the bottom
     * edge; show() calls it after super.show().
     */
    private void resetShowWindowAttributes(Window mWindow) {
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(mParams);
    }

    private void resetNubiaAlertDialogLayout() {
        mListLayout = R.layout.calendar_select_dialog_holo;
        mSingleChoiceItemLayout = R.layout.calendar_select_dialog_singlechoice_holo;
        mListItemLayout = R.layout.calendar_select_dialog_item_holo;
    }

    /**
     * Returns this dialog's own buttons instead of the platform ones; any other code gives null.
     */
    @Override
    public Button getButton(int whichButton) {
        switch (whichButton) {
        case BUTTON_POSITIVE:
            return mButtonPositive;
        case BUTTON_NEGATIVE:
            return mButtonNegative;
        case BUTTON_NEUTRAL:
            return mButtonNeutral;
        }
        return null;
    }

    /**
     * When set, setupTitle puts this view in place of the text title and icon.
     */
    public CalendarAlertDialog setMyCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
        return this;
    }

    /**
     * A non-zero resource id takes precedence over a Drawable set through the other overload.
     */
    public CalendarAlertDialog setMyIcon(int resId) {
        mIconId = resId;
        return this;
    }

    public CalendarAlertDialog setMyIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public CalendarAlertDialog setMyTitle(int resId) {
        mTitleCharSequence = mContext.getText(resId);
        return this;
    }

    public CalendarAlertDialog setMyTitle(CharSequence title) {
        mTitleCharSequence = title;
        return this;
    }

    public CalendarAlertDialog setMyMessage(int resId) {
        mMessageCharSequence = mContext.getText(resId);
        return this;
    }

    public CalendarAlertDialog setMyMessage(CharSequence message) {
        mMessageCharSequence = message;
        return this;
    }

    /**
     * Adds the view at once rather than at show(), and sets mIsSetView so setupContent keeps the
     * custom panel visible when there are no items. Each call adds one more child to the same
     * frame.
     */
    public CalendarAlertDialog setMyView(View view) {
        mIsSetView = true;
        mCustomView.addView(view);
        return this;
    }

    /**
     * Maps the platform-style setButton onto the matching setter; any code other than the three
     * BUTTON_* constants throws IllegalArgumentException.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener){
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                setMyPositiveButton(text,listener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                setMyNegativeButton(text,listener);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                setMyNeutralButton(text,listener);
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }



    /**
     * Stores the text and listener and shows the button row at once; setupButtons shows the button
     * itself only when the text is non-empty.
     */
    public CalendarAlertDialog setMyNegativeButton(CharSequence text,DialogInterface.OnClickListener listener) {
        mNegativeFlag = true;
        mNegativeButtonListener = listener;
        mButtonNegativeText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CalendarAlertDialog setMyNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mNegativeFlag = true;
        mNegativeButtonListener = listener;
        mButtonNegativeText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CalendarAlertDialog setMyPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveFlag = true;
        mPositiveButtonListener = listener;
        mButtonPositiveText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CalendarAlertDialog setMyPositiveButton(int textId,DialogInterface.OnClickListener listener) {
        mPositiveFlag = true;
        mPositiveButtonListener = listener;
        mButtonPositiveText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CalendarAlertDialog setMyNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNeutralButtonListener = listener;
        mButtonNeutralText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CalendarAlertDialog setMyNeutralButton(int textId,DialogInterface.OnClickListener listener) {
        mNeutralButtonListener = listener;
        mButtonNeutralText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Turns on single-choice mode; when show() builds the list, checkedItem is passed to
     * setItemChecked and setSelection.
     */
    public CalendarAlertDialog setMySingleChoiceItems(int itemsId,int checkedItem,DialogInterface.OnClickListener listener) {
        mIsSingleChoice = true;
        mOnClickListener = listener;
        mItems = mContext.getResources().getTextArray(itemsId);
        mCheckedItem = checkedItem;
        return this;
    }

    public CalendarAlertDialog setMySingleChoiceItems(CharSequence[] items,
            int checkedItem, DialogInterface.OnClickListener listener) {
        mIsSingleChoice = true;
        mOnClickListener = listener;
        mItems = items;
        mCheckedItem = checkedItem;
        return this;
    }
    
    /**
     * Inflates a new ListView on each call and backs it with CheckItemAdapter. The single-choice
     * row layout is used when mIsSingleChoice is set and the plain row layout otherwise,
     * multi-choice included. Row text goes into R.id.text1 of the chosen layout.
     */
    private void createListView(CharSequence[] items) {
        mListView = (ListView) mInflater.inflate(mListLayout, null);
        final ListAdapter adapter;

        int layout;
        if (mIsSingleChoice) {
            layout = mSingleChoiceItemLayout;
        } else {
            layout = mListItemLayout;
        }
        adapter = new CheckItemAdapter(mContext, layout, R.id.text1, items);
        mAdapter = adapter;
        mListView.setAdapter(adapter);
        // An item listener is attached only when one was given; with setDismissItemClick(true) the
        // dialog closes right after the listener returns.
        if (mOnClickListener != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                        int position, long id) {
                    mOnClickListener.onClick(CalendarAlertDialog.this, position);
                    if (mIsDiaDisItemClick) {
                        dismiss();
                    }
                }
            });
        }
        // Single-choice wins if both flags are set; a plain item list keeps the ListView default
        // mode.
        if (mIsSingleChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (mIsMultiChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        if (mIsSingleChoice) {
            mListView.setItemChecked(mCheckedItem, true);
            mListView.setSelection(mCheckedItem);
        }
    }

    /**
     * Sets the items and multi-choice mode; mIsSingleChoice is left as it was, so an earlier
     * single-choice call still decides the row layout and mode in createListView.
     */
    public CalendarAlertDialog setMyMultiChoiceItems(int itemsId,boolean[] checkedItems,final OnMultiChoiceClickListener listener) {
        mItems = mContext.getResources().getTextArray(itemsId);
        mIsMultiChoice = true;

        return this;
    }

    public CalendarAlertDialog setMyMultiChoiceItems(CharSequence[] items,boolean[] checkedItems,final OnMultiChoiceClickListener listener) {
        mItems = items;
        mIsMultiChoice = true;
        return this;
    }

    /**
     * Plain list: clears single-choice mode so rows use the plain item layout; the listener gets
     * the tapped position as its which argument.
     */
    public CalendarAlertDialog setMyItems(int itemsId,
            DialogInterface.OnClickListener listener) {
        mIsSingleChoice = false;
        mOnClickListener = listener;
        mItems = mContext.getResources().getTextArray(itemsId);
        return this;
    }

    public CalendarAlertDialog setMyItems(CharSequence[] items,
            DialogInterface.OnClickListener listener) {
        mIsSingleChoice = false;
        mOnClickListener = listener;
        mItems = items;
        return this;
    }

    public CalendarAlertDialog setDismissItemClick(boolean isDismiss) {
        mIsDiaDisItemClick = isDismiss;
        return this;
    }

    public CalendarAlertDialog setMyCancelable(boolean flag) {
        super.setCancelable(flag);
        return this;
    }

    /**
     * The listener is kept in a field and also registered with the dialog itself.
     */
    public CalendarAlertDialog setMyOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        super.setOnCancelListener(mOnCancelListener);
        return this;
    }

    /**
     * Returns this unchanged; all building happens in show().
     */
    public CalendarAlertDialog mycreate() {
        return this;
    }

    public void show() {
        // apply() must run before super.show() so the content view is in place when the window
        // first appears. Each call fills the views again: a second show() replaces the list and
        // keeps the custom title already in place.
        apply();
        super.show();
        resetShowWindowAttributes(this.getWindow());
    }

    /**
     * Puts the top panel in one of three states: a custom view, text with an optional icon, or no
     * title at all, which hides the whole top panel. The custom view is added at index 0 only when
     * it is not already a child of the panel, so repeated show() calls do not add it twice.
     * Returns false only in the no-title case.
     */
    private boolean setupTitle() {
        boolean hasTextTitle = true;
        boolean hasTitle = true;

        if (mCustomTitleView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mCustomTitleView.getParent() != mTopPanel) {
                mTopPanel.addView(mCustomTitleView, 0, lp);
            }
            mTitleTemplate.setVisibility(View.GONE);
        } else {
            hasTextTitle = !TextUtils.isEmpty(mTitleCharSequence);
            if (hasTextTitle) {
                // Display the title if a title is supplied, else hide it.
                mTitleView.setText(mTitleCharSequence);

                // Do this last so that if the user has supplied any
                // icons we use them instead of the default ones. If the
                // user has specified 0 then make it disappear.
                if (mIconId != 0) {
                    mIconView.setImageResource(mIconId);
                } else if (mIcon != null) {
                    mIconView.setImageDrawable(mIcon);
                } else {
                    // Apply the padding from the icon to ensure the title is
                    // aligned correctly.
                    mTitleView.setPadding(mIconView.getPaddingLeft(),
                            mIconView.getPaddingTop(),
                            mIconView.getPaddingRight(),
                            mIconView.getPaddingBottom());
                    mIconView.setVisibility(View.GONE);
                }
            } else {
                // Hide the title template
                mTitleTemplate.setVisibility(View.GONE);
                mIconView.setVisibility(View.GONE);
                mTopPanel.setVisibility(View.GONE);
                hasTitle = false;
            }
        }

        return hasTitle;
    }

    /**
     * Shows each button whose text is non-empty, hides the rest, and records each shown button as
     * a bit in whichButtons. For example, positive plus neutral gives 1|4 = 5. Centering needs
     * exactly one bit, so 5 leaves the layout alone while 2 centers the negative button. Returns
     * true when at least one button is shown.
     */
    private boolean setupButtons() {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setVisibility(View.VISIBLE);
            mButtonPositive.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }
        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);
            mButtonNegative.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }
        if (TextUtils.isEmpty(mButtonNeutralText)) {
            mButtonNeutral.setVisibility(View.GONE);
        } else {
            mButtonNeutral.setText(mButtonNeutralText);
            mButtonNeutral.setVisibility(View.VISIBLE);
            mButtonNeutral.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }
        // These backgrounds are set whether or not the buttons are visible; the neutral button
        // keeps the background from its layout.
        mButtonPositive.setBackgroundResource(R.drawable.nubia_dialog_right_btn_default_material);
        mButtonNegative.setBackgroundResource(R.drawable.nubia_dialog_left_btn_default_material);
        if (shouldCenterSingleButton(mContext)) {
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                centerButton(mButtonPositive);
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                centerButton(mButtonNegative);
            } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
                centerButton(mButtonNeutral);
            }
        }
        return whichButtons != 0;
    }

    /**
     * Reads the theme attribute alertDialogCenterButtons; a zero value gives false, and so does an
     * attribute that does not resolve, because a new TypedValue's data starts at 0.
     */
    private static boolean shouldCenterSingleButton(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(cn.dradaria.commonui.R.attr.alertDialogCenterButtons, outValue, true);
        return outValue.data != 0;
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the button's parent has to be a LinearLayout; weight
     * 0.5 with horizontal gravity keeps a lone button from taking the full row.
     */
    private void centerButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    /**
     * A null message hides both the message and its panel, while an empty non-null message keeps
     * the panel with blank text. When there are items, the list left by an earlier show() is
     * removed before a new one is built and added at full size. With neither items nor a custom
     * view, the custom panel is hidden.
     */
    private void setupContent() {
        if (mMessageCharSequence != null) {
            Log.d("AlertTrace","setupContent 1");
            mMessageView.setText(mMessageCharSequence);
        } else {
            Log.d("AlertTrace","setupContent 2");
            mMessageView.setVisibility(View.GONE);
            mContentPanel.setVisibility(View.GONE);
        }
        if (mItems != null) {
            if (mListView != null) {
                mCustomView.removeView(mListView);
            }
            createListView(mItems);
            mCustomView.addView(mListView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            if (!mIsSetView) {
                mCustomPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The three setup steps fill views inside mView, and setView then installs mView as the
     * content; the constructor sets mView, so the null check passes once construction has
     * finished.
     */
    private void apply() {
        setupTitle();
        setupContent();
        setupButtons();
        if (mView != null) {
            super.setView(mView);
        }
    }

    /**
     * Reports stable ids with the row position as the id, so a ListView can track checked rows by
     * id, for example through getCheckedItemIds.
     */
    private class CheckItemAdapter extends ArrayAdapter<CharSequence> {
        
        public CheckItemAdapter(Context context, int resource,
                int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }
        
        
        @Override
        public  boolean hasStableIds() {
            return true;
        }

        @Override
        public  long getItemId(int position) {
            return position;
        }
    }
}
