/*
 * Holds plain data for one course, filled by Gson from the JSON keys named in the annotations and
 * read through getters. The url field has no getter and is read directly by the adapter in the
 * same package.
 */
package com.dorravio.unaerobic.courses;

import com.google.gson.annotations.SerializedName;

public class Course {

    public String getTitle() {
        return _title;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public String getDescription() {
        return _description;
    }

    public String getLocation() {
        return _location;
    }

    public String getPrice() {
        return _price;
    }

    @SerializedName("title")
    protected String _title;

    @SerializedName("imageUrl")
    protected String _imageUrl;

    @SerializedName("description")
    protected String _description;

    @SerializedName("location")
    protected String _location;

    @SerializedName("price")
    protected String _price;

    @SerializedName("url")
    protected String _url;

    /**
     * Leaves _url null, so only courses parsed from JSON carry a link to open.
     */
    public Course(String title, String imageUrl, String description, String location, String price) {
        _title = title;
        _imageUrl = imageUrl;
        _description = description;
        _location = location;
        _price = price;
    }
}
