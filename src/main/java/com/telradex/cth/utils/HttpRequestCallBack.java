/*
 * Receives an HttpUtils request's outcome: success, a server-reported failure, or no usable
 * answer.
 */
package com.telradex.cth.utils;

import org.json.JSONObject;

public interface HttpRequestCallBack {

    /**
     * 请求成功
     * */
    public void onSuccess(JSONObject json);

    /**
     * 请求失败
     * @param json
     */
    public void onFailed(JSONObject json);

    /**
     * 请求超时
     */
    public void onTimeout();

}
