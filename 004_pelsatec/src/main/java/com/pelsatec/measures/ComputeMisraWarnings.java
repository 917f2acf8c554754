/*
 * Computes the MISRA warning measure. It reads the PVS_MISRA_WARNINGS_FOR_PROJECT count through
 * PvsMetrics.getProjectIssuesCount and records it as PVS_MISRA_WARNINGS with
 * PvsMetrics.CollectMeasure.
 */
package com.pelsatec.measures;

import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeMisraWarnings implements MeasureComputer {
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext def) {
        // Declaring both keys is required, since compute may only write metrics named as outputs
        // here.
        return def.newDefinitionBuilder().setOutputMetrics(PvsMetrics.PVS_MISRA_WARNINGS.key(),
                PvsMetrics.PVS_MISRA_WARNINGS_FOR_PROJECT.key()).build();
    }

    @Override
    public void compute(MeasureComputerContext context) {
        final int pvsWarinings = PvsMetrics.getProjectIssuesCount(context,
                PvsMetrics.PVS_MISRA_WARNINGS_FOR_PROJECT.key());

        PvsMetrics.CollectMeasure(context, PvsMetrics.PVS_MISRA_WARNINGS.key(), pvsWarinings);
    }
}
