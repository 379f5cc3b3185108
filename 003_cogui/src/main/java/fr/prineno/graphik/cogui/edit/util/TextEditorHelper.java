/*
 * Sets up RSyntaxTextArea editors in two forms. The first is a Java-styled code editor with
 * folding, whose completion provider is built once and shared (decorateEditor). The second is a
 * plain-text editor whose completions are rebuilt from a project's vocabulary on each call
 * (decorateFactory, then installFactoryCompletion, then getVocCompletionProvider). Both forms wrap
 * the text area in an RTextScrollPane, put it in the panel's BorderLayout center, and apply the
 * syntax theme from Preferences as their last step.
 */
package fr.prineno.graphik.cogui.edit.util;

import fr.prineno.graphik.cogcore.core.io.DatalogParser;
import fr.prineno.graphik.cogui.edit.prefs.SyntaxThemeProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.text.Document;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.EmptyIcon;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.LanguageAwareCompletionProvider;
import org.fife.ui.autocomplete.ParameterizedCompletion;
import org.fife.ui.autocomplete.ShorthandCompletion;
import org.fife.ui.autocomplete.VariableCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.IconGroup;
import org.fife.ui.rtextarea.RTextScrollPane;

public class  TextEditorHelper {

		
	/**
	 * Stays null until getCompletionProvider first runs; every editor decorated after that reuses
	 * this one instance.
	 */
	protected static CompletionProvider coguiCompletionProvider = null;
	
	/**
	 * Loads completions from the XML resource when it exists, then always adds two shorthands. If
	 * the resource is missing, only the shorthands are returned; an IOException is printed and
	 * whatever loaded is kept.
	 */
	private static CompletionProvider createCodeCompletionProvider() {
		DefaultCompletionProvider cp = new DefaultCompletionProvider();
		
		InputStream in = TextEditorHelper.class.getResourceAsStream("/fr/prineno/graphik/cogui/edit/resources/cogui_shell.xml");
		try {
			if (in!=null) {
				cp.loadFromXML(in);
				in.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Typing "before" offers the whole method header as replacement text.
		cp.addCompletion(new ShorthandCompletion(cp, "before", 
			"boolean before(boolean applicable) {"));
		cp.addCompletion(new ShorthandCompletion(cp, "after",
			"after() {"));

		return cp;
	}
	
	/**
	 * These entries appear only inside comments, because createCompletionProvider registers this
	 * provider as the comment provider.
	 */
	private static CompletionProvider createCommentCompletionProvider() {

		DefaultCompletionProvider cp = new DefaultCompletionProvider();
		cp.addCompletion(new BasicCompletion(cp, "TODO:",
			"A to-do reminder", 
			""));
		cp.addCompletion(new BasicCompletion(cp, "FIXME:",
			"A bug that needs to be fixed", 
			""));
		
		return cp;
	}
	
	/**
	 * LanguageAwareCompletionProvider chooses the code or comment provider according to where the
	 * caret is.
	 */
	private static CompletionProvider createCompletionProvider() {
		CompletionProvider codeCP = createCodeCompletionProvider();
		CompletionProvider commentCP = createCommentCompletionProvider();
		LanguageAwareCompletionProvider provider = new LanguageAwareCompletionProvider(
				codeCP);
		provider.setCommentCompletionProvider(commentCP);
		return provider;
	}
	
	/**
	 * The first call builds the provider, and every later call returns the same object, so all
	 * code editors share its completions.
	 */
	protected static CompletionProvider getCompletionProvider() {

		if(coguiCompletionProvider==null)
			coguiCompletionProvider = createCompletionProvider();
		return coguiCompletionProvider;
	}
	

	/**
	 * Builds a fresh provider with one function-style completion for each relation type and each
	 * concept type that has a label in the project's language. Relations take one parameter per
	 * position of their conjunctive signature, and concepts take a single parameter X.
	 */
	protected static DefaultCompletionProvider getVocCompletionProvider(ICoguiProject project) {
    	
		DefaultCompletionProvider cp = new DefaultCompletionProvider();
		// Parameters are written as name(a,b), so parameter assistance inserts the parentheses and
		// commas.
		cp.setParameterizedCompletionParams('(', ",", ')');
		Iterator<String> it = project.getVocabulary().getRelationTypeHierarchy().iteratorVertex();
		while (it.hasNext()) {
			String id = it.next();
			String name = project.getVocabulary().getRelationTypeLabel(id,
					project.getLanguage());
			// Types with no label in the project language are skipped entirely.
			if (name != null) {
				FunctionCompletion fc = new FunctionCompletion(cp, name, null);
				File f = project.getCurrentFile();
				// The description popup shows the current file's name, or "New project" when no
				// file is set.
				fc.setDefinedIn(f == null ? "New project" : f.getName());
				fc.setShortDescription(project.getVocabulary()
						.getRelationTypeDescription(id, project.getLanguage()));

				ArrayList<ParameterizedCompletion.Parameter> listparam = new ArrayList<ParameterizedCompletion.Parameter>();
				List<String[]> signature = project.getVocabulary()
						.getConjunctiveSignature(id);
				int numorder = 0;
				// Each signature entry is one argument position, and its concept type ids become
				// labels joined by "/". For example, ids whose labels are Person and Agent give
				// "Person/Agent".
				for (String[] types : signature) {
					String s = "";
					for (String type : types) {
						if (s.length() > 0)
							s += "/";
						s += project.getVocabulary().getConceptTypeLabel(type,
								project.getLanguage());
					}
					String param_name;
					// Signatures of up to three positions are named from 'X' onward (X, Y, Z),
					// which keeps names inside X..Z. A four-position signature gets ARG1 to ARG4
					// instead.
					if (signature.size() < 4)
						param_name = (char) ('X' + numorder) + "";
					else
						param_name = "ARG" + (numorder + 1);

					ParameterizedCompletion.Parameter param = new ParameterizedCompletion.Parameter(
							s, param_name);
					listparam.add(param);
					numorder++;
				}

				fc.setParams(listparam);

				cp.addCompletion(fc);
			}
		}

		Iterator<String> conceptIt = project.getVocabulary()
				.getConceptTypeHierarchy().iteratorVertex();
		while (conceptIt.hasNext()) {
			String id = conceptIt.next();
			String name = project.getVocabulary().getConceptTypeLabel(id,
					project.getLanguage());
			if (name != null) {
				FunctionCompletion fc = new FunctionCompletion(cp, name, null);
				File f = project.getCurrentFile();
				fc.setDefinedIn(f == null ? "New project" : f.getName());
				fc.setShortDescription(project.getVocabulary()
						.getConceptTypeDescription(id, project.getLanguage()));

				ArrayList<ParameterizedCompletion.Parameter> listparam = new ArrayList<ParameterizedCompletion.Parameter>();
				// A concept completion has exactly one parameter, named X, with no type text.
				listparam.add(new ParameterizedCompletion.Parameter(null, "X"));
				fc.setParams(listparam);
				cp.addCompletion(fc);
			}
		}

		return cp;
    	
    }
	
	/** 
	 * Sets up a code editor with folding, icons, completion and theme
	 * @param textArea
	 * @param panel
	 */
	public static void decorateEditor(RSyntaxTextArea textArea, JPanel panel) {

		// Java style gives the highlighting and fold regions that folding works on.
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
		textArea.setCodeFoldingEnabled(true);
		textArea.setAntiAliasingEnabled(true);		
		
		String resourcesPath = "/fr/prineno/graphik/cogui/edit/resources/";
			 	 
		// Icones
		IconGroup ig = new IconGroup("group", resourcesPath, null, "gif");
		// Icons come from gif files under resourcesPath.
		textArea.setIconGroup(ig);
		RTextScrollPane sp = new RTextScrollPane(textArea);
		sp.setFoldIndicatorEnabled(true);
		// The panel is expected to use BorderLayout; the scroll pane, not the bare text area,
		// fills the center.
		panel.add(sp, BorderLayout.CENTER);
		
		// Shared provider, so code and comment completions are the same in every editor.
		CompletionProvider provider = getCompletionProvider();
		AutoCompletion ac = new AutoCompletion(provider);
		// Picks the list icon by completion kind: shorthands get the macro icon, variables the var
		// icon, functions the function icon, and anything else a blank icon.
		ac.setListCellRenderer(new CompletionCellRenderer() {

			private Icon variableIcon;
			private Icon shorthandIcon;
			private Icon functionIcon;
			private Icon emptyIcon;

			{
				this.variableIcon = IconFactory.getImageIcon("var.png"); 
				this.shorthandIcon = IconFactory.getImageIcon("macro.png"); 
				this.functionIcon = IconFactory
						.getImageIcon("function.png");
				// A blank 16-pixel icon keeps entries without a picture aligned with the others.
				this.emptyIcon = new EmptyIcon(16);
			}

			@Override
			protected void prepareForOtherCompletion(JList list,
					Completion c, int index, boolean selected, boolean hasFocus) {
				super.prepareForOtherCompletion(list, c, index, selected,
						hasFocus);
				if (c instanceof ShorthandCompletion)
					this.setIcon(shorthandIcon);
				else
					this.setIcon(emptyIcon);
			}

			@Override
			protected void prepareForVariableCompletion(JList list,
					VariableCompletion vc, int index, boolean selected,
					boolean hasFocus) {
				super.prepareForVariableCompletion(list, vc, index, selected,
						hasFocus);
				this.setIcon(variableIcon);
			}

			@Override
			protected void prepareForFunctionCompletion(JList list,
					FunctionCompletion fc, int index, boolean selected,
					boolean hasFocus) {
				super.prepareForFunctionCompletion(list, fc, index, selected,
						hasFocus);
				this.setIcon(functionIcon);
			}

		});
		// Shows each entry's description beside the list and lets the user step through parameters
		// after a function is inserted.
		ac.setShowDescWindow(true);
		ac.setParameterAssistanceEnabled(true);
		ac.install(textArea);
		
		// The theme is read from Preferences only at this point; this method does not follow later
		// preference changes.
		SyntaxThemeProperty.setTheme(textArea, Preferences.getSyntaxTheme());

	}
	
	/**
	 * Installs a new AutoCompletion on each call, built from a vocabulary provider made at that
	 * moment. Replacement text is quoted when DatalogParser does not accept it as a predicate
	 * name: a label L that isPredicateName rejects is inserted as "L", while an accepted one goes
	 * in unchanged.
	 */
	public static void installFactoryCompletion(ICoguiProject project, RSyntaxTextArea textArea) {
		DefaultCompletionProvider provider = getVocCompletionProvider(project);
		AutoCompletion ac = new AutoCompletion(provider) {
			protected String getReplacementText(Completion c, Document doc,
					int start, int len) {
				String s = c.getReplacementText();
				// Empty text is left as is, so no bare pair of quotes is inserted.
				if (s.length() > 0 && !DatalogParser.isPredicateName(s))
					s = "\"" + s + "\"";
				return s;
			}
		};
		// Same icon choice by completion kind as the renderer in decorateEditor.
		ac.setListCellRenderer(new CompletionCellRenderer() {

			private Icon variableIcon;
			private Icon shorthandIcon;
			private Icon functionIcon;
			private Icon emptyIcon;

			{
				this.variableIcon = IconFactory.getImageIcon("var.png");
				this.shorthandIcon = IconFactory.getImageIcon("macro.png");
				this.functionIcon = IconFactory
						.getImageIcon("function.png");
				this.emptyIcon = new EmptyIcon(16);
			}

			@Override
			protected void prepareForOtherCompletion(JList list,
					org.fife.ui.autocomplete.Completion c, int index, boolean selected, boolean hasFocus) {
				super.prepareForOtherCompletion(list, c, index, selected,
						hasFocus);
				if (c instanceof ShorthandCompletion)
					this.setIcon(shorthandIcon);
				else
					this.setIcon(emptyIcon);
			}

			@Override
			protected void prepareForVariableCompletion(JList list,
					VariableCompletion vc, int index, boolean selected,
					boolean hasFocus) {
				super.prepareForVariableCompletion(list, vc, index, selected,
						hasFocus);
				this.setIcon(variableIcon);
			}

			@Override
			protected void prepareForFunctionCompletion(JList list,
					FunctionCompletion fc, int index, boolean selected,
					boolean hasFocus) {
				super.prepareForFunctionCompletion(list, fc, index, selected,
						hasFocus);
				this.setIcon(functionIcon);
			}

		});
		ac.setShowDescWindow(true);
		ac.setParameterAssistanceEnabled(true);
		ac.install(textArea);
	}
		
	/**
	 * Plain-text editor for vocabulary-based expressions: no highlighting, with line wrap and line
	 * numbers. Returns the scroll pane so the caller can adjust it further.
	 */
	public static RTextScrollPane decorateFactory(ICoguiProject project,
			RSyntaxTextArea textArea, JPanel panel) {
		// Syntaxe d'expression
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
		textArea.setAntiAliasingEnabled(true);
		textArea.setLineWrap(true);

		String resourcesPath = "/fr/prineno/graphik/cogui/edit/resources/";
		IconGroup ig = new IconGroup("group", resourcesPath, null, "gif");
		textArea.setIconGroup(ig);
				
		RTextScrollPane sp = new RTextScrollPane(textArea);
		// Folding is turned off because the NONE style has no regions to fold.
		sp.setFoldIndicatorEnabled(false);
		sp.setLineNumbersEnabled(true);
		panel.add(sp, BorderLayout.CENTER);
		
		installFactoryCompletion(project, textArea);
		
		SyntaxThemeProperty.setTheme(textArea, Preferences.getSyntaxTheme());

		return sp;
	}

}
