package ru.zalrotix.utilites;

/**
 * Класс разбора строк по разделителям
 */

public class Pieces {
    private String mData;
    private String []mArrayData;

    public Pieces(String data, String punkts) {
        mData = data;
        mArrayData = data.split(punkts);
    }

    /** Получим N часть строки */
    public String get(int num) {
        return (num < 1 || num > mArrayData.length) ? "" : (mArrayData[num-1]);
    }

    /** Получим полную строку */
    public String getOriginalString() {return mData;}
}
