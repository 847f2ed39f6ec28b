/*
 * Shows two Person records side by side, then saves a picture of the top part of the window and
 * hands the file path back to the caller. The two records arrive as Parcelable extras under
 * PARMAS_ONE and PARMAS_TWO. In onCreate, initView and parseIntent fill the layout first, and only
 * then is screenshot posted on the shared handler. The capture is written by
 * BaseActivity.saveBitmapToImgFile. handleScreenshotCallback returns that path under KEY with
 * ScreenshotActivity.RESULT_CODE and finishes; on the failure branch it finishes without setting a
 * result.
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

public class ScreenshotDareActivity extends BaseActivity {


    private View screenshotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏设置，隐藏窗口所有装饰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screenshot_dare);
        initView();
        parseIntent();
        // Posting the capture defers it until after onCreate has returned, so it runs after the
        // views filled by parseIntent have had a chance to be laid out and drawn.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenshot();
            }
        }, 10);
    }

    private void initView() {
        // The view with id loading is made visible before capture, so it appears in the saved
        // picture.
        screenshotView = findView(R.id.loading);
        screenshotView.setVisibility(View.VISIBLE);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Both extras must be present: every later line dereferences one and two without a null
        // check.
        Person one = intent.getParcelableExtra(PARMAS_ONE);
        Person two = intent.getParcelableExtra(PARMAS_TWO);

        setImageView(R.id.iv_left, one.getHeaderImgUrl(), 200, 200);
        setImageView(R.id.iv_right, two.getHeaderImgUrl(), 200, 200);

        // An empty sex falls back to the male label. Only the exact value "男" gives the male
        // label, and any other non-empty value gives the female one.
        setTextView(R.id.tv_left, StringUtil.isEmpty(one.getSex()) ? "他更帅" : (one.getSex().equals("男") ? "他更帅" : "她更美"));
        setTextView(R.id.tv_right, StringUtil.isEmpty(two.getSex()) ? "他更帅" : (two.getSex().equals("男") ? "他更帅" : "她更美"));

        // The same sex rule as the labels picks the bottom background drawable for each side.
        setTextVeiwColor(R.id.left_content_bottom, StringUtil.isEmpty(one.getSex()) ? R.drawable.bottom_man : (one.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman));
        setTextVeiwColor(R.id.right_content_bottom, StringUtil.isEmpty(two.getSex()) ? R.drawable.bottom_man : (two.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman));

        setTextView(R.id.tv_userInfo1, parsePerson(one));
        setTextView(R.id.tv_userInfo2, parsePerson(two));

        setTextView(R.id.tv_score_red, one.getScore() + "");
        setTextView(R.id.tv_score_blue, two.getScore() + "");

        setTextView(R.id.tvYanZhiLeft, "颜值: " + one.getScore());
        setTextView(R.id.tvYanZhiRight, "颜值: " + two.getScore());

        // The higher score shows only its own result badge. For example, 80 against 75 shows
        // iv_compare_result and hides iv_compare_result2, and a tie hides both.
        if (one.getScore() > two.getScore()) {
            setVisibity(R.id.iv_compare_result, true);
            setVisibity(R.id.iv_compare_result2, false);
        } else if (one.getScore() == two.getScore()) {
            setVisibity(R.id.iv_compare_result, false);
            setVisibity(R.id.iv_compare_result2, false);
        } else {
            setVisibity(R.id.iv_compare_result, false);
            setVisibity(R.id.iv_compare_result2, true);
        }

        // A favorited person gets the header icon, and "+1" is appended after the label set above,
        // giving for example "他更帅+1".
        if (one.isAlreadyFavorite()) {
            setVisibity(R.id.iv_left_header,true);
            appendTextView(R.id.tv_left,"+1");
        }else{
            setVisibity(R.id.iv_left_header,false);
        }
        if (two.isAlreadyFavorite()) {
            setVisibity(R.id.iv_right_header,true);
            appendTextView(R.id.tv_right,"+1");
        }else{
            setVisibity(R.id.iv_right_header,false);
        }


    }

    /**
     * Builds three lines, with null fields written as empty. For example, nick "A", sex null and
     * city "X" give "姓名:A\n性别:\n城市:X".
     */
    private String parsePerson(Person person) {
        StringBuilder sb = new StringBuilder("姓名:")
                .append(person.getNickName() == null ? "" : person.getNickName())
                .append("\n性别:").append(person.getSex() == null ? "" : person.getSex())
                .append("\n城市:").append(person.getCity() == null ? "" : person.getCity());
        return sb.toString();
    }

    private void drawCanvas(Bitmap resultBitmap) {
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap sg = BitmapFactory.decodeResource(getResources(), R.mipmap.si);
        canvas.drawBitmap(sg, DensityUtils.dp2px(this,35), DensityUtils.dp2px(this,20), paint);

    }

    /**
     * Takes this activity's own capture with no arguments. It crops from the top-left corner of
     * the decor view's drawing cache to the full screen width and a height of 330 dp converted by
     * DensityUtils. The crop must fit inside the cached bitmap, or Bitmap.createBitmap throws.
     */
    private void screenshot() {
        //获取整个window视图，android中所有视图都是以view的形式存在的，
        //顶层的父视图是PhoneWindow的DecorView
        View dView = getWindow().getDecorView();
        // 设置允许截图
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        Bitmap resultBitmap = Bitmap.createBitmap(bmp, 0, 0, ScreenUtils.getScreenWidth(this), DensityUtils.dp2px(this, 330));
        if (null != resultBitmap) {
            // saveBitmapToImgFile returns null when the file cannot be written, and that value is
            // passed on as the result path.
            handleScreenshotCallback(saveBitmapToImgFile(resultBitmap));
        } else {
            screenshotFailed();
        }
        // 关闭截图
        dView.setDrawingCacheEnabled(false);
    }


    /**
     * The caller reads the path from the result intent under KEY, together with
     * ScreenshotActivity.RESULT_CODE.
     */
    private void handleScreenshotCallback(String imgPath) {
        Intent intent = new Intent();
        intent.putExtra(KEY, imgPath);
        setResult(ScreenshotActivity.RESULT_CODE, intent);
        finish();
    }

    private void screenshotFailed() {
        showToast("截图失败");
        finish();
    }

}
