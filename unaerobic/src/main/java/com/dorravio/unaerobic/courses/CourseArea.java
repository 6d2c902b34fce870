/*
 * A named group of courses that the expandable list shows as one header, with the courses as its
 * children, parsed by Gson from "title" and "courses".
 */
package com.dorravio.unaerobic.courses;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseArea implements Parent<Course> {

    @SerializedName("title")
    protected String _title;

    @SerializedName("courses")
    protected List<Course> _courses;

    public String getTitle() {
        return _title;
    }

    @Override
    public List<Course> getChildList() {
        return _courses;
    }

    /**
     * Each area starts open in the list.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public CourseArea(String title, List<Course> courses) {
        _title = title;
        _courses = courses;
    }
}
