/*
 * Feeds the course areas to an expandable RecyclerView, inflating a header row for each area and a
 * course row for each course. Binding a course fills its texts and loads its image through the
 * shared image loader with memory and disk caching. It also makes a tap record an analytics event
 * and open the course link in a viewer. The adapter keeps the list it was given, so a newer list
 * that CourseService swaps in is not seen here.
 */
package com.dorravio.unaerobic.courses;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.R;
import com.nostra13.universalimageloader.imageloader.DisplayImageOptions;
import com.nostra13.universalimageloader.imageloader.ImageLoader;

import java.util.List;

public class CoursesAdapter extends ExpandableRecyclerAdapter<CourseArea, Course, AreaViewHolder, CourseViewHolder> {

    private ImageLoader _imageLoader;

    private List<CourseArea> _areas;

    public CoursesAdapter(ImageLoader imageLoader, List<CourseArea> areas) {
        super(areas);
        _imageLoader = imageLoader;
        _areas = areas;
    }

    @Override
    public AreaViewHolder onCreateParentViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View areaView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.area_item, viewGroup, false);
        return new AreaViewHolder(areaView);
    }

    @Override
    public CourseViewHolder onCreateChildViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View courseView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.course_item, viewGroup, false);
        return new CourseViewHolder(courseView);
    }

    @Override
    public void onBindParentViewHolder(@NonNull AreaViewHolder areaViewHolder, int parentPosition, @NonNull CourseArea courseArea) {
        // Reads the same list that was passed to the superclass, so parentPosition indexes it
        // directly and matches courseArea while the list is unchanged.
        CourseArea area = _areas.get(parentPosition);
        areaViewHolder.textView.setText(area.getTitle());
        areaViewHolder._area = area;
    }

    @Override
    public void onBindChildViewHolder(@NonNull CourseViewHolder courseViewHolder, int parentPosition, int childPosition, @NonNull Course course) {
        Course c = _areas.get(parentPosition).getChildList().get(childPosition);
        courseViewHolder.textView.setText(c.getTitle());
        courseViewHolder.price.setText(c.getPrice());
        courseViewHolder.description.setText(c.getDescription());
        courseViewHolder.location.setText(c.getLocation());
        courseViewHolder.course = c;
        // The listener is replaced on every bind, so a recycled row always opens the course it now
        // shows.
        courseViewHolder.parentView.setOnClickListener((v) -> {
            // The row's context must be an Activity whose application is App, or these casts
            // throw.
            Activity context = (Activity) courseViewHolder.parentView.getContext();
            Tracker defaultTracker = ((App)context.getApplication()).getDefaultTracker();
            defaultTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CourseItem")
                    .setAction("Click")
                    .setLabel(c.getTitle())
                    .build());
            // Starts whatever installed app handles ACTION_VIEW for the course's url field.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(c._url)));
        });
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // The options are rebuilt on each bind; they ask the loader to cache the image both in
        // memory and on disk.
        _imageLoader.displayImage(c.getImageUrl(), courseViewHolder.image, options, null);
    }
}
