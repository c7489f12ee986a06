/*
 * Shared static values used across the app: reusable LinearLayout.LayoutParams instances, integer
 * text sizes, slots for device width and height, and a connection error message. Every field is a
 * mutable static with no accessors, so any class in the package can read or change it.
 */
package com.cysavex.edukaan;

import android.widget.LinearLayout;

public class AppConstantComman {

    /**
     * Each LayoutParams is one shared object, so changing margins or weight on it changes every
     * view that was given that same instance.
     */
    public static LinearLayout.LayoutParams lpMM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    public static LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public static LinearLayout.LayoutParams lpMW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public static LinearLayout.LayoutParams lpWM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

    public static LinearLayout.LayoutParams lpMMMargin21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    public static LinearLayout.LayoutParams lpWMMargin21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    public static LinearLayout.LayoutParams lpMWMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

    public static int mediumSize = 18;
    public static int largeSize = 20;
    public static int extraLargeSize = 22;
    public static int SmallSize = 16;
    public static int extraSmallSize = 14;

    public static int textSizeType = 1;

    /**
     * Both stay 0, the Java default, until some code assigns them; this class never sets them.
     */
    public static int deviceWidth, deviceHeight;

    /**
     * Unlike the fields above, these have package-private access, so only classes in this package
     * can use them.
     */
    static int width1Per;
    static int width2Per;

    static int height1Per;
    static int height2Per;

    public static String internetConnectionErrorMessage ="Couldn't connect to internet,please try again.";

}
