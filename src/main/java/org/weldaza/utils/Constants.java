/*
 * Holds app-wide constants: preference and extra keys, server addresses, image cache sizes,
 * vibration patterns, attachment limits and an OkHttp JSON media type. Most members are
 * compile-time string or int constants that javac copies into the code that uses them.
 * EXCHANGE_FOLDER, WORKING_PERIOD, the vibration arrays and JSON are computed instead when the
 * class is initialized. The GPS_STATE key is read from default SharedPreferences by StartReceiver.
 */
package org.weldaza.utils;

import android.os.Environment;

import java.io.File;

import okhttp3.MediaType;

public class Constants {
    // only for debug
    public static final boolean DEMO_MODE = false; // false - to regular work

    public static final String RACE_CLASS_INFO = "raceClassInfo";
    public static final String TEAM_STANDINGS = "teamStandings";

    // time zone
    public static final String TIME_ZONE = "timeZone";

    // preference
    public static final String LAP = "lap";
    public static final String DIVIDER = "divider";
    public static final String EXCHANGE_STATE = "ExchangeState";
    /**
     * StartReceiver reads this key with a default of false, so if it was never written, nothing is
     * restarted at boot.
     */
    public static final String GPS_STATE = "GPSState";
    public static final String FIRST_TIME_LAUNCH = "firstTimeProgramLaunch";
    /** "host:port" that every server and device address the code names goes to (ServerAddress); unset, none moves. */
    public static final String SERVER_ADDRESS = "serverAddress";

    // cursor transfer
    public static final String CHECKPOINTS = "checkpoints";
    public static final String CREW = "crew";

    // general action constants
    public static final String ADD_NEW = "addNew";
    public static final String ACTION = "action";

    // error
    public static final String NOT_FOUND = "not found";

    // Exchange parameters
    public static final int DEFAULT_EXCHANGE_INTERVAL = 5;

    // files and dates
    public static final String DATE = "date";
    /**
     * This is resolved through Android's Environment during class initialization. Reading any
     * non-inlined member of Constants therefore triggers this call first.
     */
    public static final File EXCHANGE_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    public static final String TMP_FOLDER = "/tmp";

    // FILE SERVER
    public static final String FILE_SERVER = "http://race-server.example:6571/files/";
    public static final String FILE_SERVER_SAVE = "/hash/";
    public static final String FILE_SERVER_READ = "/uid/";

    // NODE SERVER
    public static final String NODE_SERVER_COM = "http://race-portal.example";
    public static final String NODE_SERVER_RU = "https://race-server.example";

    // Picasso PARAMETERS
    public static final int PICASSO_MEMORY_CACHE_SIZE = 1024 * 1024 * 10;
    /**
     * 1024 × 1024 × 50 = 52,428,800 bytes; the L suffixes make the multiplication run in long.
     */
    public static final long PICASSO_DISK_CACHE_SIZE = 1024L * 1024L * 50L;

    // SOCKET.IO NODE SERVERS
    public static final String TRACKERS_MANAGEMENT = "https://managetracker.race-server.example";
    public static final String TRACKERS_SOCKET_IO = "https://tracker.race-server.example";
    public static final String USE_TRACKERS = "useTrackers";

    // CUID
    public static final String C_UID = "cUID";
    public static final String CL_UID = "clUID";
    public static final String T_UID = "tUID";
    public static final String RUID = "rUID";
    public static final String M_VOL = "RACE";
    public static final String M_UCI = "RACE";
    /**
     * The port is kept as a String, so callers concatenate it rather than passing it as a number.
     */
    public static final String M_PORT = "6570";
    public static final String M_SERVER = "race-server.example";

    // Working period
    public static final long WORKING_PERIOD = Long.parseLong("1704049400000");


    // Media file constants
    public static final String MEDIA_CLASS = "MEDIA";
    public static final String ORG_CLASS = "ORG";
    public static final String ATTACHMENT_TYPE = "attachmentType";

    public static final String ROLE = "role";
    public static final String REGISTRATION = "registration";


    /**
     * final fixes only the array reference; any caller can still change the elements, and the
     * change is seen everywhere else.
     */
    public static final long[] vibErr = {0, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    public static final long[] vibKey = {0, 25};
    public static final long[] vibOK = {0, 150};

    public static final String KEY_LAST_INDEX = "keyLastIndex";
    public static final String ACTIVE_RACE = "activeRace";
    public static final String CLASS_PROFILE = "classProfile";
    public static final String MARSHAL_NUMBER = "marshalNumber";
    public static final String READ_ONLY = "readOnly";
    public static final String USER_PHONE = "userPhone";
    public static final String USER_UID = "userUID";
    public static final String NFC_SUPPORT = "nfcSupport";
    public static final String USERNAME = "userName";

    // attachment limits
    public static final int MAX_FILES_COMPETITOR = 5;
    public static final int MAX_LINKS_COMPETITOR = 5;
    public static final int MAX_IMAGES_COMPETITOR = 5;
    public static final int MAX_FILES_RACE = 5;
    public static final int MAX_IMAGES_RACE = 10;
    public static final int MAX_LINKS_RACE = 5;

    public static final int MAX_IMAGE_WIDTH = 2048;
    public static final int MAX_IMAGE_HEIGHT = 2048;

    /**
     * Parsed once at class initialization; it carries the UTF-8 charset parameter along with the
     * JSON type.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
