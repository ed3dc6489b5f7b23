/*
 * Checks the first screen: records stored in reverse name order still show as tabs sorted by name
 * between Get Record and Contact, with Get Record selected and its form shown.
 */
package com.velderia.myvaxindiana;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppHarness {

    @Test
    public void opensOnGetRecordWithRecordTabsInNameOrderAndContactLast() throws Exception {
        store(record(2), record(0));
        start();
        assertEquals(asList("Get Record", NAMES[0], NAMES[2], "Contact"), tabs());
        assertEquals(0, bar().getSelectedNavigationIndex());
        assertNotNull(view(R.id.container).findViewById(R.id.reqfirstname));
    }
}
