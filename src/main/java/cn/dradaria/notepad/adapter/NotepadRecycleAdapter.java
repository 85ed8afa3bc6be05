/*
 * Turns each row of a notes cursor into a list item. onBindViewHolder reads the row into a note
 * record through NotesData, then fills in the title and preview, the first image, the attribute
 * icons, the label chip, the time and the selection checkbox. State set from outside changes how
 * every later bind draws its row: action mode, search mode with its query text and span map, the
 * current label id and the long-clicked position. The setters do not refresh the list, so callers
 * set this state and then notify. Selection is kept as a set of adapter positions, and getNoteId
 * maps a position back to a note id through the cursor. Clicks and long clicks go to a single
 * OnItemClickListener, which the label lookups also call to ask for a label reload.
 */
package cn.dradaria.notepad.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.SharedPreferencesUtil;
import cn.dradaria.notepad.utils.TableEntry;
import cn.dradaria.notepad.utils.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.talletia.mifavor.utils.ClickScaleAnimHelperListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * CursorAdapter for Notepad.
 */
public class NotepadRecycleAdapter extends CursorAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "NotepadRecycleAdapter";
    private Context mContext;
    private NotesData mNotesData;
    private DisplayImageOptions mDisplayImageOptions;
    private boolean mIsActionMode;
    private boolean mIsSearchMode;
    private boolean mIsRevertMode;
    private String mQueryText;
    /**
     * Maps a note id to prebuilt body text for search; showTitle reads it whenever search mode is
     * on with a non-empty query, so it must be set before such a bind.
     */
    private Map<Integer, SpannableStringBuilder> mQuerySpannableMap;
    /**
     * Id of the label the list is showing; the value -1001 makes each bind prefer the label name
     * stored for that note in tableEntryList.
     */
    private int mCurLabelId = 0;
    /**
     * The label list passed to the constructor; both label lookups scan it in order and take the
     * first entry whose id matches.
     */
    private ArrayList<NotesLabelData> mlabelData;
    /**
     * Note id to table entry, read from shared preferences under "sp_label_name" here and again in
     * setCurLabelId; it can be null, which the bind checks before use.
     */
    private Map<Integer, TableEntry> tableEntryList;
    private ContentsData mContentsData;
    /**
     * Position of the row that was long-clicked; while it is zero or more, every bind plays the
     * staggered item animation, and -1 means none.
     */
    private int mLongClickItem = -1;
    private OnItemClickListener listener;
    /**
     * Selected rows stored as adapter positions, not note ids, so callers map them to notes
     * through getNoteId.
     */
    private HashSet<Integer> mSelected;

    public NotepadRecycleAdapter(Context context, Cursor c, String[] from, int[] to, DisplayImageOptions displayImageOptions,
                                 ArrayList<NotesLabelData> labelData) {
        super(context, c, 1);
        mContext = context;
        mNotesData = new NotesData(mContext);
        mSelected = new HashSet<Integer>();
        mContentsData = new ContentsData(mContext);
        mDisplayImageOptions = displayImageOptions;
        mlabelData = labelData;
        // Loaded once at construction; setCurLabelId reloads it so later label renames are picked
        // up.
        tableEntryList = SharedPreferencesUtil.readObject(mContext, "sp_label_name");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout and every holder is a
        // NotepadRecycleHolder.
        return new NotepadRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notepad_list_item_zte, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, final int i) {
        if (viewHolder instanceof NotepadRecycleHolder) {
            NotepadRecycleHolder holder = (NotepadRecycleHolder) viewHolder;
            // The bound position and the checkbox are stored as view tags, so code that holds only
            // the item view can reach both.
            holder.itemView.setTag(R.id.tag_position, i);
            holder.itemView.setTag(R.id.tag_check_box,holder.mCheckBox);
            if (cursor != null) {
                NotesData.NOTES_DATA notesData = mNotesData.getNoteDataByCursor(cursor, false);
                // A row that cannot be read returns here and leaves whatever the recycled holder
                // showed before.
                if (notesData == null) {
                    return;
                }
                // get the title and show it
                try {
                    // Errors while building the title are caught and printed, so the icons, label
                    // and time below are still bound.
                    showTitle(notesData, holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // whether have images
                if (notesData.isImage && notesData.mImageList.size() > 0) {
                    holder.mAttrImage.setVisibility(View.VISIBLE);
                    holder.mImgFrameLayout.setVisibility(View.VISIBLE);
                    String uri = ImageDownloader.Scheme.FILE.wrap(mContentsData.mAppFilesImageDir + File.separator + notesData.mImageList.get(0));
                    ImageLoader.getInstance().displayImage(uri, new ImageViewAware(holder.mAttrImage),
                            mDisplayImageOptions, new ImageSize(150, 150), null, null);
                    if (notesData.mImageList.size() > 1) {
                        holder.mImgCount.setVisibility(View.VISIBLE);
                        holder.mImgCount.setText(notesData.mImageList.size() + "");
                    } else {
                        holder.mImgCount.setVisibility(View.GONE);
                    }
                } else {
                    holder.mImgFrameLayout.setVisibility(View.GONE);
                }

                // whether have record
                if (notesData.isRecord) {
                    holder.mAttrRecord.setVisibility(View.VISIBLE);
                } else {
                    holder.mAttrRecord.setVisibility(View.GONE);
                }

                // whether have remind
                if (notesData.isRemind && System.currentTimeMillis() < notesData.remindTime) {
                    holder.mAttrRemind.setVisibility(View.VISIBLE);
                } else {
                    holder.mAttrRemind.setVisibility(View.GONE);
                }

                // whether on top
                if (notesData.isTop) {
                    holder.mAttrTop.setVisibility(View.VISIBLE);
                } else {
                    holder.mAttrTop.setVisibility(View.GONE);
                }

                // whether is checklist mode
                if (notesData.mode == 1) {
                    holder.mAttrChecked.setVisibility(View.VISIBLE);
                } else {
                    holder.mAttrChecked.setVisibility(View.GONE);
                }

                // show label
                String labelTitleById = getLabelTitleById(notesData.labelId);
                int labelColor = getLabelColorById(notesData.labelId);

                // In the -1001 view, a stored name equal to one of the three default tip strings
                // is swapped for its display string, any other non-empty name is shown as is, and
                // an empty name keeps the looked-up title; the chip colour always comes from
                // labelColor, with the grey constant as the last argument.
                if (mCurLabelId == -1001) {
                    if(tableEntryList!=null&&tableEntryList.containsKey(notesData.id)){
                        String labelNameDefault = tableEntryList.get(notesData.id).getTitle();
                        if (mContext.getString(R.string.notepad_label_tip_unclassified).equals(labelNameDefault)) {
                            labelTitleById = mContext.getString(R.string.notepad_label_unclassified);
                        } else if (mContext.getString(R.string.notepad_label_tip_life).equals(labelNameDefault)) {
                            labelTitleById = mContext.getString(R.string.notepad_label_life);
                        } else if (mContext.getString(R.string.notepad_label_tip_work).equals(labelNameDefault)) {
                            labelTitleById = mContext.getString(R.string.notepad_label_work);
                        }else{
                            if(!TextUtils.isEmpty(labelNameDefault)){
                                labelTitleById = labelNameDefault;
                            }
                        }
                        holder.mAttrlabel.setText(labelTitleById);
                        holder.lableIcon.setBackground(Util.getGradientDrawableByColor(labelTitleById, labelColor, Color.parseColor("#FFABABAB")));
                    }else{
                        holder.mAttrlabel.setText(labelTitleById);
                        holder.lableIcon.setBackground(Util.getGradientDrawableByColor(labelTitleById, labelColor, Color.parseColor("#FFABABAB")));
                    }
                }else {
                    holder.mAttrlabel.setText(labelTitleById);
                    holder.lableIcon.setBackground(Util.getGradientDrawableByColor(labelTitleById, labelColor, Color.parseColor("#FFABABAB")));
                }

                String dateStr = Util.getDateStr(holder.itemView.getContext(), notesData.modifiedDate);
                // When the date text equals the "today" string it is replaced by the time of day,
                // so today's notes show a time and older notes show a date.
                if (dateStr.equals(holder.itemView.getContext().getResources().getString(R.string.notepad_today))) {
                    dateStr = Util.getTimeStr(holder.itemView.getContext(), notesData.modifiedDate);
                }
                holder.mAttrTime.setText(dateStr);

                // The check state is taken from mSelected on every bind, so a recycled view never
                // keeps the check from its previous row.
                holder.mCheckBox.setChecked(mSelected.contains(i));
                // The show and hide animations play only when the visibility actually changes; a
                // checkbox already in the target state is left alone, so rebinds do not replay
                // them.
                if (mIsActionMode) {
                    if (holder.mCheckBox.getVisibility() == View.GONE) {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                        Animation reverse = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                        holder.mCheckBox.startAnimation(reverse);
                    }
                } else {
                    if (holder.mCheckBox.getVisibility() == View.VISIBLE) {
                        Animation reverse = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_hide_animation);
                        holder.mCheckBox.startAnimation(reverse);
                        holder.mCheckBox.setVisibility(View.GONE);
                    }
                }

                // The note id is stored as a one-element int array tag on the time view.
                holder.mAttrTime.setTag(new int[]{notesData.id});

                if (mLongClickItem >= 0) {
                    // The delay grows with the distance from the long-clicked row, at about 17.4
                    // ms per row: a row 3 away gets 3*68/3.9 = 52.3, cast to 52 ms, and its
                    // checkbox animation starts 100 ms after that.
                    long animDelay = (long) (Math.abs(i - mLongClickItem) * 68L / 3.9);
                    AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.anim.list_item_long_click_animation);
                    anim.setStartDelay(animDelay);
                    anim.setTarget(holder.mListItemLayout);
                    anim.start();
                    Animation checkboxAnim = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                    checkboxAnim.setStartOffset(animDelay + 100);
                    holder.mCheckBox.startAnimation(checkboxAnim);
                }
            }
        }
    }

    /**
     * Caches the item's child views and forwards clicks and long clicks on the whole item to the
     * adapter's listener.
     */
    private class NotepadRecycleHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView mMainTitle;
        TextView mSecondTitle;
        TextView mImgCount;
        ImageView mAttrRecord;
        ImageView mAttrRemind;
        ImageView mAttrTop;
        ImageView mAttrChecked;
        TextView mAttrlabel;
        TextView mAttrTime;
        CheckBox mCheckBox;
        ImageView mAttrImage;
        View mImgFrameLayout;
        LinearLayout mAttrLinearLayout;
        LinearLayout mListItemLayout;
        private final View lableIcon;

        public NotepadRecycleHolder(View view) {
            super(view);
            mMainTitle = view.findViewById(R.id.notepad_title);
            mSecondTitle = view.findViewById(R.id.notepad_content);
            mImgCount = view.findViewById(R.id.image_count);
            mAttrRecord = view.findViewById(R.id.notepad_record);
            mAttrRemind = view.findViewById(R.id.notepad_remind);
            mAttrTop = view.findViewById(R.id.notepad_top);
            mAttrChecked = view.findViewById(R.id.notepad_isCheckList);
            mAttrlabel = view.findViewById(R.id.notepad_label);
            mAttrTime = view.findViewById(R.id.notepad_time);
            mCheckBox = view.findViewById(R.id.notepad_checkbox);
            mAttrImage = view.findViewById(R.id.notepad_image_list);
            mImgFrameLayout = view.findViewById(R.id.notepad_img_layout);
            mAttrLinearLayout = view.findViewById(R.id.notepad_attr_layout);
            mListItemLayout = view.findViewById(R.id.notepad_item_content);
            lableIcon = itemView.findViewById(R.id.notepad_lable_circular_icon);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(new ClickScaleAnimHelperListener(itemView, true));
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped when no listener is set; the position reported is the absolute
            // adapter position at the moment of the click.
            if (listener != null) {
                listener.onItemClick(v, getAbsoluteAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener the long click returns false, so it is not consumed.
            if (listener != null) {
                return listener.onItemLongClick(getAbsoluteAdapterPosition());
            }
            return false;
        }
    }

    public void setListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the hosting screen. After refreshLabel returns, the label lookups scan
     * mlabelData again, so a reload helps only if it updates that same list object.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);

        boolean onItemLongClick(int position);
        void refreshLabel();
    }

    /**
     * Same value as getItemCount from the cursor adapter; selectAll uses it as its upper bound.
     */
    public int getCount() {
        return getItemCount();
    }

    /**
     * Sets the title and the preview line, then, in search mode, replaces them with highlighted
     * text that starts near the first match.
     */
    private void showTitle(NotesData.NOTES_DATA noteData, NotepadRecycleHolder holder) {
        String title = noteData.getTitle(mContext, noteData.title);
        holder.mMainTitle.setText(title);

        String secondTitle = noteData.getBuildTitle(mContext, noteData.secondTitle);
        // The literal text "null" counts as no preview; with a preview the title is kept to one
        // line, and without one it may take two.
        if (!TextUtils.isEmpty(secondTitle) && !"null".equals(secondTitle)) {
            holder.mSecondTitle.setVisibility(View.VISIBLE);
            holder.mSecondTitle.setText(secondTitle);
            holder.mMainTitle.setMaxLines(1);
        } else {
            holder.mSecondTitle.setVisibility(View.GONE);
            holder.mSecondTitle.setText("");
            holder.mMainTitle.setMaxLines(2);
        }
        if (mIsSearchMode && !TextUtils.isEmpty(mQueryText)) {
            // Only the first match in the title is highlighted, and the title then shows from up
            // to ten characters before it.
            if (title.contains(mQueryText)) {
                int fixedSearchHeadLength = 10;
                // Example: a match at index 25 gives a start of 15, so the cut title has the match
                // at index 10; a match at index 4 gives a start of 0 and nothing is cut.
                int searchHeadStartIdx = Math.max(title.indexOf(mQueryText) - fixedSearchHeadLength, 0);
                title = title.substring(searchHeadStartIdx);
                int searchTextIdx = title.indexOf(mQueryText);
                // Clamping the end keeps the span inside the text if the computed end would pass
                // its length.
                int searchTextEndIdx = Math.min(searchTextIdx + mQueryText.length(), title.length());
                SpannableStringBuilder hightLightSpan = new SpannableStringBuilder(title);
                try {
                    hightLightSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                            R.color.notepad_list_item_search_title_color)), searchTextIdx, searchTextEndIdx,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.mMainTitle.setText(hightLightSpan);

            }
            // The preview highlight uses the text from the span map rather than secondTitle, and
            // only when the note has a non-empty preview.
            SpannableStringBuilder spannable = mQuerySpannableMap.get(noteData.id);
            String secondTitleSpanString = "";
            if (spannable != null && !TextUtils.isEmpty(spannable.toString())) {
                secondTitleSpanString = spannable.toString();
            }
            if (secondTitleSpanString.contains(mQueryText) && !TextUtils.isEmpty(secondTitle) && !"null".equals(secondTitle)) {
                int fixedSearchHeadLength = 10;
                int searchHeadStartIdx = Math.max(secondTitleSpanString.indexOf(mQueryText) - fixedSearchHeadLength, 0);
                secondTitleSpanString = secondTitleSpanString.substring(searchHeadStartIdx);
                int searchTextIdx = secondTitleSpanString.indexOf(mQueryText);
                int searchTextEndIdx = Math.min(searchTextIdx + mQueryText.length(), secondTitleSpanString.length());
                SpannableStringBuilder hightLightSpan = new SpannableStringBuilder(secondTitleSpanString);
                try {
                    hightLightSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                            R.color.notepad_list_item_search_title_color)), searchTextIdx, searchTextEndIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.mSecondTitle.setText(hightLightSpan);
            }
        }
    }

    /**
     * Scans the labels, then asks the listener to refresh and scans once more; if the id is still
     * missing, the "all" string is returned.
     */
    private String getLabelTitleById(int id) {
        for (NotesLabelData notesLabelData: mlabelData) {
            if (notesLabelData.getmId() == id) {
                return notesLabelData.getmTitle();
            }
        }
        if(listener!=null){
            listener.refreshLabel();
            for (NotesLabelData notesLabelData: mlabelData) {
                if (notesLabelData.getmId() == id) {
                    return notesLabelData.getmTitle();
                }
            }
        }
        return mContext.getString(R.string.notepad_all);
    }

    /**
     * Returns the matching label's mode value as its colour, with the same refresh and retry as
     * the title lookup, and 0 when the id is never found.
     */
    private int getLabelColorById(int id) {
        for (NotesLabelData notesLabelData: mlabelData) {
            if (notesLabelData.getmId() == id) {
                return notesLabelData.getMode();
            }
        }
        if(listener!=null){
            listener.refreshLabel();
            for (NotesLabelData notesLabelData: mlabelData) {
                if (notesLabelData.getmId() == id) {
                    return notesLabelData.getMode();
                }
            }
        }
        return 0;
    }

    /**
     * Takes effect only on the next bind; the checkbox show and hide animations play then.
     */
    public void setIsActionMode(boolean isActionMode) {
        mIsActionMode = isActionMode;
    }

    /**
     * Works with setSearchText and setQuerySpannableMap; highlighting happens only when this flag
     * is set and the query is non-empty.
     */
    public void setIsSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
    }

    public void setSearchText(String queryText) {
        mQueryText = queryText;
    }

    public void setQuerySpannableMap(Map<Integer, SpannableStringBuilder> map) {
        this.mQuerySpannableMap = map;
    }

    public void setIsRevertMode(boolean bool) {
        mIsRevertMode = bool;
    }

    /**
     * Also reloads the stored label names, so a change of view picks up entries saved since the
     * adapter was built.
     */
    public void setCurLabelId(int id) {
        mCurLabelId = id;
        tableEntryList = SharedPreferencesUtil.readObject(mContext, "sp_label_name");
    }


    @Override
    protected void onContentChanged() {
        // Only logs the event; the adapter does nothing else when the content changes.
        Logs.d(TAG, "onContentChanged: ");
    }

    /**
     * Moves the shared cursor to the position, so other readers of the cursor see the new
     * position; an index outside the cursor, or a failed move, returns -1.
     */
    public int getNoteId(int position) {
        Cursor cursor = getCursor();
        if (position >= 0 && position < cursor.getCount()) {
            if (cursor.moveToPosition(position)) {
                return mNotesData.getNoteIdByCursor(cursor);
            }
        }
        return -1;
    }

    public void setLongClickItem(int clickItem) {
        // Only a non-negative value triggers a full refresh; passing -1 just stops the animation
        // on later binds.
        mLongClickItem = clickItem;
        if (clickItem >= 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Toggle the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void toggleSelection(int position) {
        // The matching item is rebound at once, so its checkbox follows the new state.
        if (mSelected.contains(position))
            mSelected.remove(position);
        else
            mSelected.add(position);
        notifyItemChanged(position);
    }

    /**
     * Set the selection value of an item.
     *
     * @param position Position of the item to toggle the selection state
     * @param value Value to set the item selection
     */
    public void select(int position, boolean value) {
        // Adding a position that is already selected, or removing one that is not, changes nothing
        // but still rebinds the item.
        if (value)
            mSelected.add(position);
        else
            mSelected.remove(position);

        notifyItemChanged(position);
    }

    /**
     * Set the selection value of a range of items.
     *
     * @param positionStart Position of the first item to check
     * @param positionEnd Position of the last item to check (inclusive)
     * @param value Value to set the items selection
     */
    public void selectRange(int positionStart, int positionEnd, boolean value) {
        // Both ends are inclusive: 2 to 5 touches four positions and notifies a range of count 4.
        for (int i = positionStart; i <= positionEnd; i++)
            if (value)
                mSelected.add(i);
            else
                mSelected.remove(i);

        notifyItemRangeChanged(positionStart, positionEnd - positionStart + 1);
    }

    /**
     * Clears the set and rebinds every row, so all visible checkboxes turn off.
     */
    public void deselectAll() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike deselectAll, this sends no notification, so visible checkboxes keep their state until
     * the rows are next bound.
     */
    public void clearSelected() {
        mSelected.clear();
    }

    public void selectAll() {
        // Selects positions 0 to getCount() - 1, then rebinds all rows.
        for (int i = 0; i < getCount(); i++)
            mSelected.add(i);

        notifyDataSetChanged();
    }

    public int getCountSelected() {
        return mSelected.size();
    }

    public HashSet<Integer> getSelection() {
        // Returns the adapter's own set, so changes made by the caller change the selection
        // directly, without a notification.
        return mSelected;
    }
}
