/*
 * Holds the settings of one race class and moves them between storage forms: new objects with
 * defaults, per-race copies, ClassProfile objects and rows of the Classes table built as SQL
 * strings. Eight class rules are packed into one "$"-separated ClassRules column, which
 * fillClassData unpacks and saveToDB packs again. Each save, and each delete made while the
 * "marshalNumber" preference is 0, is also queued to ExchangeService, both as the SQL text and as
 * a "|"-separated record. The "ORG" and "MEDIA" class ids are treated specially when copying and
 * listing.
 */
package org.weldaza.marshalone.objects.race;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.UUID;

import org.weldaza.marshalone.objects.data_objects.ClassProfile;
import org.weldaza.marshalone.objects.enums.Gender;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

public class ClassR {
    /**
     * Every database, exchange and preference call uses this context, and copies reuse the same
     * one.
     */
    private final Context context;

    public String clUID;
    public String rUID;
    public String name;

    public int raceTime;     //Время гонки (длина класса)
    public int laps;         //Количество кругов
    public boolean leaderFinish;     //Финиш победителя
    public int minLapTime;  //Минимальное время круга
    public int finishCloseTime;    //Время закрытия финиша
    public boolean firstLapCounts;   //Первый круг класса
    public String checkpoints;    //Чекпоинты, через запятую
    public long DTStartP;       //Дата/время стартовое
    public long DTFinP;         //Дата/время финишное
    public long leaderTimeoutMark;  //Время таймаута старта для класса
    public boolean showInMarksList; //Показывать в списке классов для КП
    public boolean numbersAssignedByOrg; //Назначение стартовых номеров датчикам
    public long fromNumber;         //Начальный стартовый номер
    public long toNumber;           //Конечный стартовый номер
    public int minAge;              //Минимальный возраст
    public int maxAge;              //Максимальный возраст
    public Gender allowedGender;    //Пол
    public boolean crewClass;       //Класс для экипажей
    public int minCrewMembers;      //Минимальное количество членов экипажа
    public int maxCrewMembers;      //Максимальное количество членов экипажа
    public boolean finishCloseTimeByFirstStart; //время закрытия финиша с момента первого старта по классу vs. последнего старта
    public String description;

    private ClassR(Context context) {
        this.context = context;
    }

    //Экранирование кавычек для строковых литералов SQL
    private static String escapeSql(String value) {
        if (value == null) return null;
        return value.replace("'", "''");
    }

    /**
     * An empty clUID gets a new random UUID; a null clUID throws NullPointerException from
     * equalsIgnoreCase. All other fields get the defaults below, which fillClassData keeps for any
     * rule missing from the stored string.
     */
    public static ClassR createNew(Context context, String clUID, String rUID, String Name) {
        ClassR clss = new ClassR(context);
        clss.rUID = rUID;
        if (!clUID.equalsIgnoreCase("")) clss.clUID = clUID;
        else clss.clUID = UUID.randomUUID().toString();

        clss.name = Name;
        clss.raceTime = 0;
        clss.laps = 0;
        clss.leaderFinish = false;
        clss.minLapTime = 0;
        clss.finishCloseTime = 0;
        clss.finishCloseTimeByFirstStart = true;
        clss.firstLapCounts = true;
        clss.checkpoints = "";
        clss.DTStartP = 0;
        clss.DTFinP = 0;
        clss.leaderTimeoutMark = 0;
        clss.showInMarksList = true;
        clss.numbersAssignedByOrg = false;
        clss.fromNumber = 0;
        clss.toNumber = 0;
        clss.minAge = 0;
        clss.maxAge = 0;
        clss.allowedGender = Gender.UNDEFINED;
        clss.crewClass = false;
        // Crew limits default to 2 and 2, even though crewClass starts false.
        clss.minCrewMembers = 2;
        clss.maxCrewMembers = 2;
        clss.description = "";

        return clss;
    }

    public static ClassR createNew(Context context, String rUID, String Name) {

        return createNew(context, "", rUID, Name);
    }

    /**
     * The copy belongs to newRUID and gets a fresh random clUID, except that "ORG" and "MEDIA"
     * keep their fixed ids so the special classes can still be found in the new race.
     */
    public ClassR copy(String newRUID) {

        ClassR copy = ClassR.createNew(context, newRUID, name);

        if (clUID.equals("ORG"))
            copy.clUID = "ORG";
        if (clUID.equals("MEDIA"))
            copy.clUID = "MEDIA";
        copy.raceTime = raceTime;
        copy.laps = laps;
        copy.leaderFinish = leaderFinish;
        copy.minLapTime = minLapTime;
        copy.finishCloseTime = finishCloseTime;
        copy.finishCloseTimeByFirstStart = finishCloseTimeByFirstStart;
        copy.firstLapCounts = firstLapCounts;
        copy.checkpoints = checkpoints;
        copy.DTStartP = DTStartP;
        copy.DTFinP = DTFinP;
        copy.numbersAssignedByOrg = numbersAssignedByOrg;
        copy.fromNumber = fromNumber;
        copy.toNumber = toNumber;
        copy.minAge = minAge;
        copy.maxAge = maxAge;
        copy.allowedGender = allowedGender;
        copy.crewClass = crewClass;
        copy.minCrewMembers = minCrewMembers;
        copy.maxCrewMembers = maxCrewMembers;
        copy.description = description;

        return copy;
    }

    /**
     * Keeps the source order; each element is copied with copy(newRUID), so the new list shares no
     * ClassR objects with the old one.
     */
    public static ArrayList<ClassR> copyClassesList(String newRUID, ArrayList<ClassR> classesList) {

        ArrayList<ClassR> copy = new ArrayList<>();

        for (int i = 0; i < classesList.size(); i++) {
            copy.add(classesList.get(i).copy(newRUID));
        }

        return copy;
    }

    public static ClassR getFromDB(Context context, String rUID, String clUID) throws Exception {
        // An empty clUID returns null without querying.
        if (clUID.equalsIgnoreCase("")) return null;
        ClassR clss = new ClassR(context);
        DataCursor c;
        c = Service.querySQL(context, "SELECT * FROM Classes WHERE clUID =  '" + escapeSql(clUID) + "' AND rUID = '" + escapeSql(rUID) + "';");
        if (c.moveToFirst()) {
            return fillClassData(context, c);
        }
        // When no row matches, this returns an object with only the context set: strings and
        // allowedGender are null and numbers are zero, not the createNew defaults.
        return clss;
    }

    public static ArrayList<ClassR> getClassesList(Context context, String rUID) throws Exception {
        ArrayList<ClassR> classRs = new ArrayList<>();
        // An empty rUID returns an empty list without querying.
        if (rUID.equalsIgnoreCase("")) return classRs;
        DataCursor c;
        c = Service.querySQL(context, "SELECT * FROM Classes WHERE rUID = '" + escapeSql(rUID) + "' ORDER BY Name;");
        if (c.moveToFirst()) {
            ClassR org = null;
            ClassR media = null;
            do {
                // Rows arrive sorted by Name, but "ORG" and "MEDIA" are held back and appended at
                // the end, MEDIA before ORG, so regular classes come first.
                if (c.getString("clUID").equals("ORG"))
                    org = fillClassData(context, c);
                else if (c.getString("clUID").equals("MEDIA"))
                    media = fillClassData(context, c);
                else
                    classRs.add(fillClassData(context, c));
            } while (c.moveToNext());
            if (media != null)
                classRs.add(media);
            if (org != null)
                classRs.add(org);
        }

        return classRs;
    }

    /**
     * Column names are read through DataCursor by name; the class starts from createNew, so its
     * defaults stay in place for rules missing from ClassRules.
     */
    private static ClassR fillClassData(Context context, DataCursor c) {

        ClassR clss = ClassR.createNew(context, c.getString("clUID"), c.getString("rUID"), c.getString("Name"));
        clss.raceTime = c.getInt("RaceTime");
        clss.laps = c.getInt("Laps");
        clss.leaderFinish = c.getBoolean("LeaderFinish");
        clss.minLapTime = c.getInt("MinLapTime");
        clss.finishCloseTime = c.getInt("FinishCloseTime");
        clss.firstLapCounts = c.getBoolean("FirstLapCounts");
        clss.checkpoints = c.getString("Checkpoints");
        clss.DTStartP = c.getLong("clDTStartP");
        clss.DTFinP = c.getLong("clDTFinP");
        clss.leaderTimeoutMark = c.getLong("clLeaderTimeoutMark");
        clss.showInMarksList = c.getBoolean("clShowInMarksList");
        clss.description = c.getString("Description");
        // Example: "0$5$9" gives numbersAssignedByOrg false, fromNumber 5 and toNumber 9. The
        // remaining rules keep their defaults (ages 0, gender UNDEFINED, crew 2–2, finish timed
        // from the first start). A non-numeric part throws NumberFormatException.
        String[] classRules = c.getString("ClassRules").split("\\$");
        if (classRules.length > 0) {
            clss.numbersAssignedByOrg = !classRules[0].equalsIgnoreCase("0");
            if (classRules.length > 1) clss.fromNumber = Long.parseLong(classRules[1]);
            if (classRules.length > 2) clss.toNumber = Long.parseLong(classRules[2]);
            if (classRules.length > 3) clss.minAge = Integer.parseInt(classRules[3]);
            if (classRules.length > 4) clss.maxAge = Integer.parseInt(classRules[4]);
            if (classRules.length > 5)
                clss.allowedGender = Gender.values()[Integer.parseInt(classRules[5])];
            if (classRules.length > 6) clss.crewClass = classRules[6].equals("1");
            if (classRules.length > 7) clss.minCrewMembers = Integer.parseInt(classRules[7]);
            if (classRules.length > 8) clss.maxCrewMembers = Integer.parseInt(classRules[8]);
            // Only the exact value 1 counts as true here, while rule 0 treats anything other than
            // "0" as true.
            if (classRules.length > 9) clss.finishCloseTimeByFirstStart = Integer.parseInt(classRules[9]) == 1;
        }

        return clss;
    }

    /**
     * Copies the profile field by field; an empty clUid from the profile gets a new UUID through
     * createNew.
     */
    public static ClassR parseFromClassProfile(Context context, ClassProfile classProfile) {

        ClassR classR = ClassR.createNew(
            context, classProfile.getClUid(), classProfile.getRUid(), classProfile.getName());
        classR.raceTime = classProfile.getRaceTime();
        classR.laps = classProfile.getLaps();
        classR.leaderFinish = classProfile.getLeaderFinish();
        classR.minLapTime = classProfile.getMinLapTime();
        classR.finishCloseTime = classProfile.getFinishCloseTime();
        classR.finishCloseTimeByFirstStart = classProfile.getFinishCloseTimeByFirstStart();
        classR.firstLapCounts = classProfile.getFirstLapCounts();
        classR.checkpoints = classProfile.getCheckpoints();
        classR.DTStartP = classProfile.getDTStartP();
        classR.DTFinP = classProfile.getDTFinP();
        classR.leaderTimeoutMark = classProfile.getLeaderTimeoutMark();
        classR.showInMarksList = classProfile.getShowInMarksList();
        classR.numbersAssignedByOrg = classProfile.getNumbersAssignedByOrg();
        classR.fromNumber = classProfile.getFromNumber();
        classR.toNumber = classProfile.getToNumber();
        classR.minAge = classProfile.getMinAge();
        classR.maxAge = classProfile.getMaxAge();
        classR.allowedGender = classProfile.getAllowedGender();
        classR.crewClass = classProfile.getCrewClass();
        classR.minCrewMembers = classProfile.getMinCrewMembers();
        classR.maxCrewMembers = classProfile.getMaxCrewMembers();
        classR.description = classProfile.getDescription();

        return classR;
    }

    public ClassProfile convertToClassProfile() {

        // The ClassProfile constructor takes rUID before clUID, the reverse of createNew, and the
        // arguments must follow its order exactly.
        return new ClassProfile(
            rUID, clUID, name, raceTime, laps, leaderFinish, minLapTime, finishCloseTime,
            finishCloseTimeByFirstStart, firstLapCounts, checkpoints, DTStartP, DTFinP,
            leaderTimeoutMark, showInMarksList, numbersAssignedByOrg, fromNumber, toNumber,
            minAge, maxAge, allowedGender, crewClass, minCrewMembers, maxCrewMembers, description);
    }

    public void saveToDB() throws Exception {
        try {
            int LeaderFinish = 0;
            if (leaderFinish) LeaderFinish = 1;
            int FirstLapCounts = 0;
            if (firstLapCounts) FirstLapCounts = 1;
            int ShowInMarksList = 0;
            if (showInMarksList) ShowInMarksList = 1;
            int NumbersAssignedByOrg = 0;
            if (numbersAssignedByOrg) NumbersAssignedByOrg = 1;
            int crewClass = 0;
            if (this.crewClass) crewClass = 1;
            int finishCloseTimeByFirstStart = 0;
            if (this.finishCloseTimeByFirstStart) finishCloseTimeByFirstStart = 1;
            // Packs the rules in the order fillClassData reads them, booleans as 0/1; for example,
            // numbered 100–199, ages 18–60, gender value 2, single-driver, finish from first start
            // gives "1$100$199$18$60$2$0$2$2$1".
            String classRules = NumbersAssignedByOrg + "$" + fromNumber + "$" + toNumber + "$" + minAge + "$" + maxAge + "$" + allowedGender.getValue() + "$" + crewClass + "$" + minCrewMembers + "$" + maxCrewMembers + "$" + finishCloseTimeByFirstStart;
            // No column list is given, so these 16 values must follow the Classes table's column
            // order. INSERT OR REPLACE overwrites any existing row that conflicts with the new one
            // on a unique key.
            String SQLquery = "INSERT OR REPLACE INTO Classes VALUES ('" + escapeSql(rUID) + "','" + escapeSql(clUID) + "','" + escapeSql(name) + "'," + raceTime + "," + laps + "," + LeaderFinish + "," + minLapTime + "," + FirstLapCounts + ",'" + escapeSql(checkpoints) + "'," + DTStartP + "," + DTFinP + "," + leaderTimeoutMark + "," + ShowInMarksList + "," + finishCloseTime + ",'" + classRules + "','" + escapeSql(description) + "');";
            Service.executeSQL(context, SQLquery);
            ExchangeService.addExchange(context, SQLquery);
            // The exchange record uses "|" separators, turns ", " inside checkpoints into "$", and
            // leaves out the start/finish dates and showInMarksList.
            ExchangeService.addExchange(context, rUID + "|" + clUID + "|" + name + "|" + raceTime + "|" + laps + "|" + LeaderFinish + "|" + minLapTime + "|" + FirstLapCounts + "|" + checkpoints.replace(", ", "$") + "|" + leaderTimeoutMark + "|" + finishCloseTime + "|" + classRules + "|" + description, "putClass^MARSHONE");
        } finally {
            // The database is closed even when the insert or queueing throws; the exception still
            // reaches the caller.
            Service.closeDB(context);
        }
    }

    public void deleteFromDB() throws Exception {
        try {
            String SQLquery = "DELETE FROM Classes WHERE rUID = '" + escapeSql(rUID) + "' AND clUID = '" + escapeSql(clUID) + "';";
            Service.executeSQL(context, SQLquery);
            // A missing preference reads as 0, so the delete is queued for exchange unless a
            // nonzero marshal number is stored; the local row is deleted either way.
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
                ExchangeService.addExchange(context, rUID + "|" + clUID, "delClass^MARSHONE");
            }
        } finally {
            Service.closeDB(context);
        }
    }

    @Override
    public String toString() {
        // Gives the class name, or null when the name is unset.
        return name;
    }
}
