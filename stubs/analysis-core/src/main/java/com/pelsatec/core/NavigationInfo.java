package com.pelsatec.core;

/**
 * Stand-in for the analysis-core navigation of a warning position: the previous, current and
 * next lines and the columns.
 */
public class NavigationInfo {
  private int previousLine;
  private int currentLine;
  private int nextLine;
  private String previousLineString;
  private String currentLineString;
  private String nextLineString;
  private int columns;

  public void setPreviousLine(int previousLine) {
    this.previousLine = previousLine;
  }

  public void setCurrentLine(int currentLine) {
    this.currentLine = currentLine;
  }

  public void setNextLine(int nextLine) {
    this.nextLine = nextLine;
  }

  public void setPreviousLineString(String previousLineString) {
    this.previousLineString = previousLineString;
  }

  public void setCurrentLineString(String currentLineString) {
    this.currentLineString = currentLineString;
  }

  public void setNextLineString(String nextLineString) {
    this.nextLineString = nextLineString;
  }

  public void setColumns(int columns) {
    this.columns = columns;
  }
}
