/*
 * Lists the folders on external storage that hold JPEG or PNG images as a grid, and returns the
 * image paths the user picks to the calling activity. onCreate starts a background scan of the
 * MediaStore that fills mFloderInfos, then a message to mHandler sets a
 * NotePadImageFloderListAdapter on the grid on the main thread; the adapter gets this same list
 * object. The adapter starts the camera (request 1) or NotePadImageListActivity (request 2) from
 * this activity, and onActivityResult turns either reply into full paths under
 * SELECTED_IMAGES_PATH, sets result code 1 and finishes. The camera's file path is passed through
 * the "config" preferences, written by the adapter and read here.
 */
package cn.dradaria.notepad;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import cn.dradaria.commonui.actionbar.app.ActionBar;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.FolderInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 图片文件夹列表
 * 
 */
public class NotePadImageFloderActivity extends NotePadActivity {

    private ActionBar mTitleActionBar;
    private Context mContext;// 上下文
    private GridView mGridView;// 图片文件夹列表
    /**
     * Filled by the scan thread and read on the main thread only after MSG_SCAN_MEDIA_COMPLETED
     * arrives; the adapter holds the same list.
     */
    private List<FolderInfo> mFloderInfos = new ArrayList<FolderInfo>();// 图片文件夹信息集合
    private NotePadImageFloderListAdapter mAdapter = null;// 图片文件夹列表适配器
    /**
     * Intent extra key under which the selected full image paths are returned.
     */
    public static final String SELECTED_IMAGES_PATH = "selectedImagesPath";// 图片路径

    /**
     * The "config" preferences; key "CaptureImagePath" holds the photo path the adapter stores
     * before starting the camera.
     */
    private SharedPreferences sp;
    private static final int MSG_SCAN_MEDIA_COMPLETED = 1;// 媒体库扫描完毕MSG
    private static final int MSG_FINISH = 2;// 关闭页面MSG

    /**
     * Set once in onCreate from the screen orientation. It decides whether onActivityResult
     * finishes at once or after a delay.
     */
    private boolean mIsChildPortrait = true;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the two calls must stay paired.
        SysApplication.getInstance().addActivity(this); // 保存退出的activity，便于退出
        setContentView(R.layout.notepad_image_floder_list);
        mContext = this;

        mIsChildPortrait = getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        initActionBarMenu();
        
        // Must be set before any result arrives, since onActivityResult reads the capture path
        // from it.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);   
        mGridView = (GridView) findViewById(R.id.gv_imgfloder);
        getImages();// 得到所有图片
    }

    /**
     * 初始化标题栏
     */
    @SuppressLint("InflateParams")
    private void initActionBarMenu() {
        mTitleActionBar = getSupportActionBar();
        mTitleActionBar.setDisplayShowCustomEnabled(true);
        mTitleActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mTitleActionBarView = inflator.inflate(R.layout.notepad_image_floder_list_actionbar,
                null);
        mTitleActionBar.setCustomView(mTitleActionBarView);
        mTitleActionBar.setDisplayHomeAsUpEnabled(true);
        mTitleActionBar
                .setHomeAsUpIndicator(cn.dradaria.commonui.R.drawable.nubia_ic_ab_back_material_dark);
        mTitleActionBar.setBackgroundDrawable(new ColorDrawable(
                android.R.color.transparent));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    /**
     * When external storage is not mounted a toast is shown and no scan starts, so the grid never
     * gets an adapter.
     */
    private void getImages() {
        // 判断有没有SD卡
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this,mContext.getResources().getString(R.string.notepad_image_no_sdcard),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 由于扫描图片比较费时，使用子线程完成
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = NotePadImageFloderActivity.this
                        .getContentResolver();
                // Rows are ordered by DATE_MODIFIED with no direction, which SQL treats as
                // ascending, so the first row seen for a folder is its earliest-modified image
                // among the results.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png" },
                        MediaStore.Images.Media.DATE_MODIFIED);
                String firstImage = null;
                HashSet<String> mDirPaths = new HashSet<String>();// 临时的辅助类，用于防止同一个文件夹的多次扫描
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor
                            .getString(mCursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (path == null)
                        continue;
                    // 获取该图片的父路径名
                    if (firstImage == null)
                        firstImage = path;
                    File parentFile;
                    try {
                        // Image paths with no parent directory are skipped, as is any path whose
                        // File construction throws.
                        parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    // 利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        // The folder is recorded as seen before its contents are checked, so a
                        // folder that lists as null or holds no valid images is not examined again
                        // for later rows.
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        FolderInfo floderInfo = new FolderInfo();
                        floderInfo.setDir(dirPath);
                        // The first image path is the cursor row that first named this folder, not
                        // necessarily one of the files counted below.
                        floderInfo.setFirstImgPath(path);                       
                        
                        if (null == parentFile.list()) {
                            continue;
                        }
                        // Counts files whose names end in .jpg, .png or .jpeg (case-sensitive) and
                        // that are at least 1000 bytes. Example: "a.jpg" of 500 bytes and "c.JPG"
                        // are not counted, "b.png" of 2048 bytes is.
                        int picSize = parentFile.list(new FilenameFilter() {
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".jpg")
                                        || filename.endsWith(".png")
                                        || filename.endsWith(".jpeg")){
                                    File mFile=new File(dir+File.separator+filename);
                                    if (mFile.length() >= 1000) {
                                        return true;
                                    }
                                    return false;
                                }
                                return false;
                            }
                        }).length;
                        // 去除没有有效图片的文件夹
                        if (picSize == 0) {
                            continue;
                        }
                        floderInfo.setCount(picSize);
                        mFloderInfos.add(floderInfo);
                    }
                }
                mCursor.close();
                // Handing off through the handler moves adapter creation onto the main thread,
                // after the list is complete.
                Message msg = mHandler.obtainMessage(MSG_SCAN_MEDIA_COMPLETED);
                mHandler.sendMessage(msg);               
            }
        }).start();
    }

    /**
     * 处理扫描完成与关闭页面的消息
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_MEDIA_COMPLETED:           
                    // An empty result still gets an adapter, which shows only the camera cell,
                    // along with a "no picture" toast.
                    if (mFloderInfos.size() == 0) {
                        Toast.makeText(getApplicationContext(),mContext.getResources().getString(R.string.notepad_image_no_picture),
                                Toast.LENGTH_SHORT).show();
                    }
                    mAdapter = new NotePadImageFloderListAdapter(NotePadImageFloderActivity.this,
                            mFloderInfos);
                    mGridView.setAdapter(mAdapter);
                    break;
                // Sent only from onActivityResult in landscape, to finish after a short delay.
                case MSG_FINISH:
                    finish();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        SysApplication.getInstance().removeActivity(this); // 移除已退出的activity

        // Clears ImageLoader's memory cache of folder thumbnails before the activity is destroyed.
        ImageLoader.getInstance().clearMemoryCache();
        // Drops any pending scan-complete or delayed finish message so none runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    // 页面切换之间的应答（文件夹列表，图片列表，图片选择）
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty for request codes other than 1 and 2, which still return an empty path list
        // and finish.
        List<String> mSelectedImages = new ArrayList<String>();// 图片集合
        switch (requestCode) {
            case 1:
                // resultCode is not consulted: whether the file at the stored path exists decides
                // if a photo was taken; without one the method returns and the activity stays
                // open.
                String CaptureImagePath = sp.getString("CaptureImagePath", "");
                File file = new File(CaptureImagePath);
                if(file.exists()){
                    // 通知媒体库扫描拍照得到的图片文件
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file_back = new File(CaptureImagePath);
                    Uri uri = Uri.fromFile(file_back);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    
                    mSelectedImages.add(CaptureImagePath);
                }else{
                    return;
                }               
                break;
            case 2: {
                if (data != null) {
                    // The reply gives a folder and bare file names; each path is built as folder +
                    // separator + name.
                    String mfloderDir = data.getStringExtra("mfloderDir");
                    List<String> mSelectedImagesNames = data
                            .getStringArrayListExtra("selectedImages");
                    for (String name : mSelectedImagesNames) {
                        mSelectedImages.add(mfloderDir + File.separator
                                + name);
                    }
                } else {
                    return;
                }
                break;
            }
            default:
                break;
        }
        // 处理应答，显示到页面
        Intent i = new Intent();
        i.putStringArrayListExtra(SELECTED_IMAGES_PATH, (ArrayList<String>) mSelectedImages);
        setResult(1, i);
        // In landscape finish is delayed 200 ms through MSG_FINISH; in portrait it is immediate.
        if(!mIsChildPortrait){
            Message msg=mHandler.obtainMessage(MSG_FINISH);
            mHandler.sendMessageDelayed(msg, 200);
        }else{
            finish();
        } 
    }
}
