/*
 * Rule repository that, unlike its siblings, has a public constructor that also takes Languages.
 * It exposes both that and the inherited configuration through the two overridden getters.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.CxxCommunityRulesRepoInfo;

import org.sonar.api.config.Configuration;
import org.sonar.api.resources.Languages;

public class CxxCommunityRulesDefinition extends BaseRulesDefinition implements CxxCommunityRulesRepoInfo {

  /**
   * Kept only so getLanguages can return the instance the platform injected.
   */
  private final Languages languages;

  public CxxCommunityRulesDefinition(Configuration config, Languages languages) {
    super(config);
    this.languages = languages;
  }

  @Override
  public Configuration getConfiguration() {
    return this.config;
  }

  @Override
  public Languages getLanguages() {
    return this.languages;
  }
}
