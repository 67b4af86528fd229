/*
 * Wraps one SQLite database file that holds the app's manager, school, message, target, test,
 * test-status, signature and form tables, versioned through SQLiteOpenHelper. The helper calls
 * onCreate the first time a connection is requested and no file exists yet, and calls onUpgrade
 * when the stored version is lower than DATABASE_VERSION; both paths end with the same schema.
 * Callers then pass complete SQL strings to update_sql, insert_sql and select_sql, each of which
 * opens its own connection.
 */
package com.bridatra.drvmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version

    private static final int DATABASE_VERSION = 2;
    // Database Name

    private static final String DATABASE_NAME = "drv_manager_v8";

    /**
     * Table names used by onUpgrade's drops; each must match the name in onCreate's CREATE
     * statement, because the CREATE statements have no IF NOT EXISTS and would fail on a table the
     * drop left behind.
     */
    private static final String TABLE_tblManager = "tblManager";
    private static final String TABLE_tblschool = "tblschool";
    private static final String TABLE_tbltarget = "tbltarget";
    private static final String TABLE_tbltestStatus = "tbltestStatus";
    
    
    /**
     * The constant's name and value differ: the table is created as tbltest_new, and that is the
     * name the upgrade drops.
     */
    private static final String TABLE_tbltest = "tbltest_new";
    private static final String TABLE_tblMessages = "tblmessages";
    
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE tblManager (name TEXT,number TEXT,phone TEXT,email TEXT,mgr_number_id TEXT)";
        Log.w("db", CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_CONTACTS_TABLE);
        // Publishes the database name to shared static state; this runs only while the schema is
        // being built, so on launches that find an existing file the field is not set here.
        EnterPage.db_name_for_data_base = DATABASE_NAME;

        String CREATE_tblschool = "CREATE TABLE tblschool (district TEXT,name TEXT,number TEXT,phone TEXT,email TEXT)";
        Log.w("db", CREATE_tblschool);
        db.execSQL(CREATE_tblschool);

        String tblmessages = "CREATE TABLE tblmessages (messageid INTEGER PRIMARY KEY AUTOINCREMENT,msg_name TEXT)";
        Log.w("db", tblmessages);
        db.execSQL(tblmessages);


        String tbltarget = "CREATE TABLE tbltarget (targetid INTEGER PRIMARY KEY AUTOINCREMENT,car_type TEXT," +
                "target_type TEXT," +
                "target_name TEXT)";
        Log.w("db", tbltarget);
        db.execSQL(tbltarget);

        String tbltest = "CREATE TABLE tbltest_new (testid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "student TEXT," +
                "taz TEXT," +
                "type TEXT," +
                "teacher TEXT," +
                "datecreated INTEGER," +
                "score INTEGER," +
                "notes TEXT," +
                "dateend INTEGER," +
                "carid TEXT," +
                "teacherid TEXT," +
                "studentid TEXT," +
                "testtype TEXT," +
                "testtime TEXT" +
                ")";

        Log.w("db", tbltest);
        db.execSQL(tbltest);

        String tbltestStatus = "CREATE TABLE tbltestStatus (testStatusid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "testid INTEGER," +
                "teacherid INTEGER," +
                "targetid INTEGER," +
                "score INTEGER" +
                ")";

        Log.w("db", tbltestStatus);
        db.execSQL(tbltestStatus);



        // tblSignuture and tblform have no name constants, so onUpgrade drops them by literal
        // name.
        String tblSignuture = "CREATE TABLE tblSignuture (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Signutureid TEXT," +
                "SignutureName TEXT" +
                ")";

        Log.w("db", tblSignuture);
        db.execSQL(tblSignuture);



        String tblform = "CREATE TABLE tblform (formid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +
                "teacher TEXT," +
                "cartype TEXT," +
                "carnum TEXT," +
                "teachernum TEXT," +

                "datecreated INTEGER" +
                ")";

        Log.w("db", tblform);
        db.execSQL(tblform);



    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_tblManager);
        // Upgrading discards every row in all eight tables before onCreate rebuilds them empty; no
        // data is carried from one version to the next.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_tblschool);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_tblMessages);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_tbltarget);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_tbltest);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_tbltestStatus);
        db.execSQL("DROP TABLE IF EXISTS tblSignuture");
        db.execSQL("DROP TABLE IF EXISTS tblform");

        // Create tables again
        onCreate(db);
    }

    /**
     * Executes a statement that returns no rows, given as one complete SQL string, then closes the
     * connection.
     */
    public void update_sql(String sql){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        Log.w("db", sql);
        db.close();
            }

    /**
     * The rowid must be read before close, because last_insert_rowid() reports the last insert on
     * this same connection. It is returned as text, e.g. "5" after the fifth row goes into an
     * AUTOINCREMENT table; the value stays "0" only if the cursor has no row.
     */
    public String insert_sql(String sql){
        String id="0";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        Log.w("db", sql);
        Cursor mCur = db.rawQuery("SELECT last_insert_rowid();" , null);
        if (mCur.moveToFirst() ) {
            id = mCur.getString(0);
            Log.w("db","start "+id);
        }
        mCur.close();
        db.close();
        return id;
    }

    /**
     * Returns an open cursor and leaves its connection open; the caller owns the cursor and must
     * close it after reading the rows.
     */
    public Cursor select_sql(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor=null;

        Log.w("tag",sql);
        cursor = db.rawQuery(sql, null);
        return cursor;
    }

}
