/*
 * Shows a preference row that turns push notifications on and off through the JPush service, using
 * its own inflated layout with a checkbox and a state label. onCreateView builds the row and fills
 * it from the push service's stopped flag. onBindView then attaches the click handler, which needs
 * itemView from onCreateView to exist. Each click flips the preference's stored checked value,
 * stops or resumes push, shows a toast and redraws the row through updateUI.
 */
package com.vf.headershow.view;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.vf.headershow.HeaderApplication;
import com.vf.headershow.R;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.ToastUtil;

public class BeamSwitchPreference extends SwitchPreference{
    private TextView tvState;
    private CheckBox checkBox;
    private View itemView;

    public BeamSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    public BeamSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    public BeamSwitchPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public BeamSwitchPreference(Context context) {
        super(context);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the preference's own checked value, not from the push
                // service's stopped flag that onCreateView reads.
                if(isChecked()){
                    setChecked(false);
                    ToastUtil.showToast(getContext(),"推送已关闭");
                    JPushInterface.stopPush(HeaderApplication.getApplicationInstance());
                    updateUI(false);
                }else {
                    setChecked(true);
                    ToastUtil.showToast(getContext(),"推送已开启");
                    JPushInterface.resumePush(HeaderApplication.getApplicationInstance());
                    updateUI(true);
                }
            }
        });
    }

    /**
     * Ticks the checkbox and sets the label text to match the given state. It relies on
     * onCreateView having run first, so that checkBox and tvState are set.
     */
    public void updateUI(boolean isOpen){
        checkBox.setChecked(isOpen);
        if(isOpen){
            tvState.setText("已开启");
        }else {
            tvState.setText("已关闭");
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view built by the superclass is discarded. The row shown is the inflated
        // switch_item_lay, which matches the parent's width and is 105dp tall.
        super.onCreateView(parent);
         itemView=LayoutInflater.from(getContext()).inflate(R.layout.switch_item_lay,null);
        checkBox=itemView.findViewById(R.id.cb);
         tvState=itemView.findViewById(R.id.tvState);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(),105)));
        // A stopped push service shows as unchecked and running shows as checked, so the row
        // reflects the service and not the stored preference value.
        boolean  isState= JPushInterface.isPushStopped(getContext());
        checkBox.setChecked(!isState);
        updateUI(isState?false:true);
        return itemView;
    }


}
