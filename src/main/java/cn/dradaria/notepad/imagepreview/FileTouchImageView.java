/*
 * Wraps a TouchImageView that fills this layout and shows a local image file, loaded through
 * Universal Image Loader in RGB_565 without memory caching.
 */
package cn.dradaria.notepad.imagepreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class FileTouchImageView extends RelativeLayout {

    private TouchImageView mImageView;
    private Context mContext;
    private DisplayImageOptions displayImageOptions;

    public FileTouchImageView(Context ctx) {
        super(ctx);
        mContext = ctx;
        init();
    }

    public FileTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    /**
     * Lets the children handle the event but always reports it consumed, so this view keeps
     * receiving the rest of each gesture even when the child ignores it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return true;
    }

    private void init() {
        mImageView = new TouchImageView(mContext);
        // -1 is MATCH_PARENT in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                -1);
        mImageView.setLayoutParams(params);
        addView(mImageView);
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setUrl(String path) {
        String picResourceFilePathUrl = ImageDownloader.Scheme.FILE
                .wrap(path);
        ImageLoader.getInstance().displayImage(picResourceFilePathUrl,
                mImageView, displayImageOptions);
    }

}
