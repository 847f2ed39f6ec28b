/*
 * Provides a title bar with a left icon, a centred title and a right icon, set from XML attributes
 * when inflated and changeable later through the public setters. The constructor inflates
 * header_lay into this frame, applies the styled attributes, then wires both icons to forward
 * clicks to a HeaderClickListener. The listener is read at click time, so it can be set after
 * construction. Without a listener, the left icon finishes the hosting activity and the right icon
 * does nothing.
 */
package com.vf.headershow.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vf.headershow.R;

public class CommonHeaderView extends FrameLayout {
    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvCenter;
    private View rootView;
    private HeaderClickListener headerClickListener;
    /**
     * Exposes the right icon and the title view so callers can change them in ways the setters do
     * not cover.
     */
    public View getRightView(){
        return ivRight;
    }

    public View getCenterTextView() {
        return tvCenter;
    }

    public CommonHeaderView(@NonNull Context context) {
        this(context,null);
    }

    public CommonHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommonHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView=LayoutInflater.from(context).inflate(R.layout.header_lay,null,false);
        addView(rootView);
        ivLeft=rootView.findViewById(R.id.iv_left);
        ivRight=rootView.findViewById(R.id.iv_right);
        tvCenter=rootView.findViewById(R.id.tv_center);

        // With null attrs, as passed by the one-argument constructor, every lookup below uses its
        // default: a shown back icon on the left, a hidden album icon on the right, and an empty
        // title.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.CommonHeaderView);
        int leftResId=typedArray.getResourceId(R.styleable.CommonHeaderView_hv_leftIcon,R.drawable.ic_back);
        int rightResId=typedArray.getResourceId(R.styleable.CommonHeaderView_hv_rightIcon,R.drawable.ic_album);
        String centerTitle=typedArray.getString(R.styleable.CommonHeaderView_hv_title);
        boolean ivLeftVisibity=typedArray.getBoolean(R.styleable.CommonHeaderView_hv_leftVisible,true);
        boolean ivRightVisibity=typedArray.getBoolean(R.styleable.CommonHeaderView_hv_rightVisible,false);
        // hv_background is read as a resource id and used as the background, defaulting to login_bg.
        int colorRes=typedArray.getResourceId(R.styleable.CommonHeaderView_hv_background,R.drawable.login_bg);
        setIvLeft(leftResId);
        setIvRight(rightResId);
        setCenterView(centerTitle);
        setIvVisibity(ivLeftVisibity,ivRightVisibity);
        rootView.setBackgroundResource(colorRes);
        setOnClickListener();
        // The typed array is recycled only after every value has been read, because it cannot be
        // used once recycled.
        typedArray.recycle();
    }

    public void setIvVisibity(boolean ivLeftVisibity,boolean ivRightVisibity){
        if(ivLeftVisibity){
            ivLeft.setVisibility(VISIBLE);
        }else {
            ivLeft.setVisibility(GONE);
        }
        if(ivRightVisibity){
            ivRight.setVisibility(VISIBLE);
        }else {
            ivRight.setVisibility(GONE);
        }
    }
    /**
     * A resource id of 0 is ignored, so the icon shown before stays in place; setIvRight follows
     * the same rule.
     */
    public void setIvLeft(int leftResId){
        if(leftResId!=0){
            ivLeft.setImageResource(leftResId);
        }
    }
    public void setIvRight(int  rightResId){
        if(rightResId!=0){
            ivRight.setImageResource(rightResId);
        }
    }
    /**
     * A null title is shown as empty text rather than passed to the TextView.
     */
    public void setCenterView(String resName){
        tvCenter.setText(resName==null?"":resName);
    }

    private void setOnClickListener(){
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered listener takes over the left click entirely. The activity is
                // finished only when no listener is set and the view's context is itself an
                // Activity.
                if(headerClickListener!=null){
                    headerClickListener.clickLeft();
                }else if(getContext() instanceof Activity){
                    ((Activity)getContext()).finish();
                }
            }
        });
        ivRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(headerClickListener!=null){
                    headerClickListener.clickRight();
                }
            }
        });

    }
    public void setHeaderClickListener(HeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public interface HeaderClickListener{
        void clickLeft();
        void clickRight();
    }
}
