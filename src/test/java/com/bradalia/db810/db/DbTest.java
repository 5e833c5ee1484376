/*
 * Exercises the db810 layer under Robolectric. It covers the settings helper over TBL_CONFIG,
 * TABLE's insert, select, update and delete variants on TBL_RESERVED and TBL_CONFIG, and
 * DATABASE's lifecycle. The lifecycle checks use a probe table that records which callbacks run.
 * Expected counts such as 1 or 4 assume each test starts with empty app tables. The probe tests
 * use their own database files, so their version changes and clears touch only those files.
 */
package com.bradalia.db810.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.bradalia.secret810.db.DB_SECRET810;
import com.bradalia.secret810.db.Secret810DBAPIHelper;
import com.bradalia.secret810.db.TBL_CONFIG;
import com.bradalia.secret810.db.TBL_RESERVED;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** db810 on Robolectric's SQLite, through the app's database (opened by Secret810Application). */
@RunWith(RobolectricTestRunner.class)
public class DbTest
{
    /**
     * Builds an unsaved row with only _id and data1 set. It serves both as an insert and as a
     * query; the tests expect _id -1 or data1 null to drop out of the filter.
     */
    private static TBL_RESERVED reserved(int id, String data1)
    {
        TBL_RESERVED row = new TBL_RESERVED(true).init();
        row._id = id;
        row.data1 = data1;
        return row;
    }

    @Test
    public void settingsStoreKeepsOneRowPerKey()
    {
        // No EXECUTE_COUNT row exists yet, so get returns the default passed in.
        assertEquals("7", Secret810DBAPIHelper.get(Secret810DBAPIHelper.EXECUTE_COUNT, "7"));
        Secret810DBAPIHelper.set(Secret810DBAPIHelper.SOUND_TYPE, "1");
        // The apostrophe checks that values with quotes are stored intact. The second set replaces
        // the first, which leaves one row.
        Secret810DBAPIHelper.set(Secret810DBAPIHelper.SOUND_TYPE, "it's 2");
        assertEquals("it's 2", Secret810DBAPIHelper.get(Secret810DBAPIHelper.SOUND_TYPE, ""));
        assertEquals(1, new TBL_CONFIG(true).count());
    }

    @Test
    public void createInsertAndSelect()
    {
        TBL_RESERVED table = new TBL_RESERVED(true);
        assertTrue(table.exist());
        reserved(1, "one").insert();
        // Returns 2, the _id of the row just inserted.
        assertEquals(2, reserved(2, "two").insertAlgo());
        ContentValues three = new ContentValues();
        three.put("_id", 3);
        three.put("data1", "three");
        ContentValues four = new ContentValues();
        four.put("_id", 4);
        four.put("data1", "four");
        // The test expects 7, which is the ids 3 and 4 added together.
        assertEquals(7, table.insertAlgoList(new ArrayList<>(Arrays.asList(three, four))));

        // With _id -1 left out, data1 "two" alone selects row 2.
        assertEquals("two", reserved(-1, "two").select().data1);
        // A freshly inited row sets no filter, so all four rows return.
        assertEquals(4, new TBL_RESERVED(true).init().selectx().size());
        assertEquals(2, table.select("SELECT * FROM TBL_RESERVED WHERE _id > 2").size());
        List<HashMap<String, String>> rows = table.selectAlgo("SELECT _id, data1 FROM TBL_RESERVED ORDER BY _id");
        // Rows come back as column-to-string maps; index 3 is _id 4 because of the ORDER BY.
        assertEquals("four", rows.get(3).get("data1"));
        // Only _id filters here, so there is one row; the caller closes each cursor.
        Cursor cursor = reserved(3, null).cursor();
        assertEquals(1, cursor.getCount());
        cursor.close();
        cursor = table.cursor("SELECT * FROM TBL_RESERVED");
        assertEquals(4, cursor.getCount());
        cursor.close();
        // No match yields null rather than an empty row.
        assertNull(reserved(9, null).select());
    }

    @Test
    public void updateDeleteAndTheRest()
    {
        for (String key : new String[]{"a", "b", "c", "d"})
        {
            TBL_CONFIG row = new TBL_CONFIG(true);
            row.key = key;
            row.value = "v" + key;
            row.insert();
        }
        TBL_CONFIG a = new TBL_CONFIG(true);
        a.key = "a";
        // Another quote in a value. Rows are matched on the key field, whose column b.key()
        // reports as "key".
        a.value = "o'clock";
        a.update();
        TBL_CONFIG b = new TBL_CONFIG(true);
        b.key = "b";
        b.value = "new b";
        assertTrue(b.updateAlgo());
        assertEquals("key", b.key());
        TBL_CONFIG byKey = new TBL_CONFIG(true);
        byKey.key = "a";
        // The test expects join to return only the row for key "a", holding its updated value.
        List<HashMap<String, String>> joined = byKey.join(new TBL_CONFIG(true));
        assertEquals(1, joined.size());
        assertEquals("o'clock", joined.get(0).get("value"));
        // The settings helper reads the same TBL_CONFIG rows, so a value written through the table
        // is visible by key.
        assertEquals("new b", Secret810DBAPIHelper.get("b", null));

        b.delete();
        new TBL_CONFIG(true).delete("key = 'c'");
        // Four rows minus b and c leave two.
        assertEquals(2, new TBL_CONFIG(true).count());

        TBL_CONFIG table = new TBL_CONFIG(true);
        // The raw INSERT runs between lock and unlock and brings the count to three.
        table.lock();
        table.execute("INSERT INTO TBL_CONFIG (key, value) VALUES ('e', 've')");
        table.unlock();
        assertEquals(3, table.count());
        assertEquals("sqlite://com.bradalia.secret810/table/TBL_CONFIG", table.tableUri(RuntimeEnvironment.getApplication()).toString());
        table.clear();
        assertEquals(0, table.count());
    }

    @Test
    public void clearsEmptiesTheSettingsAndInitUnsetsShortFields()
    {
        for (String key : new String[]{"a", "b", "c"})
        {
            Secret810DBAPIHelper.set(key, "v" + key);
        }
        // clears on the app database removes every settings row.
        DB_SECRET810.__INSTANCE__().clears();
        assertEquals(0, new TBL_CONFIG(true).count());

        // An anonymous DATABASE subclass on its own file, at version 1.
        DATABASE db = new DATABASE(RuntimeEnvironment.getApplication(), "short.db", 1) {};
        TBL_PROBE row = probe(db, null);
        row._id = 1;
        row.level = 2;
        row.insert();
        TBL_PROBE query = probe(db, null);
        // Going by this test's name, init unsets short fields, so level does not filter and _id 1
        // finds the row stored with level 2.
        query._id = 1;
        assertEquals(2, query.select().level);
    }

    /** A table that records the events DATABASE gives it. */
    public static class TBL_PROBE extends TABLE<TBL_PROBE>
    {
        /**
         * Static and shared across instances and tests, so each lifecycle step clears it before
         * checking.
         */
        static final List<String> events = new ArrayList<>();

        @_Attribute(_option = "PRIMARY KEY", _key = true)
        public int _id = -1;
        public String name = null;
        public short level = 0;

        public TBL_PROBE(Boolean connect)
        {
            // The flag is ignored; probe connects each instance to a chosen DATABASE.
            super();
        }

        @Override
        protected void onCreate() { events.add("create"); super.onCreate(); }
        @Override
        protected void onUpgrade() { events.add("upgrade"); super.onUpgrade(); }
        @Override
        protected void onOpen() { events.add("open"); }
    }

    /**
     * With a name, inserts a row whose _id is the name's length, for example 3 for "abc". It
     * always returns a freshly inited row for queries.
     */
    private static TBL_PROBE probe(DATABASE db, String name)
    {
        TBL_PROBE probe = new TBL_PROBE(false);
        probe.connect(db);
        if (name != null)
        {
            probe.init();
            probe._id = name.length();
            probe.name = name;
            probe.insert();
        }
        return probe.init();
    }

    @Test
    public void databaseReplaysCreateOpenUpgradeAndClears()
    {
        android.content.Context context = RuntimeEnvironment.getApplication();
        TBL_PROBE.events.clear();
        // The first use of probe.db runs only onCreate, even though two probes connect.
        DATABASE created = new DATABASE(context, "probe.db", 1) {};
        probe(created, "abc");
        probe(created, null);
        assertEquals(Arrays.asList("create"), TBL_PROBE.events);
        created.close();

        TBL_PROBE.events.clear();
        // Reopening at the same version runs onOpen, and the "abc" row is still there.
        DATABASE opened = new DATABASE(context, "probe.db", 1) {};
        TBL_PROBE table = probe(opened, null);
        assertEquals(Arrays.asList("open"), TBL_PROBE.events);
        assertEquals(1, table.count());
        // Empties the table without closing the database; a row with _id 4 is then added.
        opened.clears();
        assertEquals(0, table.count());
        probe(opened, "abcd");
        opened.close();

        TBL_PROBE.events.clear();
        // Version 2 runs onUpgrade and then onCreate, and the table comes back empty, so the
        // "abcd" row does not survive.
        DATABASE upgraded = new DATABASE(context, "probe.db", 2) {};
        table = probe(upgraded, null);
        assertEquals(Arrays.asList("upgrade", "create"), TBL_PROBE.events);
        assertEquals(0, table.count());
        // After release, connecting a table is expected to throw NullPointerException.
        upgraded.release();
        try
        {
            upgraded.connect(new TBL_PROBE(false));
            // Reached only if connect did not throw, and it fails the test.
            assertFalse("connect after release", true);
        }
        catch (NullPointerException expected)
        {
        }
    }
}
