/*
 * Static helpers for the login plugin: random ids and tokens, password and input checks, network,
 * SIM and screen queries, keyboard and toast handling, launching pages in the SDK container
 * activity, and building and reading signed, DES-encrypted server traffic. Requests go through
 * buildQueryString into buildSignedParams, which adds an rkey pair to the caller's list, hashes
 * the sorted pairs with signParams, encrypts the sign and extra pairs with encryptParams and
 * encryptDes, and returns a url pair and a signid pair. Responses go back through decodeResponse
 * and decryptDes in parseRelationshipResult, while parseUserCenterResult reads plain JSON.
 * scaleFactor caches a screen-derived value and random is shared by all callers.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.CallbackHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.AppConfig;
import com.qihoo.gamecenter.sdk.login.plugin.LoginSource;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LinkMovementHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LinkSpan;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginView;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoginModuleUtils {

	private static final String logTag = "LoginModuleUtils";

	/**
	 * Uppercase digits indexed by a 4-bit value; toHexString uses them, so hex output from this
	 * class is uppercase.
	 */
	public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Cache for getScaleFactor; 0 or below means not yet computed, and once set it is reused by
	 * every later call in the process, even from another activity.
	 */
	public static float scaleFactor = 0f;

    /**
     * Seeded with the current time and shared by every caller; generateTenDigitId draws from it
     * only on its null-token path.
     */
    public static Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Compared by exact, case-sensitive equality in isWeakPassword, so an entry matches only a
	 * whole password.
	 */
	public static final String[] WEAK_PASSWORDS = new String[] { 
		"", "", "", "", "", "", "",
		"", "", "", "", "", "", "123abc", "0123456", "0123456789",
		"", "", "", "", "", "", "123123", "123789", "", "",
		"123456", "1234560", "123465", "1234567", "12345678", "123456789", "1234567890", "", "",
		"", "", "", "", "", "", "", "", "456456", "",
		"", "", "", "", "", "", "", "", "", "",
		"", "000000", "111111", "11111111", "", "666666", "888888", "abcdef", "abcabc", "abc123",
		"", "", "", "", "", "", "", "", "", "",
		"", "", "", "123456abc", "abc123456", "", ""
};

	public static final String[] SPECIAL_CHARACTERS = new String[] {
		"-", " ", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "+", "="
	};


	/**
	 * 随机生成十位id
	 * 
	 */
	public static String generateTenDigitId() {
		// Takes the secure hex token (32 characters when SecureRandom works, a millisecond
		// timestamp string otherwise) and keeps at most its first 10 characters.
		String id = randomHexToken();
		if (id != null && id.length() > 10) {
			id = id.substring(0, 10);
		}
		if (id == null) {
			// A negative long gives a negative remainder, so adding 10^10 and taking the remainder
			// again maps it into 0..9999999999; for example -3 becomes 9999999997.
			long tmp = random.nextLong() % 10000000000l;
			id = String.valueOf((tmp + 10000000000l) % 10000000000l);
		}
		for (int i = 0; i < 10 - id.length(); ++i) {
			id = "" + id;
		}
		return id;
	}
	
	/**
	 * True only when every bit of flag is set in flags: flags 0b0110 with flag 0b0010 gives true,
	 * with flag 0b0011 gives false; a flag of 0 always gives true.
	 */
	public static boolean hasFlag(int flags, int flag) {
		return (flags & flag) == flag;
	}
	
	/**
	 * Clears the bits of flag and keeps the rest, e.g. 0b0111 with flag 0b0010 gives 0b0101.
	 */
	public static int clearFlag(int flags, int flag) {
		return flags & ~flag;
	}
	
	/**
	 * 生成UUID
	 *
	 * @return
	 */
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 取得app id
	 *
	 * @return
	 */
	public static String getAppId() {
		return String.valueOf(AppConfig.appId);
	}
	
	/**
	 * 随机令牌
	 * 
	 * @return
	 */
	public static String randomHexToken() {
		// Both the try and the catch assign the token, so the method returns a non-null string,
		// which generateShortId relies on when it calls substring.
		String token = null;

		try {
			// Any failure here, including an unavailable algorithm, lands in the catch; 16 random
			// bytes become 32 hex characters.
			final SecureRandom secRandom = SecureRandom.getInstance("");
			final byte[] seeds = new byte[16];
			secRandom.nextBytes(seeds);
			token = toHexString(seeds);
		} catch (Throwable e) {
			// The fallback is decimal milliseconds, so it holds only digits and is shorter than
			// the hex token.
			token = Long.toString(System.currentTimeMillis());
		}

		return token;
	}

	/**
	 * Writes two hex characters per byte, high nibble first; masking with 0xf0 before the shift
	 * drops sign extension, so byte -1 yields FF and byte 10 yields 0A.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[i] & 0xf]);
		}
		return sb.toString();
	}
	

	/***
	 * desc:判断是否是弱密码返回true
	 * @param pwd
	 * @return
	 */
	public static boolean isWeakPassword(String pwd) {

		// A null pwd matches nothing, since equals(null) is false, and so returns false.
		for (String weakPwd : WEAK_PASSWORDS) {
			if (weakPwd.equals(pwd)) {
				return true;
			}
		}

		return false;
	}


	/***
	 * desc:判断网络是过连接成功
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context){
		// True if any network known to the system is connected or connecting; a missing service, a
		// null list or any thrown error gives false.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm==null){
				return false;
			}
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
			if(networkInfo==null)
				return false;
			for(NetworkInfo info : networkInfo)
				if(info.isConnectedOrConnecting())
					return true;
		} catch (Throwable ignore) {}
		return false;
	}
	
	/***
	 * desc:判断WIFi网络是过连接成功
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected (Context context){
		// Looks at the Wi-Fi network only; unlike isNetworkConnected there is no try block, so
		// exceptions reach the caller.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null){
			return false;
		}else {
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (info!=null&&info.isConnectedOrConnecting()){
	            return true;
	        }
		}
        return false;
	}
	
	 public static boolean isMatchPattern(String input){
	    	// Null or empty input is rejected before matching; otherwise matches() requires the
	    	// whole input to fit the pattern, not just a part of it.
	    	if(TextUtils.isEmpty(input)){
	    		return false;
	    	}else {
	    		Pattern pattern = Pattern.compile("");
				Matcher matcher = pattern.matcher(input);
				if(matcher.matches()){
					return true;
				}else{
					return false;
				}
			}
	    }

	/**
	 * The * quantifier lets an empty string match, so an empty str returns true; a null str makes
	 * matcher throw NullPointerException.
	 */
	public static boolean isDigitsOnly(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	public static String encodeValue(String value) {
		return DeviceUtil.encode(value);
	}

	/**
	 * 获得渠道号
	 * @return
	 */
	public static String getChannel() {
		return AppConfig.channel;
	}

	public static void setStatusBarVisible(boolean fullscreen, Activity activity) {
		DeviceUtil.setStatusBarVisible(fullscreen, activity);
	}
	

	public static int dpToPx(Context context, float dp) {
		return DeviceUtil.dpToPx(context, dp);
	}
	

	/**
	 * Computes on the first call and then returns the cached static value, so the first activity
	 * passed decides the factor for the rest of the process.
	 */
	public static float getScaleFactor(Activity activity) {
		if (scaleFactor <= 0f) {
			computeScaleFactor(activity);
		}
		return scaleFactor;
	}

	/**
	 * The context is cast to Activity, so any other Context type throws ClassCastException.
	 */
	public static float toScaledPixels(Context context, float pixels) {
		return pixels * getScaleFactor((Activity) context);
	}

	public static void computeScaleFactor(Activity activity) {
		int screenDpSizes[] = getScreenDpSize(activity);
		int windowWidth = screenDpSizes[0];
		int windowHeight = screenDpSizes[1];
		
		// In landscape the width is cut to two thirds, so a 1280x800 dp screen is bucketed as 853
		// dp wide.
		if (windowWidth > windowHeight) {
			windowWidth = windowWidth * 2 / 3;
		}
		
		float scale = 1;
		if (windowWidth < 480) {
			scale = 1f;
		} else if (windowWidth < 600) {
			scale = 1.5f;
		} else if (windowWidth < 720) {
			scale = 1.875f;
		} else {
			scale = 2.25f;
		}

		// The bucket scale is divided by display density and never drops below 1. Example:
		// 1920x1200 px at density 1.5 is 1280x800 dp, landscape gives 853, bucket 2.25, result
		// 2.25 / 1.5 = 1.5; a 1080x1920 px phone at density 3 is 360 dp wide, bucket 1, result 1.
		float factor = activity.getResources().getDisplayMetrics().density;
		if (factor >= 1) {
			if (scale > factor) {
				scale = scale / factor;
			} else {
				scale = 1f;
			}
		} else {
			scale = 1f;
		}
		
		LogUtils.d(logTag, "" + scale +
				"" + factor + 
				"" + windowWidth +
				"" + windowHeight);
		
		scaleFactor = scale;
	}

	
	/**
	 * Converts the default display's pixel size to dp by dividing by density and truncating,
	 * returned as {width, height}.
	 */
	public static int[] getScreenDpSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int windowWidth = metrics.widthPixels;
		int windowHeight = metrics.heightPixels;
		float windowScale = metrics.density;
		
		int dpw = (int)(windowWidth / windowScale);
		int dph = (int)(windowHeight / windowScale);
		
		return new int[] {dpw, dph};
	}
	

	/**
	 * Does nothing when no view has focus, when the focused view has no window token yet, or when
	 * the input method service is missing.
	 */
	public static void hideKeyboardForActivity(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View curView = activity.getCurrentFocus();
		if (curView != null) {
			IBinder token = curView.getWindowToken();
			if (token != null && inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Requires an Activity, since the context is cast to find the focused view; it passes no hide
	 * flags, unlike hideKeyboardForActivity.
	 */
	public static void hideKeyboardForContext(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View curView = ((Activity)context).getCurrentFocus();
		if (curView != null) {
			inputMethodManager.hideSoftInputFromWindow(curView.getWindowToken(), 0);
		}
	}

	/**
	 * SHOW_IMPLICIT is a request that the input method may decline.
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/* 验证类的逻辑 */
	
	public static boolean showToastIfOffline(Context context, String msgOffline, String msgError) {	
		// Returns the connectivity state; the toast appears only when offline, and a toast failure
		// is logged without changing the result.
		boolean isOnline = isNetworkConnected(context);	
		if(!isOnline){
			try {
				ToastUtil.showToast(context, msgOffline, Toast.LENGTH_SHORT,
						Gravity.BOTTOM);

			} catch (Exception e) {
				LogUtils.e(logTag, "", e);
			}
		}
		return isOnline;
	}

	/**
	 * Codes 1 to 4 always show errMsg, code 5 shows it only when isCallbackMsg is true, and any
	 * other code shows nothing.
	 */
	public static void showToastByCode(Context context, int err, String errMsg,
			boolean isCallbackMsg) {
		switch (err) {
		case 1:
			ToastUtil.showToast(context, errMsg, Toast.LENGTH_SHORT,
					Gravity.BOTTOM);
			break;
		case 2:
			ToastUtil.showToast(context, errMsg, Toast.LENGTH_SHORT,
					Gravity.BOTTOM);
			break;
		case 3:
			ToastUtil.showToast(context, errMsg, Toast.LENGTH_SHORT,
					Gravity.BOTTOM);
			break;
		case 4:
			ToastUtil.showToast(context, errMsg, Toast.LENGTH_SHORT,
					Gravity.BOTTOM);
			break;
		case 5:
			if (isCallbackMsg) {
				ToastUtil.showToast(context, errMsg, Toast.LENGTH_SHORT,
						Gravity.BOTTOM);
			}
			break;
		}
	}

	/**
	 * Returns the first 8 characters of randomHexToken: hex digits normally, or the leading digits
	 * of the timestamp fallback.
	 */
	public static String generateShortId() {
		return randomHexToken().substring(0, 8);
	}
	

	public static void openUserAgreement(Activity activity, boolean isPortrait) {
		// The keyboard is hidden first; when offline only a toast is shown and nothing is
		// launched.
		hideKeyboardForActivity(activity);
		
		boolean isOnline = isNetworkConnected(activity);
		if (!isOnline) {
			ToastUtil.showBottomToast(activity, LoginSource.getMessage(LoginSource.ErrorType.network_not_connected));
			return;
		}
		
		try {
			// Looking the class up by name means a host without it throws ClassNotFoundException,
			// which is logged and no page opens.
			Class<?> clazz = Class
					.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");

			if (clazz != null) {

				Intent intent = new Intent();

				// The extras below are read by the container activity; openUeProgram sends the
				// same set with only a different title and address.
				intent.putExtra("function_code", 263);

				intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "产品许可协议");
				intent.putExtra("WEBVIEW_LAYER_EXTRA_URL",
						"http://portal.example/htmlpage/prod_use_agreement.html");
				intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);

				intent.putExtra("screen_orientation", isPortrait);

				intent.putExtra("is_in_sdk_call", true);

				// The component is resolved in the calling app's own package, so the container
				// activity must be declared there.
				intent.setClassName(activity.getPackageName(),
						clazz.getName());

				activity.startActivity(intent);
			}

		} catch (Exception e) {
			LogUtils.e(logTag, "", e);
		}
	
	}

	/**
	 * LinkSpan covers nStart..nEnd while the underline and colour cover start..end, so the
	 * clickable range and the styled range can differ; a null ss or span leaves the view
	 * untouched.
	 */
	public static void setClickableLink(TextView v, SpannableString ss,
			LinkSpan span, int start, int end, int nStart, int nEnd) {
		if (ss == null || span == null) {
			return;
		}
		ss.setSpan(span, nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new UnderlineSpan(), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(
				new ForegroundColorSpan(Color.parseColor("")),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		v.setText(ss);
		// Without this movement method, spans in a TextView receive no clicks.
		v.setMovementMethod(LinkMovementHelper.getInstance());
	}
	
	
	public static void openWebUrl(Context context, String url) {
		Intent intent = new Intent();

        // Unlike openUserAgreement, no network check or keyboard hiding happens before launch.
        intent.putExtra("function_code", 2049);
        intent.putExtra("hide_bottom_bar",true);
        intent.putExtra("page_url", url);

        intent.putExtra("is_in_sdk_call", true);

		try {
			intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
			// otherwise startActivity throws.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(intent);
		} catch (Throwable e1) {
			e1.printStackTrace();

			LogUtils.d(logTag, "openWebUrl error: ", e1);
		}
	}

	public static boolean isSimReady(Context context) {
		TelephonyManager tm;
		try {
			// Only SIM_STATE_READY counts; any other state, or any exception such as a missing
			// service, returns false.
			tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int state = tm.getSimState();

			if (TelephonyManager.SIM_STATE_READY == state) {
				LogUtils.d(logTag, "simState = " + state);
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public static void openUeProgram(Activity activity, boolean isPortrait) {
		hideKeyboardForActivity(activity);
		
		boolean isOnline = isNetworkConnected(activity);
		if (!isOnline) {
			ToastUtil.showBottomToast(activity, LoginSource.getMessage(LoginSource.ErrorType.network_not_connected));
			return;
		}
		try {
			Class<?> clazz = Class
					.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");

			if (clazz != null) {

				Intent intent = new Intent();

				intent.putExtra("function_code", 263);

				intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "Acme用户体验改进计划");
				intent.putExtra("WEBVIEW_LAYER_EXTRA_URL",
						"http://portal.example/htmlpage/ue_plan.html");
				intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);

				intent.putExtra("screen_orientation", isPortrait);

				intent.putExtra("is_in_sdk_call", true);

				intent.setClassName(activity.getPackageName(),
						clazz.getName());

				activity.startActivity(intent);
			}

		} catch (Exception e) {
			LogUtils.e(logTag, "", e);
		}
	}
	
	/**
	 * Mutable pair passed through the request builders; its toString feeds signParams, so changing
	 * it changes every signature.
	 */
	public static class NameValuePair {

		public String name;

		public String value;

		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Formats NameValuePair to a String made of the name directly followed
		 * by the value.
		 *
		 * @return The name and value concatenated. If the value in
		 *         NameValuePair is empty, string will only contain the name.
		 */
		@Override
		public String toString() {
			return TextUtils.isEmpty(value) ? name : name + value;
		}
	}

	public static List buildSignedParams(String path,
			List params, List extraParams,
			List signedExtraParams, String rkey) {

		List result = new ArrayList();
		// rkey goes into the URL only after ByteEncoder and Base64; Base64.DEFAULT wraps lines and
		// ends with a newline, which URLEncoder later turns into %0A.
		final byte[] srkey = ByteEncoder.encode(rkey.getBytes());
		final byte[] crkey = Base64.encode(srkey, Base64.DEFAULT);
		final String rkeyStr = new String(crkey);

		// This adds to the caller's list, so params is changed in place and rkey appears in both
		// the signature and the URL; calling twice with the same list adds a second rkey.
		params.add(new NameValuePair("rkey", rkeyStr));

		String sign = "";

		// Extra params join the signature input but are kept out of the URL.
		if (extraParams != null && !extraParams.isEmpty()) {
			List paramList = new ArrayList();
			paramList.addAll(params);
			paramList.addAll(extraParams);
			sign = signParams(paramList);
		} else {
			sign = signParams(params);
		}

		// The encrypted body starts with sign and then signedExtraParams, so those pairs never
		// appear in clear in the URL.
		List allSignedParams = new ArrayList();
		allSignedParams.add(new NameValuePair("sign", sign));

		if (signedExtraParams != null && !signedExtraParams.isEmpty()) {
			allSignedParams.addAll(signedExtraParams);
		}

		// rkey must be exactly 8 bytes, since it is both the DES key and the CBC IV; otherwise
		// encryptDes returns null and Base64.encode throws here.
		final byte[] body = encryptParams(allSignedParams, rkey);

		final byte[] sbody = Base64.encode(body, Base64.DEFAULT);

		final String signid = new String(sbody);

		StringBuilder urlSB = new StringBuilder();
		urlSB.append(path);
		// path is written as-is with no separator added, then each pair as name=value joined by &;
		// empty values give name= and others go through URLEncoder.encode with the platform
		// default charset.
		for (int i = 0, N = params.size(); i < N; i++) {
			if (TextUtils.isEmpty(((NameValuePair) params.get(i)).getValue())) {
				urlSB.append(((NameValuePair) params.get(i)).getName() + "=");
			} else {
				urlSB.append(((NameValuePair) params.get(i)).getName() + "="
						+ URLEncoder.encode(((NameValuePair) params.get(i)).getValue()));
			}
			if (i != N - 1) {
				urlSB.append("&");
			}
		}

		// The result always holds two pairs, url first and signid second, which buildQueryString
		// depends on.
		result.add(new NameValuePair("url", urlSB.toString()));

		result.add(new NameValuePair("signid", signid));

		return result;
	}
	
	/**
	 * Joins url and signid as url&signid=encoded, or returns an empty string if the list is not
	 * two pairs. Example: url a?x=1 and signid "AB==\n" give a?x=1&signid=AB%3D%3D%0A.
	 */
	public static String buildQueryString(String path, List params,
			List extraParams, List signedExtraParams,
			String rkey) {

		StringBuilder queryStringSB = new StringBuilder();

		List queryParams = buildSignedParams(path, params, extraParams,
				signedExtraParams, rkey);

		if (queryParams != null && queryParams.size() == 2) {

			queryStringSB.append(((NameValuePair) queryParams.get(0)).getValue());
			queryStringSB.append("&");
			if (TextUtils.isEmpty(((NameValuePair) queryParams.get(1)).getValue())) {
				queryStringSB.append(((NameValuePair) queryParams.get(1)).getName() + "=");
			} else {
				queryStringSB.append(((NameValuePair) queryParams.get(1)).getName() + "="
						+ URLEncoder.encode(((NameValuePair) queryParams.get(1)).getValue()));
			}
		}
		return queryStringSB.toString();
	}
	
	// DES加密后做Base64编码
	public static String encryptDesString(String raw, String key) {
		// Returns an empty string on failure: an empty raw or an unusable key makes encryptDes
		// return null, and Base64.encode(null) then throws into the catch. Both strings use the
		// platform default charset.
		String ret = "";
		try {
			byte[] encrypted = encryptDes(raw.getBytes(), key.getBytes());
			byte[] encoded = Base64.encode(encrypted, Base64.DEFAULT);
			ret = new String(encoded);
		} catch (Throwable e) {
			LogUtils.e(logTag, "", e);
		}
		return ret;
	}
	
	// Base64解码后做DES解密
	public static String decryptDesBase64(String encoded, String key) {
		// Returns an empty string when decoding or decryption fails, since a null from decryptDes
		// makes new String throw into the catch.
		String ret = "";
		try {
			byte[] decoded = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
			byte[] decrypted = decryptDes(decoded, key.getBytes());

			ret = new String(decrypted);
		} catch (Throwable ignored) {

		}

		return ret;
	}
	
	// DES/CBC解密，key同时作为IV
	
	public static byte[] decryptDes(byte[] enc, byte[] key) {
		// Null or empty input, a key not usable as an 8-byte DES key and IV, or bad padding from a
		// wrong key all give null rather than an exception.
		byte[] decrypted = null;
		try {
			if (enc != null && enc.length > 0) {
				IvParameterSpec dsp = new IvParameterSpec(key);
				SecretKeySpec ks = new SecretKeySpec(key, "DES");
				Cipher cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cp.init(Cipher.DECRYPT_MODE, ks, dsp);
				decrypted = cp.doFinal(enc);

			}
		} catch (Throwable ignored) {

		}
		return decrypted;
	}
	
	/**
	 * Joins pairs as name=value&... without URL encoding, and a null value becomes the text null;
	 * the result is DES-encrypted with rkey's bytes and is null on failure.
	 */
	public static byte[] encryptParams(List params, String rkey) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			NameValuePair param = (NameValuePair) params.get(i);
			sb.append(param.getName() + "=" + param.getValue());

			if (i != params.size() - 1) {
				sb.append("&");
			}
		}
		return encryptDes(sb.toString().getBytes(), rkey.getBytes());
	}

	/**
	 * Each pair becomes its toString, the strings are sorted in natural String order and
	 * concatenated, and the result goes to CryptoUtils.md5Hex. Example: pairs (b,2) and (a,1) give
	 * a1 and b2, hashed as a1b2; an empty value contributes only the name.
	 */
	public static String signParams(List params) {

		List paramList = new ArrayList();

		NameValuePair paramItem = null;
		// The add in the for update runs after each next(), so every element is added once, in
		// iteration order.
		for (Iterator iter = params.iterator(); iter.hasNext(); paramList.add(paramItem.toString()))
			paramItem = (NameValuePair) iter.next();

		Collections.sort(paramList);

		StringBuilder sb = new StringBuilder();
		String paramString;
		for (Iterator iter = paramList.iterator(); iter.hasNext(); sb.append(paramString))
			paramString = (String) iter.next();

		return CryptoUtils.md5Hex(sb.toString());
	}
	
	
	// DES/CBC加密，key同时作为IV
	
	public static byte[] encryptDes(byte[] raw, byte[] key) {

		// Mirrors decryptDes: null for empty input or any cipher failure, which is logged; the key
		// bytes also serve as IV, so the same raw and key always give the same output.
		byte[] encrypted = null;
		try {
			if (raw != null && raw.length > 0) {
				IvParameterSpec dsp = new IvParameterSpec(key);
				SecretKeySpec ks = new SecretKeySpec(key, "DES");
				Cipher cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cp.init(Cipher.ENCRYPT_MODE, ks, dsp);
				encrypted = cp.doFinal(raw);

			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtils.e(logTag, "encryptDES error: ", e);
		}
		return encrypted;
	}

	/**
	 * 查询关系接口时服务器返回的数据处理
	 * @param res
	 * @param rkey
	 * @return
	 */
	public static ServerResult parseRelationshipResult(String moduleLog,
			Context context, String res, String rkey, String url) {
		LogUtils.d(logTag + "_" + moduleLog,
				"checkRelationshipServerResult res = ", res, "", rkey);
		// Decrypts the body with rkey, or keeps the text as decodeResponse allows, parses it as
		// JSON and reads errno, -1 when absent; a parse failure is logged and errno keeps the
		// value ServerResult starts with.
		ServerResult result = new ServerResult();

		try {

			result.raw = res;
			result.decoded = decodeResponse(res, rkey);
			LogUtils.d(logTag + "_" + moduleLog, "decoded = ", result.decoded);
			result.json = new JsonObject(result.decoded);
			result.errno = result.json.optInt("errno", -1);

		} catch (Exception e) {
			LogUtils.d(logTag + "_" + moduleLog,
					"checkRelationshipServerResult Exception! ",
					e.getLocalizedMessage());
			LogUtils.e(logTag, "", e);
		}

		/**
		 * 判断服务端的错误码返回错误消息提示
		 */
		if (result.errno != 0) {
			// Any nonzero errno shows an error dialog with the server code and url before the
			// result is returned.
			ErrorDialogHelper.showErrorDialog(context, String.valueOf(result.errno),
					url, result.getErrorMessage(), false);
		}
		return result;
	}

	/**
	 * 用户中心接口时服务器返回的数据处理（没有rkey加密）
	 * @param res
	 * @return
	 */
	public static ServerResult parseUserCenterResult(String moduleLog,
			Context context, String res, String url) {
		LogUtils.d(logTag + "_" + moduleLog,
				"checkUserCenterServerResult res = ", res, " url = ", url);
		ServerResult result = new ServerResult();

		try {
			result.raw = res;
			result.decoded = res;
			result.json = new JsonObject(res);

			result.errno = result.json.optInt("errno", -1);
			// A top-level errno of -1, or none at all, sends the lookup to content.errno; a
			// missing content makes getJSONObject throw, which the catch logs.
			if (-1 == result.errno) {
				// 验证返回是否正确，用户中心接口，errno 是在content中
				JsonObject contentJson = result.json
						.getJSONObject("content");
				result.errno = contentJson.optInt("errno", -1);
			}

		} catch (Exception e) {
			LogUtils.d(logTag + "_" + moduleLog,
					"checkUserCenterServerResult Exception! ",
					e.getLocalizedMessage());
			LogUtils.e(logTag, "", e);
		}

		/**判断服务端的错误码返回错误消息提示*/
		if (result.errno != 0) {
			ErrorDialogHelper.showErrorDialog(context, String.valueOf(result.errno),
					url, result.getErrorMessage(), false);
		}
		return result;
	}

	/**
	 * Base64解码并DES解密服务器数据，失败时按json原样解析
	 * @param data
	 * @param rkey
	 * @return
	 */
	public static String decodeResponse(String data, String rkey) {
		String ret;
		try {
			// Base64 decode, DES decrypt with rkey's bytes, then UTF-8. Invalid Base64 throws, and
			// a null from decryptDes makes new String throw, so both fall to the JSON path; text
			// that is not JSON comes back unchanged.
			byte[] encoded = Base64.decode(data, Base64.DEFAULT);
			byte[] decrypted = decryptDes(encoded, rkey.getBytes());

			ret = new String(decrypted, "UTF-8");
		} catch (Exception e) {
			try {
				ret = new JsonObject(data).toString();
			} catch (Exception e1) {
				ret = data;
			}
		}
		return ret;
	}

	public static String md5(String str) {
		try {
			// Returns the digest as uppercase hex via toHexString, or str unchanged when the
			// algorithm name is not available.
			MessageDigest md = MessageDigest.getInstance("");
			md.update(str.getBytes());
			byte[] digests = md.digest();

			return toHexString(digests);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(logTag, "", e);
		}
		return str;
	}

	/**
	 * 构建错误json
	 * @param errno
	 * @param errmsg
	 * @return
	 */
	public static String buildErrorJson(int errno, String errmsg) {
		// Returns null if building the JSON throws.
		try {
			JsonObject resultJson = new JsonObject();
			resultJson.put("errno", errno);
			resultJson.put("errmsg", errmsg);

			return resultJson.toString();
		} catch (Exception e) {
			// Ignore exception
		}

		return null;
	}

	public static void closeCursor(Cursor cursor) {
		// Null and already-closed cursors are skipped, and errors from close are printed, not
		// thrown.
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeDatabase(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		try {
			db.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void saveLoginAccount(Context context, String account) {
		// Logs the account in clear text before handing storage to AccountStore.save.
		LogUtils.d(logTag, "saveQTLoginAccount Entry account : " + account);
		AccountStore.save(context, account);
	}

	public static void invokeSdkActivity(Context context, Intent intent,
			IDispatcherCallback callback) {
		LogUtils.d(logTag, "invokeSdkActivityInterface Entry!");
		try {
			// The intent is changed in place: a registered callback's id goes in callback_id, and
			// setClassName replaces any component the caller set with the container activity.
			final int fcode = intent.getIntExtra("function_code", 0);

			LogUtils.d(logTag, "invokeSdkActivityInterface fcode = ", fcode);

			if (callback != null) {
				intent.putExtra("callback_id", CallbackHelper.register(callback));
			}

			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.e(logTag, "invokeSdkActivityInterface error!", e);
		}

	}
	
	/**
	 * DENSITY_DEFAULT is 160 dpi, so only mdpi screens return true; the context must be an
	 * Activity.
	 */
	public static boolean isDensityMdpi(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = ((Activity)context).getWindowManager();
		Display display = manager.getDefaultDisplay();
		display.getMetrics(dm);
		LogUtils.d(logTag, "MDpi = " + dm.densityDpi);
		return dm.densityDpi == DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * Plain cast: throws ClassCastException if the view does not implement LoginModule.
	 */
	public static LoginModule asLoginModule(LoginView loginView) {
		return (LoginModule) loginView;
	}

}
