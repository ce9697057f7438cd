/*
 * Decides whether a web URL's host may receive cookies, writes them through the platform
 * CookieManager, and offers helpers to check, read and clear cookies and to load or tear down a
 * WebView. syncCookiesIfAllowed lowercases the URL's host and tests it first against two fixed
 * domains, then against a JSON array of domains stored in shared preferences under "qtWhiteList".
 * Only on a match does it pass the cookies to applyCookies. applyCookies and clearAllCookies both
 * create the CookieSyncManager instance before touching cookies and call sync afterwards.
 * hasSyncedCookie builds on getCookie2.
 */
package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

import app.json.JsonArray;
import app.json.JsonException;

import java.util.Locale;

public class WebViewUtil {
    /**
     * True when host equals the domain or is a subdomain of it. The domain is trimmed, lowercased
     * and loses one leading dot; for example ".360.cn" matches "360.cn" and "m.360.cn" but not
     * "a360.cn", because the suffix test needs the dot. Only the domain is normalized, so callers
     * must lowercase the host themselves.
     */
    private static boolean hostMatches(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String d = domain.trim().toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        // A domain of just "." is empty at this point; rejecting it stops the suffix test from
        // matching any host that ends in a dot.
        if (d.length() == 0) {
            return false;
        }
        return host.equals(d) || host.endsWith("." + d);
    }
    /**
     * Returns whether cookies were written: false for an empty url, a null or empty cookie array,
     * or a host outside the allowed domains.
     */
    public static boolean syncCookiesIfAllowed(Context ctx, final String url, final String[] cookies, String cookieExpires, String cookiePath, String cookieDomain) {
        if (TextUtils.isEmpty(url) || cookies == null || cookies.length < 1) {
            CommonLog.logDebug("WebViewUtil", "The url or cookie is undefined. url=" + url);
            return false;
        }
        boolean flag = false;
        // A URL with no host, such as a relative path, yields null; it becomes "" below, which
        // hostMatches rejects, so no cookies are set.
        String host = Uri.parse(url.trim()).getHost();
        host = host == null ? "" : host.toLowerCase(Locale.US);
        // 根据模块级配置的挂cookie域名列表书写业务逻辑
        if (hostMatches(host, "360.com") || hostMatches(host, "360.cn")) {
            flag = true;
        } else {
            try {
                String qtWhiteList = SharedPrefsUtil.getString3(ctx, "qtWhiteList");
                CommonLog.logDebug("WebViewUtil", "云控Cookie域名列表 urls = " + qtWhiteList);
                // The stored value is read as a JSON array of domain strings, and the literal text
                // "null" counts as absent.
                if (!TextUtils.isEmpty(qtWhiteList) && !"null".equals(qtWhiteList)) {
                    JsonArray urlsArr = new JsonArray(qtWhiteList);
                    for (int i = 0; i < urlsArr.length(); i++) {
                        String domain = urlsArr.getString(i);
                        if (hostMatches(host, domain)) {
                            flag = true;
                            break;
                        }
                    }
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        if (flag) {
            applyCookies(ctx, url, cookies, cookieExpires, cookiePath, cookieDomain);
        }
        return flag;
    }

    /**
     * For each non-empty cookie string, appends expires, path and domain only when a value is
     * given and the text does not already contain that attribute name, then sets it for url. For
     * example, "a=1" with expires "X" and path "/" becomes "a=1; expires=X; path=/". A cookie
     * already ending in ";" gets the attribute with no space added.
     */
    public static void applyCookies(Context ctx, final String url, final String[] cookies, String cookieExpires, String cookiePath, String cookieDomain) {
        CommonLog.logDebug("WebViewUtil", "cookie defined  begin.  url=" + url);
        // The CookieSyncManager.getInstance call at the end needs this createInstance call to have
        // run first.
        CookieSyncManager.createInstance(ctx);
        CookieManager.getInstance().setAcceptCookie(true);
        // cookies must be non-null; syncCookiesIfAllowed checks this, but direct callers must
        // ensure it themselves.
        int cookiesLen = cookies.length;
        for (int i = 0; i < cookiesLen; i++) {
            String value = cookies[i];
            if (!TextUtils.isEmpty(value)) {
                String value1 = value.trim();
                if (!TextUtils.isEmpty(cookieExpires) && value1.indexOf("expires=") == -1) {
                    if (!value1.endsWith(";")) {
                        value1 += "; ";
                    }
                    value1 = value1 + "expires=" + cookieExpires.trim();
                }
                if (!TextUtils.isEmpty(cookiePath) && value1.indexOf("path=") == -1) {
                    if (!value1.endsWith(";")) {
                        value1 += "; ";
                    }
                    value1 = value1 + "path=" + cookiePath.trim();
                }
                if (!TextUtils.isEmpty(cookieDomain) && value1.indexOf("domain=") == -1) {
                    if (!value1.endsWith(";")) {
                        value1 += "; ";
                    }
                    value1 = value1 + "domain=" + cookieDomain.trim();
                }
                CommonLog.logDebug("WebViewUtil", "set cookie");
                CookieManager.getInstance().setCookie(url, value1);
            }
        }
        CookieSyncManager.getInstance().sync();
        CommonLog.logDebug("WebViewUtil", "cookie defined  end");
    }

    /**
     * True when the CookieManager holds any cookie for url; it does not check which cookie.
     */
    public static boolean hasSyncedCookie(String url) {
        if (TextUtils.isEmpty(url)) {
            CommonLog.logDebug("WebViewUtil", "The url is undefined");
            return false;
        }
        String cookiesString = getCookie2(url);
        CommonLog.logDebug("WebViewUtil", "The Synced Cookie checked");
        if (TextUtils.isEmpty(cookiesString)) {
            return false;
        }
        return true;
    }

    public static String getCookie2(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    /**
     * Failures are logged rather than thrown, so callers get no signal that clearing did not
     * happen.
     */
    public static void clearAllCookies(Context context) {
        CommonLog.logDebug("WebViewUtil", "clear all cookies");
        try {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            CommonLog.logError("WebViewUtil", e.toString());
        }
    }

    /**
     * Detaches the view from its parent before destroying it; any exception during teardown is
     * swallowed.
     */
    public static void destroyWebView(WebView webView) {
        CommonLog.logDebug("WebViewUtil", "destroy webView");
        if (webView == null) {
            return;
        }
        try {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
        } catch (Exception localException) {
        }
    }

    /**
     * Does nothing for a null WebView or an empty url; otherwise it first runs a javascript: URL
     * that sets the global searchBoxJavaBridge_ to an empty string, then loads url.
     */
    public static void loadUrl(WebView webView, String url) {
        String webViewStr = webView != null ? webView.toString() : "null";
        CommonLog.logDebug("WebViewUtil", "webView=", webViewStr);
        CommonLog.logDebug("WebViewUtil", "loadUrl=", url);
        if ((webView == null) || (TextUtils.isEmpty(url))) {
            return;
        }
        try {
            String cmd = "javascript:searchBoxJavaBridge_=\"\";void(0)";
            webView.loadUrl(cmd);
            webView.loadUrl(url);
        } catch (Exception localException) {
        }
    }
}
