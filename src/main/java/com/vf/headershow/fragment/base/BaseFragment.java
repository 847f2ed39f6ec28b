/*
 * Factory base for fragments. newInstance creates the given subclass through its no-argument
 * constructor and stores one optional string in the arguments bundle. onCreate reads it back into
 * mParam1, so the value is there again when the system recreates the fragment from its saved
 * arguments.
 */
package com.vf.headershow.fragment.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: builds them by class and hands an optional parameter to mParam1.
 */
public class BaseFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    public String mParam1;

    public static BaseFragment newInstance(Class<? extends BaseFragment> fragmentClass) {
        return newInstance(null, fragmentClass);
    }

    public static BaseFragment newInstance(String param1, Class<? extends BaseFragment> fragmentClass) {
        BaseFragment fragment;
        try {
            // Class.newInstance needs an accessible no-argument constructor; any reflective
            // failure is rethrown unchecked with the class name.
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + fragmentClass.getName(), e);
        }
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
