/*
 * Top-level shape of the downloaded course JSON; Gson fills its "areas" array and CourseService
 * reads it.
 */
package com.dorravio.unaerobic.courses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoursesResponse {
    // returned JSON object
    @SerializedName("areas")
    protected List<CourseArea> _areas;

    public CoursesResponse(List<CourseArea> areas) {
        this._areas = areas;
    }

    public List<CourseArea> getAreas() {
        return _areas;
    }
}
