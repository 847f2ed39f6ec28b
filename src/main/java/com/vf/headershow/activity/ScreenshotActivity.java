/*
 * Lays out two people side by side from intent extras, then captures the top strip of the window
 * as an image and returns the saved file's path to the caller. parseIntent fills the views before
 * a delayed post runs screenshot, so the capture includes that data. A saved path comes back under
 * KEY with RESULT_CODE. On a failed capture or save the activity shows a toast and finishes
 * without setting a result.
 */
package com.vf.headershow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vf.headershow.R;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.ScreenUtils;
import com.vf.headershow.util.StringUtil;

public class ScreenshotActivity extends BaseActivity {

    /**
     * Points at the loading view, which is shown before the capture, so whatever it draws is part
     * of the captured window.
     */
    private View screenshotView;
    public static final String KEY = "key";
    /**
     * The result code that signals a saved image; the caller reads the file path from the KEY
     * extra.
     */
    public static final int RESULT_CODE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screenshot);
        initView();
        parseIntent();
        // Running the capture in a posted task, after onCreate returns, gives the filled views
        // time to be laid out before the window is drawn into its cache.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenshot();
            }
        },10);
    }

    private void initView() {
        screenshotView = findView(R.id.loading);
        screenshotView.setVisibility(View.VISIBLE);
    }

    /**
     * 截屏，并回传给上一层Activity 结果
     */
    private void screenshot() {
        View dView = getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        // 获取截屏图片
        Bitmap bmp = dView.getDrawingCache();
        // Keeps only the top-left strip of the window: the full screen width and 330 dp of height.
        Bitmap resultBitmap = Bitmap.createBitmap(bmp, 0, 0, ScreenUtils.getScreenWidth(this), DensityUtils.dp2px(this, 330));
        if (resultBitmap != null) {
            String imgPath = saveBitmapToImgFile(resultBitmap);
            handleScreenshotCallback(imgPath);
        } else {
            screenshotFailed();
        }
        dView.setDrawingCacheEnabled(false);

    }

    /**
     * Stamps the logo 35 dp from the left and 20 dp from the top of the given bitmap.
     */
    private void drawCanvas(Bitmap resultBitmap) {
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.si);
        canvas.drawBitmap(logo, DensityUtils.dp2px(this, 35), DensityUtils.dp2px(this,20), paint);
    }

    private void handleScreenshotCallback(String imgPath) {
        // A null path means the save failed; finishing without setResult gives the caller the
        // default canceled result.
        if (imgPath == null) {
            showToast("保存失败");
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY, imgPath);
            setResult(RESULT_CODE, intent);
            finish();
        }
    }

    private void screenshotFailed() {
        showToast("截图失败");
        finish();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Person leftPerson = intent.getParcelableExtra("parmas_one");
        Person rightPerson = intent.getParcelableExtra("parmas_two");
        // Both extras must be present, since every field read below goes straight through them.
        setImageView(R.id.iv_left, leftPerson.getHeaderImgUrl(), 200, 200);
        setImageView(R.id.iv_right, rightPerson.getHeaderImgUrl(), 200, 200);
        // An empty sex or 男 selects the male label and background; any other value selects the
        // female ones. The same rule is applied to both sides.
        setTextView(R.id.tv_left, StringUtil.isEmpty(leftPerson.getSex())
                ? "他更帅" : leftPerson.getSex().equals("男") ? "他更帅" : "她更美");
        setTextView(R.id.tv_right, StringUtil.isEmpty(rightPerson.getSex())
                ? "他更帅" : rightPerson.getSex().equals("男") ? "他更帅" : "她更美");
        setTextVeiwColor(R.id.left_content_bottom, StringUtil.isEmpty(leftPerson.getSex())
                ? R.drawable.bottom_man : leftPerson.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman);
        setTextVeiwColor(R.id.right_content_bottom, StringUtil.isEmpty(rightPerson.getSex())
                ? R.drawable.bottom_man : rightPerson.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman);
        setTextView(R.id.tv_userInfo1, parsePerson(leftPerson));
        setTextView(R.id.tv_userInfo2, parsePerson(rightPerson));
        setTextView(R.id.tvYanZhiLeft, "颜值: " + leftPerson.getScore());
        setTextView(R.id.tvYanZhiRight, "颜值: " + rightPerson.getScore());
        // A person already favorited gets the header icon and "+1" appended to their label;
        // otherwise the icon is hidden.
        if (leftPerson.isAlreadyFavorite()) {
            setVisibity(R.id.iv_left_header, true);
            appendTextView(R.id.tv_left, "+1");
        } else {
            setVisibity(R.id.iv_left_header, false);
        }
        if (rightPerson.isAlreadyFavorite()) {
            setVisibity(R.id.iv_right_header, true);
            appendTextView(R.id.tv_right, "+1");
        } else {
            setVisibity(R.id.iv_right_header, false);
        }
    }

    /**
     * Builds three lines of name, sex and city, with null fields printed as empty. Example:
     * nickName null, sex 女 and city X give "姓名:\n性别:女\n城市:X".
     */
    private String parsePerson(Person person) {
        StringBuilder builder = new StringBuilder();
        builder.append("姓名:").append(person.getNickName() == null ? "" : person.getNickName()).append("\n");
        builder.append("性别:").append(person.getSex() == null ? "" : person.getSex()).append("\n");
        builder.append("城市:").append(person.getCity() == null ? "" : person.getCity());
        return builder.toString();
    }
}
