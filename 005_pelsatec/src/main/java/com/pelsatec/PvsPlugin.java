/*
 * Registers the analyzer's extensions with the SonarQube plugin context: rule repositories for
 * several languages, an issue-loading sensor, a metrics class, measure computers and property
 * definitions. define pulls each group from a protected getter, so a subclass can replace one
 * group by overriding its getter while the registration order stays fixed. Classes rather than
 * instances are registered, which leaves construction to the platform.
 */
package com.pelsatec;

import com.pelsatec.measures.ComputeAllWarnings;
import com.pelsatec.measures.ComputeAutosarWarnings;
import com.pelsatec.measures.ComputeCustomerSpecificWarnings;
import com.pelsatec.measures.ComputeCweWarnings;
import com.pelsatec.measures.ComputeCweWarningsSecr;
import com.pelsatec.measures.ComputeGeneralWarnings;
import com.pelsatec.measures.ComputeMisraWarnings;
import com.pelsatec.measures.ComputeOptimizationWarnings;
import com.pelsatec.measures.ComputeOwaspWarnings;
import com.pelsatec.measures.ComputeOwaspWarningsSecr;
import com.pelsatec.measures.ComputeViva64Warnings;
import com.pelsatec.measures.PvsMetrics;
import com.pelsatec.rules.CFamilyRulesDefinition;
import com.pelsatec.rules.CSharpRulesDefinition;
import com.pelsatec.rules.CppCommunityRulesDefinition;
import com.pelsatec.rules.CppFamilyRulesDefinition;
import com.pelsatec.rules.CxxCommunityRulesDefinition;
import com.pelsatec.rules.GoRulesDefinition;
import com.pelsatec.rules.IssuesLoaderSensor;
import com.pelsatec.rules.JavaRulesDefinition;
import com.pelsatec.rules.JavaScriptRulesDefinition;
import com.pelsatec.rules.TypeScriptRulesDefinition;
import com.pelsatec.settings.PelsaTecProperties;

import java.util.ArrayList;
import java.util.List;

import org.sonar.api.Plugin;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.ce.measure.MeasureComputer;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.api.server.rule.RulesDefinition;

public class PvsPlugin implements Plugin {

  /**
   * Builds a new list on each call that holds nine rule definition classes, and define hands them
   * to the context in this order.
   */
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

  protected Class<?> getMetrics() {
    return PvsMetrics.class;
  }

  protected Class<? extends Sensor> getIssuesLoaderSensor() {
    return IssuesLoaderSensor.class;
  }

  /**
   * Collects the eleven measure computer classes into a new list, and define registers each one as
   * a separate extension.
   */
  protected List<Class<? extends MeasureComputer>> getMeasureComputers() {
    List<Class<? extends MeasureComputer>> ruleRepositories = new ArrayList<>();

    ruleRepositories.add(ComputeAllWarnings.class);
    ruleRepositories.add(ComputeCweWarnings.class);
    ruleRepositories.add(ComputeCweWarningsSecr.class);
    ruleRepositories.add(ComputeMisraWarnings.class);
    ruleRepositories.add(ComputeGeneralWarnings.class);
    ruleRepositories.add(ComputeViva64Warnings.class);
    ruleRepositories.add(ComputeOptimizationWarnings.class);
    ruleRepositories.add(ComputeCustomerSpecificWarnings.class);
    ruleRepositories.add(ComputeOwaspWarnings.class);
    ruleRepositories.add(ComputeOwaspWarningsSecr.class);
    ruleRepositories.add(ComputeAutosarWarnings.class);

    return ruleRepositories;
  }

  /**
   * The property definitions come ready-made from PelsaTecProperties, so this class builds none
   * itself.
   */
  protected List<PropertyDefinition> getPropertyDefinitions() {
    return PelsaTecProperties.getProperties();
  }

  /**
   * The platform calls this when it loads the plugin. It registers the rule repositories, then the
   * sensor, the metrics, the measure computers and the properties, each through the getters above
   * so that subclass overrides take effect.
   */
  @Override
  public void define(Context context) {
    context.addExtensions(getRuleRepositories());
    context.addExtension(getIssuesLoaderSensor());
    context.addExtension(getMetrics());
    context.addExtensions(getMeasureComputers());
    context.addExtensions(getPropertyDefinitions());
  }

  /**
   * getClass makes a subclass report its own simple name, which for the newsonarapi subclass is
   * also PvsPlugin.
   */
  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
