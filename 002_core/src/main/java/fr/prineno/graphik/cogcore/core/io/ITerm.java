package fr.prineno.graphik.cogcore.core.io;

/**
 * A term read by the Datalog parser: a constant, a variable or a literal, with its value.
 */
public interface ITerm {

  public enum TERM_TYPE { CONSTANT, VARIABLE, STRING, INTEGER, FLOAT }

  public TERM_TYPE getType();

  public Object getValue();

  public boolean equals(ITerm anotherTerm);
}
