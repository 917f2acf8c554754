/*
 * Walks the Spoon AST elements it is run on and sorts the variables they touch into a
 * NodeVariables: plain reads, reads that only steer a ?: condition, writes, declarations with
 * initializers, and for each defined variable the expression that gave it its value. Spoon's
 * scanner sends each node to a visit method. Write visitors store the written variable in
 * assigned, so visitCtAssignment can pair it with the right-hand side. While a conditional's
 * condition is scanned, usingNonImpactVariables routes reads to the non-impact set. Many visit
 * methods are left empty, which stops descent into loops, switches, lambdas, nested types and
 * similar nodes.
 */
package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.intermediate.VariableFactory;

import java.lang.annotation.Annotation;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAnnotationFieldAccess;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtAssert;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtCasePattern;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtCatchVariable;
import spoon.reflect.code.CtCodeSnippetExpression;
import spoon.reflect.code.CtCodeSnippetStatement;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtJavaDoc;
import spoon.reflect.code.CtJavaDocTag;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtRecordPattern;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtSuperAccess;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSwitchExpression;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtTextBlock;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtTypePattern;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.CtWhile;
import spoon.reflect.code.CtYieldStatement;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtAnnotationMethod;
import spoon.reflect.declaration.CtAnnotationType;
import spoon.reflect.declaration.CtAnonymousExecutable;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtCompilationUnit;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtEnumValue;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtImport;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtModule;
import spoon.reflect.declaration.CtModuleRequirement;
import spoon.reflect.declaration.CtPackage;
import spoon.reflect.declaration.CtPackageDeclaration;
import spoon.reflect.declaration.CtPackageExport;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtProvidedService;
import spoon.reflect.declaration.CtReceiverParameter;
import spoon.reflect.declaration.CtRecord;
import spoon.reflect.declaration.CtRecordComponent;
import spoon.reflect.declaration.CtTypeParameter;
import spoon.reflect.declaration.CtUsedService;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtCatchVariableReference;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtIntersectionTypeReference;
import spoon.reflect.reference.CtLocalVariableReference;
import spoon.reflect.reference.CtModuleReference;
import spoon.reflect.reference.CtPackageReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeMemberWildcardImportReference;
import spoon.reflect.reference.CtTypeParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtUnboundVariableReference;
import spoon.reflect.reference.CtWildcardReference;
import spoon.reflect.visitor.CtScanner;

/**
 * Reads go through addRead and depend on the non-impact flag; writes and initializations go
 * straight to result.
 */
public class DefUseScanner extends CtScanner {

    /**
     * Package-private and never cleared, and getResult returns this same object, so scanning
     * several elements with one instance merges their variables.
     */
    NodeVariables result = new NodeVariables();
    /**
     * True only while visitCtConditional scans a condition; addRead checks it to pick the read
     * set, and setImpact can turn it off early.
     */
    private boolean usingNonImpactVariables;
    /**
     * Last variable recorded by a write visitor; visitCtAssignment captures it after scanning the
     * left side and resets it to null when done.
     */
    private Variable assigned = null;

    /**
     * Uses that VariableFactory cannot map to a variable arrive as null and are dropped rather
     * than recorded.
     */
    private void addRead(@Nullable Variable variable) {
        if (variable == null) return;
        if (usingNonImpactVariables) result.addNonImpactRead(variable);
        else result.addRead(variable);
    }

    /**
     * Called on assignments, compound assignments, ++/--, array writes and local declarations, so
     * once such a construct appears inside a ?: condition the rest of that condition counts as
     * ordinary reads. Example: in (x = y) > 0 ? a : b, the flag is cleared before y is scanned, so
     * y lands in the plain read set.
     */
    private void setImpact() {
        if (usingNonImpactVariables) usingNonImpactVariables = false;
    }

    public final NodeVariables getResult() {
        return result;
    }

    @Override
    public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
        addRead(getVariable(variableRead));
    }

    @Override
    public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
        // No setImpact here because visitCtAssignment already called it before scanning the left
        // side; setting assigned is what tells the enclosing assignment which variable its right
        // side defines.
        Variable variable = getVariable(variableWrite);
        if (variable != null) {
            result.addWrite(variable);
            assigned = variable;
        }
    }

    @Nullable
    private Variable getVariable(CtElement variableUse) {
        // An element access is mapped through the array expression, so arr[i] and arr[j] yield the
        // same variable as arr and the index plays no part in the result.
        if (variableUse instanceof CtArrayAccess) {
            variableUse = ((CtArrayAccess<?, ?>) variableUse).getTarget();
        }
        return VariableFactory.parseFromAst(variableUse);
    }

    @Override
    public <T, A extends T> void visitCtOperatorAssignment(CtOperatorAssignment<T, A> assignment) {
        setImpact();
        // For count += step, count is both read and written and its default expression is the
        // whole compound assignment node; step is then recorded by scanning the right side.
        // assigned is left untouched.
        Variable variable = getVariable(assignment.getAssigned());
        if (variable != null) {
            addRead(variable);
            result.addWrite(variable);
            result.addDefaultExpression(variable, assignment);
        } else {
            // When the left side maps to no variable it is scanned instead, so the write visitors
            // still get a chance at its parts.
            scan(assignment.getAssigned());
        }
        scan(assignment.getAssignment());
    }

    @Override
    public <T> void visitCtUnaryOperator(CtUnaryOperator<T> operator) {
        UnaryOperatorKind kind = operator.getKind();

        // Only the four increment and decrement kinds define a value; negation, logical not and
        // the other kinds just read their operand.
        if (kind == UnaryOperatorKind.POSTDEC || kind == UnaryOperatorKind.POSTINC || kind == UnaryOperatorKind.PREDEC || kind == UnaryOperatorKind.PREINC) {
            setImpact();
            Variable variable = getVariable(operator.getOperand());
            if (variable != null) {
                result.addWrite(variable);
                addRead(variable);
                // For i++, i is written and read, and the operator node itself becomes i's default
                // expression.
                result.addDefaultExpression(variable, operator);
            } else {
                scan(operator.getOperand());
            }
        } else {
            scan(operator.getOperand());
        }
    }

    @Override
    public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
        setImpact();
        // A declaration counts as an initialization, not a write, so containsWrite(x) stays false
        // after int x = 0; a declaration without initializer stores null as its default
        // expression.
        Variable variable = getVariable(localVariable);
        if (variable != null) {
            result.addInitialize(variable);
            result.addDefaultExpression(variable, localVariable.getDefaultExpression());
        }
        // The initializer is scanned even when the declared variable is not recognized, so its
        // reads are still recorded.
        scan(localVariable.getDefaultExpression());
    }

    @Override
    public <T> void visitCtArrayRead(CtArrayRead<T> arrayRead) {
        // For arr[i], arr is read; if the array expression maps to no variable, as in
        // getItems()[0], it is scanned so the call's target and arguments are recorded instead.
        // The index is not scanned on either path.
        Variable variable = getVariable(arrayRead);
        if (variable != null) {
            addRead(variable);
        } else {
            scan(arrayRead.getTarget());
        }
    }

    @Override
    public <T> void visitCtArrayWrite(CtArrayWrite<T> arrayWrite) {
        setImpact();
        // arr[i] = v records a write of the whole array arr and sets assigned, so the enclosing
        // visitCtAssignment makes v the default expression of arr.
        Variable variable = getVariable(arrayWrite);
        if (variable != null) {
            result.addWrite(variable);
            assigned = variable;
        } else {
            scan(arrayWrite.getTarget());
        }
    }

    @Override
    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignement) {
        // Trace for a = b = c: scanning the left side sets assigned to a, which target keeps;
        // scanning the right side runs the inner assignment, which records b, pairs b with c and
        // resets assigned to null. target still holds a, so a is paired with b = c. Capturing
        // target before the right side is scanned keeps the nested assignment from replacing it.
        setImpact();
        scan(CtRole.ASSIGNED, assignement.getAssigned());
        Variable target = assigned;
        scan(CtRole.ASSIGNMENT, assignement.getAssignment());
        result.addDefaultExpression(target, assignement.getAssignment());
        // Clearing assigned keeps this assignment's target from being picked up by a later
        // assignment whose left side records no variable.
        assigned = null;
    }

    @Override
    public <T> void visitCtFieldRead(CtFieldRead<T> fieldRead) {
        // getDeclaration is null when the field's declaration is not in the model Spoon built;
        // then the field is skipped and its target scanned, so obj.size records a read of obj. A
        // resolved field that maps to no variable records nothing, and its target is not scanned.
        if (fieldRead.getVariable().getDeclaration() == null) {
            scan(CtRole.TARGET, fieldRead.getTarget());
        } else {
            Variable variable = getVariable(fieldRead);
            if (variable != null) addRead(variable);
        }
    }

    @Override
    public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
        // Same split as for reads: an unresolved field records only its target's reads and leaves
        // assigned unchanged, so an enclosing assignment gets no new target from it.
        if (fieldWrite.getVariable().getDeclaration() == null) {
            scan(CtRole.TARGET, fieldWrite.getTarget());
        } else {
            Variable variable = getVariable(fieldWrite);
            if (variable != null) {
                result.addWrite(variable);
                assigned = variable;
            }
        }
    }

    @Override
    public <T> void visitCtCatchVariable(CtCatchVariable<T> catchVariable) {
        // Catch parameters are recorded as initialized, not written, and nothing beneath them is
        // scanned.
        Variable variable = getVariable(catchVariable);
        if (variable != null) {
            result.addInitialize(variable);
            result.addDefaultExpression(variable, catchVariable.getDefaultExpression());
        }
    }

    @Override
    public <T> void visitCtAssert(CtAssert<T> asserted) {
        // Both the asserted condition and the message expression are scanned as plain reads.
        scan(CtRole.CONDITION, asserted.getAssertExpression());
        scan(CtRole.EXPRESSION, asserted.getExpression());
    }

    @Override
    public void visitCtYieldStatement(CtYieldStatement statement) {
        scan(CtRole.EXPRESSION, statement.getExpression());
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        scan(CtRole.LEFT_OPERAND, operator.getLeftHandOperand());
        scan(CtRole.RIGHT_OPERAND, operator.getRightHandOperand());
    }

    @Override
    public <R> void visitCtBlock(CtBlock<R> block) {
        scan(CtRole.STATEMENT, block.getStatements());
    }

    @Override
    public <S> void visitCtCase(CtCase<S> caseStatement) {
        // Reached only when a case is scanned directly, since visitCtSwitch and
        // visitCtSwitchExpression do not descend into their cases.
        scan(CtRole.EXPRESSION, caseStatement.getCaseExpressions());
        scan(CtRole.STATEMENT, caseStatement.getStatements());
    }

    @Override
    public void visitCtCatch(CtCatch catchBlock) {
        // The parameter goes through visitCtCatchVariable and is recorded as initialized, then the
        // body's uses are scanned.
        scan(CtRole.PARAMETER, catchBlock.getParameter());
        scan(CtRole.BODY, catchBlock.getBody());
    }

    @Override
    public <T> void visitCtConditional(CtConditional<T> conditional) {
        // Saving and restoring the flag lets conditionals nest. Example: when p ? q : r is the
        // condition of an outer ?:, the inner call saves true, records p as non-impact, scans q
        // and r with the flag off so they become plain reads, then restores true for the rest of
        // the outer condition.
        boolean previous = usingNonImpactVariables;
        usingNonImpactVariables = true;
        scan(CtRole.CONDITION, conditional.getCondition());
        // Branch expressions are plain reads even when this conditional sits inside another
        // condition.
        usingNonImpactVariables = false;
        scan(CtRole.THEN, conditional.getThenExpression());
        scan(CtRole.ELSE, conditional.getElseExpression());
        usingNonImpactVariables = previous;
    }

    @Override
    public <T> void visitCtField(CtField<T> f) {
        // Only a field's initializer is scanned; the field itself is not recorded as initialized,
        // unlike a local variable.
        scan(CtRole.DEFAULT_EXPRESSION, f.getDefaultExpression());
    }

    @Override
    public void visitCtIf(CtIf ifElement) {
        // Only the condition is scanned, and its variables are plain reads, not non-impact ones;
        // the then and else statements are not visited from here.
        scan(CtRole.CONDITION, ifElement.getCondition());
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        // Target and arguments only, so obj.m(x) records obj and x; the executable reference is
        // not visited.
        scan(CtRole.TARGET, invocation.getTarget());
        scan(CtRole.ARGUMENT, invocation.getArguments());
    }

    @Override
    public <T> void visitCtNewArray(CtNewArray<T> newArray) {
        scan(CtRole.EXPRESSION, newArray.getElements());
        scan(CtRole.DIMENSION, newArray.getDimensionExpressions());
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> ctConstructorCall) {
        scan(CtRole.TARGET, ctConstructorCall.getTarget());
        scan(CtRole.ARGUMENT, ctConstructorCall.getArguments());
    }

    @Override
    public <T> void visitCtNewClass(CtNewClass<T> newClass) {
        // As with a constructor call, only the target and arguments are scanned; the anonymous
        // class body is not.
        scan(CtRole.TARGET, newClass.getTarget());
        scan(CtRole.ARGUMENT, newClass.getArguments());
    }

    @Override
    public <R> void visitCtReturn(CtReturn<R> returnStatement) {
        scan(CtRole.EXPRESSION, returnStatement.getReturnedExpression());
    }

    @Override
    public <R> void visitCtStatementList(CtStatementList statements) {
        scan(CtRole.STATEMENT, statements.getStatements());
    }

    @Override
    public void visitCtSynchronized(CtSynchronized synchro) {
        // The lock expression is scanned before the block's statements.
        scan(CtRole.EXPRESSION, synchro.getExpression());
        scan(CtRole.BODY, synchro.getBlock());
    }

    @Override
    public void visitCtTry(CtTry tryBlock) {
        scan(CtRole.BODY, tryBlock.getBody());
        scan(CtRole.CATCH, tryBlock.getCatchers());
        scan(CtRole.FINALIZER, tryBlock.getFinalizer());
    }

    @Override
    public void visitCtTryWithResource(CtTryWithResource tryWithResource) {
        // Resources are scanned first, so variables declared there are recorded as initialized
        // along with the body's uses.
        scan(CtRole.TRY_RESOURCE, tryWithResource.getResources());
        scan(CtRole.BODY, tryWithResource.getBody());
        scan(CtRole.CATCH, tryWithResource.getCatchers());
        scan(CtRole.FINALIZER, tryWithResource.getFinalizer());
    }

    @Override
    public void visitCtWhile(CtWhile whileLoop) {
        // Both the loop condition and the body are scanned, unlike visitCtIf, visitCtFor,
        // visitCtForEach and visitCtDo.
        scan(CtRole.EXPRESSION, whileLoop.getLoopingExpression());
        scan(CtRole.BODY, whileLoop.getBody());
    }

    // FINAL NODES
    @Override
    public <T> void visitCtThisAccess(CtThisAccess<T> thisAccess) {
    }

    /**
     * Like the other empty overrides to the end of the class, this replaces Spoon's default
     * descent, so the node and everything under it add nothing to result.
     */
    @Override
    public <T> void visitCtCodeSnippetExpression(CtCodeSnippetExpression<T> expression) {
    }

    @Override
    public <T> void visitCtUnboundVariableReference(CtUnboundVariableReference<T> reference) {
    }

    @Override
    public <T> void visitCtSuperAccess(CtSuperAccess<T> f) {
    }

    /**
     * Declared final, as are the Javadoc, Javadoc tag, continue, executable reference, annotation
     * and annotation type overrides, so a subclass cannot make these record anything.
     */
    @Override
    public final void visitCtComment(CtComment comment) {
    }

    @Override
    public final void visitCtJavaDoc(CtJavaDoc javaDoc) {
    }

    @Override
    public final void visitCtJavaDocTag(CtJavaDocTag docTag) {
    }

    @Override
    public void visitCtImport(CtImport ctImport) {
    }

    @Override
    public void visitCtModule(CtModule module) {
    }

    @Override
    public void visitCtModuleReference(CtModuleReference moduleReference) {
    }

    @Override
    public void visitCtPackageExport(CtPackageExport moduleExport) {
    }

    @Override
    public void visitCtModuleRequirement(CtModuleRequirement moduleRequirement) {
    }

    @Override
    public void visitCtProvidedService(CtProvidedService moduleProvidedService) {
    }

    @Override
    public void visitCtUsedService(CtUsedService usedService) {
    }

    @Override
    public void visitCtCompilationUnit(CtCompilationUnit compilationUnit) {
    }

    @Override
    public void visitCtPackageDeclaration(CtPackageDeclaration packageDeclaration) {
    }

    @Override
    public void visitCtTypeMemberWildcardImportReference(CtTypeMemberWildcardImportReference wildcardReference) {
    }

    @Override
    public void visitCtTypePattern(CtTypePattern pattern) {
    }

    @Override
    public void visitCtRecord(CtRecord recordType) {
    }

    @Override
    public void visitCtRecordComponent(CtRecordComponent recordType) {
    }

    @Override
    public void visitCtReceiverParameter(CtReceiverParameter receiverParameter) {
    }

    @Override
    public void visitCtCasePattern(CtCasePattern casePattern) {
    }

    @Override
    public void visitCtRecordPattern(CtRecordPattern recordPattern) {
    }

    @Override
    public <T> void visitCtArrayTypeReference(CtArrayTypeReference<T> reference) {
    }

    @Override
    public void visitCtCodeSnippetStatement(CtCodeSnippetStatement statement) {
    }

    /**
     * Parameters add nothing, so a method's parameters are not recorded as initialized, unlike
     * catch variables.
     */
    @Override
    public <T> void visitCtParameter(CtParameter<T> parameter) {
    }

    @Override
    public <T> void visitCtParameterReference(CtParameterReference<T> reference) {
    }

    @Override
    public void visitCtTypeParameterReference(CtTypeParameterReference ref) {
    }

    @Override
    public void visitCtWildcardReference(CtWildcardReference wildcardReference) {
    }

    @Override
    public <T> void visitCtIntersectionTypeReference(CtIntersectionTypeReference<T> reference) {
    }

    @Override
    public <T> void visitCtTypeReference(CtTypeReference<T> reference) {
    }

    @Override
    public <T> void visitCtTypeAccess(CtTypeAccess<T> typeAccess) {
    }

    @Override
    public void visitCtBreak(CtBreak breakStatement) {
    }

    /**
     * Nested and local classes, constructors and methods contribute nothing, so their bodies are
     * not scanned.
     */
    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
    }

    @Override
    public void visitCtTypeParameter(CtTypeParameter typeParameter) {
    }

    @Override
    public <T> void visitCtConstructor(CtConstructor<T> c) {
    }

    @Override
    public final void visitCtContinue(CtContinue continueStatement) {
    }

    @Override
    public void visitCtDo(CtDo doLoop) {
    }

    @Override
    public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {
    }

    @Override
    public final <T> void visitCtExecutableReference(CtExecutableReference<T> reference) {
    }

    @Override
    public <T> void visitCtEnumValue(CtEnumValue<T> enumValue) {
    }

    @Override
    public <T> void visitCtAnnotationFieldAccess(CtAnnotationFieldAccess<T> annotationFieldAccess) {
    }

    @Override
    public <T> void visitCtFieldReference(CtFieldReference<T> reference) {
    }

    /**
     * For loops are not entered: their init, condition, update and body record nothing. The do,
     * for-each, switch, switch expression, throw and lambda overrides behave the same way.
     */
    @Override
    public void visitCtFor(CtFor forLoop) {
    }

    @Override
    public void visitCtForEach(CtForEach foreach) {
    }

    @Override
    public <T> void visitCtInterface(CtInterface<T> intrface) {
    }

    @Override
    public void visitCtAnonymousExecutable(CtAnonymousExecutable anonymousExec) {
    }

    @Override
    public final <A extends Annotation> void visitCtAnnotation(CtAnnotation<A> annotation) {
    }

    @Override
    public final <A extends Annotation> void visitCtAnnotationType(CtAnnotationType<A> annotationType) {
    }

    @Override
    public <T> void visitCtLiteral(CtLiteral<T> literal) {
    }

    @Override
    public void visitCtTextBlock(CtTextBlock literal) {
    }

    @Override
    public <T> void visitCtLocalVariableReference(CtLocalVariableReference<T> reference) {
    }

    @Override
    public <T> void visitCtCatchVariableReference(CtCatchVariableReference<T> reference) {
    }

    @Override
    public <T> void visitCtMethod(CtMethod<T> m) {
    }

    @Override
    public <T> void visitCtAnnotationMethod(CtAnnotationMethod<T> annotationMethod) {
    }

    /**
     * A lambda's parameters and body are not scanned, so variables it reads are not recorded.
     */
    @Override
    public <T> void visitCtLambda(CtLambda<T> lambda) {
    }

    @Override
    public <T, E extends CtExpression<?>> void visitCtExecutableReferenceExpression(CtExecutableReferenceExpression<T, E> expression) {
    }

    @Override
    public void visitCtPackage(CtPackage ctPackage) {
    }

    @Override
    public void visitCtPackageReference(CtPackageReference reference) {
    }

    @Override
    public <S> void visitCtSwitch(CtSwitch<S> switchStatement) {
    }

    @Override
    public <T, S> void visitCtSwitchExpression(CtSwitchExpression<T, S> switchExpression) {
    }

    /**
     * The thrown expression is not scanned, so throw new E(msg) records no read of msg.
     */
    @Override
    public void visitCtThrow(CtThrow throwStatement) {
    }
}
