/*
 * Shows a chat panel in which the user types text or picks edit and creation actions, and an AI
 * model streams a reply into a message list that a repository also stores. Every request path
 * checks the network, then asks the billing service for the balance on a network worker. Only on
 * status 0 does it continue on the main thread: it adds an empty type 4 reply row, marks it
 * running in startExecute and opens the stream in startSession on its own thread. Chunks are
 * appended on the main thread until the stream ends, fails or stopSession calls endExecute, and
 * the used tokens are charged after chatCreate returns. mList is shared by the adapter and every
 * path, while isExecut and isCheckingBalance gate new requests and closing.
 */
package com.talletia.aigccommonui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.aigccommonui.adapter.AIGCGridViewAdapter;
import com.talletia.aigccommonui.adapter.AIGCModuleSpinnerAdapter;
import com.talletia.aigccommonui.adapter.AIGCMsgAdapter;
import com.talletia.aigccommonui.adapter.AIGCSimpleAdapter;
import com.talletia.aigccommonui.bean.AIGCGroupDataBean;
import com.talletia.aigccommonui.bean.AIGCItemDataBean;
import com.talletia.aigccommonui.bean.AIGCMenuItem;
import com.talletia.aigccommonui.bean.AIGCMsgData;
import com.talletia.aigccommonui.bean.BalanceStatus;
import com.talletia.aigccommonui.bean.ReceiveMsgBean;
import com.talletia.aigccommonui.repository.AIGCMessageRepository;
import com.talletia.aigccommonui.util.AIGCUtil;
import com.talletia.aigccommonui.util.Logs;
import com.talletia.aigccommonui.view.GridSpacingItemDecoration;
import com.talletia.aigccommonui.view.refresh.NPRefreshContentLayout;
import com.talletia.aigccommonui.view.refresh.NPRefreshEventHelper;
import com.talletia.aigccommonui.zteAIModel.AIModelFrameWorkImpl;
import com.talletia.aigccommonui.zteAIModel.IAIGCApi;
import com.talletia.aigccommonui.zteAIModel.ZTEAIModelFactory;
import com.talletia.mifavor.widget.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;

/**
 * Created only through Builder because the constructor is private; the constructor registers the
 * feedback receiver, starts the history check and builds the whole view, so a dialog is fully
 * wired before show() is called.
 */
public class AIGCDialogNew extends AlertDialog {
    private static final String TAG = "AIGCDialogNew";

    public static final int STOP_EXECUTE = 3;

    public static final int START_EXECUTE = 2;

    public static final int SCROLLVIEW_SCROLL_TO_BOTTOM = 1;

    /**
     * Reasons passed to endExecute. STOP and FINISH share the default branch, which shows the
     * quick edit row when the last row is a finished reply; the two error reasons show a toast and
     * hide that row.
     */
    public static final int ENDEXECUTE_SESSION_STOP = 1;
    public static final int ENDEXECUTE_SESSION_FINISH = 2;
    public static final int ENDEXECUTE_NETWORK_ERROR = 3;
    public static final int ENDEXECUTE_SESSION_ERROR = 4;
    /**
     * Static and set from the context in each constructor; it is stamped on every message created
     * here and passed to the repository with them.
     */
    public static String packageName = "";
    /**
     * Holds at most 1000 entries; startSession clears it before each request.
     */
    private final BlockingQueue<String> resultQueue = new ArrayBlockingQueue<>(1000);
    private final String[] scoreText = new String[]{".", "..", "..."};
    /**
     * Backing list of the message adapter, so its order is display order: tip rows go in at index
     * 0, new messages are appended, and history pages are inserted at the front.
     */
    private final List<AIGCMsgData> mList = new ArrayList();
    private final int MESSAGE_ERROR = 0;
    private final int MESSAGE_SUCCEED = 1;
    /**
     * The handler below acts only on arg1 5, the value of MESSAGE_HISTORY, which the history
     * loader sends through setMessage.
     */
    private final int MESSAGE_RECEIVE = 2;
    private final int MESSAGE_FINISH = 3;
    private final int MESSAGE_REFRESH = 4;
    private final int MESSAGE_HISTORY = 5;
    private final IAIGCApi api;
    private final InputMethodManager mInputMethodManager;
    private final Context mContext;
    /**
     * Written on the disk worker by querytHistoryData and read in init and initAdapter. The query
     * starts before init, so init may still see false; the main-thread callback of that query then
     * updates the refresh layout and adds the tip row.
     */
    private boolean isExistHistoryData;
    /**
     * startY and endY are touch positions relative to the drag handle's first screen position, and
     * moveY is the distance of one move event.
     */
    private float startY;
    private float endY;
    /**
     * Captured once on the first global layout; half of it is the drag distance that closes the
     * dialog.
     */
    private int rootLayoutInitHeight;
    private float moveY;
    /**
     * Keeps the keyboard hide to once per drag; ACTION_UP resets it.
     */
    private boolean isHideKeyboardOnDrag = false;
    /**
     * Set when a closing drag is released while a reply runs; the snap-back animation then opens
     * the cancel confirmation when it ends.
     */
    private boolean isMoveOnReceiving = false;
    /**
     * Set by the confirmation's positive button so dismiss() takes the closing branch even while
     * isExecut is true; dismiss() clears it again.
     */
    private boolean isUserConfirmsCancel;
    private ObjectAnimator moveDownAnimator;
    private ObjectAnimator moveUpAnimator;
    private LinearLayout rootLayout;
    private LinearLayout dragLayout;
    private int[] dragLocation;
    private String inputText;
    /**
     * Feature value from the builder; 0 means none was given, and initAdapter then looks it up
     * from the host package. It decides whether the creation spinner, the opening module row and
     * the edit grid appear.
     */
    private long mFeature;

    private AIGCMenuItem customMenu;
    private boolean isAddDefSaveToNotepadMenu;

    private boolean isAddDefCopyMenu;

    private boolean isAddDefShareMenu;
    private RecyclerView contentRecycleView;
    private RecyclerView aiEditRecycleView;
    private EditText inputEditText;
    private ImageView sendImageButton;
    private AIGCSimpleAdapter eidtAdapter;

    private AIGCMessageRepository repository;
    private TextView titleTextView;
    private TextView currentSelectTextView;
    private LinearLayout aigcInputLayout;
    private Spinner spinnerCreationModuleName;
    private TextView tvAnimator;
    private TextView tvExecuting;
    private View llExecuting;

    private AIGCModuleSpinnerAdapter customSpinnerAdapter;
    /**
     * Once true, stopExecuteAnimator makes the spinner visible again after each run.
     */
    private boolean isShowCreationModuleNameSpinner;
    /**
     * True from startExecute until endExecute. While it is set, dismiss() and a closing drag ask
     * for confirmation, and edit requests coming from the adapter are ignored.
     */
    private volatile boolean isExecut;
    private LinearLayout llError;
    private ImageView ivError;
    private TextView tvError;
    private LinearLayout llStop;

    private AIGCMsgAdapter msgAdapter;
    private NPRefreshContentLayout mRefreshLayout;
    private String systemTipString;
    private AlertDialog cancelDialog;

    private ValueAnimator valueAnimator;
    /**
     * Handler bound to the looper of the thread that builds the dialog; it handles results of a
     * history page. obj is the page size as a string: 0 turns off further pull loading and shows a
     * toast, and any other count redraws the whole list.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.arg1 == 5) {
                // The loader sends "0" both for an empty page and for a null result.
                if (Integer.parseInt((String) message.obj) == 0) {
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setCanDragToSynchronization(false);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.loading_not_data_tip),
                            Toast.LENGTH_SHORT).show();
                } else {

                    msgAdapter.notifyDataSetChanged();
                    // The page was inserted in front, so the previously first row now sits at
                    // index count; for example, after a page of 50 rows the old first row is at 50
                    // and is scrolled to the top.
                    scrollToPosition(contentRecycleView, Integer.parseInt((String) message.obj));
                }
                // The refresh header is hidden in both cases, ending the pull indicator.
                if (mRefreshLayout != null) {
                    mRefreshLayout.hideHeaderOrFooter();
                }
            }
        }
    };

    /**
     * Set before each balance query. queryBalances clears it for every non-zero status, and the
     * status 0 path clears it on the main thread as the request starts. executUserInput,
     * executTryAgain and the grid item click return early while it is set.
     */
    private volatile boolean isCheckingBalance = false;
    /**
     * Stops the help tip that the spinner's next onItemSelected would add, when code rather than
     * the user changes the selection.
     */
    private boolean isNotShowTipMsg;

    /**
     * Prompt of the latest request, formatted from the item's command string resource and the
     * input text; it becomes the reply's triggerCmd, so a retry can send it again.
     */
    private String lastCommand;
    private AIGCItemDataBean currentItem;

    /**
     * Last known line count of the input box; the message list is redrawn only when this changes.
     */
    private int inputEditLineCount;

    /**
     * Maximum number of rows asked for per history page.
     */
    public static final int PAGE_LOADING_LIMIT = 50;
    /**
     * Starts false; the scroll listener turns it on once the list cannot scroll further down, and
     * only then do replies scroll the list themselves.
     */
    private boolean msgAutoScrollSwitch = false;

    private static final int MINIMUM_BALANCE = 0;
    private static final int moveAnimatorDuration = 200;
    /**
     * Action of the broadcast that reports a finished feedback; the receiver below marks the reply
     * for which the user guide was opened.
     */
    private static final String SEND_COMPLETED = "com.talletia.aifeedback.ACTION_SEND_COMPLETED";
    private BillingServiceManager billingServiceManager;

    /**
     * Registered on the application context. When feedback is completed it sets thumbStatus 2 on
     * userHelpData, which is the reply last passed to startUserguide, redraws only that row and
     * stores the change. If the reply is no longer in mList, indexOf gives -1, so only the stored
     * row is updated.
     */
    private final BroadcastReceiver userHelpBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.i(TAG, "onReceive action={}", intent.getAction());
            if (SEND_COMPLETED.equals(intent.getAction())) {
                boolean isAiFeedbackCompleted = intent.getBooleanExtra("aiFeedbackCompleted", false);
                Logs.i(TAG, "onReceive: aiFeedbackCompleted: " + isAiFeedbackCompleted);
                if (isAiFeedbackCompleted && userHelpData != null) {
                    userHelpData.getReceiveMsgBean().thumbStatus = 2;
                    int index = mList.indexOf(userHelpData);
                    Logs.i(TAG, "onReceive updata index={}, data={}", index, userHelpData);
                    if (msgAdapter != null && index >= 0) {
                        msgAdapter.setViewNotChangeIndex(index);
                        msgAdapter.notifyItemChanged(index);
                    }
                    if (repository != null) {
                        repository.updataMessages(userHelpData);
                    }
                }
            }
        }
    };

    /**
     * Reply whose user guide was opened last; the feedback receiver reads it.
     */
    private AIGCMsgData userHelpData;

    /**
     * Pairs registration with unregistration: show() registers again after a dismiss, and a second
     * dismiss does not unregister twice.
     */
    private boolean isReceiverRegistered;

    /**
     * Order matters: mContext must be set before the receiver and repository use it, and
     * querytHistoryData needs the repository. The api, input text, feature and menu options are
     * copied before init, because initAdapter reads them.
     */
    private AIGCDialogNew(Builder builder, Context context) {
        super(context, false);
        setCanceledOnTouchOutside(false);
        mContext = builder.context;
        registerReceiverAndService();
        packageName = mContext.getPackageName();
        repository = new AIGCMessageRepository(mContext);
        querytHistoryData();
        api = builder.api;
        inputText = builder.inputText;
        mFeature = builder.mFeature;
        customMenu = builder.customMenu;
        isAddDefSaveToNotepadMenu = builder.isAddDefSaveToNotepadMenu;
        isAddDefCopyMenu = builder.isAddDefCopyMenu;
        isAddDefShareMenu = builder.isAddDefShareMenu;
        sessionResultListener = builder.sessionResultListener;
        mInputMethodManager = ((InputMethodManager) getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE));
        systemTipString = mContext.getString(R.string.system_tip_drop_down);
        init();
    }

    /**
     * Builds a new billing manager on each call, so a dialog shown again after dismiss gets a
     * fresh one. From API 33 a receiver needs an export flag; RECEIVER_EXPORTED lets broadcasts
     * from other apps arrive.
     */
    private void registerReceiverAndService() {
        billingServiceManager = new BillingServiceManager(mContext.getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SEND_COMPLETED);
        if(Build.VERSION.SDK_INT >= 33) {
            mContext.getApplicationContext().registerReceiver(userHelpBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.getApplicationContext().registerReceiver(userHelpBroadcastReceiver, intentFilter);
        }
        isReceiverRegistered = true;
    }

    /**
     * The flag check matters: calling unregisterReceiver for a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private void unregisterReceiverAndService() {
        if (!isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = false;
        mContext.getApplicationContext().unregisterReceiver(userHelpBroadcastReceiver);
        billingServiceManager.unbindService();
    }

    /**
     * Inflates the layout, finds the views, tints the icons, then initAdapter builds the list and
     * its opening rows before the text watcher, the drag gesture and initRefresh are attached. The
     * text watcher uses msgAdapter, so initAdapter must run before it.
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.aigc_dialog_layout, null);
        setView(view);
        // The window resizes for the soft keyboard, so the input row stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);

        rootLayout = view.findViewById(R.id.aigc_root_layout);

        dragLayout = view.findViewById(R.id.aigc_drag_layout);
        contentRecycleView = view.findViewById(R.id.aigc_dialog_rv_content);


        ((ImageView) view.findViewById(R.id.aigc_dialog_icon)).setImageResource(R.drawable.ai_icon);
        ((ImageView) view.findViewById(R.id.aigc_iv_close_describe)).setImageResource(R.drawable.highlight_remove);
        ((ImageView) view.findViewById(R.id.aigc_iv_close_describe)).setImageTintList(ContextCompat.getColorStateList(mContext, R.color.mfvc_primary_main_color));

        ((ImageView) view.findViewById(R.id.iv_stop)).setImageResource(R.drawable.stop_fill);
        ((ImageView) view.findViewById(R.id.iv_stop)).setImageTintList(ContextCompat.getColorStateList(mContext, R.color.mfvc_primary_main_color));

        ((ImageView) view.findViewById(R.id.aigc_iv_error)).setImageResource(R.drawable.warning);
        ((ImageView) view.findViewById(R.id.aigc_iv_error)).setImageTintList(ContextCompat.getColorStateList(mContext, R.color.aigc_ll_error_text_color));

        aiEditRecycleView = view.findViewById(R.id.rv_ai_edit);
        aigcInputLayout = view.findViewById(R.id.aigc_dialog_input_layout);
        inputEditText = view.findViewById(R.id.aigc_dialog_input);
        sendImageButton = view.findViewById(R.id.aigc_dialog_send);
        sendImageButton.setImageResource(R.drawable.send);
        sendImageButton.setImageTintList(ContextCompat.getColorStateList(mContext, R.color.mfvc_primary_main_color));
        // Send starts disabled; the text watcher enables it once the input has content.
        AIGCUtil.setEnable(sendImageButton, false);
        titleTextView = view.findViewById(R.id.aigc_dialog_title);
        spinnerCreationModuleName = view.findViewById(R.id.aigc_spinner_creation_module_name);
        llExecuting = view.findViewById(R.id.aigc_ll_executing);
        tvExecuting = view.findViewById(R.id.tv_executing_modle_name);
        tvAnimator = view.findViewById(R.id.tv_executing_animator);

        mRefreshLayout = view.findViewById(R.id.aigc_dialog_swipeRefresh);
        // Uses the flag as it stands now; the history query callback sets it again once the answer
        // arrives.
        mRefreshLayout.setCanDragToSynchronization(isExistHistoryData);

        initAdapter();

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only when the text holds more than whitespace; for "  \n " it
                // stays disabled.
                AIGCUtil.setEnable(sendImageButton, !TextUtils.isEmpty(s.toString().replaceAll("\\s+", "")));
                int lineCount = inputEditText.getLineCount();
                // Redraws the whole list only when the input's line count changes, not on every
                // keystroke.
                if (lineCount != inputEditLineCount) {
                    msgAdapter.notifyDataSetChanged();
                    inputEditLineCount = lineCount;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dragLocation = new int[2];
        // Removed after the first call, so the height and handle position come from the first
        // layout; later resizes for the keyboard do not change them.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayoutInitHeight = rootLayout.getHeight();
                dragLayout.getLocationOnScreen(dragLocation);
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // Snaps the panel back to scrollY 0. Its start value is set from the current scroll at
        // each release.
        moveUpAnimator = ObjectAnimator.ofInt(rootLayout, "scrollY", 0, 0).setDuration(moveAnimatorDuration);
        moveUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the snap-back after a closing drag during a run opens the confirmation; an
                // ordinary snap-back does nothing more.
                if (isMoveOnReceiving) {
                    isMoveOnReceiving = false;
                    createCancelDialog();
                }
            }
        });
        // The values given here are replaced by setIntValues before every start, because the
        // height is known only after the first layout.
        moveDownAnimator = ObjectAnimator.ofInt(rootLayout, "scrollY", 0, -rootLayoutInitHeight).setDuration(moveAnimatorDuration);
        moveDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This animator starts only when nothing runs or a cancel was confirmed, so
                // dismiss() here takes the closing branch.
                dismiss();
            }
        });

        sendImageButton.setOnClickListener(v -> executUserInput());

        llError = view.findViewById(R.id.aigc_ll_error);
        ivError = view.findViewById(R.id.aigc_iv_error);
        tvError = view.findViewById(R.id.aigc_tv_error);

        llStop = view.findViewById(R.id.aigc_ll_stop);
        // Stop ends every running reply through stopSession.
        llStop.setOnClickListener(v -> stopSession());

        // A tap above the panel goes through dismiss(), so a running reply still asks for
        // confirmation.
        view.findViewById(R.id.aigc_top_blank_view).setOnClickListener(v -> dismiss());

        // Dragging the handle down past half the height closes the dialog
        dragLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Both points are offsets from the same fixed screen position, so only
                        // their difference matters.
                        startY = event.getRawY() - dragLocation[1];
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endY = event.getRawY() - dragLocation[1];
                        moveY = endY - startY;
                        // Moving the finger down gives a positive moveY and a negative scroll, so
                        // the panel follows the finger downward; for example, 30 px down turns
                        // scrollY 0 into -30.
                        rootLayout.scrollBy(0, -(int) moveY);
                        startY = endY;
                        // The panel may move down but never above its resting position.
                        if (rootLayout.getScrollY() > 0) {
                            rootLayout.scrollTo(0, 0);
                        }
                        // The keyboard hides once the panel passes half its height; with a height
                        // of 1200 that is scrollY below -600.
                        if (!isHideKeyboardOnDrag && (rootLayout.getScrollY() < -rootLayoutInitHeight / 2)) {
                            isHideKeyboardOnDrag = true;
                            hideKeyBorad();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isHideKeyboardOnDrag = false;
                        // Past half the height the panel closes, unless a reply runs without a
                        // confirmed cancel; then it snaps back and the animator's end listener
                        // asks for confirmation. Short of half, it only snaps back.
                        if (rootLayout.getScrollY() < -rootLayoutInitHeight / 2) {
                            if (isExecut && !isUserConfirmsCancel) {
                                isMoveOnReceiving = true;
                                moveUpAnimator.setIntValues(rootLayout.getScrollY(), 0);
                                moveUpAnimator.start();
                            } else {
                                moveDownAnimator.setIntValues(rootLayout.getScrollY(), -rootLayoutInitHeight);
                                moveDownAnimator.start();
                            }
                        } else if (rootLayout.getScrollY() < 0) {
                            moveUpAnimator.setIntValues(rootLayout.getScrollY(), 0);
                            moveUpAnimator.start();
                        }
                        break;
                }
                // Consumes every event so the handle keeps receiving the whole gesture.
                return true;
            }
        });
        initRefresh();

    }

    /**
     * Connects pull-to-load to the repository: each pull loads one page older than the first row
     * on a disk worker, then puts it in front on the main thread and reports its size to the
     * handler.
     */
    private void initRefresh() {
        mRefreshLayout.setLoadDataListener(new NPRefreshEventHelper.CanLoadingDataListener() {
            @Override
            public void onHeadFooterClicked() {
                Logs.i(TAG, "onHeadFooterClicked ");
            }

            @Override
            public void canLoadingData() {
                Logs.i(TAG, "canLoadingData: ");
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The first row's create time is the bound for the next page; with an
                        // empty list the current time is used.
                        long beforeMessageStartTime = System.currentTimeMillis();
                        if (mList.isEmpty()) {
                            beforeMessageStartTime = System.currentTimeMillis();
                        } else {
                            AIGCMsgData data = mList.get(0);
                            beforeMessageStartTime = data.getCreateTime();
                        }
                        List<AIGCMsgData> dbList = repository.getMessagesByTimeLime(beforeMessageStartTime, PAGE_LOADING_LIMIT);
                        SystemClock.sleep(500);
                        if (dbList != null && dbList.size() != 0) {
                            Logs.i(TAG, "canLoadingData dbList size={}", dbList.size());
                            // The page is inserted at the front of the list on the main
                            // thread, where the adapter reads it. The handler then refreshes the
                            // whole adapter.
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                mList.addAll(0, dbList);
                                setMessage(String.valueOf(dbList.size()), MESSAGE_HISTORY);
                            });
                        } else {
                            Logs.i(TAG, "canLoadingData dbList is null!!");
                            // An empty or null page reports "0", and the handler then turns off
                            // further pull loading.
                            setMessage("0", MESSAGE_HISTORY);
                        }
                    }
                });
            }
        });
        // Lets the refresh layout ask whether the list itself can still scroll in a direction; a
        // missing list counts as unable.
        mRefreshLayout.setCanScrollVerticallyCallback(direction -> contentRecycleView != null &&
                contentRecycleView.canScrollVertically(direction));
    }

    /**
     * Replaces the root's layout params with full width and the given height; before init it does
     * nothing.
     */
    private void setRootViewHeight(int height) {
        if (rootLayout != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            rootLayout.setLayoutParams(params);
        }
    }

    /**
     * Builds the message adapter and the opening rows, then sets up the layout, spacing,
     * auto-scroll, click and request listeners, menus and the quick edit grid. The opening row is
     * a type 2 module row when a creation module, or an edit module with input text, applies;
     * otherwise it is a type 5 help tip.
     */
    private void initAdapter() {
        // A feature of 0 means the builder set none, so it is looked up from the host package.
        if (mFeature == 0) {
            mFeature = Constant.getFeatureByPackageName(mContext);
        }
        msgAdapter = new AIGCMsgAdapter(mContext,mList, contentRecycleView, repository);
        StringBuilder stringBuilder = new StringBuilder();
        AIGCGroupDataBean editModule = null;
        // For example, creation plus edit with input gives the row content "AI_CREATION,AI_EDIT",
        // while creation alone gives "AI_CREATION," with its trailing comma.
        if (Constant.isCreationModule(mFeature)) {
            stringBuilder.append("AI_CREATION");
            stringBuilder.append(",");
            initSpinner(Constant.matchCreationModule(mContext, mFeature).getItemDataList());
        }
        if (Constant.isEditModule(mFeature)) {
            if (!TextUtils.isEmpty(inputText)) {
                stringBuilder.append("AI_EDIT");
            }
        }
        if (stringBuilder.length() > 0) {
            systemMessage(2, stringBuilder.toString());
        } else {
            // This goes through sendMessage, so the tip is also stored and the adapter is notified
            // before it is attached to the list.
            sendMessage(5, mContext.getString(R.string.ai_tip_help));
        }
        if (isExistHistoryData) {
            // Both this line and the history query callback can add the tip; the callback checks
            // isHasHistoryTipMsg first, so it is not added twice.
            systemMessage(1, mContext.getString(R.string.system_tip_drop_down));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentRecycleView.setLayoutManager(linearLayoutManager);
        contentRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 16 dp above every row except the first.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = Utils.dpToPx(mContext, 16);
                }
            }

        });
        // Auto-scroll follows new content until the user scrolls up, and resumes at the bottom
        contentRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (msgAutoScrollSwitch) {
                    // A negative dy is an upward scroll, which turns auto-scroll off.
                    if (dy < 0) {
                        msgAutoScrollSwitch = false;
                    }
                }
                if (!msgAutoScrollSwitch) {
                    // canScrollVertically(1) is false once the bottom is reached, which turns
                    // auto-scroll back on.
                    if (!contentRecycleView.canScrollVertically(1)) {
                        msgAutoScrollSwitch = true;
                    }
                }
            }
        });

        msgAdapter.setListener(new AIGCGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AIGCItemDataBean itemData, int position) {
                Logs.i(TAG, "AIGCGridViewAdapter onItemClick itemData={}, position={}", itemData,
                        position);
                // Clicks are ignored while a balance query is pending, so one tap cannot start two
                // requests.
                if (isCheckingBalance) {
                    Logs.w(TAG, "AIGCGridViewAdapter Checking balance");
                    return;
                }

                // Edit items with options first clear the type 2 rows and post an options row for
                // the dialog's input text; plain edit items run at once on that text. Creation
                // items only select the module and open the keyboard; the request runs when the
                // user sends.
                if (Constant.isEditModule(itemData.getId())) {
                    if (itemData.isMoreOptions()) {
                        clearDataByType(mList, 2);
                        executEditMoudleOptions(itemData, inputText);
                    } else {
                        executEditModule(itemData, inputText, true);
                    }
                } else if (Constant.isCreationModule(itemData.getId())) {
                    executCreationModule(itemData, position);
                } else {
                    Logs.w(TAG, "onItemClick: No corresponding business found!!!");
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        msgAdapter.setRequestlistener(new AIGCMsgAdapter.Requestlistener() {
            @Override
            public void executTryAgain(AIGCMsgData data) {
                Logs.i(TAG, "AIGCMsgAdapter executTryAgain");
                AIGCDialogNew.this.executTryAgain(data);
            }

            @Override
            public void setOnLongClickListener(TextView textView) {
                Logs.i(TAG, "AIGCMsgAdapter setOnLongClickListener");
                // Only one text view holds the custom selection callback; the previous one is
                // detached first.
                if (currentSelectTextView != null) {
                    currentSelectTextView.setCustomSelectionActionModeCallback(null);
                }
                currentSelectTextView = textView;
                currentSelectTextView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        Logs.i(TAG, "currentSelectTextView   onCreateActionMode");
                        // Selecting text shows the quick edit row, and ending the selection hides
                        // it again.
                        setEditRecycleViewVisibility(true);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        Logs.i(TAG, "currentSelectTextView   onPrepareActionMode");
                        // Returning false leaves the selection menu as it was prepared.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        Logs.i(TAG, "currentSelectTextView onDestroyActionMode");
                        currentSelectTextView.setCustomSelectionActionModeCallback(null);
                        setEditRecycleViewVisibility(false);
                    }
                });
            }

            @Override
            public void executEditModule(AIGCMsgData receiveData, AIGCItemDataBean itemData, String selectText, boolean isEditRecycleView) {
                // Handles an edit action chosen on a reply's text. If the row right after it is a
                // reply of the same function, that row is run again with the new command;
                // otherwise a new reply is added through the dialog's executEditModule.
                int index = mList.indexOf(receiveData);
                Logs.i(TAG, "AIGCMsgAdapter executEditModule index={}, size={}, selectedText={}, isExecut={}"
                        , index, mList.size(), selectText, isExecut);
                // Ignored while a reply runs, so a second stream is not started.
                if (isExecut) {
                    return;
                }
                // The row must exist and must not be the last one, so that index + 1 is a valid
                // row.
                if (index > -1 && mList.size() > index + 1) {
                    AIGCMsgData nextData = mList.get(index + 1);
                    // The following reply of the same function is re-run instead of adding a new one
                    if ((nextData.getMessageType() == 4) && nextData.getReceiveMsgBean() != null
                            && nextData.getReceiveMsgBean().funcId == itemData.getId()) {
                        if (itemData.isMoreOptions()) {
                            // A negative saved option position falls back to the first option.
                            int selectIndex = itemData.getMoreSelectPosition();
                            if (itemData.getMoreSelectPosition() < 0) {
                                Logs.w(TAG, "AIGCMsgAdapter executEditModule moreSelectPosition={}", selectIndex);
                                selectIndex = 0;
                            }
                            // Option items format the command with the option text as the first
                            // argument and the selection as the second, and add no user row; plain
                            // items post the module name as a type 3 row first.
                            lastCommand = getContext().getString(itemData.getCmdRes(), itemData.getItemOptionsDataBeanList().get(selectIndex).getOptionsContextInfo(), selectText);
                        } else {
                            sendMessage(3, itemData.getModuleName());
                            lastCommand = getContext().getString(itemData.getCmdRes(), selectText);
                        }
                        // Replacing triggerCmd is what makes executTryAgain send the new command
                        // to the existing row.
                        nextData.getReceiveMsgBean().triggerCmd = lastCommand;
                        Logs.i(TAG, "AIGCMsgAdapter executEditModule triggerCmd={}", lastCommand);
                        AIGCDialogNew.this.executTryAgain(nextData);
                    } else {
                        Logs.i(TAG, "AIGCMsgAdapter executEditModule data={}", receiveData);
                        AIGCDialogNew.this.executEditModule(itemData, selectText, false);
                    }
                } else {
                    AIGCDialogNew.this.executEditModule(itemData, selectText, false);
                }
            }

            @Override
            public void startUserguide(AIGCMsgData itemData) {
                Logs.i(TAG, "AIGCMsgAdapter startUserguide itemData={}", itemData);
                AIGCMsgData data = itemData;
                // Remembered so the feedback broadcast can mark this reply once the guide reports
                // completion.
                userHelpData = data;
                AIGCUtil.startUserguideActivity(mContext, data.getReceiveMsgBean().triggerCmd, data.getReceiveMsgBean().msg);
            }

            @Override
            public void startPayActivity() {
                Logs.i(TAG, "startRechargeActivity");
                billingServiceManager.startRechargeActivity();
            }

            @Override
            public void startUserLoginActivity() {
                Logs.i(TAG, "startUserLoginActivity");
                billingServiceManager.startUserLoginActivity();
            }

        });
        msgAdapter.setCustomMenu(customMenu);
        msgAdapter.setFeature(mFeature);
        msgAdapter.setAddDefCopyMenu(isAddDefCopyMenu);
        msgAdapter.setAddDefSaveToNotepadMenu(isAddDefSaveToNotepadMenu);
        msgAdapter.setAddDefShareMenu(isAddDefShareMenu);
        contentRecycleView.setAdapter(msgAdapter);

        // The quick edit grid exists only when the feature matches an edit module; otherwise
        // eidtAdapter stays null and the grid is never shown.
        editModule = Constant.matchEditModule(mContext, mFeature);
        if (editModule != null) {
            eidtAdapter = new AIGCSimpleAdapter(editModule.getItemDataList());
            // Fewer than 5 items fill one row of the horizontal grid, and more fill two; for
            // example, 4 items give spanCount 1 and 6 items give 2.
            int spanCount = 2;
            if (editModule.getItemDataList().size() < 5) {
                spanCount = 1;
            }
            aiEditRecycleView.setLayoutManager(new GridLayoutManager(mContext, spanCount, GridLayoutManager.HORIZONTAL, false));
            aiEditRecycleView.setAdapter(eidtAdapter);
            aiEditRecycleView.addItemDecoration(new GridSpacingItemDecoration(spanCount, com.talletia.mifavor.utils.Utils.dp2px(mContext, 6.0f), false));

            eidtAdapter.setListener((view, itemData) -> {
                quickEditClick(itemData);
            });
        }
    }

    /**
     * The spinner lists creation items. Each selection sets currentItem, which executUserInput
     * uses to format the command, and, unless isNotShowTipMsg is set, hides the quick edit row and
     * adds a help tip.
     */
    private void initSpinner(List<AIGCItemDataBean> items) {
        customSpinnerAdapter = new AIGCModuleSpinnerAdapter<>(mContext, R.layout.aigc_business_spinner_item, items);
        customSpinnerAdapter.setDropDownViewResource(R.layout.aigc_simple_spinner_dropdown_item);
        spinnerCreationModuleName.setAdapter(customSpinnerAdapter);
        spinnerCreationModuleName.setSelection(0);
        spinnerCreationModuleName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logs.i(TAG, "initSpinner onItemSelected position={}", position);
                setCurrentItem((AIGCItemDataBean) spinnerCreationModuleName.getAdapter().getItem(position));
                // The flag is used up by one selection and then cleared.
                if (isNotShowTipMsg) {
                    isNotShowTipMsg = false;
                } else {
                    setEditRecycleViewVisibility(false);
                    sendMessage(5, mContext.getString(R.string.ai_tip_help));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Wraps a string and a code in a pooled Message for the handler above.
     */
    private void setMessage(String obj, int arg) {
        Message msg = Message.obtain();
        msg.arg1 = arg;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Runs an edit item on the text selected in the last long-pressed view when that selection is
     * not empty. Otherwise it uses the last row, if that row is a reply with text; in any other
     * case it only logs.
     */
    private void quickEditClick(AIGCItemDataBean itemBean) {
        Logs.i(TAG, "quickEditClick itemData={}", itemBean);
        setEditRecycleViewVisibility(false);
        if (currentSelectTextView != null) {
            int selectionStart = currentSelectTextView.getSelectionStart();
            int selectionEnd = currentSelectTextView.getSelectionEnd();
            CharSequence selectedText = currentSelectTextView.getText().subSequence(selectionStart, selectionEnd);
            if (!TextUtils.isEmpty(selectedText.toString())) {
                executEditMoudleOptions(itemBean, selectedText.toString());
                return;
            }
        }
        // Without a selection, the last reply is edited
        AIGCMsgData lastData = mList.get(mList.size() - 1);
        if (lastData != null && (lastData.getMessageType() == 4) && !TextUtils.isEmpty(lastData.getReceiveMsgBean().msg)) {
            executEditMoudleOptions(itemBean, lastData.getReceiveMsgBean().msg);
        } else {
            Logs.w(TAG, "aiEditRecycleView onItemClick not input itemData={}", itemBean);
        }
    }

    /**
     * Wraps the item in a new AIGCItemDataBean built from it before the selected text is set on
     * it. Option items add a type 3 row with the module name and a type 7 row carrying the item,
     * which is shown but not stored; other items run directly.
     */
    private void executEditMoudleOptions(AIGCItemDataBean itemData, String selectedText) {
        Logs.i(TAG, "executEditMoudleOptions itemData={}, selectedText={}"
                , itemData, selectedText);
        AIGCItemDataBean itemDataBean = new AIGCItemDataBean(itemData);
        if (itemDataBean.isMoreOptions()) {
            sendMessage(3, itemDataBean.getModuleName());
            AIGCMsgData data = new AIGCMsgData(7, "", packageName);
            itemDataBean.setSelectText(selectedText);
            data.setSelectItemBean(itemDataBean);
            sendMessage(data);
        } else {
            executEditModule(itemDataBean, selectedText, false);
        }
    }

    /**
     * Starts an edit request on inputInfo once the network check and the balance query pass. The
     * last parameter is not read in this method.
     */
    private void executEditModule(AIGCItemDataBean itemData, String inputInfo, boolean isEditRecycleView) {
        Logs.i(TAG, "executEditModule itemData={}, inputInfo={}", itemData,
                inputInfo);
        if (!AIGCUtil.isConnected(mContext)) {
            Toast.makeText(getContext(), getContext().getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
            setEditRecycleViewVisibility(false);
            return;
        }
        isCheckingBalance = true;
        AppExecutors.getInstance().networkIO().execute(() -> {
            BalanceStatus balanceStatus = queryBalances();
            Logs.i(TAG, "executEditModule balanceStatus={}", balanceStatus);
            // Statuses -3, -2 and -1 end the request: -3 changes nothing on screen, while -2 and
            // -1 hide the quick edit row. queryBalances has already cleared isCheckingBalance for
            // these.
            switch (balanceStatus.status) {
                case -3:
                    return;
                case -2:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        setEditRecycleViewVisibility(false);
                    });
                    return;
                case -1:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        setEditRecycleViewVisibility(false);
                    });
                    return;
                case 0:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        isCheckingBalance = false;
                        // Any running reply is ended first, so only one row streams at a time.
                        stopSession();
                        // A pending type 2 module row is removed before running: for a creation
                        // item the spinner is reset to its first module without adding a tip;
                        // otherwise the rows are simply removed.
                        if (mList.stream().anyMatch(b -> b.getMessageType() == 2)) {
                            if (spinnerCreationModuleName.getAdapter() != null && Constant.isCreationModule(itemData.getId())) {
                                isNotShowTipMsg = true;
                                setCurrentCreationModule((AIGCItemDataBean)spinnerCreationModuleName.getAdapter().getItem(0), 0);
                            } else {
                                clearDataByType(mList, 2);
                            }
                        }
                        if (itemData.isMoreOptions()) {
                            int selectIndex = itemData.getMoreSelectPosition();
                            if (itemData.getMoreSelectPosition() < 0) {
                                Logs.w(TAG, "executEditModule moreSelectPosition={}", selectIndex);
                                selectIndex = 0;
                            }
                            lastCommand = getContext().getString(itemData.getCmdRes(), itemData.getItemOptionsDataBeanList().get(selectIndex).getOptionsContextInfo(), inputInfo);
                        } else {
                            sendMessage(3, itemData.getModuleName());
                            lastCommand = getContext().getString(itemData.getCmdRes(), inputInfo);
                        }
                        // The reply row starts empty. startExecute must run before startSession,
                        // because onSuccess drops chunks while the bean's isExecut is false.
                        AIGCMsgData receiveData = new AIGCMsgData(4, "", packageName);
                        ReceiveMsgBean receiveMsgBean = new ReceiveMsgBean();
                        receiveMsgBean.funcId = itemData.getId();
                        receiveMsgBean.moduleName = "WenxinYiyanSpeedTextModel";
                        receiveMsgBean.funcName = mContext.getString(Constant.getModuleNameById(receiveMsgBean.funcId));
                        receiveMsgBean.funcNameAlias = mContext.getString(Constant.getModuleNameById(receiveMsgBean.funcId));
                        receiveData.setReceiveMsgBean(receiveMsgBean);
                        // Order: mark the row running, insert and store the empty reply, then open
                        // the stream.
                        startExecute(receiveData, receiveMsgBean, lastCommand);
                        sendMessage(receiveData);
                        startSession("executEditModule: cmd={}", lastCommand, receiveMsgBean, receiveData);
                    });
                    break;
            }
        });
    }

    private void executCreationModule(AIGCItemDataBean itemBean, int position) {
        // Creation items only pick the module and focus the input; the request is sent later from
        // executUserInput.
        setCurrentCreationModule(itemBean, position);
        showKeyBorad();
    }

    /**
     * Removes the type 2 module rows, selects the item in the spinner and keeps the spinner
     * visible from now on.
     */
    private void setCurrentCreationModule(AIGCItemDataBean itemBean, int position) {
        Logs.i(TAG, "setCurrentCreationModule itemData={}, position={}",
                itemBean, position);
        clearDataByType(mList, 2);
        spinnerCreationModuleName.setSelection(position);
        isShowCreationModuleNameSpinner = true;
        spinnerCreationModuleName.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the typed text. The text is wrapped in the current creation item's command when one is
     * selected; otherwise it is sent as it is.
     */
    private void executUserInput() {
        Logs.i(TAG, "executUserInput");
        if (isCheckingBalance) {
            Logs.w(TAG, "executUserInput Checking balance");
            return;
        }
        // Any running reply is ended before a new request starts.
        stopSession();
        if (mList.stream().anyMatch(b -> b.getMessageType() == 2)) {
            if (spinnerCreationModuleName.getAdapter() != null) {
                isNotShowTipMsg = true;
                setCurrentCreationModule((AIGCItemDataBean)spinnerCreationModuleName.getAdapter().getItem(0), 0);
            } else {
                clearDataByType(mList, 2);
            }
        }
        if (!AIGCUtil.isConnected(mContext)) {
            Toast.makeText(getContext(), getContext().getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
            setEditRecycleViewVisibility(false);
            return;
        }

        // On the first send with a spinner present, the spinner is kept visible after later runs,
        // and its next selection callback is told to add no tip.
        if (spinnerCreationModuleName.getAdapter() != null && !isShowCreationModuleNameSpinner) {
            isNotShowTipMsg = true;
            isShowCreationModuleNameSpinner = true;
        }

        isCheckingBalance = true;
        AppExecutors.getInstance().networkIO().execute(() -> {
            BalanceStatus balanceStatus = queryBalances();
            Logs.i(TAG, "executUserInput balanceStatus={}", balanceStatus);
            switch (balanceStatus.status) {
                case -3:
                    return;
                case -2:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        inputEditText.clearFocus();
                        hideKeyBorad();
                        setEditRecycleViewVisibility(false);
                    });
                    return;
                case -1:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        inputEditText.clearFocus();
                        hideKeyBorad();
                        setEditRecycleViewVisibility(false);
                    });
                    return;
                case 0:

                    AppExecutors.getInstance().mainThread().execute(() -> {
                        isCheckingBalance = false;
                        // The user's text becomes a stored type 3 row, and its content is used to
                        // build the command.
                        AIGCMsgData data = sendMessage(3, inputEditText.getText().toString());
                        inputEditText.setText("");
                        inputEditText.clearFocus();
                        hideKeyBorad();
                        if (getCurrentItem() != null) {
                            if (getCurrentItem().isMoreOptions()) {
                                int selectIndex = getCurrentItem().getMoreSelectPosition();
                                if (getCurrentItem().getMoreSelectPosition() < 0) {
                                    Logs.w(TAG, "executUserInput moreSelectPosition={}", selectIndex);
                                    selectIndex = 0;
                                }
                                // An option item formats its command resource with the option text
                                // as the first argument and the user text as the second; without a
                                // current item the raw text is the command.
                                lastCommand = getContext().getString(getCurrentItem().getCmdRes(),
                                        getCurrentItem().getItemOptionsDataBeanList().get(selectIndex).getOptionsContextInfo(),
                                        data.getMessageContent());
                            } else {
                                lastCommand = getContext().getString(getCurrentItem().getCmdRes(), data.getMessageContent());
                            }
                        } else {
                            lastCommand = data.getMessageContent();
                        }
                        AIGCMsgData receiveData = new AIGCMsgData(4, "", packageName);
                        ReceiveMsgBean receiveMsgBean = new ReceiveMsgBean();
                        // With no current item funcId is 1, which also makes the last chatCreate
                        // argument in startSession false.
                        receiveMsgBean.funcId = (getCurrentItem() == null ? 1 : getCurrentItem().getId());
                        receiveMsgBean.moduleName = "WenxinYiyanSpeedTextModel";
                        receiveMsgBean.funcName = mContext.getString(Constant.getModuleNameById(receiveMsgBean.funcId));
                        receiveMsgBean.funcNameAlias = mContext.getString(Constant.getModuleNameById(receiveMsgBean.funcId));
                        receiveData.setReceiveMsgBean(receiveMsgBean);
                        startExecute(receiveData, receiveMsgBean, lastCommand);
                        sendMessage(receiveData);
                        startSession("executUserInput: cmd={}", lastCommand, receiveMsgBean, receiveData);

                    });
                    break;
            }
        });
    }

    /**
     * Runs an existing reply row again in place with its stored triggerCmd: it clears the text and
     * thumbs state, marks the row running, redraws it, scrolls to it and streams again.
     */
    private void executTryAgain(AIGCMsgData data) {
        Logs.i(TAG, "executTryAgain data={}", data);
        if (isCheckingBalance) {
            Logs.w(TAG, "executTryAgain Checking balance");
            return;
        }
        stopSession();
        if (!AIGCUtil.isConnected(mContext)) {
            Toast.makeText(getContext(), getContext().getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
            setEditRecycleViewVisibility(false);
            return;
        }

        isCheckingBalance = true;
        AppExecutors.getInstance().networkIO().execute(() -> {
            BalanceStatus balanceStatus = queryBalances();
            Logs.i(TAG, "executTryAgain balanceStatus={}", balanceStatus);
            switch (balanceStatus.status) {
                case -3:
                    return;
                case -2:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        setEditRecycleViewVisibility(false);
                    });
                    return;
                case -1:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        setEditRecycleViewVisibility(false);
                    });
                    return;
                case 0:
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        isCheckingBalance = false;
                        // Clearing msg first means the first new chunk rebinds the row through the
                        // adapter, as for a new reply.
                        data.getReceiveMsgBean().msg = "";
                        data.getReceiveMsgBean().thumbStatus = 0;
                        startExecute(data, data.getReceiveMsgBean(), data.getReceiveMsgBean().triggerCmd);

                        int index = mList.indexOf(data);
                        msgAdapter.notifyItemChanged(index);
                        contentRecycleView.smoothScrollToPosition(index);

                        startSession("executTryAgain: cmd={}", data.getReceiveMsgBean().triggerCmd, data.getReceiveMsgBean(),
                                data);
                    });
                    break;
            }
        });
    }

    /**
     * Sets both the dialog flag and the bean flag. onSuccess checks the bean flag, so each reply
     * row can be stopped on its own.
     */
    private synchronized void startExecute(AIGCMsgData data, ReceiveMsgBean receiveMsgBean, String cmd) {
        Logs.i(TAG, "startExecute ");
        clearTextSelectedState();
        isExecut = true;
        receiveMsgBean.isExecut = true;
        receiveMsgBean.triggerCmd = cmd;
        setEditRecycleViewVisibility(false);
        llError.setVisibility(View.GONE);
        llStop.setVisibility(View.VISIBLE);
        // Swaps the spinner for the running indicator with the function's name.
        startExecuteAnimator(mContext.getString(Constant.getModuleNameById(receiveMsgBean.funcId)));
    }

    private void startExecuteAnimator(String modleName) {
        spinnerCreationModuleName.setVisibility(View.GONE);
        tvExecuting.setText(modleName);
        llExecuting.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the indicator and brings the spinner back only if it was shown before.
     */
    private void stopExecuteAnimator() {
        llExecuting.setVisibility(View.GONE);
        if (isShowCreationModuleNameSpinner) {
            spinnerCreationModuleName.setVisibility(View.VISIBLE);
        }
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Finishes one reply on the main thread, after a stream end, a failure or stopSession. The
     * index is read before any removal, so notifyItemRemoved gets the old position.
     */
    private synchronized void endExecute(AIGCMsgData data, ReceiveMsgBean receiveMsgBean, int reason) {
        Logs.i(TAG, "endExecute reason={}", reason);
        isExecut = false;
        receiveMsgBean.isExecut = false;
        stopExecuteAnimator();

        llStop.setVisibility(View.GONE);
        int index = mList.indexOf(data);
        // An empty reply is dropped, otherwise it is kept and reported
        if (TextUtils.isEmpty(data.getReceiveMsgBean().msg)) {
            mList.remove(data);
            Logs.i(TAG, "endExecute notifyItemRemoved");
            msgAdapter.notifyItemRemoved(index);
            repository.deleteMessages(data);
        } else {
            msgAdapter.setViewNotChangeIndex(index);
            msgAdapter.notifyItemChanged(index);
            repository.updataMessages(data);
            if (sessionResultListener != null) {
                sessionResultListener.sessionResult(receiveMsgBean.funcId, receiveMsgBean.msg);
            }
            Logs.i(TAG, "endExecute notifyItemChanged");
        }

        switch (reason) {
            case ENDEXECUTE_SESSION_STOP:
            case ENDEXECUTE_SESSION_FINISH:
            default:
                // The quick edit row shows only when the last row is a reply that is not running.
                // If the empty reply was just removed, the last row may be the user's message, and
                // the row stays hidden.
                setEditRecycleViewVisibility(mList.get(mList.size() - 1).getMessageType() == 4
                        && mList.get(mList.size() - 1).getReceiveMsgBean() != null
                        && !mList.get(mList.size() - 1).getReceiveMsgBean().isExecut);
                break;
            case ENDEXECUTE_NETWORK_ERROR:
                Toast.makeText(getContext(), getContext().getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
                setEditRecycleViewVisibility(false);
                break;
            case ENDEXECUTE_SESSION_ERROR:
                Toast.makeText(getContext(), getContext().getString(R.string.session_error_message), Toast.LENGTH_SHORT).show();
                setEditRecycleViewVisibility(false);
                break;
        }
        if (msgAutoScrollSwitch) {
            contentRecycleView.postDelayed(() -> {
                // min keeps the index in range after a removal; with 5 rows and the reply at 4
                // removed, the scroll target becomes min(4, 3) = 3.
                scrollToItemBottom(Math.min(index, mList.size() - 1));
            }, 20);
        }
    }

    /**
     * Sends cmd on a new thread. The callbacks post to the main thread, and after chatCreate
     * returns, its result is turned into a token count that is saved on the bean, stored with the
     * row and charged through deductAmount. Without an api it only logs, and the row stays marked
     * running.
     */
    private void startSession(String tag, String cmd, ReceiveMsgBean receiveMsgBean, AIGCMsgData receiveMsg) {
        // Read on the calling thread before the worker starts, so the charge uses the function
        // name of this request.
        String funcNameAlias = mContext.getString(Constant.getModuleNameById(receiveMsgBean.funcId));
        new Thread(() -> {
            if (api != null) {
                Logs.i(TAG, tag, cmd);
                resultQueue.clear();
                int tokens = AIGCUtil.getTotalTokens(api.chatCreate(cmd,
                        new IAIGCApi.IAIGCResponseCallback() {

                            @Override
                            public boolean onSuccess(String result, boolean isEnd) {
                                AppExecutors.getInstance().mainThread().execute(() -> {
                                    // Chunks that arrive after the row was stopped are ignored.
                                    if (!receiveMsgBean.isExecut) {
                                        return;
                                    }
                                    int index = mList.indexOf(receiveMsg);
                                    // The first chunk rebinds the row through the adapter. Later
                                    // chunks set the text on the bound view directly, and only
                                    // while the row is on screen.
                                    if (TextUtils.isEmpty(receiveMsgBean.msg)) {
                                        receiveMsgBean.msg += result;
                                        msgAdapter.notifyItemChanged(index);
                                    } else {
                                        receiveMsgBean.msg += result;
                                        if (receiveMsgBean.contenView != null) {
                                            if (isItemVisible(contentRecycleView, index)) {
                                                // The line count is read before the new text is set,
                                                // so it reflects the text as of the previous chunk.
                                                int lineCount = receiveMsgBean.contenView.getLineCount();
                                                if (receiveMsgBean.replacementSpan != null) {
                                                    // A replacement span covers only the last character;
                                                    // for the text "abc" it spans index 2 to 3. msg was
                                                    // not empty before this chunk, so its length is at
                                                    // least 1.
                                                    SpannableString spannableString = new SpannableString(receiveMsgBean.msg);
                                                    spannableString.setSpan(receiveMsgBean.replacementSpan, spannableString.length() - 1
                                                            , spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    receiveMsgBean.contenView.setText(spannableString);
                                                } else {
                                                    receiveMsgBean.contenView.setText(receiveMsgBean.msg);
                                                }

                                                if (msgAutoScrollSwitch) {
                                                    // Scrolls only when the text has grown past the last
                                                    // line count recorded for scrolling.
                                                    if (lineCount > receiveMsgBean.lineCount) {
                                                        scrollToItemBottom(index);
                                                        receiveMsgBean.lineCount = lineCount;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The last chunk ends the run after it has been appended, so
                                    // endExecute sees the full text.
                                    if (isEnd) {
                                        endExecute(receiveMsg, receiveMsgBean, ENDEXECUTE_SESSION_FINISH);
                                    }
                                });
                                // Returning true tells the api to stop the stream
                                return !receiveMsgBean.isExecut;
                            }

                            @Override
                            public void onFailure(String result) {
                                Logs.i(TAG, "startSession onFailure: result={}", result);
                                AppExecutors.getInstance().mainThread().execute(() -> {
                                    // Host resolution and aborted-connection messages count as
                                    // network errors; any other failure is a session error.
                                    if (result.contains("Unable to resolve host") ||
                                            result.contains("Software caused connection abort")) {
                                        endExecute(receiveMsg, receiveMsgBean, ENDEXECUTE_NETWORK_ERROR);
                                    } else {
                                        endExecute(receiveMsg, receiveMsgBean, ENDEXECUTE_SESSION_ERROR);
                                    }
                                });
                            }
                        }, receiveMsgBean.funcId != 1));
                receiveMsgBean.tokens = tokens;
                Logs.i(TAG, "startSession end totalTokens={}", tokens);
                repository.updataMessages(receiveMsg);
                deductAmount(tokens, funcNameAlias, funcNameAlias);
            } else {
                Logs.w(TAG, "startSession run api is null!!!");
            }

        }).start();
    }

    /**
     * Collects the running replies first and then ends each one, because endExecute can remove
     * rows from mList while the stream over it would still be open.
     */
    private void stopSession() {
        List<AIGCMsgData> stopList = mList.stream().filter(b -> b != null && b.getMessageType() == 4
                && b.getReceiveMsgBean() != null && b.getReceiveMsgBean().isExecut).collect(Collectors.toList());
        Logs.i(TAG, "stopSession: stopList={}", stopList);
        if (stopList.size() > 0) {
            for (AIGCMsgData data : stopList) {
                endExecute(data, data.getReceiveMsgBean(), ENDEXECUTE_SESSION_STOP);
            }
        }
    }

    /**
     * Inserts a row at the front without notifying the adapter or storing it; callers notify the
     * adapter themselves when needed.
     */
    public void systemMessage(final int type, String content) {
        AIGCMsgData data = new AIGCMsgData();
        data.setMessageContent(content);
        data.setPackageName(packageName);
        data.setMessageType(type);
        mList.add(0, data);
    }

    /**
     * Appends a new message, redraws the previous last row too if it is a reply, scrolls to the
     * end and stores every type except 7.
     */
    public AIGCMsgData sendMessage(final int type, String content) {
        AIGCMsgData data = new AIGCMsgData(type, content, packageName);
        AIGCMsgData lastData = mList.size() > 0 ? mList.get(mList.size() - 1) : null;
        mList.add(data);
        if (lastData != null && lastData.getMessageType() == 4) {
            msgAdapter.notifyItemChanged(mList.size() - 2);
        }
        msgAdapter.notifyItemInserted(mList.size() - 1);
        contentRecycleView.scrollToPosition(mList.size() - 1);

        if (data.getMessageType() != 7) {
            repository.insertMessages(data);
        }
        return data;
    }

    /**
     * Same as the other sendMessage but for a prepared row. Type 7 rows scroll after a 20 ms delay
     * and are not stored.
     */
    public AIGCMsgData sendMessage(AIGCMsgData data) {
        AIGCMsgData lastData = mList.size() > 0 ? mList.get(mList.size() - 1) : null;
        mList.add(data);
        if (lastData != null && lastData.getMessageType() == 4) {
            msgAdapter.notifyItemChanged(mList.size() - 2);
        }
        msgAdapter.notifyItemInserted(mList.size() - 1);
        // Option messages (type 7) are only shown, not stored
        if (data.getMessageType() == 7) {
            contentRecycleView.postDelayed(() -> {
                contentRecycleView.scrollToPosition(mList.size() - 1);
            }, 20);
        } else {
            contentRecycleView.scrollToPosition(mList.size() - 1);
        }
        if (data.getMessageType() != 7) {
            repository.insertMessages(data);
        }
        return data;
    }

    /**
     * Uses a full redraw, since the positions of the removed rows are not tracked.
     */
    private void clearDataByType(List<AIGCMsgData> mList, final int messageType) {
        mList.removeIf(data -> data.getMessageType() == messageType);
        msgAdapter.notifyDataSetChanged();
    }

    private boolean isHasHistoryTipMsg(List<AIGCMsgData> mList) {
        for (AIGCMsgData data : mList) {
            if (data.getMessageType() == 1) {
                return true;
            }
        }
        return false;
    }

    // Status: -3 query failed, -2 not logged in, -1 billing not enabled, 0 ok
    private BalanceStatus queryBalances() {
        Logs.i(TAG, "queryBalances start");
        // Runs on a network worker. The flag blocks the click handlers until the query returns and
        // is cleared on every return path but status 0, whose request clears it on the main thread
        // as it starts. Status -1 also carries the points.
        isCheckingBalance = true;
        long startTime = System.currentTimeMillis();
        // A null bundle counts as a failed query and gives status -3.
        Bundle queryBalances = billingServiceManager.checkBalance();
        if (queryBalances != null) {
            boolean isLogin = queryBalances.getBoolean("user_logged");
            boolean isEnble = queryBalances.getBoolean("billing_status");
            int points = queryBalances.getInt("points");
            Logs.i(TAG, "queryBalances: isLogin={}, isEnble={}，points={}, time={}ms", isLogin, isEnble, points, System.currentTimeMillis() - startTime);
            if (!isLogin) {
                isCheckingBalance = false;
                return new BalanceStatus(-2);
            }
            if (!isEnble) {
                isCheckingBalance = false;
                return new BalanceStatus(points, -1);
            }
            // This path leaves isCheckingBalance set; the caller's main-thread step clears it as
            // the request starts.
            return new BalanceStatus(0);
        } else {
            isCheckingBalance = false;
            return new BalanceStatus(-3);
        }

    }

    /**
     * Charges the token count on a network worker, passing the function name as both text
     * arguments.
     */
    private void deductAmount(int totalTokens, String req, String resp) {
        Logs.i(TAG, "deductAmount tokens={}, funcName={}, funcNameAlias={}", totalTokens, req, resp);
        AppExecutors.getInstance().networkIO().execute(() -> {
            billingServiceManager.deductAmount(totalTokens, req, resp);
        });
    }

    /**
     * Registers again only after a dismiss has unregistered, so repeated shows do not register
     * twice.
     */
    @Override
    public void show() {
        if (!isReceiverRegistered) {
            registerReceiverAndService();
        }
        super.show();
    }

    /**
     * While a reply runs and no cancel was confirmed, only the confirmation dialog is shown.
     * Otherwise it resets the flag, closes any confirmation, clears pending handler messages,
     * unbinds a framework api and unregisters the receiver.
     */
    @Override
    public void dismiss() {
        if (isExecut && !isUserConfirmsCancel) {
            createCancelDialog();
        } else {
            isUserConfirmsCancel = false;
            if (cancelDialog != null && cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
            cancelDialog = null;
            super.dismiss();
            handler.removeCallbacksAndMessages(null);
            if (api != null && api instanceof AIModelFrameWorkImpl) {
                ((AIModelFrameWorkImpl) api).unbindService();
            }
            unregisterReceiverAndService();
        }
    }

    /**
     * Replaces any confirmation that is still showing. The positive button sets
     * isUserConfirmsCancel before stopSession and dismiss, so dismiss() takes the closing branch.
     */
    private void createCancelDialog() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        cancelDialog = new AlertDialog.Builder(mContext)
                .setTitle(getContext().getString(R.string.aigc_cancel_dialog_title))
                .setMessage(getContext().getString(R.string.aigc_cancel_dialog_message))
                .setNegativeButton(getContext().getString(R.string.aigc_cancel_dialog_cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getContext().getString(R.string.aigc_cancel_dialog_ok),
                        (dialog, which) -> {
                            dialog.dismiss();
                            isUserConfirmsCancel = true;
                            stopSession();
                            dismiss();
                        }).create();
        cancelDialog.show();
    }

    private void hideKeyBorad() {
        if (inputEditText != null && mInputMethodManager != null) {
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }
    }

    private void showKeyBorad() {
        if (inputEditText != null && mInputMethodManager != null) {
            inputEditText.requestFocus();
            // The flag 1 is InputMethodManager.SHOW_IMPLICIT.
            mInputMethodManager.showSoftInput(inputEditText, 1);
        }
    }

    /**
     * Asks for a single row before now only to learn whether any history exists, then updates pull
     * loading and the tip row on the main thread.
     */
    private void querytHistoryData() {
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<AIGCMsgData> data = repository.getMessagesByTimeLime(System.currentTimeMillis(), 1);
            isExistHistoryData = (data != null && data.size() > 0);

            AppExecutors.getInstance().mainThread().execute(() -> {
                mRefreshLayout.setCanDragToSynchronization(isExistHistoryData);
                // The answer usually comes after initAdapter, so the history tip row is added here.
                if (isExistHistoryData && !isHasHistoryTipMsg(mList)) {
                    systemMessage(1, mContext.getString(R.string.system_tip_drop_down));
                    msgAdapter.notifyItemInserted(0);
                }
            });
        });
    }

    public IAIGCSessionResultListener getSessionResultListener() {
        return sessionResultListener;
    }

    public void setSessionResultListener(IAIGCSessionResultListener sessionResultListener) {
        this.sessionResultListener = sessionResultListener;
    }

    /**
     * Called by endExecute with the function id and reply text whenever a reply ends with text.
     */
    private IAIGCSessionResultListener sessionResultListener;

    /**
     * Affects later edit clicks; the opening rows built in initAdapter have already used the
     * earlier value.
     */
    public void setInputContext(String input) {
        this.inputText = input;
    }

    /**
     * The builder's menu setters only store values, while these setters also pass them on to an
     * adapter that already exists.
     */
    public void setCustomMenu(int groupId, String menuName, int order, IAIGCMenu.AIGCMenuListener listener) {
        customMenu = new AIGCMenuItem(groupId, menuName, order, listener);
        if (msgAdapter != null) {
            msgAdapter.setCustomMenu(customMenu);
        }
    }

    public void addSaveToNotepadMenu(boolean isAdd) {
        isAddDefSaveToNotepadMenu = isAdd;
        if (msgAdapter != null) {
            msgAdapter.setAddDefSaveToNotepadMenu(isAdd);
        }
    }

    public void addCopyMenu(boolean isAdd) {
        isAddDefCopyMenu = isAdd;
        if (msgAdapter != null) {
            msgAdapter.setAddDefCopyMenu(isAdd);
        }
    }

    public void addShareMenu(boolean isAdd) {
        isAddDefShareMenu = isAdd;
        if (msgAdapter != null) {
            msgAdapter.setAddDefShareMenu(isAdd);
        }
    }

    public AIGCItemDataBean getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(AIGCItemDataBean currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Only the state that would change is applied, and the grid is shown only when an edit grid
     * adapter exists.
     */
    private void setEditRecycleViewVisibility(boolean isShow) {
        if (aiEditRecycleView != null) {
            if (isShow && aiEditRecycleView.getVisibility() == View.GONE) {
                if (eidtAdapter != null) {
                    aiEditRecycleView.setVisibility(View.VISIBLE);
                }
            } else if (!isShow && aiEditRecycleView.getVisibility() == View.VISIBLE) {
                aiEditRecycleView.setVisibility(View.GONE);
            } else {
                Logs.i(TAG, "setEditRecycleViewVisibility not cheange!");
            }
        }
    }

    /**
     * Does nothing when the row is not laid out or already ends inside the list. Otherwise it
     * gives the layout manager an offset equal to minus the row's height; for a 900 px row the
     * offset is -900.
     */
    public void scrollToItemBottom(int position) {
        Logs.i(TAG, "scrollToItemBottom position={}", position);
        if (position > msgAdapter.getItemCount() - 1) {
            Logs.i(TAG, "scrollToItemBottom position error");
            return;
        }
        int recycleViewBottom = contentRecycleView.getBottom();
        LinearLayoutManager layoutManager = (LinearLayoutManager) contentRecycleView.getLayoutManager();
        if (layoutManager == null) {
            Logs.i(TAG, "scrollToItemBottom LinearLayoutManager is null!!");
            return;
        }
        View itemView = layoutManager.findViewByPosition(position);
        if (itemView == null) {
            Logs.i(TAG, "scrollToItemBottom itemView is null!!");
            return;
        }

        if (itemView.getBottom() <= recycleViewBottom) {
            Logs.d(TAG, "scrollToItemBottom scrollToBottom return");
            return;
        }
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int itemViewPoin = itemView.getTop();
        int itemViewBottom = itemView.getBottom();
        int top = contentRecycleView.getTop();
        layoutManager.scrollToPositionWithOffset(position, -itemView.getHeight());
    }

    /**
     * Places the last row at an offset of minus the list's bottom coordinate; an empty adapter is
     * skipped.
     */
    public void scrollRecycleViewToBottom() {
        Logs.i(TAG, "scrollRecycleViewToBottom start");
        LinearLayoutManager layoutManager = (LinearLayoutManager) contentRecycleView.getLayoutManager();
        if (layoutManager == null) {
            Logs.i(TAG, "scrollRecycleViewToBottom LinearLayoutManager is null!!");
            return;
        }
        int lastPosition = msgAdapter.getItemCount() - 1;
        if (lastPosition < 0) {
            Logs.i(TAG, "scrollRecycleViewToBottom recycleView adapter count error: " + lastPosition);
            return;
        }
        int bottom = contentRecycleView.getBottom();
        layoutManager.scrollToPositionWithOffset(lastPosition, -bottom);
    }

    /**
     * Partly visible rows count too, since findFirstVisibleItemPosition and
     * findLastVisibleItemPosition include them.
     */
    public boolean isItemVisible(RecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            return position >= firstVisibleItemPosition && position <= lastVisibleItemPosition;
        }

        return false;
    }

    /**
     * Puts the row at the top edge of the list; positions beyond the list are ignored.
     */
    public void scrollToPosition(RecyclerView recyclerView, int position) {
        Logs.i(TAG, "scrollToPosition position={}", position);
        if (recyclerView == null || position > mList.size() - 1) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Clearing focus ends any text selection in the last long-pressed reply before a run starts.
     */
    public void clearTextSelectedState() {
        if (currentSelectTextView != null) {
            currentSelectTextView.clearFocus();
        }
    }

    /**
     * Collects the options for the dialog. build() fills in a default api from the model factory
     * when none is set and reports a status event before creating the dialog.
     */
    public static class Builder {
        private final Context context;
        private IAIGCApi api;
        private String inputText;
        private AIGCMenuItem customMenu;
        private boolean isAddDefSaveToNotepadMenu;
        private boolean isAddDefCopyMenu;
        private boolean isAddDefShareMenu;
        private IAIGCSessionResultListener sessionResultListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSessionResultListener(IAIGCSessionResultListener sessionResultListener) {
            this.sessionResultListener = sessionResultListener;
            return this;
        }

        private long mFeature;

        /**
         * Logged in binary form because the value is tested through Constant's feature checks.
         */
        public Builder setFeature(long feature) {
            Logs.i(TAG, "setFeature feature={}", Long.toBinaryString(feature));
            mFeature = feature;
            return this;
        }

        public Builder setInputText(String inputText) {
            Logs.i(TAG, "setInputText inputText={}", inputText);
            this.inputText = inputText;
            return this;
        }

        public Builder setCustomMenu(int groupId, String menuName, int order, IAIGCMenu.AIGCMenuListener listener) {
            Logs.i(TAG, "setCustomMenu id={}, menuName={}", groupId, menuName);
            customMenu = new AIGCMenuItem(groupId, menuName, order, listener);
            return this;
        }

        public Builder addSaveToNotepadMenu(boolean isAdd) {
            Logs.i(TAG, "addSaveToNotepadMenu isAddDefSaveToNotepadMenu={}", isAdd);
            isAddDefSaveToNotepadMenu = isAdd;
            return this;
        }

        public Builder addCopyMenu(boolean isAdd) {
            Logs.i(TAG, "addCopyMenu isAddDefCopyMenu={}", isAdd);
            isAddDefCopyMenu = isAdd;
            return this;
        }

        public Builder addShareMenu(boolean isAdd) {
            Logs.i(TAG, "addShareMenu isAddDefShareMenu={}", isAdd);
            isAddDefShareMenu = isAdd;
            return this;
        }

        public AIGCDialogNew build() {
            Logs.i(TAG, "creat AIGCDialogNew ");
            if (api == null) {
                setDefaultApi();
            }
            AIGCUtil.trackStatusEvent(context.getApplicationContext());
            return new AIGCDialogNew(this, context);
        }

        private void setDefaultApi() {
            ZTEAIModelFactory aimFactory = new ZTEAIModelFactory(context);
            api = aimFactory.createModel("");
        }


    }
}
