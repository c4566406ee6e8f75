package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellaren.web.WebFragment;
import com.youtube.abone.kasmaa.R;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class WebFragmentTest extends AppTest {
    private static final String LINK = "https://www.example.com/";
    private WebFragment fragment;
    private WebView webView;

    private void open(int module) {
        fragment = show(module);
        webView = activity.findViewById(R.id.web);
    }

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
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Accept-Language", "en-US,en;q=0.8"),
                shadowOf(webView).getLastAdditionalHttpHeaders());
        assertEquals("WellaRen", activity.getSupportActionBar().getTitle());
        assertEquals(1, (int) app().moduleTracker.counts.get("web-link"));

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Example Domain");
        assertEquals("Example Domain", activity.getSupportActionBar().getTitle());
        ProgressBar progress = activity.findViewById(R.id.web_progress);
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
        assertFalse(visible(menu, R.id.menu_backward) || visible(menu, R.id.menu_forward) || visible(menu, R.id.menu_cancel));
        assertTrue(visible(menu, R.id.menu_refresh));
        assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, LINK, null);
        shadowOf(webView).pushEntryToHistory(LINK);
        shadowOf(webView).pushEntryToHistory(LINK + "next");
        menu = menu();
        assertTrue(visible(menu, R.id.menu_backward) && visible(menu, R.id.menu_cancel) && visible(menu, R.id.menu_refresh));
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_backward));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        menu = menu();
        assertTrue(visible(menu, R.id.menu_forward));
        assertFalse(visible(menu, R.id.menu_backward));
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_forward));
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        app().configManager.config.PrimaryBgColor = "DARK";
        open(1);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://wellaren_base", null);
        menu = menu();
        assertTrue(visible(menu, R.id.menu_cancel));
        assertFalse(visible(menu, R.id.menu_refresh));
        assertEquals(R.drawable.holo_dark_navigation_cancel, shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("A page shipped with the app."));
    }

    @Test
    public void failedLoadShowsPageNotFoundThenRefreshLoadsTheModuleAgain() {
        open(0);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", LINK);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
        fragment.onOptionsItemSelected(menu().findItem(R.id.menu_refresh));
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void bridgeShowsToastsAndGivesTheTheme() {
        open(1);
        WebFragment.JavaScriptBridge bridge = (WebFragment.JavaScriptBridge) shadowOf(webView).getJavascriptInterface("WellaRen");
        bridge.showToast("Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void pageStateIsSavedAndRestored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf((WebView) controller.get().findViewById(R.id.web)).pushEntryToHistory(LINK);
        shadowOf((WebView) controller.get().findViewById(R.id.web)).pushEntryToHistory(LINK + "next");
        controller.recreate();
        WebView restored = controller.get().findViewById(R.id.web);
        assertEquals(LINK + "next", restored.copyBackForwardList().getCurrentItem().getUrl());
        assertTrue(restored.canGoBack());
    }
}
