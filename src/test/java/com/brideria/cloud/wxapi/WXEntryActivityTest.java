/*
 * Checks with Robolectric that WXEntryActivity, started with an intent carrying the
 * _wxapi_command_type extra, finishes itself before setup returns.
 */
package com.brideria.cloud.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void opensFromWeChatsIntentAndFinishes() {
        Intent intent = new Intent().putExtra("_wxapi_command_type", 1);
        // setup() drives the activity through create, start and resume, so a finish() called in
        // any of those steps shows up in the assertion below.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
