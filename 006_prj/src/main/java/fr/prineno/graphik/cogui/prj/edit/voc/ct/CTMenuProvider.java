/*
 * Builds the right-click menu for a concept-type widget in the hierarchy scene. getPopupMenu first
 * makes the clicked type the only selected object, then buildMenu assembles a new menu on every
 * call. The menu offers the rename and namespace dialogs, copy, delete, navigation to the tree,
 * supertypes or subtypes, and a Coloring submenu. The coloring items read and write per-type
 * colors through VocModel, then clear the selection and revalidate so that widgets repaint. The
 * widget and model are fixed at construction, and the concept type is looked up from the scene's
 * widget-to-object mapping.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTWidget;
import fr.prineno.graphik.cogui.prj.util.EditUtils;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.VisualUtils;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.options.OptionsDisplayer;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;
import org.openide.actions.CopyAction;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;

/**
 * Menu provider for CT widget
 * 
 */
public class CTMenuProvider implements PopupMenuProvider {

	/**
	 * Reassigned on every buildMenu call, so it only refers to the item in the most recently built
	 * menu.
	 */
	private JMenuItem deleteCT;
	private CTWidget widget;
	private VocModel vmodel;

	/**
	 * Constructor
	 * 
	 * @param widget
	 *            Widget associated with this menu provider
	 */
	public CTMenuProvider(CTWidget widget, VocModel vmodel) {
		this.widget = widget;
		this.vmodel = vmodel;
	}

	/**
	 * Build the popup menu of the widget
	 * @return the built menu
	 */
	private JPopupMenu buildMenu() {
		JPopupMenu menu = new JPopupMenu("Concept type menu");
		CTHierarchyScene scene = (CTHierarchyScene) this.widget.getScene();

		// The type is resolved once here and captured by several listeners below; the tree and
		// subtype items instead resolve it again when clicked.
		ConceptType ct = (ConceptType) scene.findObject(widget);
		menu.add(new CTRenameDialogAction(ct, vmodel));
		Action editNamespaceAction = new CTNameSpaceDialogAction(ct, vmodel);
		menu.add(editNamespaceAction);
		menu.addSeparator();
		menu.add(SystemAction.get(CopyAction.class).getPopupPresenter());
		menu.addSeparator();
		deleteCT = new JMenuItem("Delete");
		deleteCT.addActionListener(removeWidgetListener);
		menu.add(deleteCT);

		menu.addSeparator();

		JMenu navigateMenu = new JMenu("Navigate");
		JMenuItem nav2Tree = new JMenuItem("Show type in tree");
		nav2Tree.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CTHierarchyScene scene = (CTHierarchyScene) widget.getScene();
				ConceptType ct = (ConceptType) scene.findObject(widget);
				EditUtils.selectCTTreeNodes(scene.getModel(), new String[] { ct.getId() });
			}
		});
		navigateMenu.add(nav2Tree);
		JMenuItem nav2Sup = new JMenuItem("Show supertypes");
		nav2Sup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// In the type hierarchy an edge runs from a subtype to its supertype, so the
				// targets of outgoing edges are the direct supertypes; the set removes duplicate
				// ids before they are selected in the graph.
				Set<IEdge> edges = vmodel.getVoc().getConceptTypeHierarchy().outgoingEdgeSet(ct.getId());
				HashSet<String> superCTs = new HashSet<String>();
				for (IEdge edge : edges) {
					superCTs.add(edge.getTarget());
				}
				VisualUtils.selectCTGraphNodes(scene, superCTs.toArray(new String[superCTs.size()]));
			}
		});
		navigateMenu.add(nav2Sup);
		JMenuItem nav2Sub = new JMenuItem("Show subtypes");
		nav2Sub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CTHierarchyScene scene = (CTHierarchyScene) widget.getScene();
				ConceptType ct = (ConceptType) scene.findObject(widget);
				// Incoming edges come from subtypes, so their sources are collected here despite
				// the variable name.
				Set<IEdge> edges = vmodel.getVoc().getConceptTypeHierarchy().incomingEdgeSet(ct.getId());
				HashSet<String> superCTs = new HashSet<String>();
				for (IEdge edge : edges) {
					superCTs.add(edge.getSource());
				}
				VisualUtils.selectCTGraphNodes(scene, superCTs.toArray(new String[superCTs.size()]));
			}
		});
		navigateMenu.add(nav2Sub);
		menu.add(navigateMenu);

		JMenu colorMenu = new JMenu("Coloring");
		JMenuItem changeItem = new ChangeCTColorAction(colorMenu, this.widget, ct, vmodel).getPopupPresenter();
		// The effective color falls back to the theme default when no custom color is set; it is
		// used for the propagate icons and for the comparison with the last used color.
		Color currentColor = vmodel.getCTColor(ct);
		if (currentColor == null) {
			currentColor = widget.getTheme().getDefaultColor();
		}
		changeItem.setIcon(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/change.png", true));
		colorMenu.add(changeItem);
		// "Apply default" is only offered when the type has a custom color to remove.
		if (vmodel.getCTColor(ct) != null) {
			JMenuItem defaultColorItem = new JMenuItem("Apply default");
			defaultColorItem.setIcon(CoguiUtilities.createIcon(widget.getTheme().getDefaultColor(), false, false));
			defaultColorItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The color is checked again at click time because it may have changed after
					// the menu was built.
					if (vmodel.getCTColor(ct) != null) {
						vmodel.setCTColor(ct.getId(), null);
						// Clears the selection made in getPopupMenu before the widget is
						// revalidated.
						scene.setSelectedObjects(new HashSet<>());
					}
					widget.revalidate();
					scene.validate();
				}
			});
			colorMenu.add(defaultColorItem);
		}
		// Offered only when a color was picked before and it differs from the effective one; for
		// example, if the last color and the current color are both red, the item is hidden.
		if (ChangeCTColorAction.getLastColor() != null
				&& !ChangeCTColorAction.getLastColor().equals(currentColor)) {
			JMenuItem lastColorItem = new JMenuItem("Apply");
			lastColorItem.setIcon(CoguiUtilities.createIcon(ChangeCTColorAction.getLastColor(), false, false));
			lastColorItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					vmodel.setCTColor(ct.getId(), ChangeCTColorAction.getLastColor());
					scene.setSelectedObjects(new HashSet<>());
					widget.revalidate();
					scene.validate();
				}
			});
			colorMenu.add(lastColorItem);
		}
		// Shown only when the type has at least one subtype, that is, at least one incoming edge.
		if (!vmodel.getVoc().getConceptTypeHierarchy().incomingEdgeSet(ct.getId()).isEmpty()) {
			JMenuItem colorChildrenItem = new JMenuItem("Propagate to children");
			colorChildrenItem.setIcon(CoguiUtilities.createIcon(currentColor, false, false));
			colorChildrenItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Every vertex is visited, but only types for which isKindOf holds get this
					// type's stored color; if that color is null, they are reset to the default.
					Iterator<String> it = vmodel.getVoc().getConceptTypeHierarchy().iteratorVertex();
					while (it.hasNext()) {
						String id = it.next();
						if (vmodel.getVoc().getConceptTypeHierarchy().isKindOf(id, ct.getId())) {
							vmodel.setCTColor(id, vmodel.getCTColor(ct));
						}

						ConceptType ct2 = vmodel.getCT(id);
						CTWidget w = (CTWidget) scene.findWidget(ct2);
						if (w != null) {
							// Notifying with identical old and new states is how each visible
							// widget is made to refresh; this happens for every type, including
							// ones that were not recolored.
							w.notifyStateChanged(w.getState(), w.getState());
						}
					}
					scene.setSelectedObjects(new HashSet<>());
					scene.validate();
				}
			});
			colorMenu.add(colorChildrenItem);
		}
		JMenuItem colorAllItem = new JMenuItem("Propagate everywhere");
		colorAllItem.setIcon(CoguiUtilities.createIcon(currentColor, false,false));
		colorAllItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies this type's stored color, possibly null, to every type in the hierarchy.
				Iterator<String> it = vmodel.getVoc().getConceptTypeHierarchy().iteratorVertex();
				while (it.hasNext()) {
					String id = it.next();
					vmodel.setCTColor(id, vmodel.getCTColor(ct));

					ConceptType ct2 = vmodel.getCT(id);
					CTWidget w = (CTWidget) scene.findWidget(ct2);
					if (w != null) {
						w.notifyStateChanged(w.getState(), w.getState());
					}
				}
				scene.setSelectedObjects(new HashSet<>());
				scene.revalidate();
			}
		});
		colorMenu.add(colorAllItem);
		JMenuItem optionsItem = new JMenuItem("Settings...");
		optionsItem.setIcon(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/pref.png", true));
		optionsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptionsDisplayer.getDefault().open("CoguiOptions/Appearance");
			}
		});
		colorMenu.add(optionsItem);
		menu.add(colorMenu);
		return menu;

	}

	/**
	 * Return the menu popup when you click on it
	 */
	public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
		// This parameter shadows the field; the clicked widget sets the selection, while buildMenu
		// works from the widget given at construction.
		CTHierarchyScene scene = (CTHierarchyScene) widget.getScene();
		ConceptType ct = (ConceptType) scene.findObject(widget);
		HashSet<ConceptType> set = new HashSet<>();
		set.add(ct);
		scene.setSelectedObjects(set);
		return this.buildMenu();
	}

	/**
	 * Remove the concept type of the widget from the model
	 */
	ActionListener removeWidgetListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The type is resolved when the item is clicked and is removed through the scene's
			// model, not through the VocModel field.
			CTHierarchyScene scene = (CTHierarchyScene) widget.getScene();
			ConceptType lit = (ConceptType) scene.findObject(widget);
			scene.getModel().removeCT(lit);
		}
	};
}
