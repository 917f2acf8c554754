/*
 * Builds a Spoon model from one in-memory class, removes the source position from a method body,
 * and checks that PrettyPrinter prints that position-less body on a single line.
 */
package com.pelsatec.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import spoon.Launcher;
import spoon.reflect.code.CtBlock;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.visitor.filter.TypeFilter;
import spoon.support.compiler.VirtualFile;

class PrettyPrinterTest {

  @Test
  void anElementWithoutSourcePositionIsPrintedOnOneLine() {
    Launcher launcher = new Launcher();
    launcher.addInputResource(new VirtualFile("class A { void m() { int a = 1; a++; } }"));
    CtBlock<?> body = launcher.buildModel().getElements(new TypeFilter<>(CtMethod.class)).get(0).getBody();
    // Once NOPOSITION is set, the body has no source position left for the printer to use.
    body.setPosition(SourcePosition.NOPOSITION);

    String printed = new PrettyPrinter(launcher.getEnvironment(), null).print(body);

    // The printed text is passed as the failure message, so a failing run shows the actual output.
    assertEquals(1, printed.lines().count(), printed);
  }
}
