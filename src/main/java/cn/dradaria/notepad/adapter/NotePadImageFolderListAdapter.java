/*
 * Feeds an image-folder grid with one extra tile in front. Position 0 is a camera tile, and
 * position n shows folder n-1. Each folder tile shows its first image, loaded through Universal
 * Image Loader at 150x150 with the options given to the constructor, plus its image count and its
 * name. Known bucket names are swapped for localized strings. Binding is skipped while the parent
 * NotePadGridView reports that it is measuring.
 */
package cn.dradaria.notepad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.FolderInfo;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.view.NotePadGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class NotePadImageFolderListAdapter extends BaseAdapter {
    private static final String TAG = "NotePadImageFolderListA";
    private final String VIRTUAL_CAMERA_NAME = "Camera";
    private final String VIRTUAL_FRONT_CAMERA_NAME = "FrontCamera";
    private final String VIRTUAL_DOWNLOAD_NAME = "Download";
    /**
     * The _ZH names are matched exactly. The English names are matched against literals, ignoring
     * case.
     */
    private final String VIRTUAL_CAMERA_NAME_ZH = "相机";
    private final String VIRTUAL_FRONT_CAMERA_NAME_ZH = "自拍";
    private final String VIRTUAL_DOWNLOAD_NAME_ZH = "下载";
    private List<FolderInfo> mFloderInfos;
    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;

    public NotePadImageFolderListAdapter(Context context, List<FolderInfo> floderInfos,
            DisplayImageOptions optionsCircularFilet) {
        mContext = context;
        mFloderInfos = floderInfos;
        mDisplayImageOptions = optionsCircularFilet;
    }

    @Override
    public int getCount() {
        // The leading camera tile adds one cell. With 3 folders the grid has 4 cells.
        return mFloderInfos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Maps a grid position to a folder index, so position 1 returns the first folder.
        return mFloderInfos.get(position - 1);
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
            view = LayoutInflater.from(mContext).inflate(R.layout.notepad_image_floder_list_item,
                    parent, false);
            holder.mImage = (ImageView) view.findViewById(R.id.img_floder);
            // The translucent black tint is set once at inflation, so it stays on every tile,
            // including the camera tile.
            holder.mImage.setColorFilter(mContext.getResources().getColor(R.color.black_25_transparent));
            holder.mImageCount = (TextView) view.findViewById(R.id.tv_piccount);
            holder.mFolderName = (TextView) view.findViewById(R.id.tv_flodername);
            holder.mCamera = (TextView) view.findViewById(R.id.tv_cameraname);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // While the grid is measuring, the view is returned without binding, so no image load
        // starts for that pass.
        if (parent instanceof NotePadGridView) {
            NotePadGridView gridView = (NotePadGridView) parent;
            if (gridView.mIsOnMeasure) {
                return view;
            }
        }
        // The old drawable is cleared so a recycled tile does not show the previous folder's image
        // while the new one loads.
        holder.mImage.setImageDrawable(null);
        String path = "";
        // The camera tile is also used when there are no folders at all. Its image comes from a
        // fixed drawable-scheme URI.
        if (position == 0 || mFloderInfos.size() == 0) {
            // first item is the camera entry
            holder.mCamera.setVisibility(android.view.View.VISIBLE);
            holder.mFolderName.setVisibility(android.view.View.GONE);
            holder.mImageCount.setVisibility(android.view.View.GONE);
            path = "drawable://2131233523";
        } else if (mFloderInfos.size() > position - 1) {
            int position2 = position - 1;
            holder.mCamera.setVisibility(android.view.View.GONE);
            holder.mFolderName.setVisibility(android.view.View.VISIBLE);
            holder.mImageCount.setVisibility(android.view.View.VISIBLE);
            FolderInfo info = mFloderInfos.get(position2);
            if (info != null) {
                path = ImageDownloader.Scheme.FILE.wrap(info.getFirstImgPath());
                holder.mImageCount.setText(info.getCount() + "");
                // The folder's bucket id is stored as a tag on the name view.
                holder.mFolderName.setTag(info.getBucketId());
                String name = info.getName();
                Logs.i(TAG, name);
                if ("Camera".equalsIgnoreCase(name) || TextUtils.equals(name, VIRTUAL_CAMERA_NAME_ZH)) {
                    name = mContext.getResources().getString(R.string.notepad_image_camera);
                } else if ("FrontCamera".equalsIgnoreCase(name)
                        || TextUtils.equals(name, VIRTUAL_FRONT_CAMERA_NAME_ZH)) {
                    name = mContext.getResources().getString(R.string.notepad_image_front_camera);
                } else if ("Download".equalsIgnoreCase(name)
                        || TextUtils.equals(name, VIRTUAL_DOWNLOAD_NAME_ZH)) {
                    name = mContext.getResources().getString(R.string.notepad_image_download);
                }
                holder.mFolderName.setText(name);
            }
        }

        // Every path goes through this one call, including the camera URI and an empty path.
        ImageLoader.getInstance().displayImage(path, new ImageViewAware(holder.mImage), mDisplayImageOptions,
                new ImageSize(150, 150), null, null);
        return view;
    }

    private class ViewHolder {
        ImageView mImage;
        TextView mFolderName;
        TextView mImageCount;
        TextView mCamera;
    }
}
