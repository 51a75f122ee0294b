package com.ixlerel.action.mobile.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the user and language tables. insertUser and insertLang clear a table before each insert,
 * so each table holds at most one row.
 */
public class DBConHelper extends SQLiteOpenHelper {

    /*This File Is Depend on openHelper class So To Crate or Upgrade Database
     Declare And Inheritance openHelper class then put it's abstract Method */

    public static final String TAG = "MY_DATABASE";
    public static final String db_name = "actionData.db"; //Database Name
    private static final int ver = 1; //Database Version
    private SQLiteDatabase db; //Readable database used by getData
    private SQLiteDatabase db1;
    private Cursor res;
    private String stdS, regs, regc, lang, user, mark, info;
    private StringBuilder str,strbld;
    private String SLT, PRM, CRT, TBL, FRM, INT, TXT, RIL, DBL, INEXT; //Collected Of Keyword
    private char st, bo, bc, ca;
    private int num,c;
    private ContentValues in, cval;
    public String[][] stdsArr, regsArr, regcArr, userArr, markArr, infoArr, LangArr;
    private List<String> list, lst;
    private Map<String,String> map;
    Map<Integer, List<String>> map1;

    //Database  table And Columns name
    public DBConHelper(Context context) {
        super(context, db_name, null, ver);
        //enter Database keyword as fields
        INEXT = " IF NOT EXISTS ";
        CRT = " CREATE ";
        TBL = " TABLE ";
        INT = " INTEGER ";
        TXT = " TEXT";
        PRM = " PRIMARY KEY ";
        SLT = " SELECT ";
        FRM = " FROM ";
        RIL = " REAL ";
        DBL = " DOUBLE ";
        st = '*';
        bo = '(';
        bc = ')';
        ca = ',';

        //Make Column Name As Array To Use It In Insert Function

        user = " user ";
        // toQuarry loops over the name row only, so type entries beyond the five names are never
        // read.
        userArr = new String[][]{
                {" customer_id "," username "," email "," password ", " mobile "},
                {TXT, TXT, TXT, TXT, TXT,TXT,TXT,TXT}
        };

        lang = " lang ";
        LangArr = new String[][]{
                {" lang_name "},
                {TXT}
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String x;  //Create Tables
        //Insert Statement To Create Table In Database

        x = CRT + TBL + INEXT + user + bo + toQuarry(userArr) + bc;
        // Example: the lang table is created with " CREATE  TABLE  IF NOT EXISTS  lang ( lang_name
        // TEXT)".
        db.execSQL(x); //Execute Quarry
        x = CRT + TBL + INEXT + lang + bo + toQuarry(LangArr) + bc;
        db.execSQL(x); //Execute Quarry

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Update Table In Case Some Changing Occur As Add New Table or New Column ETS
        db.execSQL("DROP TABLE IF EXISTS " + user);
        db.execSQL("DROP TABLE IF EXISTS " + lang);
        onCreate(db);
    }

    public void insertUser(Map mark) {
        SQLiteDatabase db = this.getWritableDatabase();
        in = toCValue(mark, userArr); //call ToContentValue Method which Take Map But Turn it As ContentValue

        // Clearing the old row first keeps the table to one row, which is the shape getUser's flat
        // map expects.
        if (!getUser().isEmpty())  db.execSQL("delete from " + user);

        /*This Condition Check If user Have Data Delete Them Because It Was Old Data
          So Just Insert New Data  */

        db.insert(user, null, in);

    }

    public void insertLang(Map lang) {
        SQLiteDatabase db = this.getWritableDatabase();
        in = toCValue(lang, LangArr); //call ToContentValue Method which Take Map But Turn it As ContentValue

        if (!getLang().isEmpty()) db.execSQL("delete from " + this.lang);

        /*This Condition Check If lang Have Data Delete Them Because It Was Old Data
          So Just Insert New Data  */

        db.insert(this.lang, null, in);

    }
/*    getUser return instance Java Dependent interface Map which Can Return Object Or  object In Case The Table Have Only 1 Record*/

    public Map getUser() {
        return getData(user, userArr);
    }

    public Map getLang() {
        return getData(lang, LangArr);
    }

    /* getData Method Is Help To Select Data From Any Table In Database, have two Generic Parameter As String value that Represent the table
    name And String array that Represent The Column Name  */

    public Map getData(String table, String[][] arr) {
        db = this.getReadableDatabase(); //readable mode for database Cursor
        res = db.rawQuery(SLT + st + FRM + table, null); //qurey Data by connecting the keyword

        return toMap(res, arr); //Return Map That represent The Result Of Above Quarry
    }


    // Java class Generate For Map To Hold collection Of key And Value that parallel to Column name And Row the table represent
    private Map toMap(Cursor res, String[][] array) {
        map = new HashMap<>(); //One Dimension Map<K, V> Represent the table In Case Their Is One Register Only Like User Table
        map1 = new HashMap<>(); // 2D Dimension Map<K, List<V>> Represent the Values as list Of Object After Arrange As Key Present the collection Of Value And
        lst =  new ArrayList<String>(); //Initialized List To Represent list Of value
        int j = 0;

        /*  map1 will hold set Or the collection Of list Initialized Before
            Each key In Map will represent The Index Of Collection Of list
            lst will Arrange As [[...],[...],[...],..] */

        res.moveToFirst(); //Move The Pointer Of The cursor To Start Of table
        // c is reset here but not read anywhere in this method.
        c = 0;
        num = 1; //num will Represent The key Of map1 Index
        while (!res.isAfterLast()) {
            Log.i(DBConHelper.TAG, String.valueOf(res.getCount()));
            for (int i =0 ; i<array[0].length; i++) {
                // The row count is the same for every row, so a table uses either the flat map or
                // the numbered map, never both.
                if (res.getCount() <= 1) {
                    map.put(array[0][i].replace(" ", ""), res.getString(i)); //put the data into the single row map
                } else {
                    lst.add(res.getString(i)); //Add Each Item In Table To Create list That Each List Hold A row

                    j++;
                    // j counts columns across the whole cursor. Example: with 2 columns and 3 rows
                    // it reaches 2 three times, giving keys 1, 2 and 3.
                    if (j==array[0].length ) { //this Condition Check when The End Of Row To Rest Index value Between 0 Or The N meaning The row Column Length Depending On the table

                        map1.put(num++, lst); //put The list That Hold Row Inside The Map Then Increment num by 1
                        j=0; //rest The index value of The row To 0
                        lst=new ArrayList<>(); //Initialized lst To hold New Row Records
                    }
                }
            }

            res.moveToNext(); //move The Corser To next Row
        }
        res.close(); //Close Good Habit After You Use The Operation
        // num stays 1 for zero or one row, so callers get the flat map in both cases.
        if(num==1) return map; //Return Map That Represent single Instance
        return map1; //Return Map That Represent list Of Instance
    }

    //Turn Map to ContentValue below:
    //provide Array Of String That represent Columns Name and Map That Represent Values
    private ContentValues toCValue(Map value, String[][] arr) {
        cval = new ContentValues();
        for (int i = 0; i < arr[0].length; i++) {
            cval.put(arr[0][i], (String) value.get(arr[0][i].replace(" ", "")));
        }
        return cval;
    }


    //turn the Key and data Type after provide String Array Double Dimension  to SQLite statement
    private String toQuarry(String[][] tbl) {
        strbld = new StringBuilder();
        for (int i = 0; i < tbl[0].length; i++) {
            strbld.append(tbl[0][i] + tbl[1][i]);
            if (i != tbl[0].length - 1) strbld.append(ca);
        }
        return strbld.toString();
    }




}
