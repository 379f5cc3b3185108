/*
 * Exposes knowledge-base commands to BeanShell scripts by registering itself in the interpreter's
 * namespace, so scripts call its public methods unqualified. Scripts can pull in other scripts
 * with importScript, look up graphs and rules by "set/name", chain XSLT transformations, search
 * projections, apply rules and post messages to the project. Nested imports share the
 * currentScripts stack and the firstException slot. createDebugAction and applyRules read that
 * recorded error to open the failing rule or script at the offending line. search and applyRules
 * reuse the same interpreter, binding match variables or handing it to the rule engine.
 */
package fr.prineno.graphik.cogui.edit.util;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;
import bsh.ParseException;
import bsh.This;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.solver.internal.CoguiDefaultRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.CoguiRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogcore.core.util.KBUtil;
import fr.prineno.graphik.cogui.edit.edition.RuleEdition;
import fr.prineno.graphik.cogui.edit.edition.ScriptEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.view.EditionCoguiView;
import fr.prineno.graphik.cogui.edit.view.RuleEditionView;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

import uk.ac.shef.wit.simmetrics.similaritymetrics.MongeElkan;

/**
 * This class define the commands available in the cogui_editor 
 *
 */
public 
class ScriptContext {

	/**
	 * Shared with every evaluation here: imported scripts run in its global namespace, search
	 * binds match variables on it, and scripted rule application receives it.
	 */
	Interpreter interpreter;
	public ICoguiProject _PRJ;
	public KnowledgeBase _KB;
	public Vocabulary _VOC;
	
	/**
	 * A stack because importScript can be called from inside an imported script; the innermost
	 * script being evaluated is on top, which is what getCurrentScript reports.
	 */
	protected	Stack<Script>			currentScripts = new Stack<Script>();
	/**
	 * Holds the earliest EvalError seen during imports. Nested failures are caught innermost
	 * first, so this is the error from the deepest script even though every outer level rethrows.
	 */
	protected	EvalError				firstException = null;

	public 
	ScriptContext (ICoguiProject project, Interpreter i) {
		this._PRJ = project;
		this.interpreter = i;
		// _KB and _VOC are captured once here, whereas getKB and getVocabulary re-read the project
		// on each call.
		this._KB = project.getKnowledgeBase();
		this._VOC =_KB.getVocabulary();
		new MongeElkan();
		// BeanShell's importObject makes this object's public methods and fields resolvable
		// without a prefix, so a script can write getFact("facts/g1") directly.
		i.getNameSpace().importObject(this);
	}

	public
	void importScript (String scriptName) 
		throws EvalError
	{
		// Accepts "set/name", "set/" or "name". For example "lib/util*" gives set "lib" and prefix
		// "util", "lib/" becomes "lib" with "*" to take every script of that set, and "util" with
		// no slash matches in any set.
		int			slash = scriptName.indexOf('/');
		String		setName = null;
		
		if (slash >= 0) {
			setName = scriptName.substring(0, slash);
			scriptName = scriptName.substring(slash+1);
			if (scriptName.length() == 0) {
				scriptName = "*";
			}
		}

		for (Script script : _PRJ.getKnowledgeBase().getScripts()) {
			// A trailing '*' means a case-sensitive prefix match; otherwise the name must equal
			// the script's name ignoring case. Every matching script is evaluated, in
			// knowledge-base order.
			if ((setName == null || setName.equals(script.getSet()))
				&& ((scriptName.endsWith("*") && script.getName().startsWith(scriptName.substring(0, scriptName.length()-1)))
					|| script.getName().equalsIgnoreCase(scriptName))) { 
				// Pushed before evaluation so code running inside the script sees it through
				// getCurrentScript.
				currentScripts.push(script);
				try {
					new NameSpace(interpreter.getNameSpace(), scriptName);
					// The script id is given as the source name, so BeanShell error messages
					// identify which script failed.
					interpreter.eval(new StringReader(script.getText()), interpreter.getNameSpace(), script.getId());
					currentScripts.pop();
				} catch (EvalError e) {
					// Only the first failure is kept, so later errors from outer levels do not
					// overwrite the more precise inner one.
					if (firstException == null) {
						firstException = e;
					}
					throw e;
				}
			}
		}
	}

	 public
	 Script getCurrentScript () {
		 if (currentScripts.isEmpty()) {
			 return null;
		 }
		 return currentScripts.peek();
	 }

	 public
	 EvalError getError () {
		return firstException;
	}

	 public
	 void clearMessages () {
		_PRJ.clearMessages();
	}

	public
	void addErrorMessage (String msg) {
		_PRJ.addMessage (CoguiConstants.COGUI_ERROR, msg, new ArrayList<Action>());
	}

	public
	void addWarningMessage (String msg) {
		_PRJ.addMessage (CoguiConstants.COGUI_WARNING, msg, new ArrayList<Action>());
	}

	public
	void addInfoMessage (String msg) {
		_PRJ.addMessage (CoguiConstants.COGUI_INFO, msg, new ArrayList<Action>());
	}

	public
	void setProgress (double progress) {
	}
	
	public ICoguiProject getProject(){
		return _PRJ;
	}
	
	public	KnowledgeBase	getKB () {
			return _PRJ.getKnowledgeBase();
		}

	public	Vocabulary	getVocabulary () {
		return _PRJ.getKnowledgeBase().getVocabulary();
	}

	 /**
	  * Returns {set, name} only when the string has exactly one slash. Otherwise, e.g. "g1" or
	  * "a/b/c", it returns {null, whole string}, so callers look the whole text up as a label with
	  * a null set.
	  */
	 private
	String[] splitName (String name) {
		String[]	parts = name.split("/");

		if (parts.length != 2) {
			parts = new String[2];
			parts[1] = name;
		}
		return parts;
	}

	 public
	CGraph getFact (String graphName) {
		// Index 1 is the label and index 0 the set, as produced by splitName.
		String[]	s = splitName(graphName);
		return getFact(s[1], s[0]);
	}

	 public
	CGraph getFact (String graphName, String set) {
		return _PRJ.getKnowledgeBase().getFactGraphSet().getByLabel(graphName, set); 
	}

	 public
	CGraph getPrototypic (String graphName) {
		String[]	s = splitName(graphName);
		return getPrototypic(s[1], s[0]);
	}

	
	 public
	CGraph getPrototypic (String graphName, String set) {
		return _PRJ.getKnowledgeBase().getPrototypicGraphSet().getByLabel(graphName, set); 
	}

	public
	CGraph getPattern (String graphName) {
		String[]	s = splitName(graphName);
		return getPattern(s[1], s[0]);
	}

	public
	CGraph getPattern (String graphName, String set) {
		return _PRJ.getKnowledgeBase().getPatternGraphSet().getByLabel(graphName, set); 
	}

	public
	CGraph getNConstraint (String graphName) {
		String[]	s = splitName(graphName);
		return getNConstraint(s[1], s[0]);
	}

	public
	CGraph getNConstraint (String graphName, String set) {
		return _PRJ.getKnowledgeBase().getNConstraintGraphSet().getByLabel(graphName, set); 
	}

	public
	CGraph getPConstraint (String graphName) {
		String[]	s = splitName(graphName);
		return getPConstraint(s[1], s[0]);
	}

	public
	CGraph getPConstraint(String graphName, String set) {
		return _PRJ.getKnowledgeBase().getPConstraintGraphSet().getByLabel(graphName, set); 
	}

	public
	CGraph getRule (String ruleName) {
		String[]	s = splitName(ruleName);
		return getRule(s[1], s[0]);
	}

	 public
	CGraph getRule (String ruleName, String set) {
		return _PRJ.getKnowledgeBase().getRuleSet().getByLabel(ruleName, set); 
	}
	
	 public
	CGraph getDefaultRule (String ruleName) {
		String[]	s = splitName(ruleName);
		return getDefaultRule(s[1], s[0]);
	}

	 public
	CGraph getDefaultRule (String ruleName, String set) {
		return _PRJ.getKnowledgeBase().getDefaultRuleSet().getByLabel(ruleName, set);
	}

	public
	CGraph	getQuery (String graphName) {
		String[]	s = splitName(graphName);
		return getQuery(s[1], s[0]);
	}

	public
	CGraph	getQuery (String graphName, String set) {
		return _PRJ.getKnowledgeBase().getQueryGraphSet().getByLabel(graphName, set); 
	}

	public
	Transformer getTransformer (String xsltFileName) {
		// On failure the error is reported to the project and null is returned.
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			return tFactory.newTransformer( new StreamSource(xsltFileName) );
		} catch (Exception e) {
			addErrorMessage("transformation cannot be loaded: " + e.getMessage());
		}
		return null;
	}

	public
	void transform (String xsltFileName, String inputFileName, String outputFileName) {
		// If loading failed, the null transformer makes the next call throw inside its try, which
		// reports a second "abort" message.
		Transformer transformer = getTransformer(xsltFileName);
		transform(transformer, inputFileName, outputFileName);
	}

	public
	void transform (Transformer transformer, String inputFileName, String outputFileName) {
		// The output file is opened before transforming, and try-with-resources closes it whether
		// or not the transformation throws.
		try (FileOutputStream out = new FileOutputStream(outputFileName)) {
			transformer.transform(new StreamSource( inputFileName ),
					new StreamResult( out ) );
		} catch (Exception e) {
			addErrorMessage("transformation abort: " + e.getMessage());
		}
	}
	
	/**
	 * Runs the transformers as a pipeline. The first reads the input file, each intermediate
	 * result is kept as a string for the next, and only the last writes the output file. With
	 * three transformers: file→string, string→string, string→file. An empty array writes nothing.
	 */
	public
	void transform (Transformer[] transformers, String inputFileName, String outputFileName) {
		try {
			String	out = "";
			for (int i=0; i<transformers.length; i++) {
				StreamSource	source = (i==0 ? new StreamSource(inputFileName) : new StreamSource(new StringReader(out)) );
				StringWriter	writer = new StringWriter();
				// The output file is opened only for the last stage; earlier stages write into the
				// in-memory writer instead.
				FileOutputStream	fileOut = (i==transformers.length-1 ? new FileOutputStream(outputFileName) : null);
				StreamResult	result = (fileOut != null ? new StreamResult(fileOut) 
						: new StreamResult(writer) );
				try {
					transformers[i].transform(source, result);
				} finally {
					// Closing in finally keeps the file handle from leaking when the last stage
					// throws.
					if (fileOut != null) {
						fileOut.close();
					}
				}
				// For the last stage the writer stays empty, but the loop ends there so this value
				// is not read.
				out = writer.toString();
			}
		} catch (Exception e) {
			addErrorMessage("transformation abort: " + e.getMessage());
		}
	}

	 public
	Concept[] getRelatedConcepts (CGraph graph, Concept concept, String relationType) {
		return new KBUtil(_KB).getRelatedConcepts(graph, concept, relationType);
	}
	
	 public
	Relation[] getRelationsBeetween (CGraph graph, Concept firstConcept, Concept secondConcept, String relationType) {
		return new KBUtil(_KB).getRelationsBeetween(graph, firstConcept, secondConcept, relationType);
	}

	public
	File[]	chooseFiles (String path, String title, boolean unique) {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(!unique);
		fc.setDialogTitle(title);
		// A null or nonexistent path falls back to the directory stored in Preferences.
		if (path != null && (new File(path)).exists()) {
			fc.setCurrentDirectory(new File(path));
		} else {
			fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
		}
		// The project frame parents the dialog. If the user does not approve, an empty array is
		// returned, and a single selection is wrapped in a one-element array.
		int returnVal = fc.showOpenDialog(_PRJ.getFrame());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if (unique) {
				return new File[] {	fc.getSelectedFile() };
			} else {
				return fc.getSelectedFiles();
			}
		}
		return new File[0];
	}
	
	 public
	 ArrayList<Projection> search(CGraph graph, CGraph query) {
		 return search(graph,query,null);
	 }

	 public
	 ArrayList<Projection> search(CGraph graph, 
			 					CGraph query,
			 					Object pListener) {
		// Any failure, including an empty or disconnected query, is printed and answered with an
		// empty list rather than thrown to the script.
		try{
		//Map element ids to variable names, so that matches can be set as variables in the context of the script
        final HashMap<String, String> varMap = new HashMap<String, String>();
 
        if (query.getVertexCount() == 0)
                {
                        throw new Exception("query graph is empty !");
                }

        // Split the query to different connected components
        CGraph[] connected_components = query.split("x");

        if (connected_components.length != 1)
        {
                throw new Exception("Operation aborted. The query contains several " +
                                "connected components.");
        }
        // The solver works on a clone of the single component, not on the caller's query graph.
        CGraph query_graph2 = (CGraph) connected_components[0].clone();
        varMap.clear();
	        // Maps each concept and relation that carries a script variable name from its id to
	        // that name, so each match can expose its target objects to the script under those
	        // names.
	        for (Concept c : query_graph2.getAllConcepts()) {
	        	if (c.getVariableName() != null) {
	        		varMap.put(c.getId(),c.getVariableName());
	        	}
	        }
	        for (Relation r : query_graph2.getAllRelations()) {
	        	if (r.getVariableName() != null) {
	        		varMap.put(r.getId(),r.getVariableName());
	        	}
	        }
 
 
        Solver5 solver = new Solver5( getVocabulary(), graph );
        
        // The callback is only installed when the script supplies a listener object.
        if(pListener != null) {
	        solver.addProjectionListener(new Solver5.ProjectionListener() {
	    	   This listener;
	    	   {
	    		   // The cast runs when the listener is constructed, so a non-This argument throws
	    		   // here and is caught by the outer handler, giving an empty result.
	    		   listener = (This)pListener;
	    	   }
								
	    	   public	void projectionFound (final Solver5 solver, final Projection proj) {
	    		   if ( pListener instanceof This ) {
	    			   try {
		    			   try {
		    			   // Binds each named query element to its matched object before calling
		    			   // the script's projectionFound, so the script reads the matches as
		    			   // ordinary variables.
		    			   for (String c : varMap.keySet()) {
		    				   CgObject target = proj.getTarget(c);
		    				   interpreter.set(varMap.get(c), target);
		    			   }
	    				   listener.invokeMethod("projectionFound", new Object[] { solver, proj } );
		    			   } finally {
			    		   // Unset in finally so the bindings of one projection never linger into
			    		   // later script code, even when the callback fails.
			    		   for (String v : varMap.values()) {
			    			   interpreter.unset(v);
			    		   }
		    			   }
		    		   } catch (EvalError e) {
						  // Errors from the script callback are printed and not propagated to the
						  // solver.
						  e.printStackTrace();
		    		   }
	    		   }
	    	   }
	       });
        }
        
        // Returns every projection the solver finds for the cloned query against the given graph.
        return solver.getProjections(query_graph2);
        

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new ArrayList<Projection>();
	}
	 
	 public 
	 int getLineNumber (EvalError eve) {
		 int lineNo;
		 if (eve instanceof ParseException) {
			 try {
				 String msg = eve.getMessage();
				 String lineNumberTxt = "";
				 int digit = msg.indexOf(',') - 1;
				 while (Character.isDigit(msg.charAt(digit))) {
					 lineNumberTxt = msg.charAt(digit) + lineNumberTxt;
					 digit--;
				 }
				 lineNo = Integer.parseInt(lineNumberTxt);
			 } catch (Exception e) {
				 // No comma makes the index negative and charAt throws, and no digits leaves an
				 // empty string that parseInt rejects; both give -1.
				 lineNo = -1;
			 }
		 } else {
            try {
                  lineNo = eve.getErrorLineNumber();
		    } catch (Exception e) {
                  lineNo = -1;
            }
		 }
		 return lineNo;
	 }

	 public
	 Action createDebugAction (String prompt, EvalError eve, final CgObject cog) {
		 // Prefers the recorded first import error, so the action points into the innermost
		 // failing script rather than the outer call site. The line is computed once, when the
		 // action is built.
		 final EvalError 	currentError = firstException != null ? firstException : eve;
		 final int line = getLineNumber(currentError);
		 return new AbstractAction(prompt) {
			 public void actionPerformed(ActionEvent e) {
				 JTextComponent editorComponent = null;
				 // For a rule, an existing edition is reused or a new one opened, then selected,
				 // and its view is switched to the script editor.
				 if (cog instanceof Rule) {
					 RuleEdition edition = (RuleEdition) _PRJ.getEditionHandler().getEdition(cog.getId());
					 if (edition == null) {
						 edition = _PRJ.getEditionHandler().editRule(_PRJ.getRuleSet(), (Rule) cog);
					 }
					 _PRJ.getEditionHandler().selectEdition(cog.getId());
					 EditionCoguiView view = _PRJ.getViewHandler().getEditionView(cog.getId());
					 if (view instanceof RuleEditionView) {
						 ((RuleEditionView) view).showScriptEditor();
					 }
					 editorComponent = edition.getEditorPane();
				 } else if (cog instanceof Script) {
					 Script script = (Script) cog;
					 ScriptEdition edition = (ScriptEdition) _PRJ.getEditionHandler().getEdition(script.getId());
					 if (edition == null) {
						 edition = _PRJ.getEditionHandler().editScript(script);
					 }
					 _PRJ.getEditionHandler().selectScript(script.getId());
					 EditionCoguiView view = _PRJ.getViewHandler().getEditionView(script.getId());
					 if (view instanceof RuleEditionView) {
						 ((RuleEditionView) view).showScriptEditor();
					 }
					 editorComponent = edition.getEditor();
				 }
				 final JTextComponent editor = editorComponent;

				 if (editor != null) {
					 // Focusing and highlighting are deferred to a later event so they run after
					 // the edition views have been selected and shown.
					 SwingUtilities.invokeLater(new Runnable() {
						 public void run() {
							 try {
								 editor.grabFocus();
								 // With an unknown line (-1) the editor only receives focus.
								 if (line < 0) {
									 return;
								 }
								 try {
									 // Caret placement failures are ignored so the highlight is
									 // still attempted.
									 CoguiUtils.setCaretPosition(editor, line, 0);
								 } catch (Exception e1) {
								 }
								 int startPos = CoguiUtils.getDocumentPosition(editor, line, 0);
								 String currentLine = CoguiUtils.getLineAt(editor, startPos);
								 // The editor is assumed to be an RSyntaxTextArea for its colour;
								 // otherwise the cast fails and the outer catch prints it.
								 Color highlight_color = ((RSyntaxTextArea) editor).getMarkOccurrencesColor();
								 DefaultHighlighter.DefaultHighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(highlight_color);
								 editor.getHighlighter().addHighlight(startPos, startPos + currentLine.length(), highlightPainter);
								 // The highlight is cleared on the first caret move or mouse
								 // click. Each listener removes itself, and removeAllHighlights
								 // clears every highlight in the editor, not only this one.
								 editor.addCaretListener(new CaretListener() {
									 private void removeHighlight() {
										 editor.getHighlighter().removeAllHighlights();
										 editor.removeCaretListener(this);
									 }

									 public void caretUpdate(CaretEvent e) {
										 removeHighlight();
									 }
								 });
								 editor.addMouseListener(new MouseListener() {
									 private void removeHighlight() {
										 editor.getHighlighter().removeAllHighlights();
										 editor.removeMouseListener(this);
									 }

									 public void mouseClicked(MouseEvent e) {
										 removeHighlight();
									 }

									 public void mouseEntered(MouseEvent e) {
									 }

									 public void mouseExited(MouseEvent e) {
									 }

									 public void mousePressed(MouseEvent e) {
									 }

									 public void mouseReleased(MouseEvent e) {
									 }
								 });
							 } catch (Exception ex) {
								 ex.printStackTrace();
							 }
						 }
					 });
				 }
			 }
		 };
	 }

	 /**
	  * Wraps a driver loaded from a separate URLClassLoader in a class from this application's
	  * loader, because DriverManager only hands out drivers whose class is visible to the caller's
	  * loader. Every call except getParentLogger is forwarded.
	  */
	 class DriverShim implements Driver {
		 private Driver driver;

		 DriverShim(Driver jdbcDriver) {
			 this.driver = jdbcDriver;
		 }

		 public boolean acceptsURL(String url) throws SQLException {
			 return this.driver.acceptsURL(url);
		 }

		 public Connection connect(String url, Properties props) throws SQLException {
			 return this.driver.connect(url, props);
		 }

		 public int getMajorVersion() {
			 return this.driver.getMajorVersion();
		 }

		 public int getMinorVersion() {
			 return this.driver.getMinorVersion();
		 }

		 public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {
			 return this.driver.getPropertyInfo(url, props);
		 }

		 public boolean jdbcCompliant() {
			 return this.driver.jdbcCompliant();
		 }

		 public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			 return null;
		 }
	 }

	 public
	 boolean registerJDBCDriver (String driverPath, String className) throws Exception {
		 try {
			 // driverPath must be a URL, for example a "file:" URL to a jar. Any failure is
			 // printed and reported as false instead of being thrown.
			 URL u = new URL(driverPath); 
			 URLClassLoader ucl = new URLClassLoader(new URL[] { u });
			 Driver jdbcDriver = (Driver)Class.forName(className, true, ucl).newInstance();
			 DriverManager.registerDriver(new DriverShim(jdbcDriver));
			 return true;
		 } catch (Exception e) {
			 e.printStackTrace();
	         return false; 	
		 }
	 }


	 public
	 void applyRule (CGraph graph, final Rule rule) {	
		 // The single rule is wrapped in an array and passed on with limit -1, which the rule
		 // applyer receives unchanged.
		 applyRules(graph, new Rule[] { rule }, -1);
	 }
	 
	 public
	 void applyRule (CGraph graph, final Rule rule, int limit) {	
		 applyRules(graph, new Rule[] { rule }, limit);
	 }

	 public
	 void applyRules (CGraph graph, Rule[] rules, int limit) {
		 ArrayList<Rule> ruleList = new ArrayList<Rule>();
		 for (Rule rule : rules) {
			 ruleList.add(rule);
		 }
		 // Array overloads copy into a list and default to scripted application.
		 applyRules (graph, ruleList, limit, true);
	 }

	 public
	 void applyRules (CGraph graph, ArrayList<Rule> rules, int limit) {
		 applyRules(graph, rules, limit, true);
	 }
	 
	 public
	 void applyRules(CGraph graph, ArrayList<Rule> rules, int limit, boolean scripted) {
		 // With scripted set, the rule engine gets the interpreter so rule scripts can run. The
		 // current namespace is saved so it can be put back after application, whatever namespace
		 // the rule scripts leave set.
		 Solver5 solver = new Solver5(getVocabulary(), graph );
		 NameSpace ns = null;
		 if (scripted) {
			 ns = interpreter.getNameSpace();
		 }
		 //Get the engine responsible for the rule application
		 CoguiRuleApplyer ruleEngine = (CoguiRuleApplyer) solver.getRuleApplyer(rules, limit, (scripted ? interpreter : null));
		 try {
			 // apply is called repeatedly until it returns false.
			 while (ruleEngine.apply()) {
			 }
		 } catch (EvalError eve) {
			 ArrayList<Action> actions = new ArrayList<Action>();
			 String cause;
			 // The cause text is the underlying exception if there is one. Otherwise, for "Sourced
			 // file:" messages, it is the text after the "'' :" marker, so "Sourced file: inline
			 // evaluation of: ``x'' : Typed variable..." becomes "Typed variable...". Otherwise it
			 // is the whole message.
			 if (eve.getCause() != null) {
				 cause = eve.getCause().toString();
			 }  else if (eve.getMessage() != null && eve.getMessage().length() > 0 && eve.getMessage().indexOf("Sourced file:") >= 0) {
				 int mark = eve.getMessage().indexOf("'' :");
				 cause = mark >= 0 ? eve.getMessage().substring(mark+4) : eve.getMessage();
			 } else {
				 cause = eve.getMessage();
			 }
			 int	line = getLineNumber(eve);

			 String msg = "Error line:" + line + "\nCause: " + cause;
			 Rule rule = ruleEngine.getCurrentRule();
			 
			 // When the failing rule is known, the message is attached to it with a "Goto script
			 // error" action; otherwise a plain error message with no actions is posted.
			 if (rule != null) {
				 Action action = createDebugAction ("Goto script error", eve, rule);
				 actions.add(action);
				 _PRJ.addMessage(rule, new HashSet<CgObject>(), CoguiConstants.COGUI_ERROR, msg, actions);
			 } else {
				 _PRJ.addMessage(CoguiConstants.COGUI_ERROR, msg, actions);
			 }

			 // An audible beep accompanies script errors only; other exceptions are just printed.
			 java.awt.Toolkit.getDefaultToolkit().beep();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 if (ns != null) {
			 interpreter.setNameSpace(ns);
		 }
	 }
	 
	 public
		void applyDefaultRules(CGraph graph, ArrayList<Rule> rules,
				ArrayList<DefaultRule> default_rules,  Object action) {
		 
			// Uses the vocabulary captured at construction rather than re-reading the project, and
			// prints any failure instead of reporting it to the project.
			CoguiDefaultRuleApplyer applyer = new CoguiDefaultRuleApplyer(_VOC, graph, rules, default_rules, action);

			try {
				applyer.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	 
}
