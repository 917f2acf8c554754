/*
 * Variant plugin that keeps the parent's define, metrics, measure computers and properties but
 * swaps in the rule definitions and issue-loading sensor from the newsonarapi.rules package. The
 * parent's define calls the overridable getters, so only these two groups change.
 */
package com.pelsatec.newsonarapi;

import com.pelsatec.newsonarapi.rules.CFamilyRulesDefinition;
import com.pelsatec.newsonarapi.rules.CSharpRulesDefinition;
import com.pelsatec.newsonarapi.rules.CppCommunityRulesDefinition;
import com.pelsatec.newsonarapi.rules.CppFamilyRulesDefinition;
import com.pelsatec.newsonarapi.rules.CxxCommunityRulesDefinition;
import com.pelsatec.newsonarapi.rules.GoRulesDefinition;
import com.pelsatec.newsonarapi.rules.IssuesLoaderSensor;
import com.pelsatec.newsonarapi.rules.JavaRulesDefinition;
import com.pelsatec.newsonarapi.rules.JavaScriptRulesDefinition;
import com.pelsatec.newsonarapi.rules.TypeScriptRulesDefinition;

import java.util.ArrayList;
import java.util.List;

import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.server.rule.RulesDefinition;

public class PvsPlugin extends com.pelsatec.PvsPlugin {

  /**
   * Same nine languages in the same order as the parent, but the imports resolve each name to its
   * newsonarapi.rules class.
   */
  @Override
  protected List<Class<? extends RulesDefinition>> getRuleRepositories() {
    List<Class<? extends RulesDefinition>> ruleRepositories = new ArrayList<>();

    ruleRepositories.add(CppCommunityRulesDefinition.class);
    ruleRepositories.add(CxxCommunityRulesDefinition.class);
    ruleRepositories.add(CSharpRulesDefinition.class);
    ruleRepositories.add(JavaRulesDefinition.class);
    ruleRepositories.add(CFamilyRulesDefinition.class);
    ruleRepositories.add(CppFamilyRulesDefinition.class);
    ruleRepositories.add(GoRulesDefinition.class);
    ruleRepositories.add(JavaScriptRulesDefinition.class);
    ruleRepositories.add(TypeScriptRulesDefinition.class);

    return ruleRepositories;
  }

  /**
   * Replaces the parent's sensor with the newsonarapi.rules IssuesLoaderSensor.
   */
  @Override
  protected Class<? extends Sensor> getIssuesLoaderSensor() {
    return IssuesLoaderSensor.class;
  }

}
