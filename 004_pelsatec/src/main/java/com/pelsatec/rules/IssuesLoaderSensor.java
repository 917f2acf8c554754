/*
 * Imports PVS-Studio analyzer reports into SonarQube as a scanner sensor. execute checks the
 * report property, finds the analyzer and verifies the licence, then passes the resolved report
 * files to parseAndSaveResults. That method parses each report by extension, removes duplicates by
 * hash and groups messages by file path. Each group is mapped to an indexed file or to the
 * project, where every message becomes an issue and per-category counts are saved as measures.
 * getRepositoryKey turns each error code and language into a rule repository. The save methods
 * depend on context, which only execute sets, and the static flags are shared by every instance.
 */
package com.pelsatec.rules;

import com.pelsatec.measures.PvsMetrics;
import com.pelsatec.utils.AnalyzerType;
import com.pelsatec.utils.JsonMessage;
import com.pelsatec.utils.Message;
import com.pelsatec.utils.PlogMessage;
import com.pelsatec.utils.PvsUtils;
import com.pelsatec.utils.Registration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.fs.InputComponent;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.batch.rule.Severity;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.batch.sensor.issue.NewIssueLocation;
import org.sonar.api.config.Configuration;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.scanner.fs.InputProject;
import org.sonar.api.utils.Version;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * The configuration, file system and active rules come in through the constructor, but the sensor
 * context exists only after execute has stored it.
 */
public class IssuesLoaderSensor implements Sensor {
    public final static Logger LOGGER = Loggers.get(IssuesLoaderSensor.class);

    // Sonar Qube properties
    public final static String REPORT_PATH_KEY = "sonar.pvs-studio.reportPath";
    public final static String SETTINGS_PATH_KEY = "sonar.pvs-studio.settingsPath";
    public final static String SOURCE_TREE_ROOT_KEY = "sonar.pvs-studio.sourceTreeRoot";
    public final static String LICENSE_PATH_KEY = "sonar.pvs-studio.licensePath";
    public final static String PVS_DISPLAY_MISRA_KEY = "sonar.pvs-studio.misra";
    public final static String PVS_DISPLAY_CWE_KEY = "sonar.pvs-studio.cwe";
    /**
     * Set by execute: true when an analyzer executable is found, false when only the library is
     * found. Being static, the value is shared by every sensor instance in the process.
     */
    public static boolean VerificationByExec = true;

    // Plugin Info
	public static boolean notCompatibleVersion = false;
	/**
	 * parseAndSaveResults compares this with 30 to decide on a renewal issue: a value of 12
	 * triggers it, a value of 45 does not.
	 */
	public static long PelsaTecValidDays = -1;
    /**
     * Upper bound for the API check: a runtime API at or below this version is logged as info,
     * anything newer as a warning.
     */
    private static final Version LATEST_SUPPORTED_VERSION_OF_SONARQUBE_PLUGIN_API_BEFORE_10_2 = Version.parse("9.17.0.587");

    /**
     * Source of every property read by the key getters below.
     */
    protected final Configuration config;
    public final FileSystem fileSystem;

    /**
     * Assigned at the start of execute. Every issue and measure is created through this field, so
     * no save method may run before execute.
     */
    protected SensorContext context;
    /**
     * Searched in getRepositoryKey to find the repository for c++ and cxx diagnostics.
     */
    protected ActiveRules activeRules;

    public IssuesLoaderSensor(final Configuration config, final FileSystem fileSystem, final ActiveRules activeRules) {
        this.config = config;
        this.fileSystem = fileSystem;
        this.activeRules = activeRules;
    }

    /**
     * Overridable so that a subclass can raise the version that is accepted without a warning.
     */
    protected Version getLastSupportedAndTestedSonarQubePluginAPI() {
        return LATEST_SUPPORTED_VERSION_OF_SONARQUBE_PLUGIN_API_BEFORE_10_2;
    }

    private void showInLogCurrentSonarQubeInfoOrPluginPossibleUnsupportedMessage()
    {
        Version currentSonarQubePluginApiVersion = context.runtime().getApiVersion();

        String currentSonarQubeInfoMessage = getCurrentSonarQubeInfoMessage(currentSonarQubePluginApiVersion);

        if (currentSonarQubePluginApiVersion.compareTo(getLastSupportedAndTestedSonarQubePluginAPI()) <= 0)
            LOGGER.info(currentSonarQubeInfoMessage);
        else
            LOGGER.warn("The PVS-Studio plugin may not be supported by the current version of SonarQube. " + currentSonarQubeInfoMessage);
    }

    /**
     * Overridable so that a subclass can add details; the default returns only the API line.
     */
    protected String getCurrentSonarQubeInfoMessage(Version currentSonarQubePluginApiVersion)
    {
        return getSonarQubePluginAPIMessage(currentSonarQubePluginApiVersion);
    }

    /**
     * Final, so every override of getCurrentSonarQubeInfoMessage can build on the same base line.
     */
    protected final String getSonarQubePluginAPIMessage(Version currentSonarQubePluginApiVersion)
    {
        return "SonarQube Plugin API Version: "+ currentSonarQubePluginApiVersion;
    }

    @Override
    public String toString() {
        return "PVS-Studio Issues Loader Sensor";
    }

    @Override
    public void describe(final SensorDescriptor descriptor) {
        // The descriptor name matches toString, so log lines and SonarQube's sensor list show the
        // same text.
        descriptor.name("PVS-Studio Issues Loader Sensor");

        // From documentation:
        // When the engine is installed the project is analyzed only if it matches at
        // least one of the language of PVS Studio plugin. The language is determined
        // according to Sensor.describe method.
        descriptor.onlyOnLanguages(new String[]{"c++", "cxx", "cs", "java", "c/c++/c#", "c", "cpp", "go", "js", "ts"});
    }

    /**
     * The steps run in a fixed order, and several can stop the run. A missing report property or
     * an empty report list returns after a warning, while a missing analyzer or an invalid licence
     * throws IllegalStateException and fails the sensor.
     */
    @Override
    public void execute(final SensorContext context) {
        // Stored first because the save methods and the project lookup in getInputFile read this
        // field.
        this.context = context;

        if (!config.hasKey(reportPathKey())) {
            LOGGER.warn("Path to PVS-Studio report wasn't specified, use the following key: '{}'", reportPathKey());
            return;
        }

        // The executable takes precedence; the library is used only when no executable path is
        // found.
        if (PvsUtils.getPelsaTecExecutablePath() != null)
            VerificationByExec = true;
        else if (PvsUtils.getPelsaTecLibraryPath() != null)
            VerificationByExec = false;
        else {
            String message = "PVS-Studio is not installed" + (PvsUtils.isWindows() ? "!" : " or not found in the PATH system variable!");
            throw new IllegalStateException(message);
        }

        // Only the mismatch is recorded here; the single warning issue for it is raised later in
        // parseAndSaveResults.
        if (!PvsUtils.pvsCompatibleVersions())
            notCompatibleVersion = true;

        // The exception carries no message because isEnterpriseLicence has already logged the
        // reason.
        if (!isEnterpriseLicence()) {
            throw new IllegalStateException();
        }

        List<File> reports = getReports();

        if (reports.isEmpty()) {
            LOGGER.warn("Analyser's results are empty : '{}'", reportPathKey());
            return;
        }

        // Logged only after at least one report resolves, so runs without reports skip the API
        // check.
        showInLogCurrentSonarQubeInfoOrPluginPossibleUnsupportedMessage();

        parseAndSaveResults(reports);
    }

    /**
     * Reads every value of the report property, so a comma-separated list yields one entry per
     * path. Each entry is resolved against the project base directory, and a null result is logged
     * and dropped. The returned list can therefore be empty, which execute treats as nothing to
     * import.
     */
    public List<File> getReports() {
        List<File> reports = new ArrayList<>();
        String[] reportPaths = config.getStringArray(REPORT_PATH_KEY);
        for(String path : reportPaths){
            String reportPath = PvsUtils.getCorrectPath(path, fileSystem.baseDir().getPath());
            if (reportPath == null) {
                LOGGER.warn("Analysis report doesn't exist: {}", path);
            }
            else {
                reports.add(new File(reportPath));
            }
        }
        return reports;
    }

    // repo by diagnostic id and language
    private String currentCxxCommunityRepoKey = null;
    /**
     * Maps a diagnostic to its rule repository. VTEST always goes to the C# repository, and fixed
     * language keys map to fixed repositories. For c++ and cxx, the repository of the first active
     * rule whose rule key equals errorCode is cached in currentCxxCommunityRepoKey. That cached
     * value is then returned for every later c++ or cxx call, whatever the error code. Null means
     * no matching active rule, and callers then skip the issue.
     */
    public String getRepositoryKey(String errorCode, String language) {

        // The language may be replaced based on the error code before any branch is tested, so the
        // component's language does not always decide the repository.
        language = Message.getLanguageFromErrorCode_if_isSpecialDiagnostic(errorCode, language);

        if (errorCode.equals("VTEST"))
            return "pvs-studio-csharp-only";

        if ("c/c++/c#".equals(language)) 
            return "pvs-studio-cpp";
        if ("cs".equals(language)) 
            return "pvs-studio-csharp-only";
        if ("java".equals(language)) 
            return "pvs-studio-java-only";
        if ("cpp".equals(language))
            return "pvs-studio-cpp-family";
        if ("c".equals(language))
            return "pvs-studio-c-family";
        if (GoRulesRepoInfo.REPO_LANG.equals(language))
            return GoRulesRepoInfo.REPO_KEY;
        if (JavaScriptRulesRepoInfo.REPO_LANG.equals(language))
            return JavaScriptRulesRepoInfo.REPO_KEY;
        if (TypeScriptRulesRepoInfo.REPO_LANG.equals(language))
            return TypeScriptRulesRepoInfo.REPO_KEY;
        if ("c++".equals(language) || "cxx".equals(language)){
            if (currentCxxCommunityRepoKey != null) {
                return currentCxxCommunityRepoKey;
            }
            // An empty result returns null without caching anything, so the lookup is repeated on
            // the next call.
            var currentExistingactiveRulesForLanguage = activeRules.findByLanguage(language);
            if (currentExistingactiveRulesForLanguage.isEmpty()) {
                return null;
            }

            var diagnostic = currentExistingactiveRulesForLanguage.stream()
                .filter(x -> x.ruleKey().rule().equals(errorCode))
                .findFirst();

            if (diagnostic.isPresent()){
                currentCxxCommunityRepoKey = diagnostic.get().ruleKey().repository();
                return currentCxxCommunityRepoKey;
            }
            else return null;
            }

        // Project-level messages reach this point with an empty language unless the remapping
        // above changes it. The exception is caught per file group in parseAndSaveResults.
        LOGGER.error("Unknown repo language: " + language);
        throw new IllegalStateException("Unknown repo language: " + language);
    }

    // Catches exceptions during parsing
    protected void parseAndSaveResults(final List<File> reports) {

        // A configured source tree root wins. Only on Windows, when it is unset and a settings
        // file is configured, is the root read from that settings file instead. The result is
        // passed to both report parsers.
        String sourceTreeRootPath = getSourceTreeRootPath();
        if (PvsUtils.isWindows() && sourceTreeRootPath == null && getSettingsPath() != null) {
            sourceTreeRootPath = PvsUtils.getSourceTreeRootFromSettings(getSettingsPath(),
                                                                        fileSystem.baseDir().getAbsolutePath());
        }

        LOGGER.debug("PVS-Studio SourceTreeRoot: {}", sourceTreeRootPath);

        // Entrance point - Files which contain information about issues by PVS-Studio(*.xml,plog,json)
        List<Message<?>> errors = new ArrayList<>();
        // The extension selects the parser: xml and plog share one parser, json uses another. Any
        // other extension is logged and skipped, so one unsupported file does not stop the others.
        for (File analysisResultsFile : reports) {
            String reportExtension = PvsUtils.getExtension(analysisResultsFile.getName());

            switch (reportExtension){
            case "xml":
            case "plog":
                errors.addAll(PlogMessage.GetMessagesFromReport(analysisResultsFile,
                        fileSystem.baseDir().getAbsolutePath(),
                        sourceTreeRootPath,
                        isDisplayCwe(),
                        isDisplayMisra())
                );
                break;
            
            case "json":
                errors.addAll(JsonMessage.GetMessagesFromReport(analysisResultsFile,
                        fileSystem.baseDir().getAbsolutePath(),
                        sourceTreeRootPath,
                        isDisplayCwe(),
                        isDisplayMisra())
                );
                break;
            
            default:
                LOGGER.error("Unexpected report file format {}. The supported report formats are '*.plog' or '*.json'",
                             reportExtension);
                break;
            }
        }
    
        // The count before filtering gives the number of removed duplicates for the warning. The
        // empty check sits in the else branch, so it runs only when nothing was removed; a report
        // set with zero messages reaches it and returns.
        int mCount = errors.size();
        errors = errors.stream()
                       .filter(PvsUtils.distinctByKey(Message::getHash))
                       .collect(Collectors.toList());
        if(errors.size() < mCount) {
            LOGGER.warn("Number of removed duplicated messages: {}", mCount - errors.size());
        }
        else if (errors.isEmpty()){
            LOGGER.warn("There aren't any messages in analysis report.");
            return;
        }
    
        // Also true while PelsaTecValidDays still holds its initial -1.
        boolean expireLic = PelsaTecValidDays <= 30;

           // for each source file
           Map<String, List<Message<?>>> groupErrors = errors.stream().collect(Collectors.groupingBy(Message::getFilePath));
           // groupingBy collects into a HashMap, so groups are visited in no fixed order. The
           // renewal and version issues therefore land on whichever file group comes first. An
           // empty path key stands for the project.
           for (Map.Entry<String, List<Message<?>>> errorFile : groupErrors.entrySet()) {
            // Any exception inside one group, such as an unknown repository language, is logged,
            // and the loop moves on to the next group.
            try {
                // Returns null for paths that are not indexed main source files, which sends the
                // group to the warning branch below.
                InputComponent inputComponent = getInputFile(errorFile.getKey());
    
                if (inputComponent != null) {
    
                    if (expireLic && inputComponent.isFile()) {
                        saveRenewIssue((InputFile) inputComponent);
                        expireLic = false;
                    }
    
                    // Clearing the static flag means the issue is raised once per process until
                    // execute sets the flag again.
                    if (notCompatibleVersion && inputComponent.isFile()) {
                        saveCompatibleVersionIssue((InputFile) inputComponent);
                        notCompatibleVersion = false;
                    }

                    // A file without a language cannot be mapped to a repository, so its messages
                    // and measures are skipped.
                    if (inputComponent.isFile() && ((InputFile) inputComponent).language() == null){
                        LOGGER.warn("Strange lang for file: " + inputComponent.key());
                        continue;
                    }
    
                    // Add issues
                    for (Message<?> error : errorFile.getValue()) {
                        saveIssue(inputComponent, error);
                    }

                    // Add metrics(for project and files)
                    var isProjectComponent = inputComponent instanceof InputProject;  
                    // Each metric has a project variant and a file variant, chosen by whether the
                    // component is the project. This total counts every message in the group,
                    // including messages that saveIssue dropped for lack of a repository.
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_ALL_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_ALL_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(errorFile.getValue().size())
                                                .save();
     
                    // A message counts as CWE when its cweCategory is non-empty. The same count
                    // feeds both the CWE metric and the CWE security metric.
                    int cweCount = (int)errorFile.getValue().stream()
                                                            .filter(x -> !x.cweCategory.isEmpty())
                                                            .count();
                    
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_CWE_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_CWE_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(cweCount)
                                                .save();

                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_CWE_WARNINGS_SECR_FOR_PROJECT :
                                                            PvsMetrics.PVS_CWE_WARNINGS_SECR)
                                                .on(inputComponent)
                                                .withValue(cweCount)
                                                .save();

                    // The category counts classify each error code with AnalyzerType. Each filter
                    // compares with a single value, so one message adds to at most one of the
                    // MISRA, AUTOSAR, OWASP, General, Viva64, Optimization and CustomerSpecific
                    // counts.
                    int misraCount = (int)errorFile.getValue().stream()
                                                            .filter(x -> AnalyzerType.getAnalyzerType(x.errorCode) == AnalyzerType.MISRA)
                                                            .count();
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_MISRA_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_MISRA_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(misraCount)
                                                .save();

                    int autosarCount = (int)errorFile.getValue().stream()
                                                            .filter(x -> AnalyzerType.getAnalyzerType(x.errorCode) == AnalyzerType.AUTOSAR)
                                                            .count();
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_AUTOSAR_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_AUTOSAR_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(autosarCount)
                                                .save();

                    int owaspCount = (int)errorFile.getValue().stream()
                                                            .filter(x -> AnalyzerType.getAnalyzerType(x.errorCode) == AnalyzerType.OWASP)
                                                            .count();
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_OWASP_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_OWASP_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(owaspCount)
                                                .save();

                    // The OWASP count is stored a second time as the OWASP security metric.
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                            PvsMetrics.PVS_OWASP_WARNINGS_SECR_FOR_PROJECT :
                                            PvsMetrics.PVS_OWASP_WARNINGS_SECR)
                                            .on(inputComponent)
                                            .withValue(owaspCount)
                                            .save();

                    int gaCount = (int)errorFile.getValue().stream()
                                                            .filter(x -> AnalyzerType.getAnalyzerType(x.errorCode) == AnalyzerType.General)
                                                            .count();
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_GA_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_GA_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(gaCount)
                                                .save();

                    int viva64Count = (int)errorFile.getValue().stream()
                                                            .filter(x -> AnalyzerType.getAnalyzerType(x.errorCode) == AnalyzerType.Viva64)
                                                            .count();
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_64_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_64_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(viva64Count)
                                                .save();

                    int opCount = (int)errorFile.getValue().stream()
                                                            .filter(x -> AnalyzerType.getAnalyzerType(x.errorCode) == AnalyzerType.Optimization)
                                                            .count();
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_OP_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_OP_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(opCount)
                                                .save();

                    int csCount = (int)errorFile.getValue().stream()
                                                            .filter(x -> AnalyzerType.getAnalyzerType(x.errorCode) == AnalyzerType.CustomerSpecific)
                                                            .count();
                    context.<Integer>newMeasure().forMetric(isProjectComponent ? 
                                                            PvsMetrics.PVS_CS_WARNINGS_FOR_PROJECT :
                                                            PvsMetrics.PVS_CS_WARNINGS)
                                                .on(inputComponent)
                                                .withValue(csCount)
                                                .save();
                }
                else {
                    // Test files and files outside the indexed sources end up here, so none of
                    // their messages become issues or measures.
                    LOGGER.warn("All warnings will be skipped from the source file that is missing from the 'sonar.sources' property: " + errorFile.getKey());
                }
           }
           catch (Exception e){
                LOGGER.error("Can not add warnings for file " + errorFile.getKey() + ":\n" + e.getMessage());
            }
        }
    }

    /**
     * Maps report levels to SonarQube severities: Fails becomes INFO, High becomes CRITICAL,
     * Medium becomes MAJOR and Low becomes MINOR. Any other level, including the Unknown used for
     * plugin-generated issues, falls through to BLOCKER.
     */
    public static Severity getIssueSeverityFromMessageLevel(Message.MessageLevel reportMessageLevel)
    {
        Severity issueSeverity;

        switch (reportMessageLevel)
        {
            case Fails:   issueSeverity = Severity.INFO;     break;
            case High:    issueSeverity = Severity.CRITICAL; break;
            case Medium:  issueSeverity = Severity.MAJOR;    break;
            case Low:     issueSeverity = Severity.MINOR;    break;
            default:
                        // TODO: what about Unknown severity?
                        issueSeverity = Severity.BLOCKER;
        }
        return issueSeverity;
    }

    /**
     * Used for messages read from reports, whose level comes from the message itself.
     */
    public void setSeverityForPluginLoadedMessage(NewIssue newIssue, Message<?> message)
    {
        newIssue.overrideSeverity(getIssueSeverityFromMessageLevel(message.getSeverity()));
    }

    /**
     * Used for issues the sensor creates itself, whose level the caller passes in.
     */
    public void setSeverityForPluginGeneratedMessage(NewIssue newIssue, Message.MessageLevel messageLevel)
    {
        newIssue.overrideSeverity(getIssueSeverityFromMessageLevel(messageLevel));
    }

    protected void saveCompatibleVersionIssue(InputFile inputFile) {
        String message = "Incompatible versions: Your version of PVS-Studio is higher than the version of PVS-Studio plugin for sonarqube. This may cause errors.";

        String errorCode = "NotCompatibleVersion";
        String repositoryKey = getRepositoryKey(errorCode, inputFile.language());

        if (repositoryKey == null)
            return;

        NewIssue newIssue = context.newIssue().forRule(RuleKey.of(repositoryKey, errorCode));
        setSeverityForPluginGeneratedMessage(newIssue, Message.MessageLevel.Unknown);

        NewIssueLocation primaryLocation = newIssue.newLocation()
                                                   .on(inputFile)
                                                   .message(message);
        primaryLocation = primaryLocation.at(inputFile.selectLine(1));
        newIssue.at(primaryLocation).save();
    }

    /**
     * Builds one issue per report message, with its rule key taken from the message's error code.
     * Project components pass an empty language, which getRepositoryKey rejects unless the error
     * code remaps it. A null repository drops the message without logging.
     */
    protected void saveIssue(InputComponent inputComponent, Message<?> plogMessage) {
        String language = inputComponent.isFile() ? ((InputFile) inputComponent).language() : "";

        String repositoryKey = getRepositoryKey(plogMessage.errorCode, language);

        if (repositoryKey == null)
            return;

        NewIssue newIssue = context.newIssue().forRule(RuleKey.of(repositoryKey, plogMessage.errorCode));

        setSeverityForPluginLoadedMessage(newIssue, plogMessage);

        NewIssueLocation primaryLocation = newIssue.newLocation()
                .on(inputComponent)
                .message(plogMessage.getDescription());

        // File issues get a line and secondary locations, while project issues keep only the
        // primary location.
        newIssue =  inputComponent.isFile() ? setLocations(plogMessage, newIssue, primaryLocation, (InputFile) inputComponent) :
                                              setLocations(newIssue, primaryLocation,(InputProject) inputComponent);

        newIssue.save();
    }

    /**
     * Works like saveCompatibleVersionIssue, but with rule key Renew and a message that states
     * PelsaTecValidDays. The warning is logged even when no repository is found and the issue is
     * dropped.
     */
    protected void saveRenewIssue(InputFile inputFile) {
        String message = "Renew: Your license will expire in " + PelsaTecValidDays
                + " days. Click 'Renew' to learn more or contact us at support@vendor.example."
                + " This is an information message. You can continue using the analyzer with your current license.";
        LOGGER.warn(message);

        String errorCode = "Renew";
        String repositoryKey = getRepositoryKey(errorCode, inputFile.language());

        if (repositoryKey == null)
            return;

        NewIssue newIssue = context.newIssue().forRule(RuleKey.of(repositoryKey, errorCode));
        setSeverityForPluginGeneratedMessage(newIssue, Message.MessageLevel.Unknown);

        NewIssueLocation primaryLocation = newIssue.newLocation()
                                                   .on(inputFile)
                                                   .message(message);
        primaryLocation = primaryLocation.at(inputFile.selectLine(1));
        newIssue.at(primaryLocation).save();
    }

    /**
     * Resolves a report path to an indexed component. An empty path means the project. Any other
     * path must equal the absolute path of a MAIN-type input file, otherwise null is returned.
     */
    private InputComponent getInputFile(String filePath) {
        String file = filePath;
        if (filePath.isEmpty()) //project
            return context.project();

        if (PvsUtils.isWindows()){
            try {
                // Canonicalising makes differently written paths, for example ones with '..'
                // segments, match the indexed absolute path. On IOException the raw path is kept.
                file = new File(filePath).getCanonicalPath();
            } catch (IOException ignored) {
            }
        }
        return fileSystem
                .inputFile(fileSystem.predicates()
                        .and(fileSystem.predicates().hasAbsolutePath(file),
                                fileSystem.predicates().hasType(InputFile.Type.MAIN)));
    }

    /**
     * A project has no lines, so only the primary location is attached.
     */
    protected NewIssue setLocations(NewIssue issue, NewIssueLocation primaryLocation, InputProject inputProject) {
        return issue.at(primaryLocation);
    }

    /**
     * Places the primary location on the message line, then adds secondary locations from either
     * lineExtension or positions, never both. A message with both lists filled gets no secondary
     * locations.
     */
    protected NewIssue setLocations(Message<?> plogMessage, NewIssue issue, NewIssueLocation primaryLocation, InputFile inputFile) {
        primaryLocation = primaryLocation.at(inputFile.selectLine(plogMessage.getLine()));
        issue.at(primaryLocation);

        // Add multi Line
        if (plogMessage.lineExtension.size() >= 2 && plogMessage.positions.isEmpty()) {
            for (int i = 1; i < plogMessage.lineExtension.size(); i++) {
                issue.addLocation(issue.newLocation()
                        .on(inputFile)
                        .at(inputFile.selectLine(plogMessage.lineExtension.get(i)))
                        .message("Line " + plogMessage.lineExtension.get(i)));
            }
        } else if (plogMessage.lineExtension.isEmpty() && !plogMessage.positions.isEmpty()) {
            // [MULTIPOSITION] Add positions to messages
            for (int i = 0; i < plogMessage.positions.size(); i++) {
                Message.Position position = plogMessage.positions.get(i);
                String file = position.file;

                // Positions without a file or without line numbers are ignored.
                if ( (file != null) &&
                        (position.linesNumbers != null && !position.linesNumbers.isEmpty())) {

                    // Each position's file is resolved on its own, so secondary locations may
                    // point into other files than the issue's file.
                    InputFile filePosition = (InputFile) getInputFile(file);
                    if(filePosition == null){
                        LOGGER.warn("Additional warning positions will be skipped from the source file that is missing from the 'sonar.sources' property: " + file
                                + " line numbers in file: " + position.linesNumbers);
                    }
                    else {
                        for (Integer lineNumber : position.linesNumbers) {
                            if (!((i == 0)
                                    && (file.equals(inputFile.file().getAbsolutePath())
                                    && plogMessage.getLine() == lineNumber))) {
                                issue.addLocation(issue.newLocation()
                                        .on(filePosition)
                                        .at(filePosition.selectLine(lineNumber))
                                        .message("Line " + lineNumber)
                                );
                            }
                        }
                    }
                }
            }
        }
        return issue;
    }

    /**
     * Returns true only for the Valid state. NotEnterprise and every other state log their own
     * error and return false, which execute turns into an IllegalStateException.
     */
    public boolean isEnterpriseLicence() {
        Registration.RegistrationState regState = Registration
                .CheckRegistration(getLicensePath(), getSettingsPath(), fileSystem.baseDir().getPath());
        if (regState != Registration.RegistrationState.Valid) {
            if (regState == Registration.RegistrationState.NotEnterprise) {
                LOGGER.error("SonarQube integration available with an Enterprise license only. Please contact at support@vendor.example to order a license.");
            }
            else{
                LOGGER.error("Valid PVS-Studio license wasn't found.");
            }
            return false;
        }
        return true;
    }

    /**
     * The key getters are overridable, so a subclass can read other property names with the same
     * lookup logic.
     */
    protected String reportPathKey() {
        return REPORT_PATH_KEY;
    }

    protected String licensePathKey() {
        return LICENSE_PATH_KEY;
    }

    /**
     * Returns null when the property is unset; both the hasKey guard and orElse lead to that same
     * null.
     */
    public String getLicensePath() {
        if (!config.hasKey(licensePathKey())){
            return null;
        }
        Optional<String> o = config.get(licensePathKey());
        return o.orElse(null);
    }

    protected String settingsPathKey() {
        return SETTINGS_PATH_KEY;
    }

    /**
     * Read by both the licence check and the Windows source-root fallback, and null when unset.
     */
    public String getSettingsPath() {
        if (!config.hasKey(settingsPathKey())){
            return null;
        }
        Optional<String> o = config.get(settingsPathKey());
        return o.orElse(null);
    }

    protected String sourceTreeRootPathKey() {
        return SOURCE_TREE_ROOT_KEY;
    }

    /**
     * Null when unset, which lets parseAndSaveResults fall back to the settings file on Windows.
     */
    protected String getSourceTreeRootPath() {
        if (!config.hasKey(sourceTreeRootPathKey())){
            return null;
        }
        Optional<String> o = config.get(sourceTreeRootPathKey());
        return o.orElse(null);
    }

    /**
     * Both display flags are passed unchanged to the report parsers for every report.
     */
    protected boolean isDisplayCwe() {
        return PvsUtils.booleanPropertyIsSet(config, IssuesLoaderSensor.PVS_DISPLAY_CWE_KEY);
    }

    protected boolean isDisplayMisra() {
        return PvsUtils.booleanPropertyIsSet(config, IssuesLoaderSensor.PVS_DISPLAY_MISRA_KEY);
    }
}
