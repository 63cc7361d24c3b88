/*
 * Pairs a session id with its CSRF token as two public string fields.
 */
package org.bv.mobileportal.activities;

public class SessionDetails {
    public String sessionid;
    public String csrftoken;
}
