package fr.prineno.graphik.cogui.prj.util;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Translator;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.debug.ErrorDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorTopComponent;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.voc.CGType;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.text.StyledDocument;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.visual.graph.GraphScene;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Utility class for cogui
 */
@SuppressWarnings("ConvertToStringSwitch")
public class CoguiUtilities {

 /**
  * All project paths are joined with "/". java.io.File also accepts this on Windows.
  */
 public static final String SEP = "/";

    public static java.util.prefs.Preferences getPreferences() {
        // Preferences are stored per module, keyed by the CoguiProject class.
        return NbPreferences.forModule(CoguiProject.class);
    }

    /**
     * This method serves to open a TopComponent of type clazz in any case
     *
     * @param <T>
     * @param clazz Class of TopComponent to open
     * @param mode Name of the window mode the TopComponent is docked into
     * @return A topComponent of type clazz or null if it can't be open
     */
    public static <T extends TopComponent> T openTC(final Class<T> clazz, final String mode) {
        TopComponent tc = findTopComponent(clazz, null);
        if (tc == null) {
            try {
                // Needs a public no-argument constructor. Any failure to build the component makes
                // this method return null.
                tc = clazz.newInstance();
            } catch (Exception ex) {
                return null;
            }
        }
        if (!tc.isOpened()) {
            // The mode must name an existing window mode. Docking only happens when the component
            // was not already open, and before it opens.
            Mode myMode = WindowManager.getDefault().findMode(mode);
            myMode.dockInto(tc);
            tc.open();
        }

        // Even an already open component is activated, which brings it to the front.
        tc.requestActive();
        // tc is either a clazz instance built above or the result of clazz.cast, so this cast
        // holds.
        return (T) tc;
    }

    /**
     * This methods serves to find an opened TopComponent of type clazz whose
     * lookup holds the VocModel objectToFind
     *
     * @param <T>
     * @param clazz Class of the TopComponent to find
     * @param objectToFind VocModel held by the TopComponent, or null for any
     * @return the first matching TopComponent or null
     */
    public static <T extends TopComponent> T findTopComponent(final Class<T> clazz, final VocModel objectToFind) {
        final Set<? extends TopComponent> openTopComponents = WindowManager.getDefault().getRegistry().getOpened();
        for (TopComponent tc : openTopComponents) {
            // The VocModel is compared by identity, not equals. A null objectToFind matches the
            // first open component of the class.
            if (clazz.isInstance(tc)
                    && (objectToFind == null || tc.getLookup().lookup(VocModel.class) == objectToFind)) {
                return clazz.cast(tc);
            }
        }
        return null;
    }

    /**
     * This methods serves to read the file associated to the graphId in the
     * project prj. It creates its FileObject and applies the method readGraph
     * unless the graph is already loaded
     *
     * @param prj Project which the graph belongs to
     * @param graphId Unique identifier of the graph
     * @return the CGraph read from the file
     */
    public static CGraph getGraph(Project prj, String graphId) {
        try {
            FileObject fo = getFile(prj, graphId);
            if (fo == null) {
                return null;
            }
            DataObject dObj = DataObject.find(fo);
            CGraph g = dObj.getLookup().lookup(CGraph.class);
            if (g != null) {
                return g;
            } else {
                return readGraph(fo);
            }
        } catch (Exception ex) {
            // Any failure is printed and turned into null. A missing file also gives null, so
            // callers cannot tell the two apart.
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * This methods serves to retrieve a folder in the project prj
     *
     * @param prj Project which the folder belongs to
     * @param relativePath Path of the folder relatively to prj's folder
     * @return the folder or null if it does not exist
     */
    public static FileObject getFolder(Project prj, String relativePath) {
        // Returns null unless the folder already exists on disk. Nothing is created.
        String filePath = prj.getProjectDirectory().getPath() + SEP + relativePath;
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }
        return FileUtil.toFileObject(f);
    }

    /**
     * This methods serves to retrieve the graph's file in the project prj
     *
     * @param prj Project which graphs belong to
     * @param g graph to search for in prj
     * @return the graph's file
     */
    public static FileObject getFile(Project prj, CGraph g) {
        return getFile(prj, g.getId());
    }

    /**
     * This methods serves to retrieve the graph's file in the project prj
     *
     * @param prj Project which graphs belong to
     * @param gId unique identifier of the graph
     * @return the graph's file
     */
    public static FileObject getFile(Project prj, String gId) {
        // gId is taken as a path relative to the project directory, in the same form readGraph
        // stores in a graph's id.
        String filePath = prj.getProjectDirectory().getPath() + SEP + gId;
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }
        return FileUtil.toFileObject(f);
    }

    /**
     * This methods serves to read the graph stored in the file fo
     *
     * @param fo File object which contains the graph
     * @return the graph stored in the file fo
     * @throws Exception
     */
    public static CGraph readGraph(FileObject fo) throws Exception {
        DataObject dObj = DataObject.find(fo);
        // A graph already held in the DataObject lookup is returned as is. Callers then share the
        // instance an open editor works on, and the file is not parsed again.
        CGraph existingG = dObj.getLookup().lookup(CGraph.class);
        if (existingG != null) {
            return existingG;
        } else {
            return readGraph(fo, CogxmlReader.read(FileUtil.toFile(fo)));
        }
    }

    /**
     * Reads the graph of the document as the one of the file fo, whose project gives the
     * vocabulary.
     */
    public static CGraph readGraph(FileObject fo, Document doc) throws Exception {
            Project prj = FileOwnerQuery.getOwner(fo);
            NodeList coguiList = doc.getElementsByTagName("cogui"); // find tag 'cogui' in xml
            // The cogui tag may be anywhere in the document, not only at the root.
            if (coguiList.getLength() == 0) {
                throw new Exception("File " + fo.getNameExt() + " is not a cogui graph");
            } else {
                // The rule tag is looked for before the graph tag, so a document holding both is
                // read as a Rule. Only the first matching element is used.
                NodeList ruleList = doc.getElementsByTagName("rule"); // find tag 'rule' in xml
                if (ruleList.getLength() > 0) {
                    Element rule_elem = (Element) ruleList.item(0);
                    // The owner of fo must be an ICoguiProject, because the vocabulary used for
                    // parsing comes from it.
                    Rule r = CogxmlReader.readRule(rule_elem, ((ICoguiProject) prj).getVocabulary());
                    // The id is the project-relative path, and the set is the relative path of the
                    // parent folder. The nature is taken from the MIME type and is null for a type
                    // that getNatureFromMimeType does not list.
                    r.setId(getRelativePath(fo));
                    r.setName(fo.getName());
                    r.setSet(getRelativePath(fo.getParent()));
                    r.setNature(getNatureFromMimeType(fo.getMIMEType()));
                    return r;
                } else {
                    NodeList graphList = doc.getElementsByTagName("graph"); // find tag 'graph' in xml
                    if (graphList.getLength() == 0) {
                        throw new Exception("graph is not define in document");
                    } else {
                        Element graph_elem = (Element) graphList.item(0);
                        CGraph g = CogxmlReader.readGraph(graph_elem, ((ICoguiProject) prj).getVocabulary());
                        g.setId(getRelativePath(fo));
                        g.setName(fo.getName());
                        g.setSet(getRelativePath(fo.getParent()));
                        g.setNature(getNatureFromMimeType(fo.getMIMEType()));
                        return g;
                    }
                }

            }
    }

    /**
     * Shows in the edition the graph that the text of the file's Source tab holds, in place of the
     * one it showed. A text that does not read as a graph leaves the edition as it was, and false
     * is returned.
     */
    public static boolean reloadEdition(JGraphEdition edition, FileObject fo, StyledDocument doc) {
        try {
            String text = doc.getText(0, doc.getLength());
            edition.replaceEditedObject(readGraph(fo, CogxmlReader.read(new InputSource(new StringReader(text)))));
            edition.setDirty(false);
            return true;
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            return false;
        }
    }

    /**
     * This methods serves to save graph in parent folder
     *
     * @param parent Folder which will contain the graph
     * @param graph CGraph to save
     * @return CGraph contained by the file
     */
    public static CGraph saveGraph(File parent, String path, CGraph graph) throws Exception {
        Document docGraph = CogxmlWriter.createDomDocument();
        Element rootGraph = docGraph.createElement("cogui");
        docGraph.appendChild(rootGraph);
        Element graphElem = CogxmlWriter.createGraphElement(docGraph, graph, graph, false, true);
        rootGraph.appendChild(graphElem);
        // create folder
        if (path.endsWith("/")) {
            // remove last path separator
            path = path.substring(0, path.length() - 1);
        }
        // Characters that Windows forbids in file names become "_". Slashes are kept, so "a:b/c"
        // creates the nested folders "a_b/c".
        path = path.replaceAll("[:*?\"<>|]", "_");
        File folder = new File(parent.getPath() + SEP + path);
        folder.mkdirs();
        // save graph in xml format
        String fpath = graph.getName();
        String theEnd = "." + graph.getNature();
        // The nature is appended as an extension only when it is missing. Name "g1" with nature
        // "fact" becomes "g1.fact", and "g1.fact" stays unchanged.
        if (!fpath.endsWith(theEnd)) {
            fpath += theEnd;
        }
        // The file name is rewritten only when the default file system rejects the full path.
        // Backslashes turn into "/", so "x\y" becomes a subpath. Reserved characters then become
        // "_".
        if (!isValidPath(folder.getPath() + SEP + fpath)) {
            fpath = fpath.replaceAll("[\\\\]", "/");
            fpath = fpath.replaceAll("[:*?\"<>|]", "_").replace("//", "/");
        }
        // The id, set and name of the object passed in are overwritten, so the caller's graph now
        // carries the stored name with its extension.
        graph.setId(path + SEP + fpath);
        graph.setSet(path);
        graph.setName(fpath);
        File fRule = new File(folder, fpath);
        CogxmlWriter.writeDocument(docGraph, new OutputStreamWriter(new FileOutputStream(fRule), StandardCharsets.UTF_8), "utf-8", true);
        return graph;
    }

    /**
     * This methods serves to save rule in parent folder
     *
     * @param parent Folder which will contain the rule
     * @param rule Rule to save
     * @return Rule contained by the file
     */
    public static Rule saveRule(File parent, String path, Rule rule) throws Exception {
        Document docRule = CogxmlWriter.createDomDocument();
        Element rootRule = docRule.createElement("cogui");
        docRule.appendChild(rootRule);
        Element ruleElem = CogxmlWriter.createRuleElement(docRule, rule);
        rootRule.appendChild(ruleElem);
        // create folder
        if (path.endsWith("/")) {
            // remove last path separator
            path = path.substring(0, path.length() - 1);
        }
        // Same folder and name handling as saveGraph: trailing "/" removed and reserved characters
        // replaced by "_".
        path = path.replaceAll("[:*?\"<>|]", "_");
        File folder = new File(parent.getPath() + SEP + path);
        folder.mkdirs();
        // save rule in xml format
        String fpath = rule.getName();
        String theEnd = "." + rule.getNature();
        // The nature is appended as an extension only when the name lacks it.
        if (!fpath.endsWith(theEnd)) {
            fpath += theEnd;
        }
        if (!isValidPath(folder.getPath() + SEP + fpath)) {
            fpath = fpath.replaceAll("[\\\\]", "/");
            fpath = fpath.replaceAll("[:*?\"<>|]", "_").replace("//", "/");
        }
        // The rule passed in is updated in place with its new id, set and name.
        rule.setId(path + SEP + fpath);
        rule.setSet(path);
        rule.setName(fpath);
        File fRule = new File(folder, fpath);
        CogxmlWriter.writeDocument(docRule, new OutputStreamWriter(new FileOutputStream(fRule), StandardCharsets.UTF_8), "utf-8", true);
        return rule;
    }

    /**
     * Return true if the path is a valid path
     *
     * @param path
     * @return true if the path is valid
     */
    public static boolean isValidPath(String path) {
        try {
            // Paths.get throws InvalidPathException for characters the default file system cannot
            // hold. A null path gives false instead of an exception.
            Paths.get(path);
        } catch (InvalidPathException | NullPointerException ex) {
            return false;
        }
        return true;
    }

    public static String ctLabel(VocModel vmodel, String[] ids, String separator) {
        String label = null;
        // Each id falls back in order: the model's label, the undefined-type translator, "#id#"
        // for a data type, then a fixed placeholder. Labels for {"A","B"} with ";" give "LA;LB".
        // An empty array gives null.
        for (String id : ids) {
            // find label for concept
            String s = vmodel.getCTLabel(id);
            if (s == null) {
                s = vmodel.getVoc().getUndefined().getConceptTypeTranslator().getLabel(id, vmodel.getLanguage());
            }
            if (s == null && vmodel.getVoc().isDataType(id)) {
                s = "#" + id + "#";
            }
            if (s == null) {
                s = "not_translated when id=" + id;
            }
            if (label == null) {
                label = s;
            } else {
                label += separator + s;
            }
        }
        return label;
    }

    public static String rtLabel(VocModel vmodel, String id) {
        String label = null;
        // Falls back to the undefined-type translator. The result is never null.
        label = vmodel.getVoc().getRelationTypeLabel(id, vmodel.getLanguage());
        if (label == null) {
            label = vmodel.getVoc().getUndefined().getRelationTypeTranslator().getLabel(id, vmodel.getLanguage());
        }

        return (label == null) ? "not_translated" : label;
    }

    /**
     * This method is used to locate resources in the application
     *
     * @param name Name of the resource
     * @return URL of the resource if it exists or null
     */
    public static URL getResource(final String name) {
        // The URL is built without checking that the icon exists. Null is returned only when the
        // URL cannot be formed.
        String path = "nbresloc:/fr/prineno/graphik/cogui/prj/icons/" + name;
        try {
            return new java.net.URL(path);
        } catch (MalformedURLException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * This method is used to open resources as input stream
     *
     * @param name Name of the resource
     * @return input stream on the resource if it exists or null
     */
    public static InputStream getResourceAsStream(String name) {
        // The leading "/" makes the path absolute on the class path rather than relative to this
        // class's package. The result is null when the icon is missing.
        String path = "/fr/prineno/graphik/cogui/prj/icons/" + name;
        return CoguiUtilities.class.getResourceAsStream(path);
    }

    public static String getTooltipText(VocModel vmodel, Object cog) {
        try {
            TooltipGenerator ttg = new TooltipGenerator(vmodel, cog);
            return ttg.getDetailedTooltipText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static inner class to generate tooltips
     *
     */
    static class TooltipGenerator {

        private Object cog;
        private VocModel vmodel;
        /**
         * Stays -1 for objects that are neither concepts nor relations. The translator and type
         * lookups below then find nothing.
         */
        private int nature = -1; // 1 for concept, 2 for relation

        TooltipGenerator(VocModel vmodel, Object cog) {
            this.cog = cog;
            this.vmodel = vmodel;
            if (cog instanceof ConceptType || cog instanceof Concept) {
                this.nature = Vocabulary.CONCEPT_TYPE;
            }
            if (cog instanceof RelationType || cog instanceof Relation) {
                this.nature = Vocabulary.RELATION_TYPE;
            }
        }

        private String getHtmlSignature() {
            // case of relation
            String rtype = null;
            if (cog instanceof RelationType) {
                rtype = ((RelationType) cog).getId();
            } else if (cog instanceof Relation) {
                // For a Relation only the first type's signature is shown.
                String[] rtypes = ((Relation) cog).getType();
                if (rtypes.length > 0) {
                    rtype = rtypes[0];
                }
            }
            if (rtype == null) {
                return "";
            }
            String html = "<table><tr><td valign=\"top\" bgcolor=\"#FFCC66\"><strong>Signature</strong></td></tr>"
                    + "<tr><td><table>";
            List<String[]> signature = vmodel.getVoc().getConjunctiveSignature(rtype);
            for (int index = 0; index < signature.size(); index++) {
                html += "<tr><td>" + (index + 1) + "</td><td align=\"left\">";
                String[] s = signature.get(index);
                // A single data-type argument is shown in italics as its raw id, not through
                // ctLabel.
                if (s.length == 1 && vmodel.getVoc().isDataType(s[0])) {
                    html += "<span style=\"font-style: italic;\">" + s[0] + "</span>";
                } else {
                    html += ctLabel(vmodel, s, ";");
                }
                html += "</td></tr>";
            }
            html += "</table></td></tr></table>";
            return html;
        }

        private String getHtmlTranslatedLabelList(String type) {
            Translator translator = null;
            if (nature == Vocabulary.CONCEPT_TYPE) {
                translator = vmodel.getVoc().getConceptTypeTranslator();
            }
            if (nature == Vocabulary.RELATION_TYPE) {
                translator = vmodel.getVoc().getRelationTypeTranslator();
            }
            String[] translation_langs = translator.getLanguages(type);
            if (translation_langs.length == 0) {
                return "";
            }
            String txt = "<table><tr>"
                    + // start table header (first row)
                    "<td valign=\"top\" bgcolor=\"#FFCC66\"><strong>Translations</strong></td>"
                    + "</tr>"; // stop table header ; new table line (translations)

            for (String lang : translation_langs) {
                String s;
                URL url_img = Languages.getFlagIconURL(lang); // gets URL image or null
                // The flag image is used only when a flag path exists, otherwise the language code
                // is shown in brackets.
                if (Languages.getFlagIconPath(lang) != null) {
                    s = "<img src=\"" + url_img + "\">";
                } else {
                    s = "[" + lang + "]";
                }

                // The row for the preferred language is shown in bold.
                if (Languages.getPreferredLanguage().equals(lang)) {
                    txt += "<tr><td>" + s + "</td><td><b>" + translator.getLabel(type, lang) + "</b></td></tr>";
                } else {
                    txt += "<tr><td>" + s + "</td><td>" + translator.getLabel(type, lang) + "</td></tr>";
                }
            }
            txt += "</table>";
            return txt;
        }

        private String getHtmlDescription() {
            // in case of a cgType, we get it id

            String type = null;
            if (cog instanceof CGType) {
                type = ((CGType) cog).getId();
            } else {
                // in case of cographs, we get its first type

                String[] types = null;
                if (nature == Vocabulary.CONCEPT_TYPE) {
                    types = ((Concept) cog).getType();
                }
                if (nature == Vocabulary.RELATION_TYPE) {
                    types = ((Relation) cog).getType();
                }
                if (types != null && types.length > 0) {
                    type = types[0];
                }
            }

            if (type == null) {
                return "";
            }

            String description = "";

            switch (nature) {
                case Vocabulary.CONCEPT_TYPE:
                    description = vmodel.getVoc().getConceptTypeDescription(type,
                            vmodel.getLanguage());
                    // When the model's language has no description, the preferred language is
                    // tried. The text is then italicised to show it is not in the user's language.
                    if (description == null || description.trim().length() == 0) {
                        // gets description in preferred language
                        description = vmodel.getVoc().getConceptTypeDescription(type,
                                Languages.getPreferredLanguage());
                        if (description.length() == 0) {
                            // For concepts a missing description yields a message. For relations,
                            // in the case below, it yields an empty string.
                            return "no description in " + Languages.getLanguageName(vmodel.getLanguage());
                        } else {
                            description = "<i>" + description + "</i>";
                        }
                    }
                    break;
                case Vocabulary.RELATION_TYPE:
                    description = vmodel.getVoc().getRelationTypeDescription(type,
                            vmodel.getLanguage());
                    if (description == null || description.trim().length() == 0) {
                        description = vmodel.getVoc().getRelationTypeDescription(type,
                                Languages.getPreferredLanguage());
                        if (description.length() == 0) {
                            return "";
                        } else {
                            description = "<i>" + description + "</i>";
                        }
                    }
                    break;
            }
            description = description.replace("\n", " ");
            description = description.replace("\n", " ");
            return description;
        }

        private String getHtmlTranslations() {
            // A vocabulary that is not multilingual shows only the object's string form.
            if ((vmodel.getVoc() == null) || (!vmodel.getVoc().isMultilingual())) {
                return "<b>" + cog.toString() + "</b>";
            }
            if (cog instanceof CGType) {
                return getHtmlTranslatedLabelList(((CGType) cog).getId());
            } else {
                // in case of cographs, we list the translations of each of its types
                String[] types = null;
                if (nature == Vocabulary.CONCEPT_TYPE) {
                    types = ((Concept) cog).getType();
                }
                if (nature == Vocabulary.RELATION_TYPE) {
                    types = ((Relation) cog).getType();
                }

                if (types != null) {
                    // A concept or relation with an empty type array yields "no translation".
                    if (types.length <= 0) {
                        return "no translation";
                    } else {
                        String html = "<table><tr>";
                        for (String type : types) {
                            html += "<td>" + getHtmlTranslatedLabelList(type) + "</td>";
                        }
                        html += "</tr></table>";
                        return html;
                    }
                }// end if
            }// end else
            return "<b>" + cog.toString() + "</b>";
        }

        private String getHtmlTitle() {
            // A vocabulary that is not multilingual shows the plain string form in bold.
            if ((vmodel.getVoc() == null) || (!vmodel.getVoc().isMultilingual())) {
                return "<strong>" + cog.toString() + "</strong>";
            }
            // Here we have a multilingual cogui.voc, we translate in
            // language defined by user
            Translator translator = null;
            if (nature == Vocabulary.CONCEPT_TYPE) {
                translator = vmodel.getVoc().getConceptTypeTranslator();
            }
            if (nature == Vocabulary.RELATION_TYPE) {
                translator = vmodel.getVoc().getRelationTypeTranslator();
            }

            if (cog instanceof ConceptType) {
                String title = translator.getLabel(((CGType) cog).getId(),
                        vmodel.getLanguage());
                if (title == null || title.length() == 0) {
                    return "<img src=\"" + CoguiUtilities.getResource("stop.gif") + "\">:    Not translated in "
                            + Languages.getLanguageName(vmodel.getLanguage());
                } else {
                    String prefix = vmodel.getCTNamespace(((CGType) cog).getId());
                    // The namespace prefix is shown in italics before the label unless it is
                    // "cogui".
                    if (!"cogui".equals(prefix)) {
                        title = "<i>" + prefix + ":</i>" + title;
                    }
                    return "<font size=\"+1\"><strong>" + title + "</strong></font>";
                }

            } else if (cog instanceof RelationType) {
                String title = translator.getLabel(((CGType) cog).getId(),
                        vmodel.getLanguage());
                if (title == null || title.length() == 0) {
                    return "<img src=\"" + CoguiUtilities.getResource("stop.gif") + "\">:    Not translated in "
                            + Languages.getLanguageName(vmodel.getLanguage());
                } else {
                    String prefix = vmodel.getRTNamespace(((CGType) cog).getId());
                    if (!"cogui".equals(prefix)) {
                        title = "<i>" + prefix + ":</i>" + title;
                    }
                    return "<font size=\"+1\"><strong>" + title + "</strong></font>";
                }
            } else {
                // A literal concept is titled by its data type instead of a translated label.
                if (cog instanceof Concept && ((Concept) cog).isLiteral()) {
                    return "<font size=\"+1\"><img src=\"" + CoguiUtilities.getResource("literal.png")
                            + "\">: <strong><i>" + ((Concept) cog).getDataType() + "</i></strong></font>";
                }
                // in case of cographs, we use its types
                String[] types = null;
                if (cog instanceof Concept) {
                    types = ((Concept) cog).getType();
                }
                if (cog instanceof Relation) {
                    types = ((Relation) cog).getType();
                }

                if (types != null) {
                    // With one type the title is that type's label. With several, each label goes
                    // in its own cell.
                    if (types.length == 1) {
                        String trad_u = translator.getLabel(types[0], vmodel.getLanguage());
                        if (trad_u == null || trad_u.length() == 0) {
                            return "<img src=\"" + CoguiUtilities.getResource("stop.gif") + "\">:    Not translated in "
                                    + Languages.getLanguageName(vmodel.getLanguage());
                        } else {
                            String prefix;
                            if (cog instanceof Concept) {
                                prefix = vmodel.getCTNamespace(types[0]);
                            } else {
                                prefix = vmodel.getRTNamespace(types[0]);
                            }
                            if (!"cogui".equals(prefix)) {
                                trad_u = "<i>" + prefix + ":</i>" + trad_u;
                            }
                            return "<font size=\"+1\"><strong>" + trad_u + "</strong></font>";
                        }
                    } else {
                        if (types.length > 1) {
                            String html = "<table><tr>";
                            for (String type : types) {
                                String trad_u = translator.getLabel(type,
                                        vmodel.getLanguage());
                                if (trad_u == null || trad_u.length() == 0) {
                                    html += "<td>" + "<img src=\"" + CoguiUtilities.getResource("stop.gif") + "\">:    Not translated in "
                                            + Languages.getLanguageName(vmodel.getLanguage()) + "</td>";
                                } else {
                                    String prefix;
                                    if (cog instanceof Concept) {
                                        prefix = vmodel.getCTNamespace(type);
                                    } else {
                                        prefix = vmodel.getRTNamespace(type);
                                    }
                                    if (!"cogui".equals(prefix)) {
                                        trad_u = "<i>" + prefix + ":</i>" + trad_u;
                                    }
                                    html += "<td><strong>" + trad_u + "</strong></td>";
                                }
                            }
                            html += "</tr></table>";
                            return html;
                        }
                    }
                }
                return cog.toString();
            }
        }

        public String getDetailedTooltipText() {
            String html = "<html><font size=\"+1\">" + getHtmlTitle() + "</font>";

            html += "<table width=250><tr><td>" + getHtmlDescription() + "</td></tr>"
                    + "<tr><td><table><tr>";

            String s = "<td valign=\"top\">" + getHtmlTranslations() + "</td>";

            // The signature column is added only for relations and relation types.
            if ((cog instanceof Relation) || (cog instanceof RelationType)) {
                s += "<td valign=\"top\">" + getHtmlSignature() + "</td>";
            }

            html += s
                    + "</tr></table></td></tr></table></html>";

            return html;
        }
    }

    /**
     * Expects the "#RRGGBB" form read by color2Hex. The first character is skipped and each pair
     * is parsed in base 16, so "#FF8000" gives red 255, green 128, blue 0. Any alpha is not read.
     */
    public static Color hex2Color(String colorStr) {
        return new Color(
                Integer.valueOf(colorStr.substring(1, 3), 16),
                Integer.valueOf(colorStr.substring(3, 5), 16),
                Integer.valueOf(colorStr.substring(5, 7), 16));
    }

    public static String color2Hex(Color c) {
        // Relies on the alpha byte being non-zero, so that getRGB gives eight hex digits. Dropping
        // the first two removes the alpha. For opaque orange, 0xFFFF8000 becomes "FFFF8000", then
        // "FF8000", then "#FF8000".
        return "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
    }

    public static Icon createIcon(final Color pcolor, final boolean folder,
            final boolean round) {
        return new Icon() {
            final private Color color = pcolor;

            @Override
            public int getIconHeight() {
                return folder ? 16 : 8;
            }

            @Override
            public int getIconWidth() {
                return folder ? 16 : 8;
            }

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Color oldColor = g.getColor();
                int i = 0;
                // A folder icon draws three stacked squares, each shifted by 2 pixels. The last
                // starts at offset 4 and ends at 12, inside the 16 by 16 bounds. A non-folder icon
                // draws one square in 8 by 8.
                while (((folder && i < 3) || (!folder && i <= 0))) {
                    // A dark 8 by 8 square is drawn first, then the colour inset by 1 pixel, which
                    // leaves a one-pixel border.
                    g.setColor(new Color(70, 70, 70));
                    if (round) {
                        g.fillRoundRect(x, y, 8, 8, 6, 6);
                    } else {
                        g.fillRect(x, y, 8, 8);
                    }
                    g.setColor(color);
                    if (round) {
                        g.fillRoundRect(x + 1, y + 1, 6, 6, 6, 6);
                    } else {
                        g.fillRect(x + 1, y + 1, 6, 6);
                    }

                    // The caller's colour is put back after each square, so painting does not
                    // change the Graphics colour.
                    g.setColor(oldColor);
                    i++;
                    // x and y are parameters here, so shifting them changes nothing outside this
                    // call.
                    x += 2;
                    y += 2;
                }
            }
        };
    }

    /**
     * Get the list of open Graph editors
     *
     * @return editors list
     */
    public static List<GraphScene> getOpenedGraphScenes() {
        ArrayList<GraphScene> editors = new ArrayList<>();
        // Scans the lookups of all open components. The order of the result follows the registry's
        // set.
        final Set<TopComponent> comps = TopComponent.getRegistry().getOpened();
        for (final TopComponent tc : comps) {
            GraphScene editor = tc.getLookup().lookup(GraphScene.class);
            if (editor != null) {
                editors.add(editor);
            }
        }
        return editors;
    }

    /**
     * Get the list of open Graph editions
     *
     * @return editions list
     */
    public static List<JGraphEdition> getOpenedGraphEditions() {
        ArrayList<JGraphEdition> editions = new ArrayList<>();
        final Set<TopComponent> comps = TopComponent.getRegistry().getOpened();
        for (final TopComponent tc : comps) {
            JGraphEdition edition = tc.getLookup().lookup(JGraphEdition.class);
            if (edition != null) {
                editions.add(edition);
            }
        }
        return editions;
    }

    /**
     * Get TopComponent editing graph
     *
     * @param graph CGraph edited by TopComponent
     * @return the TopComponent or null
     */
    public static TopComponent getEditor(CGraph graph) {
        final Set<TopComponent> comps = TopComponent.getRegistry().getOpened();
        for (final TopComponent tc : comps) {
            // Matches by identity, so an equal but distinct graph is not found.
            if (tc.getLookup().lookup(CGraph.class) == graph) {
                return tc;
            }
        }
        return null;
    }

    /**
     * Get the edition editing graph
     *
     * @param graph CGraph being edited
     * @return the CGraphEdition or null
     */
    public static CGraphEdition getEdition(CGraph graph) {
        final Set<TopComponent> comps = TopComponent.getRegistry().getOpened();
        for (final TopComponent tc : comps) {
            CGraphEdition edition = tc.getLookup().lookup(CGraphEdition.class);
            // Compares the edited object by identity.
            if (edition != null && edition.getEditedObject() == graph) {
                return edition;
            }
        }
        return null;
    }

    /**
     * Get activated edition
     *
     * @return CGraphEdition currently activated
     */
    public static CGraphEdition getActivatedEdition() {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        // Returns null when no component is active or its lookup holds no CGraphEdition.
        return tc == null ? null : tc.getLookup().lookup(CGraphEdition.class);
    }

    /**
     * This method saves all opened edition's contents if they are dirty
     */
    public static void saveEditions() {
        for (JGraphEdition edition : getOpenedGraphEditions()) {
            // Only editions with unsaved changes are written.
            if (edition.isDirty()) {
                edition.save();
            }
        }
    }

    /**
     * This method serves to ensure that ErrorTopComponent is opened and in
     * front path
     */
    public static void showErrors() {

        try {
            // Deferred to the event dispatch thread, where window operations belong, so this
            // method can be called from any thread.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CoguiUtilities.openTC(ErrorTopComponent.class, "output");
                }
            });
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static int getErrorMessageCount() {
        return ErrorDisplayer.getMessageCount();
    }

    /**
     * This methods clears all error messages
     */
    public static void clearErrorMessages() {
        ErrorDisplayer.clear();
    }

    /**
     * This methods serves to check if a file pointed by its relative path
     * exists in a specific project
     *
     * @param prj Project of interest
     * @param relativePath Relative path to the file
     * @return true if the file exists
     */
    public static boolean existFile(Project prj, String relativePath) {
        return new File(prj.getProjectDirectory().getPath() + SEP + relativePath).exists();
    }

    /**
     * This methods serves to retrieve the relative part of an absolute path
     * related to project base directory
     *
     * @param prj Project of interest
     * @param absPath Absolute path of a file in the project
     * @return Path relative to the CoguiProject folder
     */
    public static String getRelativePath(Project prj, String absPath) {
        // A path outside the project is only logged. The substring below still cuts by the project
        // path length, whatever the prefix.
        if (!absPath.startsWith(prj.getProjectDirectory().getPath())) {
            System.err.println("absPath=" + absPath);
            System.err.println("project path=" + prj.getProjectDirectory().getPath());
        }
        // The project directory itself maps to "", so a file at the project root gets an empty set
        // in readGraph.
        if (absPath.equals(prj.getProjectDirectory().getPath())) {
            return "";
        } else {
            int len = prj.getProjectDirectory().getPath().length();
            // The +1 skips the separator after the project directory. With project "/prj" and
            // absPath "/prj/graphs/a.cogxml", the result is "graphs/a.cogxml".
            return absPath.substring(len + 1);
        }
    }

    /**
     * The path of a file as the project's wizards show it: relative to the project directory when
     * the file lies in it, absolute otherwise. A relative path is taken as relative to the project
     * directory already and returned as is.
     *
     * @param path path of a file
     * @param prj Project of interest
     * @return the path relative to the project folder, or the absolute path
     */
    public static Path getRelativePath(String path, Project prj) {
        Path p = Paths.get(path);
        if (!p.isAbsolute()) {
            return p;
        }
        p = p.normalize();
        Path dir = FileUtil.toFile(prj.getProjectDirectory()).toPath().toAbsolutePath().normalize();
        return p.startsWith(dir) ? dir.relativize(p) : p;
    }

    public static Path getRelativePath(File file, Project prj) {
        return getRelativePath(file.getAbsolutePath(), prj);
    }

    /**
     * This methods serves to retrieve the relative part of an absolute path
     * related to project base directory
     *
     * @param fo File object located in a cogui project
     * @return Path relative to the CoguiProject folder
     */
    public static String getRelativePath(FileObject fo) {
        Project prj = FileOwnerQuery.getOwner(fo);
        return getRelativePath(prj, fo.getPath());
    }

    /**
     * This method returns the nature of a cogui file (rule, query, graph and so
     * on) from its mime type
     *
     * @param mimeType Mime type of a cogui file
     * @return the nature of a cogui file
     */
    public static String getNatureFromMimeType(String mimeType) {
        // The file suffixes map to longer nature names, such as "nconst" to "nconstraint". Unknown
        // types give null.
        switch (mimeType) {
            case "text/cogui-fact+xml":
                return "fact";
            case "text/cogui-nconst+xml":
                return "nconstraint";
            case "text/cogui-pconst+xml":
                return "pconstraint";
            case "text/cogui-prototypic+xml":
                return "prototypic";
            case "text/cogui-rule+xml":
                return "rule";
            case "text/cogui-query+xml":
                return "query";
            default:
                return null;
        }
    }

    public static String signatureLabel(VocModel model, List<String[]> sign, String type_separator) {
        String signString = "";
        // " ," comes before every element except the first, so labels X and Y give "X ,Y".
        for (int i = 0; i < sign.size(); i++) {
            String[] ts = sign.get(i);
            if (i > 0) {
                signString += " ,";
            }
            // A single data-type argument shows the value mapped to it in getDataTypes, between
            // "#" signs.
            if (ts.length == 1 && (model.getVoc().isDataType(ts[0]))) {
                // string is a real type between # #
                signString += "#" + model.getVoc().getDataTypes().get(ts[0]) + "#";
            } else {
                signString += ctLabel(model, ts, type_separator);
            }
        }
        return signString;
    }
    
     /**
     * This method returns true if the given File is a cogui document or is
     * contained in a cogui document.
     *
     * @param file A file to check
     * @return true if the file is a cogui document
     */
    public static boolean isCoguiFile(final File file) {
        // The walk ends with false once it goes past the file system root, where getParentFile
        // returns null.
        if (file == null) {
            return false;
        }
        // A directory counts when it directly contains "cogui.voc", compared case-insensitively.
        // Otherwise each ancestor is checked in turn.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.getName().equalsIgnoreCase("cogui.voc")) {
                    return true;
                }
            }
        }
        return isCoguiFile(file.getParentFile());
    }
 
    public static String getHtmlDisplay(VocModel vmodel, String title) {
		// The title is wrapped in HTML and coloured with the model's colour as "#RRGGBB".
		String scolor = CoguiUtilities.color2Hex(vmodel.getColor());
		return "<html><font color=\""+scolor+"\">"+title+"</font></html>";
    }
}
