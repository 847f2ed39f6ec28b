/*
 * Shows one Person received as the intent extra "key": avatar, nickname, sex, city and score.
 * onCreate binds the views, reads the extra, fills the views and then wires the buttons; the views
 * must be bound before updateUI uses them. The left button closes the screen. The right button and
 * camera() both play the camera animation on the top and bottom views and take a screenshot of the
 * full screen. openPhoto opens the avatar in an image browser.
 */
package com.vf.headershow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.AnimationUtil;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.ScreenUtils;

public class DetailActivity extends BaseActivity {

    private RoundedImageView imageView;
    private TextView tvNickName;
    private TextView tvSex;
    private TextView tvCity;
    private TextView tvSocer;

    private View leftView;
    private View rightView;
    private View topView;
    private View bottomView;

    private Person person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
        parseIntent();
        // finish() only schedules closing, so when there is no Person, onCreate still goes on to
        // setListener.
        updateUI();
        setListener();
    }

    private void setListener() {
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.showCameraAnimation(topView, bottomView, true);
                // An origin of 0,0 with the screen's width and height covers the whole screen.
                screenshot(0, 0, ScreenUtils.getScreenWidth(DetailActivity.this), ScreenUtils.getScreenHeight(DetailActivity.this));
            }
        });
    }

    private void updateUI() {
        if (person == null) {
            finish();
        } else {
            BitmapUtil.loadImage2(imageView, person.getHeaderImgUrl(), this,null, DensityUtils.dp2px(this, 240), DensityUtils.dp2px(this, 240));
            // The ternaries make a null field show as an empty value after its label rather than
            // the text "null" that string concatenation would produce.
            tvNickName.setText("昵称: " + (person.getNickName() == null ? "" : person.getNickName()));
            tvSex.setText("性别: " + (person.getSex() == null ? "" : person.getSex()));
            tvCity.setText("城市: " + (person.getCity() == null ? "" : person.getCity()));
            tvSocer.setText("颜值: " + person.getScore());
        }
    }

    private void initView() {
        imageView = (RoundedImageView) findView(R.id.iv_header);
        tvNickName = (TextView) findView(R.id.tvNickName);
        tvSex = (TextView) findView(R.id.tvSex);
        tvCity = (TextView) findView(R.id.tvCity);
        tvSocer = (TextView) findView(R.id.tvSocer);

        leftView = (View) findView(R.id.iv_left);
        rightView = (View) findView(R.id.iv_right);
        topView = (View) findView(R.id.top);
        bottomView = (View) findView(R.id.bottom);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // A missing extra yields null, and updateUI turns that into finish().
        person = (Person) intent.getParcelableExtra("key");
    }

    /**
     * Public with a single View parameter, which is the signature android:onClick needs if a
     * layout wires it.
     */
    public void openPhoto(View view) {
        if (person != null && person.getHeaderImgUrl() != null) {
            openImageBrowseActivity(person.getHeaderImgUrl());
        }
    }

    public void camera(View view) {
        AnimationUtil.showCameraAnimation(topView, bottomView, true);
        screenshot(0, 0, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
    }
}
