/*
 * This file is free software; it is distributed under the terms of the
 * GNU General Public License, version 2. // V6071
 */
public class Snippet {
}
