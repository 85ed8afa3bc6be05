/*
 * Shows recycle-bin notes grouped by deletion date in an expandable list, loaded page by page
 * through a view model that receives the cloud session from the arguments. A tap outside
 * multi-select opens a detail screen. A long press enters multi-select, where taps, drag gestures
 * and select-all change the adapter's selection and report counts to the host activity. Restore
 * and delete pass the selection to the view model, which reports progress, errors and removed
 * items back through LiveData observed here. The view model's temp data holds every loaded page
 * merged together, so the list and the empty page stay consistent after paging and removals.
 */
package cn.dradaria.notepad.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.ActionMenuItem;
import cn.dradaria.notepad.ISupport;
import cn.dradaria.notepad.IViewSupport;
import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.adapter.RecycleAdapter;
import cn.dradaria.notepad.bean.RecycleItemInfo;
import cn.dradaria.notepad.bean.RecycleNoteData;
import cn.dradaria.notepad.cloud.recyclebin.ChildItemInfo;
import cn.dradaria.notepad.expandable.ExpandableRecyclerView;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.preset.databinding.FragmentRecycleBinding;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.view.dragselect.DragSelectTouchListener;
import cn.dradaria.notepad.view.dragselect.DragSelectionProcessor;
import cn.dradaria.notepad.viewmodel.RecycleViewModel;

import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecycleFragment extends Fragment implements ISupport.MultipleSelect,
    ISupport.ActionMenu {
    private static final String TAG = "RecycleFragment";
    /**
     * Ids given to the restore and delete menu items in getActionMenuRes, and matched again in
     * onActionMenuItemClick.
     */
    private final int ACTION_MENU_ITEM_RESTORE_ID = 240;
    private final int ACTION_MENU_ITEM__DELETE_ID = 241;
    private RecycleViewModel mViewModel;
    /**
     * Read from the arguments in onCreate and handed to the view model in onViewCreated. It stays
     * null if the fragment was created without arguments.
     */
    private String mCloudSession;
    private RecycleAdapter recycleAdapter;
    /**
     * Nulled in onDestroyView. Callbacks that can run without a view, such as isExecuting,
     * showToastLoading and the data observer, check it before touching views.
     */
    private FragmentRecycleBinding binding;
    // 是否为多选模式
    private boolean mIsActionMode;
    /**
     * Holds the one dialog being shown, either the session dialog or the delete confirmation. A
     * new dialog dismisses the previous one first, and onDestroy dismisses any dialog still
     * showing.
     */
    private AlertDialog dialog;
    private DragSelectTouchListener mDragSelectTouchListener;
    /**
     * Set only when the host activity implements the multi-option interface. While it is null, a
     * long press cannot start multi-select and selection counts are not reported.
     */
    private IViewSupport.MultiOptionView mMultipleActionView;

    @Override
    public void onAttach(Context context) {
        Logs.i(TAG, "onAttach: ");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCloudSession = getArguments().getString("cloud_session");
        }
        Logs.i(TAG, "onCreate: mCloudSession={}", mCloudSession);
        // Scoped to this fragment, so it outlives view recreation along with its temp data. The
        // finish flag is reset here and set again in onDestroy.
        mViewModel = new ViewModelProvider(this).get(RecycleViewModel.class);
        mViewModel.setFragmentIsFinish(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logs.i(TAG, "onCreateView: mViewModel={}", mViewModel);
        if (getActivity() instanceof IViewSupport.MultiOptionView) {
            mMultipleActionView = (IViewSupport.MultiOptionView) getActivity();
        }
        binding = DataBindingUtil
            .inflate(inflater, R.layout.fragment_recycle, container, false);
        return binding.getRoot();
    }

    /**
     * 视图已创建
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logs.i(TAG, "onViewCreated:");

        // 设置布局绑定
        binding.setViewModel(mViewModel);
        // LiveData bound in the layout follows the view lifecycle, so bound views stop updating
        // once onDestroyView runs.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // 设置item长按监听
        recycleAdapter = new RecycleAdapter(getContext(), binding.rvRecycle);
        recycleAdapter.setmIsActionMode(mIsActionMode);
        recycleAdapter.setOnChildLongClickListener((v, childInfo) -> {
            Logs.i(TAG, "onItemLongClick: noteId={}, ismHasMoreData={}", childInfo,
                mViewModel.ismHasMoreData());
            if (isExecuting()) {
                Logs.w(TAG, "onItemLongClick isExecuting!!!");
                // 回收站正在恢复或删除时，长按笔记时，不响应
                return true;
            }

            if (mViewModel.ismHasMoreData()) {
                // 回收站还在分页请求时，不支持多选，直接返回true消耗事件
                Toast.makeText(getContext(),
                    getString(R.string.footer_hint_syncing), Toast.LENGTH_LONG).show();
                return true;
            }
            // A long press starts multi-select only from normal mode. Inside multi-select it is
            // consumed without changing the selection. The pressed child is toggled and recorded
            // as the long-click item, then the host gets the total child count and the selected
            // count.
            if (!mIsActionMode && mMultipleActionView != null) {
                mMultipleActionView.doStartMultipleMode(this);
                recycleAdapter.toggleSelection(childInfo.getPosition(), childInfo);
                recycleAdapter.setLongClickItem(childInfo.getPosition());
                mMultipleActionView.handleSelected(
                    binding.rvRecycle.getCurrentTotalChildCount(),
                    recycleAdapter.getCountSelected());
            }
            return true;
        });
        // 设置item点击监听
        recycleAdapter.setOnChildItemClickListener((v, childInfo) -> {
            Logs.i(TAG, "onChildItemClick childInfo={}", childInfo);
            if (isExecuting()) {
                Logs.w(TAG, "onChildItemClick isExecuting!!!");
                // 回收站正在恢复或删除时，点击笔记时，不响应
                return;
            }
            // In multi-select a tap only toggles the child and reports the counts. Navigation to
            // the detail screen happens only outside multi-select.
            if (mIsActionMode) {
                recycleAdapter.toggleSelection(childInfo.getPosition(), childInfo);
                if (mMultipleActionView != null) {
                    mMultipleActionView
                        .handleSelected(binding.rvRecycle.getCurrentTotalChildCount(),
                            recycleAdapter.getCountSelected());
                }
            } else {
                if (null != childInfo) {
                    Logs.i(TAG, "onChildItemClick: GroupPos={}, ChildPos={}",
                        childInfo.group.getIndex(), childInfo.getIndex());
                    // The child is looked up again in the adapter by its group and child index to
                    // read the note fields passed to the detail screen.
                    ChildItemInfo itemInfo = recycleAdapter
                        .getChildItem(childInfo.group.getIndex(), childInfo.getIndex());
                    long remindTime = itemInfo.getRemindTime();
                    Bundle bundle = new Bundle();
                    // The local id is always 0 here. The server id and the group and child
                    // positions travel in the same bundle.
                    bundle.putInt("id", 0);
                    bundle.putString("title", itemInfo.getTitle());
                    bundle.putString("resource", itemInfo.getResource());
                    bundle.putLong("createdDate", itemInfo.getCreateDate());
                    bundle.putLong("ServerId", itemInfo.getmServerId());
                    bundle.putInt("groupPos", childInfo.group.getIndex());
                    bundle.putInt("childPos", childInfo.getIndex());
                    bundle.putLong("modifiedDate", itemInfo.getModifyDate());
                    bundle.putInt("classify", itemInfo.getClassify());
                    // The reminder is flagged only when remind equals 1 and the time is still
                    // ahead. For example, a remindTime one minute in the past gives false even
                    // with remind set.
                    bundle.putBoolean("isRemind", itemInfo.getRemind() == 1 && remindTime > System.currentTimeMillis());
                    bundle.putLong("remindTime", remindTime);
                    bundle.putInt("mode", itemInfo.getMode());
                    // Any non-zero top value becomes true.
                    bundle.putBoolean("isTop", itemInfo.getTop() != 0);
                    bundle.putString("labelId", itemInfo.getLabel());
                    bundle.putString("content", itemInfo.getContent());
                    Navigation.findNavController(v)
                        .navigate(R.id.action_recycleFragment_to_recycleDetailsActivity, bundle);
                }
            }
        });

        binding.rvRecycle.setAdapter(recycleAdapter);
        binding.rvRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 非首个子项的顶部增加间距
        binding.rvRecycle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only an ExpandableRecyclerView can map an adapter position to child info, so any
                // other parent gets no extra offset.
                if (parent instanceof ExpandableRecyclerView) {
                    int position = parent.getChildAdapterPosition(view);
                    ExpandableRecyclerView expandableRecyclerView = (ExpandableRecyclerView) parent;
                    ExpandableRecyclerView.ChildInfo childInfo = expandableRecyclerView
                        .findChildInfoByPosition(position);
                    if (null != childInfo) {
                        // The first child of a group (index 0) gets no top gap. Children at index
                        // 1, 2 and so on get 9 dp, converted to pixels through the application
                        // context.
                        if (childInfo.getIndex() != 0) {
                            outRect.top = Utils.dpToPx(SysApplication.getInstance(), 9);
                        }
                    }
                }
            }
        });
        // Connects drag gestures to the adapter. The processor reads the selection as a set of
        // position keys, and asks for ranges to be selected or cleared. Each range change is
        // reported to the host with the new counts.
        DragSelectionProcessor dragSelectionProcessor =
            new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
                @Override
                public HashSet<Integer> getSelection() {
                    // Copying the key set gives the processor a snapshot rather than a live view
                    // of the adapter's selection map.
                    return new HashSet<>(recycleAdapter.getSelection().keySet());
                }

                @Override
                public boolean isSelected(int index) {
                    return recycleAdapter.getSelection().containsKey(index);
                }

                @Override
                public void updateSelection(int start, int end, boolean isSelected,
                                            boolean calledFromOnStart) {
                    recycleAdapter.selectRange(start, end, isSelected);
                    if (mMultipleActionView != null) {
                        mMultipleActionView
                            .handleSelected(binding.rvRecycle.getCurrentTotalChildCount(),
                                recycleAdapter.getCountSelected());
                    }
                }
            });
        // Init drag select.
        mDragSelectTouchListener =
            new DragSelectTouchListener().withSelectListener(dragSelectionProcessor);
        binding.rvRecycle.addOnItemTouchListener(mDragSelectTouchListener);

        binding.rvRecycle
            .addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Any relayout of the list resets the long-click item, set on long press, to -1.
                recycleAdapter.setLongClickItem(-1);
            });
        // 恢复或删除操作失败错误码, 根据不同的错误码给出不同的提示
        mViewModel.getErrorCode().observe(getViewLifecycleOwner(), errorCodeBean -> {
            Logs.i(TAG, "onCreateView: getErrorCode={}", errorCodeBean);
            // 笔记恢复或删除，停止出现正在恢复或删除笔记的toast
            showToastLoading("", false);
            // 根据不同的错误码，给出不同的交互
            switch (errorCodeBean.errorCode) {
                case 2:
                    Toast.makeText(getContext(),
                        getString(R.string.recycle_recovered), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                case 3:
                    Toast.makeText(getContext(),
                        errorCodeBean.errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case 1007:
                    showOverTimeDialog();
                    break;
                case 6:
                    showToast(getString(R.string.recycle_not_network));
                    break;
                default:
                    break;
            }
        });

        // 恢复或删除动作的状态
        mViewModel.getIsLoading().observe(getViewLifecycleOwner(), isLoading -> {
            Logs.i(TAG, "onCreateView: isLoading={}", isLoading);
            if (isLoading) {
                // 笔记正在恢复或删除
                showToastLoading(getString(R.string.footer_hint_syncing), true);
            } else {
                showToastLoading("", false);
            }
        });

        // 恢复或删除动作的结果
        mViewModel.getDeleteInfo().observe(getViewLifecycleOwner(), listData -> {
            // Removal runs in a fixed order. Server ids are collected, matching children are
            // pruned from temp data, the adapter removes the rows, and then groups left without
            // children are dropped. An empty or null list does nothing.
            Logs.i(TAG, "onCreateView: getDeleteInfo={}", listData);
            if (listData != null && !listData.isEmpty()) {
                CopyOnWriteArrayList<RecycleNoteData> tempData = mViewModel.getTempData();
                // Children are removed by server id, and duplicate ids in the result collapse into
                // one entry.
                HashSet<Long> serverIds = new HashSet<>();
                for (RecycleItemInfo recycleItemInfo : listData) {
                    serverIds.add(recycleItemInfo.serverId);
                }
                if (tempData != null) {
                    // 将恢复或删除的笔记在tempData中移除
                    for (RecycleNoteData recycleNoteData : tempData) {
                        // Iterating a CopyOnWriteArrayList walks a snapshot, so later structural
                        // changes to temp data cannot disturb this loop.
                        recycleNoteData.removeChildren(serverIds);
                    }
                }
                if (recycleAdapter != null) {
                    // 将恢复或删除的笔记在列表UI中移除
                    recycleAdapter.removeItem(listData, serverIds);
                }
                if (tempData != null) {
                    // 移除没有子项的父项
                    tempData.removeIf(recycleNoteData -> recycleNoteData.getChildren().size() == 0);
                }
                if (mMultipleActionView != null && mIsActionMode) {
                    // 恢复或删除完成后，退出多选模式
                    mMultipleActionView.doCancelMultipleMode();
                }
                // 如果恢复或删除就是最后的item，那么这里移除后剩的集合就为空
                // 这里显示空白页
                if (tempData == null || tempData.isEmpty()) {
                    binding.lyRecycleFragment.setVisibility(View.GONE);
                    binding.lyRecycleEmpty.setVisibility(View.VISIBLE);
                    recycleAdapter.removeAll();
                }
            }
        });
        mViewModel.setmCloudSession(mCloudSession);

        // 正常从云端请求回收站笔记
        mViewModel.getData().observe(getViewLifecycleOwner(), recycleNoteDataList -> {
            Logs.i(TAG, "onCreateView: getData recycleNoteData={}, getTempData={}",
                recycleNoteDataList, mViewModel.getTempData());
            // 回收站笔记加载完成后，停止出现正在加载笔记的toast
            showToastLoading("", false);
            // 布局或适配器已释放时不处理
            if (binding == null || recycleAdapter == null) {
                return;
            }
            if (recycleNoteDataList == null || recycleNoteDataList.size() == 0) {
                // 本次请求没有数据
                if (mViewModel.getTempData().isEmpty()) {
                    // 显示空白页
                    binding.lyRecycleFragment.setVisibility(View.GONE);
                    binding.lyRecycleEmpty.setVisibility(View.VISIBLE);
                    recycleAdapter.removeAll();
                } else {
                    // tempData中有之前的数据，列表为空时显示之前的数据
                    if (!mViewModel.getTempData().isEmpty() && recycleAdapter.isEmpty()) {
                        binding.lyRecycleFragment.setVisibility(View.VISIBLE);
                        binding.lyRecycleEmpty.setVisibility(View.GONE);
                        recycleAdapter.setData(mViewModel.getTempData());
                    } else {
                        // 数据为空
                        Logs.w(TAG, "onCreateView: getData recycleNoteData is null!!");
                    }
                }
            } else {
                // 数据不为空
                binding.lyRecycleFragment.setVisibility(View.VISIBLE);
                binding.lyRecycleEmpty.setVisibility(View.GONE);
            }
            // The empty and null case is fully handled above, so nothing is merged for it.
            if (recycleNoteDataList == null || recycleNoteDataList.isEmpty()) {
                return;
            }
            // 更新回收站的数据集合到tempData
            if (mViewModel.getTempData().isEmpty()) {
                mViewModel.getTempData().addAll(recycleNoteDataList);
            } else {
                // 到了这里说明是下一页请求回来的数据
                // 如果tempData最后一组父项的deleteDateName与recycleNoteDataList第一组父项的
                // deleteDateName相同，则跳过recycleNoteDataList的第一组，其余组追加到tempData
                // 否则将recycleNoteDataList的所有组追加到tempData
                String tempLastGroupName = mViewModel.getTempData()
                    .get(mViewModel.getTempData().size() - 1).getDeleteDateName();
                // 取recycleNoteDataList第一组父项的GroupName
                String listLastGroupName = recycleNoteDataList.get(0).getDeleteDateName();
                // TextUtils.equals treats two null names as equal, so a missing name on both sides
                // also skips the page's first group.
                if (TextUtils.equals(tempLastGroupName, listLastGroupName)) {
                    for (int i = 1; i < recycleNoteDataList.size(); i++) {
                        // Inserting at index size() appends to the end.
                        mViewModel.getTempData().add(mViewModel.getTempData().size(),
                            recycleNoteDataList.get(i));
                    }
                } else {
                    for (int i = 0; i < recycleNoteDataList.size(); i++) {
                        mViewModel.getTempData().add(mViewModel.getTempData().size(),
                            recycleNoteDataList.get(i));
                    }
                }
            }
            // The adapter gets only this page's groups, including a first group that was skipped
            // when merging into temp data.
            recycleAdapter.setData(recycleNoteDataList);
        });
    }

    /**
     * A visible loading overlay means a restore, delete or load is in progress. The click, long
     * press and menu handlers return early while it shows. With no view the result is false.
     */
    private boolean isExecuting() {
        return binding != null
            && binding.loadingToast.lyRecycleLoading.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示正在恢复或删除toast
     *
     * @param show true 显示
     */
    public void showToastLoading(String tips, boolean show) {
        if (binding == null) {
            return;
        }
        // Hiding an overlay that is already gone returns early, so repeated hide calls from
        // several observers leave the message text alone. Showing always sets the text.
        if (!show && binding.loadingToast.lyRecycleLoading.getVisibility() == View.GONE) {
            return;
        }
        binding.loadingToast.message.setText(tips);
        binding.loadingToast.lyRecycleLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示toast
     *
     * @param message 显示内容
     */
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示Session过期提示
     */
    private void showOverTimeDialog() {
        // The earlier dialog is dismissed before the reference is replaced, so it cannot be left
        // showing without being tracked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(requireContext())
            .setPositiveButton(R.string.notepad_sure, (dialog, which) -> {
                // Confirming sets result code 100 and finishes the activity. The dialog is not
                // cancellable, so back and outside touches do not close it.
                requireActivity().setResult(100);
                requireActivity().finish();
            })
            .setCancelable(false)
            .setMessage(R.string.common_cloud_session_invalid)
            .create();
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logs.i(TAG, "onStart:");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.i(TAG, "onResume:");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logs.i(TAG, "onStop:");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logs.i(TAG, "onPause:");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logs.i(TAG, "onDestroyView: ");
        if (binding != null) {
            // Unbinding detaches the binding from its views, and nulling it lets later callbacks
            // detect that the view is gone.
            binding.unbind();
            binding = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Marks the view model's fragment as finished. A new onCreate resets the flag.
        mViewModel.setFragmentIsFinish(true);
        Logs.i(TAG, "onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logs.i(TAG, "onDetach: ");
    }

    /**
     * 获取menu弹出的item菜单
     *
     * @return menu item集合
     */
    @Override
    public List<ActionMenuItem> getActionMenuRes() {
        // The restore item comes first, then the delete item.
        List<ActionMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new ActionMenuItem(
            ACTION_MENU_ITEM_RESTORE_ID,
            getString(R.string.recycle_restore),
            com.talletia.extres.R.drawable.replay));
        menuItems.add(new ActionMenuItem(
            ACTION_MENU_ITEM__DELETE_ID,
            getString(R.string.recycle_deleted),
            com.talletia.extres.R.drawable.delete));
        return menuItems;
    }

    /**
     * menu item菜单点击后的事件处理
     *
     * @param menuItem item数据
     */
    @Override
    public void onActionMenuItemClick(ActionMenuItem menuItem) {
        Logs.i(TAG, "onActionMenuItemClick menuTitle={}", menuItem.menuTitle);
        if (isExecuting()) {
            Logs.w(TAG, "onActionMenuItemClick isExecuting!!!");
            // 回收站正在恢复或删除时，操作menu中的item，不响应
            return;
        }
        // Restore starts at once with the current selection, while delete first opens a
        // confirmation dialog. Results arrive through the loading, error and delete-info
        // observers.
        switch (menuItem.id) {
            case ACTION_MENU_ITEM_RESTORE_ID:
                // 恢复笔记
                showToastLoading(getString(R.string.recycle_restoring), true);
                mViewModel.restoreSelectedItems(recycleAdapter.getSelection());
                break;
            case ACTION_MENU_ITEM__DELETE_ID:
                // 删除笔记
                createDeleteItemsDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示删除笔记提示
     */
    private void createDeleteItemsDialog() {
        AlertDialog.Builder builder;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String message;
        message = getResources().getString(R.string.recycle_delete_note);
        // Outside multi-select the single-note text is used. In multi-select, when every child is
        // selected the delete-all text is used, even if there is only one child. Exactly one
        // selected keeps the single-note text. Any other count is formatted into the N-note text,
        // so 3 of 10 selected shows it with 3.
        if (mIsActionMode) {
            if (binding.rvRecycle.getCurrentTotalChildCount() == recycleAdapter.getCountSelected()) {
                message = getResources().getString(R.string.recycle_delete_all_note);
            } else if (recycleAdapter.getCountSelected() != 1) {
                message = getResources().getString(R.string.recycle_delete_N_note,
                    recycleAdapter.getCountSelected());
            }
        }
        builder = new AlertDialog.Builder(requireContext())
            .setTitle(R.string.notepad_delete)
            .setMessage(message);
        builder.setNegativeButton(requireContext().getString(R.string.notepad_alert_dialog_cancel_zte),
            (dialog, which) -> dialog.dismiss());
        builder.setRecommendButtonTextColor(true);
        builder.setPositiveButton(requireContext().getString(R.string.recycle_deleted),
            (dialog, which) -> {
                // The overlay and the deletion start only when the user confirms. Cancel just
                // dismisses the dialog.
                showToastLoading(getString(R.string.recycle_deleting), true);
                mViewModel.deleteSelectedItems(recycleAdapter.getSelection());
            });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onSelectAllItem(boolean isChecked) {
        if (isChecked) {
            selectAll();
        } else {
            selectNone();
        }
    }

    private void selectAll() {
        // As on the other selection paths, the host is told the selected count against the total
        // child count.
        recycleAdapter.selectAll();
        if (mMultipleActionView != null) {
            mMultipleActionView.handleSelected(binding.rvRecycle.getCurrentTotalChildCount(),
                recycleAdapter.getCountSelected());
        }
    }

    private void selectNone() {
        recycleAdapter.deselectAll();
        if (mMultipleActionView != null) {
            mMultipleActionView.handleSelected(binding.rvRecycle.getCurrentTotalChildCount(),
                recycleAdapter.getCountSelected());
        }
    }

    @Override
    public boolean onMultiMode() {
        if (recycleAdapter != null) {
            recycleAdapter.deselectAll();
        }
        binding.rvRecycle.setPadding(0, binding.rvRecycle.getPaddingTop(), 0, getResources()
            .getDimensionPixelSize(com.talletia.extres.R.dimen.mfvc_bottom_tab_height));
        updateOptionsMenu(true);
        return true;
    }

    /**
     * Keeps the fragment flag, the adapter and the drag listener in the same mode. Both helpers
     * are created in onViewCreated, so this needs the view to exist.
     */
    private void updateOptionsMenu(boolean isActionMode) {
        mIsActionMode = isActionMode;
        recycleAdapter.setmIsActionMode(mIsActionMode);
        mDragSelectTouchListener.setActionMode(mIsActionMode);
    }

    @Override
    public void onCancelMultiMode() {
        if (recycleAdapter != null) {
            recycleAdapter.deselectAll();
        }
        binding.rvRecycle.setPadding(0, binding.rvRecycle.getPaddingTop(), 0, 0);
        updateOptionsMenu(false);
    }
}
