/*
 * Wraps a JSON response whose counts object becomes NgoDetails; getCounts returns null when that
 * key is absent.
 */
package org.bv.mobileportal.activities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NgoDetailsResponse {
    @JsonProperty("counts")
    private NgoDetails counts;

    public NgoDetails getCounts() {
        return counts;
    }
}
