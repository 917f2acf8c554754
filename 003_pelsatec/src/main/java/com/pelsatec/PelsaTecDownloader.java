/*
 * Downloads a zipped analyzer core for the current version and unpacks it into the analyzer
 * directory. initCore checks for a directory named after the version and, if it is missing, calls
 * downloadCore and then installCore, which reads the archive that downloadCore left at
 * LOCAL_ZIP_FILE. Network work goes through executeAction, which tries a direct connection, then
 * proxies built from system properties, then the system proxy selector, and collects a failure
 * note for each route. Before each proxy attempt the process-wide default Authenticator is
 * replaced with one tied to that proxy. After unzipping, the archive is deleted and directories
 * with older three-part version names are removed.
 */
package com.pelsatec;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PelsaTecDownloader {

    /**
     * The archive is named after the current version and sits directly in the analyzer directory;
     * doDownload writes it and installCore reads and then deletes it.
     */
    static final File LOCAL_ZIP_FILE = new File(AnalyzerConfig.PVS_JAVA_LOCATION, Version.CURRENT_VERSION + ".zip");
    private static final String REMOTE_PATH_RELEASE = String.format(
            "%s/%s.zip",
            "https://files.core-vendor.example/java/analyzer-cores",
            Version.CURRENT_VERSION
    );
    /**
     * Used only after the release download throws an IOException.
     */
    private static final String REMOTE_PATH_BETA = String.format(
            "%s/%s.zip",
            "https://files.core-vendor.example/java/beta/analyzer-cores",
            Version.CURRENT_VERSION
    );

    private PelsaTecDownloader() {
    }

    /**
     * Replaces the JVM-wide default Authenticator, so the one installed by the most recent attempt
     * answers every later credential request.
     */
    private static void initializeProxyAuthenticator(@NotNull final String protocol,
                                                     @NotNull final Proxy proxy) {
        Authenticator.setDefault(new Authenticator() {
            @Override
            @Nullable
            public PasswordAuthentication getPasswordAuthentication() {
                String proxyHost = "";
                int proxyPort = -1;
                // A direct proxy has no socket address, so host stays empty and port stays -1,
                // which cannot match a real requesting host.
                if (proxy.address() instanceof InetSocketAddress) {
                    proxyHost = ((InetSocketAddress) proxy.address()).getHostName();
                    proxyPort = ((InetSocketAddress) proxy.address()).getPort();
                }
                String currentHost = getRequestingHost();
                int currentPort = getRequestingPort();

                // Credentials go only to the proxy being tried: the host must match ignoring case
                // and the port must match exactly; any other request gets null.
                if (proxyHost != null && proxyHost.equalsIgnoreCase(currentHost) && proxyPort == currentPort) {
                    // SOCKS reads java.net.socks.username and java.net.socks.password; the other
                    // protocols read, for example, https.proxyUser and https.proxyPassword.
                    String proxyUser = !protocol.equals("socks")
                            ? System.getProperty(protocol + ".proxyUser")
                            : System.getProperty("java.net.socks.username");
                    String proxyPass = !protocol.equals("socks")
                            ? System.getProperty(protocol + ".proxyPassword")
                            : System.getProperty("java.net.socks.password");
                    // Both values are required; with either one missing, null is returned and the
                    // connection proceeds without credentials.
                    if (proxyUser != null && proxyPass != null) {
                        return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
                    }
                }
                return null;
            }
        });
    }

    /**
     * Asks the default selector for a route to the release host and keeps the first entry; a
     * missing selector, an exception or an empty list all give NO_PROXY.
     */
    private static Proxy getSystemProxy() {
        try {
            final ProxySelector defaultProxy = ProxySelector.getDefault();
            final List<Proxy> proxies = defaultProxy.select(new URI("https://files.core-vendor.example/java/analyzer-cores"));
            if (proxies != null && !proxies.isEmpty()) {
                return proxies.get(0);
            }
        } catch (final Exception ignored) {
            // ignored
        }
        return Proxy.NO_PROXY;
    }

    /**
     * @return true if the directory of the current core version exists
     * inside of {@link AnalyzerConfig#PVS_JAVA_LOCATION} directory
     * false otherwise
     */
    public static boolean coreExists() {
        // Only existence is checked: the directory's contents are not inspected.
        return new File(AnalyzerConfig.PVS_JAVA_LOCATION, Version.CURRENT_VERSION).exists();
    }

    private static boolean doDownload(@NotNull final URL url,
                                      @NotNull final File file,
                                      @NotNull final Proxy proxy) throws IOException {
        final URLConnection connection = url.openConnection(proxy);
        // Both timeouts are 20 seconds; the read timeout applies to each read, not to the whole
        // download.
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(20000);

        // The archive is written over any earlier file at the same path.
        try (final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
             final InputStream inputStream = connection.getInputStream()) {
            final byte[] buffer = new byte[10240];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (final Exception ex) {
            // Removes the partial archive before rethrowing, so this attempt leaves no truncated
            // file behind.
            FileUtils.deleteQuietly(file);
            throw ex;
        }

        // True whenever the file exists after copying, even if no bytes arrived.
        return file.exists();
    }

    /**
     * Serves as the Predicate<Proxy> for executeAction: true means the archive is on disk.
     */
    private static boolean downloadCore(@NotNull final Proxy proxy) {
        try {
            // download attempt using release path
            if (!doDownload(new URL(REMOTE_PATH_RELEASE), LOCAL_ZIP_FILE, proxy)) {
                return false;
            }

            // success if reached
            return true;
        } catch (final IOException ex1) {
            // Reached when the release download throws, for example the FileNotFoundException that
            // an HTTP connection raises on a 404.
            try {
                // download attempt using beta path
                if (doDownload(new URL(REMOTE_PATH_BETA), LOCAL_ZIP_FILE, proxy)) {
                    // success if reached
                    return true;
                }
            } catch (final IOException ignored) {
                // ignored
            }
            // If the beta attempt also fails, the release error's message is thrown; executeAction
            // catches it and adds it to its report.
            throw new PelsaTecException(ex1.getMessage());
        }
    }

    /**
     * Downloads and installs the analyzer core unless its current version is installed.
     */
    public static void initCore() {
        // The order matters because installCore unpacks the archive that downloadCore writes.
        if (!coreExists()) {
            downloadCore();
            installCore();
        }
    }

    /**
     * Downloads PVS-Studio core.
     */
    public static void downloadCore() {
        // The directory must exist before FileOutputStream can create the archive inside it.
        if (!new File(AnalyzerConfig.PVS_JAVA_LOCATION).exists() && !new File(AnalyzerConfig.PVS_JAVA_LOCATION).mkdirs())
            throw new PelsaTecException("Unable to create directory: " + AnalyzerConfig.PVS_JAVA_LOCATION);

        // The method reference resolves to the private downloadCore(Proxy) overload, because
        // Predicate<Proxy> takes a Proxy argument.
        executeAction(PelsaTecDownloader::downloadCore, "Unable to download PVS-Studio Java analyzer core.");
    }

    /**
     * Runs a network action like downloadCore; a failure on every route is ignored.
     */
    public static void tryExecuteAction(@NotNull final Predicate<Proxy> action) {
        // Only PelsaTecException is swallowed; any other exception still propagates.
        try {
            executeAction(action, "Network request failed.");
        } catch (final PelsaTecException ignored) {
            // ignored
        }
    }

    /**
     * Tries the action directly, then through each proxy of the system properties, then through the
     * system proxy, until one returns true; throws with what every attempt reported otherwise.
     */
    private static void executeAction(@NotNull final Predicate<Proxy> action, @NotNull final String message) {
        // Gains one line per failed route, and the direct and property-proxy lines are made to end
        // with a period.
        final StringBuilder messageException = new StringBuilder(message);

        try {
            // A false return adds no note and moves on to the proxies.
            if (action.test(Proxy.NO_PROXY)) {
                return;
            }
        } catch (final Exception ex) {
            messageException.append("\nDirect download failed: ").append(ex.getMessage());
            if (!messageException.toString().endsWith(".")) {
                messageException.append('.');
            }
        }

        // A protocol counts only when both its host and its port properties are set; for example,
        // host h with port 3128 becomes "h:3128".
        final String[] protocols = new String[]{"http", "https", "ftp"};
        final Map<String, String> map = new HashMap<>();

        for (final String protocol : protocols) {
            final String host = System.getProperty(protocol + ".proxyHost");
            final String port = System.getProperty(protocol + ".proxyPort");
            if (host != null && port != null) {
                map.put(protocol, String.format("%s:%s", host, port));
            }
        }

        // SOCKS is stored under the key "socks", so there are at most four candidates.
        if (System.getProperty("socksProxyHost") != null
                && System.getProperty("socksProxyPort") != null) {

            // noinspection ConstantConditions //
            map.put("socks", String.format(
                    "%s:%s",
                    System.getProperty("socksProxyHost"),
                    System.getProperty("socksProxyPort")
            ));
        }

        // HashMap iteration decides the order in which the proxies are tried, not the order of the
        // protocols array.
        final Map<String, Proxy> listAvailableProxies = new HashMap<>();

        for (final Map.Entry<String, String> entry : map.entrySet()) {
            // A host containing colons, such as an IPv6 literal, splits into more than two parts
            // and is skipped.
            final String[] hostport = entry.getValue().split(":");
            if (hostport.length != 2) {
                continue;
            }

            // Every key except "socks" becomes an HTTP proxy, including https and ftp. A
            // non-numeric port makes parseInt throw NumberFormatException out of executeAction.
            listAvailableProxies.put(
                    entry.getKey(),
                    new Proxy(
                            !entry.getKey().equals("socks")
                                    ? Proxy.Type.HTTP
                                    : Proxy.Type.SOCKS,
                            new InetSocketAddress(hostport[0], Integer.parseInt(hostport[1]))
                    )
            );
        }

        for (final Map.Entry<String, Proxy> entry : listAvailableProxies.entrySet()) {
            try {
                // Installing the authenticator first ties the credential lookup to this proxy's
                // protocol, host and port.
                initializeProxyAuthenticator(entry.getKey(), entry.getValue());
                if (!action.test(entry.getValue())) {
                    continue;
                }

                // success if reached
                return;
            } catch (final Exception ex) {
                messageException.append("\nDownload through ");
                // The cast holds because each proxy in this map was built with an
                // InetSocketAddress; the note reads like "HTTPS @ host:8080 failed: ...".
                final InetSocketAddress address = (InetSocketAddress) entry.getValue().address();
                messageException.append(String.format(
                        "%s @ %s:%s",
                        entry.getKey().toUpperCase(),
                        address.getHostName(),
                        address.getPort()
                ));
                messageException.append(" failed: ")
                        .append(ex.getMessage());
                if (!messageException.toString().endsWith(".")) {
                    messageException.append('.');
                }
            }
        }

        // Set before the selector is queried; it is set back to "false" only on the failure path,
        // because every success returns earlier.
        System.setProperty("java.net.useSystemProxies", "true");
        final Proxy proxy = getSystemProxy();

        // Skipped when the selector gave NO_PROXY or a DIRECT route; any non-HTTP type looks up
        // SOCKS credentials.
        if (proxy != Proxy.NO_PROXY && proxy.type() != Proxy.Type.DIRECT) {
            try {
                final String protocol = proxy.type() == Proxy.Type.HTTP
                        ? "http"
                        : "socks";
                initializeProxyAuthenticator(protocol, proxy);
                if (action.test(proxy)) {
                    // success if reached
                    return;
                }
            } catch (final Exception ex) {
                messageException.append("\nDownload through ");
                // Uses the Proxy's toString, and no trailing period is added here.
                messageException.append(proxy);
                messageException.append(" failed: ")
                        .append(ex.getMessage());
            }
        }

        System.setProperty("java.net.useSystemProxies", "false");
        // The credentials hint is appended to every failure report.
        messageException.append(
                "\nIf you use proxy, "
                        + "you should specify proxy credentials (user and password, "
                        + "for example, -Dhttp.proxyUser, -Dhttp.proxyPassword) "
                        + "to enable the analyzer to download and update its core."
        );
        throw new PelsaTecException(messageException.toString());
    }

    /**
     * True only when version1 is strictly greater, comparing major, then minor, then revision as
     * integers: "1.10.0" against "1.9.5" is true because 10 > 9. Anything other than three
     * dot-separated parts gives false, and non-numeric parts make parseInt throw.
     */
    private static boolean isNewer(final String version1, final String version2) {
        if (version1.equals(version2)) {
            return false;
        }

        String[] s1 = version1.split("\\.");
        String[] s2 = version2.split("\\.");
        if (s1.length != 3 || s2.length != 3) {
            return false;
        }

        final int major1 = Integer.parseInt(s1[0]);
        final int minor1 = Integer.parseInt(s1[1]);
        final int revision1 = Integer.parseInt(s1[2]);

        final int major2 = Integer.parseInt(s2[0]);
        final int minor2 = Integer.parseInt(s2[1]);
        final int revision2 = Integer.parseInt(s2[2]);

        if (major1 > major2) {
            return true;
        } else if (major1 == major2) {
            if (minor1 > minor2) {
                return true;
            } else if (minor1 == minor2) {
                return revision1 > revision2;
            }
        }
        return false;
    }

    private static void deleteOldCores() {
        // Only directories are listed, so the archive and other files are left alone.
        final File[] directories = new File(AnalyzerConfig.PVS_JAVA_LOCATION).listFiles(File::isDirectory);
        if (directories != null) {
            for (final File directory: directories) {
                // "0.0.0" is never removed, and the current version survives because isNewer
                // returns false for equal strings.
                if (!directory.getName().equals("0.0.0")
                        && isNewer(Version.CURRENT_VERSION, directory.getName())) {

                    try {
                        FileUtils.deleteDirectory(directory);
                    } catch (final IOException ex) {
                        // The first failed deletion ends the loop, so later old directories stay.
                        throw new PelsaTecException("Unable to remove old installation: " + directory.getName(), ex);
                    }
                }
            }
        }
    }

    /**
     * Extracts distributed zip-archive with PVS-Studio core to the folder
     * {@link AnalyzerConfig#PVS_JAVA_LOCATION}.
     * After unzipping, older versions of PVS-Studio core are deleted. Zip-archive used to unzip given core
     * with a {@link PelsaTecDownloader#LOCAL_ZIP_FILE} path is also deleted after unzipping.
     */
    public static void installCore() {
        try (final ZipFile zipFile = new ZipFile(LOCAL_ZIP_FILE)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final File entryDestination = new File(AnalyzerConfig.PVS_JAVA_LOCATION, entry.getName());
                // Canonical paths resolve ".." and links, so an entry like "../x" lands outside
                // the target and raises an IOException, which ends extraction.
                final String targetPath = new File(AnalyzerConfig.PVS_JAVA_LOCATION).getCanonicalPath();
                final String entryPath = entryDestination.getCanonicalPath();
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }
                // Parent directories are created for each file, so the archive works even if its
                // directory entries come after their files or are missing.
                if (entry.isDirectory()) {
                    // noinspection ResultOfMethodCallIgnored //
                    entryDestination.mkdirs();
                } else {
                    // noinspection ResultOfMethodCallIgnored //
                    entryDestination.getParentFile().mkdirs();
                    // Existing files at the destination are overwritten.
                    try (final InputStream in = zipFile.getInputStream(entry);
                         final OutputStream out = new FileOutputStream(entryDestination)) {
                        IOUtils.copy(in, out);
                    }
                }
            }
        } catch (final IOException ex) {
            // On failure the archive and the old cores are kept, because the steps below are
            // skipped.
            throw new PelsaTecException("Unable to unzip PVS-Studio Core.", ex);
        }

        // The archive is deleted only after a complete extraction.
        FileUtils.deleteQuietly(LOCAL_ZIP_FILE);

        // Old cores are pruned last, once the new version is on disk.
        deleteOldCores();
    }
}
