/*
 * A dialog with an optional title, a message or custom content view, and either two buttons or
 * one. It is placed at a configurable gravity and is as wide as the screen's shorter side. Callers
 * set it up through Builder, which writes straight into the dialog's fields, then call create()
 * and show(). onCreate inflates the layout and looks up the views; show() calls super.show() first
 * and only then copies the stored fields onto those views. Field changes therefore take effect
 * only on the next show(). Each button click runs its listener and, while autoDismiss is true,
 * then dismisses the dialog.
 */
package cn.dradaria.notepad.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;

public class AlertCustomDialog extends Dialog{

    private Context context;

    private String message;

    private String title;

    private String positiveButtonText;

    private String negativeButtonText;

    /**
     * Color resource id resolved through Context.getColor, shared by the positive and the single
     * button.
     */
    private int positiveButtonTextColor;

    /**
     * Color resource id for the negative button text, resolved through Context.getColor.
     */
    private int negativeButtonTexttColor;

    private TextView tvTitle;

    private TextView tvMessage;

    private View viewTileDeliver;

    private View viewBtnDeliver;

    private Button btnPositive;

    private Button btnNegative;

    private Button btnSingle;

    private LinearLayout oneButtonLay;

    private LinearLayout twoButtonLay;

    /**
     * Applied in onCreate to both the back key and outside touches, so it must be set before the
     * first show().
     */
    private boolean cancelable = false;

    private OnDialogClickListener mPositiveClick;

    private OnDialogClickListener mNegativeClick;

    private OnDialogClickListener mSingleClick;

    /**
     * -1 keeps the layout's title color; any other value is used as a color resource id.
     */
    private int titleColor = -1;

    /**
     * -1 keeps the layout's title size; any other value is a size in dp.
     */
    private int titledimes = -1;

    private View contentView;

    private FrameLayout customView;

    /**
     * Read only in onCreate, so it must be changed before the first show(). Views from a
     * replacement layout are used without null checks, so it needs the same view ids.
     */
    private int dialogLayoutResId = R.layout.alert_custom_dialog_layout;

    /**
     * Default position: bottom of the screen, vertically centered, which in practice resolves to
     * bottom.
     */
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;

    private boolean autoDismiss = true;

    public AlertCustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setDialogLayout(int resId) {
        dialogLayoutResId = resId;
    }

    /**
     * Runs once, during the first show(). The view fields stay null until then, which is why
     * setDialogTitle and the Builder enable methods check for null.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogLayoutResId);
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        tvTitle = findViewById(R.id.tv_dialog_title);
        tvMessage = findViewById(R.id.tv_dialog_message);
        viewTileDeliver = findViewById(R.id.tv_dialog_title_line);
        viewBtnDeliver = findViewById(R.id.tv_dialog_btn_line);
        btnNegative = findViewById(R.id.alert_dialog_negative);
        btnPositive = findViewById(R.id.alert_dialog_positive);
        oneButtonLay = findViewById(R.id.alert_dialog_one_button_lay);
        twoButtonLay = findViewById(R.id.alert_dialog_tow_button_lay);
        btnSingle = findViewById(R.id.alert_dialog_single);
        customView = findViewById(R.id.alert_custom_view);
    }

    /**
     * Replaces the message only when one was set before and the new text differs, so a dialog
     * built without a message ignores this. The text view changes on the next show().
     */
    public void updateMessage(String message) {
        if (null != this.message && !this.message.equals(message)) {
            this.message = message;
        }
    }

    @Override
    public void show() {
        super.show();
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
            if (-1 != titleColor) {
                tvTitle.setTextColor(context.getColor(titleColor));
            }
            if (-1 != titledimes) {
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titledimes);
            }
        }
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        // The title divider appears only when both title and message are non-empty; a content view
        // turns it back on when a title alone is present.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            viewTileDeliver.setVisibility(View.GONE);
        } else {
            viewTileDeliver.setVisibility(View.VISIBLE);
        }
        // A click handler is attached here only for buttons that were given a listener through the
        // Builder.
        if (null != mNegativeClick) {
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNegativeClick.onDialogButtonClick();
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            });
        }
        if (null != mPositiveClick) {
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPositiveClick.onDialogButtonClick();
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            });
        }
        if (null != mSingleClick) {
            btnSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSingleClick.onDialogButtonClick();
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            });
        }
        // Text and color are set only for configured buttons, so an unset button keeps the
        // layout's own text.
        if (null != mPositiveClick) {
            btnPositive.setText(positiveButtonText);
            btnPositive.setTextColor(context.getColor(positiveButtonTextColor));
        }
        if (null != mNegativeClick) {
            btnNegative.setText(negativeButtonText);
            btnNegative.setTextColor(context.getColor(negativeButtonTexttColor));
        }
        // A single-button listener switches the layout to the one-button row. The single button
        // reuses the positive text and color fields, so setSingleButton and setPositiveButton
        // overwrite each other's text and color.
        if (null != mSingleClick) {
            twoButtonLay.setVisibility(View.GONE);
            oneButtonLay.setVisibility(View.VISIBLE);
            btnSingle.setText(positiveButtonText);
            btnSingle.setTextColor(context.getColor(positiveButtonTextColor));
        }
        // A content view replaces the message text. removeAllViews keeps a repeated show() from
        // adding the same view twice.
        if (null != contentView) {
            tvMessage.setVisibility(View.GONE);
            customView.setVisibility(View.VISIBLE);
            customView.removeAllViews();
            customView.addView(contentView);
            if (!TextUtils.isEmpty(title)) {
                viewTileDeliver.setVisibility(View.VISIBLE);
            }
        }
        // Runs after super.show(), so the attributes are applied to a window that already exists.
        resetShowWindowAttributes(getWindow());
    }

    /**
     * Changes the visible title but not the stored title field, so the next show() puts the
     * Builder's title back. Before the first show() this does nothing.
     */
    public void setDialogTitle(String title) {
        if (null != tvTitle) {
            tvTitle.setText(title);
        }
    }

    /**
     * The width is the smaller screen dimension: a 2400x1080 landscape screen gives a dialog 1080
     * pixels wide. The height wraps the content, and the soft keyboard is requested as visible.
     */
    private void resetShowWindowAttributes(Window dialogWindow) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager m = (WindowManager) dialogWindow.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        d.getMetrics(dm);// 获取屏幕宽、高用
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width >= height) {
            width = height;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;// 设置对话框位置
        lp.width = width;// 设置对话框占据屏幕的宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        dialogWindow.setAttributes(lp);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Holds one dialog created up front. Every setter changes that dialog and create() returns the
     * same instance, so calling create() twice yields one dialog.
     */
    public static class Builder {
        private AlertCustomDialog alertCustomDialog;

        public Builder(Context context, int theme) {
            alertCustomDialog = new AlertCustomDialog(context, theme);
            alertCustomDialog.context = context;
        }

        public Builder setMessage(String message) {
            alertCustomDialog.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            alertCustomDialog.title = title;
            return this;
        }

        /**
         * titleColor is a color resource id, resolved in show().
         */
        public Builder setTitle(String title, int titleColor) {
            alertCustomDialog.title = title;
            alertCustomDialog.titleColor = titleColor;
            return this;
        }

        public Builder setTitle(String title, int titleColor, int titledimes) {
            alertCustomDialog.title = title;
            alertCustomDialog.titleColor = titleColor;
            alertCustomDialog.titledimes = titledimes;
            return this;
        }

        public Builder setPositiveButton(String msg, int textColor,
                OnDialogClickListener onDialogClickListener) {
            alertCustomDialog.positiveButtonText = msg;
            alertCustomDialog.positiveButtonTextColor = textColor;
            alertCustomDialog.mPositiveClick = onDialogClickListener;
            return this;
        }

        public Builder setNegativeButton(String msg, int textColor,
                OnDialogClickListener onDialogClickListener) {
            alertCustomDialog.negativeButtonText = msg;
            alertCustomDialog.negativeButtonTexttColor = textColor;
            alertCustomDialog.mNegativeClick = onDialogClickListener;
            return this;
        }

        public Builder setSingleButton(String msg, int textColor,
                OnDialogClickListener onDialogClickListener) {
            alertCustomDialog.positiveButtonText = msg;
            alertCustomDialog.positiveButtonTextColor = textColor;
            alertCustomDialog.mSingleClick = onDialogClickListener;
            return this;
        }

        public AlertCustomDialog create() {
            return alertCustomDialog;
        }

        public Builder setContentView(View view) {
            alertCustomDialog.contentView = view;
            return this;
        }

        public View getContentView() {
            return alertCustomDialog.contentView;
        }

        public Builder setCancelable(boolean cancelable) {
            alertCustomDialog.cancelable = cancelable;
            return this;
        }

        /**
         * Works only after the dialog has been shown once, because the button is looked up in
         * onCreate. A disabled button is drawn at half opacity.
         */
        public void setPositiveButtonEnable(boolean enable) {
            if (null != alertCustomDialog.btnPositive) {
                alertCustomDialog.btnPositive.setAlpha(enable ? 1.0f : 0.5f);
                alertCustomDialog.btnPositive.setEnabled(enable);
            }
        }

        public void setNegativeButtonEnable(boolean enable) {
            if (null != alertCustomDialog.btnNegative) {
                alertCustomDialog.btnNegative.setAlpha(enable ? 1.0f : 0.5f);
                alertCustomDialog.btnNegative.setEnabled(enable);
            }
        }
    }

    /**
     * Called from the button's click handler, before any automatic dismissal.
     */
    public interface OnDialogClickListener {
        void onDialogButtonClick();
    }

    /**
     * When false, clicks leave the dialog open and the listener must dismiss it. The flag is read
     * at click time, so it can be changed while the dialog is showing.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }
}
