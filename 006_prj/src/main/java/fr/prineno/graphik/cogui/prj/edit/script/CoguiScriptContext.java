/*
 * Exposes a knowledge base and helper methods to BeanShell scripts. The constructor imports the
 * object into the interpreter's namespace, so scripts call its public methods without a prefix,
 * and it sets variables for the project, its path and the knowledge base. Scripts look up graphs
 * and neighbouring concepts or relations, apply rules, read CSV files into beans and open JSON
 * diffs. The host must call setIO before viewDiff and setProgressHandle before progress takes
 * effect. Errors from imported scripts collect in stackError until clearErrors.
 */
package fr.prineno.graphik.cogui.prj.edit.script;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.CsvToBeanFilter;
import com.opencsv.bean.HeaderColumnNameMappingStrategy;
import com.opencsv.enums.CSVReaderNullFieldIndicator;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.CoguiRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONAware;
import org.netbeans.api.diff.Diff;
import org.netbeans.api.diff.DiffView;
import org.netbeans.api.diff.StreamSource;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Cancellable;
import org.openide.windows.IOColorLines;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;
import org.openide.windows.TopComponent;

/**
 * Main object used to access the script API It holds the KnowledgeBase and the
 * bsh Interpreter. It handles the cancellation of the running script. It gives
 * access to logging and progress handling tools
 *
 */
public class CoguiScriptContext implements Cancellable {
	// script logging
	private InputOutput io = null;
	/**
	 * Volatile so that a cancel() from another thread is seen by the script thread that polls
	 * cancelled().
	 */
	private volatile boolean cancelled = false;

	// progress notification
	private boolean determinate_time = false;
	/**
	 * Filled in evaluation order by importScript; getStackedErrors hands out this same list, not a
	 * copy.
	 */
	List<Throwable> stackError = new ArrayList<>();
	/**
	 * Stays null when the constructor cannot resolve the owning project; chooseFiles opens its
	 * dialog here.
	 */
	FileObject __projectDir = null;

	private ProgressHandle progressHandle = null;
	Interpreter interpreter;
	KnowledgeBase kb;

	/**
	 * Initialize bsh interpretor with default variables
	 * 
	 * @param interpreter
	 * @param startScript
	 */
	public CoguiScriptContext(KnowledgeBase kb, Interpreter interpreter,
			DataObject startScript) {
		// Any failure, such as a script with no owning project, is printed and leaves every
		// variable after that point unset, including kb and _KB.
		this.kb = kb;
		this.interpreter = interpreter;
		interpreter.getNameSpace().importObject(this);
		try {
			Project proj = FileOwnerQuery.getOwner(startScript
					.getPrimaryFile());
			__projectDir = proj.getProjectDirectory();
			// USERPATH and PRJ_PATH hold the same path with a trailing slash, so scripts can
			// append a file name directly.
			interpreter.set("USERPATH", proj.getProjectDirectory().getPath()
					+ "/");
			interpreter.set("PRJ_PATH", proj.getProjectDirectory().getPath()
					+ "/");
			interpreter.set("kb", kb);
			interpreter.set("_KB", kb);
			interpreter.set("PRJ", proj);
			interpreter.set("PRJ_DIR", proj.getProjectDirectory());
			interpreter.set("_VOC", kb.getVocabulary());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setProgressHandle(ProgressHandle progressHandle) {
		this.progressHandle = progressHandle;
	}

	public void unsetProgressHandle() {
		progressHandle = null;
	}

	public void clearErrors() {
		stackError.clear();
	}

	public List<Throwable> getStackedErrors() {
		return stackError;
	}

	public JFrame getFrame() {
		return null;
	}

	/**
	 * Returns an empty array when the dialog is cancelled, and a one-element array when unique is
	 * true.
	 */
	public File[] chooseFiles(String path, String title, boolean unique) {

		JFileChooser fc = new JFileChooser();

		fc.setMultiSelectionEnabled(!unique);
		fc.setDialogTitle(title);
		// TODO - manage initial path
		fc.setCurrentDirectory(FileUtil.toFile(__projectDir));

		int returnVal = fc.showOpenDialog(getFrame());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if (unique)
				return new File[] { fc.getSelectedFile() };
			else
				return fc.getSelectedFiles();
		} else {
			return new File[] {};
		}

	}

	/**
	 * Called to know if the action has been cancelled
	 */
	public boolean cancelled() {
		return cancelled;
	}

	/**
	 * Called to cancel the action
	 */
	@Override
	public boolean cancel() {
		cancelled = true;
		return cancelled;
	}

	/**
	 * Report a progress message to the progress handle, if any
	 * 
	 * @param message
	 */
	public void progress(String message) {
		if (progressHandle != null) {
			progressHandle.progress(message);
		}
	}

	/**
	 * Set the progress of the action
	 * 
	 * @param percent
	 *            progress in percentage
	 */
	public void progress(int percent) {
		// The first call switches the handle to 100 determinate units, so percent maps directly;
		// for example, progress(40) shows 40 of 100. The flag keeps that switch to once per
		// context.
		if (progressHandle != null) {
			if (!determinate_time) {
				// the progession can only start when the action is determinate
				progressHandle.switchToDeterminate(100);
				determinate_time = true;
			}
			progressHandle.progress(percent);
		}
	}

	/**
	 * Create a clickable link in the output window That open a netBeans diff
	 * viewer of two JSON objects
	 * 
	 * @param title1
	 * @param json1
	 * @param title2
	 * @param json2
	 */
	public void viewDiff(final String title1, final JSONAware json1,
			final String title2, final JSONAware json2) {
		// The JSON is formatted only when the link is clicked, and the diff window is built on the
		// event thread. The window is never persisted, and an IOException from createDiff is
		// ignored.
		OutputListener listener = new OutputListener() {
			@Override
			public void outputLineSelected(OutputEvent ev) {

			}

			@Override
			public void outputLineAction(OutputEvent ev) {
				StreamSource local = StreamSource.createSource("First", title1,
						"text/json",
						new StringReader(formatJSON(json1)));
				StreamSource remote = StreamSource.createSource("Second",
						title2, "text/json",
						new StringReader(formatJSON(json2)));

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							DiffView view = Diff.getDefault().createDiff(local,
									remote);
							TopComponent tc = new TopComponent() {

								@Override
								public int getPersistenceType() {
									return PERSISTENCE_NEVER;
								}
							};
							tc.setDisplayName("JSON Diff Viewer");

							tc.setLayout(new BorderLayout());
							tc.add(view.getComponent(), BorderLayout.CENTER);
							tc.open();
							tc.requestActive();
						} catch (IOException ioe) {
						}
					}
				});
			}

			@Override
			public void outputLineCleared(OutputEvent ev) {
			}
		};
		try {
			// Shows a blue line when colours are supported, otherwise a standard-output line;
			// either way it is printed as an important hyperlink.
			if (IOColorLines.isSupported(io)) {
				IOColorLines.println(io, "view diff: " + title1 + "-" + title2,
						listener, true, Color.blue);
			} else
				io.getOut()
						.println("view diff: " + title1 + "-" + title2, listener, true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	void setIO(InputOutput io) {
		this.io = io;
	}

	/**
	 * Returns the IOException message instead of throwing, so the diff still opens and shows the
	 * problem.
	 */
	public static String formatJSON(JSONAware json) {
		try {
			return new JSONFormatter(true, true).format(json);
		} catch (IOException ioe) {
			return ioe.getMessage();
		}
	}

	/**
	 * 
	 * @param scriptName
	 * @throws Exception
	 * @throws EvalError
	 */
	public void importScript(String scriptName) throws Exception, EvalError {
		// The name is used as a file path; a relative one resolves against the process working
		// directory, not the project.
		importScript(new File(scriptName));
	}

	public KnowledgeBase getKB() {
		return kb;
	}

	public Vocabulary getVocabulary() {
		return kb.getVocabulary();
	}

	/**
	 * Returns the first fact graph with that exact name, or null when none matches.
	 */
	public CGraph getFact(String graphName) {
		return getByName(kb.iteratorFacts(), graphName);
	}

	public CGraph getQuery(String graphName) {
		return getByName(kb.iteratorQueries(), graphName);
	}

	// The first graph of that name; a file that could not be read comes as null and is skipped.
	private static CGraph getByName(Iterator<CGraph> graphs, String graphName) {
		while (graphs.hasNext()) {
			CGraph g = graphs.next();
			if (g != null && g.getName().equals(graphName))
				return g;
		}
		return null;
	}

	/**
	 * For each relation on an edge of from, the type filter checks only the relation's first type
	 * and is skipped when relationType is null. The relation is kept when one of its other edges
	 * reaches the very same Concept object as to, and each relation is kept once.
	 */
	public Relation[] getRelationsBeetween(CGraph graph, Concept from,
			Concept to, String relationType) {
		Relation r;
		ArrayList listRel = new ArrayList();
		for (CREdge edge : graph.getEdges(from.getId())) {

			r = graph.getRelation(edge);
			if (relationType != null) {
				if (!getVocabulary().getRelationTypeHierarchy().isKindOf(
						r.getType()[0], relationType))
					continue;
			}

			for (CREdge edge2 : graph.getEdges(r.getId())) {
				// Skipping the current edge keeps the link back to from from matching, so from ==
				// to matches only when the relation touches that concept twice.
				if (edge2 != edge && graph.getConcept(edge2) == to
						&& !listRel.contains(r)) {
					listRel.add(r);
					break;
				}
			}
		}
		return (Relation[]) listRel.toArray(new Relation[listRel.size()]);
	}

	/**
	 * Collects the concepts on the other edges of every matching relation, without duplicates. If
	 * a relation uses concept on two edges, concept itself appears in the result.
	 */
	public Concept[] getRelatedConcepts(CGraph graph, Concept concept,
			String relationType) {
		Relation r;
		Concept c;
		ArrayList<Concept> listConc = new ArrayList<>();
		for (CREdge edge : graph.getEdges(concept.getId())) {

			r = graph.getRelation(edge);
			if (relationType != null) {
				if (!getVocabulary().getRelationTypeHierarchy().isKindOf(
						r.getType()[0], relationType))
					continue;
			}

			for (CREdge edge2 : graph.getEdges(r.getId())) {
				if (edge2 != edge) {
					c = graph.getConcept(edge2);
					if (!listConc.contains(c)) {
						listConc.add(c);
					}
				}
			}
		}
		return listConc.toArray(new Concept[listConc.size()]);
	}

	/**
	 * Calls apply once; any exception is printed and not rethrown.
	 */
	public void applyRules(CGraph graph, ArrayList<Rule> rules, int limit) {
		Solver5 solver = null;
		IRuleApplyer ruleEngine = null;
		solver = new Solver5(this.getVocabulary(), graph);
		ruleEngine = solver.getRuleApplyer(rules, limit, interpreter);
		
		try {
			ruleEngine.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls apply until it returns false. The interpreter is passed only when scripted is true,
	 * and the script's namespace is then put back so the script continues in its own namespace.
	 * The cast throws ClassCastException if the solver returns another applyer type.
	 */
	public void applyRules(CGraph graph, ArrayList<Rule> rules, int limit,
			boolean scripted) {
		Solver5 solver;
		CoguiRuleApplyer ruleEngine;
		solver = new Solver5(this.getVocabulary(), graph);
		NameSpace ns = null;
		if (scripted) {
			ns = interpreter.getNameSpace();
		}
		ruleEngine = (CoguiRuleApplyer) solver.getRuleApplyer(rules, limit,
				scripted ? interpreter : null);
		try {
			while (ruleEngine.apply())
				;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ns != null) {
			interpreter.setNameSpace(ns);
		}

	}

	public PrintStream getOut() {
		return interpreter.getOut();
	}

	public PrintStream getErr() {
		return interpreter.getErr();
	}

	/**
	 * Evaluates in the current namespace, so the imported definitions become visible to the
	 * caller. The path is passed as the source name, which EvalError later reports and
	 * BSHScriptAction uses to open the file. The error is recorded and then rethrown so the outer
	 * evaluation fails too.
	 */
	protected void importScript(File script) throws IOException, EvalError {

		try {
			interpreter.eval(new StringReader(FileUtils.readFileToString(script)),
					interpreter.getNameSpace(), script.getPath());
		} catch (Throwable t) {
			stackError.add(t);
			// at this point we throw exception, so parent interpreter will
			// record that the script execution failed
			throw t;
		}

	}

	/**
	 * read a csv file and return a list of object, the object class is defined
	 * by the first parameter.
	 * 
	 * Fields names must be specified in the annotation, or in the header of
	 * csv-file
	 * 
	 * @param clazz
	 *            of object to create
	 * @param csvFile
	 *            file path to read
	 * @param separator
	 *            char
	 */
	public List<Object> readCSV(Class clazz, String csvFile, char separator)
			throws Exception {
		// The reader is closed by try-with-resources even when parsing fails.
		try (FileReader freader = new FileReader(csvFile)) {

		// Header column names are mapped to the bean's fields.
		HeaderColumnNameMappingStrategy strat = new HeaderColumnNameMappingStrategy();
		strat.setType(clazz);

		// With NEITHER, empty fields stay empty strings rather than null.
		CsvToBean csv = new CsvToBeanBuilder(freader)
				.withMappingStrategy(strat)
				.withFieldAsNull(CSVReaderNullFieldIndicator.NEITHER)
				.withSeparator(separator).withFilter(new CsvToBeanFilter() {
					// Holds the column count of the first line the filter sees. Later lines with
					// another count are dropped and logged: if the first has 3 columns, a 4-column
					// row is refused.
					Integer first = null;

					@Override
					public boolean allowLine(String[] strings) {
						if (first == null)
							first = strings.length;

						if (strings.length != first) {
							System.out.println(".allowLine() refuse="
									+ strings.length + "!=" + first);
						}
						return strings.length == first;
					}
				}).build();
		return csv.parse();
		}
	}

	/**
	 * The fixed-arity overloads below let a script pass one to ten arguments without building an
	 * array.
	 */
	public String formatString(String format, Object... args) {
		return String.format(format, args);
	}

	public String formatString(String format, Object o) {
		return String.format(format, o);
	}

	public String formatString(String format, Object o1, Object o2) {
		return String.format(format, o1, o2);
	}

	public String formatString(String format, Object o1, Object o2, Object o3) {
		return String.format(format, o1, o2, o3);
	}

	public String formatString(String format, Object o1, Object o2, Object o3,
			Object o4) {
		return String.format(format, o1, o2, o3, o4);
	}

	public String formatString(String format, Object o1, Object o2, Object o3,
			Object o4, Object o5) {
		return String.format(format, o1, o2, o3, o4, o5);
	}

	public String formatString(String format, Object o1, Object o2, Object o3,
			Object o4, Object o5, Object o6) {
		return String.format(format, o1, o2, o3, o4, o5, o6);
	}

	public String formatString(String format, Object o1, Object o2, Object o3,
			Object o4, Object o5, Object o6, Object o7) {
		return String.format(format, o1, o2, o3, o4, o5, o6, o7);
	}

	public String formatString(String format, Object o1, Object o2, Object o3,
			Object o4, Object o5, Object o6, Object o7, Object o8) {
		return String.format(format, o1, o2, o3, o4, o5, o6, o7, o8);
	}

	public String formatString(String format, Object o1, Object o2, Object o3,
			Object o4, Object o5, Object o6, Object o7, Object o8, Object o9) {
		return String.format(format, o1, o2, o3, o4, o5, o6, o7, o8, o9);
	}

	public String formatString(String format, Object o1, Object o2, Object o3,
			Object o4, Object o5, Object o6, Object o7, Object o8, Object o9,
			Object o10) {
		return String.format(format, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10);
	}

}
