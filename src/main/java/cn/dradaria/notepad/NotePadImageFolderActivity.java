/*
 * Lets the user pick images for a note, either from a grid of image folders built from MediaStore
 * or from a new camera shot. Once storage access is granted, startQueryImageFolder runs
 * parseCursorInBackground on a pool thread. That method groups rows by bucket id into
 * mScanFolderInfos, counts them and sorts them by name. A copy of the result is sent through
 * NotePadImageFolderHandler, which replaces mFloderInfos, the adapter's list, on the main thread.
 * Grid position 0 launches the camera and other positions open NotePadImageListActivity for one
 * bucket. onActivityResult packs the chosen paths under SELECTED_IMAGES_PATH and finishes.
 */
package cn.dradaria.notepad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.dradaria.notepad.adapter.NotePadImageFolderListAdapter;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.FolderInfo;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotePadImageFolderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "NotePadImageFolderActiv";
    /**
     * Serves as the request code for the image list and also as the result code that both this
     * activity and NotePadImageListActivity pass to setResult.
     */
    public static final int START_IMAGE_SELECT_ACTIVITY = 1;
    private static final int START_CAMERA_ACTIVITY = 2;
    private static final int MSG_SCAN_MEDIA_COMPLETED = 3;
    private static final int MSG_FINISH = 4;
    public static final String SELECTED_IMAGES_PATH = "selectedImagesPath";
    /**
     * Minimum size in bytes used in the MediaStore query, so images of 1000 bytes or less never
     * appear in any folder or count.
     */
    final private int PICTURE_MIN_SIZE = 1000;
    private String mCaptureImagePath;
    private Context mContext;
    private NotePadImageFolderHandler mHandler;
    private NotePadGridView mGridView;
    /**
     * The adapter holds this same list, so it is only rewritten in the handler on the main thread,
     * followed by notifyDataSetChanged.
     */
    private List<FolderInfo> mFloderInfos = new ArrayList<>();
    /**
     * Scratch list for the background scan. Scans can start from onResume and from permission
     * callbacks, so each scan holds this list's lock while it clears, fills and copies it.
     */
    private final List<FolderInfo> mScanFolderInfos = new ArrayList<>();
    private Collator mCollator;
    private NotePadImageFolderListAdapter mAdapter = null;
    /**
     * Raw map from bucket id to the number of matching images seen so far. It is cleared at the
     * start of every parse, so counts do not carry over between scans.
     */
    private Map mFolderInfoMap = new HashMap();
    private DisplayImageOptions mDisplayImageOptions;
    private SharedPreferences mSharePreferences;
    private CtaPermissionUtils ctaPermissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        mContext = this;
        // Thumbnails are cached in memory, decoded with an integer subsampling factor and stored
        // as RGB_565, which uses half the memory per pixel of ARGB_8888.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
        mSharePreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initTitleView(getResources().getString(R.string.notepad_image_select_floder), "", true,
                true, false);
        // initData dereferences mGridView and sets the adapter on it, so it must run after
        // initView has assigned the grid.
        initData();
        // This first-run check does not start a scan; the scan starts from the "Storage" check in
        // onResume or from the permission result.
        checkCtaAndPermissions();
    }

    @Override
    public void initView() {
        setContentView(R.layout.notepad_image_floder_list);
        mGridView = findViewById(R.id.gv_imgfloder);
    }



    private void initData() {
        mHandler = new NotePadImageFolderHandler(this);
        mCollator = Collator.getInstance(Locale.getDefault());
        mAdapter = new NotePadImageFolderListAdapter(mContext, mFloderInfos, mDisplayImageOptions);
        mGridView.setOnItemClickListener(this);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every resume re-checks storage permission, and a grant restarts the folder scan.
        checkCtaAndPermissions("Storage");
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 0x0d is handled. Any entry that is not granted finishes the activity.
        // A result where every entry is granted, including an empty grantResults array, starts the
        // scan.
        if (requestCode == 0x0d ){
            boolean permissionGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    finish();
                    break;
                }
            }
            if (permissionGranted) {
                startQueryImageFolder();
            }
        }

    }

    /**
     * Storage-only check used from onResume. Any earlier helper's dialog is dismissed before a new
     * helper replaces it. A grant starts the folder scan and a denial finishes only this screen.
     */
    private void checkCtaAndPermissions(String permission) {
        if (ctaPermissionUtils != null) {
            ctaPermissionUtils.onDestroyDialogDismiss();
        }
        ctaPermissionUtils = new CtaPermissionUtils(this);
        ctaPermissionUtils.showCtaWarningRequestPermissions(permission, new CtaPermissionUtils.OnRequestPermissionsListener() {
            @Override
            public void onGranted() {
                startQueryImageFolder();
            }

            @Override
            public void onDenied() {
                finish();
            }

            @Override
            public void onAgree() {

            }
        });
    }

    /**
     * First-run check for "all" permissions. A grant stores "first force touch" = 1 in the default
     * shared preferences. A denial calls SysApplication's exit instead of finishing just this
     * screen.
     */
    private void checkCtaAndPermissions() {
        Logs.i(TAG,"checkCtaAndPermissions");
        if (ctaPermissionUtils != null) {
            ctaPermissionUtils.onDestroyDialogDismiss();
        }
        ctaPermissionUtils = new CtaPermissionUtils(this);
        ctaPermissionUtils.
                firstShowCtaWarningRequestPermissions("all",
                        new CtaPermissionUtils.OnRequestPermissionsListener() {
                            @Override
                            public void onGranted() {
                                mSharePreferences.edit().putInt("first force touch",1).apply();
                            }

                            @Override
                            public void onDenied() {
                                SysApplication.getInstance().exit();
                            }

                            @Override
                            public void onAgree() {

                            }
                        });
    }

    @Override
    protected void onDestroy() {
        SysApplication.getInstance().removeActivity(this);
        // Pending messages are dropped and the field is nulled. A scan that finishes later then
        // reads null in its run method and posts nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (ctaPermissionUtils != null) {
            ctaPermissionUtils.onDestroyDialogDismiss();
        }

        // 清除URL的内存缓存
        ImageLoader.getInstance().clearMemoryCache();
        // 清除URL的磁盘缓存
        ImageLoader.getInstance().clearDiskCache();
        super.onDestroy();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored during automated monkey testing, so such a run never opens the camera
        // or the nested picker.
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        // Position 0 is treated as the camera tile. Other items carry their bucket id as the tag
        // of their R.id.tv_flodername view.
        if (position == 0) {
            startCameraActicity();
        } else {
            startImageListActivity(view);
        }

    }

    /**
     * The output file goes into the scanned folder named "Camera", or into DCIM/Camera under
     * external storage when no folder has that name. The file name is "IMG_" plus a
     * yyyyMMdd_hhmmss timestamp plus ".jpg". mCaptureImagePath keeps the target so
     * onActivityResult can check the file and return it.
     */
    private void startCameraActicity() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName;
        fileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                + ".jpg";
        File file = null;
        String filePath = "";
        // The loop does not break, so if several folders are named "Camera", the last one in the
        // sorted list is used.
        for (FolderInfo fi : mFloderInfos) {
            if (fi.getName().equals("Camera")) {
                filePath = fi.getDir();
            }
        }
        if (filePath.equals("")) {
            // 如果没有相机拍摄的照片，新建一个文件夹
            file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
            file.mkdir();
            filePath = file.getAbsolutePath();
        }

        mCaptureImagePath = filePath + "/" + fileName;
        // From API 26 the target is passed as a content URI from FileProvider with authority
        // package name + ".FileProvider". Older versions get a file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Uri contentUri = FileProvider.getUriForFile(
                    mContext,getApplicationContext().getPackageName() + ".FileProvider",
                    new File(mCaptureImagePath));
            camera.putExtra(MediaStore.EXTRA_OUTPUT,contentUri);
        }else{
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCaptureImagePath)));
        }

        camera.putExtra("autofouse", true);
        // A failed launch, for example when no app handles the capture intent, is only printed,
        // and the activity stays open.
        try {
            ((Activity) mContext).startActivityForResult(camera, START_CAMERA_ACTIVITY);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startImageListActivity(View view) {
        TextView tv = (TextView) view.findViewById(R.id.tv_flodername);
        String boucid = (String) tv.getTag();
        Intent intent = new Intent(mContext, NotePadImageListActivity.class);
        intent.putExtra(MediaStore.Images.Media.BUCKET_ID, boucid);
        // The caller's "notepad_image_count" extra (default 0) is passed on unchanged;
        // NotePadImageListActivity uses it as its selection limit.
        int mImageCount = getIntent().getIntExtra("notepad_image_count",0);
        intent.putExtra("notepad_image_count",mImageCount);
        ((Activity) mContext).startActivityForResult(intent, START_IMAGE_SELECT_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handled cases return imagePaths and finish. A request code with no case still
        // returns an empty list and finishes. The early returns on null data or a missing capture
        // file leave this activity open.
        ArrayList<String> imagePaths = new ArrayList<String>();
        switch (requestCode) {
            case START_IMAGE_SELECT_ACTIVITY: {
                if (data == null) {
                    return;
                }
                // This key matches the extra that NotePadImageListActivity.startInsertImage puts,
                // and that activity sets data only when at least one image is selected.
                ArrayList<String> selectImages = data
                        .getStringArrayListExtra("selectedImages");
                for (String image : selectImages) {
                    imagePaths.add(image);
                }
            }

                break;

            case START_CAMERA_ACTIVITY: {
                if (TextUtils.isEmpty(mCaptureImagePath)) {
                    return;
                }
                File file = new File(mCaptureImagePath);
                if (!file.exists()) {
                    return;
                }
                // The scan broadcast asks the media scanner to add the new photo to MediaStore for
                // later queries. The path is returned at once without waiting for the scan.
                Intent scanImageStorage = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanImageStorage.setData(Uri.fromFile(new File(mCaptureImagePath)));
                sendBroadcast(scanImageStorage);

                imagePaths.add(mCaptureImagePath);
            }
                break;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra(NotePadImageFolderActivity.SELECTED_IMAGES_PATH, imagePaths);
        setResult(START_IMAGE_SELECT_ACTIVITY, intent);
        finish();
    }

    /**
     * The handler is created in initData on the main thread and holds the activity weakly, so a
     * queued message does not keep a destroyed activity alive. Messages that arrive after the
     * activity is collected are ignored.
     */
    private static class NotePadImageFolderHandler extends Handler {
        private WeakReference<NotePadImageFolderActivity> mActivity;

        public NotePadImageFolderHandler(NotePadImageFolderActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotePadImageFolderActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SCAN_MEDIA_COMPLETED: {
                    // The scan result replaces the adapter's list; an empty result also shows a toast.
                    activity.mFloderInfos.clear();
                    activity.mFloderInfos.addAll((List<FolderInfo>) msg.obj);
                    activity.mAdapter.notifyDataSetChanged();
                    if (activity.mFloderInfos.size() == 0) {
                        Toast.makeText(activity.mContext, R.string.notepad_image_no_picture,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                case MSG_FINISH:
                    activity.finish();
                    break;

                default:
                    break;
            }
        }
    }

    private void startQueryImageFolder() {
        // The query runs off the main thread. Its result is copied into mFloderInfos, which backs
        // the adapter, only when MSG_SCAN_MEDIA_COMPLETED is handled.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<FolderInfo> result;
                // The lock covers clearing, parsing and copying, so overlapping scans run one
                // after another and each sends a consistent snapshot. Only the copy is handed to
                // the main thread.
                synchronized (mScanFolderInfos) {
                    mScanFolderInfos.clear();
                    parseCursorInBackground();
                    result = new ArrayList<>(mScanFolderInfos);
                }
                // The field is read once into a local because onDestroy can null it between the
                // check and the send.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.obtainMessage(MSG_SCAN_MEDIA_COMPLETED, result).sendToTarget();
                }
            }

        });

    }

    /**
     * Walks the cursor once. The first usable row of a bucket creates a FolderInfo with that row's
     * parent directory and uses its path as the first image; later rows only raise the count. For
     * example, rows in buckets A, B, A give {A=2, B=1}. A row that fails Util.isSecurePath,
     * throws, or has no existing parent directory is skipped before the map is touched, so a later
     * row of the same bucket can still create the entry.
     */
    private void parseCursorInBackground() {
        Cursor cursor = getAlbumInfo();
        if (cursor == null) {
            return;
        }
        // Clearing here repeats the caller's clear, and the map is also reset. If the cursor is
        // null the caller's cleared list is sent as is, so the grid empties and the no-picture
        // toast shows.
        mScanFolderInfos.clear();
        mFolderInfoMap.clear();
        try {

            while (cursor.moveToNext()) {
                String bucket_id = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                if (!mFolderInfoMap.containsKey(bucket_id)) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile;
                    try {
                        if (!Util.isSecurePath(path)) {
                            continue;
                        }
                        parentFile = new File(path).getParentFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (!parentFile.exists() || !parentFile.isDirectory()) {
                        continue;
                    }
                    FolderInfo fi = new FolderInfo();
                    fi.setDir(parentFile.getAbsolutePath());
                    fi.setFirstImgPath(path);
                    fi.setBucketId(bucket_id);
                    mScanFolderInfos.add(fi);
                    mFolderInfoMap.put(bucket_id, 1);
                } else {

                    // The raw map holds Integer values, so the cast unboxes the stored count.
                    int count = (int) mFolderInfoMap.get(bucket_id);
                    mFolderInfoMap.put(bucket_id, count + 1);
                }

            }
            // Counts are assigned only after the whole cursor is read, because a later row can
            // belong to any bucket.
            for (FolderInfo fi : mScanFolderInfos) {
                fi.setCount((int) mFolderInfoMap.get(fi.getBucketId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Folders are sorted by name with the default-locale Collator from initData, so the order
        // follows locale rules rather than raw character codes.
        Collections.sort(mScanFolderInfos, new Comparator<FolderInfo>() {

            @Override
            public int compare(FolderInfo lhs, FolderInfo rhs) {
                if (lhs != null && rhs != null) {
                    return mCollator.compare(lhs.getName(), rhs.getName());
                }
                return 0;
            }
        });
    }

    /**
     * Asks for path, bucket id and bucket display name of JPEG and PNG images larger than
     * PICTURE_MIN_SIZE, with no sort order. A failed query is printed and returns null.
     */
    private Cursor getAlbumInfo() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        String[] PHOTO_COLUMNS = new String[] {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        String where = MediaStore.Images.ImageColumns.SIZE + " > " + PICTURE_MIN_SIZE
                + " AND (" + MediaStore.Images.ImageColumns.MIME_TYPE
                + " = 'image/jpeg' OR "
                + MediaStore.Images.ImageColumns.MIME_TYPE + " = 'image/jpg' OR "
                + MediaStore.Images.ImageColumns.MIME_TYPE + " = 'image/png')";
        try {
            cursor = mContext.getContentResolver().query(uri, PHOTO_COLUMNS, where, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }
}
