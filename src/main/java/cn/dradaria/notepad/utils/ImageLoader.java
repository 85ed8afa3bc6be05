/*
 * Loads bitmaps for ImageViews through one shared instance, trying a memory LruCache, then a disk
 * file named after the path's hash, and otherwise queueing a decode task. A background looper
 * takes one message per queued task, picks the oldest or newest task by the FIFO/LIFO type and
 * hands it to a fixed pool. It then blocks on a semaphore holding one permit per pool thread until
 * a finished task returns one. Each task decodes, fills both caches and posts to a UI handler,
 * which sets the bitmap only if the view's tag still holds that path.
 */
package cn.dradaria.notepad.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import cn.dradaria.notepad.preset.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageLoader {

    public static String cacheDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator + "notePad" + File.separator + "localcache";
    private static ImageLoader mInstance = null;
    private LruCache<String, Bitmap> mLruCache;
    /**
     * Disk cache limit in megabytes, compared with calculateFileCacheSize before each disk write.
     */
    private double fileCacheSize = 50.0d;
    private ExecutorService mThreadPool;
    private LinkedList<Runnable> mTaskQueue;
    private Thread mPoolThread;
    private Handler mPoolThreadHandler;
    private Handler mUIHandler;
    private Type mType = Type.LIFO;
    /**
     * Starts with one permit per pool thread; the looper takes one per dispatched task and each
     * task gives it back when done.
     */
    private Semaphore mSemaphoreThreadPool;
    /**
     * Serializes the size check, pruning and file write across pool threads.
     */
    private Object obj = new Object();
    private int mWidth;
    private int mHeigth;

    public enum Type {
        FIFO, LIFO
    }

    private ImageLoader(int threadCount, Type type) {
        init(threadCount, type);
    }

    /**
     * Double-checked creation: the arguments matter only on the first call; later calls return the
     * existing instance whatever they pass.
     */
    public static ImageLoader getInatance(int threadCount, Type type) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(threadCount, type);
                }
            }
        }
        return mInstance;
    }

    private void init(int threadCount, Type type) {
        initBackThread();
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // An eighth of the heap limit, in bytes: a 256 MB limit gives a 32 MB cache.
        int cacheMemory = maxMemory / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts real bitmap bytes so the limit is in bytes; a 100x100 ARGB_8888 bitmap
                // has 400-byte rows and costs 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mTaskQueue = new LinkedList<Runnable>();
        mType = type;
        mSemaphoreThreadPool = new Semaphore(threadCount);

    }

    /**
     * Starts at zero and is released once by the back thread after mPoolThreadHandler exists, so
     * addTask can wait for the handler.
     */
    private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);

    private void initBackThread() {
        mPoolThread = new Thread(new Runnable() {

            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                Looper.prepare();
                mPoolThreadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // One task per message. Once threadCount tasks are running, acquire blocks
                        // this looper until a task releases a permit; with three pool threads the
                        // fourth dispatch waits.
                        mThreadPool.execute(getTask());
                        try {
                            mSemaphoreThreadPool.acquire();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                mSemaphorePoolThreadHandler.release();
                Looper.loop();
            }
        });
        mPoolThread.start();
    }

    private synchronized Runnable getTask() {
        if (mType == Type.FIFO) {
            // FIFO serves the oldest request first; LIFO serves the newest, so the most recently
            // requested image loads first.
            return mTaskQueue.removeFirst();
        } else if (mType == Type.LIFO) {
            return mTaskQueue.removeLast();
        }
        return null;
    }

    @SuppressLint("HandlerLeak")
    public void loadImage(String path, ImageView imageView, int mWidth, int mHeigth) {
        this.mWidth = mWidth;
        this.mHeigth = mHeigth;
        // Tagging the view before any lookup lets the UI handler discard results for a path the
        // view no longer shows.
        imageView.setTag(R.string.notepad_imageloader_imagepath_tag, path);
        if (this.mUIHandler == null) {
            // Built on the first call with the no-argument constructor, so it runs on the looper
            // of the thread that first calls loadImage.
            this.mUIHandler = new Handler() {
                @Override
                @SuppressLint("HandlerLeak")
                public void handleMessage(Message msg) {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    Bitmap bitmap = holder.bitmap;
                    ImageView imageView = holder.imageView;
                    String path = holder.path;
                    if (imageView.getTag(R.string.notepad_imageloader_imagepath_tag)
                            .toString().equals(path)) {
                        setImageBitmap(imageView, bitmap);
                    }
                }

                private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            };
        }

        Bitmap bitmap = getBitmapFromLruCache(path);
        if (bitmap != null) {
            refreshBitmap(path, imageView, bitmap);
        } else {
            bitmap = getBitmapFromFile(path);
            if (bitmap != null) {
                mLruCache.put(path, bitmap);
                refreshBitmap(path, imageView, bitmap);
            } else {
                addTask(buildTask(path, imageView));
            }

        }
    }

    /**
     * Reads the cache file named by the decimal hashCode of the path; returns null when the file
     * is absent or can't be decoded, and decodes without resizing.
     */
    private Bitmap getBitmapFromFile(String path) {
        String fileName = String.valueOf(path.hashCode());
        String filePath = cacheDirPath + File.separator + fileName;
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private synchronized void addTask(Runnable runnable) {
        try {
            // If the back thread has not built its handler yet, waits for its one-time release
            // before posting.
            if (mPoolThreadHandler == null) {
                mSemaphorePoolThreadHandler.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTaskQueue.add(runnable);
        mPoolThreadHandler.sendEmptyMessage(0x110);

    }

    private Runnable buildTask(final String path, final ImageView imageView) {
        // Sizes are copied now, so a later loadImage call that changes mWidth or mHeigth doesn't
        // affect this task.
        final int width = mWidth;
        final int heigth = mHeigth;
        return new Runnable() {
            @Override
            public void run() {
                Bitmap bm = decodeBitmap(path, width, heigth);
                addBitmapToLruCache(path, bm);
                synchronized (obj) {
                    // Pruning comes before the write: if the folder already holds 50 MB or more,
                    // its ten oldest files go first.
                    if (calculateFileCacheSize(cacheDirPath) >= fileCacheSize) {
                        removeLastModifiedCache(cacheDirPath);
                    }
                    cahceToDisk(path, bm);
                }
                refreshBitmap(path, imageView, bm);
                mSemaphoreThreadPool.release();
            }
        };
    }

    /**
     * Writes nothing for a null bitmap, an empty path or unmounted external storage; otherwise
     * creates the folder if needed and saves a quality-100 JPEG under the path's hash.
     */
    protected void cahceToDisk(String path, Bitmap bm) {
        if (bm == null) {
            return;
        }
        if (path.isEmpty()) {
            return;
        }
        FileOutputStream fos = null;
        String fileName = String.valueOf(path.hashCode());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) == false) {
            return;
        }
        File filedir = new File(cacheDirPath);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        String filePath = cacheDirPath + File.separator + fileName;
        try {
            fos = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void addBitmapToLruCache(String path, Bitmap bm) {
        if (getBitmapFromLruCache(path) == null) {
            if (bm != null)
                mLruCache.put(path, bm);
        }

    }

    protected Bitmap loadImageFromLocal(String path, ImageView imageView) {
        Bitmap bitmap = null;
        if (mWidth == 0 && mHeigth == 0) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            bitmap = Util.imgCompress(path, mWidth, mHeigth);
        }
        return bitmap;

    }

    private Bitmap decodeBitmap(String path, int width, int heigth) {
        // Only when both sizes are zero is the file decoded at full size; a 0 by 200 request still
        // goes through Util.imgCompress.
        if (width == 0 && heigth == 0) {
            return BitmapFactory.decodeFile(path);
        }
        return Util.imgCompress(path, width, heigth);
    }

    /**
     * Posts the result to mUIHandler, which loadImage creates before any cache hit or task can
     * reach here.
     */
    private void refreshBitmap(String path, ImageView imageView, Bitmap bitmap) {
        Message message = Message.obtain();
        ImgBeanHolder holder = new ImgBeanHolder();
        holder.bitmap = bitmap;
        holder.imageView = imageView;
        holder.path = path;
        message.obj = holder;
        mUIHandler.sendMessage(message);
    }

    private class ImgBeanHolder {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }

    private Bitmap getBitmapFromLruCache(String path) {
        return mLruCache.get(path);

    }

    /**
     * Sorts oldest first and deletes up to ten: 25 files lose the 10 oldest, 4 files lose all 4.
     * Returns false only when sorting throws; a missing or empty folder returns true.
     */
    public static boolean removeLastModifiedCache(String filePath) {
        File fileDir = new File(filePath);
        File[] files = fileDir.listFiles();
        if (files != null && files.length != 0) {
            try {
                Arrays.sort(files, new FileLastModifiedSort());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Delete up to the ten oldest cache files
            int num = 10;
            for (int i = 0; i < num && i < files.length; i++) {
                files[i].delete();
            }
        }
        return true;

    }

    /**
     * Sums file sizes in megabytes: files of 20, 20 and 10 MB give 50.0, which meets the limit; a
     * missing or empty folder counts as 0.
     */
    public double calculateFileCacheSize(String filePath) {
        double folderSize = 0.0;
        File file = new File(filePath);
        File[] fileList = file.listFiles();
        if (fileList != null && fileList.length != 0) {
            for (File f : fileList) {
                folderSize += f.length() / 1024.0 / 1024.0;
            }
        } else {
            folderSize = 0.0;
        }
        return folderSize;
    }

    public static class FileLastModifiedSort implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Ascending modification time, so index 0 after sorting is the oldest file.
            return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() == rhs.lastModified() ? 0 : -1);
        }
    }
}
