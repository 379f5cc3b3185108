/*
 * Runs a background daemon thread that keeps a spring layout animating while the scene graph
 * changes. The constructor subscribes to object add, remove and focus events on the layout's graph
 * and adds a mouse listener to its view; start and stop create and tear down the thread. The
 * thread and the scene callbacks share the layout, the motionStop flag and this object's monitor.
 * The thread sleeps on that monitor until objectAdded calls notifyAll. Mouse presses and focus
 * loss set motionStop, which makes the thread call stopMotion on each pass.
 */
package fr.prineno.graphik.cogui.prj.visual.layout;

import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;

public class SpringLayoutManager implements ObjectSceneListener 
{
    int i=0;
    
    protected GraphScene graph;
    protected SpringLayout dynSpringLayout = null;
    protected Thread m_layouterThread;

    // mouse listener 
    MouseListener ml = new MouseAdapter() 
    {
		/**
		 * invoked when a mouse button is pressed
		 * listener for stopping motion 
		 */
    	public void mousePressed(MouseEvent e) 
        {
    		motionStop = true;      	
    	}
    	
    };

    
    /**
     * Written by the mouse listener, the focus callbacks and the layout thread without a lock; it
     * is cleared again only on focus gain or when the thread wakes from waiting.
     */
    protected boolean motionStop = false;
    
    public SpringLayoutManager(SpringLayout dynLayout ) 
    {
        dynSpringLayout = dynLayout;
        graph = dynLayout.getGraph();
        // The listener is registered for exactly these three event types, and finalize removes it
        // with the same array.
        graph.addObjectSceneListener(this,new ObjectSceneEventType[]{ObjectSceneEventType.OBJECT_ADDED,ObjectSceneEventType.OBJECT_REMOVED,ObjectSceneEventType.OBJECT_FOCUS_CHANGED });
        graph.getView().addMouseListener(ml);
    }

    // clean up
    
    protected void finalize()
    {
        // remove listeners
        graph.removeObjectSceneListener(this,new ObjectSceneEventType[]{ObjectSceneEventType.OBJECT_ADDED,ObjectSceneEventType.OBJECT_REMOVED,ObjectSceneEventType.OBJECT_FOCUS_CHANGED });
        // remove mouse listener 
        JComponent view = graph.getView();
        // Guards against a view that has already been dropped, so cleanup does not fail on null.
        if( view != null ) 
        {
            view.removeMouseListener(ml);
        }
    }
    
    /** Starts the layouter daemon thread.
     */    
    public synchronized void start()
    {
        // Allows at most one thread at a time; after stop clears the field, start can create a new
        // one.
        if( m_layouterThread == null )
        {
            m_layouterThread = new SpringLayoutThread();
            m_layouterThread.start();
        }
    }
    
    /** Stops the layouter daemon thread.
     */   
    public void stop()
    {
        Thread layouterThread;
        // The field is cleared under the lock, but the interrupt and join happen outside it. The
        // thread must take this monitor back before wait can throw, so joining while holding the
        // lock would deadlock.
        synchronized( this )
        {
            layouterThread = m_layouterThread;
            m_layouterThread = null;
        }
        
        if( layouterThread != null )
        {
        	layouterThread.interrupt();
            try
            {
            	// Blocks until the run loop has removed its focus listener and returned; an
            	// interrupt of the calling thread during the join is ignored.
            	layouterThread.join();
            } 
            catch( InterruptedException ie )
            {
            }            
        }
    }

    /** Layouter daemon thread.
     */    
    protected class SpringLayoutThread extends Thread  implements FocusListener
    {
    	long startTime = 0;
        public SpringLayoutThread()
        {
            super( "LayoutThreadM" ); // NOI18N
            setDaemon( true );
        }
        
        public void run()
        {
           int cpt = 0;
           
            // Lays out the graph once under the graph lock before the loop begins.
            synchronized( SpringLayoutManager.this.graph )
            {
                dynSpringLayout.notifyGraphLayoutUpdated();
            }
            
            // listen for focus changes of the view
            graph.getView().addFocusListener(this);
            boolean hasMoreSteps;
            
            while(true)
            {
                try
                {
                    if( motionStop )
                    {
                    	 dynSpringLayout.stopMotion();
                    }
                    				
            		// At most 100 passes run per wake-up; once 100 is reached, or the layout
            		// reports no step is needed, the thread falls through to wait.
            		hasMoreSteps = (cpt < 100) && dynSpringLayout.shouldExecuteStep();
            		
                    if( hasMoreSteps  )
                    {
                        // Blocks until the event thread has run this empty task, pacing the loop
                        // to the Swing event queue.
                        SwingUtilities.invokeAndWait( new Runnable() { public void run(){ } } );
                        cpt++;
                    }
                    else 
                    {
                    	// Resets the counter and sleeps on the manager's monitor until objectAdded
                    	// calls notifyAll; motionStop is cleared after waking so motion can
                    	// resume.
                    	synchronized( SpringLayoutManager.this )
                        {
                    		cpt=0;
                            SpringLayoutManager.this.wait(); // give up...
                     		motionStop = false;
                        }
                    }
                } 
                catch( InterruptedException ie )
                {
                    graph.getView().removeFocusListener(this);
                    return;
                }
                catch( Throwable shouldntHappen )
                {
                    shouldntHappen.printStackTrace();
                }
            }
        }
		public void focusGained(FocusEvent e) {
			motionStop = false;
		}
		
		public void focusLost(FocusEvent e) {
			motionStop = true;
		}
        
    }
    
    
    // *************************************************
    // ObjectSceneListener.implementation

    public void objectAdded( ObjectSceneEvent event, Object addedObject) 
    {
        // True for any added object that is not a CoguiEdge, so a relayout and wake-up happen only
        // for edges.
        boolean vertex_insertion = false;
        if(addedObject != null) 
        {
            synchronized( graph )
            {
                if( !(addedObject instanceof CoguiEdge) )
                	vertex_insertion = true;
            }
        }
        synchronized( graph )
        {
        	// no relayout for vertex insertions or when called from the layouter thread
            synchronized( this )
            {
                // Events raised on the layouter thread itself do not restart the layout;
                // m_layouterThread is read under the same lock that start and stop use.
                if( m_layouterThread != Thread.currentThread() && !vertex_insertion) 
                {
                    dynSpringLayout.notifyGraphLayoutUpdated();
                    notifyAll();
                }
            }
        }
    }

    public void objectRemoved(ObjectSceneEvent event, Object removedObject) 
    {
        if(removedObject != null)  {
            synchronized( graph )
            {
                // Updates the layout under the graph lock but does not call notifyAll, so a
                // waiting thread is not woken here.
                dynSpringLayout.notifyGraphLayoutUpdated();
            }
        }
    }

    public void objectStateChanged(ObjectSceneEvent event, Object changedObject, ObjectState previousState, ObjectState newState)  {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void selectionChanged(ObjectSceneEvent event, Set<Object> previousSelection, Set<Object> newSelection)  {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void highlightingChanged(ObjectSceneEvent event, Set<Object> previousHighlighting, Set<Object> newHighlighting)  {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void hoverChanged(ObjectSceneEvent event, Object previousHoveredObject, Object newHoveredObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void focusChanged(ObjectSceneEvent event, Object previousFocusedObject, Object newFocusedObject){
        throw new UnsupportedOperationException("Not supported yet.");
    }



    /** To be implemented by a concrete layouter/animator for custom update on graph
     * change.
     */    
    protected void updateGraph()
    {
    }

	
}
