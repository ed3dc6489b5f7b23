package com.velderia.myvaxindiana;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppHarness {

    @Test
    public void opensOnGetRecordWithRecordTabsInNameOrderAndContactLast() throws Exception {
        store(record(2), record(0));
        start();
        assertEquals(4, bar().getTabCount());
        assertEquals(0, bar().getSelectedNavigationIndex());
        assertEquals("Get Record", bar().getTabAt(0).getText().toString());
        assertEquals(NAMES[0], bar().getTabAt(1).getText().toString());
        assertEquals(NAMES[2], bar().getTabAt(2).getText().toString());
        assertEquals("Contact", bar().getTabAt(3).getText().toString());
        assertNotNull(view(R.id.reqfirstname));
    }
}
