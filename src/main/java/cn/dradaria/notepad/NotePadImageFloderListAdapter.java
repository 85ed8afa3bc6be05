/*
 * Feeds the folder grid: cell 0 is a camera button and cells 1 onward show one FolderInfo each, so
 * grid position p maps to list index p - 1. Each folder cell is a square of side mWidth, computed
 * once so three cells fit across the screen width after the margins. Tapping the camera cell
 * stores the planned photo path in the "config" preferences and starts the camera with request
 * code 1; tapping a folder starts NotePadImageListActivity with request code 2. Both are started
 * through the context cast to Activity, so the context must be an Activity whose onActivityResult
 * handles those codes.
 */
package cn.dradaria.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.FolderInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 图片文件夹列表适配器
 * 
 */
public class NotePadImageFloderListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list itself is kept, not a copy, so changes to it show up in getCount and
     * getView.
     */
    private List<FolderInfo> mFloderInfos;
    private LayoutInflater mInflater;
    /**
     * Same "config" preferences the hosting activity reads the capture path from.
     */
    private SharedPreferences sp;
    /**
     * Thumbnails are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
     * pixel.
     */
    private DisplayImageOptions imageOptions;
    private int mWidth;

    /**
     * 构造函数
     * @param context 上下文
     * @param floderInfos 图片文件夹集合
     */
    public NotePadImageFloderListAdapter(final Context context, final List<FolderInfo> floderInfos) {
        this.mContext = context;
        this.mFloderInfos = floderInfos;
        this.mInflater = LayoutInflater.from(mContext);
        sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
        setWidth();
    }
    
    /**
     * 设置图片宽度
     */
    private void setWidth(){
        // Side = (screen width - 2*margin - 2*left padding) / 3, rounded up when it does not
        // divide evenly. Example: 1080 - 32 - 24 = 1024, 1024 / 3 = 341 remainder 1, so mWidth is
        // 342.
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
        int padding=(int) mContext.getResources().getDimension(R.dimen.notepad_image_selector_margin);
        int paddingleft=(int) mContext.getResources().getDimension(R.dimen.notepad_image_floder_list_padding_left);       
        int leftover=(outMetrics.widthPixels-padding*2-paddingleft*2)%3;
        mWidth = (outMetrics.widthPixels-padding*2-paddingleft*2)/3;
        if(0!=leftover){
            mWidth = mWidth+1;
        }
    }

    @Override
    public int getCount() {
        // One extra cell for the camera button at position 0.
        return mFloderInfos.size() + 1;
    }

    @Override
    public Object getItem(final int position) {
        // Shifts by one for the camera cell; position 0 has no folder item.
        return mFloderInfos.get(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new item view is inflated on every call; convertView is not reused.
        convertView = mInflater.inflate(R.layout.notepad_image_floder_list_item, parent, false);   
        convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));
        viewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_floder);
        viewHolder.img_shade = (ImageView) convertView.findViewById(R.id.img_shade);
        viewHolder.img_pic.setMinimumHeight(mWidth);
        viewHolder.img_pic.setMinimumWidth(mWidth);
        viewHolder.img_shade.setMinimumHeight(mWidth);
        viewHolder.img_shade.setMinimumWidth(mWidth);
        viewHolder.tv_piccount = (TextView) convertView.findViewById(R.id.tv_piccount);
        viewHolder.tv_flodername = (TextView) convertView.findViewById(R.id.tv_flodername);
        convertView.setTag(viewHolder);
      
        // Position 0 returns the separate camera layout instead, and only its camera image gets a
        // listener.
        if (position == 0) {
            convertView = mInflater.inflate(R.layout.notepad_image_floder_list_item_camera, parent, false);
            viewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_floder_camera);
            viewHolder.img_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    Intent intent;               
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file name is "IMG_" plus the current time formatted with a 12-hour
                    // clock, then ".jpg".
                    String picResourceFileName="IMG_"+DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
                    String floderPath="";
                    for(FolderInfo info:mFloderInfos){                      
                        // Every folder is checked, so if several are named "Camera" the last one
                        // in the list is used.
                        if(info.getName().equals("Camera")){
                            floderPath=info.getDir();
                        }
                    }
                    // Without such a folder the Camera folder under the public DCIM directory is
                    // used. mkdirs also creates any missing parent directories.
                    if(floderPath.equals("")){
                        File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                        file.mkdirs();
                        floderPath=file.getAbsolutePath();
                    }
                    // The path is built from the folder path with "/" regardless of whether that
                    // folder exists.
                    String picResourceFilePath=floderPath+"/"+picResourceFileName;
                  
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("CaptureImagePath", picResourceFilePath);
                    // commit writes synchronously, so the path is stored before the camera starts
                    // and can be read back by the activity when the result comes in.
                    editor.commit();   
                    // The camera writes the photo to this file URI; onActivityResult checks that
                    // the file exists to decide if a photo was taken.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(picResourceFilePath)));     
                    intent.putExtra("autofouse", true);     
                    ((Activity) mContext).startActivityForResult(intent, 1);
                }
            });
        } else {
            // The folder's first image is wrapped as a file-scheme URI so ImageLoader loads it
            // from local storage.
            String picResourceFilePathUrl=ImageDownloader.Scheme.FILE.wrap(mFloderInfos.get(position - 1).getFirstImgPath());
            ImageLoader.getInstance().displayImage(picResourceFilePathUrl, viewHolder.img_pic, imageOptions);
            String strFloderName;
            // A fixed set of folder names is shown with localized labels; any other folder shows
            // its name as returned by getName.
            if (mFloderInfos.get(position - 1).getName().equals("FrontCamera")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_front_camera);
            } else if (mFloderInfos.get(position - 1).getName().equals("Camera")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_camera);
            } else if (mFloderInfos.get(position - 1).getName().equals("Screenshots")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_screenshot);
            } else if (mFloderInfos.get(position - 1).getName().equals("neoShare_Image")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_neoshare);
            } else if (mFloderInfos.get(position - 1).getName().equals("Panorama")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_panorama);
            } else if (mFloderInfos.get(position - 1).getName().equals("notepad")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_notepad);
            } else if (mFloderInfos.get(position - 1).getName().equals("WeiXin")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_weixin);
            } else if (mFloderInfos.get(position - 1).getName().equals("download")) {
                strFloderName=mContext.getResources().getString(R.string.notepad_image_download);
            } else {
                strFloderName=mFloderInfos.get(position - 1).getName();
            }
            
            viewHolder.tv_piccount.setText("" + mFloderInfos.get(position - 1).getCount());
            viewHolder.tv_flodername.setText(strFloderName);
          
            // location is captured as the list index so the click handler opens the folder shown
            // in this cell.
            final int location=position - 1;
            viewHolder.img_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    Intent intent = new Intent(mContext, NotePadImageListActivity.class);
                    intent.putExtra("floderDir", mFloderInfos.get(location).getDir());

                    ((Activity) mContext).startActivityForResult(intent,
                            2);
                }
            });            
        }     
        return convertView;
    }

    /**
     * ViewHolder 缓存控件
     * 
     */
    private class ViewHolder {
        /**
         * The thumbnail shown for a folder, or the camera button in cell 0.
         */
        ImageView img_pic;
        /**
         * Only given the square minimum size here; no image is set on it in this class.
         */
        ImageView img_shade;
        /**
         * 图片文件夹中的图片数量
         */
        TextView tv_piccount;
        /**
         * 图片文件夹名
         */
        TextView tv_flodername;
    }
}
