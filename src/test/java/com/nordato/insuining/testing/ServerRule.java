package com.nordato.insuining.testing;

import android.os.Looper;

import com.nordato.insuining.stubs.StandInServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on a free port and points the app's HTTP clients at it.
 */
public class ServerRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("insuining.server", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("insuining.server");
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for work that comes back from io threads; the
     * looper's clock moves on with the real time.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
