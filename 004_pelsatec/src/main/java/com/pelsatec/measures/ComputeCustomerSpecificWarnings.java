/*
 * Computes PVS_CS_WARNINGS. It reads a count via PvsMetrics.getProjectIssuesCount for
 * PVS_CS_WARNINGS_FOR_PROJECT and hands it to PvsMetrics.CollectMeasure under the plain key.
 */
package com.pelsatec.measures;

import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeCustomerSpecificWarnings implements MeasureComputer {
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext def) {
        // Both metrics are listed here because compute may only write output metrics declared in
        // this definition.
        return def.newDefinitionBuilder().setOutputMetrics(PvsMetrics.PVS_CS_WARNINGS.key(),
                PvsMetrics.PVS_CS_WARNINGS_FOR_PROJECT.key()).build();
    }

    @Override
    public void compute(MeasureComputerContext context) {
        final int pvsWarinings = PvsMetrics.getProjectIssuesCount(context,
                PvsMetrics.PVS_CS_WARNINGS_FOR_PROJECT.key());

        PvsMetrics.CollectMeasure(context, PvsMetrics.PVS_CS_WARNINGS.key(), pvsWarinings);
    }
}
