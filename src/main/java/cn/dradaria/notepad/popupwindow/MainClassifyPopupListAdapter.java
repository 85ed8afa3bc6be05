/*
 * Turns a list of NotesLabelData into rows for a classify popup, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Each row shows an icon chosen by the entry id, the title and
 * the count, and highlights the entry whose id equals the value last passed to setCurLabelId. The
 * adapter reads the caller's list directly, so changes to that list or to the selected id appear
 * only once the list view redraws its rows.
 */
package cn.dradaria.notepad.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;

import java.util.ArrayList;

public class MainClassifyPopupListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NotesLabelData> mList;
    private boolean mIsHomePage = true;
    /**
     * Rows are highlighted only when their id equals this value, so starting at -1 leaves no row
     * highlighted unless an entry carries that id.
     */
    private int mCurLabelId = -1;

    public MainClassifyPopupListAdapter(Context context, ArrayList<NotesLabelData> list,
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
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A recycled row already carries its holder in the tag, so the findViewById lookups happen
        // only when a row is first inflated.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_classify_popup_list_item, null);
            mViewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.item_title);
            mViewHolder.mTitleCount = (TextView) convertView.findViewById(R.id.item_count);
            mViewHolder.mChoiceImageView = (ImageView) convertView.findViewById(R.id.item_image);
            mViewHolder.iconView = convertView.findViewById(R.id.notepad_lable_circular_icon);
            mViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.notepad_lable_circular_image);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
       // Positions outside the list skip binding, which leaves a recycled row showing whatever it
       // held before.
       if (mList != null && mList.size() != 0 && position < mList.size()) {
            // id 0 is the combine entry, -1001 the delete entry
            if (mList.get(position).getmId() == 0) {
                mViewHolder.iconImage.setVisibility(View.VISIBLE);
                mViewHolder.iconView.setVisibility(View.GONE);
                mViewHolder.iconImage.setImageResource(com.talletia.extres.R.drawable.combine);
            } else if (mList.get(position).getmId() == -1001) {
                mViewHolder.iconImage.setVisibility(View.VISIBLE);
                mViewHolder.iconView.setVisibility(View.GONE);
                mViewHolder.iconImage.setImageResource(com.talletia.extres.R.drawable.delete);
            } else {
                // Ordinary labels hide the image and paint the circular view with a drawable built
                // by Util from the title, the label mode and a fixed grey.
                mViewHolder.iconImage.setVisibility(View.GONE);
                mViewHolder.iconView.setVisibility(View.VISIBLE);
                mViewHolder.iconView.setBackground(Util.getGradientDrawableByColor(
                        mList.get(position).getmTitle(),
                        mList.get(position).getMode(), Color.parseColor("#FFABABAB")));
            }

           mViewHolder.mTitleTextView.setText(mList.get(position).getmTitle());
           mViewHolder.mTitleCount.setText(String.valueOf(mList.get(position).getmCount()));
           // Both branches set every visibility and colour, because a recycled row keeps whatever
           // styling its previous position gave it.
           if (mCurLabelId == mList.get(position).getmId()) {
               mViewHolder.mChoiceImageView.setVisibility(View.VISIBLE);
               mViewHolder.mTitleTextView.setTextColor(mContext.getResources().getColor(R.color.primary));
               mViewHolder.mTitleCount.setTextColor(mContext.getResources().getColor(R.color.primary));
           } else {
               mViewHolder.mChoiceImageView.setVisibility(View.GONE);
               mViewHolder.mTitleTextView.setTextColor(mContext.getResources()
                       .getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_85));
               mViewHolder.mTitleCount.setTextColor(mContext.getResources()
                       .getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_26));
           }
        }
        return convertView;
    }

    /**
     * Holds one row's child views so that rebinding a recycled row does not search its layout
     * again.
     */
    class ViewHolder {
        TextView mTitleTextView;
        TextView mTitleCount;
        ImageView mChoiceImageView;
        View iconView;
        ImageView iconImage;
    }
    /**
     * Only stores the id; rows already on screen keep their old highlight until the adapter is
     * asked to redraw.
     */
    public void setCurLabelId(int id) {
        mCurLabelId = id;
    }
}
