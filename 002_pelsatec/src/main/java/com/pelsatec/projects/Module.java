/*
 * Represents one module of a project: it gathers the module's Java sources and classpath, decides
 * which sources to analyse, and builds a Spoon model of them on demand. The constructor compares
 * the sources with the analysis-info saved in the module's models directory, then overwrites that
 * info with the current time and file set. In incremental mode only added or changed files are
 * kept. Excluded and generated files are dropped, and a file already claimed by another module
 * through the project's shared set is skipped. getModel and getLauncher call build the first time;
 * build also moves every comment out of the model into a per-file map that the getComments methods
 * read. getLine and getLines read only lines that getLinesInFile has already cached.
 */
package com.pelsatec.projects;

import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.JdkRuntimeUtils;
import com.pelsatec.PelsaTecException;
import com.pelsatec.Utils;
import com.pelsatec.dataflow.DataFlowLauncher;
import com.pelsatec.dataflow.graph.GraphModel;
import com.pelsatec.rules.RulesUtils;
import com.pelsatec.util.exclude.ExcludeResolver;
import com.pelsatec.util.path.PathResolver;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.CtModel;
import spoon.reflect.code.CtComment;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtType;
import spoon.reflect.visitor.filter.TypeFilter;

public class Module {

  @NotNull
  private final Project project;

  @NotNull
  private final String name;

  /**
   * Every Java file found under the given source paths; the model is built from all of them, not
   * only from sourcesForAnalysis.
   */
  @NotNull
  private final Set<File> sourceFiles;

  @NotNull
  private final Set<String> classpathAbsoluteFilesPaths;

  @NotNull
  private final Set<File> sourcesForAnalysis = new HashSet<>();

  private IncrementalLauncher launcher;

  private final SourceCategoryResolver sourceCategoryResolver;

  private CtModel model;

  private GraphModel graphModel;

  private URLClassLoader inputClassLoader;

  /**
   * Filled only by build, so comment lookups return nothing before the model exists or after
   * clear.
   */
  private final Map<File, List<CtComment>> commentsMap = new HashMap<>();

  /**
   * Per-file line cache. It is filled as a side effect of the exclusion check in the constructor
   * and is read without loading by getLine and getLines.
   */
  private final Map<File, List<String>> fileLines = new HashMap<>();

  @NotNull
  private final File modulePelsaTecDirectory;

  private boolean forceRebuild;

  private boolean disableCache;

  private boolean ignoreErrors = true;

  private static final Logger logger = LoggerFactory.getLogger(Module.class);

  public Module(@NotNull Project project,
                @NotNull String name,
                @Nullable Set<String> sourceFiles,
                @Nullable Set<String> testSourceFiles,
                @Nullable Set<String> classpath,
                @Nullable Set<String> generatedSources) {
    AnalyzerConfig config = project.getConfig();
    this.project = project;
    this.name = name;
    this.sourceFiles = Utils.collectAllJavaFiles(sourceFiles);

    // Without an explicit test-source list, test code is told apart by looking at the types
    // themselves; otherwise an absolute-path lookup is used.
    if (testSourceFiles == null) {
      this.sourceCategoryResolver = new SourceCategoryResolver.Heuristic();
    } else {
      Set<String> testSourcesAbsolutePaths =
          Utils.collectAllJavaFiles(testSourceFiles)
              .stream()
              .map(File::getAbsolutePath)
              .collect(Collectors.toSet());
      this.sourceCategoryResolver = new SourceCategoryResolver.Main(testSourcesAbsolutePaths);
    }

    this.classpathAbsoluteFilesPaths = classpath == null
        ? Collections.emptySet()
        : Utils.collectAllClasspathFiles(classpath).stream().map(File::getAbsolutePath).collect(Collectors.toSet());

    this.forceRebuild = config.forceRebuild;
    this.disableCache = config.disableCache;
    this.modulePelsaTecDirectory =
        new File(Utils.absolutePath(config.projectPath, ".PVS-Studio/models", this.name));

    if (!modulePelsaTecDirectory.exists() && !modulePelsaTecDirectory.mkdirs()) {
      throw new PelsaTecException("unable to create .PVS-Studio/models directory at " + modulePelsaTecDirectory);
    }

    File analysisInfoFile = new File(modulePelsaTecDirectory, "analysis-info");

    // Stays null if the saved info cannot be deserialised, so the incremental skip below does not
    // apply and every file is considered.
    AnalysisInfo oldAnalysisInfo = null;
    Set<File> modifiedSources = new HashSet<>();
    if (analysisInfoFile.exists()) {
      try {
        oldAnalysisInfo = (AnalysisInfo) RulesUtils.loadObject(analysisInfoFile);
        // A file missing from the previous run counts as modified. Any file from either run counts
        // as modified if it changed at or after the last analysis time: with a saved time of 1000,
        // a file stamped 1000 is re-analysed and one stamped 999 is not.
        Set<File> addedSources = Sets.difference(this.sourceFiles, oldAnalysisInfo.inputSources);
        Set<File> sameSources = Sets.union(oldAnalysisInfo.inputSources, this.sourceFiles);
        modifiedSources.addAll(addedSources);
        for (File f : sameSources) {
          if (f.lastModified() >= oldAnalysisInfo.lastAnalysisTime) {
            modifiedSources.add(f);
          }
        }
      } catch (InvalidClassException | ClassNotFoundException e) {
        logger.warn("Different analyzer versions: ", e);
      }
    }

    Collection<String> generatedFiles =
        generatedSources == null || config.includeGenerated
            ? Collections.emptySet()
            : Utils.collectAllJavaFiles(generatedSources)
                .stream()
                .map(File::getPath)
                .collect(Collectors.toSet());

    for (File file : this.sourceFiles) {
      if (config.incremental && oldAnalysisInfo != null && !modifiedSources.contains(file)) {
        continue;
      }
      boolean excluded = isExcluded(file) || generatedFiles.contains(file.getAbsolutePath());
      // Set.add returns false when an earlier module already took the file, so a file shared by
      // several modules is analysed only by the first one built.
      if (!excluded && this.project.getUniqueFiles().add(file))
        sourcesForAnalysis.add(file);
    }

    // Written after every construction, so the next run compares against this run's start time and
    // full source set, including files that were skipped or excluded.
    AnalysisInfo analysisInfo = new AnalysisInfo();
    analysisInfo.lastAnalysisTime = System.currentTimeMillis();
    analysisInfo.inputSources = this.sourceFiles;
    RulesUtils.saveObject(analysisInfo, analysisInfoFile);
  }

  public void setDisableCache(boolean value) {
    this.disableCache = value;
  }

  public void setIgnoreErrors(boolean value) {
    this.ignoreErrors = value;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public Project getProject() {
    return project;
  }

  @NotNull
  public Set<File> getSourceFilesForAnalysis() {
    return Collections.unmodifiableSet(sourcesForAnalysis);
  }

  @NotNull
  public SourceCategory resolveSourceCategory(@NotNull CtElement e) {
    return this.sourceCategoryResolver.resolve(e);
  }

  @NotNull
  public List<String> getLinesInFile(@NotNull File file) {
    List<String> res = fileLines.get(file);
    // A failed read is not cached, so the next call tries the file again.
    if (res != null) return res;
    try {
      res = Files.readLines(file, StandardCharsets.UTF_8);
      fileLines.put(file, res);
      return res;
    } catch (IOException e) {
      logger.error(e.toString(), e);
      return Collections.emptyList();
    }
  }

  private boolean isExcluded(@NotNull File file) {
    AnalyzerConfig config = getProject().getConfig();
    PathResolver pathResolver = PathResolver.forConfig(config);
    ExcludeResolver excludeResolver = new ExcludeResolver(config);
    String path = pathResolver.resolveAbsolutePath(file.toString());
    if (excludeResolver.isExcludedByAutoGeneratedComment(getLinesInFile(file))) {
      fileLines.remove(file);
      return true;
    }
    return excludeResolver.isExcludedByAnalyzeOnly(path) || excludeResolver.isExcludedByExclude(path, true);
  }

  public boolean isExcluded(@NotNull CtType<?> ctTopType) {
    // True for any top-level type whose file was not selected in the constructor, including files
    // left out as unchanged or claimed by another module.
    return !getSourceFilesForAnalysis().contains(ctTopType.getPosition().getFile());
  }

  @NotNull
  public List<CtComment> getComments(@NotNull File file) {
    return Collections.unmodifiableList(commentsMap.getOrDefault(file, Collections.emptyList()));
  }

  @NotNull
  public List<CtComment> getComments(@NotNull File file, int fromLine, int toLine) {
    List<CtComment> commentsInRange = new ArrayList<>();
    List<CtComment> allComments = commentsMap.get(file);
    if (allComments != null) {
      for (CtComment comment : allComments) {
        SourcePosition pos = comment.getPosition();
        if ((pos.getLine() >= fromLine && pos.getLine() <= toLine)
                || (pos.getEndLine() >= fromLine && pos.getEndLine() <= toLine)) {
          commentsInRange.add(comment);
        }
      }
    }
    return commentsInRange;
  }

  @NotNull
  public IncrementalLauncher getLauncher() {
    // Getting the launcher builds the whole model if no build has happened yet.
    if (launcher == null) {
      build();
    }
    return launcher;
  }

  @NotNull
  public CtModel getModel() {
    if (model == null) {
      build();
    }
    return model;
  }

  private IncrementalLauncher configureNewLauncherForBuild() {
    IncrementalLauncher launcher = new IncrementalLauncher(sourceFiles, classpathAbsoluteFilesPaths, this.modulePelsaTecDirectory, forceRebuild, disableCache);

    // When errors are ignored, Spoon runs in no-classpath mode, so unresolved types do not stop
    // the build.
    launcher.getEnvironment().setNoClasspath(this.ignoreErrors);
    launcher.getEnvironment().setCommentEnabled(true);
    launcher.getEnvironment().setLevel(getProject().getConfig().logging);
    int complianceLevel = JdkRuntimeUtils.getNewComplianceLevel();
    logger.info("Module name: {} Compliance level: {}", getName(), complianceLevel);
    launcher.getEnvironment().setComplianceLevel(complianceLevel);

    // Each file's charset is guessed from its bytes; when detection gives no answer, UTF-8 is
    // used.
    launcher.getEnvironment().setEncodingProvider(
            (spoonFile, fileBytes) -> {
              UniversalDetector detector = new UniversalDetector(null);
              detector.handleData(fileBytes, 0, fileBytes.length);
              detector.dataEnd();
              String encoding = detector.getDetectedCharset();
              detector.reset();
              return Charset.forName(encoding != null ? encoding : "UTF-8");
            }
    );
    try {
      ArrayList<URL> urls = new ArrayList<>();
      for (String path : classpathAbsoluteFilesPaths) {
        URL url = Path.of(path).toUri().toURL();
        urls.add(url);
      }
      // A rebuild replaces the loader, so the previous one is closed first to release its jar
      // handles.
      if (this.inputClassLoader != null) {
        try {
          this.inputClassLoader.close();
        } catch (IOException e) {
          logger.warn("An error occurred when closing a URLClassLoader:", e);
        }
      }
      // The parent is the system loader's parent, so the analyzer's own application classes are
      // not visible when classes from the input classpath are resolved.
      this.inputClassLoader =
              new URLClassLoader(urls.toArray(new URL[0]),
                      ClassLoader.getSystemClassLoader().getParent());
      launcher.getEnvironment().setInputClassLoader(this.inputClassLoader);
    } catch (MalformedURLException e) {
      logger.warn("An error occurred when creating a URLClassLoader:", e);
    }
    return launcher;
  }

  /*
  Builds the model; if building from the cache fails, retries once with a forced rebuild.
   */
  public void build() {
    boolean isFirstException = true;

    while (true) {
      // A new launcher is made on each attempt so that the retry uses forceRebuild set to true;
      // the flag stays true for later builds of this module.
      launcher = configureNewLauncherForBuild();

      try {
        model = launcher.buildModel();
      } catch (Throwable ex) {
        // A failure while already building from scratch, or a second failure, is logged and
        // rethrown unchanged.
        if (isFirstException && !launcher.buildingFromScratch()) {
          isFirstException = false;
          forceRebuild = true;
          continue;
        }
        logger.error("Model build failed: {}", ex.getMessage(), ex);
        throw ex;
      }

      // The cache is written only when the launcher reports changes and caching is enabled, and
      // before the comments are stripped from the model below.
      if (launcher.changesPresent() && !disableCache) {
        launcher.saveCache();
      }
      removeAndLoadAllComments();

      logger.info("Model build success.");

      return;
    }
  }

  /**
   * Leaves the launcher and the graph model in place, so getModel rebuilds afterwards but
   * getLauncher does not.
   */
  public void clear() {
    model = null;
    commentsMap.clear();
    fileLines.clear();
  }

  @NotNull
  public Optional<String> getLine(@Nullable File file, int line) {
    List<String> allLines = fileLines.get(file);
    // Line numbers are 1-based. A null file, an uncached file or an out-of-range line gives an
    // empty result.
    if (allLines != null && line > 0 && line <= allLines.size()) {
      return Optional.of(allLines.get(line - 1));
    }
    return Optional.empty();
  }

  @NotNull
  public List<String> getLines(@NotNull File file, int fromLine, int toLine) {
    List<String> allLines = fileLines.get (file);
    if (allLines != null && fromLine > 0 && fromLine <= allLines.size() && toLine > 0 && fromLine <= toLine) {
      return allLines.subList(fromLine - 1, Math.min(toLine, allLines.size()));
    }
    return Collections.emptyList();
  }

  private void removeAndLoadAllComments() {
    // Spoon stores comments in tree with type element, so we have
    // to use type filter.
    final TypeFilter<CtComment> commentFilter = new TypeFilter<>(CtComment.class);
    List<CtComment> comments = model.getElements(commentFilter);

    for (CtComment comment : comments) {
      File file = comment.getPosition().getFile();
      // Comments are grouped by their file and then detached, so later passes over the model no
      // longer meet them.
      commentsMap.computeIfAbsent(file, f -> new ArrayList<>()).add(comment);
      comment.delete();
    }

    //Collect comments still left in the compilation units
    List<CtType<?>> classes =
        model.getAllTypes()
            .stream()
            .filter(CtType::isTopLevel)
            .collect(Collectors.toList());

    for (CtType<?> clazz : classes) {
      // Types without a valid position have no compilation unit to search.
      if (clazz.getPosition().isValidPosition()) {
        comments = clazz.getPosition().getCompilationUnit().getElements(commentFilter);
        for (CtComment comment : comments) {
          File file = comment.getPosition().getFile();
          // Comments found only at the compilation-unit level are marked as file comments before
          // they are stored.
          comment.setCommentType(CtComment.CommentType.FILE);
          commentsMap.computeIfAbsent(file, f -> new ArrayList<>()).add(comment);
          comment.delete();
        }
      }
    }
  }

  public void buildGraphModel() {
    // Reads the field directly, so the model must already be built through build or getModel.
    graphModel = new DataFlowLauncher().buildGraphModel(model);
  }

  public GraphModel getGraphModel() {
    return this.graphModel;
  }
  /**
   * Serialised record of a module's previous run; a class mismatch on loading is caught in the
   * constructor, and the run is then treated as non-incremental.
   */
  private static class AnalysisInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    public long lastAnalysisTime;

    public Set<File> inputSources;

  }

}
