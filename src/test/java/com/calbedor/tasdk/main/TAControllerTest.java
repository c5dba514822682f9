/*
 * Checks that the TAController facade hands each call and its values to the SDK core. It compares
 * the messages logged under the TASDK tag, in order, with the expected calls.
 */
package com.calbedor.tasdk.main;

import com.calbedor.tasdk.entity.OpreationInfo;
import com.calbedor.tasdk.entity.TRSOperationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TAControllerTest {

    private static List<String> coreCalls() {
        List<String> calls = new ArrayList<>();
        // Keeps only that tag's messages, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TASDK")) calls.add(item.msg);
        return calls;
    }

    @Test
    public void theFacadeHandsEachCallWithItsValuesToTheSdkCore() {
        TRSOperationInfo read = new TRSOperationInfo();
        OpreationInfo share = new OpreationInfo();
        // The null user id is expected to appear as userId=null, and the package comes from the
        // test application.
        TAController.init("app-1", "key-1", "official", null, "https://ta.example/collect", "1.0",
                RuntimeEnvironment.getApplication());
        // Both entity types go through each record method, and each expected line uses the
        // object's own toString.
        TAController.recordGeneral(read);
        TAController.recordGeneral(share);
        TAController.recordGeneralWithDuration(read);
        TAController.recordGeneralWithDuration(share);
        // longitude first, as the facade's parameters are named
        TAController.setLocation(105.59, 30.53);
        TAController.reset();
        // The comparison is exact and ordered, so an extra, missing or reordered core call fails.
        assertEquals(Arrays.asList(
                "init appId=app-1 appKey=key-1 channel=official userId=null requestUrl=https://ta.example/collect"
                        + " versionName=1.0 package=com.nordato.insuining",
                "record " + read, "record " + share,
                "recordWithDuration " + read, "recordWithDuration " + share,
                "location longitude=105.59 latitude=30.53",
                "reset"), coreCalls());
    }
}
