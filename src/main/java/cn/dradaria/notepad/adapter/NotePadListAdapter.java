/*
 * Binds note rows from a database cursor into list items: a title and an optional second line, an
 * image thumbnail with a count badge, record, reminder and checklist icons, a label name, a
 * modification time and a selection checkbox. newView inflates each row once and caches its child
 * views in a ViewHolder tag, and bindView reads that holder to fill the row for the current cursor
 * row. Mode flags, the search text and the selection map are set from outside through setters and
 * are read on every bind. Label names come from the supplied label list, and in one label view
 * from entries stored in shared preferences.
 */
package cn.dradaria.notepad.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class NotePadListAdapter extends CursorAdapter {
    private static final String TAG = "NotePadListAdapter";
    private Context mContext;
    private NotesData mNotesData;
    private ContentsData mContentsData;
    private DisplayImageOptions mDisplayImageOptions;
    private boolean mIsSearchMode;
    private boolean mIsActionMode;
    private ArrayList<NotesLabelData> mlabelData;
    /**
     * Selected note ids, stored as strings; bindView reads it in both modes, so setSelectMap must
     * be called before any row is bound.
     */
    private HashMap<String, Boolean> mSelectMap;
    private boolean mIsRevertMode;
    /**
     * Cleared together with mSelectMap whenever a row is bound outside action mode.
     */
    public HashMap<Integer, Boolean> mSelectedItem;
    private String mQueryText;
    /**
     * Current label filter; the value -1001 turns on the stored-entry label lookup in bindView.
     */
    private int mCurLabelId = 0;
    private Map<Integer, SpannableStringBuilder> mQuerySpannableMap;
    /**
     * Per-note label entries keyed by note id, read from shared preferences under "sp_label_name";
     * may be null when nothing is stored.
     */
    private Map<Integer, TableEntry> tableEntryList;

    public NotePadListAdapter(Context context, Cursor c, String[] from, int[] to,
            DisplayImageOptions options, ArrayList<NotesLabelData> label) {
        // The superclass starts with no cursor and auto-requery enabled, so rows appear only after
        // a cursor is set on the adapter.
        super(context, null, true);
        mContext = context;
        mNotesData = new NotesData(mContext);
        mSelectedItem = new HashMap<Integer, Boolean>();
        mContentsData = new ContentsData(mContext);
        mDisplayImageOptions = options;
        mlabelData = label;

        tableEntryList = SharedPreferencesUtil.readObject(mContext, "sp_label_name");
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Moves the adapter's own cursor to position, so the cursor is left on that row afterwards;
     * returns -1 when the position is out of range.
     */
    public int getNoteId(int position) {
        Cursor cursor = getCursor();
        if (cursor.moveToPosition(position)) {
            return mNotesData.getNoteIdByCursor(cursor);
        }
        return -1; // ERROR
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the ViewHolder stored as the tag lets bindView skip
        // findViewById on recycled rows.
        View convertView = LinearLayout
                .inflate(context, R.layout.notepad_list_item, null);
        
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mMainTitle = (TextView) convertView
                .findViewById(R.id.notepad_title);
        viewHolder.mSecondTitle = (TextView) convertView
                .findViewById(R.id.notepad_content);
        viewHolder.mImgCount = (TextView) convertView.findViewById(R.id.image_count);
        viewHolder.mAttrRecord = (ImageView) convertView
                .findViewById(R.id.notepad_record);
        viewHolder.mAttrRemind = (ImageView) convertView
                .findViewById(R.id.notepad_remind);
        viewHolder.mAttrChecked = (ImageView) convertView
                .findViewById(R.id.notepad_isCheckList);
        viewHolder.mAttrlabel = (TextView) convertView
                .findViewById(R.id.notepad_label);
        viewHolder.mAttrTime = (TextView) convertView
                .findViewById(R.id.notepad_time);
        viewHolder.mCheckBox = (CheckBox) convertView
                .findViewById(R.id.notepad_checkbox);
        viewHolder.mAttrImage = (ImageView) convertView
                .findViewById(R.id.notepad_image_list);
        viewHolder.mImgFrameLayout = convertView
                .findViewById(R.id.notepad_img_layout);
        viewHolder.mAttrLinearLayout = (LinearLayout) convertView
                .findViewById(R.id.notepad_attr_layout);
        viewHolder.mListItemLayout = (LinearLayout) convertView
                .findViewById(R.id.notepad_item_content);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (cursor != null) {
            // A null note record leaves the recycled row showing whatever it held before.
            NotesData.NOTES_DATA data = mNotesData.getNoteDataByCursor(cursor, false);
            if (data == null) {
                return;
            }
            try {
                // A failure while building the titles is logged and the rest of the row is still
                // bound.
                showTitle(data, viewHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data.isImage) {
                if (data.mImageList.size() > 0) {
                    viewHolder.mAttrImage.setVisibility(View.VISIBLE);
                    viewHolder.mImgFrameLayout.setVisibility(View.VISIBLE);
                    // The first listed image is loaded from the app's image directory through a
                    // file URI, decoded at a target size of 150 by 150.
                    String imageUri = ImageDownloader.Scheme.FILE
                            .wrap(mContentsData.mAppFilesImageDir
                                    + File.separator + data.mImageList.get(0));
                    ImageLoader.getInstance().displayImage(imageUri,
                            new ImageViewAware(viewHolder.mAttrImage), mDisplayImageOptions,
                            new ImageSize(150, 150), null, null);
                    // The count badge appears only for more than one image; with 3 images it shows
                    // "3".
                    if (data.mImageList.size() > 1) {
                        viewHolder.mImgCount.setVisibility(View.VISIBLE);
                        viewHolder.mImgCount.setText("" + data.mImageList.size());
                    } else {
                        viewHolder.mImgCount.setVisibility(View.GONE);
                    }
                } else {
                    // Hiding the frame hides the thumbnail, so only the frame is set back to GONE.
                    viewHolder.mImgFrameLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mImgFrameLayout.setVisibility(View.GONE);
            }
            if (data.isRecord) {
                viewHolder.mAttrRecord.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mAttrRecord.setVisibility(View.GONE);
            }
            // The reminder icon shows only while the reminder time is still in the future.
            if (data.isRemind
                    && System.currentTimeMillis() < data.remindTime) {
                viewHolder.mAttrRemind.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mAttrRemind.setVisibility(View.GONE);
            }

            // Both branches set a background so a recycled row never keeps another note's pinned
            // look.
            if (data.isTop) {
                v.setBackgroundResource(R.drawable.notepad_list_top_selector);
            } else {
                v.setBackgroundResource(R.drawable.notepad_list_un_top_selector);
            }

            // mode 1 is a checklist note
            if (data.mode == 1) {
                viewHolder.mAttrChecked.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mAttrChecked.setVisibility(View.GONE);
            }

            // The label from the label list is the default; the -1001 branch below may replace it.
            String label = getLabelTitleById(data.labelId);
            if (mCurLabelId == -1001) {
                // A stored entry title that matches one of the three tip strings is shown as the
                // matching display string; any other non-empty title is shown as it is, and an
                // empty title keeps the default.
                if (tableEntryList != null && tableEntryList.containsKey(data.id)) {
                    String title = tableEntryList.get(data.id).getTitle();
                    if (mContext.getString(R.string.notepad_label_tip_unclassified).equals(title)) {
                        label = mContext.getString(R.string.notepad_label_unclassified);
                    } else if (mContext.getString(R.string.notepad_label_tip_life).equals(title)) {
                        label = mContext.getString(R.string.notepad_label_life);
                    } else if (mContext.getString(R.string.notepad_label_tip_work).equals(title)) {
                        label = mContext.getString(R.string.notepad_label_work);
                    } else if (!TextUtils.isEmpty(title)) {
                        label = title;
                    }
                    viewHolder.mAttrlabel.setText(label);
                } else {
                    viewHolder.mAttrlabel.setText(label);
                }
            } else {
                viewHolder.mAttrlabel.setText(label);
            }


            // Notes changed on the current day show the time of day instead of the date.
            String dateStr = Util.getDateStr(context, data.modifiedDate);
            if (dateStr.equals(context.getResources().getString(R.string.notepad_today))) {
                dateStr = Util.getTimeStr(context, data.modifiedDate);
            }
            
            viewHolder.mAttrTime.setText(dateStr);

            // In action mode the checkbox reflects the selection map; in normal mode it is hidden
            // and both selection maps are emptied.
            if (mIsActionMode) {
                updateStatusForActionMode(viewHolder.mCheckBox, data.id);
            } else {
                updateStatusForNormal(viewHolder.mCheckBox);
            }
            // The note id is kept on the time view as a one-element array.
            viewHolder.mAttrTime.setTag(new int[]{data.id});

        }
    }

    private void showTitle(NotesData.NOTES_DATA data, ViewHolder
            viewHolder) {

        // The plain title is set first and is only replaced below when a search match is found.
        String mTitle = data.getTitle(mContext, data.title);
        viewHolder.mMainTitle.setText(mTitle);
        String mSecondTitle = data.getBuildTitle(mContext, data.secondTitle);

        // A second line that is empty or the literal text "null" is hidden.
        if (TextUtils.isEmpty(mSecondTitle) || "null".equals(mSecondTitle)) {
            viewHolder.mSecondTitle.setVisibility(View.GONE);
        } else {
            viewHolder.mSecondTitle.setVisibility(View.VISIBLE);
            viewHolder.mSecondTitle.setText(mSecondTitle);
        }
        // Highlighting runs only in search mode with a non-empty query, and the title and the
        // second line are handled separately.
        if (mIsSearchMode && !TextUtils.isEmpty(mQueryText)) {
            String searchTitle = mTitle;
            if (mTitle.contains(mQueryText)) {
                // Text is cut to start at most 10 characters before the first match. For example,
                // with a 26-letter title "a…z" and query "pq": the match is at 15, so start is 5,
                // the shown text begins at "f", and the span covers 10 to 12.
                int start = Math.max(mTitle.indexOf(mQueryText) - 10, 0);
                searchTitle = mTitle.substring(start);
                int queryStart = searchTitle.indexOf(mQueryText);
                SpannableStringBuilder builder = new SpannableStringBuilder
                        (searchTitle);
                try {
                    // Math.min keeps the span end inside the text; any exception from setSpan is
                    // logged and the unstyled text is shown.
                    builder.setSpan(new ForegroundColorSpan(mContext.getResources()
                                    .getColor(R.color.notepad_list_item_search_title_color)),
                            queryStart, Math.min(queryStart + mQueryText.length
                                    (), searchTitle.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.mMainTitle.setText(builder);
            }
            String searchSecondTitle = mSecondTitle;
            // Same trimming and highlighting as the title, applied to the second line.
            if (mSecondTitle.contains(mQueryText)) {
                int start = Math.max(mSecondTitle.indexOf(mQueryText) - 10, 0);
                searchSecondTitle = mSecondTitle.substring(start);
                int queryStart = searchSecondTitle.indexOf(mQueryText);
                SpannableStringBuilder builder = new SpannableStringBuilder
                        (searchSecondTitle);
                try {
                    builder.setSpan(new ForegroundColorSpan(mContext.getResources()
                                    .getColor(R.color.notepad_list_item_search_title_color)),
                            queryStart, Math.min(queryStart + mQueryText.length
                                    (), searchSecondTitle.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setText is called with the builder even when setSpan failed above.
                viewHolder.mSecondTitle.setText(builder);
            }
        }
    }

    /**
     * Cached child views of one inflated row, created in newView and read back in bindView through
     * the view tag.
     */
    private class ViewHolder {
        TextView mMainTitle;
        TextView mSecondTitle;
        TextView mImgCount;
        ImageView mAttrRecord;
        ImageView mAttrRemind;
        ImageView mAttrChecked;
        TextView mAttrlabel;
        TextView mAttrTime;
        CheckBox mCheckBox;
        ImageView mAttrImage;
        View mImgFrameLayout;
        LinearLayout mAttrLinearLayout;
        LinearLayout mListItemLayout;
    }

    /**
     * Runs on every row bound outside action mode, so both selection maps are emptied as soon as
     * normal mode is shown again.
     */
    private void updateStatusForNormal(CheckBox checkBox) {
        checkBox.setVisibility(View.GONE);
        mSelectedItem.clear();
        mSelectMap.clear();
    }

    private void updateStatusForActionMode(CheckBox checkBox, int nodeId) {
        checkBox.setVisibility(View.VISIBLE);
        // A row is checked whenever its id is a key in the map, whatever Boolean value is stored.
        checkBox.setChecked(mSelectMap.containsKey(String
                .valueOf(nodeId)));
    }

    /**
     * Linear search in which the first label with a matching id wins; with no match, the string
     * for "all" is returned.
     */
    private String getLabelTitleById(int id) {
        String title = mContext.getString(R.string.notepad_all);
        for (NotesLabelData label : mlabelData) {
            if (label.getmId() == id) {
                title = label.getmTitle();
                break;
            }
        }
        return title;
    }

    /**
     * The flag is read only when a row is bound, so rows already on screen change only when they
     * are bound again.
     */
    public void setIsActionMode(boolean isActionMode) {
        mIsActionMode = isActionMode;
    }

    public void setIsSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
    }

    public void setSelectMap(HashMap<String, Boolean> selectMap) {
        mSelectMap = selectMap;
    }

    public void setSearchText(String text) {
        mQueryText = text;
    }

    /**
     * The map is only stored here.
     */
    public void setQuerySpannableMap(Map<Integer, SpannableStringBuilder> spannableBuilderMap) {
        mQuerySpannableMap = spannableBuilderMap;
    }

    public void setIsRevertMode(boolean isRevertMode) {
        mIsRevertMode = isRevertMode;
    }

    /**
     * Re-reads the stored label entries so the -1001 view shows titles saved since the adapter was
     * created.
     */
    public void setCurLabelId(int id) {
        mCurLabelId = id;
        tableEntryList = SharedPreferencesUtil.readObject(mContext, "sp_label_name");
    }

}
