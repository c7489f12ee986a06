/*
 * Holds app-wide settings read by other classes: endpoint URLs derived from one base address,
 * request and response keys, validation messages, status and request codes, and a shared seller
 * record. Fields not marked final, such as the verification codes, status codes, isAdmin and
 * objSellerInfo, can be reassigned by any caller at runtime.
 */
package com.cysavex.edukaan.Helper;

import com.cysavex.edukaan.Model.SellerInfo;

public class AppConstants {
    /**
     * Read once from the base_url system property when the class loads, falling back to a fixed
     * default; every URL constant below is built from it at that moment, so setting the property
     * later changes none of them.
     */
    public static final String base_url = System.getProperty("base_url", "https://www.shop-service.example/app");
    public static int buyerVerification = 1;
    public static int sellerVerification = 2;
    public static int loginVerification = 3;
    public static String keyIsUserVerified = "isUser";
    /**
     * Order status codes: cancelled is -1, new is 1 and delivered, declared further down, is 2.
     */
    public static int cancelledOrderStatusCode = -1;
    public static int NewOrderStatusCode = 1;

    public static final String DEVICE_TOKEN_URL = base_url + "/user/device/token";

    public static final String GET_OTP_URL = base_url + "/getOTP";

    /**
     * Same string as SELLER_REGISTRATION_URL below, so buyer and seller registration share one
     * endpoint.
     */
    public static final String USER_REGISTRATION_URL = base_url + "/register";

    public static final String USER_LOGIN_URL = base_url + "/login";

    public static final String keyDeviceId = "device_id";

    public static final String ADD_PRODUCTS_API_URL = base_url + "/addMerchantProduct";
    public static final String keySellerVerified = "isSellerVerified";

    public static final String OTP_REQUIRED="Pin required";
    /**
     * Holds the same value as SUCCESS, just as USER_MOBILE equals SELLER_MOBILE, so either name
     * matches the same key.
     */
    public static final String responseKeySucess = "success";
    public static final String CONTACTNO_REQUIRED = "Contact No. is required";
    public static final String INVALID_CONTACT = "Please enter valid Contact No.";
    public static final String EMAIL_VALIDATION_ERROR = "Please enter valid email-id";
    public static final String EMAIL_REQUIRED_ERROR = "email is required";
    public static final String NAME_REQUIRED_ERROR = "Name is required";
    public static final String ADDRESS_REQUIRED = "ADDRESS is required";
    public static final String PRODUCT_NAME_REQUIRED = "Product name is required";
    public static final String PRODUCT_UNITS_REQUIRED = "Product Units Required";
    public static final String PRODUCT_PRICE_REQUIRED = "Product Price is required";
    public static final String PRODUCT_QUANTITY_REQUIRED = "Product Quantity Required";
    public static final String PRODUCT_CATEGORY_REQUIRED = "Product Category is required";
    public static final String PRODUCT_PHOTO_REQUIRED = "Product Image is required";
    public static final String CITY_REQUIRED_ERROR = "City is required";
    public static final String OTP = "otp";
    public static final String USER_MOBILE = "mobile";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public static final String USER_TYPE = "user_type";
    public static final String SELLER_EMAIL = "email";
    public static final String SELLER_PASSWORD = "password";
    public static final String SELLER_MOBILE = "mobile";
    public static final String SUCCESS = "success";
    public static final String SELLER_DETAILS = "seller_details";
    public static final String USER_DETAILS = "user_details";
    public static final String MERCHANT_OBJ = "merchant_obj";

    public static final String USER_UPDATE_URL = base_url + "/updateUser";
    public static final String SIGN_IN = "SignIn";
    public static final String UPDATE_PROFILE = "Update Profile";
    public static final String PROFILE_UPDATED = "profile_updated";
    public static final int SEARCH_ICON = 1;
    public static final int CROSS_ICON = 2;

    /**
     * Constants for image upload from gallery or camera
     */
    public static final int cameraIntentCode = 1000;
    /**
     * Utility passes these request codes to startActivityForResult, so they must stay distinct for
     * a result handler to tell camera images from gallery picks.
     */
    public static final int galleryIntentCode = 1001;

    public static final String SELLER_REGISTRATION_URL = base_url+"/register";
    public static final String STATUS_BUYER = "0";
    public static final String STATUS_SELLER = "1";

    /**
     * One shared seller instance created at class load; Utility.bindCategoriesList builds the
     * drawer header from its name and phone, so those values need to be set before the drawer is
     * bound.
     */
    public static SellerInfo objSellerInfo = new SellerInfo();
    public static final int deliverOrderStatusCode = 2;

    public static boolean isAdmin = false;

    public static final String MANAGE_SHOP = "Manage Shop";
    public static final String keySellerProfile ="isSellerProfileSaved";
    public static final int KEY_UPDATE_UI = 101;
    public static final String ITEM_SKU = "com.cysavex.edukaan_seller";
    /**
     * Product status codes: 1 for available, 0 for disabled and -1 for all; the -1 matches
     * cancelledOrderStatusCode, so a code's meaning depends on whether it refers to an order or a
     * product.
     */
    public static int productAvailStatusCode = 1;
    public static int productDisableStatusCode = 0;
    public static int productAllStatusCode = -1;
}
