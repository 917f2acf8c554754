/*
 * Extends Spoon's CtScanner and keeps its traversal, overriding the visits whose order the data
 * flow depends on. The override of scan lets DataFlow join pending breaks after each element; the
 * type visits hand the members to DataFlow.visitClass together with this visitor; each
 * executable's default scan runs as a callback inside DataFlow.visitMethod. Most other overrides
 * call super first, so child expressions have their values before the parent uses them. The shared
 * state is the DataFlow given to the constructor plus one lazily made ParseIntResolver.
 */
package com.pelsatec.visitors;

import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.MethodAnnotation;
import com.pelsatec.dataflow.resolvers.ParseIntResolver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtAnonymousExecutable;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtRecord;
import spoon.reflect.path.CtRole;
import spoon.reflect.visitor.CtScanner;

/**
 * Walks the AST and drives the data flow along it. Types go through DataFlow.visitClass, which
 * visits their members in call-graph order; executables through DataFlow.visitMethod; the
 * conditions of if, ?: and loops through a ConditionVisitor; loop bodies inside a
 * LoopContinueVisitor, with breaks and continues handed to DataFlow and the breaks to a labelled
 * statement joined after it. Variable and field reads, assignments and calls give their
 * expressions a value; a call first looks up its method annotation, and one that may have side
 * effects drops the values of the mutable globals. Integer.parseInt of tainted text gets a
 * generated value (ParseIntResolver) when the data flow belongs to an analyzer.
 */
public class DataFlowVisitor extends CtScanner {
    /**
     * Given by the caller and handed to every ConditionVisitor and LoopContinueVisitor made here.
     */
    private final DataFlow dataFlow;
    /**
     * Made on the first call visited with an analyzer present, then reused for every later call.
     */
    private ParseIntResolver parseIntResolver;

    public DataFlowVisitor(@NotNull DataFlow dataFlow) {
        this.dataFlow = dataFlow;
    }

    @Override
    public void scan(CtElement element) {
        // MergeBreak runs for every scanned element right after its whole subtree, the point where
        // breaks aimed at that element end.
        super.scan(element);
        dataFlow.mergeBreak(element);
    }

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
        enter(ctClass);
        scan(CtRole.ANNOTATION, ctClass.getAnnotations());
        scan(CtRole.SUPER_TYPE, ctClass.getSuperclass());
        scan(CtRole.INTERFACE, ctClass.getSuperInterfaces());
        scan(CtRole.TYPE_PARAMETER, ctClass.getFormalCtTypeParameters());
        // DataFlow.visitClass stands in for a scan of the members; the interface, enum and record
        // visits below use it at the same point, after the header parts.
        dataFlow.visitClass(ctClass, this);
        scan(CtRole.PERMITTED_TYPE, ctClass.getPermittedTypes());
        scan(CtRole.COMMENT, ctClass.getComments());
        exit(ctClass);
    }

    @Override
    public <T> void visitCtInterface(CtInterface<T> ctInterface) {
        enter(ctInterface);
        scan(CtRole.ANNOTATION, ctInterface.getAnnotations());
        scan(CtRole.INTERFACE, ctInterface.getSuperInterfaces());
        scan(CtRole.TYPE_PARAMETER, ctInterface.getFormalCtTypeParameters());
        dataFlow.visitClass(ctInterface, this);
        scan(CtRole.PERMITTED_TYPE, ctInterface.getPermittedTypes());
        scan(CtRole.COMMENT, ctInterface.getComments());
        exit(ctInterface);
    }

    @Override
    public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {
        enter(ctEnum);
        scan(CtRole.ANNOTATION, ctEnum.getAnnotations());
        scan(CtRole.INTERFACE, ctEnum.getSuperInterfaces());
        // Enum constants are scanned before the other members reach DataFlow.
        scan(CtRole.VALUE, ctEnum.getEnumValues());
        dataFlow.visitClass(ctEnum, this);
        scan(CtRole.COMMENT, ctEnum.getComments());
        exit(ctEnum);
    }

    @Override
    public void visitCtRecord(CtRecord ctRecord) {
        enter(ctRecord);
        scan(CtRole.ANNOTATION, ctRecord.getAnnotations());
        scan(CtRole.INTERFACE, ctRecord.getSuperInterfaces());
        scan(CtRole.TYPE_PARAMETER, ctRecord.getFormalCtTypeParameters());
        scan(CtRole.RECORD_COMPONENT, ctRecord.getRecordComponents());
        dataFlow.visitClass(ctRecord, this);
        scan(CtRole.COMMENT, ctRecord.getComments());
        exit(ctRecord);
    }

    @Override
    public <T> void visitCtMethod(CtMethod<T> method) {
        // The scanner's own visit is passed as the body, so parameters and body are scanned from
        // within DataFlow.visitMethod; constructors, lambdas and initializer blocks below work the
        // same way.
        dataFlow.visitMethod(method, super::visitCtMethod);
    }

    @Override
    public <T> void visitCtConstructor(CtConstructor<T> constructor) {
        dataFlow.visitMethod(constructor, super::visitCtConstructor);
    }

    @Override
    public <T> void visitCtLambda(CtLambda<T> lambda) {
        dataFlow.visitMethod(lambda, super::visitCtLambda);
    }

    @Override
    public void visitCtAnonymousExecutable(CtAnonymousExecutable executable) {
        dataFlow.visitMethod(executable, super::visitCtAnonymousExecutable);
    }

    private void visitCondition(@Nullable CtExpression<Boolean> condition) {
        // A fresh ConditionVisitor per condition; the condition may be null, as in for(;;).
        new ConditionVisitor(this, condition, dataFlow, true).visit();
    }

    @Override
    public void visitCtIf(CtIf ifElement) {
        enter(ifElement);
        scan(CtRole.ANNOTATION, ifElement.getAnnotations());
        // The condition is visited before either branch, matching execution order.
        visitCondition(ifElement.getCondition());
        scan(CtRole.THEN, (CtStatement) ifElement.getThenStatement());
        scan(CtRole.ELSE, (CtStatement) ifElement.getElseStatement());
        scan(CtRole.COMMENT, ifElement.getComments());
        exit(ifElement);
    }

    @Override
    public <T> void visitCtConditional(CtConditional<T> conditional) {
        enter(conditional);
        scan(CtRole.TYPE, conditional.getType());
        scan(CtRole.ANNOTATION, conditional.getAnnotations());
        visitCondition(conditional.getCondition());
        scan(CtRole.THEN, conditional.getThenExpression());
        scan(CtRole.ELSE, conditional.getElseExpression());
        scan(CtRole.COMMENT, conditional.getComments());
        scan(CtRole.CAST, conditional.getTypeCasts());
        exit(conditional);
    }

    @Override
    public void visitCtWhile(CtWhile loop) {
        enter(loop);
        scan(CtRole.ANNOTATION, loop.getAnnotations());
        // Try-with-resources closes the loop context once condition and body are done, even when a
        // scan throws; comments are scanned outside it.
        try (LoopContinueVisitor ignored = new LoopContinueVisitor(dataFlow, loop)) {
            visitCondition(loop.getLoopingExpression());
            scan(CtRole.BODY, loop.getBody());
        }
        scan(CtRole.COMMENT, loop.getComments());
        exit(loop);
    }

    @Override
    public void visitCtDo(CtDo loop) {
        enter(loop);
        scan(CtRole.ANNOTATION, loop.getAnnotations());
        try (LoopContinueVisitor ignored = new LoopContinueVisitor(dataFlow, loop)) {
            // Body before condition, as a do loop runs its body first.
            scan(CtRole.BODY, loop.getBody());
            visitCondition(loop.getLoopingExpression());
        }
        scan(CtRole.COMMENT, loop.getComments());
        exit(loop);
    }

    @Override
    public void visitCtFor(CtFor loop) {
        enter(loop);
        scan(CtRole.ANNOTATION, loop.getAnnotations());
        // The init part runs once, so it is scanned before the loop context opens, whereas the
        // condition, body and update below all repeat inside it.
        scan(CtRole.FOR_INIT, loop.getForInit());
        try (LoopContinueVisitor ignored = new LoopContinueVisitor(dataFlow, loop)) {
            visitCondition(loop.getExpression());
            scan(CtRole.BODY, loop.getBody());
            scan(CtRole.FOR_UPDATE, loop.getForUpdate());
        }
        scan(CtRole.COMMENT, loop.getComments());
        exit(loop);
    }

    @Override
    public void visitCtForEach(CtForEach loop) {
        enter(loop);
        scan(CtRole.ANNOTATION, loop.getAnnotations());
        scan(CtRole.FOREACH_VARIABLE, loop.getVariable());
        // The iterated expression is scanned and then dereferenced once, outside the loop context;
        // iterating a null value throws a NullPointerException.
        scan(CtRole.EXPRESSION, loop.getExpression());
        dataFlow.visitDereference(loop.getExpression());
        try (LoopContinueVisitor ignored = new LoopContinueVisitor(dataFlow, loop)) {
            scan(CtRole.BODY, loop.getBody());
        }
        scan(CtRole.COMMENT, loop.getComments());
        exit(loop);
    }

    @Override
    public void visitCtBreak(CtBreak breakStatement) {
        super.visitCtBreak(breakStatement);
        dataFlow.visitBreak(breakStatement);
    }

    @Override
    public void visitCtContinue(CtContinue continueStatement) {
        super.visitCtContinue(continueStatement);
        dataFlow.visitContinue(continueStatement);
    }

    @Override
    public <T> void visitCtVariableRead(CtVariableRead<T> read) {
        super.visitCtVariableRead(read);
        // DataFlow looks up the variable's current value and attaches it to this read expression.
        dataFlow.setValue(read, dataFlow.visitVariableReference(read));
    }

    @Override
    public <T> void visitCtFieldRead(CtFieldRead<T> read) {
        super.visitCtFieldRead(read);
        // Super has scanned the target already, so it is marked dereferenced before the field's
        // value is set.
        visitTarget(read.getTarget());
        dataFlow.setValue(read, dataFlow.visitVariableReference(read));
    }

    @Override
    public <T> void visitCtThisAccess(CtThisAccess<T> thisAccess) {
        super.visitCtThisAccess(thisAccess);
        dataFlow.setValue(thisAccess, dataFlow.visitThisReference(thisAccess));
    }

    @Override
    public <T> void visitCtArrayRead(CtArrayRead<T> read) {
        super.visitCtArrayRead(read);
        // An array element access dereferences the array expression, for reads and writes alike.
        dataFlow.visitDereference(read.getTarget());
    }

    @Override
    public <T> void visitCtArrayWrite(CtArrayWrite<T> write) {
        super.visitCtArrayWrite(write);
        dataFlow.visitDereference(write.getTarget());
    }

    @Override
    public <T> void visitCtLocalVariable(CtLocalVariable<T> variable) {
        super.visitCtLocalVariable(variable);
        // A declaration without an initializer, such as int x;, gets no value here.
        if (variable.getDefaultExpression() != null) {
            dataFlow.setValue(variable, dataFlow.getValue(variable.getDefaultExpression()));
        }
    }

    @Override
    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignment) {
        super.visitCtAssignment(assignment);
        // The assignment expression takes the value of its right side, which super has already
        // scanned, so in a = b = 5 both assignments end with the value of 5.
        dataFlow.setValue(assignment, dataFlow.getValue(assignment.getAssignment()));
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        super.visitCtInvocation(invocation);
        visitCall(invocation, invocation.getTarget());
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> call) {
        super.visitCtConstructorCall(call);
        // Only method invocations pass a target; constructor calls and anonymous classes pass
        // null, so they never dereference a target or clear the values of this.
        visitCall(call, null);
    }

    @Override
    public <T> void visitCtNewClass(CtNewClass<T> newClass) {
        super.visitCtNewClass(newClass);
        visitCall(newClass, null);
    }

    @Override
    public <T, E extends CtExpression<?>> void visitCtExecutableReferenceExpression(CtExecutableReferenceExpression<T, E> reference) {
        super.visitCtExecutableReferenceExpression(reference);
        // A method reference has its annotation looked up, but unlike a call it reads no arguments
        // and does not drop globals.
        dataFlow.setMethodAnnotation(reference);
    }

    @Override
    public <R> void visitCtReturn(CtReturn<R> returnStatement) {
        super.visitCtReturn(returnStatement);
        // The returned expression and all globals are marked read at this exit; a throw below does
        // the same globals read.
        dataFlow.visitRead(returnStatement.getReturnedExpression());
        dataFlow.visitGlobalsRead();
    }

    @Override
    public void visitCtThrow(CtThrow throwStatement) {
        super.visitCtThrow(throwStatement);
        // The thrown expression is dereferenced, as throw null raises a NullPointerException.
        dataFlow.visitDereference(throwStatement.getThrownExpression());
        dataFlow.visitGlobalsRead();
    }

    @Override
    public void visitCtSynchronized(CtSynchronized synchro) {
        enter(synchro);
        scan(CtRole.ANNOTATION, synchro.getAnnotations());
        scan(CtRole.EXPRESSION, synchro.getExpression());
        // The lock expression is dereferenced before the block, since locking on null throws.
        dataFlow.visitDereference(synchro.getExpression());
        scan(CtRole.BODY, synchro.getBlock());
        scan(CtRole.COMMENT, synchro.getComments());
        exit(synchro);
    }

    /**
     * A member reached through an object dereferences it; a type, 'this' or no target does not.
     */
    private void visitTarget(@Nullable CtExpression<?> target) {
        // E.g. a.f() dereferences a, while Math.abs(x), this.f() and f() do not.
        if (target != null && !(target instanceof CtTypeAccess) && !(target instanceof CtThisAccess)) {
            dataFlow.visitDereference(target);
        }
    }

    /**
     * The arguments and the globals are read by the call. A call matched by an annotation gets the
     * value the annotation gives; unless that annotation says the method is pure, the call may
     * change every mutable global, and a call on 'this' (also implicit) its fields too.
     */
    private void visitCall(@NotNull CtAbstractInvocation<?> call, @Nullable CtExpression<?> target) {
        visitTarget(target);
        // Arguments and globals are read before the annotation lookup and the clearing of globals,
        // so these reads see the state from before the call.
        call.getArguments().forEach(dataFlow::visitRead);
        dataFlow.visitGlobalsRead();
        MethodAnnotation annotation = dataFlow.setMethodAnnotation(call);
        if (annotation != null) {
            // Every caller passes an invocation, constructor call or anonymous class, all of them
            // expressions.
            dataFlow.setValue((CtExpression<?>) call, annotation.getValue());
        }
        // Unannotated calls count as impure, e.g. list.add(x) with no annotation drops every
        // mutable global, while an annotation marked pure keeps them.
        if (annotation == null || !annotation.getAnnotation().getPure()) {
            dataFlow.removeGlobalVariables();
            if (target instanceof CtThisAccess) {
                dataFlow.removeThisValue();
            }
        }
        // Skipped when the data flow has no analyzer, and then the resolver is never made.
        if (dataFlow.getAnalyzer() != null) {
            if (parseIntResolver == null) {
                parseIntResolver = new ParseIntResolver(dataFlow);
            }
            parseIntResolver.resolve(call);
        }
    }
}
