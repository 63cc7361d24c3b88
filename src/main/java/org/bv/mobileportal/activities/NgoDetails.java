/*
 * Integer volunteer, NGO and event counts bound from JSON keys vol, ngo and event; unknown keys
 * are ignored.
 */
package org.bv.mobileportal.activities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NgoDetails {
    @JsonProperty
    public int vol;
    @JsonProperty
    public int ngo;
    @JsonProperty
    public int event;
}
