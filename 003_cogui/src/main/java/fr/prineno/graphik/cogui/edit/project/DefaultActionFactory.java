/*
 * Creates CoguiAction objects for the main menu, the toolbar and the edition popups. register
 * keeps each one in the actions list so that updateActionState can call updateState on all of
 * them. createSharedActions must be called before createMainMenu, createMainToolBar or
 * createMenuEdition, because these add the shared edit fields, which are null until then. Menu
 * items and toolbar buttons get listeners that write the action's long description or name into
 * descriptionLabel while armed or hovered, and reset it to READY afterwards. Each top-level menu
 * refreshes the actions when it opens, and the Views and Editors menus are emptied and refilled on
 * each opening.
 */
package fr.prineno.graphik.cogui.edit.project;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.appli.stda.ViewManager;
import fr.prineno.graphik.cogui.edit.action.CoguiAction;
import fr.prineno.graphik.cogui.edit.action.PasteAction;
import fr.prineno.graphik.cogui.edit.action.edit.ClearGraphAction;
import fr.prineno.graphik.cogui.edit.action.edit.CollapseAction;
import fr.prineno.graphik.cogui.edit.action.edit.ControlGlobalAction;
import fr.prineno.graphik.cogui.edit.action.edit.ControlGraphsAction;
import fr.prineno.graphik.cogui.edit.action.edit.ControlVocabularyAction;
import fr.prineno.graphik.cogui.edit.action.edit.CopyAction;
import fr.prineno.graphik.cogui.edit.action.edit.CutAction;
import fr.prineno.graphik.cogui.edit.action.edit.EditHierarchyAction;
import fr.prineno.graphik.cogui.edit.action.edit.ExpandAction;
import fr.prineno.graphik.cogui.edit.action.edit.ExportGraph2RDFAction;
import fr.prineno.graphik.cogui.edit.action.edit.ExportImageAction;
import fr.prineno.graphik.cogui.edit.action.edit.GroupAction;
import fr.prineno.graphik.cogui.edit.action.edit.HideAction;
import fr.prineno.graphik.cogui.edit.action.edit.PinAction;
import fr.prineno.graphik.cogui.edit.action.edit.RedoAction;
import fr.prineno.graphik.cogui.edit.action.edit.SelectAllAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowIndividualsInTableAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowTypesInTreeAction;
import fr.prineno.graphik.cogui.edit.action.edit.TranslateGraphToDatalogAction;
import fr.prineno.graphik.cogui.edit.action.edit.UndoAction;
import fr.prineno.graphik.cogui.edit.action.edit.ZoomInAction;
import fr.prineno.graphik.cogui.edit.action.edit.ZoomOutAction;
import fr.prineno.graphik.cogui.edit.action.edit.ZoomResetAction;
import fr.prineno.graphik.cogui.edit.action.project.ExitAction;
import fr.prineno.graphik.cogui.edit.action.project.ExportCogxmlAction;
import fr.prineno.graphik.cogui.edit.action.project.ExportDatalogAction;
import fr.prineno.graphik.cogui.edit.action.project.ExportRDFAction;
import fr.prineno.graphik.cogui.edit.action.project.GraphAnalyseAssistantAction;
import fr.prineno.graphik.cogui.edit.action.project.HomeWebAction;
import fr.prineno.graphik.cogui.edit.action.project.ImportAsFactAction;
import fr.prineno.graphik.cogui.edit.action.project.ImportCogxmlAction;
import fr.prineno.graphik.cogui.edit.action.project.ImportDatalogAction;
import fr.prineno.graphik.cogui.edit.action.project.ImportRDF_2_Action;
import fr.prineno.graphik.cogui.edit.action.project.ImportRDF_JF_Action;
import fr.prineno.graphik.cogui.edit.action.project.MainPanelAction;
import fr.prineno.graphik.cogui.edit.action.project.NewAction;
import fr.prineno.graphik.cogui.edit.action.project.SaveProjectAction;
import fr.prineno.graphik.cogui.edit.action.project.SearchTypeAction;
import fr.prineno.graphik.cogui.edit.action.project.SumAndNormalizeAssistantAction;
import fr.prineno.graphik.cogui.edit.action.project.UserGuideWebAction;
import fr.prineno.graphik.cogui.edit.dialog.PreferencesDialog;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.SmallButton;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Builds the main menu and toolbar of the standalone program from the project's actions, and the
 * "Edit" submenu of the edition popups. Every action made here is refreshed by updateActionState,
 * which the project calls after each change. The long description of the item under the mouse
 * shows in the description label.
 */
public class DefaultActionFactory implements ActionFactory {

	/**
	 * Shown when no item or button is under the mouse. It is also the fallback when an action has
	 * neither a long description nor a name.
	 */
	protected static final String READY = "Ready...";

	/**
	 * May be null; each use checks it first, so the factory also works without a status line.
	 */
	protected JLabel descriptionLabel;
	/**
	 * Null until notifyFrame is called; the Preferences item passes it to the dialog as it is.
	 */
	protected JFrame frame;

	/**
	 * Every action made by this factory, refreshed by updateActionState.
	 */
	protected ArrayList<CoguiAction> actions = new ArrayList<CoguiAction>();

	// Shared edit actions: the Edit menu and the edition popups use the same instances.
	protected UndoAction undoAction;
	protected RedoAction redoAction;
	protected CutAction cutAction;
	protected CopyAction copyAction;
	protected PasteAction pasteAction;
	protected SelectAllAction selectAllAction;
	protected ClearGraphAction clearGraphAction;
	protected GroupAction groupAction;
	protected CollapseAction collapseAction;
	protected ExpandAction expandAction;
	protected HideAction hideAction;
	protected ShowAction showAction;
	protected PinAction pinAction;
	protected ZoomInAction zoomInAction;
	protected ZoomOutAction zoomOutAction;
	protected ZoomResetAction zoomResetAction;
	protected ExportImageAction exportImageAction;
	protected ExportGraph2RDFAction exportGraph2RDFAction;
	protected TranslateGraphToDatalogAction translateGraphToDatalogAction;

	public DefaultActionFactory(JLabel descriptionLabel) {
		this.descriptionLabel = descriptionLabel;
	}

	/**
	 * Appends the action and returns it with its own type, so one expression both records an
	 * action and assigns it to a typed field. Nothing is ever removed, so calling createMainMenu
	 * or createMainToolBar again adds fresh actions next to the earlier ones.
	 */
	protected <A extends CoguiAction> A register(A action) {
		actions.add(action);
		return action;
	}

	/**
	 * Must run before any menu, toolbar or popup is built. addEditActions, createMainToolBar and
	 * createMenuEdition read these fields, which are null before this call.
	 */
	public void createSharedActions(ICoguiProject pEnv) {
		undoAction = register(new UndoAction(pEnv));
		redoAction = register(new RedoAction(pEnv));
		cutAction = register(new CutAction(pEnv));
		copyAction = register(new CopyAction(pEnv));
		pasteAction = register(new PasteAction(pEnv));
		selectAllAction = register(new SelectAllAction(pEnv));
		clearGraphAction = register(new ClearGraphAction(pEnv));
		groupAction = register(new GroupAction(pEnv));
		collapseAction = register(new CollapseAction(pEnv));
		expandAction = register(new ExpandAction(pEnv));
		hideAction = register(new HideAction(pEnv));
		showAction = register(new ShowAction(pEnv));
		// No attached edition: it pins in the focused one.
		pinAction = register(new PinAction(pEnv, null));
		zoomInAction = register(new ZoomInAction(pEnv));
		zoomOutAction = register(new ZoomOutAction(pEnv));
		zoomResetAction = register(new ZoomResetAction(pEnv));
		exportImageAction = register(new ExportImageAction(pEnv));
		exportGraph2RDFAction = register(new ExportGraph2RDFAction(pEnv));
		translateGraphToDatalogAction = register(new TranslateGraphToDatalogAction(pEnv));
	}

	/**
	 * Keeps the frame the Preferences dialog opens over.
	 */
	public void notifyFrame(JFrame frame) {
		this.frame = frame;
	}

	/**
	 * Walks the list in registration order. Actions added without register, such as the popup's
	 * ImportAsFactAction and the Preferences item, are not refreshed here.
	 */
	public void updateActionState() {
		for (CoguiAction action : actions)
			action.updateState();
	}

	// ---------------------------------------------------------------------------------------------
	// Main menu

	public JMenuBar createMainMenu(final ICoguiProject pEnv) {
		// Menus go into the bar in this order: File, Edit, Vocabulary, Assistants, Views, Editors,
		// Preferences, Help. Edit reuses the shared instances, and the other menus get new actions
		// registered here.
		JMenuBar bar = new JMenuBar();

		JMenu menu = new JMenu("File");
		add(menu, register(new NewAction(pEnv)));
		add(menu, register(new ImportCogxmlAction(pEnv)));
		// Two SaveProjectAction instances that differ only in their boolean argument give two File
		// items.
		add(menu, register(new SaveProjectAction(pEnv, false)));
		add(menu, register(new SaveProjectAction(pEnv, true)));
		add(menu, register(new ExportCogxmlAction(pEnv)));
		menu.addSeparator();
		add(menu, register(new ImportDatalogAction(pEnv)));
		add(menu, register(new ExportDatalogAction(pEnv)));
		menu.addSeparator();
		add(menu, register(new ImportRDF_2_Action(pEnv)));
		add(menu, register(new ImportRDF_JF_Action(pEnv)));
		add(menu, register(new ExportRDFAction(pEnv)));
		menu.addSeparator();
		add(menu, register(new ExitAction(pEnv)));
		bar.add(menu);

		menu = new JMenu("Edit");
		addEditActions(menu);
		bar.add(menu);

		menu = new JMenu("Vocabulary");
		add(menu, register(new ControlVocabularyAction(pEnv, false)));
		// Goes through vocabularyListener rather than register alone, so that this action also
		// receives the project's vocabulary events.
		add(menu, vocabularyListener(pEnv, new ControlGraphsAction(pEnv, false)));
		add(menu, register(new ControlGlobalAction(pEnv)));
		menu.addSeparator();
		JMenu sub = new JMenu("Search");
		// One search item per vocabulary constant: concept types, then relation types.
		add(sub, register(new SearchTypeAction(pEnv, Vocabulary.CONCEPT_TYPE)));
		add(sub, register(new SearchTypeAction(pEnv, Vocabulary.RELATION_TYPE)));
		menu.add(sub);
		sub = new JMenu("Show type view");
		// Three instances that differ only in the integer passed, one item each in the submenu.
		add(sub, register(new ShowTypesInTreeAction(pEnv, 1)));
		add(sub, register(new ShowTypesInTreeAction(pEnv, 2)));
		add(sub, register(new ShowTypesInTreeAction(pEnv, 3)));
		menu.add(sub);
		add(menu, register(new ShowIndividualsInTableAction(pEnv)));
		menu.addSeparator();
		// One hierarchy editor item per kind: concept, relation and nesting types.
		add(menu, register(new EditHierarchyAction(pEnv, Vocabulary.CONCEPT_TYPE)));
		add(menu, register(new EditHierarchyAction(pEnv, Vocabulary.RELATION_TYPE)));
		add(menu, register(new EditHierarchyAction(pEnv, Vocabulary.NESTING_TYPE)));
		bar.add(menu);

		menu = new JMenu("Assistants");
		add(menu, register(new MainPanelAction(pEnv)));
		add(menu, register(new SumAndNormalizeAssistantAction(pEnv)));
		add(menu, register(new GraphAnalyseAssistantAction(pEnv)));
		bar.add(menu);

		// The Views and Editors menus list what is open, so they are built each time they open.
		final JMenu viewsMenu = new JMenu("Views");
		// Taken once while the bar is built, then added back on each opening of the menu. It stays
		// null when the handler is not a ViewManager.
		final JMenuItem titleBarStyleItem = pEnv.getViewHandler() instanceof ViewManager
				? ((ViewManager) pEnv.getViewHandler()).getTitleBarStyleMenuItem()
				: null;
		viewsMenu.addMenuListener(new MenuRebuilder() {
			public void menuSelected(MenuEvent e) {
				// Cleared first so that items from the previous opening do not pile up.
				viewsMenu.removeAll();
				if (!(pEnv.getViewHandler() instanceof ViewManager))
					return;
				ViewManager viewManager = (ViewManager) pEnv.getViewHandler();
				// The items come from a freshly created view menu; adding each one to viewsMenu
				// moves it out of that temporary menu.
				for (Component item : viewManager.createViewMenu().getMenuComponents())
					viewsMenu.add(item);
				viewManager.addViewMenuActions(viewsMenu);
				viewsMenu.addSeparator();
				viewsMenu.add(titleBarStyleItem);
			}
		});
		bar.add(viewsMenu);

		final JMenu editorsMenu = new JMenu("Editors");
		editorsMenu.addMenuListener(new MenuRebuilder() {
			public void menuSelected(MenuEvent e) {
				editorsMenu.removeAll();
				// With no edition handler the menu stays empty.
				if (pEnv.getEditionHandler() == null)
					return;
				for (Component item : pEnv.getEditionHandler().createFocusEditorMenu().getMenuComponents())
					editorsMenu.add(item);
			}
		});
		bar.add(editorsMenu);

		menu = new JMenu("Preferences");
		// A plain AbstractAction that is not registered, so updateActionState never touches it.
		// The dialog's owner is frame, which is still null if notifyFrame was never called.
		add(menu, new AbstractAction("Preferences...", IconFactory.getImageIcon("option_general.png")) {
			public void actionPerformed(ActionEvent e) {
				PreferencesDialog dialog = new PreferencesDialog(frame);
				dialog.setVisible(true);
			}
		});
		bar.add(menu);

		menu = new JMenu("Help");
		add(menu, register(new HomeWebAction(pEnv)));
		add(menu, register(new UserGuideWebAction(pEnv)));
		bar.add(menu);

		// The actions follow the focused edition: they are refreshed each time a menu opens.
		for (int i = 0; i < bar.getMenuCount(); i++)
			bar.getMenu(i).addMenuListener(new MenuRebuilder() {
				public void menuSelected(MenuEvent e) {
					updateActionState();
				}
			});
		// Sets the initial enabled state of the actions registered so far, before the bar is
		// shown.
		updateActionState();
		return bar;
	}

	/**
	 * Reuses undo, redo, cut, copy and paste from createSharedActions, so their state matches the
	 * Edit menu. New, Save and the two control actions are new instances, separate from the
	 * menu's.
	 */
	public JToolBar createMainToolBar(ICoguiProject pEnv) {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		add(toolbar, register(new NewAction(pEnv)));
		add(toolbar, register(new SaveProjectAction(pEnv, false)));
		toolbar.addSeparator();
		add(toolbar, undoAction);
		add(toolbar, redoAction);
		add(toolbar, cutAction);
		add(toolbar, copyAction);
		add(toolbar, pasteAction);
		toolbar.addSeparator();
		add(toolbar, register(new ControlVocabularyAction(pEnv, true)));
		add(toolbar, vocabularyListener(pEnv, new ControlGraphsAction(pEnv, true)));
		updateActionState();
		return toolbar;
	}

	/**
	 * The "Edit" submenu of an edition popup opened at pt: the shared edit actions, Paste
	 * inserting at pt, and "Copy as new fact" when the focused edition is a graph edition.
	 */
	public JMenu createMenuEdition(ICoguiProject pEnv, Point pt) {
		JMenu menu = new JMenu("Edit");
		// Sets the point on the shared Paste instance before its item is added. The main Edit menu
		// holds that same instance.
		pasteAction.setInsertionPoint(pt);
		addEditActions(menu);
		if (pEnv.getCurrentEdition() instanceof CGraphEdition) {
			menu.addSeparator();
			// Made for this popup only and not registered, so its own updateState call refreshes
			// it instead of updateActionState.
			ImportAsFactAction importAsFact = new ImportAsFactAction(pEnv, (CGraphEdition) pEnv.getCurrentEdition());
			importAsFact.updateState();
			add(menu, importAsFact);
		}
		updateActionState();
		return menu;
	}

	/**
	 * Adds the shared edit actions in separated groups. The main Edit menu and every popup use it,
	 * so both show the same instances and the same state.
	 */
	protected void addEditActions(JMenu menu) {
		add(menu, undoAction);
		add(menu, redoAction);
		menu.addSeparator();
		add(menu, cutAction);
		add(menu, copyAction);
		add(menu, pasteAction);
		add(menu, selectAllAction);
		add(menu, clearGraphAction);
		menu.addSeparator();
		add(menu, groupAction);
		add(menu, collapseAction);
		add(menu, expandAction);
		add(menu, hideAction);
		add(menu, showAction);
		add(menu, pinAction);
		menu.addSeparator();
		add(menu, zoomInAction);
		add(menu, zoomOutAction);
		add(menu, zoomResetAction);
		menu.addSeparator();
		add(menu, exportImageAction);
		add(menu, exportGraph2RDFAction);
		add(menu, translateGraphToDatalogAction);
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	/**
	 * Registers an action that follows the vocabulary's changes and checks.
	 */
	protected <A extends CoguiAction & VocabularyListener> A vocabularyListener(ICoguiProject pEnv, A action) {
		// Adds the action to the project's vocabulary listeners, then registers it. The one
		// instance thus reacts to vocabulary events and is refreshed along with the others.
		pEnv.addVocabularyListener(action);
		return register(action);
	}

	/**
	 * Watches the item's armed state: while armed it shows the action's description, and otherwise
	 * it resets the label to READY.
	 */
	protected JMenuItem add(JMenu menu, final Action action) {
		// JMenu.add(Action) builds an item bound to the action, so its text, icon and enabled
		// state follow the action.
		final JMenuItem item = menu.add(action);
		item.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Change events also fire for other model changes such as pressing, so the armed
				// flag decides which text to show.
				if (item.isArmed())
					describe(action);
				else if (descriptionLabel != null)
					descriptionLabel.setText(READY);
			}
		});
		return item;
	}

	protected void add(JToolBar toolbar, final Action action) {
		SmallButton button = new SmallButton(action);
		// Clears the text so that only the icon shows; the action's text still reaches the label
		// through describe.
		button.setText(null);
		// Buttons have no armed state as menu items do, so mouse enter and exit drive the
		// description instead.
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				describe(action);
			}

			public void mouseExited(MouseEvent e) {
				if (descriptionLabel != null)
					descriptionLabel.setText(READY);
			}
		});
		toolbar.add(button);
	}

	/**
	 * Prefers LONG_DESCRIPTION, then NAME, then READY. For example, an action with only a name
	 * shows that name.
	 */
	protected void describe(Action action) {
		if (descriptionLabel == null)
			return;
		Object text = action.getValue(Action.LONG_DESCRIPTION);
		if (text == null)
			text = action.getValue(Action.NAME);
		descriptionLabel.setText(text == null ? READY : text.toString());
	}

	/**
	 * Gives menuDeselected and menuCanceled empty bodies, so the anonymous subclasses above only
	 * write menuSelected.
	 */
	abstract static class MenuRebuilder implements MenuListener {
		public void menuDeselected(MenuEvent e) {
		}

		public void menuCanceled(MenuEvent e) {
		}
	}
}
