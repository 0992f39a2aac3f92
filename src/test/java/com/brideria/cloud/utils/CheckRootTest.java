/*
 * Checks that the root check agrees with a search for an executable "su" on the machine running
 * the test.
 */
package com.brideria.cloud.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckRootTest {

    @Test
    public void checkRootAllFindsAnExecutableSuOnThisMachine() {
        // The expected value is computed independently from PATH and the usual system binary
        // directories, so the test passes on machines with or without su.
        List<String> dirs = new ArrayList<>(Arrays.asList(System.getenv("PATH").split(":")));
        dirs.addAll(Arrays.asList("/system/bin", "/system/xbin", "/system/sbin", "/sbin", "/vendor/bin"));
        boolean suFound = false;
        for (String dir : dirs) {
            suFound |= new File(dir, "su").canExecute();
        }
        assertEquals(suFound, CheckRoot.checkRootAll());
    }
}
