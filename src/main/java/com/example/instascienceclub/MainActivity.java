/*
 * Shows the campus student website inside one full-screen WebView, with a bottom tab bar, a
 * progress bar, a splash overlay, an offline screen and a connection badge. onCreate finds the
 * views, sets up the WebView and the tab buttons, then loads the login page. The WebViewClient
 * hides the splash when a page finishes, highlights the tab that matches the URL and hides the
 * site's mobile header; a failed main-frame load shows the offline screen instead. The
 * WebChromeClient drives the progress bar and badge, answers page permission requests by origin,
 * and opens the file chooser, whose result onActivityResult sends back through fileUploadCallback.
 * The offline layout's visibility is shared state: onProgressChanged reads it so that the offline
 * badge stays after a failed load.
 */
package com.example.instascienceclub;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar topProgressBar;
    private LinearLayout splashOverlay;
    private LinearLayout offlineLayout;
    private TextView tvLiveBadge;

    // تابات الشريط السفلي والحالة
    private TextView labelPortal, labelClub, labelExams;

    // مستمع نتيجة اختيار الملفات للرفع
    private ValueCallback<Uri[]> fileUploadCallback;
    /**
     * Request code that marks the file-chooser result in onActivityResult; fileUploadCallback
     * holds the page's pending callback from onShowFileChooser until that result arrives.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 202;

    // الروابط الأساسية
    private static final String URL_LOGIN = "https://campus.example/students/portal/login";
    /**
     * The portal, club and exams URLs are the targets of the bottom tabs; updateActiveTabHighlight
     * matches "/club" and "/regular-exams" from these paths, so changing a path means changing
     * that check too.
     */
    private static final String URL_PORTAL = "https://campus.example/students/portal/dashboard";
    private static final String URL_CLUB = "https://campus.example/club/";
    private static final String URL_EXAMS = "https://campus.example/regular-exams/";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // طلب صلاحية الكاميرا
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The permission request runs asynchronously; onCreate does not wait for the answer
            // and goes on to load the page.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        }

        webView = findViewById(R.id.studentWebView);
        topProgressBar = findViewById(R.id.topProgressBar);
        splashOverlay = findViewById(R.id.splashOverlay);
        offlineLayout = findViewById(R.id.offlineLayout);
        tvLiveBadge = findViewById(R.id.tvLiveBadge);

        labelPortal = findViewById(R.id.labelPortal);
        labelClub = findViewById(R.id.labelClub);
        labelExams = findViewById(R.id.labelExams);

        // Settings and clients must be in place before the first loadUrl so they apply to the
        // login page; both setup methods use the views found above.
        setupWebView();
        setupBottomNavigation();

        Button btnRetry = findViewById(R.id.btnRetryConnection);
        // Retry swaps the offline screen for the splash and reloads the current URL;
        // onPageFinished hides the splash again, or onReceivedError brings the offline screen back
        // if the load fails again.
        btnRetry.setOnClickListener(v -> {
            offlineLayout.setVisibility(View.GONE);
            splashOverlay.setVisibility(View.VISIBLE);
            webView.reload();
        });

        // تحميل صفحة تسجيل الدخول
        webView.loadUrl(URL_LOGIN);
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the site itself and for the header-hiding script run in
        // onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Lets page media start playing without a tap first.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Together with the wide viewport, the page is laid out at its own viewport width and
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies are accepted, including third-party ones for this WebView, so the login session
        // persists across page loads.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished page, not just the first one, so the splash and
                // progress bar are hidden each time.
                splashOverlay.setVisibility(View.GONE);
                topProgressBar.setVisibility(View.GONE);
                
                // تحديث حالة الأزرار السفلية بناءً على العنوان الحالي
                updateActiveTabHighlight(url);

                // حقن جافاسكريبت لإخفاء الهيدر العلوي للموقع
                String cleanupJs = "(function() { " +
                        "var mh = document.querySelector('.mobile-header'); " +
                        "if(mh) mh.style.display='none'; " +
                     "})();";
                // Runs after each page load and hides the first element with class mobile-header,
                // if there is one; the null callback discards the script's result.
                view.evaluateJavascript(cleanupJs, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed top-level page switches to the offline screen and badge; a failed
                // image or script inside a page is ignored, so the page stays usable.
                if (request.isForMainFrame()) {
                    splashOverlay.setVisibility(View.GONE);
                    offlineLayout.setVisibility(View.VISIBLE);
                    tvLiveBadge.setText("● غير متصل");
                    tvLiveBadge.setTextColor(Color.parseColor("#ef4444"));
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 shows the bar. Reaching 100 hides it and sets the badge to
                // connected, unless the offline screen is shown.
                if (newProgress < 100) {
                    topProgressBar.setVisibility(View.VISIBLE);
                    topProgressBar.setProgress(newProgress);
                } else {
                    topProgressBar.setVisibility(View.GONE);
                    // onReceivedError has already shown the offline layout when a failed load
                    // still reaches 100, so this check keeps the offline badge from being
                    // overwritten with the connected text.
                    if (offlineLayout.getVisibility() != View.VISIBLE) {
                        tvLiveBadge.setText("● متصل");
                        tvLiveBadge.setTextColor(Color.parseColor("#10b981"));
                    }
                }
            }

            // منح صفحات موقع التطبيق الصلاحيات التي تطلبها
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                MainActivity.this.runOnUiThread(() -> {
                    if (isAppOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                });
            }

            // فتح منتقي ملفات الجهاز للرفع
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A still-pending earlier callback is answered with null first, so the earlier
                // request ends as cancelled before the new callback replaces it.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                }
                fileUploadCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    // If no activity can handle the chooser intent, the callback is cleared and
                    // false is returned, telling the WebView that no chooser was shown.
                    startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
                } catch (Exception e) {
                    fileUploadCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    private boolean isAppOrigin(Uri origin) {
        if (origin == null) return false;
        String appHost = Uri.parse(URL_LOGIN).getHost();
        return "https".equalsIgnoreCase(origin.getScheme())
                && appHost != null
                && appHost.equalsIgnoreCase(origin.getHost());
    }

    private void setupBottomNavigation() {
        // أزرار التنقل في الشريط السفلي
        findViewById(R.id.navPortalBtn).setOnClickListener(v -> {
            offlineLayout.setVisibility(View.GONE);
            webView.loadUrl(URL_PORTAL);
        });
        findViewById(R.id.navClubBtn).setOnClickListener(v -> {
            offlineLayout.setVisibility(View.GONE);
            webView.loadUrl(URL_CLUB);
        });
        findViewById(R.id.navExamsBtn).setOnClickListener(v -> {
            offlineLayout.setVisibility(View.GONE);
            webView.loadUrl(URL_EXAMS);
        });
        findViewById(R.id.navRefreshBtn).setOnClickListener(v -> {
            offlineLayout.setVisibility(View.GONE);
            webView.reload();
        });
    }

    // تحديث ألوان تابات الشريط السفلي بناءً على الرابط
    private void updateActiveTabHighlight(String currentUrl) {
        int activeColor = Color.parseColor("#38bdf8");
        int inactiveColor = Color.parseColor("#cbd5e1");

        labelPortal.setTextColor(inactiveColor);
        labelClub.setTextColor(inactiveColor);
        labelExams.setTextColor(inactiveColor);

        // The "/club" check runs first, so "…/club/" highlights Club, "…/regular-exams/"
        // highlights Exams, and the login page or any other URL highlights Portal. A null URL
        // leaves all three tabs inactive.
        if (currentUrl != null) {
            if (currentUrl.contains("/club")) {
                labelClub.setTextColor(activeColor);
            } else if (currentUrl.contains("/regular-exams")) {
                labelExams.setTextColor(activeColor);
            } else {
                labelPortal.setTextColor(activeColor);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result that arrives with no pending callback is dropped.
            if (fileUploadCallback == null) return;
            Uri[] results = null;
            // The intent's data URI is passed on, or, for a pick of several files, each URI of its
            // clip data. A cancelled pick or missing data sends null, which the page treats as no
            // file chosen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A single data URI takes precedence; clip data is read only when getDataString is
                // null.
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (data.getClipData() != null) {
                    results = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                }
            }
            fileUploadCallback.onReceiveValue(results);
            // Clearing the field stops a later onShowFileChooser from answering a callback that
            // has already completed.
            fileUploadCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history; only when there is none does the default
        // behaviour close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
