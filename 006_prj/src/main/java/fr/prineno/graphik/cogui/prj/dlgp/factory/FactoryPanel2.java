/*
 * Provides a panel where the user types Datalog+/- (DLGP) text, which is reparsed on every edit
 * into conceptual graphs against a clone of the project vocabulary. Each parsed statement is
 * written as a cogxml file into an in-memory folder, and a tree view shows that folder as new
 * objects to drag. Individuals unknown to the vocabulary get generated ids and stay pending in two
 * maps. When a produced file is deleted outside a clear, the pending individuals of its graph are
 * added to the project vocabulary. A toolbar action does the reverse: it writes the graph of the
 * selected editor as DLGP into the text area, which in turn triggers a reparse.
 */
package fr.prineno.graphik.cogui.prj.dlgp.factory;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.io.DLGPWriter;
import fr.prineno.graphik.cogcore.core.io.DatalogParser;
import fr.prineno.graphik.cogcore.core.io.ITerm;
import fr.prineno.graphik.cogcore.core.io.Term;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Factory panel.
 */
public class FactoryPanel2 extends JPanel implements ExplorerManager.Provider {

    /**
     * Project this panel works for; when it is null, createComponent builds only a placeholder
     * label.
     */
    private CoguiProject last_pEnv = null;
    private JTextArea codeEditor = null;
    private final transient ExplorerManager explorerManager = new ExplorerManager();
    private static final String default_msg = "Press Ctrl-Space to use automatic completion";

    private JPanel statusBar = null;
    private JLabel jLabel = null;
    private TranslateGraphToDatalogAction translateAction = null;

    private Lookup lookup;
    private FileObject foRoot;
    /**
     * Failure caught in endOfStatement during the current parse; it is rethrown after parse
     * returns so the status bar can show it.
     */
    private Exception pendingException = null;

    /**
     * Raised while clearList deletes files, so the deletion listener does not commit pending
     * individuals for those deletions.
     */
    private boolean clearing = false;
    /**
     * Individuals created while parsing but not yet in the project vocabulary, keyed by their
     * generated id.
     */
    private HashMap<String,PendingIndividual> pendingIndividualsMap = new HashMap<String,PendingIndividual>();
    /**
     * Inverse of the previous map, from label to generated id, so a label used twice in one parse
     * reuses one id.
     */
    private HashMap<String,String> pendingIndividualLabelMap = new HashMap<String,String>();
    /**
     * Graph behind each in-memory file, keyed by file path, so a deletion can find that graph's
     * concepts.
     */
    private HashMap<String, CGraph> fileMap = new HashMap<String, CGraph>();
    
    /**
     * creates a new "Factory panel" associated with a defined Project
     */
    public FactoryPanel2(CoguiProject prj) {

        super(new BorderLayout());

        // The folder lives in an in-memory file system, so produced graphs are not written to the
        // project directory.
        FileSystem fs = FileUtil.createMemoryFileSystem();
        try {
            foRoot = fs.getRoot().createFolder("tmp");
            foRoot.addFileChangeListener(new FileChangeAdapter(){
                @Override
                public void fileDeleted(FileEvent fe) {
                    // Only deletions made outside clearList commit pending individuals: each
                    // concept's individual that is still pending is added to the project
                    // vocabulary under "def" and removed from both pending maps.
                    if (!clearing) {
                    try {
                        CGraph g = fileMap.get(fe.getFile().getPath());
                        for (Concept concept : g.getConcepts()) {
                            String indivId = concept.getIndividual();
                            if (indivId!= null) {
                                PendingIndividual pi = pendingIndividualsMap.get(indivId);
                                if( pi != null ) {
                                    prj.getVocModel().addIndividual(pi.id,pi.label,pi.privilegedType, "def");
                                    pendingIndividualsMap.remove(pi.id);
                                    pendingIndividualLabelMap.remove(pi.label);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    }
                }
            });
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        // last_pEnv must be set before createComponent runs, because a null project yields only a
        // label.
        this.last_pEnv = prj;
        this.add(createComponent(), BorderLayout.CENTER);

    }

    protected void clearList() {
        // Called at the start of every parse: the three maps are emptied and every produced file
        // is deleted, with clearing raised so the listener ignores these deletions.
        clearing = true;
        pendingIndividualsMap.clear();
        pendingIndividualLabelMap.clear();
        fileMap.clear();
        for (FileObject fo: foRoot.getChildren()) {
            try {
                fo.delete();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        clearing = false;
    }

    /**
     * creates component of Factory panel
     */
    protected JComponent createComponent() {
        if (last_pEnv == null) {
            return new JLabel("No project loaded");
        }
        JPanel mainPanel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        statusBar = new JPanel();
        jLabel = new JLabel(default_msg);
        jLabel.setForeground(Color.blue);
        this.statusBar.add(jLabel);
        AbstractAction clearAction = new AbstractAction("Clear", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/new.gif", false)) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Emptying the editor fires the document listener, and the resulting parse clears
                // the list of new objects.
                codeEditor.setText("");
            }
        };
        clearAction.putValue(AbstractAction.SHORT_DESCRIPTION, "Clear");
        toolBar.add(clearAction);

        mainPanel.add(toolBar, BorderLayout.NORTH);

        JPanel scriptPanel = new JPanel(new BorderLayout());
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        // scriptPanel is handed to TextEditorHelper together with the text area; only scriptPanel
        // is added to the layout below.
        TextEditorHelper.decorateFactory(last_pEnv, textArea, scriptPanel);

        AbstractAction refreshVocAction = new AbstractAction("Refresh", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/refresh_voc2.png", false)) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Reinstalls completion from the project's current vocabulary, so that types added
                // since the panel was built are offered.
                TextEditorHelper.installFactoryCompletion(last_pEnv, textArea);
            }
        };
        refreshVocAction.putValue(AbstractAction.SHORT_DESCRIPTION, "Synchronize completion tool with vocabulary");
        toolBar.add(refreshVocAction);

        translateAction = new TranslateGraphToDatalogAction(last_pEnv);
        toolBar.add(translateAction);
        this.codeEditor = textArea;

        // Inserts, removals and attribute changes all reparse the whole text, so the object list
        // follows the editor content.
        codeEditor.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                parseObjects();
            }

            public void removeUpdate(DocumentEvent e) {
                parseObjects();
            }

            public void changedUpdate(DocumentEvent e) {
                parseObjects();
            }
        });

        mainPanel.add(scriptPanel, BorderLayout.CENTER);
        mainPanel.add(statusBar, BorderLayout.SOUTH);
        // DnD list creation
        JScrollPane newObjectList = initNewObjectsList();
        // BeanTreeView is itself a scroll pane; it is wrapped again here to force a vertical bar
        // and no horizontal bar.
        JScrollPane scrollPane = new JScrollPane(newObjectList);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        JPanel newObjectPanel = new JPanel(new BorderLayout());
        newObjectPanel.add(scrollPane, BorderLayout.CENTER);
        JLabel title = new JLabel("New objets to drag: ");
        title.setForeground(last_pEnv.getVocModel().getColor());
        title.setToolTipText(this.last_pEnv.getProjectDirectory().getPath());
        newObjectPanel.add(title, BorderLayout.NORTH);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainPanel, newObjectPanel);
        splitPane.setOneTouchExpandable(false);
        // The editor side receives 75% of any extra width when the split pane is resized.
        splitPane.setResizeWeight(0.75);
        Dimension minimumSize = new Dimension(50, 50);
        scrollPane.setMinimumSize(minimumSize);
        mainPanel.setMinimumSize(minimumSize);

        return splitPane;

    }

    /**
     * @return the explorerManager
     */
    public ExplorerManager getExplorerManager() {
        return explorerManager;
    }

    /**
     * action that converts the currently edited graph into DLGP language
     *
     */
    @SuppressWarnings("serial")
    public class TranslateGraphToDatalogAction extends AbstractAction {

                private static final String ACTION_COMMAND_KEY_GRAPH2DLGP = "graph2dlgp-command";
                private static final String NAME_GRAPH2DLGP = "Translate current graph";
                private static final String SHORT_DESCRIPTION_GRAPH2DLGP = "Translate currently edited graph in Datalog+/- language";
                private static final String LONG_DESCRIPTION_GRAPH2DLGP = "Translate currently edited graph in Datalog+/- language";
                private static final int MNEMONIC_KEY_GRAPH2DLGP = KeyEvent.VK_T;

        /**
         * Sets the label, icon, descriptions, Alt-T mnemonic and command key; the project used
         * when the action runs is the enclosing panel's last_pEnv.
         */
        public TranslateGraphToDatalogAction(ICoguiProject pEnv) {
            Image iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/store.gif");
            ImageIcon icon = new ImageIcon(iconImage);

            putValue(Action.NAME, NAME_GRAPH2DLGP);
            putValue(AbstractAction.SMALL_ICON, icon);
            putValue(AbstractAction.SHORT_DESCRIPTION, SHORT_DESCRIPTION_GRAPH2DLGP);
            putValue(AbstractAction.LONG_DESCRIPTION, LONG_DESCRIPTION_GRAPH2DLGP);
            putValue(AbstractAction.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GRAPH2DLGP));
            putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GRAPH2DLGP);
        }

        /**
         * get the current editor
         */
        private TopComponent getCurrentEditor() {
            // Returns the top component currently selected in the window system's editor mode.
            Mode editor = WindowManager.getDefault().findMode("editor");
            return editor.getSelectedTopComponent();
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            CoguiUtilities.saveEditions();
            // get the current editor
            TopComponent current_editor = getCurrentEditor();
            
            if (current_editor != null) {
                CoguiProject current_prj = current_editor.getLookup().lookup(CoguiProject.class);
                // Graphs from another project are refused, because the writer below uses this
                // panel's project vocabulary and language.
                if (current_prj != last_pEnv) {
                    NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Select an edited graph on " + last_pEnv.getProjectDirectory().getName() + " project", NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notify(msg);
                    return;
                }
                CGraph graph = current_editor.getLookup().lookup(CGraph.class);
                if (graph == null) {
                    NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Edit a graph to import it in the factory view", NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notify(msg);
                    return;
                }
                StringWriter sw = new StringWriter();

                // Produces PRETTY output, using this project's vocabulary wrapped in KB3 and the
                // project's language for labels.
                DLGPWriter dtgWriter = new DLGPWriter(sw, DLGPWriter.DatalogFormat.PRETTY, new KB3(last_pEnv), last_pEnv.getLanguage());
                try {
                    // Rule is tested before nature, so a Rule is always written as a rule.
                    // Otherwise the nature "query" or "nconstraint" (any case) selects the writer,
                    // and any other nature is written as a fact.
                    if (graph instanceof Rule) {
                        dtgWriter.writeRule((Rule) graph);
                    } else if ("query".equalsIgnoreCase(graph.getNature())) {
                        dtgWriter.writeQuery(graph);
                    } else if ("nconstraint".equalsIgnoreCase(graph.getNature())) {
                        dtgWriter.writeNegConstraint(graph);
                    } else {
                        dtgWriter.writeFact(graph);
                    }
                    
                    // Setting the text triggers parseObjects through the document listener, so the
                    // translated graph reappears in the new objects list.
                    codeEditor.setText(sw.toString());
                } catch (Exception e) {
                    // Any writer failure cancels the translation and leaves the editor text
                    // unchanged.
                    javax.swing.JOptionPane.showMessageDialog(last_pEnv.getFrame(), "This graph cannot be tranlated in Datalog:\n" + e.getMessage(), "Abort translation", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Creation of the List of new objects that can be dropped in Graphik Editor
     */
    private JScrollPane initNewObjectsList() {
        BeanTreeView ov = new BeanTreeView();
        ov.setRootVisible(false);
        add(ov, BorderLayout.CENTER);
        
        try {
            // The tree's root is the node of the in-memory folder, so each file saved by saveGraph
            // appears as a node in the view.
            DataObject doRoot = DataObject.find(foRoot);
            explorerManager.setRootContext(doRoot.getNodeDelegate());
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }

        ActionMap map = getActionMap();
        // Copy is bound to the explorer's copy action, so selected nodes can be copied from the
        // view.
        map.put(DefaultEditorKit.copyAction, ExplorerUtils.actionCopy(explorerManager));

        // Exposes the explorer's selected nodes and the action map to the platform; the fixed part
        // adds no objects.
        lookup = new ProxyLookup(new Lookup[]{
                    Lookups.fixed(new Object[]{
                    }),
                    ExplorerUtils.createLookup(explorerManager, map)
                });
        
        return ov;
    }

    public Lookup getLookup() {
        return lookup;
    }

    public void setText(String s) {
        codeEditor.setText(s);
    }


    protected void parseObjects() {
        // The list is rebuilt from scratch on each edit: previous files and pending individuals
        // are dropped before parsing.
        clearList();
        pendingException = null;
        try {
            String txt = codeEditor.getText();
            // Text made only of whitespace resets the status message and stops before any parsing.
            if (txt.replaceAll("\\s", "").length() == 0) {
                jLabel.setText(default_msg);
                jLabel.setForeground(Color.blue);
                return;
            }
            // Parsing runs against a clone of the project vocabulary rather than the project's own
            // object; new individuals go to the pending maps instead.
            Vocabulary voc = (Vocabulary) last_pEnv.getVocabulary().clone();
            String ctRoot = last_pEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false);
            DatalogParser parser = new DatalogParser(new KnowledgeBase(voc), last_pEnv.getLanguage(), ctRoot, false, false, false, false) {

                @Override
                public Object createIRI(String s) {
                    // A prefixed name such as "p:x" is resolved through the project's namespace
                    // map. If there is no colon or the prefix is unknown, the string is split
                    // after its first '#', so "a#b" gives "a#" and "b". Without a '#', indexOf
                    // returns -1 and the whole string becomes the suffix.
                    String ns = null;
                    String suffix = null;
                    int i = s.indexOf(":");
                    if (i >= 0) {
                        ns = last_pEnv.getVocModel().getNS(s.substring(0, i));
                        suffix = s.substring(i + 1);
                    }
                    if (ns == null || suffix == null) {
                        i = s.indexOf("#");
                        ns = s.substring(0, i + 1);
                        suffix = s.substring(i + 1);
                    }
                    String iri = ns + suffix;
                    return new Term(ITerm.TERM_TYPE.CONSTANT, iri);
                }

                @Override
                protected String createIndividual(String label, String privilegedType) {
                    // Labels are URL-decoded as UTF-8, so percent-escaped characters can match
                    // vocabulary labels.
                    try {
                        label = URLDecoder.decode(label,"utf8");
                    } catch (UnsupportedEncodingException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    // Resolution order: the full label in the cloned vocabulary, then the label
                    // with a known namespace stripped, then a pending individual with that label,
                    // and only then a freshly generated id.
                    if( kb.getVocabulary().getIndividualId(label, "def") != null )
                        return kb.getVocabulary().getIndividualId(label, "def");
                    
                    String prefix = last_pEnv.getVocModel().getPrefixOf2(label);
                    if (prefix != null) {
                        String ns = last_pEnv.getVocModel().getNS(prefix);
                        // The label is shortened by the length of its prefix's namespace before
                        // the second lookup.
                        label = label.substring(ns.length());
                        if (kb.getVocabulary().getIndividualId(label, "def") != null) {
                            return kb.getVocabulary().getIndividualId(label, "def");
                        }
                    }
                    
                    PendingIndividual pi = null;
                    String indivId = pendingIndividualLabelMap.get(label);
                    if( indivId != null) {
                        pi = pendingIndividualsMap.get(indivId);
                    }
                    
                    if(pi == null) {
                        // A new pending individual is recorded in both maps but added to no
                        // vocabulary here; only the deletion listener commits it.
                        pi = new PendingIndividual(IDBuilder.generate("", false),label,privilegedType);
                        pendingIndividualsMap.put(pi.id,pi);
                        pendingIndividualLabelMap.put(label,pi.id);
                    }
                    
                    return pi.id;
                }

                @Override
                protected String declareConceptType(String predicate) throws Exception {
                    // A known prefix has its namespace removed. Without a prefix, the namespace
                    // that the @base line of the parsed text declares is removed if present.
                    // Otherwise the predicate is used unchanged.
                    String prefix = last_pEnv.getVocModel().getPrefixOf2(predicate);
                    String predicate_label;
                    if (prefix == null && predicate.startsWith("http://www.prineno.fr/cogui#")) {
                        predicate_label = predicate.substring("http://www.prineno.fr/cogui#".length());
                    } else if (prefix != null) {
                        predicate_label = predicate.substring(last_pEnv.getVocModel().getNS(prefix).length());
                    } else {
                        predicate_label = predicate;
                    }
                    
                    // The project's vocabulary model is consulted first, then the URL-decoded
                    // label in the cloned vocabulary; an unknown label aborts the statement with
                    // an exception.
                    String ctId = last_pEnv.getVocModel().getCTId(predicate_label, lang);
                    if (ctId == null) {
                        String label = URLDecoder.decode(predicate_label, "utf8");
                        ctId = kb.getVocabulary().getConceptTypeId(label, lang);
                    }
                    if( ctId == null) {
                        throw new Exception("Unknown concept type label \""+predicate+"\"");
                    }
                    return ctId;
                }

                @Override
                protected String declareRelationType(String predicate,int arity) throws Exception {
                    // Uses the same label derivation and lookup order as declareConceptType, and
                    // adds a check on arity.
                    String prefix = last_pEnv.getVocModel().getPrefixOf2(predicate);

                    String predicate_label;
                    if (prefix == null && predicate.startsWith("http://www.prineno.fr/cogui#")) {
                        predicate_label = predicate.substring("http://www.prineno.fr/cogui#".length());
                    } else if (prefix != null) {
                        predicate_label = predicate.substring(last_pEnv.getVocModel().getNS(prefix).length());
                    } else {
                        predicate_label = predicate;
                    }

                    String rtId = last_pEnv.getVocModel().getRTId(predicate_label, lang);
                    if( rtId == null) {
                        String label = URLDecoder.decode(predicate_label,"utf8");
                        rtId = kb.getVocabulary().getRelationTypeId(label, lang);
                    }
                    if( rtId == null) {
                        throw new Exception("Unknown relation type label \""+predicate+"\"");
                    }
                    // The number of terms must equal the size of the type's conjunctive signature.
                    // For example, a predicate used with 3 terms on a type with 2 signature
                    // entries is rejected, and the message states the expected arity.
                    if( arity != kb.getVocabulary().getConjunctiveSignature(rtId).size()) {
                        throw new Exception("Problem with signature of predicate \""+kb.getVocabulary().getRelationTypeLabel(rtId, lang)+"\": arity="
                                +kb.getVocabulary().getConjunctiveSignature(rtId).size());
                    }
                    return rtId;
                }
                
                @Override
                protected CgObject endOfStatement() throws Exception {
                    // Each completed statement is saved as a file. Any failure is stored instead
                    // of thrown and rethrown after parse returns; each failure overwrites the
                    // previous one, so only the last is kept.
                    try {
                        CgObject cog = super.endOfStatement();
                        // write the graph into the in-memory folder of new objects
                        saveGraph((CGraph) cog);
                        return cog;
                    } catch (Exception e) {
                        pendingException = e;
                    }
                    return null;
                }
                
            };
            // Every project namespace prefix is declared after a @base line and ahead of the user
            // text, so the text can use those prefixes without declaring them. For example, prefix
            // ex with namespace N adds "@prefix ex: <N>".
            Iterator<String> itPrefix = last_pEnv.getVocModel().iteratorNSPrefix();
            String toParse = "@base <http://www.prineno.fr/cogui#>\n";
            while(itPrefix.hasNext()) {
                String prefix = itPrefix.next();
                String ns = last_pEnv.getVocModel().getNS(prefix);
                toParse += ("@prefix "+prefix+": <"+ns+">\n");
            }
            toParse += txt;
            parser.parse(new StringReader(toParse));
            // Rethrowing the stored failure sends it to the same handler as parse errors.
            if( pendingException != null ) {
                throw pendingException;
            }
            jLabel.setText(default_msg);
            jLabel.setForeground(Color.blue);
        } catch (Throwable t) {
            jLabel.setText(t.getMessage());
            jLabel.setForeground(Color.red);
        } 
    }

    private CGraph saveGraph(CGraph graph) throws Exception {
        // Wraps the graph or rule element in a "cogui" root element and writes it as UTF-8 to a
        // new file named by the graph's name, with its nature as the extension.
        Document docGraph = CogxmlWriter.createDomDocument();
        Element rootGraph = docGraph.createElement("cogui");
        docGraph.appendChild(rootGraph);
        Element graphElem;
        if (graph instanceof Rule) {
            graphElem = CogxmlWriter.createRuleElement(docGraph, (Rule) graph);
        } else {
            graphElem = CogxmlWriter.createGraphElement(docGraph, graph, graph, false, true);
        }
        rootGraph.appendChild(graphElem);
        // createData throws an IOException if a file with that name and extension already exists;
        // that exception reaches endOfStatement and is shown in the status bar.
        FileObject fGraph = foRoot.createData(graph.getName(), graph.getNature());
        CogxmlWriter.writeDocument(docGraph, fGraph.getOutputStream(), "utf-8", true);
        // The path key lets the deletion listener find this graph's concepts later.
        fileMap.put(fGraph.getPath(), graph);
        return graph;
    }

    /**
     * Individual met while parsing that is absent from the vocabulary; its privilegedType is
     * passed on when the deletion listener commits it.
     */
    private class PendingIndividual {
        String id;
        String label;
        String privilegedType;
        PendingIndividual(String id,String label,String privilegedType) {
            this.id = id;
            this.label = label;
            this.privilegedType = privilegedType;
        }
    }

}
