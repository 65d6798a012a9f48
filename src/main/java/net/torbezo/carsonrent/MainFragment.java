/*
 * Builds a new WebView each time the view is created and makes it the fragment's whole view. The
 * "message" page goes through baseClass.full_url, which appends the request keys, and then through
 * link_webpage, which turns on JavaScript and loads it.
 */
package net.torbezo.carsonrent;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a page of the site, the "message" argument, in its own WebView.
 */
public class MainFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webview = new WebView(getActivity());
        baseClass baseClasss = new baseClass();
        baseClasss.link_webpage(baseClasss.full_url(getArguments().getString("message"), getActivity(), ""), webview, getActivity());
        return webview;
    }
}
