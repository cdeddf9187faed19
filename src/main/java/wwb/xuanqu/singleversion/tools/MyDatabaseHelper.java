/*
 * Creates and migrates the SQLite database holding YuepuTable and LianxiRecordTable.
 * SQLiteOpenHelper calls onCreate when the database does not exist yet, and onUpgrade when the
 * stored version is lower than the version passed to the constructor.
 */
package wwb.xuanqu.singleversion.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    private Context mContext;

    /**
     * New databases get lianxiTimeStamp here directly, so they never need the version-4 upgrade
     * step.
     */
    public static final String CREATE_YUEPUTABLE = "create table YuepuTable "
            + "(id integer primary key autoincrement, "
            + "title text, "
            + "diaohao text, "
            + "paihao text, "
            + "speed integer, "
            + "yuepu text, "
            + "lianxiTimeStamp integer)";

    public static final String CREATE_LIANXI_RECORD_TABLE = "create table LianxiRecordTable "
            + "(id integer primary key autoincrement, "
            + "yuepuId integer, "
            + "title text, "
            + "rightTimes integer, "
            + "totalTimes integer, "
            + "playTimes integer)";

    public MyDatabaseHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_YUEPUTABLE);
        db.execSQL(CREATE_LIANXI_RECORD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases created before version 4 lack lianxiTimeStamp; DEFAULT 0 fills it with 0 in
        // existing rows. Upgrades from version 4 or later leave the schema unchanged.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE YuepuTable ADD COLUMN lianxiTimeStamp INTEGER DEFAULT 0");

        }



    }
}
