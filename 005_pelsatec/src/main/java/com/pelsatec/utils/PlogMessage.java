/*
 * Turns an XML report into PlogMessage objects for the SonarQube sensor. GetMessagesFromReport
 * parses the file and reads each warning's child tags through getText, filling the inherited
 * message fields. Entries with a RENEW or UPDATE code, no V code, no resolvable file or a bad line
 * number are skipped. Only the code and line cases count as failures. A parse error is logged, and
 * whatever was collected by then is still returned.
 */
package com.pelsatec.utils;

import com.pelsatec.rules.IssuesLoaderSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the XML report: one WARNING_ELEMENT element per warning, holding Level, ErrorCode,
 * Message, Line, File and optionally CWECode and LineExtension.
 */
public class PlogMessage extends Message<Element> {
    private static final String WARNING_ELEMENT = "PVS-Studio_Analysis_Log";

    public PlogMessage(final boolean bCwe, final boolean bMisra) {
        super(bCwe, bMisra);
    }

    @Override
    public String getMessageForSonarQubeIssue(Element warn) {
        // Joins the error code and the Message text with ": ", e.g. "V501: text". A missing
        // Message tag yields "V501: null", because getText returns null and concatenation prints
        // it.
        return errorCode + ": " + getText(warn, "Message");
    }

    public static List<PlogMessage> GetMessagesFromReport(final File report, final String baseDir,
                                                          final String sourceTreeRoot,
                                                          final boolean pvsDisplayCwe,
                                                          final boolean pvsDisplayMisra) {
        IssuesLoaderSensor.LOGGER.info("Reading PelsaTec Report: {}", report.getAbsolutePath());
        final List<PlogMessage> plogMessages = new ArrayList<>();
        // Counts entries dropped for a bad code or line. It is passed to logParsedMessages
        // together with a 0.
        long failWarningsCount = 0;

        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A report may declare no DTD, so it cannot pull in external entities while it is read.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final NodeList warnings = factory.newDocumentBuilder()
                    .parse(report).getElementsByTagName(WARNING_ELEMENT);

            // Each warning gets a fresh PlogMessage, built with the caller's CWE and MISRA display
            // flags.
            for (int i = 0; i < warnings.getLength(); i++) {
                final PlogMessage msg = new PlogMessage(pvsDisplayCwe, pvsDisplayMisra);
                final Element warn = (Element) warnings.item(i);
                msg.errorCode = getText(warn, "ErrorCode");
                // These codes are tested before the V-code check, so they are dropped with a debug
                // line and not counted as failures.
                if (RENEW.equalsIgnoreCase(msg.errorCode) || UPDATE.equalsIgnoreCase(msg.errorCode)) {
                    IssuesLoaderSensor.LOGGER.debug(msg.errorCode + " message from file {} is skipped.", report.getAbsolutePath());
                    continue;
                }
                // A missing ErrorCode tag gives null and lands here. "V501" passes, but "v501" or
                // "" is counted and skipped.
                if (msg.errorCode == null || !msg.errorCode.startsWith("V")) {
                    failWarningsCount++;
                    continue;
                }

                final String cwe = getText(warn, "CWECode");
                // A missing CWECode tag becomes "". The MISRA category and the false-alarm flag
                // are given fixed values here.
                msg.cweCategory = cwe == null ? "" : cwe;
                msg.misraCategory = "";
                msg.falseAlarm = "false";
                msg.message = msg.getMessageForSonarQubeIssue(warn);
                msg.level = getText(warn, "Level");
                // The inherited formMessageFilePath combines the File tag with the source tree
                // root and the base directory. A null or empty result drops the warning with a log
                // line but does not add to the failure count.
                msg.file = formMessageFilePath(getText(warn, "File"), sourceTreeRoot, baseDir);
                if (msg.file == null || msg.file.isEmpty()) {
                    IssuesLoaderSensor.LOGGER.warn("Source code file not found: {}",
                            msg.getIssueLoggerRepresentation(warn));
                    continue;
                }

                try {
                    // A missing Line tag gives null, and Integer.parseInt(null) also throws
                    // NumberFormatException, so it is counted just like non-numeric text.
                    msg.lineNumber = Integer.parseInt(getText(warn, "Line"));
                } catch (NumberFormatException e) {
                    IssuesLoaderSensor.LOGGER.warn("[msg.lineNumber] NumberFormatException in: {}", msg.toString());
                    failWarningsCount++;
                    continue;
                }
                // Zero and negative lines are rejected: e.g. "0" parses but stops here.
                if (msg.lineNumber <= 0) {
                    IssuesLoaderSensor.LOGGER.warn("Not positive LineNumber found: {}", msg.toString());
                    failWarningsCount++;
                    continue;
                }

                msg.lineExtension = new ArrayList<>();
                final String lines = getText(warn, "LineExtension");
                if (lines != null) {
                    // Each piece is trimmed and parsed, and a bad piece is only logged, so the
                    // remaining numbers are still added.
                    for (String line : lines.split(String.valueOf(Position.LINES_SEPARATOR))) {
                        try {
                            msg.lineExtension.add(Integer.parseInt(line.trim()));
                        } catch (NumberFormatException e) {
                            IssuesLoaderSensor.LOGGER.warn("[msg.lineExtension] NumberFormatException in: {}", msg.toString());
                        }
                    }
                }
                // parsePositions below returns a new empty list, so positions is set but empty for
                // every message from this report type.
                msg.positions = msg.parsePositions(warn, sourceTreeRoot, baseDir);

                plogMessages.add(msg);
            }
        } catch (Exception e) {
            // Any exception ends the loop; messages added before it are kept, logged as parsed and
            // returned.
            logParserExceptions(e);
        }

        logParsedMessages(plogMessages, 0, failWarningsCount);
        return plogMessages;
    }

    /**
     * The XML report holds only the first position, so there are no further positions to add.
     */
    @Override
    protected List<Position> parsePositions(Element warning, final String sourceTreeRoot, final String baseDir) {
        return new ArrayList<>();
    }

    /**
     * getElementsByTagName searches descendants at any depth, so the first matching tag anywhere
     * inside the warning is used; null when none exists.
     */
    private static String getText(final Element warn, final String tagName) {
        final NodeList nodes = warn.getElementsByTagName(tagName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
