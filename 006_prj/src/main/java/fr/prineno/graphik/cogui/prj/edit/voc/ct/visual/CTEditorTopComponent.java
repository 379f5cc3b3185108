/*
 * Shows one vocabulary's concept types as an editable graph scene inside a NetBeans window, with a
 * toolbar of insert, layout and zoom actions and a status bar. Model property-change events keep
 * the scene in step with the vocabulary, adding or removing nodes and kind-of edges and refreshing
 * labels. Scene selection is mirrored into the explorer manager's nodes and into the window
 * lookup, so copy, delete and other context actions act on what is selected in the graph. The last
 * scaled mouse position, stored in x and y, is shared by the status bar, the drag readout and the
 * paste action. The constructor builds everything, componentOpened loads the hierarchy and
 * attaches listeners, and componentClosed saves widget positions back into the model before
 * detaching them.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct.visual;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.CTTreeLayoutAction;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.ConceptTypeNode;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.InsertCTAction;
import fr.prineno.graphik.cogui.prj.navigator.GraphSceneNavigatorLookupHint;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.VisualUtils;
import fr.prineno.graphik.cogui.prj.util.ZoomSlider;
import fr.prineno.graphik.cogui.prj.visual.BirdViewAction;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.CoguiKindOfEdge;
import fr.prineno.graphik.cogui.prj.visual.ForceDirectedLayoutAction;
import fr.prineno.graphik.cogui.prj.visual.RefreshWidgetsAction;
import fr.prineno.graphik.cogui.prj.visual.ScrollToVisibleAction;
import fr.prineno.graphik.cogui.prj.visual.ZoomResetAction;
import fr.prineno.graphik.cogui.prj.visual.layout.IMoveValidator;
import fr.prineno.graphik.cogui.prj.visual.layout.SpringLayout;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.Edge;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.EventProcessingType;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.spi.navigator.NavigatorHandler;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

/**
 * Concept Types editor
 */
@TopComponent.Description(
	preferredID = "CTEditorTopComponent",
	iconBase = "fr/prineno/graphik/cogui/prj/icons/concept_type.png",
	persistenceType = TopComponent.PERSISTENCE_NEVER
)
public final class CTEditorTopComponent
	extends TopComponent
	implements
		ExplorerManager.Provider,
		PropertyChangeListener,
		MouseMotionListener
{
	/**
	 * Its root holds one leaf node per concept type, built by CTBackgroundChildFactory.
	 * SelectionAdapter sets its selected nodes from the scene selection, and the copy and delete
	 * actions work on that selection.
	 */
	private final ExplorerManager explorerManager = new ExplorerManager();
	/**
	 * Holds the objects currently selected in the scene, edges included. SelectionAdapter swaps
	 * them on each selection change, and they are published through the window lookup.
	 */
	private final InstanceContent content = new InstanceContent();
	protected CTHierarchyScene editor;
	private JScrollPane viewPane;
	private VocModel vmodel;
	private final JToolBar toolbar = new JToolBar();
	protected JLabel label_selected = new JLabel("selected:  "); //text updated by 'selectionChanged'
	protected JLabel label_total = new JLabel(); //text updated by 'selectionChanged'
	protected JLabel label_coordinates = new JLabel(); //text updated by 'mouseMoved' and 'mouseDragged'
	protected JLabel label_mode = new JLabel();
	/**
	 * Divided by the zoom factor, so at zoom 2.0 a mouse at view pixel 200 gives 100. Only
	 * mouseMoved writes them, so during a drag they keep the drag origin.
	 */
	private double x,y; //scaled mouse position, drag origin and paste location


	public CTEditorTopComponent()
	{
		this(null);
	}

	public GraphScene<ConceptType, CoguiEdge> getScene() {
		return this.editor;
	}
	/**
	 * The model must be non-null because its project is read right away. The GroupLayout set by
	 * initComponents is replaced below by a BorderLayout holding the scroll pane, toolbar and
	 * status bar.
	 */
	public CTEditorTopComponent(VocModel model) {
		this.vmodel = model;
		initComponents();

		// The display name is set only when the project supplies ProjectInformation; otherwise the
		// default name stays.
		ProjectInformation info;
		info = vmodel.getProject().getLookup().lookup(ProjectInformation.class);
		if( info != null) {
			setName("Concept types: "+info.getDisplayName());
		}
		setToolTipText("<html>Concept types editor <br>"+vmodel.getProject().getProjectDirectory().getPath()+"</html>");

		viewPane = new JScrollPane();
		this.setLayout(new BorderLayout());
		this.add(viewPane, BorderLayout.CENTER);
		this.setFocusable(true);
		

		editor = new CTHierarchyScene(this.vmodel);
		JComponent view = editor.createView(); // create a view which can be put into swing layout
		viewPane.setViewportView (view);
		// Gives the scene no upper size limit, so nodes can be placed anywhere.
		editor.setMaximumBounds(new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE));
		editor.setCheckClipping(true);
		
		editor.setKeyEventProcessingType(EventProcessingType.FOCUSED_WIDGET_AND_ITS_CHILDREN);//allows keys handling by focused widgets

//		On veut toujours un panneau en FlowLayout
		this.add(this.toolbar, BorderLayout.NORTH);
		// Left-aligned with no gaps between toolbar buttons.
		this.toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.toolbar.setFloatable(false);
		
		{
			//insert
			this.toolbar.add(  new InsertCTAction(vmodel, this.editor) );
			this.toolbar.addSeparator();
		}
		{
//			layout automatique
			ForceDirectedLayoutAction<ConceptType> forceLayoutAction = new ForceDirectedLayoutAction<ConceptType>(this.editor) {
				// Called by the force layout action once it has moved widgets, so the new widget
				// positions are stored in the model.
				@Override
				protected void updateCoords() {
					CTEditorTopComponent.this.updateCoordinates();
				}
			};
			this.toolbar.add(forceLayoutAction.getToolbarPresenter());
			this.toolbar.addSeparator();
			
			// Two tree layout actions that differ only in their boolean flag.
			CTTreeLayoutAction treeLayoutActionH = new CTTreeLayoutAction(this.vmodel, this.editor, false);
			this.toolbar.add(treeLayoutActionH.getToolbarPresenter());	
			CTTreeLayoutAction treeLayoutActionV = new CTTreeLayoutAction(this.vmodel, this.editor, true);
			this.toolbar.add(treeLayoutActionV.getToolbarPresenter());
		
			
			this.toolbar.addSeparator();
		}


				{
					// ajout zoom
					this.toolbar.add(new ZoomSlider(this.editor));
					this.toolbar.add(new ZoomResetAction(this.editor).getToolbarPresenter());
					this.toolbar.add(new ScrollToVisibleAction(this.editor).getToolbarPresenter());
					this.toolbar.add(new BirdViewAction(editor).getToolbarPresenter());
					this.toolbar.add(new RefreshWidgetsAction(this.editor).getToolbarPresenter());
				}
			
			// Left side shows the selection count, total count and mode; right side shows mouse
			// coordinates or drag size.
			JPanel statusPanel = new JPanel(new BorderLayout());
			JPanel panel2 = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			panel2.setLayout(flowLayout);
			panel2.add(this.label_selected);
			panel2.add(this.label_total);
			panel2.add(Box.createHorizontalStrut(20));//space between
			panel2.add(this.label_mode);
			statusPanel.add(panel2,BorderLayout.WEST);
			statusPanel.add(this.label_coordinates,BorderLayout.EAST);
			
			Font font = new Font("SansSerif", Font.PLAIN, 10);
			this.label_selected.setFont(font);
			this.label_selected.setToolTipText("selected objects counter");
			this.label_coordinates.setFont(font);
			this.label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");
			this.label_total.setFont(font);
			this.label_total.setToolTipText("selected objects counter");
			// Set here and on each selection change only, so after nodes are added or removed the
			// total catches up at the next selection change.
			this.label_total.setText("/ "+this.editor.getNodes().size());
			this.label_mode.setToolTipText("<html>edition mode<li><b>full</b>: whole graph is displayed</li><li><b>reduced</b>: a partition of the graph is displayed</li></html>");
			this.label_mode.setFont(font);
			this.label_mode.setText("full view");
			this.add(statusPanel, BorderLayout.SOUTH);	

		// NodeFactory instead of abstractChildren
		this.explorerManager.setRootContext(new AbstractNode(Children.create(new CTBackgroundChildFactory(vmodel), false)));
		

		// listen to scene selection changes
		editor.addObjectSceneListener(new SelectionAdapter(), new ObjectSceneEventType[]{ ObjectSceneEventType.OBJECT_SELECTION_CHANGED });

		ActionMap map = this.getActionMap();
		// Copies the explorer selection, which SelectionAdapter keeps equal to the concept types
		// selected in the scene.
		map.put("copy-to-clipboard", ExplorerUtils.actionCopy(explorerManager));
		// Imports each clipboard node whose lookup holds a ConceptType and a VocModel other than
		// this one. Types from this same vocabulary are skipped, so pasting inside one editor does
		// nothing.
		map.put("paste-from-clipboard", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				Transferable transferable = clipboard.getContents(null);
				Node[] nodes = NodeTransfer.nodes(transferable, NodeTransfer.DND_COPY_OR_MOVE);
				// Grows only for imported types, so skipped nodes leave no gap. Three types pasted
				// with the mouse at (100,50) land at y 50, 80 and 110.
				int decal = 0;
				if(nodes!=null)
				{
					for(int i=0;i<nodes.length;++i)
					{
						Node node = nodes[i];
						if(node!=null)
						{
							ConceptType item = node.getLookup().lookup(ConceptType.class);
							VocModel		originVoc = node.getLookup().lookup(VocModel.class);
							if(
								item!=null
								&&
								originVoc!=CTEditorTopComponent.this.vmodel
							)
							{
								// The scaled mouse coordinates are truncated to int for the target
								// point.
								CTEditorTopComponent.this.vmodel.importCT(originVoc,item.getId() ,new Point((int)CTEditorTopComponent.this.x,(int)CTEditorTopComponent.this.y+decal));
								decal +=30;
							}
						}
						
					}
				}
				
			}
		});
		// Deletes the explorer-selected nodes; the true flag asks for confirmation first.
		map.put("delete", ExplorerUtils.actionDelete(this.explorerManager, true));
		
		// combine the fixed objects, the selection content, the scene lookup and the explorer lookup
		AbstractLookup abstrLookup = new AbstractLookup(content);
		// Context actions see the model, its project, the navigator hint, the scene and the action
		// map; the current selection; the scene's own lookup; and the explorer's selected nodes.
		ProxyLookup jointLookup = new ProxyLookup(
				new Lookup[]{
				Lookups.fixed(
					new Object[]{ 
						vmodel,
						vmodel.getProject(),
						new GraphSceneNavigatorLookupHint(),
						editor,
						map
					}//////////fixed args to lookup
				),
				abstrLookup,
				this.editor.getLookup(),
				ExplorerUtils.createLookup(explorerManager, map),
			}
		);

		associateLookup(jointLookup);
	}
	/**
	 * Gathers every scene node's widget location keyed by concept type id and hands the whole map
	 * to the model in one call. The cast assumes each scene node is a ConceptType.
	 */
	private void updateCoordinates()
	{
		HashMap<String,Point> updates = new HashMap<String, Point>();
		for(Object  object : editor.getNodes())
		{
			Widget w= editor.findWidget(object);
			Point point = w.getLocation();
			// Entries without an object or a location are left out, so the model keeps its old
			// position for them.
			if(object!=null && point!=null)
			{
				updates.put(((ConceptType)object).getId(),point);
			}
		}
		vmodel.setCTPositions(updates);
	}
	
	/**
	 * The HTML form is built by CoguiUtilities from the model and the current plain name.
	 */
	public String getHtmlDisplayName()
	{
		return CoguiUtilities.getHtmlDisplay(vmodel, getName());
	}
	
	/**
	 * This method is called
	 * from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Preferred size 400 by 300; the constructor replaces this layout right after the call.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 300, Short.MAX_VALUE)
		);
	}

	/**
	 * Reads the hierarchy into the scene, then listens to the model and to mouse motion on the
	 * view, creating the view if none exists yet. componentClosed undoes both listeners.
	 */
	@Override
	public void componentOpened() {
		editor.readHierarchy();

		vmodel.addPropertyChangeListener(this);
		
        JComponent view = editor.getView();
		if (view == null) {
			view = editor.createView();
		}
		view.addMouseMotionListener(this);
		
		NavigatorHandler.activateNavigator();
	}


	@Override
	public void componentClosed() {
		// Done first so widget positions reach the model before the listeners are removed.
		updateCoordinates();
		editor.getView().removeMouseMotionListener(this);
		vmodel.removePropertyChangeListener(this);
	}

	void writeProperties(Properties p) {
		// Only a version key is written.
		p.setProperty("version", "1.0");
	}

	void readProperties(Properties p) {
		p.getProperty("version");
	}

	@Override
	public ExplorerManager getExplorerManager() {
		return explorerManager;
	}

	/**
	 * Keeps the scene in step with model events by property name; names not listed fall through
	 * with no effect.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
		switch (evt.getPropertyName()) {
		case "LANG":
		// Both only change labels, so labels and tooltips of all nodes are recomputed.
		case "RENAME_CT":
			refreshDisplayName();
			break;
		case "ADD_CT_EDGE": {
			//try to find it in the original graph
			Edge edge = (Edge)evt.getNewValue();
			if (edge !=null) {
				Collection<CoguiEdge> listEdge = editor.findEdgesBetween(vmodel.getCT(edge.getSource()), vmodel.getCT(edge.getTarget()));
				// Adds a kind-of edge only when the scene has none between the same two types, so
				// a repeated event creates no duplicate.
				if (listEdge.isEmpty()) {
					CoguiEdge edge2 = new CoguiKindOfEdge();                            
					editor.addEdge(edge2);
					editor.setEdgeSource(edge2, vmodel.getCT(edge.getSource()));
					editor.setEdgeTarget(edge2, vmodel.getCT(edge.getTarget()));
					editor.validate();	
				}						
			}			
		} break;
		case "REMOVE_CT_EDGE":
			//try to find it in the original graph
			Edge oldEdge = (Edge)evt.getOldValue();
			// Removes every scene edge between the two endpoints, whatever their number.
			Collection<CoguiEdge> listEdge = editor.findEdgesBetween(vmodel.getCT(oldEdge.getSource()), vmodel.getCT(oldEdge.getTarget()));
			Iterator<CoguiEdge> it = listEdge.iterator();
			while( it.hasNext()) {
				editor.removeEdge( it.next());
			}
			editor.validate();				
			break;

		case "ADD_CT":
			boolean layoutIt = false;
			ConceptType newCT = (ConceptType)evt.getNewValue();
			// Null values and types already in the scene are ignored, so a repeated ADD_CT does
			// nothing.
			if ( (newCT != null) && ( ! editor.isNode(newCT))) {
				CTWidget widget = (CTWidget) editor.addNode(newCT);
				Point position = vmodel.getCTPosition(newCT);
				// With no stored position the node goes to the scene centre, e.g. (400,300) for
				// bounds 800 by 600, and that point is stored so the next open reuses it.
				if (position==null) {
					position = new Point(editor.getBounds().width / 2, editor.getBounds().height / 2);
					widget.setPreferredLocation(position);
					if (layoutIt) {
						//layout it until we get a stable layout
						final SpringLayout<ConceptType> graphLayout
							= new SpringLayout<ConceptType>(editor, new IMoveValidator() {
								@Override
								public boolean canMove(Object cell, double dx, double dy) {
									return cell==newCT; 
								}
							});
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								while (graphLayout.shouldExecuteStep()) {
									graphLayout.layoutGraph(graphLayout.getGraph());
									editor.validate();
								}
							}
						});
					}
					vmodel.setCTPosition(newCT.getId(), widget.getPreferredLocation());
				} else { //CT already has a stored position, we simply reset it
					widget.setPreferredLocation(position);
				}
			}
			break;
		case "REMOVE_CT":
			ConceptType oldCT = (ConceptType)evt.getOldValue();
			// Only acts when a widget exists, so a second REMOVE_CT for the same type is ignored.
			// The node's edges go with it.
			if ( (oldCT != null) && (null != editor.findWidget(oldCT))) {
				this.editor.removeNodeWithEdges(oldCT);
				editor.validate();				
			}
			break;
		case "UPD_CT_ID":
			// An id change needs no scene update.
			break;
		}		
	}
	/**
	 * For each node in the scene, check if the label from model is the same as the one in the scene.
	 * If not, update it in the scene.
	 * Change the Tooltip too.
	 */
	private void refreshDisplayName() {
		for (ConceptType vertex : this.editor.getNodes()) {
			Widget w = editor.findWidget(vertex);
			if (w instanceof CTWidget) {
				String oldLabel = ((CTWidget)w).getLabel();
				String newLabel = this.vmodel.getLabel(vertex);
				// Only changes the label when it differs; the tooltip is reset every time.
				if (!newLabel.equals(oldLabel)) {
					((CTWidget)w).setLabel(newLabel);
				}
				w.setToolTipText(CoguiUtilities.getTooltipText(this.vmodel, vertex));
			}
		}
		editor.validate();
	}

	/**
	 * This method does NOT modify the selection, so you need to do it before calling this method if needed.
	 * @param roots the ConceptTypes to be highlighted
	 * @param edges the IEdge to be highlighted
	 */
	public void highlightObjects(String[] roots, Set<IEdge> edges) {
		// Mixes concept types and scene edges, as setHighlightedObjects takes both.
		Set<Object> selection = new HashSet<Object>();
		// add corresponding ConceptTypes
		for (String root : roots) {
			selection.add(this.vmodel.getCT(root));
		}
        // collect the widgets of the highlighted concept types to scroll to them
        Widget[] nodeWidgets = null;
        // Widgets are gathered before edges are added, so the view scrolls and zooms to the
        // concept types only.
        if ( ! selection.isEmpty()) {
            nodeWidgets = new Widget[selection.size()];
            Iterator<Object> it = selection.iterator();
            // The array has exactly one slot per set element and is filled in the iterator's
            // order.
            for (int i = 0; i < selection.size(); i++) {
                nodeWidgets[i] = this.editor.findWidget(it.next());
            } 
        }
        // Add corresponding edges
        if (edges != null) {
        		Collection<CoguiEdge> edges2;
			ConceptType sourceNode;
			ConceptType targetNode;
			for (IEdge edge : edges) {
				sourceNode = this.vmodel.getCT(edge.getSource());
				targetNode = this.vmodel.getCT(edge.getTarget());

				// Each model edge maps to every scene edge between its two endpoints.
				edges2 = this.editor.findEdgesBetween(sourceNode, targetNode);
				selection.addAll(edges2);
			}			
        }
		// Sets highlighting only; the selection is left as it is.
		this.editor.setHighlightedObjects(selection);
        if (nodeWidgets != null) {
            VisualUtils.scrollAndZoomToVisible(nodeWidgets);
        }
		editor.validate();
	}

	/**
	 * Replaces the scene selection with the types for the given ids, which fires SelectionAdapter
	 * and so updates the explorer and the lookup.
	 */
	public void selectObjects(String[] conceptTypes)
	{
		Set<ConceptType> selection = new HashSet<>();
		
		// add corresponding ConceptTypes
		for (String root : conceptTypes)
		{
			selection.add(this.vmodel.getCT(root));
		}
		this.editor.setSelectedObjects(selection);
        if( !selection.isEmpty()) {
            // Scrolls to one selected type, the first in HashSet order, which is not the order of
            // the ids given.
            Widget w = this.editor.findWidget(selection.iterator().next());
            VisualUtils.scrollToVisible(w);
			editor.validate();
        }
	}


	
	/**
	 * Builds the explorer children, one per concept type of the outer editor's model. The
	 * constructor argument is used for listening, while createKeys reads the outer vmodel.
	 */
	class CTBackgroundChildFactory
		extends ChildFactory.Detachable<ConceptType>
		implements PropertyChangeListener
	{		
		VocModel voc_model;
		public CTBackgroundChildFactory(VocModel voc_model) {
			this.voc_model = voc_model;
			
			// register this factory as model listener
			// to keep tracking model events, held through WeakListeners
			voc_model.addPropertyChangeListener(WeakListeners.propertyChange(this, voc_model));
		}

		@Override
		protected boolean createKeys(List list) {
			// Returning true tells the factory the key list is complete in one pass.
			list.addAll(CTEditorTopComponent.this.vmodel.getConceptTypes());
			return true;
		}

		@Override
		protected Node createNodeForKey(ConceptType key) {	
			
			// The node lookup carries the model and the type; the paste action and the drop
			// provider read both to find the type and its origin vocabulary.
			return new ConceptTypeNode(Children.LEAF, key,

					Lookups.fixed(new Object[]{
							CTEditorTopComponent.this.vmodel,
							key
						})
				);
		}
		
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			
			// Only added or removed types rebuild the keys; renames and edge events leave the node
			// list as it is.
			if(null!=evt.getPropertyName())
			{
				switch (evt.getPropertyName()) {
					case  "ADD_CT":
						refresh(true);
						break;
					case  "REMOVE_CT":
						refresh(true);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Only selectionChanged does work; focusChanged is empty, and the remaining callbacks throw if
	 * called.
	 */
	private class SelectionAdapter implements ObjectSceneListener {

		@Override
		public void focusChanged(ObjectSceneEvent event, Object previousFocusedObject, Object newFocusedObject    ) {
		}
		@Override
		public void objectAdded(ObjectSceneEvent event, Object addedObject) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
		@Override
		public void objectRemoved(ObjectSceneEvent event, Object removedObject) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
		@Override
		public void objectStateChanged(ObjectSceneEvent event, Object changedObject, ObjectState previousState, ObjectState newState) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
		@Override
		public void selectionChanged(
			ObjectSceneEvent event,
			Set<Object> previousSelection,
			Set<Object> newSelection
		)
		{
			
			// The previous selection is removed from the lookup content before the new one is
			// added, so content always matches the current selection.
			if (previousSelection != null) {
				for (Object o : previousSelection) {
					// on enlève tout les éléments
					content.remove(o);
				}
			}
			try {			
				if (newSelection != null) {
						
					List<Node> nodes = new ArrayList<Node>();
					// Matches explorer nodes by the ConceptType in their lookup. Selected edges
					// have no node, so the counter below shows selected concept types only.
					for (Node cn : getExplorerManager().getRootContext().getChildren().getNodes()) {
						ConceptType ct = cn.getLookup().lookup(ConceptType.class);
						if (newSelection.contains(ct)) {
							nodes.add(cn);
						}
					}
					
					// A veto from the explorer manager ends up in the catch below, after the old
					// content was removed.
					getExplorerManager().setSelectedNodes(nodes.toArray(new Node[nodes.size()]));
					
					for (Object selection : newSelection) {
						content.add(selection);
					}
					
					label_selected.setText("<html>selected: <b>"+nodes.size()+"</b></html>");
					label_total.setText("/ "+editor.getNodes().size());					
				} else {
					// A null selection clears the explorer selection and shows no count.
					getExplorerManager().setSelectedNodes( new Node[]{});
					label_selected.setText("no selection");
					label_total.setText("/ "+editor.getNodes().size());
				}
			} catch (PropertyVetoException ex) {
				Exceptions.printStackTrace(ex);
			}		
		}
		@Override
		public void highlightingChanged(ObjectSceneEvent event, Set<Object> previousHighlighting, Set<Object> newHighlighting) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
		@Override
		public void hoverChanged(ObjectSceneEvent event, Object previousHoveredObject, Object newHoveredObject) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

	}
	
	/**
	 * Stores the scaled mouse position and shows it in the status bar.
	 * @param e 
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		
		//scaling translation
		x = (e.getX() / editor.getZoomFactor());
		y = (e.getY() / editor.getZoomFactor());
		// Shown truncated to int, for example 100:50.
		label_coordinates.setText(""+(int)x+":"+(int)y);
	}
	/**
	 * Shows the scaled drag dimension in the status bar.
	 * @param e 
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		//scaling
		double x2 = (e.getX() / this.editor.getZoomFactor());
		double y2 = (e.getY() / this.editor.getZoomFactor());
		// x and y are not updated while dragging, so this shows the scaled offset from where the
		// drag began: origin 100, now 160, gives 60.
		label_coordinates.setText(""+(int)(x2-x)+":"+(int)(y2-y));
	}
	
	
}
