/*
 * Declares the integer metrics that count analyzer issues per category, and the helpers that
 * measure computers use to fill them in. Each category comes as a visible metric and a hidden twin
 * whose key has a project suffix. getMetrics hands all 22 metrics to the platform for
 * registration. getProjectIssuesCount reads an existing measure, with 0 when there is none.
 * CollectMeasure then adds a caller-supplied project-level count to the sum of the children's
 * values and stores the total on every component that is not a file.
 */
package com.pelsatec.measures;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.ce.measure.Component;
import org.sonar.api.ce.measure.Measure;
import org.sonar.api.ce.measure.MeasureComputer;
import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;

/**
 * Implementing Metrics is what makes the platform ask getMetrics for the definitions, so a metric
 * only exists once it is in that list.
 */
public class PvsMetrics implements Metrics {
  /**
   * Groups the analyzer metrics under one domain. The "-secr" metrics below instead use the core
   * security domain so they are listed with other security measures.
   */
  private static final String DOMAIN_PVS_STUDIO = "PVS-Studio";

  /**
   * Gives the integer value of metricKey stored for the current component, or 0 when no measure
   * exists, so callers can add the result without a null check. For example, a component with no
   * stored measure yields 0.
   */
  static int getProjectIssuesCount(final MeasureComputer.MeasureComputerContext context, final String metricKey) {
    final Measure measure = context.getMeasure(metricKey);
    return measure != null ? measure.getIntValue() : 0;
  }

  /**
   * Visible total of all issues. DIRECTION_WORST marks a higher count as worse.
   */
  public static final Metric<Integer> PVS_ALL_WARNINGS = new Metric.Builder("PVS-STUDIO-CPP", "All Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  /**
   * Hidden twin of the total that holds the count for the project component itself. Its key suffix
   * is uppercase "-PROJECT", matching its uppercase base key, while every other twin uses
   * lowercase "-project".
   */
  public static final Metric<Integer> PVS_ALL_WARNINGS_FOR_PROJECT = new Metric.Builder("PVS-STUDIO-CPP-PROJECT", "All Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setHidden(true)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  /**
   * CWE-mapped issue count shown under the analyzer domain. It has a hidden project twin below and
   * a separate security-domain copy further down.
   */
  public static final Metric<Integer> PVS_CWE_WARNINGS = new Metric.Builder("pvs-studio-cwe", "CWE Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_CWE_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-cwe-project", "CWE Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  /**
   * Each category from here on follows the same pairing: a visible metric plus a hidden "-project"
   * twin with the same display name.
   */
  public static final Metric<Integer> PVS_MISRA_WARNINGS = new Metric.Builder("pvs-studio-misra", "MISRA Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_MISRA_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-misra-project", "MISRA Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_AUTOSAR_WARNINGS = new Metric.Builder("pvs-studio-autosar", "AUTOSAR Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_AUTOSAR_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-autosar-project", "AUTOSAR Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_OWASP_WARNINGS = new Metric.Builder("pvs-studio-owasp", "OWASP Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_OWASP_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-owasp-project", "OWASP Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  /**
   * Same OWASP count as PVS_OWASP_WARNINGS but filed under the core security domain. It has a
   * different key, so it is stored as a separate measure.
   */
  public static final Metric<Integer> PVS_OWASP_WARNINGS_SECR = new Metric.Builder("pvs-studio-owasp-secr", "PVS-Studio OWASP Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(CoreMetrics.DOMAIN_SECURITY)
      .create();

  public static final Metric<Integer> PVS_OWASP_WARNINGS_SECR_FOR_PROJECT = new Metric.Builder("pvs-studio-owasp-secr-project", "PVS-Studio OWASP Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(CoreMetrics.DOMAIN_SECURITY)
      .create();

  /**
   * Security-domain copy of the CWE count, under its own key, separate from PVS_CWE_WARNINGS.
   */
  public static final Metric<Integer> PVS_CWE_WARNINGS_SECR = new Metric.Builder("pvs-studio-cwe-secr", "PVS-Studio CWE Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(CoreMetrics.DOMAIN_SECURITY)
      .create();

  public static final Metric<Integer> PVS_CWE_WARNINGS_SECR_FOR_PROJECT = new Metric.Builder("pvs-studio-cwe-secr-project", "PVS-Studio CWE Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(CoreMetrics.DOMAIN_SECURITY)
      .create();

  public static final Metric<Integer> PVS_GA_WARNINGS = new Metric.Builder("pvs-studio-ga", "General Analysis Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_GA_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-ga-project", "General Analysis Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_64_WARNINGS = new Metric.Builder("pvs-studio-64", "64-bit Portability Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_64_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-64-project", "64-bit Portability Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_OP_WARNINGS = new Metric.Builder("pvs-studio-op", "Optimization Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_OP_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-op-project", "Optimization Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  public static final Metric<Integer> PVS_CS_WARNINGS = new Metric.Builder("pvs-studio-cs", "Customer Specific Issues", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  /**
   * Unlike the other twins, this hidden metric's display name differs from its visible partner by
   * the words "for project".
   */
  public static final Metric<Integer> PVS_CS_WARNINGS_FOR_PROJECT = new Metric.Builder("pvs-studio-cs-project", "Customer Specific Issues for project", Metric.ValueType.INT)
      .setDirection(Metric.DIRECTION_WORST)
      .setQualitative(true)
      .setHidden(true)
      .setDomain(DOMAIN_PVS_STUDIO)
      .create();

  @Override
  public List<Metric> getMetrics() {
    // Arrays.asList gives a fixed-size list. A new metric field must also be added here, or the
    // platform never registers it.
    return Arrays.asList(
      PVS_ALL_WARNINGS,
      PVS_ALL_WARNINGS_FOR_PROJECT,
      PVS_CWE_WARNINGS,
      PVS_CWE_WARNINGS_FOR_PROJECT,
      PVS_MISRA_WARNINGS,
      PVS_MISRA_WARNINGS_FOR_PROJECT,
      PVS_AUTOSAR_WARNINGS,
      PVS_AUTOSAR_WARNINGS_FOR_PROJECT,
      PVS_OWASP_WARNINGS,
      PVS_OWASP_WARNINGS_FOR_PROJECT,
      PVS_OWASP_WARNINGS_SECR,
      PVS_OWASP_WARNINGS_SECR_FOR_PROJECT,
      PVS_CWE_WARNINGS_SECR,
      PVS_CWE_WARNINGS_SECR_FOR_PROJECT,
      PVS_GA_WARNINGS,
      PVS_GA_WARNINGS_FOR_PROJECT,
      PVS_64_WARNINGS,
      PVS_64_WARNINGS_FOR_PROJECT,
      PVS_OP_WARNINGS,
      PVS_OP_WARNINGS_FOR_PROJECT,
      PVS_CS_WARNINGS,
      PVS_CS_WARNINGS_FOR_PROJECT
    );
  }

  /**
   * Stores, on directories, modules and the project, the sum of the children's measureKey values
   * plus issuesForProjectComponent. For example, children holding 3 and 5 with a project count of
   * 2 store 10. File components are left untouched, so their values must be saved elsewhere.
   */
  public static void CollectMeasure(final MeasureComputer.MeasureComputerContext context, final String measureKey, final int issuesForProjectComponent) {
    final Component.Type componentType = context.getComponent().getType();
    // Files have no children to sum, and skipping them keeps any value already saved for a file.
    if (componentType != Component.Type.FILE) {
      int result = issuesForProjectComponent;
      // The platform computes measures bottom-up, so each child's value is already present when
      // its parent is summed.
      for (final Measure child : context.getChildrenMeasures(measureKey)) {
        result += child.getIntValue();
      }
      context.addMeasure(measureKey, result);
    }
  }
}
