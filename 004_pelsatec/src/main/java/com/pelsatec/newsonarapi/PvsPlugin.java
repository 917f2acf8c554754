/*
 * Subclass of the base plugin that supplies the rule repository classes and the issue sensor from
 * the newsonarapi.rules package. The base class obtains them through the two overridden hooks.
 */
package com.pelsatec.newsonarapi;

import com.pelsatec.newsonarapi.rules.CFamilyRulesDefinition;
import com.pelsatec.newsonarapi.rules.CSharpRulesDefinition;
import com.pelsatec.newsonarapi.rules.CppCommunityRulesDefinition;
import com.pelsatec.newsonarapi.rules.CppFamilyRulesDefinition;
import com.pelsatec.newsonarapi.rules.CxxCommunityRulesDefinition;
import com.pelsatec.newsonarapi.rules.IssuesLoaderSensor;
import com.pelsatec.newsonarapi.rules.JavaRulesDefinition;

import java.util.ArrayList;
import java.util.List;

import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.server.rule.RulesDefinition;

public class PvsPlugin extends com.pelsatec.PvsPlugin {
  @Override
  protected List<Class<? extends RulesDefinition>> getRuleRepositories() {
      // A fresh list is built on every call, so callers may keep or change it. It holds six
      // repository classes, in insertion order.
      List<Class<? extends RulesDefinition>> ruleRepositories = new ArrayList<>();

      ruleRepositories.add(CppCommunityRulesDefinition.class);
      ruleRepositories.add(CxxCommunityRulesDefinition.class);
      ruleRepositories.add(CSharpRulesDefinition.class);
      ruleRepositories.add(JavaRulesDefinition.class);
      ruleRepositories.add(CFamilyRulesDefinition.class);
      ruleRepositories.add(CppFamilyRulesDefinition.class);

      return ruleRepositories;
  }

  @Override
  protected Class<? extends Sensor> getIssuesLoaderSensor() {
      // Hands over this package's sensor, which adds software-quality impacts on top of the base
      // issue loading.
      return IssuesLoaderSensor.class;
  }
}
