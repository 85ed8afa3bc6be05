/*
 * Fills an image picker grid from a list of file paths and marks which ones are chosen. Each cell
 * loads its image through Universal Image Loader at 150x150. Its checkbox is checked, and a dark
 * filter applied, when the path is in mSelectImages. Both lists are held by reference from the
 * caller, so changes to them show up the next time a cell is bound.
 */
package cn.dradaria.notepad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.view.NotePadGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class NotePadImageListAdapter extends BaseAdapter {
    private ArrayList<String> mImages;
    /**
     * Read with contains() on every bind, which makes the check linear in the number of selected
     * paths.
     */
    private ArrayList<String> mSelectImages;
    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * A black filter with alpha 0x77, drawn over selected images.
     */
    private final String NOTEPAD_FILTER_COLOR = "#77000000";
    private final String NOTEPAD_DEFAULT_IMAGE = "default_image";

    public NotePadImageListAdapter(Context context, ArrayList<String> images,
            ArrayList<String> selectImages, DisplayImageOptions optionsCircularFilet) {
        mContext = context;
        mImages = images;
        mSelectImages = selectImages;
        mDisplayImageOptions = optionsCircularFilet;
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
    public android.view.View getView(int position, android.view.View convertView,
            android.view.ViewGroup parent) {
        ViewHolder holder;
        android.view.View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.notepad_image_list_item, parent,
                    false);
            holder.mImgPic = (ImageView) view.findViewById(R.id.img_item);
            holder.mCheckBox = (CheckBox) view.findViewById(R.id.img_select);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (parent instanceof NotePadGridView) {
            // 在测量过程中不能加载资源
            NotePadGridView gridView = (NotePadGridView) parent;
            if (gridView.mIsOnMeasure) {
                return view;
            }
        }

        // An out-of-range position returns the view without binding, so it keeps any content from
        // its previous use.
        if (mImages.size() != 0 && position <= mImages.size() - 1) {
            // A light gray background and a null drawable serve as the placeholder until the async
            // load finishes, and they also clear a recycled image.
            holder.mImgPic.setBackgroundColor(Color.LTGRAY);
            holder.mImgPic.setImageDrawable(null);
            setFileIcon(mImages.get(position), holder.mImgPic);

            if (mSelectImages.contains(mImages.get(position))) {
                // 如果已经被选自动勾上勾且背景设成蒙板
                holder.mCheckBox.setChecked(true);
                holder.mImgPic.setColorFilter(Color.parseColor(NOTEPAD_FILTER_COLOR));
            } else {
                // 否者去掉蒙板
                holder.mCheckBox.setChecked(false);
                holder.mImgPic.setColorFilter(null);
            }
        }

        return view;
    }

    /**
     * Wraps the raw path with the file scheme and starts an async load into the ImageView at a
     * 150x150 target size.
     */
    private void setFileIcon(String filePath, ImageView imageView) {
        String path = ImageDownloader.Scheme.FILE.wrap(filePath);
        ImageLoader.getInstance().displayImage(path, new ImageViewAware(imageView), mDisplayImageOptions,
                new ImageSize(150, 150), null, null);
    }

    private class ViewHolder {
        ImageView mImgPic;
        CheckBox mCheckBox;
    }
}
