package com.obbedor.atriuummobileinterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import libraryserver.LibraryServer;
import obbedor.settingshelpermodule.SettingsHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the stand-in library server in-process, and the phone's saved settings pointing at it. */
final class StandInServer {

    private StandInServer() {
    }

    static LibraryServer start() throws Exception {
        LibraryServer server = new LibraryServer(LibraryServer.DEFAULT_DATA);
        server.start(0, 0);
        return server;
    }

    /** Saves the settings a worker types on the settings and log-on screens. */
    static SettingsHelper point(LibraryServer server, String library, String username, String password) {
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        settings.setSetting("server", "127.0.0.1");
        settings.setSetting("port", String.valueOf(server.port()));
        settings.setSetting("library", library);
        settings.setSetting("username", username);
        settings.setSetting("password", password);
        settings.assembleURL();
        return settings;
    }

    /** Runs the main looper until the condition holds; requests run on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
