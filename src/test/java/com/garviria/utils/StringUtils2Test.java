/*
 * Checks by example which strings StringUtils2 takes as phone numbers and which pieces of a query
 * parseQuery keeps.
 */
package com.garviria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/** The rules the register and web screens rest on: phone numbers and the links' query strings. */
public class StringUtils2Test {

    @Test
    public void phoneNumberTakesElevenDigitMobileNumbersOnly() {
        assertTrue(StringUtils2.isPhoneNumber("13812345678"));
        // A leading 0 before eleven digits still passes.
        assertTrue(StringUtils2.isPhoneNumber("013812345678"));
        // Prefix 12 fails where 13 passes.
        assertFalse(StringUtils2.isPhoneNumber("12812345678"));
        assertFalse(StringUtils2.isPhoneNumber("1381234567"));
    }

    @Test
    public void parseQueryReadsPairsOnlyWhenSeveral() {
        HashMap<String, String> map = StringUtils2.parseQuery("appAct=thread&tid=7&otherTitle");
        assertEquals("thread", map.get("appAct"));
        assertEquals("7", map.get("tid"));
        // otherTitle, lacking '=', adds no entry.
        assertEquals(2, map.size());
        // One pair without '&' gives an empty map.
        assertTrue(StringUtils2.parseQuery("tid=7").isEmpty());
    }
}
