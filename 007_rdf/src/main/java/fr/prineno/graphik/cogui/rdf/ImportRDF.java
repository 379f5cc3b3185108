package fr.prineno.graphik.cogui.rdf;

import com.hp.hpl.jena.rdf.model.Statement;

/**
 * Implementations are driven in a fixed order: prepare once, parseStatement once per statement,
 * then terminate.
 */
public interface ImportRDF {
	/*
	 * just before using the method parseStatement several time 
	 */
	public void prepare();
	/*
	 * just after using the method parseStatement
	 */
	public void terminate();
	/*
	 * to be called several times, once per statement
	 */
	public void parseStatement(Statement s) throws Exception;
}
