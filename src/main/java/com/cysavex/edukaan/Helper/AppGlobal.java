package com.cysavex.edukaan.Helper;

import com.cysavex.edukaan.Model.OrderInfo;

import java.util.HashMap;

/**
 * This class provides the global variables of the application
 */

public class AppGlobal {

    public static HashMap<Integer,OrderInfo> productMap;

    /**
     * Starts true. Utility.getUserInfo resets it from the received order count.
     */
    public static boolean isOrderScreenLaunch = true;
}
