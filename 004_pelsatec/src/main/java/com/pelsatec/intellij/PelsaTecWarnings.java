/*
 * Maps diagnostic codes to fixed English texts through the Java type system: each code is a static
 * nested class, and that class's one String constant is the message. A reader can reach a text at
 * compile time by naming the class, as in PelsaTecWarnings.V501.description, or at run time by
 * building the nested class's binary name and reading its static field reflectively. There is no
 * shared mutable state and no required call order, because each value is a compile-time constant
 * fixed when the class is compiled. Words such as 'Foo', 'X', N and NN are stored as literal
 * characters in the texts.
 */
package com.pelsatec.intellij;

/**
 * Holds one nested class per warning code, and each one carries a single fixed description string.
 * The outer class is abstract only to block `new PelsaTecWarnings()`. It declares no abstract
 * members, so a subclass could still be written. Nothing in this file maps codes to entries, fills
 * placeholders or formats text. All of that is left to whatever reads these constants.
 */
public abstract class PelsaTecWarnings {
    /**
     * Every entry has the same shape: a public static nested class named after its code, holding
     * one `public static final String description`. The nested class is static, so reading the
     * field needs no outer instance. Its binary name is the outer name, a dollar sign and the
     * code, for example `com.pelsatec.intellij.PelsaTecWarnings$V001`. Renaming a class changes
     * that name for anything that looks it up by string.
     */
    public static class V001{
        /**
         * The field is static final and its initializer is a constant expression, so javac copies
         * this text into any class that names V001.description. Editing the text therefore reaches
         * only those readers recompiled afterwards. A reflective read of the field sees the new
         * text at once. The quoted 'file' is part of the stored wording, and nothing here replaces
         * it with a real file name.
         */
        public static final String description = "A code fragment from 'file' cannot be analyzed.";
    }

    public static class V002{
        /**
         * Each entry exposes only this one text. There is no level, category or source-position
         * field, so a caller cannot get a line number or a severity from these classes.
         */
        public static final String description = "Some diagnostic messages may contain incorrect line number.";
    }

    public static class V003{
        /**
         * The three trailing dots are three ordinary period characters, not a single ellipsis
         * character.
         */
        public static final String description = "Unrecognized error found...";
    }

    public static class V004{
        /**
         * Both operands of + are literals, so the compiler folds them into one String at compile
         * time; the joined text is still a constant and is inlined like the one-piece texts. The
         * space that opens the second literal separates 'appropriate' from '64-bit'. Without that
         * space the stored message would join the two words.
         */
        public static final String description = "Diagnostics from the 64-bit rule set are not entirely accurate without the appropriate" +
                " 64-bit compiler. Consider utilizing 64-bit compiler if possible.";
    }

    public static class V005{
        public static final String description = "Cannot determine active configuration for project. Please check projects and solution configurations.";
    }

    public static class V006{
        /**
         * The word timeout is wording only; no duration or limit is held anywhere in this class.
         */
        public static final String description = "File cannot be processed. Analysis aborted by timeout.";
    }

    public static class V007{
        public static final String description = "Deprecated CLR switch was detected. Incorrect diagnostics are possible.";
    }

    public static class V008{
        public static final String description = "Unable to start the analysis on this file.";
    }

    /**
     * Codes jump from V008 to V010, so a reader that builds names from codes finds no V009 here.
     * For example, Class.forName("com.pelsatec.intellij.PelsaTecWarnings$V009") throws
     * ClassNotFoundException. Any code-to-class lookup has to expect absent numbers inside a
     * range.
     */
    public static class V010{
        public static final String description = "Analysis for the project type or platform toolsets is not supported in this tool." +
                " Use direct analyzer integration or compiler monitoring instead.";
    }

    public static class V011{
        /**
         * '#line' is plain text inside a Java string. Java has no preprocessor, so the directive
         * name has no effect on compilation or on the stored value.
         */
        public static final String description = "Presence of #line directives may cause some diagnostic messages to have incorrect file name and line number.";
    }

    public static class V012{
        public static final String description = "Some warnings could have been disabled.";
    }

    public static class V013{
        public static final String description = "Intermodular analysis may be incomplete, as it is not run on all source files.";
    }

    public static class V014{
        public static final String description = "The version of your suppress file is outdated. Appending new suppressed messages to it is not" +
                " possible. Consider re-generating your suppress file to continue updating it.";
    }

    public static class V015{
        public static final String description = "All analyzer messages were filtered out or marked as false positive. " +
                "Use filter buttons or 'Don't Check Files' settings to enable message display.";
    }

    public static class V016{
        public static final String description = "User annotation was not applied to a virtual function. To force the annotation, use the" +
                " 'enable_on_virtual' flag.";
    }

    public static class V017{
        public static final String description = "The analyzer terminated abnormally due to lack of memory.";
    }

    public static class V018{
        /**
         * 'V_HASH_ONLY' appears in single quotes as part of the literal. No option by that name is
         * read or defined in this class.
         */
        public static final String description = "False Alarm marks without hash codes were ignored because the 'V_HASH_ONLY' option is enabled.";
    }

    public static class V019{
        public static final String description = "Error occurred while working with the user annotation mechanism.";
    }

    public static class V020{
        public static final String description = "Analyzer was run with incorrect configuration.";
    }

    public static class V021{
        /**
         * 'Foo' is stored verbatim. Nothing in this class replaces it with the name of the
         * function that was being analyzed, so the message reads exactly as written.
         */
        public static final String description = "The 'Foo' function is too complex to analyze entirely. Analysis was stopped from this line until the end of the function.";
    }

    public static class V051{
        public static final String description = "Some of the references in project are missing or incorrect. The analysis results could be incomplete." +
                " Consider making the project fully compilable and building it before analysis.";
    }

    public static class V052{
        public static final String description = "A critical error had occurred.";
    }

    public static class V053{
        public static final String description = "Failed to load .NET built-in types for a project.";
    }

    public static class V101{
        /**
         * Most of the V1xx texts are about memsize, 32-bit and 64-bit types. That grouping exists
         * only in the class names, though: no field records a group, so filtering by range means
         * reading the digits after the V.
         */
        public static final String description = "Implicit assignment type conversion to memsize type.";
    }

    public static class V102{
        public static final String description = "Usage of non memsize type for pointer arithmetic.";
    }

    public static class V103{
        public static final String description = "Implicit type conversion from memsize type to 32-bit type.";
    }

    public static class V104{
        public static final String description = "Implicit type conversion to memsize type in an arithmetic expression.";
    }

    public static class V105{
        /**
         * The leading N is a literal capital letter. For instance, the stored message begins "N
         * operand of '?:'" and contains no operand index.
         */
        public static final String description = "N operand of '?:' operation: implicit type conversion to memsize type.";
    }

    public static class V106{
        public static final String description = "Implicit type conversion N argument of function 'foo' to memsize type.";
    }

    public static class V107{
        public static final String description = "Implicit type conversion N argument of function 'foo' to 32-bit type.";
    }

    public static class V108{
        /**
         * The brackets and the words inside 'foo[not a memsize-type]' are plain characters. They
         * make up one quoted fragment of the message, not an index expression.
         */
        public static final String description = "Incorrect index type: 'foo[not a memsize-type]'. Use memsize type instead.";
    }

    public static class V109{
        public static final String description = "Implicit type conversion of return value to memsize type.";
    }

    public static class V110{
        public static final String description = "Implicit type conversion of return value from memsize type to 32-bit type.";
    }

    public static class V111{
        public static final String description = "Call of function 'foo' with variable number of arguments. N argument has memsize type.";
    }

    public static class V112{
        /**
         * N here is text, not a value. No magic number is attached to this entry, so the message
         * always says "number N".
         */
        public static final String description = "Dangerous magic number N used.";
    }

    public static class V113{
        public static final String description = "Implicit type conversion from memsize to double type or vice versa.";
    }

    public static class V114{
        public static final String description = "Dangerous explicit type pointer conversion.";
    }

    public static class V115{
        public static final String description = "Memsize type is used for throw.";
    }

    public static class V116{
        public static final String description = "Memsize type is used for catch.";
    }

    public static class V117{
        public static final String description = "Memsize type is used in the union.";
    }

    public static class V118{
        public static final String description = "malloc() function accepts a dangerous expression in the capacity of an argument.";
    }

    public static class V119{
        public static final String description = "More than one sizeof() operator is used in one expression.";
    }

    public static class V120{
        public static final String description = "Member operator[] of object 'foo' is declared with 32-bit type argument,"
                + " but is called with memsize type argument.";
    }

    public static class V121{
        public static final String description = "Implicit conversion of the type of 'new' operator's argument to size_t type.";
    }

    public static class V122{
        public static final String description = "Memsize type is used in the struct/class.";
    }

    public static class V123{
        /**
         * Each \" stores one double-quote character, so the message shows the pattern wrapped in
         * real quotes. An unescaped quote would end the literal early, and the line would not
         * compile.
         */
        public static final String description = "Allocation of memory by the pattern \"(X*)malloc(sizeof(Y))\" where the sizes of X and Y types are not equal.";
    }

    public static class V124{
        /**
         * The continuation line begins with + and a literal whose first character is a space. The
         * folded constant therefore reads "...have been changed. Consider reviewing this value."
         * with a single space after the period.
         */
        public static final String description = "Function 'Foo' writes/reads 'N' bytes. The alignment rules and type sizes have been changed."
                + " Consider reviewing this value.";
    }

    public static class V125{
        public static final String description = "It is not advised to declare type 'T' as 32-bit type.";
    }

    public static class V126{
        public static final String description = "Be advised that the size of the type 'long' varies between LLP64/LP64 data models.";
    }

    public static class V127{
        public static final String description = "An overflow of the 32-bit variable is possible inside a long cycle which utilizes a memsize-type loop counter.";
    }

    public static class V128{
        public static final String description = "A variable of the memsize type is read from a stream." +
                " Consider verifying the compatibility of 32 and 64 bit versions of the application in the context of a stored data.";
    }

    public static class V201{
        /**
         * The V2xx texts state the conversion direction with the word 'from' and 'to' or with
         * arrows. The direction is fixed text, and no type names are supplied to it.
         */
        public static final String description = "Explicit conversion from 32-bit integer type to memsize type.";
    }

    public static class V202{
        public static final String description = "Explicit conversion from memsize type to 32-bit integer type.";
    }

    public static class V203{
        public static final String description = "Explicit type conversion from memsize to double type or vice versa.";
    }

    public static class V204{
        public static final String description = "Explicit conversion from 32-bit integer type to pointer type.";
    }

    public static class V205{
        public static final String description = "Explicit conversion of pointer type to 32-bit integer type.";
    }

    public static class V206{
        public static final String description = "Explicit conversion from 'void *' to 'int *'.";
    }

    public static class V207{
        public static final String description = "A 32-bit variable is utilized as a reference to a pointer. A write outside the bounds of this variable may occur.";
    }

    public static class V220{
        /**
         * The arrows are a hyphen followed by a greater-than sign, stored as three separate
         * two-character sequences in the order memsize, 32-bit integer, memsize.
         */
        public static final String description = "Suspicious sequence of types castings: memsize -> 32-bit integer -> memsize.";
    }

    public static class V221{
        public static final String description = "Suspicious sequence of types castings: pointer -> memsize -> 32-bit integer.";
    }

    public static class V301{
        public static final String description = "Unexpected function overloading behavior. See N argument of function 'foo' in derived"
                + " class 'derived' and base class 'base'.";
    }

    public static class V302{
        public static final String description = "Member operator[] of 'foo' class has a 32-bit type argument. Use memsize-type here.";
    }

    public static class V303{
        public static final String description = "The function is deprecated in the Win64 system. It is safer to use the 'foo' function.";
    }

    public static class V501{
        /**
         * In this V5xx range, quoted names such as 'foo' stand in the text exactly as written. No
         * formatting step here puts an operator symbol in their place.
         */
        public static final String description = "Identical sub-expressions to the left and to the right of 'foo' operator.";
    }

    public static class V502{
        public static final String description = "The '?:' operator may not work as expected. The '?:' operator has a lower priority than the 'foo' operator.";
    }

    public static class V503{
        /**
         * The text contains a raw '<'. If the string is inserted into HTML or XML markup without
         * escaping, that character would be read as the start of a tag.
         */
        public static final String description = "Nonsensical comparison: pointer < 0.";
    }

    public static class V504{
        public static final String description = "Semicolon ';' is probably missing after the 'return' keyword.";
    }

    public static class V505{
        public static final String description = "The 'alloca' function is used inside the loop. This can quickly overflow stack.";
    }

    public static class V506{
        public static final String description = "Pointer to local variable 'X' is stored outside the scope of this variable." +
                " Such a pointer will become invalid.";
    }

    /**
     * V506 and V507 differ only in 'variable' and 'array', and V506's text is split across two
     * literals. Both still end as single folded constants.
     */
    public static class V507{
        public static final String description = "Pointer to local array 'X' is stored outside the scope of this array. Such a pointer will become invalid.";
    }

    public static class V508{
        public static final String description = "The 'new type(n)' pattern was detected. Probably meant: 'new type[n]'.";
    }

    public static class V509{
        public static final String description = "Exceptions raised inside noexcept functions must be wrapped in a try..catch block.";
    }

    public static class V510{
        public static final String description = "The 'Foo' function receives class-type variable as Nth actual argument. This is unexpected behavior.";
    }

    public static class V511{
        public static final String description = "The sizeof() operator returns pointer size instead of array size.";
    }

    public static class V512{
        public static final String description = "Call of the 'Foo' function will lead to buffer overflow.";
    }

    public static class V513{
        public static final String description = "Use _beginthreadex/_endthreadex functions instead of CreateThread/ExitThread functions.";
    }

    public static class V514{
        public static final String description = "Potential logical error. Size of a pointer is divided by another value.";
    }

    public static class V515{
        public static final String description = "The 'delete' operator is applied to non-pointer.";
    }

    public static class V516{
        public static final String description = "Non-null function pointer is compared to null. Consider inspecting the expression.";
    }

    public static class V517{
        public static final String description = "Potential logical error. The 'if (A) {...} else if (A) {...}' pattern was detected.";
    }

    public static class V518{
        public static final String description = "The 'malloc' function allocates suspicious amount of memory calculated by 'strlen(expr)'."
                + " Perhaps the correct expression is strlen(expr) + 1.";
    }

    public static class V519{
        public static final String description = "The 'x' variable is assigned values twice successively. Perhaps this is a mistake.";
    }

    public static class V520{
        public static final String description = "Comma operator ',' in array index expression.";
    }

    public static class V521{
        public static final String description = "Expressions that use comma operator ',' are dangerous. Make sure the expression is correct.";
    }

    public static class V522{
        public static final String description = "Possible null pointer dereference.";
    }

    public static class V523{
        public static final String description = "The 'then' statement is equivalent to the 'else' statement.";
    }

    public static class V524{
        public static final String description = "It is suspicious that the body of 'Foo_1' function is fully equivalent to the body of 'Foo_2' function.";
    }

    public static class V525{
        /**
         * X, Y, Z, N1, N2, N3 and the '...' sequences are all literal. The stored message names no
         * real items or lines.
         */
        public static final String description = "Code contains collection of similar blocks. Check items X, Y, Z, ... in lines N1, N2, N3, ...";
    }

    public static class V526{
        public static final String description = "The 'strcmp' function returns 0 if corresponding strings are equal. Consider inspecting the condition for mistakes.";
    }

    public static class V527{
        /**
         * The first literal ends with a space, and the second starts with '*ptr'. The folded text
         * is "Probably meant: *ptr = zero." With that space removed, the colon would run straight
         * into the asterisk.
         */
        public static final String description = "The 'zero' value is assigned to pointer. Probably meant: " +
                "*ptr = zero.";
    }

    public static class V528{
        public static final String description = "Pointer is compared with 'zero' value. Probably meant: " +
                "*ptr != zero.";
    }

    public static class V529{
        public static final String description = "Suspicious semicolon ';' after 'if/for/while' operator.";
    }

    public static class V530{
        public static final String description = "Return value of 'Foo' function is required to be used.";
    }

    public static class V531{
        public static final String description = "The sizeof() operator is multiplied by sizeof(). Consider inspecting the expression.";
    }

    public static class V532{
        public static final String description = "Consider inspecting the statement of '*pointer++' pattern." +
                " Probably meant: '(*pointer)++'.";
    }

    public static class V533{
        public static final String description = "It is possible that a wrong variable is incremented inside the 'for' operator. Consider inspecting 'X'.";
    }

    public static class V534{
        public static final String description = "It is possible that a wrong variable is compared inside the 'for' operator. Consider inspecting 'X'.";
    }

    public static class V535{
        public static final String description = "The 'X' variable is used for this loop and outer loops.";
    }

    public static class V536{
        public static final String description = "Constant value is represented by an octal form.";
    }

    public static class V537{
        public static final String description = "Potential incorrect use of item 'X'. Consider inspecting the expression.";
    }

    public static class V538{
        /**
         * 0x0B is four ordinary characters in the text. The literal uses no escape sequence, so no
         * vertical-tab character is stored.
         */
        public static final String description = "The line contains control character 0x0B (vertical tabulation).";
    }

    public static class V539{
        public static final String description = "Iterators are passed as arguments to 'Foo' function. Consider inspecting the expression.";
    }

    public static class V540{
        public static final String description = "Member 'x' should point to string terminated by two 0 characters.";
    }

    public static class V541{
        public static final String description = "String is printed into itself. Consider inspecting the expression.";
    }

    public static class V542{
        public static final String description = "Suspicious type cast: 'Type1' to ' Type2'. Consider inspecting the expression.";
    }

    public static class V543{
        public static final String description = "It is suspicious that value 'X' is assigned to the variable 'Y' of HRESULT type.";
    }

    public static class V544{
        public static final String description = "It is suspicious that the value 'X' of HRESULT type is compared with 'Y'.";
    }

    public static class V545{
        public static final String description = "Conditional expression of 'if' statement is incorrect for the HRESULT type value 'Foo'."+
                " The SUCCEEDED or FAILED macro should be used instead.";
    }

    public static class V546{
        public static final String description = "The 'Foo(Foo)' class member is initialized with itself.";
    }

    public static class V547{
        public static final String description = "Expression is always true/false.";
    }

    public static class V548{
        public static final String description = "TYPE X[][] is not equivalent to TYPE **X. Consider inspecting type casting.";
    }

    public static class V549{
        public static final String description = "The 'first' argument of 'Foo' function is equal to the 'second' argument.";
    }

    public static class V550{
        /**
         * The second literal starts with a colon, so the folded text reads "defined precision:
         * fabs(A - B) < Epsilon". The raw '<' caution from V503 applies here as well.
         */
        public static final String description = "Suspicious precise comparison. Consider using a comparison with defined precision" +
                ": fabs(A - B) < Epsilon or fabs(A - B) > Epsilon.";
    }

    public static class V551{
        public static final String description = "Unreachable code under a 'case' label.";
    }

    public static class V552{
        public static final String description = "A bool type variable is incremented. Perhaps another variable should be incremented instead.";
    }

    public static class V553{
        /**
         * 2000 is part of the wording only. Nothing in this class compares a line count with it.
         */
        public static final String description = "Length of function body or class declaration is more than 2000 lines. Consider refactoring the code.";
    }

    public static class V554{
        /**
         * The extra space after = is whitespace in the source only and does not reach the stored
         * value. The same holds wherever two spaces follow the equals sign below.
         */
        public static final String description =  "Incorrect use of smart pointer.";
    }

    public static class V555{
        public static final String description =  "Expression of the 'A - B > 0' kind will work as 'A != B'.";
    }

    public static class V556{
        public static final String description =  "Values of different enum types are compared.";
    }

    public static class V557{
        public static final String description = "Possible array overrun.";
    }

    public static class V558{
        public static final String description =  "Function returns pointer/reference to temporary local object.";
    }

    public static class V559{
        public static final String description = "Suspicious assignment inside the condition expression of 'if/while/for' operator.";
    }

    public static class V560{
        public static final String description = "Part of conditional expression is always true/false.";
    }

    public static class V561{
        public static final String description = "Consider assigning value to 'foo' variable instead of declaring it anew.";
    }

    public static class V562{
        public static final String description = "Bool type value is compared with value of N. Consider inspecting the expression.";
    }

    public static class V563{
        public static final String description = "An 'else' branch may apply to the previous 'if' statement.";
    }

    public static class V564{
        public static final String description = "The '&' or '|' operator is applied to bool type value. "+
                "Check for missing parentheses or use the '&&' or '||' operator.";
    }

    public static class V565{
        public static final String description = "Empty exception handler. Silent suppression of exceptions can hide errors in source"+
                " code during testing.";
    }

    public static class V566{
        public static final String description =  "Integer constant is converted to pointer. Check for an error or bad coding style.";
    }

    public static class V567{
        public static final String description =  "Modification of variable is unsequenced relative to another operation on the same variable. This may lead to undefined behavior.";
    }

    public static class V568{
        public static final String description = "It is suspicious that the argument of sizeof() operator is the expression.";
    }

    public static class V569{
        public static final String description =  "Truncation of constant value.";
    }

    public static class V570{
        public static final String description =  "Variable is assigned to itself.";
    }

    public static class V571{
        public static final String description = "Recurring check. This condition was already verified in previous line.";
    }

    public static class V572{
        public static final String description =  "Object created using 'new' operator is immediately cast to another type."
                + " Consider inspecting the expression.";
    }

    public static class V573{
        public static final String description =  "Use of uninitialized variable 'Foo'. The variable was used to initialize itself.";
    }

    public static class V574{
        public static final String description =  "Pointer is used both as an array and as a pointer to single object.";
    }

    public static class V575{
        public static final String description =  "Function receives suspicious argument.";
    }

    public static class V576{
        public static final String description =  "Incorrect format. Consider checking the Nth actual argument of the 'Foo' function.";
    }

    public static class V577{
        public static final String description =  "Label is present inside switch(). Check for typos and consider using the 'default:' operator instead.";
    }

    public static class V578{
        public static final String description =  "Suspicious bitwise operation was detected. Consider inspecting it.";
    }

    public static class V579{
        public static final String description =  "The 'Foo' function receives the pointer and its size as arguments."
                + " This may be a potential error. Inspect the Nth argument.";
    }

    public static class V580{
        public static final String description =  "Suspicious explicit type casting. Consider inspecting the expression.";
    }

    public static class V581{
        public static final String description =  "Conditional expressions of 'if' statements located next to each other are identical.";
    }

    public static class V582{
        public static final String description =  "Consider reviewing the source code that uses the container.";
    }

    public static class V583{
        public static final String description =  "The '?:' operator, regardless of its conditional expression, always returns the same value.";
    }

    public static class V584{
        public static final String description =  "Same value is present on both sides of the operator. The expression is incorrect or can be simplified.";
    }

    public static class V585{
        public static final String description =  "Attempt to release memory that stores the 'Foo' local variable.";
    }

    public static class V586{
        public static final String description =  "The 'Foo' function is called twice to deallocate the same resource.";
    }

    public static class V587{
        public static final String description =  "Suspicious sequence of assignments: A = B; B = A;.";
    }

    public static class V588{
        public static final String description =  "Expression of the 'A =+ B' kind is used. Possibly meant: 'A += B'."
                + " Consider inspecting the expression.";
    }

    public static class V589{
        public static final String description =  "Expression of the 'A =- B' kind is used. Possibly meant: 'A -= B'. "
                + "Consider inspecting the expression.";
    }

    public static class V590{
        public static final String description =  "Possible excessive expression or typo. Consider inspecting the expression.";
    }

    public static class V591{
        public static final String description =  "Non-void function must return value.";
    }

    public static class V592{
        public static final String description =  "Expression is enclosed by parentheses twice: ((expression))."
                + " One pair of parentheses is unnecessary or typo is present.";
    }

    public static class V593{
        public static final String description =  "Expression 'A = B == C' is calculated as 'A = (B == C)'. "
                + "Consider inspecting the expression.";
    }

    public static class V594{
        public static final String description =  "Pointer to array is out of array bounds.";
    }

    public static class V595{
        /**
         * 'Check lines: N1, N2' is fixed text. No line numbers are stored or substituted.
         */
        public static final String description = "Pointer was used before its check for nullptr. Check lines: N1, N2.";
    }

    public static class V596{
        public static final String description =  "Object was created but is not used. Check for missing 'throw' keyword.";
    }

    public static class V597{
        public static final String description =  "Compiler may delete 'memset' function call that is used to clear 'Foo' buffer."
                + " Use the RtlSecureZeroMemory() function to erase private data.";
    }

    public static class V598{
        public static final String description =  "Memory manipulation function is used to work with a class object containing"
                + " a virtual table pointer. The result of such an operation may be unexpected.";
    }

    public static class V599{
        public static final String description =  "The virtual destructor is not present, although the 'Foo' class contains virtual functions.";
    }

    public static class V600{
        public static final String description =  "The 'Foo' pointer is always not equal to NULL. Consider inspecting the condition.";
    }

    public static class V601{
        public static final String description =  "Suspicious implicit type casting.";
    }

    public static class V602{
        public static final String description =  "The '<' operator should probably be replaced with '<<'. Consider inspecting this expression.";
    }

    public static class V603{
        public static final String description =  "Object was created but not used. If you wish to call constructor, "
                + "use 'this->Foo::Foo(....)'.";
    }

    public static class V604{
        public static final String description =  "Number of iterations in loop equals size of a pointer. Consider inspecting the expression.";
    }

    public static class V605{
        public static final String description =  "Unsigned value is compared to the NN number. Consider inspecting the expression.";
    }

    public static class V606{
        public static final String description =  "Ownerless token 'Foo'.";
    }

    public static class V607{
        public static final String description =  "Ownerless expression 'Foo'.";
    }

    public static class V608{
        public static final String description =  "Recurring sequence of explicit type casts.";
    }

    public static class V609{
        public static final String description =  "Possible division or mod by zero.";
    }

    public static class V610{
        public static final String description =  "Undefined behavior. Check the shift operator.";
    }

    public static class V611{
        public static final String description =  "Memory allocation and deallocation methods are incompatible.";
    }

    public static class V612{
        public static final String description =  "Unconditional 'break/continue/return/goto' within a loop.";
    }

    public static class V613{
        public static final String description =  "Suspicious pointer arithmetic with 'malloc/new'.";
    }

    public static class V614{
        public static final String description =  "Use of 'Foo' uninitialized variable.";
    }

    public static class V615{
        public static final String description =  "Suspicious explicit conversion from 'float *' type to 'double *' type.";
    }

    public static class V616{
        public static final String description =  "Use of 'Foo' named constant with 0 value in bitwise operation.";
    }

    public static class V617{
        public static final String description =  "Argument of the '|' bitwise operation always contains non-zero value."
                + " Consider inspecting the condition.";
    }

    public static class V618{
        /**
         * The escaped quotes store a double-quoted "%s" in the message. If a reader passes this
         * text to String.format or printf as the pattern, %s would be taken as a format specifier
         * and consume an argument. It must therefore be passed as an argument, not as the pattern.
         */
        public static final String description =  "Dangerous call of 'Foo' function. The passed line may contain format specification."
                + " Example of safe code: printf(\"%s\", str);";
    }

    public static class V619{
        public static final String description =  "Array is used as pointer to single object.";
    }

    public static class V620{
        public static final String description =  "Expression of sizeof(T)*N kind is summed up with pointer to T type. "
                + "Consider inspecting the expression.";
    }

    public static class V621{
        public static final String description =  "Loop may execute incorrectly or may not execute at all. "
                + "Consider inspecting the 'for' operator.";
    }

    public static class V622{
        public static final String description =  "First 'case' operator may be missing. Consider inspecting the 'switch' statement.";
    }

    public static class V623{
        public static final String description =  "Temporary object is created and then destroyed. "
                + "Consider inspecting the '?:' operator.";
    }

    public static class V624{
        public static final String description =  "Use of constant NN. The resulting value may be inaccurate."
                + " Consider using the M_NN constant from <math.h>.";
    }

    public static class V625{
        public static final String description =  "Initial and final values of the iterator are the same. "
                + "Consider inspecting the 'for' operator.";
    }

    public static class V626{
        public static final String description =  "It's possible that ',' should be replaced by ';'."
                + " Consider checking for typos.";
    }

    public static class V627{
        public static final String description =  "Argument of sizeof() is a macro, which expands to a number."
                + " Consider inspecting the expression.";
    }

    public static class V628{
        public static final String description =  "It is possible that a line was commented out improperly,"
                + " thus altering the program's operation logic.";
    }

    public static class V629{
        public static final String description =  "Bit shifting of the 32-bit value with a subsequent expansion to the 64-bit type."
                + " Consider inspecting the expression.";
    }

    public static class V630{
        public static final String description =  "The 'malloc' function is used to allocate memory for an array of objects"
                + " that are classes containing constructors/destructors.";
    }

    public static class V631{
        public static final String description =  "Defining absolute path to file or directory is considered a poor coding style." +
                " Consider inspecting the 'Foo' function call.";
    }

    public static class V632{
        public static final String description =  "Argument is of the 'T' type. Consider inspecting the NN argument of the 'Foo' function.";
    }

    public static class V633{
        public static final String description =  "The '!=' operator should probably be used here. "
                + "Consider inspecting the expression.";
    }

    public static class V634{
        public static final String description =  "Priority of '+' operation is higher than priority of '<<' operation. "
                + "Consider using parentheses in the expression.";
    }

    public static class V635{
        public static final String description =  "Length should be probably multiplied by sizeof(wchar_t)."
                + " Consider inspecting the expression.";
    }

    public static class V636{
        public static final String description =  "Expression was implicitly cast from integer type to real type. "
                + "Consider using an explicit type cast to avoid overflow or loss of a fractional part.";
    }

    public static class V637{
        public static final String description =  "Use of two opposite conditions. The second condition is always false.";
    }

    public static class V638{
        /**
         * The doubled backslash stores one backslash, so the message shows \0xNN and \xNN. With a
         * single backslash, "\0x" would become a NUL character followed by x, because \0 is an
         * octal escape in Java. A single "\x" would not compile at all.
         */
        public static final String description =  "Terminal null is present inside a string. Use of '\\0xNN' characters."
                + " Probably meant: '\\xNN'.";
    }

    public static class V639{
        public static final String description =  "One of closing ')' parentheses is probably positioned incorrectly."
                + " Consider inspecting the expression for function call.";
    }

    public static class V640{
        public static final String description =  "Code's operational logic does not correspond with its formatting.";
    }

    public static class V641{
        public static final String description =  "Buffer size is not a multiple of element size.";
    }

    public static class V642{
        public static final String description =  "Function result is saved inside the 'byte' type variable."
                + " Significant bits may be lost. This may break the program's logic.";
    }

    public static class V643{
        public static final String description =  "Suspicious pointer arithmetic. Value of 'char' type is added to a string pointer.";
    }

    public static class V644{
        public static final String description =  "Suspicious function declaration. Consider creating a 'T' type object.";
    }

    public static class V645{
        public static final String description =  "Function call may lead to buffer overflow. Bounds should not contain size"
                + " of a buffer, but a number of characters it can hold.";
    }

    public static class V646{
        public static final String description =  "The 'else' keyword may be missing. Consider inspecting the program's logic.";
    }

    public static class V647{
        public static final String description =  "Value of 'A' type is assigned to a pointer of 'B' type.";
    }

    public static class V648{
        public static final String description =  "Priority of '&&' operation is higher than priority of '||' operation.";
    }

    public static class V649{
        /**
         * Three literals fold into one constant. The joins rely on the leading space of the second
         * piece and the trailing space of the second piece before 'statement is senseless.'.
         */
        public static final String description =  "Two 'if' statements with identical conditional expressions."
                + " The first 'if' statement contains function return. This means that the second 'if' "
                + "statement is senseless.";
    }

    public static class V650{
        /**
         * The digit 2 and the casts in the hint are literal text. The example (T1)((T2)a + b) has
         * no connection to any real expression.
         */
        public static final String description =  "Type casting is used 2 times in a row. The '+' operation is executed. "
                + "Probably meant: (T1)((T2)a + b).";
    }

    public static class V651{
        public static final String description =  "Suspicious operation of 'sizeof(X)/sizeof(T)' kind, where 'X' is of the 'class' type.";
    }

    public static class V652{
        public static final String description =  "Operation is executed 3 or more times in a row.";
    }

    public static class V653{
        public static final String description =  "Suspicious string consisting of two parts is used for initialization."
                + " Comma may be missing.";
    }

    public static class V654{
        public static final String description =  "Condition of a loop is always true/false.";
    }

    public static class V655{
        public static final String description =  "Strings were concatenated but not used. Consider inspecting the expression.";
    }

    public static class V656{
        public static final String description =  "Variables are initialized through the call to the same function."
                + " It's probably an error or un-optimized code.";
    }

    public static class V657{
        public static final String description =  "Function always returns the same value of NN. Consider inspecting the function.";
    }

    public static class V658{
        public static final String description =  "Value is subtracted from unsigned variable. It can result in an overflow."
                + " In such a case, the comparison operation may behave unexpectedly.";
    }

    public static class V659{
        public static final String description =  "Functions' declarations with 'Foo' name differ in 'const' keyword only,"
                + " while these functions' bodies have different composition. It is suspicious and can possibly be an error.";
    }

    public static class V660{
        public static final String description =  "Program contains an unused label and function call: 'CC:AA()'."
                + " Probably meant: 'CC::AA()'.";
    }

    public static class V661{
        public static final String description =  "Suspicious expression 'A[B < C]'. Probably meant 'A[B] < C'.";
    }

    public static class V662{
        public static final String description =  "Different containers are used to set up initial and final values of iterator."
                + " Consider inspecting the loop expression.";
    }

    public static class V663{
        public static final String description =  "Infinite loop is possible. The 'cin.eof()' condition is insufficient"
                + " to break from the loop. Consider adding the 'cin.fail()' function call to the conditional expression.";
    }

    public static class V664{
        public static final String description =  "Pointer is dereferenced in the member initializer list before it is checked"
                + " for null in the body of a constructor.";
    }

    public static class V665{
        public static final String description =  "Possible incorrect use of '#pragma warning(default: X)'. "
                + "The '#pragma warning(push/pop)' should be used instead.";
    }

    public static class V666{
        public static final String description =  "Value may not correspond with the length of a string passed with YY argument."
                + " Consider inspecting the NNth argument of the 'Foo' function.";
    }

    public static class V667{
        public static final String description =  "The 'throw' operator does not have any arguments and is not located within the"
                + " 'catch' block.";
    }

    public static class V668{
        public static final String description =  "Possible meaningless check for null, as memory was allocated using 'new' operator."
                + " Memory allocation will lead to an exception.";
    }

    public static class V669{
        public static final String description =  "Argument is a non-constant reference. The analyzer is unable to determine the position"
                + " where this argument is modified. Consider checking the function for an error.";
    }

    public static class V670{
        public static final String description =  "Uninitialized class member is used to initialize"
                + " another member. Remember that members are initialized in the order of their declarations inside a class.";
    }

    public static class V671{
        public static final String description =  "The 'swap' function may interchange a variable with itself.";
    }

    public static class V672{
        public static final String description =  "It is possible that creating a new variable is unnecessary. One of"
                + " the function's arguments has the same name and this argument is a reference.";
    }

    public static class V673{
        public static final String description =  "More than N bits are required to store the value, but the expression"
                + " evaluates to the T type which can only hold K bits.";
    }

    public static class V674{
        public static final String description =  "Expression contains a suspicious mix of integer and real types.";
    }

    public static class V675{
        public static final String description =  "Writing into read-only memory.";
    }

    public static class V676{
        public static final String description =  "Incorrect comparison of BOOL type variable with TRUE.";
    }

    public static class V677{
        public static final String description = "Custom declaration of standard type. Consider using the declaration from system header files instead.";
    }

    public static class V678{
        public static final String description =  "Object is used as an argument to its own method. Consider checking the first actual argument of the 'Foo' function.";
    }

    public static class V679{
        public static final String description = "The 'X' variable was not initialized. This variable is passed by reference to the 'Foo' function in which its value will be used.";
    }

    public static class V680{
        public static final String description = "The 'delete A, B' expression only destroys the 'A' object. "+
                "Then the ',' operator returns a resulting value from the right side of the expression.";
    }

    public static class V681{
        public static final String description = "The language standard does not define order in which 'Foo' functions are called during evaluation of arguments.";
    }

    public static class V682{
        /**
         * '\\r' stores a backslash followed by r, so the message shows the escape as characters. A
         * single backslash would store a carriage return and break the message across a line.
         */
        public static final String description = "Suspicious literal: '/r'. It is possible that a backslash should be used instead: '\\r'.";
    }

    public static class V683{
        public static final String description = "The 'i' variable should probably be incremented instead of the 'n' variable. Consider inspecting the loop expression.";
    }

    public static class V684{
        public static final String description = "Value of variable is not modified. It is possible that '1' should be present instead of '0'. Consider inspecting the expression.";
    }

    public static class V685{
        public static final String description = "The expression contains a comma. Consider inspecting the return statement.";
    }

    public static class V686{
        public static final String description = "Pattern A || (A && ...) was detected. The expression is excessive or contains a logical error.";
    }

    public static class V687{
        public static final String description = "Size of array calculated by sizeof() operator was added to a pointer. It is possible that the number of elements should be calculated by sizeof(A)/sizeof(A[0]).";
    }

    public static class V688{
        public static final String description = "The 'foo' local variable has the same name as one of class members. This can result in confusion.";
    }

    public static class V689{
        public static final String description = "Destructor of 'Foo' class is not declared as virtual."
                + " A smart pointer may not destroy an object correctly.";
    }

    public static class V690{
        public static final String description = "The class implements a copy constructor/operator=, but lacks the operator=/copy constructor.";
    }

    public static class V691 {
        public static final String description ="Empirical analysis. Possible typo inside the string literal. The 'foo' word is suspicious.";
    }

    public static class V692{
        public static final String description ="Inappropriate attempt to append a null character to a string. To determine"
                + " the length of a string by 'strlen' function correctly, use a string ending with a null terminator in"
                + " the first place.";
    }

    public static class V693 {
        public static final String description ="It is possible that 'i < X.size()' should be used instead of 'X.size()'. Consider inspecting conditional expression of the loop.";
    }

    public static class V694 {
        public static final String description ="The condition (ptr - const_value) is only false if the"
                + " value of a pointer equals a magic constant.";
    }

    public static class V695 {
        public static final String description ="Range intersections are possible within conditional expressions.";
    }

    public static class V696 {
        public static final String description ="The 'continue' operator will terminate 'do { ... } while (FALSE)'"
                + " loop because the condition is always false.";
    }

    public static class V697 {
        public static final String description ="Number of elements in the allocated array equals the size of a pointer in bytes.";
    }

    public static class V698 {
        /**
         * '-1, 0, or 1' is wording only. No numbers are parsed out of or kept alongside this text.
         */
        public static final String description ="Functions of strcmp() kind can return any values, not only -1, 0, or 1.";
    }

    public static class V699 {
        public static final String description ="It is possible that 'foo = bar == baz ? .... : ....' should"
                + " be used here instead of 'foo = bar = baz ? .... : ....'. Consider inspecting the expression.";
    }

    public static class V700 {
        public static final String description ="It is suspicious that variable is initialized through itself."
                + " Consider inspecting the 'T foo = foo = x;' expression.";
    }

    public static class V701 {
        public static final String description ="Possible realloc() leak: when realloc() fails to allocate memory,"
                + " original pointer is lost. Consider assigning realloc() to a temporary pointer.";
    }

    public static class V702 {
        public static final String description ="Classes should always be derived from std::exception (and alike) as 'public'.";
    }

    public static class V703 {
        public static final String description ="It is suspicious that the 'foo' field in derived class"
                + " overwrites field in base class.";
    }

    public static class V704 {
        public static final String description ="The expression is always false on newer compilers."
                + " Avoid using 'this == 0' comparison.";
    }

    public static class V705 {
        public static final String description ="It is possible that 'else' block was forgotten or commented out,"
                + " thus altering the program's operation logics.";
    }

    public static class V706 {
        public static final String description ="Suspicious division: sizeof(X) / Value. Size of every element in X array"
                + " is not equal to divisor.";
    }

    public static class V707 {
        public static final String description ="Giving short names to global variables is considered to be bad practice.";
    }

    public static class V708 {
        public static final String description ="Dangerous construction is used: 'm[x] = m.size()', where 'm' is of 'T' class."
                + " This may lead to undefined behavior.";
    }

    public static class V709 {
        public static final String description ="Suspicious comparison found: 'a == b == c'."
                + " Remember that 'a == b == c' is not equal to 'a == b && b == c'.";
    }

    public static class V710 {
        public static final String description ="Suspicious declaration. There is no point to declare constant reference"
                + " to a number.";
    }

    public static class V711 {
        public static final String description ="It is dangerous to create a local variable within a loop"
                + " with a same name as a variable controlling this loop.";
    }

    public static class V712 {
        public static final String description ="Compiler may optimize out this loop or make it infinite."
                + " Use volatile variable(s) or synchronization primitives to avoid this.";
    }

    public static class V713 {
        public static final String description ="Pointer was used in the logical expression before its check"
                + " for nullptr in the same logical expression.";
    }

    public static class V714 {
        public static final String description ="Variable is not passed into foreach loop by reference, but its value"
                + " is changed inside of the loop.";
    }

    public static class V715 {
        public static final String description ="The 'while' operator has empty body. This pattern is suspicious.";
    }

    public static class V716 {
        public static final String description ="Suspicious type conversion: HRESULT -> BOOL (BOOL -> HRESULT).";
    }

    public static class V717 {
        public static final String description ="It is suspicious to cast object of base class V to derived class U.";
    }

    public static class V718 {
        public static final String description ="The 'Foo' function should not be called from 'DllMain' function.";
    }

    public static class V719 {
        public static final String description ="The switch statement does not cover all values of the enum.";
    }

    public static class V720 {
        public static final String description ="The 'SuspendThread' function is usually used when developing a debugger. See documentation for details.";
    }

    public static class V721 {
        public static final String description ="The VARIANT_BOOL type is used incorrectly. The true value (VARIANT_TRUE) is defined as -1.";
    }

    public static class V722 {
        public static final String description ="Abnormality within similar comparisons. It is possible that a typo is present inside the expression.";
    }

    public static class V723 {
        public static final String description ="Function returns a pointer to the internal string buffer of a local object,"
                + " which will be destroyed.";
    }

    public static class V724 {
        public static final String description ="Converting integers or pointers to BOOL can lead to a loss of high-order bits."
                + " Non-zero value can become 'FALSE'.";
    }

    public static class V725 {
        public static final String description ="Dangerous cast of 'this' to 'void*' type in the 'Base' class,"
                + " as it is followed by a subsequent cast to 'Class' type.";
    }

    public static class V726 {
        public static final String description ="Attempt to free memory containing the 'int A[10]' array by using the 'free(A)' function.";
    }

    public static class V727 {
        public static final String description ="Return value of 'wcslen' function is not multiplied by 'sizeof(wchar_t)'.";
    }

    public static class V728 {
        public static final String description ="Excessive check can be simplified. The '||' operator is surrounded by opposite expressions 'x' and '!x'.";
    }

    public static class V729 {
        public static final String description ="Function body contains the 'X' label that is not used by any 'goto' statements.";
    }

    public static class V730{
        public static final String description =  "Not all members of a class are initialized inside the constructor.";
    }

    public static class V731 {
        public static final String description ="The variable of char type is compared with pointer to string.";
    }

    public static class V732 {
        public static final String description ="Unary minus operator does not modify a bool type value.";
    }

    public static class V733 {
        public static final String description ="It is possible that macro expansion resulted in incorrect evaluation order.";
    }

    public static class V734 {
        /**
         * The escaped quotes store "abc" and "abcd" with real double-quote characters around each
         * substring.
         */
        public static final String description ="Excessive expression. Examine the substrings \"abc\" and \"abcd\".";
    }

    public static class V735 {
        /**
         * Escaped quotes wrap </XX> and </YY>. Because these angle brackets form tag-like text,
         * the markup caution from V503 matters even more here.
         */
        public static final String description ="Possibly an incorrect HTML. The \"</XX>\" closing tag was encountered,"
                + " while the \"</YY>\" tag was expected.";
    }

    public static class V736 {
        public static final String description ="The behavior is undefined for arithmetic or comparisons"
                + " with pointers that do not point to members of the same array.";
    }

    public static class V737 {
        public static final String description ="It is possible that ',' comma is missing at the end of the string.";
    }

    public static class V738 {
        public static final String description ="Temporary anonymous object is used.";
    }

    public static class V739 {
        public static final String description ="EOF should not be compared with a value of the 'char' type. Consider using the 'int' type.";
    }

    public static class V740 {
        public static final String description ="Exception is of the 'int' type because NULL is defined as 0. Keyword 'nullptr' can be used"
                + " for 'pointer' type exception.";
    }

    public static class V741 {
        public static final String description ="Use of the throw (a, b); pattern. It is possible that type name was omitted: throw MyException(a, b);.";
    }

    public static class V742 {
        public static final String description ="Function receives an address of a 'char' type variable instead of pointer to a buffer.";
    }

    public static class V743 {
        public static final String description ="The memory areas must not overlap. Use 'memmove' function.";
    }

    public static class V744 {
        public static final String description ="Temporary object is immediately destroyed after being created. Consider naming the object.";
    }

    public static class V745 {
        public static final String description ="A 'wchar_t *' type string is incorrectly converted to 'BSTR' type string.";
    }

    public static class V746 {
        public static final String description ="Object slicing. An exception should be caught by reference rather than by value.";
    }

    public static class V747 {
        public static final String description ="Suspicious expression inside parentheses. A function name may be missing.";
    }

    public static class V748 {
        public static final String description ="Memory for 'getline' function should be allocated only by 'malloc' or 'realloc' functions."
                + " Consider inspecting the first parameter of 'getline' function.";
    }

    public static class V749 {
        public static final String description ="Destructor of the object will be invoked a second time after leaving the object's scope.";
    }

    public static class V750 {
        public static final String description ="BSTR string becomes invalid. Notice that BSTR strings store their length before start of the text.";
    }

    public static class V751 {
        public static final String description ="Parameter is not used inside function's body.";
    }

    public static class V752 {
        public static final String description ="Creating an object with placement new requires a buffer of large size.";
    }

    public static class V753 {
        public static final String description ="The '&=' operation always sets a value of 'Foo' variable to zero.";
    }

    public static class V754 {
        public static final String description ="The expression of 'foo(foo(x))' pattern is excessive or contains an error.";
    }

    public static class V755 {
        public static final String description ="Copying from potentially tainted data source. Buffer overflow is possible.";
    }

    public static class V756 {
        public static final String description ="The 'X' counter is not used inside a nested loop. Consider inspecting usage of 'Y' counter.";
    }
    public static class V757 {
        public static final String description ="It is possible that an incorrect variable is compared with null after type conversion using 'dynamic_cast'.";
    }

    public static class V758 {
        public static final String description ="Reference was invalidated because of destruction of the temporary object returned by the function.";
    }

    public static class V759 {
        public static final String description ="Violated the order of exception handlers. Exception caught handler for the base class.";
    }

    public static class V760 {
        public static final String description ="Two identical text blocks were detected. The second block starts with NN string.";
    }

    public static class V761 {
        public static final String description ="NN identical blocks were found.";
    }

    public static class V762 {
        public static final String description ="Consider inspecting virtual function arguments. See NN argument of function 'Foo' "
                + "in derived class and base class.";
    }

    public static class V763 {
        public static final String description ="Parameter is always rewritten in function body before being used.";
    }

    public static class V764 {
        public static final String description ="Possible incorrect order of arguments passed to function.";
    }

    public static class V765 {
        public static final String description ="Compound assignment expression 'X += X + N' is suspicious."
                + " Consider inspecting it for a possible error.";
    }

    public static class V766 {
        /**
         * The text is character-for-character the same as V3058's. Equal compile-time constant
         * strings are interned, so V766.description == V3058.description is true even though the
         * two classes are separate.
         */
        public static final String description ="An item with the same key has already been added.";
    }

    public static class V767 {
        public static final String description ="Suspicious access to element by a constant index inside a loop.";
    }

    public static class V768 {
        public static final String description ="Variable is of enum type. It is suspicious that it is used as a variable of a Boolean-type.";
    }

    public static class V769 {
        public static final String description ="The pointer in the expression equals nullptr. The resulting value is meaningless and should not be used.";
    }

    public static class V770 {
        public static final String description ="Possible use of left shift operator instead of comparison operator.";
    }

    public static class V771 {
        public static final String description ="The '?:' operator uses constants from different enums.";
    }

    public static class V772 {
        public static final String description ="Calling the 'delete' operator for a void pointer will cause undefined behavior.";
    }

    public static class V773 {
        public static final String description ="Function exited without releasing the pointer/handle. A memory/resource leak is possible.";
    }

    public static class V774 {
        public static final String description ="Pointer was used after the memory was released.";
    }

    public static class V775 {
        public static final String description ="It is suspicious that the BSTR data type is compared using a relational operator.";
    }

    public static class V776 {
        public static final String description ="Potentially infinite loop. The variable in the loop exit condition does not change its value between iterations.";
    }

    public static class V777 {
        public static final String description ="A dangerous widening type conversion from an array of derived class objects to a base class pointer.";
    }

    public static class V778 {
        public static final String description ="Two similar code fragments. Perhaps, it is a typo and 'X' variable should be used instead of 'Y'.";
    }

    public static class V779 {
        public static final String description ="Unreachable code was detected. It is possible that an error is present.";
    }

    public static class V780 {
        public static final String description ="The object of non-passive (non-PDS) type cannot be used with the function.";
    }

    public static class V781 {
        public static final String description ="Value of a variable is checked after it is used. Possible error in program's logic. Check lines: N1, N2.";
    }

    public static class V782 {
        public static final String description ="It is pointless to compute the distance between the elements of different arrays.";
    }

    public static class V783 {
        public static final String description ="Possible dereference of invalid iterator 'X'.";
    }

    public static class V784 {
        public static final String description ="The size of the bit mask is less than the size of the first operand. This will cause the loss of the higher bits.";
    }

    public static class V785 {
        /**
         * The text equals V3136's. Like other constant pairs, the two fields share one interned
         * String instance.
         */
        public static final String description ="Constant expression in switch statement.";
    }

    public static class V786 {
        public static final String description ="Assigning the value C to the X variable looks suspicious. The value range of the variable: [A, B].";
    }

    public static class V787 {
        public static final String description ="Wrong variable is probably used in the for operator as an index.";
    }

    public static class V788 {
        public static final String description ="Consider reviewing a captured variable in lambda expression.";
    }

    public static class V789 {
        public static final String description ="Iterators for the container, used in the range-based for loop, become invalid upon a function call.";
    }

    public static class V790 {
        public static final String description ="It is suspicious that the assignment operator takes an object by a non-constant reference and returns this object.";
    }

    public static class V791 {
        public static final String description ="The initial value of the index in the nested loop equals 'i'. Consider using 'i + 1' instead.";
    }

    public static class V792 {
        public static final String description ="The function located to the right of the '|' and '&' operators will be called regardless"
            + " of the value of the left operand. Consider using '||' and '&&' instead.";
    }

    public static class V793 {
        public static final String description ="It is suspicious that the result of the statement is a part of the condition."
            + " Perhaps, this statement should have been compared with something else.";
    }

    public static class V794 {
        public static final String description ="The assignment operator should be protected from the case of 'this == &src'.";
    }

    public static class V795 {
        /**
         * '64 bits' and '2038' are wording. This class does no date or size check.
         */
        public static final String description ="Size of the 'time_t' type is not 64 bits. After the year 2038, the program will work incorrectly.";
    }

    public static class V796 {
        public static final String description ="A 'break' statement is probably missing in a 'switch' statement.";
    }

    public static class V797 {
        public static final String description ="The function is used as if it returned a bool type. The return value of the"
            + " function should probably be compared with std::string::npos.";
    }

    public static class V798 {
        public static final String description ="The size of the dynamic array can be less than the number of elements in the initializer.";
    }

    public static class V799 {
        public static final String description ="Variable is not used after memory is allocated for it. Consider checking the use of this variable.";
    }

    public static class V801{
        /**
         * Several V8xx texts begin with 'Decreased performance.', and that prefix is stored inside
         * each string. Changing the wording means editing every such entry, since no shared
         * constant supplies it.
         */
        public static final String description = "Decreased performance. It is better to redefine the N function argument as"
            + " a reference. Consider replacing 'const T' with 'const .. &T' / 'const .. *T'.";
    }

    public static class V802{
        public static final String description = "On 32-bit/64-bit platform, structure size can be reduced from N to K bytes"
            + " by rearranging the fields according to their sizes in decreasing order.";
    }

    public static class V803{
        public static final String description = "Decreased performance. It is more effective to use the prefix form of ++it."
            + " Replace iterator++ with ++iterator.";
    }

    public static class V804{
        public static final String description = "Decreased performance. The 'Foo' function is called twice in the specified"
            + " expression to calculate length of the same string.";
    }

    public static class V805{
        /**
         * '\\0' stores a backslash and a zero, so the message shows the C escape str[0] != '\0'. A
         * single backslash would instead store a NUL character inside the text.
         */
        public static final String description = "Decreased performance. It is inefficient to identify an empty string by"
            + " using 'strlen(str) > 0' construct. A more efficient way is to check: str[0] != '\\0'.";
    }

    public static class V806{
        public static final String description = "Decreased performance. The expression of strlen(MyStr.c_str()) kind can be"
            + " rewritten as MyStr.length().";
    }

    public static class V807{
        public static final String description = "Decreased performance. Consider creating a pointer/reference to avoid using"
            + " the same expression repeatedly.";
    }

    public static class V808{
        public static final String description = "An array/object was declared but was not utilized.";
    }

    public static class V809{
        public static final String description = "Verifying that a pointer value is not NULL is not required. The 'if (ptr != NULL)'"
            + " check can be removed.";
    }

    public static class V810{
        public static final String description = "Decreased performance. The 'A' function was called several times with identical arguments."
            + " The result should possibly be saved to a temporary variable, which then could be used while calling the 'B' function.";
    }

    public static class V811{
        public static final String description = "Decreased performance. Excessive type casting: string -> char * -> string.";
    }

    public static class V812{
        public static final String description = "Decreased performance. Ineffective use of the 'count' function. It can possibly"
            + " be replaced by the call to the 'find' function.";
    }

    public static class V813{
        public static final String description = "Decreased performance. The argument should probably be rendered as a constant pointer/reference.";
    }

    public static class V814{
        public static final String description = "Decreased performance. The 'strlen' function was called multiple times inside"
            + " the body of a loop.";
    }

    public static class V815{
        public static final String description = "Decreased performance. Consider replacing the expression 'AA' with 'BB'.";
    }

    public static class V816{
        public static final String description = "It is more efficient to catch exception by reference rather than by value.";
    }

    public static class V817{
        public static final String description = "It is more efficient to search for 'X' character rather than a string.";
    }

    public static class V818{
        public static final String description = "It is more efficient to use an initialization list rather than an assignment operator.";
    }

    public static class V819{
        public static final String description = "Decreased performance. Memory is allocated and released multiple times inside the loop body.";
    }

    public static class V820{
        public static final String description = "The variable is not used after copying. Copying can be replaced with move/swap for optimization.";
    }

    public static class V821{
        public static final String description = "The variable can be constructed in a lower level scope.";
    }

    public static class V822{
        public static final String description = "Decreased performance. A new object is created, while a reference to an object is expected.";
    }

    public static class V823{
        public static final String description = "Decreased performance. Object may be created in-place in a container. Consider"
            + " replacing methods: 'insert' -> 'emplace', 'push_*' -> 'emplace_*'.";
    }

    public static class V824{
        public static final String description = "It is recommended to use the 'make_unique/make_shared' function to create smart pointers.";
    }

    public static class V825{
        public static final String description = "Expression is equivalent to moving one unique pointer to another. Consider using 'std::move' instead.";
    }

    public static class V826{
        public static final String description = "Consider replacing standard container with a different one.";
    }

    public static class V827{
        public static final String description = "Maximum size of a vector is known at compile time. Consider pre-allocating it by calling reserve(N).";
    }

    public static class V828{
        public static final String description = "Decreased performance. Moving an object in a return statement prevents copy elision.";
    }

    public static class V829{
        public static final String description = "Lifetime of the heap-allocated variable is limited to the current function's scope. Consider allocating it on the stack instead.";
    }

    public static class V830{
        public static final String description = "Decreased performance. Consider replacing the use of 'std::optional::value()' with either the '*' or '->' operator.";
    }

    public static class V831{
        public static final String description = "Decreased performance. Consider replacing the call to the 'at()' method with the 'operator[]'.";
    }

    public static class V832{
        public static final String description = "It's better to use '= default;' syntax instead of empty body.";
    }

    public static class V833{
        public static final String description = "Using 'std::move' function with const object disables move semantics.";
    }

    public static class V834{
        public static final String description = "Incorrect type of a loop variable. This leads to the variable binding"
            + " to a temporary object instead of a range element.";
    }

    public static class V835{
        public static final String description = "Passing cheap-to-copy argument by reference may lead to decreased performance.";
    }

    public static class V836{
        public static final String description = "Expression's value is copied at the variable declaration. The variable is"
            + " never modified. Consider declaring it as a reference.";
    }

    public static class V837{
        public static final String description = "The 'emplace' / 'insert' function does not guarantee that arguments will not be"
            + " copied or moved if there is no insertion. Consider using the 'try_emplace' function.";
    }

    public static class V838{
        public static final String description = "Temporary object is constructed during lookup in ordered associative container."
            + " Consider using a container with heterogeneous lookup to avoid construction of temporary objects.";
    }

    public static class V839{
        public static final String description = "Function returns a constant value. This may interfere with move semantics.";
    }

    /**
     * Four-digit codes begin here. Sorting class names as strings puts them out of numeric order:
     * "V1001" sorts before "V101", because at the fourth character '0' is less than '1'. Numeric
     * ordering has to parse the digits. The order of Class.getDeclaredClasses() is unspecified and
     * cannot be relied on either.
     */
    public static class V1001{
        public static final String description = "Variable is assigned but not used by the end of the function.";
    }

    public static class V1002{
        public static final String description = "Class that contains pointers, constructor and destructor is copied by"
        + " the automatically generated operator= or copy constructor.";
    }

    public static class V1003{
        public static final String description = "Macro expression is dangerous or suspicious.";
    }

    public static class V1004{
        public static final String description = "Pointer was used unsafely after its check for nullptr.";
    }

    public static class V1005{
        public static final String description = "The resource was acquired using 'X' function but was released"
        + " using incompatible 'Y' function.";
    }

    public static class V1006{
        public static final String description = "Several shared_ptr objects are initialized by the same pointer."
        + " A double memory deallocation will occur.";
    }

    public static class V1007{
        public static final String description = "Value from the uninitialized optional is used. It may be an error.";
    }

    public static class V1008{
        public static final String description = "No more than one iteration of the loop will be performed. Consider inspecting"
        + " the 'for' operator.";
    }

    public static class V1009{
        public static final String description = "Check the array initialization. Only the first element is initialized explicitly.";
    }

    public static class V1010{
        public static final String description = "Unchecked tainted data is used in expression.";
    }

    public static class V1011{
        public static final String description = "Function execution could be deferred. Consider specifying execution policy explicitly.";
    }

    public static class V1012{
        public static final String description = "The expression is always false. Overflow check is incorrect.";
    }

    public static class V1013{
        public static final String description = "Suspicious subexpression in a sequence of similar comparisons.";
    }

    public static class V1014{
        public static final String description = "Structures with members of real type are compared byte-wise.";
    }

    public static class V1015{
        public static final String description = "Suspicious simultaneous use of bitwise and logical operators.";
    }

    public static class V1016{
        public static final String description = "The value is out of range of enum values. This causes unspecified or undefined behavior.";
    }

    public static class V1017{
        public static final String description = "Variable of the 'string_view' type references a temporary object,"
        + " which will be removed after evaluation of an expression.";
    }

    public static class V1018{
        public static final String description = "Usage of a suspicious mutex wrapper. It is probably unused, uninitialized, or already locked.";
    }

    public static class V1019{
        public static final String description = "Compound assignment expression is used inside condition.";
    }

    public static class V1020{
        public static final String description = "Function exited without performing epilogue actions. It is possible that there is an error.";
    }

    public static class V1021{
        public static final String description = "The variable is assigned the same value on several loop iterations.";
    }

    public static class V1022{
        public static final String description = "Exception was thrown by pointer. Consider throwing it by value instead.";
    }

    public static class V1023{
        public static final String description = "A pointer without owner is added to the container by the 'emplace_back' method."
        + " A memory leak will occur in case of an exception.";
    }

    public static class V1024{
        public static final String description = "Potential use of invalid data. The stream is checked for EOF before reading from it but is not checked after reading.";
    }

    public static class V1025{
        public static final String description = "New variable with default value is created instead of 'std::unique_lock' that locks on the mutex.";
    }

    public static class V1026{
        public static final String description = "The variable is incremented in the loop. Undefined behavior will occur in case of signed integer overflow.";
    }

    public static class V1027{
        public static final String description = "Pointer to an object of the class is cast to unrelated class.";
    }

    public static class V1028{
        public static final String description = "Possible overflow. Consider casting operands, not the result.";
    }

    public static class V1029{
        public static final String description = "Numeric Truncation Error. Return value of function is written to N-bit variable.";
    }

    public static class V1030{
        public static final String description = "Variable is used after it is moved.";
    }

    public static class V1031{
        public static final String description = "Function is not declared. The passing of data to or from this function may be affected.";
    }

    public static class V1032{
        public static final String description = "Pointer is cast to a more strictly aligned pointer type.";
    }

    public static class V1033{
        public static final String description = "Variable is declared as auto in C. Its default type is int.";
    }

    public static class V1034{
        public static final String description = "Do not use real-type variables as loop counters.";
    }

    public static class V1035{
        public static final String description = "Only values returned from fgetpos() can be used as arguments to fsetpos().";
    }
    
    public static class V1036{
        public static final String description = "Potentially unsafe double-checked locking.";
    }
    
    public static class V1037{
        /**
         * The text equals V3139's, so both fields hold the same interned String.
         */
        public static final String description = "Two or more case-branches perform the same actions.";
    }

    public static class V1038{
        public static final String description = "It is suspicious that a char or string literal is added to a pointer.";
    }

    public static class V1039{
        public static final String description = "Character escape is used in multicharacter literal. This causes implementation-defined behavior.";
    }

    public static class V1040{
        public static final String description = "Possible typo in the spelling of a pre-defined macro name.";
    }

    public static class V1041{
        public static final String description = "Class member is initialized with dangling reference.";
    }

    public static class V1042{
        /**
         * The text matches V3144's. V3144 builds it from two literals that fold to these exact
         * characters. Both are constant expressions and are interned, so V1042.description ==
         * V3144.description is true.
         */
        public static final String description = "This file is marked with a copyleft license, which may require you to disclose source code and modifications of the file.";
    }

    public static class V1043{
        public static final String description = "A global object variable is declared in the header. Multiple copies of it will be created"
        + " in all translation units that include this header file.";
    }

    public static class V1044{
        public static final String description = "Loop break conditions do not depend on the number of iterations.";
    }

    public static class V1045{
        public static final String description = "The DllMain function throws an exception. Consider wrapping the throw operator in a try..catch block.";
    }

    public static class V1046{
        public static final String description = "Unsafe usage of the 'bool' and integer types together in the operation '&='.";
    }

    public static class V1047{
        public static final String description = "Lifetime of the lambda is greater than lifetime of the local variable captured by reference.";
    }

    public static class V1048{
        public static final String description = "Variable 'foo' was assigned the same value.";
    }

    public static class V1049{
        public static final String description = "The 'foo' include guard is already defined in the 'bar1.h' header."
        + " The 'bar2.h' header will be excluded from compilation.";
    }

    public static class V1050{
        public static final String description = "Uninitialized class member is used when initializing the base class.";
    }

    public static class V1051{
        public static final String description = "It is possible that an assigned variable should be checked in the next condition."
        + " Consider checking for typos.";
    }

    public static class V1052{
        public static final String description = "Declaring virtual methods in a class marked as 'final' is pointless.";
    }

    public static class V1053{
        public static final String description = "Calling the 'foo' virtual function in the constructor/destructor may lead to unexpected result at runtime.";
    }

    public static class V1054{
        public static final String description = "Object slicing. Derived class object was copied to the base class object.";
    }

    public static class V1055{
        public static final String description = "The 'sizeof' expression returns the size of the container type, not the number of elements."
        + " Consider using the 'size()' function.";
    }

    public static class V1056{
        public static final String description = "The predefined identifier '__func__' always contains"
        + " the string 'operator()' inside function body of the overloaded 'operator()'.";
    }

    public static class V1057{
        public static final String description = "Pseudo random sequence is the same at every program run. Consider assigning"
        + " the seed to a value not known at compile-time.";
    }

    public static class V1058{
        public static final String description = "Nonsensical comparison of two different functions' addresses.";
    }

    public static class V1059{
        public static final String description = "Macro name overrides a keyword/reserved name. This may lead to undefined behavior.";
    }

    public static class V1060{
        public static final String description = "Passing 'BSTR ' to the 'SysAllocString' function may lead to incorrect object creation.";
    }

    public static class V1061{
        public static final String description = "Extending 'std' or 'posix' namespace may result in undefined behavior.";
    }

    public static class V1062{
        public static final String description = "Class defines a custom new or delete operator. The opposite operator must also be defined.";
    }

    public static class V1063{
        public static final String description = "The modulo by 1 operation is meaningless. The result will always be zero.";
    }

    public static class V1064{
        public static final String description = "The left operand of integer division is less than the right one. "
        + "The result will always be zero.";
    }

    public static class V1065{
        public static final String description = "Expression can be simplified: check similar operands.";
    }

    public static class V1066{
        public static final String description = "The 'SysFreeString' function should be called only for objects of the 'BSTR' type.";
    }

    public static class V1067{
        public static final String description = "Throwing from exception constructor may lead to unexpected behavior.";
    }

    public static class V1068{
        public static final String description = "Do not define an unnamed namespace in a header file.";
    }

    public static class V1069{
        public static final String description = "Do not concatenate string literals with different prefixes.";
    }

    public static class V1070{
        public static final String description = "Signed value is converted to an unsigned one with subsequent expansion to a larger type in ternary operator.";
    }

    public static class V1071{
        public static final String description = "Return value is not always used. Consider inspecting the 'foo' function.";
    }

    public static class V1072{
        public static final String description = "Buffer needs to be securely cleared on all execution paths.";
    }

    public static class V1073{
        public static final String description = "Check the following code block after the 'if' statement. Consider checking for typos.";
    }

    public static class V1074{
        public static final String description = "Boundary between numeric escape sequence and string is unclear. The escape sequence ends with a letter"
        + " and the next character is also a letter. Check for typos.";
    }

    public static class V1075{
        public static final String description = "The function expects the file to be opened in one mode, but it was opened in different mode.";
    }

    public static class V1076{
        public static final String description = "Code contains invisible characters that may alter its logic. Consider enabling the display of invisible characters in the code editor.";
    }

    public static class V1077{
        public static final String description = "Conditional initialization inside the constructor may leave some members uninitialized.";
    }

    public static class V1078{
        public static final String description = "An empty container is iterated. The loop will not be executed.";
    }

    public static class V1079{
        public static final String description = "Parameter of 'std::stop_token' type is not used inside function's body.";
    }

    public static class V1080{
        public static final String description = "Call of 'std::is_constant_evaluated' function always returns the same value.";
    }

    public static class V1081{
        /**
         * The apostrophes in "can't" and "two's" need no escaping inside a double-quoted Java
         * string.
         */
        public static final String description = "Argument of abs() function is minimal negative value. Such absolute value can't be represented in two's complement. This leads to undefined behavior.";
    }

    public static class V1082{
        public static final String description = "Function marked as 'noreturn' may return control. This will result in undefined behavior.";
    }

    public static class V1083{
        public static final String description = "Signed integer overflow in arithmetic expression. This leads to undefined behavior.";
    }

    public static class V1084{
        public static final String description = "The expression is always true/false. The value is out of range of enum values.";
    }

    public static class V1085{
        public static final String description = "Negative value is implicitly converted to unsigned integer type in arithmetic expression.";
    }

    public static class V1086{
        public static final String description = "Call of the 'Foo' function will lead to buffer underflow.";
    }

    public static class V1087{
        public static final String description = "Upper bound of case range is less than its lower bound. This case may be unreachable.";
    }

    public static class V1088{
        public static final String description = "No objects are passed to the 'std::scoped_lock' constructor. No locking will be performed. This can cause concurrency issues.";
    }

    public static class V1089{
        public static final String description = "Waiting on condition variable without predicate. A thread can wait indefinitely or experience a spurious wake-up.";
    }

    public static class V1090{
        public static final String description = "The 'std::uncaught_exception' function is deprecated since C++17 and is removed in C++20. Consider replacing this function with 'std::uncaught_exceptions'.";
    }

    public static class V1091{
        public static final String description = "The pointer is cast to an integer type of a larger size. Casting pointer to a type of a larger size is an implementation-defined behavior.";
    }

    public static class V1092{
        public static final String description = "Recursive function call during the static/thread_local variable initialization might occur. This may lead to undefined behavior.";
    }

    public static class V1093{
        public static final String description = "The result of the right shift operation will always be 0. The right operand is greater than or equal to the number of bits in the left operand.";
    }

    public static class V1094{
        public static final String description = "Conditional escape sequence in literal. Its representation is implementation-defined.";
    }

    public static class V1095{
        public static final String description = "Usage of potentially invalid handle. The value should be non-negative.";
    }

    public static class V1096{
        public static final String description = "Variable with static storage duration is declared inside the inline function with external linkage. This may lead to ODR violation.";
    }

    public static class V1097{
        public static final String description = "Line splice results in a character sequence that matches the syntax of a universal-character-name. Using this sequence lead to undefined behavior.";
    }

    public static class V1098{
        public static final String description = "The 'emplace' / 'insert' function call contains potentially dangerous move operation. Moved object can be destroyed even if there is no insertion.";
    }

    public static class V1099{
        public static final String description = "Using the function of uninitialized derived class while initializing the base class will lead to undefined behavior.";
    }

    public static class V1100{
        public static final String description = "Unreal Engine. Declaring a pointer to a type derived from 'UObject' in a class that is not derived from 'UObject' is dangerous. The pointer may start pointing to an invalid object after garbage collection.";
    }

    public static class V1101{
        public static final String description = "Changing the default argument of a virtual function parameter in a derived class may result in unexpected behavior.";
    }

    public static class V1102{
        public static final String description = "Unreal Engine. Violation of naming conventions may cause Unreal Header Tool to work incorrectly.";
    }

    public static class V1103{
        public static final String description = "The values of padding bytes are unspecified. Comparing objects with padding using 'memcmp' may lead to unexpected result.";
    }

    public static class V1104{
        public static final String description = "Priority of the 'M' operator is higher than that of the 'N' operator. Possible missing parentheses.";
    }

    public static class V1105{
        public static final String description = "Suspicious string modification using the 'operator+='. The right operand is implicitly converted to a character type.";
    }

    public static class V1106{
        public static final String description = "Qt. Class inherited from 'QObject' should contain at least one constructor that takes a pointer to 'QObject'.";
    }

    public static class V1107{
        public static final String description = "Function was declared as accepting unspecified number of parameters. Consider explicitly specifying the function parameters list.";
    }

    public static class V1108{
        public static final String description = "Constraint specified in a custom function annotation on the parameter is violated.";
    }

    public static class V1109{
        public static final String description = "Function is deprecated. Consider switching to an equivalent newer function.";
    }

    public static class V1110{
        public static final String description = "Constructor of a class inherited from 'QObject' does not use a pointer to a parent object.";
    }

    public static class V1111{
        public static final String description = "The index was used without check after it was checked in previous lines.";
    }

    public static class V1112{
        public static final String description = "Comparing expressions with different signedness can lead to unexpected results.";
    }

    public static class V1113{
        public static final String description = "Potential resource leak. Calling the 'memset' function will change the pointer itself, not the allocated resource. Check the first and third arguments.";
    }

    public static class V1114{
        public static final String description = "Suspicious use of type conversion operator when working with COM interfaces. Consider using the 'QueryInterface' member function.";
    }

    public static class V1115{
        public static final String description = "Function annotated with the 'pure' attribute has side effects.";
    }

    public static class V1116{
        public static final String description = "Creating an exception object without an explanatory message may result in insufficient logging.";
    }

    public static class V1117{
        public static final String description = "The declared function type is cv-qualified. The behavior when using this type is undefined.";
    }

    public static class V1118{
        public static final String description = "Excessive file permissions can lead to vulnerabilities. Consider restricting file permissions.";
    }

    public static class V1119{
        public static final String description = "Preprocessing directive is present within a macro argument. This leads to undefined behavior.";
    }

    public static class V2001{
		/**
		 * From V2001 to V2677 the description lines are indented with a tab instead of spaces.
		 * Whitespace outside the quotes has no effect on the stored text.
		 */
		public static final String description = "Consider using the extended version of the 'foo' function here.";
    }

    public static class V2002{
		public static final String description = "Consider using the 'Ptr' version of the 'foo' function here.";
    }

    public static class V2003{
		public static final String description = "Explicit conversion from 'float/double' type to signed integer type.";
    }

    public static class V2004{
		/**
		 * "unsigned" + " integer type." folds into one constant. The space at the start of the
		 * second literal keeps the words apart.
		 */
		public static final String description = "Explicit conversion from 'float/double' type to unsigned"+ " integer type.";
    }

    public static class V2005{
		public static final String description = "C-style explicit type casting is utilized. Consider using: static_cast/const_cast/reinterpret_cast.";
    }

    public static class V2006{
		public static final String description = "Implicit type conversion from enum type to integer type.";
    }

    public static class V2007{
		/**
		 * Three literals fold into "This expression can be simplified. One of the operands in the
		 * operation equals NN. Probably it is a mistake." The spaces come from the end of the
		 * first piece and the start of the third.
		 */
		public static final String description = "This expression can be simplified. " + "One of the operands in the operation equals" + " NN. Probably it is a mistake.";
    }

    public static class V2008{
		/**
		 * NN is literal. No complexity value is computed or attached, so every instance of this
		 * message reads "Cyclomatic complexity: NN.".
		 */
		public static final String description = "Cyclomatic complexity: NN. Consider refactoring the 'Foo' function.";
    }

    public static class V2009{
		public static final String description = "Consider passing the 'Foo' argument as a pointer/reference to const.";
    }

    public static class V2010{
		public static final String description = "Handling of two different exception types is identical.";
    }

    public static class V2011{
		public static final String description = "Consider inspecting signed and unsigned function arguments." + " See NN argument of function 'Foo' in derived class and base class.";
    }

    public static class V2012{
		public static final String description = "Possibility of decreased performance. It is advised to pass arguments to std::unary_function/std::binary_function template as references.";
    }

    public static class V2013{
		public static final String description = "Consider inspecting the correctness of handling " + "the N argument in the 'Foo' function.";
    }

    public static class V2014{
		public static final String description = "Don't use terminating functions in library code.";
    }

    public static class V2015{
		public static final String description = "An identifier declared in an inner scope should" + " not hide an identifier in an outer scope.";
    }

    public static class V2016{
		public static final String description = "Consider inspecting the function call. The function was annotated as dangerous.";
    }

    public static class V2017{
		public static final String description = "String literal is identical to variable name. It is possible that the variable should be used instead of the string literal.";
    }

    public static class V2018{
		public static final String description = "Cast should not remove 'const' qualifier from the " + "type that is pointed to by a pointer or a reference.";
    }

    public static class V2019{
		public static final String description = "Cast should not remove 'volatile' qualifier from the " + "type that is pointed to by a pointer or a reference.";
    }

    public static class V2020{
		public static final String description = "The loop body contains the 'break;' / 'continue;' statement. This may complicate the control flow.";
    }

    public static class V2021{
		public static final String description = "Using assertions may cause the abnormal program termination in undesirable contexts.";
    }

    public static class V2022{
		public static final String description = "Implicit type conversion from integer type to enum type.";
    }

    public static class V2023{
		public static final String description = "Absence of the 'override' specifier when overriding a virtual function may cause a mismatch of signatures.";
    }

    public static class V2501{
		/**
		 * The V25xx and V26xx texts begin with the fixed tag 'MISRA. ', which is stored in each
		 * string. A caller that wants the rule text alone would have to strip that prefix itself.
		 */
		public static final String description = "MISRA. Octal constants should not be used.";
    }

    public static class V2502{
		public static final String description = "MISRA. The 'goto' statement should" + " not be used.";
    }

    public static class V2503{
		public static final String description = "MISRA. Implicitly specified enumeration" + " constants should be unique. Consider specifying non-unique constants explicitly.";
    }

    public static class V2504{
		public static final String description = "MISRA. Size of an array is not specified.";
    }

    public static class V2505{
		public static final String description = "MISRA. The 'goto' statement shouldn't jump to" + " a label declared earlier.";
    }

    public static class V2506{
		public static final String description = "MISRA. A function should have a" + " single point of exit at the end.";
    }

    public static class V2507{
		public static final String description = "MISRA. The body of a loop or conditional statement should be enclosed " + "in braces.";
    }

    public static class V2508{
		public static final String description = "MISRA. The function with the 'atof/atoi/atol/atoll' name " + "should not be used.";
    }

    public static class V2509{
		public static final String description = "MISRA. The function with the 'abort/exit/getenv/system' name " + "should not be used.";
    }

    public static class V2510{
		public static final String description = "MISRA. The function with the 'qsort/bsearch' name " + "should not be used.";
    }

    public static class V2511{
		public static final String description = "MISRA. Memory allocation and deallocation functions should not be used.";
    }

    public static class V2512{
		public static final String description = "MISRA. The macro with the 'setjmp' name and the function" + " with the 'longjmp' name should not be used.";
    }

    public static class V2513{
		public static final String description = "MISRA. Unbounded functions performing string operations should not be used.";
    }

    public static class V2514{
		public static final String description = "MISRA. Unions should not be used.";
    }

    public static class V2515{
		public static final String description = "MISRA. Declaration should contain no more than two levels of pointer nesting.";
    }

    public static class V2516{
		public static final String description = "MISRA. The 'if' ... 'else if' construct" + " should be terminated with an 'else' statement.";
    }

    public static class V2517{
		public static final String description = "MISRA. Literal suffixes should not contain" + " lowercase characters.";
    }

    public static class V2518{
		public static final String description = "MISRA. The 'default' label should be either" + " the first or the last label of a 'switch' statement.";
    }

    public static class V2519{
		/**
		 * Three pieces fold into one sentence. The first and second pieces each end in ", ", and
		 * those endings supply the spacing before 'which' and before 'should'.
		 */
		public static final String description = "MISRA. Every 'switch' statement should have a 'default' label, " + "which, in addition to the terminating 'break' statement, " + "should contain either a statement or a comment.";
    }

    public static class V2520{
		public static final String description = "MISRA. Every switch-clause should be terminated by an unconditional 'break' or 'throw' statement.";
    }

    public static class V2521{
		public static final String description = "MISRA. Only the first member of enumerator list should be explicitly initialized, unless all members are explicitly initialized.";
    }

    public static class V2522{
		public static final String description = "MISRA. The 'switch' statement should have" + " 'default' as the last label.";
    }

    public static class V2523{
		public static final String description = "MISRA. All integer constants of unsigned type should have 'u' or 'U' suffix.";
    }

    public static class V2524{
		public static final String description = "MISRA. A switch-label should only appear at the top level" + " of the compound statement forming the body of a 'switch' statement.";
    }

    public static class V2525{
		public static final String description = "MISRA. Every 'switch' statement should contain non-empty switch-clauses.";
    }

    public static class V2526{
		public static final String description = "MISRA. The functions from time.h/ctime should not be used.";
    }

    public static class V2527{
		public static final String description = "MISRA. A switch-expression should not" + " have Boolean type. Consider using of 'if-else' construct.";
    }

    public static class V2528{
		public static final String description = "MISRA. The comma operator should not be used.";
    }

    public static class V2529{
		public static final String description = "MISRA. Any label should be declared in the same block as 'goto' statement or in any block enclosing it.";
    }

    public static class V2530{
		public static final String description = "MISRA. Any loop should be terminated with no more than one 'break' or 'goto' statement.";
    }

    public static class V2531{
		public static final String description = "MISRA. Expression of essential type 'foo'" + " should not be explicitly cast to essential type 'bar'.";
    }

    public static class V2532{
		public static final String description = "MISRA. String literal should not be assigned to" + " object unless it has type of pointer to const-qualified char.";
    }

    public static class V2533{
		public static final String description = "MISRA. C-style and functional notation casts should not be performed.";
    }

    public static class V2534{
		public static final String description = "MISRA. The loop counter should not have floating-point type.";
    }

    public static class V2535{
		public static final String description = "MISRA. Unreachable code should not be present in the project.";
    }

    public static class V2536{
		public static final String description = "MISRA. Function should not contain labels not used by any 'goto' statements.";
    }

    public static class V2537{
		public static final String description = "MISRA. Functions should not have unused parameters.";
    }

    public static class V2538{
		public static final String description = "MISRA. The value of uninitialized variable should not be used.";
    }

    public static class V2539{
		public static final String description = "MISRA. Class destructor should not exit with an exception.";
    }

    public static class V2540{
		public static final String description = "MISRA. Arrays should not be partially initialized.";
    }

    public static class V2541{
		public static final String description = "MISRA. Function should not be declared implicitly.";
    }

    public static class V2542{
		public static final String description = "MISRA. Function with a non-void return type should return a value from all exit paths.";
    }

    public static class V2543{
		public static final String description = "MISRA. Value of the essential character type should be used appropriately in the addition/subtraction operations.";
    }

    public static class V2544{
		public static final String description = "MISRA. The values used in expressions should have appropriate essential types.";
    }

    public static class V2545{
		public static final String description = "MISRA. Conversion between pointers of different object types should not be performed.";
    }

    public static class V2546{
		public static final String description = "MISRA. Expression resulting from the macro expansion should be surrounded by parentheses.";
    }

    public static class V2547{
		public static final String description = "MISRA. The return value of non-void function should be used.";
    }

    public static class V2548{
		public static final String description = "MISRA. The address of an object with local scope should not be passed out of its scope.";
    }

    public static class V2549{
		public static final String description = "MISRA. Pointer to FILE should not be dereferenced.";
    }

    public static class V2550{
		public static final String description = "MISRA. Floating-point values should not be tested for equality or inequality.";
    }

    public static class V2551{
		public static final String description = "MISRA. Variable should be declared in a scope that minimizes its visibility.";
    }

    public static class V2552{
		public static final String description = "MISRA. Expressions with enum underlying type should have values corresponding to the enumerators of the enumeration.";
    }

    public static class V2553{
		public static final String description = "MISRA. Unary minus operator should not be applied to an expression of the unsigned type.";
    }

    public static class V2554{
		public static final String description = "MISRA. Expression containing increment (++) or decrement (--)" + " should not have other side effects.";
    }

    public static class V2555{
		public static final String description = "MISRA. Incorrect shifting expression.";
    }

    public static class V2556{
		public static final String description = "MISRA. Use of a pointer to FILE when the associated stream has already been closed.";
    }

    public static class V2557{
		public static final String description = "MISRA. Operand of sizeof() operator should not have other side effects.";
    }

    public static class V2558{
		public static final String description = "MISRA. A pointer/reference parameter in a function should be declared " + "as pointer/reference to const if the corresponding object was not modified.";
    }

    public static class V2559{
		public static final String description = "MISRA. Subtraction, >, >=, <, <=" + " should be applied only to pointers that address elements of the same array.";
    }

    public static class V2560{
		public static final String description = "MISRA. There should be no user-defined variadic functions.";
    }

    public static class V2561{
		public static final String description = "MISRA. The result of an assignment expression should not be used.";
    }

    public static class V2562{
		public static final String description = "MISRA. Expressions with pointer type should not" + " be used in the '+', '-', '+=' and '-=' operations.";
    }

    public static class V2563{
		public static final String description = "MISRA. Array indexing should be the only form of pointer arithmetic" + " and it should be applied only to objects defined as an array type.";
    }

    public static class V2564{
		public static final String description = "MISRA. There should be no implicit integral-floating conversion.";
    }

    public static class V2565{
		public static final String description = "MISRA. A function should not call itself either directly or indirectly.";
    }

    public static class V2566{
		public static final String description = "MISRA. Constant expression evaluation should not result" + " in an unsigned integer wrap-around.";
    }

    public static class V2567{
		public static final String description = "MISRA. Cast should not remove 'const' / 'volatile' qualification from" + " the type that is pointed to by a pointer or a reference.";
    }

    public static class V2568{
		public static final String description = "MISRA. Both operands of an operator should be of the same type category.";
    }

    public static class V2569{
		public static final String description = "MISRA. The 'operator &&', 'operator ||'," + " 'operator ,' and the unary 'operator &' should not be overloaded.";
    }

    public static class V2570{
		public static final String description = "MISRA. Operands of the logical '&&' or the '||' operators, the '!' operator" + " should have 'bool' type.";
    }

    public static class V2571{
		public static final String description = "MISRA. Conversions between pointers to objects" + " and integer types should not be performed.";
    }

    public static class V2572{
		public static final String description = "MISRA. Value of the expression should not be converted to the different" + " essential type or the narrower essential type.";
    }

    public static class V2573{
		/**
		 * '[A-Z]' in V2573 and the quoted words in entries like this one are stored as plain
		 * characters. Nothing here compiles them as a pattern or checks them as identifiers.
		 */
		public static final String description = "MISRA. Identifiers that start with '__' or '_[A-Z]' are reserved.";
    }

    public static class V2574{
		public static final String description = "MISRA. Functions should not be declared at block scope.";
    }

    public static class V2575{
		public static final String description = "MISRA. The global namespace should only contain 'main'," + " namespace declarations and 'extern \"C\"' declarations.";
    }

    public static class V2576{
		public static final String description = "MISRA. The identifier 'main' should not be used for" + " a function other than the global function 'main'.";
    }

    public static class V2577{
		public static final String description = "MISRA. The function argument corresponding to a parameter declared" + " to have an array type should have an appropriate number of elements.";
    }

    public static class V2578{
		public static final String description = "MISRA. An identifier with array type passed as a function argument" + " should not decay to a pointer.";
    }

    public static class V2579{
		public static final String description = "MISRA. Macro should not be defined with the same name as a keyword.";
    }

    public static class V2580{
		public static final String description = "MISRA. The 'restrict' specifier should not be used.";
    }

    public static class V2581{
		public static final String description = "MISRA. Single-line comments should not end with a continuation token.";
    }

    public static class V2582{
		public static final String description = "MISRA. Block of memory should only be freed if it was allocated by a Standard Library function.";
    }

    public static class V2583{
		public static final String description = "MISRA. Line whose first token is '#' should be a valid preprocessing directive.";
    }

    public static class V2584{
		public static final String description = "MISRA. Expression used in condition should have essential Boolean type.";
    }

    public static class V2585{
		public static final String description = "MISRA. Casts between a void pointer and an arithmetic type should not be performed.";
    }

    public static class V2586{
		public static final String description = "MISRA. Flexible array members should not be declared.";
    }

    public static class V2587{
		public static final String description = "MISRA. The '//' and '/*' character sequences should not appear within comments.";
    }

    public static class V2588{
		public static final String description = "MISRA. All memory or resources allocated dynamically should be explicitly released.";
    }

    public static class V2589{
		public static final String description = "MISRA. Casts between a pointer and a non-integer arithmetic type should not be performed.";
    }

    public static class V2590{
		public static final String description = "MISRA. Conversions should not be performed between pointer to function and any other type.";
    }

    public static class V2591{
		public static final String description = "MISRA. Bit fields should only be declared with explicitly signed or unsigned integer type.";
    }

    public static class V2592{
		public static final String description = "MISRA. An identifier declared in an inner scope should not" + " hide an identifier in an outer scope.";
    }

    public static class V2593{
		public static final String description = "MISRA. Single-bit bit fields should not be declared as signed type.";
    }

    public static class V2594{
		public static final String description = "MISRA. Controlling expressions should not be invariant.";
    }

    public static class V2595{
		public static final String description = "MISRA. Array size should be specified explicitly when array declaration uses designated initialization.";
    }

    public static class V2596{
		public static final String description = "MISRA. The value of a composite expression should not be assigned to an object with wider essential type.";
    }

    public static class V2597{
		public static final String description = "MISRA. Cast should not convert pointer to function to any other pointer type.";
    }

    public static class V2598{
		public static final String description = "MISRA. Variable length array types are not allowed.";
    }

    public static class V2599{
		public static final String description = "MISRA. The standard signal handling functions should not be used.";
    }

    public static class V2600{
		public static final String description = "MISRA. The standard input/output functions should not be used.";
    }

    public static class V2601{
		public static final String description = "MISRA. Functions should be declared in prototype form with named parameters.";
    }

    public static class V2602{
		public static final String description = "MISRA. Octal and hexadecimal escape sequences should be terminated.";
    }

    public static class V2603{
		public static final String description = "MISRA. The 'static' keyword shall not be used between [] in the declaration of an array parameter.";
    }

    public static class V2604{
		public static final String description = "MISRA. Features from <stdarg.h> should not be used.";
    }

    public static class V2605{
		public static final String description = "MISRA. Features from <tgmath.h> should not be used.";
    }

    public static class V2606{
		public static final String description = "MISRA. There should be no attempt to write to a stream that has been opened for reading.";
    }

    public static class V2607{
		public static final String description = "MISRA. Inline functions should be declared with the static storage class.";
    }

    public static class V2608{
		public static final String description = "MISRA. The 'static' storage class specifier should be used in all declarations of object and functions that have internal linkage.";
    }

    public static class V2609{
		public static final String description = "MISRA. There should be no occurrence of undefined or critical unspecified behaviour.";
    }

    public static class V2610{
		/**
		 * \" stores a double quote and \\ stores one backslash, so the message reads: The ', " or
		 * \ characters. The single quote needs no escape inside a double-quoted Java literal.
		 */
		public static final String description = "MISRA. The ', \" or \\ characters and the /* or // character sequences should not occur in a header file name.";
    }

    public static class V2611{
		public static final String description = "MISRA. Casts between a pointer to an incomplete type and any other type shouldn't be performed.";
    }

    public static class V2612{
		public static final String description = "MISRA. Array element should not be initialized more than once.";
    }

    public static class V2613{
		public static final String description = "MISRA. Operand that is a composite expression has more narrow essential type than the other operand.";
    }

    public static class V2614{
		public static final String description = "MISRA. External identifiers should be distinct.";
    }

    public static class V2615{
		public static final String description = "MISRA. A compatible declaration should be visible when an object or function with external linkage is defined.";
    }

    public static class V2616{
		public static final String description = "MISRA. All conditional inclusion preprocessor directives should reside in the same file as the conditional inclusion directive to which they are related.";
    }

    public static class V2617{
		public static final String description = "MISRA. Object should not be assigned or copied to an overlapping object.";
    }

    public static class V2618{
		public static final String description = "MISRA. Identifiers declared in the same scope and name space should be distinct.";
    }

    public static class V2619{
		public static final String description = "MISRA. Typedef names should be unique across all name spaces.";
    }

    public static class V2620{
		public static final String description = "MISRA. Value of a composite expression should not be cast to a different" + " essential type category or a wider essential type.";
    }

    public static class V2621{
		public static final String description = "MISRA. Tag names should be unique across all name spaces.";
    }

    public static class V2622{
		public static final String description = "MISRA. External object or function should be declared once in one and only one file.";
    }

    public static class V2623{
		public static final String description = "MISRA. Macro identifiers should be distinct.";
    }

    public static class V2624{
		public static final String description = "MISRA. The initializer for an aggregate or union should be enclosed in braces.";
    }

    public static class V2625{
		public static final String description = "MISRA. Identifiers that define objects or functions with external linkage shall be unique.";
    }

    public static class V2626{
		public static final String description = "MISRA. The 'sizeof' operator should not have an operand which is a function parameter declared as 'array of type'.";
    }

    public static class V2627{
		public static final String description = "MISRA. Function type should not be type qualified.";
    }

    public static class V2628{
		public static final String description = "MISRA. The pointer arguments to the Standard Library functions memcpy, memmove and memcmp should be pointers to qualified or unqualified versions of compatible types.";
    }

    public static class V2629{
		public static final String description = "MISRA. Pointer arguments to the 'memcmp' function should point to an appropriate type.";
    }

    public static class V2630{
		public static final String description = "MISRA. Bit field should not be declared as a member of a union.";
    }

    public static class V2631{
		public static final String description = "MISRA. Pointers to variably-modified array types should not be used.";
    }

    public static class V2632{
		public static final String description = "MISRA. Object with temporary lifetime should not undergo array-to-pointer conversion.";
    }

    public static class V2633{
		public static final String description = "MISRA. Identifiers should be distinct from macro names.";
    }

    public static class V2634{
		public static final String description = "MISRA. Features from <fenv.h> should not be used.";
    }

    public static class V2635{
		public static final String description = "MISRA. The function with the 'system' name should not be used.";
    }

    public static class V2636{
		public static final String description = "MISRA. The functions with the 'rand' and 'srand' name of <stdlib.h> should not be used.";
    }

    public static class V2637{
		public static final String description = "MISRA. A 'noreturn' function should have 'void' return type.";
    }

    public static class V2638{
		public static final String description = "MISRA. Generic association should list an appropriate type.";
    }

    public static class V2639{
		public static final String description = "MISRA. Default association should appear as either the first or the last association of a generic selection.";
    }

    public static class V2640{
		public static final String description = "MISRA. Thread objects, thread synchronization objects and thread-specific storage pointers should have appropriate storage duration.";
    }

    public static class V2641{
		public static final String description = "MISRA. Types should be explicitly specified.";
    }

    public static class V2642{
		public static final String description = "MISRA. The '_Atomic' specifier should not be applied to the incomplete type 'void'.";
    }

    public static class V2643{
		public static final String description = "MISRA. All memory synchronization operation should be executed in sequentially consistent order.";
    }

    public static class V2644{
		public static final String description = "MISRA. Controlling expression of generic selection must not have side effects.";
    }

    public static class V2645{
		public static final String description = "MISRA. The language features specified in Annex K should not be used.";
    }

    public static class V2646{
		public static final String description = "MISRA. All arguments of any multi-argument type-generic macros from <tgmath.h> should have the same type.";
    }

    public static class V2647{
		public static final String description = "MISRA. Structure and union members of atomic objects should not be directly accessed.";
    }

    public static class V2648{
		public static final String description = "MISRA. Null pointer constant must be derived by expansion of the NULL macro provided by the implementation.";
    }

    public static class V2649{
		public static final String description = "MISRA. All arguments of any type-generic macros from <tgmath.h> should have an appropriate essential type.";
    }

    public static class V2650{
		public static final String description = "MISRA. Controlling expression of generic selection should have essential type that matches its standard type";
    }

    public static class V2651{
		public static final String description = "MISRA. Initializer using chained designators should not contain initializers without designators.";
    }

    public static class V2652{
		public static final String description = "MISRA. Argument of an integer constant macro should have an appropriate form.";
    }

    public static class V2653{
		public static final String description = "MISRA. The small integer variants of the minimum-width integer constant macros should not be used.";
    }

    public static class V2654{
		public static final String description = "MISRA. Initializer list should not contain persistent side effects.";
    }

    public static class V2655{
		public static final String description = "MISRA. The right operand of a logical '&&' or '||' operator should not contain persistent side effects.";
    }

    public static class V2656{
		public static final String description = "MISRA. Standard Library function 'memcmp' should not be used to compare null-terminated strings.";
    }

    public static class V2657{
		public static final String description = "MISRA. Obsolescent language features should not be used.";
    }

    public static class V2658{
		public static final String description = "MISRA. Dead code should not be used in a project.";
    }

    public static class V2659{
		public static final String description = "MISRA. Switch statements should be well-formed.";
    }

    public static class V2660{
		public static final String description = "MISRA. A function declared with a _Noreturn specifier should not return to its caller.";
    }

    public static class V2661{
		public static final String description = "MISRA. A 'for' loop should be well-formed.";
    }

    public static class V2662{
		public static final String description = "MISRA. Any value passed to a function from <ctype.h> should be representable as an unsigned character or be the value EOF.";
    }

    public static class V2663{
		public static final String description = "MISRA. The macro EOF should only be compared with the unmodified return value of any Standard Library function capable of returning EOF.";
    }

    public static class V2664{
		public static final String description = "MISRA. Use of the string handling functions from <string.h> should not result in accesses beyond the bounds of the objects referenced by their pointer parameters.";
    }

    public static class V2665{
		public static final String description = "MISRA. The size argument passed to function from <string.h>" + " should have an appropriate value.";
    }

    public static class V2666{
		public static final String description = "MISRA. All declarations of an object with an explicit alignment specification should specify the same alignment.";
    }

    public static class V2667{
		public static final String description = "MISRA. The value of an expression and its persistent side effects must be the same under all permitted evaluation orders and must be independent from thread interleaving.";
    }

    public static class V2668{
		public static final String description = "MISRA. The macro parameter immediately following a '#' operator should not immediately be followed by a '##' operator.";
    }

    public static class V2669{
		public static final String description = "MISRA. Tokens that look like a preprocessing directive should not occur within a macro argument.";
    }

    public static class V2670{
		public static final String description = "MISRA. Thread objects, thread synchronization objects, and thread-specific storage pointers should only be accessed by the appropriate Standard Library functions.";
    }

    public static class V2671{
		public static final String description = "MISRA. Pointers returned by the function 'localeconv' / 'getenv' / 'setlocale' / 'strerror' should be used as if they have pointer to const-qualified type.";
    }

    public static class V2672{
		public static final String description = "MISRA. Subtraction between pointers should only be applied to pointers that address elements of the same array.";
    }

    public static class V2673{
		public static final String description = "MISRA. An empty throw should only occur within the compound-statement of a catch handler.";
    }

    public static class V2674{
		public static final String description = "MISRA. The argument to 'std::move' should be a non-const lvalue.";
    }

    public static class V2675{
		public static final String description = "MISRA. Parameters in an overriding virtual function should not specify different default arguments.";
    }

    public static class V2676{
		public static final String description = "MISRA. The result of 'std::remove', 'std::remove_if', 'std::unique' and 'empty' should be used.";
    }

    public static class V2677{
		public static final String description = "MISRA. String literals with different encoding prefixes should not be concatenated.";
    }

    public static class V3001{
        /**
         * From V3001 on, the texts mostly use C#-flavoured terms such as NullReferenceException,
         * 'as' and IDisposable. As with the other ranges, that grouping exists only in the codes.
         */
        public static final String description = "There are identical sub-expressions to the left and to the" +
                " right of the 'foo' operator.";
    }

    public static class V3002{
        /**
         * The text equals V719's, so V3002.description == V719.description is true. Both constants
         * are interned, and they are still two separate fields, each inlined into its own readers.
         */
        public static final String description = "The switch statement does not cover all values of the enum.";
    }

    public static class V3003{
        public static final String description = "The use of 'if (A) {...} else if (A) {...}'" +
                " pattern was detected. There is a probability of logical error presence.";
    }

    public static class V3004{
        /**
         * Same text as V523. Changing one does not change the other, because each class holds its
         * own constant.
         */
        public static final String description = "The 'then' statement is equivalent to the 'else' statement.";
    }

    public static class V3005{
        public static final String description = "The 'x' variable is assigned to itself.";
    }

    public static class V3006{
        public static final String description = "The object was created but it is not being used." +
                " The 'throw' keyword could be missing.";
    }

    public static class V3007{
        public static final String description = "Odd semicolon ';' after 'if/for/while' operator.";
    }

    public static class V3008{
        public static final String description = "The 'x' variable is assigned values twice successively." +
                " Perhaps this is a mistake.";
    }

    public static class V3009{
        public static final String description = "It's odd that this method always returns one and the same value of NN.";
    }

    public static class V3010{
        public static final String description = "The return value of function 'Foo' is required to be utilized.";
    }

    public static class V3011{
        public static final String description = "Two opposite conditions were encountered." +
                " The second condition is always false.";
    }

    public static class V3012{
        public static final String description = "The '?:' operator, regardless of its conditional expression," +
                " always returns one and the same value.";
    }

    public static class V3013{
        public static final String description = "It is odd that the body of 'Foo_1' function " +
                "is fully equivalent to the body of 'Foo_2' function.";
    }

    public static class V3014{
        public static final String description = "It is likely that a wrong variable is being incremented" +
                " inside the 'for' operator. Consider reviewing 'X'.";
    }

    public static class V3015{
        public static final String description = "It is likely that a wrong variable is being compared inside " +
                "the 'for' operator. Consider reviewing 'X'.";
    }

    public static class V3016{
        public static final String description = "The variable 'X' is being used for this loop and for the outer loop.";
    }

    public static class V3017{
        public static final String description = "A pattern was detected: A || (A && ...). The expression is" +
                " excessive or contains a logical error.";
    }

    public static class V3018{
        public static final String description = "Consider inspecting the application's logic. It's possible" +
                " that 'else' keyword is missing.";
    }

    public static class V3019{
        public static final String description = "It is possible that an incorrect variable is compared with" +
                " null after type conversion using 'as' keyword.";
    }

    public static class V3020{
        public static final String description = "An unconditional 'break/continue/return/goto' within a loop.";
    }

    public static class V3021{
        public static final String description = "There are two 'if' statements with identical conditional" +
                " expressions. The first 'if' statement contains method return." +
                " This means that the second 'if' statement is senseless.";
    }

    public static class V3022{
        public static final String description = "Expression is always true/false.";
    }

    public static class V3023{
        public static final String description = "Consider inspecting this expression. The expression is" +
                " excessive or contains a misprint.";
    }

    public static class V3024{
        /**
         * 'Math.Abs(A - B)' and 'Epsilon' are literal. A raw '<' and '>' appear in the folded
         * text.
         */
        public static final String description = "An odd precise comparison. Consider using a comparison" +
                " with defined precision: Math.Abs(A - B) < Epsilon or Math.Abs(A - B) > Epsilon.";
    }

    public static class V3025{
        public static final String description = "Incorrect format. Consider checking the N format items" +
                " of the 'Foo' function.";
    }

    public static class V3026{
        /**
         * Three literals fold into one sentence. NN and KK are letter pairs stored as written,
         * with no constant names substituted.
         */
        public static final String description = "The constant NN is being utilized." +
                " The resulting value could be inaccurate." +
                " Consider using the KK constant.";
    }

    public static class V3027{
        public static final String description = "The variable was utilized in the logical expression" +
                " before it was verified against null in the same logical expression.";
    }

    public static class V3028{
        public static final String description = "Consider inspecting the 'for' operator." +
                " Initial and final values of the iterator are the same.";
    }

    public static class V3029{
        public static final String description = "The conditional expressions of the 'if' statements" +
                " situated alongside each other are identical.";
    }
    public static class V3030{
        public static final String description = "Recurring check. This condition was already verified" +
                " in previous line.";
    }
    public static class V3031{
        public static final String description = "An excessive check can be simplified. The operator '||'" +
                " operator is surrounded by opposite expressions 'x' and '!x'.";
    }
    public static class V3032{
        public static final String description = "Waiting on this expression is unreliable, as compiler" +
                " may optimize some of the variables. Use volatile variable(s)" +
                " or synchronization primitives to avoid this.";
    }
    public static class V3033{
        public static final String description = "It is possible that this 'else' branch must apply" +
                " to the previous 'if' statement.";
    }
    public static class V3034{
        public static final String description = "Consider inspecting the expression. Probably the '!=' should" +
                " be used here.";
    }
    public static class V3035{
        public static final String description = "Consider inspecting the expression. Probably the '+=' should" +
                " be used here.";
    }
    public static class V3036{
        public static final String description = "Consider inspecting the expression. Probably the '-=' should" +
                " be used here.";
    }
    public static class V3037{
        public static final String description = "An odd sequence of assignments of this kind: A = B; B = A;";
    }
    public static class V3038{
        public static final String description = "The argument was passed to method several times." +
                " It is possible that another argument should be passed instead.";
    }
    public static class V3039{
        public static final String description = "Consider inspecting the 'Foo' function call. Defining" +
                " an absolute path to the file or directory is considered a poor style.";
    }
    public static class V3040{
        public static final String description = "The expression contains a suspicious mix of integer and real types.";
    }
    public static class V3041{
        public static final String description = "The expression was implicitly cast from integer type to" +
                " real type. Consider utilizing an explicit type cast to avoid the loss of a fractional part.";
    }
    public static class V3042{
        public static final String description = "Possible NullReferenceException. The '?.' and '.'" +
                " operators are used for accessing members of the same object.";
    }
    public static class V3043{
        public static final String description = "The code's operational logic does not correspond" +
                " with its formatting.";
    }
    public static class V3044{
        public static final String description = "WPF: writing and reading are performed on a different" +
                " Dependency Properties.";
    }
    public static class V3045{
        public static final String description = "WPF: the names of the property registered for DependencyProperty," +
                " and of the property used to access it, do not correspond with each other.";
    }
    public static class V3046{
        public static final String description = "WPF: the type registered for DependencyProperty does not" +
                " correspond with the type of the property used to access it.";
    }
    public static class V3047{
        public static final String description = "WPF: A class containing registered property does not" +
                " correspond with a type that is passed as the ownerType.type.";
    }
    public static class V3048{
        public static final String description = "WPF: several Dependency Properties are registered" +
                " with a same name within the owner type.";
    }
    public static class V3049{
        public static final String description = "WPF: readonly field of 'DependencyProperty' type is not initialized.";
    }
    public static class V3050{
        public static final String description = "Possibly an incorrect HTML. The </XX> closing tag was" +
                " encountered, while the </YY> tag was expected.";
    }
    public static class V3051{
        public static final String description = "An excessive type cast or check." +
                " The object is already of the same type.";
    }
    public static class V3052{
        public static final String description = "The original exception object was swallowed. Stack of" +
                " original exception could be lost.";
    }
    public static class V3053{
        /**
         * The escaped quotes match the form used in V734, but the text here starts with 'An
         * excessive', so the two constants are different strings.
         */
        public static final String description = "An excessive expression. Examine the substrings" +
                " \"abc\" and \"abcd\".";
    }
    public static class V3054{
        public static final String description = "Potentially unsafe double-checked locking. Use volatile" +
                " variable(s) or synchronization primitives to avoid this.";
    }
    public static class V3055{
        public static final String description = "Suspicious assignment inside the condition expression" +
                " of 'if/while/for' operator.";
    }
    public static class V3056{
        public static final String description = "Consider reviewing the correctness of 'X' item's usage.";
    }
    public static class V3057{
        public static final String description = "Function receives an odd argument.";
    }
    public static class V3058{
        public static final String description = "An item with the same key has already been added.";
    }
    public static class V3059{
        public static final String description = "Consider adding '[Flags]' attribute to the enum.";
    }
    public static class V3060{
        public static final String description = "A value of variable is not modified. Consider inspecting the expression."
                +" It is possible that other value should be present instead of '0'.";
    }
    public static class V3061{
        public static final String description = "Parameter 'A' is always rewritten in method body before being used.";
    }
    public static class V3062{
        public static final String description = "An object is used as an argument to its own method." +
                " Consider checking the first actual argument of the 'Foo' method.";
    }
    public static class V3063{
        public static final String description = "A part of conditional expression is always true/false" +
                " if it is evaluated.";
    }
    public static class V3064{
        public static final String description = "Division or mod division by zero.";
    }
    public static class V3065{
        public static final String description = "Parameter is not utilized inside method's body.";
    }
    public static class V3066{
        public static final String description = "Possible incorrect order of arguments passed to method.";
    }
    public static class V3067{
        public static final String description = "It is possible that 'else' block was forgotten or" +
                " commented out, thus altering the program's operation logics.";
    }
    public static class V3068{
        public static final String description = "Calling overrideable class member from constructor is dangerous.";
    }
    public static class V3069{
        public static final String description = "It's possible that the line was commented out improperly," +
                " thus altering the program's operation logics.";
    }
    public static class V3070{
        public static final String description = "Uninitialized variables are used when initializing the 'A' variable.";
    }
    public static class V3071{
        public static final String description = "The object is returned from inside 'using' block." +
                " 'Dispose' will be invoked before exiting method.";
    }
    public static class V3072{
        public static final String description = "The 'A' class containing IDisposable members does not itself implement IDisposable.";
    }
    public static class V3073{
        public static final String description = "Not all IDisposable members are properly disposed. Call" +
                " 'Dispose' when disposing 'A' class.";
    }
    public static class V3074{
        public static final String description = "The 'A' class contains 'Dispose' method. Consider making it" +
                " implement 'IDisposable' interface.";
    }
    public static class V3075{
        public static final String description = "The operation is executed 2 or more times in succession.";
    }
    public static class V3076{
        public static final String description = "Comparison with 'double.NaN' is meaningless. Use" +
                " 'double.IsNaN()' method instead.";
    }
    public static class V3077{
        public static final String description = "Property setter / event accessor does not utilize its 'value' parameter.";
    }
    public static class V3078{
        public static final String description = "Sorting keys priority will be reversed relative to the" +
                " order of 'OrderBy' method calls. Perhaps, 'ThenBy' should be used instead.";
    }
    public static class V3079{
        public static final String description = "The 'ThreadStatic' attribute is applied to a non-static" +
                " 'A' field and will be ignored.";
    }
    public static class V3080{
        public static final String description = "Possible null dereference.";
    }
    public static class V3081{
        public static final String description = "The 'X' counter is not used inside a nested loop." +
                " Consider inspecting usage of 'Y' counter.";
    }
    public static class V3082{
        public static final String description = "The 'Thread' object is created but is not started." +
                " It is possible that a call to 'Start' method is missing.";
    }
    public static class V3083{
        public static final String description = "Unsafe invocation of event, NullReferenceException is possible." +
                " Consider assigning event to a local variable before invoking it.";
    }
    public static class V3084{
        public static final String description = "Anonymous function is used to unsubscribe from event." +
                " No handlers will be unsubscribed, as a separate delegate instance is created" +
                " for each anonymous function declaration.";
    }
    public static class V3085{
        public static final String description = "The name of 'X' field/property in a nested type is" +
                " ambiguous. The outer type contains static field/property with identical name.";
    }
    public static class V3086{
        public static final String description = "Variables are initialized through the call to the same function." +
                " It's probably an error or un-optimized code.";
    }
    public static class V3087{
        public static final String description = "Type of variable enumerated in 'foreach' is not guaranteed" +
                " to be castable to the type of collection's elements.";
    }
    public static class V3088{
        public static final String description = "The expression was enclosed by parentheses twice:" +
                " ((expression)). One pair of parentheses is unnecessary or misprint is present.";
    }
    public static class V3089{
        public static final String description = "Initializer of a field marked by [ThreadStatic] attribute" +
                " will be called once on the first accessing thread. The field will have default value" +
                " on different threads.";
    }
    public static class V3090{
        public static final String description = "Unsafe locking on an object.";
    }
    public static class V3091 {
        public static final String description ="Empirical analysis. It is possible that a typo is present inside" +
                " the string literal. The 'foo' word is suspicious.";
    }
    public static class V3092 {
        /**
         * The text equals V695's, so both fields hold the same interned String.
         */
        public static final String description ="Range intersections are possible within conditional expressions.";
    }
    public static class V3093 {
        public static final String description ="The operator evaluates both operands. Perhaps a short-circuit" +
                " operator should be used instead.";
    }
    public static class V3094 {
        public static final String description ="Possible exception when deserializing type. The Ctor(SerializationInfo," +
                " StreamingContext) constructor is missing.";
    }
    public static class V3095 {
        public static final String description ="The object was used before it was verified against null. Check lines: N1, N2.";
    }
    public static class V3096 {
        public static final String description ="Possible exception when serializing type. [Serializable] attribute is missing.";
    }
    public static class V3097 {
        public static final String description ="Possible exception: type marked by [Serializable] contains non-serializable" +
                " members not marked by [NonSerialized].";
    }
    public static class V3098 {
        public static final String description ="The 'continue' operator will terminate 'do { ... } while (false)' loop because" +
                " the condition is always false.";
    }
    public static class V3099 {
        public static final String description ="Not all the members of type are serialized inside 'GetObjectData' method.";
    }
    public static class V3100 {
        public static final String description ="NullReferenceException is possible. Unhandled exceptions in destructor lead to" +
                " termination of runtime.";
    }
    public static class V3101 {
        public static final String description ="Potential resurrection of 'this' object instance from destructor. Without" +
                " re-registering for finalization, destructor will not be called a second time on resurrected object.";
    }
    public static class V3102 {
        public static final String description ="Suspicious access to element by a constant index inside a loop.";
    }
    public static class V3103 {
        public static final String description ="A private Ctor(SerializationInfo, StreamingContext) constructor in unsealed" +
                " type will not be accessible when deserializing derived types.";
    }
    public static class V3104 {
        public static final String description ="The 'GetObjectData' implementation in unsealed type is not virtual, incorrect" +
                " serialization of derived type is possible.";
    }
    public static class V3105 {
        public static final String description ="The 'a' variable was used after it was assigned through null-conditional operator." +
                " NullReferenceException is possible.";
    }
    public static class V3106 {
        public static final String description ="Possibly index is out of bound.";
    }
    public static class V3107 {
        public static final String description ="Identical expression to the left and to the right of compound assignment.";
    }
    public static class V3108 {
        public static final String description ="It is not recommended to return null or throw exceptions from 'ToString()' method.";
    }
    public static class V3109 {
        public static final String description ="The same sub-expression is present on both sides of the operator." +
                " The expression is incorrect or it can be simplified.";
    }
    public static class V3110 {
        public static final String description ="Possible infinite recursion.";
    }
    public static class V3111 {
        public static final String description ="Checking value for null will always return false when generic type" +
                " is instantiated with a value type.";
    }
    public static class V3112 {
        public static final String description ="An abnormality within similar comparisons. It is possible that a" +
                " typo is present inside the expression.";
    }
    public static class V3113 {
        public static final String description ="Consider inspecting the loop expression. It is possible that different" +
                " variables are used inside initializer and iterator.";
    }
    public static class V3114 {
        public static final String description ="IDisposable object is not disposed before method returns.";
    }
    public static class V3115 {
        public static final String description ="It is not recommended to throw exceptions from 'Equals(object obj)' method.";
    }
    public static class V3116 {
        public static final String description ="Consider inspecting the 'for' operator." +
                " It's possible that the loop will be executed incorrectly or won't be executed at all.";
    }
    public static class V3117 {
        public static final String description ="Constructor parameter is not used.";
    }
    public static class V3118 {
        public static final String description ="A component of TimeSpan is used, which does not represent full " +
                "time interval. Possibly 'Total*' value was intended instead.";
    }
    public static class V3119 {
        public static final String description ="Calling a virtual (overridden) event may lead to unpredictable behavior." +
                " Consider implementing event accessors explicitly or use 'sealed' keyword.";
    }
    public static class V3120 {
        public static final String description ="Potentially infinite loop. The variable from the loop exit condition" +
                " does not change its value between iterations.";
    }
    public static class V3121 {
        public static final String description ="An enumeration was declared with 'Flags' attribute, but does not" +
                " set any initializers to override default values.";
    }
    public static class V3122 {
        public static final String description ="Uppercase (lowercase) string is compared with a different lowercase" +
                " (uppercase) string.";
    }
    public static class V3123 {
        public static final String description ="Perhaps the '??' operator works in a different way than it was expected." +
                " Its priority is lower than priority of other operators in its left part.";
    }
    public static class V3124 {
        public static final String description ="Appending an element and checking for key uniqueness is performed" +
                " on two different variables.";
    }
    public static class V3125 {
        public static final String description ="The object was used after it was verified against null. Check lines: N1, N2.";
    }
    public static class V3126 {
        public static final String description ="Type implementing IEquatable<T> interface does not override" +
                " 'GetHashCode' method.";
    }
    public static class V3127 {
        public static final String description ="Two similar code fragments were found. Perhaps, this is a typo" +
                " and 'X' variable should be used instead of 'Y'.";
    }
    public static class V3128 {
        public static final String description = "The field (property) is used before it is initialized in constructor.";
    }
    public static class V3129 {
        public static final String description = "The value of the captured variable will be overwritten" +
                " on the next iteration of the loop in each instance of" +
                " anonymous function that captures it.";
    }
    public static class V3130 {
        public static final String description = "Priority of the '&&' operator is higher than that of the '||'" +
                " operator. Possible missing parentheses.";
    }
    public static class V3131 {
        public static final String description = "The expression is checked for compatibility with the" +
                " type 'A', but is casted to the 'B' type.";
    }
    public static class V3132 {
        /**
         * The doubled backslashes store '\0xNN' and '\xNN' as visible characters, the same way
         * V638 does. That avoids the octal NUL escape that a single backslash would produce.
         */
        public static final String description = "A terminal null is present inside a string." +
                " The '\\0xNN' characters were encountered. Probably meant: '\\xNN'.";
    }
    public static class V3133 {
        public static final String description = "Postfix increment/decrement is senseless because" +
                " this variable is overwritten.";
    }
    public static class V3134 {
        public static final String description = "Shift by N bits is greater than the size of type.";
    }
    public static class V3135 {
        public static final String description = "The initial value of the index in the nested loop" +
                " equals 'i'. Consider using 'i + 1' instead.";
    }
    public static class V3136 {
        /**
         * Same text as V785, interned as one String.
         */
        public static final String description = "Constant expression in switch statement.";
    }
    public static class V3137 {
        public static final String description = "The variable is assigned but is not used by the end of the function.";
    }
    public static class V3138 {
        public static final String description = "String literal contains potential interpolated expression.";
    }
    public static class V3139 {
        public static final String description = "Two or more case-branches perform the same actions.";
    }
    public static class V3140 {
        public static final String description = "Property accessors use different backing fields.";
    }
    public static class V3141 {
        public static final String description = "Expression under 'throw' is a potential null, which can lead to NullReferenceException.";
    }
    public static class V3142 {
        public static final String description = "Unreachable code detected. It is possible that an error is present.";
    }
    public static class V3143 {
        public static final String description = "The 'value' parameter is rewritten inside a property setter," +
                " and is not used after that.";
    }
    public static class V3144 {
        public static final String description = "This file is marked with a copyleft license," +
                " which may require you to disclose source code and modifications of the file.";
    }
    public static class V3145 {
        public static final String description = "Unsafe dereference of a WeakReference target." +
                " The object could have been garbage collected before the 'Target' property was accessed.";
    }
    public static class V3146 {
        public static final String description = "Possible null dereference. A method can return default null value.";
    }
    public static class V3147 {
        public static final String description = "Non-atomic modification of volatile variable.";
    }
    public static class V3148 {
        public static final String description = "Casting potential 'null' value to a value type can" +
                " lead to NullReferenceException.";
    }
    public static class V3149 {
        public static final String description = "Dereferencing the result of 'as' operator can lead to NullReferenceException.";
    }
    public static class V3150 {
        /**
         * Same text as V1044; the two fields hold one shared interned String.
         */
        public static final String description = "Loop break conditions do not depend on the number of iterations.";
    }
    public static class V3151 {
        public static final String description = "Potential division by zero. Variable was used as a divisor before" +
                " it was compared to zero. Check lines: N1, N2.";
    }
    public static class V3152 {
        public static final String description = "Potential division by zero. Variable was compared to zero before" +
                " it was used as a divisor. Check lines: N1, N2.";
    }
    public static class V3153 {
        public static final String description = "Dereferencing the result of null-conditional access operator" +
                " can lead to NullReferenceException.";
    }
    public static class V3154 {
        public static final String description = "The 'a % b' expression always evaluates to 0.";
    }
    public static class V3155 {
        public static final String description = "The expression is incorrect or it can be simplified.";
    }
    public static class V3156 {
        public static final String description = "The argument of the method is not expected to be null.";
    }
    public static class V3157 {
        public static final String description = "Suspicious division. Absolute value of the left operand is less than the right operand.";
    }
    public static class V3158 {
        public static final String description = "Suspicious division. Absolute values of both operands are equal.";
    }
    public static class V3159 {
        public static final String description = "Modified value of the operand is not used after the increment/decrement operation.";
    }
    public static class V3160 {
        public static final String description = "Argument of incorrect type is passed to the 'Enum.HasFlag' method.";
    }
    public static class V3161 {
        public static final String description = "Comparing value type variables with 'ReferenceEquals' is incorrect" +
                " because compared values will be boxed.";
    }
    public static class V3162 {
        public static final String description = "Suspicious return of an always empty collection.";
    }
    public static class V3163 {
        public static final String description = "An exception handling block does not contain any code.";
    }
    public static class V3164 {
        public static final String description = "Exception classes should be publicly accessible.";
    }
    public static class V3165 {
        public static final String description = "The expression of the 'char' type is passed as an argument of the 'A' type" +
                " whereas similar overload with the string parameter exists.";
    }
    public static class V3166 {
        public static final String description = "Calling the 'SingleOrDefault' method may lead to 'InvalidOperationException'.";
    }
    public static class V3167 {
        public static final String description = "Parameter of 'CancellationToken' type is not used inside function's body.";
    }
    public static class V3168 {
        public static final String description = "Awaiting on expression with potential null value can lead to" +
                " throwing of 'NullReferenceException'.";
    }
    public static class V3169 {
        public static final String description = "Suspicious return of a local reference variable which always equals null.";
    }
    public static class V3170 {
        public static final String description = "Both operands of the '??' operator are identical.";
    }
    public static class V3171 {
        public static final String description = "Potentially negative value is used as the size of an array.";
    }
    public static class V3172 {
        public static final String description = "The 'if/if-else/for/while/foreach' statement and code block" +
                " after it are not related. Inspect the program's logic.";
    }
    public static class V3173 {
        public static final String description = "Possible incorrect initialization of variable." +
                " Consider verifying the initializer.";
    }
    public static class V3174 {
        public static final String description = "Suspicious subexpression in a sequence of similar comparisons.";
    }
    public static class V3175 {
        public static final String description = "Locking operations must be performed on the same thread." +
                " Using 'await' in a critical section may lead to a lock being released on a different thread.";
    }
    public static class V3176 {
        public static final String description = "The '&=' or '|=' operator is redundant because the right operand" +
                " is always true/false.";
    }
    public static class V3177 {
        public static final String description = "Logical literal belongs to second operator with a higher priority." +
                " It is possible literal was intended to belong to '??' operator instead.";
    }
    public static class V3178 {
        public static final String description = "Calling method or accessing property of potentially disposed" +
                " object may result in exception.";
    }
    public static class V3179 {
        public static final String description = "Calling element access method for potentially empty collection" +
                " may result in exception.";
    }
    public static class V3180 {
        public static final String description = "The 'HasFlag' method always returns 'true' because the value '0'" +
                " is passed as its argument.";
    }
    public static class V3181 {
        public static final String description = "The result of '&' operator is '0' because one of the operands is '0'.";
    }
    public static class V3182 {
        public static final String description = "The result of '&' operator is always '0'.";
    }
    public static class V3183 {
        public static final String description = "Code formatting implies that the statement should not be a part of " +
                "the 'then' branch that belongs to the preceding 'if' statement.";
    }
    public static class V3184 {
        public static final String description = "The argument's value is greater than the size of the collection."
                +" Passing the value into the 'Foo' method will result in an exception.";
    }
    public static class V3185 {
        public static final String description = "An argument containing a file path could be mixed up with another argument."
                +" The other function parameter expects a file path instead.";
    }
    public static class V3186 {
        public static final String description = "The arguments violate the bounds of collection."
                +" Passing these values into the method will result in an exception.";
    }
    public static class V3187 {
        public static final String description = "Parts of an SQL query are not delimited by any separators or whitespaces."
                +" Executing this query may lead to an error.";
    }
    public static class V3188 {
        public static final String description = "Unity Engine. The value of an expression is a potentially destroyed" +
                " Unity object or null. Member invocation on this value may lead to an exception.";
    }
    public static class V3189 {
        public static final String description = "The assignment to a member of the readonly field will have no effect" +
                " when the field is of a value type. Consider restricting the type parameter to reference types.";
    }
    public static class V3190 {
        public static final String description = "Concurrent modification of a variable may lead to errors.";
    }
    public static class V3191 {
        public static final String description = "Iteration through collection makes no sense because it is always empty.";
    }
    public static class V3192 {
        public static final String description = "Type member is used in the 'GetHashCode' method but is missing from the 'Equals' method.";
    }
    public static class V3193 {
        public static final String description = "Data processing results are potentially used before asynchronous" +
                " output reading is complete. Consider calling 'WaitForExit' overload with no arguments" +
                " before using the data.";
    }
    public static class V3194 {
        public static final String description = "Calling 'OfType' for collection will return an empty collection." +
                " It is not possible to cast collection elements to the type parameter.";
    }
    public static class V3195 {
        public static final String description = "Collection initializer implicitly calls 'Add' method." +
                " Using it on member with default value of null will result in null dereference exception.";
    }
    public static class V3196 {
        public static final String description = "Parameter is not utilized inside the method body, but an" +
                " identifier with a similar name is used inside the same method.";
    }
    public static class V3197 {
        public static final String description = "The compared value inside the 'Object.Equals' override is converted" +
                " to a different type that does not contain the override.";
    }
    public static class V3198 {
        public static final String description = "The variable is assigned the same value that it already holds.";
    }
    public static class V3199 {
        public static final String description = "The index from end operator is used with the value"
                +" that is less than or equal to zero. Collection index will be out of bounds.";
    }
    public static class V3200 {
        public static final String description = "Possible overflow. The expression will be evaluated before casting."
                +" Consider casting one of the operands instead.";
    }
    public static class V3201 {
        public static final String description = "Return value is not always used. Consider inspecting the 'foo' method.";
    }
    public static class V3202 {
        public static final String description = "Unreachable code detected. The 'case' value is out of the range of the match expression.";
    }
    public static class V3203 {
        public static final String description = "Method parameter is not used.";
    }
    public static class V3204 {
        public static final String description = "The expression is always false due to implicit type conversion." +
                " Overflow check is incorrect.";
    }
    public static class V3205 {
        public static final String description = "Unity Engine. Improper creation of\u00a0'MonoBehaviour' or 'ScriptableObject'" +
                " object using the 'new' operator. Use the special object creation method instead.";
    }
    public static class V3206 {
        public static final String description = "Unity Engine. A direct call to the coroutine-like method will not start it." +
                " Use the 'StartCoroutine' method instead.";
    }
    public static class V3207 {
        public static final String description = "The 'not A or B' logical pattern may not work as expected."
                +" The 'not' pattern is matched only to the first expression from the 'or' pattern.";
    }
    public static class V3208 {
        public static final String description = "Unity Engine. Using 'WeakReference' with 'UnityEngine.Object'" +
                " is not supported. GC will not reclaim the object's memory because it is linked to a native object.";
    }
    public static class V3209 {
        public static final String description = "Unity Engine. Using await on 'Awaitable' object more than once can lead " +
                "to exception or deadlock, as such objects are returned to the pool after being awaited.";
    }
    public static class V3210 {
        public static final String description = "Unity Engine. Unity does not allow removing the 'Transform' component using"
                +" 'Destroy' or 'DestroyImmediate' methods. The method call will be ignored.";
    }
    public static class V3211 {
        public static final String description = "Unity Engine. The operators '?.', '??' and '??=' do not correctly handle"
                +" destroyed objects derived from 'UnityEngine.Object'.";
    }
    public static class V3212 {
        public static final String description = "Unity Engine. Pattern matching does not correctly handle"
                +" destroyed objects derived from 'UnityEngine.Object'.";
    }
    public static class V3213 {
        public static final String description = "Unity Engine. The 'GetComponent' method must be instantiated with a type"
                +" that inherits from 'UnityEngine.Component'.";
    }
    public static class V3214 {
        public static final String description = "Unity Engine. Using Unity API in the background thread may result in an error.";
    }
    public static class V3215 {
        public static final String description = "Unity Engine. Passing a method name as a string literal into the 'StartCoroutine'"
                +" is unreliable.";
    }
    public static class V3216 {
        public static final String description = "Unity Engine. Checking a field with a specific Unity Engine type for null may"
                +" not work correctly due to implicit field initialization by the engine.";
    }
    public static class V3217 {
        public static final String description = "Possible overflow as a result of an arithmetic operation.";
    }
    public static class V3218 {
        public static final String description = "Loop condition may be incorrect due to an off-by-one error.";
    }
    public static class V3219 {
        public static final String description = "The variable was changed after it was captured in a"
                +" LINQ method with deferred execution. The original value will not be used when the method is executed.";
    }
    public static class V3220 {
        public static final String description = "The result of the LINQ method with deferred execution is never used."
                +" The method will not be executed.";
    }
    public static class V3221 {
        public static final String description = "Modifying a collection during its enumeration will lead to an exception.";
    }
    public static class V3222 {
        public static final String description = "Potential resource leak. An inner IDisposable object might remain"
                +" non-disposed if the constructor of the outer object throws an exception.";
    }
    public static class V3223 {
        public static final String description = "Inconsistent use of a potentially shared variable with and without"
                +" a lock can lead to a data race.";
    }
    public static class V3224 {
        public static final String description = "Consider using an overload with 'IEqualityComparer', as it is"
                +" present in similar cases for the same collection element type.";
    }
    public static class V3225 {
        public static final String description = "A data reading method returns the number of bytes that were read"
                +" and cannot return the value of -1.";
    }
    public static class V3226 {
        public static final String description = "Potential resource leak."
                +" The disposing method will not be called if an exception occurs in the 'try' block."
                +" Consider calling it in the 'finally' block.";
    }
    public static class V3227 {
        public static final String description = "The precedence of the arithmetic operator is higher than that of the shift operator."
                +" Consider using parentheses in the expression.";
    }
    public static class V3228 {
        public static final String description = "It is possible that an assigned variable should be used in the next condition."
                +" Consider checking for misprints.";
    }
    public static class V3229 {
        public static final String description = "The 'GetHashCode' method may return different hash codes"
                +" for equal objects. It uses an object reference to generate a hash for a variable."
                +" Check the implementation of the 'Equals' method.";
    }
    public static class V3230 {
        public static final String description = "Comparison with 'typeof(Nullable<T>)' is meaningless."
                +" Calling 'GetType()' on a nullable variable never returns 'Nullable<T>'.";
    }
    public static class V3231 {
        public static final String description = "Async method returning 'void' throws an exception."
                +" Callers will not be able to catch this exception."
                +" Consider replacing the return type with 'Task'.";
    }
    public static class V3232 {
        /**
         * V5631 stores this same sentence with 'OWASP. ' in front of it. Neither constant is built
         * from the other, so each has to be edited on its own.
         */
        public static final String description = "Use of externally-controlled format string."
        +" Potentially tainted data is used as a format string.";
    }

    public static class V3501{
        /**
         * From V3501 the texts start with 'AUTOSAR. '. Some match a V25xx text once the prefix is
         * taken away. For example, this entry and V2501 both end in 'Octal constants should not be
         * used.'.
         */
        public static final String description = "AUTOSAR. Octal constants should not be used.";
    }

    public static class V3502{
        public static final String description = "AUTOSAR. Size of an array is not specified.";
    }

    public static class V3503{
        public static final String description = "AUTOSAR. The 'goto' statement shouldn't jump to a label declared earlier.";
    }

    public static class V3504{
        /**
         * "loop\\conditional" stores a single backslash between the two words, so the message
         * shows loop\conditional.
         */
        public static final String description = "AUTOSAR. The body of a loop\\conditional statement should be enclosed in braces.";
    }

    public static class V3505{
        public static final String description = "AUTOSAR. The function with the 'atof/atoi/atol/atoll' name should not be used.";
    }

    public static class V3506{
        public static final String description = "AUTOSAR. The function with the 'abort/exit/getenv/system' name should not be used.";
    }

    public static class V3507{
        public static final String description = "AUTOSAR. The macro with the 'setjmp' name and the function with the 'longjmp' name should not be used.";
    }

    public static class V3508{
        public static final String description = "AUTOSAR. Unbounded functions performing string operations should not be used.";
    }

    public static class V3509{
        public static final String description = "AUTOSAR. Unions should not be used.";
    }

    public static class V3510{
        public static final String description = "AUTOSAR. Declaration should contain no more than two levels of pointer nesting.";
    }

    public static class V3511{
        public static final String description = "AUTOSAR. The 'if' ... 'else if' construct should be terminated with an 'else' statement.";
    }

    public static class V3512{
        public static final String description = "AUTOSAR. Literal suffixes should not contain lowercase characters.";
    }

    public static class V3513{
        public static final String description = "AUTOSAR. Every switch-clause should be terminated by an unconditional 'break' or 'throw' statement.";
    }

    public static class V3514{
        public static final String description = "AUTOSAR. The 'switch' statement should have 'default' as the last label.";
    }

    public static class V3515{
        public static final String description = "AUTOSAR. All integer constants of unsigned type should have 'U' suffix.";
    }

    public static class V3516{
        public static final String description = "AUTOSAR. A switch-label should only appear at the top level of the compound statement " +
                "forming the body of a 'switch' statement.";
    }

    public static class V3517{
        public static final String description = "AUTOSAR. The functions from time.h/ctime should not be used.";
    }

    public static class V3518{
        public static final String description = "AUTOSAR. A switch-expression should not have Boolean type. Consider using of 'if-else' construct.";
    }

    public static class V3519{
        public static final String description = "AUTOSAR. The comma operator should not be used.";
    }

    public static class V3520{
        public static final String description = "AUTOSAR. Any label should be declared in the same block as 'goto' statement or in any block enclosing it.";
    }

    public static class V3521{
        public static final String description = "AUTOSAR. The loop counter should not have floating-point type.";
    }

    public static class V3522{
        public static final String description = "AUTOSAR. Unreachable code should not be present in the project.";
    }

    public static class V3523{
        public static final String description = "AUTOSAR. Functions should not have unused parameters.";
    }

    public static class V3524{
        public static final String description = "AUTOSAR. The value of uninitialized variable should not be used.";
    }

    public static class V3525{
        public static final String description = "AUTOSAR. Function with a non-void return type should return a value from all exit paths.";
    }

    public static class V3526{
        public static final String description = "AUTOSAR. Expression resulting from the macro expansion should be surrounded by parentheses.";
    }

    public static class V3527{
        public static final String description = "AUTOSAR. The return value of non-void function should be used.";
    }

    public static class V3528{
        public static final String description = "AUTOSAR. The address of an object with local scope "
                +"should not be passed out of its scope.";
    }

    public static class V3529{
        public static final String description = "AUTOSAR. Floating-point values should not be tested for equality or inequality.";
    }

    public static class V3530{
        public static final String description = "AUTOSAR. Variable should be declared in a scope that minimizes its visibility.";
    }

    public static class V3531{
        public static final String description = "AUTOSAR. Expressions with enum underlying type should have values "
                +"corresponding to the enumerators of the enumeration.";
    }

    public static class V3532{
        public static final String description = "AUTOSAR. Unary minus operator should not be applied to an expression "
                +"of the unsigned type.";
    }

    public static class V3533{
        public static final String description = "AUTOSAR. Expression containing increment (++) or decrement (--) should not have other side effects.";
    }


    public static class V3534{
        public static final String description = "AUTOSAR. Incorrect shifting expression.";
    }

    public static class V3535{
        public static final String description = "AUTOSAR. Operand of sizeof() operator should not have other side effects.";
    }

    public static class V3536{
        public static final String description = "AUTOSAR. A pointer/reference parameter in a function should be declared "
                +"as pointer/reference to const if the corresponding object was not modified.";
    }


    public static class V3537{
        public static final String description = "AUTOSAR. Subtraction, >, >=, <, <= should be applied only to pointers that address "
                +"elements of the same array.";
    }


    public static class V3538{
        public static final String description = "AUTOSAR. The result of an assignment expression should not be used.";
    }


    public static class V3539{
        public static final String description = "AUTOSAR. Array indexing should be the only form of pointer arithmetic and it "
                +"should be applied only to objects defined as an array type.";
    }

    public static class V3540{
        public static final String description = "AUTOSAR. There should be no implicit integral-floating conversion.";
    }


    public static class V3541{
        public static final String description = "AUTOSAR. A function should not call itself either directly or indirectly.";
    }

    public static class V3542{
        public static final String description = "AUTOSAR. Constant expression evaluation should not result in an unsigned integer wrap-around.";
    }


    public static class V3543{
        /**
         * After its prefix this text equals V2567's remainder. The two are independent literals,
         * and no shared piece links them.
         */
        public static final String description = "AUTOSAR. Cast should not remove 'const' / 'volatile' qualification from the type that is pointed to by a pointer or a reference.";
    }


    public static class V3544{
        public static final String description = "AUTOSAR. The 'operator &&', 'operator ||', 'operator ,' and the unary 'operator &' should not be overloaded.";
    }


    public static class V3545{
        public static final String description = "AUTOSAR. Operands of the logical '&&' or the '||' operators, the '!' operator should have 'bool' type.";
    }


    public static class V3546{
        public static final String description = "AUTOSAR. Conversions between pointers to objects and integer types should not be performed.";
    }

    public static class V3547{
        public static final String description = "AUTOSAR. Identifiers that start with '__' or '_[A-Z]' are reserved.";
    }

    public static class V3548{
        public static final String description = "AUTOSAR. Functions should not be declared at block scope.";
    }

    public static class V3549{
        public static final String description = "AUTOSAR. The global namespace should only contain 'main', namespace declarations and 'extern \"C\"' declarations.";
    }

    public static class V3550{
        public static final String description = "AUTOSAR. The identifier 'main' should not be used for a function other than the global function 'main'.";
    }

    public static class V3551{
        public static final String description = "AUTOSAR. An identifier with array type passed as a function argument should not decay to a pointer.";
    }


    public static class V3552{
        public static final String description = "AUTOSAR. Cast should not convert a pointer to a function to any other pointer type, including a pointer to function type.";
    }

    public static class V3553{
        public static final String description = "AUTOSAR. The standard signal handling functions should not be used.";
    }

    public static class V3554{
        public static final String description = "AUTOSAR. The standard input/output functions should not be used.";
    }

    public static class V3555{
        public static final String description = "AUTOSAR. The 'static' storage class specifier should be used in all declarations of functions that have internal linkage.";
    }

    public static class V4001{
        /**
         * The V4xxx texts each start with the same engine-name tag followed by a period, stored in
         * every string.
         */
        public static final String description = "Unity Engine. Boxing inside a frequently called method may decrease performance.";
    }

    public static class V4002{
        public static final String description = "Unity Engine. Avoid storing consecutive concatenations inside a single string in"
                +" performance-sensitive context. Consider using StringBuilder to improve performance.";
    }

    public static class V4003{
        public static final String description = "Unity Engine. Avoid capturing variable in performance-sensitive context."
                +" This can lead to decreased performance.";
    }

    public static class V4004{
        public static final String description = "Unity Engine. New array object is returned from method or property."
                +" Using such member in performance-sensitive context can lead to decreased performance.";
    }

    public static class V4005{
        public static final String description = "Unity Engine. The expensive operation is performed inside method or property."
                +" Using such member in performance-sensitive context can lead to decreased performance.";
    }

    public static class V4006{
        public static final String description = "Unity Engine. Multiple operations between complex and numeric values."
                +" Prioritizing operations between numeric values can optimize execution time.";
    }

    public static class V4007{
        public static final String description = "Unity Engine. Avoid creating and destroying UnityEngine objects"
                +" in performance-sensitive context. Consider activating and deactivating them instead.";
    }

    public static class V4008{
        public static final String description = "Unity Engine. Avoid using memory allocation Physics APIs in performance-sensitive context.";
    }

    public static class V5001{
        /**
         * The V50xx texts begin with 'OWASP. '. Several of them repeat an earlier text with that
         * prefix added. For example, V5012 is V1036's sentence with 'OWASP. ' in front.
         */
        public static final String description = "OWASP. It is highly probable that the semicolon ';' is missing after 'return' keyword.";
    }

    public static class V5002{
        public static final String description = "OWASP. An empty exception handler. Silent suppression of exceptions can hide the" +
                " presence of bugs in source code during testing.";
    }

    public static class V5003{
        public static final String description = "OWASP. The object was created but it is not being used." +
                " The 'throw' keyword could be missing.";
    }

    public static class V5004{
        public static final String description = "OWASP. Consider inspecting the expression. Bit shifting of the 32-bit value" +
                " with a subsequent expansion to the 64-bit type.";
    }

    public static class V5005{
        public static final String description = "OWASP. A value is being subtracted from the unsigned variable. This can result" +
                " in an overflow. In such a case, the comparison operation can potentially behave unexpectedly.";
    }

    public static class V5006{
        public static final String description = "OWASP. More than N bits are required to store the value, but the expression" +
                " evaluates to the T type which can only hold K bits.";
    }

    public static class V5007{
        public static final String description = "OWASP. Consider inspecting the loop expression. It is possible that the 'i' variable" +
                " should be incremented instead of the 'n' variable.";
    }

    public static class V5008{
        public static final String description = "OWASP. Classes should always be derived from std::exception (and alike) as 'public'.";
    }

    public static class V5009{
        public static final String description = "OWASP. Unchecked tainted data is used in expression.";
    }

    public static class V5010{
        public static final String description = "OWASP. The variable is incremented in the loop. Undefined behavior will occur" +
                " in case of signed integer overflow.";
    }

    public static class V5011{
        public static final String description = "OWASP. Possible overflow. Consider casting operands, not the result.";
    }

    public static class V5012{
        public static final String description = "OWASP. Potentially unsafe double-checked locking.";
    }

    public static class V5013{
        public static final String description = "OWASP. Storing credentials inside source code can lead to security issues.";
    }

    public static class V5014{
        public static final String description = "OWASP. Cryptographic function is deprecated. Its use can lead to security" +
                " issues. Consider switching to an equivalent newer function.";
    }

    public static class V5601{
        /**
         * The text equals V5013's, so V5601.description == V5013.description is true, because
         * equal constant strings are interned.
         */
        public static final String description = "OWASP. Storing credentials inside source code can lead to security issues.";
    }

    public static class V5602{
        /**
         * The folded text equals V5003's. Both fold from the same two literals, and both end up as
         * one interned String.
         */
        public static final String description = "OWASP. The object was created but it is not being used." +
                " The 'throw' keyword could be missing.";
    }

    public static class V5603{
        public static final String description = "OWASP. The original exception object was swallowed. Stack of" +
                " original exception could be lost.";
    }

    public static class V5604{
        public static final String description = "OWASP. Potentially unsafe double-checked locking. Use volatile" +
                " variable(s) or synchronization primitives to avoid this.";
    }

    public static class V5605{
        public static final String description = "OWASP. Unsafe invocation of event, NullReferenceException is possible." +
                " Consider assigning event to a local variable before invoking it.";
    }

    public static class V5606{
        public static final String description = "OWASP. An exception handling block does not contain any code.";
    }

    public static class V5607{
        public static final String description = "OWASP. Exception classes should be publicly accessible.";
    }

    public static class V5608{
        public static final String description = "OWASP. Possible SQL injection. Potentially tainted data is used to create SQL command.";
    }

    public static class V5609{
        public static final String description = "OWASP. Possible path traversal vulnerability. Potentially tainted data is used as a path.";
    }

    public static class V5610{
        public static final String description = "OWASP. Possible XSS vulnerability. Potentially tainted data might be used to execute a malicious script.";
    }

    public static class V5611{
        public static final String description = "OWASP. Potential insecure deserialization vulnerability."
                +" Potentially tainted data is used to create an object using deserialization.";
    }

    public static class V5612{
        public static final String description = "OWASP. Do not use old versions of SSL/TLS protocols as it may cause security issues.";
    }

    public static class V5613{
        public static final String description = "OWASP. Use of outdated cryptographic algorithm is not recommended.";
    }

    public static class V5614{
        public static final String description = "OWASP. Potential XXE vulnerability. Insecure XML parser is used to process potentially tainted data.";
    }

    public static class V5615{
        public static final String description = "OWASP. Potential XEE vulnerability. Insecure XML parser is used to process potentially tainted data.";
    }

    public static class V5616{
        public static final String description = "OWASP. Possible command injection. Potentially tainted data is used to create OS command.";
    }

    public static class V5617{
        public static final String description = "OWASP. Assigning potentially negative or large value as timeout of HTTP session" +
                " can lead to excessive session expiration time.";
    }

    public static class V5618{
        public static final String description = "OWASP. Possible server-side request forgery. Potentially tainted data is used in the URL.";
    }

    public static class V5619{
        public static final String description = "OWASP. Possible log injection. Potentially tainted data is written into logs.";
    }

    public static class V5620{
        public static final String description = "OWASP. Possible LDAP injection. Potentially tainted data is used in a search filter.";
    }

    public static class V5621{
        public static final String description = "OWASP. Error message contains potentially sensitive data that may be exposed.";
    }

    public static class V5622{
        public static final String description = "OWASP. Possible XPath injection. Potentially tainted data is used in the XPath expression.";
    }

    public static class V5623{
        public static final String description = "OWASP. Possible open redirect vulnerability. Potentially tainted data is used in the URL.";
    }

    public static class V5624{
        public static final String description = "OWASP. Use of potentially tainted data in configuration may lead to security issues.";
    }

    public static class V5625{
        public static final String description = "OWASP. Referenced package contains vulnerability.";
    }

    public static class V5626{
        public static final String description = "OWASP. Possible ReDoS vulnerability. Potentially tainted data is processed by regular expression that contains an unsafe pattern.";
    }

    public static class V5627{
        public static final String description = "OWASP. Possible NoSQL injection. Potentially tainted data is used to create query.";
    }

    public static class V5628{
        public static final String description = "OWASP. Possible Zip Slip vulnerability. Potentially tainted data is used in the path to\u00a0extract\u00a0the file.";
    }

    public static class V5629{
        public static final String description = "OWASP. Code contains invisible characters that may alter its logic." +
                " Consider enabling the display of invisible characters in the code editor.";
    }

    public static class V5630{
        public static final String description = "OWASP. Possible cookie injection. Potentially tainted data is used to create a cookie.";
    }

    public static class V5631{
        /**
         * The two pieces fold with the space that starts the second literal. This entry closes the
         * outer class, and nothing after it adds lookup or formatting logic.
         */
        public static final String description = "OWASP. Use of externally-controlled format string."
                +" Potentially tainted data is used as a format string.";
    }
}
