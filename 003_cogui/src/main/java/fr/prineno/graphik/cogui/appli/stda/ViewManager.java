/*
 * Lays out the application's main window with InfoNode docking windows and keeps track of its
 * views. A fixed set of static views is registered in a ViewMap by STATIC_VIEW id. Edition views
 * are kept in a map by their own id, which a root-window listener updates as windows are added or
 * removed. The constructor builds the status label, then the root window, then the default layout;
 * that order matters because setDefaultLayout uses rootWindow and editorTabWindow. Layouts are
 * saved as bytes with getLayout and read back with loadLayout, which also finds the editor tab
 * area again and restyles the vocabulary tabs.
 */
package fr.prineno.graphik.cogui.appli.stda;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.appli.stda.view.StdaConsoleView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaDatatypeView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaEditionCoguiView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaErrorsView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaFactoryView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaIndividualView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaProjectView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaResultsView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaTaskView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaTypeView;
import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ViewHandler;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.CoguiView;
import fr.prineno.graphik.cogui.edit.view.ConsoleView;
import fr.prineno.graphik.cogui.edit.view.DatatypeView;
import fr.prineno.graphik.cogui.edit.view.DebugView;
import fr.prineno.graphik.cogui.edit.view.EditionCoguiView;
import fr.prineno.graphik.cogui.edit.view.ErrorsView;
import fr.prineno.graphik.cogui.edit.view.FactoryView;
import fr.prineno.graphik.cogui.edit.view.GraphEditionView;
import fr.prineno.graphik.cogui.edit.view.IndividualView;
import fr.prineno.graphik.cogui.edit.view.ModuleEditionView;
import fr.prineno.graphik.cogui.edit.view.ProjectView;
import fr.prineno.graphik.cogui.edit.view.PropertyView;
import fr.prineno.graphik.cogui.edit.view.ResultsView;
import fr.prineno.graphik.cogui.edit.view.ScriptEditionView;
import fr.prineno.graphik.cogui.edit.view.TaskView;
import fr.prineno.graphik.cogui.edit.view.TypeView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;
import net.infonode.docking.WindowBar;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.title.DockingWindowTitleProvider;
import net.infonode.docking.title.SimpleDockingWindowTitleProvider;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.MixedViewHandler;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

/**
 * Implements ViewHandler, so other code reaches every view through this object's accessors and
 * select methods rather than through the docking windows directly.
 */
public class ViewManager implements ViewHandler {

	// Components

	protected final JFrame frame = new JFrame("CoGui 2.0b6");;
	/**
	 * Status line added at the "South" of the frame's content pane; it reads "Ready..." until
	 * callers change it through getDescriptionLabel.
	 */
	private JLabel descriptionLabel = null;

	/**
	 * Title-bar style settings that the constructor layers onto properties and that the check box
	 * from getTitleBarStyleMenuItem adds or removes at run time.
	 */
	final RootWindowProperties titleBarStyleProperties = PropertiesUtil
			.createTitleBarStyleRootWindowProperties();

	// Views and layout
	private RootWindow rootWindow;
	/**
	 * Central tab area that holds the task view and the edition views; loadLayout replaces it with
	 * whatever tab window holds the task view after a layout is read.
	 */
	TabWindow editorTabWindow;
	/**
	 * Static views keyed by STATIC_VIEW ids; only views in this map are handled by the
	 * MixedViewHandler when a layout is written or read.
	 */
	private ViewMap viewMap = new ViewMap();
	/**
	 * Edition views keyed by EditionCoguiView id, filled by updateViews; adding a second view with
	 * the same id replaces the first entry.
	 */
	private HashMap<String, DockingWindow> dynamicViews = new HashMap<String, DockingWindow>();
	/**
	 * Shared property layer that the root window's own properties inherit from, so theme and
	 * title-bar changes made here reach every window.
	 */
	private RootWindowProperties properties;

	/**
	 * Theme whose root-window properties setTheme swaps out for the new theme's.
	 */
	private DockingWindowsTheme currentTheme;

	/**
	 * properties and currentTheme must exist before createRootWindow runs, because that method
	 * adds the theme and title provider to properties.
	 */
	public ViewManager() {

		properties = new RootWindowProperties();
		currentTheme = new ShapedGradientDockingTheme();

		ImageIcon icon = IconFactory.getImageIcon("logo_cogui.png");
		frame.setIconImage(icon.getImage());

		this.descriptionLabel = new JLabel("Ready...");
		this.descriptionLabel.setBorder(BorderFactory.createEtchedBorder());
		frame.getContentPane().add(descriptionLabel, "South");

		// Applied from the start so that the check box menu item, which starts selected, matches
		// the actual style.
		properties.addSuperObject(titleBarStyleProperties);

		// Builds rootWindow and editorTabWindow, which setDefaultLayout fills on the next line.
		this.createRootWindow();
		this.setDefaultLayout();

	}

	/**
	 * Returns null for an unknown id; the cast always holds because updateViews only stores
	 * EditionCoguiView instances.
	 */
	public EditionCoguiView getEditionView(String id) {
		return ((EditionCoguiView) dynamicViews.get(id));
	}

	// ---------------------------------------------------------------------------------------------
	// Layout

	private void createStaticViews() {
		// Views
		viewMap.addView(ViewHandler.STATIC_VIEW.RESULTS.getId(),
				new StdaResultsView());
		viewMap.addView(ViewHandler.STATIC_VIEW.FACTORY.getId(),
				new StdaFactoryView());
		viewMap.addView(ViewHandler.STATIC_VIEW.ERRORS.getId(),
				new StdaErrorsView());
		viewMap.addView(ViewHandler.STATIC_VIEW.CONSOLE.getId(),
				new StdaConsoleView());
		// One StdaTypeView class serves three vocabularies, chosen by the Vocabulary constant;
		// getTypeView maps the same constants back to these three ids.
		View tview = new StdaTypeView(Vocabulary.CONCEPT_TYPE);
		viewMap.addView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId(), tview);
		tview = new StdaTypeView(Vocabulary.RELATION_TYPE);
		viewMap.addView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId(), tview);
		tview = new StdaTypeView(Vocabulary.NESTING_TYPE);
		viewMap.addView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId(), tview);
		tview = new StdaDatatypeView();
		viewMap.addView(ViewHandler.STATIC_VIEW.DATATYPE.getId(), tview);
		viewMap.addView(ViewHandler.STATIC_VIEW.PROJECT.getId(),
				new StdaProjectView());
		viewMap.addView(ViewHandler.STATIC_VIEW.TASK.getId(),
				new StdaTaskView());
		viewMap.addView(ViewHandler.STATIC_VIEW.INDIVIDUALS.getId(),
				new StdaIndividualView());

		// Do not allow static views to be closed
		for (int i = 0; i < viewMap.getViewCount(); i++) {
			// Runs after every registration above, so all static views get a disabled close
			// button.
			View v = viewMap.getViewAtIndex(i);
			v.getWindowProperties().setCloseEnabled(false);
		}
	}

	/**
	 * Creates the static views and the editor tab area, then the root window with its properties
	 * and its listener that tracks edition views.
	 */
	private void createRootWindow() {
		this.createStaticViews();

		// The editor tab area is not in viewMap and cannot be closed by the user.
		editorTabWindow = new TabWindow();
		editorTabWindow.getWindowProperties().setCloseEnabled(false);

		// Views outside the view map are neither written nor read back
		MixedViewHandler handler = new MixedViewHandler(viewMap,
				new ViewSerializer() {
					// Writes nothing, so edition views are left out of a saved layout.
					public void writeView(View view, ObjectOutputStream out)
							throws IOException {
					}

					// Returning null means no edition view is rebuilt when a layout is read.
					public View readView(ObjectInputStream in)
							throws IOException {
						return null;
					}
				});

		// Create the root window from the view map

		rootWindow = DockingUtil.createRootWindow(viewMap, handler, true);

		properties.addSuperObject(new ShapedGradientDockingTheme()
				.getRootWindowProperties());
		// CoguiTitleProvider merges the vocabulary view titles into a single "Vocabulary" entry in
		// window titles.
		properties.getDockingWindowProperties().setTitleProvider(
				new CoguiTitleProvider());

		// Linking properties as a super object means later edits to properties take effect without
		// touching the root window again.
		rootWindow.getRootWindowProperties().addSuperObject(properties);

		// Enable the top window bar
		rootWindow.getWindowBar(Direction.UP).setEnabled(true);

		// Keep track of the edition views added to or removed from the root window
		rootWindow.addListener(new DockingWindowAdapter() {
			// The added window may be a container such as a tab or split window, so updateViews
			// walks down to the leaf views.
			public void windowAdded(DockingWindow addedToWindow,
					DockingWindow addedWindow) {
				updateViews(addedWindow, true);
			}

			// Removing a container removes the ids of all edition views inside it.
			public void windowRemoved(DockingWindow removedFromWindow,
					DockingWindow removedWindow) {
				updateViews(removedWindow, false);
			}

			// Returning normally lets the close go ahead; throwing OperationAbortedException here
			// would cancel it.
			public void windowClosing(DockingWindow window)
					throws OperationAbortedException {
				return;
			}

			// A no-op, so docking is never cancelled.
			public void windowDocking(DockingWindow window)
					throws OperationAbortedException {
				return;
			}

			// A no-op, so undocking is never cancelled.
			public void windowUndocking(DockingWindow window)
					throws OperationAbortedException {
				return;
			}
		});

	}

	/**
	 * Recurses through container windows to reach leaf views, and only EditionCoguiView leaves
	 * change dynamicViews. For example, adding a tab window that holds two edition views registers
	 * both ids, while a static view such as the task view is ignored.
	 */
	private void updateViews(DockingWindow window, boolean added) {
		if (!(window instanceof View)) {
			int childCount = window.getChildWindowCount();
			for (int i = 0; i < childCount; i++) {
				updateViews(window.getChildWindow(i), added);
			}
			return;
		}

		if (window instanceof EditionCoguiView) {
			if (added)
				dynamicViews.put(((EditionCoguiView) window).getId(), window);
			else {
				dynamicViews.remove(((EditionCoguiView) window).getId());
			}
		}

	}

	/**
	 * Works because RootWindow is a Swing panel; callers place it in their frame.
	 */
	public JPanel getRootWindow() {
		return rootWindow;
	}

	/**
	 * Stores the current layout bytes, encoded with XMLEncoder, in cogui.prefs under user.home, or
	 * under "." when that property is missing. Any failure is only printed, and the layout is then
	 * simply not saved.
	 */
	private void saveLayout() {
		byte[] layout = getLayout();
		try {
			String homeDirectory = System.getProperty("user.home", ".");
			String fsep = System.getProperty("file.separator");
			// Falls back to "/" if the separator property is unset.
			if (fsep == null) {
				fsep = "/";
			}
			File file = new File(homeDirectory + fsep + "cogui.prefs");
			XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(file)));
			enc.writeObject(layout);
			enc.close();
		} catch (Exception ex) {
			System.out.println("can't create file for saved layout");
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Menu

	@SuppressWarnings("serial")
	public JMenu createViewMenu() {

		// Builds a menu with one item per edition view currently held in dynamicViews.
		JMenu menu = new JMenu("Views");

		// Add all dynamic views to the view menu
		for (DockingWindow view : dynamicViews.values()) {

			JMenuItem viewItem = new JMenuItem(view.getTitle());

			// The enabled state is taken when the menu is built, so an item is enabled only for a
			// view that was out of the root window at that moment.
			viewItem.setEnabled(view.getRootWindow() == null);
			menu.add(viewItem).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Checks again at click time: a view still docked gets focus, and a detached
					// one is put back into the root window.
					if (view.getRootWindow() != null) {
						view.restoreFocus();
					} else
						DockingUtil.addWindow(view, rootWindow);
				}
			});
		}
		return menu;
	}

	@SuppressWarnings("serial")
	public void addViewMenuActions(JMenu menu) {
		JMenu viewsMenu = new JMenu("Show view");
		// The eight static views offered under "Show view"; TASK, CONSOLE and DATATYPE are not
		// listed.
		ViewHandler.STATIC_VIEW views[] = { ViewHandler.STATIC_VIEW.PROJECT,
				ViewHandler.STATIC_VIEW.RESULTS,
				ViewHandler.STATIC_VIEW.FACTORY,
				ViewHandler.STATIC_VIEW.ERRORS,
				ViewHandler.STATIC_VIEW.INDIVIDUALS,
				ViewHandler.STATIC_VIEW.CONCEPTTYPES,
				ViewHandler.STATIC_VIEW.RELATIONTYPES,
				ViewHandler.STATIC_VIEW.GRAPHTYPES };

		for (ViewHandler.STATIC_VIEW sview : views) {
			final View view = viewMap.getView(sview.getId());
			// Ids with no view in viewMap get no menu item.
			if (view != null) {
				viewsMenu.add(view.getTitle()).addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Docking is deferred until the menu event has finished being handled on
						// the event thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Puts the view back if it was closed, then restoreFocus selects
								// it.
								DockingUtil.addWindow(view, rootWindow);
								view.restoreFocus();
							}
						});
					}
				});
			}
		}

		menu.add(viewsMenu);

		// Rebuilds the default arrangement and writes it straight to the prefs file.
		menu.add(new AbstractAction("Restore default layout") {
			public void actionPerformed(ActionEvent evt) {
				setDefaultLayout();
				saveLayout();

			}
		});

	}

	public JMenuItem getTitleBarStyleMenuItem() {
		final JCheckBoxMenuItem titleBarStyleItem = new JCheckBoxMenuItem(
				"Title Bar Style Theme");
		// Starts selected because the constructor already applied titleBarStyleProperties.
		titleBarStyleItem.setSelected(true);
		titleBarStyleItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (titleBarStyleItem.isSelected())
					properties.addSuperObject(titleBarStyleProperties);
				else
					properties.removeSuperObject(titleBarStyleProperties);
			}
		});
		return titleBarStyleItem;
	}

	/**
	 * Swaps the theme layer inside properties and records the new theme, so the next call swaps
	 * out the right one.
	 */
	private void setTheme(DockingWindowsTheme theme) {
		properties.replaceSuperObject(currentTheme.getRootWindowProperties(),
				theme.getRootWindowProperties());
		currentTheme = theme;
	}

	// ---------------------------------------------------------------------------------------------
	// Misc

	public void closeAll() {
		// Empties each static view by passing null to updateView, then closes every edition view.
		this.getProjectView().updateView(null);
		this.getTypeView(Vocabulary.CONCEPT_TYPE).updateView(null);
		this.getTypeView(Vocabulary.RELATION_TYPE).updateView(null);
		this.getTypeView(Vocabulary.NESTING_TYPE).updateView(null);
		this.getDatatypeView().updateView(null);
		this.getIndividualView().updateView(null);
		this.getErrorView().updateView(null);
		this.getTaskView().updateView(null);
		this.getResultView().updateView(null);
		this.getFactoryView().updateView(null);
		this.getConsoleView().updateView(null);
		this.getFactoryView().updateView(null);

		// The ids are copied first because closing a view fires windowRemoved, whose updateViews
		// removes that id from dynamicViews; closing while iterating over the live key set would
		// change the set mid-loop.
		String[] keys = new String[dynamicViews.size()];
		int i = 0;
		for (String key : dynamicViews.keySet())
			keys[i++] = key;
		for (int j = 0; j < i; j++) {
			try {
				dynamicViews.get(keys[j]).closeWithAbort();
			} catch (OperationAbortedException oae) {
				// A cancelled close is logged, and the loop goes on with the remaining views.
				oae.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when id names a ModuleEditionView; that view is docked again if needed,
	 * made visible, and given focus if it is not already showing.
	 */
	public boolean selectModule(String id) {
		DockingWindow w = dynamicViews.get(id);
		if (w != null && w instanceof ModuleEditionView) {
			DockingUtil.addWindow(w, rootWindow);
			w.setVisible(true);
			if (!w.isShowing())
				w.restoreFocus();
			return true;
		}
		return false;
	}

	/**
	 * Same steps as selectModule, but for ScriptEditionView.
	 */
	public boolean selectScript(String id) {
		DockingWindow w = dynamicViews.get(id);
		if (w != null && w instanceof ScriptEditionView) {
			DockingUtil.addWindow(w, rootWindow);
			w.setVisible(true);
			if (!w.isShowing())
				w.restoreFocus();
			return true;
		}
		return false;
	}

	/**
	 * Always forces focus onto the edition view.
	 */
	public JGraphEdition selectEdition(String id) {
		return this.selectEdition(id, true);
	}

	/**
	 * With forceSelect set, focus moves even when the view is already showing. Returns the view's
	 * edition, or null when id is unknown or is not a GraphEditionView.
	 */
	public JGraphEdition selectEdition(String id, boolean forceSelect) {
		DockingWindow w = dynamicViews.get(id);
		if (w != null && w instanceof GraphEditionView) {
			DockingUtil.addWindow(w, rootWindow);
			w.setVisible(true);
			if (!w.isShowing() || forceSelect)
				w.restoreFocus();
			return ((GraphEditionView) w).getEdition();

		}
		return null;
	}

	/**
	 * When the selected tab is not a graph edition view (for example the task view) or nothing is
	 * selected, the cast or the call throws; the exception is swallowed and null is returned.
	 */
	public Edition getFocusedEdition() {
		try {
			GraphEditionView edView = (GraphEditionView) editorTabWindow
					.getSelectedWindow();
			return edView.getEdition();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null when the selected tab is not an EditionCoguiView or no tab is selected.
	 */
	public CoguiView getFocusedEditionView() {
		try {
			return (EditionCoguiView) editorTabWindow
					.getSelectedWindow();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The view must be a StdaEditionCoguiView, or the cast throws. Registering it before docking
	 * makes it reachable by id at once; addTab then fires windowAdded, which stores the same entry
	 * again.
	 */
	public EditionCoguiView insertView(EditionCoguiView view) {
		StdaEditionCoguiView realView = (StdaEditionCoguiView) view;
		updateViews(realView, true);
		if (realView.getRootWindow() != null) {
			realView.restoreFocus();
		} else {
			editorTabWindow.addTab(realView);
		}
		return realView;
	}

	// ---------------------------------------------------------------------------------------------
	// Accessors to views

	public ProjectView getProjectView() {
		// Fetched by id from viewMap and cast to the interface callers use; the same pattern holds
		// for the accessors below.
		return (ProjectView) viewMap.getView(ViewHandler.STATIC_VIEW.PROJECT
				.getId());
	}

	public PropertyView getPropertyView() {
		return (PropertyView) viewMap.getView(ViewHandler.STATIC_VIEW.PROPERTY
				.getId());
	}

	public DebugView getDebugView() {
		return (DebugView) viewMap.getView(ViewHandler.STATIC_VIEW.DEBUG
				.getId());
	}

	public IndividualView getIndividualView() {
		return (IndividualView) viewMap
				.getView(ViewHandler.STATIC_VIEW.INDIVIDUALS.getId());
	}

	public TaskView getTaskView() {
		return (TaskView) viewMap.getView(ViewHandler.STATIC_VIEW.TASK.getId());
	}

	public ErrorsView getErrorView() {
		return (ErrorsView) viewMap.getView(ViewHandler.STATIC_VIEW.ERRORS
				.getId());
	}

	public ResultsView getResultView() {
		return (ResultsView) viewMap.getView(ViewHandler.STATIC_VIEW.RESULTS
				.getId());
	}

	public FactoryView getFactoryView() {
		return (FactoryView) viewMap.getView(ViewHandler.STATIC_VIEW.FACTORY
				.getId());
	}

	/**
	 * Maps a Vocabulary constant to its view (NESTING_TYPE goes to the GRAPHTYPES view); any other
	 * value gives null.
	 */
	public TypeView getTypeView(int type) {
		switch (type) {
		case Vocabulary.CONCEPT_TYPE:
			return (TypeView) viewMap
					.getView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId());
		case Vocabulary.RELATION_TYPE:
			return (TypeView) viewMap
					.getView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId());
		case Vocabulary.NESTING_TYPE:
			return (TypeView) viewMap
					.getView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId());
		default:
			return null;
		}
	}

	public TypeView getConceptTypeView() {
		return (TypeView) viewMap
				.getView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId());
	}

	public TypeView getRelationTypeView() {
		return (TypeView) viewMap
				.getView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId());
	}

	public TypeView getNestingTypeView() {
		return (TypeView) viewMap
				.getView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId());
	}

	// ---------------------------------------------------------------------------------------------
	// Setters and Getters

	public byte[] getLayout() {
		// Serializes the root window layout to a byte array; edition views add nothing because the
		// handler's serializer writes nothing. Returns null if writing fails.
		ByteArrayOutputStream bos;
		try {
			bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			this.rootWindow.write(out, false);
			out.close();
			return bos.toByteArray();
		} catch (IOException e1) {
			return null;
		}

	}

	@SuppressWarnings("unchecked")
	public void loadLayout(final byte[] layout) {
		// Runs later on the event thread; a null layout leaves the current arrangement untouched.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (layout != null) {
					try {
						ObjectInputStream in = new ObjectInputStream(
								new ByteArrayInputStream(layout));
						rootWindow.read(in, true);
						in.close();

						// figures out editorTabWindow
						View view = (View) getTaskView();
						// Reading rebuilds the window tree, so the editor area is found again as
						// the parent of the task view; if that parent is not a TabWindow, the
						// outer catch reports the error.
						editorTabWindow = (TabWindow) view
								.getWindowParent();

						// figures out the ontologyTab
						view = (View) getConceptTypeView();
						TabWindow ontologyTabWindow = (TabWindow) view
								.getWindowParent();
						view = (View) getRelationTypeView();
						TabWindow tabW2 = (TabWindow) view.getWindowParent();
						// Picks the vocabulary tab window. For example, if the concept and
						// relation type views share parent P, P is used; if their parents differ,
						// the relation view's parent is used; if that parent is null, nothing is
						// restyled.
						TabWindow tabW = null;
						if (ontologyTabWindow != null
								&& ontologyTabWindow == tabW2)
							tabW = ontologyTabWindow;
						else if (tabW2 != null)
							tabW = tabW2;
						// Reapplies the styling setDefaultLayout gives the vocabulary tabs: tabs
						// on the left with upright titles, and no close button.
						if (tabW != null) {
							tabW.getTabWindowProperties()
									.getTabbedPanelProperties()
									.setTabAreaOrientation(Direction.LEFT);
							tabW.getTabWindowProperties().getTabProperties()
									.getTitledTabProperties()
									.getNormalProperties()
									.setDirection(Direction.UP);
							tabW.getTabWindowProperties()
									.getCloseButtonProperties()
									.setVisible(false);
							tabW.getWindowProperties().setCloseEnabled(false);
							tabW.setSelectedTab(0);
						}
						// The vocabulary tab's parent is taken to be the project tab window; any
						// failure, such as tabW being null or a parent of another type, is
						// silently ignored.
						try {
							TabWindow prjW = (TabWindow) tabW.getWindowParent();
							prjW.getTabWindowProperties()
									.getTabbedPanelProperties()
									.setTabAreaOrientation(Direction.UP);
						} catch (Throwable t) {
						}

					} catch (Exception e1) {
						// Any failure while reading or restyling is reported on stderr and the
						// current layout stays.
						System.err
								.println("dynamic views are not produced in initial layout");
						e1.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Splits the root window: left 30% holds project and vocabulary tabs, and the right part
	 * splits 80/20 into the editor area above and result, error, console and factory tabs below.
	 */
	public void setDefaultLayout() {
		// Vocabulary views are grouped in a tab window

		TabWindow ontologyTabWindow = new TabWindow(new View[] {
				viewMap.getView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId()),
				viewMap.getView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId()),
				viewMap.getView(ViewHandler.STATIC_VIEW.DATATYPE.getId()),
				viewMap.getView(ViewHandler.STATIC_VIEW.INDIVIDUALS.getId()),
				viewMap.getView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId()) });
		ontologyTabWindow.getTabWindowProperties()
				.getTabbedPanelProperties().setTabAreaOrientation(Direction.LEFT);
		ontologyTabWindow
				.getTabWindowProperties().getTabProperties().getTitledTabProperties()
				.getNormalProperties().setDirection(Direction.UP);
		ontologyTabWindow.getTabWindowProperties().getCloseButtonProperties()
				.setVisible(false);
		ontologyTabWindow.getWindowProperties().setCloseEnabled(false);
		ontologyTabWindow.setSelectedTab(0);

		// Down
		TabWindow bottomTabWindow = new TabWindow(new View[] {
				viewMap.getView(ViewHandler.STATIC_VIEW.RESULTS.getId()),
				viewMap.getView(ViewHandler.STATIC_VIEW.ERRORS.getId()),
				viewMap.getView(ViewHandler.STATIC_VIEW.CONSOLE.getId()),
				viewMap.getView(ViewHandler.STATIC_VIEW.FACTORY.getId()) });
		bottomTabWindow.getWindowProperties().setCloseEnabled(false);

		// Left
		TabWindow leftTabWindow = new TabWindow();
		leftTabWindow.addTab(viewMap
				.getView(ViewHandler.STATIC_VIEW.PROJECT.getId()));
		leftTabWindow.addTab(ontologyTabWindow);
		leftTabWindow.getTabWindowProperties()
				.getTabbedPanelProperties().setTabAreaOrientation(Direction.UP);
		leftTabWindow.getTabWindowProperties().getCloseButtonProperties()
				.setVisible(false);
		leftTabWindow.setSelectedTab(0);

		// center
		editorTabWindow.addTab(viewMap.getView(ViewHandler.STATIC_VIEW.TASK
				.getId()));
		editorTabWindow.getTabWindowProperties()
				.getTabbedPanelProperties().setTabAreaOrientation(Direction.UP);

		// rootWindow
		rootWindow.setWindow(new SplitWindow(true, 0.3f, leftTabWindow,
				new SplitWindow(false, 0.8f, editorTabWindow, bottomTabWindow)));

		// Closes the windows minimized to the bottom bar; index 0 is used because each close
		// removes that child and shrinks the count.
		WindowBar windowBar = rootWindow.getWindowBar(Direction.DOWN);
		while (windowBar.getChildWindowCount() > 0)
			windowBar.getChildWindow(0).close();

		// The listener never throws, so no change to the editor tab area is vetoed.
		editorTabWindow.addVetoableChangeListener(new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException {
			}
		});

	}

	// ---------------------------------------------------------------------------------------------
	// Classes for views

	class CoguiTitleProvider implements DockingWindowTitleProvider {

		public CoguiTitleProvider() {
		}

		/**
		 * Collapses every comma-separated part that contains "types" or "Individuals"
		 * (case-sensitive) into one "Vocabulary" at the first such part's position. For example,
		 * "Concept types, Relation types, Project" becomes "Vocabulary, Project", and leading
		 * spaces stay on later parts. A one-part title is returned unchanged, and an empty title
		 * gives "CoGui".
		 */
		public String getTitle(DockingWindow window) {

			String title = SimpleDockingWindowTitleProvider.INSTANCE.getTitle(window);
			String new_title = "CoGui";

			StringTokenizer st = new StringTokenizer(title, ",");
			boolean done = false, first = true;
			int nb_mot = 0;
			while (st.hasMoreTokens()) {
				String mot = st.nextToken();
				nb_mot++;
				if (mot.indexOf("types") >= 0 || mot.indexOf("Individuals") >= 0) {
					if (done)
						continue;
					done = true;
					mot = "Vocabulary";
				}
				if (first) {
					first = false;
					new_title = mot;
				} else
					new_title += "," + mot;
			}
			if (nb_mot == 1)
				return title;
			else
				return new_title;

		}
	}

	// ---------------------------------------------------------------------------------------------
	// Getters

	public JLabel getDescriptionLabel() {
		return descriptionLabel;
	}

	public JFrame getFrame(){
		return frame;
	}

	/**
	 * The main component is the root window panel.
	 */
	public Component getMainComponent() {
		return this.getRootWindow();
	}

	public ConsoleView getConsoleView() {
		return (ConsoleView) viewMap
				.getView(ViewHandler.STATIC_VIEW.CONSOLE.getId());
	}

	public DatatypeView getDatatypeView() {
		return (DatatypeView) viewMap
				.getView(ViewHandler.STATIC_VIEW.DATATYPE.getId());
	}

}
