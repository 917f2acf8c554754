package com.pelsatec.core;

/**
 * Stand-in for the analysis-core position of a report warning: a file and a range in it, with
 * the navigation lines around it.
 */
public class WarningPosition {
  private String file;
  private int line;
  private int column;
  private int endLine;
  private int endColumn;
  private NavigationInfo navigation;

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }

  public int getLine() {
    return line;
  }

  public void setLine(int line) {
    this.line = line;
  }

  public int getColumn() {
    return column;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  public int getEndLine() {
    return endLine;
  }

  public void setEndLine(int endLine) {
    this.endLine = endLine;
  }

  public int getEndColumn() {
    return endColumn;
  }

  public void setEndColumn(int endColumn) {
    this.endColumn = endColumn;
  }

  public void setNavigation(NavigationInfo navigation) {
    this.navigation = navigation;
  }
}
