/*
 * Holds the outcome of a validation as a message plus the colour to show it in; Success, Error and
 * Warning differ only in those two values.
 */
package com.pelsatec.intellij.ui.util;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public abstract class ValidationResult {
  @NotNull
  public static final Predicate<ValidationResult> VALUE_INVALID = it -> it instanceof Error;
  @NotNull
  public final String message;
  @NotNull
  public final Color messageColor;

  protected ValidationResult(@NotNull final String message, @NotNull final Color messageColor) {
    this.message = message;
    this.messageColor = messageColor;
  }

  static final class Success extends ValidationResult {
    Success() {
      // Success always carries an empty message.
      super("", JBColor.GREEN);
    }
  }

  static final class Error extends ValidationResult {
    Error(@NotNull final String message) {
      super(message, JBUI.CurrentTheme.Focus.errorColor(true).brighter());
    }
  }

  static final class Warning extends ValidationResult {
    Warning(@NotNull final String message) {
      super(message, JBUI.CurrentTheme.Focus.warningColor(true));
    }
  }
}
