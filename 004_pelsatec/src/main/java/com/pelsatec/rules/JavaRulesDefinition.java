/*
 * Defines the Java rule repository by combining BaseRulesDefinition behaviour with
 * JavaRulesRepoInfo details.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

public class JavaRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata> implements JavaRulesRepoInfo {
    public JavaRulesDefinition(final Configuration config) {
        super(config);
    }
}
