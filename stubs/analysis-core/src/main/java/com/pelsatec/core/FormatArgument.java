package com.pelsatec.core;

/**
 * Stand-in for the format-string argument of an analysis-core annotation; none (-1).
 */
public class FormatArgument {
  public int getIndex() {
    return -1;
  }

  public FormatterStyle getStyle() {
    return FormatterStyle.None;
  }
}
