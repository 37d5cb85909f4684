package com.tv189.edu.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rule book and package updates rest on: which of two dotted versions is newer. */
public class DotVersionTest {

    @Test
    public void comparesPartByPartAsNumbers() {
        // 10 is higher than 9, so the parts are compared as numbers, not as text.
        assertTrue(new DotVersion("1.10").isHigherThan(new DotVersion("1.9")));
        // A missing trailing part ranks below any present one.
        assertTrue(new DotVersion("1.2").isLowerThan(new DotVersion("1.2.1")));
        assertTrue(new DotVersion("1.2.1").isHigherThan(new DotVersion("1.2")));
        assertTrue(new DotVersion("2.0.0").isEqualTo(new DotVersion("2.0.0")));
        assertFalse(new DotVersion("0.9").isHigherThan(new DotVersion("1.0")));
    }

    @Test
    public void unreadableVersionCountsAsZero() {
        // One unreadable part turns the whole version into "0".
        DotVersion broken = new DotVersion("v1.x");
        assertEquals("0", broken.toString());
        assertTrue(broken.isLowerThan(new DotVersion("0.1")));
        assertTrue(broken.isEqualTo(new DotVersion("0")));
    }
}
