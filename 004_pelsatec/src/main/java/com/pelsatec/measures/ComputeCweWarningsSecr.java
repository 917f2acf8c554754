/*
 * Computes PVS_CWE_WARNINGS_SECR. It takes the count that PvsMetrics.getProjectIssuesCount returns
 * for PVS_CWE_WARNINGS_SECR_FOR_PROJECT and writes it through PvsMetrics.CollectMeasure.
 */
package com.pelsatec.measures;

import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeCweWarningsSecr implements MeasureComputer {
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext def) {
        // Kept apart from the plain CWE pair; both SECR keys are outputs because the platform
        // refuses measures on undeclared metrics.
        return def.newDefinitionBuilder().setOutputMetrics(PvsMetrics.PVS_CWE_WARNINGS_SECR.key(),
                PvsMetrics.PVS_CWE_WARNINGS_SECR_FOR_PROJECT.key()).build();
    }

    @Override
    public void compute(MeasureComputerContext context) {
        final int pvsWarinings = PvsMetrics.getProjectIssuesCount(context,
                PvsMetrics.PVS_CWE_WARNINGS_SECR_FOR_PROJECT.key());

        PvsMetrics.CollectMeasure(context, PvsMetrics.PVS_CWE_WARNINGS_SECR.key(), pvsWarinings);
    }
}
