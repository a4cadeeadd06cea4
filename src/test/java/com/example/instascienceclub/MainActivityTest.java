/*
 * Robolectric tests that drive MainActivity through its WebView callbacks and buttons, then check
 * the resulting view states. Each test starts from a freshly set-up activity and gets, through the
 * shadow, the WebViewClient and WebChromeClient the activity put on its WebView. The tests call
 * those callbacks directly, as if a page had loaded, failed or asked for something. Assertions
 * then read visibility, text colors, loaded URLs and reload or go-back counts from the views and
 * the ShadowWebView. Mockito stubs replace framework request objects so each test can choose
 * main-frame flags, origins and picker intents.
 */
package com.example.instascienceclub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL expected on launch; the tab test also uses it, where its students portal path
     * selects the first tab.
     */
    private static final String LOGIN = "https://campus.example/students/portal/login";
    /**
     * Label colors expected for the highlighted tab and for the others; assertTabColors compares
     * them with each label's current text color.
     */
    private static final int ACTIVE = Color.parseColor("#38bdf8");
    private static final int INACTIVE = Color.parseColor("#cbd5e1");

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void launch() {
        // setupActivity runs create, start and resume, so the clients read below are the ones
        // attached during creation, taken from the same WebView the tests later inspect.
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(R.id.studentWebView);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();
        chrome = shadowWebView.getWebChromeClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Only isForMainFrame is stubbed; every other getter returns Mockito defaults such as null.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        WebResourceRequest request = mock(WebResourceRequest.class);
        when(request.isForMainFrame()).thenReturn(mainFrame);
        return request;
    }

    @Test
    public void launchFromManifestLoadsLoginAndAsksForCameraOnlyWhenNotGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent from the manifest also checks that MainActivity is the
        // launchable entry, and the activity is then built from that intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        webView = activity.findViewById(R.id.studentWebView);

        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(View.VISIBLE, visibility(R.id.splashOverlay));
        // While the camera is not held, the activity must ask for exactly that one permission,
        // with the asserted request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // After the application holds the camera permission, a fresh launch must ask for nothing;
        // the check reads the new activity's shadow, which starts empty.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void progressShowsBarUntilDoneThenBadgeIsConnected() {
        ProgressBar bar = activity.findViewById(R.id.topProgressBar);
        // A partial value keeps the bar shown with that progress; 100 hides it and switches the
        // live badge to the asserted text and color.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());

        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("● متصل", text(R.id.tvLiveBadge).getText().toString());
        assertEquals(Color.parseColor("#10b981"), text(R.id.tvLiveBadge).getCurrentTextColor());
    }

    @Test
    public void pageFinishedHidesSplashHighlightsTheTabOfTheUrlAndHidesTheSiteHeader() {
        // Progress 50 makes the bar visible first, so the later GONE shows onPageFinished hides it
        // rather than it never appearing.
        chrome.onProgressChanged(webView, 50);
        client.onPageFinished(webView, "https://campus.example/club/events");
        assertEquals(View.GONE, visibility(R.id.splashOverlay));
        assertEquals(View.GONE, visibility(R.id.topProgressBar));
        // The last evaluated script is checked only for containing the header selector, not for
        // its whole content.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains(".mobile-header"));
        // A club URL highlights only the middle tab, an exams URL the third, the login URL the
        // first, and a null URL leaves all three inactive without throwing.
        assertTabColors(INACTIVE, ACTIVE, INACTIVE);

        client.onPageFinished(webView, "https://campus.example/regular-exams/1");
        assertTabColors(INACTIVE, INACTIVE, ACTIVE);
        client.onPageFinished(webView, LOGIN);
        assertTabColors(ACTIVE, INACTIVE, INACTIVE);
        client.onPageFinished(webView, null);
        assertTabColors(INACTIVE, INACTIVE, INACTIVE);
    }

    private void assertTabColors(int portal, int club, int exams) {
        assertEquals(portal, text(R.id.labelPortal).getCurrentTextColor());
        assertEquals(club, text(R.id.labelClub).getCurrentTextColor());
        assertEquals(exams, text(R.id.labelExams).getCurrentTextColor());
    }

    @Test
    public void onlyAMainFrameErrorShowsTheOfflineScreen() {
        // A sub-resource error, with a null error object, must change nothing: the offline layout
        // stays hidden and the splash stays up because no page has finished.
        client.onReceivedError(webView, request(false), null);
        assertEquals(View.GONE, visibility(R.id.offlineLayout));
        assertEquals(View.VISIBLE, visibility(R.id.splashOverlay));

        // A main-frame error swaps the splash for the offline layout and sets the badge to its
        // offline text and color.
        client.onReceivedError(webView, request(true), null);
        assertEquals(View.VISIBLE, visibility(R.id.offlineLayout));
        assertEquals(View.GONE, visibility(R.id.splashOverlay));
        assertEquals("● غير متصل", text(R.id.tvLiveBadge).getText().toString());
        assertEquals(Color.parseColor("#ef4444"), text(R.id.tvLiveBadge).getCurrentTextColor());
    }

    @Test
    public void retryHidesOfflineShowsSplashAndReloads() {
        // Starts from the offline state so the retry click has something to undo; exactly one
        // reload is expected.
        client.onReceivedError(webView, request(true), null);
        activity.findViewById(R.id.btnRetryConnection).performClick();
        assertEquals(View.GONE, visibility(R.id.offlineLayout));
        assertEquals(View.VISIBLE, visibility(R.id.splashOverlay));
        assertEquals(1, shadowWebView.getReloadInvocations());
    }

    @Test
    public void bottomTabsLoadTheirPagesAndRefreshReloads() {
        int[] tabs = {R.id.navPortalBtn, R.id.navClubBtn, R.id.navExamsBtn};
        String[] urls = {"https://campus.example/students/portal/dashboard",
                "https://campus.example/club/", "https://campus.example/regular-exams/"};
        // Each pass first forces the offline screen, so every tab click must both load its URL and
        // hide it; tabs load rather than reload, so the single reload counted afterwards comes
        // from the refresh button alone.
        for (int i = 0; i < tabs.length; i++) {
            client.onReceivedError(webView, request(true), null);
            activity.findViewById(tabs[i]).performClick();
            assertEquals(urls[i], shadowWebView.getLastLoadedUrl());
            assertEquals(View.GONE, visibility(R.id.offlineLayout));
        }
        activity.findViewById(R.id.navRefreshBtn).performClick();
        assertEquals(1, shadowWebView.getReloadInvocations());
    }

    @Test
    public void pagePermissionsAreGrantedOnlyToHttpsPagesOfTheAppHost() {
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        // The origins are an upper-case host over HTTPS, the right host over plain HTTP, another
        // host, and no origin; only the first may be granted, which shows the host match ignores
        // case.
        for (String origin : new String[]{"https://CAMPUS.example/club/", "http://campus.example/",
                "https://other.example/", null}) {
            PermissionRequest request = mock(PermissionRequest.class);
            when(request.getOrigin()).thenReturn(origin == null ? null : Uri.parse(origin));
            when(request.getResources()).thenReturn(resources);
            chrome.onPermissionRequest(request);
            // Per origin, expect either exactly one grant with the same resources array or exactly
            // one deny, never both.
            boolean granted = origin != null && origin.startsWith("https://CAMPUS");
            verify(request, times(granted ? 1 : 0)).grant(resources);
            verify(request, times(granted ? 0 : 1)).deny();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileChooserPassesThePickedFileOrNullAndAnswersEachCallbackOnce() {
        WebChromeClient.FileChooserParams params = mock(WebChromeClient.FileChooserParams.class);
        when(params.createIntent()).thenReturn(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        ValueCallback<Uri[]> picked = mock(ValueCallback.class);
        Uri file = Uri.parse("content://files/1");

        // Returning true means the activity promises to answer the callback; the picker is started
        // for result with the asserted request code.
        assertTrue(chrome.onShowFileChooser(webView, picked, params));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, started.requestCode);
        // The same result arrives twice but only one call is verified, so the activity must drop
        // its callback once answered.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        verify(picked).onReceiveValue(new Uri[]{file});

        ValueCallback<Uri[]> several = mock(ValueCallback.class);
        Uri other = Uri.parse("content://files/2");
        Intent multiple = new Intent();
        // A multi-select result comes as ClipData with no data URI; both items are expected, in
        // order.
        multiple.setClipData(ClipData.newRawUri(null, file));
        multiple.getClipData().addItem(new ClipData.Item(other));
        // createIntent returns the same Intent instance on every call, so the first captured
        // intent still matches later picker requests.
        chrome.onShowFileChooser(webView, several, params);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, multiple);
        verify(several).onReceiveValue(new Uri[]{file, other});

        ValueCallback<Uri[]> replaced = mock(ValueCallback.class);
        ValueCallback<Uri[]> cancelled = mock(ValueCallback.class);
        // Opening a second chooser while one is pending must answer the old callback with null at
        // once, and the new one only when its own result arrives, here a cancel giving null.
        chrome.onShowFileChooser(webView, replaced, params);
        chrome.onShowFileChooser(webView, cancelled, params);
        verify(replaced).onReceiveValue(null);
        verify(cancelled, never()).onReceiveValue(null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        verify(cancelled).onReceiveValue(null);

        // With activity checking on, an intent nothing resolves throws when started, and
        // onShowFileChooser is expected to return false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(webView, mock(ValueCallback.class), params));
    }

    @Test
    public void backStepsThroughHistoryBeforeLeaving() {
        // With history, back steps the WebView back once and keeps the activity; without it, back
        // finishes the activity and the go-back count stays at one.
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
