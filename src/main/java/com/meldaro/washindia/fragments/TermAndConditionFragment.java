/*
 * Shows the app's terms page in a WebView, loaded from an HTML file bundled in the app's assets;
 * views are bound in onCreateView and released in onDestroyView.
 */
package com.meldaro.washindia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldaro.washindia.R;

public class TermAndConditionFragment extends Fragment {

    private static final String TAG = TermAndConditionFragment.class.getSimpleName();

    Unbinder unbinder;
    @BindView(R.id.webViewTerms)
    WebView webViewTerms;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        webViewTerms.loadUrl("file:///android_asset/terms.html");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
