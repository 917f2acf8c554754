package com.pelsatec;

/**
 * Java feature releases the analyzer tells apart.
 */
public enum JavaVersion {
    JAVA_11(11),
    JAVA_14(14),
    JAVA_17(17);

    private final int feature;

    JavaVersion(int feature) {
        this.feature = feature;
    }

    public int getFeature() {
        return feature;
    }
}
