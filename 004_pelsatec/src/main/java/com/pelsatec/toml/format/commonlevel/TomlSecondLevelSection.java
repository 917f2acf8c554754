package com.pelsatec.toml.format.commonlevel;

/**
 * The TOML second-level representation.
 * Requires for instantiation from toml
 * according to third-level JTOML feature.
 */
public interface TomlSecondLevelSection {
}
