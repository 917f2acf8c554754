/*
 * Folds Java expressions to constants with Spoon's partial evaluator while tracking the values of
 * local variables in a context. Reads of a local whose context entry is constant are replaced by a
 * literal. Declarations, assignments, ++ and -- store the new value back through ctx.update, and
 * anything that does not fold to a literal is recorded as nac. Control-flow statements,
 * declarations, references and many other nodes have empty visits, so they are neither evaluated
 * nor able to change the context, while invocations and constructor calls only evaluate their
 * arguments for their effects. A caller seeds the context through the constructor or ctx(newCtx),
 * evaluates an element, then reads the resulting state with ctx().
 */
package com.pelsatec.dataflow.ccp;

import com.pelsatec.dataflow.base.ConstantValue;
import com.pelsatec.dataflow.base.ContextState;
import com.pelsatec.dataflow.base.JavaLocalStore;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAnnotationFieldAccess;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCase;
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
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtSuperAccess;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSwitchExpression;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtTypePattern;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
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
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtIntersectionTypeReference;
import spoon.reflect.reference.CtModuleReference;
import spoon.reflect.reference.CtPackageReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeMemberWildcardImportReference;
import spoon.reflect.reference.CtTypeParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtUnboundVariableReference;
import spoon.reflect.reference.CtWildcardReference;
import spoon.reflect.visitor.filter.TypeFilter;
import spoon.support.reflect.code.CtLiteralImpl;
import spoon.support.reflect.eval.VisitorPartialEvaluator;

/**
 * The constant analyzer, its implementation is based on the Spoon {@link VisitorPartialEvaluator} class
 */
public class PropagatingEvaluator extends VisitorPartialEvaluator {
    /**
     * Current context
     */
    private ContextState<ConstantValue<Object>> ctx;

    /**
     * Returns the context as it stands after the last evaluation, including every update made by
     * declarations, assignments and increments.
     */
    public ContextState<ConstantValue<Object>> ctx() {
        return ctx;
    }

    /**
     * Replaces the whole context, so later visits read and update this state instead, for example
     * to evaluate the next element against a state built elsewhere.
     */
    public void ctx(ContextState<ConstantValue<Object>> newCtx) {
        this.ctx = newCtx;
    }

    /**
     * Constructor for calculating constants
     * @param ctx initial context with the known variable values
     */
    public PropagatingEvaluator(ContextState<ConstantValue<Object>> ctx) {
        // Each visit stores the state returned by ctx.update back into this field, so the field
        // always holds the latest state.
        this.ctx = ctx;
    }

    /**
     * Processes the reading of a variable
     *
     * @param variableRead read variable access
     */
    @Override
    public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
        // Field reads go to the base class's handling through super, which skips the empty
        // visitCtFieldRead override below; they are never looked up in ctx.
        if (variableRead instanceof CtFieldRead) {
            super.visitCtFieldRead((CtFieldRead<?>) variableRead);
            return;
        }
        // A local with a constant entry becomes a fresh literal of the access's type, e.g. x read
        // while ctx maps x to 4 yields literal 4; otherwise the base evaluator handles the read.
        CtLiteral<?> literal = visitCtVariableAccess(variableRead);
        if (literal != null) {
            setLiteral(literal);
        } else {
            super.visitCtVariableRead(variableRead);
        }
    }

    /**
     * Processes the writing of a variable value
     *
     * @param variableWrite write access expression
     */
    @Override
    public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
        // A write access whose variable is constant in ctx also evaluates to that constant, so
        // when visitCtUnaryOperator evaluates an operand that is a write access, it still gets the
        // current value.
        CtLiteral<?> literal = visitCtVariableAccess(variableWrite);
        if (literal != null) {
            setLiteral(literal);
        } else {
            super.visitCtVariableWrite(variableWrite);
        }
    }

    /**
     * Returns a literal for the accessed variable if the context holds a constant for it, otherwise null
     */
    @Nullable
    private CtLiteral<?> visitCtVariableAccess(CtVariableAccess<?> variableAccess) {
        // Only an entry that is both present and constant gives a literal; a missing entry, an
        // undefined one or a nac one all give null.
        JavaLocalStore local = JavaLocalStore.of(variableAccess);
        Optional<ConstantValue<Object>> variable = ctx.read(local);
        if (variable.isPresent() && variable.get().isConstant()) {
            return literal(variable.get().value(), variableAccess.getType());
        } else {
            return null;
        }
    }

    /** Processes the declaration of a local variable
     *
     * @param decl Local variable declaration
     */
    @Override
    public <T> void visitCtLocalVariable(CtLocalVariable<T> decl) {
        JavaLocalStore local = JavaLocalStore.of(decl);
        // A switch-expression initializer is not evaluated (visitCtSwitchExpression is empty), so
        // this local becomes nac.
        if (decl.getAssignment() instanceof CtSwitchExpression<?, ?>) {
            ctx = ctx.update(local, ConstantValue.nac());
            return;
        }
        // The initializer is evaluated before the entry is stored. For int y = 2 the entry for y
        // becomes constant 2, a non-literal result stores nac, and a null result from evaluate
        // stores undefined.
        ConstantValue<Object> value = readValue(evaluate(decl.getAssignment()));
        ctx = ctx.update(local, value);
    }

    /**
     * Processes the assignment of a value to a variable
     *
     * @param variableAssignment assignment expression
     */
    @Override
    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> variableAssignment) {
        // Only variable writes are tracked here; any other assigned target falls back to the base
        // evaluator.
        if (variableAssignment.getAssigned() instanceof CtVariableWrite<?>) {
            var write = (CtVariableWrite<T>) variableAssignment.getAssigned();
            // A switch-expression right side is not folded, so this variable becomes nac.
            if (variableAssignment.getAssignment() instanceof CtSwitchExpression<?, ?>) {
                ctx = ctx.update(JavaLocalStore.of(write), ConstantValue.nac());
                return;
            }
            // The right side is evaluated before ctx is updated, so x = x + 1 with x constant 2
            // reads 2 and, if the sum folds to literal 3, stores 3.
            var right = (CtExpression<A>) evaluate(variableAssignment.getAssignment());
            ConstantValue<Object> value = readValue(right);

            // A folded right side also becomes the value of the assignment expression itself, so
            // an enclosing expression such as y = (x = 3) sees 3.
            if (right instanceof CtLiteral<?>) {
                setLiteral((CtLiteral<?>) right);
            }
            ctx = ctx.update(JavaLocalStore.of(write), value);
        } else {
            super.visitCtAssignment(variableAssignment);
        }
    }

    /** Processes unary operators
     *
     * @param operator the operator (see {@link UnaryOperatorKind}).
     */
    @Override
    public <T> void visitCtUnaryOperator(CtUnaryOperator<T> operator) {
        // Only unary operators applied directly to a variable are handled here; an operand such as
        // a parenthesized sum goes to the base evaluator.
        if (!(operator.getOperand() instanceof CtVariableAccess)) {
            super.visitCtUnaryOperator(operator);
            return;
        }
        var access = (CtVariableAccess<?>) operator.getOperand();
        // Evaluating the access goes through the read or write visit above, which gives a literal
        // only when ctx holds a constant for the variable.
        CtElement eval = evaluate(access);
        if (!(eval instanceof CtLiteral)) {
            super.visitCtUnaryOperator(operator);
            return;
        }
        CtLiteral<?> literal = (CtLiteral<?>) eval;
        Object value = ((CtLiteral<?>) eval).getValue();
        UnaryOperatorKind kind = operator.getKind();
        // Prefix forms give the new value and postfix forms give the old one, and all four store
        // the new value. With i constant 5, i++ yields 5 and ++i yields 6, and either leaves i as
        // 6 in ctx.
        switch (kind) {
            case PREDEC: {
                Object dec = dec(value);
                setLiteral(literal(dec, literal.getType()));
                ctx = ctx.update(JavaLocalStore.of(access), ConstantValue.of(dec));
                break;
            }
            case POSTDEC: {
                setLiteral(literal);
                ctx = ctx.update(JavaLocalStore.of(access), ConstantValue.of(dec(value)));
                break;
            }
            case PREINC: {
                Object inc = inc(value);
                setLiteral(literal(inc, literal.getType()));
                ctx = ctx.update(JavaLocalStore.of(access), ConstantValue.of(inc));
                break;
            }
            case POSTINC: {
                setLiteral(literal);
                ctx = ctx.update(JavaLocalStore.of(access), ConstantValue.of(inc(value)));
                break;
            }
            // Other kinds such as negation or logical not do not change the variable and are left
            // to the base evaluator.
            default:
                super.visitCtUnaryOperator(operator);
                break;
        }
    }

    /**
     * Yield {@link CtYieldStatement}
     *
     * @param statement yield expression
     */
    @Override
    public void visitCtYieldStatement(CtYieldStatement statement) {
        // The yielded expression is visited directly with this evaluator, so updates it makes to
        // ctx, such as from i++, are kept.
        statement.getExpression().accept(this);
    }

    /**
     * This method sets the found literal value.
     *
     * @param literal CtLiteral
     */
    private void setLiteral(CtLiteral<?> literal) {
        // Passing the literal through visitCtLiteral makes it the current evaluation result in the
        // same way as a literal written in the source.
        visitCtLiteral(literal);
    }

    /**
     * Reads a constant value from an evaluated expression.
     *
     * @param element expression
     *
     * @return {@link ConstantValue} for expression
     */
    private static ConstantValue<Object> readValue(@Nullable CtElement element) {
        // No element maps to undefined, a literal maps to a constant of its value (a null literal
        // included), and anything else, such as an unfolded call, maps to nac.
        if (element == null) {
            return ConstantValue.undefined();
        } else if (element instanceof CtLiteral) {
            CtLiteral<?> literal = (CtLiteral<?>) element;
            return ConstantValue.of(literal.getValue());
        } else {
            return ConstantValue.nac();
        }
    }

    /**
     * Creates the literal
     *
     * @param value value of the literal
     * @param type type of the literal
     *
     * @return created literal
     */
    private static CtLiteral<?> literal(@Nullable Object value, CtTypeReference<?> type) {
        // The literal is built directly from the implementation class, outside any Spoon factory,
        // with the caller's type; the value may be null.
        var lit = new CtLiteralImpl<>();
        lit.setValue(value);
        lit.setType(type);
        return lit;
    }

    /**
     * Increments the value
     *
     * @param value the value that will be incremented
     * @return value after the increment
     *
     * @throws IllegalArgumentException if the value type is unsupported
     */
    private static Object inc(Object value) {
        // Byte, Short and Character results are narrowed back to their own type, as ++ does in
        // Java. For example, byte 127 gives byte -128 and char 'a' gives 'b'. Integer and Long
        // wrap on overflow. Boolean, String and other types throw.
        Class<?> type = value.getClass();
        if (type == Integer.class) {
            return ((Integer) value) + 1;
        } else if (type == Long.class) {
            return ((Long) value) + 1L;
        } else if (type == Byte.class) {
            return (byte) (((Byte) value) + 1);
        } else if (type == Short.class) {
            return (short) (((Short) value) + 1);
        } else if (type == Character.class) {
            return (char) (((Character) value) + 1);
        } else if (type == Double.class) {
            // Adding (double) 1 keeps the sum a double, so 1.5 gives 2.5 boxed as Double; the
            // float branch does the same for Float.
            return ((Double) value) + (double) 1;
        } else if (type == Float.class) {
            return ((Float) value) + (float) 1;
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    /**
     * Decrements the value
     *
     * @param value the value that will be decremented
     * @return value after the decrement
     *
     * @throws IllegalArgumentException if the value type is unsupported
     */
    private static Object dec(Object value) {
        // This mirrors inc: Byte, Short and Character results keep their type. Byte -128 gives
        // byte 127, and Integer.MIN_VALUE wraps to MAX_VALUE.
        Class<?> type = value.getClass();
        if (type == Integer.class) {
            return ((Integer) value) - 1;
        } else if (type == Long.class) {
            return ((Long) value) - 1L;
        } else if (type == Byte.class) {
            return (byte) (((Byte) value) - 1);
        } else if (type == Short.class) {
            return (short) (((Short) value) - 1);
        } else if (type == Character.class) {
            return (char) (((Character) value) - 1);
        } else if (type == Double.class) {
            // As in inc, the double and float casts keep the boxed result the same type as the
            // input, so 2.5f gives 1.5f.
            return ((Double) value) - (double) 1;
        } else if (type == Float.class) {
            return ((Float) value) - (float) 1;
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    /**
     * Evaluates only the condition of a conditional expression
     *
     * @param conditional expression
     *
     * @param <T> type of conditional class (see {@link CtConditional})
     *
     */
    @Override
    public <T> void visitCtConditional(CtConditional<T> conditional) {
        // Only the condition is evaluated, so increments inside it still update ctx. The branches
        // are not evaluated; variables written in either of them become nac.
        evaluate(conditional.getCondition());
        // Both branches are scanned because only one of them will run and this visit does not
        // decide which.
        for (CtExpression<T> branch : List.of(conditional.getThenExpression(), conditional.getElseExpression())) {
            // getElements finds writes nested at any depth, so c ? (x = 1) : 2 makes x nac even
            // though the value 1 is known.
            for (CtVariableWrite<?> write : branch.getElements(new TypeFilter<>(CtVariableWrite.class))) {
                ctx = ctx.update(JavaLocalStore.of(write), ConstantValue.nac());
            }
        }
    }

    /**
     * Field reads reached through evaluate are left unevaluated; visitCtVariableRead calls super
     * directly to get around this empty override.
     */
    @Override
    public <T> void visitCtFieldRead(CtFieldRead<T> ctFieldRead) {
    }

    /**
     * Field writes and field declarations are ignored and never enter ctx.
     */
    @Override
    public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {

    }

    @Override
    public <T> void visitCtField(CtField<T> f) {

    }

    @Override
    public <T> void visitCtAnnotationFieldAccess(CtAnnotationFieldAccess<T> annotationFieldAccess) {

    }

    /**
     * A switch expression is not evaluated, which is why a local declaration or assignment
     * initialized from one sets the variable to nac instead of reading a result.
     */
    @Override
    public <T, S> void visitCtSwitchExpression(CtSwitchExpression<T, S> switchExpression) {

    }

    /**
     * Switch statements and the if, block, loop, try, return and throw visits below are all empty,
     * so no statement body is evaluated and nothing inside one changes ctx.
     */
    @Override
    public <S> void visitCtSwitch(CtSwitch<S> switchStatement) {

    }

    /**
     * Arguments are evaluated for their effects on ctx, such as i++; the call itself yields no result.
     */
    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        // Only the arguments are evaluated, left to right, so foo(i++, i) with i constant 1 leaves
        // i as 2 in ctx; a target such as a in a.foo() is not visited.
        for (CtExpression<?> argument : invocation.getArguments()) {
            evaluate(argument);
        }

    }

    @Override
    public void visitCtIf(CtIf ifElement) {

    }

    @Override
    public <R> void visitCtBlock(CtBlock<R> block) {

    }

    @Override
    public void visitCtDo(CtDo doLoop) {

    }

    @Override
    public void visitCtFor(CtFor forLoop) {

    }

    @Override
    public <T> void visitCtCatchVariable(CtCatchVariable<T> catchVariable) {

    }

    @Override
    public <R> void visitCtReturn(CtReturn<R> returnStatement) {

    }

    @Override
    public void visitCtSynchronized(CtSynchronized synchro) {

    }

    @Override
    public void visitCtThrow(CtThrow throwStatement) {

    }

    @Override
    public void visitCtCatch(CtCatch catchBlock) {

    }

    @Override
    public void visitCtWhile(CtWhile whileLoop) {

    }

    @Override
    public <A extends Annotation> void visitCtAnnotationType(CtAnnotationType<A> annotationType) {

    }

    /**
     * Annotations and annotation types are skipped, so values written inside them never reach ctx.
     */
    @Override
    public <A extends Annotation> void visitCtAnnotation(CtAnnotation<A> annotation) {

    }

    @Override
    public void visitCtAnonymousExecutable(CtAnonymousExecutable anonymousExec) {

    }

    @Override
    public void visitCtBreak(CtBreak breakStatement) {

    }

    @Override
    public <S> void visitCtCase(CtCase<S> caseStatement) {

    }

    /**
     * Classes, constructors, interfaces and methods below are not entered, so evaluating a
     * declaration does not analyse its members.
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
    public void visitCtContinue(CtContinue continueStatement) {

    }

    @Override
    public <T> void visitCtExecutableReference(CtExecutableReference<T> reference) {

    }

    @Override
    public void visitCtForEach(CtForEach foreach) {

    }

    @Override
    public <T> void visitCtInterface(CtInterface<T> ctInterface) {

    }

    @Override
    public <T> void visitCtMethod(CtMethod<T> m) {

    }

    @Override
    public <T> void visitCtAnnotationMethod(CtAnnotationMethod<T> annotationMethod) {

    }

    @Override
    public <T> void visitCtNewArray(CtNewArray<T> newArray) {

    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> ctConstructorCall) {
        // As with invocations, only the arguments are evaluated for their effects on ctx, e.g. new
        // Box(i++) with i constant 3 leaves i as 4.
        ctConstructorCall.getArguments().forEach(this::evaluate);
    }

    @Override
    public <T> void visitCtNewClass(CtNewClass<T> newClass) {
        // An anonymous class body is not visited; only its constructor arguments are evaluated.
        newClass.getArguments().forEach(this::evaluate);
    }

    /**
     * Lambda bodies and method references are not entered, so writes inside a lambda do not change
     * ctx.
     */
    @Override
    public <T> void visitCtLambda(CtLambda<T> lambda) {

    }

    @Override
    public <T, E extends CtExpression<?>> void visitCtExecutableReferenceExpression(CtExecutableReferenceExpression<T, E> expression) {

    }

    /**
     * Compound assignments such as x += 1 are not folded, and the ctx entry for x becomes nac.
     */
    @Override
    public <T, A extends T> void visitCtOperatorAssignment(CtOperatorAssignment<T, A> assignment) {
        // For x += 1 with x constant 2 the entry for x becomes nac; the right side is not
        // evaluated, so x += i++ leaves the entry for i as it was.
        if (assignment.getAssigned() instanceof CtVariableWrite<?>) {
            ctx = ctx.update(JavaLocalStore.of((CtVariableWrite<?>) assignment.getAssigned()), ConstantValue.nac());
        }

    }

    /**
     * Package, parameter, reference and type-access visits are empty, so these nodes are not
     * resolved by the base evaluator when they appear in an expression.
     */
    @Override
    public void visitCtPackage(CtPackage ctPackage) {

    }

    @Override
    public void visitCtPackageReference(CtPackageReference reference) {

    }

    @Override
    public <T> void visitCtParameter(CtParameter<T> parameter) {

    }

    @Override
    public <T> void visitCtParameterReference(CtParameterReference<T> reference) {

    }

    @Override
    public <R> void visitCtStatementList(CtStatementList statements) {

    }

    @Override
    public void visitCtTry(CtTry tryBlock) {

    }

    @Override
    public void visitCtTryWithResource(CtTryWithResource tryWithResource) {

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

    /**
     * Code snippets are kept as text and never evaluated.
     */
    @Override
    public <T> void visitCtCodeSnippetExpression(CtCodeSnippetExpression<T> expression) {

    }

    @Override
    public void visitCtCodeSnippetStatement(CtCodeSnippetStatement statement) {

    }

    @Override
    public <T> void visitCtUnboundVariableReference(CtUnboundVariableReference<T> reference) {

    }

    @Override
    public <T> void visitCtSuperAccess(CtSuperAccess<T> f) {

    }

    /**
     * Comments and Javadoc carry no values and are ignored.
     */
    @Override
    public void visitCtComment(CtComment comment) {

    }

    @Override
    public void visitCtJavaDoc(CtJavaDoc javaDoc) {

    }

    @Override
    public void visitCtJavaDocTag(CtJavaDocTag docTag) {

    }

    /**
     * Imports, modules, compilation units and package declarations are not entered.
     */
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

    /**
     * A type pattern, as in obj instanceof String s, binds a variable that is not added to ctx.
     */
    @Override
    public void visitCtTypePattern(CtTypePattern pattern) {

    }

    /**
     * Records and their components are skipped like classes, as is a receiver parameter.
     */
    @Override
    public void visitCtRecord(CtRecord recordType) {

    }

    @Override
    public void visitCtRecordComponent(CtRecordComponent recordType) {

    }

    @Override
    public void visitCtReceiverParameter(CtReceiverParameter receiverParameter) {

    }
}
