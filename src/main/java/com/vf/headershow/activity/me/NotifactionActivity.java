/*
 * Hosts the preference screen PrefFragment inside the fragmentContent container, below the toolbar
 * from the base class.
 */
package com.vf.headershow.activity.me;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.fragment.prefFragment.PrefFragment;

public class NotifactionActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifaction);
        // On recreation the framework restores the fragment that was already added, so adding it
        // only when savedInstanceState is null avoids a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            PrefFragment fragment = new PrefFragment();
            transaction.add(R.id.fragmentContent, fragment);
            transaction.commit();
        }

    }

    @Override
    public String getTitleContent() {
        return "消息";
    }
}
