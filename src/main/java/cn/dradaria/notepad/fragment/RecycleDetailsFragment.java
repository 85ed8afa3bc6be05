/*
 * Shows one note from the recycle bin as a detail page whose checkboxes are disabled, and lets the
 * user restore it or delete it for good. onViewCreated first unpacks the arguments bundle into
 * notes_data. The note body becomes either a single text item or a list parsed from an XML file in
 * the temp cache, and image aspect ratios are measured at the same time. initView then builds a
 * text, image or record view for each item in order, while mNotePadEditorBodyViews keeps one entry
 * per added view at the same index. Restore and delete pass the server id and list positions to
 * the ViewModel and show a loading overlay that also acts as a busy flag. The ViewModel's
 * error-code LiveData hides the overlay and chooses between a toast, finishing the activity and a
 * session dialog.
 */
package cn.dradaria.notepad.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.dradaria.notepad.NotePadImagePreviewActivity;
import cn.dradaria.notepad.bean.RecycleItemInfo;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.preset.databinding.FragmentRecycleDetailsBinding;
import cn.dradaria.notepad.utils.Constant;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import cn.dradaria.notepad.view.NotePadImageViewLayout;
import cn.dradaria.notepad.view.NotePadPlayerViewLayout;
import cn.dradaria.notepad.view.NotePadRecordFileViewLayout;
import cn.dradaria.notepad.viewmodel.RecycleDetailsViewModel;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecycleDetailsFragment extends Fragment {
    private static final String TAG = "RecycleDetailsFragment";
    private FragmentRecycleDetailsBinding binding;

    private Context mContext;
    private RecycleDetailsViewModel mViewModel;

    /**
     * Keys of the arguments bundle that newInstance receives; initArguments reads each one back,
     * and a missing numeric key yields 0 or false from Bundle.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String RESOURCE = "resource";
    public static final String CREATEDDATE = "createdDate";
    public static final String MODIFIEDDATE = "modifiedDate";
    public static final String CLASSIFY = "classify";
    public static final String ISREMIND = "isRemind";
    public static final String REMINDTIME = "remindTime";
    public static final String MODE = "mode";
    public static final String LABELID = "labelId";
    public static final String SERVERID = "ServerId";
    public static final String GROUPPOS = "groupPos";
    public static final String CHILDPOS = "childPos";
    public static final String ISTOP = "isTop";


    /**
     * Server id and group/child positions are only stored here, and are packed into a
     * RecycleItemInfo for each restore or delete request.
     */
    private long mServerId;
    private String label;
    private int mGroupPos;
    private int mChildPos;

    /**
     * Callers fill the bundle with the keys above; the fragment stays empty until onViewCreated
     * reads it.
     */
    public static RecycleDetailsFragment newInstance(Bundle args) {
        RecycleDetailsFragment fragment = new RecycleDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Map keys that tag each entry of mNotePadEditorBodyViews with the kind of view added at that
     * index.
     */
    private final String NOTEPAD_EDITOR_EDITTEXT_VIEW = "editTextView";
    private final String NOTEPAD_EDITOR_IMAGE_VIEW = "imageView";
    private final String NOTEPAD_EDITOR_RECORD_VIEW = "recordView";

    /**
     * Single shared player for all record views: created on first play, set back to null when its
     * close callback fires, and stopped in onStop.
     */
    private NotePadPlayerViewLayout mNotePadPlayerLayout;
    /**
     * Shared through each record view's listener so that all record items see the same currently
     * playing file.
     */
    private File currentPlayingRecordFile;
    /**
     * Parallel list to the children of the body layout: entry i describes child i. An entry holds
     * the text layout object, the image's relative path or the record file name.
     */
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
    /**
     * Height-to-width ratio of each image, keyed by the full cache path that addImageView builds
     * again as its lookup key.
     */
    private final HashMap<String, Float> mImageScaleDatasMap = new HashMap<String, Float>();

    private final NotesData.NOTES_DATA notes_data = new NotesData.NOTES_DATA();

    /**
     * At most one dialog is kept; each show method dismisses a visible one before replacing it.
     */
    private AlertDialog dialog;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        Logs.i(TAG, "onAttach: ");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i(TAG, "onCreate:");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logs.i(TAG, "onCreateView:");
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycle_details, container, false);
        // Scoped to this fragment, so the ViewModel survives view recreation but not the fragment
        // itself.
        mViewModel = new ViewModelProvider(this).get(RecycleDetailsViewModel.class);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logs.i(TAG, "onViewCreated:");
        // Observed with the view lifecycle owner, so results that arrive after onDestroyView are
        // not delivered to a dead binding.
        mViewModel.getErrorCode().observe(getViewLifecycleOwner(), code -> {
            Logs.i(TAG, "onViewCreated  CloudErrorCode={}", code);
            // Every result ends the pending operation, so the overlay (and with it the isExecuting
            // busy state) is cleared before the code is handled.
            showToastLoading("", false);
            // Codes 1 and 3 show the message carried with the result, 2 shows the recovered toast
            // and closes, 4 closes silently, and 1007 shows the blocking session dialog; any other
            // code only hides the overlay.
            switch (code.errorCode) {
                case 1:
                case 3:
                    Toast.makeText(getContext(), code.errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getContext(), getString(R.string.recycle_recovered), Toast.LENGTH_LONG).show();
                    requireActivity().finish();
                    break;
                case 4:
                    requireActivity().finish();
                    break;
                case 1007:
                    showOverTimeDialog();
                    break;
            }

        });
        initArguments();
        initView();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logs.i(TAG, "onStop mNotePadPlayerLayout={}", mNotePadPlayerLayout);
        // Leaving the screen halts audio so that playback does not continue in the background.
        if (mNotePadPlayerLayout != null) {
            mNotePadPlayerLayout.stopPlayinging();
        }
    }

    /**
     * The loading overlay's visibility doubles as the "request in flight" flag that guards
     * restore, delete, image preview and playback clicks.
     */
    private boolean isExecuting() {
        return binding != null && binding.loadingToast.lyRecycleLoading.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logs.i(TAG, "onDestroyView: ");
        // The binding is released and nulled so later calls that check it, such as
        // showToastLoading and isExecuting, become no-ops instead of touching destroyed views.
        if (binding != null) {
            binding.unbind();
            binding = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.i(TAG, "onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logs.i(TAG, "onDetach: ");
    }


    private void showOverTimeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Not cancelable, and its only button finishes the activity, so the user cannot stay on
        // the page after this result.
        dialog = new com.talletia.mifavor.widget.AlertDialog.Builder(requireContext()).setPositiveButton(R.string.notepad_sure, (dialogInterface, i) ->
                requireActivity().finish()).setCancelable(false).setMessage(R.string.common_cloud_session_invalid).create();
        dialog.show();
    }


    private void createDeleteItemsDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String itemCount = getResources().getString(R.string.recycle_delete_note);
        dialog = new com.talletia.mifavor.widget.AlertDialog.Builder
                (requireContext())
                .setTitle(R.string.notepad_delete)
                .setMessage(itemCount)
                .setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte),
                        (dialog, which) -> dialog.dismiss())
                .setRecommendButtonTextColor(true)
                .setPositiveButton(mContext.getString(R.string.recycle_deleted),
                        (dialog, which) -> {
                            // The overlay goes up before the request so isExecuting blocks further
                            // clicks; the outcome comes back through the getErrorCode observer.
                            showToastLoading(getString(R.string.recycle_deleting), true);
                            mViewModel.deleteSelectedItems(new RecycleItemInfo(mServerId, mGroupPos, mChildPos));
                        }).create();
        dialog.show();
    }

    /**
     * Shows the overlay with a message or hides it; hiding when it is already gone returns early
     * so the message text is left untouched.
     */
    public void showToastLoading(final String message, boolean visible) {
        if (binding != null) {
            if (!visible && binding.loadingToast.lyRecycleLoading.getVisibility() == View.GONE) {
                return;
            }
            binding.loadingToast.message.setText(message);
            binding.loadingToast.lyRecycleLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initView() {
        // Must be created before any add method runs, since each of them inserts into this list at
        // the same index as the view.
        mNotePadEditorBodyViews = new LinkedList<HashMap<String, Object>>();
        if (notes_data.isRemind) {
            showRemindTime(notes_data.remindTime);
        }
        // Passing the current list size as the index appends each item after the previous one. An
        // item the add methods skip adds neither a view nor an entry, so the indexes stay aligned.
        for (int index = 0; index < notes_data.contentsData.size(); index++) {
            initNoteContentData(notes_data.contentsData.get(index), mNotePadEditorBodyViews.size());
        }
        // Called with false so the title text view is also filled, not only the label.
        updateTile(false);
        updateNoteModifyDate();

        // Needs the body views built above, because it looks up child i for each image entry i.
        checkChildViewVisibility();

        binding.recycleRestoreLayout.setOnClickListener(v -> {
            Logs.i(TAG, "onClick: recycleRestoreLayout");
            // A second tap while a request is pending is ignored, which prevents duplicate restore
            // calls.
            if (isExecuting()) {
                Logs.w(TAG, "recycleRestoreLayout isExecuting!!!");
                return;
            }
            showToastLoading(getString(R.string.recycle_restoring), true);
            mViewModel.restoreSelectedItems(new RecycleItemInfo(mServerId, mGroupPos, mChildPos));
        });

        // Delete opens a confirmation dialog first; the request itself is sent from the dialog's
        // positive button.
        binding.recycleDeletedLayout.setOnClickListener(v -> {
            Logs.i(TAG, "onClick: recycleDeletedLayout");
            if (isExecuting()) {
                Logs.w(TAG, "recycleDeletedLayout isExecuting!!!");
                return;
            }
            createDeleteItemsDialog();
        });
    }

    private void checkChildViewVisibility() {
        // Relies on entry i of mNotePadEditorBodyViews and child i of the body layout being the
        // same item.
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            if (mNotePadEditorBodyViews.get(i).containsKey(NOTEPAD_EDITOR_IMAGE_VIEW)) {
                if (binding.notepadEditorBodyLayout.getChildAt(i) != null) {
                    ImageView imageView = (ImageView) binding.notepadEditorBodyLayout.getChildAt(i).findViewById(R.id.notepad_editor_imageView_layout_imageView);
                    if (imageView != null) {
                        if (imageView.getTag(R.string.notepad_imageloader_imagepath_tag) != null) {
                            String imagePath = imageView.getTag(R.string.notepad_imageloader_imagepath_tag).toString();
                            // The stored value is a plain file path; the scheme wrapper adds the
                            // file-URI prefix before Glide loads it into the view.
                            imagePath = ImageDownloader.Scheme.FILE.wrap(imagePath);
                            Glide.with(mContext).load(imagePath).into(imageView);
                        }
                    }
                }
            }
        }
    }


    /**
     * update note modify time, on topbar
     */
    public void updateNoteModifyDate() {
        // A modifiedDate of 0, which is what a missing argument gives, falls back to the current
        // time.
        long modifyTime = (notes_data.modifiedDate == 0) ? System.currentTimeMillis() : notes_data.modifiedDate;
        binding.noteModifyTime.setText(Util.getDateTimeStr(mContext, modifyTime));
    }

    public void updateTile(boolean updateEditText) {
        if (!updateEditText) {
            // The visible title is the part after the marker; a stored title without the marker
            // shows as empty, because getRealTitle returns null.
            String mRealTitle = getRealTitle(notes_data.title);
            binding.title.setText(mRealTitle);
        }
        binding.labelName.setText(TextUtils.isEmpty(label) ?
                mContext.getString(R.string.notepad_unclassified) : label);
    }

    public String getRealTitle(String sourceTitle) {
        String realTitle = null;
        // Returns null when the title is null or lacks the marker.
        if (sourceTitle != null && sourceTitle.contains("@#&%-%&#@")) {
            // With limit -1, empty trailing pieces are kept, so index 1 always exists once the
            // marker is present. For "X<marker>Y" the result is "Y", and for "X<marker>" it is "".
            realTitle = sourceTitle.split("@#&%-%&#@", -1)[1];
        }
        Logs.d(TAG, "getRealTitle: " + realTitle);
        return realTitle;
    }


    private void initNoteContentData(ContentsData.CONTENTS_DATA contentData, int index) {
        // Types other than text, image and record add nothing, and therefore no list entry either.
        switch (contentData.type) {
            case "text":
                // An unchecked plain text item that contains one of the built-in tip strings is
                // shown as the matching help title instead of its stored text; the tips are tested
                // in the order 2, 3, 6, 5.
                if (contentData.checked == null) {
                    if (contentData.content.contains(mContext.getString(R.string.notepad_tip_2))) {
                        addEditTextView(index,
                                mContext.getString(R.string.notepad_help_title_2),
                                0, contentData.checked,
                                true, true, false);
                    } else if (contentData.content.contains(mContext.getString(R.string.notepad_tip_3))) {
                        addEditTextView(index,
                                mContext.getString(R.string.notepad_help_title_3),
                                0, contentData.checked,
                                true, true, false);
                    } else if (contentData.content.contains(mContext.getString(R.string.notepad_tip_6))) {
                        addEditTextView(index,
                                mContext.getString(R.string.notepad_help_title_6),
                                0, contentData.checked,
                                true, true, false);
                    } else if (contentData.content.contains(mContext.getString(R.string.notepad_tip_5))) {
                        addEditTextView(index,
                                mContext.getString(R.string.notepad_help_title_5),
                                0, contentData.checked,
                                true, true, false);
                    } else {
                        addEditTextView(index,
                                contentData.content,
                                0, contentData.checked,
                                true, true, false);
                    }
                } else if (contentData.checked.equals("1") || contentData.checked.equals("0")) {
                    addEditTextView(index, contentData.content,
                            1, contentData.checked,
                            true, true, false);
                } else if (contentData.checked.equals("9")) {
                    addEditTextView(index, contentData.content,
                            2, "0",
                            true, true, false);
                } else if (contentData.checked.equals("8")) {
                    addEditTextView(index, contentData.content,
                            3, "0",
                            true, true, false);
                } else if (contentData.checked.equals("10")) {
                    addEditTextView(index, contentData.content,
                            4, "0",
                            true, true, false);
                } else if (contentData.checked.contains("5")) {
                    addEditTextView(index, contentData.content,
                            5,
                            contentData.checked.substring(contentData.checked.length() - 1),
                            true, true, false);
                } else if (contentData.checked.equals("12")) {
                    addEditTextView(index, contentData.content,
                            6, "0",
                            true, true, false);
                } else if (contentData.checked.equals("13")) {
                    addEditTextView(index, contentData.content,
                            7, "0",
                            true, true, false);
                } else {
                    addEditTextView(index, contentData.content,
                            0, "0",
                            true, true, false);
                }
                break;
            case "image":
                // The image is always added with updateBackgroud true, because only that path adds
                // a view and a list entry.
                addImageView(index, contentData.content, true, 0, -1);
                break;
            case "record":
                addRecordView(index, contentData.content, true, 0, -1);
                break;
            default:
                break;
        }
    }

    public void addEditTextView(int atIndex, String text, int mode, String checked, boolean updateBackgroud,
                                boolean isHint, boolean needNotTexChange) {
        // Most callbacks are empty or return defaults because this screen never saves or edits;
        // only the index lookup is answered.
        NotePadEditTextLayout editTextLayout = new NotePadEditTextLayout(mContext, new INotePadEditTextLayoutListener() {
            @Override
            public void needSaveNote() {

            }

            @Override
            public void showKeyBorad() {

            }

            @Override
            public int getChildViewIndex(View v) {
                // The listener receives the inner view, so its parent (the row added to the body
                // layout) is the child whose index is wanted.
                View parent = (View) v.getParent();
                return binding.notepadEditorBodyLayout.indexOfChild(parent);
            }

            @Override
            public boolean isSoftKeyBoardShow() {
                return false;
            }

            @Override
            public String getNotesText() {
                return null;
            }

            @Override
            public int getTextTotal() {
                return 0;
            }

            @Override
            public View getFoucusView() {
                return null;
            }

        });
        Logs.i(TAG, "addEditTextView: index : " + atIndex);
        // Callbacks that add a view are routed back into this fragment's addEditTextView, so an
        // insertion requested by the layout also keeps mNotePadEditorBodyViews in sync.
        View editTextView = editTextLayout.initView(text, "", true, mode, checked, new INotePadEditTextViewListener() {
            @Override
            public void addEditTextView(int index, String text, int mode, String checked, boolean updateBackgroud, boolean isHint, boolean needNotTexChange) {
                RecycleDetailsFragment.this.addEditTextView(index, text, mode, checked, updateBackgroud, isHint, needNotTexChange);
            }

            @Override
            public void removeChildView(View child) {

            }

            @Override
            public int getChildViewIndex(View v) {
                View parent = (View) v.getParent();
                int viewIndex = binding.notepadEditorBodyLayout.indexOfChild(parent);
                return viewIndex;
            }
        }, needNotTexChange, atIndex);
        // Moves focus to the new text and puts the cursor at its end; text must not be null here,
        // because its length is read.
        if (updateBackgroud) {
            editTextLayout.mEditText.requestFocus();
            editTextLayout.mEditText.setSelection(text.length());
        }
        // The hint is cleared and the checkbox disabled so the recycled note cannot be ticked or
        // prompt for input.
        editTextLayout.mEditText.setHint("");
        editTextLayout.mCheckbox.setEnabled(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        binding.notepadEditorBodyLayout.addView(editTextView, atIndex, layoutParams);
        HashMap<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put(NOTEPAD_EDITOR_EDITTEXT_VIEW, editTextLayout);

        // Inserted at the same index as the view, which keeps the view list and this list
        // parallel.
        mNotePadEditorBodyViews.add(atIndex, itemMap);
        // Numbering is recomputed after every insertion, since a new line can split or extend a
        // numbered run.
        updateNumberModeAndPopupWindow();

        // initNoteContentData always passes false, so every text line built here gets its layout
        // as a text watcher.
        if (!needNotTexChange) {
            editTextLayout.mEditText.addTextChangedListener(editTextLayout);
        }
    }

    private void updateNumberModeAndPopupWindow() {
        // Runs of modes 3 and 7 are numbered from 1. For the sequence mode 3, mode 3, image, mode
        // 3 the numbers are 1, 2 and then 1 again.
        int serialNumber = 0;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> item = mNotePadEditorBodyViews.get(i);
            if (item.containsKey(NOTEPAD_EDITOR_EDITTEXT_VIEW)) {
                NotePadEditTextLayout etlayout = (NotePadEditTextLayout) item.get(NOTEPAD_EDITOR_EDITTEXT_VIEW);
                if (etlayout.getEditMode() == 3 ||
                        etlayout.getEditMode() == 7) {
                    serialNumber += 1;
                    etlayout.setNumberModeNumberShow(serialNumber);
                } else
                    switch (etlayout.getEditMode()) {
                        case 2:
                        case 1:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 0:
                            serialNumber = 0;
                    }
            } else {
                // any non-text item breaks the numbered sequence
                serialNumber = 0;
            }
        }
    }

    private void addImageView(int atIndex, String picResourceFilePath, boolean updateBackgroud, int imageFromType, int lastIndex) {
        // A path that fails the check is skipped entirely: no view and no list entry are added, so
        // indexes stay aligned.
        if (!Util.isSecurePath(picResourceFilePath)) {
            Logs.i(TAG, " addImageView  picResourceFilePath exception content = {} , return", picResourceFilePath);
            return;
        }
        NotePadImageViewLayout imageViewlayout = new NotePadImageViewLayout(mContext);
        Logs.i(TAG, "addImageView: content : " + picResourceFilePath + " ;; index : " + atIndex + " ;; lastIndex : " + lastIndex);
        View imageView = imageViewlayout.initView();
        ImageView mImageView = imageViewlayout.mImageView;
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setBackgroundColor(Color.LTGRAY);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.notepad_editor_edittext_marginTop);
        layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.notepad_editor_edittext_marginBottom);
        if (updateBackgroud) {
            // The stored content is relative to the image cache directory; this full path is both
            // the ratio-map key and the path handed to Glide and the preview.
            String finalPicResourceFilePath = Constant.CACHE_IMAGE_DIR + File.separator + picResourceFilePath;
            Logs.i(TAG, "addImageView: picResourceFilePath : " + finalPicResourceFilePath);
            // Width available for the image is the screen width minus the start and end margins.
            // For example, 1080 px minus 48 and 48 gives 984 px.
            int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels -
                    (int) mContext.getResources().getDimension(R.dimen.notepad_imgage_record_margin_start) -
                    (int) mContext.getResources().getDimension(R.dimen.notepad_imgage_record_margin_end);
            // Height follows the image's own aspect ratio: a 3000×4000 image has a ratio of about
            // 1.333, so 984 px wide becomes 1312 px tall.
            int screenheight = (int) (screenwidth * mImageScaleDatasMap.get(finalPicResourceFilePath));
            mImageView.setLayoutParams(new LinearLayout.LayoutParams(screenwidth, screenheight));

            // These tags are what checkChildViewVisibility reads back to find the image path to
            // load.
            mImageView.setTag(R.string.notepad_image_height_tag, screenheight);
            mImageView.setTag(R.string.notepad_imageloader_imagepath_tag, finalPicResourceFilePath);
            // Taps open the full-screen preview, except while a restore or delete is pending.
            mImageView.setOnClickListener(v -> {
                if (isExecuting()) {
                    Logs.w(TAG, "imageView setOnClickListener isExecuting!!!");
                    return;
                }
                startImagePreview(finalPicResourceFilePath);
            });

            binding.notepadEditorBodyLayout.addView(imageView, atIndex, layoutParams);
            HashMap<String, Object> imageItemmap = new HashMap<String, Object>();
            // The entry keeps the relative path, not the full cache path used for the view.
            imageItemmap.put(NOTEPAD_EDITOR_IMAGE_VIEW, picResourceFilePath);
            mNotePadEditorBodyViews.add(atIndex, imageItemmap);
        }
    }

    private void startImagePreview(String picResourceFilePath) {
        Intent intent = new Intent();
        intent.setClass(mContext, NotePadImagePreviewActivity.class);
        intent.putExtra("picResourceFilePath", picResourceFilePath);
        // SINGLE_TOP reuses a preview activity already at the top of the stack instead of stacking
        // a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    private void addRecordView(int atIndex, String recordFilePath, boolean updateBackgroud, int recordFileFromType, int lastIndex) {
        String mRecordFileName = null;
        if (!Util.isSecurePath(recordFilePath)) {
            Logs.i(TAG, " addRecordView  recordFilePath exception content = {} , return", recordFilePath);
            return;
        }
        // With updateBackgroud true the given value is a name relative to the record cache
        // directory. Otherwise it is a full path, and the name is its last segment: "/a/b/r.amr"
        // gives "r.amr", and a path with no slash gives "".
        if (updateBackgroud) {
            mRecordFileName = recordFilePath;
            recordFilePath = Constant.CACHE_RECORD_DIR + File.separator + recordFilePath;
        } else {
            final int pos = recordFilePath.lastIndexOf("/");
            final int len = recordFilePath.length();
            mRecordFileName = (pos != -1) ? recordFilePath.substring(pos + 1, len) : "";
        }
        File recordFile = new File(recordFilePath);
        NotePadRecordFileViewLayout recordFileViewLayout = (NotePadRecordFileViewLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.notepad_editor_record_file_layout, null);

        // All record views share one playing-file slot and one player through this listener.
        recordFileViewLayout.initView(recordFile, new INotePadRecordFileViewLayoutListener() {
            @Override
            public File getCurrentPlayingRecordFile() {
                return currentPlayingRecordFile;
            }

            @Override
            public void setCurrentPlayingRecordFile(File playingRecordFile) {
                currentPlayingRecordFile = playingRecordFile;
            }

            @Override
            public void playRecordFile(File file) {
                if (isExecuting()) {
                    Logs.w(TAG, "playRecordFile isExecuting!!!");
                    return;
                }
                // Reuses the existing player when one is open; otherwise it builds one and shows
                // it at the bottom.
                if (mNotePadPlayerLayout != null) {
                    mNotePadPlayerLayout.startPlaying(file);
                } else {
                    // The player replaces the bottom bar; its close callback removes the player
                    // view, shows the bar again and clears the field, so the next play creates a
                    // fresh player.
                    binding.notepadPreviewEditorBottom.setVisibility(View.GONE);
                    mNotePadPlayerLayout = new NotePadPlayerViewLayout(mContext, closedView -> {
                        binding.notepadEditorBottomBodyLayout.removeView(closedView);
                        binding.notepadPreviewEditorBottom.setVisibility(View.VISIBLE);
                        if (mNotePadPlayerLayout != null) mNotePadPlayerLayout.destory();
                        mNotePadPlayerLayout = null;
                    });
                    View playView = mNotePadPlayerLayout.initView(file, true);
                    mNotePadPlayerLayout.startPlaying(0);
                    binding.notepadEditorBottomBodyLayout.addView(playView);
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.notepad_editor_edittext_marginTop);
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.notepad_editor_edittext_marginBottom);
        // An index past the current child count is skipped before the view is added, so no list
        // entry is added either.
        if (atIndex > binding.notepadEditorBodyLayout.getChildCount()) {
            return;
        }
        binding.notepadEditorBodyLayout.addView(recordFileViewLayout, atIndex, layoutParams);

        HashMap<String, Object> recordItemmap = new HashMap<>();
        // The entry stores the file name, not the full path used to build the view.
        recordItemmap.put(NOTEPAD_EDITOR_RECORD_VIEW, mRecordFileName);
        mNotePadEditorBodyViews.add(atIndex, recordItemmap);

    }


    private void showRemindTime(long remindTime) {
        SimpleDateFormat sd;
        long mCurrentTime = System.currentTimeMillis();
        // Only a reminder still in the future is shown; a past or zero time hides the reminder
        // row.
        if (mCurrentTime < remindTime) {
            binding.notepadEditorRemind.setVisibility(View.VISIBLE);
            sd = new SimpleDateFormat("yyyy/MM/dd aa hh:mm");
            String time = sd.format(remindTime);

            // The 12-hour text is replaced when the system setting is "24"; a missing setting
            // keeps the 12-hour format.
            if (is24TimeFormat()) {
                sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                time = sd.format(remindTime);
            }
            binding.notepadEditorRemindTime.setText(time);
        } else {
            binding.notepadEditorRemind.setVisibility(View.GONE);
        }
    }

    private boolean is24TimeFormat() {
        String strTimeFormat = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.TIME_12_24);
        if (strTimeFormat == null) return false;
        return strTimeFormat.equals("24");
    }


    private void initArguments() {
        if (getArguments() != null) {
            // Missing keys read as 0, false or null; a null title later shows as an empty title.
            notes_data.id = getArguments().getInt(ID);
            notes_data.title = getArguments().getString(TITLE);
            notes_data.resource = getArguments().getString(RESOURCE);
            notes_data.createdDate = getArguments().getLong(CREATEDDATE);
            notes_data.modifiedDate = getArguments().getLong(MODIFIEDDATE);
            notes_data.classify = getArguments().getInt(CLASSIFY);
            notes_data.isRemind = getArguments().getBoolean(ISREMIND);
            notes_data.remindTime = getArguments().getLong(REMINDTIME);
            notes_data.mode = getArguments().getInt(MODE);
            notes_data.isTop = getArguments().getBoolean(ISTOP);
            // The label text shown on screen comes from this string, while notes_data.labelId is
            // forced to 0 below.
            label = getArguments().getString(LABELID);
            mServerId = getArguments().getLong(SERVERID);
            mGroupPos = getArguments().getInt(GROUPPOS);
            mChildPos = getArguments().getInt(CHILDPOS);
            notes_data.labelId = 0;
            String content = getArguments().getString(CONTENT);
            // Both the resource value and the content must pass the path checks before the body is
            // parsed; otherwise contentsData stays as NOTES_DATA initialized it.
            if (Util.isSecurePathForResource(notes_data.resource) && Util.isSecurePath(content)) {
                notes_data.contentsData = getContentsData(notes_data.resource, content);
                Logs.i(TAG, "initArguments: contentsData={}", notes_data.contentsData);

                // Records whether the note holds at least one image or record item.
                for (int i = 0; i < notes_data.contentsData.size(); i++) {
                    if (notes_data.contentsData.get(i).type.equals("image")) {
                        notes_data.isImage = true;
                    } else if (notes_data.contentsData.get(i).type.equals("record")) {
                        notes_data.isRecord = true;
                    }
                }
            }

            LinkedList<ContentsData.CONTENTS_DATA> mContentsData = notes_data.contentsData;
            // inJustDecodeBounds makes decodeFile read only the image size, without allocating
            // pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            for (int i = 0; i < mContentsData.size(); i++) {
                if (mContentsData.get(i).type.equals("image")) {
                    String imagePath = Constant.CACHE_IMAGE_DIR + File.separator + mContentsData.get(i).content;
                    options.inJustDecodeBounds = true;
                    if (Util.isSecurePath(imagePath)) {
                        BitmapFactory.decodeFile(imagePath, options);
                        // Stored as height divided by width under the same full path that
                        // addImageView looks up.
                        mImageScaleDatasMap.put(imagePath, options.outHeight * 1.0F / options.outWidth);
                    }
                }
            }
        } else {
            Logs.i(TAG, "getArguments is null!!!");
            // Without arguments there is nothing to show, so the user is told the load failed and
            // the screen is backed out.
            Toast.makeText(getContext(), "data load fail！！", Toast.LENGTH_LONG).show();
            requireActivity().onBackPressed();
        }
    }

    public LinkedList<ContentsData.CONTENTS_DATA> getContentsData(String resource, String content) {
        LinkedList<ContentsData.CONTENTS_DATA> contentsData = new LinkedList<>();
        // A missing, empty or literal "null" resource means the note is plain text, and the
        // content becomes a single text item.
        if (null == resource || resource.isEmpty() || resource.equals("null")) {
            ContentsData.CONTENTS_DATA contentData = new ContentsData.CONTENTS_DATA();
            contentData.type = "text";
            contentData.content = content;
            contentsData.add(contentData);
        } else {
            // Otherwise the content is taken as the name of an XML file in the temp cache
            // directory and parsed.
            contentsData = getContentsData(content);
        }
        return contentsData;
    }


    public LinkedList<ContentsData.CONTENTS_DATA> getContentsData(String resource) {
        LinkedList<ContentsData.CONTENTS_DATA> contentsData = new LinkedList<>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // The argument is resolved as a file name inside the temp cache directory.
        File file = new File(Constant.CACHE_TEMP_DIR, resource);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            xmlPullParser.setInput(inputStream, "UTF-8");
            ContentsData.CONTENTS_DATA contentItemData = null;
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each item's type, checked and content come from attributes; a missing
                        // attribute leaves that field null.
                        if (xmlPullParser.getName().equals("item")) {
                            contentItemData = new ContentsData.CONTENTS_DATA();
                            contentItemData.type = xmlPullParser.getAttributeValue(null, "type");
                            contentItemData.checked = xmlPullParser.getAttributeValue(null, "checked");
                            contentItemData.content = xmlPullParser.getAttributeValue(null, "content");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An item is added only when its end tag is seen, so the list keeps
                        // document order.
                        if (xmlPullParser.getName().equals("item")) {
                            contentsData.add(contentItemData);
                            contentItemData = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed on every path, whether parsing succeeded or failed.
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return contentsData;
    }

}
