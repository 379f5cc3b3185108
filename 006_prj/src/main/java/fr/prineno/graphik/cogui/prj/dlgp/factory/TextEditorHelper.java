/*
 * Sets up RSyntaxTextArea editors with autocompletion. decorateEditor installs one shared, lazily
 * built provider that merges completions read from a resource file, a few fixed shorthands and
 * comment tags. installFactoryCompletion and decorateFactory build a new provider on each call
 * from the project's vocabulary. Relation types become function-style completions with typed
 * parameters, and concept types become one-parameter completions. Replacement text that DLGPWriter
 * does not accept as a predicate name is wrapped in angle brackets when inserted.
 */
package fr.prineno.graphik.cogui.prj.dlgp.factory;

import fr.prineno.graphik.cogcore.core.io.DLGPWriter;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public class TextEditorHelper {

    /**
     * Cache filled by getCompletionProvider on its first call; after that every editor set up by
     * decorateEditor shares this one instance.
     */
    protected static CompletionProvider coguiCompletionProvider=null;
    
    /**
     * Builds the code provider: completions loaded from the cogui_shell.xml resource, plus two
     * fixed shorthands.
     */
    private static CompletionProvider createCodeCompletionProvider() {
		DefaultCompletionProvider cp = new DefaultCompletionProvider();

        // If the resource is absent, loading is skipped and only the two shorthands below are
        // offered; an IOException is printed and the method goes on.
        InputStream in = CoguiUtilities.getResourceAsStream("cogui_shell.xml");
        try {
	        if (in!=null) {
	        	cp.loadFromXML(in);
				in.close();
	        }
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
        
        // Typing "before" and completing inserts the full line "boolean before(boolean applicable)
        // {"; "after" inserts "after() {".
        cp.addCompletion(new ShorthandCompletion(cp, "before",
        			"boolean before(boolean applicable) {"));
        cp.addCompletion(new ShorthandCompletion(cp, "after",
			"after() {"));
    
        return cp;
	}


	private static CompletionProvider createCommentCompletionProvider() {
		DefaultCompletionProvider cp = new DefaultCompletionProvider();
		cp.addCompletion(new BasicCompletion(cp, "TODO:",
				"A to-do reminder", ""));
		cp.addCompletion(new BasicCompletion(cp, "FIXME:",
				"A bug that needs to be fixed", ""));
		return cp;
	}


	private static CompletionProvider createCompletionProvider() {
		CompletionProvider codeCP = createCodeCompletionProvider();
		CompletionProvider commentCP = createCommentCompletionProvider();
		// The language-aware wrapper takes completions from codeCP in ordinary code and from
		// commentCP when the caret is inside a comment.
		LanguageAwareCompletionProvider lacp = new LanguageAwareCompletionProvider(codeCP);
		lacp.setCommentCompletionProvider(commentCP);
		return lacp;
	}
    
    /**
     * Lazy: the first call builds the provider and stores it in coguiCompletionProvider, and later
     * calls return that same object.
     */
    public static CompletionProvider getCompletionProvider() {
    	if (coguiCompletionProvider==null)
    		coguiCompletionProvider = createCompletionProvider();
    	return coguiCompletionProvider;
    }

    
	protected static DefaultCompletionProvider getVocCompletionProvider(CoguiProject project) {
        // A DefaultCompletionProvider is the simplest concrete implementation
        // of CompletionProvider. This provider has no understanding of
        // language semantics. It simply checks the text entered up to the
        // caret position for a match against known completions.
        DefaultCompletionProvider cp = new DefaultCompletionProvider();
        // Parameters are written between '(' and ')' and separated by ",", so a relation
        // completion is shown and inserted as name(X,Y).
        cp.setParameterizedCompletionParams('(', ",", ')');
        
    	// Each relation type that has a label in the project language becomes one
    	// FunctionCompletion; types without a label are skipped.
    	Iterator<String> it=project.getVocabulary().getRelationTypeHierarchy().iteratorVertex();
    	while (it.hasNext()) {
    		String id = it.next();
    		String name = project.getVocabulary().getRelationTypeLabel(id,project.getLanguage());
    		if (name!=null) {
                String new_label;
				try {
					// The label is URL-encoded as UTF-8, so "part of" becomes "part+of". If UTF-8
					// were refused, the raw label would be used instead.
					new_label = URLEncoder.encode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Exceptions.printStackTrace(e);
					new_label = name;
				}
    			FunctionCompletion fc = new FunctionCompletion(cp,new_label,null);
    			// The project directory name is shown as the place the completion is defined.
    			fc.setDefinedIn(project.getProjectDirectory().getName());
    			fc.setShortDescription(project.getVocabulary().getRelationTypeDescription(id,project.getLanguage()));
    			ArrayList<ParameterizedCompletion.Parameter> listparam = new ArrayList<ParameterizedCompletion.Parameter>();
    			// There is one parameter per entry of the conjunctive signature, in order.
    			List<String[]> signature = project.getVocabulary().getConjunctiveSignature(id);
    			int numorder=0;
				for (String[] types : signature) {
					String s = "";
					// The types allowed at one position are joined with "/", using each concept
					// type's label when it has one and its id otherwise; for example labels Person
					// and Agent give "Person/Agent".
					for (String type : types) {
						if (s.length()>0) {
							s+="/";
						}
						String typeLabel = project.getVocabulary().getConceptTypeLabel(type,project.getLanguage());
						s+=(typeLabel!=null) ? typeLabel : type;
					}
					
					// Short signatures use X, Y, Z; longer ones use ARG1, ARG2, ...
				    String param_name;
					// With 1 to 3 positions the names are X, Y, Z (numorder 0 gives 'X', 1 gives
					// 'Y'). With 4 or more positions they are ARG1, ARG2 and so on, numbered from
					// numorder+1.
					if (signature.size()<4) {
				    	param_name=""+(char)('X'+numorder);
				    } else {
				    	param_name="ARG"+(numorder+1);
				    }
					ParameterizedCompletion.Parameter param = new ParameterizedCompletion.Parameter(s, param_name);
					listparam.add(param); 
					numorder++;
				}
				
				fc.setParams(listparam);
    			
    			cp.addCompletion(fc);
    		}
    	}	
    	// Concept types are handled the same way, but each one gets a single untyped parameter X,
    	// so it completes as name(X).
    	Iterator<String> it1=project.getVocabulary().getConceptTypeHierarchy().iteratorVertex();
    	while (it1.hasNext()) {
    		String id = it1.next();
    		String name = project.getVocabulary().getConceptTypeLabel(id,project.getLanguage());
    		if (name!=null) {
                String new_label;
				try {
					new_label = URLEncoder.encode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Exceptions.printStackTrace(e);
					new_label = name;
				}
    			FunctionCompletion fc = new FunctionCompletion(cp,new_label,null);
    			fc.setDefinedIn(project.getProjectDirectory().getName());
    			fc.setShortDescription(project.getVocabulary().getConceptTypeDescription(id,project.getLanguage()));
    			ArrayList<ParameterizedCompletion.Parameter> listparam = new ArrayList<ParameterizedCompletion.Parameter>();
    			ParameterizedCompletion.Parameter param = new ParameterizedCompletion.Parameter(null, "X");
				listparam.add(param); 
				fc.setParams(listparam);
    			cp.addCompletion(fc);
    		}
    	}	
    	
        return cp;
	}	

	
	/**
	 * The scroll pane is added at BorderLayout.CENTER of the panel; the text area gets Java
	 * highlighting, folding and the shared provider.
	 */
	public static void decorateEditor(RSyntaxTextArea textArea, JPanel panel) {
        
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
        textArea.setCodeFoldingEnabled(true);
        textArea.setAntiAliasingEnabled(true);
        
        RTextScrollPane sp = new RTextScrollPane(textArea);
        sp.setFoldIndicatorEnabled(true);
        panel.add(sp, BorderLayout.CENTER);
		
        CompletionProvider provider = getCompletionProvider();

        AutoCompletion ac = new AutoCompletion(provider);
        // The renderer chooses an icon by completion kind: function, variable, shorthand, or none.
        ac.setListCellRenderer(new CompletionCellRenderer() {

            // The icons are loaded once when the renderer is created, not again on each repaint.
            private Icon variableIcon = ImageUtilities.loadImageIcon(
            		"fr/prineno/graphik/cogui/prj/icons/var.png", false);
			private Icon shorthandIcon = ImageUtilities.loadImageIcon(
					"fr/prineno/graphik/cogui/prj/icons/macro.png", false);
			private Icon functionIcon = ImageUtilities.loadImageIcon(
					"fr/prineno/graphik/cogui/prj/icons/function.png", false);
			private Icon emptyIcon = new EmptyIcon(16);
			
            

            @Override
            protected void prepareForOtherCompletion(JList list,
                    Completion c,
					int index, boolean selected, boolean hasFocus) {
                super.prepareForOtherCompletion(list, c, index, selected, hasFocus);
                if (c instanceof ShorthandCompletion) {
                    setIcon(shorthandIcon);
                } else {
                	setIcon(emptyIcon);
                }
            }

            @Override
            protected void prepareForVariableCompletion(JList list,
                    VariableCompletion vc,
					int index, boolean selected, boolean hasFocus) {
                super.prepareForVariableCompletion(list, vc, index, selected, hasFocus);
                setIcon(variableIcon);
            }

            @Override
            protected void prepareForFunctionCompletion(JList list,
                    FunctionCompletion fc,
					int index, boolean selected, boolean hasFocus) {
                super.prepareForFunctionCompletion(list, fc, index, selected, hasFocus);
                setIcon(functionIcon);
            }

        });
        ac.setShowDescWindow(true);
        // Parameter assistance lets the user fill in the parameters of an inserted function
        // completion one after another.
        ac.setParameterAssistanceEnabled(true);
        ac.install(textArea);
	}

	/**
	 * Builds a new vocabulary provider on each call and does not cache it, so each call reflects
	 * the project's vocabulary at that moment.
	 */
	public static void installFactoryCompletion(CoguiProject project, RSyntaxTextArea textArea) {

        DefaultCompletionProvider provider = getVocCompletionProvider(project);

        AutoCompletion ac = new AutoCompletion(provider) {
            // Empty replacement text is returned unchanged. Otherwise any text that
            // DLGPWriter.isPredicateName rejects, such as a URL-encoded label, is inserted inside
            // <...>.
            protected String getReplacementText(Completion c, Document doc, int start, int len) {
            String s = c.getReplacementText();
            // Names that are not valid DLGP predicate names are written as <...>
            if (s.length()>0 && !DLGPWriter.isPredicateName(s))
                {
            	s = "<" + s + ">";
                }
            return s;
            }
        };
        ac.setListCellRenderer(new CompletionCellRenderer() {

            private Icon variableIcon = ImageUtilities.loadImageIcon(
            		"fr/prineno/graphik/cogui/prj/icons/var.png", false);
			private Icon shorthandIcon = ImageUtilities.loadImageIcon(
					"fr/prineno/graphik/cogui/prj/icons/macro.png", false);
			private Icon functionIcon = ImageUtilities.loadImageIcon(
					"fr/prineno/graphik/cogui/prj/icons/function.png", false);
			private Icon emptyIcon = new EmptyIcon(16);
			
            

            @Override
            protected void prepareForOtherCompletion(JList list,
                    Completion c,
					int index, boolean selected, boolean hasFocus) {
                super.prepareForOtherCompletion(list, c, index, selected, hasFocus);
                if (c instanceof ShorthandCompletion) {
                    setIcon(shorthandIcon);
                } else {
                	setIcon(emptyIcon);
                }
            }

            @Override
            protected void prepareForVariableCompletion(JList list,
                    VariableCompletion vc,
					int index, boolean selected, boolean hasFocus) {
                super.prepareForVariableCompletion(list, vc, index, selected, hasFocus);
                setIcon(variableIcon);
            }

            @Override
            protected void prepareForFunctionCompletion(JList list,
                    FunctionCompletion fc,
					int index, boolean selected, boolean hasFocus) {
                super.prepareForFunctionCompletion(list, fc, index, selected, hasFocus);
                setIcon(functionIcon);
            }

        });
        ac.setShowDescWindow(true);
        ac.setParameterAssistanceEnabled(true);
        ac.install(textArea);
	}


	/**
	 * Sets up a plain-text editor with line wrapping and line numbers and no folding, adds it at
	 * the panel's center, and returns its scroll pane to the caller.
	 */
	public static RTextScrollPane decorateFactory(CoguiProject project, RSyntaxTextArea textArea, JPanel panel) {
        
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
        textArea.setAntiAliasingEnabled(true);
        textArea.setLineWrap(true);
        
        // setIconGroup is static, so this icon group applies to every RSyntaxTextArea, not only to
        // this one.
        RSyntaxTextArea.setIconGroup(new IconGroup(
        		"group", "fr/prineno/graphik/cogedit/resources/", null, "gif"));

        RTextScrollPane sp = new RTextScrollPane(textArea);
        sp.setFoldIndicatorEnabled(false);
        sp.setLineNumbersEnabled(true);
        panel.add(sp, BorderLayout.CENTER);
		
        // Completion is installed last, after the text area is already inside its scroll pane.
        installFactoryCompletion(project, textArea);
        return sp;
	}

}
