/*
 * Describes one event (title, owner, dates, volunteers required, registration and attendance
 * flags, addresses) as public fields that a JSON mapper fills directly.
 */
package org.bv.mobileportal.activities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetails {
    public String   id;
    public String  title;
    public Object user;
    public String description;
    public Date start_date;
    public Date end_date;
    public int volunteer_req;
    public boolean register;
    public boolean attended;
    public ArrayList<AddressDetails> address;
}
