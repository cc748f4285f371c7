/*
 * Plain fragment, despite its name, that inflates the privacy layout and points its WebView at the
 * bundled privacy_policy.html asset.
 */
package com.calnotra.android.nastaliq2.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calnotra.android.nastaaleeq.R;

import java.util.HashMap;

/**
 * PrivacyPolicyFragmentDialog,
 * will load static html file from Assets folder
 */
public final class PrivacyPolicyFragmentDialog extends Fragment {

    private HashMap viewCache;

    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }


    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_layout, container, false);
        // Assumes the layout contains wvPrivacy; if it does not, the lookup returns null and
        // loadUrl throws.
        WebView webView = (WebView) view.findViewById(R.id.wvPrivacy);
        String url = "file:///android_asset/privacy_policy.html";
        webView.loadUrl(url);
        return view;
    }


    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
}
