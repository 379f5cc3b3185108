package fr.prineno.graphik.cogui.edit.edition;

import javax.swing.event.UndoableEditEvent;

import org.jgraph.graph.GraphUndoManager;

/**
 * Class that stores modifications in order to implement undo/redo on the
 * layout cache of a {@link CoguiJGraph}. Recording of edits can be paused.
 * 
 */
public class CoguiUndoManager extends GraphUndoManager {
	
	/**
	 * While true, edits are dropped instead of recorded, so they can never be undone.
	 */
	private boolean pauseUndo;
	CoguiJGraph jgraph;
	
	CoguiUndoManager(CoguiJGraph jgraph) {
		this.jgraph = jgraph;
	}
	
	/**
     * Returns true if an undo operation is possible, otherwise false.
     */
    public synchronized boolean canUndo() {
    	// Undo and redo are always evaluated against the graph's layout cache, not the model
    	// alone.
    	return canUndo(jgraph.getGraphLayoutCache());
    }
    
    /**
     * Returns true if a redo operation is possible, otherwise false.
     */
    public synchronized boolean canRedo() {
    	return canRedo(jgraph.getGraphLayoutCache());
    }
    
    public synchronized void redo() {
    	redo(jgraph.getGraphLayoutCache());
    } 

    /**
     * Undoes an edit.
     */
    public synchronized void undo() {
    	undo(jgraph.getGraphLayoutCache());
    }

    /**
     * Pauses do not nest: one restart resumes recording after any number of pause calls.
     */
    public void pause() {
    	pauseUndo = true;
    }
    
    public void restart() {
    	pauseUndo = false;
    }
    
    // implements UndoableEditListener 
    /**
     * Implementation of the <code>UndoableEditListener</code> interface which
     * adds an <code>UndoableEditEvent</code> to this undo manager's undoable edits list,
     * unless recording is paused.
     * @param e the specified <code>UndoableEditEvent</code>
     */
    public void undoableEditHappened(UndoableEditEvent e) {
    	if (!pauseUndo) {
    		addEdit(e.getEdit());
    	}
    }

}
