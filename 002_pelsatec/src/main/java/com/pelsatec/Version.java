/*
 * Keeps the tool's version data in static state: a built-in current version, an actual version
 * that callers can override, a beta flag, and the latest released version. The latest version is
 * fetched over HTTP on first request, through PelsaTecDownloader.tryExecuteAction, which supplies
 * the proxy.
 */
package com.pelsatec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

public final class Version {
    public static final String CURRENT_VERSION = "7.39.100930";
    /**
     * isDevelopment is true only when CURRENT_VERSION equals this value.
     */
    public static final String DEVELOPMENT_VERSION = "0.0.0";
    private static String actualVersion = CURRENT_VERSION;
    private static String latestVersion = "";
    private static boolean beta = false;

    private Version() {}

    public static String getActualVersion() {
        return actualVersion;
    }

    public static String getLatestVersion() {
        // An empty value means nothing has been fetched yet, so each call repeats the fetch until
        // a non-empty first line has been read.
        if (latestVersion.isEmpty()) {
            PelsaTecDownloader.tryExecuteAction(Version::initLatestVersion);
        }

        return latestVersion;
    }

    public static boolean isDevelopment() {
        return CURRENT_VERSION.equals(DEVELOPMENT_VERSION);
    }

    public static boolean isBeta() {
        return beta;
    }

    public static void setBeta(boolean isBeta) {
        beta = isBeta;
    }

    public static void setActualVersion(String version) {
        actualVersion = version;
    }

    private static boolean initLatestVersion(@NotNull Proxy proxy) {
        try {
            URLConnection connection = new URL(String.format("%s/latest.version", "http://files.analyzer-vendor.example/java"))
                    .openConnection(proxy);
            // Each timeout is 1500 ms, so an unreachable server stalls the caller only briefly.
            connection.setReadTimeout(1500);
            connection.setConnectTimeout(1500);

            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String firstLine = in.readLine();
                latestVersion = firstLine != null ? firstLine.trim() : "";

                return true;
            }
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new PelsaTecException(e.getMessage());
        }
    }
}
