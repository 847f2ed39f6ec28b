package com.vf.headershow.activity.me;

import android.os.Bundle;

import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.fragment.prefFragment.PrefFragment;

/**
 * 设置: the app's setting, the push switch.
 */
public class SettingActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Added only on a fresh start; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.setting_content, new PrefFragment())
                    .commit();
        }
    }

    @Override
    public String getTitleContent() {
        return "设置";
    }
}
