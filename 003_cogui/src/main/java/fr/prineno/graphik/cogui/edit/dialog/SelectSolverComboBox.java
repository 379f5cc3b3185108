/*
 * Provides a combo box with two fixed solver entries that reads and writes the global solver
 * preference. Index 0 means Cogitant and index 1 means the Cogui solver. The initial selection
 * comes from `Preferences.useCogitant()`, and each item state change writes the matching
 * preference back. A custom renderer shows each entry with the icon at the same index in `icons`.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SelectSolverComboBox extends JComboBox {
	
	protected ICoguiProject pEnv;
	/**
	 * The icons array runs parallel to this one; the renderer and the listener compare items
	 * against these exact strings, padding included.
	 */
	static String[] solvers = {
		" Cogitant     ",
		" Cogui Solver     "
	};
	ImageIcon[] icons = {
			IconFactory.getImageIcon("cogitant_logo.png"),
			IconFactory.getImageIcon("logo_cogui5.png")
	};
	
	public SelectSolverComboBox(ICoguiProject ppEnv) {
		super(solvers);
		pEnv = ppEnv;
		if (Preferences.useCogitant()) {
			// Selected before the listener is attached, so this initial choice is not written back
			// to Preferences.
			setSelectedIndex(0);
		} else {
			setSelectedIndex(1);
		}
		
		setFont(new Font("SansSerif", Font.PLAIN, 10));
		
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
					// Compares against solvers[0]; any other item turns on the Cog4j preference.
					if (e.getItem().equals(solvers[0])) {
						Preferences.setUseCogitant(true);
					} else {
						Preferences.setUseCog4j(true);
					}
			}
		});
		
		setRenderer(new ComboBoxRenderer());
		setMaximumSize(getPreferredSize());
	}
	
	class ComboBoxRenderer extends JLabel
	 implements ListCellRenderer {
	  ImageIcon no_solver_icon = new ImageIcon(IconFactory.getResource("no_solver.gif"));

	  public ComboBoxRenderer() {
	    setOpaque(true);
	    setHorizontalAlignment(LEFT);
	    setVerticalAlignment(CENTER);
	  }

	  /*
	   * This method finds the image and text corresponding
	   * to the selected value and returns the label, set up
	   * to display the text and image.
	   */
	  @Override
	public Component getListCellRendererComponent(
	                                     JList list,
	                                     Object value,
	                                     int index,
	                                     boolean isSelected,
	                                     boolean cellHasFocus) {
	    if (isSelected) {
	      setBackground(list.getSelectionBackground());
	      setForeground(list.getSelectionForeground());
	    } else {
	      setBackground(list.getBackground());
	      setForeground(list.getForeground());
	    }

	    String solverName = (String)value;
		// Picks the icon whose solver string equals the rendered value, relying on solvers and
		// icons sharing indices.
		for(int i = 0 ; i<SelectSolverComboBox.solvers.length ; i++) {
		    if (solverName.equals(SelectSolverComboBox.solvers[i])) {
		    	setIcon(icons[i]);
		    }
	    }
	    setText(solverName);
	    setFont(new Font("SansSerif", Font.PLAIN, 10));
	    return this;
	  }
	}
	
	public void updateState() {
		// Disabled while the project is closed.
		setEnabled(!pEnv.isClosed());
	}
}
