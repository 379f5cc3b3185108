/*
 * Lays out a graph component with a spring layout in one blocking call and applies the resulting
 * attribute changes through the graph's layout cache; components that are not a JGraph are left
 * unchanged.
 */
package fr.prineno.graphik.cogui.edit.arrangement;

import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;

import java.awt.Component;
import java.util.Hashtable;

import org.jgraph.JGraph;

@SuppressWarnings({ "serial", "unchecked" })
public class SpringLayoutArrangement extends GraphArrangement {

	/**
	 * Constructor
	 */
	public SpringLayoutArrangement() {
		super("spring_layout");
	}

	@Override
	public void arrange(Component c) {
		if (!(c instanceof JGraph))
			return;
		CoguiJGraph graph = (CoguiJGraph) c;
		SpringLayout springLayout = new SpringLayout(graph);
		// The layout is told the graph contents changed and the layout updated before it is
		// executed.
		springLayout.graphContentsChanged();
		springLayout.notifyGraphLayoutUpdated();
		Hashtable updates = null;
		updates = springLayout.executeGraphLayout(500);
		graph.getGraphLayoutCache().edit(updates, null, null, null);
	}

}
