package com.pelsatec.projects;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.SpoonModelBuilder;
import spoon.support.compiler.SnippetCompilationError;

/**
 * Spoon's incremental launcher, which keeps the model of a module in its cache folder and on the
 * next build parses again only the files changed since. With disableCache the cache is neither
 * read nor, by the caller, written.
 */
public class IncrementalLauncher extends spoon.IncrementalLauncher {

  /**
   * The file Spoon saves the model to; without it there is nothing to build on.
   */
  private static final String MODEL_FILE_NAME = "model";

  private static final Logger logger = LoggerFactory.getLogger(IncrementalLauncher.class);

  private final boolean buildingFromScratch;

  public IncrementalLauncher(@NotNull Set<File> sources,
                             @NotNull Set<String> classpath,
                             @NotNull File cacheDirectory,
                             boolean forceRebuild,
                             boolean disableCache) {
    super(sources, classpath, cacheDirectory, forceRebuild || disableCache);
    this.buildingFromScratch =
        forceRebuild || disableCache || !new File(cacheDirectory, MODEL_FILE_NAME).exists();
  }

  /**
   * False when the model starts from the cache, so that a failed build can be retried from scratch.
   */
  public boolean buildingFromScratch() {
    return buildingFromScratch;
  }

  /**
   * Spoon compiles the sources into the cache before it saves the model, and refuses to save when
   * they do not compile, as sources analysed without their whole classpath seldom do. The classes
   * that compile are kept all the same, and the model is saved.
   */
  @Override
  public void saveCache() {
    if (getEnvironment().shouldCompile()) {
      try {
        getModelBuilder().compile(SpoonModelBuilder.InputType.FILES);
      } catch (SnippetCompilationError e) {
        logger.info("Sources do not compile, the model is cached without some classes: {}", e.getMessage());
      }
      getEnvironment().setShouldCompile(false);
    }
    super.saveCache();
  }
}
