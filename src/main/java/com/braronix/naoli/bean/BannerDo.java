package com.braronix.naoli.bean;

/** One banner: its image, and what a click does (bannerActionType, bannerActionUrl). */
public class BannerDo {
    public String bannerImageUrl;
    public String bannerActionType;
    public String bannerActionUrl;
}
