/*
 * Limits how often the update prompt appears, using a timestamp persisted under
 * "last_tip_update_time".
 */
package com.lanbevan.updatesdk.core;

import com.lanbevan.utils.PrefUtils;

import java.util.Calendar;

/**
 * 用于限制弹出提示框的时间
 *
 */
public class TipThrottle {

    /**
     * Returns true and stores the current time only when more than duration ms have passed since
     * the stored time. With the default of 0, the first call passes.
     */
    public static boolean shouldShowTip(long duration) {

        long lastTime = (Long) PrefUtils.get(
                "last_tip_update_time", (long) 0);

        long current = Calendar.getInstance().getTimeInMillis();

        if (current - lastTime > duration) {
            PrefUtils.put("last_tip_update_time",
                    current);
            return true;
        }

        return false;

    }

}
