/*
 * Runs the Records store on the application's database under Robolectric. It checks that the store
 * starts empty, that rows list back in id order with their fields intact, that deletes report the
 * number of rows removed, and that a Records opened after close sees the same emptied table.
 */
package com.talrirex.tarasenko.domino.free.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    // Job 8: insert, list in id order, count, delete by id and delete all on the app's database.
    @Test
    public void storesListsCountsAndDeletesRecords() {
        Records records = new Records(RuntimeEnvironment.getApplication());
        assertEquals(0, records.getRecordCount());
        assertTrue(records.getAllRecords().isEmpty());
        // The first argument, 7, is never read back; the other three come back as time, score and
        // date, checked on the middle row.
        records.insertRecord(new Record(7, 5000L, 300, 111L));
        records.insertRecord(new Record(7, 6000L, 200, 222L));
        records.insertRecord(new Record(7, 7000L, 100, 333L));
        assertEquals(3, records.getRecordCount());

        List<Record> stored = records.getAllRecords();
        assertEquals(3, stored.size());
        assertTrue("ids come from the database", stored.get(0).getId() < stored.get(1).getId());
        assertTrue(stored.get(1).getId() < stored.get(2).getId());
        assertEquals(6000L, stored.get(1).getTime().longValue());
        assertEquals(200, stored.get(1).getScore());
        assertEquals(222L, stored.get(1).getDate().longValue());

        assertEquals(1, records.deleteById(stored.get(1).getId()));
        // Deleting an id that is already gone removes nothing, so deleteById returns 0 instead of
        // 1.
        assertEquals(0, records.deleteById(stored.get(1).getId()));
        assertEquals(2, records.getRecordCount());
        // With the middle row gone, scores 300 and 100 remain in the order they were inserted.
        assertEquals(300, records.getAllRecords().get(0).getScore());
        assertEquals(100, records.getAllRecords().get(1).getScore());

        assertEquals(2, records.deleteAll());
        assertEquals(0, records.getRecordCount());
        records.close();

        // A new instance shows that deleteAll reached the stored table and not only this object.
        Records reopened = new Records(RuntimeEnvironment.getApplication());
        assertTrue(reopened.getAllRecords().isEmpty());
        reopened.close();
    }
}
