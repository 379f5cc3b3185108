/*
 * Declares an empty public class in the io package, with no fields or methods.
 */
package fr.prineno.graphik.cogcore.core.io;

public class CGIFReaderExemple
{
}
