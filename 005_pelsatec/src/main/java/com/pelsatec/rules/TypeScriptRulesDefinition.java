/*
 * Binds the shared rule-definition base to the TypeScript repository info and passes the
 * configuration straight to the base constructor.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

public class TypeScriptRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata> implements TypeScriptRulesRepoInfo {

    public TypeScriptRulesDefinition(final Configuration config) {
        super(config);
    }
}
