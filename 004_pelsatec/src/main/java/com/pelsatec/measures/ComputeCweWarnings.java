/*
 * Computes the CWE warning measure. It fetches a count for PVS_CWE_WARNINGS_FOR_PROJECT through
 * PvsMetrics.getProjectIssuesCount and records it as PVS_CWE_WARNINGS with
 * PvsMetrics.CollectMeasure.
 */
package com.pelsatec.measures;

import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeCweWarnings implements MeasureComputer {
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext def) {
        return def.newDefinitionBuilder().setOutputMetrics(PvsMetrics.PVS_CWE_WARNINGS.key(),
                PvsMetrics.PVS_CWE_WARNINGS_FOR_PROJECT.key()).build();
    }

    @Override
    public void compute(MeasureComputerContext context) {
        // The count is read by the FOR_PROJECT key; the call below stores it under the plain key.
        final int pvsWarinings = PvsMetrics.getProjectIssuesCount(context,
                PvsMetrics.PVS_CWE_WARNINGS_FOR_PROJECT.key());

        PvsMetrics.CollectMeasure(context, PvsMetrics.PVS_CWE_WARNINGS.key(), pvsWarinings);
    }
}
