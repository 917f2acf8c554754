package com.pelsatec;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Per-user settings kept in the global config file. Each field has the name and JSON key of the
 * AnalyzerConfig field it stands for.
 */
public class GlobalConfig {

  @SerializedName("java")
  public String javaPath;

  @SerializedName("jvm-arguments")
  public List<String> jvmArguments;
}
