/*
 * Registers the plugin's server-side pieces with the SonarQube plugin context: six rule
 * repositories, one issue-loading sensor, a metrics class, eleven measure computers and the
 * property definitions from PelsaTecProperties. Each group comes from its own protected getter,
 * and define() only collects their results. A subclass can therefore swap or extend any one group
 * by overriding its getter, without touching define().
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
import com.pelsatec.rules.IssuesLoaderSensor;
import com.pelsatec.rules.JavaRulesDefinition;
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
     * The list order is the order in which the repository classes reach addExtensions. Only class
     * objects are collected; the platform instantiates each one itself.
     */
    protected List<Class<? extends RulesDefinition>> getRuleRepositories() {
        List<Class<? extends RulesDefinition>> ruleRepositories = new ArrayList<>();
        ruleRepositories.add(CppCommunityRulesDefinition.class);
        ruleRepositories.add(CxxCommunityRulesDefinition.class);
        ruleRepositories.add(CSharpRulesDefinition.class);
        ruleRepositories.add(JavaRulesDefinition.class);
        ruleRepositories.add(CFamilyRulesDefinition.class);
        ruleRepositories.add(CppFamilyRulesDefinition.class);
        return ruleRepositories;
    }

    /**
     * Returns the class, not an instance, so the platform builds it along with the other
     * extensions.
     */
    protected Class<?> getMetrics() {
        return PvsMetrics.class;
    }

    protected Class<? extends Sensor> getIssuesLoaderSensor() {
        return IssuesLoaderSensor.class;
    }

    /**
     * One computer per warning category. Each reads a count for a FOR_PROJECT key and writes it to
     * the matching plain metric key declared in PvsMetrics.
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
     * Delegates straight to PelsaTecProperties; no filtering or ordering happens here.
     */
    protected List<PropertyDefinition> getPropertyDefinitions() {
        return PelsaTecProperties.getProperties();
    }

    @Override
    public void define(Context context) {
        context.addExtensions(getRuleRepositories());
        context.addExtension(getIssuesLoaderSensor());
        context.addExtension(getMetrics());
        context.addExtensions(getMeasureComputers());
        context.addExtensions(getPropertyDefinitions());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
