/*
 * Backs a four-column image picker grid in which each cell shows a thumbnail of a file in one
 * folder, loaded through a shared ImageLoader, and a tap toggles that file in a selection list
 * capped at ten. The first screen of cells loads its images in getView. After the grid first
 * reports a scroll-state change, loading moves to the scroll listener, which fetches only the
 * visible range once scrolling stops. The confirm button returns the selected names and the folder
 * path to the hosting Activity and finishes it.
 */
package cn.dradaria.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotePadImageListAdapter extends BaseAdapter {

	/**
	 * File names relative to mfloderDir; each load path is the folder, then File.separator, then
	 * the name.
	 */
	List<String> mImages;
	private LayoutInflater mInflater;
	private Context mContext;
	private TextView tv_selpiccount;
	/**
	 * Names kept in selection order; it is created as an ArrayList, so the cast made when building
	 * the result Intent holds.
	 */
	private List<String> mSelectedImages = new ArrayList<String>();
	private String mfloderDir;

	/**
	 * Side length in pixels of each square cell, computed once by setWidth in the constructor.
	 */
	private int mWidth;
	/**
	 * Visible range [startIndex, endIndex) recorded by onScroll; the idle handler advances
	 * startIndex as it loads, so the range is used up until the next onScroll call.
	 */
	private int startIndex;
	private int endIndex;
	private GridView mGridView;
	private ImageLoader mImageLoader = null;
	public static final int THREAD_COUNT = 5;
	/**
	 * Stays false until the grid first reports a scroll-state change; while it is false, getView
	 * loads each image itself.
	 */
	private boolean isInitView = false;

	/**
	 * The context must be an Activity, because the confirm handler casts it to set a result and
	 * finish.
	 */
	public NotePadImageListAdapter(Context context, List<String> images, String floderDir, TextView tv_selpiccount,
			TextView btn_ok, GridView gridView) {
		mContext = context;
		mImages = images;
		mInflater = LayoutInflater.from(mContext);
		this.mfloderDir = floderDir;
		this.tv_selpiccount = tv_selpiccount;
		mImageLoader = ImageLoader.getInatance(THREAD_COUNT, ImageLoader.Type.LIFO);
		this.mGridView = gridView;
		setWidth();
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedImages.size() == 0) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.notepad_image_selected_no_picture), Toast.LENGTH_SHORT).show();
                    return;
				} else {
					Intent mIntent = new Intent();
					// The result carries both the selection and the folder, so the caller can
					// rebuild full paths from the names.
					mIntent.putStringArrayListExtra("selectedImages", (ArrayList<String>) mSelectedImages);
					mIntent.putExtra("mfloderDir", mfloderDir);
					((Activity) mContext).setResult(2, mIntent);
					((Activity) mContext).finish();
				}

			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isInitView = true;
				switch (scrollState) {
				case SCROLL_STATE_FLING:

					break;
				case SCROLL_STATE_TOUCH_SCROLL:

					break;
				case SCROLL_STATE_IDLE:
					// load the images of the items currently visible
					while (startIndex < endIndex) {
						// Cells are found by the Integer position tag that getView sets on each
						// thumbnail.
						ImageView mimg = (ImageView) mGridView.findViewWithTag(startIndex);
						mImageLoader.loadImage(mfloderDir + File.separator + mImages.get(startIndex), mimg, mWidth, mWidth);
						startIndex++;
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				startIndex = firstVisibleItem;
				endIndex = firstVisibleItem + visibleItemCount;

			}
		});
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewholder;
		final int location = position;
		if (convertView == null) {
			mViewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.notepad_image_list_item, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));
			mViewholder.img_pic = (ImageView) convertView.findViewById(R.id.img_item);
			mViewholder.img_pic.setMinimumHeight(mWidth);
			mViewholder.img_pic.setMinimumWidth(mWidth);
			mViewholder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
			convertView.setTag(mViewholder);
		} else {
			mViewholder = (ViewHolder) convertView.getTag();
		}
		// A recycled cell is reset to a blank gray placeholder so its earlier thumbnail is cleared
		// before the new load.
		mViewholder.img_pic.setBackgroundColor(Color.LTGRAY);
		mViewholder.img_pic.setImageBitmap(null);
		// The position tag lets the idle scroll handler find this thumbnail again.
		mViewholder.img_pic.setTag(position);
		if (isInitView == false) {
			mImageLoader.loadImage(mfloderDir + File.separator + mImages.get(position), mViewholder.img_pic, mWidth,
					mWidth);
		}
		final ImageView img = mViewholder.img_select;
		final ImageView img_pic = mViewholder.img_pic;
		mViewholder.img_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle: a selected name is removed; adding is refused with a toast once ten are
				// held, so an eleventh tap leaves the count at ten.
				if (mSelectedImages.contains(mImages.get(location))) {
					mSelectedImages.remove(mImages.get(location));
					img.setImageResource(R.drawable.image_unselected);
					img_pic.setColorFilter(null);
				} else {
					if (mSelectedImages.size() >= 10) {
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.notepad_image_max_selected_picture_count), Toast.LENGTH_SHORT).show();
                        return;
					}
					mSelectedImages.add(mImages.get(location));
					img_pic.setColorFilter(Color.parseColor("#77000000"));
					img.setImageResource(R.drawable.image_selected);
				}
				// The label shows the resource string followed directly by the current count.
				tv_selpiccount
						.setText(mContext.getResources().getString(R.string.notepad_image_selected_picture_count)
								+ mSelectedImages.size());

			}
		});
		// Selection state lives in mSelectedImages rather than in the view, so a recycled cell has
		// its mark and tint set again here.
		if (mSelectedImages.contains(mImages.get(location))) {
			img.setImageResource(R.drawable.image_selected);
			img_pic.setColorFilter(Color.parseColor("#77000000"));
		} else {
			img.setImageResource(R.drawable.image_unselected);
			img_pic.setColorFilter(null);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img_pic;
		ImageView img_select;
	}
	
	/**
	 * Divides the usable width (screen minus two side paddings and three gaps) by four and rounds
	 * up. For example, a 1080 px width with 20 px padding and a 10 px margin gives 1010 / 4 = 252
	 * remainder 2, so cells are 253 px.
	 */
	private void setWidth() {

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int margin = (int) mContext.getResources()
				.getDimension(
						R.dimen.notepad_image_selector_margin);
		int paddingleft = (int) mContext
				.getResources()
				.getDimension(
						R.dimen.notepad_image_floder_list_padding_left);
		int yushu = ((dm.widthPixels - paddingleft
				* 2 - margin * 3) % 4);
		mWidth = ((dm.widthPixels - paddingleft * 2 - margin * 3) / 4);
		if (yushu != 0) {
			mWidth = mWidth + 1;
		}
	}

}
