package com.vf.headershow.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixvirex.sdk.core.DroiObject;
import com.ixvirex.sdk.core.DroiPermission;
import com.vf.headershow.activity.ImageBrowseActivity;
import com.vf.headershow.dialog.DialogFactory;
import com.vf.headershow.util.ToastUtil;

import java.util.ArrayList;

/**
 * Inflates getLayout() and then runs handleEvent(), so subclasses find their views there.
 */
public abstract class CommonFragment extends BaseFragment {
    private View mRootView;
    private DroiPermission permission;
    public SweetAlertDialog mLoadingDialog;

    public abstract int getLayout();

    public abstract void handleEvent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayout(), container, false);
        // Created before handleEvent, whose loads dismiss it when they finish.
        mLoadingDialog = DialogFactory.getLoadingDialog(getContext(), "加载中");
        handleEvent();
        return mRootView;
    }

    public <T> T findView(int viewId) {
        return (T) mRootView.findViewById(viewId);
    }

    public void showToast(String content) {
        ToastUtil.showToast(getContext(), content);
    }

    /**
     * Shows the empty-state view when the list is empty, hides it otherwise.
     */
    public void setEntryViewVisibity(boolean isVisibity, View entryView) {
        entryView.setVisibility(isVisibity ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开大图查看
     */
    public void openImageBrowseActivity(String imgUrl) {
        ArrayList<String> stringList = new ArrayList<>();
        stringList.add(imgUrl);
        ImageBrowseActivity.startActivity(getContext(), stringList, 0);
    }

    public void startImageBroswerActivity(String imgUrl) {
        openImageBrowseActivity(imgUrl);
    }

    /**
     * Objects saved from the fragments are readable and writable by everyone, as in BaseActivity.
     */
    public void setPermission(DroiObject droiObject) {
        if (permission == null) {
            permission = new DroiPermission();
            permission.setPublicReadPermission(true);
            permission.setPublicWritePermission(true);
        }
        droiObject.setPermission(permission);
    }
}
