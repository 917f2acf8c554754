/*
 * Finds every concrete subtype of PelsaTecRule in that class's package with a Reflections scan and
 * creates each one through its no-argument constructor while it is being constructed. initRules
 * binds each created rule to the analyzer and annotation service passed in.
 */
package com.pelsatec.runner;

import com.pelsatec.PelsaTecException;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.rules.PelsaTecRule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.reflections.Reflections;
import org.reflections.scanners.Scanner;

public class RuleInitializer {
    private final PelsaTecAnalyzer analyzer;
    private final AnnotationService annotationService;
    private final List<PelsaTecRule> rules = new ArrayList<>();

    public RuleInitializer(@NotNull PelsaTecAnalyzer analyzer, @NotNull AnnotationService annotationService) {
        String packageName = PelsaTecRule.class.getPackage().getName();
        // This scans the package that holds PelsaTecRule for every subtype of it.
        Reflections reflections = new Reflections(packageName, new Scanner[0]);
        Set<Class<? extends PelsaTecRule>> ruleClasses = reflections.getSubTypesOf(PelsaTecRule.class);
        for (Class<? extends PelsaTecRule> rule : ruleClasses) {
            // Abstract subtypes cannot be instantiated, so they are skipped instead of failing.
            if (Modifier.isAbstract(rule.getModifiers())) {
                continue;
            }
            try {
                // If any rule lacks an accessible no-argument constructor, or its constructor
                // throws, the whole constructor fails with PelsaTecException and no partial list
                // is kept.
                rules.add(rule.getDeclaredConstructor().newInstance());
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                     NoSuchMethodException e) {
                throw new PelsaTecException("Failed to instantiate the rules", e);
            }
        }
        this.analyzer = analyzer;
        this.annotationService = annotationService;
    }

    /**
     * The constructor never calls init, so rules stay uninitialised until this runs.
     */
    public void initRules() {
        rules.forEach(rule -> rule.init(analyzer, annotationService));
    }

    public List<PelsaTecRule> getRules() {
        return rules;
    }
}
