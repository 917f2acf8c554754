/*
 * Checks that the rule-repository definitions in this package and in com.pelsatec.rules register
 * the same repository keys and the same rule counts, and that the loaded rules carry the expected
 * metadata. It also checks that configuration settings change rule types and where the C++ rules
 * are registered. Each test builds its definitions, then passes them through define into one fresh
 * context and queries that context by repository key and rule key.
 */
package com.pelsatec.newsonarapi.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelsatec.rules.BaseRulesDefinition;
import com.pelsatec.rules.CFamilyRulesRepoInfo;
import com.pelsatec.rules.CSharpRulesRepoInfo;
import com.pelsatec.rules.CppCommunityRulesRepoInfo;
import com.pelsatec.rules.CppFamilyRulesRepoInfo;
import com.pelsatec.rules.CxxCommunityRulesRepoInfo;
import com.pelsatec.rules.GoRulesRepoInfo;
import com.pelsatec.rules.JavaRulesRepoInfo;
import com.pelsatec.rules.JavaScriptRulesRepoInfo;
import com.pelsatec.rules.TypeScriptRulesRepoInfo;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.sonar.api.config.Configuration;
import org.sonar.api.config.internal.MapSettings;
import org.sonar.api.impl.server.RulesDefinitionContext;
import org.sonar.api.issue.impact.Severity;
import org.sonar.api.issue.impact.SoftwareQuality;
import org.sonar.api.resources.AbstractLanguage;
import org.sonar.api.resources.Languages;
import org.sonar.api.rules.RuleType;
import org.sonar.api.server.rule.RulesDefinition;

class RulesDefinitionsTest {

  /**
   * Set.of rejects duplicate elements, so these keys must be distinct. The set is compared for
   * exact equality with the keys a context registers, so a definition added to either list needs
   * its key added here too.
   */
  private static final Set<String> REPOSITORIES = Set.of(CppCommunityRulesRepoInfo.REPO_KEY,
      CxxCommunityRulesRepoInfo.DEFAULT_REPO_KEY, CSharpRulesRepoInfo.REPO_KEY, JavaRulesRepoInfo.REPO_KEY,
      CFamilyRulesRepoInfo.REPO_KEY, CppFamilyRulesRepoInfo.REPO_KEY, GoRulesRepoInfo.REPO_KEY,
      JavaScriptRulesRepoInfo.REPO_KEY, TypeScriptRulesRepoInfo.REPO_KEY);

  /**
   * Every definition writes into the same context, in list order, so the returned context holds
   * the repositories of all of them together.
   */
  private static RulesDefinition.Context define(List<RulesDefinition> definitions) {
    RulesDefinition.Context context = new RulesDefinitionContext();
    definitions.forEach(d -> d.define(context));
    return context;
  }

  /**
   * The unqualified class names resolve to this test's package, which makes these the new-API
   * counterparts of the com.pelsatec.rules classes. Only the Cxx community definition also
   * receives the Languages argument.
   */
  private static List<RulesDefinition> newApi(Configuration config, Languages languages) {
    return List.of(new CppCommunityRulesDefinition(config), new CxxCommunityRulesDefinition(config, languages),
        new CSharpRulesDefinition(config), new JavaRulesDefinition(config), new CFamilyRulesDefinition(config),
        new CppFamilyRulesDefinition(config), new GoRulesDefinition(config), new JavaScriptRulesDefinition(config),
        new TypeScriptRulesDefinition(config));
  }

  @Test
  void eachRepositoryIsBuiltFromItsJson() {
    // An empty MapSettings sets no property, so each definition runs with its default settings.
    Configuration config = new MapSettings().asConfig();
    RulesDefinition.Context context = define(newApi(config, null));
    // The same definitions, built from the com.pelsatec.rules package with the same configuration,
    // so both APIs can be held to one set of expectations.
    RulesDefinition.Context oldApi = define(List.of(new com.pelsatec.rules.CppCommunityRulesDefinition(config),
        new com.pelsatec.rules.CxxCommunityRulesDefinition(config, null), new com.pelsatec.rules.CSharpRulesDefinition(config),
        new com.pelsatec.rules.JavaRulesDefinition(config), new com.pelsatec.rules.CFamilyRulesDefinition(config),
        new com.pelsatec.rules.CppFamilyRulesDefinition(config), new com.pelsatec.rules.GoRulesDefinition(config),
        new com.pelsatec.rules.JavaScriptRulesDefinition(config), new com.pelsatec.rules.TypeScriptRulesDefinition(config)));

    // Both contexts must register exactly the keys in REPOSITORIES, one Go rule and 150 Java
    // rules.
    for (RulesDefinition.Context ctx : List.of(context, oldApi)) {
      assertEquals(REPOSITORIES, ctx.repositories().stream().map(RulesDefinition.Repository::key).collect(Collectors.toSet()));
      assertEquals(1, ctx.repository(GoRulesRepoInfo.REPO_KEY).rules().size());
      assertEquals(150, ctx.repository(JavaRulesRepoInfo.REPO_KEY).rules().size());
    }

    // The detailed metadata checks run only on the new-API context.
    RulesDefinition.Repository java = context.repository(JavaRulesRepoInfo.REPO_KEY);
    assertEquals("java", java.language());
    // V6008 is expected as a MAJOR bug with two CWE security standards and a single reliability
    // impact of MEDIUM.
    RulesDefinition.Rule nullDereference = java.rule("V6008");
    assertEquals("Null dereference.", nullDereference.name());
    assertEquals(RuleType.BUG, nullDereference.type());
    assertEquals("MAJOR", nullDereference.severity());
    assertEquals(Set.of("cwe:476", "cwe:690"), nullDereference.securityStandards());
    assertEquals(Map.of(SoftwareQuality.RELIABILITY, Severity.MEDIUM), nullDereference.defaultImpacts());
    // V5309 is the contrasting case: a vulnerability whose only impact is HIGH security.
    assertEquals(RuleType.VULNERABILITY, java.rule("V5309").type());
    assertEquals(Map.of(SoftwareQuality.SECURITY, Severity.HIGH), java.rule("V5309").defaultImpacts());
  }

  @Test
  void settingsTurnCweRulesIntoVulnerabilitiesAndMoveCxxRulesToTheCppRepository() {
    // Both switches are turned on: the warnings-as-vulnerabilities key and the
    // compatibility-repository key.
    MapSettings settings = new MapSettings()
        .setProperty(BaseRulesDefinition.PVS_WARNINGS_AS_VULNERABILITIES_KEY, "true")
        .setProperty(BaseRulesDefinition.ENABLE_COMPATIBILITY_SONAR_CXX_REPOSITORIES, "true");
    // The Languages container holds a single language with key "cxx". The anonymous
    // AbstractLanguage only has to supply its file suffixes.
    Languages languages = new Languages(new AbstractLanguage("cxx") {
      @Override
      public String[] getFileSuffixes() {
        return new String[] {"cxx"};
      }
    });

    RulesDefinition.Context context = define(newApi(settings.asConfig(), languages));

    // With the switch on, V6008, which has CWE standards in the first test, must become a
    // vulnerability, while NotCompatibleVersion must stay a bug.
    assertEquals(RuleType.VULNERABILITY, context.repository(JavaRulesRepoInfo.REPO_KEY).rule("V6008").type());
    assertEquals(RuleType.BUG, context.repository(JavaRulesRepoInfo.REPO_KEY).rule("NotCompatibleVersion").type());
    // In compatibility mode the community C++ repository takes the "cxx" language, and nothing is
    // registered under the Cxx community default key.
    assertEquals("cxx", context.repository(CppCommunityRulesRepoInfo.REPO_KEY).language());
    assertNull(context.repository(CxxCommunityRulesRepoInfo.DEFAULT_REPO_KEY));
  }
}
