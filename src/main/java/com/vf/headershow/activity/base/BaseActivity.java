/*
 * Base for the app's activities, holding setup that has to run in a fixed order. onCreate adds the
 * activity to MyActivityManager, registers it with EventBus and builds the loading and logout
 * dialogs, and onDestroy undoes these steps. The start helpers pass Parcelable extras under the
 * shared keys KEY, PARMAS_ONE, PARMAS_TWO and POSITION, which receiving activities read back. View
 * helpers look up views by id. The screenshot path crops the decor view, stamps an image, writes a
 * PNG under a headerShow folder on external storage, registers it with MediaStore and shows a
 * confirmation dialog.
 */
package com.vf.headershow.activity.base;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixvirex.sdk.core.DroiObject;
import com.ixvirex.sdk.core.DroiPermission;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.vf.headershow.R;
import com.vf.headershow.activity.ImageBrowseActivity;
import com.vf.headershow.config.MyActivityManager;
import com.vf.headershow.dialog.DialogFactory;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.SoundPlayer;
import com.vf.headershow.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * onCreate creates loadDialog, and showDialog only builds a new one if it is still null.
     */
    public  SweetAlertDialog loadDialog;
    private SweetAlertDialog enterDialog;
    /**
     * Built when the activity is constructed, on the thread's looper. Subclasses post delayed work
     * here, and StartActivity clears it in onDestroy.
     */
    public Handler handler = new Handler();

    /**
     * Extra keys shared by sender and receiver; both sides must use the same constant.
     */
    public static final String KEY = "key";

    public static final String PARMAS_ONE = "parmas_one";


    public static final String POSITION = "position";


    public static final String PARMAS_TWO = "parmas_two";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.addActivityToList(this);
        retisterEventBut(true);
        initLoadDialog();
        initLogoutDialog();
    }


    /**
     * Created once per activity on first use and then shared by every object passed to
     * setPermission.
     */
    private DroiPermission permission;
    private void initLoadDialog() {
        if (loadDialog == null) {
            loadDialog = DialogFactory.getLoadingDialog(this, "加载中");
        }
    }

    public SweetAlertDialog logOutDialog ;
    private void initLogoutDialog() {
         // Cancel only dismisses the dialog. Confirm dismisses it and then calls
         // MyActivityManager.removeAllActivity. Because the dialog cannot be cancelled or closed
         // by an outside touch, only these buttons close it.
         logOutDialog = DialogFactory.getTwoBtnDialog(this, "确定退出吗?", "将会退出app哦", "取消", "确定", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                logOutDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                logOutDialog.dismiss();
                MyActivityManager.removeAllActivity();
            }
        });
        logOutDialog.setCanceledOnTouchOutside(false);
        logOutDialog.setCancelable(false);
    }

    /**
     * The content text takes effect only while loadDialog is still null. After onCreate the dialog
     * already exists with "加载中", so later text is not applied.
     */
    public void showDialog(String content) {
        if (loadDialog == null)
            loadDialog = DialogFactory.getLoadingDialog(this, content == null ? "加载中" : content);
        if (!loadDialog.isShowing())
            loadDialog.show();
    }

    /**
     * Relies on onCreate having created loadDialog.
     */
    public void closeDialog() {
        if (loadDialog.isShowing())
            loadDialog.dismiss();
    }

    /**
     * The isRegistered checks make repeated calls harmless, since EventBus throws when a
     * subscriber is registered twice.
     */
    private void retisterEventBut(boolean isRegister) {
        if (isRegister) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * Removes the activity from the manager list and dismisses the save dialog before the
     * superclass teardown. EventBus unregistration comes last.
     */
    @Override
    protected void onDestroy() {
        MyActivityManager.removeActivityFormList(this);
        if (enterDialog != null) {
            enterDialog.dismiss();
        }
        super.onDestroy();
        retisterEventBut(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String userEvent) {
    }

    public void start(Class activityCla) {
        startActivity(new Intent(this, activityCla));
    }

    /**
     * Opens the class of the given activity instance, with parmas stored under KEY.
     */
    public void start(Activity activity, String parmas) {
        Intent intent = new Intent(this, activity.getClass());
        intent.putExtra(KEY, parmas);
        startActivity(intent);
    }

    /**
     * Does nothing when object is not Parcelable.
     */
    public void start(Class act, Object object) {
        if (object instanceof  Parcelable) {
            Intent intent = new Intent(this, act);
            intent.putExtra(KEY, (Parcelable) object);
            start(intent);
        }
    }


    /**
     * 对象和索引值
     * @param act
     * @param object
     */
    public void start(Class act, Object object,int position) {
        if (object instanceof  Parcelable) {
            Intent intent = new Intent(this, act);
            intent.putExtra(KEY, (Parcelable) object);
            intent.putExtra(POSITION,position);
            start(intent);
        }
    }


    /**
     * Launches only when both objects are Parcelable. ScreenshotDareActivity reads back this pair
     * of keys.
     */
    public void start(Class act, Object one, Object two) {
        if (one instanceof  Parcelable && two instanceof  Parcelable) {
            Intent intent = new Intent(this, act);
            intent.putExtra(PARMAS_ONE, (Parcelable) one);
            intent.putExtra(PARMAS_TWO, (Parcelable) two);
            start(intent);
        }
    }


    /**
     * The result comes back through onActivityResult with requestCode. Nothing is started unless
     * both objects are Parcelable.
     */
    public void startActivityForResult(Class act, Object one, Object two,int requestCode){
        if (one instanceof  Parcelable && two instanceof  Parcelable) {
            Intent intent = new Intent(this, act);
            intent.putExtra(PARMAS_ONE, (Parcelable) one);
            intent.putExtra(PARMAS_TWO, (Parcelable) two);
            startActivityForResult(intent,requestCode);
        }
    }


    public void start(Intent intent) {
        startActivity(intent);
    }

    public void showToast(String content) {
        ToastUtil.showToast(this, content);
    }

    /**
     * A null view is ignored and null text becomes empty.
     */
    public void setTextView(TextView textView, String content) {
        if (textView != null)
            textView.setText(content == null ? "" : content);
    }

    /**
     * two is placed before one: one="A" and two="B" give "BA".
     */
    public void setAppendTextView(TextView textView, String one, String two) {
        if (textView != null)
            textView.setText((two == null ? "" : two) + (one == null ? "" : one));
    }

    /**
     * Unlike the TextView overload, this one does not check the found view for null.
     */
    public void setTextView(@IdRes int textViewId, String content) {
        TextView textView = (TextView) findView(textViewId);
        textView.setText(content == null ? "" : content);
    }



    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned.
     */
    public <T> T findView(int viewId) {
        View view = findViewById(viewId);
        return (T) view;
    }

    /**
     * Every object passed here receives the same permission instance, with public read and write.
     */
    public void setPermission(DroiObject droiObject){
        if (permission == null) {
            permission = new DroiPermission();
            permission.setPublicReadPermission(true);
            permission.setPublicWritePermission(true);
        }
        droiObject.setPermission(permission);
    }


    /**
     * Animates the window alpha from start to end over 500 ms. For example, 1f to 0.5f dims the
     * window by half.
     */
    public void dimBackground(final float start, final float end) {
        final Window window = getWindow();
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = (Float) animation.getAnimatedValue();
                window.setAttributes(params);
            }
        });
        animator.start();
    }

    /**
     * width and height pass straight to BitmapUtil.loadImage2, with null as the fourth argument.
     */
    public void setImageView(@IdRes int viewId, String url, int width, int height) {
        ImageView iv = (ImageView) findView(viewId);
        BitmapUtil.loadImage2(iv, url, this, null, width, height);
    }

    /**
     * 设置背景色
     * @param textViewId textview id
     * @param resColor color's res id
     */
    public void setTextVeiwColor(@IdRes int textViewId,int resColor){
        View view = (View) findView(textViewId);
        view.setBackgroundResource(resColor);
    }

    /**
     * false uses GONE, so the view also gives up its layout space.
     */
    public void setVisibity(@IdRes int viewId,boolean isVisibity){
        View view = (View) findView(viewId);
        if(isVisibity){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the existing text; a null value appends nothing.
     */
    public void appendTextView(@IdRes int textId,String text){
        TextView tv = (TextView) findView(textId);
        tv.append(text==null?"":text);
    }

    /**
     * 打开大图查看
     * @param imgUrl
     */
    public void openImageBrowseActivity(String imgUrl){
        ArrayList<String> stringList = new ArrayList<>();
        stringList.add(imgUrl);
        ImageBrowseActivity.startActivity(CorePriv.getContext(), stringList ,0);
    }

    /**
     * 截屏
     */
    public void screenshot(int x,int y ,int width,int height) {
        //获取整个window视图，android中所有视图都是以view的形式存在的，
        //顶层的父视图是PhoneWindow的DecorView
        View dView = this.getWindow().getDecorView();
        // 设置允许截图
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        Bitmap resultBitmap = Bitmap.createBitmap(bmp, x, y, width, height);
        drawCanvas(resultBitmap);
        if (null != resultBitmap) {
            saveBitmapToImgFile(resultBitmap);
        } else {
            screenshotFailed();
        }
        // 关闭截图
        dView.setDrawingCacheEnabled(false);
    }

    /**
     * Plays a camera sound and writes the bitmap to <root>/headerShow/<current millis>.png. The
     * confirmation dialog is shown once the write succeeds. The image is then added to MediaStore
     * and the media scanner is notified. It returns the absolute path, or null if opening or
     * writing the file fails.
     */
    public String saveBitmapToImgFile(Bitmap bitmap) {
        SoundPlayer.getInstance().playerMessage(CorePriv.getContext(), R.raw.camera_sound);
        String SDCardRoot = Environment.getExternalStorageDirectory().toString();
        // 创建文件夹
        File appDir = new File(SDCardRoot, "headerShow");
        if (!appDir.exists()) {
            // mkdir creates only the final folder, under the external storage root.
            appDir.mkdir();
        }
        //保存文件
        String type = "png";
        String fileName =System.currentTimeMillis()+ "." + type;
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (TextUtils.equals(type, "jpg")) {
                type = "jpeg";
            }
            // valueOf("PNG") selects CompressFormat.PNG, which is lossless, so the quality of 100
            // has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.valueOf(type.toUpperCase()), 100, fos);
            fos.flush();
            fos.close();
            showEnterDialog();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A failed MediaStore insert is only logged; the file path is still returned.
        try {
            MediaStore.Images.Media.insertImage(this.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
        return file.getAbsolutePath();
    }

    
    /**
     * Built on first use and reused afterwards; onDestroy dismisses it.
     */
    private void showEnterDialog(){
        if (enterDialog == null) {
            enterDialog = DialogFactory.getWaringDialog(this, "截屏保存成功", "图片已保存至本地相册，您可以分享至朋友圈，好友...");
        }
        if (!enterDialog.isShowing()) {
            enterDialog.show();
        }
    }

    private void drawCanvas(Bitmap resultBitmap) {
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        Bitmap sg = BitmapFactory.decodeResource(getResources(), R.mipmap.si);
        // The stamp is placed 20 dp in from the left and 20 dp down from the top of the cropped
        // bitmap.
        canvas.drawBitmap(sg, DensityUtils.dp2px(this,20), DensityUtils.dp2px(this,20), paint);

    }


    private void screenshotFailed() {
        showToast("截图失败");
        finish();
    }


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

}
