package org.bv.mobileportal.activities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressDetails {
    private String address1;
    private String state;
}
