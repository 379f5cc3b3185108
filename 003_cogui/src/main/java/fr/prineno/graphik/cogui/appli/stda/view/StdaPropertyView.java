/*
 * Shows a docked "Properties" panel that follows the object selected in a graph edition view. When
 * a graph edition view gains focus, the listener passes its edition to editorChanged, which
 * records either the single selected displayed object or the project's current edited object.
 * updateView rebuilds the panel only when a different project arrives, and that project is then
 * used to look up the edited object when nothing is selected.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.PropertyView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;

public class StdaPropertyView extends View implements PropertyView, TableCellRenderer {


	/**
	 * Project from the latest updateView call, compared by identity; it stays null until that
	 * first call.
	 */
	private ICoguiProject last_pEnv = null;
	
	private CgObject currentCGObject = null;
	private DisplayedObject currentDisplayedObject = null;


	/**
	 * One table instance is shared by every panel createComponent builds, so a rebuild moves it
	 * rather than replacing it.
	 */
	private JTable jTable1 = new JTable();

	/**Construct the view*/
	public StdaPropertyView() {
		super("Properties", IconFactory.getViewIcon(),new JLabel("CoGui 2.0b6"));
		addListener(new DockingWindowAdapter() {
			public void viewFocusChanged(View previouslyFocusedView, View focusedView) {
				
				// Ending any in-progress cell edit when focus leaves this view commits the typed
				// value before another view takes over.
				if(previouslyFocusedView==StdaPropertyView.this
						&& jTable1!=null && jTable1.getCellEditor()!=null) {
					jTable1.getCellEditor().stopCellEditing();
				}
				if(focusedView instanceof StdaGraphEditionView) {
					editorChanged(((StdaGraphEditionView)focusedView).getEdition(), true, true);
				}
			}
		});
	}


	//Handling Event for Selection of new Object
	public void editorChanged(JGraphEdition ed, boolean selection, boolean move) {
		if (selection) {
			// Remembers the previously tracked object so a reselection of the same object can be
			// detected by identity.
			Object mem = currentCGObject!=null?currentCGObject:currentDisplayedObject;
			// Editing is stopped before the tracked object changes, so a pending edit applies to
			// the old object rather than the new one.
			if(currentCGObject!=null || currentDisplayedObject!=null) {
				if (jTable1!=null && jTable1.getCellEditor()!=null) {
					jTable1.getCellEditor().stopCellEditing();
				}
			}
			switch (ed.getSelectionCount()) {
			case 1 :
				currentDisplayedObject = ed.getSelectedObject();
				currentCGObject = null;
				if (currentDisplayedObject == mem)
					return;
				break;
			case 0	 :
				// With nothing selected this reads the project, so updateView must have supplied
				// one first; otherwise last_pEnv is null here.
				currentCGObject = last_pEnv.getCurrentEditedObject();
				currentDisplayedObject = null;
				if (currentCGObject == mem)
					return;
				break;
			// Two or more selected objects clear both fields, leaving nothing tracked.
			default	 :
				currentDisplayedObject = null;
				currentCGObject = null;
				break;
			}
		}
	}



	/*-------------Part Creation of the Component to be added to the View Frame  -----------------------------------------*/

	public void updateView(ICoguiProject pEnv) {
		// Calling again with the same project keeps the existing panel and any edit state.
		if(last_pEnv!=pEnv) {
			last_pEnv = pEnv;
			setComponent(createComponent());
		}
	}

	protected JComponent createComponent() {

		JPanel jPanel1 = new JPanel();
		jPanel1.setLayout( new BorderLayout() );

		JLabel jLabel1 = new JLabel("click on value to edit property");
		jLabel1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
		jLabel1.setHorizontalAlignment(JLabel.RIGHT);
		
		FlowLayout flowLayout1 =  new FlowLayout();
		JPanel jPanel2 = new JPanel();
		jPanel2.setLayout( flowLayout1 );
		flowLayout1.setAlignment(FlowLayout.LEFT);
		
		JPanel jPanel3 = new JPanel();
		jPanel3.setLayout( new BorderLayout() );
	
		jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);
		jPanel2.add(jLabel1,null);

		jPanel1.add(jPanel3,  java.awt.BorderLayout.CENTER);
		JScrollPane jScrollPane1 = new JScrollPane();
		jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		// The table goes into the viewport so long property lists scroll under the right-aligned
		// hint label.
		jScrollPane1.getViewport().add(jTable1, null);
		return jPanel1;
	}

	private void setUpPropertyTable() {


	}

	/*------------Rendering of the Property Table Cell ----------------------------------------*/

	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
			{

		return null;

			}

	/*------------Implementation of the Property Table Cell ----------------------------*/

	public void editingStopped(ChangeEvent e) {
	}

	public void editingCanceled(ChangeEvent e) {
	}




}
