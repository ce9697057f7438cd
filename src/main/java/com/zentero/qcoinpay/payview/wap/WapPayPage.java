/*
 * Payment page that shows a web flow in a WebViewEx under a TitleBar. The constructor stores the
 * navigator and then calls initPage. loadPage and loadPageWithBridge can attach a JavaScript
 * bridge object created by reflection, then load the URL and give the web view focus. The web view
 * client keeps http and https navigation inside the view, hands other schemes to the system, and
 * shows an error title when loading fails. The chrome client hides the loading indicator at full
 * progress.
 */
package com.zentero.qcoinpay.payview.wap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zentero.framework.Logger;
import com.zentero.framework.listener.ClickListener;
import com.zentero.framework.webview.BaseWebViewClient;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.common.LocalStrings;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.page.PageNavigator;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

import java.util.Locale;

public class WapPayPage extends BasePayPage {

    /**
     * Navigator passed in by the constructor; the title bar's back button calls its goBack.
     */
    public PageNavigator payInfo;
    public WebViewEx webView;
    public TitleBar titleBar;
    public final String tag = "WapPayPage";

    public WapPayPage(Activity act, PageNavigator storer) {
        super(act);
        this.payInfo = storer;
        this.initPage();
    }

    /**
     * Steps back through the web view's own history. Returns false when there is none, leaving the
     * back action to the caller.
     */
    public boolean goBack2() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public TitleBar initTitleBar() {
        Logger.log(this.tag, "enter initTileBar.");
        this.titleBar = new TitleBar(this.activity, null);
        this.titleBar.setId(ViewUtils.generateViewId());
        this.titleBar.setOnBackClickListener(new ClickListener(){

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the navigator leaves the page.
                ViewUtils.hideKeyboard(WapPayPage.this.activity);
                WapPayPage.this.payInfo.goBack();
            }
        });
        return this.titleBar;
    }

    public void setTitle(String title) {
        this.titleBar.setTitle(title);
    }

    /**
     * Builds the bridge through a public constructor that takes an Activity on the named class and
     * registers it under interfaceName. An empty className skips the bridge. A missing class or
     * constructor is only logged, and the page still loads.
     */
    public void loadPage(String url, String className, String interfaceName) {
        if (!TextUtils.isEmpty(className)) {
            try {
                this.webView.addJavascriptInterface(Class.forName(className).getConstructor(Activity.class).newInstance(this.activity), interfaceName);
            }
            catch (Exception e) {
                Logger.log(this.tag, e.getClass().getSimpleName(), e);
            }
        }
        // Focus is requested after loading so the page can receive touch and keyboard input.
        this.webView.loadUrl(url);
        this.webView.setFocusable(true);
        this.webView.setFocusableInTouchMode(true);
        this.webView.requestFocus();
        this.webView.requestFocusFromTouch();
    }

    /**
     * Works like loadPage, but the bridge class needs a public constructor taking Activity, Object
     * and WapAct in that order, and it receives object and pay2HtmlActivity.
     */
    public void loadPageWithBridge(String url, String className, String interfaceName, Object object, WapAct pay2HtmlActivity) {
        if (!TextUtils.isEmpty(className)) {
            try {
                this.webView.addJavascriptInterface(Class.forName(className).getConstructor(Activity.class, Object.class, WapAct.class).newInstance(this.activity, object, pay2HtmlActivity), interfaceName);
            }
            catch (Exception e) {
                Logger.log(this.tag, e.getClass().getSimpleName(), e);
            }
        }
        this.webView.loadUrl(url);
        this.webView.setFocusable(true);
        this.webView.setFocusableInTouchMode(true);
        this.webView.requestFocus();
        this.webView.requestFocusFromTouch();
    }

    @Override
    public void initView(RelativeLayout contentRootView, Configuration configuration) {
        this.webView = new WebViewEx(this.activity);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(-1, -1);
        contentRootView.addView(this.webView, webViewParams);
        this.webView.setScrollBarStyle(33554432);
        WebSettings webSetting = this.webView.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // JavaScript must be on for a bridge registered with addJavascriptInterface to be
        // reachable from the page.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.setWebViewClient(new BaseWebViewClient(this.webView){

            // http(s) links stay in the web view, other schemes go to an external app
            @Override
            public boolean handleUrl(WebView view, String url) {
                Logger.log(WapPayPage.this.tag, "loading -- url = " + url);
                try {
                    // Locale.US keeps lowercasing independent of the device locale, so an
                    // uppercase HTTP or HTTPS scheme also stays in the view.
                    if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("http")) {
                        view.loadUrl(url);
                    } else {
                        // Other schemes open through a VIEW intent limited to browsable
                        // activities; setComponent(null) leaves the choice of target to the
                        // system.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        WapPayPage.this.activity.startActivity(intent);
                    }
                }
                catch (Exception e) {
                    // If no app handles the scheme, startActivity throws, and the link is only
                    // logged.
                    Logger.log(WapPayPage.this.tag, "Exception", e);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String webUrl) {
                super.onPageFinished(webView, webUrl);
                Logger.log(WapPayPage.this.tag, "Finish -- url = " + webUrl);
            }

            @Override
            public void onPageStarted(WebView webView, String webUrl, Bitmap bitmap) {
                super.onPageStarted(webView, webUrl, bitmap);
                Logger.log(WapPayPage.this.tag, "Start -- url = " + webUrl);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error only swaps the title text for a localized error string.
                WapPayPage.this.titleBar.setTitle(LocalStrings.get(LocalStrings.Key.alipay_wap_error));
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // The loading indicator is hidden only once progress reaches 100 and only if it is
                // currently showing.
                if (newProgress == 100 && WapPayPage.this.isLoadingShown()) {
                    WapPayPage.this.hideLoading();
                }
            }
        });
    }

}
