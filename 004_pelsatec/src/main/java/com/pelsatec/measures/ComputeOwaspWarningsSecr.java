/*
 * Computes PVS_OWASP_WARNINGS_SECR. It asks PvsMetrics.getProjectIssuesCount for the
 * PVS_OWASP_WARNINGS_SECR_FOR_PROJECT count and records the result through
 * PvsMetrics.CollectMeasure.
 */
package com.pelsatec.measures;

import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeOwaspWarningsSecr implements MeasureComputer {
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext def) {
        // Separate from the plain OWASP computer. Both SECR keys are declared, since compute may
        // only write declared output metrics.
        return def.newDefinitionBuilder()
                .setOutputMetrics(PvsMetrics.PVS_OWASP_WARNINGS_SECR.key(),
                        PvsMetrics.PVS_OWASP_WARNINGS_SECR_FOR_PROJECT.key())
                .build();
    }

    @Override
    public void compute(MeasureComputerContext context) {
        final int pvsWarinings = PvsMetrics.getProjectIssuesCount(context,
                PvsMetrics.PVS_OWASP_WARNINGS_SECR_FOR_PROJECT.key());

        PvsMetrics.CollectMeasure(context, PvsMetrics.PVS_OWASP_WARNINGS_SECR.key(), pvsWarinings);
    }
}
