/*
 * Hosts the app's four main tabs as fragments switched by a bottom navigation bar, and runs a
 * drag-to-crop screenshot flow that ends in a WeChat image share. startCamera shows a prompt whose
 * confirm button arms ScreenShotListener on the cameraView. The listener records the dragged
 * rectangle in the screenshot_* fields and calls showEnsureDialog on finger-up. That in turn calls
 * share, which crops the window image to that rectangle, stamps a logo on it and opens a
 * ShareDialog. The chosen target reaches startShare and sharePicture. The public screenshot_*
 * fields are the state shared by the listener, share and drawTextToBitmap.
 */
package com.vf.headershow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.config.MyActivityManager;
import com.vf.headershow.dialog.DialogFactory;
import com.vf.headershow.dialog.ShareDialog;
import com.vf.headershow.fragment.DareFragment;
import com.vf.headershow.fragment.HomeFragment;
import com.vf.headershow.fragment.MeFragment;
import com.vf.headershow.fragment.RankFragment;
import com.vf.headershow.fragment.base.BaseFragment;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.util.AnimationUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.view.cameraView.ScreenShotView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragments talk back through BaseFragment.OnFragmentInteractionListener, whose callback is left
 * empty here.
 */
public class MainActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private static final String TAG = "MainActivity";

    private BottomNavigationBar navigation;//底部导航栏
    /**
     * Position i in this list is the fragment for bottom-navigation tab i, so the add order in
     * initFragmentList must match the tab order in initView.
     */
    private List<BaseFragment> fragmentList;//所有的主页Fragment 集合
    /**
     * ScreenShotView相关操作
     */

    public View cameraNotifactionView; // CameraView Notification
    public View cameraTopView; // CameraView 遮罩
    public View camreaBottomView;//CameraView 底部导航

    /**
     * Built once in initDialog; startCamera only shows it, so initDialog must run first, as
     * onCreate does.
     */
    public SweetAlertDialog startDialog; // 开始截屏区域提示

    /**
     * Touch coordinates are in the cameraView's own space; after ACTION_UP, screenshot_x and
     * screenshot_y are rewritten to the rectangle's top-left corner.
     */
    public int screenshot_x; //绘制区域起点 X 坐标
    public int screenshot_y; //绘制区域起点 Y坐标
    public int screenshot_m; //绘制区域终点 X 坐标
    public int screenshot_n; //绘制区域终点 Y坐标

    /**
     * Filled only on ACTION_UP as absolute differences between the down and up points, then
     * reduced when the rectangle is clipped at the top or left edge.
     */
    public int screenshot_width; //绘制截屏区域的宽高
    public int screenshot_height;

    /**
     * Its sign flag selects the mode: false while the user is dragging a rectangle, true once the
     * drag has ended.
     */
    public ScreenShotView screenshotView; //拖动画板
    public Bitmap screenshot_bitmap;
    private ShareDialog shareDialog;

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When no logged-in user is found, every tracked activity is closed and StartActivity is
        // started; the rest of onCreate still runs.
        checkCurrentUserSafety();
        initView();
        // On recreation with a saved state the list is filled from the fragments the manager
        // restored, in the order they were added.
        initFragmentList(savedInstanceState);
        registerEventBus();
        // Added after setContentView, so the overlay sits on top of the layout and can draw the
        // rectangle over the cameraView.
        screenshotView = new ScreenShotView(this);
        addContentView(screenshotView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initDialog();
        registerWeChatConfig();
    }

    private void checkCurrentUserSafety() {
        HSUser user = HSUser.getCurrentUser(HSUser.class);
        if (user == null || !user.isLoggedIn()) {
            showToast("登录信息已过期，请重新登录");
            MyActivityManager.removeAllActivity();
            start(StartActivity.class);
        }
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Adds every fragment and hides it in one transaction, then shows index 0, so the home tab is
     * the only one visible at first start.
     */
    private void showFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            fragmentTransaction.add(R.id.content, fragmentList.get(i)).hide(fragmentList.get(i));
        }
        fragmentTransaction.show(fragmentList.get(0)).commit();
    }

    private void initFragmentList(Bundle savedInstanceState) {
        // A fresh start builds new fragments; on recreation the manager has already re-added them,
        // so calling showFragment again would add duplicates.
        if (savedInstanceState == null) {
            fragmentList = new LinkedList<>();
            ((LinkedList<BaseFragment>) fragmentList).addLast(BaseFragment.newInstance(HomeFragment.class)); // 主页Fragment
            ((LinkedList<BaseFragment>) fragmentList).addLast(BaseFragment.newInstance(DareFragment.class)); // 挑战Fragment
            ((LinkedList<BaseFragment>) fragmentList).addLast(BaseFragment.newInstance(RankFragment.class)); //排行Fragment
            ((LinkedList<BaseFragment>) fragmentList).addLast(BaseFragment.newInstance(MeFragment.class));    //我的Fragment
            showFragment();
        } else {
            fragmentList = new LinkedList<>();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    fragmentList.add((BaseFragment) fragment);
                }
            }
        }
    }

    /**
     * Hides every fragment and then shows the one at fragmentIndex in a single commit; the index
     * comes from the tab position.
     */
    private void changeFragment(int fragmentIndex) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                fragmentTransaction.hide(fragmentList.get(i));
            }
            fragmentTransaction.show(fragmentList.get(fragmentIndex)).commit();
        }
    }

    private void initView() {
        cameraNotifactionView = findView(R.id.cameraNofifactionView);
        cameraTopView = findView(R.id.top);
        camreaBottomView = findView(R.id.bottom);
        navigation = (BottomNavigationBar) findViewById(R.id.navigation);
        navigation.setMode(BottomNavigationBar.MODE_FIXED);
        navigation.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_DEFAULT);
        navigation
                .addItem(new BottomNavigationItem(R.drawable.ic_home_black_24dp, "主页").setActiveColorResource(R.color.colorAccent))
                .addItem(new BottomNavigationItem(R.drawable.ic_thumbs_up_down_black_24dp, "挑战").setActiveColorResource(R.color.colorAccent))
                .addItem(new BottomNavigationItem(R.drawable.ic_dashboard_black_24dp, "排行").setActiveColorResource(R.color.colorAccent))
                .addItem(new BottomNavigationItem(R.drawable.ic_notifications_black_24dp, "我的").setActiveColorResource(R.color.colorAccent))
                .setFirstSelectedPosition(0)
                .initialise();
        // changeFragment runs on each tab selection, so tab positions 0 to 3 map directly onto the
        // fragment list.
        navigation.setTabSelectedListener(new BottomNavigationBar.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                super.onTabSelected(position);
                changeFragment(position);
            }
        });
    }


    private void handleDouQuEvent() {
        showToast("dou bi");
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes the activity directly; it asks for confirmation, and returning false
        // lets the system skip its default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancleDialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    public void showCancleDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确定要退出吗？")
                .setContentText("")
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        // Confirming exit closes every activity the manager tracks, this one
                        // included.
                        MyActivityManager.removeAllActivity();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the first fragment, the home tab, whatever request started
        // them.
        fragmentList.get(0).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始相机
     */
    public void startCamera() {
        // The guard keeps repeated calls from stacking a second show on the same dialog.
        if (!startDialog.isShowing())
            startDialog.show();
    }


    public void initDialog() {
        startDialog = DialogFactory.getTwoBtnDialog(this, "提示", "手指拖动绘制矩形区域开始截屏", "取消", "确定", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                startDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The confirm button arms drag mode: touches on cameraView now go to the listener
                // below.
                View view = findView(R.id.cameraView);
                view.setOnTouchListener(new ScreenShotListener()); //截屏监听模式
                // With the flag just set to true, the first branch runs when isSign reports it.
                // That branch clears any rectangle from a previous capture and leaves sign false,
                // which is drawing mode.
                screenshotView.setSign(true);
                if (screenshotView.isSign()) {
                    screenshotView.setSeat(0, 0, 0, 0);
                    screenshotView.setSign(false);
                } else {
                    screenshotView.setSign(true);
                }
                screenshotView.postInvalidate(); //通知UI线程刷新UI ，重新绘制图片
                startDialog.dismiss();
                // Dims the screen for the drag, and showEnsureDialog later calls dimBackground
                // with the arguments swapped. The notification view slides in over 75 ms to show
                // that drawing is active.
                dimBackground(1, 0.5f);
                AnimationUtil.showAnimationY(75, cameraNotifactionView, true);
            }
        });
    }

    /**
     * Runs on finger-up. It restores the background, crops and shares, sets sign true so the
     * listener stops consuming touches, and slides the notification view back out.
     */
    public void showEnsureDialog() {
        dimBackground(0.5f, 1);
        share();
        screenshotView.setSign(true);
        screenshotView.postInvalidate();
        AnimationUtil.showAnimationY(75, cameraNotifactionView, false);

    }

    /**
     * Turns one drag on cameraView into a rectangle: DOWN stores the start, each MOVE redraws the
     * overlay from the start to the current point, and UP normalizes and clips the result.
     */
    public class ScreenShotListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Width and height are reset so a new drag never reuses the size of the previous
            // rectangle.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                screenshot_x = 0;
                screenshot_y = 0;
                screenshot_width = 0;
                screenshot_height = 0;
                screenshot_x = (int) event.getX();
                screenshot_y = (int) event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                screenshot_m = (int) event.getX();
                screenshot_n = (int) event.getY();

                screenshotView.setSeat(screenshot_x, screenshot_y, screenshot_m, screenshot_n);

                screenshotView.postInvalidate();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // For a drag to the left or up, the size is the absolute difference and the
                // finger-up point becomes the corner. Example: down x=300 and up x=100 give width
                // 200 and screenshot_x 100.
                if (event.getX() > screenshot_x) {
                    screenshot_width = (int) event.getX() - screenshot_x;
                } else {
                    screenshot_width = (int) (screenshot_x - event.getX());
                    screenshot_x = (int) event.getX();
                }
                if (event.getY() > screenshot_y) {
                    screenshot_height = (int) event.getY() - screenshot_y;
                } else {
                    screenshot_height = (int) (screenshot_y - event.getY());
                    screenshot_y = (int) event.getY();
                }
                // A finger lifted past the view's top or left edge crops from that edge.
                if (screenshot_x < 0) {
                    // Example: down x=50 and up x=-20 give width 70 and x=-20; adding x leaves
                    // width 50 from x 0.
                    screenshot_width += screenshot_x;
                    screenshot_x = 0;
                }
                if (screenshot_y < 0) {
                    screenshot_height += screenshot_y;
                    screenshot_y = 0;
                }
                showEnsureDialog();
            }
            // Returns true, consuming the gesture, only while sign is false. That is how MOVE and
            // UP keep arriving during a drag; once share has set sign true, touches pass through.
            return screenshotView.isSign() ? false : true;
        }
    }

    /**
     * 截取绘制区域，并弹出分享对话框。
     */
    public void share() {
        View view = getWindow().getDecorView(); // 取得的当前窗口最外层view
        view.setDrawingCacheEnabled(true); // 开启DrawingCache
        view.buildDrawingCache(); // 构建一个新的cache
        screenshot_bitmap = view.getDrawingCache(); // 返回这个新的cache
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // Rectangles under 50 dp on either side are refused with a toast and no share dialog;
        // showEnsureDialog has already restored the dim and hidden the notification.
        if (screenshot_width < DensityUtils.dp2px(this, 50) || screenshot_height < DensityUtils.dp2px(this, 50)) {
            showToast("绘制区域太小，请重新绘制");
            return;
        }
        // Crops the cached window image to the drawn rectangle; the coordinates come from the
        // touch listener in the cameraView's own space, so they are moved by the view's place in
        // the window (below the status bar).
        int[] cameraViewOrigin = new int[2];
        findViewById(R.id.cameraView).getLocationInWindow(cameraViewOrigin);
        screenshot_bitmap = Bitmap.createBitmap(screenshot_bitmap, screenshot_x + cameraViewOrigin[0],
                screenshot_y + cameraViewOrigin[1], screenshot_width, screenshot_height);
        drawTextToBitmap();
        // The PNG bytes are kept so that each share tap can decode its own copy of the image.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        screenshot_bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Drawable drawable = Drawable.createFromStream(inputStream, "memeda");
        shareDialog = DialogFactory.getShareDialog(this, drawable);
        shareDialog.setShareDialogListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void clickLeft() {
                showToast("您取消了分享...");
            }

            @Override
            public void clickRight(int type) {
               // A new bitmap is decoded for every tap because sharePicture recycles the bitmap it
               // receives, so a second tap would otherwise send a recycled image.
               Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
                startShare(bitmap,type);
            }
        });
        shareDialog.show();
        // The cached window image is turned off only after the crop and the dialog have been set
        // up.
        view.setDrawingCacheEnabled(false);
    }

    public void startShare(Bitmap bitmap, int type) {
        // Type 0 sends to a chat and type 1 to the timeline; any other value sends nothing.
        switch (type) {
            case 0:
                sharePicture(SendMessageToWX.Req.WXSceneSession, bitmap); //微信分享
                break;
            case 1:
                sharePicture(SendMessageToWX.Req.WXSceneTimeline, bitmap); //微信分享
                break;

        }
    }

    private void sharePicture(int shareType, Bitmap bmp) {
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The 100 by 100 thumbnail is made before recycling, because the source bitmap cannot be
        // used afterwards.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The thumbnail goes to the SDK as PNG bytes in thumbData, next to the full image object.
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        msg.thumbData = byteArrayOutputStream.toByteArray();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.baidu.com";
        msg.title = "头部";
        msg.description = "内容";
        msg.messageExt = "这是一个悲伤的故事";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = shareType;
        iwxapi.sendReq(req);
    }

    /**
     * Shares a link card whose thumbnail is bmp scaled to 200 by 200; bmp is recycled, so callers
     * must not reuse it.
     */
    private void shareWebPage(int shareType, String url, String title, String descriptionContent, Bitmap bmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = descriptionContent;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        bmp.recycle();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        msg.thumbData = byteArrayOutputStream.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareType;
        iwxapi.sendReq(req);

    }

    /**
     * With the ternary binding looser than +, a non-null type gives the type plus the current
     * milliseconds, such as "webpage" followed by the timestamp, while null gives the timestamp
     * alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * The api instance created here is the one used by sharePicture and shareWebPage, so it must
     * exist before any share tap.
     */
    private void registerWeChatConfig() {
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Paints the logo onto screenshot_bitmap itself, 20 dp in from its top-left corner, so the
     * logo appears in both the preview and the shared image.
     */
    private void drawTextToBitmap() {
        Canvas canvas = new Canvas(screenshot_bitmap);
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.px2sp(this, 150));
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.si);
        canvas.drawBitmap(logo, DensityUtils.dp2px(this, 20), DensityUtils.dp2px(this, 20), paint);
    }

    /**
     * 分享文字和图片
     */
    private void shareImgAndText(int shareType, Bitmap bmp) {
        // Unlike the other share paths, this one creates and registers its own API instance for
        // each call instead of using iwxapi.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.xxxx.com/wap/showShare/";//最底层的url
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "头像秀秀屌炸天";
        msg.description = "这是一款牛逼到爆的APP哦，快来撩吧，这里各种高颜值的妹纸，不说了，你懂得，(⊙o⊙)…";
        // Any failure while scaling is printed and the message is sent without a thumbnail; bmp is
        // recycled only when the scaling succeeds.
        try {
            //设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            msg.setThumbImage(thumbBmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化一个分享请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //分享的模式，这里要看向微信分享的是好友还是朋友圈
        req.scene = shareType;
        api.sendReq(req);

    }

}
