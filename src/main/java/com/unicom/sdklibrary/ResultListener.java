package com.unicom.sdklibrary;

/**
 * WuVerification的结果回调，resultJson含code(000000成功)和respCode等字段。
 */
public interface ResultListener {

    void callBack(String resultJson);
}
