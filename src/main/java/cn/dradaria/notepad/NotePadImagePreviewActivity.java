/*
 * Shows one image file full-screen with pinch zoom and closes on any tap. onCreate reads the path
 * from the "picResourceFilePath" intent extra, turns it into a file-scheme URI with
 * ImageDownloader, and has Glide load that URI into the PhotoViewZte. The activity is added to
 * SysApplication's list when created and removed when destroyed. MobclickAgentUtil is told of each
 * resume and pause.
 */
package cn.dradaria.notepad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.dradaria.notepad.engine.statistic.MobclickAgentUtil;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.zoomView.OnOutsidePhotoTapListenerZte;
import cn.dradaria.notepad.view.zoomView.OnPhotoTapListenerZte;
import cn.dradaria.notepad.view.zoomView.PhotoViewZte;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class NotePadImagePreviewActivity extends Activity {
    private PhotoViewZte view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.notepad_image_preview);
        hideNavigation();
        String picResourceFilePath = getIntent().getStringExtra("picResourceFilePath");

        view = findViewById(R.id.zoomimageview);
        // Caps pinch zoom at a scale of 10.
        view.setMaximumScale(10f);
        final String filePath = ImageDownloader.Scheme.FILE.wrap(picResourceFilePath);
        final SimpleTarget<Bitmap> bitmapSimpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                view.setImageBitmap(resource);
            }
        };
        Glide.with(this).load(filePath).into(view);
        // A tap on the image and, through the next listener, a tap on the area around it both call
        // finish, so any tap closes the preview.
        view.setOnPhotoTapListener(new OnPhotoTapListenerZte() {

            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                finish();
            }
        });
        view.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListenerZte() {

            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        SysApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MobclickAgentUtil.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgentUtil.onResume(this);
        super.onResume();
    }

    private void hideNavigation() {
        // The immersive flags are applied only when Util.getNavigationStatus reports true;
        // otherwise the system bars stay as they are.
        if (Util.getNavigationStatus(this)) {
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY with HIDE_NAVIGATION and FULLSCREEN hides both bars and lets a
            // swipe show them briefly. LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION lay the content
            // out as if the bars were gone, so it does not shift when they reappear.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
