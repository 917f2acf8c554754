/*
 * Loads rule metadata from a JSON resource and registers it as one rule repository with the Sonar
 * rules API. Each concrete subclass pairs this base with a repo-info interface that supplies the
 * resource path, repository key and language. define parses the JSON with Gson into RuleMetadata
 * objects, creates the repository, adds one built-in version-mismatch rule, adds each parsed rule
 * through tryAddRule, and then calls done. Two boolean configuration properties steer the process:
 * one makes the C++ community repository add nothing, and the other turns rules that carry CWE or
 * OWASP data into vulnerabilities.
 */
package com.pelsatec.rules;

import com.google.gson.GsonBuilder;
import com.pelsatec.utils.PvsUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.sonar.api.config.Configuration;
import org.sonar.api.rule.Severity;
import org.sonar.api.rules.RuleType;
import org.sonar.api.server.rule.RulesDefinition;

public abstract class BaseRulesDefinition<T extends BaseRulesDefinition.RuleMetadata> implements RulesRepoInfo,
    RulesDefinition {
  /**
   * Gson fills these public fields by name from the JSON. The empty-array defaults let later code
   * read lengths and stream tags and standards without null checks when the JSON omits those
   * fields.
   */
  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  public static class RuleMetadata {
    @SuppressWarnings({"CanBeFinal", "RedundantSuppression"})
    public static class OwaspTop10Mapping {
      // Passed to OwaspTop10.valueOf, so it must spell an enum constant name exactly.
      public String code = null;
      public int year;
    }

    @SuppressWarnings({"CanBeFinal", "RedundantSuppression"})
    public static class SecurityStandards {
      public int[] CWE = new int[0];
      public OwaspTop10Mapping[] OWASP = new OwaspTop10Mapping[0];
    }

    public String key = null;
    public String severity = null;
    public String name = null;
    public String type = null;
    public String htmlDescription = null;
    public String[] tags = new String[0];
    public SecurityStandards securityStandards = new SecurityStandards();
  }

  public static final String PVS_WARNINGS_AS_VULNERABILITIES_KEY = "sonar.pvs-studio.treatPVSWarningsAsVulnerabilities";
  public static final String ENABLE_COMPATIBILITY_SONAR_CXX_REPOSITORIES = "sonar.pvs-studio.enableCompatibilitySonarCXXRepositories";

  /**
   * Package-private so that CxxCommunityRulesRepoInfo can consult the same flag when it picks its
   * repository key.
   */
  static boolean isCompatibilitySonarCxxRepositories(Configuration config) {
    return PvsUtils.booleanPropertyIsSet(config, ENABLE_COMPATIBILITY_SONAR_CXX_REPOSITORIES);
  }

  private static boolean isPVSWarningsAsVulnerabilities(Configuration config) {
    return PvsUtils.booleanPropertyIsSet(config, PVS_WARNINGS_AS_VULNERABILITIES_KEY);
  }

  /**
   * Read by define for both flags and exposed to subclasses, such as the cxx definition that hands
   * it to its repo-info interface.
   */
  protected final Configuration config;

  @SuppressWarnings("WeakerAccess")
  protected BaseRulesDefinition(Configuration config) {
    this.config = config;
  }

  /**
   * {@link RulesDefinition}
   */
  @Override
  public final void define(Context context) {
    // не добавляем правила для c++ если установлено свойство
    if (this instanceof CppCommunityRulesRepoInfo && isCompatibilitySonarCxxRepositories(config))
      return;

    // Any failure while opening or parsing the resource, including malformed JSON, is rethrown as
    // IllegalStateException, so a bad resource aborts the whole definition before any repository
    // is created.
    T[] rules;
    try (Reader reader = new InputStreamReader(this.getClass().getResourceAsStream(getPathToRulesJson()),
        StandardCharsets.UTF_8.name())) {
      //noinspection unchecked
      rules = (T[]) new GsonBuilder().setLenient().create().fromJson(reader, getDeserializationClass());
    } catch (IOException e) {
      throw new IllegalStateException("Failed to read: " + getPathToRulesJson(), e);
    } catch (Throwable e) {
      //Один из json невалиден
      throw new IllegalStateException("Json is not valid", e);
    }

    // The repository is created only after parsing has succeeded, and every rule below is attached
    // to it until done seals it.
    NewRepository repository = context
        .createRepository(getREPO_KEY(), getREPO_LANG()).setName("PVS-Studio");
    // The flag is read once and then passed to every tryAddRule call, the built-in rule included.
    final boolean isVulnerability = isPVSWarningsAsVulnerabilities(config);
    // When Gson returns null, for example for an empty resource, neither the built-in rule nor any
    // parsed rule is added, but done still completes an empty repository.
    if (rules != null) {
      addNonGenericRules(repository, isVulnerability);
      for (T rule : rules) {
        tryAddRule(repository, rule, isVulnerability);
      }
    }
    repository.done();
  }

  /**
   * A subclass with richer metadata should override this together with getRuleMetadataNewInstance,
   * so that the unchecked casts to T and T[] hold.
   */
  protected Class<? extends RuleMetadata[]> getDeserializationClass() {
    return RuleMetadata[].class;
  }

  protected T getRuleMetadataNewInstance() {
    //noinspection unchecked
    return (T) new RuleMetadata();
  }

  @SuppressWarnings("SpellCheckingInspection")
  protected void setSpecificInformation(NewRule newRuleDefinition, T rule) {
    // Trimmed and upper-cased with the US locale, so " major" becomes "MAJOR". A missing severity
    // falls back to Severity.defaultSeverity().
    String severity = getTrimmedValue(rule.severity, true);
    newRuleDefinition.setSeverity(severity != null ? severity : Severity.defaultSeverity());
  }

  @SuppressWarnings("MethodMayBeStatic")
  protected BiConsumer<NewRule, RuleMetadata.OwaspTop10Mapping>
  getOWASPTop10AddAction() {
    // An unknown code makes valueOf throw, and tryAddRule swallows that, so the rule keeps any
    // OWASP entries already added.
    return ((newRuleDefinition, owaspTop10Mapping) -> newRuleDefinition.addOwaspTop10(OwaspTop10
        .valueOf(owaspTop10Mapping.code)));
  }

  private void addOwaspTop10(NewRule newRuleDefinition,
                             T rule,
                             BiConsumer<NewRule, RuleMetadata.OwaspTop10Mapping> action) {
    try {
      if (action != null)
        Arrays.stream(rule.securityStandards.OWASP).forEach(owaspTop10Mapping -> action
            .accept(newRuleDefinition, owaspTop10Mapping));
    } catch (Throwable e) {
      //Эта версия плагина не поддерживает свойство OWASP Top 10 in the rule
    }
  }

  private void tryAddRule(NewExtendedRepository repo,
                          T rule,
                          boolean isVulnerability) {
    String key = getTrimmedValue(rule.key);
    String name = getTrimmedValue(rule.name);
    String htmlDescription = getTrimmedValue(rule.htmlDescription);
    // Null tags are dropped and the rest are trimmed, so {" bug", null} becomes {"bug"}.
    String[] tags = Stream.of(rule.tags).filter(Objects::nonNull).map(String::trim).toArray(String[]::new);
    String type = getTrimmedValue(rule.type);

    try {
      // Any exception from building the rule, such as an invalid type string, is wrapped below
      // with the repository key and the rule key.
      NewRule newRuleDefinition = repo.createRule(key)
          .setName(name)
          .setHtmlDescription(htmlDescription)
          .setTags(tags);

      try {
        // A failure here is swallowed, so the rule is still registered without CWE data.
        newRuleDefinition.addCwe(rule.securityStandards.CWE);
      } catch (Throwable e) {
        //Эта версия плагина не поддерживает свойство CWE in the rule
      }

      // The vulnerability flag wins over the declared type only for rules that list CWE or OWASP
      // entries. A rule with CWE {20} and type "BUG" becomes VULNERABILITY, while a rule with no
      // standards keeps "BUG".
      if (isVulnerability && (rule.securityStandards.CWE.length > 0 || rule.securityStandards.OWASP.length > 0))
        newRuleDefinition.setType(RuleType.VULNERABILITY);
      else if (type != null)
        newRuleDefinition.setType(RuleType.valueOf(type));

      // Runs after type and CWE are set. Subclasses may override it to add more, but the base
      // version sets only severity.
      setSpecificInformation(newRuleDefinition, rule);
      try {
        // Each OWASP entry goes through the overridable action, and the first failure stops the
        // remaining entries for this rule.
        Arrays.stream(rule.securityStandards.OWASP).forEach(owaspTop10Mapping -> getOWASPTop10AddAction().accept(newRuleDefinition, owaspTop10Mapping));
      } catch (Throwable e) {
        //Эта версия плагина не поддерживает свойство OWASP Top 10 in the rule
      }
    } catch (Exception e) {
      throw new IllegalStateException(String.format("Fail to load the rule with key [%s:%s]", repo.key(), key), e);
    }

  }

  private String getTrimmedValue(String value) {
    return getTrimmedValue(value, false);
  }

  /**
   * Null passes through as null, so callers can test for absence after trimming.
   */
  protected final String getTrimmedValue(String value, boolean useUSLocaleWithToUpperCase) {
    if (value == null)
      return null;

    final String trimmedResult = value.trim();
    return useUSLocaleWithToUpperCase ? trimmedResult.toUpperCase(Locale.US) : trimmedResult;
  }

  /**
   * The built-in rule has no severity, so it gets the default. It has no CWE or OWASP entries, so
   * it stays BUG even when the vulnerability flag is set.
   */
  private void addNonGenericRules(NewExtendedRepository repo, boolean isVulnerability) {
    final T pvsAnalysisRule = getRuleMetadataNewInstance();
    pvsAnalysisRule.key = "NotCompatibleVersion";
    pvsAnalysisRule.name = "Incompatible versions: Your version of PVS-Studio is higher than the version of PVS-Studio plugin";
    pvsAnalysisRule.htmlDescription = "Incompatible versions: Your version of PVS-Studio is higher than the version of PVS-Studio plugin for sonarqube. Please update the plugin to the current version of PVS-Studio. This may cause issue loss and other errors.";
    pvsAnalysisRule.tags = new String[]{"bug", "pvs-studio", "pvs-studio#info"};
    pvsAnalysisRule.type = "BUG";
    tryAddRule(repo, pvsAnalysisRule, isVulnerability);
  }
}
