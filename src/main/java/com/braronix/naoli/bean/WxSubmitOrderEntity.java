package com.braronix.naoli.bean;

/** A WeChat order from the server: what PayReq needs. */
public class WxSubmitOrderEntity {
    public int code;
    public long timeStamp;
    public Data data;

    public static class Data {
        public String appid;
        public String noncestr;
        public String partnerid;
        public String prepayid;
        public String sign;
    }
}
