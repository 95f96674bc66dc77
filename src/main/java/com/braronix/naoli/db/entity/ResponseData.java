package com.braronix.naoli.db.entity;

/** The server's answer: code 0 for success, msg, and the data. */
public class ResponseData<T> {
    public int code;
    public String msg;
    public T data;
}
