/*
 * Computes PVS_ALL_WARNINGS for each component. It takes the count that
 * PvsMetrics.getProjectIssuesCount returns for PVS_ALL_WARNINGS_FOR_PROJECT and stores it through
 * PvsMetrics.CollectMeasure.
 */
package com.pelsatec.measures;

import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeAllWarnings implements MeasureComputer {
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext def) {
        // Both keys must be declared as outputs, because the platform rejects measures written to
        // undeclared metrics.
        return def.newDefinitionBuilder().setOutputMetrics(PvsMetrics.PVS_ALL_WARNINGS.key(), PvsMetrics.PVS_ALL_WARNINGS_FOR_PROJECT.key()).build();
    }

    @Override
    public void compute(MeasureComputerContext context) {
        final int pvsWarinings = PvsMetrics.getProjectIssuesCount(context,
                PvsMetrics.PVS_ALL_WARNINGS_FOR_PROJECT.key());

        PvsMetrics.CollectMeasure(context, PvsMetrics.PVS_ALL_WARNINGS.key(), pvsWarinings);
    }
}
