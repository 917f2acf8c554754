package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

/**
 * Key and language come from the JavaScriptRulesRepoInfo default getters; the configuration only
 * goes to the base class.
 */
public class JavaScriptRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata> implements JavaScriptRulesRepoInfo {

    public JavaScriptRulesDefinition(final Configuration config) {
        super(config);
    }
}
