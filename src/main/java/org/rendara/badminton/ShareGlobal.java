/*
 * Shared constants and mutable statics: preference keys, select.* keys for venue and field data,
 * the default city, the screen size filled by ShareApp and fixed storage paths. Loading the class
 * creates the storage directories.
 */
package org.rendara.badminton;

import java.io.File;

public class ShareGlobal {
    public static final int PAGE_SIZE = 15;


    public static final String PRE_FIRST = "pre.app.first";
    public static final String PRE_FIRST_SPLASH = "pre.app.first.splash";
    public static final String PRE_LOCATION_CITY = "pre.app.location_city_name";
    public static final String PRE_CURRENT_CITY = "pre.app.current_city_name";
    public static final String PRE_CURRENT_CITY_CODE = "pre.app.location_city_code";
    public static final String PRE_LOCATION_CITY_CODE = "pre.app.location_city_id";

    public static final String PRE_LOCATION_LAT = "pre.app.location.lat";
    public static final String PRE_LOCATION_LNG = "pre.app.location.lng";


    public static final String PRE_SELECTED_CITY_CODE = "pre.app.selected_city_code";

    public static final String PRE_CITY_LIST = "pre.app.city.list";

    public static final String DEFAULT_CITY_NAME = "惠州";
    /**
     * Fallback for PRE_SELECTED_CITY_CODE in ShareApp; it has the same six-digit shape ending in
     * 00 that the location callback derives.
     */
    public static final String DEFAULT_CITY_CODE = "441300";




    public static final String KEY_SELECT_VENUE_ID = "select.venue.id";
    public static final String KEY_SELECT_VENUE_NAME = "select.venue.name";
    public static final String KEY_SELECT_VENUE_PHONE = "select.venue.phone";
    public static final String KEY_SELECT_VENUE_ADDR = "select.venue.addr";
    public static final String KEY_SELECT_VENUE_TYPE = "select.venue.type";
    public static final String KEY_SELECT_VENUE_LAT = "select.venue.lat";
    public static final String KEY_SELECT_VENUE_LNG = "select.venue.lng";

    public static final String KEY_SELECT_FIELD_NAME = "select.field.name";
    public static final String KEY_SELECT_FIELD_ID = "select.field.id";

    public static final String KEY_HAS_NOTICE = "notice_has_new";
    public static final String KEY_HAS_MESSAGE = "message_has";
    public static final String KEY_HAS_MEGAGAME = "has_new_megagame";

    /**
     * Filled by ShareApp.initSize with the shorter side as width; zero until that runs.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The other paths are concatenated from APP_DIR when the class loads, so changing APP_DIR
     * later does not change them.
     */
    public static String APP_DIR = "/sdcard/.share";
    public static String LOG_DIR = APP_DIR + "/log";
    public static String DATA_CACHE_DIR = APP_DIR + "/cache";

    public static String PHOTO_PATH = APP_DIR + "/images";

    public static String CITY_JSON = DATA_CACHE_DIR + "/city.json";
    public static String ALL_CITY_JSON = DATA_CACHE_DIR + "/all_city.json";


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    static {
        // Runs once on class load; mkdirs creates missing parents and returns false instead of
        // throwing when a directory exists or cannot be made, so the catch only sees thrown
        // exceptions such as SecurityException.
        try {
            new File(APP_DIR).mkdirs();
            new File(LOG_DIR).mkdirs();
            new File(DATA_CACHE_DIR).mkdirs();
            new File(PHOTO_PATH).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
