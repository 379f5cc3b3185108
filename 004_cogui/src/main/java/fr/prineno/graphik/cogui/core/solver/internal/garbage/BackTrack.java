/*
 * Runs a backtracking search that maps query relations onto fact relations, one candidate start
 * concept at a time. The prepared query supplies the concept iterator and a stack of explorers,
 * one per query relation still to match. The search moves explorers between a waiting stack and an
 * active stack: an explorer that finds a candidate lets the next one be pushed, and one that runs
 * out goes back to waiting. When no explorer is waiting, every query relation has a candidate.
 * Each projection built at that point is reported to the registered listeners.
 */
package fr.prineno.graphik.cogui.core.solver.internal.garbage;

import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.DefaultProjection;
import fr.prineno.graphik.cogui.core.model.Projection;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.event.EventListenerList;

public class BackTrack {
    protected EventListenerList projectionListenerList = new EventListenerList();

    /**
     * Explorers whose relation currently has a candidate, in matching order; the top one is the
     * deepest choice point.
     */
    protected Stack<IExplorer> stackExplo = new Stack<IExplorer>();
    protected Stack<IExplorer> waitingExplo = new Stack<IExplorer>();

    /**
     * Volatile so that a call to stop() from another thread is seen by the search loop on its next
     * step.
     */
    protected volatile boolean stop = false;

    /**
     * Stop current computation
     */
    public void stop() {
        stop = true;
    }

    /**
     * Returns true at the first complete match, so at most one projection is looked for; count and
     * stop are reset on each call.
     */
    synchronized public boolean hasProjections(PreparedQuery preparedQuery) throws Exception {
        stop = false;
        count = 0;
        // The query's own explorer stack is used and changed in place, not copied.
        waitingExplo = preparedQuery.getStackExplo();
        System.out.println("stack explo size=" + waitingExplo.size());
        stackExplo.clear();
        Iterator<Concept> conceptIterator = preparedQuery.getIterator();
        while (conceptIterator.hasNext()) {
            Concept curc = conceptIterator.next();
            if (preparedQuery.suggest(curc)) {
                // A query with no relations is matched once the start concept is accepted.
                if (waitingExplo.isEmpty()) {
                    return true;
                }
                pushExplo();
                do {
                    count++;
                    if (stop) {
                        throw new InterruptedException();
                    }
                    // Every 100000 steps the depth is printed and the thread's interrupt flag is
                    // checked; Thread.interrupted() also clears that flag.
                    if ((count % 100000) == 0) {
                        System.out.println(stackExplo.size());
                        // check if current thread is interrupted
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                    }
                    // Success moves one level deeper; failure pops the explorer back to waiting,
                    // so the next find() on the new top tries that level's next candidate.
                    if (stackExplo.peek().find()) {
                        if (waitingExplo.isEmpty()) {
                            return true;
                        } else {
                            pushExplo();
                        }
                    } else {
                        waitingExplo.push(stackExplo.pop());
                    }

                } while (!stackExplo.isEmpty());
                // Candidates bound from this start concept are dropped before the next concept is
                // suggested.
                preparedQuery.clearCandidates();
            }
        }
        return false;
    }

    /**
     * Enumerates every projection. After a full match the loop continues, and the top explorer's
     * next find() looks for an alternative candidate.
     */
    public ArrayList<Projection> getProjections(PreparedQuery preparedQuery) throws Exception {
        stop = false;
        waitingExplo = preparedQuery.getStackExplo();
        stackExplo.clear();

        ArrayList<Projection> projections = new ArrayList<Projection>();
        Iterator<Concept> conceptIterator = preparedQuery.getIterator();
        while (conceptIterator.hasNext()) {
            Concept curc = conceptIterator.next();
            if (preparedQuery.suggest(curc)) {
                if (waitingExplo.isEmpty()) {
                    projections.addAll(projectionsFound(preparedQuery));
                } else {
                    pushExplo();
                    do {
                        if (stackExplo.peek().find()) {
                            if (waitingExplo.isEmpty()) {
                                projections.addAll(projectionsFound(preparedQuery));
                            } else {
                                pushExplo();
                            }
                        } else {
                            waitingExplo.push(stackExplo.pop());
                        }

                    } while (!stackExplo.isEmpty());
                }
                preparedQuery.clearCandidates();
            }
        }

        return projections;
    }

    /**
     * Builds the projections from the candidates held by the active explorers and notifies
     * listeners of each before returning them.
     */
    private ArrayList<DefaultProjection> projectionsFound(PreparedQuery preparedQuery) {
        ArrayList<DefaultProjection> projs = preparedQuery.getProjections(stackExplo);
        for (DefaultProjection proj : projs) {
            fireProjectionFound(proj);
        }
        return projs;
    }

    /**
     * reset() is called before the explorer is pushed, so a level that is entered again restarts
     * from its first candidate.
     */
    private void pushExplo() {
        IExplorer explo = waitingExplo.pop();
        explo.reset();
        stackExplo.push(explo);
    }

    public interface ProjectionListener extends EventListener {
        public void projectionFound(BackTrack backtrack, DefaultProjection proj);
    }

    public void addProjectionListener(ProjectionListener l) {
        projectionListenerList.add(ProjectionListener.class, l);
    }

    public void removeProjectionListener(ProjectionListener l) {
        projectionListenerList.remove(ProjectionListener.class, l);
    }

    public ProjectionListener[] getProjectionListeners() {
        return projectionListenerList.getListeners(ProjectionListener.class);
    }

    protected void fireProjectionFound(DefaultProjection proj) {
        System.out.println("proj found");
        Object[] listeners = projectionListenerList.getListenerList();
        // EventListenerList stores class and listener pairs, so the scan steps by two from the
        // last pair and calls listeners in reverse order of registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ProjectionListener.class) {
                ((ProjectionListener) listeners[i + 1]).projectionFound(this, proj);
            }
        }
    }

    private int count;
}
