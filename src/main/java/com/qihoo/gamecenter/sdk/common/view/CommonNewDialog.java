/*
 * Shows a caller-supplied view as an untitled, non-cancelable card on a transparent window, sized
 * from the display. Subclasses or same-package code must assign contentView before the first show.
 * onCreate runs at that point, installs the view and fixes the window width. The static helpers
 * convert dp to pixels and read display metrics for that sizing.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CommonNewDialog extends Dialog {
    /**
     * Must be set before show(), because onCreate passes it straight to setContentView.
     */
    public View contentView;

    public Context context;

    public static String agreementUrl = "http://terms.example/prod_use_agreement.html";

    public static String privacyUrl = "http://terms.example/ue_plan.html";

    /**
     * tipPrefix, agreementTitle and tipSuffix joined in that order give the same text as
     * PrivacyNewDialog's default description.
     */
    public static String tipPrefix = "请认真阅读";

    public static String tipSuffix = "的全部内容。\n" +
            "点击“同意”即表示您已阅读并同意全部条款。\n" +
            "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。";

    public static String agreementTitle = "《用户协议》和《隐私政策》";

    /**
     * The cast truncates: 45 dp at density 2.75 is 123.75 px and is returned as 123.
     */
    public static int dpToPx(Context ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        if (context != null) {
            try {
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                return metrics.widthPixels;
            } catch (Throwable ignored) {
            }

        }
        // A null context or any failure in the lookup yields 0 rather than an exception.
        return 0;
    }

    public static int getScreenHeight(Context context) {
        if (context != null) {
            try {
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                return metrics.heightPixels;
            } catch (Throwable ignored) {
            }

        }
        return 0;
    }

    protected CommonNewDialog(Context context) {
        super(context);
        this.context = context;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // In landscape the display height is the shorter side, so the card keeps a portrait-like
        // width instead of spanning the long edge.
        if (CommonNewDialog.isLandscape(context)) {
            wl.width = getScreenHeight(context);
        } else {
            wl.width = getScreenWidth(context);
        }
        View decorView = this.getWindow().getDecorView();
        // 45 dp of side padding on the decor view insets the card: on a 1080 px wide portrait
        // screen at density 3 that is 135 px per side, leaving 810 px for the content.
        decorView.setPadding(dpToPx(context, 45), 0, dpToPx(context, 45), 0);
        // The attributes are written back last so that the width chosen above takes effect.
        getWindow().setAttributes(wl);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void show() {
        super.show();
    }

    public static boolean isLandscape(Context ctx) {
        // A null context or configuration counts as portrait, so onCreate then sizes the card by
        // screen width.
        if (ctx == null)
            return false;
        Configuration cfg = ctx.getResources().getConfiguration();
        if (cfg == null)
            return false;
        return cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
