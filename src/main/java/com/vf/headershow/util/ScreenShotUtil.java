/*
 * Captures the top band of an activity's window as a bitmap, saves it as an image file, and
 * reports the saved path or a failure through a callback. One lazily created instance holds a
 * single callback. Setting a callback replaces the one an earlier caller registered, and
 * screenshot() reports to whichever callback is set when it runs.
 */
package com.vf.headershow.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public class ScreenShotUtil {
    private static ScreenShotUtil instance;
    private ScreenshotCallback screenshotCallback;

    /**
     * Creates the shared instance on the first call. It checks again inside the class lock so that
     * threads racing past the first check still build only one.
     */
    public static ScreenShotUtil getScreenShotUtilInstnace(Activity activity) {
        if (instance == null) {
            synchronized (ScreenShotUtil.class) {
                if (instance == null) {
                    instance = new ScreenShotUtil();
                }
            }
        }

        return instance;
    }

    private ScreenShotUtil() {

    }

    public void screenshot(Activity activity) {
        View dView = activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        // Crops from the top-left corner to the full screen width and a height of 330dp converted
        // to pixels, so only the header band of the window is kept.
        Bitmap resultBitmap=Bitmap.createBitmap(bmp,0,0,ScreenUtils.getScreenWidth(activity), DensityUtils.dp2px(activity,330));
        if (resultBitmap != null) {
            try {
                // The current time in milliseconds becomes the file name, so each capture gets a
                // new name unless two land in the same millisecond.
                long imgName=System.currentTimeMillis();
                String imgPath=FileUtil.saveImgToStronge(activity,String.valueOf(imgName),resultBitmap);

                if(imgPath==null){
                    if(screenshotCallback!=null){
                        screenshotCallback.failed();
                    }
                }else {
                    if(screenshotCallback!=null){
                        screenshotCallback.successful(imgPath);
                    }

                }

            } catch (Exception e) {
                if(screenshotCallback!=null){
                    screenshotCallback.failed();
                }
            }
        } else {
            if(screenshotCallback!=null){
                screenshotCallback.failed();
            }
        }
        // The drawing cache is switched off again after the outcome has been reported, so the
        // decor view is left as it was before the capture.
        dView.setDrawingCacheEnabled(false);

    }

    public interface ScreenshotCallback {
        void successful(String imagePath);

        void failed();
    }

    public void setScreenshotCallback(ScreenshotCallback screenshotCallback) {
        this.screenshotCallback = screenshotCallback;
    }
}
