/*
 * Holds a stored session's id, comment, start and end values.
 */
package com.dorravio.unaerobic.stats;

public class Session {
    public String comment;
    public long start;
    public long end;
    public long id;

    public Session(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
