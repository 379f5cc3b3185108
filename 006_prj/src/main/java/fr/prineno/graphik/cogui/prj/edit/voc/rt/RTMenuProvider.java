/*
 * Builds the popup menu for a single relation type widget in the hierarchy scene. getPopupMenu
 * first selects that type in the scene, then builds a new menu each time. This lets the coloring
 * entries reflect the type's current color, the last color used, and whether the type has incoming
 * hierarchy edges. The widget and model are fixed at construction, while the relation type is
 * looked up from the scene on each build. The menu offers editing actions, copy, delete,
 * navigation to the tree and to related types, and coloring.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTWidget;
import fr.prineno.graphik.cogui.prj.util.EditUtils;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.VisualUtils;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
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

public class RTMenuProvider implements PopupMenuProvider {

	/**
	 * Replaced on every buildMenu call, so it always refers to the item of the latest menu.
	 */
	private JMenuItem deleteRT;
	private RTWidget widget;
	private VocModel vmodel;

	public RTMenuProvider(RTWidget widget, VocModel vmodel) {
		this.widget = widget;
		this.vmodel = vmodel;
	}

	private JPopupMenu buildMenu() {

		JPopupMenu menu = new JPopupMenu("Relation type menu");
		final RTHierarchyScene scene = (RTHierarchyScene) widget.getScene();
		// Resolved through the scene's object mapping and made final so the anonymous listeners
		// below capture it.
		final RelationType rt = (RelationType) scene.findObject(widget);

		menu.add(new RTRenameDialogAction(rt, vmodel));
		menu.add(new RTEditDialogAction(rt, vmodel));
		menu.add(new SuggestSignatureAction(rt, vmodel));
		Action editIdAction = new RTNameSpaceDialogAction(rt, vmodel);
		menu.add(editIdAction);
		menu.addSeparator();
		menu.add(SystemAction.get(CopyAction.class).getPopupPresenter());
		menu.addSeparator();
		deleteRT = new JMenuItem("Delete");
		deleteRT.addActionListener(removeWidgetListener);
		menu.add(deleteRT);

		menu.addSeparator();

		JMenu navigateMenu = new JMenu("Navigate");

		JMenuItem nav2Tree = new JMenuItem("Show type in tree");
		nav2Tree.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				EditUtils.selectRTTreeNodes(scene.getModel(), new String[] { rt.getId() });
			}
		});
		navigateMenu.add(nav2Tree);

		JMenuItem nav2Sup = new JMenuItem("Show supertypes");
		nav2Sup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Collects the targets of the type's outgoing hierarchy edges and selects their
				// nodes in the scene. The set removes duplicate targets.
				Set<IEdge> edges = scene.getModel().getVoc().getRelationTypeHierarchy().outgoingEdgeSet(rt.getId());
				HashSet<String> superRTs = new HashSet<String>();
				for (IEdge edge : edges) {
					superRTs.add(edge.getTarget());
				}

				VisualUtils.selectRTGraphNodes(scene, superRTs.toArray(new String[superRTs.size()]));

			}
		});
		navigateMenu.add(nav2Sup);

		JMenuItem nav2Sub = new JMenuItem("Show subtypes");
		nav2Sub.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Collects the sources of the type's incoming hierarchy edges. The same edge set
				// decides below whether "Propagate to children" is offered.
				Set<IEdge> edges = scene.getModel().getVoc().getRelationTypeHierarchy().incomingEdgeSet(rt.getId());
				HashSet<String> superRTs = new HashSet<String>();
				for (IEdge edge : edges) {
					superRTs.add(edge.getSource());
				}

				VisualUtils.selectRTGraphNodes(scene, superRTs.toArray(new String[superRTs.size()]));

			}
		});
		navigateMenu.add(nav2Sub);
		menu.add(navigateMenu);

		JMenu colorMenu = new JMenu("Coloring");
		JMenuItem changeItem = new ChangeRTColorAction(colorMenu, widget, rt, vmodel).getPopupPresenter();
		// Effective color of the type: its own color, or the theme default when it has none. It is
		// used for the item icons and for the comparison with the last color.
		Color currentColor = vmodel.getRTColor(rt);
		if (currentColor == null) {
			currentColor = widget.getTheme().getDefaultColor();
		}
		changeItem.setIcon(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/change.png", true));
		colorMenu.add(changeItem);

		// "Apply default" is offered only when the type has its own color. It clears that color
		// back to null.
		if (vmodel.getRTColor(rt) != null) {
			JMenuItem defaultColorItem = new JMenuItem("Apply default");
			defaultColorItem.setIcon(CoguiUtilities.createIcon(widget.getTheme().getDefaultColor(), false, false));
			defaultColorItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (vmodel.getRTColor(rt) != null) {
						vmodel.setRTColor(rt.getId(), null);
						scene.setSelectedObjects(new HashSet<Object>());
					}
					widget.revalidate();
					scene.validate();
				}
			});
			colorMenu.add(defaultColorItem);
		}

		// Offered only when a last color exists and differs from the current one. For example, a
		// last color of red on a type already shown in red hides this item.
		if ((ChangeRTColorAction.getLastColor() != null) && (!ChangeRTColorAction.getLastColor().equals(currentColor))) {
			JMenuItem lastColorItem = new JMenuItem("Apply");
			lastColorItem.setIcon(CoguiUtilities.createIcon(ChangeRTColorAction.getLastColor(), false, false));
			lastColorItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					vmodel.setRTColor(rt.getId(), ChangeRTColorAction.getLastColor());
					scene.setSelectedObjects(new HashSet<Object>());
					widget.revalidate();
					scene.validate();
				}
			});
			colorMenu.add(lastColorItem);
		}

		// Shown only when some hierarchy edge points into this type.
		if (!vmodel.getVoc().getRelationTypeHierarchy().incomingEdgeSet(rt.getId()).isEmpty()) {
			JMenuItem colorChildrenItem = new JMenuItem("Propagate to children");
			colorChildrenItem.setIcon(CoguiUtilities.createIcon(currentColor, false, false));
			colorChildrenItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The listener copies the type's own color, which may be null, to every vertex
					// for which isKindOf(id, type) holds. It then calls notifyStateChanged with an
					// unchanged state on every widget found, so that each one updates.
					RelationType rt = (RelationType) scene.findObject(widget);
					Iterator<String> it = vmodel.getVoc().getRelationTypeHierarchy().iteratorVertex();
					while (it.hasNext()) {
						String id = it.next();
						if (vmodel.getVoc().getRelationTypeHierarchy().isKindOf(id, rt.getId())) {
							vmodel.setRTColor(id, vmodel.getRTColor(rt));
						}
						RelationType rt2 = vmodel.getRT(id);
						RTWidget w = (RTWidget) scene.findWidget(rt2);
						if (w != null) {
							w.notifyStateChanged(w.getState(), w.getState());
						}
					}
					scene.setSelectedObjects(new HashSet<Object>());
					scene.validate();
				}
			});
			colorMenu.add(colorChildrenItem);
		}

		JMenuItem colorAllItem = new JMenuItem("Propagate everywhere");
		colorAllItem.setIcon(CoguiUtilities.createIcon(currentColor, false, false));
		// Gives every vertex of the hierarchy the type's own color, including null when the type
		// has none, and refreshes each widget found.
		colorAllItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Iterator<String> it = vmodel.getVoc().getRelationTypeHierarchy().iteratorVertex();
				while (it.hasNext()) {
					String id = it.next();
					vmodel.setRTColor(id, vmodel.getRTColor(rt));
					RelationType rt2 = vmodel.getRT(id);
					RTWidget w = (RTWidget) scene.findWidget(rt2);
					if (w != null) {
						w.notifyStateChanged(w.getState(), w.getState());
					}
				}
				// Clearing the selection before revalidating lets the recolored widgets be seen
				// without the selection state.
				scene.setSelectedObjects(new HashSet<Object>());
				scene.revalidate();
			}
		});
		colorMenu.add(colorAllItem);

		JMenuItem optionsItem = new JMenuItem("Settings...");
		optionsItem.setIcon(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/pref.png", true));
		optionsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the platform options dialog at the category "CoguiOptions/Appearance".
				OptionsDisplayer.getDefault().open("CoguiOptions/Appearance");
			}
		});
		colorMenu.add(optionsItem);

		menu.add(colorMenu);

		return menu;
	}

	@Override
	public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {

		RTHierarchyScene scene = (RTHierarchyScene) widget.getScene();
		RelationType rt = (RelationType) scene.findObject(widget);
		HashSet<RelationType> set = new HashSet<RelationType>();
		set.add(rt);

		// The clicked type becomes the only selected object before the menu is built, so
		// selection-based actions such as copy act on it.
		scene.setSelectedObjects(set);

		return buildMenu();
	}

	/**
	 * Created with the provider and shared by each menu's Delete item. It looks up the type from
	 * the scene when clicked and asks the model to remove it.
	 */
	ActionListener removeWidgetListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			RTHierarchyScene scene = (RTHierarchyScene) widget.getScene();
			final RelationType lit = (RelationType) scene.findObject(widget);

			scene.getModel().removeRT(lit);
		}
	};

}
