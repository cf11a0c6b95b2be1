/*
 * Exercises AppDownloadController against a local HTTP server that sends its file in two parts,
 * with a latch holding back the second part so a test can see a partial download. A Recorder
 * listener turns each status callback into a string. waitFor alternates main-looper idling with
 * short sleeps until an expected string appears, because the download runs on other threads. The
 * link-mode tests check whether the controller opens the app, opens the market page or only
 * records the open address. They use Robolectric's package manager, started intents and toasts to
 * tell which.
 */
package com.ss.android.downloadlib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.shijun.android.kzhan.R;
import com.ss.android.ad.api.info.DeepLinkInfo;
import com.ss.android.ad.api.info.DownloadStatusInfo;
import com.ss.android.ad.api.model.AdModel;
import com.ss.android.ad.api.model.DefaultAdConfig;
import com.ss.android.ad.api.model.DownloadStatusChangeListener;
import com.ss.android.ad.api.model.EventConfig;
import com.ss.android.core.ad.model.AdModelImpl;
import com.ss.android.core.ad.model.DefaultEventConfig;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The download library: monitor, download from a local HTTP server, open, stop. The first
 * test takes the README example's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadControllerTest {
    /**
     * Total bytes served for /app.apk; 512 of them come before the latch is released.
     */
    private static final int SIZE = 2048;
    private static final String PACKAGE = "com.example.game";
    /**
     * The application context, also put into AppContextHolder so the library uses the same one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The served file stops after its first 512 bytes until this is released. */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    /**
     * Records event names only; onDownloadActive also checks that the reported percent agrees with
     * the byte counts.
     */
    static class Recorder implements DownloadStatusChangeListener {
        final List<String> events = new ArrayList<>();

        public void onIdle() { events.add("idle"); }
        public void onDownloadStart(AdModel model, EventConfig config) { events.add("start"); }
        public void onDownloadActive(DownloadStatusInfo info, int percent) {
            // Max with 1 avoids division by zero while the total is 0. Example: 512 of 2048 bytes
            // gives 512*100/2048 = 25, so a call with 25 is recorded as "part". 0 or 100 give
            // "active", and a mismatch gives "wrong" plus the percent.
            boolean whole = percent == info.curBytes * 100 / Math.max(1L, info.totalBytes);
            events.add(!whole ? "wrong " + percent : percent > 0 && percent < 100 ? "part" : "active");
        }
        public void onDownloadPaused(DownloadStatusInfo info, int percent) { events.add("paused"); }
        public void onFailed(DownloadStatusInfo info) { events.add("failed"); }
        public void onFinished(DownloadStatusInfo info) { events.add("finished"); }
        public void onInstalled(DownloadStatusInfo info) { events.add("installed"); }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The declared length is the full 2048 bytes, though only 512 are written before the
            // release.
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[512]);
                out.flush();
                // The wait is bounded at 20 s so the handler still finishes if a test never
                // releases.
                release.await(20, TimeUnit.SECONDS);
                out.write(new byte[SIZE - 512]);
            } catch (Exception canceled) {
                exchange.close();
            }
        });
        server.createContext("/broken.apk", exchange -> {
            // Length -1 sends no body, so the client gets only the 500 status.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        // A thread pool lets a handler blocked on the latch wait while other requests are still
        // served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppContextHolder.appContext = app;
    }

    @After
    public void tearDown() {
        // Frees any handler still waiting on the latch before the server stops.
        release.countDown();
        server.stop(0);
        // These static values outlive a test, so app opening is re-allowed and any cancel callback
        // a test installed is dropped.
        AppContextHolder.openAppAllowed = true;
        AppDownloader.getInstance().callback = null;
    }

    /**
     * All models share the same id and package; the caller picks the file name under the app's
     * files directory.
     */
    private AdModelImpl model(String url, String file) {
        AdModelImpl model = new AdModelImpl();
        model.id = 1001L;
        model.ad = true;
        model.name = "示例应用";
        model.packageName = PACKAGE;
        model.downloadUrl = url;
        model.filePath = new File(app.getFilesDir(), file).getPath();
        model.showToast = true;
        return model;
    }

    /**
     * Binds the model, registers the listener under key 1 and starts monitoring, in the same order
     * as the README test.
     */
    private static DownloadController monitored(AdModel model, Recorder listener) {
        DownloadController controller = new AppDownloadController().bindAdModel(model).addListener(1, listener);
        controller.startMonitor();
        return controller;
    }

    private static void waitFor(List<String> events, String event) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about 10 s. The idle delivers callbacks
        // posted to the main looper, and the sleep gives the download threads time to run.
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The message lists the events seen, so a timeout shows how far the download got.
        assertTrue(event + " in " + events, events.contains(event));
    }

    /**
     * Registers the package with the shadow package manager so the app counts as installed.
     */
    private void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void readmeExampleDownloadsTheApp() throws Exception {
        AppContextHolder.appContext = app;
        AdModelImpl model = model(base + "/app.apk", "game.apk");
        DefaultEventConfig eventConfig = new DefaultEventConfig();
        DefaultAdConfig appConfig = new DefaultAdConfig();
        appConfig.interactionMode = 1;
        DownloadController controller = new AppDownloadController()
                .bindAdModel(model).setEventConfig(eventConfig).setAppConfig(appConfig);
        Recorder listener = new Recorder();
        controller.addListener(1, listener);
        controller.startMonitor();
        assertTrue(controller.isListening());
        // Monitoring reports idle first, before any click.
        waitFor(listener.events, "idle");

        controller.onDownloadClick();
        // Index 0 is the idle from monitoring, so start must directly follow it.
        assertEquals("start", listener.events.get(1));
        assertEquals(app.getString(R.string.ttdownloader_toast_app), ShadowToast.getTextOfLatestToast());
        // "part" shows the download stalled at 512 of 2048 bytes; releasing the latch then lets
        // the server send the rest.
        waitFor(listener.events, "part");
        release.countDown();
        waitFor(listener.events, "finished");
        // No percent disagreed with the byte counts at any step.
        assertFalse(listener.events.toString(), listener.events.toString().contains("wrong"));
        // The whole served body reached the model's file path.
        assertEquals(SIZE, new File(model.filePath).length());

        // a later monitor of the same model finds the finished download
        Recorder later = new Recorder();
        // The new monitor reports "finished" for the existing download.
        monitored(model, later);
        waitFor(later.events, "finished");
    }

    @Test
    public void monitorTellsIdleOrInstalled() throws Exception {
        Recorder listener = new Recorder();
        DownloadController controller = monitored(model(base + "/app.apk", "t2.apk"), listener);
        assertTrue(controller.isListening());
        waitFor(listener.events, "idle");

        // Once the package is installed, a new monitor for the same model reports installed.
        install();
        Recorder installed = new Recorder();
        monitored(model(base + "/app.apk", "t2.apk"), installed);
        waitFor(installed.events, "installed");
    }

    @Test
    public void emptyUrlOrFailingServerFails() throws Exception {
        // Both an empty address and a 500 response end in failed after the click.
        for (String url : new String[]{"", base + "/broken.apk"}) {
            Recorder listener = new Recorder();
            DownloadController controller = monitored(model(url, "t3.apk"), listener);
            waitFor(listener.events, "idle");
            controller.onDownloadClick();
            waitFor(listener.events, "failed");
        }
    }

    @Test
    public void linkModeOneOpensAppOrKeepsOpenUrl() {
        // With no download address and link mode 1, the click acts only on the deep link.
        AdModelImpl model = model("", "t4.apk");
        model.deepLink = new DeepLinkInfo("game://open");
        DefaultEventConfig link = new DefaultEventConfig();
        link.linkMode = 1;
        DownloadController controller = new AppDownloadController().bindAdModel(model).setEventConfig(link);
        controller.onDownloadClick();
        // While the app is not installed, the click stores the deep-link address in the record
        // store under the package name.
        assertEquals("game://open", AdRecordStore.getInstance().records.get(PACKAGE).openUrl);
        model.deepLink.openUrl = "";
        controller.onDownloadClick();
        // With an empty address, no record remains for the package.
        assertNull(AdRecordStore.getInstance().records.get(PACKAGE));

        model.deepLink.openUrl = "game://open";
        install();
        controller.onDownloadClick();
        // Once the package is installed, the click starts an activity with the deep link as its
        // data.
        assertEquals("game://open", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkModeTwoOpensMarketAndOpenDeniedToast() {
        AdModelImpl model = model("", "t5.apk");
        DefaultEventConfig link = new DefaultEventConfig();
        link.linkMode = 2;
        new AppDownloadController().bindAdModel(model).setEventConfig(link).onDownloadClick();
        // With link mode 2 and the app missing, the click starts the market page for the package.
        assertEquals("market://details?id=" + PACKAGE, shadowOf(app).getNextStartedActivity().getDataString());

        install();
        AppContextHolder.openAppAllowed = false;
        new AppDownloadController().bindAdModel(model).onDownloadClick();
        // With the package installed but opening apps disallowed, the click shows the denial
        // toast.
        assertEquals(app.getString(R.string.ttdownloader_open_third_app_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAndRemoveListenersStopMonitoring() throws Exception {
        DownloadInfo[] canceled = new DownloadInfo[1];
        // The callback keeps the DownloadInfo the downloader passes on cancel.
        AppDownloader.getInstance().callback = info -> canceled[0] = info;
        Recorder listener = new Recorder();
        AdModelImpl model = model(base + "/app.apk", "t6.apk");
        DownloadController controller = monitored(model, listener);
        waitFor(listener.events, "idle");
        controller.onDownloadClick();
        waitFor(listener.events, "part");
        controller.cancelDownload();
        // The callback has already run when cancelDownload returns, since it is checked at once.
        assertNotNull(canceled[0]);
        listener.events.clear();
        // The events are cleared so waitFor needs a fresh idle, which is reported after the
        // cancel.
        waitFor(listener.events, "idle");
        // Cancelling also removes the partial file.
        assertFalse(new File(model.filePath).exists());

        controller.addListener(2, new Recorder());
        // Removing key 1 leaves the listener under key 2, so the call returns false and monitoring
        // goes on.
        assertFalse(controller.removeListener(1));
        assertTrue(controller.isListening());
        // Removing with key 0 returns true, ends monitoring and sets a stop time.
        assertTrue(controller.removeListener(0));
        assertFalse(controller.isListening());
        assertTrue(controller.getStopTime() > 0);
    }
}
