/*
 * Represents a competitor profile held in the local Competitors table and reads it back in three
 * shapes: a full Competitor, a short CompetitorListElement for searches, and a CompetitorProfile.
 * createNew gives every field a non-null default and generates a UUID when no cUID is given.
 * fillCompetitorData is the single reader for full rows and turns "undefined" column text into
 * empty strings. Identity rests on cUID alone, so equals, hashCode and copies all follow that key.
 */
package org.weldaza.marshalone.objects.registration;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.weldaza.marshalone.objects.data_objects.CompetitorListElement;
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile;
import org.weldaza.marshalone.objects.enums.Gender;
import org.weldaza.marshalone.objects.misc.Attachment;
import org.weldaza.utils.ExtensionsKt;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

public class Competitor {
    public String cUID;
    public String name;
    public String phone;
    public String birthYear;
    public String city;
    public String insuranceNo;
    public String insuranceValidThru;
    public String team;
    public String info;
    public String birthDate;
    public Attachment photo;
    public String email;
    public String citizenship;
    public String sportTitle;
    public Gender gender;
    public long timestamp;

    private final Context context;

    /**
     * Sets cUID to "" so that equals and hashCode work even on a competitor whose row was not
     * found. Every other field stays null.
     */
    private Competitor (@NotNull Context context) {
        this.context = context;
        this.cUID = "";
    }

    public static Competitor createNew(@NotNull Context context, @NotNull String cUID, String name) {
        Competitor competitor = new Competitor(context);
        // An empty cUID means a new competitor, so a random UUID string becomes its key.
        if (!cUID.equalsIgnoreCase(""))
            competitor.cUID = cUID;
        else
            competitor.cUID = UUID.randomUUID().toString();
        competitor.name = name;
        competitor.phone = "";
        competitor.birthYear = "";
        competitor.city = "";
        competitor.insuranceNo = "";
        competitor.insuranceValidThru = "";
        competitor.team = "";
        competitor.info = "";
        competitor.birthDate = "";
        competitor.photo = new Attachment(Attachment.AttachmentTypes.IMAGE);
        competitor.email = "";
        competitor.citizenship = "";
        competitor.sportTitle = "";
        competitor.gender = Gender.UNDEFINED;
        // timestamp is the current time here, and fillCompetitorData overwrites it with the stored
        // TimeStamp.
        competitor.timestamp = Service.getNow();
        return competitor;
    }

    public static Competitor createNew(@NotNull Context context, @NotNull String cUID) {
        return createNew(context, cUID, "");
    }

    public static Competitor createNew(@NotNull Context context) {
        return createNew(context, "", "");
    }

    /**
     * An empty cUID returns null. When no row matches, the result has cUID "" and null fields, and
     * when a row matches it is built by fillCompetitorData.
     */
    public static Competitor getFromDB(@NotNull Context context, @NotNull String cUID) throws Exception {
        if (cUID.equalsIgnoreCase(""))
            return null;
        Competitor competitor = new Competitor(context);
        DataCursor c;
        String SQLquery = "SELECT * FROM Competitors WHERE cUID =  '" + escapeSQL(cUID) + "';";
        c = Service.querySQL(context, SQLquery);
        if(c.moveToFirst()) {
            competitor = fillCompetitorData(context, c);
        }
        return competitor;
    }

    /**
     * Returns the stored result strings for this competitor, newest raceDate first. An empty cUID
     * or no rows give an empty list.
     */
    public static ArrayList<String> getHOF(@NotNull Context context, @NotNull String cUID) throws Exception {
        ArrayList<String> hof = new ArrayList<>();
        if (cUID.equalsIgnoreCase(""))
            return hof;
        DataCursor c;
        String SQLquery = "SELECT * FROM HOF WHERE cUID =  '" + escapeSQL(cUID) + "' ORDER BY raceDate DESC;";
        c = Service.querySQL(context, SQLquery);
        if(c.moveToFirst()) {
            do {
                hof.add(c.getString("result"));
            } while (c.moveToNext());
        }
        return hof;
    }

    public static ArrayList<CompetitorListElement> getCompetitorsListByName(@NotNull Context context,
                                                                            String Name) throws Exception {
        ArrayList<CompetitorListElement> competitors = new ArrayList<>();
        DataCursor c;
        // Matches the text anywhere in Name, so "ann" finds "Joanna". Results are sorted by Name.
        String SQLquery = "SELECT * FROM Competitors WHERE Name LIKE '%" + escapeSQL(Name) + "%' ORDER BY Name;";
        c = Service.querySQL(context, SQLquery);
        if(c.moveToFirst()) {
            do {
                competitors.add(fillCompetitorListElement(c));
            } while (c.moveToNext());
        }
        return competitors;
    }

    public static ArrayList<CompetitorListElement> getCompetitorsListByPhone(@NotNull Context context,
                                                                             String phone) throws Exception {
        ArrayList<CompetitorListElement> competitors = new ArrayList<>();
        DataCursor c;
        // Matches phones that start with the text, so "+7912" finds "+79121234567". Results are
        // sorted by Name.
        String SQLquery = "SELECT * FROM Competitors WHERE Phone LIKE '" + escapeSQL(phone) + "%' ORDER BY Name;";
        c = Service.querySQL(context, SQLquery);
        if(c.moveToFirst()) {
            do {
                competitors.add(fillCompetitorListElement(c));
            } while (c.moveToNext());
        }
        return competitors;
    }

    // Doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSQL(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private static CompetitorListElement fillCompetitorListElement(@NotNull DataCursor c) {
        String birthYear;
        String date = c.getString("BirthDate");
        // Prefers the year of a BirthDate that toLocaleDate can parse, for example "1990-05-12"
        // gives "1990". Otherwise it falls back to the BirthYear column.
        if (ExtensionsKt.toLocaleDate(date) != null)
            birthYear = Integer.toString(ExtensionsKt.toLocaleDate(date).getYear());
        else
            birthYear = c.getString("BirthYear");
        CompetitorListElement competitor = new CompetitorListElement(
                c.getString("cUID"),
                c.getString("Name"),
                c.getString("City"),
                birthYear
        );
        return competitor;
    }

    public Competitor copy() {
        // Keeps the same cUID, so the copy equals the original. Its timestamp comes from
        // createNew, which is the current time, not the original's value.
        Competitor copy = Competitor.createNew(this.context, this.cUID, this.name);
        copy.phone = this.phone;
        copy.birthYear = this.birthYear;
        copy.city = this.city;
        copy.insuranceNo = this.insuranceNo;
        copy.insuranceValidThru = this.insuranceValidThru;
        copy.team = this.team;
        copy.info = this.info;
        copy.birthDate = this.birthDate;
        // Photo is cloned rather than shared between the two objects.
        copy.photo = this.photo.clone();
        copy.email = this.email;
        copy.citizenship = this.citizenship;
        copy.sportTitle = this.sportTitle;
        copy.gender = this.gender;
        return copy;
    }

    @NotNull
    public static Competitor fillCompetitorData(@NotNull Context context, @NotNull DataCursor c)
            throws Exception {
        Competitor competitor = Competitor.createNew(context, c.getString("cUID"), c.getString("Name"));
        competitor.phone = c.getString("Phone");
        String year = c.getString("BirthYear");
        // Keeps the year only if it is numeric and at least four characters long, so "85" becomes
        // "" and "1985" is kept.
        if (Service.isNotNumeric(year) || year.length() < 4)
            year = "";
        competitor.birthYear = year;
        competitor.city = c.getString("City");
        competitor.insuranceNo = c.getString("InsuranceNo");
        competitor.insuranceValidThru = c.getString("InsuranceValidThru");
        competitor.team = c.getString("Team");
        competitor.info = c.getString("CompetitorInfo");
        String date;
        // The text "undefined" in a column counts as no value. Photo, Email, Citizenship and
        // SportTitle below are handled the same way.
        if (!c.getString("BirthDate").equals("undefined")) {
            date = c.getString("BirthDate");
        }
        else {
            date = "";
        }
        if (date.equals("") && !year.equals("")) {
            // A missing birth date is built from the year, so year "1985" with no date gives
            // "1985-01-01".
            date = year + "-01-01";
        }
        competitor.birthDate = date;
        String photo;
        if (!c.getString("Photo").equals("undefined")) {
            photo = c.getString("Photo");
        }
        else {
            photo = "";
        }
        // The photo text is parsed into an IMAGE Attachment. An empty string is passed when the
        // column held "undefined".
        competitor.photo = Attachment.Companion.parseFromString(Attachment.AttachmentTypes.IMAGE, photo);
        String email;
        if (!c.getString("Email").equals("undefined")) {
            email = c.getString("Email");
        }
        else {
            email = "";
        }
        competitor.email = email;
        String citizenship;
        if (!c.getString("Citizenship").equals("undefined")) {
            citizenship = c.getString("Citizenship");
        }
        else {
            citizenship = "";
        }
        competitor.citizenship = citizenship;
        String sportTitle;
        if (!c.getString("SportTitle").equals("undefined")) {
            sportTitle = c.getString("SportTitle");
        }
        else {
            sportTitle = "";
        }
        competitor.sportTitle = sportTitle;
        // Gender is stored as the enum ordinal. A value outside the range of Gender.values()
        // throws ArrayIndexOutOfBoundsException, and reordering the enum changes the meaning of
        // stored rows.
        competitor.gender = Gender.values()[c.getInt("Gender")];
        competitor.timestamp = c.getLong("TimeStamp");
        return competitor;
    }

    @NotNull
    public static CompetitorProfile convertToCompetitorProfile(@NotNull Competitor competitor) {
        // Passes every field except timestamp and context into the profile.
        return new CompetitorProfile(
                competitor.cUID,
                competitor.name,
                competitor.phone,
                competitor.birthYear,
                competitor.city,
                competitor.insuranceNo,
                competitor.insuranceValidThru,
                competitor.team,
                competitor.info,
                competitor.birthDate,
                competitor.photo,
                competitor.email,
                competitor.citizenship,
                competitor.sportTitle,
                competitor.gender
        );
    }

    @Override
    public String toString() {
        return name + " (" + city + ")";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != this.getClass())
            return false;
        // Equality compares only cUID, which matches hashCode. The exact class check means a
        // subclass instance is never equal.
        return ((Competitor)obj).cUID.equals(cUID);
    }

    @Override
    public int hashCode() {
        return cUID.hashCode();
    }
}
