/*
 * Single shared holder of the course areas and of the set of course names the user has seen. init
 * opens the private preferences and, when a network is connected, downloads the course JSON in the
 * background. A successful parse replaces the area list, and a CoursesListUpdatedEvent is posted
 * on the main thread so screens can reread getCourseAreas. If nothing arrives, the list keeps what
 * it had, starting empty. The seen names live in SharedPreferences, so init must run before the
 * seen-item methods are called.
 */
package com.dorravio.unaerobic.courses;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorravio.unaerobic.events.BusProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public enum CourseService {
    INST;

    private static final String SEEN_COURSE_ITEM_NAMES = "seenCourseItemNames";

    public static final String COURSES_ITEMS_URL = "https://courses.example/courses_json.txt";

    private static final String FALLBACK_JSON = "{\n" +
            "   \"areas\":[\n" +
            "      {\n" +
            "\t \"title\":\"Europe\",\n" +
            "         \"courses\":[\n" +
            "            {\n" +
            "               \"description\":\"\",\n" +
            "               \"imageUrl\":\"https://images.example/course.jpg\",\n" +
            "               \"location\":\"Kyiv, Ukraine\",\n" +
            "               \"price\":\"6900 UAH\",\n" +
            "               \"title\":\"Pool course from Jordan Vale\"\n" +
            "            }\n" +
            "         ]\n" +
            "      }\n" +
            "   ]\n" +
            "}";

    /**
     * Null until init runs; both seen-item methods dereference it.
     */
    private SharedPreferences _coursePrefs;

    /**
     * Replaced wholesale on each successful download rather than changed in place, so a list taken
     * earlier keeps the old areas.
     */
    private List<CourseArea> _courseAreas = new ArrayList<>();

    private Gson gson = new Gson();

    public void init(Context context) {
        _coursePrefs = context.getSharedPreferences("CoursePrefs", Context.MODE_PRIVATE);

        // With no connected network nothing is requested and the area list is left as it was.
        if (isNetworkAvailable(context)) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(CourseService.COURSES_ITEMS_URL)
                    .build();
            // OkHttp runs the callbacks on a background thread, so the bus event is posted through
            // a handler on the main looper.
            final Handler mainHandler = new Handler(context.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    if (response.body() != null) {
                        String res = response.body().string();
                        // A text that doesn't parse, or has no areas, fails the call like a bad
                        // status: the list keeps its contents.
                        List<CourseArea> areas;
                        try {
                            areas = parseJson(res);
                        } catch (JsonParseException e) {
                            throw new IOException(e);
                        }
                        if (areas == null)
                            throw new IOException("No areas in " + res);
                        _courseAreas = areas;
                        mainHandler.post(() -> BusProvider.INST.getBus().post(new CoursesListUpdatedEvent()));
                    }
                }
            });
        }
    }

    /**
     * Gson maps the top-level object onto CoursesResponse; a text without an "areas" key yields
     * null, which the caller rejects.
     */
    private List<CourseArea> parseJson(String json) {
        return gson.fromJson(json, CoursesResponse.class).getAreas();
    }

    /**
     * Returns an empty set when nothing has been stored yet.
     */
    public Set<String> getSeenCourseItems() {
        return _coursePrefs.getStringSet(SEEN_COURSE_ITEM_NAMES, new HashSet<>());
    }

    public void onCourseItemSeen(String name) {
        // Copy: the set returned by SharedPreferences must not be modified in place
        Set<String> strings = new HashSet<>(getSeenCourseItems());
        // Adding a name already present leaves the set unchanged; apply writes the change to disk
        // asynchronously.
        strings.add(name);
        _coursePrefs.edit().putStringSet(SEEN_COURSE_ITEM_NAMES, strings).apply();
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active network that is fully connected counts; one still connecting is treated
        // as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public List<CourseArea> getCourseAreas() {
        return _courseAreas;
    }
}
