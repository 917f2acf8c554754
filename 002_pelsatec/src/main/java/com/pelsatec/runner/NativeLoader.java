/*
 * Loads the analyzer's native library at most once successfully per class loading. load() runs the
 * search only while the static isLoaded flag is false and sets it afterwards. The search picks a
 * platform subdirectory and library extension, and outside macOS it first loads the JVM's own
 * library from the boot library path. Before that preload, it uses reflection on the top class
 * loader's loadedLibraryNames field to skip copies already loaded. It then looks for analysis-core
 * under several directories relative to the core jar and loads the newest copy. ModuleModelBuilder
 * reads isLoaded to enforce when loading happens.
 */
package com.pelsatec.runner;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.JavaVersion;
import com.pelsatec.JdkRuntimeUtils;
import com.pelsatec.PelsaTecException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeLoader {

    private NativeLoader() {
    }

    private static final Logger logger = LoggerFactory.getLogger(NativeLoader.class);

    /**
     * The Field is cached after the first successful lookup. trySetAccessToFieldLoadedLibraryNames
     * sets it, and topClassLoaderAlreadyLoadNativeLibraryWithAbsolutePath reads it.
     */
    private static Field classLoaderLibraryNamesFiled;

    private static final String LOADED_LIBRARY_NAMES = "loadedLibraryNames";

    private static final String JDK_OLDER_THAN_13_VERSION_CLASS_WITH_LOADED_LIBRARY_NAMES_FIELD = "jdk.internal.loader.NativeLibraries";

    /**
     * Returns true once the field is found and made accessible. It tries ClassLoader first, and on
     * Java 14 or later it falls back to the class named by the constant. Failures are logged only
     * when logExceptions is true.
     */
    public static boolean trySetAccessToFieldLoadedLibraryNames(boolean logExceptions) {
        if (classLoaderLibraryNamesFiled != null && classLoaderLibraryNamesFiled.isAccessible()) {
            return true;
        }

        try {
            classLoaderLibraryNamesFiled = ClassLoader.class.getDeclaredField(LOADED_LIBRARY_NAMES);
            classLoaderLibraryNamesFiled.setAccessible(true);

            return true;
        } catch (Throwable classLoaderFieldException) {
            // Before Java 14 there is no fallback, so a failed ClassLoader lookup ends with false.
            if (JdkRuntimeUtils.isJavaVersionAtLeast(JavaVersion.JAVA_14)) {
                try {
                    Class<?> clazz = Class.forName(JDK_OLDER_THAN_13_VERSION_CLASS_WITH_LOADED_LIBRARY_NAMES_FIELD);
                    classLoaderLibraryNamesFiled = clazz.getDeclaredField(LOADED_LIBRARY_NAMES);
                    classLoaderLibraryNamesFiled.setAccessible(true);

                    return true;
                } catch (Throwable nativeLibrariesFieldException) {
                    if (logExceptions) {
                        logStaticInitializerException(JDK_OLDER_THAN_13_VERSION_CLASS_WITH_LOADED_LIBRARY_NAMES_FIELD, nativeLibrariesFieldException);
                    }
                    return false;
                }
            } else {
                if (logExceptions) {
                    logStaticInitializerException(ClassLoader.class.getCanonicalName(), classLoaderFieldException);
                }
                return false;
            }
        }
    }

    private static void logStaticInitializerException(String className, Throwable exception) {
        logger.warn("Cannot find field " + LOADED_LIBRARY_NAMES +
                        " in class " + className +
                        " with java version " + SystemUtils.JAVA_SPECIFICATION_VERSION,
                exception);
    }

    @SuppressWarnings("unchecked")
    private static boolean topClassLoaderAlreadyLoadNativeLibraryWithAbsolutePath(@NotNull String nativeLibraryAbsolutePath) {
        try {
            ClassLoader currentClassLoader = ClassLoader.getSystemClassLoader();

            while (true) {
                ClassLoader parent = currentClassLoader.getParent();

                if (parent == null) {
                    Collection<String> loadedLibraryNames = (Collection<String>) classLoaderLibraryNamesFiled.get(currentClassLoader);
                    return loadedLibraryNames.contains(nativeLibraryAbsolutePath);
                } else {
                    currentClassLoader = parent;
                }
            }
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Set only by load() after run() returns normally. If run() throws, the flag stays false and
     * the next load() searches again.
     */
    private static boolean isLoaded = false;

    private void run() {
        final String target;
        final String libExtension;

        // Each platform maps to a subdirectory and extension. macOS is split by OS_ARCH, so both
        // arm64 and aarch64 select mac_arm64.
        if (SystemUtils.IS_OS_WINDOWS) {
            target = "native/win";
            libExtension = ".dll";
        } else if (SystemUtils.IS_OS_MAC) {
            if (SystemUtils.OS_ARCH.contains("arm64") || SystemUtils.OS_ARCH.contains("aarch64")) {
                target = "native/mac_arm64";
                libExtension = ".dylib";
            } else {
                target = "native/mac";
                libExtension = ".dylib";
            }
        } else {
            target = "native/nix";
            libExtension = ".so";
        }

        // Preload the JVM's own native library before the analyzer library (skipped on macOS)
        try {
            // An UnsatisfiedLinkError from the preload is swallowed, so the search for the
            // analyzer library still runs.
            if (!SystemUtils.IS_OS_MAC) {
                loadAdditionalNativeLibraries(libExtension, "jvm");
            }
        } catch (UnsatisfiedLinkError ignore) {
        }

        // This is the directory that contains the core jar, used as the base for every search
        // root.
        final String javaCoreJar = AnalyzerConfig.getJavaCoreExecutableJar(getClass()).getParent();

        // The roots are tried in this order. For example, with the jar in /opt/x/lib the roots are
        // /opt/x/lib, the working directory, /opt/x/lib/.., /opt/x/lib/../../ and
        // /opt/x/lib/../../build.
        final String[] path = {
                javaCoreJar,
                ".",
                Paths.get(javaCoreJar, "..").toString(),
                Paths.get(javaCoreJar, "../../").toString(),
                Paths.get(javaCoreJar, "../../build").toString(),
        };

        logger.info("********************************");
        logger.info("Native library search paths: ");
        Arrays.stream(path).forEach(logger::info);
        logger.info("Additional path: {}", target);

        // System.mapLibraryName adds the platform prefix and suffix, giving libanalysis-core.so on
        // Linux or analysis-core.dll on Windows. Among the existing candidates, the newest by
        // modification time wins. If no candidate exists, the search fails with PelsaTecException.
        File f = Stream.of(path)
                .map(s -> Paths.get(s, target, System.mapLibraryName("analysis-core")).toString())
                .map(File::new)
                .filter(File::exists)
                .max(Comparator.comparingLong(File::lastModified)) // pick the most recently modified copy
                .orElseThrow(() -> new PelsaTecException("Unable to locate native library"));


        logger.info("Native library found: {}", f.getAbsolutePath());
        logger.info("********************************");

        // System.load requires an absolute path, which is why getAbsolutePath is used rather than
        // the relative candidate path.
        System.load(f.getAbsolutePath());
    }

    /**
     * Returns quickly when the reflective field cannot be reached, so in that case no additional
     * library is loaded at all.
     */
    private static void loadAdditionalNativeLibraries(
            @NotNull String libExtension,
            @NotNull String... libsNames
    ) {
        if (!trySetAccessToFieldLoadedLibraryNames(true)) {
            return;
        }

        logger.info("********************************");
        logger.info("Additional native libraries search paths: ");

        // Every directory on the boot library path is searched recursively, because TrueFileFilter
        // accepts all subdirectories, for files ending in the extension.
        String[] librarySearchPaths = System.getProperty("sun.boot.library.path").split(File.pathSeparator);
        Arrays.stream(librarySearchPaths).forEach(logger::info);

        // Using a set removes duplicate paths when search roots overlap.
        Set<String> foundedLibsAbsolutePaths = new HashSet<>();

        for (String path : librarySearchPaths) {
            File fileFromPath = new File(path);

            if (fileFromPath.exists()) {
                foundedLibsAbsolutePaths
                        .addAll(FileUtils.listFiles(
                                fileFromPath,
                                new SuffixFileFilter(libExtension),
                                TrueFileFilter.INSTANCE
                        ).stream()
                                .map(File::getAbsolutePath)
                                .filter(absolutePath ->
                                        Arrays.stream(libsNames)
                                                .anyMatch(libName -> absolutePath.endsWith(libName + libExtension))
                                )
                                .collect(Collectors.toList())
                        );
            }
        }

        Set<String> notLoadedNativeLibraries = new HashSet<>();

        for (String foundedLibAbsolutePath : foundedLibsAbsolutePaths) {
            // Libraries the top class loader has already recorded are skipped, to avoid a second
            // System.load of the same path.
            if (topClassLoaderAlreadyLoadNativeLibraryWithAbsolutePath(foundedLibAbsolutePath)) {
                logger.info("Native library already loaded in top ClassLoader. Library path: " + foundedLibAbsolutePath);
            } else {
                notLoadedNativeLibraries.add(foundedLibAbsolutePath);
            }
        }


        // An UnsatisfiedLinkError here propagates to the catch around the preload in run().
        for (String absolutePath : notLoadedNativeLibraries) {
            System.load(absolutePath);
            logger.info("Additional not loaded native library found: {}", absolutePath);
        }

        logger.info("********************************");
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    /**
     * This behaves like load(), with extra log lines around it.
     */
    public static void loadInCheckLicenseProcess() {
        logger.info("Start check license in other process");
        load();
        logger.info("End check license in other process");
    }

    /**
     * Once a load has succeeded, later calls do nothing.
     */
    public static void load() {
        if (!isLoaded) {
            NativeLoader loader = new NativeLoader();
            loader.run();

            isLoaded = true;
        }
    }
}
