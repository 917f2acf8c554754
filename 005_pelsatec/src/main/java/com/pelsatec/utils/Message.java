/*
 * Abstract base for one parsed report warning of source type T. Subclasses fill the public fields
 * and supply the message text and position parsing. This class formats descriptions, severities,
 * hashes and file paths from those fields. Static helpers shared by parsers resolve the
 * source-tree marker in paths, log parser failures and totals, and map special diagnostic codes to
 * a language.
 */
package com.pelsatec.utils;

import com.pelsatec.rules.IssuesLoaderSensor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Message<T> {
    public enum MessageLevel {
        Unknown,
        Fails,
        High,
        Medium,
        Low
    }

    /**
     * One file with the line numbers reported in it; the list is stored by reference, not copied.
     */
    public static class Position {
        public static final Character LINES_SEPARATOR = ',';

        public final String file;
        public final List<Integer> linesNumbers;

        public Position(final String filePath, final List<Integer> lines) {
            file = filePath;
            linesNumbers = lines;
        }
    }

    // VTEST is a hard-coded special diagnostic
    public static final String VTest = "VTEST";

    /**
     * Maps languages to the error codes of their special diagnostics (similar to VTEST in C#),
     * incorporating them into the standard pipeline for consistent handling.
     */
    private static final Map<String, List<String>> LANGUAGE_TO_CODE = new HashMap<String, List<String>>(){{
        // Only cs is registered, so every special code resolves to cs.
        put("cs", new ArrayList<String>(){{
            add(VTest);
            add("V5625");
        }});
    }};

    /**
     * E.g. ("V5625", "java") returns "cs", while ("V501", "cpp") and a null code return the
     * default unchanged.
     */
    public static String getLanguageFromErrorCode_if_isSpecialDiagnostic(final String errorCode, final String default_language) {
        if (isSpecialDiagnostic(errorCode)) {
            return getLanguageFromSpecialDiagnosticErrorCode(errorCode);
        }
        return default_language;
    }

    /**
     * Scans every code of every language; equals is called on each entry, so a null code simply
     * finds no match.
     */
    protected static boolean isSpecialDiagnostic(final String errorCode) {
        return LANGUAGE_TO_CODE.values().stream()
                .flatMap(Collection::stream)
                .anyMatch(e -> e.equals(errorCode));
    }

    /**
     * If several keys held the same code, the first key in HashMap iteration order would win; an
     * empty string means no key matched.
     */
    private static String getLanguageFromSpecialDiagnosticErrorCode(final String errorCode) {
        return LANGUAGE_TO_CODE.keySet().stream()
                .filter(repoLang -> LANGUAGE_TO_CODE.get(repoLang).contains(errorCode))
                .findFirst()
                .orElse("");
    }

    protected Message(final boolean bCwe, final boolean bMisra) {
        pvsDisplayMisra = bMisra;
        pvsDisplayCwe = bCwe;
    }

    protected static final String RENEW = "Renew";
    protected static final String UPDATE = "Update";

    public static final String CWE_MARKER = "CWE-";
    public static final String MISRA_MARKER = "MISRA";
    public static final String OWASP_MARKER = "OWASP-";
    public static final String SourceTreeRootMarker = "|?|";

    protected static void logParserExceptions(Exception e) {
        IssuesLoaderSensor.LOGGER.error("An exception was thrown when parsing the PVS-Studio report. "
            + "The report might contain incorrect syntax, or the report format is not supported at all. "
            + "The supported report formats are '*.plog' or '*.json'."
        );
        // Print stack trace only if debug enabled
        if (IssuesLoaderSensor.LOGGER.isDebugEnabled()) {
            e.printStackTrace();
        }
    }

    /**
     * The parsed total counts kept messages plus false alarms. E.g. 0 kept, 0 false alarms and 3
     * failures throws, while an all-zero report only logs.
     */
    protected static void logParsedMessages(List<? extends Message<?>> messages, long falseAlarmCount,
                                            long failWarningsCount) {
        IssuesLoaderSensor.LOGGER.info("Parsed messages: {}, Skipped FalseAlarms: {}, Unparsed messages: {}",
                messages.size() + falseAlarmCount,
                falseAlarmCount,
                failWarningsCount
        );
        if (messages.size() + falseAlarmCount == 0 && failWarningsCount > 0) {
            throw new IllegalStateException("No messages were parsed!");
        }
    }

    /**
     * Paths without the marker are returned as given. With a non-blank sourceTreeRoot every marker
     * occurrence is replaced without checking that the file exists. Otherwise baseDir is used, and
     * the result is returned as an absolute path only when it names an existing regular file, else
     * null.
     */
    protected static String formMessageFilePath(final String filePath, final String sourceTreeRoot, final String baseDir){
        if (filePath == null) return null;
        if (filePath.startsWith(SourceTreeRootMarker)) {
            if (sourceTreeRoot != null && !sourceTreeRoot.trim().isEmpty()) {
                return filePath.replace(SourceTreeRootMarker, sourceTreeRoot);
            }
            else {
                final String newPath = filePath.replace(SourceTreeRootMarker, baseDir);
                final File newFile = new File(newPath);
                if (newFile.exists() && newFile.isFile()) {
                    return newFile.getAbsolutePath();
                } else {
                    IssuesLoaderSensor.LOGGER.warn("No SourceTreeRoot was specified for: {}", filePath);
                    return null;
                }
            }
        }
        return filePath;
    }

    public abstract String getMessageForSonarQubeIssue(T warning);

    protected abstract List<Position> parsePositions(T warning, final String sourceTreeRoot,
                                                     final String baseDir);

    public String getIssueLoggerRepresentation(T obj) {
        return String.format("%s %s %s(%d)",
                level, getMessageForSonarQubeIssue(obj), getFilePath(), lineNumber);
    }

    public int getLine() {
        return lineNumber;
    }

    public List<Integer> getLineExtension() {
        return lineExtension;
    }

    public List<Position> getLinePositions() {
        return positions;
    }

    public String getType() {
        return errorCode;
    }

    public String getHash() {
        return errorCode + message
                + getFilePath()
                + lineNumber;
    }

    /**
     * Requires non-null cweCategory and misraCategory. With both flags on and both set, the result
     * is "[CWE-476, <misra>] text"; with one shown part the brackets hold only that part; with
     * neither, the bare message is returned.
     */
    public String getDescription() {
        final boolean cwe = pvsDisplayCwe && !cweCategory.isEmpty();
        final boolean misra = pvsDisplayMisra && !misraCategory.isEmpty();
        if (!cwe && !misra) {
            return message;
        }

        String result = "";
        if (cwe)
            result += cweCategory;
        if (misra)
            result += (cwe ? ", " : "") + misraCategory;

        return "[" + result + "] " + message;
    }

    @Override
    public String toString() {
        return String.format("%s %s %s(%d)", level, message, getFilePath(), lineNumber);
    }

    /**
     * On Windows the path is canonicalized, and if that throws IOException the raw path is kept. A
     * null or empty file gives an empty string.
     */
    public String getFilePath() {
        if(file != null && !file.isEmpty()) {
            String ret = file;
            if (PvsUtils.isWindows()) {
                try {
                    ret = (new File(file)).getCanonicalPath();
                } catch (IOException e) {
                    //Skip it, it should never happen
                }
            }
            return ret;
        }
        return "";
    }

    public boolean isOWASPWarning() {
        return isOWASPWarning;
    }

    public void setIsOWASPWarning(final boolean isOWASPWarning) {
        this.isOWASPWarning = isOWASPWarning;
    }

    /**
     * level must be non-null, since switching on a null String throws NullPointerException; any
     * value other than 0 to 3 gives Unknown.
     */
    public MessageLevel getSeverity(){
        switch (level){
            case "0": return MessageLevel.Fails;
            case "1": return  MessageLevel.High;
            case "2": return  MessageLevel.Medium;
            case "3": return  MessageLevel.Low;
            default: return MessageLevel.Unknown;
        }
    }

    /**
     * Public fields are filled directly by the parser after construction; the JSON parser sets
     * falseAlarm to the text false for every message it keeps.
     */
    public String falseAlarm;
    public String file;
    /**
     * Only positive values survive JSON parsing, since lines of 0 or less are dropped.
     */
    public int lineNumber;
    public List<Integer> lineExtension;
    public List<Position> positions;
    public String errorCode;

    /// Message itself
    public String message;
    public String level;
    /**
     * Empty when absent; the JSON parser also empties misraCategory unless it starts with MISRA.
     */
    public String cweCategory;
    public String misraCategory;
    protected boolean pvsDisplayMisra;
    protected boolean pvsDisplayCwe;
    private boolean isOWASPWarning;
}
