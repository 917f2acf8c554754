/*
 * Reports a synchronized block whose lock expression has a type that, according to
 * RulesUtils.implementsType, implements or extends Lock, Condition, ReadWriteLock or StampedLock.
 * Locking such an object's intrinsic monitor does not take the lock the object itself provides,
 * which the warning message points out. The type's qualified name is passed to the warning.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.StampedLock;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtSynchronized;
import spoon.reflect.reference.CtTypeReference;

/**
 * as PVS-Studio V6126
 * <p>
 * CWE: 821
 * <p>
 * SecCode: SEC-SYNCHRONIZATION
 * <p>
 * SAST ID: CERT-LCK03-J
 */

public class V6126 extends PelsaTecRule {
    private static final List<String> TARGET_TYPES = List.of(
            Lock.class.getName(),
            Condition.class.getName(),
            ReadWriteLock.class.getName(),
            StampedLock.class.getName()
    );

    private final Pattern rule = new PatternBuilder()
            .setMessage("Intrinsic lock should not be used on instance of high-level concurrency class." +
                    " Use high-level locking facilities provided by the class itself.")
            .setLevel(WarningLevel.LEVEL_1)
            .setCwe(821)
            .setSastId("CERT-LCK03-J")
            .setSecId("SEC-SYNCHRONIZATION").build();

    @Override
    public void visitCtSynchronized(final @NotNull CtSynchronized synchro) {
        CtTypeReference<?> expressionType = synchro.getExpression().getType();
        if (isTargetTypeInheritor(expressionType)) {
            rule.add(synchro, expressionType.getQualifiedName());
        }
    }

    private boolean isTargetTypeInheritor(final @NotNull CtTypeReference<?> type) {
        // Types are compared by fully qualified names taken from the class objects, e.g.
        // java.util.concurrent.locks.Lock; one match is enough.
        return TARGET_TYPES.stream().anyMatch(targetType -> RulesUtils.implementsType(type, targetType, true));
    }
}
