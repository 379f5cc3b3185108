/*
 * Declares an empty public class with no fields or methods.
 */
package fr.prineno.graphik.cogui.core.io;

public class CGIFReaderExemple {

}
