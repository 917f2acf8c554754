package com.pelsatec.projects;

/**
 * Whether an element belongs to the production or to the test sources of its module.
 */
public enum SourceCategory {
  MAIN,
  TEST
}
