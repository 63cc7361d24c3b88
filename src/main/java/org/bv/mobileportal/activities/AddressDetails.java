/*
 * Maps one event address from JSON; any extra fields are ignored when it is read.
 */
package org.bv.mobileportal.activities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressDetails {
    public String address1;
    public String state;
}
