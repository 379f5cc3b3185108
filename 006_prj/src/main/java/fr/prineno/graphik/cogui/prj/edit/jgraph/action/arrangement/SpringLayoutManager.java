/*
 * Runs a spring layout continuously on a background daemon thread and keeps it in step with edits
 * to the graph. The constructor hooks a model listener and a mouse listener onto the graph of the
 * given SpringLayout, and start and stop create and end the worker. The worker computes layout
 * steps off the Swing thread and applies each one on the event dispatch thread. It then sleeps on
 * this manager's monitor until the graph handler wakes it with notifyAll. The motionStop and
 * applyingStep flags are shared by the worker, the listeners and the Swing thread.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement;

import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiGraphCell;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiJGraph;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;

public class SpringLayoutManager {
    
    int i = 0;

    protected CoguiJGraph jgraph;
    protected SpringLayout dynSpringLayout = null;
    protected Thread m_layouterThread;
    protected GraphHandler gh = new GraphHandler();
    
    MouseListener ml = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            motionStop = true;
        }
    };

    /**
     * Set by a mouse press or a focus loss, and cleared on focus gain or when the worker wakes.
     * While it is true, each step check first calls stopMotion.
     */
    protected boolean motionStop = false;

    /**
     * True only while a computed step is written to the layout cache on the event dispatch thread,
     * so the model events fired by that edit do not wake the worker again.
     */
    protected boolean applyingStep = false;

    public SpringLayoutManager(SpringLayout dynLayout) {
        dynSpringLayout = dynLayout;
        jgraph  = dynLayout.getGraph();
        jgraph.getModel().addGraphModelListener(gh);
        jgraph.addMouseListener(ml);
    }

    @Override
    protected void finalize() {
        jgraph.getModel().removeGraphModelListener(gh);
        jgraph.removeMouseListener(ml);
    }

    /**
     * Does nothing if a worker already exists, so repeated calls never start a second thread.
     */
    public synchronized void start() {
        if(m_layouterThread == null) {
            m_layouterThread = new SpringLayoutThread();
            m_layouterThread.start();
        }
    }
    public void stop() {
        Thread layouterThread;
        // The field is cleared under the lock, but the join happens outside it. The worker must
        // get this monitor back to leave wait() with an InterruptedException, so joining while
        // holding the lock would block both threads.
        synchronized(this) {
            layouterThread = m_layouterThread;
            m_layouterThread = null;
        }
        if(layouterThread != null) {
            layouterThread.interrupt();
            try {
                layouterThread.join();
            } catch (InterruptedException e) {
            }
        }
    }
    
    

    protected class SpringLayoutThread extends Thread implements FocusListener {
        long startTime = 0;

        public SpringLayoutThread() {
            super("LayoutThreadM");
            setDaemon(true);
        }
        
        @Override
        public void run() {
            synchronized (jgraph) {
                dynSpringLayout.graphContentsChanged();
                dynSpringLayout.notifyGraphLayoutUpdated();
            }
            // The steps that follow move cells while the undo manager is paused. undoPaused
            // records whether it must be restarted when the thread ends.
            jgraph.getEdition().getUndoManager().pause();
            boolean undoPaused = true;
            jgraph.addFocusListener(this);
            int cpt = 0;
            // retry the layout after an unexpected error, keeping the step count
            while (true) {
                try {
                    boolean hasMoreSteps = false;
                    do {
                        if(motionStop) {
                            dynSpringLayout.stopMotion();
                        }
                        // At most 100 steps run per wake-up, and cpt is reset only once the batch
                        // is over.
                        hasMoreSteps = (cpt < 100 && dynSpringLayout.shouldExecuteStep());
                        
                        if(hasMoreSteps) {
                            // The argument is true for the first 30 steps of a batch (cpt 0 to 29)
                            // and false for the rest.
                            final Hashtable updates = dynSpringLayout.executeGraphLayoutStep(cpt < 30);

                                // invokeAndWait blocks the worker until the step is applied on the
                                // Swing thread, so steps never overlap. An interrupt during this
                                // wait ends the thread through the catch below.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        applyingStep = true;
                                        try {
                                            jgraph.getGraphLayoutCache().edit(updates, null, null, null);
                                        } finally {
                                            applyingStep = false;
                                        }
                                    }
                                });
                            cpt++;
                        }
                    } while (hasMoreSteps);
                    // When the batch is done, tooltips and undo come back and the worker waits for
                    // notifyAll from the graph handler. On waking it turns them off again and
                    // clears motionStop for the new batch.
                    synchronized (SpringLayoutManager.this) {
                        ToolTipManager.sharedInstance().setEnabled(true);
                        jgraph.getEdition().getUndoManager().restart();
                        undoPaused = false;
                        cpt = 0;
                        SpringLayoutManager.this.wait();
                        ToolTipManager.sharedInstance().setEnabled(false);
                        jgraph.getEdition().getUndoManager().pause();
                        undoPaused = true;
                        motionStop = false;
                    }
                } catch (InterruptedException e) {
                    // Tooltips and undo are restored only if they are still paused, so an
                    // interrupt during the wait, when undo was already restarted, does not restart
                    // it twice.
                    if(undoPaused) {
                        ToolTipManager.sharedInstance().setEnabled(true);
                        jgraph.getEdition().getUndoManager().restart();
                    }
                    jgraph.removeFocusListener(this);
                    return;
                } catch (Throwable shouldntHappen) {
                    shouldntHappen.printStackTrace();
                }
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
            motionStop = false;
        }

        @Override
        public void focusLost(FocusEvent e) {
            motionStop = true;
        }
    }

    protected class GraphHandler implements GraphModelListener {
        public void graphChanged(GraphModelEvent e) {
            Object[] inserted = e.getChange().getInserted();
            Object[] removed = e.getChange().getRemoved();
            boolean vertex_insertion = false;

            // Any inserted CoguiGraphCell marks the change as a vertex insertion, which suppresses
            // the wake-up below. The elements are still passed to the layout.
            if(inserted != null && inserted.length > 0) {
                synchronized (jgraph) {
                    dynSpringLayout.elementsAdded(inserted);
                    for (Object o : inserted) {
                        if(o instanceof CoguiGraphCell)
                            vertex_insertion = true;
                    }
                }
            }
            if(removed != null && removed.length > 0) {
                synchronized (jgraph) {
                    dynSpringLayout.elementsRemoved(removed);
                    notifyGraphChanged();
                }
            }
            synchronized (jgraph) {
                synchronized (SpringLayoutManager.this) {
                    // The worker is woken only for changes that do not come from itself, are not a
                    // step being applied, and insert no CoguiGraphCell. applyingStep is needed
                    // because edit runs on the Swing thread, not on the worker. Locks are taken
                    // graph first, then manager.
                    if(m_layouterThread != Thread.currentThread() && !applyingStep && !vertex_insertion) {
                        dynSpringLayout.notifyGraphLayoutUpdated();
                        SpringLayoutManager.this.notifyAll();
                    }
                }
            }
        }

        protected void notifyGraphChanged() {
            synchronized (SpringLayoutManager.this) {
                dynSpringLayout.notifyGraphLayoutUpdated();
                SpringLayoutManager.this.notifyAll();
            }
        }
    }

    protected void updateGraph() {
    }
}
