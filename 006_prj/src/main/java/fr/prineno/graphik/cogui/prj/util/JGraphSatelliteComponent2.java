package fr.prineno.graphik.cogui.prj.util;

import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphModel;

import com.jgraph.navigation.GraphNavigator;

/**
 * Overview of a graph edition for the navigator: the whole graph scaled down, with the part the
 * editor shows outlined; dragging the outline scrolls the editor.
 */
public class JGraphSatelliteComponent2 extends JPanel {

	public JGraphSatelliteComponent2(JGraphEdition edition) {
		super(new BorderLayout());
		GraphNavigator navigator = GraphNavigator.createInstance(new JGraph(new DefaultGraphModel()));
		navigator.setCurrentGraph((JGraph) edition.getComponent());
		add(navigator, BorderLayout.CENTER);
	}
}
