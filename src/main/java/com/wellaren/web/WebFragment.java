/*
 * Shows one module's web content, either a remote link or stored HTML, in a WebView, and routes
 * navigation elsewhere: other activities, the dialer, mail, the download manager or the OS.
 * onCreate loads the Web record and module for the "ModuleId" argument. onViewCreated then
 * configures the view, installs the two clients, the download listener and the script bridge, and
 * finally restores saved state or loads the content. AppWebViewClient intercepts navigations and
 * updates the shared firstPage, redirected, lastUrl and loadFailed fields, which
 * onPrepareOptionsMenu reads to choose between the cancel and refresh items. AppWebChromeClient
 * stores file-chooser callbacks in fields that onActivityResult answers and clears under request
 * code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.ErrorHandler;
import com.wellaren.core.ThemeManager;
import com.wellaren.data.Web;
import com.wellaren.helper.CleanupHandler;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;
import com.youtube.abone.kasmaa.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment {
    private WebView webView;
    private com.wellaren.data.Module module;
    private Long moduleId;
    private Web web;
    private ApplicationContext context;
    private ProgressBar progressBar;
    /**
     * Loading state shared between the web client and the menu. firstPage is true when idle and
     * cleared when a navigation starts. redirected is set when a second URL is intercepted before
     * the page finishes. The menu shows refresh only when firstPage is true and redirected is
     * false.
     */
    boolean firstPage = true;
    boolean redirected = false;
    /**
     * Pre-Lollipop chooser callback takes a single Uri, the Lollipop+ one an array.
     * onActivityResult answers whichever is set, then nulls both.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackArray;
    /**
     * Set by onReceivedError. While true, the view shows the inline error page, so refresh reloads
     * the module content instead of calling reload().
     */
    private boolean loadFailed;
    private String baseUrl = "http://wellaren_base";
    /**
     * Last URL seen by shouldOverrideUrlLoading. The same URL arriving again is swallowed;
     * onResume clears it so the user can open that link again after coming back.
     */
    private String lastUrl;

    /**
     * Released in onDestroy when not null.
     */
    private CleanupHandler cleanup;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Runs before onViewCreated, which needs web and module already loaded. getLong yields 0
        // if the argument is absent, and that id is then looked up as is.
        super.onCreate(savedInstanceState);

        // init application context
        context = (ApplicationContext) getActivity().getApplicationContext();

        // init parameters
        moduleId = getArguments().getLong("ModuleId");

        // load web
        web = context.dbManager.getWebByModuleId(moduleId);

        // load module
        module = context.dbManager.getModule(moduleId);

        // set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(com.firebase.ui.auth.R.string.app_name);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here; the fragment
        // manager adds the returned view.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // All setup shares one try. An exception is passed to ErrorHandler and leaves the view
        // only partly configured, possibly with nothing loaded.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            progressBar.setMax(100);
            webView = (WebView) view.findViewById(R.id.web);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setDomStorageEnabled(true);
            }
            // Form data and passwords are not stored, and script runs but cannot open windows on
            // its own. Zoom, plugins, multiple windows and geolocation are all off, and the app's
            // user agent replaces the default.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setUserAgentString(context.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Only available from Honeycomb; it hides the on-screen zoom buttons.
                webView.getSettings().setDisplayZoomControls(false);
            }

            webView.getSettings().setUseWideViewPort(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Both clients are inner classes, so they read and write this fragment's fields
            // directly. The chrome client takes the activity to reach the application context.
            webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new AppWebViewClient());

            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Pulls focus to the WebView on press and release so page input fields can take the
            // keyboard. It returns false so the WebView still handles the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                    // Below Gingerbread the URL goes to a view intent instead; the else branch
                    // uses DownloadManager.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        final String[] perms = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        // Download only if the storage permission is granted
                        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                            // The file name is derived from the URL and the mime type reported by
                            // the WebView, and the destination URI from that name.
                            context.fileManager.prepareDownloadFolder();

                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                            final String fileName = context.fileManager.getDownloadFileName(null, url, mimetype);
                            final Uri destUri = context.fileManager.getDownloadFileUri(fileName);

                            request.setDestinationUri(destUri);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // The notification stays after completion. Older versions only
                                // have a running-state notification.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }

                            // only allow download via WIFI if MobileData is not allowed
                            if (context.settings.isDownloadWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }

                            // Roaming is always excluded, whatever the network setting.
                            request.setAllowedOverRoaming(false);
                            request.setTitle(fileName);
                            request.setDescription(url);
                            request.setMimeType(mimetype);

                            downloadManager.enqueue(request);

                            Toast.makeText(context, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();

                        } else {
                            // Ask for one permission
                            EasyPermissions.requestPermissions(getActivity(), 123, perms);
                        }
                    }
                }
            });
            // before Android 4.2 page script could reach any Java method through the bridge
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Page script sees the bridge as window.WellaRen. Below 4.2 no bridge is added, so
                // that name is undefined in the page.
                webView.addJavascriptInterface(new JavaScriptBridge(getActivity()), "WellaRen");
            }

            try {
                // Cookie setup has its own try so a failure here does not stop the content from
                // loading below. Third-party cookies are enabled only from Lollipop, where the
                // per-view setting exists.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                CookieSyncManager.getInstance().sync();
            } catch (Exception exc) {
                ErrorHandler.handle(exc);
            }

            if (savedInstanceState != null) {
                // On recreation the WebView's own history and page are restored instead of loading
                // the module content again; loadFailed keeps its current value.
                webView.restoreState(savedInstanceState);
            } else {
                // Load URL or Html
                if (web.getType().equals("Link")) {
                    // "Link" records hold a URL, loaded with an Accept-Language header from
                    // LocaleHelper. Any other type is treated as HTML text under baseUrl.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(context));

                    webView.loadUrl(web.getData(), headers);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }

                loadFailed = false;
            }

            // Runs on each view creation, including after a state restore.
            context.moduleTracker.track(module.getGuid());
        } catch (final Exception ex) {
            ErrorHandler.handle(ex);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (webView != null) {
            // WebView.onPause is public only from Honeycomb. Earlier versions call it by
            // reflection, and failures are only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onPause")
                            .invoke(webView);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        // Cleared so a URL swallowed as a duplicate before the pause can be opened again.
        lastUrl = null;

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume")
                            .invoke(webView);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Assumes the host is MainActivity; any other host throws ClassCastException here.
        ActionBar ab = ((MainActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public final void onDestroy() {
        if (cleanup != null) {
            cleanup.release();
        }

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each action invalidates the menu so onPrepareOptionsMenu recomputes back, forward,
        // cancel and refresh visibility.
        switch (item.getItemId()) {
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                // After a failure the current page is the inline error page, so the original
                // content is loaded again and the flag is reset.
                if (loadFailed) {
                    // Load URL or Html
                    if (web.getType().equals("Link")) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(context));

                        webView.loadUrl(web.getData(), headers);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }

                    loadFailed = false;
                } else {
                    // Inline HTML has no URL to reload, so its data is loaded again under baseUrl.
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }

                getActivity().supportInvalidateOptionsMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Back and forward are visible only when the WebView has history in that direction; both
        // are hidden before the view exists.
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Show cancel button while a page is loading or redirecting
        if (firstPage && !redirected) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            // Idle state: refresh shown, cancel hidden.
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem forwardItem = menu.findItem(R.id.menu_forward);
        MenuItem backwardItem = menu.findItem(R.id.menu_backward);

        // Dark Theme
        if (context.themeManager.getTheme() == ThemeManager.Theme.DARK) {
            refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelItem.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_dark_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_dark_navigation_back);
        }
        // Light Theme
        else {
            refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelItem.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_light_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_light_navigation_back);
        }

        // This overrides the refresh visibility set above. For inline HTML, refresh is hidden even
        // when idle, while cancel may still show during a load.
        if (web.getType().equals("Link")) {
            refreshItem.setVisible(true);
        } else {
            refreshItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Holds the back/forward list that onViewCreated restores.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is used by every chooser in AppWebChromeClient. A cancelled pick or
        // missing data gives null, which is still passed on so the WebView ends the pending
        // chooser.
        if (requestCode == 1) {
            if (fileCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    fileCallback.onReceiveValue(uri);
                } else {
                    fileCallback.onReceiveValue(null);
                }
            }

            if (fileCallbackArray != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    fileCallbackArray.onReceiveValue(new Uri[]{uri});
                } else {
                    fileCallbackArray.onReceiveValue(null);
                }
            }

            // Both are cleared after answering, so a later result cannot reach a callback that was
            // already used.
            fileCallback = null;
            fileCallbackArray = null;
        }
    }

    /**
     * Decides how each URL is handled, marks load failures and keeps the firstPage/redirected
     * flags in step with page start and finish.
     */
    final class AppWebViewClient extends WebViewClient {
        // Handling load failure. The method is called when this page failed:
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failure text is shown briefly, then the page is replaced by an inline error page
            // built from string resources. Refresh sees loadFailed and reloads the real content.
            Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
            loadFailed = true;
            webView.loadDataWithBaseURL(baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"+getString(R.string.page_not_found)+"</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>", "text/html", "UTF-8", "");
        }

        // Decide how each URL is opened: inside this view, in another activity or by the OS
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Used for finding redirections

            if (!firstPage) {
                // A second interception before onPageFinished resets firstPage means the current
                // load was redirected.
                redirected = true;
            }

            firstPage = false;

            // Returning true makes the WebView skip this URL, and nothing else opens it.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            if (url.endsWith("/latest.rss")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Disqus redirects and share links are opened externally
            if (url.contains("//redirect.disqus.com")
                    || url.startsWith("https://www.facebook.com/sharer.php")
                    || url.startsWith("https://twitter.com/intent/tweet?url=")
                    || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/")
                    || url.startsWith("http://docs.disqus.com/kb")) {
                String externalUrl = url.startsWith("//") ? "http:" + url : url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                startActivity(intent);
                return true;
            }

            if (url == null) {
                return false;
            }

            // Example: the same link tapped twice in a row is ignored the second time until
            // onResume clears lastUrl.
            if (lastUrl != null && lastUrl.equals(url)) {
                return true;
            } else {
                lastUrl = url;
            }

            try {
                if (url != null && url.startsWith("market://")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                try {
                    // The length check requires a non-empty id. "wellaren.youtube:abc123" gives
                    // the id "abc123", sent both in the view URI and as the VIDEO_ID extra.
                    if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                        String videoId = url.substring("wellaren.youtube:".length());
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                        intent.putExtra("VIDEO_ID", videoId);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                }

                // Play video from wellaren.video:
                try {
                    if (url.startsWith("wellaren.video:")) {
                        try {
                            String videoUrl = url.replace("wellaren.video:", "");

                            Intent intent = new Intent(context, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", videoUrl);
                            context.startActivity(intent);

                        } catch (Exception ex) {
                            ErrorHandler.handle(ex);
                        }

                        return true;
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                }

                // Play audio from wellaren.audio:
                try {
                    if (url.startsWith("wellaren.audio:")) {
                        try {
                            String audioUrl = url.replace("wellaren.audio:", "");
                            // The player activity takes its media from the shared mediaManager.
                            // The URL is set first, with autoplay off, before the activity starts.
                            context.mediaManager.setMedia(audioUrl, audioUrl);
                            context.mediaManager.setAutoPlay(false);

                            // start media player activity
                            final Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);

                        } catch (Exception ex) {
                            ErrorHandler.handle(ex);
                        }

                        return true;
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                }

                // Open links relative to the base URL in the web browser
                try {
                    // Inline HTML resolves its links against baseUrl, so these are links from
                    // stored content. They open in the browser activity instead of in this view.
                    if (url.startsWith(baseUrl)) {
                        final Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        final String newUrl = url.replace(baseUrl, "http://");
                        intent.putExtra("URL", newUrl);
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                }


                // WTAI call
                try {
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
                            context.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                    return false;
                }

                // Call tel: uri directly
                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                    return false;
                }

                if (url.startsWith("about:")) {
                    // about: pages are left to the WebView.
                    return false;
                }

                // Send email directly
                if (url.startsWith("mailto:")) {
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Redirect targets stay in this view and get the Accept-Language header. If
                // loading throws, the URL falls through to the checks below.
                if (redirected) {
                    try {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(context));

                        view.loadUrl(url, headers);
                        return true;
                    } catch (Exception ex) {
                        ErrorHandler.handle(ex);
                    }
                }

                // Any remaining non-http scheme is parsed as an intent: URI. If parsing fails, the
                // WebView handles it.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // Otherwise allow the OS to handle it
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        Log.w("Browser", "Bad URI " + url + ": " + e.getMessage());
                        return false;
                    }

                    try {
                        // When no activity matches but the intent names a package, a store search
                        // for that package opens instead.
                        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                context.startActivity(intent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorHandler.handle(ex);
                        return false;
                    }
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With component and selector cleared, resolution goes by action, data and
                        // the browsable category, not by a component named in the URI.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                    }
                    try {
                        // startActivityIfNeeded returns false when this activity would be the one
                        // to handle it. Execution then leaves the try and reaches the plain view
                        // intent at the end.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ErrorHandler.handle(ex);
                    }
                } else {
                    // Load http:// or https://
                    final String mime = MimeUtils.getMimeType(url);
                    if (mime != null
                            && (mime.contains("video") || mime.contains("audio") || mime.contains("image"))) {
                        final Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    } else if (mime != null && mime.contains("application") && !mime.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        final String[] perms = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        // Download only if the storage permission is granted
                        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                            context.fileManager.prepareDownloadFolder();

                            // Same request setup as the download listener, but with the guessed
                            // mime type instead of one from the server.
                            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                            final String fileName = context.fileManager.getDownloadFileName(null, url, mime);
                            final Uri destUri = context.fileManager.getDownloadFileUri(fileName);

                            request.setDestinationUri(destUri);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }

                            // only allow download via WIFI if MobileData is not allowed
                            if (context.settings.isDownloadWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }

                            request.setAllowedOverRoaming(false);
                            request.setTitle(fileName);
                            request.setDescription(url);
                            request.setMimeType(mime);

                            downloadManager.enqueue(request);

                            Toast.makeText(context, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();

                        } else {
                            // Ask for one permission
                            EasyPermissions.requestPermissions(getActivity(), 123, perms);
                        }
                    } else {
                        final Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    }
                    // Every http or https URL that is not a redirect is consumed here, so it never
                    // loads inside this fragment's view.
                    return true;
                }
            } catch (Exception ex) {
                // Any exception in the checks above falls through to the plain view intent below.
                ErrorHandler.handle(ex);
            }

            // Fall back to a plain view intent
            try {
                // If no activity handles the URL, the error is reported and false lets the WebView
                // try to load it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception ex) {
                ErrorHandler.handle(ex);
                return false;
            }
        }

        /**
         * Loads the module content again; used to leave comment and sign-in pages. It does not
         * touch loadFailed.
         */
        private void loadContent(WebView webView) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(context));

                    webView.loadUrl(web.getData(), headers);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorHandler.handle(ex);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The null check covers callbacks that arrive after the fragment is detached, when
            // there is no activity to invalidate.
            firstPage = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            if (url.equals(baseUrl)) {
                return;
            } else if (url.startsWith("http://comment")) {
                loadContent(view);

            } else if (url.startsWith("http://disqus.com/_ax/google/complete/")) {
                super.onPageStarted(view, url, favicon);

            } else if (url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Mark the page as finished unless it was redirected
            if (!redirected) {
                firstPage = true;
            }

            if (!firstPage || redirected) {
                redirected = false;
            } else {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            // On these URLs the module content is loaded again and history cleared, so back does
            // not return to the sign-in pages. Logout also removes every stored cookie first.
            if (url.startsWith("http://disqus.com/logout")) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                loadContent(webView);
                WebFragment.this.webView.clearHistory();
            } else if (url.startsWith("http://disqus.com/next/login-success/")) {
                loadContent(webView);
                WebFragment.this.webView.clearHistory();

            } else if (url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                loadContent(webView);
                WebFragment.this.webView.clearHistory();
            }
        }
    }

    /**
     * Feeds loading progress, page titles, the video loading view and file choosing back into the
     * fragment. Its context field shadows the fragment's but holds the same application context.
     */
    final class AppWebChromeClient extends WebChromeClient {
        private ApplicationContext context;
        private ProgressBar loadingView;
        private AppCompatActivity activity;
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        public AppWebChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            this.context = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * Pre-Lollipop WebViews call openFileChooser by signature, one per platform version. All
         * three overloads store the callback and start the same any-type chooser under request
         * code 1. The accept-type and capture arguments are not used.
         */
        public final void openFileChooser(ValueCallback<Uri> valueCallback) {
            fileCallback = valueCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public final void openFileChooser(ValueCallback valueCallback, String acceptType) {
            fileCallback = valueCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            fileCallback = valueCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        // For Lollipop 5.0+ Devices
        @Override
        public final boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            // Returning true tells the WebView the callback will be answered, which
            // onActivityResult does. The chooser parameters are not used; any type can be picked.
            fileCallbackArray = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

            return true;
        }

        // View shown while a video is loading
        @Override
        public final View getVideoLoadingProgressView() {
            // Created once and reused for every video load.
            if (loadingView == null) {
                loadingView = new ProgressBar(context);
            }

            return loadingView;
        }

        // Progress
        @Override
        public final void onProgressChanged(WebView view, int progress) {
            // Below 100 the bar shows the percentage. At 100 it is hidden and reset to 0, so the
            // next load starts from an empty bar.
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            // Empty titles keep the current action bar title. A failure, for example a missing
            // action bar, goes to ErrorHandler.
            super.onReceivedTitle(view, title);

            try {
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ErrorHandler.handle(ex);
            }
        }
    }

    public final class JavaScriptBridge {

        Context context;

        JavaScriptBridge(Context c) {
            context = c;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public final void showToast(String toast) {
            // Uses the activity passed to the constructor as the toast context.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public final String getDisplayTheme() {
            // WebFragment.this is needed because this class's own context field shadows the
            // fragment's; the value is the current theme's primary background color.
            return WebFragment.this.context.themeManager.themeStyle.PrimaryBgColor;
        }
    }
}
