/*
 * A plain dialog whose content is only the message text, padded by 40 on each side. At most one
 * instance is tracked, in the static dialog field.
 */
package wu.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 请求过程中显示的加载框。
 */
public class LoadingDialog extends Dialog {

    public static LoadingDialog dialog;

    public LoadingDialog(Context context, String msg) {
        super(context);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(40, 40, 40, 40);
        setContentView(text);
    }

    public static void dismissDialog() {
        LoadingDialog current = dialog;
        // The field is cleared before dismissing, so a second call does nothing.
        dialog = null;
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }
}
