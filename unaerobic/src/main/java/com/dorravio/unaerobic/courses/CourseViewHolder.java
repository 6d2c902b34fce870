/*
 * Holds one course row: the views for title, price, description, location and image, the clickable
 * root view, and the course last bound into it by the adapter.
 */
package com.dorravio.unaerobic.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.dorravio.unaerobic.R;

public class CourseViewHolder extends ChildViewHolder {

    /**
     * Set on each bind, so it follows the row through view recycling.
     */
    public Course course;

    @BindView(R.id.title)
    public TextView textView;

    @BindView(R.id.price)
    public TextView price;

    @BindView(R.id.description)
    public TextView description;

    @BindView(R.id.location)
    public TextView location;

    @BindView(R.id.image)
    public ImageView image;

    @BindView(R.id.parentView)
    public View parentView;


    public CourseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
