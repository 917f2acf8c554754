/*
 * Decides, for one Spoon class model, which of its private instance fields hold closeable
 * resources that the analysis keeps reporting after several filters. findCloseableFields fills the
 * candidate list and findMethodsThatCloseArgument collects owner methods that close all their
 * closeable parameters; scan reads both lists, so both run before it. scan passes each field's
 * usages in the initializer blocks, constructors and methods of the owner and its non-static
 * member classes to MatchesScanner. It then widens each field's closing methods to their callers
 * for searchDepth passes. Last, it drops fields flagged as exceptions, unused, uninitialized, or
 * passed as arguments in other field initializers, while the static helpers classify types by
 * their Closeable interfaces and close methods.
 */
package com.pelsatec.utility.closeable;

import com.pelsatec.annotation.matcher.Matcher;
import com.pelsatec.utility.GeneralUtils;
import com.pelsatec.utility.TypeArchitectureScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.cu.position.NoSourcePosition;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtModifiable;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeReference;

import static com.pelsatec.annotation.matcher.Matcher.ofClass;

@SuppressWarnings({"OverlyLongMethod", "SpellCheckingInspection", "ProtectedField"})
public class CloseableFieldsAnalyzer {

    @NotNull
    private final CtClass<?> owner;
    // Owner methods that close every closeable parameter they take; filled by
    // findMethodsThatCloseArgument and handed to MatchesScanner.scanMatches with each field's
    // usages.
    @NotNull
    private final List<CtMethod<?>> methodsWithClosingArgumentsInside;
    // Candidate fields: empty at construction, filled by findCloseableFields, narrowed in place by
    // scan, and exposed as this same list by getCloseableFields.
    @NotNull
    private final List<FieldMetaInfo> fieldsWithCloseableInterface;

    // Library types that isEmptyCloseMethod treats as having a non-empty close when their model
    // has no source position; any other type without a source position counts as having an empty
    // close.
    @SuppressWarnings("SpellCheckingInspection")
    private static final Set<Matcher<CtTypeReference<?>>> complexCloseMethods = Set.of(
            ofClass("java.nio.channels.spi.AbstractInterruptibleChannel").build(),
            ofClass("java.nio.channels.spi.AbstractSelectableChannel").build(),
            ofClass("java.nio.channels.spi.AbstractSelector").build(),
            ofClass("java.nio.channels.DatagramChannel").build(),
            ofClass("java.nio.channels.SelectableChannel").build(),
            ofClass("java.nio.channels.ServerSocketChannel").build(),
            ofClass("java.nio.channels.SocketChannel").build(),
            ofClass("java.nio.channels.FileChannel").build(),
            ofClass("java.nio.channels.Pipe.SinkChannel").build(),
            ofClass("java.nio.channels.Pipe.SourceChannel").build(),
            ofClass("java.io.BufferedInputStream").build(),
            ofClass("java.io.DataInputStream").build(),
            ofClass("java.io.FilterInputStream").build(),
            ofClass("java.io.BufferedOutputStream").build(),
            ofClass("java.io.BufferedWriter").build(),
            ofClass("java.io.CharArrayReader").build(),
            ofClass("java.io.DataOutputStream").build(),
            ofClass("java.util.Scanner").build(),
            ofClass("java.io.PrintStream").build(),
            ofClass("java.io.PrintWriter").build(),
            ofClass("java.io.ObjectOutputStream").build(),
            ofClass("java.io.BufferedReader").build(),
            ofClass("java.io.FileInputStream").build(),
            ofClass("java.io.FileOutputStream").build(),
            ofClass("java.io.FileReader").build(),
            ofClass("java.io.FileWriter").build(),
            ofClass("java.io.FilterOutputStream").build(),
            ofClass("java.io.FilterWriter").build(),
            ofClass("java.io.ObjectInputStream").build(),
            ofClass("java.io.OutputStreamWriter").build(),
            ofClass("java.io.PipedInputStream").build(),
            ofClass("java.io.PipedOutputStream").build(),
            ofClass("java.io.PipedReader").build(),
            ofClass("java.io.PipedWriter").build(),
            ofClass("java.io.InputStreamReader").build(),
            ofClass("java.io.LineNumberReader").build(),
            ofClass("java.io.PushbackInputStream").build(),
            ofClass("java.io.PushbackReader").build(),
            ofClass("java.io.RandomAccessFile").build(),
            ofClass("java.io.StringReader").build(),
            ofClass("java.io.SequenceInputStream").build(),
            ofClass("java.util.Formatter").build(),
            ofClass("java.util.jar.JarFile").build(),
            ofClass("java.util.jar.JarInputStream").build(),
            ofClass("java.util.jar.JarOutputStream").build(),
            ofClass("java.util.zip.CheckedOutputStream").build(),
            ofClass("java.util.zip.DeflaterInputStream").build(),
            ofClass("java.util.zip.DeflaterOutputStream").build(),
            ofClass("java.util.zip.GZIPInputStream").build(),
            ofClass("java.util.zip.GZIPOutputStream").build(),
            ofClass("java.util.zip.InflaterInputStream").build(),
            ofClass("java.util.zip.InflaterOutputStream").build(),
            ofClass("java.util.zip.ZipFile").build(),
            ofClass("java.util.zip.ZipInputStream").build(),
            ofClass("java.util.zip.ZipOutputStream").build(),
            ofClass("java.net.ServerSocket").build(),
            ofClass("java.net.Socket").build(),
            ofClass("java.net.URLClassLoader").build(),
            ofClass("java.net.DatagramSocket").build(),
            ofClass("java.net.MulticastSocket").build(),
            ofClass("java.security.DigestOutputStream").build(),
            ofClass("java.rmi.server.LogStream").build(),
            ofClass("javax.net.ssl.SSLServerSocket").build(),
            ofClass("javax.net.ssl.SSLSocket").build(),
            ofClass("javax.sound.sampled.AudioInputStream").build(),
            ofClass("javax.swing.ProgressMonitorInputStream").build(),
            ofClass("javax.crypto.CipherInputStream").build(),
            ofClass("javax.crypto.CipherOutputStream").build(),
            ofClass("javax.imageio.stream.FileCacheImageInputStream").build(),
            ofClass("javax.imageio.stream.FileCacheImageOutputStream").build(),
            ofClass("javax.imageio.stream.FileImageInputStream").build(),
            ofClass("javax.imageio.stream.FileImageOutputStream").build(),
            ofClass("javax.imageio.stream.ImageInputStreamImpl").build(),
            ofClass("javax.imageio.stream.ImageOutputStreamImpl").build(),
            ofClass("javax.imageio.stream.MemoryCacheImageInputStream").build(),
            ofClass("javax.imageio.stream.MemoryCacheImageOutputStream").build(),
            ofClass("javax.management.loading.MLet").build(),
            ofClass("javax.management.loading.PrivateMLet").build(),
            ofClass("javax.management.remote.rmi.RMIConnectionImpl").build(),
            ofClass("javax.management.remote.rmi.RMIConnectionImpl_Stub").build(),
            ofClass("javax.management.remote.rmi.RMIConnector").build(),
            ofClass("javax.management.remote.rmi.RMIIIOPServerImpl").build(),
            ofClass("javax.management.remote.rmi.RMIJRMPServerImpl").build(),
            ofClass("javax.management.remote.rmi.RMIServerImpl").build()
    );
    // Number of caller-widening passes scanInvocationChain makes per field; the default 0 makes it
    // return at once, so no callers are ever added.
    private byte searchDepth = 0;


    public CloseableFieldsAnalyzer(@NotNull CtClass<?> owner) {
        this.owner = owner;
        fieldsWithCloseableInterface = new ArrayList<>();
        methodsWithClosingArgumentsInside = new ArrayList<>();
    }

    public CloseableFieldsAnalyzer(@NotNull CtClass<?> owner, byte searchDepth) {
        this(owner);
        // A negative depth is ignored and the default 0 kept, so passing -1 leaves chain scanning
        // off.
        if (searchDepth >= 0) {
            this.searchDepth = searchDepth;
        }
    }


    // True before findCloseableFields has run, or once scan has removed every candidate.
    public boolean areNoCloseableFields() {
        return fieldsWithCloseableInterface.isEmpty();
    }

    @NotNull
    public List<FieldMetaInfo> getCloseableFields() {
        // Returns the internal list, not a copy; scan removes fields from it through this getter.
        return fieldsWithCloseableInterface;
    }

    /**
     * Scan the executables to find all field accesses
     *
     * @param field       for find access
     * @param executables the executables for the scan
     * @see FieldMetaInfo
     */

    private void scanFieldAccessesInExecutables(
            @NotNull FieldMetaInfo field,
            @NotNull List<MethodMetaInfo> executables) {
        // Each executable is searched for usages of this one field, and the usages go to
        // MatchesScanner.scanMatches together with the owner, that executable and the
        // argument-closing methods; scanExecutables reads the field's exception and not-used flags
        // right after this loop.
        for (var executable : executables) {
            MatchesScanner.scanMatches(
                    MatchesScanner.findAllFieldUsagesInExecutableWithFilter(executable.getMethod(), field.getField()),
                    owner,
                    executable,
                    methodsWithClosingArgumentsInside,
                    field);
        }
    }


    private List<FieldMetaInfo> scanExecutables(@NotNull List<MethodMetaInfo> allClassExecutables) {
        // Fields are collected first and removed after the loop, because removing from
        // fieldsWithCloseableInterface while iterating it would throw
        // ConcurrentModificationException.
        List<FieldMetaInfo> fieldsToRemove = new ArrayList<>();
        List<FieldMetaInfo> notUsedFields = new ArrayList<>();
        for (var field : fieldsWithCloseableInterface) {
            scanFieldAccessesInExecutables(field, allClassExecutables);
            // A field flagged as an exception leaves the candidates and is not reported as unused
            // either.
            if (field.isException()) {
                fieldsToRemove.add(field);
                continue;
            }

            if (field.isNotUsed()) {
                notUsedFields.add(field);
            }
        }
        fieldsWithCloseableInterface.removeAll(fieldsToRemove);
        // Unused fields are only returned, so the caller can decide after every class has been
        // scanned.
        return notUsedFields;
    }

    private boolean isMethodWithClosingInsideArgument(@NotNull CtMethod<?> method) {
        if (method.getParameters().isEmpty()) {
            return false;
        }

        // Only parameters whose type declaration resolves and is Closeable or AutoCloseable,
        // directly or through supertypes, are counted.
        var parameters =
                method.getParameters()
                        .stream()
                        .filter(x -> x.getType().getTypeDeclaration() != null)
                        .filter(x -> hasCloseableInterface(x.getType(), true))
                        .collect(Collectors.toList());

        // With no such parameter the method closes no argument.
        if (parameters.isEmpty()) {
            return false;
        }

        // Every counted parameter needs at least one non-initializing usage whose parent is a
        // close call; for (Closeable a, InputStream b) with only a.close() inside, the count is 1
        // against a size of 2, so the result is false.
        return parameters.stream()
                .filter(parameter ->
                        MatchesScanner.findAllVariableUsagesInMethod(method, parameter)
                                .stream()
                                .filter(x -> !ResourceFieldRulePredicate.isInitializing(x))
                                .anyMatch(parametersAccess ->
                                        ResourceFieldRulePredicate.isCloseMethodInvocation(parametersAccess.getParent())
                                )
                ).count() == parameters.size();
    }

    /**
     * Find fields with related Closeable.
     *
     * @param ctClass is the class to find fields
     * @return the list of fields with related Closeable
     */
    @NotNull
    private List<CtField<?>> findFieldsWithCloseableInterface(@NotNull CtClass<?> ctClass) {
        // Keeps private, non-static fields of class or interface type that have a closeable
        // interface; of these, abstract types and interfaces are kept outright, and concrete
        // classes only when isEmptyCloseMethod reports a non-empty close.
        return
                ctClass
                        .getFields()
                        .stream()
                        .filter(Predicate.not(CtModifiable::isStatic))
                        .filter(CtModifiable::isPrivate)
                        .filter(x -> x.getType().isClass() || x.getType().isInterface())
                        .filter(x -> hasCloseableInterface(x.getType(), true))
                        .filter(field ->
                                field.getType().getTypeDeclaration().isAbstract()
                                        || field.getType().isInterface()
                                        || (field.getType().isClass() && !isEmptyCloseMethod(field.getType().getTypeDeclaration()))
                        )
                        .collect(Collectors.toList());
    }

    public static boolean isEmptyCloseMethod(@NotNull CtType<?> ctClass) {
        // Walks up the superclass chain until some class settles the answer; a class with no
        // source position answers from complexCloseMethods, so a source class extending
        // FileInputStream with no close of its own reaches FileInputStream and returns false.
        do {
            if (ctClass.getPosition() instanceof NoSourcePosition) {
                var reference = ctClass.getReference();
                return complexCloseMethods.stream().noneMatch(x -> x.matches(reference));
            }

            var closeMethod = findCloseMethod(ctClass);
            // A close with a body decides, and zero statements means empty; an abstract close with
            // no body, or no close at all, moves on to the superclass.
            if (closeMethod != null && closeMethod.getBody() != null) {
                return closeMethod.getBody().getStatements().isEmpty();
            }

            var superClass = ctClass.getSuperclass();
            // Reaching the top of the hierarchy without finding a close that has a body counts as
            // empty.
            if (superClass == null) {
                return true;
            }

            ctClass = superClass.getTypeDeclaration();
        } while (ctClass != null);

        // Also reached when a superclass reference does not resolve to a declaration.
        return true;
    }

    @Nullable
    public static CtMethod<?> findCloseMethod(@NotNull CtType<?> ctClass) {
        // Returns the first of ctClass's own methods that ResourceFieldRulePredicate.isCloseMethod
        // accepts, or null when none does.
        return
                ctClass.getMethods()
                        .stream()
                        .filter(ResourceFieldRulePredicate::isCloseMethod)
                        .findFirst()
                        .orElse(null);
    }

    // Fully qualified names, compared exactly with each interface that hasCloseableInterface
    // visits.
    protected static final @NotNull String[] SEARCHING_INTERFACES = new String[]{ "java.io.Closeable", "java.lang.AutoCloseable"};
    /**
     * @param typeInformation - the type to check close interfaces
     * @param checkSuperTypes - whether parent classes and interfaces are scanned too
     * @return true - has close interface, false otherwise
     */

    public static boolean hasCloseableInterface(
            @NotNull CtTypeReference<?> typeInformation,
            boolean checkSuperTypes
    ) {
        // Interfaces are always visited; parent classes and parent interfaces are added only when
        // checkSuperTypes is true.
        var config = new TypeArchitectureScanner.Config()
                .setInterfaceScanningEnableFlag(true)
                .setParentClassesScanningEnableFlag(checkSuperTypes)
                .setParentInterfacesScanningEnableFlag(checkSuperTypes);


        // The first interface that matches sets the result and stops the scan.
        TypeArchitectureScanner<Boolean> scanner = new TypeArchitectureScanner<>(config) {
            @Override
            protected void visitInterface(CtTypeReference<?> ctInterface) {
                if (Arrays.stream(SEARCHING_INTERFACES).anyMatch(x -> x.equals(ctInterface.getQualifiedName()))) {
                    setResult(true);
                    terminate();
                }
            }
        };
        scanner.scan(typeInformation);

        // A null result means no interface matched, and it is returned as false.
        return scanner.getResult() != null && scanner.getResult();
    }

    /**
     * Удаляет поля, которые передаются как аргументы вызовов в инициализаторах полей класса
     */
    private void deleteFieldsWithUsingAsArgumentsOutOfMethods() {
        // With fields in and reader = new InputStreamReader(in), in is dropped; only top-level
        // arguments that are plain field reads count, so a call such as wrap(open(in)) does not
        // match.
        List<FieldMetaInfo> fieldsToDelete = new ArrayList<>();
        for (var fieldMetaInfo : fieldsWithCloseableInterface) {
            for (var field : owner.getFields()) {
                var fieldInitExpression = field.getAssignment();
                // CtAbstractInvocation covers both method calls and constructor calls, so both
                // kinds of initializer are checked.
                if (fieldInitExpression instanceof CtAbstractInvocation) {
                    CtAbstractInvocation<?> abstractInvocation = (CtAbstractInvocation) field.getAssignment();
                    if (abstractInvocation.getArguments()
                            .stream()
                            .filter(x -> x instanceof CtFieldRead)
                            .map(x -> ((CtFieldRead<?>) x).getVariable())
                            .anyMatch(fieldReference -> fieldReference == fieldMetaInfo.getField().getReference()
                                    || fieldReference.equals(fieldMetaInfo.getField().getReference()))
                    ) {
                        fieldsToDelete.add(fieldMetaInfo);
                    }
                }
            }
        }
        // Removal waits until both loops end; a field matched by several initializers is added
        // several times, and removeAll drops every copy.
        fieldsWithCloseableInterface.removeAll(fieldsToDelete);
    }

    public void scan() {
        // The owner's initializer blocks, constructors and methods are scanned together and
        // wrapped with true; member-class executables below are wrapped with false.
        List<CtExecutable<?>> allClassExecutables = new ArrayList<>();
        allClassExecutables.addAll(owner.getAnonymousExecutables());
        allClassExecutables.addAll(owner.getConstructors());
        allClassExecutables.addAll(owner.getMethods());
        List<MethodMetaInfo> methodMetaInfoList = allClassExecutables.stream()
                .map(x -> new MethodMetaInfo(x, true))
                .collect(Collectors.toList());
        // Unused fields are only collected here; removing them now would hide them from the
        // member-class scans, where a field might still be used.
        List<FieldMetaInfo> notUsedFields = scanExecutables(methodMetaInfoList);
        // First caller-widening pass over the owner, built on the closing methods that the usage
        // scan recorded.
        fieldsWithCloseableInterface.forEach(x -> scanInvocationChain(x, methodMetaInfoList, searchDepth));

        // Only non-static member classes, which can read the owner's instance fields, are scanned
        // as well.
        List<CtClass<?>> innerClasses = owner.getTypeMembers()
                .stream()
                .filter(CtClass.class::isInstance)
                .map(x -> (CtClass<?>) x)
                .filter(Predicate.not(CtClass::isStatic))
                .collect(Collectors.toList());
        for (var innerClass : innerClasses) {
            List<CtExecutable<?>> allInnerClassExecutables = new ArrayList<>();
            allInnerClassExecutables.addAll(innerClass.getAnonymousExecutables());
            allInnerClassExecutables.addAll(innerClass.getConstructors());
            allInnerClassExecutables.addAll(innerClass.getMethods());
            List<MethodMetaInfo> listOfInnerClassesMethodsMetaInfo = allInnerClassExecutables.stream()
                    .map(x -> new MethodMetaInfo(x, false))
                    .collect(Collectors.toList());
            // notUsedFields is combined with this member class's unused fields through
            // GeneralUtils.getListIntersection.
            notUsedFields = GeneralUtils.getListIntersection(notUsedFields, scanExecutables(listOfInnerClassesMethodsMetaInfo));
            fieldsWithCloseableInterface.forEach(x -> scanInvocationChain(x, listOfInnerClassesMethodsMetaInfo, searchDepth));
        }
        // A final pass over the owner's executables picks up owner methods that call closing
        // methods found in member classes.
        fieldsWithCloseableInterface.forEach(x -> scanInvocationChain(x, methodMetaInfoList, searchDepth));
        // Unused fields go first, then every field not initialized outside methods, then fields
        // passed as arguments in other fields' initializers.
        getCloseableFields().removeAll(notUsedFields);
        // The uninitialized fields are collected into a new list before removeAll, so the list is
        // not changed while it is being streamed.
        getCloseableFields().removeAll(getCloseableFields()
                .stream()
                .filter(Predicate.not(FieldMetaInfo::isInitialized))
                .collect(Collectors.toList()));
        deleteFieldsWithUsingAsArgumentsOutOfMethods();
    }

    public void findCloseableFields() {
        // Appends to the candidate list; each FieldMetaInfo works out its initialization state
        // against the owner when it is created.
        fieldsWithCloseableInterface.addAll(findFieldsWithCloseableInterface(owner)
                .stream()
                .map(x -> new FieldMetaInfo(x, owner))
                .collect(Collectors.toList()));
    }

    public void findMethodsThatCloseArgument() {
        // Only the owner's own methods are checked, not its constructors or member classes.
        methodsWithClosingArgumentsInside.addAll(owner.getMethods()
                .stream()
                .filter(this::isMethodWithClosingInsideArgument)
                .collect(Collectors.toList()));
    }

    /**
     * Scan invocation chains of the methods closing the field, repeated up to the given depth
     *
     * @param field            field for scanning
     * @param executables executables where field is used
     * @param depth            number of scanning passes
     */
    private void scanInvocationChain(
            @NotNull FieldMetaInfo field,
            @NotNull List<MethodMetaInfo> executables,
            byte depth) {
        // A zero or negative depth makes no pass.
        if (depth <= 0) {
            return;
        }
        // Each pass adds callers of methods already in the field's set. For close in m1, m2
        // calling m1 and m3 calling m2, depth 2 adds m2 and then m3 in any order of executables;
        // with depth 1, m3 is added only if it comes after m2.
        byte counter = 0;
        do {
            for (var scanningExecutable : executables) {
                // Compares with every set member other than the executable itself, matched by
                // identity or equals, and adds the executable when it invokes one of them.
                if (field.getMethodsWithFieldClosingInside()
                        .stream()
                        .filter(x -> x.getMethod() != scanningExecutable.getMethod()
                                && !x.getMethod().equals(scanningExecutable.getMethod()))
                        .anyMatch(x -> !MatchesScanner.findMethodInvocationInOtherMethod(scanningExecutable,x).isEmpty())) {
                    field.addMethod(scanningExecutable);
                }
            }
            counter++;
        } while (counter < depth);
    }


    public static boolean isTypeHaveDefaultOrFinalCloseInHierarchy(
            @NotNull CtClass<?> ctClass,
            @Nullable CtMethod<?> closeMethodOfClass) {
        // A class that has its own close answers false at once.
        if (closeMethodOfClass != null) {
            return false;
        } else {
            // MutableBoolean lets the anonymous scanner record the finality of the close it finds,
            // since a captured local must be effectively final.
            var typeHaveFinalCloseMethod = new MutableBoolean(false);

            // Only parent classes are visited, not interfaces.
            var config = new TypeArchitectureScanner.Config()
                    .setInterfaceScanningEnableFlag(false)
                    .setParentClassesScanningEnableFlag(true)
                    .setParentInterfacesScanningEnableFlag(false);


            TypeArchitectureScanner<Boolean> scanner = new TypeArchitectureScanner<>(config) {
                @Override
                protected void visitClass(CtTypeReference<?> ctClass) {
                    // The first visited class that declares a close method decides: the result is
                    // set, its final modifier is recorded, and scanning stops.
                    var closeMethodOptional = ctClass.getDeclaredExecutables()
                            .stream()
                            .filter(method -> ResourceFieldRulePredicate.isCloseMethod(method.getExecutableDeclaration()
                                    .getReference()))
                            .findFirst();
                    if (closeMethodOptional.isPresent()) {
                        setResult(true);
                        typeHaveFinalCloseMethod.setValue(closeMethodOptional.get().isFinal());
                        terminate();
                    }
                }
            };
            scanner.scan(ctClass.getReference());

            // True when no visited class declares a close method, or when the one found is final;
            // false when it can be overridden.
            return
                    (scanner.getResult() == null)
                            || (typeHaveFinalCloseMethod.isTrue());
        }
    }
}
