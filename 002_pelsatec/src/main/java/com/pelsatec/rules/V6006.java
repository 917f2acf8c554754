/*
 * Flags a Throwable subtype that is instantiated as a standalone statement, so the new object is
 * discarded, and passes the same constructor call to the linked V5303 rule.
 */
package com.pelsatec.rules;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtConstructorCall;

public class V6006 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
        .setMessage("The object was created but it is not being used. The 'throw' keyword could be missing.")
        .setExtendedMessage("The object was created but it is not being used. The 'throw' keyword could be missing: '%s'.")
        .setCwe(390)
        .build();

    private final LinkedRule<V5303> owaspRule = new LinkedRule<>(V5303.class);

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> constructorCall) {
        // A CtBlock parent means the call is a statement on its own, e.g. `new
        // IllegalStateException();`, rather than the operand of a throw or an assignment.
        if (constructorCall.getParent() instanceof CtBlock &&
            getTypes().isSubtypeOf(constructorCall, "java.lang.Throwable"))
        {
            rule.add(constructorCall, constructorCall);
            owaspRule.get().apply(constructorCall);
        }
    }
}
