/*
 * Edits the type-hierarchy editor settings. The constructor loads three Preferences flags, and
 * getEditor builds check boxes from them. valid reads the boxes through verify and, only when
 * verify succeeds, saves the flags back. checkBoxUpdateVocAuto is null until getEditor runs, so
 * valid has to follow getEditor.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class HierarchyEditorProperty extends CoguiPref {

	/**
	 * getEditor replaces the arrange and store boxes with labelled ones, and those are the ones
	 * verify reads.
	 */
	protected JCheckBox checkBoxShowGrid = new JCheckBox(),
	
	checkBoxArrange = new JCheckBox(),
	checkBoxStore = new JCheckBox(),
	checkBoxUpdateVocAuto;

	protected boolean 
		updateVocAuto = true,
		arrangeAutomatically = true, 
		keepVertexPosition = true;
	
	public HierarchyEditorProperty() {

		arrangeAutomatically = Preferences.arrangeTypeHierarchy();
		keepVertexPosition = Preferences.keepHVertexPosition();
		updateVocAuto = Preferences.updateVocAuto();

	}
	
	public String getTitle() {
		return "Type editor preferences";
	}		

	/**
	 * verify only copies widget state into fields; saving happens here, and since verify returns
	 * true the save happens on every call.
	 */
	public boolean valid() {
		boolean verif = verify();
		if (verif) {
			Preferences.setArrangeTypeHierarchy(arrangeAutomatically);
			Preferences.setKeepHVertexPosition(keepVertexPosition);
			Preferences.setUpdateVocAuto(updateVocAuto);
		}
		return 	verif;
	}

	protected boolean verify() {

		arrangeAutomatically = checkBoxArrange.isSelected();
		keepVertexPosition = checkBoxStore.isSelected();
		updateVocAuto = checkBoxUpdateVocAuto.isSelected();
		return true;
	}

	public JComponent getEditor() {

		JPanel panel;
		
		Font font, bfont;
		font = new java.awt.Font("SansSerif", Font.PLAIN, 11);
		bfont = new java.awt.Font("SansSerif", Font.BOLD, 11);
	
		TitledBorder titledBorder;
		VerticalFlowLayout vlayout;


		panel = new JPanel();
		panel.setLayout(new VerticalFlowLayout());
	
		titledBorder =	new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"editor options");
		titledBorder.setTitleFont(font);

		JPanel oPanel= new JPanel();
		oPanel.setBorder(titledBorder);
		vlayout = new VerticalFlowLayout();
		vlayout.setVgap(1);
		oPanel.setLayout(vlayout);

		checkBoxArrange = new JCheckBox("arrange vertices when coordinates are not stored", arrangeAutomatically);
		checkBoxStore = new JCheckBox("store vertices coordinates",keepVertexPosition);
		checkBoxArrange.setFont(font);
		checkBoxStore.setFont(font);
		
		oPanel.add(checkBoxArrange);
		oPanel.add(checkBoxStore);

		panel.add(oPanel);

		// The returned panel puts the vocabulary check box above the titled options box.
		JPanel panel2 = new JPanel(new VerticalFlowLayout());
		
		checkBoxUpdateVocAuto = new JCheckBox("update vocabulary during edition", updateVocAuto);
		checkBoxUpdateVocAuto.setFont(font);

		panel2.add(checkBoxUpdateVocAuto);
		panel2.add(panel);

		return panel2;
	}
}
