/*
 * Creates and edits nested-graph vertices in the graph editor. Each new vertex wraps a fresh
 * CGraph that gets a generated "g" id and is typed with the root of the nesting-type hierarchy;
 * grouping a selection produces such a vertex too. Dropped nested graphs are cloned under a new
 * graph id. In-place edits resolve the typed text to a nesting type. Containment rules stop a
 * nested-graph vertex from holding another one. The project environment supplies the vocabulary,
 * language and display text used throughout.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.LabelUtils;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class NestedGraphFactory extends DefaultGObjectFactory {

	private static final ImageIcon insertNestingIcon = IconFactory
			.getImageIcon("nesting.png");

	private ICoguiProject projectEnv;

	public NestedGraphFactory(ICoguiProject pm) {
		this.projectEnv = pm;
	}

	@Override
	public boolean canDrop(DisplayedVertex cog) {
		return cog instanceof NestedGraphVertex;
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	@Override
	public boolean acceptGroupingAction() {
		return true;
	}

	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		if (cog instanceof NestedGraphVertex) {
			// The clone's graph gets a freshly generated id so it does not keep the source's id;
			// any other vertex type yields null.
			NestedGraphVertex new_ng = (NestedGraphVertex) cog.clone();
			// Change the graph id
			new_ng.getGraph().setId(IDBuilder.generate("g", false));
			return new_ng;
		}
		return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if (cog instanceof NestedGraphVertex && newValue instanceof String
				&& ((String) newValue).trim().length() > 0)
			return true;
		return false;
	}

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		// Text equal to the current display text is returned at once, so no type lookup happens.
		if (newValue.equals(cog.displayText(projectEnv)))
			return newValue;

		if (cog instanceof NestedGraphVertex)
			if (((String) newValue).trim().length() > 0) {
				String label = ((String) newValue).trim();
				// Only the first resolved nesting type is applied. When parsing yields null or an
				// empty array, the graph keeps its type, and the returned display text shows the
				// current one.
				String[] types = LabelUtils.parseType(projectEnv,
						Vocabulary.NESTING_TYPE, new String[] { label },
						projectEnv.getLanguage(), false);
				if (types != null && types.length > 0) {
					((NestedGraphVertex) cog).getGraph().setType(types[0]);
				}
			}

		return cog.displayText(projectEnv);
	}

	@Override
	public DisplayedVertex createGObject() {
		String nested_id = IDBuilder.generate("g", false);
		CGraph ngraph = new CGraph(nested_id, nested_id, null);

		// Assign the root type of the nesting hierarchy
		String type = projectEnv.getVocabulary().getNestingTypeHierarchy()
				.getRoot(false);
		if (type != null) {
			ngraph.setType(type);
		}

		return new NestedGraphVertex(ngraph);
	}

	@Override
	public DisplayedVertex updated(DisplayedVertex cog) {
		// Every updated nested graph is flagged as a container.
		cog.setContainer(true);
		return cog;
	}

	@Override
	public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) {
		// Counts nested-graph and other objects in the selection. Two plain objects give nb_other
		// 2 and nb_nested_graph 0, so the result is true; adding one nested graph makes it false;
		// an empty list also gives false.
		int nb_nested_graph = 0;
		int nb_other = 0;
		for (DisplayedObject dv : grouped_objects) {
			if (dv instanceof NestedGraphVertex)
				nb_nested_graph++;
			else
				nb_other++;
		}
		if (nb_other > 0 && nb_nested_graph == 0)
			return true;
		return false;
	}

	@Override
	public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects) {
		// The grouped objects are not used here; the result is the same vertex that createGObject
		// builds.
		return createGObject();
	}

	@Override
	public boolean canUpdate(DisplayedVertex cgo) {
		return cgo instanceof NestedGraphVertex;
	}

	@Override
	public String getInsertString() {
		return "Insert nested graph";
	}

	@Override
	public Image getInsertIcon() {
		return insertNestingIcon.getImage();
	}

	@Override
	public boolean acceptInsertAction() {
		// Returning false keeps nested graphs out of the insert action, even though a label and an
		// icon are defined.
		return false;
	}

	@Override
	public boolean canContain(DisplayedVertex parent, DisplayedObject child) {
		// A nested graph may hold any object except another nested-graph vertex; a parent that is
		// not a nested graph holds nothing.
		if (parent instanceof NestedGraphVertex)
			if (!(child instanceof NestedGraphVertex))
				return true;
			else
				return false;

		return false;
	}
}
