/*
 * Adapts the generic rule-definition base to the newer clean-code API. Rule metadata is
 * deserialized as RuleMetadataNew objects, which add a clean code attribute and quality/severity
 * pairs. setSpecificInformation applies these fields to each new rule and then lets the base class
 * add its own information.
 */
package com.pelsatec.newsonarapi.rules;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.sonar.api.config.Configuration;
import org.sonar.api.issue.impact.Severity;
import org.sonar.api.issue.impact.SoftwareQuality;
import org.sonar.api.rules.CleanCodeAttribute;
import org.sonar.api.server.rule.RulesDefinition;

public abstract class BaseRulesDefinition extends com.pelsatec.rules.BaseRulesDefinition<BaseRulesDefinition.RuleMetadataNew> {
  protected BaseRulesDefinition(Configuration config) {
    super(config);
  }

  @Override
  public String getFileNamePostfix() {
    return "";
  }

  @Override
  protected Class<? extends RuleMetadataNew[]> getDeserializationClass() {
    return RuleMetadataNew[].class;
  }

  @Override
  protected RuleMetadataNew getRuleMetadataNewInstance() {
    return new RuleMetadataNew();
  }

  @Override
  protected BiConsumer<RulesDefinition.NewRule, RuleMetadata.OwaspTop10Mapping> getOWASPTop10AddAction() {
    // Prefixes the year with "Y" to form the enum constant name, so year 2021 with code "A1"
    // becomes Y2021 and A1. Unmatched names make valueOf throw IllegalArgumentException.
    return (newRuleDefinition, owaspTop10Mapping) -> newRuleDefinition.addOwaspTop10(
        RulesDefinition.OwaspTop10Version.valueOf("Y" + owaspTop10Mapping.year), RulesDefinition.OwaspTop10.valueOf(owaspTop10Mapping.code));
  }

  @Override
  protected void setSpecificInformation(RulesDefinition.NewRule newRule, RuleMetadataNew ruleMetadata) {
    // A null trimmed value falls back to COMPLETE. Any other text must exactly match a
    // CleanCodeAttribute constant, or valueOf throws.
    String trimmedCleanCodeAttribute = getTrimmedValue(ruleMetadata.cleanCodeAttribute, true);
    newRule.setCleanCodeAttribute(
        trimmedCleanCodeAttribute != null
            ? CleanCodeAttribute.valueOf(trimmedCleanCodeAttribute)
            : CleanCodeAttribute.COMPLETE
    );
    // Skips null entries and entries missing either field. The remaining strings must name
    // SoftwareQuality and Severity constants. With the default empty array, no impact is added.
    Stream.of(ruleMetadata.softwareQualities)
        .filter(Objects::nonNull)
        .filter(e -> Objects.nonNull(e.softwareQuality) && Objects.nonNull(e.severity))
        .forEach(e -> newRule.addDefaultImpact(
            SoftwareQuality.valueOf(e.softwareQuality),
            Severity.valueOf(e.severity)
        ));

    // The base information is applied after the clean-code attribute and impacts have been set.
    super.setSpecificInformation(newRule, ruleMetadata);
  }

  public static class RuleMetadataNew extends RuleMetadata {
    /**
     * Starts as an empty array, so metadata without this field still streams safely in
     * setSpecificInformation.
     */
    public SoftwareQualityToSeverity[] softwareQualities;
    public String cleanCodeAttribute;

    public RuleMetadataNew() {
      super();
      this.softwareQualities = new SoftwareQualityToSeverity[0];
      this.cleanCodeAttribute = null;
    }

    public static class SoftwareQualityToSeverity {
      public String softwareQuality;
      public String severity;

      public SoftwareQualityToSeverity() {
        this.softwareQuality = null;
        this.severity = null;
      }
    }
  }
}
