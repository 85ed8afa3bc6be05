/*
 * A LinearLayout that inflates a four-button format panel into itself and forwards taps on each
 * button area to a FormatOnClickListener. Callers reflect the current formatting by passing
 * FormatButtonCategory values to setSelectedFormat or setUnSelectedFormat, which swap each
 * button's icon, tint and label colour. Nothing here records which buttons are selected, so the
 * caller owns that state and must restyle the buttons itself after each change. Every constructor
 * inflates the same layout and runs initView; callbacks reach a listener only if one was passed to
 * the constructor or set later with setOnFormatOnClickListener, and taps before that are ignored.
 */
package cn.dradaria.notepad.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

import java.util.Locale;

public class NotePadFormatPopupWindow extends LinearLayout implements
        View.OnClickListener {
    private static final String TAG = "NotePadFormatPopupWindo";
    private Context mContext;
    private View mRootView;
    private ImageView mFirstImage, mSecondImage, mThirdImage, mFourthImage;
    private TextView mFirstTextView, mSecondTextView, mThirdTextView, mFourthTextView;
    /**
     * May stay null; onClick checks it before every callback.
     */
    private FormatOnClickListener mListener;

    /**
     * One callback per button, named by position rather than by the format applied, so what each
     * button means is settled by the implementer and the layout.
     */
    public interface FormatOnClickListener {

        public void onFirstFormatOnClick();

        public void onSecondFormatOnClick();

        public void onThirdFormatOnClick();

        public void onFourthFormatOnClick();
    }

    /**
     * Names a button for setSelectedFormat and setUnSelectedFormat, one constant for each of the
     * four button slots.
     */
    public enum FormatButtonCategory {
        FirstFormatButton, SecondFormatButton, ThirdFormatButton, FourthFormatButton,
    }

    public NotePadFormatPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflating with this as root attaches the layout's views as children and returns this
        // layout itself, so lookups on mRootView search the whole panel.
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.notepad_format_popup_layout, this);
        initView();
    }

    public NotePadFormatPopupWindow(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.notepad_format_popup_layout, this);
        initView();
    }

    public NotePadFormatPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.notepad_format_popup_layout, this);
        initView();
    }

    /**
     * Only constructor that stores a listener; instances built by the others need
     * setOnFormatOnClickListener before taps reach anyone.
     */
    public NotePadFormatPopupWindow(Context context, FormatOnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        mRootView = LayoutInflater.from(context).inflate(R.layout.notepad_format_popup_layout, this);
        initView();
    }

    private void initView() {
        // Icons and labels are kept for restyling, while the click listeners go on the enclosing
        // containers so that a tap anywhere in a button's area counts.
        mFirstImage = (ImageView) mRootView.findViewById(R.id.first_format_button);
        mSecondImage = (ImageView) mRootView.findViewById(R.id.second_format_button);
        mThirdImage = (ImageView) mRootView.findViewById(R.id.third_format_button);
        mFourthImage = (ImageView) mRootView.findViewById(R.id.fourth_format_button);

        mFirstTextView = (TextView) mRootView.findViewById(R.id.first_format_textView);
        mSecondTextView = (TextView) mRootView.findViewById(R.id.second_format_textView);
        mThirdTextView = (TextView) mRootView.findViewById(R.id.third_format_textView);
        mFourthTextView = (TextView) mRootView.findViewById(R.id.fourth_format_textView);

        mRootView.findViewById(R.id.first_format).setOnClickListener(this);
        mRootView.findViewById(R.id.second_format).setOnClickListener(this);
        mRootView.findViewById(R.id.third_format).setOnClickListener(this);
        mRootView.findViewById(R.id.fourth_format).setOnClickListener(this);

        // Marquee scrolling only runs on a TextView that is single-line and selected, so these
        // settings are applied together to the second and third labels.
        mThirdTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mThirdTextView.setSingleLine(true);
        mThirdTextView.setSelected(true);
        mThirdTextView.setFocusable(true);

        mSecondTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mSecondTextView.setSingleLine(true);
        mSecondTextView.setSelected(true);
        mSecondTextView.setFocusable(true);

        Logs.i(TAG, "initView: Country=" + Locale.getDefault().getCountry());
        // The check uses the country of the default locale, not its language, so French in Canada
        // keeps single lines while any language set for France wraps. Where it matches, both
        // labels may wrap, overriding the single-line setting above.
        if (Locale.getDefault().getCountry().equals("UA")
                || Locale.getDefault().getCountry().equals("RU")
                || Locale.getDefault().getCountry().equals("DE")
                || Locale.getDefault().getCountry().equals("FR")
                || Locale.getDefault().getCountry().equals("ES")
                || Locale.getDefault().getCountry().equals("PT")) {
            mThirdTextView.setSingleLine(false);
            mSecondTextView.setSingleLine(false);
        } else {
            mThirdTextView.setSingleLine(true);
            mSecondTextView.setSingleLine(true);
        }


    }

    @Override
    public void onClick(View v) {
        // Dispatch is by the id of the tapped container; any other id reaches default and does
        // nothing.
        switch (v.getId()) {
            case R.id.first_format:
                if (mListener != null)
                    mListener.onFirstFormatOnClick();
                break;
            case R.id.second_format:
                if (mListener != null)
                    mListener.onSecondFormatOnClick();
                break;
            case R.id.third_format:
                if (mListener != null)
                    mListener.onThirdFormatOnClick();
                break;
            case R.id.fourth_format:
                if (mListener != null)
                    mListener.onFourthFormatOnClick();
                break;
            default:
                break;
        }
    }

    public void setOnFormatOnClickListener(FormatOnClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Accepts any number of buttons and ignores a null array, but each element must be non-null
     * because switching on a null enum throws NullPointerException.
     */
    public void setSelectedFormat(FormatButtonCategory... category) {
        if (category == null) {
            return;
        }
        for (int i = 0; i < category.length; i++) {
            setSelectedFormatBackground(category[i]);
        }
    }

    /**
     * The selected look changes three things, the label colour, the pressed icon and a
     * primary-colour tint, and setUnSelectedFormatBackground resets the same three, so the two
     * methods must be changed together.
     */
    private void setSelectedFormatBackground(FormatButtonCategory category) {

        switch (category) {
            case FirstFormatButton:
                mFirstTextView.setTextColor(mContext.getResources().getColor(R.color.format_selected_color));
                mFirstImage.setImageResource(R.drawable.popup_first_format_pressed);
                mFirstImage.setImageTintList((ContextCompat.getColorStateList(mContext, R.color.primary)));
                break;
            case SecondFormatButton:
                mSecondTextView.setTextColor(mContext.getResources().getColor(R.color.format_selected_color));
                mSecondImage.setImageResource(R.drawable.popup_second_format_pressed);
                mSecondImage.setImageTintList((ContextCompat.getColorStateList(mContext, R.color.primary)));
                break;
            case ThirdFormatButton:
                mThirdTextView.setTextColor(mContext.getResources().getColor(R.color.format_selected_color));
                mThirdImage.setImageResource(R.drawable.popup_third_format_pressed);
                mThirdImage.setImageTintList((ContextCompat.getColorStateList(mContext, R.color.primary)));
                break;
            case FourthFormatButton:
                mFourthTextView.setTextColor(mContext.getResources().getColor(R.color.format_selected_color));
                mFourthImage.setImageResource(R.drawable.popup_fourth_format_pressed);
                mFourthImage.setImageTintList((ContextCompat.getColorStateList(mContext, R.color.primary)));
                break;
            default:
                break;
        }
    }

    /**
     * Same null handling as setSelectedFormat; passing a button that was never selected just
     * reapplies its default look.
     */
    public void setUnSelectedFormat(FormatButtonCategory... category) {
        if (category == null) {
            return;
        }
        for (int i = 0; i < category.length; i++) {
            setUnSelectedFormatBackground(category[i]);
        }
    }

    private void setUnSelectedFormatBackground(FormatButtonCategory category) {

        switch (category) {
            case FirstFormatButton:
                mFirstTextView.setTextColor(mContext.getResources().getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_85));
                mFirstImage.setImageResource(R.drawable.popup_first_format_default);
                // Clearing the tint matters because the selected state set one, and the default
                // icon would otherwise keep the primary colour.
                mFirstImage.setImageTintList(null);
                break;
            case SecondFormatButton:
                mSecondTextView.setTextColor(mContext.getResources().getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_85));
                mSecondImage.setImageResource(R.drawable.popup_second_format_default);
                mSecondImage.setImageTintList(null);
                break;
            case ThirdFormatButton:
                mThirdTextView.setTextColor(mContext.getResources().getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_85));
                mThirdImage.setImageResource(R.drawable.popup_third_format_default);
                mThirdImage.setImageTintList(null);
                break;
            case FourthFormatButton:
                mFourthTextView.setTextColor(mContext.getResources().getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_85));
                mFourthImage.setImageResource(R.drawable.popup_fourth_format_default);
                mFourthImage.setImageTintList(null);
                break;
            default:
                break;
        }
    }
}
