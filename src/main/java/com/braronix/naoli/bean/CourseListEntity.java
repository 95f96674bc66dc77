package com.braronix.naoli.bean;

import java.util.ArrayList;
import java.util.List;

/** The course list; empty until the server's list is read. */
public class CourseListEntity {
    public int code;
    public DataList dataList = new DataList();

    public static class DataList {
        public List<CourseDo> data = new ArrayList<>();
    }
}
