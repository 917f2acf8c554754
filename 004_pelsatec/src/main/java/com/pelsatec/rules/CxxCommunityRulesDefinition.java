/*
 * Defines the cxx-language repository. Unlike the other definitions it keeps the injected
 * Languages, so that its interface can choose the repository key from the installed languages and
 * the configuration.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;
import org.sonar.api.resources.Languages;

public class CxxCommunityRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata>
    implements CxxCommunityRulesRepoInfo {

  /**
   * Stored so that getREPO_KEY can check, when define runs, whether a cxx language is registered.
   */
  private final Languages languages;

  /**
   * Constructs {@link RulesDefinition}.
   */
  public CxxCommunityRulesDefinition(Configuration config,
                                     Languages languages) {
    super(config);
    this.languages = languages;
  }

  /**
   * {@link CxxCommunityRulesRepoInfo}
   */
  @Override
  public final Configuration getConfiguration() {
    return this.config;
  }

  @Override
  public final Languages getLanguages() {
    return this.languages;
  }
}
