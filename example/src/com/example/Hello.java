/*
 * Prints a greeting with the argument count and a fixed string's length.
 */
package com.example;

public class Hello {
    public static void main(String[] args) {
        String password = "hunter2";
        System.out.println("Hello, " + args.length + " " + password.length());
    }
}
