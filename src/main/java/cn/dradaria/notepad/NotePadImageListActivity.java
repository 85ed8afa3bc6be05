/*
 * Shows the images of one MediaStore bucket in a grid, lets the user tick up to a caller-given
 * number of them, and returns their paths to NotePadImageFolderActivity. On each resume the
 * storage permission is checked, and a grant starts startQueryImageList. That runs
 * parseCursorInBackground on a two-thread pool, which posts a fresh path list into mImages on the
 * main thread before NOTEPAD_SCAN_IMAGE_COMPLETE shows the grid and scrolls it. A ContentObserver
 * on Util.SINGLE_REVERSE_SWITCH_URI updates the sort order and grid mode and re-runs the query
 * when that setting changes. mSelectedImages holds the current selection and is given to the
 * adapter.
 */
package cn.dradaria.notepad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.commonui.androidx.appcompat.app.AppCompatActivity;
import cn.dradaria.notepad.adapter.NotePadImageListAdapter;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotePadImageListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final int NOTEPAD_SCAN_IMAGE_COMPLETE = 1;
    final private int PICTURE_MIN_SIZE = 1000;
    /**
     * Tint put on a selected thumbnail's ImageView and cleared when the image is deselected.
     */
    final private String NOTEPAD_FILTER_COLOR = "#77000000";
    final private String NOTEPAD_DEFAULT_IMAGE = "default_image";
    /**
     * Newest-first by default and oldest-first in single reverse mode; setSelection then scrolls
     * to the end, so the newest image is still in view.
     */
    final private String NOTEPAD_IMAGE_SORT_ORDER_DEFAULT = "date_modified DESC";
    final private String NOTEPAD_IMAGE_SORT_ORDER_REVERT = "date_modified ASC";
    /**
     * Maximum number of selections, taken from the caller's "notepad_image_count". With the
     * default 0, every attempt to select shows the limit toast.
     */
    private int mImgLimitCount = 0;

    private NotePadImageListHandler mHandler;
    private ContentObserver mSingleReverseObserver;
    private Context mContext;
    private NotePadGridView mGridView;
    private View mLoadingView;
    private TextView mNoteTitle;
    private ArrayList<String> mImages;
    private NotePadImageListAdapter mAdapter;
    private ArrayList<String> mSelectedImages;
    protected DisplayImageOptions mDisplayImageOptions;
    protected ExecutorService mExecutor;
    private String mBucketId;
    private boolean mIsSingleReverseOpen;
    private TextView mSelectCountTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.notepad_image_list);
        initView();
        initData();
        registerContentObserver();
    }

    private void initView() {
        getSupportActionBar().hide();
        mContext = this;
        mGridView = findViewById(R.id.gv_img);
        mLoadingView = findViewById(R.id.notepad_image_list_loading_layout);
        mNoteTitle = findViewById(com.talletia.extres.R.id.title);
    }



    private void initData() {
        mSelectedImages = new ArrayList<String>();
        mImages = new ArrayList<String>();
        // Two worker threads run the queries. onDestroy shuts them down with shutdownNow, which
        // interrupts a running scan.
        mExecutor = Executors.newFixedThreadPool(2);
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        mBucketId = intent.getStringExtra(MediaStore.Images.Media.BUCKET_ID);
        if (TextUtils.isEmpty(mBucketId)) {
            finish();
        }
        mImgLimitCount = intent.getIntExtra("notepad_image_count",0);
        // The switch is read before the adapter and grid are set up, so the first query's sort
        // order and the grid mode agree.
        mIsSingleReverseOpen = Util.isSingleReverseOpen(mContext);
        mAdapter = new NotePadImageListAdapter(mContext, mImages,
                mSelectedImages, mDisplayImageOptions);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setSingleReverseOpen(mIsSingleReverseOpen);
        mHandler = new NotePadImageListHandler(this);
        // A ContentObserver built with mHandler delivers onChange on that handler's main-thread
        // looper, so updating mGridView and starting a query here run on the UI thread.
        mSingleReverseObserver =  new ContentObserver(mHandler) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                mIsSingleReverseOpen = Util.isSingleReverseOpen(mContext);
                mGridView.setSingleReverseOpen(mIsSingleReverseOpen);
                startQueryImageList();
            }
        };
        updateSelectCount();
    }

    @Override
    protected void onDestroy() {
        SysApplication.getInstance().removeActivity(this);
        // Pending messages are removed and the observer is unregistered before the executor stops,
        // so no new query starts during teardown.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        unRegisterContentObserver();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        ImageView description = (ImageView) view.findViewById(R.id.img_item);
        CheckBox box = (CheckBox) view.findViewById(R.id.img_select);
        // Selection is kept by path string. A deselect is always allowed. A select is allowed only
        // while fewer than mImgLimitCount are chosen, so with a limit of 3 and 3 chosen a fourth
        // tap only toasts. During monkey testing the count is also capped at 5. The checkbox and
        // tint on the tapped view change directly; the title updates only when the selection
        // changes.
        if (mSelectedImages.contains(mImages.get(position))) {
            mSelectedImages.remove(mImages.get(position));
            box.setChecked(false);
            description.setColorFilter(null);
        } else {
            if(ActivityManager.isUserAMonkey() && mSelectedImages.size() >= 5) {
                return;
            } else {
                if(mSelectedImages.size() < mImgLimitCount) {
                    mSelectedImages.add(mImages.get(position));
                    box.setChecked(true);
                    description.setColorFilter(Color.parseColor(NOTEPAD_FILTER_COLOR));
                } else {
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.notepad_image_max_selected_picture_count),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        updateSelectCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-checks storage permission, and a grant re-runs the query, so the grid
        // refreshes when the user comes back.
        checkCtaAndPermissions();
    }



    public void OnPositiveButtonClick(View view) {
        startInsertImage();
    }

    public void OnNegativeButtonClick(View view) {
        finish();
    }

    /**
     * The title shows the localized label followed by the current number of selected images.
     */
    private void updateSelectCount() {
        mNoteTitle.setText(mContext.getResources().getString(R.string.notepad_image_selected_picture_count) + mSelectedImages.size());
    }

    private void startQueryImageList() {
        // The loading view stays visible and the grid hidden until NOTEPAD_SCAN_IMAGE_COMPLETE
        // arrives, and the handler switches both back.
        mLoadingView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                parseCursorInBackground();
                // parseCursorInBackground posts its list swap to mHandler before this message is
                // sent, and both go through the same queue, so the grid appears only after mImages
                // is replaced. If the query failed, only this message arrives and the previous
                // list is shown again.
                if(mHandler != null) {
                    mHandler.sendEmptyMessage(NOTEPAD_SCAN_IMAGE_COMPLETE);
                }
            }
        });
    }

    /**
     * Keeps only rows whose path passes Util.isSecurePath and names an existing regular file. A
     * MediaStore row for a deleted file is dropped, and the order follows the query's sort.
     */
    private void parseCursorInBackground() {

        Cursor cursor = getPictureInfo(mBucketId);
        if (cursor == null) {
            return;
        }
        // Replaced only once a cursor exists, so a failed query leaves the previous list in place.
        final ArrayList<String> images = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                File file;
                try {
                    if(!Util.isSecurePath(path)) {
                        continue;
                    }
                    file = new File(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                if (!file.exists() || !file.isFile()) {
                    continue;
                }
                images.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // mImages is the adapter's list, so the new list is swapped in on the main thread together
        // with notifyDataSetChanged, not from the worker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mImages.clear();
                mImages.addAll(images);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private Cursor getPictureInfo(String bucketId) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        String[] PHOTO_COLUMNS = new String[] { MediaStore.Images.Media.DATA };
        // Uses the same JPEG/PNG and size filter as the folder screen, limited to one bucket. The
        // id is passed as a bound argument for "bucket_id = ?", so it never becomes part of the
        // SQL text.
        String where = MediaStore.Images.ImageColumns.SIZE + " > " + PICTURE_MIN_SIZE + " AND ("
                + MediaStore.Images.ImageColumns.MIME_TYPE + " = 'image/jpeg' OR "
                + MediaStore.Images.ImageColumns.MIME_TYPE + " = 'image/jpg' OR "
                + MediaStore.Images.ImageColumns.MIME_TYPE + " = 'image/png') AND bucket_id = ?";
        try {
            String sortDefault ;
            // The order follows mIsSingleReverseOpen as read at query time; the observer updates
            // that field before re-querying.
            if(mIsSingleReverseOpen) {
                sortDefault = NOTEPAD_IMAGE_SORT_ORDER_REVERT;
            } else {
                sortDefault = NOTEPAD_IMAGE_SORT_ORDER_DEFAULT;
            }
            cursor = mContext.getContentResolver().query(uri, PHOTO_COLUMNS, where,
                    new String[] { bucketId }, sortDefault);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Holds the activity weakly, and messages that arrive after the activity has been collected
     * are ignored.
     */
    private static class NotePadImageListHandler extends Handler {
        private WeakReference<NotePadImageListActivity> mActicity;

        public NotePadImageListHandler(NotePadImageListActivity activity) {
            mActicity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotePadImageListActivity activity = mActicity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case NOTEPAD_SCAN_IMAGE_COMPLETE:
                    activity.mLoadingView.setVisibility(View.GONE);
                    activity.mGridView.setVisibility(View.VISIBLE);
                    activity.mAdapter.notifyDataSetChanged();
                    activity.setSelection();
                    break;
                default:
                    break;
            }
        }
    }

    private void startInsertImage() {
        int selectImageCount = mSelectedImages.size();

        // With nothing selected, only a toast shows and the screen stays open. Otherwise the paths
        // go back under "selectedImages", which NotePadImageFolderActivity reads in its
        // START_IMAGE_SELECT_ACTIVITY case.
        if (selectImageCount == 0) {
            Toast.makeText(mContext, R.string.notepad_image_selected_no_picture,
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selectedImages", mSelectedImages);
            setResult(NotePadImageFolderActivity.START_IMAGE_SELECT_ACTIVITY, intent);
            finish();
        }
    }

    private void setSelection() {
        // In reverse mode this scrolls to the last position, for example 39 of 40 images, and
        // otherwise to 0. The call is posted so it runs after the handler message that called
        // notifyDataSetChanged.
        int select = mIsSingleReverseOpen? mAdapter.getCount() - 1 : 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mGridView.setSelection(select);
            }
        });
    }

    private void registerContentObserver() {
        // Registration runs in onCreate after initData has built the observer.
        // notifyForDescendants is false, so only changes to that exact URI trigger it.
        mContext.getContentResolver().registerContentObserver(Util.SINGLE_REVERSE_SWITCH_URI, false , mSingleReverseObserver);
    }

    private void unRegisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mSingleReverseObserver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 0x0d is handled. Any entry that is not granted finishes the activity,
        // while a fully granted or empty result re-runs the query.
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
                startQueryImageList();
            }
        }

    }

    private void checkCtaAndPermissions() {
        // A grant starts the image query, and a denial finishes only this screen, not the folder
        // screen beneath it.
        CtaPermissionUtils ctaPermissionUtils = new CtaPermissionUtils(this);
        ctaPermissionUtils.showCtaWarningRequestPermissions("Storage",
                new CtaPermissionUtils.OnRequestPermissionsListener() {
                    @Override
                    public void onGranted() {
                        startQueryImageList();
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
}
