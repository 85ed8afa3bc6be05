/*
 * Turns NotesLabelData entries into popup list rows showing a title, a count in parentheses and a
 * check mark on the entry whose id was given to setCurLabelId. Rows are recycled through a
 * ViewHolder stored in each row's tag, and the entry with id -1001 hides its count.
 */
package cn.dradaria.notepad.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.NotesLabelData;

import java.util.ArrayList;

public class NotePadLabelPopupAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NotesLabelData> mList;
    /**
     * Defaults to 0, so until setCurLabelId is called an entry with id 0 is drawn as selected.
     */
    private int mCurLabelId;
    private boolean mIsHomePage = true;

    public NotePadLabelPopupAdapter(Context context, ArrayList<NotesLabelData> list,
                                    boolean isHomePage) {
        this.mList = list;
        this.mContext = context;
        this.mIsHomePage = isHomePage;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notepad_label_popup_list_item, null);
            mViewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.item_title);
            mViewHolder.mTitleCount = (TextView) convertView.findViewById(R.id.item_count);
            mViewHolder.mChoiceImageView = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty list or an out-of-range position returns the row unbound, so a recycled row can
        // show its old text.
        if (mList == null || mList.size() == 0 || position >= mList.size()) {
            return convertView;
        }
        mViewHolder.mTitleTextView.setText(mList.get(position).getmTitle());
        // Visibility is set in both directions because rows are recycled; a -1001 row still gets
        // its count text below, it is just hidden.
        if (mList.get(position).getmId() == -1001) {
            mViewHolder.mTitleCount.setVisibility(View.GONE);
        } else {
            mViewHolder.mTitleCount.setVisibility(View.VISIBLE);
        }
        // A count of 3 gives " (3)", shown after the title.
        mViewHolder.mTitleCount.setText(" (" + mList.get(position).getmCount() + ")");
        if (mCurLabelId == mList.get(position).getmId()) {
            mViewHolder.mChoiceImageView.setVisibility(View.VISIBLE);
            mViewHolder.mTitleTextView.setTextColor(mContext.getResources().getColor(R.color.primary));
            mViewHolder.mTitleCount.setTextColor(mContext.getResources().getColor(R.color.primary));
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space reserved, so the row does
            // not reflow when the selection moves.
            mViewHolder.mChoiceImageView.setVisibility(View.INVISIBLE);
            mViewHolder.mTitleTextView.setTextColor(mContext.getResources().getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_85));
            mViewHolder.mTitleCount.setTextColor(mContext.getResources().getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_85));
        }

        return convertView;
    }

    class ViewHolder {
        TextView mTitleTextView;
        TextView mTitleCount;
        ImageView mChoiceImageView;
    }

    /**
     * Takes effect only when the rows are next redrawn.
     */
    public void setCurLabelId(int id) {
        mCurLabelId = id;
    }
}
