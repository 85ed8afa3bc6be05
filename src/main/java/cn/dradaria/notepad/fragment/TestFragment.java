/*
 * Builds a demo screen of twenty numbered rows in a RecyclerView and lets the host activity drive
 * a multi-select mode over them. A long press asks the activity, when it implements
 * MultiOptionView, to start multiple mode, which reaches the adapter through onMultiMode and shows
 * a check box per row. Each check box toggle reports the selected count back through
 * handleSelected. Of the three action menu items, only delete acts: after confirmation it removes
 * the checked rows from mDataList, a list the fragment and adapter share, and then ends multiple
 * mode. The ISupport callbacks rely on onCreateView having already built the adapter and captured
 * the activity.
 */
package cn.dradaria.notepad.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.commonui.androidx.appcompat.app.AlertDialogCenter;
import cn.dradaria.notepad.ActionMenuItem;
import cn.dradaria.notepad.ISupport;
import cn.dradaria.notepad.IViewSupport;
import cn.dradaria.notepad.utils.Logs;

import com.talletia.extres.R;
import com.talletia.mifavor.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class TestFragment extends Fragment implements ISupport.MultipleSelect, ISupport.ActionMenu, ISupport.SortBy {
    private static final String TAG = "TestFragment";
	private RecyclerView mLv;
	private ArrayList<TestAdapter.BeanStatus> mDataList;
	/**
	 * onActionMenuItemClick compares these ids against ActionMenuItem.id, so they must stay
	 * distinct from each other.
	 */
	private final int ACTION_MENU_ITEM_DELETE_ID = 17;
	private final int ACTION_MENU_ITEM_PIN_ID = 18;
    private final int ACTION_MENU_ITEM_MOVE_ID = 19;

	/**
	 * The argument is stored under the key "index", but nothing in this class reads it back.
	 */
	public static TestFragment newInstance(String index) {
		TestFragment fragment = new TestFragment();
		Bundle args = new Bundle();
		args.putString("index", index);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The whole view tree is built in code rather than inflated from a layout resource.
		FrameLayout root = new FrameLayout(getContext());
		root.setBackgroundResource(R.color.mfvc_bg_color);
		
		// The activity is kept only when it implements the interface; otherwise the long press
		// handler returns false and multi-select cannot start from a row.
		if (getActivity() instanceof IViewSupport.MultiOptionView) {
			mMultipleActionView = (IViewSupport.MultiOptionView)getActivity();
		}
		mLv = new RecyclerView(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(mLv, lp);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		mLv.setLayoutManager(llm);

		// This same list object is handed to the adapter and later edited by the delete handler,
		// so both sides see the same beans, with mid values 0 to 19.
		mDataList = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			mDataList.add(new TestAdapter.BeanStatus(i));
		}

		testAdapter = new TestAdapter(getContext(), mDataList);
		testAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		testAdapter.setLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mMultipleActionView != null) {
					mMultipleActionView.doStartMultipleMode(TestFragment.this);
					return true;
				}
				return false;
			}
		});

		testAdapter.setOnSelectedStatusChangedListener(new TestAdapter.OnSelectedStatusChangedListener() {
			@Override
			public void onSelectedStatusChanged(int position) {
				// The listener ignores its argument and counts the adapter's checked list instead,
				// so 3 checked of 20 rows gives handleSelected(20, 3).
				int selectedCount = testAdapter.getCheckedList().size();
				mMultipleActionView.handleSelected(mDataList.size(), selectedCount);
			}
		});

		mLv.setAdapter(testAdapter);
		return root;
	}
	
	/**
	 * This stays null until onCreateView runs, which is why the ISupport callbacks check it first.
	 */
	private TestAdapter testAdapter;
	
	private IViewSupport.MultiOptionView mMultipleActionView;

	@Override
	public List<ActionMenuItem> getActionMenuRes() {
		List<ActionMenuItem> menus = new ArrayList<>();

		ActionMenuItem actionMenuItem = new ActionMenuItem(ACTION_MENU_ITEM_DELETE_ID, getString(cn.dradaria.notepad.preset.R.string.notepad_delete), R.drawable.delete);
		menus.add(actionMenuItem);
		actionMenuItem = new ActionMenuItem(ACTION_MENU_ITEM_PIN_ID, getString(cn.dradaria.notepad.preset.R.string.notepad_top), R.drawable.publish);
		menus.add(actionMenuItem);
		actionMenuItem = new ActionMenuItem(ACTION_MENU_ITEM_MOVE_ID, getString(cn.dradaria.notepad.preset.R.string.notepad_label_move), R.drawable.export_local);
		menus.add(actionMenuItem);
		return menus;
	}



	@Override
	public void onActionMenuItemClick(ActionMenuItem actionMenuItem) {
        // Only the delete id has a handler; pin and move clicks are just logged.
        Logs.i(TAG, "onActionMenuItemClick: " + actionMenuItem.menuTitle);
		if (actionMenuItem.id == ACTION_MENU_ITEM_DELETE_ID) {
			AlertDialogCenter.Builder builder = new AlertDialogCenter.Builder(getContext());
			AlertDialogCenter dialogCenter = builder.setTitle("删除")
					.setMessage("确定要删除？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (testAdapter != null) {
								List<TestAdapter.BeanStatus> checkedList = testAdapter.getCheckedList();
								// The loop removes through the Iterator so the list can shrink
								// while it is walked, and contains() matches by BeanStatus.equals,
								// that is by mid alone.
								Iterator<TestAdapter.BeanStatus> iterator = mDataList.iterator();
								while (iterator.hasNext()) {
									TestAdapter.BeanStatus next = iterator.next();
									if (checkedList.contains(next)) {
										iterator.remove();
									}
								}
								// Passing false also resets the adapter's own mode flag and
								// empties its checked list. A later setSelectedMode(false)
								// therefore finds the mode unchanged and returns without another
								// refresh.
								testAdapter.setList(mDataList, false);
							}
							dialog.dismiss();

							if (mMultipleActionView != null) {
								mMultipleActionView.doCancelMultipleMode();
							}
						}
					}).create();
			dialogCenter.show();
		}
	}

	@Override
	public boolean onMultiMode() {
		if (testAdapter != null) {
			testAdapter.setSelectedMode(true);
			return true;
		}
		return false;
	}

	@Override
	public void onCancelMultiMode() {
		if (testAdapter != null) {
			testAdapter.setSelectedMode(false);
		}
	}

	@Override
	public void onSelectAllItem(boolean selectAll) {
		if (testAdapter != null) {
			testAdapter.selectAll(selectAll);
		}
		// The host gets the total plus either every row or none, so 20 rows give (20, 20) for
		// select all and (20, 0) for clear.
		mMultipleActionView.handleSelected(mDataList.size(), selectAll ? mDataList.size() : 0);
	}

	@Override
	public void doSortByAction() {
	}

	static class TestAdapter extends RecyclerView.Adapter<TestAdapter.ViewHolder>
	{
		/**
		 * This flag decides in onBindViewHolder whether each row shows a clickable check box.
		 */
		private boolean isSelectedMode;
		static class ViewHolder extends RecyclerView.ViewHolder {
			TextView mTv;
			View mCb;

			public ViewHolder(View v) {
				super(v);
				// Both views are looked up by the same tag strings that onCreateViewHolder sets,
				// so the tags in the two places must match.
				mTv = (TextView) v.findViewWithTag("102356");
				mCb = v.findViewWithTag("1122551");
			}
		}

		/**
		 * Equality compares mid only and ignores checked, so lookups in the checked list match a
		 * bean by its id.
		 */
		static class BeanStatus {
			long mid;
			boolean checked;

			public BeanStatus(long mid) {
				this.mid = mid;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;

				BeanStatus that = (BeanStatus) o;

				return mid == that.mid;
			}
		}

		private List<BeanStatus> mList;
		private List<BeanStatus> mCheckedList;
		private Context mContext;
		private View.OnClickListener clickListener;
		private View.OnLongClickListener longClickListener;
		private OnSelectedStatusChangedListener onSelectedStatusChangedListener;

		public TestAdapter(Context context, List<BeanStatus> list) {
			this.mContext = context;
			this.mList = list;
			mCheckedList = new ArrayList<>();
		}

		public void setOnSelectedStatusChangedListener(OnSelectedStatusChangedListener onSelectedStatusChangedListener) {
			this.onSelectedStatusChangedListener = onSelectedStatusChangedListener;
		}

		/**
		 * A fresh, empty checked list is created here, which drops every earlier selection along
		 * with the old rows.
		 */
		public void setList(List<BeanStatus> list, boolean isSelectedMode) {
			this.isSelectedMode = isSelectedMode;
			mCheckedList = new ArrayList<>();
			this.mList = list;
			notifyDataSetChanged();
		}

		/**
		 * Every bean's flag is set first. The checked list is then rebuilt to match, holding
		 * either all beans or none.
		 */
		public void selectAll(boolean select) {
			Iterator<BeanStatus> iterator = mList.iterator();
			while (iterator.hasNext()) {
				BeanStatus next = iterator.next();
				next.checked = select;
			}
			if (mCheckedList == null) {
				mCheckedList = new ArrayList<>();
			}
			mCheckedList.clear();
			if (select) {
				mCheckedList.addAll(mList);
			}
			notifyDataSetChanged();
		}

		/**
		 * Nothing happens unless the mode actually changes. Either way, every check is cleared, so
		 * entering or leaving the mode starts with nothing selected.
		 */
		public void setSelectedMode(boolean isSelectedMode) {
			if (this.isSelectedMode != isSelectedMode) {
				this.isSelectedMode = isSelectedMode;
				for (BeanStatus bean : mList) {
					bean.checked = false;
				}
				mCheckedList.clear();
				notifyDataSetChanged();
			}
		}

		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public void setLongClickListener(View.OnLongClickListener longClickListener) {
			this.longClickListener = longClickListener;
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv = new TextView(mContext);
			tv.setTag("102356");
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			// The text takes 500 by 200 px with weight 1, so it fills whatever width the 30dp
			// square check box and its 20px margins leave.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(500, 200);
			layoutParams.weight = 1;
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Utils.dp2px(mContext, 30), Utils.dp2px(mContext, 30));
			linearLayout.addView(tv, layoutParams);
			layoutParams2.rightMargin = 20;
			layoutParams2.leftMargin = 20;
			View cb = new View(mContext);
			cb.setTag("1122551");
			cb.setBackgroundResource(R.drawable.check_box_off);
			linearLayout.addView(cb, layoutParams2);
			// Listeners are attached as each row is created, so replacing them after rows exist
			// leaves those rows with the old ones. The fragment sets them before calling
			// setAdapter.
			linearLayout.setOnClickListener(clickListener);
			linearLayout.setOnLongClickListener(longClickListener);
			ViewHolder viewHolder = new ViewHolder(linearLayout);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
			final BeanStatus status = mList.get(position);
			holder.mTv.setText("item " + status.mid);
			if (isSelectedMode) {
				holder.mCb.setVisibility(View.VISIBLE);
				holder.mCb.setBackgroundResource(R.drawable.check_box_off);
				if (status.checked) {
					holder.mCb.setBackgroundResource(R.drawable.check_box_on);
				}
				// A new listener is set on every bind and captures this row's bean and holder. It
				// updates the drawable and the checked list before flipping the flag, which keeps
				// the list and the flags in step.
				holder.mCb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (status.checked) {
							holder.mCb.setBackgroundResource(R.drawable.check_box_off);
							mCheckedList.remove(status);
						} else {
							holder.mCb.setBackgroundResource(R.drawable.check_box_on);
							mCheckedList.add(status);
						}
						status.checked = !status.checked;
						if (onSelectedStatusChangedListener != null) {
							// The only caller passes 0 here instead of a position or a count.
							onSelectedStatusChangedListener.onSelectedStatusChanged(0);
						}
					}
				});
			} else {
				// Outside select mode, binding hides the check box and also clears the bean's
				// flag.
				holder.mCb.setVisibility(View.INVISIBLE);
				holder.mCb.setBackgroundResource(R.drawable.check_box_off);
				status.checked = false;
			}
		}

		/**
		 * This returns the adapter's own list rather than a copy. The delete handler reads it
		 * before setList replaces it.
		 */
		public List<BeanStatus> getCheckedList() {
			return mCheckedList;
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		/**
		 * The fragment's implementation ignores this value and recounts the checked list itself.
		 */
		interface OnSelectedStatusChangedListener {
			void onSelectedStatusChanged(int selectedCount);
		}
	}
}
