package cn.dradaria.notepad.cloud;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects ContentProviderOperations and applies them together to the notes provider in one
 * applyBatch call.
 */
public class BatchOperation {
	public static final int BATCH_OP_COUNT = 100;

	private final ArrayList<ContentProviderOperation> mOperations;   // 初始化BatchOperation时创建ArrayList<ContentProviderOperation>
	private final ContentResolver mResolver;

	public int size() {  // 记录ArrayList<ContentProviderOperation>数量
		return mOperations.size();
	}

	/**
	 * True only above 100, so the first true result comes when the 101st operation is added.
	 */
	public boolean batchSizeEnough() {  // ArrayList<ContentProviderOperation>数量大于100返回true，否则false
		return (size() > BATCH_OP_COUNT);
	}

	public BatchOperation(ContentResolver resolver) { // 创建ArrayList<ContentProviderOperation>

		mResolver = resolver;
		mOperations = new ArrayList<ContentProviderOperation>();
	}

	/**
	 * Returns the index of the added operation, or -1 when cpo is null and nothing is added.
	 */
	public synchronized int add(ContentProviderOperation cpo) { // 为ArrayList<ContentProviderOperation>添加元素
		if (cpo == null) {
			return -1;
		}

		mOperations.add(cpo);

		return mOperations.size() - 1;
	}

	public synchronized void execute() {  //执行ArrayList<ContentProviderOperation>里的“数据库更新操作”
		// An empty batch never reaches the provider.
		if (mOperations.size() == 0) {
			return;
		}

		// Apply the mOperations to the content provider
		List<Uri> syncUri = new ArrayList<Uri>();
		try {
			ContentProviderResult[] results = mResolver.applyBatch("cn.dradaria.notepad.provider.NotePad", mOperations);
			if (results != null && results.length > 0) {
				for (int i = 0; i < results.length; i++) {
					syncUri.add(results[i].uri);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// The list is cleared only after a successful apply; after an exception the batch is kept
		// and the caller is told by the thrown exception.
		mOperations.clear();
	}
}
