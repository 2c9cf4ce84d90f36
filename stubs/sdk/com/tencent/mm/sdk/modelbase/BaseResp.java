// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), which no registry serves.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String openId;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
