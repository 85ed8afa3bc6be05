/*
 * Keeps the paged recycle-bin list for a screen. setmCloudSession starts the first load when the
 * accumulated tempData is empty, or fetches another page while mHasMoreData is set. Each load goes
 * through CloudRepository.loadData with this model passed in. Results, delete info, errors and
 * loading state are exposed as lazily created LiveData. Most setters hop to the main thread, but
 * setIsLoading writes directly. Bulk restore and delete hand the selected child map straight to
 * the repository. The page index, load-more flag and fragment-finish flag are plain state that
 * callers read and advance.
 */
package cn.dradaria.notepad.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.dradaria.notepad.AppExecutors;
import cn.dradaria.notepad.bean.CloudErrorCode;
import cn.dradaria.notepad.bean.RecycleItemInfo;
import cn.dradaria.notepad.bean.RecycleNoteData;
import cn.dradaria.notepad.expandable.ExpandableRecyclerView;
import cn.dradaria.notepad.repository.CloudRepository;
import cn.dradaria.notepad.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecycleViewModel extends AndroidViewModel {

  private final CloudRepository cloudRepository;
  private static final String TAG = "RecycleViewModel";

  private MutableLiveData<CloudErrorCode> errorCode;
  private MutableLiveData<Boolean> isLoading;
  private MutableLiveData<List<RecycleNoteData>> data;
  private MutableLiveData<ArrayList<RecycleItemInfo>> deleteInfo;
  private boolean isLoadMore;
  /**
   * Thread-safe accumulator of loaded notes; whether it is empty decides in setmCloudSession if a
   * load is the first one.
   */
  private final CopyOnWriteArrayList<RecycleNoteData> tempData = new CopyOnWriteArrayList<>();

  /**
   * Page numbering starts at 1; only mPageIndexAdd advances it, and nothing here resets it.
   */
  private int mPageIndex = 1;

  /**
   * Starts false, so until something sets it, setmCloudSession loads only while tempData is empty.
   */
  private final AtomicBoolean mHasMoreData = new AtomicBoolean(false);

  private boolean fragmentIsFinish;

  public int getmPageIndex() {
    return mPageIndex;
  }

  public void mPageIndexAdd() {
    mPageIndex++;
  }

  public boolean ismHasMoreData() {
    return mHasMoreData.get();
  }

  public void setmHasMoreData(boolean mHasMoreData) {
    this.mHasMoreData.set(mHasMoreData);
  }

  /**
   * Example: with empty tempData, the spinner is shown and a load starts; with non-empty tempData
   * and mHasMoreData true, the next page loads without the spinner; with non-empty tempData and
   * mHasMoreData false, nothing happens.
   */
  public void setmCloudSession(String accessToken) {
    Logs.i(TAG, "setmCloudSession: getData().getValue={}", getTempData());
    if (getTempData().isEmpty()) {
      setIsLoading(true);
      loadData(accessToken);
    } else {
      if (ismHasMoreData()) {
        Logs.i(TAG, "setmCloudSession loadMoreData");
        loadData(accessToken);
      }
    }
  }

  public RecycleViewModel(Application application) {
    super(application);
    cloudRepository = CloudRepository.getInstance(application);
    Logs.i(TAG," new RecycleViewModel: ");
  }


  /**
   * Builds RecycleViewModel for ViewModelProvider from the stored application; requesting any
   * other class throws IllegalArgumentException.
   */
  public static class RecycleViewModelFactory implements ViewModelProvider.Factory {
    private Application mApplication;
    private String mParam;

    public RecycleViewModelFactory(Application application, String param) {
      mApplication = application;
      mParam = param;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      // Also accepts supertypes such as ViewModel, because the check asks whether the requested
      // class can hold a RecycleViewModel, not whether it equals it.
      if (modelClass.isAssignableFrom(RecycleViewModel.class)) {
        return (T) new RecycleViewModel(mApplication);
      } else {
        throw new IllegalArgumentException("Unknown ViewModel class");
      }

    }
  }

  public void loadData(String accessToken) {
    cloudRepository.loadData(accessToken,this);
  }


  public MutableLiveData<List<RecycleNoteData>> getData() {
    if (data == null) {
      data = new MutableLiveData<>();
    }
    return data;
  }

  public MutableLiveData<ArrayList<RecycleItemInfo>> getDeleteInfo() {
    if (deleteInfo == null) {
      deleteInfo = new MutableLiveData<>();
    }
    return deleteInfo;
  }

  public void setDeleteInfo(ArrayList<RecycleItemInfo> recycleItemInfos) {
    Logs.i(TAG, "setDeleteInfo recycleItemInfos={}", recycleItemInfos);
    // Posted to the main thread because LiveData.setValue is only allowed there.
    AppExecutors.getInstance().mainThread()
      .execute(() -> getDeleteInfo().setValue(recycleItemInfos));
  }

  public MutableLiveData<CloudErrorCode> getErrorCode() {
    if (errorCode == null) {
      errorCode = new MutableLiveData<>();
    }
    return errorCode;
  }

  public void setErrorCode(CloudErrorCode cloudErrorCode) {
    Logs.i(TAG, "setErrorCode errorCode={}", cloudErrorCode);
    AppExecutors.getInstance().mainThread().execute(() -> getErrorCode().setValue(cloudErrorCode));
  }

  public MutableLiveData<Boolean> getIsLoading() {
    if (isLoading == null) {
      isLoading = new MutableLiveData<>();
    }
    return isLoading;
  }


  /**
   * The loading flag is posted to the main thread, but when loading ends the load-more flag is
   * cleared at once on the calling thread, before the LiveData changes.
   */
  public void setPostIsLoading(Boolean isLoading) {
    AppExecutors.getInstance().mainThread().execute(() -> getIsLoading().setValue(isLoading));
    if (!isLoading) {
      setLoadMore(false);
    }
  }

  /**
   * Writes the LiveData synchronously, and setValue is only allowed on the main thread, so callers
   * such as setmCloudSession must run there; off-main-thread callers use setPostIsLoading instead.
   */
  public void setIsLoading(Boolean isLoading) {
    getIsLoading().setValue(isLoading);
    if (!isLoading) {
      setLoadMore(false);
    }
  }

  public CopyOnWriteArrayList<RecycleNoteData> getTempData() {
    return tempData;
  }

  public boolean isFragmentIsFinish() {
    return fragmentIsFinish;
  }

  public void setFragmentIsFinish(boolean fragmentIsFinish) {
    this.fragmentIsFinish = fragmentIsFinish;
  }

  public boolean isLoadMore() {
    return isLoadMore;
  }

  public void setLoadMore(boolean loadMore) {
    isLoadMore = loadMore;
  }

    /**
     * Unlike loadData, neither bulk operation passes this model, so the repository receives only
     * the map of selected children.
     */
    public void restoreSelectedItems(HashMap<Integer, ExpandableRecyclerView.ChildInfo> map) {
    cloudRepository.restoreSelectedItemsInfoMap(map);
  }

  public void deleteSelectedItems(HashMap<Integer, ExpandableRecyclerView.ChildInfo> childInfoHashMap) {
   cloudRepository.deleteNoteDataInfoMap(childInfoHashMap);
  }
}
