/*
 * Wraps a Warning so rule code can build it fluently: each mutator forwards to the wrapped warning
 * and returns the same adapter for chaining. The shared INVALID_WARNING instance wraps a fresh
 * empty Warning, and every mutator checks for it by identity and skips it, so calls chained onto
 * it change nothing. Source positions are taken from model elements and turned into file, line and
 * column ranges, plus the text of the surrounding lines for navigation.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.NavigationInfo;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import java.io.File;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;

public class WarningAdapter  {

	private final Warning warning;
	
	/**
	 * Sentinel compared by identity in each mutator, so its wrapped Warning is never changed
	 * through this class.
	 */
	public final static WarningAdapter INVALID_WARNING = new WarningAdapter();

	private WarningAdapter() {
		this.warning = new Warning();
	}

	public WarningAdapter(@NotNull Warning warning) {
		this.warning = warning;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!(other instanceof WarningAdapter))
			return false;
		WarningAdapter warningAdapter = (WarningAdapter) other;
		// Equality and the hash below depend only on the wrapped warning, so two adapters around
		// equal warnings are equal and hash alike.
		return warning.equals(warningAdapter.warning);
	}

	@Override
	public int hashCode() {
		return 13 * warning.hashCode();
	}
	
	public Optional<Integer> getCode() {
		return warning.getCode();
	}
	   
	/**
	 * Appends message with suffix.
	 * @param suffix text appended to the message
	 * @return this adapted warning
	 */
	public WarningAdapter addSuffix(@NotNull String suffix) {
		if (this != INVALID_WARNING)
			this.warning.addSuffix(suffix);
		return this;
	}
	
	public WarningAdapter addSourcePosition(@Nullable CtElement from, @Nullable CtElement to,
											@NotNull com.pelsatec.projects.Module module) {
		if (this != INVALID_WARNING) {
			if (from != null && to != null) {
				SourcePosition fromPosition = from.getPosition();
				SourcePosition toPosition = to.getPosition();
				// Nothing is added unless both elements are non-null, both positions are valid and
				// both lie in the same file; otherwise the call returns without effect.
				if (fromPosition.isValidPosition() && toPosition.isValidPosition()) {
					if (fromPosition.getFile().equals(toPosition.getFile())) {
						final File fromPositionFile = fromPosition.getFile();
						final int fromPositionLine = fromPosition.getLine();
						WarningPosition position = new WarningPosition(
										fromPositionFile.getAbsolutePath(),
										fromPositionLine,
										toPosition.getEndLine(),
										fromPosition.getColumn(),
										toPosition.getEndColumn(),
										new NavigationInfo(
												module.getLine(fromPositionFile, fromPositionLine - 1).orElse(""),
												module.getLine(fromPositionFile, fromPositionLine).orElse(""),
												module.getLine(fromPositionFile, fromPositionLine + 1).orElse("")
								));
						
						this.warning.addSourcePosition(position);
					}
				}
			}
		}
		 
		return this;
	}
	
	public WarningAdapter addSourcePosition(@Nullable CtElement element,
											@NotNull com.pelsatec.projects.Module module) {
		if (this != INVALID_WARNING) {
			this.warning.addSourcePosition(RulesUtils.getPosition(element, module));
		}
		return this;
	}

	public WarningAdapter addSourcePositions(@NotNull Iterable<? extends CtElement> positions,
											 @NotNull com.pelsatec.projects.Module module) {
		if (this != INVALID_WARNING) {
			this.warning.addSourcePositions(RulesUtils.getPositions(positions, module));
		}
		return this;
	}

	public WarningAdapter setLevel(WarningLevel l) {
		if(this != INVALID_WARNING)
			this.warning.setLevel(l);
		return this;
	}
	
	public WarningAdapter setCwe(int value) {
		if(this != INVALID_WARNING)
			this.warning.setCwe(value);
		return this;
	}

	public WarningAdapter setSastId(String value) {
		if(this != INVALID_WARNING)
			this.warning.setSastId(value);
		return this;
	}
	
	/**
	 * Package-private access to the wrapped warning, which for the sentinel is the empty Warning
	 * made by the private constructor.
	 */
	@Nullable 
	Warning getWarning() {
		return this.warning;
	}

}
