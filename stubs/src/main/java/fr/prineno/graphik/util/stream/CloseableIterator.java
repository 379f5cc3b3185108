/*
 * Stand-in for the outside reasoning library's closeable iterator, written from its callers in this
 * project (the graal branch of 006's QueryWizardAction and the OWL import wizards): the answers of a
 * query and the objects read by a parser are walked with hasNext()/next(), then closed.
 */
package fr.prineno.graphik.util.stream;

import java.util.Iterator;

public interface CloseableIterator<T> extends Iterator<T>, AutoCloseable {

	@Override
	void close();
}
