/*
 * Reports a subclass method that overrides a method its direct parent class calls on `this` during
 * construction, when that override reads an instance field of the subclass that it never writes.
 * visitCtClass first follows each subclass constructor's chain of super/this calls through
 * getParentCtrs to collect the parent-class constructors that are actually reached. It then
 * gathers calls on `this` made directly in those constructors, plus one level deeper inside the
 * called methods. The parent methods those calls target are matched to overriding subclass
 * methods, and each override's body is scanned for reads of the fields kept in listFields, where
 * isCompileTimeExpression decides which final fields count as constants.
 */
package com.pelsatec.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6052 extends PelsaTecRule {
    /**
     * Message arguments are, in order, the overriding method's name, the parent class's simple
     * name and the field that is read.
     */
    private final Pattern ruleField = new PatternBuilder()
            .setMessage("Calling overridden '%s' method in '%s' parent-class constructor may lead to use of uninitialized data. Inspect field: %s.")
            .setSastId("CERT-MET05-J")
            .build();

    //    Follows the chain of constructor calls and collects the constructors declared in ctClass
    private void getParentCtrs(CtConstructor<?> ctr, Set<CtConstructor<?>> interestParentCtrs, CtClass<?> ctClass,
            Set<CtConstructor<?>> allParentCtrs) {
        // A constructor with no body or no statements offers no super/this call to follow, so the
        // walk ends here.
        if (ctr.getBody() == null || ctr.getBody().getStatements().isEmpty()) {
            return;
        }
        CtInvocation<?> inv;
        CtExecutable<?> exec;
        // Statement 0 is taken as the constructor's super(...) or this(...) call, which Java
        // requires to come first.
        inv = (CtInvocation<?>) ctr.getBody().getStatement(0);
        // getDeclaration yields null when the called constructor has no source in the Spoon model,
        // which also ends the walk.
        exec = inv.getExecutable().getDeclaration();
        if (exec == null) {
            return;
        }
        if (exec instanceof CtConstructor) {
            // allParentCtrs is the visited set for one starting constructor, so a constructor seen
            // before stops recursion, which also ends any this(...) cycle.
            if (!allParentCtrs.add((CtConstructor) exec)) {
                return;
            }
            // Recursion runs before the declaring-type test, so constructors further up the chain
            // are visited too, but only those declared by ctClass are kept. Example: Child() calls
            // super(1), Parent(int) calls this(), Parent() calls super(); both Parent constructors
            // are collected.
            getParentCtrs((CtConstructor<?>) exec, interestParentCtrs, ctClass, allParentCtrs);
            // A constructor's type is its declaring type, so this keeps only constructors declared
            // by the superclass passed in as ctClass.
            if (exec.getType() != null && exec.getType().getDeclaration() != null
                    && exec.getType().getDeclaration() == ctClass) {
                interestParentCtrs.add((CtConstructor) exec);
            }
        }
    }

    /**
     * Returns true only for trees made of literals, static final field reads, and unary, binary
     * (other than instanceof) and conditional operators over them; anything else, including a null
     * initializer, gives false. Example: `2 * MAX` with MAX static final gives true, while `size +
     * 1` with an instance field size gives false.
     */
    private boolean isCompileTimeExpression(CtExpression<?> expression) {
        if (expression instanceof CtUnaryOperator) {
            CtExpression<?> operand = ((CtUnaryOperator<?>) expression).getOperand();
            return isCompileTimeExpression(operand);
        }
        if (expression instanceof CtBinaryOperator) {
            CtBinaryOperator<?> ctBinaryOperator = (CtBinaryOperator<?>) expression;
            if (ctBinaryOperator.getKind() == BinaryOperatorKind.INSTANCEOF) {
                return false;
            }
            return isCompileTimeExpression(ctBinaryOperator.getRightHandOperand())
                    && isCompileTimeExpression(ctBinaryOperator.getLeftHandOperand());
        }
        if (expression instanceof CtConditional) {
            CtConditional<?> ctConditional = (CtConditional<?>) expression;
            return isCompileTimeExpression(ctConditional.getCondition())
                    && isCompileTimeExpression(ctConditional.getThenExpression())
                    && isCompileTimeExpression(ctConditional.getElseExpression());
        }
        if (expression instanceof CtFieldRead) {
            CtFieldReference<?> ctField = ((CtFieldRead<?>) expression).getVariable();
            // Only the referenced field's modifiers are tested here, not whether that field's own
            // initializer is constant.
            return ctField.isStatic() && ctField.isFinal();
        }
        if (expression instanceof CtLiteral) {
            return true;
        }
        return false;
    }


    public <T> void visitCtClass(CtClass<T> ctClass) {
        // Anonymous classes, and classes whose superclass reference is null, have no parent
        // constructor chain to examine.
        if (ctClass.getSuperclass() == null || ctClass.isAnonymous()) {
            return;
        }
        CtType<?> superCtClass = ctClass.getSuperclass().getDeclaration();
        // The superclass declaration is null or not a class when its source is not in the model,
        // so there are no parent constructor bodies to inspect.
        if (!(superCtClass instanceof CtClass)) {
            return;
        }
        Set<CtConstructor<?>> parentCtrs = new HashSet<>();
        // Each subclass constructor starts a fresh visited set, while parentCtrs accumulates
        // across all of them, so a parent constructor reached from several subclass constructors
        // is checked only once.
        ctClass.getConstructors().forEach(constructor -> getParentCtrs(constructor, parentCtrs, (CtClass<?>) superCtClass, new HashSet<>()));

        //no need to check final primitives and string literals
        List<CtField<?>> listFields = ctClass.getFields().stream()
                .filter(field -> !field.isStatic())
                .filter(field -> !field.isFinal() || !(RulesUtils.isPrimitive(field) || field.getType().getQualifiedName().equals("java.lang.String"))
                        || !isCompileTimeExpression(field.getAssignment()))
                .collect(Collectors.toList());

        //implicit constructors reach only the parameterless parent constructor
        if (ctClass.getConstructors().stream().allMatch(CtElement::isImplicit)) {
            parentCtrs.removeIf(e -> !e.getParameters().isEmpty());
        }
        for (CtConstructor<?> ctr : parentCtrs) {
            // Collects calls on `this` written directly in the parent constructor whose target
            // method has a non-empty source body; calls inside a lambda or inside a nested method,
            // such as one of an anonymous class, are excluded.
            List<CtInvocation<?>> allInv = ctr.getBody().getElements(new TypeFilter<CtInvocation<?>>(CtInvocation.class)).stream()
                    .filter(call -> call.getTarget() instanceof CtThisAccess)
                    .filter(call -> call.getExecutable() != null)
                    .filter(call -> call.getExecutable().getDeclaration() != null)
                    .filter(call -> call.getExecutable().getDeclaration().getBody() != null)
                    .filter(call -> !call.getExecutable().getDeclaration().getBody().getStatements().isEmpty())
                    .filter(call -> call.getParent(new TypeFilter<>(CtLambda.class)) == null)
                    .filter(call -> call.getParent(new TypeFilter<>(CtMethod.class)) == null)
                    .collect(Collectors.toList());

            // Adds a second level: calls on `this` found inside the bodies of the methods
            // collected above, this time requiring an enclosing method whose declaring type is not
            // anonymous. Deeper levels are not followed. The argument stream is fully collected
            // before addAll changes allInv.
            allInv.addAll(allInv.stream().flatMap(inv -> inv.getExecutable().getDeclaration().getBody()
                    .getElements(new TypeFilter<CtInvocation<?>>(CtInvocation.class)).stream()
                    .filter(call -> call.getTarget() instanceof CtThisAccess)
                    .filter(call -> call.getExecutable() != null)
                    .filter(call -> call.getExecutable().getDeclaration() != null)
                    .filter(call -> call.getExecutable().getDeclaration().getBody() != null)
                    .filter(call -> !call.getExecutable().getDeclaration().getBody().getStatements().isEmpty())
                    .filter(call -> call.getParent(new TypeFilter<>(CtLambda.class)) == null)
                    .filter(call -> call.getParent(new TypeFilter<>(CtMethod.class)) != null
                            && ((CtMethod<?>) call.getParent(new TypeFilter<>(CtMethod.class))).getDeclaringType() != null
                            && ((CtMethod<?>) call.getParent(new TypeFilter<>(CtMethod.class))).getDeclaringType().getReference() != null
                            && !((CtMethod<?>) call.getParent(new TypeFilter<>(CtMethod.class))).getDeclaringType().getReference().isAnonymous()
                    )).collect(Collectors.toList()));

            // Matching compares declarations by identity, so only methods declared by the
            // superclass itself are kept.
            Set<CtMethod<?>> parentMethods = superCtClass.getMethods().stream()
                    .filter(parentMethod -> allInv.stream().anyMatch(call -> call.getExecutable().getDeclaration() == parentMethod))
                    .collect(Collectors.toSet());
            if (parentMethods.isEmpty()) {
                continue;
            }
            // These subclass overrides are what the parent constructor actually dispatches to
            // while a subclass instance is being built.
            List<CtMethod<?>> childMethods = ctClass.getMethods().stream()
                    .filter(childMethod -> parentMethods.stream().anyMatch(childMethod::isOverriding))
                    .collect(Collectors.toList());
            if (childMethods.isEmpty()) {
                continue;
            }

            for (CtMethod<?> method : childMethods) {
                if (method.getBody() == null) {
                    continue;
                }
                // An override whose only statement returns a literal or a new object reads no
                // subclass state; for example, `return 0;` is skipped.
                if (method.getBody().getStatements().size() == 1) {
                    CtStatement statement = method.getBody().getStatement(0);
                    if (statement instanceof CtReturn) {
                        CtExpression<?> expression = ((CtReturn<?>) statement).getReturnedExpression();
                        if (expression instanceof CtLiteral || expression instanceof CtConstructorCall) {
                            continue;
                        }
                    }
                }
                // Reads and writes are gathered from the whole override body, including any nested
                // lambdas.
                Set<CtFieldRead<?>> fieldsReadOfMethod = new HashSet<>(method.getBody().getElements(new TypeFilter<>(CtFieldRead.class)));
                Set<CtFieldWrite<?>> fieldsWriteOfMethod = new HashSet<>(method.getBody().getElements(new TypeFilter<>(CtFieldWrite.class)));
                for (CtFieldRead<?> fieldRead : fieldsReadOfMethod) {
                    // A read counts only if its field is one of listFields and the override writes
                    // that same field nowhere in its body; the write test ignores where in the
                    // body the write appears.
                    if (listFields.stream().anyMatch(field -> field == fieldRead.getVariable().getDeclaration())
                            && fieldsWriteOfMethod.stream().noneMatch(write -> write.getVariable().getDeclaration() ==
                            fieldRead.getVariable().getDeclaration())) {
                        ruleField.add(method, method.getSimpleName(), superCtClass.getSimpleName(),
                                fieldRead.getVariable().getDeclaration().getSimpleName())
                                .addSourcePosition(ctr, getModule());
                        // Stops after the first qualifying field, so each override receives at
                        // most one warning per parent constructor.
                        break;
                    }
                }
            }
        }
    }
}
