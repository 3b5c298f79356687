/*
 * Subclasses call waitFor to poll a condition from the test thread, and JUnit runs stopApp after
 * every test method of each subclass.
 */
package com.echo.noma_christmas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;

/**
 * What the app tests share: waiting while the main looper runs, and ending the app's LAN threads
 * and shared state after each test, so that the next test's app starts its own.
 */
public abstract class AppTest {

    /**
     * Polls for at most 20 seconds of wall time. Each round idles the Robolectric main looper by
     * 20 ms of looper time, so that posted UI work runs, then sleeps 20 ms so that background
     * threads can progress. If the condition is still false after the deadline, the test fails
     * with an AssertionError.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @After
    public void stopApp() throws InterruptedException {
        MyApp.stop();
        // A live thread is interrupted and then joined for up to 5 seconds if any frame on its
        // stack belongs to a class whose name starts with MyApp's name. The break stops at the
        // first matching frame, so each thread is interrupted once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(MyApp.class.getName())) {
                    thread.interrupt();
                    thread.join(5000);
                    break;
                }
            }
        }
        // Static state lasts across tests in the same JVM, so every flag, token and shared
        // collection the app fills is reset here.
        MyApp.stopped = false;
        MyApp.setConnected(false);
        MyApp.setToken("");
        MyApp.hubList.clear();
        AWSIotMqttManager.subscriptions.clear();
        MainActivity.hubMacs.clear();
        MainActivity.subDevices.clear();
        MainActivity.bleMacs.clear();
        MainActivity.gatewayMacs.clear();
        MainActivity.multiMaps.clear();
        MainActivity.multiLights.clear();
        MainActivity.hubStatus.clear();
        MainActivity.diyIds.clear();
        MainActivity.modeMaps.clear();
        MainActivity.colorMaps.clear();
        MainActivity.brightnessMaps.clear();
    }
}
