/*
 * Activity control that keeps a typed reference when its host is an Activity and applies font
 * sizing to that Activity during construction.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizeUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

public class PluginActivityControl extends BaseActivityControl {

    public Activity activity = null;

    /**
     * When the host is not an Activity, activity stays null and initFontSize returns without doing
     * anything.
     */
    public PluginActivityControl(ActivityHost activityHost) {
        super(activityHost);
        if (activityHost instanceof Activity){
            this.activity = (Activity)activityHost;
        }
        initFontSize();
    }

    public void initFontSize() {
        Logger.logVerbose("BaseActivityControlEx", "init font size!");
        final Activity mActivity = this.activity;
        if (mActivity == null)
            return;
        FontSizeUtil.applyFontSize(mActivity);
    }

    /**
     * Only delegates to the base class; the font size is already applied in the constructor.
     */
    @Override
    public void onCreateControl(Bundle bundle) {
        super.onCreateControl(bundle);
    }
}
