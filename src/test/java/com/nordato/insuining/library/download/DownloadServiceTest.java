/*
 * Checks a failed download in DownloadService. It requests an APK URL that the test server rule
 * does not serve. It then expects a DownloadFinishEvent marked unsuccessful, a failure toast, no
 * InstallEvEnt and no file left at the task's path. Both event lists are filled by RxBus
 * subscriptions made before the service starts.
 */
package com.nordato.insuining.library.download;

import android.content.Intent;

import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.DownloadFinishEvent;
import com.nordato.insuining.library.rx.bus.event.InstallEvEnt;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aFileTheServerDoesNotHaveFailsAndIsNotHandedToTheInstaller() throws InterruptedException {
        List<DownloadFinishEvent> finished = new ArrayList<>();
        List<InstallEvEnt> installs = new ArrayList<>();
        // Subscribing before the service starts means no event posted during the download is
        // missed.
        RxBus.getDefault().toObserverable(DownloadFinishEvent.class).subscribe(finished::add);
        RxBus.getDefault().toObserverable(InstallEvEnt.class).subscribe(installs::add);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra(DownloadService.DOWNLOAD_URL, "https://app.example/download/old.apk");
        // The intent carries the URL under DOWNLOAD_URL, and startCommand hands that intent to the
        // service with start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // The download finishes on its own schedule, so the test polls until the finish event has
        // arrived.
        ServerRule.waitFor(() -> !finished.isEmpty());

        assertFalse(finished.get(0).isSuccess);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(installs.isEmpty());
        // The file path recorded in the task must not exist after the failure.
        assertFalse(new File(finished.get(0).task.path).exists());
    }
}
