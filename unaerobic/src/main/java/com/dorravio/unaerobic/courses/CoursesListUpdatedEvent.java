/*
 * Carries no data; it is posted on the bus after the course areas are replaced.
 */
package com.dorravio.unaerobic.courses;

public class CoursesListUpdatedEvent {
    public CoursesListUpdatedEvent() {
    }
}
