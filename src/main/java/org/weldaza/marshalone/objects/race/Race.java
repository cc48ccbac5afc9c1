/*
 * Models one race and moves it between memory and the local SQL database through a shared helper.
 * A race is built by one createNew overload, filled from a query row by fillRaceData, and written
 * back by saveToDB. fillRaceData also loads the race's classes and marshals and runs extra queries
 * for the derived fields. Static finders return races, registrations, result orderings and marks
 * for a race id, each building its own SQL. Writes and deletions run locally, then queue the same
 * SQL for exchange. Most write and mark-reading methods close the database in a finally block,
 * even when a step throws.
 */
package org.weldaza.marshalone.objects.race;

import android.content.Context;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.objects.data_objects.RaceListElement;
import org.weldaza.marshalone.objects.enums.RaceState;
import org.weldaza.marshalone.objects.misc.Attachment;
import org.weldaza.marshalone.objects.misc.GpsPoint;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Mark;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

/**
 * In-memory race record with public fields. Values from the Race table sit beside fields derived
 * by extra queries, which saveToDB does not write back.
 */
public class Race {

    //DB fields

    public String rUID;
    /**
     * Stored and compared as the raw text of the Date column. getRacesList matches it exactly and
     * orders by it.
     */
    public String date;
    public String name;
    public String city;
    /**
     * Whole-hour offset from UTC. createNew fills it from the device's raw offset, and saveToDB
     * writes it as a bare number rather than a quoted literal.
     */
    public Integer timezone;
    public String timezoneId;
    public boolean privateRace;
    /**
     * This field and the rule fields below it are not separate columns: saveToDB packs them into
     * one '$'-separated RaceRules string, and fillRaceData splits that string back by position.
     */
    public int partialLapCountMethod;
    public int totalsCountBy;
    public int showOnlyConfirmed;
    public boolean useNfc;
    public boolean useRfid;
    public boolean useTrackers;
    public boolean useCurrentLoop;
    public boolean hasTeamStandings;

    public String description;
    public String applicationText;
    public GpsPoint location;
    public Attachment logo;
    public Attachment titlePicture;
    public float rating;
    public String sportType;
    public String infoFieldName;

    /**
     * Stored as its enum ordinal plus one. fillRaceData maps a stored value outside the enum's
     * range back to REGISTRATION_OPENED.
     */
    public RaceState raceState;
    /**
     * Derived on load from the team of the main organizer's competitor record, and never saved. It
     * stays empty when no such registration or team exists.
     */
    public String organizerTeamName;
    public int competitorsCount;


    //Additional fields

    public ArrayList<ClassR> classRs = new ArrayList<>();
    /**
     * Filled by fillRaceData, and by copy with lists rebuilt for the new race id. saveToDB does
     * not persist either list.
     */
    public ArrayList<Marshal> marshals = new ArrayList<>();

    /**
     * Used for every database call, preference read and localized string lookup in the instance
     * methods.
     */
    private final Context context;

    /**
     * Leaves every field except rUID unset: null, 0 or false. Callers normally go through
     * createNew to get defaults. getFromDB returns such a bare object when no row matches.
     */
    private Race(Context context) {
        this.context = context;
        rUID = "";
    }

    /**
     * Turns any value into a quoted SQL literal with embedded single quotes doubled.
     * String.valueOf turns a null into the text "null", so it is stored as that four-letter string
     * rather than SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Sets every field to a default so later code can read them without null checks. rUID must not
     * be null, since equalsIgnoreCase is called on it. Passing an empty id generates a fresh
     * random UUID.
     */
    public static Race createNew(Context context, String rUID, String Date) {

        Race race = new Race(context);

        if (!rUID.equalsIgnoreCase("")) {
            race.rUID = rUID;
        } else {
            race.rUID = UUID.randomUUID().toString();
        }
        race.date = Date;
        race.name = "";
        race.city = "";
        // Integer division of the raw offset in milliseconds truncates toward zero. For example,
        // +5:30 is 19800000 ms, giving 19800000/1000/60/60 = 5. A -3:30 zone gives -3. Daylight
        // saving is not included, since getRawOffset excludes it.
        race.timezone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
        race.timezoneId = TimeZone.getDefault().getID();
        race.privateRace = false;
        race.partialLapCountMethod = 0;
        race.totalsCountBy = 0;
        race.showOnlyConfirmed = 0;
        race.useNfc = false;
        race.useRfid = false;
        race.useTrackers = false;
        race.useCurrentLoop = false;
        race.hasTeamStandings = false;
        race.description = "";
        race.applicationText = "";
        race.location = new GpsPoint(0, 0, "");
        race.logo = new Attachment(Attachment.AttachmentTypes.IMAGE);
        race.titlePicture = new Attachment(Attachment.AttachmentTypes.IMAGE);
        race.rating = 0.0f;
        race.sportType = "";
        race.infoFieldName = "";

        race.raceState = RaceState.REGISTRATION_OPENED;
        race.organizerTeamName = "";
        race.competitorsCount = 0;

        return race;
    }

    /**
     * Always generates a new random id, so the id branch of the main factory never sees an empty
     * string from this path.
     */
    public static Race createNew(Context context, String Date) {
        return createNew(context, UUID.randomUUID().toString(), Date);
    }

    /**
     * Uses a fresh id and the date from Service.getDay() for a brand-new race.
     */
    public static Race createNew(Context context) {
        return createNew(context,
                UUID.randomUUID().toString(),
                Service.getDay());
    }

    /**
     * Builds a new race with its own fresh id and the current day's date. The source's id and date
     * are not carried over. Everything else is copied from the source, and the name gets a
     * localized suffix.
     */
    public Race copy() {

        Race race = Race.createNew(this.context);

        // For example, a race named "Spring Cup" becomes "Spring Cup (" plus the localized s_acopy
        // text plus ")".
        race.name = this.name + " (" + context.getString(R.string.s_acopy) + ")";
        race.city = this.city;
        race.timezone = this.timezone;
        race.timezoneId = this.timezoneId;
        race.privateRace = this.privateRace;
        race.partialLapCountMethod = this.partialLapCountMethod;
        race.totalsCountBy = this.totalsCountBy;
        race.showOnlyConfirmed = this.showOnlyConfirmed;
        race.useNfc = this.useNfc;
        race.useRfid = this.useRfid;
        race.useTrackers = this.useTrackers;
        race.useCurrentLoop = this.useCurrentLoop;
        race.hasTeamStandings = this.hasTeamStandings;
        race.description = this.description;
        race.applicationText = this.applicationText;
        race.location = this.location.clone();
        race.logo = this.logo.clone();
        race.titlePicture = this.titlePicture.clone();
        race.sportType = this.sportType;
        race.infoFieldName = this.infoFieldName;
        race.rating = this.rating;

        // The class and marshal lists are rebuilt with the new race id so they point at the copy,
        // not the source race. Nothing is written to the database here.
        race.classRs = ClassR.copyClassesList(race.rUID, this.classRs);
        race.marshals = Marshal.copyMarshalsList(race.rUID, this.marshals);

        race.raceState = this.raceState;
        race.organizerTeamName = this.organizerTeamName;
        race.competitorsCount = this.competitorsCount;

        return race;
    }

    /**
     * Returns null for an empty id. For an unknown id it returns a bare Race whose rUID is "" and
     * whose other fields are unset, not null. Callers must tell these two results apart.
     */
    public static Race getFromDB(Context context, String rUID) throws Exception {

        if (rUID.equalsIgnoreCase("")) {
            return null;
        }

        Race race;

        race = new Race(context);

        String SQLquery = "SELECT * FROM Race WHERE rUID =  '" + rUID + "';";
        DataCursor c = Service.querySQL(context, SQLquery);

        // Only the first matching row is read. fillRaceData then replaces the placeholder object
        // built above.
        if (c.moveToFirst()) {

            race = fillRaceData(context, c);

        }

        return race;
    }

    /**
     * Reads the cursor's current row by column name and does not move the cursor, so callers can
     * loop over multi-row results. Fields not read here, such as rating, keep the createNew
     * defaults. Each call runs several more queries: classes, marshals, the registration count and
     * the organizer lookup.
     */
    private static Race fillRaceData(Context context, DataCursor c) throws Exception {

        // Passes the stored id through, so createNew only generates a UUID if the stored rUID is
        // empty.
        Race race = Race.createNew(context,
                c.getString("rUID"),
                c.getString("Date"));

        race.name = c.getString("Name");
        race.city = c.getString("City");
        race.timezone = c.getInt("Timezone");
        race.timezoneId = c.getString("TimezoneID");
        race.privateRace = c.getBoolean("PrivateRace");
        race.description = c.getString("Description");
        race.applicationText = c.getString("ApplicationText");
        race.location = Service.getLocation(c.getString("Location"));
        race.logo = Attachment.Companion.parseFromString(Attachment.AttachmentTypes.IMAGE,
                c.getString("Logo"));
        race.titlePicture = Attachment.Companion.parseFromString(
                Attachment.AttachmentTypes.IMAGE, c.getString("TitlePicture"));
        race.sportType = c.getString("SportType");
        race.infoFieldName = c.getString("RaceInfoFieldName");

        // Rules are stored as a '$'-separated list; the fourth entry is not read here
        String[] raceRules = c.getString("RaceRules").split("\\$");
        // An empty RaceRules value splits into one empty element, and the emptiness check on the
        // first element keeps parseInt from failing on it. For example, "2$1$0$0$1$0$0$0$1" gives
        // partialLapCountMethod 2, totalsCountBy 1, showOnlyConfirmed 0, useNfc true and
        // hasTeamStandings true.
        if (raceRules.length > 0) {
            if (!raceRules[0].equalsIgnoreCase("")) {
                race.partialLapCountMethod = Integer.parseInt(raceRules[0]);
            }
        }
        if (raceRules.length > 1) {
            // Unlike the first element, the numeric elements from here on are not checked for
            // emptiness. A blank or non-numeric element throws NumberFormatException out of this
            // method. A shorter string simply leaves the remaining fields at their defaults.
            race.totalsCountBy = Integer.parseInt(raceRules[1]);
        }
        if (raceRules.length > 2) {
            race.showOnlyConfirmed = Integer.parseInt(raceRules[2]);
        }
        if (raceRules.length > 4) {
            race.useNfc = raceRules[4].equals("1");
        }
        if (raceRules.length > 5) {
            race.useRfid = raceRules[5].equals("1");
        }
        if (raceRules.length > 6) {
            race.useTrackers = raceRules[6].equals("1");
        }
        if (raceRules.length > 7) {
            race.useCurrentLoop = raceRules[7].equals("1");
        }
        if (raceRules.length > 8) {
            race.hasTeamStandings = raceRules[8].equals("1");
        }

        race.classRs = ClassR.getClassesList(context, race.rUID);
        race.marshals = Marshal.getMarshalsList(context, race.rUID);

        // The stored value is 1-based to match saveToDB. A stored 0 or a value past the last
        // constant gives an out-of-range index. The catch then keeps the REGISTRATION_OPENED
        // default.
        RaceState raceState = RaceState.REGISTRATION_OPENED;
        try {
            raceState = RaceState.values()[c.getInt("RaceState") - 1];
        } catch (Exception ex) {

        }
        race.raceState = raceState;

        // Counts every registration of the race except the ORG class. The paged getRacesList
        // counts differently: it also excludes MEDIA and adds crew members.
        DataCursor c1 = Service.querySQL(context, "SELECT COUNT(*) FROM Registration WHERE rUID =  '"
                + race.rUID + "' AND clUID != 'ORG';");
        if (c1.moveToFirst()) {
            race.competitorsCount = c1.getInt(0);
        }

        race.organizerTeamName = "";
        // Finds at most one ORG registration whose RegistrationInfo matches the localized
        // main-organizer text under SQL LIKE. That competitor's team becomes organizerTeamName.
        DataCursor c2 = Service.querySQL(context, "SELECT cUID FROM Registration WHERE rUID =  '"
                + race.rUID + "' AND clUID = 'ORG' AND RegistrationInfo LIKE '"
                + context.getString(R.string.main_organizer) + "' LIMIT 1;");
        if (c2.moveToFirst()) {
            if (!c2.getString("cUID").isEmpty()) {
                Competitor organizerMain = Competitor.getFromDB(context,
                        c2.getString("cUID"));
                if (organizerMain != null) {
                    if (organizerMain.team != null) {
                        race.organizerTeamName = organizerMain.team;
                    }
                }
            }
        }

        return race;
    }

    /**
     * Returns one event per Timetable row for the race, in the order the query yields them, since
     * there is no ORDER BY. An unknown race gives an empty list.
     */
    public static ArrayList<TimetableEvent> getTimetable(Context context, String rUID) throws Exception {

        ArrayList<TimetableEvent> timetable = new ArrayList<>();

        String SQLquery;
        SQLquery = "SELECT * FROM Timetable WHERE rUID =  '"
                + rUID + "';";
        DataCursor c = Service.querySQL(context, SQLquery);

        if (c.moveToFirst()) {
            do {
                timetable.add(new TimetableEvent(
                        c.getLong("StartTime"),
                        c.getLong("FinishTime"),
                        c.getString("ActionName"),
                        c.getString("Description"),
                        c.getBoolean("OnlyForOrganizer"))
                );
            } while (c.moveToNext());
        }

        return timetable;
    }

    /**
     * Writes the whole race as one row, replacing any existing row with the same key. It then
     * queues the write for exchange in two forms. classRs, marshals and the derived fields are not
     * written.
     */
    public void saveToDB() throws Exception {

        int privateRace = 0;

        int useNFC;

        int useRfid;

        int useTrackers;

        int useCurrentLoop;

        int hasTeamStandings;

        try {

            if (this.privateRace) {
                privateRace = 1;
            }

            useNFC = 0;

            if (this.useNfc) {
                useNFC = 1;
            }

            useRfid = 0;

            if (this.useRfid) {
                useRfid = 1;
            }


            useTrackers = 0;

            if (this.useTrackers) {
                useTrackers = 1;
            }

            useCurrentLoop = 0;

            if (this.useCurrentLoop) {
                useCurrentLoop = 1;
            }

            hasTeamStandings = 0;

            if (this.hasTeamStandings) {
                hasTeamStandings = 1;
            }

            // The fourth rule (over 24 hours) is always stored as 0
            String raceRules = partialLapCountMethod + "$" +
                    totalsCountBy + "$" +
                    showOnlyConfirmed + "$" +
                    "0" + "$" +
                    useNFC + "$" +
                    useRfid + "$" +
                    useTrackers + "$" +
                    useCurrentLoop + "$" +
                    hasTeamStandings;

            // Values are positional, so their order must match the Race table's column order. The
            // order is: rUID, date, name, city, timezone, timezoneId, privateRace, raceRules,
            // description, location, logo, titlePicture, sportType, infoFieldName,
            // applicationText, raceState. Text goes through sqlLiteral. The numbers are inserted
            // bare.
            String SQLquery = "INSERT OR REPLACE INTO Race VALUES ("
                    + sqlLiteral(rUID) + ","
                    + sqlLiteral(date) + ","
                    + sqlLiteral(name) + ","
                    + sqlLiteral(city) + ","
                    + timezone + ","
                    + sqlLiteral(timezoneId) + ","
                    + privateRace + ","
                    + sqlLiteral(raceRules) + ","
                    + sqlLiteral(description) + ","
                    + sqlLiteral(location.toString()) + ","
                    + sqlLiteral(logo.toString()) + ","
                    + sqlLiteral(titlePicture.toString()) + ","
                    + sqlLiteral(sportType) + ","
                    + sqlLiteral(infoFieldName) + ","
                    + sqlLiteral(applicationText) + ","
                    + (raceState.ordinal() + 1) + ");";

            // The local write comes first. If it throws, nothing is queued for exchange, and the
            // finally block still closes the database.
            Service.executeSQL(context, SQLquery);

            // The same SQL text is queued verbatim, then a second, '|'-joined record is queued
            // under the putRace^MARSHONE tag.
            ExchangeService.addExchange(context, SQLquery);

            // The record carries the first fifteen columns in the INSERT's order but leaves out
            // raceState. Values are unquoted here, and the booleans are written as the same 0 or 1
            // used in the SQL.
            ExchangeService.addExchange(context, rUID + "|"
                    + date + "|"
                    + name + "|"
                    + city + "|"
                    + timezone + "|"
                    + timezoneId + "|"
                    + privateRace + "|"
                    + raceRules + "|"
                    + description + "|"
                    + location.toString() + "|"
                    + logo.toString() + "|"
                    + titlePicture.toString() + "|"
                    + sportType + "|"
                    + infoFieldName + "|"
                    + applicationText, "putRace^MARSHONE");

        } finally {
            Service.closeDB(context);
        }
    }

    /**
     * Writes each event as its own replace-insert and queues both the SQL and a '|'-joined
     * putTimetable^MARSHONE record. The database is closed once, after the loop or on the first
     * failure. Events after a failing one are not written.
     */
    private void saveTimetableToDB(Context context, String rUID, ArrayList<TimetableEvent> timetable)
            throws Exception {

        try {
            // An empty timetable runs no statements, but the finally block still closes the
            // database.
            for (int i = 0; i < timetable.size(); i++) {

                int onlyForOrganizer = 0;
                if (timetable.get(i).getOnlyForOrganizer()) {
                    onlyForOrganizer = 1;
                }

                String SQLquery = "INSERT OR REPLACE INTO Timetable VALUES ("
                        + sqlLiteral(rUID) + ","
                        + timetable.get(i).getStartTime() + ","
                        + timetable.get(i).getFinishTime() + ","
                        + sqlLiteral(timetable.get(i).getAction()) + ","
                        + sqlLiteral(timetable.get(i).getActionDescription()) + ","
                        + onlyForOrganizer + ");";

                Service.executeSQL(context, SQLquery);

                ExchangeService.addExchange(context, SQLquery);

                ExchangeService.addExchange(context, rUID + "|"
                        + timetable.get(i).getStartTime() + "|"
                        + timetable.get(i).getFinishTime() + "|"
                        + timetable.get(i).getAction() + "|"
                        + timetable.get(i).getActionDescription() + "|"
                        + onlyForOrganizer, "putTimetable^MARSHONE");
            }

        } finally {
            Service.closeDB(context);
        }
    }

    /**
     * Deletes the race row, then every row keyed by this rUID in Classes, Marshals, Registration,
     * Marks and RaceTeams, in that order. Exchange records are queued only when the marshalNumber
     * preference is 0 or unset. On other devices the deletions stay local.
     */
    public void deleteFromDB() throws Exception {

        try {

            String SQLquery;

            SQLquery = "DELETE FROM Race WHERE rUID = '"
                    + rUID + "';";
            Service.executeSQL(context, SQLquery);
            // The delRace^MARSHONE record is queued only after the Race row's own delete. The
            // later table deletes queue just their SQL text.
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
                ExchangeService.addExchange(context, rUID, "delRace^MARSHONE");
            }

            SQLquery = "DELETE FROM Classes WHERE rUID = '"
                    + rUID + "';";
            Service.executeSQL(context, SQLquery);
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("marshalNumber",0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
            }

            SQLquery = "DELETE FROM Marshals WHERE rUID = '"
                    + rUID + "';";
            Service.executeSQL(context, SQLquery);
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
            }

            SQLquery = "DELETE FROM Registration WHERE rUID = '"
                    + rUID + "';";
            Service.executeSQL(context, SQLquery);
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
            }

            SQLquery = "DELETE FROM Marks WHERE rUID = '"
                    + rUID + "';";
            Service.executeSQL(context, SQLquery);
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
            }

            SQLquery = "DELETE FROM RaceTeams WHERE rUID = '"
                    + rUID + "';";
            Service.executeSQL(context, SQLquery);
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
            }

        } finally {
            Service.closeDB(context);
        }
    }

    /**
     * Deletes every mark of the race and, unlike deleteFromDB, always queues both the SQL and a
     * delAllMarks^MARSHONE record, whatever the marshalNumber preference is.
     */
    public static void deleteAllMarksFromDB(Context context, String rUID) throws Exception {

        try {
            String SQLquery;

            SQLquery = "DELETE FROM Marks WHERE rUID = '"
                    + rUID + "';";
            Service.executeSQL(context, SQLquery);
            ExchangeService.addExchange(context, SQLquery);
            ExchangeService.addExchange(context, rUID, "delAllMarks^MARSHONE");

        } finally {
            Service.closeDB(context);
        }
    }

    /**
     * An empty date lists all races, newest first, then by city and name. Otherwise only races
     * stored with exactly that date are listed. Each row is fully loaded through fillRaceData, so
     * a long list costs several queries per race.
     */
    public static ArrayList<Race> getRacesList(Context context, String Date) throws Exception {

        ArrayList<Race> races = new ArrayList<>();
        DataCursor c;

        if (Date.equals("")) {
            c = Service.querySQL(context, "SELECT * FROM Race ORDER BY Date DESC, City, Name;");
        } else {
            c = Service.querySQL(context, "SELECT * FROM Race WHERE Date = '"
                    + Date + "' ORDER BY City, Name;");
        }

        if (c.moveToFirst()) {
            do {

                Race race = fillRaceData(context, c);

                // A private race is kept only when Service.checkRights approves it for this race
                // id. Public races are always kept.
                if (race.privateRace) {
                    if (Service.checkRights(context, race.rUID)) {
                        races.add(race);
                    }
                } else {
                    races.add(race);
                }
            } while (c.moveToNext());
        }

        return races;
    }

    /**
     * Uses the fields already in memory, including the derived organizer team and competitor
     * count, without querying again.
     */
    public RaceListElement convertToRaceListElement() {
        return new RaceListElement(
                rUID,
                date,
                name,
                city,
                privateRace,
                logo,
                titlePicture,
                rating,
                sportType,
                organizerTeamName,
                competitorsCount
        );
    }

    /**
     * Pages through races newest first, with Name DESC breaking ties, skipping fromIndex rows and
     * reading at most portion rows. Rights filtering happens after paging, so a page can be
     * shorter than portion. For example, portion 20 with 3 private races the user cannot see
     * returns 17.
     */
    public static ArrayList<RaceListElement> getRacesList(Context context, int fromIndex, int portion) throws Exception {

        ArrayList<RaceListElement> races = new ArrayList<>();
        String SQLquery;
        DataCursor c;

        // fromIndex and portion go in as plain integers. A portion of 0 yields an empty page.
        SQLquery = "SELECT * FROM Race ORDER BY Date DESC, Name DESC LIMIT " + portion +
                " OFFSET " + fromIndex +
                ";";

        c = Service.querySQL(context, SQLquery);

        if (c.moveToFirst()) {
            do {

                String organizerTeamName;
                int competitorsCount = 0;

                // Registrations outside the ORG and MEDIA classes give the base count.
                DataCursor c1 = Service.querySQL(context, "SELECT COUNT(*) FROM Registration WHERE rUID =  '"
                        + c.getString("rUID") + "' AND clUID != 'ORG' AND clUID != 'MEDIA';");
                if (c1.moveToFirst()) {
                    competitorsCount = c1.getInt(0);
                }

                // Adds one for each crew row that joins to such a registration by race and
                // competitor id. With 10 eligible registrations and 4 crew rows, for example,
                // competitorsCount is 14.
                DataCursor c3 = Service.querySQL(context, "SELECT COUNT(*) FROM Crew, Registration WHERE Crew.rUID =  '"
                        + c.getString("rUID") + "' AND Crew.rUID = Registration.rUID AND Crew.cUID = Registration.cUID AND Registration.clUID != 'ORG' AND Registration.clUID != 'MEDIA';");
                if (c3.moveToFirst()) {
                    competitorsCount += c3.getInt(0);
                }

                organizerTeamName = "";
                DataCursor c2 = Service.querySQL(context, "SELECT cUID FROM Registration WHERE rUID =  '"
                        + c.getString("rUID") + "' AND clUID = 'ORG' AND RegistrationInfo LIKE '"
                        + context.getString(R.string.main_organizer) + "' LIMIT 1;");
                if (c2.moveToFirst()) {
                    if (!c2.getString("cUID").isEmpty()) {
                        Competitor organizerMain = Competitor.getFromDB(context,
                                c2.getString("cUID"));
                        if (organizerMain != null) {
                            if (organizerMain.team != null) {
                                organizerTeamName = organizerMain.team;
                            }
                        }
                    }
                }

                // Rating is fixed at 0.0f here, since this path reads columns straight from the
                // cursor instead of through fillRaceData.
                RaceListElement race = new RaceListElement(
                        c.getString("rUID"),
                        c.getString("Date"),
                        c.getString("Name"),
                        c.getString("City"),
                        c.getBoolean("PrivateRace"),
                        Attachment.Companion.parseFromString(Attachment.AttachmentTypes.IMAGE,
                                c.getString("Logo")),
                        Attachment.Companion.parseFromString(Attachment.AttachmentTypes.IMAGE,
                                c.getString("TitlePicture")),
                        0.0f,
                        c.getString("SportType"),
                        organizerTeamName,
                        competitorsCount
                );

                if (race.getPrivateRace()) {
                    if (Service.checkRights(context, race.getRUID())) {
                        races.add(race);
                    }
                } else {
                    races.add(race);
                }
            } while (c.moveToNext());
        }

        return races;
    }

    /**
     * Lists the races in which the given competitor is registered in the ORG class, newest first,
     * then by city and name.
     */
    public static ArrayList<Race> getRacesListByOrg(Context context, String cUID) throws Exception {

        ArrayList<Race> races = new ArrayList<>();
        String SQLquery;
        DataCursor c;

        // Because of the LEFT JOIN, an ORG registration whose race row no longer exists still
        // produces a result row, with every Race column null.
        SQLquery = "SELECT Race.* FROM Registration LEFT JOIN Race ON Registration.rUID = Race.rUID"
                + " WHERE Registration.cUID = '" + cUID + "' AND Registration.clUID = 'ORG' ORDER BY Date DESC, City, Name;";

        c = Service.querySQL(context, SQLquery);

        if (c.moveToFirst()) {
            do {

                // Column 0 is the first Race column, which saveToDB fills with rUID. A null here
                // marks the orphaned registrations described above, and they are skipped.
                if (c.getString(0) != null) {

                    Race race = fillRaceData(context, c);

                    races.add(race);
                }
            } while (c.moveToNext());
        }

        return races;
    }

    /**
     * Returns registrations of one race joined with competitor data, narrowed by each non-empty
     * filter. An empty rUID gives an empty list. The SQL filters are NFC, GPS tracker, number,
     * name substring and phone prefix. RFID is matched in Java after the query. Rows are turned
     * into objects by Registration.fillRegistrationData.
     */
    public static ArrayList<Registration> getRegistrationsList(Context context,
                                                               String rUID,
                                                               String clUID,
                                                               String NFC,
                                                               String cNumber,
                                                               long startTime,
                                                               int withMarksFromMarshal,
                                                               HashMap<String, Competitor> competitorsByUID,
                                                               HashMap<String, ClassR> classesByUID,
                                                               int sortBy,
                                                               boolean FilterByClasses,
                                                               String RFID,
                                                               String cName,
                                                               String GPStrackerFilter,
                                                               String PhoneFilter) throws Exception {

        ArrayList<Registration> registrations = new ArrayList<>();

        String SQLQuery;
        DataCursor c;

        if (rUID.equalsIgnoreCase("")) {
            return registrations;
        }

        String sort = "";

        // With no class id, every class of the race is joined so rows can be sorted by class name.
        // A given class id is matched directly, without the Classes table.
        if (clUID.equals("")) {

            String ClassFilter = "";

            // Filtering by classes with a null map or with no class marked showInMarksList returns
            // an empty list without querying.
            if (FilterByClasses) {
                String classes = "";

                if (classesByUID != null) {
                    for (Map.Entry<String, ClassR> mapEntry : classesByUID.entrySet()) {
                        if (mapEntry.getValue().showInMarksList) {
                            classes = classes.concat("'").concat(mapEntry.getValue().clUID).concat("',");
                        }
                    }
                }

                if (classes.equals("")) {
                    return registrations;
                }

                // The loop builds, for example, "'a','b',". substring(1, length-1) removes the
                // leading quote and the trailing comma to give "a','b'". The literal then re-adds
                // the opening quote, producing IN ('a','b').
                ClassFilter = "AND Classes.clUID IN ('"
                        .concat(classes.substring(1, classes.length() - 1))
                        .concat(") ");
            }

            SQLQuery = "SELECT * FROM Registration, Classes, Competitors WHERE Registration.rUID = '"
                    + rUID + "' AND Classes.rUID = '" + rUID +
                    "' AND Registration.clUID = Classes.clUID AND Registration.cUID = Competitors.cUID "
                    + ClassFilter;
            // Holds only the prefix. The sort column is appended after the filters below, because
            // ORDER BY has to come after every AND clause.
            sort = "ORDER BY Classes.Name, ";

        } else {

            SQLQuery = "SELECT * FROM Registration, Competitors WHERE Registration.rUID = '"
                    + rUID + "' AND Registration.clUID ='"
                    + clUID + "' AND Registration.cUID = Competitors.cUID ";
            sort = "ORDER BY ";
        }

        String sortCondition = "";

        // sortBy 0 sorts by competitor name. Any other value sorts by cNumber cast to an integer,
        // so "9" comes before "10".
        if (sortBy == 0) {
            sortCondition = sort + "Competitors.Name;";
        } else {
            sortCondition = sort + "CAST(Registration.cNumber AS INTEGER);";
        }

        // Each filter ends with a space so the next clause or the ORDER BY joins cleanly.
        if (!NFC.equals("")) {
            SQLQuery = SQLQuery + "AND Registration.NFC = " + sqlLiteral(NFC) + " ";
        }

        if (!GPStrackerFilter.equals("")) {
            SQLQuery = SQLQuery + "AND Registration.GPStracker = " + sqlLiteral(GPStrackerFilter) + " ";
        }

        if (!cNumber.equals("")) {
            SQLQuery = SQLQuery + "AND Registration.cNumber = " + sqlLiteral(cNumber) + " ";
        }

        if (!cName.equals("")) {
            SQLQuery = SQLQuery + "AND Competitors.Name LIKE " + sqlLiteral("%" + cName + "%") + " ";
        }

        if (!PhoneFilter.equals("")) {
            SQLQuery = SQLQuery + "AND Competitors.Phone LIKE "
                    + sqlLiteral(PhoneFilter + "%") + " ";
        }

        // A positive startTime keeps only competitors who were on the start or started at or after
        // it. It also replaces the chosen sort: rows are ordered by elapsed time DTFin minus
        // DTStart, then by the start times, still grouped by class name when all classes are
        // listed.
        if (startTime > 0) {
            SQLQuery = SQLQuery + "AND (Registration.DTonStart >= " + startTime +
                    " OR Registration.DTStart >= " + startTime + ") ";
            if (clUID.equals("")) {
                sortCondition =
                        "ORDER BY Classes.Name,(Registration.DTFin-Registration.DTStart),Registration.DTStart, Registration.DTonStart;";
            } else {
                sortCondition =
                        "ORDER BY (Registration.DTFin-Registration.DTStart),Registration.DTStart, Registration.DTonStart;";
            }
        }

        SQLQuery = SQLQuery + sortCondition;

        c = Service.querySQL(context, SQLQuery);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // The RFID column can hold several '@'-separated tags. A row is added for each
                    // tag equal to the filter, and rows with no matching tag are dropped.
                    if (!RFID.equals("")) {
                        String[] RFIDs = c.getString("RFID").split("@");
                        for (String rfid : RFIDs) {
                            if (rfid.equals(RFID)) {
                                registrations.add(Registration.fillRegistrationData(context,
                                        c,
                                        withMarksFromMarshal,
                                        competitorsByUID,
                                        classesByUID));
                            }
                        }

                    } else {
                        registrations.add(Registration.fillRegistrationData(context,
                                c,
                                withMarksFromMarshal,
                                competitorsByUID,
                                classesByUID));
                    }
                } while (c.moveToNext());
            }
        }

        return registrations;
    }

    /**
     * Same search without the RFID, name, GPS tracker and phone filters, which are passed as empty
     * strings.
     */
    public static ArrayList<Registration> getRegistrationsList(Context context,
                                                               String rUID,
                                                               String clUID,
                                                               String NFC,
                                                               String cNumber,
                                                               long startTime,
                                                               int withMarksFromMarshal,
                                                               HashMap<String, Competitor> competitorsByUID,
                                                               HashMap<String, ClassR> classesByUID,
                                                               int sortBy,
                                                               boolean FilterByClasses) throws Exception {
        return getRegistrationsList(context,
                rUID,
                clUID,
                NFC,
                cNumber,
                startTime,
                withMarksFromMarshal,
                competitorsByUID,
                classesByUID,
                sortBy,
                FilterByClasses, "", "", "", "");
    }

    /**
     * Sorts by competitor name and does not filter by classes.
     */
    public static ArrayList<Registration> getRegistrationsList(Context context,
                                                               String rUID,
                                                               String clUID,
                                                               String NFC,
                                                               String cNumber,
                                                               long startTime,
                                                               int withMarksFromMarshal,
                                                               HashMap<String, Competitor> competitorsByUID,
                                                               HashMap<String, ClassR> classesByUID) throws Exception {
        return getRegistrationsList(context,
                rUID,
                clUID,
                NFC,
                cNumber,
                startTime,
                withMarksFromMarshal,
                competitorsByUID,
                classesByUID,
                0,
                false);
    }

    /**
     * Lists every registration of the race in all classes, with no filters, withMarksFromMarshal
     * set to -2 and no lookup maps.
     */
    public static ArrayList<Registration> getRegistrationsList(Context context,
                                                               String rUID) throws Exception {
        return getRegistrationsList(context,
                rUID,
                "",
                "",
                "",
                0,
                -2,
                null,
                null);
    }

    /**
     * Returns registrations ordered as a result table for one marshal's marks. ORG and MEDIA
     * entries are dropped. allRegistered false keeps only rows with DTonStart above 0.
     * allRegistered true keeps every registration.
     */
    public static ArrayList<Registration> getResultsByMarshal(Context context,
                                                              String rUID,
                                                              String clUID,
                                                              int withMarksFromMarshal,
                                                              HashMap<String, Competitor> competitorsByUID,
                                                              HashMap<String, ClassR> classesByUID,
                                                              boolean FilterByClasses,
                                                              boolean allRegistered)
            throws Exception {

        ArrayList<Registration> registrations = new ArrayList<>();

        String SQLQuery;
        DataCursor c;

        if (rUID.equalsIgnoreCase("")) {
            return registrations;
        }

        // t1 is the registration subquery built below. t2.Laps is the lap count joined onto it.
        SQLQuery = "SELECT t1.*,t2.Laps FROM ";

        if (clUID.equals("")) {

            String ClassFilter = "";

            if (FilterByClasses) {
                String classes = "";

                if (classesByUID != null) {
                    for (Map.Entry<String, ClassR> mapEntry : classesByUID.entrySet()) {
                        if (mapEntry.getValue().showInMarksList) {
                            classes = classes.concat("'").concat(mapEntry.getValue().clUID).concat("',");
                        }
                    }
                }

                if (classes.equals("")) {
                    return registrations;
                }

                ClassFilter = "AND Classes.clUID IN ('"
                        .concat(classes.substring(1, classes.length() - 1))
                        .concat(") ");
            }

            SQLQuery = SQLQuery + "(SELECT * FROM Registration, Classes, Competitors WHERE Registration.rUID = '"
                    + rUID + "' AND Registration.clUID = Classes.clUID "
                    + ClassFilter
                    + "AND Registration.cUID = Competitors.cUID";

        } else {

            SQLQuery = SQLQuery + "(SELECT * FROM Registration, Competitors WHERE Registration.rUID = '"
                    + rUID + "' AND Registration.clUID ='"
                    + clUID + "' AND Registration.cUID = Competitors.cUID";
        }

        if (allRegistered) {
            SQLQuery = SQLQuery.concat(") as t1 ");
        } else {
            SQLQuery = SQLQuery.concat(" AND Registration.DTonStart>0) as t1 ");
        }

        // t2 counts, per race, competitor and class, the marks with a non-empty cNumber from this
        // marshal. Rows with no marks get a NULL Laps, which SQLite sorts last under DESC. Within
        // a class, rows order by DNF, then by more laps, then by lowest time. The time is DTFin,
        // or the latest mark when DTFin is 0, minus DTStart plus Penalty*1000. For example, start
        // 1000000, no finish, last mark 1600000 and penalty 30 give 630000.
        SQLQuery = SQLQuery +
                "LEFT JOIN " +
                "(SELECT COUNT(*) as Laps,rUID,cUID,clUID FROM Marks WHERE Marks.cNumber <> '' " +
                "AND Marks.mNumber = " + withMarksFromMarshal + " GROUP BY rUID,cUID,clUID) as t2 " +
                "ON t1.rUID = t2.rUID AND t1.cUID = t2.cUID AND t1.clUID = t2.clUID " +
                "ORDER BY t1.clUID,t1.DNF,t2.Laps DESC,(IFNULL(NULLIF(t1.DTFin,0),(SELECT MAX(Marks.DTMark) FROM Marks " +
                "WHERE Marks.rUID = t1.rUID AND Marks.clUID = t1.clUID AND Marks.cUID = t1.cUID " +
                "AND Marks.mNumber = "
                + withMarksFromMarshal +
                ")" +
                ")-t1.DTStart+t1.Penalty*1000),t1.DTStart,t1.DTonStart" + ";";

        c = Service.querySQL(context, SQLQuery);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // ORG and MEDIA classes are removed here rather than in SQL, so they still
                    // take part in the query but are never returned.
                    if (!c.getString("clUID").equals("ORG") && !c.getString("clUID").equals("MEDIA")) {
                        registrations.add(Registration.fillRegistrationData(context,
                                c,
                                withMarksFromMarshal,
                                competitorsByUID,
                                classesByUID));
                    }
                } while (c.moveToNext());
            }
        }
        return registrations;
    }

    /**
     * Defaults allRegistered to false, so only competitors with a positive DTonStart are ranked.
     */
    public static ArrayList<Registration> getResultsByMarshal(Context context,
                                                              String rUID,
                                                              String clUID,
                                                              int withMarksFromMarshal,
                                                              HashMap<String, Competitor> competitorsByUID,
                                                              HashMap<String, ClassR> classesByUID,
                                                              boolean FilterByClasses) throws Exception {
        return getResultsByMarshal(context,
                rUID,
                clUID,
                withMarksFromMarshal,
                competitorsByUID,
                classesByUID,
                FilterByClasses,
                false);
    }

    /**
     * Returns the race's marks ordered by DTMark, optionally for one class and one marshal. A
     * marshalNumber of -1 means all marshals. The database is closed in finally, including on the
     * early return for an empty class filter.
     */
    public static ArrayList<Mark> getMarks(Context context,
                                           String rUID,
                                           String clUID,
                                           int marshalNumber,
                                           HashMap<String, ClassR> classesByUID,
                                           boolean FilterByClasses) throws Exception {

        ArrayList<Mark> marks = new ArrayList<>();

        // An empty race id gives null here, while an empty class filter below gives an empty list,
        // so callers must handle both.
        if (rUID.equalsIgnoreCase("")) {
            return null;
        }

        String SQLQuery;
        DataCursor c;

        try {

            SQLQuery = "SELECT * FROM Marks WHERE Marks.rUID = '".concat(rUID).concat("'");

            if (!clUID.equals("")) {
                SQLQuery = SQLQuery.concat(" AND Marks.clUID = '").concat(clUID).concat("'");
            } else {
                // The class filter applies only when no single class id is given. It builds the
                // same IN list as getRegistrationsList from classes with showInMarksList set.
                if (FilterByClasses) {
                    String classes = "";

                    if (classesByUID != null) {
                        for (Map.Entry<String, ClassR> mapEntry : classesByUID.entrySet()) {
                            if (mapEntry.getValue().showInMarksList) {
                                classes = classes.concat("'").concat(mapEntry.getValue().clUID).concat("',");
                            }
                        }
                    }

                    if (!classes.equals("")) {

                        SQLQuery = SQLQuery.concat(" AND Marks.clUID IN ('")
                                .concat(classes.substring(1, classes.length() - 1))
                                .concat(")");

                    } else {
                        return marks;
                    }
                }
            }

            if (marshalNumber != -1) {
                SQLQuery = SQLQuery.concat(" AND Marks.mNumber = ").concat(Integer.toString(marshalNumber));
            }

            SQLQuery = SQLQuery.concat(" ORDER BY Marks.DTMark;");

            c = Service.querySQL(context, SQLQuery);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Each row is handed to Mark.getMark with its key fields and mark time.
                        // Any columns beyond these are not passed on.
                        marks.add(Mark.getMark(context, rUID, c.getString("cUID"),
                                c.getString("cNumber"), c.getString("clUID"),
                                c.getInt("mNumber"), c.getLong("DTMark")));
                    } while (c.moveToNext());
                }
            }

        } finally {
            Service.closeDB(context);
        }

        return marks;
    }

    /**
     * All classes and all marshals, with no class filter.
     */
    public static ArrayList<Mark> getMarks(Context context, String rUID) throws Exception {
        return getMarks(context, rUID, "", -1, null, false);
    }

    /**
     * Builds one Mark per non-ORG registration of the race, using its TechCheck value as the time
     * and 999 as the marshal number, ordered by TechCheck. An empty race id returns null.
     */
    public static ArrayList<Mark> getTechMarks(Context context,
                                               String rUID) throws Exception {

        ArrayList<Mark> marks = new ArrayList<>();

        if (rUID.equalsIgnoreCase("")) {
            return null;
        }

        String SQLQuery;
        DataCursor c;

        try {

            SQLQuery = "SELECT * FROM Registration WHERE Registration.rUID = '".concat(rUID).concat("' AND Registration.clUID != 'ORG' ORDER BY Registration.TechCheck;");

            c = Service.querySQL(context, SQLQuery);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        marks.add(Mark.getMark(context, rUID, c.getString("cUID"),
                                c.getString("cNumber"), c.getString("clUID"),
                                999, c.getLong("TechCheck")));
                    } while (c.moveToNext());
                }
            }

        } finally {
            Service.closeDB(context);
        }

        return marks;
    }

    /**
     * Formats as name, formatted date, city and id in parentheses. name and city must be non-null
     * because they go through concat. A bare Race from getFromDB for an unknown id therefore
     * cannot be printed.
     */
    @Override
    public String toString() {
        return this.name.concat(" ")
                .concat(Service.formatSQLDate(this.date))
                .concat(" ").concat(this.city)
                .concat(" (").concat(this.rUID).concat(")");
    }

}
