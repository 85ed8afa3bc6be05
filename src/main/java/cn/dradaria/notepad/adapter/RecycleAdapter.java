/*
 * Shows recycle-bin notes in an expandable list, where each group is a RecycleNoteData with a
 * delete-date name and each child is a ChildItemInfo, and tracks a multi-selection keyed by flat
 * list position. Pages of groups arrive through setData, which may merge a page's first group into
 * the last existing one, and removeItem prunes children and any group left empty.
 * onBindChildViewHolder reads the shared selection map, the action-mode flag and the long-click
 * position to draw checkboxes and the staggered shake animation. Label circle colours come from a
 * cached label list that getLabels loads from the notes content provider and that is reloaded
 * whenever a title is not found.
 */
package cn.dradaria.notepad.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.dradaria.notepad.bean.RecycleItemInfo;
import cn.dradaria.notepad.bean.RecycleNoteData;
import cn.dradaria.notepad.cloud.recyclebin.ChildItemInfo;
import cn.dradaria.notepad.expandable.AbstractBindingExpandableAdapter;
import cn.dradaria.notepad.expandable.BindingChildViewHolder;
import cn.dradaria.notepad.expandable.BindingGroupViewHolder;
import cn.dradaria.notepad.expandable.ExpandableRecyclerView;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.preset.databinding.ItemRecycleChildBinding;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.Constant;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RecycleAdapter extends
        AbstractBindingExpandableAdapter<RecycleNoteData, ChildItemInfo> {
    private static final String TAG = "RecycleAdapter";

    private final Context mContext;
    private final ExpandableRecyclerView expandableRecyclerView;
    /**
     * Keys are flat adapter positions, the same flatPosition values the bind method checks; values
     * are the child info found at that position.
     */
    private final HashMap<Integer, ExpandableRecyclerView.ChildInfo> mSelected;
    /**
     * Label cache read by getLabelColorByTitle; it is replaced, not patched, whenever a lookup
     * misses.
     */
    private ArrayList<NotesLabelData> notesLabelDataList;
    /**
     * Thumbnail options: cached in memory, corners rounded by the list_item_attr_margin dimension,
     * decoded as RGB_565 and not scaled by the loader.
     */
    private final DisplayImageOptions mDisplayRoundedImageOptions;
    /**
     * Only read at bind time, so changing it shows or hides checkboxes only for rows rebound
     * afterwards; the setter itself triggers no refresh.
     */
    private boolean mIsActionMode;
    /**
     * -1 means no long-click animation; any non-negative value makes every child bind play the
     * staggered shake.
     */
    private int mLongClickItem = -1;

    public RecycleAdapter(Context context,ExpandableRecyclerView expandableRecyclerView) {
        super(context, null);

        this.mContext = context;
        this.expandableRecyclerView = expandableRecyclerView;
        // Queries the content provider synchronously on the constructing thread so the label
        // colours are ready before the first bind.
        setNotesLabelDataList();
        mDisplayRoundedImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer((int) context.getResources()
                        .getDimension(R.dimen.list_item_attr_margin)))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .build();

        mSelected = new HashMap<>();
    }

    public boolean ismIsActionMode() {
        return mIsActionMode;
    }

    public void setmIsActionMode(boolean mIsActionMode) {
        this.mIsActionMode = mIsActionMode;
    }

    public void setLongClickItem(int position) {
        mLongClickItem = position;
        // Only a non-negative position forces a full rebind to start the animations; resetting to
        // -1 just stops later binds from animating.
        if (position >= 0) {
            notifyDataSetChanged();
        }
    }

    public void toggleSelection(int position, ExpandableRecyclerView.ChildInfo childInfo) {
        // A null childInfo is only logged and leaves the selection unchanged.
        if (childInfo == null) {
            Logs.w(TAG, "toggleSelection childInfo is null！！！ pos={}", position);
        } else {
            if (mSelected.containsKey(position)) {
                mSelected.remove(position);
            } else {
                mSelected.put(position, childInfo);
            }
            // Rebinds just this child so its checkbox reflects the new state.
            notifyChildChanged(childInfo.group.getIndex(), childInfo.getIndex());
        }
    }

    /**
     * Like toggleSelection but sets the state explicitly, so calling it twice with the same flag
     * is harmless.
     */
    public void select(int position, ExpandableRecyclerView.ChildInfo childInfo, boolean select) {
        if (childInfo == null) {
            Logs.w(TAG, "toggleSelection select is null！！！ pos={}", position);
        } else {
            if (select) {
                mSelected.put(position, childInfo);
            } else {
                mSelected.remove(position);
            }
            notifyChildChanged(childInfo.group.getIndex(), childInfo.getIndex());
        }
    }

    public void selectRange(int startPosition, int endPosition, boolean select) {
        // Both ends are inclusive; positions for which findChildInfoByPosition returns null are
        // skipped and keep whatever entry they had.
        for (int i = startPosition; i <= endPosition; i++) {
            ExpandableRecyclerView.ChildInfo childInfo;
            childInfo = expandableRecyclerView.findChildInfoByPosition(i);
            if (childInfo != null) {
                if (select) {
                    mSelected.put(i, childInfo);
                } else {
                    mSelected.remove(i);
                }
                notifyChildChanged(childInfo.group.getIndex(), childInfo.getIndex());
            }
        }
    }

    public void deselectAll() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        int position = 0;
        // Rebuilds flat positions by counting one slot before each child and one after each group:
        // group 0 with two children gives keys 1 and 2, position 3 is consumed after it, and group
        // 1's first child gets key 4.
        for (int groupIndex = 0; groupIndex < getGroupCount(); groupIndex++) {
            for (int childIndex = 0; childIndex < getChildCount(groupIndex); childIndex++) {
                position++;
                ExpandableRecyclerView.ChildInfo childInfo;
                childInfo = expandableRecyclerView
                        .findChildInfoByIndex(groupIndex,
                                childIndex);
                if (childInfo != null) {
                    mSelected.put(position, childInfo);
                }
            }
            position++;
        }

        notifyDataSetChanged();
    }

    public int getCountSelected() {
        return mSelected.size();
    }

    public HashMap<Integer, ExpandableRecyclerView.ChildInfo> getSelection() {
        // Returns the live map rather than a copy, so changes made by the caller affect what bind
        // draws.
        return mSelected;
    }

    public void setData(List<RecycleNoteData> data) {
        // With an empty adapter the whole page is inserted as a group range.
        if (mData.isEmpty()) {
            mData.addAll(data);
            notifyGroupRangeInserted(0, data.size(), true);
        } else if (TextUtils.equals(mData.get(mData.size() - 1).getDeleteDateName(), data.get(0).getDeleteDateName())) {
            for (ChildItemInfo c : data.get(0).getChildren()) {
                // The group size is re-read on each pass, so each child lands after the one added
                // before it.
                addChildItem(mData.size() - 1, mData.get(mData.size() - 1).size(), c);
            }

            for (int i = 1; i < data.size(); i++) {
                addGroupItem(mData.size(), data.get(i), true);
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                addGroupItem(mData.size(), data.get(i), true);
            }
        }
    }

    public void removeItem(ArrayList<RecycleItemInfo> infos, HashSet<Long> serviceIds) {
        // A single item is removed by its stored group and child positions with a per-item
        // notification; serviceIds is not used on this path.
        if (infos.size() == 1) {
            removeChildItem(infos.get(0).groupPos, infos.get(0).childPos);
        } else {
            // Several items are removed by matching server ids across every group, which ignores
            // the positions in infos, then emptied groups are dropped and the whole list is
            // refreshed; mSelected is not cleared here.
            for (RecycleNoteData data : mData) {
                data.getChildrenList().removeIf(childItemInfo -> serviceIds.contains(childItemInfo.getmServerId()));
            }
            mData.removeIf(recycleNoteData -> recycleNoteData.getChildren().size() == 0);
            notifyDataSetChanged();
        }
    }

    public void setNotesLabelDataList() {
        notesLabelDataList = getLabels(mContext);
    }

    @Override
    public void onBindGroupViewHolder(BindingGroupViewHolder holder, int groupPosition, boolean isExpand) {
        // Only defers to the superclass; group rows get no extra binding here.
        super.onBindGroupViewHolder(holder, groupPosition, isExpand);
    }

    @Override
    public void onBindChildViewHolder(BindingChildViewHolder holder, int groupPosition, int childPosition, boolean payloadsNotEmpty, int flatPosition) {
        super.onBindChildViewHolder(holder, groupPosition, childPosition, payloadsNotEmpty, flatPosition);
        final ItemRecycleChildBinding binding = (ItemRecycleChildBinding) holder
                .getBinding();
        ChildItemInfo childItemInfo = getChildItem(groupPosition, childPosition);

        // Stores the flat position and checkbox on the item view, so code holding only the view
        // can recover them.
        holder.itemView.setTag(R.id.tag_position, flatPosition);
        holder.itemView.setTag(R.id.tag_check_box, binding.notepadCheckbox);

        binding.notepadTitle.setText(childItemInfo.getTitledata());
        // A non-empty build title takes the second line, so the title is held to one line;
        // otherwise the title gets two lines and the content view is hidden and cleared so a
        // recycled view shows no stale text.
        if (!TextUtils.isEmpty(childItemInfo.getBuildTitle())) {
            binding.notepadTitle.setMaxLines(1);
            binding.notepadContent.setVisibility(View.VISIBLE);
            binding.notepadContent.setText(childItemInfo.getBuildTitle());
        } else {
            binding.notepadTitle.setMaxLines(2);
            binding.notepadContent.setVisibility(View.GONE);
            binding.notepadContent.setText("");
        }

        binding.notepadLabel.setText(TextUtils.isEmpty(childItemInfo.getLabel()) ?
                mContext.getString(R.string.notepad_unclassified) : childItemInfo.getLabel());
        binding.notepadTime.setText(childItemInfo.getDateStr());
        // Only mode 1 shows the checklist indicator.
        binding.notepadIsCheckList
                .setVisibility(childItemInfo.getMode() == 1 ? View.VISIBLE : View.GONE);
        binding.notepadRecord.setVisibility(childItemInfo.isRecord() ? View.VISIBLE : View.GONE);
        // The reminder icon appears only when the flag is 1 and the remind time is still in the
        // future, so past reminders are hidden.
        binding.notepadRemind.setVisibility((childItemInfo.getRemind() == 1
                && System.currentTimeMillis()
                < childItemInfo.getRemindTime()) ? View.VISIBLE : View.GONE);

        // Any non-zero top value shows the pin marker.
        binding.notepadTop.setVisibility((childItemInfo.getTop() == 0) ? View.GONE : View.VISIBLE);
        // 设置圆形颜色
        if (TextUtils.isEmpty(childItemInfo.getLabel())) {
            // Unlabelled notes pass an empty label and mode 0 with the grey default colour;
            // labelled notes look up the mode of their label.
            binding.notepadLableCircularIcon.setBackground(Util
                    .getGradientDrawableByColor("", 0,
                            Color.parseColor("#FFABABAB")));
        } else {
            int mode = getLabelColorByTitle(childItemInfo.getLabel());
            binding.notepadLableCircularIcon.setBackground(Util
                    .getGradientDrawableByColor(childItemInfo.getLabel(), mode,
                            Color.parseColor("#FFABABAB")));
        }

        // The thumbnail is the first image file in the cache image directory, wrapped as a file
        // URI for the image loader and decoded for a 150 by 150 target, while the count shows how
        // many images the note has.
        if (childItemInfo.isImage() && childItemInfo.getImageList().size() > 0) {
            binding.notepadImgLayout.setVisibility(View.VISIBLE);
            binding.imageCount
                    .setText(String.valueOf(childItemInfo.getImageList().size()));
            String imageLoaderUrl = (ImageDownloader.Scheme.FILE
                    .wrap(Constant.CACHE_IMAGE_DIR
                            + File.separator + childItemInfo.getImageList().get(0)));
            ImageLoader.getInstance()
                    .displayImage(imageLoaderUrl, new ImageViewAware(binding.notepadImageList),
                            mDisplayRoundedImageOptions,
                            new ImageSize(150, 150), null, null);
        } else {
            // Clears the count so a recycled view keeps no old number.
            binding.notepadImgLayout.setVisibility(View.GONE);
            binding.imageCount.setText("");
        }

        // The checkbox state comes from mSelected by flat position, so selection survives view
        // recycling.
        if (mSelected.containsKey(flatPosition)) {
            binding.notepadCheckbox.setChecked(true);
        } else {
            binding.notepadCheckbox.setChecked(false);
        }

        if (ismIsActionMode()) {
            // The animation runs only when visibility actually changes, so rebinding a row already
            // in the right state does not replay it.
            if (binding.notepadCheckboxLayout.getVisibility() == View.GONE) {
                binding.notepadCheckboxLayout.setVisibility(View.VISIBLE);
                Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                binding.notepadCheckbox.startAnimation(mAnimation);
            }
        } else {
            if (binding.notepadCheckboxLayout.getVisibility() == View.VISIBLE) {
                Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_hide_animation);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The layout goes GONE only once the hide animation ends, so the checkbox
                        // stays visible while it animates out.
                        binding.notepadCheckboxLayout.setVisibility(View.GONE);
                    }
                });
                binding.notepadCheckbox.startAnimation(mAnimation);
            }
        }

        if(mLongClickItem >= 0) {
            // stagger the animation by the distance from the long-clicked item
            long delay = (long) (Math.abs(flatPosition - mLongClickItem) * 68L / 3.9);

            AnimatorSet shakeAnim = (AnimatorSet)AnimatorInflater.loadAnimator(mContext,R.anim.list_item_long_click_animation);
            shakeAnim.setStartDelay(delay);
            shakeAnim.setTarget(holder.itemView);
            shakeAnim.start();

            Animation checkBoxShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
            // The checkbox appears 100 ms after that row's shake begins.
            checkBoxShowAnim.setStartOffset(delay + 100);
            binding.notepadCheckbox.startAnimation(checkBoxShowAnim);
        }
    }

    /**
     * Searches the cached labels by title; on a miss it reloads once from the provider and
     * searches again, returning 0 if the title is still unknown. Each miss therefore costs a
     * query, and the title must be non-null.
     */
    private int getLabelColorByTitle(String tiltle) {
        for (NotesLabelData notesLabelData : notesLabelDataList) {
            if (tiltle.equals(notesLabelData.getmTitle())) {
                return notesLabelData.getMode();
            }
        }
        setNotesLabelDataList();
        for (NotesLabelData notesLabelData : notesLabelDataList) {
            if (tiltle.equals(notesLabelData.getmTitle())) {
                return notesLabelData.getMode();
            }
        }
        return 0;
    }

    public static ArrayList<NotesLabelData> getLabels(Context context) {
        ArrayList<NotesLabelData> notesLabelDataList = new ArrayList<>();
        Cursor mLabelCursor = null;
        try {
            mLabelCursor = context.getContentResolver().query(
                    NotePadTable.Notes.CONTENT_URI,
                    NotesData.NOTE_LABEL_PROJECTION,
                    "classify =? AND deleted =? AND attachment =? AND classify !=? ",
                    new String[]{String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL),
                            "0",
                            "1",
                            String.valueOf(NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY)},
                    "top DESC, modified DESC");
            while (mLabelCursor.moveToNext()) {
                NotesLabelData notesLabelData = new NotesLabelData();
                notesLabelData.setmId(mLabelCursor
                        .getInt(mLabelCursor.getColumnIndex("_id")));
                notesLabelData.setMode(mLabelCursor.getInt(mLabelCursor
                        .getColumnIndex("mode")));
                String title = mLabelCursor
                        .getString(mLabelCursor.getColumnIndex("title"));
                // map preset label titles to their display names
                if (context.getString(R.string.notepad_label_tip_work).equals(title)) {
                    title = context.getString(R.string.notepad_label_work);
                } else if (context.getString(R.string.notepad_label_tip_life).equals(title)) {
                    title = context.getString(R.string.notepad_label_life);
                } else if (context.getString(R.string.notepad_label_tip_unclassified).equals(title)) {
                    title = context.getString(R.string.notepad_label_unclassified);
                }
                notesLabelData.setmTitle(title);
                notesLabelDataList.add(notesLabelData);
            }
        } catch (Exception e) {
            Logs.e(TAG, " getLabels error ", e);
        } finally {
            if (mLabelCursor != null) {
                mLabelCursor.close();
            }
        }
        return notesLabelDataList;
    }

    @Override
    protected int getChildLayoutResId(int groupLayout) {
        // The groupLayout argument is ignored; every child uses item_recycle_child.
        return R.layout.item_recycle_child;
    }

    @Override
    protected int getChildVariableId(int groupLayout) {
        return 1;
    }

    @Override
    protected int getGroupLayoutResId(int groupLayout) {
        // Every group uses item_recycle_group regardless of the argument.
        return R.layout.item_recycle_group;
    }

    @Override
    protected int getGroupVariableId(int groupLayout) {
        return 2;
    }

    @Override
    public void onGroupStateChanged(BindingGroupViewHolder viewDataBinding, int groupPosition, boolean arg2) {

    }
}
