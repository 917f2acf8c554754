package com.pelsatec.rules.annotation;

import com.pelsatec.rules.PelsaTecRule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the current rule duplicates other rule.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DuplicateRule {

	/** The class of primary rule that duplicates the rule the annotation is applied to. */
	Class<? extends PelsaTecRule> primary();

	/** Priority level of the rule the annotation is applied to. */
	Priority priority() default Priority.HIGH;

	/**
	 * Priority of the annotated duplicate rule. HIGH applies when the annotation does not set one.
	 */
	enum Priority {
		HIGH,
		LOW
	}
}
