/*
 * Issue-loading sensor for the newer plugin API. The base class loads the messages, and this
 * subclass attaches a software-quality impact to each issue before delegating. It also supplies
 * the tested API version and an info line naming the runtime edition. The static mapping turns
 * report message levels into impact severities.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.utils.Message;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.config.Configuration;
import org.sonar.api.issue.impact.Severity;
import org.sonar.api.issue.impact.SoftwareQuality;
import org.sonar.api.utils.Version;

public class IssuesLoaderSensor extends com.pelsatec.rules.IssuesLoaderSensor {
  /**
   * Parsed once when the class loads, and handed to the base class by
   * getLastSupportedAndTestedSonarQubePluginAPI.
   */
  private static final Version LATEST_TESTED_VERSION_OF_SONARQUBE_PLUGIN_API = Version.parse("11.2.0.2797");

  public IssuesLoaderSensor(Configuration config, FileSystem fileSystem, ActiveRules activeRules) {
    super(config, fileSystem, activeRules);
  }

  @Override
  protected Version getLastSupportedAndTestedSonarQubePluginAPI() {
    return LATEST_TESTED_VERSION_OF_SONARQUBE_PLUGIN_API;
  }

  @Override
  protected String getCurrentSonarQubeInfoMessage(Version currentSonarQubePluginApiVersion) {
    // Reads the inherited context, which must already be set when the base class asks for this
    // message. The result looks like "Edition: COMMUNITY, " followed by the base API text.
    String sonarQubeEditionMessage= "Edition: " + context.runtime().getEdition();
    String sonarQubePluginAPIMessage = super.getSonarQubePluginAPIMessage(currentSonarQubePluginApiVersion);

    return sonarQubeEditionMessage + ", " + sonarQubePluginAPIMessage;
  }

  @Override
  public void setSeverityForPluginLoadedMessage(NewIssue newIssue, Message<?> message) {
    // OWASP-tagged messages get a SECURITY impact and all others get a RELIABILITY impact. The
    // base handling runs afterwards.
    SoftwareQuality softwareQuality = message.isOWASPWarning()
        ? SoftwareQuality.SECURITY
        : SoftwareQuality.RELIABILITY;
    newIssue.overrideImpact(
        softwareQuality,
        getIssueImpactSeverityFromMessageLevel(message.getSeverity())
    );

    super.setSeverityForPluginLoadedMessage(newIssue, message);
  }

  @Override
  public void setSeverityForPluginGeneratedMessage(NewIssue newIssue, Message.MessageLevel messageLevel) {
    // Issues generated by the plugin itself always get a RELIABILITY impact, with a severity taken
    // from messageLevel.
    newIssue.overrideImpact(
        SoftwareQuality.RELIABILITY,
        getIssueImpactSeverityFromMessageLevel(messageLevel)
    );
    super.setSeverityForPluginGeneratedMessage(newIssue, messageLevel);
  }

  /**
   * High, Medium and Low map directly to the same-named severities. Fails maps to the lowest
   * severity available, and any other level maps to the highest.
   */
  public static Severity getIssueImpactSeverityFromMessageLevel(Message.MessageLevel reportMessageLevel) {
    // INFO and BLOCKER are looked up by name; the fallbacks apply when the running API lacks them
    //noinspection EnhancedSwitchMigration
    switch (reportMessageLevel) {
      case Fails:
        try {
          return Enum.valueOf(Severity.class, "INFO");
        } catch (IllegalArgumentException ignored) {
          return Severity.LOW;
        }
      case High:
        return Severity.HIGH;
      case Medium:
        return Severity.MEDIUM;
      case Low:
        return Severity.LOW;
      // Covers every level not listed above.
      default:
        try {
          return Enum.valueOf(Severity.class, "BLOCKER");
        } catch (IllegalArgumentException ignored) {
          return Severity.HIGH;
        }
    }
  }
}
