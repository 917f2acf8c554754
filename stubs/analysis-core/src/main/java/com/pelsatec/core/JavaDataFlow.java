package com.pelsatec.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Java data-flow engine of the analysis-core library. The engine knows no facts:
 * every value it gives is Value.EMPTY, conditions, reads and jumps change nothing, no code is
 * unreachable and no method summary is made. What it does keep is plain: the variables it is
 * asked for are native records (names, states, flags and members) that live until clear(), and
 * it is in the global namespace while no method scope is open.
 */
public class JavaDataFlow {
  private final List<Long> variables = new ArrayList<>();
  private final Pool pool = new Pool(0);
  int openFunctions;

  public JavaDataFlow(AnnotationsDatabase annotations) {
  }

  public Pool getPool() {
    return pool;
  }

  public Variable getVariable(String name) {
    long cPtr = newVariable(name);
    variables.add(cPtr);
    return new Variable(cPtr);
  }

  public Variable getVariableField(Variable variable, String name) {
    Variable field = variable.findMember(name);
    if (field == null) {
      field = getVariable(name);
      field.setParent(variable);
      variable.setMember(pool, name, field);
    }
    return field;
  }

  public void setValue(Variable variable, VariableState state) {
    variable.setState(state);
  }

  public void deleteValue(Variable variable, boolean onlyState) {
    variable.setState(null);
  }

  public VariableState visitNullable() {
    return new VariableState(0);
  }

  public VariableState visitNotNull() {
    return new VariableState(0);
  }

  public void visitRead(Variable variable) {
  }

  public void visitRead(Value value) {
  }

  public void visitParameter(Variable variable, long expressionIndex) {
  }

  public boolean isInGlobalNamespace() {
    return openFunctions == 0;
  }

  public boolean isInCondition() {
    return false;
  }

  public boolean isUnreachable() {
    return false;
  }

  public boolean isInFirstIteration() {
    return false;
  }

  public void visitReachable() {
  }

  public void visitUnreachable() {
  }

  public void visitImpure() {
  }

  /**
   * Called back by the engine, which never does so here.
   */
  public long getParentStatement(long index) {
    return 0;
  }

  /**
   * Called back by the engine, which never does so here.
   */
  public boolean isRestrict(long statement1, long statement2) {
    return true;
  }

  public AnnotationHolder createAnnotationFromInterproceduralInformation(long information) {
    return new AnnotationHolder();
  }

  public ConditionTargets getConditionTargets(Value value, String typeName, boolean unbox) {
    return new ConditionTargets();
  }

  public ConditionTargets getConditionTargets(Annotation annotation, JavaContext context) {
    return new ConditionTargets();
  }

  public Value visitVariableReference(String typeName, Variable variable) {
    return Value.EMPTY;
  }

  public Value visitArrayLengthReference(String typeName, Value array, String name) {
    return Value.EMPTY;
  }

  public Value visitVariableFieldReference(String typeName, Value target, String name) {
    return Value.EMPTY;
  }

  public Value cast(Value value, String fromType, String toType) {
    return Value.EMPTY;
  }

  public void visitCondition(Value condition) {
  }

  public void visitUnaryCondition(ConditionTargets targets, UnaryOperator operator) {
  }

  public void visitBooleanCondition(ConditionTargets targets) {
  }

  public void visitInstanceOfCondition(ConditionTargets targets) {
  }

  public void visitBinaryCondition(ConditionTargets left, Value leftValue, String leftType, boolean leftPrimitive,
                                   ConditionTargets right, Value rightValue, String rightType, boolean rightPrimitive,
                                   BinaryOperator operator) {
  }

  public void visitDereference(Value value, long interproceduralIndex) {
  }

  public void visitBreak() {
  }

  public void visitContinue() {
  }

  public void visitContinue(ValuesContainer container) {
  }

  public void visitGoto(String label) {
  }

  public void visitLabel(String label) {
  }

  public Value visitFunctionCall(JavaContext context, Annotation annotation) {
    return Value.EMPTY;
  }

  public Value generateIntPreciseValue() {
    return Value.EMPTY;
  }

  public boolean returnsSameValue() {
    return false;
  }

  /**
   * Expression indices of dead stores; null when none are known.
   */
  public long[] getDeadStores() {
    return null;
  }

  /**
   * Bytes of native memory held by the variables.
   */
  public long capacity() {
    return variables.stream().mapToLong(JavaDataFlow::variableSize).sum();
  }

  public void clear() {
    variables.forEach(JavaDataFlow::deleteVariable);
    variables.clear();
  }

  private static native long newVariable(String name);

  private static native void deleteVariable(long cPtr);

  private static native long variableSize(long cPtr);
}
