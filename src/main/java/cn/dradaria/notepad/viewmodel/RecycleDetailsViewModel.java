/*
 * Forwards delete and restore requests for a single recycle-bin item to the shared
 * CloudRepository, passing this model along with the item. Errors are exposed through one lazily
 * created LiveData. Every update to it is routed through the main-thread executor, so setErrorCode
 * can be called from any thread.
 */
package cn.dradaria.notepad.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import cn.dradaria.notepad.AppExecutors;
import cn.dradaria.notepad.bean.CloudErrorCode;
import cn.dradaria.notepad.bean.RecycleItemInfo;
import cn.dradaria.notepad.repository.CloudRepository;
import cn.dradaria.notepad.utils.Logs;

public class RecycleDetailsViewModel extends AndroidViewModel {

  private static final String TAG = "RecycleDetailsViewModel";

  private final CloudRepository cloudRepository;

  private MutableLiveData<CloudErrorCode> errorCode;


  public RecycleDetailsViewModel(Application application) {
    super(application);
    Logs.i(TAG," new RecycleDetailsViewModel: ");
    cloudRepository = CloudRepository.getInstance(application);

  }

  /**
   * Created on first access; after that, observers and setErrorCode share this same instance.
   */
  public MutableLiveData<CloudErrorCode> getErrorCode() {
    if (errorCode == null) {
      errorCode = new MutableLiveData<>();
    }
    return errorCode;
  }

  public void setErrorCode(CloudErrorCode cloudErrorCode) {
    Logs.i(TAG, "setErrorCode errorCode={}", cloudErrorCode);
    // setValue requires the main thread, so the write is handed to the main-thread executor
    // instead of being made on the caller's thread.
    AppExecutors.getInstance().mainThread().execute(() -> getErrorCode().setValue(cloudErrorCode));
  }

  public void deleteSelectedItems(RecycleItemInfo childInfo) {
    cloudRepository.deleteNoteData(this,childInfo);
  }

  public void restoreSelectedItems(RecycleItemInfo childInfo) {
    cloudRepository.restoreNoteData(this,childInfo);
  }
}
