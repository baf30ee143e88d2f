/*
 * Shows a web page inside the app and offers to reopen its URL in an outside app. newInstance
 * stores a normalised URL in the arguments, and onCreateView sets up the WebView and loads that
 * URL. While a page loads, the WebView client shows a modal overlay and a progress bar, and the
 * chrome client moves the bar forward. onResume puts an action-bar button on the host that opens
 * the same URL with ACTION_VIEW, and onPause removes it, so the host activity must implement
 * ActionBarHost.
 */
package com.weldaza.fma.views.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.actionbar.ActionBarHost;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class BrowserFragment extends BaseFragment {
  private WebView webView;
  private ProgressBar progressBar;
  private View modalView;
  protected Handler handler = new Handler();

  public static BaseFragment newInstance(String url) {
    BaseFragment fragment = new BrowserFragment();
    Bundle args = new Bundle();

    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      url = "http://" + url;
    }

    // The same key is read back by loadUrlFromArguments and by the share button in onResume.
    args.putString("BrowserActivity.EXTRA_URL", url);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_browser, container, false);
    webView = (WebView) view.findViewById(R.id.webview);
    progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
    modalView = view.findViewById(R.id.modal);
    // The overlay colour is the frost menu colour passed through ColorUtils.scaleAlpha with factor
    // 0.80.
    modalView.setBackgroundColor(ColorUtils.scaleAlpha(
        ContextCompat.getColor(getContext(), R.color.menuBackgroundFrost), 0.80f));

    Bundle arguments = getArguments();
    // Both clients come from overridable factory methods and are set before loadUrlFromArguments,
    // so the first page's onPageStarted already raises the overlay.
    webView.setWebViewClient(createWebViewClient());
    webView.setWebChromeClient((createWebChromeClient()));
    ViewCompat.setNestedScrollingEnabled(webView, true);
    WebSettings settings = webView.getSettings();
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
    settings.setDisplayZoomControls(false);
    // Together with overview mode, a wide page first appears zoomed out to fit the screen width.
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);

    loadUrlFromArguments(arguments);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    final Bundle arguments = getArguments();
    // The cast throws ClassCastException if the host activity does not implement ActionBarHost.
    ActionBarHost actionBarHost = (ActionBarHost) getActivity();
    actionBarHost.inflateActionBarCustomView(R.layout.schedule_detail_custom_navigation);
    IconTextView shareButton = (IconTextView) actionBarHost.getActionBarCustomView().findViewById(R.id.schedule_share);
    shareButton.setText("{" + FontAwesomeIcons.fa_external_link.key() + "}");
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button always opens the URL from the arguments, not a page reached later by
        // following links.
        if (arguments != null && arguments.containsKey("BrowserActivity.EXTRA_URL")) {
          final String url = arguments.getString("BrowserActivity.EXTRA_URL");
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));

          PackageManager packageManager = getActivity().getPackageManager();
          // The intent is started only if some activity resolves it, because startActivity with no
          // handler throws ActivityNotFoundException.
          List<ResolveInfo> specificActivities = packageManager.queryIntentActivities(i, 0);
          if (!specificActivities.isEmpty()) {
            getActivity().startActivity(i);
          }
        }
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();

    ActionBarHost actionBarHost = (ActionBarHost) getActivity();
    // Clears the custom view installed in onResume so the button does not stay on the next screen.
    actionBarHost.setActionBarCustomView(null);
  }

  protected void loadUrlFromArguments(Bundle arguments) {
    if (arguments != null && arguments.containsKey("BrowserActivity.EXTRA_URL")) {
      final String url = arguments.getString("BrowserActivity.EXTRA_URL");
      webView.loadUrl(url);
    }
  }

  protected void closeBrowser() {
    // Inside the main navigation activity the fragment is popped from the back stack; in any other
    // host the whole activity is finished.
    if (getActivity() instanceof MainNavigationActivity) {
      ((MainNavigationActivity)getActivity()).popBackStackAndRefresh();
    } else {
      getActivity().finish();
    }
  }

  public WebView getWebView() {
    return webView;
  }

  protected WebViewClient createWebViewClient() {
    return new BrowserWebViewClient();
  }

  protected WebChromeClient createWebChromeClient() {
    return new BrowserChromeClient();
  }

  private class BrowserChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      return super.onConsoleMessage(consoleMessage);
    }
  }

  protected class BrowserWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Visibility changes are posted to the handler created with the fragment, so they run as
      // later messages on that thread rather than inside the WebView callback.
      handler.post(new Runnable() {
        @Override
        public void run() {
          modalView.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.VISIBLE);
          progressBar.setProgress(0);
        }
      });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Loading the URL here and returning true keeps every followed link inside this WebView
      // instead of handing it to another app.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          progressBar.setVisibility(View.GONE);
          modalView.setVisibility(View.GONE);
        }
      });
    }
  }
}
