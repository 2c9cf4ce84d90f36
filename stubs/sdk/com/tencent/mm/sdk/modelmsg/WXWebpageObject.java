// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg), which no registry serves.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
