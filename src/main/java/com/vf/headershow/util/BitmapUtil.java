/*
 * Loads images into ImageViews through Glide, tying each request to a Fragment when one is given
 * and to a Context otherwise, so the request follows that owner's lifecycle. Requests share one
 * placeholder and error image, resize to the size asked for, and cache the transformed result on
 * disk. When the path is null, several methods skip Glide and decode the placeholder themselves
 * through getBitmap. getBitmap subsamples the resource to roughly the requested pixel size in
 * RGB_565.
 */
package com.vf.headershow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.vf.headershow.R;

public class BitmapUtil {


    public static void loadImage(ImageView iv, int id, Fragment fragment) {
        if (iv != null && fragment != null) {
            // Plays a resource id as an animated GIF sized to the full screen width and 80 dp
            // tall. A thumbnail at 20% of that size is shown while the full frames load.
            Glide.with(fragment)
                    .load(id)
                    .asGif()
                    .override(ScreenUtils.getScreenWidth(fragment.getContext()), (DensityUtils.dp2px(fragment.getContext(), 80)))
                    .placeholder(R.mipmap.no_picture)
                    .error(R.mipmap.no_picture)
                    .thumbnail(0.2f)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(iv);
            return;
        } else {
            // Without a fragment, no Glide request is made and the placeholder resource is set
            // directly.
            iv.setImageResource(R.mipmap.no_picture);
        }
    }

    /*
    加载一个index图片
     */
    public static void loadImage2(final ImageView iv, String url, Context context, Fragment fragment, int image_width, int image_height) {
        if (url == null) {
            // A null url shows the placeholder, decoded at about 100 × 100 dp, instead of starting
            // a request.
            iv.setImageBitmap(getBitmap(R.mipmap.no_picture, context, DensityUtils.dp2px(context, 100), DensityUtils.dp2px(context, 100)));
        } else {
            if (fragment != null) {
                Glide.with(fragment)
                        .load(url)
                        .asBitmap()
                        .placeholder(R.mipmap.no_picture)
                        .error(R.mipmap.no_picture)
                        .centerCrop()
                        .override(image_width, image_height)
                        .skipMemoryCache(false)
                        .thumbnail(0.2f)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new BitmapImageViewTarget(iv) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                iv.setImageBitmap(resource);
                            }
                        });
            } else {
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .placeholder(R.mipmap.no_picture)
                        .error(R.mipmap.no_picture)
                        .centerCrop()
                        .override(image_width, image_height)
                        .skipMemoryCache(false)
                        .thumbnail(0.2f)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(new BitmapImageViewTarget(iv) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                iv.setImageBitmap(resource);
                            }
                        });
            }

        }
    }

    /**
     * 加载本地存储的图片
     *
     * @param iv
     * @param url
     * @param context
     * @param fragment
     */
    public static void loadImageFormLocalStronge(ImageView iv, String url, Context context, Fragment fragment, int image_width,
                                                 int image_height) {
        if (url == null) {
            // This fallback uses about 50 × 50 dp. This method requests no thumbnail, so the
            // placeholder shows until the full bitmap arrives.
            iv.setImageBitmap(getBitmap(R.mipmap.no_picture, context, DensityUtils.dp2px(context, 50), DensityUtils.dp2px(context, 50)));
        } else {
            if (fragment != null) {
                Glide.with(fragment)
                        .load(url)
                        .asBitmap()
                        .placeholder(R.mipmap.no_picture)
                        .error(R.mipmap.no_picture)
                        .centerCrop()
                        .override(image_width, image_height)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(iv);
            } else {
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .placeholder(R.mipmap.no_picture)
                        .error(R.mipmap.no_picture)
                        .centerCrop()
                        .override(image_width, image_height)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(iv);
            }

        }
    }

    /**
     * 加载fragmetn Xm头
     *
     * @param imageView
     * @param path
     * @param fragment
     */
    public static void loadImage2ForFragment(final ImageView imageView, String path, Fragment fragment, int width, int height) {
        // fragment is needed on both paths: it owns the Glide request and supplies the context for
        // the placeholder fallback.
        if (path != null && imageView != null) {
            Glide.with(fragment)
                    .load(path)
                    .asBitmap()
                    .placeholder(R.mipmap.no_picture)
                    .error(R.mipmap.no_picture)
                    .centerCrop()
                    .override(width, height)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            imageView.setImageBitmap(resource);
                        }

                    });
        } else {
            imageView.setImageBitmap(getBitmap(R.mipmap.no_picture, fragment.getContext(), DensityUtils.dp2px(fragment.getContext(), 50),
                    DensityUtils.dp2px(fragment.getContext(), 50)));
        }
    }

    public static void loadImageForLocalAsGif(ImageView iv, int imageid, Context context) {
        // An id of 0 is not a valid resource, so it falls back to the placeholder like a missing
        // view or context.
        if (imageid == 0 || iv == null || context == null) {
            iv.setImageResource(R.mipmap.no_picture);
            return;
        }
        // Local GIFs skip the memory cache and keep only the source data on disk (SOURCE), so each
        // display decodes again from that source.
        Glide.with(context)
                .load(imageid)
                .asGif()
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv);
    }

    /**
     * Decodes a resource in two passes. The first pass reads only the bounds; the second decodes
     * with a sample size taken from the longer side. Example: a 400 × 300 resource with outWidth
     * 150 gives 400 / 150 = 2, so it is decoded at 200 × 150. A source smaller than the target
     * gives 0, which is raised to 1. The decoder rounds other sizes down to a power of two, so a
     * ratio of 3 behaves as 2.
     */
    public static Bitmap getBitmap(int resourceId, Context context, int outWidth, int outHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds true, this call only fills opts.outWidth and opts.outHeight and
        // returns null, so bitmap is still null here.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                resourceId, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int inSimpleSize;
        if (height > width) {
            inSimpleSize = height / outHeight;
        } else {
            inSimpleSize = width / outWidth;
        }
        // 设置缩放比例
        if (inSimpleSize <= 0) {
            inSimpleSize = 1;
        }
        opts.inSampleSize = inSimpleSize;
        // 设置了此属性一定要记得将值设置为false
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
		/* 下面两个字段需要组合使用 */
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // This must be false again before the second decode, or that decode would also return
        // bounds only.
        opts.inJustDecodeBounds = false;

        // If the second decode runs out of memory, the method returns the null left by the bounds
        // pass. Callers such as the null-url branches then pass null to setImageBitmap.
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resourceId, opts);
        } catch (OutOfMemoryError e) {
            System.gc();
            L.i("OutOfMemoryError");
        }

        return bitmap;
    }
}
