/*
 * Drives WebFragment through Robolectric shadows: open(module) shows a module through AppTest.show
 * and fetches its WebView, then each test plays the part of the WebView's callbacks (chrome
 * client, view client, download listener) and of menu taps. The checks cover what the fragment
 * loads, which menu items it shows, which activities it starts and what it queues with
 * DownloadManager. menu() builds a fresh options menu each time, so every check sees the
 * fragment's state at that moment. Config values and moduleTracker counts live on the shared
 * application from app(), so a change made early in a test holds for the rest of it.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellaren.web.WebFragment;
import com.youtube.abone.kasmaa.R;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebFragmentTest extends AppTest {
    /**
     * The URL that module 0 loads, as the first test asserts; tap() also reports it as the
     * finished page.
     */
    private static final String LINK = "https://www.example.com/";
    private WebFragment fragment;
    private WebView webView;

    /**
     * show() keeps the activity once it exists, so a second open swaps the fragment in the same
     * activity and the WebView must be looked up again.
     */
    private void open(int module) {
        fragment = show(module);
        webView = activity.findViewById(R.id.web);
    }

    /**
     * Create, then prepare, as Android does; item visibility is decided in the prepare step, so
     * skipping it would leave the inflated defaults.
     */
    private Menu menu() {
        RoboMenu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    private boolean visible(Menu menu, int id) {
        return menu.findItem(id).isVisible();
    }

    @Test
    public void showsTheModuleWithItsTitleProgressAndTracking() {
        open(0);
        // Module 0 is a link, so it goes through loadUrl with an Accept-Language header rather
        // than through loaded data.
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Accept-Language", "en-US,en;q=0.8"),
                shadowOf(webView).getLastAdditionalHttpHeaders());
        // Until a page reports a title the action bar shows the app's title; onReceivedTitle then
        // replaces it.
        assertEquals("WellaRen", activity.getSupportActionBar().getTitle());
        // One show of a link module adds one to the "web-link" count; HTML modules count under
        // "web-html".
        assertEquals(1, (int) app().moduleTracker.counts.get("web-link"));

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Example Domain");
        assertEquals("Example Domain", activity.getSupportActionBar().getTitle());
        ProgressBar progress = activity.findViewById(R.id.web_progress);
        // Below 100 the bar is shown with the given value (40 here); at 100 it is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        open(1);
        assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("A page shipped with the app."));
        assertEquals(1, (int) app().moduleTracker.counts.get("web-html"));
    }

    @Test
    public void menuFollowsHistoryLoadingModuleAndTheme() {
        open(0);
        Menu menu = menu();
        // A fresh page with no history and no load running shows only refresh, and the icons
        // default to the light theme.
        assertFalse(visible(menu, R.id.menu_backward) || visible(menu, R.id.menu_forward) || visible(menu, R.id.menu_cancel));
        assertTrue(visible(menu, R.id.menu_refresh));
        assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
        // With a loaded link, refresh calls reload() once.
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // onPageStarted marks a load as running, which brings cancel; the two history entries make
        // back available.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, LINK, null);
        shadowOf(webView).pushEntryToHistory(LINK);
        shadowOf(webView).pushEntryToHistory(LINK + "next");
        menu = menu();
        assertTrue(visible(menu, R.id.menu_backward) && visible(menu, R.id.menu_cancel) && visible(menu, R.id.menu_refresh));
        // After goBack the shadow stands on the first entry, so back hides and forward shows.
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_backward));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        menu = menu();
        assertTrue(visible(menu, R.id.menu_forward));
        assertFalse(visible(menu, R.id.menu_backward));
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_forward));
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        // Dark theme plus a running load: cancel shows with the dark icon, refresh is hidden, and
        // its icon is the white variant.
        app().configManager.config.PrimaryBgColor = "DARK";
        open(1);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://wellaren_base", null);
        menu = menu();
        assertTrue(visible(menu, R.id.menu_cancel));
        assertFalse(visible(menu, R.id.menu_refresh));
        assertEquals(R.drawable.holo_dark_navigation_cancel, shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        // Refresh on the shipped page leaves the shipped HTML as the loaded data.
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("A page shipped with the app."));
    }

    @Test
    public void failedLoadShowsPageNotFoundThenRefreshLoadsTheModuleAgain() {
        open(0);
        // A host lookup failure shows its description as a toast and replaces the page with a
        // local "Page not found" HTML page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", LINK);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
        // reload() would only repeat the error page, so the test checks that refresh loads LINK
        // again through loadUrl and never calls reload.
        fragment.onOptionsItemSelected(menu().findItem(R.id.menu_refresh));
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void bridgeShowsToastsAndGivesTheTheme() {
        open(1);
        // The bridge is registered under the name "WellaRen"; with the default config it reports
        // the LIGHT theme.
        WebFragment.JavaScriptBridge bridge = (WebFragment.JavaScriptBridge) shadowOf(webView).getJavascriptInterface("WellaRen");
        bridge.showToast("Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", bridge.getDisplayTheme());
        // before Android 4.2 pages get no bridge
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        // Opened again so a new WebView is set up under the lowered SDK_INT of 16.
        open(1);
        assertNull(shadowOf(webView).getJavascriptInterface("WellaRen"));
    }

    @Test
    public void pageStateIsSavedAndRestored() {
        // Built with its own controller instead of show() so that recreate() can tear down and
        // rebuild the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf((WebView) controller.get().findViewById(R.id.web)).pushEntryToHistory(LINK);
        shadowOf((WebView) controller.get().findViewById(R.id.web)).pushEntryToHistory(LINK + "next");
        controller.recreate();
        WebView restored = controller.get().findViewById(R.id.web);
        // The rebuilt WebView stands on the second entry with the first behind it, so the fragment
        // saves and restores the WebView state across recreation.
        assertEquals(LINK + "next", restored.copyBackForwardList().getCurrentItem().getUrl());
        assertTrue(restored.canGoBack());
    }

    // A tap on a link of a loaded page
    private Intent tap(String url) {
        // The page is finished first so the URL arrives as a tap on a loaded page; returning true
        // means the fragment handles the URL itself, and getNextStartedActivity consumes the
        // intent, so each tap reads only the one it caused.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, LINK);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void linksGoToTheirTargets() {
        open(1);
        Intent started = tap("market://details?id=com.example");
        assertEquals(Uri.parse("market://details?id=com.example"), started.getData());
        // The app's own scheme wellaren.youtube:ID becomes vnd.youtube:ID, with the id also passed
        // as VIDEO_ID.
        started = tap("wellaren.youtube:dQw4w9WgXcQ");
        assertEquals("vnd.youtube:dQw4w9WgXcQ", started.getDataString());
        assertEquals("dQw4w9WgXcQ", started.getStringExtra("VIDEO_ID"));
        // wellaren.video and wellaren.audio strip their prefix: video goes to
        // ExoMediaPlayerActivity as a URL extra, audio to MediaPlayerActivity with the URL set on
        // mediaManager.
        started = tap("wellaren.video:https://media.example.com/clip.mp4");
        assertEquals(ExoMediaPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://media.example.com/clip.mp4", started.getStringExtra("URL"));
        started = tap("wellaren.audio:https://media.example.com/song.mp3");
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://media.example.com/song.mp3", app().mediaManager.url);
        started = tap("http://wellaren_base/about.html");
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http:///about.html", started.getStringExtra("URL"));
        assertEquals("tel:5551234", tap("wtai://wp/mc;5551234").getDataString());
        started = tap("tel:5551234");
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals(Intent.ACTION_SENDTO, tap("mailto:team@example.com").getAction());
        started = tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        assertEquals("market://search?q=pname:com.example.scanner", started.getDataString());
        // An image link goes to WebActionActivity, a plain page to WebBrowserActivity with the URL
        // as extra, and an .rss link is handed on as view data.
        started = tap("https://media.example.com/photo.jpg");
        assertEquals(WebActionActivity.class.getName(), started.getComponent().getClassName());
        started = tap("https://www.example.com/news.html");
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.example.com/news.html", started.getStringExtra("URL"));
        assertEquals(Uri.parse("https://www.example.com/latest.rss"), tap("https://www.example.com/latest.rss").getData());
        // Other hosts get a plain ACTION_VIEW with no component, leaving the choice of app to the
        // system.
        started = tap("https://twitter.com/intent/tweet?url=x");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(null, started.getComponent());
    }

    @Test
    public void downloadsNeedTheStoragePermissionAndFollowTheWifiSetting() {
        open(0);
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        // Without WRITE_EXTERNAL_STORAGE the fragment only asks for it with request code 123 and
        // queues nothing.
        listener.onDownloadStart("https://files.example.com/guide.pdf", "agent", null, "application/pdf", 1000);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the same download is queued to Download/WellaRen/guide.pdf, the folder is
        // created, both Wi-Fi and mobile are allowed, and a toast names the file.
        listener.onDownloadStart("https://files.example.com/guide.pdf", "agent", null, "application/pdf", 1000);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse("https://files.example.com/guide.pdf"), request.getUri());
        assertTrue(request.getDestination().getPath().endsWith("/Download/WellaRen/guide.pdf"));
        assertTrue(new File(request.getDestination().getPath()).getParentFile().isDirectory());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());
        assertEquals("Downloading: guide.pdf", ShadowToast.getTextOfLatestToast());

        // With DownloadWifiOnly set, a tapped file link goes through the same download path,
        // titled with its file name and limited to Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("DownloadWifiOnly", true).commit();
        tap("https://files.example.com/all.zip");
        request = shadowOf(shadowOf(downloads).getRequest(1));
        assertEquals("all.zip", request.getTitle());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
    }

    @Test
    public void fileChooserHandsThePickedFileOrNothingToThePage() {
        open(1);
        List<Uri[]> received = new ArrayList<Uri[]>();
        // The page's callback is held until the chooser, started for a result, comes back.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Request code 1 with RESULT_OK passes the picked URI to the page as a one-element array.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/notes.txt")));
        assertEquals(Uri.parse("file:///sdcard/notes.txt"), received.get(0)[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);
        // A cancel still answers the held callback, with null, so the page is not left waiting.
        fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(null, received.get(1));
    }
}
