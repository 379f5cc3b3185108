/*
 * Keeps a tree of the elements of the focused dlgp editor in step with its text. When the panel is
 * activated, or the global lookup of dlgp data objects changes, it tries to attach to the focused
 * editor. On success it registers a document listener and reparses; otherwise a timer polls every
 * half second until a dlgp editor gains focus. Each edit starts a half-second quiet period, after
 * which updateContent reparses the whole text on the AWT thread, collects DLGPElementInfo entries
 * through a parser listener and hands them to NodeFactory for a new root.
 */
package fr.prineno.graphik.dlgpl.navigator;

import fr.prineno.graphik.dlgp.dlgpDataObject;
import fr.prineno.graphik.dlgp.jccparser.DLGP2Parser;
import fr.prineno.graphik.dlgp.jccparser.ParseException;
import fr.prineno.graphik.dlgp.jccparser.ParserListener;
import fr.prineno.graphik.dlgp.parser.DLGPParser;
import fr.prineno.graphik.dlgp.parser.DLGPTermFactory;

import java.awt.BorderLayout;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.EditorRegistry;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.netbeans.spi.navigator.NavigatorPanel;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;

/**
 * Navigator panel listing the elements of the focused dlgp document.
 */
public class DLGPNavigatorPanel extends JPanel implements NavigatorPanel,
		ExplorerManager.Provider, LookupListener {

	private static final long serialVersionUID = 1L;
	private final ExplorerManager manager;
	private final BeanTreeView beanTreeView;
	private final DocumentChangeListener documentListener;
	private final Lookup lookup;
	/**
	 * Polling timer, non-null only while waiting for a dlgp editor to gain focus.
	 */
	private Timer lookupTimer;
	private Lookup.Result<dlgpDataObject> result;

	/**
	 * Editor whose document carries documentListener; any listener on the previous document must
	 * be removed before connectedComponent() overwrites this field.
	 */
	private JTextComponent connectedTextComponent;

	/**
	 * Per-parse state written by startsObject and read by endsConjunction; firstConjunction is
	 * reset for each object so a rule is counted once per pair of conjunctions.
	 */
	private boolean firstConjunction = true;
	private ParserListener.OBJECT_TYPE currentType = null;
	private String currentName = null;
	private int currentLine = -1;

	public DLGPNavigatorPanel() {
		result = null;
		setLayout(new BorderLayout());
		manager = new ExplorerManager();

		// Lookup exposing the explorer manager's selected nodes together with this panel's action
		// map, handed out by getLookup.
		lookup = ExplorerUtils.createLookup(manager, getActionMap());
		beanTreeView = new BeanTreeView();

		// do not display root
		beanTreeView.setRootVisible(false);
		add(beanTreeView, BorderLayout.CENTER);

		documentListener = new DocumentChangeListener();
	}

	@Override
	public String getDisplayName() {
		return "DisplayName";
	}

	@Override
	public String getDisplayHint() {
		return "DisplayHint";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void panelActivated(Lookup lkp) {
		// Listening to the global context for dlgp data objects lets resultChanged reconnect when
		// the user switches editors.
		result = Utilities.actionsGlobalContext().lookupResult(
				dlgpDataObject.class);
		result.addLookupListener(this);

		// Detaching first keeps a reconnect to the same editor from leaving two listeners, which
		// would schedule two reparses per edit.
		if (null != connectedTextComponent) {
			connectedTextComponent.getDocument().removeDocumentListener(
					documentListener);
		}

		if (connectedComponent()) {
			connectedTextComponent.getDocument().addDocumentListener(
					documentListener);
			updateContent();
		} else {
			// No dlgp editor has focus yet, so poll until one does.
			startLookupTimer();
		}
		ExplorerUtils.activateActions(manager, true);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void panelDeactivated() {
		result.removeLookupListener(this);
		stopLookupTimer();
		if (null != connectedTextComponent) {
			connectedTextComponent.getDocument().removeDocumentListener(
					documentListener);
		}
		ExplorerUtils.activateActions(manager, false);
	}

	@Override
	public Lookup getLookup() {
		return lookup;
	}

	@Override
	public ExplorerManager getExplorerManager() {
		return manager;
	}

	/*
	 * Parses the connected document and rebuilds the node tree from the
	 * elements reported by the parser.
	 */
	private void updateContent() {
		// Without a connected editor the existing tree is left unchanged.
		if (connectedTextComponent == null) {
			return;
		}

		String txt = connectedTextComponent.getText();
		Reader reader = new StringReader(txt);
		// A fresh parser over a snapshot of the text; the callbacks below read its current token
		// to get the line of each element.
		DLGP2Parser dlgpParser = new DLGP2Parser(new DLGPTermFactory(), reader);
		final List<DLGPElementInfo> elements = new ArrayList<DLGPElementInfo>();

		ParserListener listener = new ParserListener() {

			@Override
			public void startsObject(OBJECT_TYPE objectType, String name) {
				firstConjunction = true;
				currentName = name;
				currentType = objectType;
				currentLine = dlgpParser.token.beginLine;
			}

			@Override
			public void declarePrefix(String directive, String prefix) {
				int lineNumber = dlgpParser.token.beginLine;
				elements.add(new DLGPElementInfo(lineNumber, "declare",
						"prefix: " + prefix));
			}

			@Override
			public void directive(String directive) {
				int lineNumber = dlgpParser.token.beginLine;
				elements.add(new DLGPElementInfo(lineNumber, "directive",
						directive));
			}

			@Override
			public void declareBase(String base) {
				int lineNumber = dlgpParser.token.beginLine;
				elements.add(new DLGPElementInfo(lineNumber, "declare",
						"base: " + base));
			}

			@Override
			public void declareUNA() {
				int lineNumber = dlgpParser.token.beginLine;
				elements.add(new DLGPElementInfo(lineNumber, "declare",
						"Unique Name Assumption"));
			}

			@Override
			public void declareTop(String top) {
				int lineNumber = dlgpParser.token.beginLine;
				elements.add(new DLGPElementInfo(lineNumber, "declare",
						"top: " + top));
			}

			@Override
			public void createsAtom(Object predicate, Object[] terms) {

			}

			@Override
			public void createsEquality(Object term1, Object term2) {

			}

			@Override
			public void answerTermList(Object[] terms) {

			}

			@Override
			public void endsConjunction(OBJECT_TYPE objectType) {

				// A mismatch between the type given at the object's start and the type that ends
				// it adds an error at the start line, and the element is still recorded below; an
				// object started as a fact but ended as a query yields an error plus a query
				// entry.
				if ((currentType != OBJECT_TYPE.UNKNOWN)
						&& (objectType != currentType)) {
					elements.add(new DLGPElementInfo(currentLine,
							"error",
							"Annotation problem: expected object type is "
									+ currentType + " and current is "
									+ objectType));
				}

				// Without a name, the line is re-read at every conjunction end, so an unnamed
				// object spanning several lines is placed where its last conjunction ends.
				if (currentName == null) {
					currentLine = dlgpParser.token.beginLine;
				}

				// finishes the current object if there is something
				// to finish...
				if (null != objectType) {
					switch (objectType) {

					case FACT:
						elements.add(new DLGPElementInfo(currentLine, "fact",
								currentName));
						break;

					case RULE:
						// a rule ends two conjunctions: only the
						// second one adds the rule.
						if (firstConjunction) {
							firstConjunction = false;
						} else {
							elements.add(new DLGPElementInfo(currentLine,
									"rule", currentName));
						}
						break;

					case QUERY:
						elements.add(new DLGPElementInfo(currentLine, "query",
								currentName));
						break;

					case NEG_CONSTRAINT:
						elements.add(new DLGPElementInfo(currentLine,
								"neg_constraint", currentName));
						break;

					// Any other type, such as UNKNOWN, becomes an error entry showing the type and
					// the name.
					default:
						elements.add(new DLGPElementInfo(currentLine,
								"error",
								"Unknow object: " + objectType + "["
										+ currentName + "]"));
						break;

					}
				}
			}

		};

		dlgpParser.addParserListener(listener);
		try {
			// document() runs the callbacks above synchronously; after a parse error the elements
			// gathered before it are still shown, and finally detaches the listener in every case.
			dlgpParser.document();
		} catch (ParseException ex) {
			Logger.getLogger(DLGPParser.class.getName()).log(Level.WARNING,
					null, ex);
		} finally {
			dlgpParser.removeParserListener(listener);
		}

		NodeFactory factory = new NodeFactory(elements,
				connectedTextComponent);

		// Setting a new root discards the previous tree; passing false makes Children build its
		// keys synchronously rather than in the background.
		manager.setRootContext(new AbstractNode(Children.create(factory, false)));

		beanTreeView.expandAll();

	}

	private void startLookupTimer() {
		// Cancelling any earlier timer keeps at most one poller alive.
		if (null != lookupTimer) {
			stopLookupTimer();
		}
		lookupTimer = new Timer();
		// Captured so a run queued before its timer was cancelled can see it is stale: the
		// identity check below fails once lookupTimer points elsewhere or is null.
		final Timer timer = lookupTimer;

		// poll whether there is a compatible dlgp document in focus
		lookupTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// the check and the reconnect run in the awt thread, as after an edit
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (lookupTimer == timer && connectedComponent()) {
							// found something!
							stopLookupTimer();
							connectedTextComponent.getDocument().addDocumentListener(
									documentListener);
							updateContent();
						}
					}
				});
			}
		}, 500, 500);
	}

	/**
	 * @return true, if and only if the focused component is a proper source for
	 *         the navigation.
	 */
	private synchronized boolean connectedComponent() {
		// Takes the focused editor as the candidate and drops it unless its document belongs to a
		// dlgp data object.
		connectedTextComponent = EditorRegistry.focusedComponent();
		if (connectedTextComponent != null) {
			DataObject dobj = NbEditorUtilities
					.getDataObject(connectedTextComponent.getDocument());
			if (!(dobj instanceof dlgpDataObject)) {
				connectedTextComponent = null;
			}
		}
		return connectedTextComponent != null;
	}

	private void stopLookupTimer() {
		if (null != lookupTimer) {
			// Cancelling also ends the timer's thread, so the next startLookupTimer creates a new
			// Timer.
			lookupTimer.cancel();
			lookupTimer = null;
		}
	}

	@Override
	public void resultChanged(LookupEvent ev) {

		// Reconnects to whatever dlgp editor has focus, or falls back to polling when none does.
		if (null != connectedTextComponent) {
			connectedTextComponent.getDocument().removeDocumentListener(
					documentListener);
		}
		if (connectedComponent()) {
			stopLookupTimer();
			connectedTextComponent.getDocument().addDocumentListener(
					documentListener);
			updateContent();
		} else {
			startLookupTimer();
		}

	}

	/**
	 * Allows to observe the changes on the text area and hence to react only
	 * after there have been no changes for at least half a second.
	 * 
	 * The time difference is checked in the timer thread; the update itself
	 * is then executed in the awt thread.
	 */
	private final class DocumentChangeListener implements DocumentListener {

		/**
		 * Written by edit callbacks and read on the timer thread, hence volatile.
		 */
		private volatile long lastUpdate = 0;
		private final Timer delayTimer = new Timer();

		@Override
		public void insertUpdate(DocumentEvent e) {
			modificationHappened();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			modificationHappened();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			modificationHappened();
		}

		private void modificationHappened() {
			lastUpdate = System.currentTimeMillis();
			// Each edit schedules its own check 500 ms later, and only a check that sees no newer
			// edit reparses: edits at 0 and 300 ms schedule checks at 500 and 800; the first sees
			// 200 ms of quiet and does nothing, the second sees 500 and updates.
			delayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// check whether half a second has passed
					if (System.currentTimeMillis() - lastUpdate >= 500) {
						// back in AWT thread:
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								updateContent();
							}
						});
					}
				}
			}, 500);
		}
	}

}
