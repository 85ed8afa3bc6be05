/*
 * Shows a full-screen popup menu tied to an anchor view. The menu holds four sign icons and a
 * remind item, and has a "more" icon row either above or below the menu. Each show measures the
 * space around the anchor, rebuilds the icon rows, wraps the reused views in a fresh key-handling
 * container, and starts a staged slide-and-fade entry animation after a short delay. Tapping
 * outside the menu, tapping the icon row, or pressing back or menu plays the reverse animation and
 * then dismisses. Item clicks call the listener and dismiss at once. A shared 500 ms click
 * timestamp stops a second close request from restarting the exit animation.
 */
package cn.dradaria.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;

public class NubiaMorePopupMenu {
    /**
     * On entry, the panel slide runs for 250 ms from the start. The content, the icon fade and the
     * icon rotation wait 200 ms and then run for 150 ms, so entry ends 350 ms after start. On
     * exit, the panel slide waits 50 ms and runs 200 ms, ending at 250 ms, while the other parts
     * take 100 ms or 200 ms from the start.
     */
    private static final long ENTER_DELAY_TIME = 200;
    private static final long ENTER_PART_DURATION_TIME = 150;
    private static final long ENTER_TOTAL_DURATION_TIME = 250;
    private static final long EXIT_DELAY_TIME = 50;
    private static final long EXIT_PART_DURATION_TIME = 100;
    private static final long EXIT_TOTAL_DURATION_TIME = 200;
    private View mBackgroundView;
    private View mBottomDivider;
    private ImageView mBottomImageView;
    private LinearLayout mBottomView;
    private RelativeLayout mContainer;
    /**
     * show() and getPopupWindowInfo use this anchor without a null check, so setAnchorView must be
     * called before show().
     */
    private View mDropDownAnchorView;
    private LinearLayout mDropDownLinearLayout;
    private boolean mIsRemind;
    private boolean[] mItemEnabled;
    /**
     * Points at whichever icon, top or bottom, is visible for the current placement.
     * updatePopupWindow sets it, and the entry and exit animators rotate and fade it.
     */
    private ImageView mMoreImageView;
    private LinearLayout mPopupPanel;
    private OnRemindClickListener mRemindClickListener;
    private OnSignClickListener mSignClickListener;
    private View mTopDivider;
    private ImageView mTopImageView;
    private View mTopMarginView;
    private LinearLayout mTopView;
    private View mBottomMarginView;
    private Context mContext;
    /**
     * True when there is more room above the anchor than below it. It is recomputed on every show
     * and drives the row visibility, the container gravity and the direction of both animations.
     */
    private boolean mIsOnTop = false;
    /**
     * The last click accepted by isDoubleClick. It starts at 0, so the first click is always
     * accepted.
     */
    private long mLastClickTime;
    private PopupWindow mPopup;
    /**
     * Holds the anchor's on-screen x and y, filled by getPopupWindowInfo. The x value becomes the
     * left margin of both icon cells. createContentView computes the placement before
     * createContainer builds the cells, so this is filled before it is read.
     */
    private int[] mParams = new int[2];
    /**
     * Index 0 to 3 of the sign icon that gets the highlight background, matching the tags set in
     * createMenuView.
     */
    private int mSign = 0;
    private TimeInterpolator mLinearOutSlowIn;
    private TimeInterpolator mFastOutLinearIn;

    /**
     * The Handler is bound to the thread that builds the menu. show() posts the entry animation
     * through it 100 ms after the window appears, by which time the panel has normally been laid
     * out.
     */
    final Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        public void run() {
            startEntryAnimation();
        }
    };
    /**
     * All four sign icons share this listener, and the receiver tells them apart by the Integer
     * tag 0 to 3 on the clicked view. mSignClickListener is called without a null check, so it
     * must be set before any sign can be tapped.
     */
    private View.OnClickListener signListener = new View.OnClickListener() {
        public void onClick(View view) {
            mSignClickListener.onClick(view);
            dismiss();
        }
    };

    /**
     * The value is read by createMenuView on the next show. When true, the remind row shows the
     * cancel text.
     */
    public void setIsRemind(boolean mIsRemind) {
        this.mIsRemind = mIsRemind;
    }

    public NubiaMorePopupMenu(Context context) {
        this(context, null, 0, 0);
    }

    public NubiaMorePopupMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public NubiaMorePopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The window has no background drawable and animation style 0, so only the animators in this
     * class move it. It is focusable so its content receives key events. initView inflates the
     * menu once, and later shows reuse the same views.
     */
    public NubiaMorePopupMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        mLastClickTime = 0;
        mPopup = new PopupWindow(context, attrs, defStyleAttr, defStyleRes);
        mPopup.setBackgroundDrawable(null);
        mPopup.setFocusable(true);
        mPopup.setAnimationStyle(0);
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the window covers the whole screen and
        // catches taps outside the menu.
        mPopup.setWidth(-1);
        mPopup.setHeight(-1);
        // This is a separate full-screen layer that fades in behind the menu. createPopupWindow
        // adds it under mContainer.
        mBackgroundView = LayoutInflater.from(context).inflate(R.layout.nubia_more_popup_fade_popup, null);
        mLinearOutSlowIn = AnimationUtils.loadInterpolator(mContext, R.interpolator.linear_out_slow_in);
        mFastOutLinearIn = AnimationUtils.loadInterpolator(mContext, R.interpolator.fast_out_linear_in);

        initView();
    }

    /**
     * Set the anchor view for this popup.
     */
    public void setAnchorView(View anchorView) {
        mDropDownAnchorView = anchorView;
    }

    /**
     * Specify listener for clicks on the remind item.
     */
    public void setRemindClickListener(OnRemindClickListener listener) {
        mRemindClickListener = listener;
    }
    /**
     * Specify listener for clicks on the sign items.
     */
    public void setSignClickListener(OnSignClickListener listener) {
        mSignClickListener = listener;
    }

    public void setSign(int sign) {
        mSign = sign;
    }

    /**
     * Calls made while the window is already showing do nothing. createContentView must run before
     * showAtLocation, because it sets mIsOnTop and installs the content view. The four animated
     * views are set to alpha 0 right after showing, so nothing is visible during the 100 ms before
     * the entry animation starts.
     */
    public void show() {
        if (!isShowing()) {
            createContentView();
            if(mIsOnTop){
                mPopup.showAtLocation(mDropDownAnchorView, Gravity.BOTTOM, 0, 0);
            }else{
                mPopup.showAtLocation(mDropDownAnchorView, Gravity.TOP, 0, 0);
            }
            prepapreEnterAnim();
            mHandler.postDelayed(mRunnable, 100);

        }
    }

    /**
     * Closes the window right away with no exit animation. The item click handlers use this path.
     */
    public void dismiss() {
        mPopup.dismiss();
    }
    /**
     * Create PopupWindow adaptive during popup.
     *
     */
    private void createContentView() {
        // The extra vertical offset is 0, so the decision rests only on the anchor's position
        // within the visible display frame.
        mIsOnTop = getPopupWindowInfo(mDropDownAnchorView, 0);
        createContainer();
        createPopupWindow(mIsOnTop);

        // The panel is pushed to the bottom edge when the menu opens upward, and to the top edge
        // when it opens downward.
        int gravity = mIsOnTop ? Gravity.BOTTOM : Gravity.TOP;
        mContainer.setGravity(gravity);
    }

    /**
     * Create menu list view.
     */

    private void createMenuView() {
        // The tags 0 to 3 match the cases of the mSign switch below, so the value a listener reads
        // equals the value setSign uses for the highlight.
        ImageView signNoneView = (ImageView) mContainer.findViewById(R.id.sign_none);
        signNoneView.setTag(0);
        signNoneView.setOnClickListener(signListener);
        ImageView signBlueView = (ImageView) mContainer.findViewById(R.id.sign_blue);
        signBlueView.setTag(1);
        signBlueView.setOnClickListener(signListener);
        ImageView signYellowView = (ImageView) mContainer.findViewById(R.id.sign_yellow);
        signYellowView.setTag(2);
        signYellowView.setOnClickListener(signListener);
        ImageView signRedView = (ImageView) mContainer.findViewById(R.id.sign_red);
        signRedView.setTag(3);
        signRedView.setOnClickListener(signListener);
        TextView remindText = (TextView) mContainer.findViewById(R.id.notepad_remind_text);

        if(mIsRemind){
            remindText.setText(mContext.getString(R.string.notepad_remind_cancel));
        }else{
            remindText.setText(mContext.getString(R.string.notepad_remind));
        }
        // Only the icon matching mSign gets the highlight drawable. A value outside 0 to 3
        // highlights none of them.
        switch (mSign) {
            case 0:
                signNoneView.setBackgroundResource(R.drawable.notepad_sign_bg);
                break;
            case 1:
                signBlueView.setBackgroundResource(R.drawable.notepad_sign_bg);
                break;
            case 2:
                signYellowView.setBackgroundResource(R.drawable.notepad_sign_bg);
                break;
            case 3:
                signRedView.setBackgroundResource(R.drawable.notepad_sign_bg);
                break;
            default:
                break;
        }

        // The remind listener is called without a null check, then the window closes without the
        // exit animation.
        LinearLayout remindLayout = (LinearLayout) mContainer.findViewById(R.id.notepad_remind_layout);
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRemindClickListener.onClick();
                dismiss();
            }
        });

    }

    /**
     * A tap anywhere on the container outside its child views plays the exit animation.
     * isDoubleClick drops a second tap within 500 ms, so the animation is not started twice.
     */
    private void createContainer() {
        mContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDoubleClick()) {
                    startExitAnimation(mPopup);
                }
            }
        });

        // The rows are rebuilt with new cells and new icon views on every show. Clearing them
        // first keeps earlier cells from piling up.
        mTopView.removeAllViews();
        mBottomView.removeAllViews();
        // Both rows are always built. createPopupWindow then hides one of them, and it must run
        // after this so that mTopImageView and mBottomImageView exist when updatePopupWindow picks
        // mMoreImageView.
        createTopView(mContext);
        createBottomView(mContext);
        createMenuView();
    }

    /**
     * Runs once from the constructor. Every later show reuses these inflated views and only
     * changes their visibility, children and listeners.
     */
    private void initView() {
        mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.nubia_more_popup_menu, null);
        mPopupPanel = (LinearLayout) mContainer.findViewById(R.id.nubia_more_popup_panel);

        mTopDivider = mContainer.findViewById(R.id.nubia_more_popup_top_divider);
        mBottomDivider = mContainer.findViewById(R.id.nubia_more_popup_bottom_divider);
        mTopMarginView = mContainer.findViewById(R.id.nubia_more_popup_top_margin_view);
        mBottomMarginView = mContainer.findViewById(R.id.nubia_more_popup_bottom_margin_view);

        mDropDownLinearLayout = (LinearLayout) mContainer.findViewById(R.id.nubia_more_popup);
        mTopView = (LinearLayout) mContainer.findViewById(R.id.nubia_more_popup_top_View);
        mBottomView = (LinearLayout) mContainer.findViewById(R.id.nubia_more_popup_bottom_View);
    }

    /**
     * Create PopupWindow in different positions according to top or bottom
     */
    private void createPopupWindow(boolean onTop) {
        // Visibility and mMoreImageView are fixed before the content is installed, so the later
        // alpha and animator calls target the row that is actually shown.
        updatePopupWindow(onTop);

        // A new wrapper is made on every show to catch back and menu keys. The reused views are
        // first detached from the previous wrapper, because addView throws IllegalStateException
        // for a view that already has a parent.
        NubiaMorePopupViewContainer container = new NubiaMorePopupViewContainer(mContext);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (mBackgroundView.getParent() != null) {
            ((ViewGroup) mBackgroundView.getParent()).removeView(mBackgroundView);
        }
        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        // The background is added first so it draws beneath the menu container.
        container.addView(mBackgroundView, listParams);
        container.addView(mContainer, listParams);
        mPopup.setContentView(container);
    }

    private void updatePopupWindow(boolean onTop) {
        // When the menu opens upward, only the bottom row and its divider are shown. When it opens
        // downward, the top row, the top divider and the bottom margin view are shown.
        if (onTop) {
            mTopView.setVisibility(View.GONE);
            mTopDivider.setVisibility(View.GONE);
            mBottomDivider.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            mTopMarginView.setVisibility(View.GONE);
            mBottomMarginView.setVisibility(View.GONE);
            mMoreImageView = mBottomImageView;
        } else {
            mTopView.setVisibility(View.VISIBLE);
            mTopDivider.setVisibility(View.VISIBLE);
            mBottomDivider.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            mTopMarginView.setVisibility(View.GONE);
            mBottomMarginView.setVisibility(View.VISIBLE);
            mMoreImageView = mTopImageView;
        }
    }

    /**
     * Create Layout of Top View
     */
    private void createTopView(Context context) {
        Resources res = context.getResources();

        // A clickable cell, the top-row width wide and one action bar high, that centers the more
        // icon. Its left margin is the anchor's x, so the icon sits over the anchor's horizontal
        // position.
        LinearLayout textView = new LinearLayout(context);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textPara = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.nubia_more_popup_top_width), res
                .getDimensionPixelSize(R.dimen.nubia_action_bar_default_height));
        textPara.leftMargin = mParams[0];

        mTopView.addView(textView, textPara);
        // Tapping the icon cell closes the menu with the exit animation. It uses the same
        // double-click guard as the container.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDoubleClick()) {
                    startExitAnimation(mPopup);
                }
            }
        });

        mTopImageView = buildImageView(context);

        LinearLayout.LayoutParams topPara = new LinearLayout.LayoutParams(
                res.getDimensionPixelSize(R.dimen.nubia_action_bar_menu_size),
                res.getDimensionPixelSize(R.dimen.nubia_action_bar_menu_size));

        textView.addView(mTopImageView, topPara);
    }

    /**
     * Create Layout of bottom View
     */
    private void createBottomView(Context context) {
        Resources res = context.getResources();

        // A vertical cell, square at the split action bar height, stacking the more icon above a
        // text label. Its left margin is also the anchor's x.
        LinearLayout textView = new LinearLayout(context);
        textView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textPara = new LinearLayout.LayoutParams(res.
                getDimensionPixelSize(R.dimen.nubia_action_bar_split_height),
                res.getDimensionPixelSize(R.dimen.nubia_action_bar_split_height));
        textPara.leftMargin = mParams[0];

        mBottomView.addView(textView, textPara);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isDoubleClick()){
                    startExitAnimation(mPopup);
                }
            }
        });

        mBottomImageView = buildImageView(context);

        LinearLayout.LayoutParams bottomPara = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.nubia_action_bar_menu_size), res
                .getDimensionPixelSize(R.dimen.nubia_action_bar_menu_size));
        bottomPara.leftMargin = res.getDimensionPixelSize(R.dimen.nubia_more_popup_bottom_view_left_margin);
        bottomPara.topMargin = res.getDimensionPixelSize(R.dimen.nubia_action_bar_menu_item_layout_padding);

        textView.addView(mBottomImageView, bottomPara);

        // The third argument is the default style attribute, so the label takes the action menu
        // text appearance from the theme.
        TextView more = new TextView(context, null, android.R.attr.actionMenuTextAppearance);
        more.setText(res.getString(R.string.nubia_more_popup_text));
        more.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams morePara = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.nubia_action_bar_menu_size),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label uses the icon's left margin, so the two line up in the column.
        morePara.leftMargin = bottomPara.leftMargin;
        morePara.topMargin = res.getDimensionPixelSize(R.dimen.nubia_more_popup_text_top_padding);

        textView.addView(more, morePara);
    }

    /**
     * Build ImageView of a more_icon
     */
    private ImageView buildImageView(Context context) {

        // Every call returns a new ImageView. This is why the rows are cleared before they are
        // rebuilt.
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.nubia_more_popup_operation_icon);
        img.setBackgroundResource(R.drawable.notepad_more_popup_cancel_background);
        return img;
    }

    /**
     * Get Popup window information top or bottom
     *
     * @return true if there is more room above the anchor than below it
     */
    private boolean getPopupWindowInfo(View v, int vo) {
        // Returns true when there is more room above the anchor than below. For example, with a
        // frame top of 72, a frame bottom of 1920, an anchor y of 1700 and a height of 144:
        // bottomDiff is 1920 - 1844 = 76 and topDiff is 1700 - 72 = 1628. Since 1628 > 76, the
        // result is true.
        boolean result = true;
        final Rect displayFrame = new Rect();
        v.getWindowVisibleDisplayFrame(displayFrame);

        final int screenHeight = displayFrame.bottom;
        final int Height = displayFrame.top;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // This records the anchor position in mParams as well, for the left margins used in
        // createTopView and createBottomView.
        v.getLocationOnScreen(mParams);
        final int bottomDiff = screenHeight - (location[1] + v.getHeight()) - vo;

        // A negative value means the anchor reaches past the bottom of the visible frame. The code
        // asks the view hierarchy to scroll a rectangle around it into view, then reads the
        // location again before measuring the space above.
        if (bottomDiff < 0) {
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            Rect r = new Rect(scrollX, scrollY, displayFrame.width(), mPopup.getHeight() + scrollY + v.getHeight() + vo);
            v.requestRectangleOnScreen(r, true);
            v.getLocationOnScreen(location);
        }

        final int topDiff = location[1] - Height + vo;

        // When the two spaces are equal, the result is false and the menu opens downward.
        if (topDiff <= bottomDiff) {
            result = false;
        }

        return result;
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    /**
     * Measures a view that may not have been laid out yet. With no layout params, it assumes
     * match-parent width and wrap-content height. A positive fixed height is measured exactly. Any
     * other height is unspecified, so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childMeasureWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int childMeasureHeight;
        if (lp.height > 0) {
            childMeasureHeight = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            childMeasureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        child.measure(childMeasureWidth, childMeasureHeight);
    }

    private int getInitHeight() {
        measureView(mPopupPanel);
        measureView(mDropDownLinearLayout);
        // The result is the panel's measured height plus the list's measured height. It is used
        // only as the slide distance when the panel has not been laid out.
        int height = mPopupPanel.getMeasuredHeight() + mDropDownLinearLayout.getMeasuredHeight();
        return height;
    }

    private void prepapreEnterAnim() {
        // These four views are the ones the entry animator brings to full opacity. mPopupPanel is
        // not animated and is set straight to 1 in startEntryAnimation.
        mPopupPanel.setAlpha(0.0f);
        mBackgroundView.setAlpha(0.0f);
        mMoreImageView.setAlpha(0.0f);
        mDropDownLinearLayout.setAlpha(0.0f);
    }

    /**
     * Start the animation that open with the popup
     */
    private void startEntryAnimation() {
        int height = 0;
        // A height of 0 means the panel has not been laid out when the delayed runnable runs, so
        // the height is measured instead.
        if (mPopupPanel.getHeight() == 0) {
            height = getInitHeight();
        } else {
            height = mPopupPanel.getHeight();
        }

        final Animator entryAnimTotalTranslationY;
        final Animator entryAnimContentTranslationY;
        // When opening upward, the panel slides up from its own height below its final spot. When
        // opening downward, it slides down from above. The inner list also moves 30 px in the same
        // direction.
        if (mIsOnTop) {
            entryAnimTotalTranslationY = ObjectAnimator.ofFloat(
                    mPopupPanel, "translationY", height, 0.0f);
            entryAnimContentTranslationY = ObjectAnimator.ofFloat(
                    mDropDownLinearLayout,"translationY", 30.0f, 0.0f);
        } else {
            entryAnimTotalTranslationY = ObjectAnimator.ofFloat(
                    mPopupPanel, "translationY", -height, 0.0f);
            entryAnimContentTranslationY = ObjectAnimator.ofFloat(
                    mDropDownLinearLayout,"translationY", -30.0f, 0.0f);
        }
        entryAnimTotalTranslationY.setDuration(ENTER_TOTAL_DURATION_TIME);
        entryAnimContentTranslationY.setStartDelay(ENTER_DELAY_TIME);
        entryAnimContentTranslationY.setDuration(ENTER_PART_DURATION_TIME);

        final Animator entryAnimBackgroundAlpha = ObjectAnimator.ofFloat(
                mBackgroundView, "alpha", 0.0f, 1.0f);
        entryAnimBackgroundAlpha.setDuration(ENTER_PART_DURATION_TIME);

        final Animator entryAnimContentAlpha = ObjectAnimator.ofFloat(
                mDropDownLinearLayout, "alpha",0.0f, 1.0f);
        entryAnimContentAlpha.setStartDelay(ENTER_DELAY_TIME);
        entryAnimContentAlpha.setDuration(ENTER_PART_DURATION_TIME);

        final Animator entryAnimWindowRotation = ObjectAnimator.ofFloat(
                mMoreImageView, "rotation", 0.0f, 90.0f);
        entryAnimWindowRotation.setStartDelay(ENTER_DELAY_TIME);
        entryAnimWindowRotation.setDuration(ENTER_PART_DURATION_TIME);

        final Animator entryAnimWindowAlpha = ObjectAnimator.ofFloat(
                mMoreImageView, "alpha",0.0f, 1.0f);
        entryAnimWindowAlpha.setStartDelay(ENTER_DELAY_TIME);
        entryAnimWindowAlpha.setDuration(ENTER_PART_DURATION_TIME);

        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(entryAnimTotalTranslationY, entryAnimContentTranslationY,
                entryAnimBackgroundAlpha, entryAnimContentAlpha, entryAnimWindowRotation, entryAnimWindowAlpha);
        // An interpolator set on the AnimatorSet applies to every child animator, so all six parts
        // share the linear-out-slow-in curve.
        animSet.setInterpolator(mLinearOutSlowIn);
        // The panel becomes opaque all at once as the set starts. It stays hidden at first only
        // because the slide begins a full panel height away.
        mPopupPanel.setAlpha(1.0f);
        animSet.start();
    }

    /**
     * Start the animations that dismiss the popup
     */
    private void startExitAnimation(final PopupWindow popup) {
        final Animator exitAnimTotalTranslationY;
        final Animator exitAnimContentTranslationY;
        // This reverses the entry. The panel slides back out by its current laid-out height in the
        // direction it came from, and the list moves 30 px the same way.
        if (mIsOnTop) {
            exitAnimTotalTranslationY = ObjectAnimator.ofFloat(
                    mPopupPanel, "translationY", 0.0f, mPopupPanel.getHeight());
            exitAnimContentTranslationY = ObjectAnimator.ofFloat(
                    mDropDownLinearLayout,"translationY", 0.0f, 30.0f);
        } else {
            exitAnimTotalTranslationY = ObjectAnimator.ofFloat(
                    mPopupPanel, "translationY", 0.0f, -mPopupPanel.getHeight());
            exitAnimContentTranslationY = ObjectAnimator.ofFloat(
                    mDropDownLinearLayout,"translationY", 0.0f, -30.0f);
        }
        exitAnimTotalTranslationY.setStartDelay(EXIT_DELAY_TIME);
        exitAnimTotalTranslationY.setDuration(EXIT_TOTAL_DURATION_TIME);
        exitAnimContentTranslationY.setDuration(EXIT_PART_DURATION_TIME);

        final Animator exitAnimBackgroundAlpha = ObjectAnimator.ofFloat(
                mBackgroundView, "alpha", 1.0f, 0.0f);
        exitAnimBackgroundAlpha.setDuration(EXIT_TOTAL_DURATION_TIME);

        final Animator exitAnimContentAlpha = ObjectAnimator.ofFloat(
                mDropDownLinearLayout, "alpha",1.0f, 0.0f);
        exitAnimContentAlpha.setDuration(EXIT_PART_DURATION_TIME);

        final Animator exitAnimWindowRotation = ObjectAnimator.ofFloat(
                mMoreImageView, "rotation", 90.0f, 0.0f);
        exitAnimWindowRotation.setDuration(EXIT_PART_DURATION_TIME);

        final Animator exitAnimWindowAlpha = ObjectAnimator.ofFloat(
                mMoreImageView, "alpha",1.0f, 0.0f);
        exitAnimWindowAlpha.setDuration(EXIT_PART_DURATION_TIME);

        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(exitAnimTotalTranslationY, exitAnimContentTranslationY,
                exitAnimBackgroundAlpha, exitAnimContentAlpha, exitAnimWindowRotation, exitAnimWindowAlpha);
        animSet.setInterpolator(mFastOutLinearIn);

        // The window closes only after every part has finished, so the longest part (50 ms delay
        // plus 200 ms) sets the total close time of 250 ms.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popup.dismiss();
            }
        });
        animSet.start();
    }

    /**
     * ViewContainer used in PopupWindow to listen KEY_UP event.
     *
     */
    private class NubiaMorePopupViewContainer extends FrameLayout {

        public NubiaMorePopupViewContainer(Context context) {
            super(context);
        }

        /**
         * Back and menu keys are tracked on their first down event and consumed. A tracked,
         * uncanceled up event starts the exit animation, unless another close was accepted within
         * 500 ms. When the key dispatcher state is missing, and for all other keys, the event goes
         * to the normal FrameLayout dispatch.
         */
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean result = true;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (getKeyDispatcherState() == null) {
                    result = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }

                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        if (state != null && state.isTracking(event) && !event.isCanceled()
                                && !isDoubleClick()) {
                            startExitAnimation(mPopup);
                            // The up event that starts the exit is consumed here and not passed
                            // on.
                            return result;
                        }
                    }
                    result = super.dispatchKeyEvent(event);
                }
            } else {
                result = super.dispatchKeyEvent(event);
            }
            return result;
        }
    };

    public interface OnRemindClickListener {
        public void onClick();
    }
    public interface OnSignClickListener {
        public void onClick(View view);
    }

    /**
     * Returns true when less than 500 ms has passed since the last accepted click, and only
     * accepted clicks update the timestamp. For example, clicks at 1000, 1300 and 1600 ms give
     * accepted, rejected, accepted, because 1300 - 1000 = 300 and 1600 - 1000 = 600. The
     * container, both icon cells and the key handler all share this one timestamp.
     */
    private boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        boolean result = false;
        if ((time - mLastClickTime) < 500) {
            result = true;
        } else {
            mLastClickTime = time;
        }
        return result;
    }
}
