package com.braronix.naoli.bean;

import java.util.List;

/** The VIP price tiers; data stays null until the server's list is read. */
public class PriceEntity {
    public int code;
    public List<Price> data;

    public static class Price {
        public String afpId;
        public String afpTitle;
        public double afpPrice;
    }
}
