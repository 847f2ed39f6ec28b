/*
 * Lets the user submit a Person: pick one square-cropped image, enter a nickname and city, choose
 * a sex, then upload. The picker result arrives in onActivityResult, which previews the image and
 * stores its local path in headerImgUrl. feedback validates the form and uploads the image as a
 * DroiFile with progress. On success it builds the Person with the file's URI and saves it through
 * uploadDouBiPerson, which returns the Person to the caller under result code RESULT_CODE and
 * finishes. Camera permission is requested at startup for the picker's camera option.
 */
package com.vf.headershow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.DroiProgressCallback;
import com.ixvirex.sdk.core.DroiFile;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.util.StringUtil;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.List;

public class KdoubiActivity extends ToolbarActivity {

    private static final String TAG = "KdoubiActivity";

    private RoundedImageView photoImageView;
    private EditText etNickName;
    private EditText etCity;
    private RadioButton rd0;
    private RadioButton rd1;
    private ProgressBar progressBar;
    private ProgressBar feedProgressBar;
    /**
     * Holds the local file path picked in onActivityResult, not a URL. It stays null until a
     * single image is picked.
     */
    private String headerImgUrl;
    /**
     * 0x0101 is 257, which keeps it distinct from the 250 used for the permission request.
     */
    private static final int REQUEST_CODE = 0x0101;

    private Person douBiPerson;


    @Override
    public String getTitleContent() {
        return "秀一秀";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kdoubi);
        initView();
        requestPermission();
    }

    private void initView() {
        photoImageView = (RoundedImageView) findView(R.id.iv_header);
        etNickName = (EditText) findView(R.id.etNickName);
        etCity = (EditText) findView(R.id.etCity);
        rd0 = (RadioButton) findView(R.id.rd0);
        rd1 = (RadioButton) findView(R.id.rd1);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        feedProgressBar = (ProgressBar) findView(R.id.feedProgressbar);
        progressBar.setVisibility(View.GONE);
        feedProgressBar.setVisibility(View.GONE);
    }


    public void openPhoto(View view) {
        startImgSelectActivity();
    }

    public void feedback(View view) {
        douBiPerson = new Person();
        final String nickName = etNickName.getText().toString();
        final String city = etCity.getText().toString();

        // Checks run in order and only the first failure is reported. With both nickname and city
        // empty, only the nickname field shows an error.
        if (StringUtil.isEmpty(nickName)) {
            etNickName.setError("昵称不能为空");
        } else if (StringUtil.isEmpty(city)) {
            etCity.setError("城市不能为空");
        } else if (StringUtil.isEmpty(headerImgUrl)) {
            showToast("图像不能为空");
        } else if (!NetUtils.isConnected(this)) {
            showToast("网络已断开，请检查网络连接!");
        } else {
            // progressBar tracks the file upload; feedProgressBar stays visible until the Person
            // save finishes.
            feedProgressBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            final File imgFile = new File(headerImgUrl);
            // A path that no longer exists stops here with both bars hidden, before anything is
            // uploaded.
            if (!imgFile.exists()) {
                showToast("图片文件损坏，请重试");
                feedProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                return;
            }

            final DroiFile file = new DroiFile(imgFile);
            file.saveInBackground(new DroiCallback<Boolean>() {

                @Override
                public void result(Boolean aBoolean, final DroiError droiError) {
                    // Views are touched only inside the task queued on the dispatcher named
                    // MainThread, not directly in the upload callback.
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            if (droiError.isOk()) {
                                showToast("上传ok");
                                progressBar.setVisibility(View.GONE);
                                progressBar.setProgress(0);
                                // The Person stores the DroiFile's URI, not the local path held in
                                // headerImgUrl.
                                douBiPerson.setHeaderImgUrl(file.getUri().toString());
                                douBiPerson.setNickName(nickName);
                                // Any state other than rd0 checked, including neither button
                                // checked, saves the second value.
                                if (rd0.isChecked()) douBiPerson.setSex("男");
                                else douBiPerson.setSex("女");
                                douBiPerson.setCity(city);
                                uploadDouBiPerson(douBiPerson);
                            } else {
                                showToast("上传失败");
                                feedProgressBar.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                progressBar.setProgress(0);

                            }
                        }
                    });
                }

            }, new DroiProgressCallback() {
                @Override
                public void progress(Object obj, long current, long max) {

                    // Computes percent done in long arithmetic before the int cast, which avoids
                    // overflow on large files. For example, current 512 of max 2048 gives 51200 /
                    // 2048 = 25.
                    progressBar.setProgress((int) (current * 100 / max));
                }
            });
        }
    }

    private void uploadDouBiPerson(final Person douBiPerson) {
        // Runs before saveInBackground, so whatever it sets on the Person is included in the save.
        setPermission(douBiPerson);
        douBiPerson.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean b, DroiError droiError) {
                // Hidden for both outcomes. On failure the screen stays open, and a new feedback
                // call builds a new Person and uploads the image again.
                feedProgressBar.setVisibility(View.GONE);
                if (droiError.isOk()) {
                    showToast("上传成功");
                    Intent intent = new Intent();
                    // The extra key is the simple class name, "Person", so the caller must read
                    // the extra with that same key.
                    intent.putExtra(Person.class.getSimpleName(), douBiPerson);
                    // The result code is RESULT_CODE (250), not RESULT_OK, so the caller must
                    // compare against KdoubiActivity.RESULT_CODE.
                    setResult(RESULT_CODE, intent);
                    finish();
                } else {
                    showToast("上传失败");
                }
            }
        });
    }

    /**
     * 打开图片选择器
     */
    private void startImgSelectActivity() {

        // Picks a single image only, cropped at a 1:1 ratio with 240 dp sides, and offers the
        // camera. Selections are not remembered between openings.
        ImgSelConfig config = new ImgSelConfig.Builder(CorePriv.getContext(), loader)
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(getResources().getColor(R.color.colorAccent))
                .backResId(R.drawable.ic_back)
                .title("选择图片")
                .titleColor(getResources().getColor(R.color.white))
                .titleBgColor(getResources().getColor(R.color.colorAccent))
                .cropSize(1, 1, DensityUtils.dp2px(CorePriv.getContext(), 240), DensityUtils.dp2px(CorePriv.getContext(), 240))
                .needCrop(true)
                .needCamera(true)
                .maxNum(1)
                .build();

        // 跳转到图片选择器
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);
    }

    /**
     * Supplies the picker's thumbnails, each loaded from local storage at 240 dp square.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            BitmapUtil.loadImageFormLocalStronge(imageView, path, context, null, DensityUtils.dp2px(context, 240), DensityUtils.dp2px(context, 240));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The network check comes first, so while offline any result, including a picked image, is
        // dropped and headerImgUrl keeps its old value.
        if (!NetUtils.isConnected(CorePriv.getContext())) {
            showToast("网络已断开，请检查网络连接!");
            return;
        }

        if (requestCode == REQUEST_CODE && data != null) {
            List<String> pathList = data.getStringArrayListExtra("result");
            // Only a list of exactly one path is accepted, which matches maxNum(1); an empty list
            // changes nothing.
            if (pathList.size() == 1) {
                BitmapUtil.loadImageFormLocalStronge(photoImageView, pathList.get(0), CorePriv.getContext(), null, DensityUtils.dp2px(CorePriv.getContext(), 240), DensityUtils.dp2px(CorePriv.getContext(), 240));
                headerImgUrl = pathList.get(0);
            }
        }
    }

    /**
     * Asks only for CAMERA, and only when it is not yet granted, using
     * WRITE_COARSE_LOCATION_REQUEST_CODE (250).
     */
    private void requestPermission() {
        // 检查是否获得了权限（Android6.0运行时权限）
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 没有获得授权，申请授权
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    WRITE_COARSE_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was cancelled and is treated as refused.
        // Any other request code also shows the failure toast.
        if (WRITE_COARSE_LOCATION_REQUEST_CODE == requestCode) {
            // 用户拒绝了相机权限
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("授权失败, 将不能使用相机功能，需要到设置界面设置");
            }
        } else {
            showToast("授权失败, 将不能使用相机功能，需要到设置界面设置");
        }
    }

    /**
     * Both are 250: the first is the permission request code, the second the result code returned
     * to the caller.
     */
    private static final int WRITE_COARSE_LOCATION_REQUEST_CODE = 250;
    public static final int RESULT_CODE = 250;

}
