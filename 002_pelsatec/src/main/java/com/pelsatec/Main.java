/*
 * Entry point of the command-line analyzer. main parses the arguments into a config merged from
 * command-line flags, an optional JSON config file and a global config file. It then either prints
 * the version, activates a license, relaunches itself in a child process, converts an existing
 * report, or checks the license and runs the analysis. The one AnalyzerConfig instance is mutated
 * along the way (credentials, output path, flags), so later steps see values set by earlier ones.
 * Except for the branches that call System.exit, every path, including caught errors, ends in
 * writeResults, which writes the runner's warnings and returns the process exit code.
 */
package com.pelsatec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.pelsatec.config.ConfigMerger;
import com.pelsatec.config.GlobalConfigService;
import com.pelsatec.core.LicenseUtils;
import com.pelsatec.core.RegistrationInfo;
import com.pelsatec.formats.HtmlOutput;
import com.pelsatec.projects.BasicProjectEvaluator;
import com.pelsatec.projects.JsonEvaluator;
import com.pelsatec.projects.Project;
import com.pelsatec.projects.ProjectEvaluator;
import com.pelsatec.runner.AnalysisCancelledException;
import com.pelsatec.runner.AnalyzerProgress;
import com.pelsatec.runner.AnalyzerRunner;
import com.pelsatec.runner.Benchmark;
import com.pelsatec.runner.NativeLoader;
import com.pelsatec.util.license.LicenseWriter;
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningsFormatFactory;
import com.pelsatec.warnings.WarningsInput;
import com.pelsatec.warnings.WarningsOutput;
import com.pelsatec.warnings.WarningsSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

import picocli.CommandLine;

/**
 * All members are static. main drives the others, and every exit ends the JVM through System.exit,
 * either directly or with the code returned by writeResults.
 */
public class Main {

    /**
     * Reads the JSON config from the given path, or from config.json in the working directory when
     * the path is null. A missing default file yields a blank config, while a missing explicit
     * file is an error. Gson runs in lenient mode, and a null result (for example from an empty
     * file) is rejected.
     */
    @NotNull
    private static AnalyzerConfig readConfigFromCommandLineArgument(@Nullable final String configFile) throws IOException {
        final Gson gson = new GsonBuilder().setLenient().create();
        // The FileReader constructor throws FileNotFoundException when the file is absent, which
        // is what lets the catch below tell the missing-file case apart.
        try (final JsonReader fileReader = new JsonReader(new FileReader(configFile == null ? "config.json" : configFile))) {
            final AnalyzerConfig config = gson.fromJson(
                fileReader,
                AnalyzerConfig.class
            );
            if (config == null) {
                throw new PelsaTecException("invalid config.json");
            }
            return config;
        } catch (final FileNotFoundException e) {
            if (configFile == null) {
                return AnalyzerConfig.blankConfig();
            } else {
                throw new PelsaTecException("config.json was not found", e);
            }
        }
    }

    /**
     * Builds the final config in a fixed order: parse the arguments with picocli, validate the
     * license flag combinations, read the JSON file named by the arguments, load the global
     * config, then merge all three into a fresh blank config. After normalization it expands the
     * externals file and the analyze-only list, and checks that the referenced paths exist. Only
     * after that does it create the project directory and configure logging, so a bad path fails
     * before anything is written.
     */
    static AnalyzerConfig getNormalizedConfig(
        final String[] args
    ) throws IOException, ParserConfigurationException, SAXException {
        // An unknown or malformed option raises a PicocliException, which main reports together
        // with the help text and exit code 51.
        final AnalyzerConfig argsConfig = CommandLine.populateCommand(AnalyzerConfig.blankConfig(), args);
        // Running with no arguments at all is treated like a help request, but main then exits
        // with 51 instead of 0.
        if ((argsConfig.helpRequired != null && argsConfig.helpRequired) || (args.length == 0)) {
            throw new PelsaTecHelpException();
        }
        // Activation needs both the user name and the key. Outside activation, a license path may
        // not be combined with either credential.
        if (Boolean.TRUE.equals(argsConfig.activateLicense)) {
            if (argsConfig.getUserName() == null || argsConfig.getLicenseKey() == null)
                throw new PelsaTecConfigException("License activation requires credentials. Please provide them via the '--username' and '--license-key' flags.");
        } else if (argsConfig.licensePath != null) {
            if (argsConfig.getUserName() != null || argsConfig.getLicenseKey() != null) {
                throw new PelsaTecConfigException("The combination of 'license-path' and 'credentials' arguments is only allowed with the '--activate-license' flag.");
            }
        }
        // The config file path can only come from the command line, so it is read from argsConfig
        // before any merge happens.
        final AnalyzerConfig configFromJsonFileWithArgs = readConfigFromCommandLineArgument(argsConfig.configFile);

        final GlobalConfigService configService = new GlobalConfigService(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH);
        final AnalyzerConfig globalConfig = configService.getAsAnalyzerConfig();

        final AnalyzerConfig blankConfig = AnalyzerConfig.blankConfig();
        // The sources are passed to ConfigMerger in the order arguments, JSON file, global config.
        // The merge target is blankConfig, and its state after this call is what
        // normalizeAndReadLicenseFile works on.
        ConfigMerger.merger(
            argsConfig,
            configFromJsonFileWithArgs,
            globalConfig
        ).merge(blankConfig);

        final AnalyzerConfig mergedAndNormalizedConfig = blankConfig.normalizeAndReadLicenseFile();

        if (mergedAndNormalizedConfig.externalsFile != null) {
            // The externals file holds one classpath-style string read with the default charset.
            // It is split on the platform path separator, and each entry is trimmed; for example
            // "a.jar:b.jar\n" on Linux becomes {a.jar, b.jar}. The resulting set replaces whatever
            // externals the merged config had.
            final String classpath = Files.readString(Paths.get(mergedAndNormalizedConfig.externalsFile), Charset.defaultCharset());
            mergedAndNormalizedConfig.externals = Arrays.stream(classpath.split(File.pathSeparator))
                .map(String::trim)
                .collect(Collectors.toSet());
        }

        // A missing list file is ignored. Each line is trimmed and stripped of surrounding double
        // quotes. Only lines naming an existing file are added, as absolute paths; the rest are
        // dropped without an error.
        if (mergedAndNormalizedConfig.analyzeOnlyList != null && Files.exists(Paths.get(mergedAndNormalizedConfig.analyzeOnlyList))) {
            final List<String> lines = Files.readAllLines(Paths.get(mergedAndNormalizedConfig.analyzeOnlyList), StandardCharsets.UTF_8);
            lines.stream()
                .map(String::trim)
                .map(line -> StringUtils.strip(line, "\""))
                .map(File::new)
                .filter(File::exists)
                .forEach(f -> mergedAndNormalizedConfig.analyzeOnly.add(f.getAbsolutePath()));
        }

        // Checks projectPath first, then every source, then every external, and throws for the
        // first path that is not on disk. Null entries, including a null projectPath, are skipped.
        Stream.of(
            Collections.singletonList(mergedAndNormalizedConfig.projectPath),
            mergedAndNormalizedConfig.sources,
            mergedAndNormalizedConfig.externals
        )
            .flatMap(Collection::stream)
            .filter(s -> s != null && !Paths.get(s).toFile().exists())
            .findFirst()
            .ifPresent(s -> {
            throw new PelsaTecException(s + " does not exist");
        });

        // Creating project directory
        mergedAndNormalizedConfig.createProjectDirectory();

        // Creating configured logger
        mergedAndNormalizedConfig.configureLogger();

        return mergedAndNormalizedConfig;
    }

    /**
     * Picks the evaluator from the projectType string. Only "sources" and "json" are accepted; any
     * other value is a config error, which main answers with the help text and rc 51.
     */
    private static Project getProject(
        @NotNull final AnalyzerConfig config,
        @NotNull final AnalyzerProgress progress
    ) {
        final ProjectEvaluator projectEvaluator;
        switch (config.projectType) {
            case "sources":
                projectEvaluator = new BasicProjectEvaluator();
                break;
            case "json":
                projectEvaluator = new JsonEvaluator();
                break;
            default:
                throw new PelsaTecConfigException("unknown project type");
        }
        System.out.printf("Analyzing project at %s%n", config.projectPath);
        return projectEvaluator.evaluate(config, progress);
    }

    /**
     * Prints a banner, then picocli's generated usage for the AnalyzerConfig options, then fixed
     * examples. The width settings cap long option names at 30 columns within an 85-column help
     * text.
     */
    private static void showHelp() {
        final CommandLine commandLine = new CommandLine(AnalyzerConfig.blankConfig());
        commandLine.setUsageHelpLongOptionsMaxWidth(30);
        commandLine.setUsageHelpWidth(85);
        System.out.println(String.format(
            "PVS-Studio %s%s\n",
            "Beta ", "7.39.100930"
        ) + "Copyright (c) 2019-2025 Example Analyzer Ltd\n"
            + "PVS-Studio is a static code analyzer and SAST (static application security\n"
            + "testing) tool that is available for C and C++ desktop and embedded development,\n"
            + " C# and Java under Windows, Linux and macOS."
        );
        commandLine.usage(System.out);
        System.out.println("Quick usage examples:");
        System.out.println("java -jar pvs-studio.jar -s A.java B.java C.java -e Lib1.jar Lib2.jar -j4 -o out.txt -O text");
        System.out.println("java -jar pvs-studio.jar -s src/main/java --ext-file classpath.txt -j4 -o out.txt -O text");
        System.out.println();
        System.out.println("See https://analyzer.example/en/docs/manual/6703/ for more details.");
    }

    /**
     * Only creates missing parent directories; the file itself is created later by the caller's
     * writer. Nothing is done when the file already exists or the path has no parent component, as
     * with "out.txt".
     */
    private static void tryCreateFile(final String path) {
        final File outputFile = new File(path);
        if (!outputFile.exists()
                && outputFile.getParentFile() != null
                && !outputFile.getParentFile().exists()) {
            // Path to output file is correct and directory for the output
            // file doesn't exist - we should create it.
            if (!outputFile.getParentFile().mkdirs()) {
                throw new PelsaTecException(
                    String.format(
                        "Unable to create %s",
                        path
                    )
                );
            }
        }
    }

    /**
     * Adds an update warning when a newer release is published. Development builds skip the check.
     * I/O failures and a response without a Version tag are swallowed, so an offline run continues
     * without the warning.
     */
    private static void checkVersion(@NotNull final WarningsSet warnings) {
        if (Version.isDevelopment()) {
            return;
        }
        try {
            // Compares only the first two dot-separated parts, numerically, against the built-in
            // version string. Against 2.3.9, for example, "2.4.0" and "3.0" count as newer, while
            // "2.3.100" does not. Non-numeric parts count as 0 through NumberUtils.toInt.
            final Predicate<String> isNewer = (@NotNull final String ver) -> {
                final String[] parts1 = ver.split("\\.");
                final String[] parts2 = "7.39.100930".split("\\.");

                // A string with fewer than two parts is never treated as newer.
                if (parts1.length < 2 || parts2.length < 2) {
                    return false;
                }

                return NumberUtils.toInt(parts1[0]) > NumberUtils.toInt(parts2[0])
                    || (NumberUtils.toInt(parts1[0]) == NumberUtils.toInt(parts2[0]) && NumberUtils.toInt(parts1[1]) > NumberUtils.toInt(parts2[1]));
            };

            final URL urlGlobalVersion = new URL("https://analyzer.example/version.xml");
            String version = IOUtils.toString(urlGlobalVersion, StandardCharsets.UTF_8).trim();
            // Keeps the text between the first opening and closing Version tags. If the opening
            // tag is absent, index 1 throws ArrayIndexOutOfBoundsException, which the catch below
            // absorbs.
            version = version.split("<Version>")[1].split("</Version>")[0];
            // The global version only decides whether a second request is made. The warning itself
            // uses the Java release version, and only when that version differs from the built-in
            // string and is also newer.
            if (isNewer.test(version)) {
                final URL urlJavaReleaseVersion = new URL(String.format("%s/latest.version", "http://files.analyzer.example/java"));
                version = IOUtils.toString(urlJavaReleaseVersion, StandardCharsets.UTF_8).trim();
                if (!version.equals("7.39.100930") && isNewer.test(version)) {
                    warnings.add(Warning.updateMessage(version));
                }
            }
        } catch (final IOException | ArrayIndexOutOfBoundsException ignored) {

        }
    }

    /**
     * Applies only to non-enterprise licenses launched outside the two IDE launch modes.
     * Incremental mode and analyze-only lists end the process with exit code 54. The sonar data
     * option is only cleared with a message, so the analysis continues without that file.
     */
    private static void checkEnterpriseRestrictions(
        @NotNull final AnalyzerConfig config,
        @NotNull final PelsaTecInvoker.CheckLicenseInfoFromSeparateProcess checkLicenseInfo
    ) {
        if (!checkLicenseInfo.isEnterprise
                && config.launchMode != AnalyzerConfig.LaunchMode.IDEA
                && config.launchMode != AnalyzerConfig.LaunchMode.VSCODE) {
            if (config.incremental) {
                System.out.println("The incremental analysis mode for the command-line analyzer is available only under Enterprise license.");
                System.exit(54);
            }
            // Either a non-empty analyzeOnly set or a configured list file triggers the
            // restriction, even when the list file contributed no entries.
            if (!config.analyzeOnly.isEmpty() || config.analyzeOnlyList != null) {
                System.out.println("Source files list analysis mode is available only under Enterprise license.");
                System.exit(54);
            }
            if (config.sonarQubeData != null) {
                System.out.println("The SonarQube integration is available for an Enterprise license only.");
                config.sonarQubeData = null;
            }
        }
    }

    /**
     * Works in two modes chosen by checkLicense. With checkLicense set, it validates the
     * credentials through the native library, prints the result as JSON followed by the license
     * file path, and exits 0. Otherwise it gets a result from PelsaTecInvoker and turns an invalid
     * or timed-out license into a license exception. It then applies the enterprise restrictions
     * and warns when fewer than 31 days remain.
     */
    private static void checkLicenseInNewJavaAnalyzerCoreProcess(
        @NotNull final AnalyzerConfig config,
        @NotNull final WarningsSet warnings
    ) {
        // Any message passed to this callback is rethrown as PelsaTecEmptyLicenseException, which
        // stops the method before any license check is made.
        Utils.allCredentialsPresent(config, message -> {
            throw new PelsaTecEmptyLicenseException(message);
        });
        if (config.checkLicense) {
            NativeLoader.loadInCheckLicenseProcess();
            final RegistrationInfo registrationInfo =
                LicenseUtils.checkLicense(config.getUserName(), config.getLicenseKey());
            final License license = new License();
            license.valid = registrationInfo.getValid();
            license.type = registrationInfo.getLicenseType();
            license.timeout = registrationInfo.getTimeout();
            // The registration is sent unless diagnostics are disabled.
            if (!config.disableDiag) {
                LicenseRegistration.sendLicenseRegistration(config.getUserName(), config.getLicenseKey(), license);
            }
            new Gson().toJson(license, System.out);
            // Reports the configured licensePath only when that file exists; otherwise it reports
            // the standard path supplied by AnalyzerConfig.
            final String existsLicenseFilePath =
                ((config.licensePath == null) || !(new File(config.licensePath)).exists()) ? AnalyzerConfig.getExistLicenseFileStandardPath() : config.licensePath;
            System.out.println();
            System.out.println("Path to file with license information:");
            System.out.println(existsLicenseFilePath);

            System.exit(0);

        } else {
            // checking license via call on PVS-Studio jar
            final PelsaTecInvoker.CheckLicenseInfoFromSeparateProcess checkLicenseInfo = PelsaTecInvoker.checkLicenseFromPelsaTecJar(config);
            // When the exit code is non-zero, the invoker's captured stdout lines are echoed and
            // the same exit code is passed through as this process's own.
            if (checkLicenseInfo.exitCode == 0) {
                if (!checkLicenseInfo.valid) {
                    throw new PelsaTecLicenseException("Invalid License");
                }
                if (checkLicenseInfo.isTimedOut) {
                    throw new PelsaTecLicenseException("Timed Out License");
                }
                checkEnterpriseRestrictions(config, checkLicenseInfo);
                final long daysLeft = checkLicenseInfo.daysLeft;
                // With 30 days left the expiration warning is added; with 31 it is not.
                if (daysLeft < 31) {
                    warnings.add(Warning.monthExpirationMessage(daysLeft));
                }
            } else {
                for (final String processStdoutLine : checkLicenseInfo.processStdoutLines) {
                    System.out.println(processStdoutLine);
                }
                System.out.println("Check license process exitCode: " + checkLicenseInfo.exitCode);
                System.exit(checkLicenseInfo.exitCode);
            }
        }
    }

    /**
     * Removes the fullhtml subdirectory under path before a new HTML report is written there. A
     * failed delete becomes an error naming the absolute directory.
     */
    private static void deleteIfFullhtmlExist(final String path) {
        if (new File(path).exists() && (new File(path, "fullhtml").exists())) {
            try {
                FileUtils.deleteDirectory(new File(path, "fullhtml"));
            } catch (final IOException e) {
                throw new PelsaTecException(
                        String.format("Unable to remove old HTML report: %s.", new File(path, "fullhtml").getAbsolutePath())
                );
            }
        }
    }

    /**
     * Version-mismatch callback for the report readers. It only prints a message and does not
     * itself stop the read.
     */
    private static void printInfoAboutIncorrectVersionJson(final int fact, final int expected) {
        System.out.printf(
            "You are trying to load a PVS-Studio log with version %s while currently supported version is %s. Please update your PVS-Studio installation.%n",
            fact, expected
        );
    }

    /**
     * Converts a JSON report at srcConvert into an HTML report under dstConvert. The steps run in
     * this order: clear the old fullhtml output, make sure the target directory exists, then
     * validate and read the source.
     */
    private static void convertReportToFullHtml(@NotNull final AnalyzerConfig config) {
        if (config.srcConvert == null || config.dstConvert == null) {
            throw new PelsaTecException(
                "Invalid arguments. Check --src-convert or --dst-convert."
            );
        }
        deleteIfFullhtmlExist(config.dstConvert);

        if (!(new File(config.dstConvert)).exists() && !(new File(config.dstConvert)).mkdirs()) {
            throw new PelsaTecException(
                String.format(
                    "Couldn't create directory for HTML report:  %s",
                    config.dstConvert
                )
            );
        }

        if (!(new File(config.srcConvert)).exists()) {
            throw new PelsaTecException(
                String.format(
                    "%s does not exist",
                    config.srcConvert
                )
            );
        }

        final WarningsSet warnings;
        try (final BufferedReader reader = new BufferedReader(new FileReader(config.srcConvert))) {
            final JsonFormat format = new JsonFormat();
            warnings = format.read(reader, Main::printInfoAboutIncorrectVersionJson);
        } catch (final IOException err) {
            throw new PelsaTecException(
                "Couldn't read log " + config.srcConvert,
                err
            );
        }

        // When sourceTreeRoot is set, warning paths are made absolute against it before the HTML
        // is written.
        if (!StringUtils.isEmpty(config.sourceTreeRoot)) {
            warnings.makeAbsolutePaths(config.sourceTreeRoot);
        }
        final HtmlOutput output = new HtmlOutput();
        output.write(config.dstConvert, warnings);
    }

    /**
     * Reads a report whose format is chosen by the extension of srcConvert, then adds its warnings
     * to the suppress base stored as JSON at dstConvert. An existing base is loaded first, so
     * addAll extends that base rather than starting from an empty one.
     */
    private static void convertReportToSuppress(@NotNull final AnalyzerConfig config) {

        if (config.srcConvert == null || config.dstConvert == null) {
            throw new PelsaTecException("Invalid arguments. Check --src-convert or --dst-convert.");
        }

        // The extension is the text after the last dot, so "report.json" gives "json". A path with
        // no dot, or one ending in a dot, is rejected.
        final int extensionIndex = config.srcConvert.lastIndexOf('.');
        if ((extensionIndex == -1) || (extensionIndex == config.srcConvert.length() - 1)) {
            throw new PelsaTecException(
                String.format("Incorrect file extension %s",
                    config.srcConvert
                )
            );
        }
        final WarningsSet readWarnings;
        try {
            final WarningsInput format = WarningsFormatFactory.getFormatByExtension(
                config.srcConvert.substring(extensionIndex + 1),
                WarningsInput.class
            );
            try (final BufferedReader reader = new BufferedReader(new FileReader(config.srcConvert))) {
                readWarnings = format.read(reader, Main::printInfoAboutIncorrectVersionJson);
            }
        } catch (final IOException e) {
            throw new PelsaTecException(
                "Couldn't read report " + config.srcConvert,
                e
            );
        }
        SuppressBase suppressBase = new SuppressBase();
        if (new File(config.dstConvert).exists()) {
            try (final JsonReader reader = new JsonReader(new FileReader(config.dstConvert))) {
                // Any failure while parsing the existing base, including malformed JSON, is
                // rethrown with the base's path.
                suppressBase = new GsonBuilder().setLenient().create().fromJson(
                    reader,
                    SuppressBase.class
                );
            } catch (final Exception e) {
                throw new PelsaTecException(
                    "Couldn't read suppressBase " + config.dstConvert,
                    e
                );
            }
        }

        suppressBase.addAll(readWarnings);

        // Missing parent directories are created without checking the mkdirs result. A failure
        // shows up when FileWriter opens the file.
        final File parentFile = new File(config.dstConvert).getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        try (final FileWriter writer = new FileWriter(config.dstConvert)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(
                suppressBase,
                writer
            );
        } catch (final IOException e) {
            throw new PelsaTecException(
                "Couldn't save suppressBase " + config.dstConvert,
                e
            );
        }
    }

    /**
     * config stays null if parsing fails, and writeResults then skips report output. runner stays
     * null until Guice builds it, and errors caught before that point are therefore not recorded
     * as warnings.
     */
    public static void main(final String[] args) {
        final long startTime = System.currentTimeMillis();

        AnalyzerConfig config = null;
        AnalyzerRunner runner = null;
        final AnalyzerProgress progress = AnalyzerProgress.getInstance();
        int rc = 0;

        try {
            config = getNormalizedConfig(args);
            if (config.getVersion) {
                System.out.println("7.39.100930");
                System.exit(0);
            }
            // Guice builds the object graph from the finished config, so AnalyzerModule sees all
            // the normalization done above.
            final Injector injector = Guice.createInjector(
                new AnalyzerModule(config)
            );

            runner = injector.getInstance(AnalyzerRunner.class);

            if (config.activateLicense) {
                // The flag is cleared first, so the config handed to the license check no longer
                // requests activation.
                config.activateLicense = false;
                final PelsaTecInvoker.CheckLicenseInfoFromSeparateProcess license = PelsaTecInvoker.checkLicenseFromPelsaTecJar(config);
                if (!license.valid) {
                    throw new PelsaTecLicenseException("Invalid License");
                }
                if (license.isTimedOut) {
                    throw new PelsaTecLicenseException("Timed Out License");
                }
                // Credentials are written through LicenseWriter only when at least one of them is
                // non-empty. The process then exits 0 without analyzing anything.
                if (!StringUtils.isEmpty(config.getUserName()) || !StringUtils.isEmpty(config.getLicenseKey())) {
                    final LicenseWriter licenseWriter = LicenseWriter.forConfig(config);
                    licenseWriter.write(
                        config.getUserName(),
                        config.getLicenseKey()
                    );
                }
                System.exit(0);
            }

            // When a license file path is set and checkLicense is false, the credentials are read
            // from that file and overwrite any already in the config.
            if ((Boolean.FALSE.equals(config.checkLicense)) && (config.licensePath != null)) {
                if (!(new File(config.licensePath)).exists()) {
                    throw new PelsaTecLicenseException(
                        String.format("Path to the license file (%s) was not found.", config.licensePath)
                    );
                }

                final LicenseFileInfo licenseFileInfo = LicenseFileInfo.readFrom(config.licensePath);
                config.setUserName(licenseFileInfo.getUserName());
                config.setLicenseKey(licenseFileInfo.getLicenseKey());
            }

            //start new Java-Analyzer-Core-process with --add-opens feature
            if (!config.isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess
                    && !NativeLoader.trySetAccessToFieldLoadedLibraryNames(false)) {
                // This branch runs when reflective access to the native library names field cannot
                // be obtained in this JVM. The analysis is then run in a child process with the
                // subprocess flag set, so the child skips this branch. Verbose tracing goes to
                // separate subprocess log files, and the child's result becomes this process's
                // exit code.
                config.verbose = true;
                config.isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess = true;
                config.traceLogFileName = "pvs-subprocess.log";
                config.traceSpoonLogFileName = "spoon-subprocess.log";
                final PelsaTecInvoker pelsaTecInvoker = PelsaTecInvoker.runAnalyzerCoreProcess(System.out::println);
                runner.setPelsaTecInvoker(pelsaTecInvoker);
                System.exit(pelsaTecInvoker.run(JsonProject.EMPTY, config));
            }

            // Conversions need neither the license check nor an analysis, and each exits 0 on
            // success. An unknown conversion name falls into the generic catch and gives rc 50.
            if (config.convert != null) {
                if (config.convert.equals("toFullhtml")) {
                    convertReportToFullHtml(config);
                    System.exit(0);
                } else if (config.convert.equals("toSuppress")) {
                    convertReportToSuppress(config);
                    System.exit(0);
                } else {
                    throw new PelsaTecException("Unknown conversion type: "
                            + config.convert
                    );
                }
            }

            // license is checked here
            checkLicenseInNewJavaAnalyzerCoreProcess(config, runner.getWarnings());

            // runAnalysis either returns or throws. In both cases control reaches writeResults
            // after the try.
            runAnalysis(config, runner, progress);
        } catch (final AnalysisCancelledException e) {
            // A cancellation is not treated as an error: rc stays 0 and writeResults still runs.
            System.out.println("Analysis was cancelled");
        } catch (PelsaTecHelpException e) {
            // Exits 51 when there were no arguments at all, and 0 for an explicit help request;
            // writeResults is not reached either way.
            showHelp();
            if (args.length == 0) {
                System.exit(51);
            } else {
                System.exit(0);
            }
        } catch (PelsaTecConfigException | CommandLine.PicocliException e) {
            // Config and parsing errors print the message and the help text, then continue to
            // writeResults with rc 51. config may still be null here, in which case no report is
            // written.
            System.out.println("Error: " + e.getMessage());
            showHelp();
            rc = 51;
        } catch (Throwable e) {
            // A FileNotFoundException is recognized both directly and as the cause of a
            // PelsaTecException, which is how readConfigFromCommandLineArgument wraps it. It is
            // reported through the three-argument handleException.
            final FileNotFoundException fileNotFound;
            if (e instanceof FileNotFoundException) {
                fileNotFound = (FileNotFoundException) e;
            } else if (e instanceof PelsaTecException && e.getCause() instanceof FileNotFoundException) {
                fileNotFound = (FileNotFoundException) e.getCause();
            } else {
                fileNotFound = null;
            }
            if (fileNotFound != null) {
                progress.handleException(fileNotFound, "", false);
            } else if (e instanceof UnsatisfiedLinkError) {
                String message;
                // Native link failures get a message that depends on the platform. Only the
                // generic case also reports the exception itself through progress.
                if (PvsOSUtils.isMacArm()) {
                    message = "Analysis on Apple ARM processors is not supported. Please contact us at '" +
                            "https://analyzer.example/en" +
                            "/about-feedback/' if you are interested in PVS-Studio support for these platforms.";
                } else if (PvsOSUtils.isWindowsArm()) {
                    message = "The PVS-Studio Java analyzer core does not support the ARM JDK on Windows. Please use the x64 JDK to run the Java analyzer core. Please contact us at '" +
                                "https://analyzer.example/en" +
                                "/about-feedback/' if you are interested in PVS-Studio support for ARM JDK on Windows.";
                } else {
                    message = "Try installing the missing packages (library names from the UnsatisfiedLinkError message) on your system.";
                    progress.handleException(e, "", false);
                }
                System.out.println(message);
            } else {
                progress.handleException(e);
            }
            // Recording the error as a warning puts it into the report that writeResults writes
            // next.
            if (runner != null) {
                runner.getWarnings().add(new Warning(e));
            }
            // License exceptions give rc 52, and every other failure gives 50.
            if (e instanceof PelsaTecLicenseException) {
                rc = 52;
            } else {
                rc = 50;
            }
        }

        // writeResults may raise rc further, to 50 or 53, before it is used as the exit code.
        System.exit(writeResults(config, runner, progress, rc, startTime));
    }

    /**
     * Everything after the licence check: update check, project evaluation, analysis and the
     * SonarQube data file.
     */
    static void runAnalysis(
        @NotNull final AnalyzerConfig config,
        @NotNull final AnalyzerRunner runner,
        @NotNull final AnalyzerProgress progress
    ) throws IOException {
        // checking update version
        checkVersion(runner.getWarnings());

        // Benchmark is activated before the first step call below, so the project evaluation time
        // is recorded.
        Benchmark.setActive(config.benchmark);

        final long startEvaluation = System.currentTimeMillis();
        final Project project = getProject(config, progress);
        Benchmark.instance().step("Project evaluation", System.currentTimeMillis() - startEvaluation);

        // main phase
        runner.run(project);

        // Writes a sonar properties file that lists every unique project file as a normalized
        // absolute path. A relative target path is resolved against projectPath, and its parent
        // directories are created first. For /p/A.java and /p/B.java, the sources entry is
        // followed by the lines "/p/A.java,\" and "/p/B.java".
        if (config.sonarQubeData != null) {
            if (!new File(config.sonarQubeData).isAbsolute()) {
                config.sonarQubeData = Utils.absolutePath(config.projectPath, config.sonarQubeData);
            }
            tryCreateFile(config.sonarQubeData);
            try (final BufferedWriter writer = new BufferedWriter(new FileWriter(config.sonarQubeData))) {
                writer.write(String.format("sonar.projectBaseDir=%s%n", config.projectPath));
                writer.write(String.format("sonar.java.binaries=.%n"));
                writer.write(String.format("sonar.sources=\\%n"));
                writer.write(
                    project.getUniqueFiles().stream()
                        .map(arg -> Utils.normalizePath(arg.getAbsolutePath()))
                        .collect(Collectors.joining(String.format(",\\%n")))
                );
            }
        }
    }

    /**
     * Returns the final exit code. This is the rc passed in, or 50 when writing fails with an
     * IOException, or 53 when failOnWarnings is set, rc was 0 and warnings remain. Any other
     * throwable is reported and rethrown, so main's System.exit call is skipped in that case.
     */
    static int writeResults(
        @Nullable final AnalyzerConfig config,
        @Nullable final AnalyzerRunner runner,
        @NotNull final AnalyzerProgress progress,
        int rc,
        final long startTime
    ) {
        // The output phase also runs after a failure in main's try block, as long as config was
        // built. With no runner, an empty warnings set is written, so the report still shows the
        // error path.
        WarningsOutput output = null;

        try {
            if (config != null) {
                final long startOutputting = System.currentTimeMillis();
                // requireNonNull makes a missing outputType fail here. The factory then resolves
                // the writer by that name.
                output = WarningsFormatFactory.getFormatByName(Objects.requireNonNull(config.outputType), WarningsOutput.class);
                if (output instanceof HtmlOutput) {
                    // HTML output is a directory. Old fullhtml content is removed from the output
                    // location, which is projectPath by default, and projectPath then becomes
                    // outputFile.
                    deleteIfFullhtmlExist(config.outputFile != null ? config.outputFile : config.projectPath);
                    if (config.outputFile == null) {
                        config.outputFile = config.projectPath;
                    }
                    // If directory does not exist - create it
                    if (!(new File(config.outputFile)).exists()) {
                        if (!(new File(config.outputFile)).mkdirs()) {
                            throw new PelsaTecException(
                                String.format(
                                    "Couldn't create directory for HTML report:  %s",
                                    config.outputFile
                                )
                            );
                        }
                    }
                    // Paths are made absolute against sourceTreeRoot only for HTML output. File
                    // formats instead rewrite the projectPath prefix below.
                    if (!StringUtils.isEmpty(config.sourceTreeRoot) && runner != null) {
                        runner.getWarnings().makeAbsolutePaths(config.sourceTreeRoot);
                    }
                    ((HtmlOutput) output).write(
                        config.outputFile,
                        (runner == null)
                            ? WarningsSet.createNew()
                            : runner.getWarnings()
                    );
                } else {
                    // The default file sits in projectPath and is named with a fixed base name
                    // plus the format's first extension.
                    if (config.outputFile == null) {
                        config.outputFile = Utils.absolutePath(
                            config.projectPath,
                            "PVS-Studio." + output.extensions()[0]
                        );
                    }
                    tryCreateFile(config.outputFile);
                    try (final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(config.outputFile), StandardCharsets.UTF_8))) {
                        String projectPath = config.projectPath;
                        // A projectPath starting with the marker "|?|" has the marker replaced by
                        // sourceTreeRoot; for example "|?|/src" with root "/work" becomes
                        // "/work/src".
                        if (!StringUtils.isEmpty(config.sourceTreeRoot) && projectPath.startsWith("|?|")) {
                            projectPath = config.sourceTreeRoot + projectPath.substring("|?|".length());
                        }
                        output.write(
                            projectPath,
                            (runner == null)
                                ? WarningsSet.createNew()
                                : runner.getWarnings(),
                            writer
                        );
                    }
                }
                Benchmark.instance().step("Output", System.currentTimeMillis() - startOutputting);
            }

            // The time is measured from the start of main and formatted as hours, minutes, seconds
            // and milliseconds; for example, 65004 ms prints "00:01:05.4".
            System.out.printf("Analysis finished in %s.%n", DurationFormatUtils.formatDuration(System.currentTimeMillis() - startTime, "HH:mm:ss.S"));

            if (config != null && config.outputFile != null) {
                // For HTML output, the printed location points into the fullhtml subdirectory when
                // that directory exists.
                if ((output instanceof HtmlOutput) && new File(config.outputFile, "fullhtml").exists()) {
                    config.outputFile = Utils.absolutePath(config.outputFile, "fullhtml");
                }
                if (rc == 0) {
                    System.out.println("The results are saved to " + config.outputFile + ".");
                } else {
                    System.out.println("The results and errors are saved to " + config.outputFile + ".");
                }
            }

            // Benchmark data is always printed to stdout when benchmarking is active. The JSON
            // files are written only when a config exists and the matching path is set.
            if (Benchmark.isActive()) {
                final Benchmark benchmark = Benchmark.collect();
                benchmark.dumpToStdout();
                if (config != null) {
                    final Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    if (config.benchmarkPath != null) {
                        benchmark.sort();
                        tryCreateFile(config.benchmarkPath);
                        try (final Writer writer = new FileWriter(config.benchmarkPath)) {
                            gson.toJson(benchmark, writer);
                        }
                    }

                    // The merge file accumulates across runs: an existing file is loaded, a null
                    // parse result falls back to an empty Benchmark, this run is merged in, and
                    // the sorted result is written back.
                    if (config.mergeBenchmarkPath != null) {
                        Benchmark merged = new Benchmark();
                        if (new File(config.mergeBenchmarkPath).exists()) {
                            try (final Reader reader = new FileReader(config.mergeBenchmarkPath)) {
                                merged = Objects.requireNonNullElse(gson.fromJson(reader, Benchmark.class), merged);
                            }
                        }
                        merged.merge(benchmark);
                        merged.sort();
                        tryCreateFile(config.mergeBenchmarkPath);
                        try (final Writer writer = new FileWriter(config.mergeBenchmarkPath)) {
                            gson.toJson(merged, writer);
                        }
                    }
                }
            }
        } catch (final IOException e) {
            // An IOException while writing is recorded and sets rc to 50 without being rethrown.
            progress.handleException(e);
            if (runner != null) {
                runner.getWarnings().add(new Warning(e));
            }
            rc = 50;
        } catch (final Throwable e) {
            progress.handleException(e);
            throw e;
        }

        // failOnWarnings only turns a successful run into a failure. Any earlier error code is
        // kept as it is.
        if (rc == 0 && config != null && config.failOnWarnings && runner != null && !runner.getWarnings().isEmpty()) {
            rc = 53;
        }
        return rc;
    }
}
