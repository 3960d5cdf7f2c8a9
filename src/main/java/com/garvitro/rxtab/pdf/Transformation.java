/*
 * Holds constants, each a string of four space-separated numbers named for a rotation angle, ready
 * to concatenate into text.
 */
package com.garvitro.rxtab.pdf;

public class Transformation {
    public final static String DEGREES_0_ROTATION = "1 0 0 1";
    public final static String DEGREES_45_ROTATION = "1 -1 1 1";
    public final static String DEGREES_90_ROTATION = "0 -1 1 0";
    public final static String DEGREES_135_ROTATION = "-1 -1 1 -1";
    public final static String DEGREES_180_ROTATION = "-1 0 0 -1";
    public final static String DEGRESS_225_ROTATION = "-1 1 -1 -1";
    public final static String DEGREES_270_ROTATION = "0 1 -1 0";
    public final static String DEGREES_315_ROTATION = "1 1 -1 1";
}
