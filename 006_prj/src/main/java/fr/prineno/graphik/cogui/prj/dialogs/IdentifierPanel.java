package fr.prineno.graphik.cogui.prj.dialogs;

import fr.prineno.graphik.cogui.prj.actions.EditNameSpacesAction;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.openide.util.ImageUtilities;

/**
 * Panel with a combo from available namespaces and a field containing a local name.
 */
public class IdentifierPanel extends JPanel {

	/**
	 * Preview of namespace plus local name; setId keeps its text and colour in step with the
	 * edits.
	 */
	protected JLabel idLabel = new JLabel(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/identifier.gif",true));
	protected boolean ok = false;
	protected final VocModel vmodel;
	protected String id;
	protected int mode;
	
	/**
	 * Builds the panel used to edit an identifier.
	 * @param vm the vocabulary model providing the namespaces
	 * @param id the identifier initially shown
	 */
	public IdentifierPanel(VocModel vm, String id) {
		this.vmodel = vm;
		this.setLayout(new VerticalFlowLayout());
		
		idLabel.setText(id);
		this.add(idLabel);

		FlowLayout flowLayout1 = new FlowLayout();
		flowLayout1.setAlignment(FlowLayout.LEFT);
		
		JPanel editPanel = new JPanel(new BorderLayout());
		
		JPanel namespacePanel = new JPanel(new VerticalFlowLayout());
		
		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(flowLayout1);
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		Iterator<String> itPrefix = vmodel.iteratorNSPrefix();
		
		model.addElement("<none>");
		while (itPrefix.hasNext()) {
			model.addElement(itPrefix.next());
		}
		
		comboPrefix = new JComboBox(model);
		comboPrefix.setPreferredSize(new Dimension(100,20));
		model.setSelectedItem(null);
		JButton buttonNS = new JButton("+");
		buttonNS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The prefix is read before the editor runs, because the model is cleared and
				// rebuilt below and the selection would otherwise be lost.
				String currentPrefix = (String)comboPrefix.getSelectedItem();
				boolean modified = EditNameSpacesAction.edit(vmodel);
				if (modified) {
					Iterator<String> itPrefix = vmodel.iteratorNSPrefix();
					model.removeAllElements();
					model.addElement("<none>");
					while (itPrefix.hasNext()) {
						model.addElement(itPrefix.next());
					}
					comboPrefix.repaint();
					comboPrefix.setSelectedItem(currentPrefix);
				}
			}
		});
		
		comboPanel.add(comboPrefix);
		comboPanel.add(buttonNS);
		namespacePanel.add(new JLabel("Namespace"));
		namespacePanel.add(comboPanel);
		
		JPanel namePanel = new JPanel(new VerticalFlowLayout());
		JPanel textFieldPanel = new JPanel(new BorderLayout());
		
		namePanel.add(new JLabel("Name"));
		nameTextField = new JTextField() {
			@Override
			protected Document createDefaultModel() {
				return new TextDocument();
			}
			
			class TextDocument extends PlainDocument{
				@Override
				public void insertString (int iOffset, String str, AttributeSet attrSet)
				throws BadLocationException {
					// A null insert is ignored, and a chunk containing a space, a double or single
					// quote, '&', '<' or '>' is dropped whole, so pasting "a b" inserts nothing
					// rather than "ab".
					if (null == str) {
						return;
					} else if (str.contains(" ") || str.contains("\"") 
							|| str.contains("\'") || str.contains("&") 
							|| str.contains("<") || str.contains(">")) {
						/* Don't insert string */
					} else {
						super.insertString(iOffset, str, attrSet);
						return;
					}
				}
			}
		};
		nameTextField.setPreferredSize(new Dimension(300,20));
		nameTextField.setMinimumSize(new Dimension(300,20));
		nameTextField.addKeyListener(new KeyAdapter(){

					@Override
					public void keyReleased(KeyEvent event) {
						String ns = getNS();
						// When the selected prefix has no namespace the preview uses an empty
						// namespace, so the label shows the bare local name.
						setId(ns==null?"":ns, nameTextField.getText());
					}
				});
		String prefix = vmodel.getPrefixOf(id);
		if (prefix != null){
			nameTextField.setText(id.substring(vmodel.getNS(prefix).length()));
			comboPrefix.getModel().setSelectedItem(prefix);
		}
		else {
			nameTextField.setText(id);
			comboPrefix.getModel().setSelectedItem("<none>");
		}
			
		// Added after the initial selection is set, so setting up the panel does not run this
		// listener.
		comboPrefix.addActionListener(new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								String ns = getNS();
								String txt = nameTextField.getText();
								
								if (ns == null) {
									ns = "";
								} else if (txt.startsWith(ns)){
									txt = txt.substring(ns.length());
								}
								
								nameTextField.setText(txt);
								setId(ns,txt);
							}
				
		});
			
		textFieldPanel.add(nameTextField,BorderLayout.CENTER);
		namePanel.add(textFieldPanel);
		
		editPanel.add(namespacePanel,BorderLayout.WEST);
		editPanel.add(namePanel,BorderLayout.CENTER);

		this.add(editPanel);
	}

	/**
	 * The id is in error when it has no letter-only scheme followed by ':'; with a non-empty
	 * namespace a local name containing '/', ' ' or ':' is also an error. Errors turn the label
	 * red, otherwise it is blue.
	 */
	private void setId(String ns, String localName) {
		idLabel.setText(ns + localName);
		String uri = ns + localName;
		boolean error =  (getScheme(uri)==null);
		if (ns.length()>0){			
			if (!error){
				error = (localName.contains("/") || localName.contains(" ")
						|| localName.contains(":"));
			}
		}		
		idLabel.setForeground(error?Color.red:Color.blue);
		
	}
	
	private String getNS(){
		String ns = null;
		String prefix = (String) comboPrefix.getSelectedItem();
		ns = vmodel.getNS(prefix);
		return ns;
	}
	
	private JTextField nameTextField;
	private JComboBox comboPrefix;
	
	/**
	 * Simple scheme extractor: the scheme must be made of letters only and
	 * be followed by ':'.
	 * 
	 * @param uri
	 *            uri from which scheme is extracted.
	 * @return the scheme or null if not found.
	 */
	private String getScheme(String uri) {
		for (int i = 0; i < uri.length(); i++) {
			char c = uri.charAt(i);
			if (c == ':') {
				return uri.substring(0, i);
			}
			if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Get the new id in the form of a full URI: the namespace + name
	 * 
	 * @return the new id
	 */
	public String getNewId() {
		String ns = getNS();
		String txt = nameTextField.getText();
		if (ns == null){
			ns = "";
		}
		else if (txt.startsWith(ns)){
			txt = txt.substring(ns.length());
		}
		return ns+txt;
	}
}
