// Stand-in for the Huawei HMS Agent (com.huawei.android.hms.agent): result of a token request;
// 0 means success.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
