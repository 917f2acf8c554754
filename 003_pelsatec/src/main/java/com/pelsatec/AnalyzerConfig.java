/*
 * Holds every analyzer setting as a public, nullable field that picocli fills from the command
 * line and Gson reads and writes as JSON, with null meaning "not given". Settings come in layers:
 * the project's settings file (load), a per-user global file (mergeGlobalSettings), and
 * command-line values merged on top (merge), after which normalize fills defaults and makes paths
 * absolute. Most methods walk the public instance fields by reflection, steered by the nested
 * annotations Path, Temporary, Global and BooleanFlagDefaultValue. save writes the persistent
 * fields back, and getCommandLineForRunJavaCoreWithTempCfgFileCreation writes the whole config to
 * a temporary JSON file and builds the java command that starts the analyzer core on it.
 */
package com.pelsatec;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

import picocli.CommandLine;

/**
 * Encapsulation of analyzer settings
 */
@CommandLine.Command(
        synopsisHeading = "%n",
        customSynopsis = "java -jar pvs-studio.jar [options]%n",
        optionListHeading = "Options:%n",
        separator = " ",
        sortOptions = false,
        footer = " "
)
public class AnalyzerConfig extends AbstractConfig {

  /**
   * File name of the installed analyzer core; ANALYZER_PATH is this name inside the per-version
   * directory.
   */
  public static final String ANALYZER_JAR_NAME = "pvs-studio.jar";

  /**
   * Per-user data directory, under APPDATA on Windows and ~/.config elsewhere. It is not final,
   * but every constant derived from it is computed once in the static block, so assigning it later
   * changes none of them.
   */
  public static String PVS_JAVA_LOCATION;
  public static final String PVS_JAVA_STANDARD_DIRECTORY;
  public static final String ANALYZER_LOCATION;
  public static final String ANALYZER_PATH;
  public static final String GLOBAL_CONFIG_FILE;
  public static final String PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH;
  public static final String LICENSE_FILE;
  /**
   * Where a license may already be kept: the analyzer's own file first, then the file shared with
   * the IDE plug-ins (their settings XML on Windows).
   */
  public static final List<String> LICENSE_FILE_STANDARD_PATHS;

  /**
   * Name of the per-project directory under projectPath that holds the settings file, suppress
   * base, debug log and the temporary args files.
   */
  public static final String PROJECT_SETTINGS = ".PVS-Studio";
  public static final String CONFIG_FILENAME = "settings.json";
  public static final String SUPPRESS_FILENAME = "suppress_base.json";
  public static final String DEBUG_LOG_FILENAME = "debug-log.txt";

  public static final String HTTP_SERVER_RELEASE = "http://files.analyzer-vendor.example/java";
  public static final String HTTP_SERVER_RELEASE_CORES = HTTP_SERVER_RELEASE + "/pelsatec-cores";
  public static final String HTTP_SERVER_BETA = HTTP_SERVER_RELEASE + "/beta";
  public static final String HTTP_SERVER_BETA_CORES = HTTP_SERVER_BETA + "/pelsatec-cores";

  static {
    // Order matters: every later constant is built from PVS_JAVA_LOCATION, and ANALYZER_LOCATION
    // gives each Version.CURRENT_VERSION its own directory under it.
    if (SystemUtils.IS_OS_WINDOWS) {
      PVS_JAVA_LOCATION = Utils.absolutePath(System.getenv("APPDATA"), "PVS-Studio-Java");
    } else {
      PVS_JAVA_LOCATION = Utils.absolutePath("~/.config/PVS-Studio-Java");
    }
    PVS_JAVA_STANDARD_DIRECTORY = PVS_JAVA_LOCATION;
    ANALYZER_LOCATION = Utils.absolutePath(PVS_JAVA_LOCATION, Version.CURRENT_VERSION);
    ANALYZER_PATH = Utils.absolutePath(ANALYZER_LOCATION, ANALYZER_JAR_NAME);
    LICENSE_FILE = Utils.absolutePath(PVS_JAVA_LOCATION, "PVS-Studio.lic");
    GLOBAL_CONFIG_FILE = Utils.absolutePath(PVS_JAVA_LOCATION, "global.json");
    PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH = GLOBAL_CONFIG_FILE;
    // List.of keeps this order, which getExistLicenseFileStandardPath relies on: the analyzer's
    // own file is checked before the shared one.
    LICENSE_FILE_STANDARD_PATHS = List.of(LICENSE_FILE, SystemUtils.IS_OS_WINDOWS
            ? Utils.absolutePath(System.getenv("APPDATA"), "PVS-Studio", "Settings.xml")
            : Utils.absolutePath("~/.config/PVS-Studio/PVS-Studio.lic"));
  }

  /**
   * CORE is the command line; any other mode makes PelsaTecInvoker run a json project.
   */
  public enum LaunchMode {
    /**
     * The only mode for which the subprocess command reuses the jar this class was loaded from.
     */
    CORE,
    IDEA,
    VSCODE,
    MAVEN,
    GRADLE
  }

  /**
   * Anchor for every derived project path (suppress base, debug log, settings directory).
   * normalize defaults it to the working directory; load overwrites it with its argument.
   */
  @SuppressWarnings({"DefaultAnnotationParam", "squid:S1104"})
  @SerializedName("project")
  @CommandLine.Option(names = {"-p", "--project"}, paramLabel = "DIR", description = "Project path. Incompatible with -s and -e.", hidden = true)
  @Path
  @Temporary
  @NotNull
  public String projectPath;

  @SuppressWarnings({"DefaultAnnotationParam", "squid:S1104"})
  @SerializedName("type")
  @CommandLine.Option(names = {"-t", "--type"}, paramLabel = "TYPE", description = "Project type (sources, json).", hidden = true)
  @Temporary
  @NotNull
  public String projectType;

  /**
   * A Path set: normalize replaces each entry with its absolute path, collected into a new set.
   */
  @SuppressWarnings("squid:S1192")
  @SerializedName("src")
  @CommandLine.Option(names = {"-s", "--src"}, paramLabel = "DIR|FILE", description = "Set of .java files or directories for analysis.", arity = "1..*")
  @Path
  @Temporary
  @NotNull
  public Set<String> sources;

  @SerializedName("ext")
  @CommandLine.Option(names = {"-e", "--ext"}, paramLabel = "DIR|FILE", description = "Set of classpath entries (.jar or .class files).", arity = "1..*")
  @Path
  @Temporary
  @NotNull
  public Set<String> externals;

  @SerializedName("ext-file")
  @CommandLine.Option(names = {"--ext-file"}, paramLabel = "FILE", description = "File with classpath entries.")
  @Path
  @Nullable
  public String externalsFile;

  /**
   * Null until normalize sets it to the number of available processors.
   */
  @SerializedName("threads")
  @CommandLine.Option(names = {"-j", "--threads"}, paramLabel = "N", description = "Number of analysis threads.")
  @Temporary
  public Integer threadsNum;

  @SuppressWarnings("squid:S1192")
  @SerializedName("output")
  @CommandLine.Option(names = {"-o", "--output"}, paramLabel = "FILE", description = "Output file with analyzer report.")
  @Path
  @Temporary
  @Nullable
  public String outputFile;

  @SerializedName("output-type")
  @CommandLine.Option(names = {"-O", "--output-type"}, paramLabel = "TYPE", description = "Output format (text, log, json, xml, tasklist, fullhtml, errorfile).")
  @Temporary
  @Nullable
  @NotNull
  public String outputType;

  @SerializedName("incremental")
  @CommandLine.Option(names = {"-i", "--incremental"}, description = "Analyze only changed files.")
  @BooleanFlagDefaultValue(false)
  public Boolean incremental;

  /**
   * No SerializedName, so Gson uses the field name as the JSON key; the temporary args file
   * reaches the core through this option.
   */
  @CommandLine.Option(names = {"-c", "--cfg"}, paramLabel = "FILE", description = "Configuration file.")
  @Path
  @Nullable
  public String configFile;

  @SerializedName("help")
  @CommandLine.Option(names = {"-h", "--help"}, description = "Analyzer command line help.")
  @Temporary
  @BooleanFlagDefaultValue(false)
  public Boolean helpRequired;

  @SerializedName("sourcetree-root")
  @CommandLine.Option(names = {"--sourcetree-root"}, paramLabel = "PATH", description = "Replace absolute paths in report.")
  @Path
  @Nullable
  public String sourceTreeRoot;

  @SerializedName("force-rebuild")
  @Temporary
  @CommandLine.Option(names = {"--force-rebuild"}, description = "Force to perform full model rebuild.")
  @BooleanFlagDefaultValue(false)
  public Boolean forceRebuild;

  @SerializedName("disable-cache")
  @Temporary
  @CommandLine.Option(names = {"--disable-cache"}, description = "Disable caching.")
  @BooleanFlagDefaultValue(false)
  public Boolean disableCache;

  /**
   * normalize keeps this only when it starts with projectPath; otherwise it is replaced by
   * DEBUG_LOG_FILENAME in the project settings directory, which configureLogger then opens.
   */
  @SerializedName("debug-log")
  @CommandLine.Option(names = {"--debug-log"}, paramLabel = "FILE", description = "Debug logger output file.", hidden = true)
  @Path
  @Nullable
  public String debugLog;

  /**
   * Absolute in memory but stored relative to projectPath in the settings file: save converts the
   * entries before writing and restores them afterwards, and load resolves them back. It has no
   * Path annotation, so normalize only trims the entries.
   */
  @SerializedName("exclude")
  @CommandLine.Option(names = {"--exclude"}, paramLabel = "DIR|FILE", description = "Exclude these files or directories from analysis.", arity = "1..*")
  @NotNull
  public List<String> exclude;

  @SerializedName("analyze-only")
  @CommandLine.Option(names = {"--include"}, paramLabel = "DIR|FILE", description = "Run analysis only on these files or directories.", arity = "1..*")
  @Temporary
  @NotNull
  public Set<String> analyzeOnly;

  @SerializedName("fail-on-warnings")
  @BooleanFlagDefaultValue(false)
  @CommandLine.Option(names = "--fail-on-warnings", description = "Return 1 if report contains any warnings", hidden = true)
  public Boolean failOnWarnings;

  @SerializedName("disabled-warnings")
  @CommandLine.Option(names = "--disable", paramLabel = "V6XXX", description = "Disable these warnings.", arity = "1..*")
  @NotNull
  public Set<String> disabledWarnings;

  @SerializedName("enabled-warnings")
  @CommandLine.Option(names = "--enable", paramLabel = "V6XXX", description = "Enable only these warnings.", arity = "1..*")
  @NotNull
  public Set<String> enabledWarnings;

  @SuppressWarnings("unused")
  @SerializedName("benchmark")
  @BooleanFlagDefaultValue(false)
  @CommandLine.Option(names = "--benchmark", hidden = true)
  public Boolean benchmark;

  @SerializedName("benchmark-path")
  @CommandLine.Option(names = "--benchmark-path", hidden = true)
  @Path
  @Nullable
  public String benchmarkPath;

  @SerializedName("merge-benchmark")
  @CommandLine.Option(names = "--merge-benchmark", hidden = true)
  @Path
  @Nullable
  public String mergeBenchmarkPath;

  @SerializedName("enable-assertions")
  @CommandLine.Option(names = "--enable-assertions", hidden = true)
  @BooleanFlagDefaultValue(false)
  public Boolean enableAssertions;

  @SuppressWarnings("unused")
  @SerializedName("quiet")
  @CommandLine.Option(names = {"-q", "--quiet"}, hidden = true)
  @Temporary
  @BooleanFlagDefaultValue(false)
  public Boolean quiet;

  @SerializedName("verbose")
  @CommandLine.Option(names = {"-v", "--verbose"}, hidden = true)
  @BooleanFlagDefaultValue(false)
  public Boolean verbose;

  // Temporary
  @SerializedName("java")
  @Temporary
  public String javaPath;

  // Temporary
  @SerializedName("jvm-arguments")
  @Temporary
  public List<String> jvmArguments;

  /**
   * Defaults in normalize to SUPPRESS_FILENAME in the project settings directory, so it depends on
   * projectPath being set first.
   */
  @SuppressWarnings("DefaultAnnotationParam")
  @SerializedName("suppress-base")
  @CommandLine.Option(names = "--suppress-base", paramLabel = "FILE", description = "Suppress base.")
  @Path
  @NotNull
  public String suppressBase;

  /**
   * Minutes per class; normalize defaults it to 10.
   */
  @SerializedName("timeout")
  @CommandLine.Option(names = "--timeout", paramLabel = "MINUTES", description = "Timeout for analyzing one class.")
  @NotNull
  public Integer timeout;

  /**
   * With serialNumber, the license credentials. normalize reads them from a standard license file
   * only when both are empty, then turns null into an empty string; save writes both to
   * LICENSE_FILE when either is non-empty.
   */
  @SuppressWarnings("CanBeFinal")
  @SerializedName("username")
  @CommandLine.Option(names = "--username", paramLabel = "NAME", description = "User name.")
  @Temporary
  @NotNull
  public String username;

  /**
   * Two option names map here; getCommandLine emits only the first, --license-key.
   */
  @SuppressWarnings("CanBeFinal")
  @SerializedName("serial-number")
  @CommandLine.Option(names = {"--license-key", "--serial-number"}, paramLabel = "KEY", description = "License key.")
  @Temporary
  @NotNull
  public String serialNumber;

  @CommandLine.Option(names = "--check-license", hidden = true)
  @Temporary
  @BooleanFlagDefaultValue(false)
  public Boolean checkLicense;

  @CommandLine.Option(names = "--convert", description = "Report conversion (toFullhtml, toSuppress)", hidden = true)
  @Temporary
  public String convert;

  @CommandLine.Option(names = "--src-convert", description = "Report file (*.json) to convert", hidden = true)
  @Temporary
  public String srcConvert;

  @CommandLine.Option(names = "--dst-convert", description = "Destination of the conversion result(file(toSuppress) or dir(toFullhtml))", hidden = true)
  @Temporary
  public String dstConvert;

  @SerializedName("sonarqubedata")
  @CommandLine.Option(names = "--sonarqubedata", paramLabel = "FILE", description = "Output file for SonarQube (*.properties)", hidden = true)
  @Temporary
  @Nullable
  public String sonarQubeData;

  @SerializedName("activate-license")
  @CommandLine.Option(names = "--activate-license", description = "Check the license (--username, --license-key) and save it to the license file (--license-path or the standard one).")
  @Temporary
  @BooleanFlagDefaultValue(false)
  public Boolean activateLicense;

  /**
   * Read only by normalizeAndReadLicenseFile, and only when no credentials were given.
   */
  @SerializedName("license-path")
  @CommandLine.Option(names = "--license-path", paramLabel = "FILE", description = "License file: user name and license key on two lines, or the settings XML file.")
  @Path
  @Nullable
  public String licensePath;

  @SerializedName("version")
  @CommandLine.Option(names = "--version", description = "Print the analyzer version.")
  @Temporary
  @BooleanFlagDefaultValue(false)
  public Boolean getVersion;

  @SerializedName("analyze-only-list")
  @CommandLine.Option(names = "--analyze-only-list", paramLabel = "FILE", description = "File listing the files or directories to analyze, one per line.")
  @Path
  @Nullable
  public String analyzeOnlyList;

  @SerializedName("include-generated")
  @CommandLine.Option(names = "--include-generated", description = "Analyze generated sources too.", hidden = true)
  @BooleanFlagDefaultValue(false)
  public Boolean includeGenerated;

  @SerializedName("skip-modules")
  @CommandLine.Option(names = "--skip-modules", paramLabel = "NAME", description = "Modules to skip.", arity = "1..*", hidden = true)
  @NotNull
  public Set<String> skipModules;

  @SerializedName("additional-warnings")
  @CommandLine.Option(names = "--additional-warnings", paramLabel = "V6XXX", description = "Keep these warnings even when another warning duplicates them.", arity = "1..*", hidden = true)
  @NotNull
  public Set<String> additionalWarnings;

  @SerializedName("security-related-issues")
  @CommandLine.Option(names = "--security-related-issues", description = "Add security (SAST) identifiers to warnings.")
  @BooleanFlagDefaultValue(false)
  public Boolean securityRelatedIssues;

  /**
   * A list without Path, so normalize only trims its entries and does not make them absolute.
   */
  @SerializedName("annotation-files")
  @CommandLine.Option(names = "--annotation-files", paramLabel = "FILE", description = "User annotation files (*.annotations.json).", arity = "1..*")
  @NotNull
  public List<String> annotationFiles;

  @SerializedName("compatibility")
  @CommandLine.Option(names = "--compatibility", description = "Check API compatibility between Java SE versions (--source-java, --target-java).")
  @BooleanFlagDefaultValue(false)
  public Boolean compatibility;

  @SerializedName("source-java")
  @CommandLine.Option(names = "--source-java", paramLabel = "N", description = "Java SE version the project is written for.")
  @Nullable
  public Integer sourceJava;

  @SerializedName("target-java")
  @CommandLine.Option(names = "--target-java", paramLabel = "N", description = "Java SE version the project is moved to.")
  @Nullable
  public Integer targetJava;

  @SerializedName("exclude-packages")
  @CommandLine.Option(names = "--exclude-packages", paramLabel = "PACKAGE", description = "Packages left out of the compatibility check.", arity = "1..*")
  @NotNull
  public Set<String> excludePackages;

  @SerializedName("disable-diag")
  @CommandLine.Option(names = "--disable-diag", hidden = true)
  @BooleanFlagDefaultValue(false)
  public Boolean disableDiag;

  /**
   * Level name; normalize defaults it to OFF, loggingIsEnabled compares it case-insensitively, and
   * configureTaintLogger passes it lower-cased to slf4j.
   */
  @SerializedName("logging")
  @CommandLine.Option(names = "--logging", paramLabel = "LEVEL", description = "Log level (OFF, ERROR, WARN, INFO, DEBUG, TRACE).", hidden = true)
  @NotNull
  public String logging;

  // Set by the program that starts the analyzer
  @SerializedName("launch-mode")
  @Temporary
  public LaunchMode launchMode;

  @SerializedName("write-to-stdout")
  @Temporary
  @BooleanFlagDefaultValue(false)
  public Boolean writeToStdout;

  /**
   * Makes getCommandLineForRunJavaCoreWithTempCfgFileCreation add the add-opens JVM flag and its
   * module argument to the subprocess command.
   */
  @Temporary
  @BooleanFlagDefaultValue(false)
  public Boolean isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess;

  @Temporary
  public String traceLogFileName;

  @Temporary
  public String traceSpoonLogFileName;

  /**
   * Private and transient: getFields skips it, so copies get their own file name, and Gson leaves
   * it out of the JSON it writes.
   */
  private transient String pathForTempArgsConfigJsonFile;

  /**
   * One logger for all instances; configureLogger adds its handlers.
   */
  private static final Logger logger = Logger.getLogger("pvs");

  static {
    // Records go only to handlers added to this logger, not to the root logger's console handler.
    logger.setUseParentHandlers(false);
  }

  /**
   * Leaves every field null; blankConfig, emptyConfig and defaultConfig build on it.
   */
  @Deprecated
  public AnalyzerConfig() {
  }

  /**
   * Copy constructor.
   *
   * @param other AnalyzerConfig to copy parameters
   */
  public AnalyzerConfig(@NotNull AnalyzerConfig other) {
    // Copies each public instance field by reference, so sets and lists are shared with other and
    // a change to one config's collection shows in the other. The private temp file path is not
    // copied.
    try {
      for (Field f : AnalyzerConfig.class.getFields()) {
        if (!Modifier.isStatic(f.getModifiers())) {
          f.set(this, f.get(other));
        }
      }
    } catch (IllegalAccessException e) {
      throw new PelsaTecException("couldn't copy AnalyzerConfig", e);
    }
  }

  /**
   * Every field null: a target for picocli and ConfigMerger, where null means "not given".
   */
  @SuppressWarnings("deprecation")
  public static AnalyzerConfig blankConfig() {
    return new AnalyzerConfig();
  }

  @NotNull
  public AnalyzerConfig copy() {
    // Shallow copy through the copy constructor; see there for what is shared.
    return new AnalyzerConfig(this);
  }

  /**
   * The user-name and license-key accessors read and write username and serialNumber directly.
   */
  public String getUserName() {
    return username;
  }

  public void setUserName(String userName) {
    username = userName;
  }

  public String getLicenseKey() {
    return serialNumber;
  }

  public void setLicenseKey(String licenseKey) {
    serialNumber = licenseKey;
  }

  /**
   * The first standard license file that exists, else the analyzer's own one.
   */
  @NotNull
  public static String getExistLicenseFileStandardPath() {
    // Existence is checked at call time; with no file present it still returns LICENSE_FILE, so
    // callers must test that path for existence themselves.
    return LICENSE_FILE_STANDARD_PATHS.stream()
            .filter(path -> new File(path).exists())
            .findFirst()
            .orElse(LICENSE_FILE);
  }

  /**
   * The jar (or classes directory) the given class was loaded from.
   */
  @NotNull
  public static File getJavaCoreExecutableJar(@NotNull Class<?> clazz) {
    try {
      // Code source location of the class: the jar file when run from a jar, the classes directory
      // when run from compiled output.
      return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (URISyntaxException e) {
      throw new PelsaTecException("couldn't locate the analyzer jar", e);
    }
  }

  /**
   * Unlike blankConfig, fields that GlobalConfig also declares take their values from the global
   * settings file, or stay null without one; nothing is normalized and the global file is not
   * written.
   */
  public static AnalyzerConfig emptyConfig() {
    AnalyzerConfig res = new AnalyzerConfig();
    mergeGlobalSettings(res, true, false);
    return res;
  }

  /**
   * emptyConfig followed by normalize, so defaults and absolute paths are filled in.
   */
  public static AnalyzerConfig defaultConfig() {
    AnalyzerConfig res = new AnalyzerConfig();
    mergeGlobalSettings(res, true, false);
    res.normalize();
    return res;
  }

  /**
   * Configure the analyzer logger to write into the debug log file.
   *
   * @throws IOException if creating a logger failed
   */
  public void configureLogger() throws IOException {
    // Without a debug log path nothing is attached; normalize always sets one, so call this after
    // it.
    if (debugLog == null) {
      return;
    }
    // FileHandler opens the file at once; each call adds another handler to the shared logger, so
    // calling twice writes every record twice.
    FileHandler handler = new FileHandler(debugLog);
    handler.setFormatter(new SimpleFormatter() {
      @Override
      public synchronized String format(LogRecord lr) {
        // Output looks like "[SEVERE][14:03:07] couldn't read license file": the level name, the
        // record time as HH:MM:SS, then the message.
        return String.format("[%1$s][%2$tT] %3$s%n",
                lr.getLevel().getName(),
                new Date(lr.getMillis()),
                lr.getMessage()
        );
      }
    });
    logger.addHandler(handler);
  }

  /**
   * Fill all empty parameters.
   */
  @NotNull
  public void normalize() {
    // Defaults come first and in this order: projectPath must be set before suppressBase and
    // debugLog, which are built from it.
    if (threadsNum == null) {
      threadsNum = Runtime.getRuntime().availableProcessors();
    }
    if (outputType == null) {
      outputType = "json";
    }
    if (projectPath == null) {
      projectPath = Utils.absolutePath(".");
    }
    if (projectType == null) {
      projectType = "sources";
    }
    if (suppressBase == null) {
      // Example: with projectPath /work/app this gives
      // /work/app/PROJECT_SETTINGS/SUPPRESS_FILENAME.
      String rel = new File(PROJECT_SETTINGS, SUPPRESS_FILENAME).getPath();
      suppressBase = Utils.absolutePath(new File(projectPath, rel).getPath());
    }
    if (debugLog == null || !debugLog.startsWith(projectPath)) {
      String rel = new File(PROJECT_SETTINGS, DEBUG_LOG_FILENAME).getPath();
      debugLog = Utils.absolutePath(new File(projectPath, rel)).getPath();
    }
    // An empty list counts as missing; the default is a single argument, a 64 MB thread stack.
    if (jvmArguments == null || jvmArguments.isEmpty()) {
      jvmArguments = new ArrayList<>();
      jvmArguments.add("-Xss64m");
    }
    // The standard license file is read only when neither credential was given (format in
    // LicenseFileInfo). A read or format failure is only logged, and both values then fall back to
    // empty strings below.
    if (
            StringUtils.isEmpty(username) && StringUtils.isEmpty(serialNumber) &&
                    new File(getExistLicenseFileStandardPath()).exists()
    ) {
      try {
        LicenseFileInfo licenseFileInfo = LicenseFileInfo.readFrom(getExistLicenseFileStandardPath());
        username = licenseFileInfo.getUserName();
        serialNumber = licenseFileInfo.getLicenseKey();
      } catch (Exception e) {
        logger.log(Level.SEVERE, "couldn't read license file", e);
      }
    }
    // After these two steps both credentials are non-null strings, empty when nothing was found.
    if (StringUtils.isEmpty(username)) {
      username = "";
    }
    if (StringUtils.isEmpty(serialNumber)) {
      serialNumber = "";
    }
    if (timeout == null) {
      timeout = 10;
    }
    if (logging == null) {
      logging = "OFF";
    }
    // Null becomes CORE, the command-line mode; the subprocess command chooses the core jar from
    // this value.
    if (launchMode == null) {
      launchMode = LaunchMode.CORE;
    }

    // Generic pass over all instance fields. Non-null Path strings become absolute; Path string
    // sets become absolute and are collected into a new set, so entries naming the same path
    // collapse into one. Other string sets and lists are trimmed. Null Booleans take their
    // BooleanFlagDefaultValue value and null lists and sets become empty; other null fields stay null.
    for (Field f : AnalyzerConfig.class.getFields()) {
      // Constants are skipped; getFields returns only public fields, so the private temp path is
      // untouched too.
      if ((f.getModifiers() & Modifier.STATIC) != 0) {
        continue;
      }
      try {
        Object value = f.get(this);
        if (value != null) {
          f.set(this, value);
          if (f.isAnnotationPresent(Path.class)) {
            if (f.getType() == String.class) {
              f.set(this, Utils.absolutePath((String) value));
            } else if (
                    f.getType() == Set.class &&
                            ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] == String.class
            ) {
              f.set(this, ((Set<?>) value).stream()
                      .map(x -> Utils.absolutePath((String) x))
                      .collect(Collectors.toSet()));
            }
          } else if (
                  f.getType() == Set.class &&
                          ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] == String.class
          ) {
            f.set(this, ((Set<?>) value).stream()
                    .map(x -> ((String) x).trim())
                    .collect(Collectors.toSet()));
          } else if (
                  f.getType() == List.class &&
                          ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] == String.class
          ) {
            f.set(this, ((List<?>) value).stream()
                    .map(x -> ((String) x).trim())
                    .collect(Collectors.toList()));
          }
        } else if (f.getType() == Boolean.class) {
          // A Boolean without the annotation stays null.
          BooleanFlagDefaultValue annotation = f.getAnnotation(BooleanFlagDefaultValue.class);
          if (annotation != null) {
            f.set(this, annotation.value());
          }
        } else if (f.getType() == List.class) {
          // Null lists and sets become new empty ones, so later code can iterate and add without
          // null checks; load relies on exclude being a list here.
          f.set(this, new ArrayList<>());
        } else if (f.getType() == Set.class) {
          f.set(this, new HashSet<>());
        }
      } catch (IllegalAccessException e) {
        throw new PelsaTecException("Invalid type", e);
      }
    }
  }

  /**
   * Merge two analyzer configs. Used for passing user arguments over user config.
   * Only one config must have not-null parameter.
   * After merging parameters will be normalized.
   *
   * @param argsConfig config parsed from command line
   * @param jsonConfig config from ".PVS-Studio/settings.json"
   * @return merged config
   */
  @NotNull
  public static AnalyzerConfig merge(
          @Nullable AnalyzerConfig argsConfig,
          @Nullable AnalyzerConfig jsonConfig
  ) throws IllegalAccessException {
    // With one side missing, the other is normalized and returned itself, not copied, so the
    // caller's object changes in place; with both missing an emptyConfig is used.
    if (argsConfig == null || jsonConfig == null) {
      AnalyzerConfig res = (argsConfig != null) ? argsConfig : jsonConfig;
      if (res == null) {
        res = emptyConfig();
      }
      res.normalize();
      return res;
    }
    // Starting from emptyConfig means a field null in both inputs keeps the global settings value.
    AnalyzerConfig res = emptyConfig();
    for (Field f : AnalyzerConfig.class.getFields()) {
      if (Modifier.isStatic(f.getModifiers())) {
        continue;
      }
      // A primitive field would read as a non-null boxed value in both configs and always look
      // overridden, so null could not mean "not given".
      if (f.getType().isPrimitive()) {
        throw new PelsaTecException("primitive types should not be used in AnalyzerConfig");
      }
      Object argsField = f.get(argsConfig);
      Object jsonField = f.get(jsonConfig);
      // Example: -j 4 on the command line with threads 8 in the project JSON throws "threadsNum
      // parameter is overridden" instead of picking one value.
      if (argsField != null && jsonField != null) {
        throw new PelsaTecException(f.getName() + " parameter is overridden");
      }
      if (argsField == null && jsonField == null) {
        continue;
      }
      f.set(res, argsField != null ? argsField : jsonField);
    }
    res.normalize();
    return res;
  }

  /**
   * Getter for command line arguments for analyzer from this config.
   *
   * @return command line arguments
   */
  @NotNull
  public List<String> getCommandLine() {
    List<String> res;
    try {
      res = new ArrayList<>();
      // Constants carry no Option annotation, so only options reach the result; fields without
      // one, such as javaPath, jvmArguments and launchMode, never appear.
      for (Field f : AnalyzerConfig.class.getFields()) {
        Object value = f.get(this);
        if (value != null) {
          CommandLine.Option option = f.getAnnotation(CommandLine.Option.class);
          if (option != null) {
            String[] names = option.names();
            if (names.length != 0) {
              // Collections repeat the first option name for each item: sources {a, b} gives -s a
              // -s b, in the set's iteration order.
              if (value instanceof Collection) {
                for (Object item : ((Collection<?>) value)) {
                  res.add(names[0]);
                  res.add(item.toString());
                }
              } else if (value instanceof Boolean) {
                // A false Boolean emits nothing, so false only survives as the receiving side's
                // default.
                if ((Boolean) value) {
                  res.add(names[0]);
                }
              } else {
                res.add(names[0]);
                // An empty string is written as two double-quote characters so the option still
                // carries a value; threadsNum 4 gives -j 4.
                res.add(value.toString().isEmpty() ? "\"\"" : value.toString());
              }
            }
          }
        }
      }
    } catch (IllegalAccessException e) {
      throw new PelsaTecException("illegal access", e);
    }
    return res;
  }

  /**
   * normalize, with the credentials read from licensePath when none were given; a missing or
   * unreadable licensePath is left to the caller.
   */
  public AnalyzerConfig normalizeAndReadLicenseFile() throws IOException, ParserConfigurationException, SAXException {
    // Unlike normalize's read of the standard file, read and format errors from licensePath reach
    // the caller; credentials found here stop normalize from reading the standard file.
    if (StringUtils.isEmpty(username) && StringUtils.isEmpty(serialNumber)
            && licensePath != null && new File(licensePath).exists()) {
      LicenseFileInfo licenseFileInfo = LicenseFileInfo.readFrom(licensePath);
      username = licenseFileInfo.getUserName();
      serialNumber = licenseFileInfo.getLicenseKey();
    }
    normalize();
    return this;
  }

  public boolean loggingIsEnabled() {
    // Null, or OFF in any letter case, means disabled.
    return logging != null && !"OFF".equalsIgnoreCase(logging);
  }

  /**
   * The taint tracer logs through slf4j; the simple binding reads a logger's level when the logger
   * is made, so this runs before the tracer exists.
   */
  public void configureTaintLogger() {
    // Example: logging DEBUG sets the taint logger to debug; OFF or null leaves it at warn.
    System.setProperty("org.slf4j.simpleLogger.log.com.pelsatec.dataflow.taint", loggingIsEnabled() ? logging.toLowerCase() : "warn");
  }

  /**
   * One file per config object, in the project settings directory.
   */
  @NotNull
  public String getPathForTempArgsConfigJsonFile() {
    // Fixed after the first call, so a later change to projectPath does not move the file; the
    // random UUID keeps runs in the same project from sharing one file.
    if (pathForTempArgsConfigJsonFile == null) {
      pathForTempArgsConfigJsonFile = projectFile("args-" + UUID.randomUUID() + ".json");
    }
    return pathForTempArgsConfigJsonFile;
  }

  /**
   * Writes this config to the temporary args file and returns the command line that starts the
   * analyzer core on it: java, the JVM arguments, then "-jar <core jar> --cfg <file>". The core jar
   * is this jar on the command line, and the installed core (ANALYZER_PATH) for the plug-ins.
   */
  @NotNull
  public List<String> getCommandLineForRunJavaCoreWithTempCfgFileCreation() {
    String cfg = getPathForTempArgsConfigJsonFile();
    // The project settings directory must already exist (createProjectDirectory), else opening the
    // writer fails and this throws. Unlike save, Temporary fields are written too; Gson omits null
    // fields.
    try (Writer writer = Files.newBufferedWriter(Paths.get(cfg), StandardCharsets.UTF_8)) {
      new GsonBuilder().setPrettyPrinting().create().toJson(this, writer);
    } catch (IOException e) {
      throw new PelsaTecException("Unable to save " + cfg, e);
    }
    List<String> cmd = new ArrayList<>();
    // Without javaPath, the java binary of the running JVM, found through java.home, is used.
    cmd.add(javaPath != null ? javaPath : Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    if (jvmArguments != null) {
      cmd.addAll(jvmArguments);
    }
    // Boolean.TRUE.equals treats null like false.
    if (Boolean.TRUE.equals(isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess)) {
      cmd.add(PelsaTecInvoker.ADD_OPENS_JDK_FLAG);
      cmd.add(PelsaTecInvoker.NEED_FOR_JAVA_CORE_ADD_OPENS_MODULE_JDK_FLAG_ARGUMENT);
    }
    cmd.add("-jar");
    // Plug-in launch modes start the installed core at ANALYZER_PATH; CORE or null reuses the jar
    // this class was loaded from.
    cmd.add(launchMode != null && launchMode != LaunchMode.CORE ? ANALYZER_PATH : getJavaCoreExecutableJar(AnalyzerConfig.class).getPath());
    cmd.add("--cfg");
    cmd.add(cfg);
    return cmd;
  }

  // create project settings directory
  public void createProjectDirectory() {
    // mkdir creates a single level, so projectPath itself must exist; a directory that already
    // exists is accepted.
    File dir = new File(projectPath, PROJECT_SETTINGS);
    if (!dir.exists() && !dir.mkdir()) {
      throw new PelsaTecException("couldn't create " + dir.getAbsolutePath());
    }
  }

  public static void mergeGlobalSettings(AnalyzerConfig localConfig, boolean defaultConfig, boolean saveGlobal) {
    // Reads the global file if present, reconciles each GlobalConfig field with the same-named
    // field here, then optionally writes the global file back.
    File globalConfigFile = new File(GLOBAL_CONFIG_FILE);
    GlobalConfig globalConfig = new GlobalConfig();
    if (globalConfigFile.exists()) {
      try (JsonReader reader = new JsonReader(new FileReader(globalConfigFile))) {
        // Parsing is lenient; a read failure is logged and leaves a fresh GlobalConfig, so the
        // merge continues without stored global values.
        globalConfig = new GsonBuilder().setLenient().create().fromJson(reader, GlobalConfig.class);
      } catch (IOException e) {
        logger.log(Level.SEVERE, "couldn't read global settings file", e);
      }
    }
    for (Field globalField : GlobalConfig.class.getDeclaredFields()) {
      String fieldName = globalField.getName();
      try {
        // Each GlobalConfig field needs a same-named field here; a missing one ends in
        // PelsaTecException.
        Field localField = AnalyzerConfig.class.getDeclaredField(fieldName);
        Object globalValue = globalField.get(globalConfig);
        Object localValue = localField.get(localConfig);
        // With defaultConfig false a non-null local value wins and is copied into the global
        // config; with defaultConfig true it only fills a null global value. Otherwise the local
        // field takes the global value, null included. Example: local 4, global 8 gives 4 in both
        // with false, and 8 locally with true.
        if (localValue != null && (!defaultConfig || globalValue == null)) {
          globalField.set(globalConfig, localValue);
        } else {
          localField.set(localConfig, globalValue);
        }
      } catch (IllegalAccessException | NoSuchFieldException e) {
        throw new PelsaTecException("Unable to find field: " + fieldName, e);
      }
    }
    // With saveGlobal the reconciled values, including those just copied from the local config,
    // replace the global file's contents.
    if (saveGlobal) {
      try (FileWriter writer = new FileWriter(globalConfigFile)) {
        new GsonBuilder().setPrettyPrinting().create().toJson(globalConfig, writer);
      } catch (IOException e) {
        logger.log(Level.SEVERE, "couldn't write to global settings file", e);
      }
    }
  }

  /**
   * Save config to <PROJECT_PATH>/<PROJECT_SETTINGS>/<CONFIG_FILENAME>.
   * Saved changes will be available in next analyzer launch.
   */
  public void save() {
    // First pushes this config's values into the global file, local values winning, so shared
    // settings persist there as well.
    mergeGlobalSettings(this, false, true);
    // temp keeps the absolute exclude entries; they are made relative in place for writing and
    // restored at the end. The copy made below shares this same list, so it holds the relative
    // entries.
    List<String> temp = new ArrayList<>(exclude);
    for (int i = 0; i < exclude.size(); ++i) {
      exclude.set(i, Utils.getProjectRelativePath(exclude.get(i), projectPath));
    }
    createProjectDirectory();
    AnalyzerConfig out = new AnalyzerConfig(this);
    try {
      for (Field f : AnalyzerConfig.class.getFields()) {
        // Fields marked Global or Temporary are nulled in the copy so Gson leaves them out of the
        // project file; fields already null need no clearing.
        if (Modifier.isStatic(f.getModifiers()) || f.get(out) == null) {
          continue;
        }
        if (!f.isAnnotationPresent(Global.class) && !f.isAnnotationPresent(Temporary.class)) {
          continue;
        }
        f.set(out, null);
      }
      String fileName = Utils.joinPath(projectPath, PROJECT_SETTINGS, CONFIG_FILENAME);
      try (FileWriter writer = new FileWriter(fileName)) {
        new GsonBuilder().setPrettyPrinting().create().toJson(out, writer);
      }
      // The license file is rewritten whenever either credential is non-empty: user name, a line
      // separator, then the key; its directory is created if missing.
      if (!StringUtils.isEmpty(username) || !StringUtils.isEmpty(serialNumber)) {
        File dir = new File(LICENSE_FILE).getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
          throw new PelsaTecException("couldn't create " + dir.getAbsolutePath());
        }
        try (FileWriter writer = new FileWriter(LICENSE_FILE)) {
          writer.write(String.format("%s%n%s", username, serialNumber));
        }
      }
    } catch (IOException | IllegalAccessException e) {
      throw new PelsaTecException("unable to save config", e);
    }
    exclude = temp;
  }

  /**
   * Load analyzer config for project.
   *
   * @param path root path of project
   * @return loaded config
   */
  @NotNull
  public static AnalyzerConfig load(@NotNull String path) throws IOException {
    // A missing project file gives emptyConfig; an existing one is parsed leniently and reconciled
    // with the global file, which is written back on every such load.
    File localConfig = new File(Utils.joinPath(path, PROJECT_SETTINGS, CONFIG_FILENAME));
    AnalyzerConfig res;
    if (localConfig.exists()) {
      try (JsonReader reader = new JsonReader(new FileReader(localConfig))) {
        res = new GsonBuilder().setLenient().create().fromJson(reader, AnalyzerConfig.class);
        mergeGlobalSettings(res, false, true);
      }
    } else {
      res = emptyConfig();
    }

    // The given path overrides any project path stored in the file and must be set before
    // normalize derives the other paths from it.
    res.projectPath = path;
    res.normalize();
    // exclude is stored relative to projectPath (see save); normalize has just made it a non-null
    // list, so its entries are resolved against the project here.
    for (int i = 0; i < res.exclude.size(); ++i) {
      res.exclude.set(i, Utils.absolutePath(res.projectPath, res.exclude.get(i)));
    }
    return res;
  }

  @NotNull
  public String projectFile(@NotNull String filename) {
    // Builds the path only; neither the file nor the settings directory is created.
    return Utils.absolutePath(projectPath, AnalyzerConfig.PROJECT_SETTINGS, filename);
  }

  /**
   * Runtime retention is needed for the reflective annotation checks. Global marks fields that
   * save leaves out of the project file.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface Global { }

  /**
   * save leaves Temporary fields out of the project file, while the temporary args file keeps
   * them.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface Temporary { }

  /**
   * normalize makes a String or Set<String> field with this annotation absolute.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface Path { }

  /**
   * The value normalize assigns to a null Boolean field.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface BooleanFlagDefaultValue {
    boolean value();
  }
}
