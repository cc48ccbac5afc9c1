/*
 * Copies an Android Cursor's rows into memory as strings, so they can be read after the source is
 * closed through a Cursor-like API. convertDBCursor fills the two column maps and the row list,
 * then closes the source. The position in curRow starts before the first row, and the moveTo
 * methods change it. Every getter reads the current row and parses its string. A second
 * convertDBCursor call appends rows to those already held.
 */
package org.weldaza.utils.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class DataCursor
{
    /**
     * columns maps index to name and columnsI maps name to index. With duplicate column names,
     * columnsI keeps the last index.
     */
    private final HashMap<Integer, String> columns = new HashMap<>();
    private final HashMap<String, Integer> columnsI = new HashMap<>();
    private final ArrayList<ArrayList<String>> rows = new ArrayList<>();

    /**
     * -1 means no current row; getters called at -1 reach rows.get(-1) and throw
     * IndexOutOfBoundsException.
     */
    private int curRow = -1;

    public DataCursor() {}
    public DataCursor(Cursor c) {

        convertDBCursor(c);
    }

    public void convertDBCursor(Cursor c) {

        // A null cursor leaves this object empty, so getCount() is 0 and nothing is closed.
        if (c == null) return;

        // On an empty result, the column names are not recorded either, so getColumnCount() is 0.
        if (c.moveToFirst()) {

            //Save labels
            for (int i = 0; i <= c.getColumnCount() - 1; i++) {
                columns.put(i, c.getColumnName(i));
                columnsI.put(c.getColumnName(i), i);
            }

            //Save data
            do {
                ArrayList<String> row = new ArrayList<>();

                for (int i = 0; i <= c.getColumnCount() - 1; i++)
                    row.add(c.getString(i));

                rows.add(row);

            } while (c.moveToNext()); }

        // The source cursor is closed even when it had no rows, so the caller must not read it
        // afterwards.
        c.close();
    }

    public int getColumnCount() { return columns.size(); }
    public int getCount() { return rows.size(); }
    public int getPosition() { return curRow; }

    public int getColumnIndex(String columnName) { Integer i = columnsI.get(columnName); return i == null ? -1 : i; }
    public String getColumnName(int columnIndex) { return columns.get(columnIndex); }

    public boolean moveToFirst()
    {
        if (rows.size() == 0) return false;

        curRow = 0;
        return true;
    }

    public boolean moveToLast()
    {
        if (rows.size() == 0) return false;

        curRow = rows.size() - 1;
        return true;
    }

    public boolean moveToNext()
    {
        // Example with 3 rows: from -1 this moves to 0. From 2 it reaches 3 > 2, resets to -1 and
        // returns false. A further call starts again at 0.
        if (++curRow > rows.size() - 1)
        {
            curRow = -1;
            return false;
        }
        else
            return true;
    }

    public boolean moveToPrevious()
    {
        // From 0, or from -1 (which becomes -2), this lands on -1 and returns false.
        if (--curRow < 0)
        {
            curRow = -1;
            return false;
        }
        else
            return true;
    }

    public boolean moveToPosition(int position) {

        curRow = position;

        // Any out-of-range position, including one on an empty cursor, resets to -1 rather than
        // keeping the bad index.
        if ((position < 0) || (position > rows.size() - 1)) {

            curRow = -1;
            return false;
        }
        else
            return true;
    }

    public String getString(int columnIndex) { return rows.get(curRow).get(columnIndex); }
    /**
     * An unknown column name gives index -1, so the lookup throws instead of returning null.
     */
    public String getString(String columnName) { return rows.get(curRow).get(getColumnIndex(columnName)); }

    public double getDouble(int columnIndex) { return Double.parseDouble(getString(columnIndex)); }
    public double getDouble(String columnName) { return Double.parseDouble(getString(columnName)); }

    public float getFloat(int columnIndex) { return Float.parseFloat(getString(columnIndex)); }
    public float getFloat(String columnName) { return Float.parseFloat(getString(columnName)); }

    public int getInt(int columnIndex) { return Integer.parseInt(getString(columnIndex)); }
    public int getInt(String columnName) { return Integer.parseInt(getString(columnName)); }

    public long getLong(int columnIndex) { return Long.parseLong(getString(columnIndex)); }
    public long getLong(String columnName) { return Long.parseLong(getString(columnName)); }


    /**
     * Only the exact string "1" counts as true; "true", "0" or "2" all give false.
     */
    public boolean getBoolean(int columnIndex) { return getString(columnIndex).equals("1"); }
    public boolean getBoolean(String columnName) { return getString(columnName).equals("1"); }
}
