/*
 * Fixes the IDE type exposed to implementers as WEBSTORM.
 */
package com.pelsatec.intellij;

import com.pelsatec.intellij.toml.IdeType;

import org.jetbrains.annotations.NotNull;

public interface IdeTypeProvider {
    @NotNull
    IdeType IDE_TYPE = IdeType.WEBSTORM;
}
