/*
 * Renders a chat message list in a RecyclerView. Each AIGCMsgData's integer message type picks
 * both the row layout and the holder class. Rows can be history tips, sent text, AI replies with
 * feedback and action buttons, pay and login prompts, an option spinner, or a grid of business
 * entries. Holders read shared adapter state: the Requestlistener, the repository, the menu flags,
 * mFeature and viewNotChangeIndex. Some of this is read when a holder is built, so the menu flags,
 * custom menu and grid listener must be set before the first rows are created. User actions go to
 * the Requestlistener, and thumb and spinner choices are saved through repository.updataMessages.
 */
package com.talletia.aigccommonui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.aigccommonui.Constant;
import com.talletia.aigccommonui.R;
import com.talletia.aigccommonui.bean.AIGCGroupDataBean;
import com.talletia.aigccommonui.bean.AIGCItemDataBean;
import com.talletia.aigccommonui.bean.AIGCItemOptionsDataBean;
import com.talletia.aigccommonui.bean.AIGCMenuItem;
import com.talletia.aigccommonui.bean.AIGCMsgData;
import com.talletia.aigccommonui.repository.AIGCMessageRepository;
import com.talletia.aigccommonui.util.AIGCUtil;
import com.talletia.aigccommonui.util.GlobalSettingsUtil;
import com.talletia.aigccommonui.util.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AIGCMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AIGCMsgAdapter";
    private final Context mContext;
    private final List<AIGCMsgData> mDatas;
    private final RecyclerView recycleView;
    /**
     * Formats only the clock part of a timestamp as hour and minute; showTime joins it with a
     * separate date string built per call.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Read only in the BusinessHolder constructor, so calling setListener later does not reach
     * grid adapters that already exist.
     */
    private AIGCGridViewAdapter.OnItemClickListener gridViewListener; // 列表点击事件
    /**
     * Fixed once in the constructor; showTime compares each message's date string against it, so
     * "today" means the day the adapter was built.
     */
    private final String currentDate; // 当前系统日期
    /**
     * Date string one day before construction, built the same way as currentDate and matched by
     * showTime to pick the "yesterday" label.
     */
    private final String beforeDate; // 前一天
    private Requestlistener requestlistener;
    /**
     * Position of a reply row whose options must show expanded on its next bind even if it is not
     * last; -1 means none, and ReceiveTextHolder.bind resets it to -1 after using it once.
     */
    private int viewNotChangeIndex = -1;
    private final AIGCMessageRepository repository;
    /**
     * Passed to Constant.getAIGCGroupById when a business row is bound, so a change applies to
     * rows bound afterwards.
     */
    private long mFeature;
    /**
     * These three flags and customMenu are read only in ReceiveTextHolder.initViewVisible, which
     * runs in the holder constructor; reply holders that already exist keep the visibility they
     * were built with.
     */
    private boolean isAddDefSaveToNotepadMenu;
    private boolean isAddDefCopyMenu;
    private boolean isAddDefShareMenu;
    private AIGCMenuItem customMenu;

    public int getViewNotChangeIndex() {
        return viewNotChangeIndex;
    }

    public void setViewNotChangeIndex(int viewNotChangeIndex) {
        this.viewNotChangeIndex = viewNotChangeIndex;
    }

    /**
     * The list is stored as given, not copied, so callers that change it must notify the adapter
     * themselves; getItemCount treats a null list as empty, but the other methods index into it
     * directly.
     */
    public AIGCMsgAdapter(Context mContext, List<AIGCMsgData> mDatas, RecyclerView recycleView, AIGCMessageRepository repository) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.recycleView = recycleView;
        this.repository = repository;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // 获取当前日期
        currentDate = formatter.format(date);
        // 获取前一天日期
        long beforeTime = (System.currentTimeMillis() - 24 * 3600 * 1000);
        // beforeTime is the current time minus 24 * 3600 * 1000 = 86,400,000 ms, which fits in an
        // int, so the formatted result is the calendar day before currentDate.
        date.setTime(beforeTime);
        beforeDate = formatter.format(date);
    }

    public void setFeature(long feature) {
        this.mFeature = feature;
    }

    public void setAddDefSaveToNotepadMenu(boolean addDefSaveToNotepadMenu) {
        this.isAddDefSaveToNotepadMenu = addDefSaveToNotepadMenu;
    }

    public void setAddDefCopyMenu(boolean addDefCopyMenu) {
        this.isAddDefCopyMenu = addDefCopyMenu;
    }

    public void setAddDefShareMenu(boolean addDefShareMenu) {
        this.isAddDefShareMenu = addDefShareMenu;
    }

    public AIGCMenuItem getCustomMenu() {
        return customMenu;
    }

    public void setCustomMenu(AIGCMenuItem customMenu) {
        this.customMenu = customMenu;
    }

    /**
     * The view type is the message type itself, so every value stored in the data must be one that
     * onCreateViewHolder knows.
     */
    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getMessageType();
    }

    /**
     * Type map: 1 history tip, 2 business grid, 3 sent text, 4 reply with options, 5 reply without
     * options, 6 pay prompt, 7 option spinner, 8 login prompt; any other type logs a warning and
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_history_tip, parent, false);
            return new HistoryTipHolder(v);
        }
        if (viewType == 2) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_business, parent, false);
            return new BusinessHolder(v);
        }
        if (viewType == 3) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_send_text_cmd, parent, false);
            return new SendTextCmdHolder(v);
        }
        if (viewType == 4) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_receive_text, parent, false);
            return new ReceiveTextHolder(v);
        }
        if (viewType == 5) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_receive_text_no_options, parent, false);
            return new ReceiveTextNoOptionsHolder(v);
        }
        if (viewType == 6) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_pay, parent, false);
            return new PayHolder(v);
        }
        if (viewType == 8) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_login, parent, false);
            return new LoginHolder(v);
        }
        if (viewType == 7) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg_select_position, parent, false);
            return new SelectOptionsHolder(v);
        }
        Logs.w(TAG, "onCreateViewHolder Maybe there is a bug here");
        return null;
    }

    /**
     * Picks a bind path by holder class rather than view type; each path except the history tip
     * and business rows first runs setTime on the row's time label.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryTipHolder) {
            HistoryTipHolder historyTipHolder = ((HistoryTipHolder) holder);
            // The tip text depends only on position: the first row uses the same string as
            // HistoryTipHolder.bind's START_NO_HISTORY case, and any later tip row uses the
            // START_HAS_HISTORY string.
            historyTipHolder.tvSystemMsg.setText(position == 0
                    ? mContext.getString(R.string.system_tip_drop_down)
                    : mContext.getString(R.string.system_tip_drop_down_1));
        } else if (holder instanceof BusinessHolder) {
            ((BusinessHolder) holder).bind(mDatas.get(position).getMessageContent());
        } else if (holder instanceof SendTextCmdHolder) {
            SendTextCmdHolder sendTextCmdHolder = ((SendTextCmdHolder) holder);
            setTime(sendTextCmdHolder.tvTime, position);
            sendTextCmdHolder.tvSend.setText(mDatas.get(position).getMessageContent());
        } else if (holder instanceof ReceiveTextHolder) {
            // Any exception while binding a reply is printed and swallowed so the list keeps
            // drawing; a throw partway through can leave the recycled row with part of the old
            // message's state.
            try {
                ReceiveTextHolder receiveTextHolder = ((ReceiveTextHolder) holder);
                setTime(receiveTextHolder.tvTime, position);
                // isLast is true only for the final index of the whole list, which is what lets
                // that reply keep its options expanded.
                receiveTextHolder.bind(mDatas.get(position), mDatas.size() - 1 == position, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ReceiveTextNoOptionsHolder) {
            ReceiveTextNoOptionsHolder receiveTextNoOptionsHolder = ((ReceiveTextNoOptionsHolder) holder);
            setTime(receiveTextNoOptionsHolder.tvTime, position);
            receiveTextNoOptionsHolder.tvReceive.setText(mDatas.get(position).getMessageContent());
        } else if (holder instanceof PayHolder) {
            PayHolder payHolder = ((PayHolder) holder);
            setTime(payHolder.tvTime, position);
            // The message content is inserted as the format argument of the pay_tip string.
            payHolder.tvPayTip.setText(mContext.getString(R.string.pay_tip, mDatas.get(position).getMessageContent()));
        } else if (holder instanceof LoginHolder) {
            LoginHolder loginHolder = ((LoginHolder) holder);
            setTime(loginHolder.tvTime, position);
        } else if (holder instanceof SelectOptionsHolder) {
            // Despite its name, the local holds a SelectOptionsHolder; bind fills the spinner and
            // sets the row's tag.
            SelectOptionsHolder loginHolder = ((SelectOptionsHolder) holder);
            setTime(loginHolder.tvTime, position);
            loginHolder.bind(mDatas.get(position));
        } else {
            Logs.w(TAG, "onBindViewHolder Maybe there is a bug here holder={}, position={}", holder, position);
        }
    }

    public void setListener(AIGCGridViewAdapter.OnItemClickListener listener) {
        this.gridViewListener = listener;
    }

    public void setRequestlistener(Requestlistener listener) {
        this.requestlistener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here only; getItemViewType and the bind methods call
        // mDatas.get without a null check.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Shows a time label when the row is first, when the row before it is a history tip (type 1),
     * or when more than 2 * 60 * 1000 = 120,000 ms have passed since the row before it.
     */
    private void setTime(TextView tv, int position) {
        // 默认不显示
        tv.setVisibility(View.GONE);
        // Example: a previous message at 10:00:00 and this one at 10:02:30 differ by 150,000 ms,
        // so the label shows; at exactly 10:02:00 the gap is 120,000 ms, which is not greater than
        // the limit, so it stays hidden.
        long timestamp = mDatas.get(position).getCreateTime();
        // 如果position == 0 或上一条是历史提示则显示时间, 否则与上一条数据间隔 > 2分钟则显示
        if (position == 0 || mDatas.get(position - 1).getMessageType() == 1) {
            showTime(tv, timestamp);
        } else if ((timestamp - mDatas.get(position - 1).getCreateTime()) > 2 * 60 * 1000) {
            showTime(tv, timestamp);
        }
    }

    /**
     * Picks the label by calendar day: today gives "HH:mm", yesterday gives the time_yesterday
     * string with that time, and any other day gives "yyyy-MM-dd HH:mm".
     */
    private void showTime(TextView tv, long timestamp) {
        //显示时间
        tv.setVisibility(View.VISIBLE);
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // 获取消息日期
        String showTime = formatter.format(date);
        // 获取消息时间
        String time = this.formatter.format(date);
        // 前一天的消息显示"昨天"
        if (showTime.equals(currentDate)) {
            // Day strings are compared as text, so both sides must use the same pattern and
            // Locale.CHINA as the constructor.
            tv.setText(time);
        } else if (showTime.equals(beforeDate)) {
            tv.setText(mContext.getString(R.string.time_yesterday, time));
        } else {
            tv.setText(showTime + " " + time);
        }
    }

    /**
     * Scans backwards for the last type-4 reply and returns its index only if no history tip (type
     * 1) comes after it; otherwise, or if no such reply exists, it returns -1.
     */
    private int findLastReceiveTextPosition() {
        int position = -1;
        if (mDatas.size() > 0) {
            // Example: types [4, 1, 4] return 2 at once. With [4, 4, 1], index 2 sets position to
            // 2, then index 1 is a type 4 with 1 > 2 false, so the result is -1.
            for (int index = mDatas.size() - 1; index >= 0; index--) {
                if (mDatas.get(index).getMessageType() == 1) {
                    position = index;
                }
                if ((mDatas.get(index).getMessageType() == 4)) {
                    return (index > position ? index : -1);
                }
            }
        }
        return -1;
    }

    /**
     * Looks up a single text view by R.id.tv_system_msg and binds nothing itself.
     */
    static class SystemHolder extends RecyclerView.ViewHolder {
        public TextView tvSystemMsg;

        public SystemHolder(@NonNull View itemView) {
            super(itemView);
            tvSystemMsg = itemView.findViewById(R.id.tv_system_msg);
        }
    }

    /**
     * Also offers a three-state bind that switches between a text tip and a loading view, keyed by
     * the START_ string constants.
     */
    public static class HistoryTipHolder extends RecyclerView.ViewHolder {
        public static final String START_NO_HISTORY = "START_NO_HISTORY";
        public static final String START_HAS_HISTORY = "START_HAS_HISTORY";
        public static final String START_LOADING = "START_LOADING";
        public TextView tvSystemMsg;
        private ConstraintLayout tvSystemMsgLayout;
        public View loadView;

        public HistoryTipHolder(@NonNull View itemView) {
            super(itemView);
            tvSystemMsgLayout = itemView.findViewById(R.id.tv_system_msg_layout);
            tvSystemMsg = itemView.findViewById(R.id.tv_system_msg);
            loadView = itemView.findViewById(R.id.aigc_synchronization_header_content_view);
        }

        /**
         * A Java switch on a null String throws NullPointerException, so status must not be null;
         * an unknown value logs a warning and falls back to the no-history text.
         */
        void bind(String status) {
            switch (status) {
                case START_HAS_HISTORY:
                    tvSystemMsgLayout.setVisibility(View.VISIBLE);
                    loadView.setVisibility(View.GONE);
                    tvSystemMsg.setText(R.string.system_tip_drop_down_1);
                    break;
                case START_NO_HISTORY:
                    tvSystemMsgLayout.setVisibility(View.VISIBLE);
                    loadView.setVisibility(View.GONE);
                    tvSystemMsg.setText(R.string.system_tip_drop_down);
                    break;
                case START_LOADING:
                    tvSystemMsgLayout.setVisibility(View.GONE);
                    loadView.setVisibility(View.VISIBLE);
                    break;
                default:
                    tvSystemMsgLayout.setVisibility(View.VISIBLE);
                    loadView.setVisibility(View.GONE);
                    Logs.w(TAG, "bind: there is bug status={}", status);
                    tvSystemMsg.setText(R.string.system_tip_drop_down);
                    break;
            }
        }


    }

    /**
     * The long press passes the pressed TextView to the listener and returns false, leaving the
     * event unconsumed so the view's own long-click handling still runs.
     */
    class SendTextCmdHolder extends RecyclerView.ViewHolder {
        public TextView tvTime;
        public TextView tvSend;
        public ImageView ivSend;

        public SendTextCmdHolder(View view) {
            super(view);
            tvSend = view.findViewById(R.id.tv_send);
            ivSend = view.findViewById(R.id.iv_send);
            tvTime = view.findViewById(R.id.tv_time);
            tvSend.setOnLongClickListener(v -> {
                if ((v instanceof TextView) && requestlistener != null) {
                    requestlistener.setOnLongClickListener((TextView) v);
                }
                return false;
            });
        }
    }

    /**
     * An AI reply row. Its bind covers four cases: waiting with no text, streaming text, finished
     * text with options, and finished but empty.
     */
    class ReceiveTextHolder extends RecyclerView.ViewHolder {
        public TextView tvReceive;
        public View tvLoading;
        public View loadingWord;
        public TextView tvAiTip;
        public ImageView ivReceive;
        public View ivOptionsMoreRight;
        public ImageView ivLike;
        public ImageView ivDislike;
        public ImageView ivRegenerate;
        public ImageView ivShare;
        public ImageView ivCopy;
        public ImageView ivSave;
        public ImageView ivCustom;
        public ImageView ivMore;
        public TextView tvTime;
        public View llThumbStatus;
        /**
         * A span of fixed width that draws no glyphs. It only moves loadingWord next to where it
         * would be drawn. bind hands it to the receive bean while a reply is still running.
         */
        public ReplacementSpan replacementSpan;

        public ReceiveTextHolder(View view) {
            super(view);
            tvReceive = view.findViewById(R.id.tv_receive);
            tvLoading = view.findViewById(R.id.tv_loading);
            loadingWord = view.findViewById(R.id.layout_loading_word);
            tvAiTip = view.findViewById(R.id.tv_ai_tip);
            ivReceive = view.findViewById(R.id.iv_receive);
            ivOptionsMoreRight = view.findViewById(R.id.iv_options_more_right);
            llThumbStatus = view.findViewById(R.id.ll_thumb_status);
            ivMore = view.findViewById(R.id.iv_options);
            ivMore.setImageResource(R.drawable.more_horiz);
            ivLike = view.findViewById(R.id.iv_like);
            ivDislike = view.findViewById(R.id.iv_dislike);
            ivRegenerate = view.findViewById(R.id.iv_regenerate);
            ivRegenerate.setImageResource(R.drawable.refresh);
            ivShare = view.findViewById(R.id.iv_share);
            ivShare.setImageResource(R.drawable.share);
            ivCopy = view.findViewById(R.id.iv_copy);
            ivCopy.setImageResource(R.drawable.document);
            ivSave = view.findViewById(R.id.iv_save);
            ivSave.setImageResource(R.drawable.save);
            ivCustom = view.findViewById(R.id.iv_custom);
            tvTime = view.findViewById(R.id.tv_time);
            // Chooses one of two warning strings from AIGCUtil.isRedMagicProject.
            tvAiTip.setText(AIGCUtil.isRedMagicProject()
                    ? mContext.getString(R.string.ai_tip_warn_red_magic)
                    : mContext.getString(R.string.ai_tip_warn));
            // Listeners and menu visibility are set once per holder. The listeners get their
            // message at click time from the itemView tag that bind sets, not from captured data.
            setClick();
            initViewVisible();
            // The dimension is cut to an int. The span uses it both as its width and as the
            // loading view's offset.
            int size = (int) mContext.getResources().getDimension(R.dimen.mfvc_loading_small_size01);
            replacementSpan = new ReplacementSpan() {
                @Override
                public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
                    return size;
                }

                @Override
                public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
                    loadingWord.setX(x + size);
                    loadingWord.setY(y - size / 3);
                }
            };
        }

        /**
         * The custom button fires only when the tagged message has a receive bean with non-empty
         * msg and the custom menu has a listener; it then passes the bean's funcId and msg.
         */
        private void initViewVisible() {
            ivSave.setVisibility(isAddDefSaveToNotepadMenu ? View.VISIBLE : View.GONE);
            ivCopy.setVisibility(isAddDefCopyMenu ? View.VISIBLE : View.GONE);
            ivShare.setVisibility(isAddDefShareMenu ? View.VISIBLE : View.GONE);
            if (getCustomMenu() != null) {
                ivCustom.setVisibility(View.VISIBLE);
                ivCustom.setImageResource(getCustomMenu().iconRes);
                ivCustom.setOnClickListener(v -> {
                    // The tag is null until bind has run once, and then this click only logs a
                    // warning.
                    Object tag = itemView.getTag(R.id.tag_item_data);
                    if (tag instanceof AIGCMsgData) {
                        AIGCMsgData data = (AIGCMsgData) tag;
                        if (data.getReceiveMsgBean() != null) {
                            String msg = data.getReceiveMsgBean().msg;
                            if (!TextUtils.isEmpty(msg) && getCustomMenu().listener != null) {
                                getCustomMenu().listener.onActionMenuItemClick(v, data.getReceiveMsgBean().funcId, msg);
                                return;
                            }
                            Logs.w(TAG, "ivCustom Click data info error, result={}, listener={}", msg, getCustomMenu().listener != null);
                            return;
                        }
                    }
                    Logs.w(TAG, "ivCustom Click data info error, data={}", tag);
                });
            } else {
                ivCustom.setVisibility(View.GONE);
            }
        }

        /**
         * Wires every button on the reply row. Like and dislike change the bean's thumbStatus (0
         * none, 1 liked, 2 disliked), update the icons, save through the repository, and show a
         * toast.
         */
        private void setClick() {
            //点赞监听
            ivLike.setOnClickListener(v -> {
                Object tag = itemView.getTag(R.id.tag_item_data);
                if (tag instanceof AIGCMsgData) {
                    AIGCMsgData data = (AIGCMsgData) tag;
                    // Like toggles: 0 or 2 becomes 1 and 1 becomes 0. Any other value only resets
                    // the icons and saves nothing.
                    switch (data.getReceiveMsgBean().thumbStatus) {
                        case 0:
                            // 默认
                            ivDislike.setImageResource(R.drawable.thumb_down);
                            ivLike.setImageResource(R.drawable.thumb_up2);
                            data.getReceiveMsgBean().thumbStatus = 1;
                            // Saves the new thumbStatus so it survives a rebind; setThumbStatus
                            // redraws the icons from this field later.
                            repository.updataMessages(data);
                            Toast.makeText(mContext, mContext.getString(R.string.thumb_up_tip), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            // 已点赞
                            ivDislike.setImageResource(R.drawable.thumb_down);
                            ivLike.setImageResource(R.drawable.thumb_up);
                            data.getReceiveMsgBean().thumbStatus = 0;
                            repository.updataMessages(data);
                            Toast.makeText(mContext, mContext.getString(R.string.thumb_cancel_tip), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            ivDislike.setImageResource(R.drawable.thumb_down);
                            ivLike.setImageResource(R.drawable.thumb_up2);
                            data.getReceiveMsgBean().thumbStatus = 1;
                            repository.updataMessages(data);
                            Toast.makeText(mContext, mContext.getString(R.string.thumb_up_tip), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            ivDislike.setImageResource(R.drawable.thumb_down);
                            ivLike.setImageResource(R.drawable.thumb_up);
                            break;
                    }
                }
            });
            //点踩监听
            ivDislike.setOnClickListener(v -> {
                Object tag = itemView.getTag(R.id.tag_item_data);
                if (tag instanceof AIGCMsgData) {
                    AIGCMsgData data = (AIGCMsgData) tag;
                    // Dislike only clears an existing dislike itself (2 becomes 0). From 0 or 1 it
                    // hands the message to startUserguide and leaves thumbStatus as it is.
                    switch (data.getReceiveMsgBean().thumbStatus) {
                        // Same for 0 and 1: nothing changes here when requestlistener is null.
                        case 0:
                            // 默认
                            if (requestlistener != null) {
                                requestlistener.startUserguide(data);
                            }
                            break;
                        case 1:
                            // 已点赞
                            if (requestlistener != null) {
                                requestlistener.startUserguide(data);
                            }
                            break;
                        case 2:
                            // 已点踩
                            ivDislike.setImageResource(R.drawable.thumb_down);
                            ivLike.setImageResource(R.drawable.thumb_up);
                            data.getReceiveMsgBean().thumbStatus = 0;
                            repository.updataMessages(data);
                            Toast.makeText(mContext, mContext.getString(R.string.thumb_cancel_tip), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            ivDislike.setImageResource(R.drawable.thumb_down);
                            ivLike.setImageResource(R.drawable.thumb_up);
                            break;
                    }
                }
            });
            // The icons are hidden before the listener is called, so they stay hidden even when no
            // listener is set or the tag is not a message.
            ivRegenerate.setOnClickListener(v -> {
                // 重新生成消息
                hideOptionsIcon();
                Object tag = itemView.getTag(R.id.tag_item_data);
                if (requestlistener != null && (tag instanceof AIGCMsgData)) {
                    requestlistener.executTryAgain((AIGCMsgData) tag);
                }
            });
            // Share, copy and save below pass the bean's msg as it is, even when empty. Only a
            // missing tag or receive bean is logged instead.
            ivShare.setOnClickListener(v -> {
                Object tag = itemView.getTag(R.id.tag_item_data);
                if (tag instanceof AIGCMsgData) {
                    AIGCMsgData data = (AIGCMsgData) tag;
                    if (data.getReceiveMsgBean() != null) {
                        String msg = data.getReceiveMsgBean().msg;
                        AIGCUtil.shareText(mContext, msg);
                        return;
                    }
                }
                Logs.w(TAG, "ivShare Click data info error, data={}", tag);
            });
            ivCopy.setOnClickListener(v -> {
                Object tag = itemView.getTag(R.id.tag_item_data);
                if (tag instanceof AIGCMsgData) {
                    AIGCMsgData data = (AIGCMsgData) tag;
                    if (data.getReceiveMsgBean() != null) {
                        String msg = data.getReceiveMsgBean().msg;
                        AIGCUtil.copyToClipboard(mContext, msg);
                        return;
                    }
                }
                Logs.w(TAG, "ivCopy Click data info error, data={}", tag);
            });
            ivSave.setOnClickListener(v -> {
                Object tag = itemView.getTag(R.id.tag_item_data);
                if (tag instanceof AIGCMsgData) {
                    AIGCMsgData data = (AIGCMsgData) tag;
                    if (data.getReceiveMsgBean() != null) {
                        String msg = data.getReceiveMsgBean().msg;
                        AIGCUtil.textSaveToNotepad(mContext, msg);
                        return;
                    }
                }
                Logs.w(TAG, "ivSave Click data info error, data={}", tag);
            });
            // Expanding replaces the more button with the right-hand options; it does not show the
            // thumb row or regenerate button again.
            ivMore.setOnClickListener(v -> isExpandOptions(true));
            tvReceive.setOnLongClickListener(v -> {
                if ((v instanceof TextView) && requestlistener != null) {
                    requestlistener.setOnLongClickListener((TextView) v);
                }
                return false;
            });
        }

        /**
         * Passing false also hides the thumb row and regenerate button, so they only reappear when
         * setThumbVisibility runs on the next bind of the last row.
         */
        void isExpandOptions(boolean isExpan) {
            if (!isExpan) {
                llThumbStatus.setVisibility(View.GONE);
                ivRegenerate.setVisibility(View.GONE);
            }
            ivOptionsMoreRight.setVisibility(isExpan ? View.VISIBLE : View.GONE);
            ivMore.setVisibility(isExpan ? View.GONE : View.VISIBLE);
        }

        /**
         * Hides every option control, including the more button, so a running or regenerating
         * reply shows no actions.
         */
        void hideOptionsIcon() {
            llThumbStatus.setVisibility(View.GONE);
            ivRegenerate.setVisibility(View.GONE);
            ivOptionsMoreRight.setVisibility(View.GONE);
            ivMore.setVisibility(View.GONE);
        }

        /**
         * msg and isExecut choose the row state. Empty and running shows only the loading view.
         * Text and running shows the text plus loadingWord. Text and done shows the text and AI
         * tip. Empty and done shows an empty text view.
         */
        public void bind(AIGCMsgData data, boolean isLast, int position) {
            Logs.d(TAG, "ReceiveTextHolder bind data={}", data);
            // The tag must be set first because every click handler on this recycled holder reads
            // the current message from it.
            itemView.setTag(R.id.tag_item_data, data);
            setThumbVisibility(data, position);
            if (!TextUtils.isEmpty(data.getReceiveMsgBean().msg) && !data.getReceiveMsgBean().isExecut) {
                tvAiTip.setVisibility(View.VISIBLE);
            } else {
                tvAiTip.setVisibility(View.GONE);
            }
            // This check and the AI tip one above cover opposite cases, so the tip never shows
            // alongside the loading view.
            if (TextUtils.isEmpty(data.getReceiveMsgBean().msg) && data.getReceiveMsgBean().isExecut) {
                tvLoading.setVisibility(View.VISIBLE);
                tvReceive.setVisibility(View.GONE);
            } else {
                tvLoading.setVisibility(View.GONE);
                tvReceive.setVisibility(View.VISIBLE);
            }
            // Set for every bind and cleared again below once the reply is no longer running.
            data.getReceiveMsgBean().replacementSpan = replacementSpan;
            if (!TextUtils.isEmpty(data.getReceiveMsgBean().msg) && data.getReceiveMsgBean().isExecut) {
                loadingWord.setVisibility(View.VISIBLE);
            } else {
                loadingWord.setVisibility(View.GONE);
            }
            tvReceive.setText(data.getReceiveMsgBean().msg);
            // While running, the bean keeps this TextView and its current line count. When it
            // finishes, both references are cleared so the bean does not hold a view that may be
            // recycled.
            if (data.getReceiveMsgBean().isExecut) {
                hideOptionsIcon();
                data.getReceiveMsgBean().contenView = this.tvReceive;
                data.getReceiveMsgBean().lineCount = tvReceive.getLineCount();
            } else {
                // viewNotChangeIndex is used once: a match expands this row and resets the index
                // to -1, so later binds fall back to the isLast rule.
                isExpandOptions(isLast || (position == viewNotChangeIndex));
                if (position == viewNotChangeIndex) {
                    viewNotChangeIndex = -1;
                }
                data.getReceiveMsgBean().replacementSpan = null;
                data.getReceiveMsgBean().contenView = null;
            }
        }

        /**
         * Only the final row of the whole list shows the thumb row and regenerate button, drawn
         * from the stored thumbStatus; every other row hides them, whatever its type.
         */
        private void setThumbVisibility(AIGCMsgData data, int position) {
            if ((mDatas.size() - 1) != position) {
                llThumbStatus.setVisibility(View.GONE);
                ivRegenerate.setVisibility(View.GONE);
            } else {
                setThumbStatus(data.getReceiveMsgBean().thumbStatus);
                llThumbStatus.setVisibility(View.VISIBLE);
                ivRegenerate.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Maps thumbStatus to icons: 1 fills the like icon, 2 fills the dislike icon, and 0 or any
         * other value shows both outlines.
         */
        private void setThumbStatus(int status) {
            switch (status) {
                case 0: // 默认
                    ivDislike.setImageResource(R.drawable.thumb_down);
                    ivLike.setImageResource(R.drawable.thumb_up);
                    break;
                case 1: // 已点赞
                    ivDislike.setImageResource(R.drawable.thumb_down);
                    ivLike.setImageResource(R.drawable.thumb_up2);
                    break;
                case 2: // 已点踩
                    ivDislike.setImageResource(R.drawable.thumb_down2);
                    ivLike.setImageResource(R.drawable.thumb_up);
                    break;
                default:
                    ivDislike.setImageResource(R.drawable.thumb_down);
                    ivLike.setImageResource(R.drawable.thumb_up);
                    break;
            }
        }
    }

    /**
     * Shows received text with no option buttons; its long press behaves like the other text rows.
     */
    class ReceiveTextNoOptionsHolder extends RecyclerView.ViewHolder {
        public TextView tvReceive;
        public ImageView ivReceive;
        public TextView tvTime;

        public ReceiveTextNoOptionsHolder(View view) {
            super(view);
            tvReceive = view.findViewById(R.id.tv_receive);
            ivReceive = view.findViewById(R.id.iv_receive);
            tvTime = view.findViewById(R.id.tv_time);
            tvReceive.setOnLongClickListener(v -> {
                if ((v instanceof TextView) && requestlistener != null) {
                    requestlistener.setOnLongClickListener((TextView) v);
                }
                return false;
            });
        }
    }

    /**
     * The button calls startPayActivity when a listener is set; the tip text is filled in by
     * onBindViewHolder.
     */
    class PayHolder extends RecyclerView.ViewHolder {
        public TextView tvTime;
        public ImageView ivReceive;
        public TextView tvPayTip;
        public View btPay;

        public PayHolder(View view) {
            super(view);
            tvTime = view.findViewById(R.id.tv_time);
            ivReceive = view.findViewById(R.id.iv_receive);
            tvPayTip = view.findViewById(R.id.tv_pay_tip);
            btPay = view.findViewById(R.id.bt_pay);
            btPay.setOnClickListener(v -> {
                Logs.i(TAG, "PayHolder start pay");
                if (requestlistener != null) {
                    requestlistener.startPayActivity();
                }
            });
        }
    }

    /**
     * Fields named tvPayTip and btPay hold the login tip and login button here; the button calls
     * startUserLoginActivity, and the row binds only its time label.
     */
    class LoginHolder extends RecyclerView.ViewHolder {
        public TextView tvTime;
        public ImageView ivReceive;
        public TextView tvPayTip;
        public View btPay;

        public LoginHolder(View view) {
            super(view);
            tvTime = view.findViewById(R.id.tv_time);
            ivReceive = view.findViewById(R.id.iv_receive);
            tvPayTip = view.findViewById(R.id.tv_login_tip);
            btPay = view.findViewById(R.id.bt_login);
            btPay.setOnClickListener(v -> {
                Logs.i(TAG, "LoginHolder start login");
                if (requestlistener != null) {
                    requestlistener.startUserLoginActivity();
                }
            });
        }
    }

    /**
     * Lets the user pick one option from a spinner filled from the message's select bean; the
     * confirm button sends the chosen item to the listener.
     */
    class SelectOptionsHolder extends RecyclerView.ViewHolder {
        public TextView tvTime;
        public ImageView ivReceive;
        public TextView tvSelectOptionsTip;
        public Spinner spSelectOptions;
        public View btSure;
        public AIGCModuleSpinnerAdapter<AIGCItemOptionsDataBean> spinnerAdapter;

        public SelectOptionsHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivReceive = itemView.findViewById(R.id.iv_receive);
            tvSelectOptionsTip = itemView.findViewById(R.id.tv_select_options_tip);
            spSelectOptions = itemView.findViewById(R.id.sp_select_options);
            btSure = itemView.findViewById(R.id.bt_sure);
            btSure.setOnClickListener(v -> {
                Object tag = itemView.getTag(R.id.tag_item_data);
                Logs.i(TAG, "SelectOptionsHolder sure requestlistener={}, tag={}", requestlistener, tag);
                // 确认监听事件
                if (requestlistener != null && (tag instanceof AIGCMsgData)) {
                    AIGCMsgData data = (AIGCMsgData) tag;
                    // Passes the select bean and its getSelectText value with isThumbUp false; if
                    // the tagged message has no select bean, this line throws.
                    requestlistener.executEditModule(data, data.getSelectItemBean(), data.getSelectItemBean().getSelectText(), false);
                }
            });
            // Each holder gets its own spinner adapter, which bind clears and refills for every
            // message it shows.
            spinnerAdapter = new AIGCModuleSpinnerAdapter<>(mContext, R.layout.spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.aigc_simple_spinner_dropdown_item);
            // 设置适配器查看下拉列表
            spSelectOptions.setAdapter(spinnerAdapter);
            // Each selection is stored twice: in the message bean, saved through the repository,
            // and in the global "SP_LANGUAGE_POSITION" setting that later selectors fall back to.
            spSelectOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object tag = itemView.getTag(R.id.tag_item_data);
                    Logs.i(TAG, "SelectOptionsHolder onItemSelected  position={}, tag={}", position, tag);
                    if (tag instanceof AIGCMsgData) {
                        AIGCMsgData data = (AIGCMsgData) tag;
                        data.getSelectItemBean().setMoreSelectPosition(position);
                        // 保存用户选择项
                        repository.updataMessages(data);
                        GlobalSettingsUtil.writeInt(mContext, "SP_LANGUAGE_POSITION", position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Returns early without setting the tag when there is no select bean, so a recycled holder
         * then keeps the earlier message's tag and options.
         */
        void bind(AIGCMsgData data) {
            if (data == null || data.getSelectItemBean() == null) return;
            itemView.setTag(R.id.tag_item_data, data);
            spinnerAdapter.clear();
            spinnerAdapter.addAll(data.getSelectItemBean().getItemOptionsDataBeanList());
            tvSelectOptionsTip.setText(mContext.getString(data.getSelectItemBean().getTipString()));
            int selectPosition;
            int intGlobalSetting = GlobalSettingsUtil.readInt(mContext, "SP_LANGUAGE_POSITION", -1);
            Logs.i(TAG, "SelectOptionsHolder bind intGlobalSetting={}, selectPosition={}"
                    , intGlobalSetting, data.getSelectItemBean().getMoreSelectPosition());
            // Selection order: the bean's own position if it is 0 or more; otherwise the global
            // setting if it is 0 or more; otherwise index 1 when the system language is Chinese,
            // else 0. Example: bean -1, setting -1, Chinese system gives 1.
            if (data.getSelectItemBean().getMoreSelectPosition() >= 0) {
                spSelectOptions.setSelection(data.getSelectItemBean().getMoreSelectPosition());
            } else if (intGlobalSetting < 0) {
                if (AIGCUtil.systemLanguageIsChinese()) {
                    spSelectOptions.setSelection(1);
                } else {
                    spSelectOptions.setSelection(0);
                }
            } else {
                spSelectOptions.setSelection(intGlobalSetting);
            }
            // The chosen position goes back into both the global setting and the bean, so later
            // binds of this message use the bean's value. The bean is only changed in memory here;
            // the repository is not called.
            selectPosition = spSelectOptions.getSelectedItemPosition();
            Logs.i(TAG, "SelectOptionsHolder bind selectPosition={}", selectPosition);
            // 保存用户选择项
            GlobalSettingsUtil.writeInt(mContext, "SP_LANGUAGE_POSITION", selectPosition);
            data.getSelectItemBean().setMoreSelectPosition(selectPosition);
        }
    }

    /**
     * Shows up to two grids, edit and creation, each with its own AIGCGridViewAdapter. Both get
     * the adapter's grid listener once, when the holder is built.
     */
    class BusinessHolder extends RecyclerView.ViewHolder {
        public GridView gridViewEdit;
        public TextView tvBusinessEditName;
        public GridView gridViewCreation;
        public TextView tvBusinessCreationName;
        public TextView tvTime;
        public LinearLayout tvBusinessEditLayout;
        public LinearLayout tvBusinessCreationLayout;
        private final AIGCGridViewAdapter adapterEdit;
        private final AIGCGridViewAdapter adapterCreation;

        public BusinessHolder(View view) {
            super(view);
            gridViewEdit = view.findViewById(R.id.gridView_edit);
            tvBusinessEditName = view.findViewById(R.id.tv_business_edit_name);
            gridViewCreation = view.findViewById(R.id.gridView_creation);
            tvBusinessCreationName = view.findViewById(R.id.tv_business_creation_name);
            tvTime = view.findViewById(R.id.tv_time);
            tvBusinessEditLayout = view.findViewById(R.id.tv_business_edit_layout);
            tvBusinessCreationLayout = view.findViewById(R.id.tv_business_creation_layout);
            adapterEdit = new AIGCGridViewAdapter(mContext);
            gridViewEdit.setAdapter(adapterEdit);
            adapterEdit.setListener(gridViewListener);
            adapterCreation = new AIGCGridViewAdapter(mContext);
            gridViewCreation.setAdapter(adapterCreation);
            adapterCreation.setListener(gridViewListener);
        }

        /**
         * msg may name both groups at once. A section is shown only if its group is found for
         * mFeature. Both sections are hidden before this message is applied.
         */
        void bind(String msg) {
            AIGCGroupDataBean aigcGroupDataBean;
            Logs.i(TAG, "BusinessHolder bind msg={}", msg);
            tvBusinessEditLayout.setVisibility(View.GONE);
            tvBusinessCreationLayout.setVisibility(View.GONE);
            if (msg != null && msg.contains("AI_EDIT")) {
                // The group is looked up by id and the current mFeature on each bind; a null
                // result keeps that section hidden.
                aigcGroupDataBean = Constant.getAIGCGroupById(mContext, "AI_EDIT", mFeature);
                if (aigcGroupDataBean != null) {
                    tvBusinessEditLayout.setVisibility(View.VISIBLE);
                    tvBusinessEditName.setText(aigcGroupDataBean.getBusinessName());
                    adapterEdit.addData(aigcGroupDataBean.getItemDataList());
                }
            }
            if (msg != null && msg.contains("AI_CREATION")) {
                aigcGroupDataBean = Constant.getAIGCGroupById(mContext, "AI_CREATION", mFeature);
                if (aigcGroupDataBean != null) {
                    tvBusinessCreationLayout.setVisibility(View.VISIBLE);
                    tvBusinessCreationName.setText(aigcGroupDataBean.getBusinessName());
                    adapterCreation.addData(aigcGroupDataBean.getItemDataList());
                }
            }
        }
    }

    /**
     * Callbacks for the list's user actions. Every call site checks requestlistener for null, so
     * actions are silently dropped until setRequestlistener is called.
     */
    public interface Requestlistener {
        /**
         * @param data        发送内容
         * @param variantKeys 选择器选中模块
         * @param value       选择器选中模块对应的值
         * @param isThumbUp   是否是点赞功能
         */
        void executEditModule(AIGCMsgData data, AIGCItemDataBean variantKeys, String value, boolean isThumbUp);

        /**
         * 拉起用户指南
         *
         * @param data 响应内容对象
         */
        void startUserguide(AIGCMsgData data);

        /**
         * Called when the regenerate button is pressed, after that row's option icons have been
         * hidden, with the message from the row's tag.
         */
        void executTryAgain(AIGCMsgData data);

        /**
         * Called on a long press of a text row's message view, with the pressed TextView; the
         * event is not consumed.
         */
        void setOnLongClickListener(TextView textView);

        /**
         * 开始支付界面
         */
        void startPayActivity();

        /**
         * 开始登录界面
         */
        void startUserLoginActivity();
    }
}
