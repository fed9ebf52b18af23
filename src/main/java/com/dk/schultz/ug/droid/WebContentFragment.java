package com.dk.schultz.ug.droid;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;

/**
 * A {@link android.app.Fragment} subclass that holds a web view displaying the parameterized URL
 * using the default webkit viewer.
 * <p/>
 * Use the {@link com.dk.schultz.ug.droid.WebContentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebContentFragment extends Fragment {

    private static final String ARG_URL_STRING = "param_url_string";

    private String mUrlString;
    private ProgressDialog mProgress;
    private WebView mWebView;
    private OnWebContentFragmentInteractionListener mListener;
    private String mManipulatedHtml = null;
    private String mBaseUrl;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param urlString URL
     * @return A new instance of fragment WebContentFragment.
     */
    public static WebContentFragment newInstance(String urlString) {
        WebContentFragment fragment = new WebContentFragment();
        // The URL goes in the arguments because the framework recreates the fragment through the
        // empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_URL_STRING, urlString);
        fragment.setArguments(args);
        return fragment;
    }

    public WebContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrlString = getArguments().getString(ARG_URL_STRING);
        }

        // Restored HTML lets onCreateView show the page again without a network fetch.
        if (savedInstanceState == null) {
            mManipulatedHtml = null;
            mBaseUrl = null;
        } else {
            mManipulatedHtml = savedInstanceState.getString("manipulatedHtml");
            mBaseUrl = savedInstanceState.getString("baseUrl");
            mUrlString = savedInstanceState.getString("urlString", mUrlString);
        }

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("onCreate called!!");
        View view = inflater.inflate(R.layout.fragment_web_content, container, false);

        mWebView = (WebView)view.findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                Uri uri = Uri.parse(urlString);
                if ("ug.dk".equals(uri.getHost()) || "www.ug.dk".equals(uri.getHost())) {
                    if (uri.getPath().equals("/")) {
                        mListener.onRootUrlRequest();
                    } else if (uri.getPath().contains("vaerktoej/")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        // Same-site pages are downloaded by the task rather than the WebView, so
                        // they also get the injected style. Keeping the URL here lets
                        // getCurrentUrlString report the new page.
                        mUrlString = urlString;
                        handleLoadUrl(mUrlString);
                        mListener.onUrlInterceptedAndLoaded(mUrlString);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so it is not followed.
                    }
                }
                // Returning true means the WebView never navigates by itself. Every link is either
                // refetched here for the style injection or handed to another app.
                return true;
            }
        };

        mWebView.setWebViewClient(webViewClient);

        if (mManipulatedHtml == null) {
            System.out.println("Loading from scratch");
            handleLoadUrl(mUrlString);
        } else {
            System.out.println("BYPASS");
            mWebView.loadDataWithBaseURL(mBaseUrl, mManipulatedHtml, "text/html", "utf-8", null);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dismiss a progress dialog that may still be showing. mProgress stays set, so a download
        // that finishes while the app is away still shows its page on return.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // A followed link changes mUrlString, so it is kept with the HTML of that page.
        outState.putString("urlString", mUrlString);

        // If we have cached processed HTML, store it so that we do not have to reload and process
        // after a config change
        if (mManipulatedHtml != null) {
            System.out.println("Storing manipulated HTML");
            outState.putString("manipulatedHtml", mManipulatedHtml);
            outState.putString("baseUrl", mBaseUrl);
        }

    }

    private void handleLoadUrl(String urlString) {
        new DownloadHtmlTask().execute(urlString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; link handling calls it.
            mListener = (OnWebContentFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnWebContentFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public String getCurrentUrlString() {
        return mUrlString;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnWebContentFragmentInteractionListener {
        public void onUrlInterceptedAndLoaded(String urlString);
        public void onRootUrlRequest();
    }

    class DownloadHtmlTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            String urlString = urls[0];
            Uri uri = Uri.parse(urlString);
            // Only the scheme and host are kept, so relative links in the injected HTML resolve
            // against the site root. This is written on the background thread.
            mBaseUrl = "https://" + uri.getHost();

            // A failed download or an empty response leaves this empty, and an empty page is then
            // shown.
            String html = "";
            try {
                URL url = new URL(uri.toString());
                // The "\\A" delimiter makes next() return the whole response as a single token.
                Scanner scanner = new Scanner(new InputStreamReader(url.openStream())).useDelimiter("\\A");
                html = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return html;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared at the start so a state save during loading cannot store the previous page's
            // HTML under the new URL.
            mManipulatedHtml = null;
            mProgress = ProgressDialog.show(getActivity(), null,
                    getString(R.string.web_content_loading_message), true);
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);

            if (mProgress != null) {

                // Only runs while the dialog is still set, which onPreExecute does. The style is
                // inserted just before the closing head tag; HTML without one, including the empty
                // string from a failed fetch, passes through unchanged.
                mManipulatedHtml = html.replace("</head>", "<style>body{padding-top:0}header{display:none}.breadcrumb{display:none}.ug3-cookie-info-container{display:none}</style></head>");
                mWebView.loadDataWithBaseURL(mBaseUrl, mManipulatedHtml, "text/html", "utf-8", null);
                mProgress.dismiss();
                mProgress = null;
            }
        }
    }
}
