/*
 * Wires the analyzer's dependency graph for Guice: configure installs the annotation, user
 * annotation and data-flow modules and binds the runner, progress reporter, config and shared
 * collections, while the provider methods build objects that need constructor arguments. The
 * AnalyzerConfig passed in is bound as an instance, so the timeout provider and every other
 * consumer see that same object. Rules are found by scanning the rule package on the classpath.
 */
package com.pelsatec;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.declaration.JavaAnnotationModule;
import com.pelsatec.dataflow.DataFlowModule;
import com.pelsatec.dataflow.annotation.DataFlowAnnotationSetter;
import com.pelsatec.dataflow.annotation.OneTimeAnnotationSetter;
import com.pelsatec.dataflow.java.AnnotationSetter;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.rules.PelsaTecRule;
import com.pelsatec.runner.AnalyzerProgress;
import com.pelsatec.runner.AnalyzerRunner;
import com.pelsatec.runner.AnalyzerThreadFactory;
import com.pelsatec.runner.PelsaTecAnalyzer;
import com.pelsatec.runner.StdOutProgress;
import com.pelsatec.timeout.DefaultTimeoutCheckerFactory;
import com.pelsatec.timeout.TimeoutCheckerFactory;
import com.pelsatec.warnings.Warning;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.reflections.Reflections;

import spoon.reflect.reference.CtTypeReference;

public class AnalyzerModule extends AbstractModule {

  private final AnalyzerConfig config;

  public AnalyzerModule(AnalyzerConfig config) {
    this.config = config;
  }

  @Override
  public void configure() {

    install(new JavaAnnotationModule());

    install(new UserAnnotationProcessingModule());

    install(new DataFlowModule(config, Version.isDevelopment()));

    bind(AnalyzerRunner.class)
        .in(Singleton.class);
    bind(AnalyzerProgress.class)
        .toInstance(new StdOutProgress());
    bind(AnalyzerConfig.class)
        .toInstance(config);
    bind(PelsaTecAnalyzer.class);
    // Both collections below are single instances created here, so every class that injects the
    // named map or set from one injector shares and mutates the same object; the cache is a
    // ConcurrentHashMap while the warnings set is a plain HashSet.
    bind(new TypeLiteral<Map<String, CtTypeReference<?>>>(){})
        .annotatedWith(Names.named("annotationCache"))
        .toInstance(new ConcurrentHashMap<>());

    bind(new TypeLiteral<Set<Warning>>(){})
        .annotatedWith(Names.named("warnings"))
        .toInstance(new HashSet<>());
    bind(AnalyzerThreadFactory.class)
        .in(Singleton.class);
  }

  @Provides
  @Singleton
  AnnotationSetter annotationSetter(DataFlow dataFlow,
                                    AnnotationService annotationService) {
    // The data-flow setter is wrapped, so callers of AnnotationSetter go through the
    // OneTimeAnnotationSetter first; Singleton gives one wrapper per injector.
    return new OneTimeAnnotationSetter(
        new DataFlowAnnotationSetter(dataFlow, annotationService));
  }

  @Provides
  @Singleton
  TimeoutCheckerFactory timeoutChecker(AnalyzerConfig config) {
    // config.timeout is taken as minutes, so a value of 10 builds the factory with a ten-minute
    // Duration.
    return new DefaultTimeoutCheckerFactory(Duration.ofMinutes(config.timeout));
  }

  /**
   * Unscoped, so Guice calls this each time the named list is injected, rescanning the package and
   * creating fresh rule objects.
   */
  @Provides
  @Named("rules")
  private List<PelsaTecRule> provideRules() {
    List<PelsaTecRule> rules = new ArrayList<>();
    final String packageName = PelsaTecRule.class.getPackage().getName();
    final Reflections reflections = new Reflections(packageName);
    final Set<Class<? extends PelsaTecRule>> ruleClasses =
        reflections.getSubTypesOf(PelsaTecRule.class);

    for (Class<? extends PelsaTecRule> rule : ruleClasses) {
      // Create an instance only if not abstract
      if (!Modifier.isAbstract(rule.getModifiers())) {
        try {
          rules.add(rule.getDeclaredConstructor().newInstance());
        } catch (InstantiationException | IllegalAccessException
            | InvocationTargetException | NoSuchMethodException e) {
          // A single rule that can't be created aborts the whole list.
          throw new PelsaTecException("Failed to instantiate the rules", e);
        }
      }
    }

    return rules;
  }
}
