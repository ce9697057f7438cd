/*
 * Holds shared constants for the social module and a launcher for the SDK container activity. The
 * constants are sixteen uppercase hexadecimal digits, a list of common weak passwords and a list
 * of special characters. The launcher registers a callback before starting the activity.
 */
package com.qihoo.gamecenter.sdk.social.config;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;

public class SocialUtils extends LoginModuleUtils {

    // 十六进制字符
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Public and static, so one value is shared by every caller in the process; it starts at 0.
     */
    public static long lastCallTime = 0;

    // 常见弱密码
    public static final String[] WEAK_PASSWORDS = {"asdasd", "asdfgh", "asdfghjkl", "Iloveyou", "qwerty", "Password", "Passwd",
            "Woaini", "Wodemima", "Woaiwojia", "zxcvbn", "tamade", "nimade", "123abc", "0123456", "0123456789",
            "100200", "102030", "121212", "111222", "115415", "123000", "123123", "123789", "12301230", "123321",
            "123456", "1234560", "123465", "1234567", "12345678", "123456789", "1234567890", "123123123", "1314520",
            "1314521", "147258369", "147852369", "159357", "168168", "201314", "211314", "321321", "456456", "4655321",
            "521521", "5201314", "520520", "741852", "741852963", "7758258", "7758521", "654321", "852963", "987654",
            "963852741", "000000", "111111", "11111111", "112233", "666666", "888888", "abcdef", "abcabc", "abc123",
            "a1b2c3", "aaa111", "123qwe", "qweasd", "admin", "password", "p@ssword", "passwd", "iloveyou", "1qaz2wsx",
            "qwertyuiop", "qq123456", "1q2w3e4r", "123456abc", "abc123456", "qazwsxedc", "1q2w3e4r5t"};

    // 特殊字符
    public static final String[] SPECIAL_CHARS = {"-", " ", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "+", "="};

    /**
     * 启动SDK容器Activity
     *
     * @param context  上下文
     * @param intent   intent
     * @param callback 回调
     */
    public static void invokeSdkActivity2(Context context, Intent intent, IDispatcherCallback callback) {
        SocialLog.log("Utils", "invokeSdkActivityInterface Entry!");
        try {

            // The function code defaults to 0 when the extra is missing, and it is read here only
            // for the log.
            int fcode = intent.getIntExtra("function_code", 0);
            SocialLog.log("Utils", "invokeSdkActivityInterface fcode = ", fcode);
            // Only the id returned by CallbackRegistry.register goes into the intent, not the
            // callback object itself.
            intent.putExtra("callback_id", CallbackRegistry.register(callback));
            // Targets the container activity by class name inside the calling context's package,
            // replacing any component already set on the intent.
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

            context.startActivity(intent);
        } catch (Exception e) {
        	// Any failure, such as a null intent or an activity that cannot be started, is only
        	// logged, and the caller gets no error.
        	SocialLog.log("Utils", "", e);
        }
    }

}
