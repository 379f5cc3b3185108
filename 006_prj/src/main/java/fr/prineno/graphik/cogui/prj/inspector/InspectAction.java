/*
 * Opens the inspector window and fills it with a graph read from the data object's primary file,
 * the project owning that file and the node's icon. It asks for the full statistics at once.
 */
package fr.prineno.graphik.cogui.prj.inspector;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.netbeans.api.project.FileOwnerQuery;
import org.openide.loaders.MultiDataObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

/**
 * Action which opens the inspector and shows the properties of a graph.
 */
public final class InspectAction extends AbstractAction {

  protected final static ImageIcon inspectIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/inspector.png", false);
    private final  MultiDataObject context;

    public InspectAction(MultiDataObject context) {
       this.context=  context;
       putValue(Action.NAME, "Inspect");
        putValue(Action.SMALL_ICON,inspectIcon);
        putValue(Action.SHORT_DESCRIPTION, "Inspect this graph");
        putValue(Action.LONG_DESCRIPTION, "Activate inspector graph panel and populate it with current graph properties");
       
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
       // The inspector is obtained before anything is read, and saveEditions runs before
       // readGraph, so the graph comes from the file only after that step.
       InspectorTopComponent tc = CoguiUtilities.openTC(InspectorTopComponent.class,"commonpalette");
       CoguiUtilities.saveEditions();
       
       // Any failure while reading the graph, finding the owning project or taking the icon is
       // printed, and the panel is left as it was.
       try{
           CGraph graph = CoguiUtilities.readGraph(context.getPrimaryFile());
       ICoguiProject project = FileOwnerQuery.getOwner(context.getPrimaryFile()).getLookup().lookup(ICoguiProject.class);

// A null image leaves the icon null, and the Nature line then shows text only.
Image image =context.getNodeDelegate().getIcon(0);

       Icon icon =null;
       
        if (image!=null)
       icon=ImageUtilities.image2Icon(image);
        
       // force is true, so the statistics and redundancy lines are built immediately rather than
       // behind the panel's Inspect button.
       tc.updatePanel(graph,project,icon,true);
        }
        catch(Exception ex){
            Exceptions.printStackTrace(ex);
        }
    }
}
