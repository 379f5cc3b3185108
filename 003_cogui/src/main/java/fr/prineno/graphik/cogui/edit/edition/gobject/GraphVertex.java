/*
 * Shows a whole conceptual graph as a single vertex labelled with its name and set. Unlike concept
 * vertices, its style is fixed rather than read from preferences. Its popup menu opens the graph
 * in an editor or shows its parents and children, before the inherited pin, hide and show actions.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.action.edit.OpenEditorAction;
import fr.prineno.graphik.cogui.edit.action.edit.OpenEditorWholeGraphAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowChildrenAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowParentsAction;

import java.awt.Color;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

public class GraphVertex extends DisplayedVertex {

    protected CGraph graph;

    public GraphVertex(CGraph graph) {
	this.graph = graph;
    }

    /**
     * Light grey with black text and a 1-pixel black border; resizable, but autosize is not set
     * here.
     */
    public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {
        Map map = new Hashtable();

        Color backgroundColor = Color.lightGray;

        GraphConstants.setBackground(map, backgroundColor);

        GraphConstants.setBorderColor(map, Color.black);
        GraphConstants.setForeground(map, Color.black); 

        GraphConstants.setOpaque(map, true);

        GraphConstants.setInset(map, 0);
        GraphConstants.setBorder(map, BorderFactory.createLineBorder(Color.black, 1));

        GraphConstants.setResize(map, true);

        cell.setUserObject(displayText(prj));

        // Return the map
        return map;
    }   
    public VertexView createVertexView(CoguiGraphCell cell) {        
        // A plain rectangle edited with JGraph's default cell editor.
        return new RectangleView(cell) {
            public GraphCellEditor getEditor() {
		return new DefaultGraphCellEditor();
	    }
	};
    }

    public String getId() {
	return graph.getId();
    }

    public void createActions(ICoguiProject prj, JGraphEdition edition, JPopupMenu menu, Point where) {
	AbstractAction editGraphAction = 
	    new OpenEditorAction(
	        prj,
		graph
	    );
	AbstractAction editWholeGraphAction = 
	    new OpenEditorWholeGraphAction(
		prj,
		graph
	    );
	// The editor actions go in as plain menu items, without the state update that add gives the
	// parent and child actions.
	menu.add(new JMenuItem(editGraphAction));
	menu.add(new JMenuItem(editWholeGraphAction));
	add(menu, new ShowParentsAction(prj, edition, this));
	add(menu, new ShowChildrenAction(prj, edition, this));
	super.createActions(prj, edition, menu, where);
    }
 
    
    public String displayText(ICoguiProject prj) {
	// HTML label: the name in bold, then the set in parentheses on a second line.
	return "<html><b>" + graph.getName() + "</b><br>" + "(" + graph.getSet() + ")</html>";
    }
}
