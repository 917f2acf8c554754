package com.pelsatec.core;

/**
 * Stand-in for an entry of the analysis-core annotation database (a library method or type). The
 * database is empty, so the only annotation is the empty one: it classifies nothing, is not pure
 * and matches no call.
 */
public class Annotation {
  public AnnotationsQueryResult findMultiple(String name, int argumentsCount) {
    return new AnnotationsQueryResult();
  }

  public Annotation find(JavaContext context, AnnotationsQueryResult query) {
    return null;
  }

  public boolean is(FunctionClassification classification) {
    return false;
  }

  public boolean is(TypeClassification classification) {
    return false;
  }

  public boolean getPure() {
    return false;
  }

  public String getName() {
    return "";
  }

  /**
   * -1 is no index argument.
   */
  public int getIndexArgument() {
    return -1;
  }

  public FormatArgument getFormatArgument() {
    return new FormatArgument();
  }

  public CollectionArgument getCollectionArgument() {
    return new CollectionArgument();
  }

  public StateKeys getStateKeys() {
    return StateKeys.None;
  }

  /**
   * 0 marks an annotation of the database, not one inferred from an analysed method.
   */
  public long interproceduralInformation() {
    return 0;
  }
}
