/*
 * Supplies the rows of the widget's note list as RemoteViews. The constructor loads the notes
 * through NotesData, and onDataSetChanged reloads them the same way. getCount and getViewAt then
 * read that list by row position. getViewAt picks the one-line or two-line block by whether the
 * note has a usable second title, and sets the background by the note's pinned flag. It attaches a
 * fill-in intent carrying the note's URI and label id, which the provider's list template
 * completes into an editor launch.
 */
package cn.dradaria.notepad.widget;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;

import java.util.ArrayList;

/**
 * Only BroadcastReceiver.onReceive is overridden from the receiver side, and it does nothing but
 * swap the stored context.
 */
class NotePadRemoteViewsFactory extends BroadcastReceiver implements RemoteViewsService.RemoteViewsFactory {
    
    /**
     * Holds the notes in display order; a row position is an index into this list, and
     * onDataSetChanged replaces the list as a whole.
     */
    private ArrayList<NotesData.NOTES_DATA> mNoteList;
    /**
     * Kept so onDataSetChanged can reload with the same loader.
     */
    private NotesData mNotesData = null;
    /**
     * Used for the package name, resources and date formatting in every row build.
     */
    Context mContext;
    
    public NotePadRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mNotesData = new NotesData(mContext);
        // Loading here means getCount has a list before the first onDataSetChanged; the second
        // argument is read from the settings again on each load.
        mNoteList = mNotesData.getNotesData("", Util.isSingleReverseOpen(mContext));
    }

    @Override
    public void onCreate() {
        
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
    }
    
    @Override
    public void onDestroy() {
    }
    
    @Override
    public int getCount() {
        // Tells the host how many positions it may pass to getViewAt.
        return mNoteList.size();
    }
    
    @Override
    public RemoteViews getViewAt(int index) {
        // A missing list, or an index outside 0..size-1 (for example 5 when there are 5 notes),
        // yields null instead of an exception.
        if (mNoteList == null) {
            return null;
        }
        if (index < 0 || index >= mNoteList.size()) {
            return null;
        }
        
        RemoteViews remoteViwes = new RemoteViews(mContext.getPackageName(), R.layout.notepad_widget_list_item);
        NotesData.NOTES_DATA data = mNoteList.get(index);

        String title = data.getTitle(mContext, data.title);
        // The literal text "null" counts as no second title, so a secondTitle of "null" gets the
        // single-line layout.
        if (TextUtils.isEmpty(data.secondTitle) || TextUtils.equals("null", data.secondTitle)) {
            showSingleLineTitle(remoteViwes, data, title);
        } else {
            showTwoLineTitle(remoteViwes, data, title);
        }

        // setInt calls View.setBackgroundResource on the row by reflection; pinned notes get the
        // top selector, others the untop one.
        if (data.isTop) {
            remoteViwes.setInt(R.id.notepad_widget_list_item, "setBackgroundResource", R.drawable.notepad_widget_list_top_selector);
        } else {
            remoteViwes.setInt(R.id.notepad_widget_list_item, "setBackgroundResource", R.drawable.notepad_widget_list_untop_selector);
        }
        
        // The fill-in carries only data and extras, which are merged into the list's PendingIntent
        // template on tap; a note with id 42 gives CONTENT_URI with /42 appended.
        Intent fillInIntent = new Intent();
        fillInIntent.setData(ContentUris.withAppendedId(NotePadTable.Notes.CONTENT_URI, mNoteList.get(index).id));
        fillInIntent.putExtra("current_label_id", mNoteList.get(index).labelId);
        fillInIntent.putExtra("notepad_widget_start", true);
        remoteViwes.setOnClickFillInIntent(R.id.widget_list_item, fillInIntent);

        return remoteViwes;
    }
    
    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }
    
    @Override
    public int getViewTypeCount() {
        // Both the one-line and two-line variants live in one layout and are switched by
        // visibility, so one view type is enough.
        return 1;
    }
    
    @Override
    public long getItemId(int index) {
        // Uses the row position as the id, not the note's database id.
        return index;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    /**
     * Reached after the provider calls notifyAppWidgetViewDataChanged; the old list is cleared
     * before the reference is replaced with a fresh load.
     */
    @Override
    public void onDataSetChanged() {
        if (mNotesData == null) {
            return;
        }
        if (mNoteList != null) {
            mNoteList.clear();
        }
        mNoteList = mNotesData.getNotesData("", Util.isSingleReverseOpen(mContext));
    }
    
    /**
     * Shows the two-line block and hides the one-line block, then fills title, second title, date
     * and the four status icons.
     */
    private void showTwoLineTitle(RemoteViews remoteViwes, NotesData.NOTES_DATA data, String title) {
        String date;
        remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item, View.VISIBLE);
        remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item, View.GONE);
        
        remoteViwes.setTextViewText(R.id.notepad_widget_list_two_item_title, title);

        if (!TextUtils.isEmpty(data.secondTitle)) {
            remoteViwes.setTextViewText(R.id.notepad_widget_list_two_item_second_title, data.secondTitle);
            remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_second_title, View.VISIBLE);
        } else {
            remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_second_title, View.GONE);
        }

        // When the date text equals the notepad_today string, the note was changed today, so the
        // time of day is shown instead of the date.
        date = Util.getDateStr(mContext, data.modifiedDate);
        if (date.equals(mContext.getResources().getString(R.string.notepad_today))) {
            date = Util.getTimeStr(mContext, data.modifiedDate);
        }    
        remoteViwes.setTextViewText(R.id.notepad_widget_list_two_item_date, date);

        boolean isRemind = data.isRemind;
        boolean isRecord = data.isRecord;
        boolean isImage = data.isImage;
        // A mode value of 1 marks a checklist note and shows the checklist icon.
        boolean isCheckList = (data.mode == 1);
        boolean hasDate = !TextUtils.isEmpty(date);

        // Each icon is set explicitly to VISIBLE or GONE, so a row never keeps icon state from an
        // earlier build.
        if (isRemind || isRecord || isImage || isCheckList || hasDate) {
            if (isRemind) {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_remind, View.VISIBLE);
            } else {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_remind, View.GONE);
            }
            if (isImage) {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_image, View.VISIBLE);
            } else {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_image, View.GONE);
            }
            if (isRecord) {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_record, View.VISIBLE);
            } else {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_record, View.GONE);
            }
            if (isCheckList) {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_checklist, View.VISIBLE);
            } else {
                remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item_sign_checklist, View.GONE);
            }
        }
    }
    
    /**
     * Mirrors showTwoLineTitle for the one-line block, which has no second-title view.
     */
    private void showSingleLineTitle(RemoteViews remoteViwes, NotesData.NOTES_DATA data, String title) {
        String date;
        remoteViwes.setViewVisibility(R.id.notepad_widget_list_two_item, View.GONE);
        remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item, View.VISIBLE);

        remoteViwes.setTextViewText(R.id.notepad_widget_list_one_item_title, title);

        date = Util.getDateStr(mContext, data.modifiedDate);
        if (date.equals(mContext.getResources().getString(R.string.notepad_today))) {
            date = Util.getTimeStr(mContext, data.modifiedDate);
        }
        remoteViwes.setTextViewText(R.id.notepad_widget_list_one_item_date, date);

        boolean isRemind = data.isRemind;
        boolean isRecord = data.isRecord;
        boolean isImage = data.isImage;
        boolean isCheckList = (data.mode == 1);
        boolean hasDate = !TextUtils.isEmpty(date);

        if (isRemind || isRecord || isImage || isCheckList || hasDate) {
            if (isRemind) {
                    remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item_sign_remind, View.VISIBLE);
                } else {
                    remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item_sign_remind, View.GONE);
                }
                if (isImage) {
                    remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item_sign_image, View.VISIBLE);
                } else {
                    remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item_sign_image, View.GONE);
                }
                if (isRecord) {
                    // setInt with "setVisibility" invokes View.setVisibility by reflection, which
                    // has the same effect as the setViewVisibility calls used for the other icons.
                    remoteViwes.setInt(R.id.notepad_widget_list_one_item_sign_record, "setVisibility", View.VISIBLE);
                } else {
                    remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item_sign_record, View.GONE);
                }
                if (isCheckList) {
                    remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item_sign_checklist, View.VISIBLE);
                } else {
                    remoteViwes.setViewVisibility(R.id.notepad_widget_list_one_item_sign_checklist, View.GONE);
                }
            }
    }
}
