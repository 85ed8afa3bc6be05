/*
 * Feeds group headings and their rows of note items to an expandable list. Data comes in only
 * through updateData, which copies both lists and asks the widget to redraw. The widget then calls
 * getGroupView and getChildView; these reuse inflated rows through holder objects kept in each
 * view's tag, and child rows are filled by bind. bind works out each row's title text, checklist
 * styling, category icon, attribute icons and modified-time label from one ChildItemInfo.
 * mContentsData is a scratch list that bind refills and clearContentDataList empties.
 */
package cn.dradaria.notepad.cloud.recyclebin;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class ExpandInfoAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ExpandInfoAdapter";
    /**
     * mGroupList and mItemList run in parallel: entry i of mItemList holds the rows of group i.
     * getChildrenCount and getChildView rely on there being one row list per group.
     */
    private ArrayList<String> mGroupList = null;
    private ArrayList<ArrayList<ChildItemInfo>> mItemList = null;
    private Context mContext = null;
    private LinkedList<ContentsData.CONTENTS_DATA> mContentsData = null;
    private SimpleDateFormat mDateFormat;
    /**
     * Markers looked for, by substring match, in an item's resource string to decide whether the
     * image and record icons are shown.
     */
    private static final String KEY_IMAGE = "image>";
    private static final String KEY_RECORD = "record>";

    public ExpandInfoAdapter(Context context) {
        this.mGroupList = new ArrayList<>();
        this.mItemList = new ArrayList<>();
        this.mContentsData = new LinkedList<ContentsData.CONTENTS_DATA>();
        this.mContext = context;
        // The date pattern is read from a string resource, and the formatter uses the default
        // locale.
        String sFormat = context.getResources().getString(R.string.sync_notepad_format_data_string);
        mDateFormat = new SimpleDateFormat(sFormat);
    }

    /**
     * Copies the outer list and each inner list, so later changes to the caller's lists do not
     * reach the adapter until the next call. The ChildItemInfo objects themselves are shared, not
     * copied.
     */
    public void updateData(ArrayList<String> groupList, ArrayList<ArrayList<ChildItemInfo>> itemList) {
        mGroupList = new ArrayList<String>(groupList);
        mItemList = new ArrayList<ArrayList<ChildItemInfo>>();
        for (ArrayList<ChildItemInfo> childList : itemList) {
            mItemList.add(new ArrayList<ChildItemInfo>(childList));
        }
        notifyDataSetChanged();
    }

    /**
     * Adds up the row counts of all groups. For example, groups holding 2 and 3 rows give 5.
     */
    public int getTotalItemCount() {
        int count = 0;
        for (int i = 0; i < mItemList.size(); i++) {
            count += mItemList.get(i).size();
        }
        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing when a position lies past the current data, for example
        // group 3 when only groups 0 to 2 exist.
        if (groupPosition < mItemList.size() && childPosition < mItemList.get(groupPosition).size()) {
            return mItemList.get(groupPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The ids repeat across groups, since the first row of every group is 0. hasStableIds
        // returns false, so these ids carry no identity across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChlidViewHolder holder = null;
        // A row is inflated only when the widget has no view to recycle. Its holder is stored in
        // the tag so that recycled views skip the findViewById lookups.
        if (convertView == null) {
            convertView = RelativeLayout.inflate(mContext, R.layout.recycle_list_item, null);
            holder = new ChlidViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChlidViewHolder) convertView.getTag();
        }
        // The flag is true only for the last row of a group that is not the final group. With 3
        // groups, the last row of group 1 gets true and the last row of group 2 gets false.
        bind(mItemList.get(groupPosition).get(childPosition), isLastChild && groupPosition != mGroupList.size() - 1, holder, groupPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards against an empty group list before indexing mItemList at groupPosition.
        if (getGroupCount() == 0) {
            return 0;
        } else {
            return mItemList.get(groupPosition).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = RelativeLayout.inflate(mContext, R.layout.expandlistview_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Logs.i(TAG, ">>>>>>>>mGroupList={}",mGroupList);
        holder.bind(groupPosition, mGroupList.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group title view found when the group layout is inflated.
     */
    static final class GroupViewHolder {
        private TextView groupTitleView;

        GroupViewHolder(View view) {
            this.groupTitleView = (TextView) view.findViewById(R.id.group_title);
        }

        void bind(int groupPosition, String title) {
            groupTitleView.setText(title);
        }
    }

    /**
     * Holds every child row view, looked up once at inflation, so that bind only sets values on
     * them.
     */
    static final class ChlidViewHolder {
        TextView titleView;
        LinearLayout titleLayout;
        ImageView checklist;
        TextView title;
        ImageView topImage;
        ImageView classifyImage;
        ImageView remind;
        ImageView image;
        ImageView record;
        ImageView isCheckList;
        RelativeLayout attributeLayout;
        TextView time;
        CheckBox checkBox;
        RelativeLayout layout;

        ChlidViewHolder(View view) {
            this.titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
            this.checklist = (ImageView) view.findViewById(R.id.notepad_checklist);
            this.title = (TextView) view.findViewById(R.id.notepad_title);
            this.topImage = (ImageView) view.findViewById(R.id.notepad_top_image);
            this.classifyImage = (ImageView) view.findViewById(R.id.notepad_classify_image);
            this.record = (ImageView) view.findViewById(R.id.notepad_record);
            this.remind = (ImageView) view.findViewById(R.id.notepad_remind);
            this.image = (ImageView) view.findViewById(R.id.notepad_image);
            this.isCheckList = (ImageView) view.findViewById(R.id.notepad_isCheckList);
            this.time = (TextView) view.findViewById(R.id.notepad_time);
            this.checkBox = (CheckBox) view.findViewById(R.id.notepad_checkbox);
            this.layout = (RelativeLayout) view.findViewById(R.id.list_item_card_layout);
            this.attributeLayout = (RelativeLayout) view.findViewById(R.id.notepad_attribute);
        }

        void bind(ChildItemInfo item, boolean isLastChild) {
            titleView.setText(item.getTitle());
        }
    }

    void bind(ChildItemInfo item, boolean isLastChild, ChlidViewHolder holder,int group) {
        String title = item.getTitle();
        int classify = item.getClassify();
        boolean hasAttribute = false;
        if (classify == NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY) {
            if (TextUtils.isEmpty(title)) {
                NotesData contentsData = new NotesData(mContext);
                mContentsData.clear();
                mContentsData.addAll(contentsData.getContentsData(item.getResource(), item.getContent()));
                Logs.i(TAG, " --- bind --- mContentsData.size = {} ", mContentsData.size());
                if (mContentsData.size() == 1) {
                    holder.title.setText(mContentsData.get(0).content);
                } else {
                    holder.title.setText(mContext.getResources().getString(R.string.todo_no_title));
                }
            } else {
                holder.title.setText(title);
            }
        } else if (title.isEmpty()) {
            // An empty title shows no text; the classify icon, attributes and time below are still
            // bound.
            holder.title.setText(title);
        } else {
            // The first character selects the checklist styling: '0' gives the unchecked style,
            // '1' gives the checked strike-through style, and '2' gives the plain style.
            switch (title.charAt(0)) {
                case '0':
                    showChecklist("0", holder);
                    break;
                case '1':
                    showChecklist("1", holder);
                    break;
                case '2':
                    showChecklist(null, holder);
                    break;
            }
            if (TextUtils.isEmpty(title))
                return;
            Logs.d(TAG, ">>>>>>>>childtitle={}", title);
            char indicator = title.charAt(0);
            // The marker character is stripped only when it is '0', '1' or '2', and the separator
            // sequence becomes a space. For example, "1Buy milk@#&%-%&#@eggs" shows as "Buy milk
            // eggs".
            if (indicator != '0' && indicator != '1' && indicator != '2') {
                holder.title.setText(title.replaceAll("@#&%-%&#@", " "));
            } else {
                holder.title.setText(title.substring(1).replaceAll("@#&%-%&#@", " "));
            }

            // When the raw title contains one of these localized tip strings, the text set above
            // is replaced by the matching help or label title. The checks run in order and the
            // first match wins.
            if (title.contains(mContext.getString(R.string.notepad_tip_2))) {
                holder.title.setText(mContext.getString(R.string.notepad_help_title_2));
            } else if (title.contains(mContext.getString(R.string.notepad_tip_3))) {
                holder.title.setText(mContext.getString(R.string.notepad_help_title_3));
            } else if (title.contains(mContext.getString(R.string.notepad_tip_5))) {
                holder.title.setText(mContext.getString(R.string.notepad_help_title_5));
            } else if (title.contains(mContext.getString(R.string.notepad_tip_6))) {
                holder.title.setText(mContext.getString(R.string.notepad_help_title_6));
            } else if (title.contains(mContext.getString(R.string.notepad_label_tip_work))) {
                holder.title.setText(mContext.getString(R.string.notepad_label_work));
            } else if (title.contains(mContext.getString(R.string.notepad_label_tip_life))) {
                holder.title.setText(mContext.getString(R.string.notepad_label_life));
            } else if (title.contains(mContext.getString(R.string.notepad_label_tip_unclassified))) {
                holder.title.setText(mContext.getString(R.string.notepad_label_unclassified));
            }
        }

        // Categories 2, 3 and 4 map to the work, life and temp icons; any other value hides the
        // icon. The category is also stored as the icon's tag.
        if (classify == 2) {
            holder.classifyImage.setVisibility(View.VISIBLE);
            holder.classifyImage.setImageResource(R.drawable.list_notepad_classify_work);
        } else if (classify == 3) {
            holder.classifyImage.setVisibility(View.VISIBLE);
            holder.classifyImage.setImageResource(R.drawable.list_notepad_classify_life);
        } else if (classify == 4) {
            holder.classifyImage.setVisibility(View.VISIBLE);
            holder.classifyImage.setImageResource(R.drawable.list_notepad_classify_temp);
        } else {
            holder.classifyImage.setVisibility(View.GONE);
        }
        holder.classifyImage.setTag(classify);
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) holder.titleLayout
                .getLayoutParams();
        // The title's left margin depends on whether the category icon is visible, so this must
        // run after the icon's visibility is set.
        if (holder.classifyImage.getVisibility() == View.VISIBLE) {
            titleLayoutParams.leftMargin = (int) mContext.getApplicationContext().getResources()
                    .getDimension(R.dimen.notepad_list_item_title_margin_left);
        } else {
            titleLayoutParams.leftMargin = (int) mContext.getApplicationContext().getResources()
                    .getDimension(R.dimen.notepad_list_item_margin_right);
        }
        holder.titleLayout.setLayoutParams(titleLayoutParams);

        String resource = item.getResource();
        // An empty or null resource shows neither the image icon nor the record icon. Each icon
        // that is shown marks the row as having attributes.
        if (!TextUtils.isEmpty(resource) && resource.contains(KEY_IMAGE)) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.notepad_image);
            hasAttribute = true;
        } else {
            holder.image.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(resource) && resource.contains(KEY_RECORD)) {
            holder.record.setVisibility(View.VISIBLE);
            holder.record.setImageResource(R.drawable.notepad_record);
            hasAttribute = true;
        } else {
            holder.record.setVisibility(View.GONE);
        }

        // The reminder icon shows only when the reminder flag is 1 and the reminder time is still
        // in the future; past reminders hide it.
        if (item.getRemind() == 1 && System.currentTimeMillis() < item.getRemindTime()) {
            holder.remind.setVisibility(View.VISIBLE);
            holder.remind.setImageResource(R.drawable.notepad_remind);
            hasAttribute = true;
        } else {
            holder.remind.setVisibility(View.GONE);
        }

        // Mode 1 shows the checklist icon.
        if (item.getMode() == 1) {
            holder.isCheckList.setVisibility(View.VISIBLE);
            holder.isCheckList.setImageResource(R.drawable.checked);
            hasAttribute = true;
        } else {
            holder.isCheckList.setVisibility(View.GONE);
        }

        // The attribute row is hidden when no icon was shown. Otherwise its left margin is set by
        // category-icon visibility, the same way as the title's margin.
        if (hasAttribute == false) {
            holder.attributeLayout.setVisibility(View.GONE);
        } else {
            holder.attributeLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.attributeLayout
                    .getLayoutParams();
            if (holder.classifyImage.getVisibility() == View.VISIBLE) {
                layoutParams.leftMargin = (int) mContext.getApplicationContext().getResources()
                        .getDimension(R.dimen.notepad_list_item_second_margin_left);
            } else {
                layoutParams.leftMargin = (int) mContext.getApplicationContext().getResources()
                        .getDimension(R.dimen.notepad_list_item_margin_right);
            }
            holder.attributeLayout.setLayoutParams(layoutParams);
        }
        // Times from today are shown by Util.getTimeStr; other days are shown by DateUtils with an
        // abbreviated month.
        long time = item.getModifyDate();
        String today = mDateFormat.format(new Date(time));
        if (Util.isToday(time)) {
            today = Util.getTimeStr(mContext, time);
        } else {
            today = DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_ABBREV_MONTH);
        }
        holder.time.setText(today);
    }

    /**
     * The checklist image view is hidden in every branch, so only the title styling shows. "0"
     * gives normal text, any other non-null value gives strike-through text in the thru color, and
     * null gives normal text.
     */
    private void showChecklist(String ischeck, ChlidViewHolder holder) {
        if (ischeck != null) {
            holder.checklist.setVisibility(View.GONE);
            if (ischeck.equals("0")) {
                holder.checklist.setImageResource(R.drawable.notepad_list_unchecked);
                // setFlags replaces all paint flags, which also drops anti-aliasing; that is why
                // it is set again right after.
                holder.title.getPaint().setFlags(0);
                holder.title.getPaint().setAntiAlias(true);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.notepad_editor_text_color));
            } else {
                holder.checklist.setImageResource(R.drawable.notepad_list_checked);
                holder.title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.title.getPaint().setAntiAlias(true);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.notepad_editor_text_thru_color));
            }

        } else {
            holder.checklist.setVisibility(View.GONE);
            holder.title.getPaint().setFlags(0);
            holder.title.getPaint().setAntiAlias(true);
            holder.title.setTextColor(mContext.getResources().getColor(R.color.notepad_editor_text_color));
        }
    }

    /**
     * Empties the scratch list; bind also clears it before each refill.
     */
    public void clearContentDataList() {
        mContentsData.clear();
    }
}
