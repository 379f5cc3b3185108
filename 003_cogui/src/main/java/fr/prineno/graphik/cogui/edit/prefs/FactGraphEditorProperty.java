/*
 * Presents and saves the fact-graph editor settings. The constructor copies the stored Preferences
 * values into fields, and getEditor builds a Swing panel whose check boxes and numeric fields
 * start from those fields. valid then reads the widgets back, repairs bad numbers and writes all
 * ten values to Preferences. The check boxes stay null until getEditor creates them, so getEditor
 * must run before valid. Because verify updates the fields as well as Preferences, a later
 * getEditor call shows the values last accepted.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.NumericTextField;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class FactGraphEditorProperty extends CoguiPref {


	/**
	 * Defaults for the three vertex-count thresholds, used by verify when an entry is not
	 * positive; getEditor's labels tie them to reducing edition, warning before whole-graph
	 * edition and forbidding it.
	 */
	public static final int WHOLE_GRAPH_LIMIT_PREFERRED = 30;
	public static final int WHOLE_GRAPH_LIMIT_WARN = 100;
	public static final int WHOLE_GRAPH_LIMIT_FORBID = 200;

	/**
	 * Defaults for automatic arrangement, the preferred distance between vertices and the
	 * iteration cap, which verify applies in the same way as the limits.
	 */
	public static final int PREFERRED_DISTANCE = 40;
	public static final int MAX_ITERATIONS = 100;

	protected String key;

	protected boolean 
	editable = true,
	free_edition_mode = true,
	hideNumbers = true;
	
	/**
	 * Each getEditor call creates these anew; verify reads the first five, so getEditor has to run
	 * first.
	 */
	protected JCheckBox 
		checkBoxFreeMode = null,
		checkBoxHideNumber = null,
		checkBoxShowGrid = null,
		checkBoxArrange = null,
		checkBoxStore = null,
		checkBoxVFactory, checkBoxEFactory;
	
	/**
	 * Built once per instance and reused by every getEditor call, which refills their text from
	 * the int fields below.
	 */
	NumericTextField 
		jTextFieldWGLpreferred = new NumericTextField(3,false,false),
		jTextFieldWGLwarn = new NumericTextField(3,false,false),
		jTextFieldWGLforbid = new NumericTextField(4,false,false),		
		jTextFieldLayoutPreferredDistance = new NumericTextField(3,false,false),
		jTextFieldLayoutMaxIterations = new NumericTextField(3,false,false);

	protected boolean 
		showGrid = false,
		arrangeAutomatically = true,
		keepVertexPosition = true,
		useDefaultVFactories = true,
		useDefaultEFactories = true;

	protected int
		whole_graph_limit_preferred = WHOLE_GRAPH_LIMIT_PREFERRED,
		whole_graph_limit_warn = WHOLE_GRAPH_LIMIT_WARN,
		whole_graph_limit_forbid = WHOLE_GRAPH_LIMIT_FORBID,

		preferred_distance = PREFERRED_DISTANCE,
		max_iterations = MAX_ITERATIONS;

	/**
	 * Loads the current stored settings, replacing most of the initial values above; the two
	 * factory flags keep their initial true.
	 */
	public FactGraphEditorProperty() {

		free_edition_mode = Preferences.freeMode();
		hideNumbers = Preferences.hideNumbers();
		showGrid = Preferences.showGridCGraph();
		arrangeAutomatically = Preferences.arrangeCGraph();
		keepVertexPosition = Preferences.keepCGVertexPosition();

		whole_graph_limit_preferred = Preferences.getPreferredWholeGraphEditionLimit();
		whole_graph_limit_warn = Preferences.getWarnWholeGraphEditionLimit();
		whole_graph_limit_forbid = Preferences.getForbidWholeGraphEditionLimit();

		preferred_distance = Preferences.springLayoutPreferredDistance();
		max_iterations = Preferences.springLayoutMaxIteration();

	}

	
	public String getTitle() {
		return "Graph editor preferences";
	}		
	
	public boolean valid() {
		return 	verify();
	}

	/**
	 * Copies widget state into the fields, then saves all ten settings to Preferences; it returns
	 * true on every path, so valid never rejects the page.
	 */
	protected boolean verify() {

		free_edition_mode = checkBoxFreeMode.isSelected();
		hideNumbers = checkBoxHideNumber.isSelected();
		showGrid = checkBoxShowGrid.isSelected();
		arrangeAutomatically = checkBoxArrange.isSelected();
		keepVertexPosition = checkBoxStore.isSelected();

		// non-positive values fall back to the defaults
		whole_graph_limit_preferred = jTextFieldWGLpreferred.getIntValue();
		// Example: an entry of 0 or -5 becomes 30, while 45 is kept. Each limit is compared only
		// with zero and not with the other two, so preferred 150 with warn 100 is saved as
		// entered.
		if(whole_graph_limit_preferred <= 0) whole_graph_limit_preferred = WHOLE_GRAPH_LIMIT_PREFERRED;

		whole_graph_limit_warn = jTextFieldWGLwarn.getIntValue();
		if(whole_graph_limit_warn <= 0) whole_graph_limit_warn = WHOLE_GRAPH_LIMIT_WARN;

		whole_graph_limit_forbid = jTextFieldWGLforbid.getIntValue();
		if(whole_graph_limit_forbid <= 0) whole_graph_limit_forbid =WHOLE_GRAPH_LIMIT_FORBID;

		preferred_distance = jTextFieldLayoutPreferredDistance.getIntValue();
		if(preferred_distance <= 0) preferred_distance =PREFERRED_DISTANCE;

		max_iterations = jTextFieldLayoutMaxIterations.getIntValue();
		if (max_iterations <= 0) max_iterations = MAX_ITERATIONS;

		Preferences.setFreeMode(free_edition_mode);
		Preferences.setHideNumbers(hideNumbers);
		Preferences.setShowGridCGraph(showGrid);
		Preferences.setArrangeCGraph(arrangeAutomatically);
		Preferences.setKeepCGVertexPosition(keepVertexPosition);

		Preferences.setPreferredWholeGraphEditionLimit(whole_graph_limit_preferred);
		Preferences.setWarnWholeGraphEditionLimit(whole_graph_limit_warn);
		Preferences.setForbidWholeGraphEditionLimit(whole_graph_limit_forbid);

		Preferences.setSpringLayoutPreferredDistance(preferred_distance);
		Preferences.setSpringLayoutMaxIteration(max_iterations);

		return true;
	}

	/**
	 * Builds two bold top-level check boxes, then three titled boxes (editor options, whole-graph
	 * limits, arrangement), each numeric row being a label followed by its field.
	 */
	public JComponent getEditor() {

		JPanel panel;
		JPanel p1, p2, p3;

		Font font, bfont;
		font = new Font("SansSerif", Font.PLAIN, 11);
		bfont = new Font("SansSerif", Font.BOLD, 11);

		panel = new JPanel();
		panel.setLayout(new VerticalFlowLayout());

		
		checkBoxFreeMode = new JCheckBox("free edition mode (allows use of types not yet defined in vocabulary)", free_edition_mode);
		checkBoxFreeMode.setFont(bfont);
		panel.add(checkBoxFreeMode);

		checkBoxHideNumber = new JCheckBox("hide edge numbers (binary relation only)", hideNumbers);
		checkBoxHideNumber.setFont(bfont);
		panel.add(checkBoxHideNumber);

		
		TitledBorder titledBorder;

		titledBorder =	new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"editor options");
		titledBorder.setTitleFont(font);

		JPanel oPanel= new JPanel();
		oPanel.setBorder(titledBorder);
		VerticalFlowLayout vlayout = new VerticalFlowLayout();
		vlayout.setVgap(1);
		oPanel.setLayout(vlayout);

		checkBoxShowGrid = new JCheckBox("show grid",showGrid);
		checkBoxArrange = new JCheckBox("arrange vertices when coordinates are not stored",arrangeAutomatically);
		checkBoxStore = new JCheckBox("store vertices coordinates",keepVertexPosition);

		checkBoxVFactory = new JCheckBox("use default vertex factories",useDefaultVFactories); // pour l'instant inactive !
		checkBoxEFactory = new JCheckBox("use default edge factories",useDefaultEFactories);

		checkBoxShowGrid.setFont(font);
		checkBoxArrange.setFont(font); 
		checkBoxStore.setFont(font);
		// These three follow editable; the two factory boxes below are shown but disabled here.
		checkBoxShowGrid.setEnabled(editable);
		checkBoxArrange.setEnabled(editable); 
		checkBoxStore.setEnabled(editable);
		checkBoxEFactory.setFont(bfont);
		checkBoxVFactory.setFont(bfont);		
		checkBoxVFactory.setEnabled(false);
		checkBoxEFactory.setEnabled(false);

		oPanel.add(checkBoxShowGrid);
		oPanel.add(checkBoxArrange);
		oPanel.add(checkBoxStore);


		titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"whole graph edition limits");
		titledBorder.setTitleFont(font);

		JPanel rPanel= new JPanel();
		rPanel.setBorder(titledBorder);
		vlayout = new VerticalFlowLayout();
		vlayout.setVgap(1);
		rPanel.setLayout(vlayout);


		p1 = new JPanel();
		// One left-aligned FlowLayout instance serves every label-and-field row in both boxes, so
		// the alignment set here applies to all of them.
		FlowLayout flowLayout1 = new FlowLayout();
		p1.setLayout(flowLayout1);    
		flowLayout1.setAlignment(FlowLayout.LEFT);
		JLabel l1=new JLabel("reduce edition when vertices number exceed:");
		// A fixed 330-pixel label width makes the three limit fields start at the same x position;
		// the arrangement rows use 200 for the same purpose.
		l1.setPreferredSize(new Dimension(330, 17));
		l1.setFont(font);
		p1.add(l1);

		// Shows the field value, which is either the stored preference or the value last accepted
		// by verify.
		jTextFieldWGLpreferred.setText(""+whole_graph_limit_preferred);
		p1.add(jTextFieldWGLpreferred);
	


		p2 = new JPanel();
		p2.setLayout(flowLayout1);
		JLabel l2 = new JLabel("warn before whole graph edition when vertices number exceed:");
		l2.setPreferredSize(new Dimension(330, 17));
		l2.setFont(font);
		p2.add(l2);

		jTextFieldWGLwarn.setText(""+whole_graph_limit_warn);
		p2.add(jTextFieldWGLwarn);
	


		p3 = new JPanel();
		p3.setLayout(flowLayout1);
		JLabel l3=new JLabel("forbid whole graph edition when vertices number exceed:");
		l3.setPreferredSize(new Dimension(330, 17));
		l3.setFont(font);
		p3.add(l3);

		jTextFieldWGLforbid.setText(""+whole_graph_limit_forbid);
		p3.add(jTextFieldWGLforbid);
	

		rPanel.add(p1);
		rPanel.add(p2);
		rPanel.add(p3);
		


		titledBorder =	new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"automatic vertices arrangement");
		titledBorder.setTitleFont(font);

		JPanel aPanel = new JPanel();
		aPanel.setBorder(titledBorder);
		vlayout = new VerticalFlowLayout();
		vlayout.setVgap(1);
		aPanel.setLayout(vlayout);


		p1 = new JPanel();
		p1.setLayout(flowLayout1);
		JLabel l4 = new JLabel("preferred distance between vertices:");
		l4.setPreferredSize(new Dimension(200, 17));
		l4.setFont(font);
		p1.add(l4);

		jTextFieldLayoutPreferredDistance.setText(""+preferred_distance);
		p1.add(jTextFieldLayoutPreferredDistance);


		p2 = new JPanel();
		p2.setLayout(flowLayout1);
		JLabel l5 = new JLabel("max. iterations number before stopping:");
		l5.setPreferredSize(new Dimension(200, 17));
		l5.setFont(font);
		p2.add(l5);

		jTextFieldLayoutMaxIterations.setText(""+max_iterations);
		p2.add(jTextFieldLayoutMaxIterations);

		aPanel.add(p1);
		aPanel.add(p2);

		// Added in this order, the boxes stack top to bottom under the two check boxes.
		panel.add(oPanel);
		panel.add(rPanel);
		panel.add(aPanel);

		return panel;
	}

}
