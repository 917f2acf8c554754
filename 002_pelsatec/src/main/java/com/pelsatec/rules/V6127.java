/*
 * Reports AutoCloseable objects created with new inside a method that are not closed on every
 * control-flow path. visitCtConstructorCall first filters the call through verifyInvocation. It
 * reports right away when the object is passed straight to a constructor that declares thrown
 * types, and otherwise finds the variable the object is stored in. applyTargetStatement then asks
 * the Java DataFlow whether close, or one of the helper close methods, is called on that variable
 * along all paths from the declaring or assigning statement, and reports that statement when it is
 * not.
 */
package com.pelsatec.rules;

import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.utility.InvocationWrapper;
import com.pelsatec.utility.closeable.CloseableFieldsAnalyzer;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;

/**
 * CWE: 772
 * <p>
 * SecCode: SEC-LEAKS
 * <p>
 * SAST ID: CERT-FIO04-J
 */
public class V6127 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Closeable object is not closed. This may lead to a resource leak.")
            .setExtendedMessage("The '%s' Closeable object is not closed. This may lead to a resource leak.")
            .setCwe(772)
            .setSastId("CERT-FIO04-J")
            .setLevel(WarningLevel.LEVEL_2)
            .setSecId("SEC-LEAKS")
            .build();

    /**
     * In-memory readers, writers and streams hold no outside resource, so these types and their
     * subtypes are never reported.
     */
    private static final List<String> NO_RESOURCE = List.of(
            "java.io.StringReader",
            "java.io.StringWriter",
            "java.io.CharArrayReader",
            "java.io.CharArrayWriter",
            "java.io.ByteArrayInputStream",
            "java.io.ByteArrayOutputStream"
    );

    @Override
    public <T> void visitCtConstructorCall(final CtConstructorCall<T> inv) {
        if (!verifyInvocation(inv)) {
            return;
        }

        CtElement parent = inv.getParent();
        // When the enclosing constructor can throw, the object created as its argument may never
        // reach a variable that could close it. After this report the parent is a constructor
        // call, so getReferenceOfAssignment returns null and the visit ends without a second
        // warning.
        if (isConstructorInsideConstructor(parent)) {
            rule.add(inv, inv);
        }

        CtVariableReference<?> reference = getReferenceOfAssignment(parent);
        if (reference == null) {
            return;
        }

        // The parent is a local variable declaration or an assignment here, both statements, so
        // the cast holds.
        applyTargetStatement((CtStatement) parent, reference);
    }

    private void applyTargetStatement(final CtStatement initStatement, final CtVariableReference<?> variableReference) {
        DataFlow dataFlow = getJavaDataFlow();
        if (dataFlow == null) {
            return;
        }
        // Each wrapper names a void method with an empty parameter list.
        InvocationWrapper simpleClose = new InvocationWrapper("close",
                "void", new ArrayList<>(), "");
        InvocationWrapper quietlyClose = new InvocationWrapper("closeQuietly",
                "void", new ArrayList<>(), "");
        InvocationWrapper silentlyClose = new InvocationWrapper("closeSilently",
                "void", new ArrayList<>(), "");
        InvocationWrapper closeStream = new InvocationWrapper("closeStream",
                "void", new ArrayList<>(), "");
        // close goes in the first list and the three helper names in the second; how each list is
        // matched against calls is decided by DataFlow.methodCallsFromAllControlFlowPaths.
        List<InvocationWrapper> invWrapper = List.of(simpleClose);
        List<InvocationWrapper> invObjPassWrapper = List.of(quietlyClose, silentlyClose, closeStream);

        // The cast holds because verifyInvocation only passes calls whose current method is a
        // CtMethod.
        boolean result = dataFlow.methodCallsFromAllControlFlowPaths((CtMethod<?>) getCurrentMethod(),
                initStatement, variableReference, invWrapper, invObjPassWrapper);

        if (!result) {
            this.rule.add(initStatement, variableReference);
        }
    }

    private boolean verifyInvocation(final CtConstructorCall<?> inv) {
        if (getDataFlow().isUnreachable()) {
            return false;
        }
        if (isInsideTestSources(inv)) {
            return false;
        }
        if (!(getCurrentMethod() instanceof CtMethod)) {
            return false;
        }
        if (!isTargetType(inv.getType())) {
            return false;
        }
        CtElement parent = inv.getParent();
        if (parent == null) {
            return false;
        }
        // The parent's parent is a try-with-resources when the object is declared as one of its
        // resources, which that statement closes by itself.
        if (parent.getParent() instanceof CtTryWithResource) {
            return false;
        }
        if (inv.getType().getTypeDeclaration() == null) {
            return false;
        }
        // An object built around an AutoCloseable argument, such as a buffered wrapper over a
        // stream, is skipped.
        for (CtExpression<?> arg : inv.getArguments()) {
            if (RulesUtils.implementsType(arg.getType(), "java.lang.AutoCloseable", true)) {
                return false;
            }
        }
        // new Formatter() writes into an internal StringBuilder, and new Scanner(String) reads
        // from the string, so neither holds an outside resource.
        if (inv.getType().getQualifiedName().equals("java.util.Formatter") && inv.getArguments().isEmpty()) {
            return false;
        }
        if (inv.getType().getQualifiedName().equals("java.util.Scanner")
                && inv.getArguments().size() == 1
                && inv.getArguments().get(0).getType().getQualifiedName().equals("java.lang.String")
        ) {
            return false;
        }
        // A type whose close method is empty gains nothing from being closed.
        if (CloseableFieldsAnalyzer.isEmptyCloseMethod(inv.getType().getTypeDeclaration())) {
            return false;
        }
        return true;
    }

    private CtVariableReference<?> getReferenceOfAssignment(CtElement element) {
        CtVariableReference<?> reference = null;
        if (element instanceof CtLocalVariable) {
            reference = ((CtVariable<?>) element).getReference();
        } else if (element instanceof CtAssignment) {
            CtAssignment<?, ?> parentAssignment = (CtAssignment<?, ?>) element;
            // Objects stored into fields return null here and are not tracked; only locals and
            // other variable accesses yield a reference.
            if (parentAssignment.getAssigned() instanceof CtFieldWrite) {
                return null;
            }
            if (parentAssignment.getAssigned() instanceof CtVariableAccess) {
                reference = ((CtVariableAccess<?>) parentAssignment.getAssigned()).getVariable();
            }
        }
        return reference;
    }

    private boolean isConstructorInsideConstructor(CtElement element) {
        if (element instanceof CtConstructorCall) {
            CtConstructorCall<?> parentInv = (CtConstructorCall<?>) element;
            if (parentInv.getExecutable().getExecutableDeclaration() instanceof CtConstructor<?>) {
                // Only constructors whose declaration is available and declares at least one
                // thrown type count.
                if (!parentInv.getExecutable().getExecutableDeclaration().getThrownTypes().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isTargetType(final CtTypeReference<?> expression) {
        if (!RulesUtils.implementsType(expression, "java.lang.AutoCloseable", true)) {
            return false;
        }
        for (String type : NO_RESOURCE) {
            if (RulesUtils.implementsType(expression, type, true)) {
                return false;
            }
        }
        return true;
    }
}
