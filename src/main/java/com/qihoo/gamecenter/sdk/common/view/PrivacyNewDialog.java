/*
 * Builds in code a non-cancelable agreement dialog: a rounded white card with a title, a
 * scrollable description, a divider and a two-button row. Keyword ranges in the description are
 * colored and open a web container page when tapped. The PrivacyInfo constructor stores the info
 * and then builds the view tree; during that build, fillTexts fills the title and description,
 * substituting built-in defaults when the info or its description is missing. onCreate runs on
 * first show, installs the tree and sizes the window the way CommonNewDialog does. Callers then
 * label the buttons and attach listeners through setLeftButton and setRightButton, which use views
 * only the PrivacyInfo constructor creates.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.CollectionUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import java.util.LinkedList;

public class PrivacyNewDialog extends Dialog {
    /**
     * Built once by the PrivacyInfo constructor; onCreate installs it, so it must be non-null
     * before show().
     */
    public View rootView = null;

    /**
     * fillTexts may replace it with the default info when it is null or has no description.
     */
    public PrivacyInfo privacyInfo = null;

    public TextView titleText;
    public TextView contentText;
    public TextView leftButton;
    public TextView rightButton;

    public PrivacyNewDialog(Context context, PrivacyInfo info) {
        // Theme 0 selects the context's default dialog theme. This call also stores context, which
        // buildLinkList later reads through DeviceUtil.
        this(context, 0);
        this.context = context;
        // The info must be in place before the views are built, because buildContentView calls
        // fillTexts, which reads it.
        setPrivacyInfo(info);
        rootView = buildContentView(context);
    }

    private View buildContentView(Context context) {
        LinearLayout root = new RoundedLinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleText = new TextView(getContext());
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setPadding(0, toPixels(context, 20), 0, 0);
        titleText.setTextSize(17f);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText("用户协议和隐私政策");

        ScrollView descScrollView = new ScrollView(getContext());
        // Zero height with weight 1 makes the scroll view the only flexible row. When the card's
        // height is limited, the description scrolls while the title and buttons keep their size.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                0);
        param.weight = 1;
        descScrollView.setLayoutParams(param);

        contentText = new TextView(getContext());
        contentText.setTextColor(Color.parseColor("#333333"));
        contentText.setPadding(toPixels(context, 24), toPixels(context, 20), toPixels(context, 20), toPixels(context, 30));
        contentText.setTextSize(15f);
        contentText.setGravity(Gravity.LEFT);

        fillTexts(titleText, contentText);

        descScrollView.addView(contentText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#dedede"));

        LinearLayout btnLayout = new LinearLayout(getContext());
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);

        leftButton = new TextView(getContext());
        leftButton.setTextColor(Color.parseColor("#333333"));
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTextSize(17f);

        View btnLine = new View(getContext());
        btnLine.setBackgroundColor(Color.parseColor("#dedede"));

        rightButton = new TextView(getContext());
        rightButton.setTextColor(Color.parseColor("#1677FF"));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextSize(17f);
        rightButton.getPaint().setFakeBoldText(true);


        // Zero width with equal weights splits the row into two equal halves around the 1 px
        // divider.
        btnLayout.addView(leftButton, new LinearLayout.LayoutParams(
                0, FrameLayout.LayoutParams.MATCH_PARENT, 1));
        btnLayout.addView(btnLine, new LinearLayout.LayoutParams(
                1, FrameLayout.LayoutParams.MATCH_PARENT));
        btnLayout.addView(rightButton, new LinearLayout.LayoutParams(
                0, FrameLayout.LayoutParams.MATCH_PARENT, 1));

        root.addView(titleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(descScrollView);
        root.addView(line, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // The button row is a fixed 45 dp high.
        root.addView(btnLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                toPixels(context, 45)));

        return root;
    }

    private void setPrivacyInfo(PrivacyInfo info) {
        privacyInfo = info;
    }

    /**
     * Null text keeps the current label, which is empty by default. The listener is always
     * replaced, so passing null removes it.
     */
    public void setLeftButton(String text, View.OnClickListener l) {
        if (text != null) {
            leftButton.setText(text);
        }
        leftButton.setOnClickListener(l);
    }

    public void setRightButton(String text, View.OnClickListener l) {
        if (text != null) {
            rightButton.setText(text);
        }
        rightButton.setOnClickListener(l);
    }

    /**
     * Shared by both constructors; LinkSpan reaches it through getDialogContext to start the
     * container page.
     */
    public Context context;

    /**
     * Used alone, this constructor leaves rootView, the text views and the buttons null, so the
     * button setters and onCreate need the PrivacyInfo constructor.
     */
    public PrivacyNewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Sizing matches CommonNewDialog: landscape uses the display height, which is the shorter
        // side, and the decor padding below insets the card by 45 dp per side.
        if (PrivacyNewDialog.isLandscape(context)) {
            wl.width = getScreenHeight(context);
        } else {
            wl.width = getScreenWidth(context);
        }
        View decorView = this.getWindow().getDecorView();
        decorView.setPadding(toPixels(context, 45), 0, toPixels(context, 45), 0);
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

    private static class RoundedLinearLayout extends LinearLayout {

        /**
         * maskPaint paints the mask opaque white. clipPaint composites the children with SRC_IN,
         * so only pixels over the opaque mask survive.
         */
        public final Paint clipPaint = new Paint();
        public final Paint maskPaint = new Paint();
        public final RectF bounds = new RectF();

        public Context context;
        /**
         * Starts in dp and is converted to pixels once in init: 4 dp at density 3 becomes 12 px.
         */
        public int radius = 4;

        public RoundedLinearLayout(Context context) {
            super(context);
            this.context = context;
            init();
        }

        private void init() {
            clipPaint.setAntiAlias(true);
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(0xFFFFFFFF);

            // A digits-only String tag replaces the dp radius before the conversion.
            Object obj = getTag();
            if (obj != null && obj instanceof String) {
                String tag = (String) obj;
                if (TextUtils.isDigitsOnly(tag.trim())) {
                    radius = Integer.parseInt(tag.trim());
                }
            }
            radius = PrivacyNewDialog.dpToPx(context, radius);
        }

        // Draws a rounded mask, then the children clipped to it.
        @Override
        public void draw(Canvas canvas) {
            // The first layer holds the rounded-rectangle mask. The second layer, opened with
            // clipPaint, receives the normal drawing and on restore keeps only what lies inside
            // the mask, trimming the corners of the white background and the children.
            canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(bounds, radius, radius, maskPaint);

            canvas.saveLayer(bounds, clipPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            // The inner restore applies SRC_IN against the mask, and the outer restore then puts
            // the result on the real canvas, so the order matters.
            canvas.restore();
            canvas.restore();
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Bounds follow the laid-out size; they are empty before the first layout, so the mask
            // covers nothing until then.
            bounds.set(0f, 0f, getWidth(), getHeight());
        }

    }

    private PrivacyInfo createDefaultInfo() {
        PrivacyInfo info = new PrivacyInfo();
        // The link offsets are computed against the same text as the description below, so the two
        // must change together.
        info.links = (buildLinkList());
        info.title = "用户协议和隐私政策";
        info.description = "请认真阅读《用户协议》和《隐私政策》的全部内容。\n" +
                "点击“同意”即表示您已阅读并同意全部条款。\n" +
                "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。";
        return info;
    }

    private LinkedList buildLinkList() {
        LinkedList linkList = new LinkedList();
        PrivacyInfo.LinkInfo info = new PrivacyInfo.LinkInfo();
        // indexOf finds the keyword in the default text. The prefix before it is five characters,
        // so start is 5 and the span covers 5 to 11; the second keyword starts at 12. If the text
        // no longer contains the keyword, start becomes -1 and fillTexts skips that link.
        info.start = ("请认真阅读《用户协议》和《隐私政策》的全部内容。\n" +
                "点击“同意”即表示您已阅读并同意全部条款。\n" +
                "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。").indexOf("《用户协议》");
        info.keyword = "《用户协议》";
        // The channel check picks which pair of agreement pages the two links open.
        if (DeviceUtil.isAgentChannel(context)) {
            info.url = "http://terms.example/dudai/prod_use_agreement.html";
        } else {
            info.url = "http://terms.example/prod_use_agreement.html";
        }
        linkList.add(info);

        PrivacyInfo.LinkInfo info2 = new PrivacyInfo.LinkInfo();
        info2.start = ("请认真阅读《用户协议》和《隐私政策》的全部内容。\n" +
                "点击“同意”即表示您已阅读并同意全部条款。\n" +
                "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。").indexOf("《隐私政策》");
        info2.keyword = "《隐私政策》";
        if (DeviceUtil.isAgentChannel(context)) {
            info2.url = "http://terms.example/dudai/ue_plan.html";
        } else {
            info2.url = "http://terms.example/ue_plan.html";
        }
        linkList.add(info2);

        return linkList;
    }

    public static void openContainerPage(Context context, String url) {
        Intent intent = new Intent();
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation",
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // A null or empty url is sent as an empty string.
        intent.putExtra("page_url", TextUtils.isEmpty(url) ? "" : url);
        // The class name is resolved within the calling context's package.
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        context.startActivity(intent);
    }

    private class LinkSpan extends ClickableSpan {

        public String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        /**
         * Each span keeps its own time, so each link is throttled separately. Starting at 0 lets
         * the first tap through.
         */
        public long lastClickTime;
        public long clickInterval = 1000L;

        @Override
        public void onClick(View widget) {
            long newClickTime = System.currentTimeMillis();
            // A tap within one second of the last accepted tap is dropped: taps at 0, 400 and 1200
            // ms open the page twice.
            if (newClickTime - lastClickTime > clickInterval) {
                lastClickTime = newClickTime;
                openContainerPage(getDialogContext(PrivacyNewDialog.this), url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the paint keeps the ForegroundColorSpan color rather than
            // the default link color, and no underline is drawn.
            ds.setUnderlineText(false);
        }

    }

    private void fillTexts(TextView title, TextView desc) {
        String descStr = null;
        // A null info becomes the default before any field is read.
        if (privacyInfo == null) {
            privacyInfo = createDefaultInfo();
        }

        if (!TextUtils.isEmpty(privacyInfo.title)) {
            title.setText(privacyInfo.title);
        }

        // An empty description replaces the whole info with the default, links included, but a
        // custom title already set above stays on screen.
        if (TextUtils.isEmpty(privacyInfo.description)) {
            privacyInfo = createDefaultInfo();
        }
        descStr = privacyInfo.description;

        Log.d("privacy_set", "descStr:" + descStr);

        LinkedList list = new LinkedList();

        // Only the info's own links are applied, so a description without links gets none.
        if (!CollectionUtil.isEmpty(privacyInfo.links)) {
            list.clear();
            list.addAll(privacyInfo.links);
        }

        SpannableString spanableInfo = new SpannableString(descStr);
        for (int i = 0; i < list.size(); i++) {
            PrivacyInfo.LinkInfo link = (PrivacyInfo.LinkInfo) list.get(i);
            // Only the keyword's length is used; the text at start is not compared with it. start
            // plus that length must not pass the end of the description, or setSpan throws.
            if (link != null && !TextUtils.isEmpty(link.keyword) && link.start >= 0
                    && !TextUtils.isEmpty(link.url)) {
                String key = link.keyword;
                int index = link.start;
                String url = link.url;
                // Uses the same blue as the right button; the color span and the LinkSpan share
                // one range.
                Integer color = Color.parseColor("#1677FF");
                spanableInfo.setSpan(new ForegroundColorSpan(color), index,
                        index + key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                ClickableSpan span = new LinkSpan(url);
                spanableInfo.setSpan(span, index, index + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod the ClickableSpans would not receive taps. Highlight color 0
        // removes the tap highlight.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        desc.setHighlightColor(0);
        desc.setText(spanableInfo);
    }

    public static Context getDialogContext(PrivacyNewDialog dialog) {
        return dialog.context;
    }

    /**
     * Truncates like CommonNewDialog.dpToPx; dpToPx below is the same conversion under that name.
     */
    public static int toPixels(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }


    public static int dpToPx(Context ctx, float dp) {
        return toPixels(ctx, dp);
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
        // A null context or any failure gives 0, which onCreate would then use as the window
        // width.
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


    public static boolean isLandscape(Context ctx) {
        // A null context or configuration counts as portrait.
        if (ctx == null)
            return false;
        Configuration cfg = ctx.getResources().getConfiguration();
        if (cfg == null)
            return false;
        return cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
