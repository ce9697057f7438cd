/*
 * Fetches the mobile payment guide JSON for one bank code given at construction. The code is
 * appended to the URL as is, and the raw response is returned.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;

public class MobilePayGuideTask extends AsyncRequestTask {

    public String bankCode = "";

    public MobilePayGuideTask(Context mContext, Intent mIntent, String code) {
        super(mContext, mIntent);
        bankCode = code;
    }

    @Override
    public String doInBackground(String... params) {
        // The call arguments are ignored, and only bankCode decides the request.
        return httpClient.fetch("https://games-portal.example/page/mobile_pay_guide.json?bank_code=" + bankCode);
    }
}
