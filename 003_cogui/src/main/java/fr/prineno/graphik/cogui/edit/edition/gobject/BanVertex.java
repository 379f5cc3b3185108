package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Vertex of a concept type hierarchy standing for a banned type: the conjunction of the concept
 * types it is linked to by ban edges. Its id is made by the ban factory ("_ban1", "_ban2", ...).
 */
public class BanVertex extends DisplayedVertex {

	protected String id;

	public BanVertex(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public VertexView createVertexView(CoguiGraphCell cell) {
		return new OvalView(cell) {
			@Override
			public GraphCellEditor getEditor() {
				return new DefaultGraphCellEditor();
			}
		};
	}

	public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {
		Map map = new Hashtable();
		GraphConstants.setBackground(map, Preferences.backgroundColorBan());
		GraphConstants.setBorderColor(map, Preferences.borderColorBan());
		GraphConstants.setForeground(map, Preferences.foregroundColorBan());
		GraphConstants.setOpaque(map, true);
		GraphConstants.setInset(map, 0);
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(Preferences.borderColorBan(), 1));
		GraphConstants.setResize(map, true);
		GraphConstants.setAutoSize(map, true);
		cell.setUserObject(displayText(prj));
		return map;
	}

	public String displayText(ICoguiProject prj) {
		return "ban";
	}
}
