/*
 * Holds the application-wide analyzer settings as one JAXB-mapped object and reads and writes them
 * as an XML file. When the class loads, its static block picks a per-user settings folder: under
 * APPDATA on Windows, under ~/.config elsewhere. The settings and license file paths are built
 * from that folder. defaultSettings builds an instance from the field initializers and stamps it
 * with the plugin version. load parses a file with DTD and external-entity handling turned off.
 * save first rebuilds DisableDetectableErrors from the disabledWarnings set, then writes indented
 * XML, creating the folder and the file if they are missing.
 */
package com.pelsatec.intellij;

import com.google.gson.annotations.SerializedName;
import com.pelsatec.AbstractConfig;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.PelsaTecException;
import com.pelsatec.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "ApplicationSettings")
public class ApplicationSettings extends AbstractConfig {

    /**
     * Like the other enums in this class, values are written to XML by constant name, so renaming
     * a constant leaves values in existing files that no longer match any constant.
     */
    public enum SaveModifiedLogStates {
        Ask_Always,
        Yes,
        No
    }

    public enum AnalyzerType {
        Transient,
        Unknown,
        Viva64,
        VivaMP,
        General,
        Optimization,
        CustomerSpecific,
        MISRA,
    }

    public enum TraceMode {
        Off,
        Information,
        Verbose,
    }

    public enum IncrementalDepthLevels {
        Preserve_Current_Levels,
        Show_Level1_Only,
        Show_Level1_and_Level2,
        Show_All_Levels,
    }

    public enum PreprocessorOptions {
        VisualCPP,
        Clang,
        VisualCPPAfterClang
    }

    public enum PreprocessorEnum {
        VisualCPP,
        Clang,
        VisualCPPAfterClang,
        MicrosoftClang,
        gcc,
        keil5arm,
        iar_arm,
        ClangCL,
        ti_arm_cgt
    }

    public enum IntegratedHelpLanguage {
        English, Russian
    }

    public enum AnalysisTimeoutEnum {
        After_10_minutes,
        After_30_minutes,
        After_60_minutes,
        No_timeout
    }

    public enum IncrementalAnalysisTimeoutEnum {
        After_1_minute,
        After_2_minutes,
        After_5_minutes,
        After_10_minutes
    }

    public enum DependencyCacheTrackingModeEnum {
        Disabled,
        ModifiedFilesOnly,
        ModifiedAndWarningsContainingFiles
    }

    /**
     * Each constant carries its standard year; getVersionToString returns it as text, so
     * MISRA_C_2023 yields "2023".
     */
    public enum MisraCVersionEnum {
        MISRA_C_2012(2012),
        MISRA_C_2023(2023);
        private final int misraVersionC;

        MisraCVersionEnum(int misraVersionC) {
            this.misraVersionC = misraVersionC;
        }

        public String getVersionToString() {
            return Integer.toString(this.misraVersionC);
        }
    }

    /**
     * Same scheme as the C enum; for example, MISRA_Cpp_2008.getVersionToString() returns "2008".
     */
    public enum MisraCppVersionEnum {
        MISRA_Cpp_2008(2008),
        MISRA_Cpp_2023(2023);
        private final int misraVersionCpp;

        MisraCppVersionEnum(int misraVersionCpp) {
            this.misraVersionCpp = misraVersionCpp;
        }

        public String getVersionToString() {
            return Integer.toString(this.misraVersionCpp);
        }
    }

    public static final String SPACE = " ";
    public static final String EMPTY = "";

    /**
     * Public and not final, so it keeps whatever the static block assigned unless other code
     * reassigns it; the two file paths below are derived once and do not follow later changes.
     */
    @NotNull
    public static String PVS_LOCATION;

    @NotNull
    private final static String GLOBAL_SETTINGS_FILE;

    @NotNull
    private final static String GLOBAL_LICENSE_FILE;

    /**
     * XmlTransient keeps this set out of the XML. It reaches the file only as text, when save
     * joins it into DisableDetectableErrors; load does not fill it from that string.
     */
    @XmlTransient
    public final @NotNull Set<String> disabledWarnings = new HashSet<String>();

    /**
     * Private, so instances come only from defaultSettings or from JAXB during load, which can
     * call a private no-arg constructor.
     */
    private ApplicationSettings() {
    }

    static {
        // The base folder comes from the APPDATA environment variable on Windows and from a
        // home-relative path otherwise. Both are passed to Utils.absolutePath together with a
        // product-named folder.
        if (SystemUtils.IS_OS_WINDOWS) {
            // %appdata%
            PVS_LOCATION = Utils.absolutePath(System.getenv("APPDATA"), "PVS-Studio");
        }
        else {
            // ~/.config
            PVS_LOCATION = Utils.absolutePath("~/.config/PVS-Studio");
        }
        // Both file names sit directly inside PVS_LOCATION, and both are fixed for the life of the
        // class.
        GLOBAL_LICENSE_FILE = Utils.absolutePath(PVS_LOCATION, "PVS-Studio.lic");
        GLOBAL_SETTINGS_FILE = Utils.absolutePath(PVS_LOCATION, "Settings.xml");
    }

    /**
     * Every field except Version keeps its initializer, so this object carries the defaults
     * declared below.
     */
    public static @NotNull ApplicationSettings defaultSettings(final @NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        final ApplicationSettings settings = new ApplicationSettings();
        settings.Version = pelsaTecPlugin.getPluginFullVersion();
        return settings;
    }

    /**
     * getParentFile is null for a bare file name, and then no folder is created. An existing file
     * is left in place; marshal overwrites its contents afterwards.
     */
    private static void createSettingsFile(final @NotNull File settingsFile) throws PelsaTecException, IOException {
        final File settingsDir = settingsFile.getParentFile();
        if (settingsDir != null && !settingsDir.exists() && !settingsDir.mkdirs()) {
            throw new PelsaTecException("couldn't create " + settingsDir.getAbsolutePath());
        }
        if (!settingsFile.exists()) {
            settingsFile.createNewFile();
        }
    }

    /**
     * Fails with PelsaTecException if the settings directory cannot be created. The XML is
     * indented to keep it readable by hand.
     */
    private static void serialize(final @NotNull String path,
                                  final @NotNull ApplicationSettings applicationSettings) throws PelsaTecException, JAXBException, IOException {
        final File settingsFile = new File(path);
        createSettingsFile(settingsFile);
        // A new context is built on every save from this class's annotations, so each @XmlElement
        // field becomes a child element of the ApplicationSettings root.
        final JAXBContext jaxbContext = JAXBContext.newInstance(ApplicationSettings.class);
        final Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        jaxbMarshaller.marshal(applicationSettings, settingsFile);
    }

    private static @NotNull ApplicationSettings deserialize(final @NotNull String path) throws JAXBException, XMLStreamException {
        // The StAX reader is built by hand so parser features can be set before JAXB sees the
        // input.
        XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
        // With external entities and DTD support off, a DOCTYPE in the file is neither processed
        // nor used to pull in outside content.
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);

        try (InputStream in = new FileInputStream(path)) {
            // Passing the path as the system id lets parser errors name the file being read.
            final XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(new StreamSource(in, path));
            try {
                final JAXBContext jaxbContext = JAXBContext.newInstance(ApplicationSettings.class);
                final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                return (ApplicationSettings) jaxbUnmarshaller.unmarshal(reader);
            } finally {
                // Closing the StAX reader does not close the underlying stream; the
                // try-with-resources above closes it.
                reader.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file surfaces as an XMLStreamException, so callers see only
            // that and JAXBException.
            throw new XMLStreamException(e);
        }
    }

    /**
     * Fixed when the class loads; see the static block for how it is chosen.
     */
    public static @NotNull String getGlobalSettingsFilePath() {
        return GLOBAL_SETTINGS_FILE;
    }

    public static @NotNull String getGlobalLicenseFilePath() {
        return GLOBAL_LICENSE_FILE;
    }

    /**
     * Gives no fallback to defaults: a missing or malformed file makes this throw. Elements absent
     * from the file keep their field initializer values.
     */
    public static @NotNull ApplicationSettings load(final @NotNull String path) throws XMLStreamException, JAXBException {
        return deserialize(path);
    }

    public void save(final @NotNull String path) throws PelsaTecException, JAXBException, IOException {
        // Copies the set so it can be sorted; the set itself is not changed.
        final ArrayList<String> disabledWarningsDiagnosticsCodes = new ArrayList<>(disabledWarnings);
        // Sorts numerically on everything after the first character. For example, {"V2001", "V51",
        // "V122"} gives V51 V122 V2001, where a plain string sort would give V122 V2001 V51. A
        // code whose remainder is not an integer, such as "V" or "Vx1", throws
        // NumberFormatException.
        disabledWarningsDiagnosticsCodes.sort(Comparator.comparing(code -> Integer.valueOf(code.substring(1))));
        // Replaces the whole string, including the initial default list. An empty disabledWarnings
        // set therefore writes an empty string.
        DisableDetectableErrors = String.join(SPACE, disabledWarningsDiagnosticsCodes);

        serialize(path, this);
    }

    /**
     * Always writes to the per-user Settings.xml path derived in the static block.
     */
    public void saveToSettingsXmlStandardPath() throws PelsaTecException, JAXBException, IOException {
        save(getGlobalSettingsFilePath());
    }

    /**
     * Wrapper class so the list is written as one Filters element with a repeated string child per
     * entry.
     */
    public static final class Filters {
        @XmlElement
        public final List<String> string = new ArrayList<String>();
    }

    @XmlElement
    public final Filters Filters = new Filters();

    /**
     * Starts with two header-file masks. On load, JAXB adds file entries to this list.
     */
    public static final class FileMasks {
        @XmlElement
        public List<String> string = new ArrayList<String>(
                Arrays.asList(
                        "*.tlh",
                        "*.tli"
                )
        );
    }

    @XmlElement
    public final FileMasks FileMasks = new FileMasks();

    @XmlElement
    public boolean DisableSynchronizeSuppressFiles = false;

    @XmlElement
    public boolean FalseAlarmsEnabled = false;

    @XmlElement
    public boolean InsertFalseAlarmComment = false;

    /**
     * The separator style is chosen each time a PathMasks is constructed, from
     * PvsOSUtils.isWindows. Windows gets backslash-delimited masks; other systems get the same
     * masks with forward slashes.
     */
    public static final class PathMasks {
        @XmlElement
        public List<String> string = new ArrayList<String>(
                PvsOSUtils.isWindows()
                        ? Arrays.asList(
                        "\\boost\\",
                        "\\zlib\\",
                        "\\png\\",
                        "\\libpng\\",
                        "\\pnglib\\",
                        "\\freetype\\",
                        "\\ImageMagick\\",
                        "\\jpeglib\\",
                        "\\libxml\\",
                        "\\libxslt\\",
                        "\\tifflib\\",
                        "\\wxWidgets\\",
                        "\\libtiff\\",
                        "\\mesa\\",
                        "\\cximage\\",
                        "\\bzip2-",
                        "\\bzip2\\",
                        "\\UE_*\\Engine\\Source\\",
                        "\\*.gen.cpp"
                )
                        : Arrays.asList(
                        "/boost/",
                        "/zlib/",
                        "/png/",
                        "/libpng/",
                        "/pnglib/",
                        "/freetype/",
                        "/ImageMagick/",
                        "/jpeglib/",
                        "/libxml/",
                        "/libxslt/",
                        "/tifflib/",
                        "/wxWidgets/",
                        "/libtiff/",
                        "/mesa/",
                        "/cximage/",
                        "/bzip2-",
                        "/bzip2/",
                        "/UE_*/Engine/Source/",
                        "/*.gen.cpp"
                )
        );
    }

    @XmlElement
    public final PathMasks PathMasks = new PathMasks();

    /**
     * A single space-separated string of tokens, stored as one element.
     */
    @XmlElement
    public String UncheckedButtons = "toolstrip_L3Warnings toolStripButton_OP toolStripButton_64";

    /**
     * Space-separated diagnostic codes with a trailing space. save overwrites this field from
     * disabledWarnings before each write.
     */
    @XmlElement
    public String DisableDetectableErrors = "V001 V051 V122 V126 V201 V202 V203 V2001 V2002 V2003 V2004 V2005 V2006 V2007 V2008 V2009 V2010 V2011 V2012 V2013 V2501 V2502 V2503 V2504 V2505 V2506 V2507 V2508 V2509 V2510 V2511 V2512 V2513 V2514 V2515 V2516 V2517 V2518 V2519 V2520 V2521 V2522 V2523 V2524 V2525 V3031 V3059 V3163 V3164 ";

    @XmlElement
    public String UserName = "";

    @XmlElement
    public String SerialNumber = "";

    @XmlElement
    public String Version = "";

    @XmlElement
    public String InstallDir = "";

    /**
     * Keys are analyzer groups, and each maps to a list of integers.
     */
    @XmlElement
    public HashMap<AnalyzerType, ArrayList<Integer>> StatisticsFilter = new HashMap<>();

    @XmlElement
    public boolean EnableSuppressedMessagesInStatistics = false;

    @XmlElement
    public boolean RemoveIntermediateFiles = true;

    @XmlElement
    public boolean ShowBestWarningsButton = true;

    @XmlElement
    public boolean ReportDisabledRules = false;

    @XmlElement
    public boolean IncrementalAnalysis = true;

    @XmlElement
    public boolean UseSolutionFolderAsInitial = true;

    @XmlElement
    public boolean AutoloadUnrealEngineLog = false;

    @XmlElement
    public boolean EnableFalseAlarmsWithHash = false;

    @XmlElement
    public boolean DisableTemplateInstantiationCpp = false;

    @XmlElement
    public boolean SecurityRelatedIssues = false;

    @XmlElement
    public boolean IntermodularAnalysisCpp = false;

    @XmlElement
    public boolean Disable64BitAnalysis = true;

    @XmlElement
    public boolean DisableGAAnalysis = false;

    @XmlElement
    public boolean DisableOPAnalysis = false;

    @XmlElement
    public boolean DisableOPAnalysisCs = false;

    @XmlElement
    public boolean DisableCSAnalysis = true;

    @XmlElement
    public boolean DisableMISRAAnalysis = true;

    @XmlElement
    public boolean DisableAUTOSARAnalysis = true;

    @XmlElement
    public boolean DisableOWASPAnalysis = true;

    @XmlElement
    public boolean DisableOWASPAnalysisCs = true;

    @XmlElement
    public boolean DisableGAAnalysisCs = false;

    @XmlElement
    public boolean PerformPreBuildStep = false;

    @XmlElement
    public boolean PerformTFVCCheckout = false;

    @XmlElement
    public boolean AutoSettingsImport = false;

    @XmlElement
    public boolean NoNoise = false;

    @XmlElement
    public boolean DisableIncrementalPCHTracking = false;

    @XmlElement
    public boolean UseOldCppParser = false;

    /**
     * Math.max keeps the count at one or more even if the recommended count is zero or negative.
     */
    @XmlElement
    public int ThreadCount = Math.max(1, Utils.getRecommendedThreadsCount());

    @XmlElement
    public boolean CheckForNewVersions = true;

    @XmlElement
    public PreprocessorOptions Preprocessor = PreprocessorOptions.VisualCPP;

    @XmlElement
    public String TypesForNonLargeArrays = "";

    @XmlElement
    public String SourceTreeRoot = "";

    @XmlElement
    public boolean UseSolutionDirAsSourceTreeRoot = false;

    @XmlElement
    public SaveModifiedLogStates SaveModifiedLog = SaveModifiedLogStates.Ask_Always;

    /**
     * Grouped into one nested element: integer settings named after report columns, plus three
     * visibility and path-display flags, all with fixed initial values.
     */
    @XmlRootElement
    public static class ColumnStates {
        @XmlElement
        public int FavIcon = 22;

        @XmlElement
        public int Level = 5;

        @XmlElement
        public int Order = 60;

        @XmlElement
        public int ErrorCode = 65;

        @XmlElement
        public int CWE = 75;

        @XmlElement
        public int SAST = 125;

        @XmlElement
        public int Message = 300;

        @XmlElement
        public int Project = 200;

        @XmlElement
        public int ShortFile = 200;

        @XmlElement
        public int Line = 110;

        @XmlElement
        public int FalseAlarm = 26;

        @XmlElement
        public boolean Project_IsVisible = false;

        @XmlElement
        public boolean Order_IsVisible = false;

        @XmlElement
        public boolean File_IsFullPath = false;
    }

    @XmlElement
    public ColumnStates ColumnStates = new ColumnStates();

    @XmlElement
    public boolean ShowPVSTrayIcon = true;

    @XmlElement
    public boolean DisplayCWE = false;

    @XmlElement
    public boolean DisplaySAST = false;

    @XmlElement
    public TraceMode TraceModePVS = TraceMode.Off;

    @XmlElement
    public IncrementalDepthLevels IncrementalDepthLevel = IncrementalDepthLevels.Show_Level1_and_Level2;

    @XmlElement
    public IntegratedHelpLanguage HelpLanguage = IntegratedHelpLanguage.English;

    /**
     * SerializedName makes Gson use the key useOfflineDocumentation for this field instead of its
     * Java name.
     */
    @AnalyzerConfig.BooleanFlagDefaultValue(false)
    @SerializedName("useOfflineDocumentation")
    public boolean OfflineHelp = false;

    @XmlElement
    public String SafeTypes = "";

    @XmlElement
    public boolean SaveAfterEachMarkAsFalseAlarm = true;

    @XmlElement
    public AnalysisTimeoutEnum AnalysisTimeout = AnalysisTimeoutEnum.After_10_minutes;

    @XmlElement
    public IncrementalAnalysisTimeoutEnum IncrementalAnalysisTimeout = IncrementalAnalysisTimeoutEnum.After_2_minutes;

    @XmlElement
    public boolean DontCloseAfterAnalysis = false;

    @XmlElement
    public DependencyCacheTrackingModeEnum DependencyCacheTrackingMode = DependencyCacheTrackingModeEnum.Disabled;

    /**
     * Stored by constant name, for example MISRA_C_2012. Use getVersionToString when only the year
     * is needed.
     */
    @XmlElement
    public MisraCVersionEnum MisraCVersion = MisraCVersionEnum.MISRA_C_2012;

    @XmlElement
    public MisraCppVersionEnum MisraCppVersion = MisraCppVersionEnum.MISRA_Cpp_2008;
}
