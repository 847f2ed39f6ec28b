/*
 * Collects feedback made of text, checked common-problem boxes and up to six picked images, and
 * saves it as a Suggesstion through the SDK's saveInBackground. onCreate looks up the views,
 * builds the leave-confirmation dialog, slides the submit area in, creates the problem-type list
 * and attaches listeners, in that order, because the listeners use the looked-up fields. Image
 * paths arrive through onActivityResult and live in pathList, which the grid layout, the counter
 * text and the upload all read. Back and the header's left button both open the confirmation
 * dialog, and only its confirm button finishes the screen without submitting.
 */
package com.vf.headershow.activity.me;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiFile;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Suggesstion;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.view.CommonHeaderView;
import com.vf.headershow.view.CustomImageView;
import com.vf.headershow.view.PhotoGroupLinearLayout;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述:评论反馈
 */

public class FeedbackActivity extends ToolbarActivity {

    private EditText etSuggesstion; // 反馈内容
    private TextView tvSugTotal; // 字数统计
    private TextView tvIvTotal; // 评论图片数
    private CustomImageView ivAddImg; // 添加图片
    private View submitView; //提交按钮
    private PhotoGroupLinearLayout gridLayout; //表格布局
    private Suggesstion suggestion; //bean 类
    private LinkedList<String> suggestionTypeList; // 常见问题列表
    /**
     * Not read by any shown code.
     */
    private static final int REQUEST_IMG_CODE = 0x111;
    private static final String TAG = "SuggestionActivity";
    private LinearLayout linSuggestionLay;
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Request code passed to the image selector and matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 0X111;
    private View feedGroup;
    private SweetAlertDialog dialog;
    /**
     * Draws selector thumbnails from local storage, decoded at a 100dp square.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            BitmapUtil.loadImageFormLocalStronge(imageView,path,context,null,DensityUtils.dp2px(context,100),DensityUtils.dp2px(context,100));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initDialog();
        showFeedGroupAnim(feedGroup);
        inintSuggestion();
        setListener();
    }

    /**
     * The cancel and confirm listeners dismiss whatever instance the dialog field holds when they
     * run. showCancleDialog relies on this when it replaces that instance.
     */
    private void initDialog() {
        dialog = new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("确定放弃编辑吗？").setContentText("放弃后，内容将会被清空哦！")
                .setCancelText("继续编辑")
                .setConfirmText("残忍放弃")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        dialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
                FeedbackActivity.this.finish();
            }
        });
    }

    /**
     * Slides the view from 100dp below its laid-out position up to 0 over 800 ms.
     */
    public void showFeedGroupAnim(View feedGroup) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(feedGroup,"translationY",DensityUtils.dp2px(this,100),0f);
        anim.setDuration(800);
        anim.start();
    }

    /**
     * Same slide as above, but with caller-chosen start and end offsets in pixels.
     */
    public void showFeedGroupAnim(View view, float start,float end) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view,"translationY",start,end);
        anim.setDuration(800);
        anim.start();
    }

    @Override
    public String getTitleContent() {
        return "意见反馈";
    }

    /**
     * 初始化常见问题
     */
    private void inintSuggestion() {
        suggestionTypeList = new LinkedList<>();
    }

    private void initView() {
        etSuggesstion = (EditText) findView(R.id.et_suggestion);
        tvSugTotal = (TextView) findView(R.id.tv_count);
        tvIvTotal = (TextView) findView(R.id.tv_ivcount);
        ivAddImg = (CustomImageView) findView(R.id.iv_add);
        submitView = (View) findView(R.id.btn_sub);
        gridLayout = (PhotoGroupLinearLayout) findView(R.id.iv_img_group);
        feedGroup = (View) findView(R.id.btn_sub);
    }


    /**
     * commonHeaderView comes from ToolbarActivity. The left header button asks for confirmation
     * instead of finishing directly.
     */
    private void setListener() {
        commonHeaderView.setHeaderClickListener(new CommonHeaderView.HeaderClickListener() {
            @Override
            public void clickLeft() {
                showCancleDialog();
            }

            @Override
            public void clickRight() {
            }
        });
        etSuggesstion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows the length against 300. For example, 7 characters shows "7/300" and keeps
            // submit disabled, while 10 enables it. This uses the same 10-character minimum that
            // submit checks.
            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null){
                    int len = s.length();
                    tvSugTotal.setText(len+"/300");
                    if(len>=10){
                        submitView.setEnabled(true);
                    }else {
                        submitView.setEnabled(false);
                    }
                }
            }
        });
        gridLayout.setImageTotalListener(new PhotoGroupLinearLayout.ImageTotalListener() {
            @Override
            public void deleteListener(List<String> pathList) {
                if(pathList != null && pathList.isEmpty()){
                    ivAddImg.setVisibility(View.VISIBLE);
                    tvIvTotal.setText("0/6");
                }else{
                    tvIvTotal.setText(pathList.size()+"/6");
                    ivAddImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 提交反馈内容
     */
    public void submit(View view) {
        // The checks run in order: network, signed-in user, all-empty input, then text length. The
        // first failing check shows its toast and returns before anything is uploaded.
        if(!NetUtils.isConnected(this)){
            showToast("网络已断开，请检查网络连接!");
            return;
        }
        HSUser user = HSUser.getCurrentUser(HSUser.class);
        if(user == null){
            showToast("用户未登录");
            return ;
        }
        String s = getSueestionList();
        // The all-empty message needs empty text, no images and a type string of "[]". With empty
        // text and one image, this branch is skipped and the length check below reports the
        // 10-character minimum instead. So text of at least 10 characters is always required.
        if (etSuggesstion.getText().toString().isEmpty() && (pathList == null || pathList.isEmpty()) &&
                (s == null || s.equals("[]"))) {
            showToast("反馈意见为空，请填写");
            return;
        }else if(etSuggesstion.getText().toString().length() < 10){
            showToast("字数不能少于10个");
            return;
        }
        // The button is disabled before the upload; on failure the load dialog is closed and the
        // button enabled again so the user can retry.
        submitView.setEnabled(false);
        loadDialog.show();
        // A new bean is built on each attempt. The author is the current user, the type is the
        // bracketed list string, and the files come from the current pathList.
        suggestion = new Suggesstion();
        suggestion.setAuthor(user);
        suggestion.setSuggestionType(s == null ? "" : s);
        suggestion.setErrorContent(etSuggesstion.getText().toString());
        suggestion.setErrorFileList(getFileList());
        suggestion.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, DroiError droiError) {
                // Only a successful save reaches requestOk, which closes the load dialog and
                // finishes the screen.
                if(droiError.isOk()){
                    requestOk();
                }else{
                    loadDialog.dismiss();
                    submitView.setEnabled(true);
                    showToast("上传失败");
                }
            }
        });
    }

    /**
     * Wraps each selected path as a DroiFile, keeping pathList's order. An empty pathList gives an
     * empty list.
     */
    private ArrayList<DroiFile> getFileList() {
        ArrayList<DroiFile> droiFiles = new ArrayList<>();
        for(int i = 0;i < pathList.size();i++) {
            droiFiles.add(new DroiFile(new File(pathList.get(i))));
        }
        return droiFiles;
    }

    /**
     * Walks each LinearLayout row inside grid_lay and treats every child of a row as a CheckBox. A
     * row holding any other view would fail the cast. Children of grid_lay that are not
     * LinearLayouts are skipped.
     */
    private String getSueestionList() {
        linSuggestionLay = (LinearLayout) findView(R.id.grid_lay);
        int childItemViewCount = linSuggestionLay.getChildCount();
        for (int i = 0; i < childItemViewCount; i++) {
            if (linSuggestionLay.getChildAt(i) instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) linSuggestionLay.getChildAt(i);
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    CheckBox checkBox = (CheckBox) linearLayout.getChildAt(j);
                    // suggestionTypeList persists across calls, so a box unchecked after a failed
                    // submit has its entry removed again.
                    if (checkBox.isChecked() && !suggestionTypeList.contains(checkBox.getText().toString())) {
                        // addLast keeps labels in first-checked order, and the contains test stops
                        // the same label being added twice across repeated submits.
                        suggestionTypeList.addLast(checkBox.getText().toString());
                    } else if (!checkBox.isChecked()) {
                        suggestionTypeList.remove(checkBox.getText().toString());
                    }
                }
            }
        }
        // LinkedList.toString gives the bracketed, comma-separated form, for example "[A, B]" for
        // two checked labels, or "[]" when none are checked. That empty form is what submit
        // compares against.
        return suggestionTypeList.toString();
    }

    @NonNull
    private String[] toCharArray(List<String> imgPathList) {
        String[] path = new String[imgPathList.size()];
        for (int i = 0; i < imgPathList.size(); i++) {
            path[i] = imgPathList.get(i);
        }
        return path;
    }

    /**
     * Clearing the text also fires the TextWatcher, which resets the counter to "0/300" and
     * disables submit. The grid is then given the emptied list before the screen finishes.
     */
    private void requestOk(){
        loadDialog.dismiss();
        etSuggesstion.setText("");
        if (pathList != null) {
            pathList.clear();
            gridLayout.setStringList(pathList,this);
        }
        showToast("提交成功！谢谢你的反馈意见");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The selector's "result" list replaces pathList rather than extending it, so images
            // picked earlier are dropped. If the list comes back empty, pathList stays empty and
            // the counter and grid are left unchanged.
            pathList = data.getStringArrayListExtra("result");
            if (pathList != null && !pathList.isEmpty()) {
                tvIvTotal.setText(pathList.size() + "/6");
                ivAddImg.setVisibility(View.GONE);
                gridLayout.setStringList(pathList,this);
            } else {
                showToast("没有选择图片哦");
            }
        }
    }

    /**
     * Allows multi-selection of up to 6 images with a camera option. Each image is cropped to a
     * 1:1 square with a 50dp output size. The results return to onActivityResult under
     * REQUEST_CODE.
     */
    private void startImgSelectActivity() {
// 自由配置选项
        ImgSelConfig config = new ImgSelConfig.Builder(this, loader)
                .multiSelect(true)
                .rememberSelected(false)
                .btnBgColor(getResources().getColor(R.color.transparent))
                .btnTextColor(Color.WHITE)   // 文字颜色
                .statusBarColor(getResources().getColor(R.color.colorAccent))
                .backResId(R.drawable.ic_chevron_left_black_24dp)
                .title("选择需要上传的图片")
                .titleColor(Color.WHITE)
                .titleBgColor(getResources().getColor(R.color.colorAccent))
                .cropSize(1, 1, DensityUtils.dp2px(this,50), DensityUtils.dp2px(this,50))
                .needCrop(true)
                .needCamera(true)
                .maxNum(6)
                .build();
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);
    }

    public void openImgSelect(View view) {
        startImgSelectActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the confirmation dialog, and super is not called for it. Leaving the
        // screen then depends on the dialog's confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancleDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Dismisses and drops the current dialog, then builds a new one through initDialog and shows
     * it. initDialog must have run once in onCreate, so the first dismiss has an instance to act
     * on.
     */
    private void showCancleDialog() {
        dialog.dismiss();
        dialog = null;
        initDialog();
        dialog.show();
    }
}
