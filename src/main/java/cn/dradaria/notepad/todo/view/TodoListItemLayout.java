/*
 * Binds and animates one row of a to-do list: a title with its own check box, an optional remind
 * time, and an expandable column of checklist children, all filled from a CategoryItem by
 * onBindViewHolder. Checking the title or a child starts a StrikeThroughPainting animation, and
 * its end callback hands the item to the adapter listener's updateTodo. Expanding or collapsing
 * runs a SpringAnimation whose frames go to updateViewHeight, which remeasures the view. While
 * mAnimExpanding is non-null, onMeasure uses the animated child height instead of the settled
 * expand state. The adapter's isRunningItemAnimation flag is shared by all rows and blocks clicks
 * while any item animation is flagged as running.
 */
package cn.dradaria.notepad.todo.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.todo.adapter.TodoRecyclerAdapter;
import cn.dradaria.notepad.todo.bean.CategoryItem;
import cn.dradaria.notepad.todo.bean.CompleteTodoItem;
import cn.dradaria.notepad.todo.util.AnimationUtils;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

import com.talletia.mifavor.utils.ClickScaleAnimHelperListener;

/**
 * Implements the strike-through callback so that the end of the title's strike-through animation
 * comes back to onStrikeThroughEnd in this row.
 */
public class TodoListItemLayout extends ConstraintLayout implements StrikeThroughPainting.StrikeThroughPaintingCallback {
    private final static String TAG = "TodoListItemLayout";
    private Context mContext;
    /**
     * Three states: null when no expand or collapse spring is running, TRUE while expanding, FALSE
     * while collapsing. onMeasure and the expand icon's click handler both test it for null.
     */
    private Boolean mAnimExpanding = null;
    private ViewGroup mTodoTitleLayout;
    private ViewGroup mChildItemLayout;
    private StrikeThroughTextView mTitleView;
    private ImageView mExpendView;
    private TextView mRemindView;
    private ConstraintLayout mTitleCheckLayout;
    private CheckBox mSelectCheckView;
    private TodoCheckBox mTitleCheckBox;
    /**
     * Settled expand state that onMeasure uses when no spring is running. onBindViewHolder copies
     * it from the item, and the spring's end listener sets it again.
     */
    private boolean mIsExpand = false;
    private CategoryItem mCategoryItem;
    private boolean mIsActionMode = false ;
    private StrikeThroughPainting mTitleStrikeThroughPainting;
    private TodoRecyclerAdapter.TodoAdapterOperateListener mListener;
    private TodoRecyclerAdapter mTodoRecyclerAdapter;
    // -1 until onMeasure records the first measured size.
    private int mMeasureUseWidth = -1;
    /**
     * Both sizes are taken only once and then reused by updateViewHeight as the measure specs for
     * every animation frame. doExpandingAnim does nothing while either one is still -1.
     */
    private int mMeasureUseHeight = -1;
    /**
     * Height in pixels of the child area for the current spring frame. onMeasure adds it to the
     * title height only while mAnimExpanding is non-null.
     */
    private int mAnimHeightValue;
    /**
     * Stiffness passed in at bind time and applied to each expand spring.
     */
    private int mSpringStiffnessReal;

    public TodoListItemLayout(Context context) {
        super(context);
        mContext = context;
    }

    public TodoListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TodoListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public TodoListItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTodoTitleLayout = (ViewGroup) findViewById(R.id.todo_title_Layout);
        mChildItemLayout = (ViewGroup) findViewById(R.id.todo_child_item_layout);
        setViews();
    }

    private void setViews() {
        mTitleView = (StrikeThroughTextView) findViewById(R.id.todo_title_textView);
        mTitleCheckBox = (TodoCheckBox) findViewById(R.id.todo_title_checkbox);
        // The title gets its own painter with a 300 ms stroke. Its callback is this view, so the
        // title's completion ends in onStrikeThroughEnd, while each child painter gets its own
        // inline callback.
        mTitleStrikeThroughPainting = new StrikeThroughPainting(mTitleView);
        mTitleStrikeThroughPainting.setCutTextEdge(true);
        mTitleStrikeThroughPainting.setStrikeThroughTotalTime(300);
        mTitleStrikeThroughPainting.setStrikeThroughColor(AnimationUtils.getStartStrikeThroughColor(mContext));
        mTitleStrikeThroughPainting.setCallBack(this);

        mRemindView = (TextView) findViewById(R.id.todo_remind_time);
        mSelectCheckView = (CheckBox) findViewById(R.id.select_item_checkbox);
        mExpendView = (ImageView) findViewById(R.id.todo_expend_icon);
        mTitleCheckLayout = (ConstraintLayout) findViewById(R.id.title_check_layout);
    }

    /**
     * Height is the title height plus a child part chosen by state. Example with title 56 px and
     * children 120 px: expanded outside action mode gives 176, collapsed gives 56, action mode
     * always gives 56, and a spring frame with mAnimHeightValue 60 gives 116. Width is always
     * taken from the incoming spec.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //  重写onMeasure 调用rootView的多次measure 刷新显示height
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMeasureUseWidth < 0) {
            mMeasureUseWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (mMeasureUseHeight < 0) {
            mMeasureUseHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        // The two sections are measured with the parent's own specs so that their measured heights
        // are current before the sum below reads them.
        mTodoTitleLayout.measure(widthMeasureSpec, heightMeasureSpec);
        mChildItemLayout.measure(widthMeasureSpec, heightMeasureSpec);

        int contentViewHeight;

        if (mAnimExpanding != null) {
            contentViewHeight = mTodoTitleLayout.getMeasuredHeight() + mAnimHeightValue;
        } else { /* expand anim is not running */
            if (mIsActionMode) {
                contentViewHeight = mTodoTitleLayout.getMeasuredHeight();
            } else {
                contentViewHeight = mTodoTitleLayout.getMeasuredHeight() + (mIsExpand ? mChildItemLayout.getMeasuredHeight() : 0);
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentViewHeight);
        Logs.d(TAG, " onAnimationUpdate  contentView.height = {}, mIsActionMode = {}", contentViewHeight, mIsActionMode);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(TodoRecyclerAdapter todoRecyclerAdapter, CategoryItem item, int position,
                                             int mSpringStiffness, boolean mIsActionMode, TodoRecyclerAdapter.TodoAdapterOperateListener listener,
                                             TodoRecyclerAdapter.OnItemClickListener clickListener) {
        mSpringStiffnessReal = mSpringStiffness;
        mListener = listener;
        mCategoryItem = item;
        mTodoRecyclerAdapter = todoRecyclerAdapter ;
        // In search mode with a non-empty query, the title gets a highlighted excerpt; otherwise
        // it shows the full title.
        if (todoRecyclerAdapter.getIsSearchMode() && !TextUtils.isEmpty(todoRecyclerAdapter.getSearchText())) {
            handleQueryTextUI(mTitleView, item.getTitle(), todoRecyclerAdapter.getSearchText());
        } else {
            mTitleView.setText(item.getTitle());
        }
        mTitleCheckBox.setTag(position);
        mTitleCheckBox.setTodoAdapter(todoRecyclerAdapter);
        this.mIsActionMode = mIsActionMode;
        // The position is stored both as the plain tag and under a key, because the click and
        // long-click lambdas below read it back with getTag.
        setTag(position);
        setTag(R.id.tag_position, position);
        setTag(R.id.tag_check_box,mSelectCheckView);
        // The listener is removed before the check state is restored from the data, so rebinding
        // does not start a strike-through animation or set the adapter's animation flag.
        mTitleCheckBox.setOnCheckedChangeListener(null);
        mTitleCheckBox.setChecked("1".equals(item.mNoteData.todoTitleChecked));
        mTitleCheckBox.setAlpha(mTitleCheckBox.isChecked() ? 0.5F : 1.0F);
        setTextColorAndPaintFlags(mTitleStrikeThroughPainting, mTitleView, "1".equals(item.mNoteData.todoTitleChecked));
        mTitleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logs.d(TAG, " CategoryHolder ---- onCheckedChanged: isChecked = "
                        + isChecked + " ;; item.position = " + buttonView.getTag());
                //动画进行的过程中，禁止对Item 进行滑动，长按
                if (mTodoRecyclerAdapter.isRunningItemAnimation()) {
                    Logs.i(TAG, " item animation is running , forbid titleCheckBox click 11");
                    return;
                }
                //动画进行的过程中，禁止对Item 进行滑动，长按
                mTodoRecyclerAdapter.setIsRunningItemAnimation(true);
                item.mTitleChecked = isChecked;
                if (isChecked) {
                    mTitleStrikeThroughPainting.setStrikeThroughColor(AnimationUtils.getStartStrikeThroughColor(mContext));
                    mTitleStrikeThroughPainting.startStrikeThrough();
                } else {
                    mTitleStrikeThroughPainting.setStrikeThroughColor(AnimationUtils.getCancelStrikeThroughColor(mContext));
                    mTitleStrikeThroughPainting.cancelStrikeThrough();
                }
                // The brief scale pulse runs alongside the strike-through in both directions.
                startItemScaleAnimation();
            }
        });
        // Tapping the larger area around the check box only flips the check box, which sends
        // control through the listener above.
        mTitleCheckLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //动画进行的过程中，禁止对Item 进行滑动，长按
                if (mTodoRecyclerAdapter.isRunningItemAnimation()) {
                    Logs.i(TAG, " item animation is running , forbid titleCheckBox click 22");
                    return;
                }
                mTitleCheckBox.setChecked(!mTitleCheckBox.isChecked());
            }
        });
        // In action mode the title check box cannot be toggled.
        mTitleCheckBox.setEnabled(!mIsActionMode);

        mSelectCheckView.setTag(position);
        long remindTime = item.mNoteData.remindTime;
        // A remindTime of 0 means no reminder. The text is then left as it was, and the view is
        // hidden further down.
        if (remindTime != 0) {
            mRemindView.setText(Util.showRemindTime(mContext, remindTime));
            // Only a future reminder on an unchecked title gets the normal remind icon; a past
            // reminder or a checked title gets the expired icon.
            if (remindTime > System.currentTimeMillis() && !mTitleCheckBox.isChecked()) {
                mRemindView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, Util.getRemindDrawable(mContext), null);
                mRemindView.setCompoundDrawablePadding(15);
            } else {
                mRemindView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, Util.getExpiredRemindDrawable(mContext), null);
                mRemindView.setCompoundDrawablePadding(15);
            }
        }
        mRemindView.setVisibility(remindTime == 0 ? GONE : VISIBLE);
        setBackgroundResource(R.drawable.notepad_list_item_zte_background);
        setOnClickListener(v -> {
            //动画进行的过程中，禁止对Item 进行滑动，长按
            if (mTodoRecyclerAdapter.isRunningItemAnimation()) {
                Logs.i(TAG, " item animation is running , forbid item click");
                return;
            }
            if (clickListener != null) {
                clickListener.onItemClick(v, (Integer) v.getTag());
            }
        });
        setOnLongClickListener(v -> {
            // With no click listener the long press is still reported as consumed by returning
            // true.
            if (clickListener != null) {
                return clickListener.onItemLongClick((Integer) v.getTag());
            }
            return true;
        });

        setOnTouchListener(new ClickScaleAnimHelperListener(this, true));

        // A null or empty content list clears and hides the child area.
        if (item.mNoteData.contentsData == null || item.mNoteData.contentsData.size() < 1) {
            mChildItemLayout.removeAllViews();
            mChildItemLayout.setVisibility(GONE);
        } else {
            //刷新childItem
            mChildItemLayout.removeAllViews();
            // The per-index check record is cleared and then refilled below, one entry for each
            // child index.
            item.mRecordItemCheckedMap.clear();
            Logs.d(TAG, "onBindViewHolder: mNoteData.contentsData item start size = " + item.mNoteData.contentsData.size());
            boolean showList = true;
            // A single content entry with an empty title is not shown as a list. The same rule
            // decides below whether the expand icon appears.
            if (item.mNoteData.contentsData.size() == 1) {
                if (TextUtils.isEmpty(item.mNoteData.title)) {
                    showList = false;
                }
            }
            if (showList) {
                for (int i = 0; i < item.mNoteData.contentsData.size(); i++) {
                    Logs.d(TAG, "onBindViewHolder: contentsData  i = " + i);
                    ContentsData.CONTENTS_DATA contentsData = item.mNoteData.contentsData.get(i);
                    // Each child row is inflated fresh, with its own painter whose stroke lasts
                    // 150 ms, half the title's.
                    View childItemView = LayoutInflater.from(mContext).inflate(R.layout.todo_list_child_item, null);
                    StrikeThroughTextView contentView = (StrikeThroughTextView) childItemView.findViewById(R.id.tido_child_content_view);
                    StrikeThroughPainting strikeThroughPainting = new StrikeThroughPainting(contentView);
                    strikeThroughPainting.setStrikeThroughColor(AnimationUtils.getStartStrikeThroughColor(mContext));
                    strikeThroughPainting.setStrikeThroughTotalTime(150);
                    strikeThroughPainting.setCallBack(new StrikeThroughPainting.StrikeThroughPaintingCallback() {
                        @Override
                        public void onStrikeThroughEnd() {
                            // A child's strike-through end calls updateTodo with (false, true),
                            // while the title's end in onStrikeThroughEnd uses (true, false).
                            listener.updateTodo(item, false, true);
                        }
                    });

                    LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.todo_child_item_height));
                    TodoCheckBox childCheckBox = (TodoCheckBox) childItemView.findViewById(R.id.todo_title_checkbox);
                    childCheckBox.setTodoAdapter(todoRecyclerAdapter);
                    childCheckBox.setOnCheckedChangeListener(null);
                    childCheckBox.setChecked("1".equals(contentsData.checked));
                    childCheckBox.setAlpha(childCheckBox.isChecked() ? 0.5F : 1.0F);
                    childCheckBox.setTag(i);
                    // The map key is the child index, which is also the check box tag. The value
                    // is the stored checked string.
                    item.mRecordItemCheckedMap.put(i, contentsData.checked);
                    childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Logs.i(TAG, "onCheckedChanged: child Item isChecked = " + isChecked + " ;; buttonView = " + (Integer) (buttonView.getTag()) + " ;; parentItem.position = " + position);
                            if (mTodoRecyclerAdapter.isRunningItemAnimation()) {
                                Logs.i(TAG, " childItem animation is running , forbid childCheckBox click 11");
                                return;
                            }
                            //动画进行的过程中，禁止对Item 进行滑动，长按
                            mTodoRecyclerAdapter.setIsRunningItemAnimation(true);
                            // replace only changes an existing key, so this depends on the put
                            // made during binding for the same index.
                            item.mRecordItemCheckedMap.replace((Integer) (buttonView.getTag()), isChecked ? "1" : "0");
                            // Checking keeps the start color already set on the painter.
                            // Unchecking switches to the cancel color before reversing the stroke.
                            if (isChecked) {
                                strikeThroughPainting.startStrikeThrough();
                            } else {
                                strikeThroughPainting.setStrikeThroughColor(AnimationUtils.getCancelStrikeThroughColor(mContext));
                                strikeThroughPainting.cancelStrikeThrough();
                            }
                        }
                    });
                    View childCheckLayout = childItemView.findViewById(R.id.child_check_layout);
                    childCheckLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //动画进行的过程中，禁止对Item 进行滑动，长按
                            if (mTodoRecyclerAdapter.isRunningItemAnimation()) {
                                Logs.i(TAG, " childItem animation is running , forbid childCheckBox click 22");
                                return;
                            }
                            childCheckBox.setChecked(!childCheckBox.isChecked());
                        }
                    });
                    // Child check boxes are hidden in action mode rather than disabled.
                    childCheckBox.setVisibility(mIsActionMode ? GONE : VISIBLE);
                    if (todoRecyclerAdapter.getIsSearchMode()
                            && !TextUtils.isEmpty(todoRecyclerAdapter.getSearchText())) {
                        handleQueryTextUI(contentView,
                                contentsData.content, todoRecyclerAdapter.getSearchText());
                    } else {
                        contentView.setText(contentsData.content);
                    }
                    // Sets the static checked look, dimmed color and strike state, without running
                    // the animation.
                    setTextColorAndPaintFlags(strikeThroughPainting, contentView, "1".equals(contentsData.checked));
                    mChildItemLayout.addView(childItemView, linearLayoutParam);
                }
            } else {
                mChildItemLayout.removeAllViews();
                mChildItemLayout.setVisibility(GONE);
            }
            Logs.d(TAG, "onBindViewHolder: mNoteData.contentsData item end");
        }

        // Action mode collapses the row to its title. onMeasure also ignores the children whenever
        // mIsActionMode is set.
        if (mIsActionMode) {
            mChildItemLayout.setVisibility(GONE);
            mExpendView.setVisibility(GONE);
            mTitleCheckBox.setVisibility(GONE);
            mTitleCheckLayout.setVisibility(GONE);
        } else {
            // Outside action mode the child area is made visible, but its height only counts in
            // onMeasure when mIsExpand is true.
            mIsExpand = item.isExpend();
            mChildItemLayout.setVisibility(VISIBLE);
            mTitleCheckBox.setVisibility(VISIBLE);
            mTitleCheckLayout.setVisibility(VISIBLE);
            if (item.mNoteData.contentsData == null || item.mNoteData.contentsData.size() < 1) {
                mExpendView.setVisibility(GONE);
            } else {
                boolean showIcon = true;
                if (item.mNoteData.contentsData.size() == 1) {
                    if (TextUtils.isEmpty(item.mNoteData.title)) {
                        showIcon = false;
                    }
                }
                mExpendView.setVisibility(showIcon ? VISIBLE : GONE);
            }
        }
        // The selection check box follows whether the adapter's selection contains this note's id.
        mSelectCheckView.setChecked(todoRecyclerAdapter.getSelection().contains(item.mNoteData.id));

        //show or hide the selection checkbox with an animation when action mode changes
        if (mIsActionMode) {
            // The show and hide animations run only when the visibility actually changes, so
            // rebinding in the same mode does not replay them.
            if (mSelectCheckView.getVisibility() == GONE) {
                mSelectCheckView.setVisibility(VISIBLE);
                Animation animation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                mSelectCheckView.startAnimation(animation);
            }
        } else {
            if (mSelectCheckView.getVisibility() == VISIBLE) {
                Animation animation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.checkbox_hide_animation);
                mSelectCheckView.startAnimation(animation);
                mSelectCheckView.setVisibility(GONE);
            }
        }
        //未完成的项确保可见
        if (!"1".equals(item.mNoteData.todoTitleChecked)) {
            setVisibility(View.VISIBLE);
        }
        // A rotation of 0 marks the icon as expanded and 180 as collapsed.
        mExpendView.setRotation(item.isExpend() ? 0 : 180);
        mExpendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click during a running spring is ignored. Otherwise the item's expand value is
                // flipped (2 if it was expanded, 1 if not), and the height spring and icon
                // animation start.
                if (mAnimExpanding == null) {
                    Logs.i(TAG, " CategoryHolder --- onClick before: isExpend() = " + item.isExpend());
                    item.setExpend(item.isExpend() ? 2 : 1);
                    Logs.i(TAG, " CategoryHolder --- onClick: after: isExpend() = " + item.isExpend());
                    doExpandingAnim(item.isExpend());
                    AnimationUtils.doExpendViewAnim(mExpendView, item.isExpend());
                } else {
                    Logs.d(TAG, " CategoryHolder --- onClick expending Animation is running, nothing to do  ");
                }
            }
        });

        // Rows start the long-press animation with a delay that grows with their distance from the
        // pressed row. Example: three rows away gives 3 * 68 / 3.9 = 52.3, cast to 52 ms, and the
        // select box animation starts at 152 ms.
        if (todoRecyclerAdapter.getmLongClickItem() >= 0) {
            long distance = (long) (Math.abs(position - todoRecyclerAdapter.getmLongClickItem()) * 68L / 3.9);
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator( mContext , R.anim.list_item_long_click_animation) ;
            set.setStartDelay(distance);
            set.setTarget(this);
            set.start();
            Animation animation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
            animation.setStartOffset(distance+100);
            mSelectCheckView.startAnimation(animation);
        }
    }

    /**
     * A pulse to 103% over 200 ms, then back to 100% over 100 ms, started from the first
     * animation's end action.
     */
    private void startItemScaleAnimation(){
        animate()
                .scaleX(1.03f)
                .scaleY(1.03f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
            }
        }).start();
    }

    /**
     * Unchecked text gets the primary list color. Checked text gets the dim transparent color, and
     * its painter is switched to the cancel color before the checked state is handed to it.
     */
    private void setTextColorAndPaintFlags(StrikeThroughPainting strikeThroughPainting, TextView textView, boolean isChecked) {
        int textColor = mContext.getColor(com.talletia.extres.R.color.mfv_common_list_primary_txt);
        int paintFlags = textView.getPaintFlags();
        mContext.getColor(R.color.strike_through_color);
        if (isChecked) {
            textColor = mContext.getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_26);
            paintFlags = textView.getPaintFlags();

            strikeThroughPainting.setStrikeThroughColor(AnimationUtils.getCancelStrikeThroughColor(mContext));
        }
        strikeThroughPainting.changeStrikeThrough(isChecked);
        textView.setTextColor(textColor);

    }

    /**
     * Nothing happens before the first measure, and mAnimExpanding stays null in that case.
     * Otherwise the spring runs between 0 and the child area's last measured height; with a 120 px
     * child area, expanding goes 0 to 120 and collapsing goes 120 to 0.
     */
    private void doExpandingAnim(boolean toExpand) {
        if (mMeasureUseWidth < 0 || mMeasureUseHeight < 0) {
            return;
        }
        Logs.d(TAG, "doExpandingAnim toExpand=" + toExpand);
        int start;
        int end;
        // Set before the spring starts so that onMeasure uses mAnimHeightValue from the first
        // frame on.
        mAnimExpanding = toExpand;
        if (mAnimExpanding) {
            start = 0;
        } else {
            start = mChildItemLayout.getMeasuredHeight();
        }
        if (mAnimExpanding) {
            end = mChildItemLayout.getMeasuredHeight();
        } else {
            end = 0;
        }

        // A damping ratio of 1.0 gives a critically damped spring that settles without
        // overshooting the end height.
        SpringAnimation springAnimation = new SpringAnimation(this, new ViewHeightProperty(start), end);
        springAnimation.getSpring().setStiffness(mSpringStiffnessReal);
        springAnimation.getSpring().setDampingRatio(1.0f);
        springAnimation.setStartVelocity(1.0f);
        Logs.d(TAG, "doExpandingAnim start={}\uff0c end= {}", start, end);
        float startAlpha = mAnimExpanding ? 0f : 1f;
        float endAlpha = mAnimExpanding ? 1f : 0f;
        springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                //处理边界问题
                if (value < Math.min(start, end) || value > Math.max(start, end)) {
                    return;
                }
                updateViewHeight(Math.round(value));
            }
        });
        springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                //更新 expand 状态
                updateExpandStatus(Boolean.TRUE.equals(mAnimExpanding));
                mAnimExpanding = null;
            }
        });
        springAnimation.start();
    }

    /**
     * anim end update listener invoke
     * update the expended status
     * @param expended
     */
    private void updateExpandStatus(boolean expended) {
        mIsExpand = expended;
    }

    /**
     * Stores the frame height and remeasures at once with the recorded width as EXACTLY and the
     * recorded height as AT_MOST, so onMeasure computes the new height. requestLayout then lets
     * the parent list place the row at that height.
     */
    private void updateViewHeight(int value) {
        if (mMeasureUseWidth < 0 || mMeasureUseHeight < 0) {
            return;
        }
        mAnimHeightValue = value;
        this.measure(MeasureSpec.makeMeasureSpec(mMeasureUseWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(mMeasureUseHeight, MeasureSpec.AT_MOST));

        //request laying out
        this.requestLayout();

    }

    /**
     * get highlighted content from entire text, called when do search
     *
     * @param titleString string to highlighted
     * @param queryText   string highlighted
     */
    private void handleQueryTextUI(TextView titleView, String titleString, String queryText) {
        Logs.d(TAG, " handleQueryTextUI  titleString = {}, queryText={}", titleString, queryText);
        if (TextUtils.isEmpty(titleString) || !titleString.contains(queryText)) {
            titleView.setText(titleString);
            return;
        }
        titleString = titleString.substring(Math.max(titleString.indexOf(queryText) - 10, 0));
        int titleIndex = titleString.indexOf(queryText);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(titleString);
        // An exception from setSpan is printed, and the text is still set without the color.
        try {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.notepad_list_item_search_title_color)), titleIndex,
                    Math.min(queryText.length() + titleIndex, titleString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView.setText(spannableStringBuilder);
    }

    @Override
    public void onStrikeThroughEnd() {
        // The title's stroke is cleared once drawn, and the item goes to the listener with (true,
        // false). The position lookups here only feed the log.
        mTitleStrikeThroughPainting.clearStrikeThrough();//横线划完后，动画颜色恢复到初始状态。
        Logs.d(TAG, "onStrikeThroughEnd: fromPosition = " + mTodoRecyclerAdapter.getData().indexOf(mCategoryItem)
                + "  ;; toPosition = " + getCompleteTodoItemPosition() + " ;; mTodoRecyclerAdapter.getCompleteTodoExpend() = " + mTodoRecyclerAdapter.getCompleteTodoExpend());
        mListener.updateTodo(mCategoryItem, true, false);
    }

    /**
     * Returns the last index whose data entry is a CompleteTodoItem, or 0 if there is none. It
     * loops over getItemCount, so it assumes the data list is at least that long.
     */
    private int getCompleteTodoItemPosition() {
        int toPosition = 0;
        final int dataItemCount = mTodoRecyclerAdapter.getItemCount();
        for (int m = 0; m < dataItemCount; m++) {
            if (mTodoRecyclerAdapter.getData().get(m) instanceof CompleteTodoItem) {
                toPosition = m;
            }
        }
        return toPosition;
    }
}
