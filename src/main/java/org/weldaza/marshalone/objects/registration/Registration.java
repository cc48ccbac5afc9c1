/*
 * Models one competitor's entry in one class of one race: a row of the Registration table keyed by
 * rUID, cUID and clUID, plus that entry's marks from the Marks table. Static methods build
 * instances from cursors, either through the createNew factories or through getFromDB and the tag
 * lookups, and all of them end in fillRegistrationData. Instance methods write the row back,
 * either whole with saveToDB or one column at a time with the setters. After a write, each method
 * may queue the same SQL and a pipe-delimited record with ExchangeService, depending on the role
 * read from the "marshalNumber" preference. Every SQL text is built by string concatenation, and
 * each text value is passed through sqlText first.
 */
package org.weldaza.marshalone.objects.registration;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.weldaza.marshalone.objects.data_objects.RegistrationProfile;
import org.weldaza.marshalone.objects.data_objects.TwoLinesListItem;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

public class Registration {

	/**
	 * Text columns of the row. rfid may hold several tags joined by "@", which is why
	 * getRegistrationListByRFID splits it.
	 */
	public String rUID, number, nfc, rfid, gpsTracker, clSensor, info, dnfComment, orgComment, techCheckComment, penaltyComment;
	/**
	 * Times and the tech-check value. createNew sets each to 0, and convertToRegistrationProfile
	 * counts onStart or dtStart above 0 as "started".
	 */
	public long RegistrationTime, onStart, techCheck, dtStart, dtFin, trackerReturnedAt, clSensorReturnedAt;
	public int startingFee, penalty, dnf;
	/**
	 * Stored as 1 or 0 by saveToDB and read back with cr.getBoolean.
	 */
	public boolean registrationConfirmed;
	public Competitor competitor;
	public ClassR clss;
	/**
	 * Replaced by a fresh list on every getMarks call and appended to by addMark.
	 */
	public ArrayList<Mark> marks = new ArrayList<Mark>();
	public ArrayList<Lap> laps = new ArrayList<Lap>();
	public ArrayList<String> marshalList = new ArrayList<String>();
	/**
	 * Used by every instance method for database, preference and exchange calls.
	 */
	private final Context context;
	
	/**
	 * Private, so instances come only from the createNew overloads. Those overloads overwrite rUID
	 * at once.
	 */
	private Registration(Context c)
	{
		context = c;
		rUID = "";
	}

	//Экранирование строкового значения для подстановки в строковый литерал SQL
	private static String sqlText(String value)
	{
		// Doubles single quotes so the value stays inside a '...' literal: O'Hara becomes O''Hara.
		// String.valueOf turns a null into the four letters null, so the literal is never broken.
		return String.valueOf(value).replace("'", "''");
	}
	
	//Создание пустого экземпляра Регистрации для внесения более подробных данных и последующей записи в БД
	public static Registration createNew(Context c, String rUID, Competitor comp, ClassR cl)
	{
		// An empty rUID gives null instead of an instance. A null rUID throws here, because equals
		// is called on it.
		if (rUID.equals("")) return null;
		// Every text field starts as "" and every number as 0, so saveToDB and the pipe records
		// never carry Java nulls for a fresh registration.
		Registration reg = new Registration(c);
		reg.rUID = rUID;
		reg.competitor = comp;
		reg.clss = cl;
		reg.number = "";
		reg.nfc = "";
		reg.rfid = "";
		reg.gpsTracker = "";
		reg.clSensor = "";
		reg.RegistrationTime = (long)0;
		reg.onStart = (long)0;
		reg.dtStart = (long)0;
		reg.dtFin = (long)0;
		reg.info = "";
		reg.dnf = 0;
		reg.dnfComment = "";
		reg.techCheck = (long)0;
		reg.techCheckComment = "";
		reg.penalty = 0;
		reg.penaltyComment = "";
		reg.orgComment = "";
		reg.startingFee = 0;
		reg.trackerReturnedAt = (long)0;
		reg.clSensorReturnedAt = (long)0;
		reg.registrationConfirmed = false;
		return reg;
	}

	public static Registration createNew(Context c, String rUID, Competitor comp, String clUID) throws Exception
	{
		// The class is loaded by both race and class id. Exceptions from the lookup propagate to
		// the caller.
		return createNew(c, rUID, comp, ClassR.getFromDB(c, rUID, clUID));
	}

	public static Registration createNew(Context c, String rUID, String cUID, ClassR cls) throws Exception
	{
		return createNew(c, rUID, Competitor.getFromDB(c, cUID), cls);
	}

	public static Registration createNew(Context c, String rUID, String cUID, String clUID) throws Exception
	{
		return createNew(c, rUID, Competitor.getFromDB(c, cUID), ClassR.getFromDB(c, rUID, clUID));
	}

	//Заполнение данных об имеющейся Регистрации из БД, включая оценки из БД по номеру судьи fillMarksByMarshalNumber
	//Вернет null если такой Регистрации нет в БД
	public static Registration getFromDB(Context c, String rUID, String cUID, String clUID, int fillMarksByMarshalNumber) throws Exception
	{
		DataCursor cr = null;
		// Any empty key returns null without running a query.
		if (rUID.equalsIgnoreCase("") || cUID.equalsIgnoreCase("") || clUID.equalsIgnoreCase(""))
			return null;
		cr = Service.querySQL(c, "SELECT * FROM Registration WHERE " +
				"rUID =  '"+sqlText(rUID)+"' AND " +
				"cUID = '"+sqlText(cUID)+"' AND " +
				"clUID = '"+sqlText(clUID)+"';");
		// Only the first matching row is used, since the three keys together name one
		// registration.
		if (cr.moveToFirst())
			return fillRegistrationData(c, cr, fillMarksByMarshalNumber);

		return null;
	}

	public static Registration getFromDB(Context c, String rUID, String cUID, String clUID) throws Exception
	{
		// A value of -2 means no marks are loaded.
		return getFromDB(c, rUID, cUID, clUID, -2);
	}

	//fillMarksByMarshalNumber: -2 - не заполняем оценками, -1 - оценки всех судей, иначе - оценки указанного судьи
	//Если передать непустые хэш-мапы competitors и classes, объекты пилота и класса берутся из них, а не из БД
	public static Registration fillRegistrationData(Context c, DataCursor cr, int fillMarksByMarshalNumber,
										  HashMap<String, Competitor> competitors, HashMap<String, ClassR> classes)
			throws Exception
	{
		// Each of competitors and classes is used only when non-empty; otherwise that object is
		// loaded from the database by its id. A key missing from a non-empty map gives null for
		// that object, with no database fallback.
		Registration reg;
		if (competitors == null || competitors.size() == 0)
		{
			if (classes == null || classes.size() == 0)
			{
				reg = createNew(c,
						cr.getString("rUID"),
						cr.getString("cUID"),
						cr.getString("clUID"));
			} else {
				reg = createNew(c,
						cr.getString("rUID"),
						cr.getString("cUID"),
						classes.get(cr.getString("clUID")));
			}
		} else {
			if (classes == null || classes.size() == 0)
			{
				reg = createNew(c,
						cr.getString("rUID"),
						competitors.get(cr.getString("cUID")),
						cr.getString("clUID"));
			} else {
				reg = createNew(c,
						cr.getString("rUID"),
						competitors.get(cr.getString("cUID")),
						classes.get(cr.getString("clUID")));
			}
		}
		// Column names differ from field names in places: cNumber fills number and DTonStart fills
		// onStart.
		reg.number = cr.getString("cNumber");
		reg.nfc = cr.getString("NFC");
		reg.rfid = cr.getString("RFID");
		reg.gpsTracker = cr.getString("GPStracker");
		reg.clSensor = cr.getString("clSensor");
		reg.RegistrationTime = cr.getLong("RegistrationTime");
		reg.onStart = cr.getLong("DTonStart");
		reg.dtStart = cr.getLong("DTStart");
		reg.dtFin = cr.getLong("DTFin");
		reg.info = cr.getString("RegistrationInfo");
		reg.dnf = cr.getInt("DNF");
		reg.dnfComment = cr.getString("DNFComment");
		reg.techCheck = cr.getLong("TechCheck");
		reg.techCheckComment = cr.getString("TechCheckComment");
		reg.penalty = cr.getInt("Penalty");
		reg.penaltyComment = cr.getString("PenaltyComment");
		reg.startingFee = cr.getInt("StartingFee");
		reg.trackerReturnedAt = cr.getLong("TrackerReturnedAt");
		reg.clSensorReturnedAt = cr.getLong("clSensorReturnedAt");
		reg.registrationConfirmed = cr.getBoolean("RegistrationConfirmed");
		reg.orgComment = cr.getString("OrgComment");
		// Only -2 or lower skips marks. -1 loads every marshal's marks, and any other value loads
		// that marshal's marks through a separate query.
		if (fillMarksByMarshalNumber > -2) reg.getMarks(fillMarksByMarshalNumber);

		return reg;
	}

	public static Registration fillRegistrationData(Context c, DataCursor cr, int fillMarksByMarshalNumber) throws Exception
	{
		return fillRegistrationData(c, cr, fillMarksByMarshalNumber, null, null);
	}

	public static RegistrationProfile convertToRegistrationProfile (Registration r)
	{
		// The started flag is true if either start time is positive. For example, onStart=0 with
		// dtStart=5 gives true, while both at 0 gives false.
		return new RegistrationProfile(
				r.rUID,
				r.competitor.cUID,
				r.clss.clUID,
				r.clss.name,
				r.number,
				r.nfc,
				r.rfid,
				r.gpsTracker,
				r.clSensor,
				r.info,
				(r.onStart > 0 || r.dtStart > 0),
				r.startingFee,
				r.registrationConfirmed,
				r.orgComment,
				r.techCheckComment,
				r.trackerReturnedAt,
				r.clSensorReturnedAt);
	}

	/**
	 * Exact NFC match within the race. Each row becomes a registration without marks, and the
	 * result is an empty list when there are no rows or the cursor is null.
	 */
	public static ArrayList<Registration> getRegistrationListByNFC(Context c, String rUID, String NFC) throws Exception
	{
		ArrayList<Registration> regList = new ArrayList<Registration>();
		DataCursor cr = Service.querySQL(c, "SELECT * FROM Registration WHERE rUID = '"+sqlText(rUID)+"' AND NFC = '"+sqlText(NFC)+"';");
		if (cr != null)
		{
			if (cr.moveToFirst())
			{
				do {
					regList.add(fillRegistrationData(c, cr, -2));
				} while (cr.moveToNext());
			}
		}
		return regList;
	}

	//Поле RFID может содержать несколько меток, разделенных "@"
	public static ArrayList<Registration> getRegistrationListByRFID(Context c, String rUID, String RFID) throws Exception
	{
		ArrayList<Registration> regList = new ArrayList<Registration>();
		// LIKE '%tag%' only narrows the rows. The split below keeps exact tags, so searching 12 in
		// a row holding 112@12 keeps that row only because of its second part, and a row holding
		// only 112 is dropped.
		DataCursor cr = Service.querySQL(c, "SELECT * FROM Registration WHERE rUID = '"+sqlText(rUID)+"' AND RFID LIKE '%"+sqlText(RFID)+"%';");
		if (cr != null)
		{
			if (cr.moveToFirst())
			{
				do {
					String[] RFIDs = cr.getString("RFID").split("@");
					for (String s: RFIDs) if (s.equals(RFID)) regList.add(fillRegistrationData(c, cr, -2));
				} while (cr.moveToNext());
			}
		}
		return regList;
	}

	public static ArrayList<Registration> getRegistrationListByGPStracker(Context c, String rUID, String GPStracker) throws Exception
	{
		ArrayList<Registration> regList = new ArrayList<Registration>();
		// Same as the NFC lookup, matching the GPS tracker id exactly.
		DataCursor cr = Service.querySQL(c, "SELECT * FROM Registration WHERE rUID = '"+sqlText(rUID)+"' AND GPStracker = '"+sqlText(GPStracker)+"';");
		if (cr != null)
		{
			if (cr.moveToFirst())
			{
				do {
					regList.add(fillRegistrationData(c, cr, -2));
				} while (cr.moveToNext());
			}
		}
		return regList;
	}

	public static ArrayList<Registration> getRegistrationListByClSensor(Context c, String rUID, String clSensor) throws Exception
	{
		ArrayList<Registration> regList = new ArrayList<Registration>();
		// Same as the NFC lookup, matching the clSensor id exactly.
		DataCursor cr = Service.querySQL(c, "SELECT * FROM Registration WHERE rUID = '"+sqlText(rUID)+"' AND clSensor = '"+sqlText(clSensor)+"';");
		if (cr != null)
		{
			if (cr.moveToFirst())
			{
				do {
					regList.add(fillRegistrationData(c, cr, -2));
				} while (cr.moveToNext());
			}
		}
		return regList;
	}

	//Список городов спортсменов из таблицы Competitors
	public static String[] getCities(Context c) throws Exception {
		DataCursor cr;
		String result[] = null;
		try {
			// GROUP BY gives one entry per distinct city, sorted, and the array is sized to that
			// row count before filling.
			cr = Service.querySQL(c, "SELECT City FROM Competitors GROUP BY City ORDER BY City;");
			result = new String[cr.getCount()];
		} finally {
			Service.closeDB(c);
		}
		if (cr != null && cr.moveToFirst()) {
			int i = 0;
			do {
				result[i] = cr.getString("City");
				i++;
			} while (cr.moveToNext());
		}
		return result;
	}

	public static ArrayList<TwoLinesListItem> getCitiesByName(Context c, String searchString) throws Exception {
		DataCursor cr;
		ArrayList<TwoLinesListItem> result = new ArrayList<>();
		try {
			// Prefix search: "Ka" becomes LIKE 'Ka%', and each distinct matching city becomes one
			// list item.
			cr = Service.querySQL(c, "SELECT City FROM Competitors WHERE City LIKE '" + sqlText(searchString) + "%' GROUP BY City ORDER BY City;");
		} finally {
			Service.closeDB(c);
		}
		if (cr != null && cr.moveToFirst()) {
			int i = 0;
			do {
				result.add(new TwoLinesListItem(cr.getString("City")));
				i++;
			} while (cr.moveToNext());
		}
		return result;
	}

	public static ArrayList<TwoLinesListItem> getTeamsByName(Context c, String searchString) throws Exception {
		DataCursor cr;
		ArrayList<TwoLinesListItem> result = new ArrayList<>();
		try {
			// Same prefix search as getCitiesByName, over the Team column.
			cr = Service.querySQL(c, "SELECT Team FROM Competitors WHERE Team LIKE '" + sqlText(searchString) + "%' GROUP BY Team ORDER BY Team;");
		} finally {
			Service.closeDB(c);
		}
		if (cr != null && cr.moveToFirst()) {
			int i = 0;
			do {
				result.add(new TwoLinesListItem(cr.getString("Team")));
				i++;
			} while (cr.moveToNext());
		}
		return result;
	}

	//Запись в БД и таблицу обменов данных о регистрации (или замена имеющейся по ключу)
	public void saveToDB() throws Exception
	{
		// The boolean is turned into 1 or 0 because it goes into SQL and the pipe record as a
		// number.
		int registrationConfirmed = (this.registrationConfirmed? 1:0);
		try {
			// No column list is given, so these values must stay in the Registration table's
			// column order. REPLACE overwrites an existing row with the same key.
			String SQLquery = "INSERT OR REPLACE INTO Registration VALUES (" +
					"'"+sqlText(rUID)+"'," +
					"'"+sqlText(competitor.cUID)+"'," +
					"'"+sqlText(clss.clUID)+"'," +
					"'"+sqlText(number)+"'," +
					"'"+sqlText(nfc)+"'," +
					"'"+sqlText(rfid)+"'," +
					"'"+sqlText(gpsTracker)+"'," +
					RegistrationTime+"," +
					onStart+"," +
					dtStart+"," +
					dtFin+"," +
					"'"+sqlText(info)+"'," +
					dnf+"," +
					"'"+sqlText(dnfComment)+"'," +
					techCheck+"," +
					"'"+sqlText(techCheckComment)+"', " +
					penalty+", " +
					"'"+sqlText(penaltyComment)+"', " +
					startingFee+", " +
					trackerReturnedAt+", " +
					registrationConfirmed+", " +
					"'"+sqlText(orgComment)+"', " +
					"'"+sqlText(clSensor)+"', " +
					clSensorReturnedAt+
					");";
			// The local write comes first, so if it throws, nothing is queued for exchange.
			Service.executeSQL(context, SQLquery);

			// Unlike the single-field setters, saveToDB queues its exchange entries whatever the
			// marshalNumber role is.
			ExchangeService.addExchange(context, SQLquery);
			// The pipe record has its own field order, different from the SQL column order, and a
			// receiver must split it in exactly this order. Text values are not escaped here.
			ExchangeService.addExchange(context,
					rUID + "|" +
							competitor.cUID + "|" +
							number+ "|" +
							nfc+ "|" +
							clss.clUID + "|" +
							RegistrationTime + "|" +
							onStart + "|" +
							dtStart + "|" +
							dtFin + "|" +
							info + "|" +
							dnf + "|" +
							dnfComment + "|" +
							rfid + "|" +
							techCheck + "|" +
							techCheckComment + "|" +
							penalty + "|" +
							penaltyComment + "|" +
							startingFee+ "|" +
							gpsTracker + "|" +
							trackerReturnedAt + "|" +
							registrationConfirmed + "|" +
							orgComment + "|" +
							clSensor,
					"putRegistration^MARSHONE");

		} finally {
			Service.closeDB(context);
		}
	}
	
	public void setOnStart(long time) throws Exception
	{
		try {
			// Updates one column of the row named by the three keys. The in-memory field changes
			// only after executeSQL returns.
			String SQLquery = "UPDATE Registration SET DTonStart = "+time+" " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			onStart = time;

			// A missing preference reads as 0. Only that role queues exchange entries; any other
			// marshal number keeps the change local.
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{
				ExchangeService.addExchange(context, SQLquery);
				// The record format is rUID|clUID|cUID|value, and the tag after it names the
				// operation.
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								onStart,
						"setOnStart^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}
	
	public void setStart(long time) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET DTStart = "+time+" " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			dtStart = time;
			// Same role gate as setOnStart. setFinish, setDnf, setDnfComment, setPenalty and
			// setPenaltyComment follow the same pattern with their own tags.
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								dtStart,
						"setStart^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}
	
	public void setFinish(long time) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET DTFin = "+time+" " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			dtFin = time;
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								dtFin,
						"setFinish^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}

	public void setDnf(int DNF) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET DNF = "+DNF+" " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			dnf = DNF;
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								dnf,
						"setDNF^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}
	

	public void setDnfComment(String DNFComment) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET DNFComment = '"+sqlText(DNFComment)+"' " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			dnfComment = DNFComment;			
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								dnfComment,
						"setDNFComment^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}

	public void setTechCheck(long TechCheck) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET TechCheck = "+TechCheck+" " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			techCheck = TechCheck;
			// Tech-check changes are queued only when the role is 999, not 0 as for the other
			// setters.
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 999)
			{
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								techCheck,
						"setTechCheck^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}

	public void setTechCheckComment(String TechCheckComment) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET TechCheckComment = '"+sqlText(TechCheckComment)+"' " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			techCheckComment = TechCheckComment;
			// Same 999 role gate as setTechCheck.
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 999)
			{
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								techCheckComment,
						"setTComment^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}

	public void setPenalty(int Penalty) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET Penalty = "+Penalty+" " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";
			Service.executeSQL(context, SQLquery);
			penalty = Penalty;			
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{	
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "|" +
								penalty,
						"setPenalty^MARSHONE");
			}

		} finally {
			Service.closeDB(context);
		}
	}

	public void setPenaltyComment(String PenaltyComment) throws Exception
	{
		try {
			String SQLquery = "UPDATE Registration SET PenaltyComment = '"+sqlText(PenaltyComment)+"' " +
					"WHERE rUID = '"+sqlText(rUID)+"' " +
					"AND clUID ='"+sqlText(clss.clUID)+"' " +
					"AND cUID = '"+sqlText(competitor.cUID)+"';";	
			Service.executeSQL(context, SQLquery);
			penaltyComment = PenaltyComment;
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{	
				ExchangeService.addExchange(context, SQLquery);
				ExchangeService.addExchange(context,
					rUID + "|" +
					clss.clUID + "|" +
					competitor.cUID + "|" +
					penaltyComment,
					"setPComment^MARSHONE");
			}
		
		} finally {
			Service.closeDB(context);
		}
	}

	//Удаление результатов (оценок) Регистрации из БД и таблицы обменов
	//Судье удалить нельзя!
	public void deleteResultsFromDB() throws Exception
	{
		try {
			// Runs first, and deletes marks only when the role is 0. On other devices the marks
			// stay in place, but the steps below still run.
			deleteMarksFromDB();
			// A positive class-wide leaderTimeoutMark is cleared and the class saved, so this
			// touches the whole class, not just this entry.
			if(clss.leaderTimeoutMark > 0)
			{
				clss.leaderTimeoutMark = 0;
				clss.saveToDB();
			}
			// Only race results are reset. Tags, the tech check, the fee and the comments other
			// than DNF and penalty are kept, and saveToDB writes and queues the full row.
			dtFin = 0;
			dtStart = 0;
			onStart = 0;
			dnf = 0;
			dnfComment = "";
			penalty = 0;
			penaltyComment = "";
			saveToDB();
		} finally {
			Service.closeDB(context);
		}
	}

	//Добавление к текущим оценкам (полученым при вызове getMarks()) от указанного судьи новой, со временем newMarkTime
	public void addMark(int marshalNumber, long newMarkTime) throws Exception
	{
		if (marks == null) marks = new ArrayList<Mark>();
		// Appended without re-sorting, so marks stays ordered by time only if newMarkTime is not
		// earlier than the marks already loaded.
		marks.add(Mark.addMark(context, rUID, competitor.cUID, number, clss.clUID, marshalNumber, newMarkTime));
	}

	//Загрузка оценок Регистрации из БД в список marks, упорядоченных по времени оценки
	//Передача в параметре marshalNumber номера судьи ограничит оценки этим судьей, если marshalNumber=-1, то загрузятся оценки всех судей по указанной Регистрации
	//Возвращает число загруженных оценок (или -1, если rUID пуст), указателем является "массив marks" в объекте самой регистрации.
	public int getMarks(int marshalNumber) throws Exception
	{
		// The list is replaced before the rUID check, so an empty rUID leaves an empty list and
		// returns -1.
		marks = new ArrayList<Mark>();
		if (rUID.equalsIgnoreCase("")) return -1;
		try {
			String SQLQuery = "SELECT * FROM Marks WHERE Marks.rUID = '"+sqlText(rUID)+"' AND Marks.cUID = '"+sqlText(competitor.cUID)+"' " +
					"AND Marks.clUID = '"+sqlText(clss.clUID)+"'"; 
			// -1 means no filter on marshal number.
			if (marshalNumber != -1) SQLQuery += " AND Marks.mNumber = "+marshalNumber;
			SQLQuery += " ORDER BY Marks.DTMark;"; 	
			DataCursor c = Service.querySQL(context, SQLQuery);
	
			if (c != null && c.moveToFirst()) {
				do {
					// Each row is loaded again through Mark.getMark by its marshal number and mark
					// time, not built from this cursor. With three matching rows the method
					// returns 3.
					marks.add(Mark.getMark(context,
							rUID,
							competitor.cUID,
							number,
							clss.clUID,
							c.getInt("mNumber"),
							c.getLong("DTMark")));
				} while (c.moveToNext());
			}
		} finally {
			Service.closeDB(context);
		}
		return marks.size();
	}
	
	public int getMarks() throws Exception
	{
		return getMarks(-1);
	}

	//Удаление оценок Регистрации из таблицы базы данных и таблицы обмена по указанному номеру судьи
	public void deleteMarksFromDB(int marshalNumber) throws Exception
	{
		try {
			String SQLquery = "DELETE FROM Marks WHERE " +
					"rUID = '"+sqlText(rUID)+"' AND " +
					"cUID = '"+sqlText(competitor.cUID)+"' AND " +
					"clUID = '"+sqlText(clss.clUID)+"'";
			// -1 deletes every marshal's marks for this entry.
			if (marshalNumber != -1) SQLquery += " AND mNumber = "+marshalNumber;
			SQLquery += ";";
			// Only the 0 role runs the delete at all, even locally. Other roles leave the Marks
			// table unchanged and queue nothing.
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("marshalNumber", 0) == 0)
			{	
				Service.executeSQL(context, SQLquery);
				ExchangeService.addExchange(context, SQLquery);
				// The fourth field is left empty, which gives rUID|clUID|cUID||marshalNumber. With
				// -1 the record ends in ||-1.
				ExchangeService.addExchange(context,
						rUID + "|" +
								clss.clUID + "|" +
								competitor.cUID + "||" +
								Long.toString(marshalNumber),
						"delMark^MARSHONE");
			}
		} finally {
			Service.closeDB(context);
		}
	}

	//Удаление ВСЕХ(по всем судьям) оценок Регистрации из таблицы базы данных и таблицы обмена
	public void deleteMarksFromDB() throws Exception {
		deleteMarksFromDB(-1);
	}

	// регистрации сравниваются по пилоту, классу и rUID
	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null) return false;
		// Exact class match, so subclasses never compare equal. The competitor is compared with
		// its own equals, the class only by clUID.
		if (obj.getClass() != this.getClass()) return false;
		else if (
				!(((Registration)obj).competitor.equals(competitor)) ||
				!(((Registration)obj).clss.clUID.equals(clss.clUID)) ||
				!(((Registration)obj).rUID.equals(rUID)))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Text is the competitor name, the number and the class name, separated by single spaces.
		return (competitor.name + " " + number + " " + clss.name);
	}
}
