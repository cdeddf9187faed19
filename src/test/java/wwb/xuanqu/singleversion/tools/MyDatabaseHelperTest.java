/*
 * Checks MyDatabaseHelper's upgrade path. It builds a version 3 YuepuStore.db by hand with plain
 * SQLiteDatabase, opens it through the helper at the DBversion resource, which runs the upgrade,
 * then creates a second, empty database to check the create path.
 */
package wwb.xuanqu.singleversion.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wwb.xuanqu.singleversion.R;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {

    // A version 3 database gains lianxiTimeStamp (0 for old rows) at DBversion, and a new database is created with it.
    @Test
    public void version3DatabaseGainsLianxiTimeStamp() {
        Context context = RuntimeEnvironment.getApplication();
        // The target version comes from the DBversion resource, so the test follows whatever
        // version the app declares.
        int version = context.getResources().getInteger(R.integer.DBversion);
        File file = context.getDatabasePath("YuepuStore.db");
        // The databases directory may not exist yet in a fresh app sandbox, and
        // openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table YuepuTable (id integer primary key autoincrement, title text, "
                + "diaohao text, paihao text, speed integer, yuepu text)");
        old.execSQL("create table LianxiRecordTable (id integer primary key autoincrement, yuepuId integer, "
                + "title text, rightTimes integer, totalTimes integer, playTimes integer)");
        // One old row, so the test can show that existing data survives the upgrade.
        old.execSQL("insert into YuepuTable (title, yuepu) values ('旧曲', '5*||')");
        // The helper compares this stored user version with DBversion. Version 3 makes
        // getWritableDatabase below run the upgrade from 3.
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new MyDatabaseHelper(context, "YuepuStore.db", null, version).getWritableDatabase();
        try (Cursor c = db.rawQuery("select title, lianxiTimeStamp from YuepuTable", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("旧曲", c.getString(0));
            // Rows that predate the column must hold 0, not null.
            assertFalse(c.isNull(1));
            assertEquals(0, c.getLong(1));
        }
        // A different file name makes the helper create a new database instead of upgrading one.
        SQLiteDatabase fresh = new MyDatabaseHelper(context, "Fresh.db", null, version).getWritableDatabase();
        try (Cursor c = fresh.rawQuery("select * from YuepuTable", null)) {
            // getColumnIndex returns -1 when the column is missing.
            assertTrue(c.getColumnIndex("lianxiTimeStamp") >= 0);
        }
    }
}
