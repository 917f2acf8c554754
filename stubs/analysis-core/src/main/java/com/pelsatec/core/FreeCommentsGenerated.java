package com.pelsatec.core;

/**
 * Stand-in for the generated list of the header and footer comments that files analysed under the
 * free licence carry (pairs: header at even, footer at odd indices). Their text is generated
 * elsewhere and is not part of this project, so the list is empty and no file passes the check.
 */
public class FreeCommentsGenerated {
  public static final String[] comments = {};
}
