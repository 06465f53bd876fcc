/*
 * Holds app-wide configuration values: remote text-file locations for version checks and content,
 * billing endpoints, feature flags, and the price strings shown for each subscription period. The
 * four location strings at the top and CLIENT_EMAIL are non-final statics, so any code can
 * reassign them at runtime, while everything from the flags down is a compile-time constant.
 * GetStringList builds every download address by appending a relative path to BASE_URL.
 */
package com.valsavel.streamgenie.utils;

public class Constants {

    public static String VERSION_CODE = "http://updates.example/genie/VersionCode.txt";
    public static String VERSION_LOCATION = "http://updates.example/genie/VersionLocation.txt";
    public static String BASE_FOLDER = "genie";
    /**
     * Joined to relative paths by plain string concatenation in GetStringList, so this value must
     * keep its trailing slash or every derived address breaks.
     */
    public static String BASE_URL = "http://updates.example/genie/V5/";

    public static String CLIENT_EMAIL = "client@mail.example";

    public static final boolean IS_REQUIRED_EMAIL_VERIFY = true;
    public static final boolean IS_REQUIRED_INTRO_VIDEO = false;

    public static final int TRIAL_LENGTH = 0;

    public static final String PAYPAL_CONFIG_CLIENT_ID = "";
    public static final String PAYMENT_MODE = "stripe";
    public static final String ACCESS_CHARGE_URL = "";
    public static final String IPTV_CHARGE_URL = "http://billing.example/DeviceID/DeviceIDStreamgenieV5/chargeIPTV.php";
    public static final String DEVICE_FOLDER_URL = "http://billing.example/DeviceID/DeviceIDStreamgenieV5/";
    public static final String VPN_CHARGE_URL = "http://billing.example/DeviceID/DeviceIDStreamgenieV5/";
    public static final String IPTV_PRICE_CURRENCY = "USD";

    /**
     * Each period is described by three strings: the display text, the bare decimal amount, and an
     * "Only:" label. Nothing derives one from another, so all three must be edited together when a
     * price changes.
     */
    public static final String IPTV_PRICE_2_TXT = "$0.00";
    public static final String IPTV_PRICE_2 = "0.00";
    public static final String IPTV_PRICE_2_LABEL = "Only: $0.00";
    public static final String IPTV_PRICE_30_TXT = "$19.99";
    public static final String IPTV_PRICE_30 = "19.99";
    public static final String IPTV_PRICE_30_LABEL = "Only: $19.99";
    public static final String IPTV_PRICE_90_TXT = "$00.00";
    public static final String IPTV_PRICE_90 = "00.00";
    public static final String IPTV_PRICE_90_LABEL = "Only: $00.00";
    public static final String IPTV_PRICE_180_TXT = "$00.00";
    public static final String IPTV_PRICE_180 = "00.00";
    public static final String IPTV_PRICE_180_LABEL = "Only: $00.00";
    public static final String IPTV_PRICE_365_TXT = "$150.00";
    public static final String IPTV_PRICE_365 = "150.00";
    public static final String IPTV_PRICE_365_LABEL = "Only: $150.00";
    public static final String VPN_PRICE_LABEL = "Only: $2.99/month";
    /**
     * Unlike the dollar amounts, this label uses the escaped pound sign.
     */
    public static final String ACCESS_PRICE = "Only: \u00a30.00/month";

    public static final String PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
    public static final String VPN_STRIPE_PUBLISHABLE_KEY = "";

}
