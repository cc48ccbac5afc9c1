/*
 * Manages the app's local SQLite database through one shared helper: getInstance builds a single
 * instance on the application context, and SQLiteOpenHelper then calls onCreate for a new database
 * or onUpgrade when the stored schema version is older than 71. onUpgrade picks one migration by
 * the exact old and new version pair. Any other pair falls back to dropping every table and
 * rebuilding through onCreate, which also resets several shared preferences. Migrations that keep
 * data rename the table, create the new one, copy the shared columns and drop the old copy, so
 * rows survive and new columns take their defaults. Callers must pair every getReadableDatabase or
 * getWritableDatabase with one close, because a shared counter decides when the connection really
 * closes.
 */
package org.weldaza.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Holds the application context passed from getInstance, so the migrations and the reset path
     * can reach the default shared preferences.
     */
    private final Context context;
    /**
     * Used only by the three counter methods; onCreate and onUpgrade log under "vtLogs" instead.
     */
    private static final String LOG_TAG = "DBHelper";
    /**
     * Counts open requests across threads: each get*Database call increments it and each close
     * decrements it, so the real connection stays open while any caller still holds it.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Created lazily under the class lock in getInstance and never cleared, so every caller shares
     * one connection and one counter.
     */
    private static DBHelper mInstance = null;

    /**
     * Private, so getInstance is the only way to obtain a helper.
     */
    private DBHelper(Context ctx) {
        // "moDB" is the database file name and 71 the schema version; raising this number makes
        // SQLiteOpenHelper call onUpgrade on existing installs, so onCreate and a matching
        // migration must change together.
        super(ctx,"moDB",null,71);
        this.context = ctx;                             // будем использовать контекст для sharedpreferences
    }

    /**
     * Runs only when no database file exists yet and creates 19 tables in their latest form. These
     * must match what the migration chain produces, or fresh and upgraded devices would hold
     * different schemas.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("vtLogs","--- onCreate database ---");
        // Race is keyed by rUID alone; a row inserted without Location gets "0.0,0.0," and one
        // without RaceState gets 1.
        db.execSQL("CREATE TABLE Race (rUID text NOT NULL PRIMARY KEY, Date text NOT NULL, Name text DEFAULT '', City text DEFAULT '', Timezone integer DEFAULT 0, TimezoneID String DEFAULT 'UTC', PrivateRace integer DEFAULT 0, RaceRules String DEFAULT '', Description String DEFAULT '', Location String DEFAULT '0.0,0.0,', Logo String DEFAULT '', TitlePicture String DEFAULT '', SportType String DEFAULT '', RaceInfoFieldName String DEFAULT '', ApplicationText String DEFAULT '', RaceState integer DEFAULT 1);");
        // The composite key lets the same clUID appear in different races but only once within one
        // race.
        db.execSQL("CREATE TABLE Classes (rUID text NOT NULL, clUID text NOT NULL, Name text NOT NULL, RaceTime integer DEFAULT 0, Laps integer DEFAULT 0, LeaderFinish integer DEFAULT 0, MinLapTime integer DEFAULT 0, FirstLapCounts integer DEFAULT 0, Checkpoints text DEFAULT '', clDTStartP integer DEFAULT 0, clDTFinP integer DEFAULT 0, clLeaderTimeoutMark integer DEFAULT 0, clShowInMarksList integer DEFAULT 0, FinishCloseTime integer DEFAULT 0, ClassRules String DEFAULT '', Description String DEFAULT '', PRIMARY KEY (rUID,clUID));");
        // Marshal numbers are unique per race, not globally.
        db.execSQL("CREATE TABLE Marshals (rUID text NOT NULL, mNumber integer NOT NULL, Name text DEFAULT '', Phone text DEFAULT '', GPS text DEFAULT '', PRIMARY KEY (rUID,mNumber));");
        // Competitors are keyed by cUID alone, independent of any race; they are tied to races
        // only through Registration.
        db.execSQL("CREATE TABLE Competitors (cUID text NOT NULL PRIMARY KEY, Name text DEFAULT '', Phone text DEFAULT '', BirthYear text DEFAULT '', City text DEFAULT '', InsuranceNo text DEFAULT '', InsuranceValidThru text DEFAULT '', Team text DEFAULT '', CompetitorInfo text DEFAULT '', BirthDate text DEFAULT '', Photo text DEFAULT '', Email text DEFAULT '', Citizenship text DEFAULT '', SportTitle text DEFAULT '', Gender integer DEFAULT 0, TimeStamp integer  DEFAULT 0);");
        // The key (rUID,cUID,clUID) allows one competitor in several classes of the same race, but
        // not twice in one class.
        db.execSQL("CREATE TABLE Registration (rUID text NOT NULL, cUID text NOT NULL, clUID text NOT NULL, cNumber text DEFAULT '', NFC text DEFAULT '', RFID text DEFAULT '', GPStracker text DEFAULT '', RegistrationTime integer DEFAULT 0, DTonStart integer DEFAULT 0, DTStart integer DEFAULT 0, DTFin integer DEFAULT 0, RegistrationInfo text DEFAULT '', DNF integer DEFAULT 0, DNFComment text DEFAULT '', TechCheck integer DEFAULT 0, TechCheckComment text DEFAULT '', Penalty integer DEFAULT 0, PenaltyComment text DEFAULT '', StartingFee integer DEFAULT 0, TrackerReturnedAt integer DEFAULT 0,RegistrationConfirmed integer DEFAULT 0,OrgComment text DEFAULT '',clSensor text DEFAULT '',clSensorReturnedAt integer DEFAULT 0,PRIMARY KEY (rUID,cUID,clUID));");
        db.execSQL("CREATE TABLE Crew (rUID text NOT NULL, cUID text NOT NULL, clUID text NOT NULL, crewUID text NOT NULL, PRIMARY KEY (rUID,cUID,clUID,crewUID));");
        // DTMark is part of the key, so one competitor can be marked many times at the same
        // mNumber as long as each mark has a distinct time; an exact repeat violates the primary
        // key.
        db.execSQL("CREATE TABLE Marks (rUID text NOT NULL, cUID text NOT NULL, clUID text NOT NULL, mNumber integer NOT NULL, DTMark integer NOT NULL, cNumber text DEFAULT '', PRIMARY KEY (rUID,cUID,clUID,mNumber,DTMark));");  // TODO добавить номер трекера или устройства считывания, номер экипажа
        // AUTOINCREMENT gives each row a strictly increasing id that SQLite never reuses, even
        // after deletes, so ids keep insertion order.
        db.execSQL("CREATE TABLE Exchange (id integer PRIMARY KEY AUTOINCREMENT, ExchangeQuery text NOT NULL, rout text NOT NULL, eUID text NOT NULL );");
        // HOF has no primary key, so identical rows can be stored repeatedly.
        db.execSQL("CREATE TABLE HOF (cUID text NOT NULL, rUID text NOT NULL, raceDate text NOT NULL, result text DEFAULT '');");
        // Images, Files and Links share one layout; the key (UID,URL) rejects a second row with
        // the same UID and URL.
        db.execSQL("CREATE TABLE Images (UID text NOT NULL, URL text NOT NULL, Description text DEFAULT '', PRIMARY KEY (UID,URL));");
        db.execSQL("CREATE TABLE Files (UID text NOT NULL, URL text NOT NULL, Description text DEFAULT '', PRIMARY KEY (UID,URL));");
        db.execSQL("CREATE TABLE Links (UID text NOT NULL, URL text NOT NULL, Description text DEFAULT '', PRIMARY KEY (UID,URL));");
        // Timetable has no primary key, so duplicate entries are accepted.
        db.execSQL("CREATE TABLE Timetable (rUID text NOT NULL, StartTime integer NOT NULL, FinishTime integer NOT NULL, ActionName text NOT NULL, Description text DEFAULT '', OnlyForOrganizer integer NOT NULL);");
        // One competitor may belong to several teams within a race, but each pairing is stored
        // once.
        db.execSQL("CREATE TABLE RaceTeams (rUID text NOT NULL, cUID text NOT NULL, tUID text NOT NULL, PRIMARY KEY (rUID,cUID,tUID));");
        db.execSQL("CREATE TABLE Teams (tUID text NOT NULL, Name text NOT NULL, Motto text NOT NULL, Logo text NOT NULL, PRIMARY KEY (tUID));");
        // GPS points are keyed by (uid,timestamp); timestampUploaded has no default and stays NULL
        // until it is set explicitly.
        db.execSQL("CREATE TABLE GPS (uid text NOT NULL, timestamp integer NOT NULL, lat real NOT NULL, lon real NOT NULL, alt integer DEFAULT 0, speed integer DEFAULT 0, sat integer DEFAULT 0, timestampUploaded integer, PRIMARY KEY (uid,timestamp));");
        // MapPoints is keyed by uid alone, so a point uid must be unique across all races even
        // though rUid is stored.
        db.execSQL("CREATE TABLE MapPoints (rUid text NOT NULL, uid text NOT NULL PRIMARY KEY, lat real NOT NULL, lon real NOT NULL, description text DEFAULT '', link text DEFAULT '');");
        // SportTypes and SportDisciplines have no key, so repeated inserts add duplicate rows.
        db.execSQL("CREATE TABLE SportTypes (code text NOT NULL, name text NOT NULL, icon text, description text DEFAULT '');");
        db.execSQL("CREATE TABLE SportDisciplines (code text NOT NULL, subcode text NOT NULL, name text NOT NULL, icon text, description text DEFAULT '');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this inside a transaction when the stored version is below 71.
        // Each branch matches one exact pair of versions, and the constructor fixes newVersion at
        // 71, so an install on 70 runs migrate_70_71 and any other older version ends in
        // startFromEmptyBase.
        Log.d("vtLogs", "Update tables from ver." + oldVersion + " to ver." + newVersion);
        // TODO методы выполняются только при достижении определенной версии - возможно необходимо выполнять несколько и не проверка на конкретную версию.
        if (oldVersion == 70 && newVersion == 71) {
            migrate_70_71(db);
        } else {
            if (oldVersion == 69 && newVersion == 70) {
                migrate_69_70(db);
            } else {
                if (oldVersion == 68 && newVersion == 69) {
                    migrate_68_69(db);
                } else {
                    if (oldVersion == 67 && newVersion == 68) {
                        migrate_67_68(db);
                    } else {
                        if (oldVersion == 66 && newVersion == 67) {
                            migrate_66_67(db);
                        } else {
                            if (oldVersion == 65 && newVersion == 66) {
                                migrate_65_66(db);
                            } else {
                                if (oldVersion == 64 && newVersion == 65) {
                                    migrate_64_65(db);
                                } else {
                                    if (oldVersion == 61 && newVersion == 62) {
                                        migrate_61_62(db);
                                    } else {
                                        // A jump from 60 straight to 62 chains both steps,
                                        // applying the 60 to 61 change before the 61 to 62 one.
                                        if (oldVersion == 60 && newVersion == 62) {
                                            migrate_60_61(db);
                                            migrate_61_62(db);
                                        } else {
                                            // Every unmatched pair lands here and loses all stored
                                            // data instead of being migrated step by step; for
                                            // example oldVersion 63 with newVersion 71 matches no
                                            // branch and resets the database.
                                            startFromEmptyBase(db);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot each build a helper; the
     * context from the first call is kept and later contexts are ignored.
     */
    public static synchronized DBHelper getInstance(Context ctx) {
        // используем паттерн singleton, чтобы не делать множество экземпляров вспомогательного класса дб
        if (mInstance == null) {
            // The application context lives as long as the process, so the static instance does
            // not keep an Activity or other short-lived context alive.
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Both getters raise the counter before delegating, so each call must be balanced by exactly
     * one close; while the connection stays open, SQLiteOpenHelper hands back the same cached
     * database.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // используем эту пару методов вместо обычных - для отслеживания очередей обращений к БД SQLite
        Log.d(LOG_TAG,"getReadableDatabase");
        mOpenCounter.incrementAndGet();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        Log.d(LOG_TAG,"getWritableDatabase");
        // The count is raised before the call, so if super throws (for example on a failed open or
        // upgrade), the counter is already one higher with no database returned.
        mOpenCounter.incrementAndGet();
        return super.getWritableDatabase();
    }

    /**
     * Only the close that brings the count to exactly zero shuts the connection. For example, two
     * getWritableDatabase calls followed by two closes leave it open after the first close (count
     * 1) and close it after the second (count 0).
     */
    @Override
    public synchronized void close() {
        Log.d(LOG_TAG,"close");
        if (mOpenCounter.decrementAndGet() == 0) {
            // Releases the cached database; the next get call reopens it through SQLiteOpenHelper.
            super.close();
        }
    }

    /**
     * Rebuilds Registration instead of altering it in place. The copy lists the 22 columns that
     * existed before, so every migrated row gets '' for clSensor and 0 for clSensorReturnedAt.
     */
    private void migrate_70_71(SQLiteDatabase db) {
        // добавляем в регистрацию колонки датчика класса (clSensor, clSensorReturnedAt)
        db.execSQL("ALTER TABLE Registration RENAME TO RegistrationOld;");
        // Must stay identical to the Registration definition in onCreate, so upgraded and fresh
        // databases match.
        db.execSQL("CREATE TABLE Registration (rUID text NOT NULL, cUID text NOT NULL, clUID text NOT NULL, cNumber text DEFAULT '', NFC text DEFAULT '', RFID text DEFAULT '', GPStracker text DEFAULT '', RegistrationTime integer DEFAULT 0, DTonStart integer DEFAULT 0, DTStart integer DEFAULT 0, DTFin integer DEFAULT 0, RegistrationInfo text DEFAULT '', DNF integer DEFAULT 0, DNFComment text DEFAULT '', TechCheck integer DEFAULT 0, TechCheckComment text DEFAULT '', Penalty integer DEFAULT 0, PenaltyComment text DEFAULT '', StartingFee integer DEFAULT 0, TrackerReturnedAt integer DEFAULT 0,RegistrationConfirmed integer DEFAULT 0,OrgComment text DEFAULT '',clSensor text DEFAULT '',clSensorReturnedAt integer DEFAULT 0,PRIMARY KEY (rUID,cUID,clUID));");
        // Columns are copied by explicit name, so their order in the two tables does not matter;
        // the key is unchanged, so no copied row can conflict.
        db.execSQL("INSERT INTO Registration ( rUID,cUID,clUID,cNumber,NFC,RFID,GPStracker,RegistrationTime,DTonStart,DTStart,DTFin,RegistrationInfo,DNF,DNFComment,TechCheck,TechCheckComment,Penalty,PenaltyComment,StartingFee,TrackerReturnedAt,RegistrationConfirmed,OrgComment) SELECT rUID,cUID,clUID,cNumber,NFC,RFID,GPStracker,RegistrationTime,DTonStart,DTStart,DTFin,RegistrationInfo,DNF,DNFComment,TechCheck,TechCheckComment,Penalty,PenaltyComment,StartingFee,TrackerReturnedAt,RegistrationConfirmed,OrgComment FROM RegistrationOld;");
        // The old table is dropped only after the copy; if any statement throws, the upgrade
        // transaction rolls back and the stored version stays at 70.
        db.execSQL("DROP TABLE RegistrationOld;");
    }

    /**
     * Drops GPS instead of copying it, so every stored point is lost and the recreated table
     * starts empty.
     */
    private void migrate_69_70(SQLiteDatabase db) {
        // пересоздаём таблицу GPS с колонкой timestampUploaded
        db.execSQL("DROP TABLE GPS;");
        db.execSQL("CREATE TABLE GPS (uid text NOT NULL, timestamp integer NOT NULL, lat real NOT NULL, lon real NOT NULL, alt integer DEFAULT 0, speed integer DEFAULT 0, sat integer DEFAULT 0, timestampUploaded integer, PRIMARY KEY (uid,timestamp));");
    }

    /**
     * Creates three new tables first, then rebuilds Race and Registration with the rename, create,
     * copy, drop steps.
     */
    private void migrate_68_69(SQLiteDatabase db) {
        // добавляем таблицы MapPoints, SportTypes, SportDisciplines и новые колонки в Race и Registration
        db.execSQL("CREATE TABLE MapPoints (rUid text NOT NULL, uid text NOT NULL PRIMARY KEY, lat real NOT NULL, lon real NOT NULL, description text DEFAULT '', link text DEFAULT '');");
        db.execSQL("CREATE TABLE SportTypes (code text NOT NULL, name text NOT NULL, icon text, description text DEFAULT '');");
        db.execSQL("CREATE TABLE SportDisciplines (code text NOT NULL, subcode text NOT NULL, name text NOT NULL, icon text, description text DEFAULT '');");
        db.execSQL("ALTER TABLE Race RENAME TO RaceOld;");
        db.execSQL("CREATE TABLE Race (rUID text NOT NULL PRIMARY KEY, Date text NOT NULL, Name text DEFAULT '', City text DEFAULT '', Timezone integer DEFAULT 0, TimezoneID String DEFAULT 'UTC', PrivateRace integer DEFAULT 0, RaceRules String DEFAULT '', Description String DEFAULT '', Location String DEFAULT '0.0,0.0,', Logo String DEFAULT '', TitlePicture String DEFAULT '', SportType String DEFAULT '', RaceInfoFieldName String DEFAULT '', ApplicationText String DEFAULT '', RaceState integer DEFAULT 1);");
        // Copies 14 columns, so each existing race gets '' for ApplicationText and 1 for
        // RaceState.
        db.execSQL("INSERT INTO Race ( rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules, Description, Location, Logo, TitlePicture, SportType, RaceInfoFieldName) SELECT rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules, Description, Location, Logo, TitlePicture, SportType, RaceInfoFieldName FROM RaceOld;");
        db.execSQL("DROP TABLE RaceOld;");
        db.execSQL("ALTER TABLE Registration RENAME TO RegistrationOld;");
        db.execSQL("CREATE TABLE Registration (rUID text NOT NULL, cUID text NOT NULL, clUID text NOT NULL, cNumber text DEFAULT '', NFC text DEFAULT '', RFID text DEFAULT '', GPStracker text DEFAULT '', RegistrationTime integer DEFAULT 0, DTonStart integer DEFAULT 0, DTStart integer DEFAULT 0, DTFin integer DEFAULT 0, RegistrationInfo text DEFAULT '', DNF integer DEFAULT 0, DNFComment text DEFAULT '', TechCheck integer DEFAULT 0, TechCheckComment text DEFAULT '', Penalty integer DEFAULT 0, PenaltyComment text DEFAULT '', StartingFee integer DEFAULT 0, TrackerReturnedAt integer DEFAULT 0,RegistrationConfirmed integer DEFAULT 0,OrgComment text DEFAULT '', PRIMARY KEY (rUID,cUID,clUID));");
        // Copies 21 columns, so OrgComment gets '' on each row; the clSensor columns are added
        // later by migrate_70_71.
        db.execSQL("INSERT INTO Registration ( rUID,cUID,clUID,cNumber,NFC,RFID,GPStracker,RegistrationTime,DTonStart,DTStart,DTFin,RegistrationInfo,DNF,DNFComment,TechCheck,TechCheckComment,Penalty,PenaltyComment,StartingFee,TrackerReturnedAt,RegistrationConfirmed) SELECT rUID,cUID,clUID,cNumber,NFC,RFID,GPStracker,RegistrationTime,DTonStart,DTStart,DTFin,RegistrationInfo,DNF,DNFComment,TechCheck,TechCheckComment,Penalty,PenaltyComment,StartingFee,TrackerReturnedAt,RegistrationConfirmed FROM RegistrationOld;");
        db.execSQL("DROP TABLE RegistrationOld;");
    }

    /**
     * Old GPS rows are dropped, not converted; the new table adds uid, stores timestamp as an
     * integer and keys on (uid,timestamp).
     */
    private void migrate_67_68(SQLiteDatabase db) {
        // пересоздаём таблицу GPS с ключом (uid,timestamp)
        db.execSQL("DROP TABLE GPS;");
        db.execSQL("CREATE TABLE GPS (uid text NOT NULL, timestamp integer NOT NULL, lat real NOT NULL, lon real NOT NULL, alt integer DEFAULT 0, speed integer DEFAULT 0, sat integer DEFAULT 0, PRIMARY KEY (uid,timestamp));");
    }

    /**
     * Keyed by timestamp alone, so in this version two points with the same timestamp text cannot
     * both be stored.
     */
    private void migrate_66_67(SQLiteDatabase db) {
        // добавляем таблицу GPS
        db.execSQL("CREATE TABLE GPS (timestamp text NOT NULL, lat real NOT NULL, lon real NOT NULL, alt integer DEFAULT 0, speed integer DEFAULT 0, sat integer DEFAULT 0, PRIMARY KEY (timestamp));");
    }

    /**
     * Only creates tables; existing data is untouched.
     */
    private void migrate_65_66(SQLiteDatabase db) {
        // добавление возможности записывать принадлежность участника к командам
        db.execSQL("CREATE TABLE RaceTeams (rUID text NOT NULL, cUID text NOT NULL, tUID text NOT NULL, PRIMARY KEY (rUID,cUID,tUID));");
        db.execSQL("CREATE TABLE Teams (tUID text NOT NULL, Name text NOT NULL, Motto text NOT NULL, Logo text NOT NULL, PRIMARY KEY (tUID));");
    }

    /**
     * Creates Crew before rebuilding Classes; the copy lists 15 columns, so each existing class
     * gets '' for Description.
     */
    private void migrate_64_65(SQLiteDatabase db) {
        // добавляем поддержку экипажей и колонку Description в таблицу классов
        db.execSQL("CREATE TABLE Crew (rUID text NOT NULL, cUID text NOT NULL, clUID text NOT NULL, crewUID text NOT NULL, PRIMARY KEY (rUID,cUID,clUID,crewUID));");
        db.execSQL("ALTER TABLE Classes RENAME TO ClassesOld;");
        db.execSQL("CREATE TABLE Classes (rUID text NOT NULL, clUID text NOT NULL, Name text NOT NULL, RaceTime integer DEFAULT 0, Laps integer DEFAULT 0, LeaderFinish integer DEFAULT 0, MinLapTime integer DEFAULT 0, FirstLapCounts integer DEFAULT 0, Checkpoints text DEFAULT '', clDTStartP integer DEFAULT 0, clDTFinP integer DEFAULT 0, clLeaderTimeoutMark integer DEFAULT 0, clShowInMarksList integer DEFAULT 0, FinishCloseTime integer DEFAULT 0, ClassRules String DEFAULT '', Description String DEFAULT '', PRIMARY KEY (rUID,clUID));");
        db.execSQL("INSERT INTO Classes (rUID, clUID, Name, RaceTime, Laps, LeaderFinish, MinLapTime, FirstLapCounts, Checkpoints, clDTStartP, clDTFinP, clLeaderTimeoutMark, clShowInMarksList, FinishCloseTime, ClassRules) SELECT rUID, clUID, Name, RaceTime, Laps, LeaderFinish, MinLapTime, FirstLapCounts, Checkpoints, clDTStartP, clDTFinP, clLeaderTimeoutMark, clShowInMarksList, FinishCloseTime, ClassRules FROM ClassesOld;");
        db.execSQL("DROP TABLE ClassesOld;");
    }

    /**
     * Copies 15 columns, so Gender gets 0 on every existing competitor.
     */
    private void migrate_61_62(SQLiteDatabase db) {
        // добавляем поле Gender в таблицу участников
        db.execSQL("ALTER TABLE Competitors RENAME TO CompetitorsOld;");
        // In this definition Name through CompetitorInfo and TimeStamp have no default, so NULLs
        // in old rows stay NULL rather than becoming ''.
        db.execSQL("CREATE TABLE Competitors (cUID text NOT NULL PRIMARY KEY, Name text, Phone text, BirthYear text, City text, InsuranceNo text, InsuranceValidThru text, Team text, CompetitorInfo text, BirthDate text DEFAULT '', Photo text DEFAULT '', Email text DEFAULT '', Citizenship text DEFAULT '', SportTitle text DEFAULT '', Gender integer DEFAULT 0, TimeStamp integer);");
        db.execSQL("INSERT INTO Competitors (cUID, Name, Phone, BirthYear, City, InsuranceNo, InsuranceValidThru, Team, CompetitorInfo, BirthDate, Photo, Email, Citizenship, SportTitle, TimeStamp) SELECT cUID, Name, Phone, BirthYear, City, InsuranceNo, InsuranceValidThru, Team, CompetitorInfo, BirthDate, Photo, Email, Citizenship, SportTitle, TimeStamp FROM CompetitorsOld;");
        db.execSQL("DROP TABLE CompetitorsOld;");
    }

    /**
     * Drops all three tables instead of copying them, so existing image, file and link rows are
     * lost before the keyed versions are created.
     */
    private void migrate_60_61(SQLiteDatabase db) {
        // пересоздаём таблицы картинок, файлов и линков с первичным ключом (UID,URL)
        db.execSQL("DROP TABLE Images;");
        db.execSQL("DROP TABLE Files;");
        db.execSQL("DROP TABLE Links;");
        db.execSQL("CREATE TABLE Images (UID text NOT NULL, URL text NOT NULL, Description text, PRIMARY KEY (UID,URL));");
        db.execSQL("CREATE TABLE Files (UID text NOT NULL, URL text NOT NULL, Description text, PRIMARY KEY (UID,URL));");
        db.execSQL("CREATE TABLE Links (UID text NOT NULL, URL text NOT NULL, Description text, PRIMARY KEY (UID,URL));");
    }

    /**
     * Sets firstTimeProgramLaunch to true before touching the schema. apply changes the in-memory
     * value at once and writes it in the background, so the flag is not undone if the SQL below
     * fails.
     */
    private void migrate_59_60(SQLiteDatabase db) {
        // в проект добавляем дополнительную фотографию для гонок
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstTimeProgramLaunch", true).apply();
        db.execSQL("ALTER TABLE Race RENAME TO RaceOld;");
        db.execSQL("CREATE TABLE Race (rUID text NOT NULL PRIMARY KEY, Date text NOT NULL, Name text, City text, Timezone integer DEFAULT 0, TimezoneID String DEFAULT 'UTC', PrivateRace integer DEFAULT 0, RaceRules String DEFAULT '', Description String DEFAULT '', Location String DEFAULT '0.0,0.0,', Logo String DEFAULT '', TitlePicture String DEFAULT '', SportType String DEFAULT '');");
        // Copies only 11 columns, so every migrated race gets '' for TitlePicture and for
        // SportType.
        db.execSQL("INSERT INTO Race (rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules, Description, Location, Logo) SELECT rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules, Description, Location, Logo FROM RaceOld;");
        db.execSQL("DROP TABLE RaceOld;");
    }

    /**
     * Uses the same rebuild pattern as migrate_59_60; this Race definition adds SportType with
     * default ''.
     */
    private void migrate_58_59(SQLiteDatabase db) {
        // добавляем колонку SportType в таблицу гонок
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstTimeProgramLaunch", true).apply();
        db.execSQL("ALTER TABLE Race RENAME TO RaceOld;");
        db.execSQL("CREATE TABLE Race (rUID text NOT NULL PRIMARY KEY, Date text NOT NULL, Name text, City text, Timezone integer DEFAULT 0, TimezoneID String DEFAULT 'UTC', PrivateRace integer DEFAULT 0, RaceRules String DEFAULT '', Description String DEFAULT '', Location String DEFAULT '0.0,0.0,', Logo String DEFAULT '|', SportType String DEFAULT '');");
        // Logo is copied from the old table, so its default applies only to rows inserted later.
        db.execSQL("INSERT INTO Race (rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules, Description, Location, Logo) SELECT rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules, Description, Location, Logo FROM RaceOld;");
        db.execSQL("DROP TABLE RaceOld;");
    }

    /**
     * Besides rebuilding Race and Competitors, creates four tables; Images, Files and Links get no
     * key here, and migrate_60_61 replaces them.
     */
    private void migrate_57_58(SQLiteDatabase db) {
        // добавляем описание, место и лого гонок, новые поля участников и таблицы картинок, файлов, линков и расписания
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstTimeProgramLaunch", true).apply();
        db.execSQL("ALTER TABLE Race RENAME TO RaceOld;");
        db.execSQL("CREATE TABLE Race (rUID text NOT NULL PRIMARY KEY, Date text NOT NULL, Name text, City text, Timezone integer DEFAULT 0, TimezoneID String DEFAULT 'UTC', PrivateRace integer DEFAULT 0, RaceRules String DEFAULT '', Description String DEFAULT '', Location String DEFAULT '0.0,0.0,', Logo String DEFAULT '|');");
        // Copies eight race columns, so Description, Location and Logo take their defaults on
        // existing races.
        db.execSQL("INSERT INTO Race (rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules) SELECT rUID, Date, Name, City, Timezone, TimezoneID, PrivateRace, RaceRules FROM RaceOld;");
        db.execSQL("DROP TABLE RaceOld;");
        db.execSQL("ALTER TABLE Competitors RENAME TO CompetitorsOld;");
        db.execSQL("CREATE TABLE Competitors (cUID text NOT NULL PRIMARY KEY, Name text, Phone text, BirthYear text, City text, InsuranceNo text, InsuranceValidThru text, Team text, CompetitorInfo text, BirthDate text DEFAULT '', Photo text DEFAULT '', Email text DEFAULT '', Citizenship text DEFAULT '', SportTitle text DEFAULT '', TimeStamp integer);");
        // Copies ten competitor columns, so BirthDate, Photo, Email, Citizenship and SportTitle
        // get '' on existing rows.
        db.execSQL("INSERT INTO Competitors (cUID, Name, Phone, BirthYear, City, InsuranceNo, InsuranceValidThru, Team, CompetitorInfo, TimeStamp) SELECT cUID, Name, Phone, BirthYear, City, InsuranceNo, InsuranceValidThru, Team, CompetitorInfo, TimeStamp FROM CompetitorsOld;");
        db.execSQL("DROP TABLE CompetitorsOld;");
        // Without a key, these tables accept duplicate UID and URL pairs.
        db.execSQL("CREATE TABLE Images (UID text NOT NULL, URL text NOT NULL, Description text);");
        db.execSQL("CREATE TABLE Files (UID text NOT NULL, URL text NOT NULL, Description text);");
        db.execSQL("CREATE TABLE Links (UID text NOT NULL, URL text NOT NULL, Description text);");
        db.execSQL("CREATE TABLE Timetable (rUID text NOT NULL, StartTime integer NOT NULL, FinishTime integer NOT NULL, ActionName text NOT NULL, Description text, OnlyForOrganizer integer NOT NULL);");
    }

    /**
     * Resets five preferences, then drops all 19 tables with IF EXISTS, so it succeeds whatever
     * subset of tables the old database had; it finishes by recreating them through onCreate.
     */
    private void startFromEmptyBase(SQLiteDatabase db) {
        // сбрасываем настройки и пересоздаём все таблицы заново
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyLastIndex", "0").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("activeRace", "").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("userName", "").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("userUID", "").apply();
        // Stored as an int, unlike the four string keys above, so readers must fetch it with
        // getInt.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("marshalNumber", 9999).apply();
        // IF EXISTS matters on very old schemas, where tables such as GPS or MapPoints were never
        // created.
        db.execSQL("DROP TABLE IF EXISTS Race;");                               // таблица Race_Table содержит данные по отдельным гонкам
        db.execSQL("DROP TABLE IF EXISTS Classes;");                            // таблица Classes_Table содержит зависимые от этапов данные по классам
        db.execSQL("DROP TABLE IF EXISTS Marshals;");                           // таблица Marshals_Table с расшифровкой номеров маршалов для организатора
        db.execSQL("DROP TABLE IF EXISTS Competitors;");                        // таблица участников (Competitors_Table)
        db.execSQL("DROP TABLE IF EXISTS Registration;");                       // таблица участников и их этапов - связывающая (Registration_Table)
        db.execSQL("DROP TABLE IF EXISTS Crew;");                               // таблица с данными по экпажам
        db.execSQL("DROP TABLE IF EXISTS Marks;");                              // таблица для хранения данных по отметкам на этапах
        db.execSQL("DROP TABLE IF EXISTS Exchange;");                           // таблица для хранения запросов SQL для обмена данными между устройствами
        db.execSQL("DROP TABLE IF EXISTS HOF;");
        db.execSQL("DROP TABLE IF EXISTS Images;");
        db.execSQL("DROP TABLE IF EXISTS Files;");
        db.execSQL("DROP TABLE IF EXISTS Links;");
        db.execSQL("DROP TABLE IF EXISTS Timetable;");
        db.execSQL("DROP TABLE IF EXISTS RaceTeams;");
        db.execSQL("DROP TABLE IF EXISTS Teams;");
        db.execSQL("DROP TABLE IF EXISTS GPS;");
        db.execSQL("DROP TABLE IF EXISTS MapPoints;");
        db.execSQL("DROP TABLE IF EXISTS SportTypes;");
        db.execSQL("DROP TABLE IF EXISTS SportDisciplines;");
        // Runs on the same handle inside the upgrade transaction, so the drops and the fresh
        // tables commit together or not at all.
        onCreate(db);
    }
}
