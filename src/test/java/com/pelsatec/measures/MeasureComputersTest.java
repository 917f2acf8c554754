/*
 * Checks two measure computers on the test fixtures of the Sonar plugin API: a project total built
 * from its children plus its own project-level count, and a file that gets no computed value. The
 * helper gives each computer a definition context and wraps the definition it returns, with empty
 * settings, in a test context around one component.
 */
package com.pelsatec.measures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.sonar.api.ce.measure.Component;
import org.sonar.api.ce.measure.MeasureComputer;
import org.sonar.api.testfixtures.measure.TestComponent;
import org.sonar.api.testfixtures.measure.TestMeasureComputerContext;
import org.sonar.api.testfixtures.measure.TestMeasureComputerDefinitionContext;
import org.sonar.api.testfixtures.measure.TestSettings;

class MeasureComputersTest {

  private static TestMeasureComputerContext context(MeasureComputer computer, Component component) {
    return new TestMeasureComputerContext(component, new TestSettings(),
        computer.define(new TestMeasureComputerDefinitionContext()));
  }

  @Test
  void aComponentSumsItsChildrenAndItsOwnProjectCount() {
    ComputeAllWarnings computer = new ComputeAllWarnings();
    TestMeasureComputerContext project = context(computer, new TestComponent("project", Component.Type.PROJECT, null));
    // Two children report 3 and 4 warnings and the project's own count is 2, so the expected total
    // is 3 + 4 + 2 = 9.
    project.addChildrenMeasures(PvsMetrics.PVS_ALL_WARNINGS.key(), 3, 4);
    project.addInputMeasure(PvsMetrics.PVS_ALL_WARNINGS_FOR_PROJECT.key(), 2);

    computer.compute(project);

    assertEquals(9, project.getMeasure(PvsMetrics.PVS_ALL_WARNINGS.key()).getIntValue());
  }

  @Test
  void aFileKeepsTheValueTheSensorSaved() {
    ComputeOwaspWarnings computer = new ComputeOwaspWarnings();
    TestMeasureComputerContext file = context(computer,
        new TestComponent("A.java", Component.Type.FILE, new TestComponent.FileAttributesImpl("java", false)));

    computer.compute(file);

    // Null means compute wrote nothing for the file, leaving a value saved earlier for it
    // untouched.
    assertNull(file.getMeasure(PvsMetrics.PVS_OWASP_WARNINGS.key()));
  }
}
