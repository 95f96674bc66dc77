package com.braronix.naoli.bean;

/** One course as the server sends it. */
public class CourseDo {
    public String courseId;
    public int courseNo;
    public String courseName;
    public String courseDuratio;
    public String courseCoverImageUrl;
    public String courseVideoUrl;
    public boolean isFree;
}
