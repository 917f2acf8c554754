/*
 * Holds three double-checked locking warnings: a field that is not volatile, an object assigned to
 * the field before it is initialized, and a non-null field being replaced by another object. Each
 * warning is placed on one element and gets a second source position pointing at the related code.
 * Detection is done by the caller, which picks the method that matches the case it found.
 */
package com.pelsatec.rules;

import com.pelsatec.rules.annotation.DuplicateRule;
import com.pelsatec.rules.annotation.SecondaryRule;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtStatement;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;

/**
 * Note: Duplicate rule for @see PVS-Studio_V6082
 */
@SecondaryRule
@DuplicateRule(primary = V6082.class)
public class V5304 extends PelsaTecRule {

    /**
     * All three patterns below start from this one builder, so they share the CWE, SAST and SEC
     * ids set here.
     */
    private final PatternBuilder patternBuilder = new PatternBuilder().setCwe(609)
            .setSastId("OWASP-1.11.3, CERT-LCK10-J")
            .setSecId("SEC-SYNCHRONIZATION");

    private final Pattern nonVolatileFieldPattern = patternBuilder.setMessage("Unsafe double-checked locking. The field should be declared as volatile.")
            .setLevel(WarningLevel.LEVEL_1)
            .build();

    private final Pattern nonAtomicPattern = patternBuilder.setMessage("Unsafe double-checked locking. Object was assigned to the field before it was initialized.")
            .build();

    private final Pattern reassignNonNullPattern = patternBuilder.setMessage("Unsafe double-checked locking. A previously assigned object may be replaced by another object.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();

    public void applyNonVolatileField(CtElement dcl, CtField<?> field) {
        nonVolatileFieldPattern.add(field).addSourcePosition(dcl, getModule());
    }

    public void applyNonAtomicInitialization(CtElement dcl, CtStatement assignment, WarningLevel level) {
        // The level comes from the caller and is set on this warning after it is created.
        WarningAdapter warning = nonAtomicPattern.add(assignment).setLevel(level);
        // The locking construct is added as a second position only when the assignment lies
        // outside it; when the assignment is inside it, the warning already points into that code.
        if (! assignment.hasParent(dcl)) {
            warning.addSourcePosition(dcl, getModule());
        }
    }

    public void applyFieldReassign(CtStatement initialAssignment, CtStatement reassignment) {
        reassignNonNullPattern.add(reassignment).addSourcePosition(initialAssignment, getModule());
    }
}
