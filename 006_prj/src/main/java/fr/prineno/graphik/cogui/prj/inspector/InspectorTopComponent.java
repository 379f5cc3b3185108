/*
 * Hosts the inspector panel in a scrolling window and keeps it in step with the MultiDataObject
 * selected in the IDE. componentOpened subscribes to the global action context and calls
 * resultChanged once, so the current selection shows at once. Each change rebuilds the panel
 * without statistics unless it is the same graph object already shown. InspectAction calls
 * updatePanel directly to show full statistics. componentClosed removes the listener added in
 * componentOpened, so it must come after it.
 */
package fr.prineno.graphik.cogui.prj.inspector;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JScrollPane;

import org.openide.loaders.MultiDataObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Top component which displays the properties of the selected graph.
 */
@TopComponent.Description(preferredID = "InspectorTopComponent",
iconBase = "fr/prineno/graphik/cogui/prj/icons/inspector.png",
persistenceType = TopComponent.PERSISTENCE_ONLY_OPENED)
public final class InspectorTopComponent extends TopComponent
implements LookupListener {
  
   /**
    * Created in componentOpened; null until then.
    */
   protected Lookup.Result<MultiDataObject> mdoInLookup;

    public InspectorTopComponent() {
        initComponents();
        setName(Bundle.CTL_InspectorTopComponent());
        setToolTipText(Bundle.HINT_InspectorTopComponent());
        setLayout(new BorderLayout());
        // pane's field initializer runs before this body, so it exists here; the layout set by
        // initComponents was just replaced by BorderLayout.
        add(pane);
        pane.setViewportView(new InspectorPanel(null, null,null, false));

    }
    
    
    /**
     * Compared by reference in resultChanged to skip rebuilding for the graph already shown.
     */
    protected CGraph currentGraph=null;
    
    private JScrollPane pane= new JScrollPane();


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
                );
    }

    @Override
    public void componentOpened() {
      mdoInLookup = Utilities.actionsGlobalContext().lookupResult(
		    MultiDataObject.class
       );
		mdoInLookup.addLookupListener(this);
		resultChanged(new LookupEvent(mdoInLookup));
    }

    @Override
    public void componentClosed() {
        mdoInLookup.removeLookupListener(this);
    }
    
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }
    
    void readProperties(java.util.Properties p) {
        String version = p.getProperty("version");
    }
    
    /**
     * Replaces the whole viewport content with a new panel rather than updating the old one, and
     * records the graph.
     */
    public void updatePanel(CGraph graph, ICoguiProject project,Icon icon, boolean force){
        pane.setViewportView(new InspectorPanel(graph, project,icon,force));
        this.currentGraph=graph;
    }

    /**
     * Just update the panel (title, icon, etc) with new tab content
     */
    @Override
    public void resultChanged (LookupEvent ev) {
		// Only the first selected data object is inspected; an empty selection keeps the current
		// panel.
		if (!this.mdoInLookup.allInstances().isEmpty()) {
                    MultiDataObject mdo =
			    mdoInLookup.allInstances().iterator().next();
                    CGraph graph =  mdo.getLookup().lookup(CGraph.class);

        // Icon failures are ignored and leave the icon null.
        Icon icon=null;
        try{
        Image image =mdo.getNodeDelegate().getIcon(0);
        if (image!=null)
       icon=ImageUtilities.image2Icon(image);
           } catch(Exception ee){}
        
                    ICoguiProject project =  mdo.getLookup().lookup(ICoguiProject.class);
			
                    // Objects without a CGraph are ignored; force false leaves the statistics
                    // behind the Inspect button.
                    if (graph != null && graph != this.currentGraph) {
				updatePanel(graph,project,icon,false);
			}
			
		}
    }
}
