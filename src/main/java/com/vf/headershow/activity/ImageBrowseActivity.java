/*
 * Full-screen image viewer. A static starter packs a list of URLs and a start index into the
 * intent, and onCreate reads them back. A ViewPager then shows one ImageView per URL, each loaded
 * through Glide. A page listener, plus one direct call, keeps the position label in step with the
 * current page, and tapping any image finishes the activity. The adapter and the label read the
 * same URL list, so they always agree on its size.
 */
package com.vf.headershow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看: pages through the given image URLs, starting at the given index; a tap closes it.
 */
public class ImageBrowseActivity extends BaseActivity {
    /**
     * Extra keys shared by startActivity, which writes them, and onCreate, which reads them; both
     * sides must use the same names.
     */
    private static final String IMAGES = "images";
    private static final String INDEX = "index";

    private List<String> imageList;
    private TextView tvIndex;

    /**
     * Works with any context; outside an activity the screen opens in a new task.
     */
    public static void startActivity(Context context, ArrayList<String> imageList, int index) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putStringArrayListExtra(IMAGES, imageList);
        intent.putExtra(INDEX, index);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        imageList = getIntent().getStringArrayListExtra(IMAGES);
        // A missing extra falls back to an empty list, so the pager shows no pages and showIndex
        // hides the label instead of failing on null.
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        int index = getIntent().getIntExtra(INDEX, 0);
        tvIndex = findView(R.id.tv_image_browse_index);
        ViewPager viewPager = findView(R.id.vp_image_browse);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(index);
        // When the pager is already on the requested page (index 0 on a fresh pager),
        // setCurrentItem changes nothing and onPageSelected does not fire, so the label is set
        // directly here.
        showIndex(index);
    }

    // e.g. "2/3"; hidden for a single image
    private void showIndex(int position) {
        tvIndex.setVisibility(imageList.size() > 1 ? View.VISIBLE : View.GONE);
        // Positions are zero-based, so the second of three images (position 1) reads as 2.
        tvIndex.setText((position + 1) + "/" + imageList.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built for each page and returned as the page's key object;
            // isViewFromObject compares by identity and destroyItem removes that same view.
            ImageView imageView = new ImageView(ImageBrowseActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The no_picture image shows while the URL loads and replaces it if the load fails.
            Glide.with(ImageBrowseActivity.this)
                    .load(imageList.get(position))
                    .placeholder(R.mipmap.no_picture)
                    .error(R.mipmap.no_picture)
                    .into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
