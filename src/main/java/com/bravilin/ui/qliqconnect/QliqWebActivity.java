/*
 * Shows a web page in a WebView, with the address, title and two mode flags passed in as intent
 * extras built by createStartActivityIntent. onCreate reads the extras, configures the WebView,
 * optionally adds a JWT Authorization header and a toolbar, and loads the page. A custom
 * WebViewClient decides how each navigation is loaded. The inner chrome client updates the
 * progress bar, gates camera and microphone access, and opens the file chooser. onActivityResult
 * forwards activity results to the chrome client, which passes those with request code 4001 to the
 * current UploadHandler.
 */
package com.bravilin.ui.qliqconnect;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.github.florent37.runtimepermission.RuntimePermission;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.webview.UploadHandler;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class QliqWebActivity extends BaseActivity {

    /**
     * Extra keys shared by createStartActivityIntent and the readers in onCreate, onBackPressed
     * and the permission handler; the two booleans default to false when absent.
     */
    public static final String TARGET_EXTRA = "target";
    public static final String TITLE_EXTRA = "title";
    public static final String USE_JWT_EXTRA = "jwt";
    public static final String USE_TOOLBAR_EXTRA = "toolbar";
    @Nullable
    private ProgressBar loadingProgressBar;
    public MLPWebChromeClient mWebChromeClient;
    private WebView mWebView;
    /**
     * Extra request headers. They hold only an Authorization entry, and only in JWT mode with a
     * non-empty token. They are reused for every navigation to the original host.
     */
    Map<String, String> headers = new HashMap<>();

    /**
     * A null url or title is left out of the intent, so getStringExtra returns null later and
     * onCreate skips loading or titling. Both booleans are always written.
     */
    public static Intent createStartActivityIntent(Context context, @Nullable String webUrl, @Nullable String title, boolean jwt, boolean toolbar) {
        final Intent intent = new Intent(context.getApplicationContext(), QliqWebActivity.class);
        if (webUrl != null) {
            intent.putExtra(TARGET_EXTRA, webUrl);
        }
        if (title != null) {
            intent.putExtra(TITLE_EXTRA, title);
        }
        intent.putExtra(USE_JWT_EXTRA, jwt);
        intent.putExtra(USE_TOOLBAR_EXTRA, toolbar);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Once both the web view and the chrome client exist, every result goes to the chrome
        // client, even one it does not claim. The superclass receives results only before they are
        // set up.
        if (mWebView != null && mWebChromeClient != null) {
            mWebChromeClient.handleActivityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Toolbar button handler; does nothing when the page has no back history.
     */
    public void onBack(View v) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    public void onBackPressed() {
        // In JWT or toolbar mode, system back closes the screen at once, and in-page history is
        // walked only through the toolbar up arrow (onUpPressed). In plain mode back goes through
        // web history first.
        boolean isJwtMode = getIntent().getBooleanExtra(USE_JWT_EXTRA, false);
        boolean isToolbarMode = getIntent().getBooleanExtra(USE_TOOLBAR_EXTRA, false);
        if (isJwtMode || isToolbarMode) {
            super.onBackPressed();
        } else {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qliq_web);

        setActionBar();

        loadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mWebView = (WebView) findViewById(R.id.web_view);
        // Settings are applied inside a catch-all, so a failure is logged and the screen still
        // opens with whatever settings took effect.
        try {
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled( true );
            // A scale of 0 leaves the initial zoom to the WebView default, which together with
            // overview mode and wide viewport fits the page to the screen width.
            mWebView.setInitialScale(0);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setMinimumWidth(UIUtils.getWidth(this));
        } catch (Throwable e) {
            Log.e(e);
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Intent intent = getIntent();
        if (intent != null) {
            final boolean useJwt = intent.getBooleanExtra(USE_JWT_EXTRA, false);
            final boolean useToolbar = intent.getBooleanExtra(USE_TOOLBAR_EXTRA, false);
            if (useJwt || useToolbar) {
                if (useJwt) {
                    // The token is looked up for the signed-in user; if it is empty, no header is
                    // added and the page loads unauthenticated.
                    String jwt = QliqPreferences.getJwt(QliqUserDAO.getMyUserId());
                    if (!TextUtils.isEmpty(jwt)) {
                        headers.put("Authorization", jwt);
                    }
                }

                setToolbar();
                UIUtils.setVisible(findViewById(R.id.appbar));

                if (useJwt) {
                    // In JWT mode the toolbar title starts as the raw target URL. It is replaced
                    // below if a title extra was also supplied, since that call runs later.
                    setTitleText(intent.getStringExtra(TARGET_EXTRA));
                }
            }

            String url = intent.getStringExtra(TARGET_EXTRA);
            // The host is taken before the JWT rewrite below. The rewrite only touches the path,
            // so the host is the same either way; it later decides which navigations receive the
            // headers.
            final String targetHost = url != null ? Uri.parse(url).getHost() : null;
            if (url != null) {
                if (useJwt) {
                    // For example, a target ending in "/chat/conversations" becomes
                    // ".../chat/conversations?no_shell". The replacement applies to every
                    // occurrence of that substring.
                    url = url.replace("/chat/conversations", "/chat/conversations?no_shell");
                }
                // With no target extra nothing is loaded, but the clients below are still
                // installed.
                mWebView.loadUrl(url, headers);
            }

            String title = intent.getStringExtra(TITLE_EXTRA);
            if (title != null) {
                BaseActivityUtils.setTitleText(this, title);
            }

            mWebChromeClient = new MLPWebChromeClient();

            mWebView.setWebChromeClient(mWebChromeClient);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    runOnUiThread(() -> {
                        updateToolbarState();
                    });
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    runOnUiThread(() -> {
                        updateToolbarState();
                    });
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    runOnUiThread(() -> updateToolbarState());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("enter url=%s", url);
                    // URLs that URLUtil does not consider valid, and that are not data URLs, are
                    // handed to another app through ACTION_VIEW. If none can open them the error
                    // is logged. Returning true stops the WebView from trying to load them itself.
                    if (!URLUtil.isValidUrl(url) && !URLUtil.isDataUrl(url)) {
                        try {
                            QliqWebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            Log.e(e);
                        }
                        return true;
                    }
                    // Host comparison ignores case, so a link whose host differs only in letter
                    // case still gets the headers. A link to any other host, or one with no host,
                    // loads without them.
                    String host = Uri.parse(url).getHost();
                    if (targetHost != null && targetHost.equalsIgnoreCase(host)) {
                        view.loadUrl(url, headers);
                    } else {
                        view.loadUrl(url);
                    }
                    // Both branches load the URL manually, so true is returned to cancel the
                    // WebView's own load of the same URL.
                    return true;
                }
            });
        }
        updateToolbarState();
    }

    public void onForward(View v) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    @Override
    protected void onResume() {
        Log.d("enter");
        // Runs before super.onResume so the toolbar reflects the page as soon as the screen
        // returns.
        updateToolbarState();
        super.onResume();
    }

    /**
     * Toolbar navigation handler. When there is no web history left it calls the superclass back
     * behaviour directly, bypassing this class's mode check.
     */
    public void onUpPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void setActionBar() {
        try {
            // The support action bar is hidden; the layout's own toolbar is used instead, and only
            // in JWT or toolbar mode.
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void setToolbar() {
        try {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_top);
            if (mToolbar != null) {
                setToolBar(mToolbar);
                // The back icon is tinted before it is set. A null drawable simply leaves the
                // toolbar without a navigation icon.
                Drawable backIconDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (backIconDrawable != null) {
                    backIconDrawable.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                }
                mToolbar.setNavigationIcon(backIconDrawable);
                mToolbar.setNavigationOnClickListener(v -> onUpPressed());

                View exitButton = mToolbar.findViewById(R.id.quickExitButton);
                // Because setToolbar runs only in JWT or toolbar mode, onBackPressed here always
                // closes the screen. A missing button throws, and the exception is caught below
                // after the icon and listener are already set.
                exitButton.setVisibility(View.VISIBLE);
                exitButton.setOnClickListener( v -> {
                    onBackPressed();
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void updateToolbarState() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MLPWebChromeClient extends WebChromeClient {

        /**
         * Replaced on every file chooser request and null until the first one; results go to the
         * most recent handler.
         */
        private UploadHandler mUploadHandler;

        /**
         * Returns false for any other request code. Code 4001 counts as consumed and returns true
         * even when no handler exists yet.
         */
        public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode != 4001) {
                return false;
            }
            if (mUploadHandler != null) {
                mUploadHandler.onResult(resultCode, intent);
            }
            return true;
        }

        /**
         * True only while a chooser has been opened and its handler reports no result handled yet.
         */
        public boolean isOnFileChooser() {
            return mUploadHandler != null && !mUploadHandler.handled();
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The request is denied unless the requesting page's host matches the target extra's
            // host, ignoring case. A missing target or origin also denies.
            QliqWebActivity.this.runOnUiThread(() -> {
                String target = getIntent().getStringExtra(TARGET_EXTRA);
                String allowedHost = target != null ? Uri.parse(target).getHost() : null;
                Uri origin = request.getOrigin();
                if (allowedHost == null || origin == null || !allowedHost.equalsIgnoreCase(origin.getHost())) {
                    request.deny();
                    return;
                }
                for (String permission: request.getResources()) {
                    if (permission.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE) || permission.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        // Camera and microphone are requested together whichever capture type the
                        // page asked for. On acceptance, every resource in the original request is
                        // granted.
                        final RuntimePermission runtimePermission = RuntimePermission.askPermission(QliqWebActivity.this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                .onAccepted(result -> {
                                    request.grant(request.getResources());
                                }).onDenied(result -> {
                                    // "Allow" repeats the runtime prompt and leaves the web
                                    // request pending; "no" denies it.
                                    new androidx.appcompat.app.AlertDialog.Builder(QliqWebActivity.this).setMessage(R.string.video_call_permissions_needed)
                                            .setPositiveButton(R.string.allow, (dialog, which) -> result.askAgain())
                                            .setNegativeButton(R.string.alert_dialog_no, (dialog, which) -> {
                                                dialog.dismiss();
                                                request.deny();
                                            }).show();
                                }).onForeverDenied(result -> {
                                    // When the system will no longer prompt, the user can open app
                                    // settings, which leaves the request pending, or decline,
                                    // which denies it.
                                    new androidx.appcompat.app.AlertDialog.Builder(QliqWebActivity.this).setMessage(getString(R.string.video_call_permissions_needed) + " " + getString(R.string.rationale_camera_mic))
                                            .setPositiveButton(R.string.setting, (dialog, which) -> result.goToSettings())
                                            .setNegativeButton(R.string.not_now, (dialog, which) -> {
                                                request.deny();
                                            }).show();
                                        });

                        runtimePermission.ask();
                        // Stops after the first capture resource, so a request for both audio and
                        // video shows only one prompt.
                        break;
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                super.onProgressChanged(view, newProgress);
                // The progress bar is nullable; if it is absent, the exception is caught and
                // logged. At 100 the bar is hidden, and any lower value shows it again.
                loadingProgressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    loadingProgressBar.setVisibility(View.GONE);
                } else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {
                Log.e( "onProgressChanged" + e.toString(), e );
            }

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Each chooser request gets a fresh handler, dropping any earlier one. Returning true
            // tells the WebView that files will be delivered through filePathCallback rather than
            // by its default chooser.
            mUploadHandler = new UploadHandler(QliqWebActivity.this);
            try {
                mUploadHandler.openFileChooser(filePathCallback, fileChooserParams);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return true;
        }
    }

}
