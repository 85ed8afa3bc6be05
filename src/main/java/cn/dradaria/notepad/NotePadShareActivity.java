/*
 * Shows a read-only copy of one saved note and turns it into a shareable image. initData starts a
 * worker thread that reads the note by the id in the launching intent and measures each image's
 * aspect ratio. It then posts MSG_INIT_NOTE_CONTENT_DATA, and handleNoteData builds one text or
 * image child per entry on the UI thread. The positive button captures the scroll view as a bitmap
 * on another thread, saves it with Util and hands off to the share service. NotePadShareHandler
 * carries the progress, failure and load-complete steps back to the UI thread, and onDestroy tears
 * down the service link, handler and executor.
 */
package cn.dradaria.notepad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.commonui.androidx.appcompat.app.AppCompatActivity;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NubiaFeatureUtils;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadImageViewLayout;
import cn.dradaria.notepad.view.NotePadShareTextLayout;
import cn.dradaria.share.NubiaNotepadShareController;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the share controller's listener so the controller can call onGenerateShareImage once
 * it is bound.
 */
public class NotePadShareActivity extends AppCompatActivity
        implements NubiaNotepadShareController.OnHandlerShareDataListener {
    private static final String TAG = "NotePadShareActivity";

    /**
     * Map keys for the entries of mNotePadEditorBodyViews: a text entry stores its layout object,
     * an image entry stores the image file name.
     */
    private final String NOTEPAD_EDITOR_EDITTEXT_VIEW = "editTextView";
    private final String NOTEPAD_EDITOR_IMAGE_VIEW = "imageView";
    /**
     * Service action looked up in isNubiaShareServiceExist; the share controller is created only
     * if exactly one service answers it.
     */
    private final String NUBIA_SHARE_SERVICE = "cn.dradaria.handler.shareservice";
    /**
     * Message codes handled by NotePadShareHandler on the main thread.
     */
    private static final int MSG_INIT_NOTE_CONTENT_DATA = 1;
    private static final int MSG_SHARE_NOTE_FAILED = 2;
    private static final int MSG_SHOW_PROGRESS = 3;
    private static final int MSG_DISMISS_PROGRESS = 4;
    private static final int MSG_DELIVERY_SHARE_IMAGES_PATH = 5;
    private RelativeLayout mNotepadDataLoadingLayout;
    private LinearLayout mNoteShareBodyLayout;
    /**
     * Parallel to the children of mNoteShareBodyLayout: entry i describes child i, and
     * checkChildViewVisibility and updateNumberModeView rely on that alignment.
     */
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
    /**
     * Written by the worker thread in getNoteData and read on the UI thread only after
     * MSG_INIT_NOTE_CONTENT_DATA arrives; it stays null if the note was not found.
     */
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    /**
     * Two-thread pool that runs the note load; it is shut down in onDestroy.
     */
    private ExecutorService mExecutor;
    private Context mContext;
    private String mQueryText;

    private TextView mShareNubiaTag;

    private DisplayImageOptions mDisplayImageOptions;
    private NubiaNotepadShareController mShareController;
    private boolean mIsNubiaServiceExist;
    /**
     * Created with the field so initData can capture it before the worker starts; onDestroy sets
     * it to null, and callbacks check for that before posting.
     */
    private NotePadShareHandler mHandler = new NotePadShareHandler(this);

    private Button mShareButton;
    private Button mShareDialogMenu;
    private LinearLayout mNoteShareBackground;
    private ScrollView mScrollView;
    private TextView mNoteTitle;
    private ProgressDialog mProgressDialog;
    /**
     * Set by handleNoteData once the note holds at least one image; only then does sharing show a
     * progress dialog and disable the button.
     */
    private boolean isShowImageGenerateProgress = false;

    private ContentsData mContentsData;
    /**
     * Height-to-width ratio of each image entry, in note order; addImageView consumes them with
     * mImageDataIndex, so images must be added once each and in the same order.
     */
    private List<Float> mImageScaleDatas = new ArrayList<Float>();
    private int mImageDataIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NubiaFeatureUtils.getIsZteSystem()) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        // Registered here and removed in onDestroy so the application can track the open activity.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.notepad_share_main);
        mContext = this;
        mNotePadEditorBodyViews = new LinkedList<HashMap<String, Object>>();
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        if (mShareController != null) {
            mShareController.exitService(mContext);
        }
        SysApplication.getInstance().removeActivity(this);
        // Nulling the context lets getNoteData and handleNoteData return early when they run after
        // teardown.
        mContext = null;
        if (mNoteShareBodyLayout != null) {
            mNoteShareBodyLayout.removeAllViews();
        }
        if (mHandler!=null){
            // Dropping pending messages and nulling the field makes late share callbacks and
            // onGenerateShareImage do nothing.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mExecutor != null) {
            // shutdown stops new tasks but does not interrupt a load already running, which is why
            // getNoteData re-checks mContext.
            mExecutor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void OnNegativeButtonClick(View view) {
        finish();
    }

    public void OnPositiveButtonClick(View view) {
        // The progress dialog and disabled button only appear for notes with images, where
        // rendering the bitmap can take noticeable time.
        if (isShowImageGenerateProgress) {
            Message message = Message.obtain(mHandler, MSG_SHOW_PROGRESS);
            mHandler.sendMessage(message);
            mShareButton.setEnabled(false);
        }
        onSaveShareImage(new ISaveShareImageCallBack() {
            @Override
            public void onSucceed() {
                // The save runs on another thread, so the activity may already be destroyed when
                // this runs.
                if (mHandler == null) {
                    return;
                }
                if (isShowImageGenerateProgress) {
                    Message message = Message.obtain(mHandler, MSG_DISMISS_PROGRESS);
                    mHandler.sendMessage(message);
                    mShareButton.setEnabled(true);
                }
                // The image is saved first; only then is the share service asked to pick it up.
                Util.shareNoteWithNubiaService(mContext);
            }

            @Override
            public void onError() {
                if (mHandler == null) {
                    return;
                }
                if (isShowImageGenerateProgress) {
                    mShareButton.setEnabled(true);
                    Message message = Message.obtain(mHandler, MSG_DISMISS_PROGRESS);
                    mHandler.sendMessage(message);
                }
                // The failure message shows a toast and finishes the activity.
                Message message = Message.obtain(mHandler, MSG_SHARE_NOTE_FAILED);
                mHandler.sendMessageDelayed(message, 0);
            }
        });
    }

    private void initView() {
        getSupportActionBar().hide();
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mNotepadDataLoadingLayout = (RelativeLayout) findViewById(R.id.notepad_editor_data_loading_layout);
        // The loading layout stays visible until handleNoteData has built the content views.
        mNotepadDataLoadingLayout.setVisibility(View.VISIBLE);
        mNoteShareBodyLayout = (LinearLayout) findViewById(R.id.notepad_share_body_layout);
        mNoteShareBackground = (LinearLayout) findViewById(R.id.notepad_share_body_background);
        mShareNubiaTag = (TextView) findViewById(R.id.notepad_share_nubia_tag);
        mNoteTitle = (TextView) findViewById(R.id.note_title);
        mShareNubiaTag.setText(R.string.notepad_share_text_from_zte);
        mShareNubiaTag.setVisibility(View.GONE);
        mShareButton = (Button) findViewById(R.id.nubia_dialog_activity_ok);
    }

    private void initData() {
        mNoteShareBodyLayout.removeAllViews();
        mNotePadEditorBodyViews.clear();

        // The controller is created and its service started only when the service action resolves,
        // so mShareController can stay null and onDestroy checks it.
        mIsNubiaServiceExist = isNubiaShareServiceExist(mContext);
        if (mIsNubiaServiceExist){
            mShareController = new NubiaNotepadShareController();
            mShareController.setHandleShareDataListener(this);
            mShareController.initConnection();
            mShareController.startService(mContext);
        }

        // The pool must exist before the load task below is submitted.
        mExecutor = Executors.newFixedThreadPool(2);
        // Cached in memory and decoded as RGB_565, using two bytes per pixel instead of four.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mContentsData = new ContentsData(mContext);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Defaults to -1 when the extra is missing; if no note is found, mNoteContentsData stays
        // null and handleNoteData finishes the activity.
        final int mNoteId = intent.getIntExtra("notepad_share_id", -1);
        mQueryText = intent.getStringExtra("notepad_query_text");
        // The load runs on the pool, so it works from a local copy of the handler rather than
        // reading the field, which onDestroy may null.
        final NotePadShareHandler handler = mHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getNoteData(mNoteId);
                // Posted after getNoteData returns so the UI build sees both the contents list and
                // every image ratio.
                handler.sendEmptyMessage(MSG_INIT_NOTE_CONTENT_DATA);
            }
        });

    }

    /**
     * Loads the tagged image file of every image child into its image view.
     */
    private void checkChildViewVisibility() {
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            if (mNotePadEditorBodyViews.get(i).containsKey(NOTEPAD_EDITOR_IMAGE_VIEW)) {
                // A list entry may have no matching child, so the null check keeps the loop going
                // instead of failing.
                if (mNoteShareBodyLayout.getChildAt(i) == null) {
                    continue;
                }
                ImageView mImageView = (ImageView) mNoteShareBodyLayout.getChildAt(i).findViewById(
                        R.id.notepad_editor_imageView_layout_imageView);
                if (mImageView != null) {
                    if (mImageView.getTag(R.string.notepad_imageloader_imagepath_tag) != null) {
                        String imagePath = mImageView.getTag(R.string.notepad_imageloader_imagepath_tag)
                                .toString();
                        // Wraps the stored absolute path as a file scheme URI before Glide loads
                        // it into the view sized by addImageView.
                        String imageUri = ImageDownloader.Scheme.FILE.wrap(imagePath);
                        Glide.with(this)
                                .load(imageUri)
                                .into(mImageView);
                    }
                }
            }
        }
    }

    // Text modes passed to addTextView: 0 common, 1 check, 2..7 the other list/format modes
    private void initNoteContentData(ContentsData.CONTENTS_DATA contents_data, int mCurrentEditorInputId, int dataIndex) {
        // A text entry with no checked value is plain text; if its content contains one of the
        // built-in tip strings, the matching help title is shown instead of the raw text.
        if (contents_data.type.equals("text")) {
            if (contents_data.checked == null) {
                if (contents_data.content.contains(mContext.getString(R.string.notepad_tip_2))) {
                    addTextView(mCurrentEditorInputId, mContext.getString(R.string.notepad_help_title_2),
                            0, contents_data.checked, dataIndex);
                } else if (contents_data.content.contains(mContext.getString(R.string.notepad_tip_3))) {
                    addTextView(mCurrentEditorInputId, mContext.getString(R.string.notepad_help_title_3),
                            0, contents_data.checked, dataIndex);
                } else if (contents_data.content.contains(mContext.getString(R.string.notepad_tip_6))) {
                    addTextView(mCurrentEditorInputId, mContext.getString(R.string.notepad_help_title_6),
                            0, contents_data.checked, dataIndex);
                } else if (contents_data.content.contains(mContext.getString(R.string.notepad_tip_5))) {
                    addTextView(mCurrentEditorInputId, mContext.getString(R.string.notepad_help_title_5),
                            0, contents_data.checked, dataIndex);
                } else {
                    addTextView(mCurrentEditorInputId, contents_data.content, 0,
                            contents_data.checked, dataIndex);
                }
            } else {
                // Values other than "0" and "1" select a list or format mode and pass start "0",
                // except mode 5.
                if (!contents_data.checked.equals("1") && !contents_data.checked.equals("0")) {
                    if (contents_data.checked.equals("9")) {
                        addTextView(mCurrentEditorInputId, contents_data.content, 2, "0",
                                dataIndex);
                    } else if (contents_data.checked.equals("8")) {
                        addTextView(mCurrentEditorInputId, contents_data.content, 3, "0",
                                dataIndex);
                    } else if (contents_data.checked.equals("10")) {
                        addTextView(mCurrentEditorInputId, contents_data.content, 4,
                                "0", dataIndex);
                    } else if (contents_data.checked.contains("5")) {
                        addTextView(mCurrentEditorInputId, contents_data.content, 5,
                                contents_data.checked.substring(contents_data.checked.length() - 1), dataIndex);
                    } else if (contents_data.checked.equals("12")) {
                        addTextView(mCurrentEditorInputId, contents_data.content, 6, "0",
                                dataIndex);
                    } else if (contents_data.checked.equals("13")) {
                        addTextView(mCurrentEditorInputId, contents_data.content, 7, "0",
                                dataIndex);
                    } else {
                        //default text mode
                        addTextView(mCurrentEditorInputId, contents_data.content, 0, "0",
                                dataIndex);
                    }
                } else {
                    // "0" and "1" give mode 1 and pass the value through as the checked state.
                    addTextView(mCurrentEditorInputId, contents_data.content, 1,
                            contents_data.checked, dataIndex);
                }
            }
        } else if (contents_data.type.equals("image")) {
            // Entries of any type other than text or image add nothing here; handleNoteData also
            // skips them.
            addImageView(mCurrentEditorInputId, contents_data.content, dataIndex);
        }
    }

    /**
     * Inserts the view at index in both the layout and mNotePadEditorBodyViews so the two stay
     * aligned, then renumbers the numbered lines.
     */
    private void addTextView(int index, String content, int mode, String start, int dataIndex) {
        NotePadShareTextLayout mNotePadShareTextLayout = new NotePadShareTextLayout(this);
        View newTextContent = mNotePadShareTextLayout.initView(
                content, mQueryText, true, mode, start);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.topMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_top);
        layoutParams.bottomMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_bottom);
        layoutParams.leftMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_start);
        layoutParams.rightMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_right);
        mNoteShareBodyLayout.addView(newTextContent, index, layoutParams);

        HashMap<String, Object> views = new HashMap<String, Object>();
        views.put(NOTEPAD_EDITOR_EDITTEXT_VIEW, mNotePadShareTextLayout);

        mNotePadEditorBodyViews.add(index, views);
        // Runs after every text insert and rescans the whole list, so numbering stays correct
        // whatever order views arrive in.
        updateNumberModeView();
    }

    /**
     * Builds a read-only image child whose size is fixed before loading, so the layout height is
     * known before Glide fills the image in.
     */
    private void addImageView(int index, String content, int index2) {
        NotePadImageViewLayout mNotePadImageViewLayout = new NotePadImageViewLayout(mContext);
        View imageViewLayout = mNotePadImageViewLayout.initView();
        ImageView mImageView = mNotePadImageViewLayout.mImageView;
        mNotePadImageViewLayout.mEditTextCursor.clearFocus();
        // The cursor field used by the editor is hidden here because the share view is not
        // editable.
        mNotePadImageViewLayout.mEditTextCursor.setVisibility(View.GONE);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey background stands in until checkChildViewVisibility loads the file.
        mImageView.setBackgroundColor(0xFFCCCCCC);
        // The full path stored in the tag is what checkChildViewVisibility later reads to load the
        // image.
        mImageView.setTag(R.string.notepad_imageloader_imagepath_tag,
                                       mContentsData.mAppFilesImageDir + File.separator + content);
        int screenWith = mContext.getResources().getDisplayMetrics().widthPixels;
        int requestWith = screenWith - (int)mContext.getResources().getDimension(R.dimen.notepad_share_content_width_padding);
        // Width is the screen width minus the padding dimension, and height is width times the
        // stored ratio: with a 1080 px screen, 96 px padding and a 1920 by 1080 image, 984 times
        // 1.777 gives 1749. A ratio of 0 gives height 0.
        int requestHeight = (int) (requestWith * mImageScaleDatas.get(mImageDataIndex++));
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(requestWith, requestHeight));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_top);
        layoutParams.bottomMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_bottom);
        layoutParams.leftMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_start);
        layoutParams.rightMargin = (int)mContext.getResources()
                .getDimension(R.dimen.notepad_share_margin_right);
        mNoteShareBodyLayout.addView(imageViewLayout,index, layoutParams);

        HashMap<String, Object> imageViews = new HashMap<String, Object>();
        imageViews.put(NOTEPAD_EDITOR_IMAGE_VIEW, content);
        mNotePadEditorBodyViews.add(index, imageViews);
    }

    /**
     * Numbers runs of adjacent numbered-list lines from 1; any other text mode or any image ends
     * the run. For example modes 3, 3, 0, 3 show 1, 2, then 1 again.
     */
    private void updateNumberModeView() {
        int number = 0;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> views = mNotePadEditorBodyViews.get(i);
            if (views.containsKey(NOTEPAD_EDITOR_EDITTEXT_VIEW)) {
                NotePadShareTextLayout layout = (NotePadShareTextLayout) views.get(NOTEPAD_EDITOR_EDITTEXT_VIEW);
                // The first test matches modes 3 and 7, so those lines are numbered and count up.
                if (layout.getEditMode() == 3
                        || layout.getEditMode() == 7) {
                    number++;
                    layout.setNumberModeNumberShow(number);
                } else if (layout.getEditMode() == 2
                        || layout.getEditMode() == 1
                        || layout.getEditMode() == 4
                        || layout.getEditMode() == 5
                        || layout.getEditMode() == 6
                        || layout.getEditMode() == 7
                        || layout.getEditMode() == 0){
                    number = 0;
                }
            } else {
                // An image entry also ends a numbered run.
                number = 0;
            }
        }
    }


    /**
     * Posts MSG_DELIVERY_SHARE_IMAGES_PATH to the handler once the share
     * image has been generated.
     */
    @Override
    public void onGenerateShareImage() {
        // Dropped when the handler has been released by onDestroy.
        if (mHandler != null) {
            Message message = Message.obtain(mHandler, MSG_DELIVERY_SHARE_IMAGES_PATH);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the pool thread; it fills mNoteContentsData and mImageScaleDatas and touches views
     * only through runOnUiThread.
     */
    private void getNoteData(int id) {
        Context context = mContext;
        // Returns when the activity has already been destroyed.
        if (context == null) {
            return;
        }
        NotesData mNotesData = new NotesData(context);
        final NotesData.NOTES_DATA mNote = mNotesData.getNoteDataById(id);
        // Returning leaves mNoteContentsData null, which handleNoteData treats as a missing note.
        if (mNote == null) {
            return;
        }
        mNoteContentsData = mNote.contentsData;
        // The title is set on the UI thread because this method runs on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoteTitle.setText(mNote.getRealTitle(mNote.title));
            }
        });
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < mNoteContentsData.size(); i++) {
            if (mNoteContentsData.get(i).type.equals("image")) {
                String iamgePath = mContentsData.mAppFilesImageDir + File.separator +
                        mNoteContentsData.get(i).content;
                // With inJustDecodeBounds set, decodeFile reads only outWidth and outHeight and
                // allocates no pixels, so every image can be measured cheaply.
                options.inJustDecodeBounds = true;
                if (Util.isSecurePath(iamgePath)) {
                    BitmapFactory.decodeFile(iamgePath, options);
                    // Height over width: an image 1080 wide and 1920 high gives about 1.777.
                    float ratio = options.outHeight * 1.0F / options.outWidth;
                    mImageScaleDatas.add(ratio);
                } else {
                    // A path rejected by Util.isSecurePath still gets an entry so the ratios keep
                    // lining up with the image entries.
                    mImageScaleDatas.add(0F);
                }
            }
        }
    }

    /**
     * Runs on the UI thread once the load message arrives and builds all content views in note
     * order.
     */
    private void handleNoteData() {
        if (mContext == null) {
            return;
        }
        // A null list means getNoteData found no note, so the activity closes.
        if (mNoteContentsData == null) {
            finish();
            return;
        }
        int dataSize = mNoteContentsData.size();
        // Counts only text and image entries, so each new child goes at the end: entries text,
        // image, text land at positions 0, 1 and 2.
        int currentEditorInputId = 0;
        int imageViewCount = 0;
        for (int i = 0; i < mNoteContentsData.size(); i++) {
            if (mNoteContentsData.get(i).type.equals("text")
                    || mNoteContentsData.get(i).type.equals("image")) {
                if (mNoteContentsData.get(i).type.equals("image")) {
                    imageViewCount +=1;
                    // Set on the first image and left set, so one image is enough to enable the
                    // progress dialog.
                    if (imageViewCount > 0 && !isShowImageGenerateProgress) {
                        isShowImageGenerateProgress = true;
                    }
                }
                // The third argument is the total entry count, and the same value is passed for
                // every entry.
                initNoteContentData(mNoteContentsData.get(i), currentEditorInputId, dataSize);
                currentEditorInputId++;
            }
        }
        mNotepadDataLoadingLayout.setVisibility(View.GONE);
        mShareNubiaTag.setVisibility(View.VISIBLE);
        mShareNubiaTag.bringToFront();
        // Waits for the first layout pass, because the tag position depends on the background's
        // measured height.
        mNoteShareBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the tag is placed and images loaded only on the first
                // pre-draw.
                mNoteShareBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                mShareNubiaTag.setY(mNoteShareBackground.getHeight()
                        - (int)mContext.getResources()
                        .getDimension(R.dimen.notepad_share_tag_margin_top));
                checkChildViewVisibility();
                // Returning false cancels this frame; the moved tag and loading images appear in
                // the next one.
                return false;
            }
        });
    }

    /**
     * Captures the whole scroll view, not just the visible part, saves it and reports the outcome
     * on the UI thread.
     */
    private void onSaveShareImage(final ISaveShareImageCallBack callback) {
        try {
            // Each call gets its own single-thread executor, separate from mExecutor.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = Util.getBitmapByView(mScrollView);
                    final boolean ok = Util.saveShareBitmap(mContext, bitmap);
                    // The bitmap is recycled as soon as it is saved, on both outcomes, to free its
                    // pixel memory.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // Callbacks touch views and the handler, so they are switched back to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (ok) {
                                callback.onSucceed();
                            } else {
                                callback.onError();
                            }
                        }
                    });
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            callback.onError();
        }
    }

    /**
     * Holds the activity only weakly so pending messages do not keep a destroyed activity in
     * memory.
     */
    private static class NotePadShareHandler extends Handler {
        WeakReference<NotePadShareActivity> mActivity;

        public NotePadShareHandler(NotePadShareActivity activity) {
            mActivity = new WeakReference<NotePadShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are ignored.
            NotePadShareActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INIT_NOTE_CONTENT_DATA: {
                    activity.handleNoteData();
                    break;
                }
                case MSG_SHOW_PROGRESS: {
                    // The dialog is reused if one exists and cannot be cancelled, so the user
                    // waits for the save to finish.
                    if (activity.mProgressDialog == null) {
                        activity.mProgressDialog = new ProgressDialog(activity.mContext);
                    }
                    activity.mProgressDialog.setIndeterminate(true);
                    activity.mProgressDialog
                            .setMessage(activity.mContext
                                    .getString(R.string.notepad_share_progress_dialog_message));
                    activity.mProgressDialog.setCancelable(false);
                    activity.mProgressDialog.show();
                    break;
                }
                case MSG_DISMISS_PROGRESS: {
                    if (activity.mProgressDialog != null) {
                        activity.mProgressDialog.dismiss();
                        // Nulled so the next share builds a fresh dialog.
                        activity.mProgressDialog = null;
                    }
                    break;
                }
                // Uses the application context for the toast because the activity finishes right
                // after.
                case MSG_SHARE_NOTE_FAILED: {
                    Toast.makeText(activity.mContext.getApplicationContext(), R.string.notepad_share_fail,
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
            // Other codes, including MSG_DELIVERY_SHARE_IMAGES_PATH, fall to default and reach
            // only the base handler.
            super.handleMessage(msg);
        }

    }

    /**
     * Result of onSaveShareImage, always called on the UI thread when the background save
     * finishes.
     */
    interface ISaveShareImageCallBack {
        void onSucceed();
        void onError();
    }

    /**
     * Queries the package manager for services handling NUBIA_SHARE_SERVICE.
     */
    private boolean isNubiaShareServiceExist(Context mContext) {
        try {
            Intent intent = new Intent();
            intent.setAction(NUBIA_SHARE_SERVICE);
            List<ResolveInfo> intentList = mContext.getPackageManager().queryIntentServices(intent, 0);
            // True only when exactly one service resolves: none or several give false, as does any
            // exception from the query.
            return (intentList != null && intentList.size() == 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
