package com.braronix.naoli.bean;

/** The logged-in user as the server sends it. */
public class UserInfoEntity {
    public int code;
    public boolean isVip;
    public boolean isAllOneVip;
    public Data data = new Data();

    public static class Data {
        public String userId;
    }
}
