/*
 * Switches the launcher icon by enabling one activity alias and disabling the one enabled before
 * it, and remembers the chosen type in preferences. Each state is checked through PackageManager.
 */
package com.brideria.cloud.utils;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brideria.cloud.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeIconUtilTest {

    @Test
    public void changeIconDisablesThePreviousAliasAndEnablesTheChosenOne() {
        Context context = MainApplication.application;
        PackageManager packageManager = context.getPackageManager();
        // The util is initialised with the context before any changeIcon call.
        ChangeIconUtil.getInstance(context);

        // Type 3 enables NationalDay and disables aliasList[0], the alias in use until then.
        ChangeIconUtil.changeIcon(context, 3);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(packageManager, Constants.aliasList[0]));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(packageManager, "com.brideria.cloud.NationalDay"));

        // Type 7 disables NationalDay, the previous choice rather than a fixed default, and
        // enables logo1. The type is then stored as previousType.
        ChangeIconUtil.changeIcon(context, 7);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(packageManager, "com.brideria.cloud.NationalDay"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(packageManager, "com.brideria.cloud.logo1"));
        assertEquals(7, MainApplication.mSysPer.getInt("previousType", 0));
    }

    /**
     * Reads the enabled state of an alias declared under the app package.
     */
    private static int state(PackageManager packageManager, String alias) {
        return packageManager.getComponentEnabledSetting(new ComponentName("com.brideria.cloud", alias));
    }
}
