/*
 * Checks the string cipher helper: a round trip restores the text and the output stays on one
 * line, while a wrong key, a short key or undecodable input gives "" instead of an exception.
 */
package com.brideria.cloud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DesUtilTest {

    @Test
    public void encryptThenDecryptGivesTheTextBackOnOneLine() {
        DesUtil des = new DesUtil();
        // The text is long enough that the encoded output runs well past 76 characters, the width
        // at which line-wrapping base64 would insert a newline.
        String text = "token=0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz";
        String encrypted = des.encrypt(text, "k3y-8byt");
        assertNotEquals(text, encrypted);
        assertFalse(encrypted.contains("\n"));
        assertEquals(text, des.decrypt(encrypted, "k3y-8byt"));
    }

    @Test
    public void wrongKeyShortKeyOrBadTextDecryptToEmpty() {
        DesUtil des = new DesUtil();
        String encrypted = des.encrypt("cookie value", "k3y-8byt");
        // A wrong key decrypts to "" rather than to garbled text.
        assertEquals("", des.decrypt(encrypted, "other-ky"));
        // A five-character key makes encrypt return "".
        assertEquals("", des.encrypt("cookie value", "short"));
        assertEquals("", des.decrypt("not base64 ~~", "k3y-8byt"));
    }
}
