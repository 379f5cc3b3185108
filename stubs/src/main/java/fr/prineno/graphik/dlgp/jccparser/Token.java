/*
 * Stand-in for the token of the older outside DLGP parser, written from its caller in this project
 * (009's DLGPNavigatorPanel): the 1-based line where the parser's current token begins.
 */
package fr.prineno.graphik.dlgp.jccparser;

public class Token {

	public int beginLine;

	public Token(int beginLine) {
		this.beginLine = beginLine;
	}
}
