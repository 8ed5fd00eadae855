/*
 * Checks a small Python interpreter, mostly by calling PythonInterpreter.run directly and
 * comparing the returned text, plus one run through the terminal's python command. Expression
 * statements echo their value in repr form, so strings come back quoted, while print writes plain
 * text. The cases fix operator precedence, int and float arithmetic with Python's floor and modulo
 * signs, string rules, the builtins and their error messages, and the size limits on script,
 * statements and output.
 */
package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretix.computers.shell.PythonInterpreter;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests the python command and the rules and errors of its small Python interpreter. */
class PythonTest {
    @TempDir
    Path dir;

    /**
     * Every source given must produce exactly the same output, so one expected value can cover
     * several equivalent scripts.
     */
    private static void eq(String want, String... srcs) {
        for (String s : srcs) assertEquals(want, PythonInterpreter.run(s), s);
    }

    @Test
    void pythonInTerminal() throws Exception {
        TestHost h = new TestHost(dir);
        h.boot();
        // The terminal echoes the command line and then the result, here 2 ** 10 = 1024.
        assertTrue(h.terminal("python 2 ** 10").contains("| > python 2 ** 10\n| 1024\n"));
        // python with a file name runs that file's content, so the script stored in hi.py prints
        // 21*2 = 42.
        h.terminal("write hi.py x=21; print(x*2)");
        assertTrue(h.terminal("python hi.py").contains("| > python hi.py\n| 42\n"));
        assertTrue(h.terminal("python 1/0").contains("| ZeroDivisionError: division by zero\n"));
    }

    @Test
    void precedence() {
        // ** binds tighter than unary minus, so -2**2 is -(4) = -4, and it groups to the right, so
        // 2**3**2 is 2**9 = 512.
        eq("-4", "-2**2");
        eq("512", "2**3**2");
        eq("-0.25", "-2**-2");
        eq("14", "2+3*4");
        eq("20", "(2+3)*4");
        eq("-6", "2*-3");
        // Comparisons chain, so 3 > 2 > 1 means 3 > 2 and 2 > 1; 'B' < 'a' holds because
        // upper-case letters sort first.
        eq("True", "not 1 == 2", "1 + 1 == 2", "3 > 2 > 1", "'B' < 'a'");
        eq("False", "1 < 3 < 2");
        eq("'x'", "0 or 'x'");
        eq("0", "0 and 'x'");
        eq("1", "1 or 0 and 0");
        // and stops at the false left side, so 1 / x never runs and no division error occurs.
        eq("False", "x = 0; x != 0 and 1 / x");
        // The first line echoes 1 without calling print, and in the assignment 0 and y stops
        // before y, so x becomes 2 and is echoed.
        eq("1\n2", "1 or print(1, (2)) and 3; x = 0 and y or 2; x");
        eq("6", "x = 2; x = x * 3; x");
    }

    @Test
    void typesAndDivision() {
        // / always gives a float (4/2 is 2.0), while * keeps ints unless a float takes part.
        eq("2.0", "4/2");
        eq("3.5", "7/2");
        eq("6", "2*3");
        eq("6.0", "2*3.0");
        eq("0.30000000000000004", "0.1+0.2");
        // Floats print in plain digits up to 1e15 and switch to E notation from 1e16.
        eq("1000000000000000.0", "1e15");
        eq("1.0E16", "1e16");
        eq("0.5", ".5");
        eq("True", "1 == 1.0", "None == None", "2 != 2.5");
        eq("False", "'1' == 1", "None == 0");
        // Floor division rounds down and the remainder takes the divisor's sign: -7 // 2 is -4, -7
        // % 3 is 2, 7 % -3 is -2.
        eq("-4", "-7 // 2");
        eq("2", "-7 % 3");
        eq("-2", "7 % -3");
        eq("-4.0", "-7.0 // 2");
        eq("0.5", "-7.5 % 2");
        eq("-0.5", "7.5 % -2");
        eq("-8", "(-2)**3");
        eq("8.0", "2.0**3");
        // Powers too big for an int become floats: 2**64 prints as 1.8446744073709552E19.
        eq("1.8446744073709552E19", "2**64");
        eq("1.0E20", "10**20");
    }

    @Test
    void strings() {
        eq("'abc'", "'ab' + \"c\"");
        eq("'ababab'", "'ab' * 3");
        eq("'abab'", "2 * 'ab'");
        eq("''", "'a' * -1");
        eq("hi", "print('hi')");
        eq("1 2.0 True None x", "print(1, 2.0, True, None, 'x',)");
        eq("a\tb\nc", "print('a\\tb\\nc')");
        // Escaped quotes and backslashes are unescaped, an unknown escape such as \q keeps its
        // backslash, and # inside a string is not a comment.
        eq("it's;#\"q\\", "print('it\\'s;#\\\"\\q\\\\') # c");
        eq("1\n2", "x = 1 # one\nprint(x)\n2");
        // Strings may reach 4000 chars: 'ab' * 2000 is allowed, while 'ab' * 2001 or adding one
        // more char gives an OverflowError.
        eq("4000", "len('ab' * 2000)");
        eq("OverflowError: string too long", "'ab' * 2001", "s = 'ab' * 2000; s + 'c'");
        eq("TypeError: can only concatenate str to str", "'a' + 1", "1 + 'a'");
        eq("TypeError: unsupported operand type 'str'", "'a' - 1", "'a' * 2.0", "'a' < 1");
        eq("TypeError: bad operand type for unary -", "-'a'");
    }

    @Test
    void builtins() {
        eq("3", "len('abc')");
        eq("'2.0'", "str(2.0)");
        eq("'None'", "str(None)");
        eq("''", "str()");
        eq("42", "int(' 42 ')");
        eq("-2", "int(-2.7)");
        eq("1", "int(True)");
        eq("2.5", "float('2.5')");
        eq("3.0", "float(3)");
        eq("False", "bool('')", "bool()", "bool(0.0)");
        eq("True", "bool('0')");
        // max returns the first of equal values, so max(3, 3.0) is the int 3.
        eq("3", "abs(-3)", "round(2.7)", "max(3, 3.0)");
        eq("2.5", "abs(-2.5)");
        eq("3.14", "round(3.14159, 2)");
        eq("<class 'int'> <class 'float'> <class 'str'> <class 'bool'> <class 'NoneType'>",
                "print(type(1), type(1.0), type('a'), type(True), type(None))");
        eq("2.0", "max(1, 2.0)");
        eq("-1", "min(4, -1, 2)");
        eq("6", "sum(1, 2, 3)");
        eq("3.5", "sum(1, 2.5)");
        eq("0", "sum()");
        assertTrue(PythonInterpreter.run("len(5)").startsWith("TypeError: object of type"));
        eq("TypeError: len() takes exactly one argument", "len()", "len('a', 'b')");
        eq("ValueError: invalid literal for int(): '3.5'", "int('3.5')");
        eq("TypeError: int() argument must be a number or string", "int(None)");
        eq("ValueError: could not convert string to float: 'x'", "float('x')");
        eq("TypeError: float() argument must be a number or string", "float(None)");
        eq("TypeError: bad operand type for abs()", "abs('x')");
        eq("TypeError: max() expected arguments", "max()");
        eq("TypeError: min() expected arguments", "min()");
        eq("TypeError: expected a number, got 'str'", "min('a')", "sum(1, 'a')", "round('x')");
        eq("NameError: name 'foo' is not defined", "foo(1)");
    }

    @Test
    void errors() {
        eq("SyntaxError: invalid number '1.2.3'", "1.2.3");
        eq("SyntaxError: unterminated string literal", "'ab", "'ab\\'");
        eq("SyntaxError: unexpected character '$'", "$");
        eq("SyntaxError: expected ')'", "(1+2", "print(1");
        eq("SyntaxError: unexpected token '2'", "1 2");
        eq("SyntaxError: unexpected token ''", "1 +", "x =");
        eq("SyntaxError: unexpected token '='", "x = 1 = 2");
        eq("NameError: name 'y' is not defined", "y");
        // Output printed before an error is kept, and statements after the error do not run.
        eq("1\nZeroDivisionError: division by zero", "print(1); 1/0; print(2)");
        eq("ZeroDivisionError: integer division or modulo by zero", "1//0", "1%0");
        eq("ZeroDivisionError: float floor division by zero", "1.0//0");
        eq("ZeroDivisionError: float modulo", "1.5%0.0");
    }

    @Test
    void limits() {
        // Scripts may be 2000 chars long; one char more is rejected before anything runs.
        eq("1", "1" + " ".repeat(1999));
        eq("MemoryError: script too large", "1" + " ".repeat(2000));
        // 200 statements run; the 201st stops the script after 200 ones are printed, and the empty
        // statements before them do not count.
        eq("1\n".repeat(199) + "1", "1;".repeat(200));
        eq("1\n".repeat(200) + "RuntimeError: too many statements", ";;\n" + "1;".repeat(201));
        eq("a".repeat(3999), "print('a' * 3999)");
        // 4000 chars of output are cut and marked truncated, and later prints are dropped.
        eq("a".repeat(4000) + "\n[output truncated]", "print('a' * 4000); print(1)");
        // When nothing is printed, even for an empty script, the answer is "(no output)".
        eq("(no output)", "x = 1; print(); None # 5", "");
    }
}
