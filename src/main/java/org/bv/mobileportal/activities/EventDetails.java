package org.bv.mobileportal.activities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetails {
    private String   id;
    private String  title;
    private String user;
    private String description;
    private Date start_date;
    private Date end_date;
    private int volunteer_req;
    private boolean register;
    private boolean attended;
    private ArrayList<AddressDetails> address;
}
