/*
 * Stand-in for the outside DLGP 2 parser's helper class, written from its callers in this project
 * (io/DLGPParser and io/DLGPWriter): the namespace of an IRI, and the test for a DLGP lower-case
 * identifier, which the parser reads as a name and a writer may print bare.
 */
package fr.prineno.graphik.dlgp2.sample;

public class Utils {

	/** The IRI up to and including its last '#' or '/', so that namespace + suffix == iri. */
	public static String getNameSpace(String iri) {
		int i = Math.max(iri.lastIndexOf('#'), iri.lastIndexOf('/'));
		return iri.substring(0, i + 1);
	}

	/** A lower-case letter, then letters, digits or '_'. */
	public static boolean isLIdent(String s) {
		if (s == null || s.isEmpty() || !Character.isLowerCase(s.charAt(0))) return false;
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') return false;
		}
		return true;
	}
}
