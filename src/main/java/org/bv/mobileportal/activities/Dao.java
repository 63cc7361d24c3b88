/*
 * Holds volunteer, NGO and event counts as strings, readable through getters; nothing in this
 * class assigns them.
 */
package org.bv.mobileportal.activities;

public class Dao {
    private String volunteer_count;
    private String ngo_count;
    private String event_count;

    public String getVolunteer_count() {
        return volunteer_count;
    }

    public String getNgo_count() {
        return ngo_count;
    }

    public String getEvent_count() {
        return event_count;
    }
}
