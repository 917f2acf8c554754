/*
 * Turns a JSON report file into a list of JsonMessage objects, one per accepted entry of its
 * warnings array. GetMessagesFromReport reads the file and filters each entry, dropping service
 * codes, non-V codes, false alarms and bad paths or lines. It fills the public fields inherited
 * from Message and calls parsePositions to group all positions by file. Skipped entries are
 * counted as failures or false alarms, and logParsedMessages reports the totals and may throw when
 * nothing was parsed.
 */
package com.pelsatec.utils;

import com.pelsatec.rules.IssuesLoaderSensor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessage extends Message<JSONObject> {

    public JsonMessage(final boolean bCwe, final boolean bMisra) {
        super(bCwe, bMisra);
    }

    @Override
    public String getMessageForSonarQubeIssue(JSONObject warn) {
        // Prefixes the entry's message text with the already-set errorCode, e.g. "V501: text"; a
        // missing message key throws JSONException.
        return errorCode + ": " + warn.getString("message");
    }

    /**
     * Any JSONException not caught inside the loop, such as a missing code, level or positions
     * key, ends the whole loop; entries added before it are still returned.
     */
    public static List<JsonMessage> GetMessagesFromReport(final File report, final String baseDir,
                                                          final String sourceTreeRoot,
                                                          final boolean pvsDisplayCwe,
                                                          final boolean pvsDisplayMisra) {
        String jsonFile = "";
        final String reportPath = report.getAbsolutePath();
        try {
            // If reading fails, jsonFile stays empty and the JSONObject constructor then throws.
            // The method then logs the parser error and returns an empty list without the final
            // throw, since every count is zero.
            jsonFile = new String(Files.readAllBytes(Paths.get(reportPath)),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            IssuesLoaderSensor.LOGGER.error("Can't read Report file: {}", reportPath);
        }
        IssuesLoaderSensor.LOGGER.info("Reading PVS-Studio Report: {}", reportPath);
        final List<JsonMessage> jsonMessages = new ArrayList<>();
        long failWarningsCount = 0;
        long falseAlarmCount = 0;

        try {
            final JSONObject jsonDoc = new JSONObject(jsonFile);
            final JSONArray warnings = jsonDoc.getJSONArray("warnings");

            for (int i = 0; i < warnings.length(); i++) {
                final JsonMessage msg = new JsonMessage(pvsDisplayCwe, pvsDisplayMisra);
                final JSONObject warn = (JSONObject) warnings.get(i);
                msg.errorCode = warn.getString("code");
                // Renew and Update entries are only logged; nothing follows the if/else chain, so
                // the loop moves on without counting them as failed.
                if ("Renew".equalsIgnoreCase(msg.errorCode)
                        || "Update".equalsIgnoreCase(msg.errorCode)) {
                    //Skip renew and Update messages
                    IssuesLoaderSensor.LOGGER.debug(msg.errorCode + " message from file {} is skipped.", report.getAbsolutePath());

                }
                else if (!msg.errorCode.startsWith("V")) {
                    // Skip warning which is NOT from analyzer
                    failWarningsCount++;
                    continue;
                }
                else {
                    final String falseAlarmJsonKey = "falseAlarm";
                    // False alarms are counted apart from failures, and logParsedMessages later
                    // adds them into the parsed total.
                    if (warn.has(falseAlarmJsonKey) && warn.getBoolean(falseAlarmJsonKey)) {
                        // Skip warning with false - alarm
                        falseAlarmCount++;
                        continue;
                    }

                    try {
                        final int cweNumber = warn.getInt("cwe");
                        // A missing or non-integer cwe lands in the catch; a value of 0 also gives
                        // an empty category, while 476 gives CWE-476.
                        msg.cweCategory = cweNumber == 0 ? "" : CWE_MARKER + cweNumber;
                    } catch (Exception e) {
                        msg.cweCategory = "";
                    }

                    try {
                        msg.misraCategory = warn.getString("sastId");
                        // The OWASP flag is taken before the category is cleared, so a value
                        // starting with OWASP- sets the flag yet leaves misraCategory empty.
                        msg.setIsOWASPWarning(msg.misraCategory.startsWith(OWASP_MARKER));
                        if (!msg.misraCategory.startsWith(MISRA_MARKER))
                            msg.misraCategory = "";
                    } catch (Exception e) {
                        msg.misraCategory = "";
                    }
                    msg.falseAlarm = "false";

                    final JSONArray positions = warn.getJSONArray("positions");
                    // Only the first position sets file and lineNumber; an empty positions array
                    // makes get(0) throw JSONException and ends the loop.
                    final JSONObject pos = (JSONObject) positions.get(0);
                    msg.file = "";
                    try {
                        // The catch handles a missing file key; a null result from
                        // formMessageFilePath is handled further down instead.
                        msg.file = formMessageFilePath(pos.getString("file"), sourceTreeRoot, baseDir);
                    } catch (Exception e) {
                        // Skip warning with no path / wrong path
                        failWarningsCount++;
                        continue;
                    }

                    msg.message = msg.getMessageForSonarQubeIssue(warn);
                    msg.level = String.valueOf(warn.getInt("level"));

                    // A null path here means the marker could not be resolved; such entries are
                    // warned about but not counted as failed.
                    if (msg.file == null || msg.file.isEmpty()) {
                        IssuesLoaderSensor.LOGGER.warn("Source code file not found: {}",
                                msg.getIssueLoggerRepresentation(warn));
                        continue;
                    }

                    try {
                        msg.lineNumber = pos.getInt("line");
                    } catch (JSONException e) {
                        IssuesLoaderSensor.LOGGER.warn("[msg.lineNumber] JSONException in: {}", msg.toString());
                        failWarningsCount++;
                        continue;
                    }
                    // skip warnings with illegal LineNumber
                    if (msg.lineNumber <= 0) {
                        IssuesLoaderSensor.LOGGER.warn("Not positive LineNumber found: {}", msg.toString());
                        failWarningsCount++;
                        continue;
                    }

                    msg.lineExtension = new ArrayList<>();
                    // Re-reads every position, including the first, to build per-file line groups.
                    msg.positions = msg.parsePositions(warn, sourceTreeRoot, baseDir);

                    jsonMessages.add(msg);
                }
            }
        } catch (JSONException e) {
            logParserExceptions(e);
        }

        logParsedMessages(jsonMessages, falseAlarmCount, failWarningsCount);
        return jsonMessages;
    }

    /**
     * Groups runs of consecutive positions that share a resolved path: a:10, a:12, b:5, a:7 gives
     * a:[10,12], b:[5], a:[7], so a file is not merged across runs. Positions with a missing or
     * unresolvable file are skipped without breaking a run.
     */
    @Override
    protected List<Position> parsePositions(JSONObject warning,
                                            final String sourceTreeRoot, final String baseDir) {
        final List<Position> result = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        String previousFilePath = "";
        try {
            final JSONArray positions = warning.getJSONArray("positions");
            for (int i = 0; i < positions.length(); i++) {
                final JSONObject pos = (JSONObject) positions.get(i);
                String filePath;
                try {
                    filePath = pos.getString("file");
                } catch (Exception e) {
                    IssuesLoaderSensor.LOGGER.debug("Can not parse path to file");
                    continue;
                }

                filePath = formMessageFilePath(filePath, sourceTreeRoot, baseDir);
                //Just skip message position if there is no file path or wrong path
                if (filePath == null) {
                    continue;
                }
                //if we change the file
                if (!previousFilePath.equals("") && !filePath.equals(previousFilePath)) {
                    //Save previous
                    result.add(new Position(previousFilePath, line));
                    // A fresh list is needed because the saved Position keeps a reference to the
                    // old one.
                    line = new ArrayList<>();
                }
                //Fill line
                line.add(pos.getInt("line"));
                previousFilePath = filePath;
            }
            // Always appends the last group, so an array with no usable positions yields one
            // Position with an empty path and no lines.
            result.add(new Position(previousFilePath, line));
        } catch (Exception e) {
            // A failure here, e.g. a missing line key, drops the group being built and returns
            // only the groups already closed.
            IssuesLoaderSensor.LOGGER.debug("Can not parse position");
        }
        return result;
    }
}
