/*
 * Computes the AUTOSAR warning measure. The count that PvsMetrics.getProjectIssuesCount gives for
 * PVS_AUTOSAR_WARNINGS_FOR_PROJECT is stored under PVS_AUTOSAR_WARNINGS through
 * PvsMetrics.CollectMeasure.
 */
package com.pelsatec.measures;

import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeAutosarWarnings implements MeasureComputer {
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext def) {
        return def.newDefinitionBuilder().setOutputMetrics(PvsMetrics.PVS_AUTOSAR_WARNINGS.key(),
                PvsMetrics.PVS_AUTOSAR_WARNINGS_FOR_PROJECT.key()).build();
    }

    @Override
    public void compute(MeasureComputerContext context) {
        // The lookup uses the FOR_PROJECT key, while the write below uses the plain key.
        final int pvsWarinings = PvsMetrics.getProjectIssuesCount(context,
                PvsMetrics.PVS_AUTOSAR_WARNINGS_FOR_PROJECT.key());

        PvsMetrics.CollectMeasure(context, PvsMetrics.PVS_AUTOSAR_WARNINGS.key(), pvsWarinings);
    }

}
