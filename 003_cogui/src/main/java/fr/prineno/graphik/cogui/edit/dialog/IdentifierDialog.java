/*
 * Modal dialog that edits an identifier as a namespace prefix chosen from the knowledge base plus
 * a local name, and shows the joined result live in a label. jbInit builds the form, splits the
 * starting id into prefix and name, and wires the listeners. Each key release in the name field
 * and each combo change calls setId. setId colours the label and enables OK only when the joined
 * id has a letters-only scheme before a colon. The caller shows the dialog, then reads isOk and
 * getNewId after it closes; OK and Cancel both dispose it, and only OK sets the flag.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class IdentifierDialog extends JDialog {
	
	/**
	 * Shows the id being built; setId recolours it red or blue to mark whether OK is allowed.
	 */
	protected JLabel idLabel = new JLabel(IconFactory.getImageIcon("identifier.gif"));
	private JButton  jButtonOK = null;
	private JButton  jButtonCancel = null;
	private JPanel   panelSouth = null;
	
	/**
	 * Set true only by the OK button; it stays false on Cancel or when the window is closed.
	 */
	protected boolean       ok = false;
	
	protected ICoguiProject  pEnv;
	protected String         id;
	
	protected int  mode;

	private JComboBox comboPrefix;
	private JTextField nameTextField;


	/**
	 * @param pEnv
	 * @param id
	 * @param title
	 */
	public IdentifierDialog(ICoguiProject pEnv, String id, String title) {
		super(pEnv.getFrame(), title, true);
		this.pEnv = pEnv;
		this.id   = id;

		try {
			// Any exception while building the form is printed, and the constructor still returns.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	void jbInit() throws Exception {
		
		JPanel mainPanel = new JPanel(new VerticalFlowLayout());
		idLabel.setText(id);
		mainPanel.add(idLabel);
		
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		
		JPanel editPanel = new JPanel(new BorderLayout());
		JPanel namespacePanel = new JPanel(new VerticalFlowLayout());
		JPanel comboPanel = new JPanel();
		
		comboPanel.setLayout(flowLayout);
		
		final DefaultComboBoxModel model = new DefaultComboBoxModel();
		Iterator<String> itPrefix = pEnv.getKnowledgeBase().iteratorNSPrefix();
		model.addElement("<none>");
		while (itPrefix.hasNext()) {
			model.addElement(itPrefix.next());
		}

		comboPrefix = new JComboBox(model);
		comboPrefix.setPreferredSize(new Dimension(100, 20));

		model.setSelectedItem(null);
		
		
		JButton buttonNS = new JButton("+");
		buttonNS.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String currentPrefix = (String) comboPrefix.getSelectedItem();
				// After a namespace is added, the list is rebuilt from the knowledge base and the
				// prefix chosen before is selected again.
				NSDialog dlg = new NSDialog(pEnv);
				dlg.setLocationRelativeTo(buttonNS);
				dlg.setVisible(true);
				if( dlg.isOk() ) {
					Iterator<String> itPrefix = pEnv.getKnowledgeBase().iteratorNSPrefix();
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

			// rejects any inserted text holding spaces, quotes, '&', '<' or '>'
			class TextDocument extends PlainDocument {

				@Override
				public void insertString(int offset, String text,
						AttributeSet attributes) throws BadLocationException {
					if( text == null )
						return;
					else if( text.contains(" ") || text.contains("\"") || text.contains("'") 
							|| text.contains("&") || text.contains("<") || text.contains(">") )
						return;
					// Reached only when the text holds none of the forbidden characters; a pasted
					// string with one of them is dropped whole, not filtered.
					super.insertString(offset, text, attributes);
				}
				
			}
		};
		
		nameTextField.setPreferredSize(new Dimension(300, 20));
		nameTextField.setMinimumSize(new Dimension(300, 20));
		nameTextField.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent event) {
				// Runs after each key, so the label and the OK button track the name as it is
				// typed.
				String ns = getNS();
				setId((ns == null) ? "" : ns, nameTextField.getText());
			}
		});
		
		// Splits the starting id: with a known prefix, the field gets the id minus that prefix's
		// namespace, e.g. namespace "ns:" and id "ns:Cat" leave "Cat".
		String prefix = pEnv.getKnowledgeBase().getPrefixOf(id);
		if( prefix != null ) {
			nameTextField.setText( id.substring(pEnv.getKnowledgeBase().getNS(prefix).length()) );
			comboPrefix.getModel().setSelectedItem(prefix);
		} else {
			nameTextField.setText(id);
			comboPrefix.getModel().setSelectedItem("<none>");
		}
		
		// Added after the starting selection is set, so that setup does not call setId and OK
		// stays disabled until the user acts.
		comboPrefix.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String ns = getNS();
				String txt = nameTextField.getText();

				if( ns == null ) {
					ns = "";
				} else if( txt.startsWith(ns) ) {
					txt = txt.substring( ns.length() );	
				}
				nameTextField.setText(txt);
				setId(ns, txt);
			}
		});
		
		textFieldPanel.add(nameTextField, BorderLayout.CENTER);
		namePanel.add(textFieldPanel);
		editPanel.add(namespacePanel, BorderLayout.WEST);
		editPanel.add(namePanel, BorderLayout.CENTER);
		mainPanel.add(editPanel);
		
		mainPanel.add(getJPanelSouth());
		this.add(mainPanel);
		this.pack();
		Dimension dlgSize = this.getSize();
		Dimension frmSize = pEnv.getFrame().getSize();
		Point loc = pEnv.getFrame().getLocation();
		// Centres the dialog on the frame: a 400-wide dialog on an 800-wide frame at x=100 lands
		// at x=300.
		this.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		
	}

	
	/**
	 * Returns the run of ASCII letters before the first colon, or null when any other character
	 * comes first or there is no colon; "ns:Cat" gives "ns", "a1:b" gives null, and ":x" gives an
	 * empty string.
	 */
	private String getScheme(String uri){

		for (int i = 0; i < uri.length(); i++){
			char c = uri.charAt(i);
			if (c == ':' ) return uri.substring(0, i);
			else if (c >= 'a' && c <= 'z') continue;
			else if (c >= 'A' && c <= 'Z') continue;
			break;
		}

		return null;
	}

	private void setId(String ns, String localName) {
		idLabel.setText(ns + localName);
		String uri = ns+localName;
		// An id with no letters-only scheme is an error whatever the namespace.
		boolean error = getScheme(uri)==null;
		// With a namespace chosen, the local name may not hold '/', a space or ':'; with no
		// namespace, only the scheme test applies.
		if(ns.length()>0 && !error)  {
			error = (localName.contains("/")) || (localName.contains(" ")) || (localName.contains(":")) ;
		}

		idLabel.setForeground(error ? Color.red : Color.blue);
		// The only place OK is enabled, so the user must type or change the namespace before OK
		// can be pressed.
		jButtonOK.setEnabled(!error);
	}

	private String getNS() {
		String ns = null;
		String prefix = (String) comboPrefix.getSelectedItem();
		// Looks up the namespace for the selected prefix; callers treat a null result as the empty
		// namespace.
		ns = pEnv.getKnowledgeBase().getNS(prefix);
		return ns;
	}

	public boolean isOk() {
		return ok;
	}
	
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			panelSouth.add(getJButtonOK(), null);
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ok = true;
					dispose();
				}
			});
			jButtonOK.setEnabled(false);
		}
		return jButtonOK;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ok = false;
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * Joins namespace and name the same way the combo listener does, so a name typed with its
	 * namespace already in front is not doubled.
	 */
	public String getNewId() {
		
		String ns = getNS();
		String txt = nameTextField.getText();

		if( ns == null ) {
			ns = "";
		} else if( txt.startsWith(ns) ) {
			txt = txt.substring( ns.length() );	
		}
		
		return ns + txt;
	}

} // IdentifierDialog
