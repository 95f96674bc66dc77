package com.braronix.naoli.bean;

/** The single banner course. */
public class CourseEntity {
    public int code;
    public CourseDo data;
}
