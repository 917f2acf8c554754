package com.pelsatec.core;

/**
 * Stand-in for the options of the analysis-core report renderer: the output folder and the code
 * mappings (such as "CWE") shown beside each warning.
 */
public class OutputOptions {
  String output;
  String[] codeMappings = {};

  public void setOutput(String output) {
    this.output = output;
  }

  public void setCodeMappings(String[] codeMappings) {
    this.codeMappings = codeMappings;
  }
}
