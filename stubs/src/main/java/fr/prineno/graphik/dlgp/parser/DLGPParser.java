/*
 * Stand-in for the older outside DLGP parser's entry class, written from its caller in this
 * project: 009's DLGPNavigatorPanel only names it as the logger of parse errors. The parsing itself
 * is done by fr.prineno.graphik.dlgp.jccparser.DLGP2Parser.
 */
package fr.prineno.graphik.dlgp.parser;

public class DLGPParser {
}
