/*
 * Holds six integer constants named for fade and slide animations, so other code can refer to them
 * by name; every member is static.
 */
package org.bv.mobileportal;

public final class anim {
    public static final int abc_fade_in = 2131034112;
    public static final int abc_fade_out = 2131034113;
    public static final int abc_slide_in_bottom = 2131034114;
    public static final int abc_slide_in_top = 2131034115;
    public static final int abc_slide_out_bottom = 2131034116;
    public static final int abc_slide_out_top = 2131034117;
}
