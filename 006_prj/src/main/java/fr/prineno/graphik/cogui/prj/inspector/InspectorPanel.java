/*
 * Builds a read-only summary of a graph or rule for the inspector. The constructor shows a
 * placeholder when there is no graph; otherwise it stacks an identity section (name, path, nature,
 * size, comment) above a statistics section. The statistics section is built at once when force is
 * true, or else when the Inspect button is pressed. For plain graphs with a project, a
 * RedundancyFinder checks redundancy, either straight away under the vertex limit or on a Compute
 * it button. When the graph is redundant, a RedundanciesFinder writes the full list to the Debug
 * window. Panels change after display, so each change is followed by revalidate.
 */
package fr.prineno.graphik.cogui.prj.inspector;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.openide.util.ImageUtilities;

public class InspectorPanel extends JPanel {

    /**
     * Below this vertex count, redundancy is computed without asking the user.
     */
    public static final int LIMIT_FOR_DIRECT_COMPUTING = 50;
    private CGraph graph;
    private ICoguiProject project;
    /**
     * When true the statistics section is built in the constructor; when false an Inspect button
     * builds it on demand.
     */
    private boolean force;
    /**
     * Shown beside the Nature value; may be null.
     */
    private Icon icon;

    /**
     * A null graph yields only a placeholder label, which is how the inspector starts before
     * anything is selected; project and icon may be null too.
     */
    public InspectorPanel(CGraph graph, ICoguiProject project, Icon icon, boolean force) {
        super(new BorderLayout());
        this.graph = graph;
        this.project = project;
        this.icon=icon;
        this.force = force;
        if (graph == null) {
            add(new JLabel("<ready to inspect>"), BorderLayout.CENTER);
        } else {
            add(getMainPanel(),BorderLayout.CENTER);
        }
    }

    /**
     * Picks the rule or graph statistics by the runtime type of the graph.
     */
    private JPanel getMainPanel() {
        final JPanel panel = new JPanel( new VerticalFlowLayout() );
        panel.add(getFirstPanel());

        if (force) {
            if (graph instanceof Rule) {
                panel.add(getSecondPanelForRule());
            } else {
                panel.add(getSecondPanelForGraph());
            }
        } else {
            JButton inspectButton = new JButton("Inspect", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/inspector.png", false));
            final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p.setBackground(Color.WHITE);
            p.add(inspectButton);
            inspectButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
           // saveEditions runs before the statistics are taken from the graph this panel holds.
           CoguiUtilities.saveEditions();
                            // The button row is removed so the statistics take its place;
                            // revalidate is needed because the panel is already on screen.
                            panel.remove(p);
                    
                    if (graph instanceof Rule) {
                        panel.add(getSecondPanelForRule());
                    } else {
                        panel.add(getSecondPanelForGraph());
                    }
                    panel.revalidate();
                }
            });
            panel.add(p);
        }
        panel.setBackground(Color.WHITE);
        return panel;
    }

    /**
     * Counts concepts and relations, derives the degree range and mean from getEdges, checks
     * normalization and counts connected components, then adds a redundancy line only when a
     * project is known.
     */
    private JPanel getSecondPanelForGraph() {
        final JPanel panel = new JPanel( new VerticalFlowLayout() );
        int conceptCount = 0;
        int degreeMax = 0;
        // -1 means no concept seen yet, so the first degree always becomes the minimum.
        int degreeMin = -1;
        int individualCount = 0;
        double degreeSum = 0;
        HashSet<String> individuals = new HashSet<String>();
        for (Concept concept : this.graph.getConcepts()) {
            conceptCount++;
            // A concept's degree is the number of edges attached to it.
            int degree = graph.getEdges(concept.getId()).size();
            if (degree > degreeMax) {
                degreeMax = degree;
            }
            if (degreeMin < 0 || degree < degreeMin) {
                degreeMin = degree;
            }
            degreeSum += degree;
            if (!concept.isGeneric()) {
                individualCount++;
                individuals.add(concept.getIndividual());
            }
        }
        
        // With no concepts the minimum stays -1 and is shown as 0, matching the average of 0.
        if (degreeMin< 0)
            degreeMin=0;

        // Normalized means no individual marker repeats: individual concepts a, b, a give a set of
        // 2 against a count of 3, so No.
        boolean normalized = (individuals.size() == individualCount);

        final int relationCount = graph.getRelations().size();
        final int nbCC = graph.connectedSets().size();

        // The pattern keeps at most two decimals: degrees 1, 1 and 2 give 4/3, shown as 1.33, and
        // a mean of 2.0 is shown as 2.
        java.text.DecimalFormat myFormatter = new java.text.DecimalFormat("###.##");
        String averageDegree = myFormatter.format(conceptCount == 0 ? 0 : degreeSum / conceptCount);



        panel.add(new MyKeyValuePanel("Concepts:", "" + conceptCount));
        panel.add(new MyKeyValuePanel("Relations:", "" + relationCount));
        panel.add(new MyKeyValuePanel("Concept degree:", "average= " + averageDegree));
        panel.add(new MyKeyValuePanel("", "(min= " + degreeMin + ", max= " + degreeMax + ")"));

        panel.add(new MyKeyValuePanel("Normalized:", (normalized ? "Yes": "No"),false,normalized ? Color.BLUE : Color.RED,null ));


        panel.add(new MyKeyValuePanel("Connected components:", ""+nbCC));

        // Redundancy needs the project's vocabulary, so without a project this line is left out.
        if (this.project!=null){
               
                // 49 vertices runs the check as the panel is built; 50 or more shows a Compute it
                // button instead.
                if(this.graph.getVertexCount()<LIMIT_FOR_DIRECT_COMPUTING){
                    RedundancyFinder rfinder = new RedundancyFinder(this.project,	this.graph,  new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                            // The verdict arrives as the action command, either redundant or
                            // irredundant.
                            boolean redundant=("redundant".equals(e.getActionCommand()));

                            
                            
                            panel.add( new MyKeyValuePanel("Redundancy:", (redundant ? "Yes": "No"),false,redundant?Color.RED:Color.BLUE,null));

                            if (redundant){
            // In the small case every redundancy is listed at once; the list goes to the Debug
            // window, so only a pointer line is added here.
            RedundanciesFinder rsFinder = new RedundanciesFinder(project, graph, null);
            rsFinder.go();
            panel.add( new MyKeyValuePanel("Show redundancies ?", "See Debug window"));

                            }
        	
			}


        
                           });
                    panel.revalidate();  	
                    rfinder.go();
                    
                    
                    
                }
                else{
                    // For larger graphs the solver runs only on demand, and the button line is
                    // swapped for the result.
                    final JButton computeButton = new JButton("Compute it");
                    final MyKeyValuePanel mkvp = new MyKeyValuePanel("Redundancy:", computeButton);
                    panel.add(mkvp);


                    computeButton.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent ev) {

           CoguiUtilities.saveEditions();

                            // The button is removed before the search, so it cannot start the
                            // check twice.
                            panel.remove(mkvp);

		RedundancyFinder rfinder = new RedundancyFinder(project,	graph,  new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                            boolean redundant=("redundant".equals(e.getActionCommand()));


                            panel.add( new MyKeyValuePanel("Redundancy:", (redundant ? "Yes": "No"),false,redundant?Color.RED:Color.BLUE,null));

                            if (redundant){
                                    // A second button defers the full listing, which is the
                                    // costlier search.
                                    final JButton computeButton2 = new JButton("Compute it");
                                    final MyKeyValuePanel mkvp2 = new MyKeyValuePanel("Show redundancies ?", computeButton2);
                                    panel.add(mkvp2);
                                    computeButton2.addActionListener(new ActionListener() {

                                        @Override
                                        public void actionPerformed(ActionEvent ev) {

           CoguiUtilities.saveEditions();

                                            
            RedundanciesFinder rsFinder = new RedundanciesFinder(project, graph, null);
            rsFinder.go();
                                            
                                            // The second button line is replaced by a pointer to
                                            // the Debug window once the listing has run.
                                            panel.remove(mkvp2);
                                            panel.add( new MyKeyValuePanel("Show redundancies ?", "See Debug window"));
                                            panel.revalidate();
                             
                                            
                                        }
                                    });

                            }
                            panel.revalidate();
		
			}

                           });
                            rfinder.go();
                        }
                    });
                }
                

        }

        panel.setBackground(Color.WHITE);

        return panel;
    }

    /**
     * Splits the rule's concepts and relations into hypothesis and conclusion parts, counts
     * frontier concepts and checks normalization.
     */
    private JPanel getSecondPanelForRule() {
        Rule rule = (Rule) graph;

        final JPanel panel = new JPanel( new VerticalFlowLayout() );
        int conceptHypothesisCount = 0;
        int conceptConclusionCount = 0;
        int relationHypothesisCount = 0;
        int relationConclusionCount = 0;
        int individualCount = 0;
        int frontierCount = 0;
        HashSet<String> individuals = new HashSet<String>();
        for (Concept concept : rule.getConcepts()) {
            // A hypothesis concept is counted and also counted as frontier when it is one; a
            // conclusion concept counts only if it is not frontier, so a frontier concept outside
            // the hypothesis lands in no count.
            if (concept.isHypothesis()) {
                conceptHypothesisCount++;
                if (rule.isFrontier(concept.getId())) {
                    frontierCount++;
                }
            } else if (!rule.isFrontier(concept.getId())) {
                conceptConclusionCount++;
            }
            if (!concept.isGeneric()) {
                individualCount++;
                individuals.add(concept.getIndividual());
            }
        }
        for (Relation relation : rule.getRelations()) {
            if (relation.isHypothesis()) {
                relationHypothesisCount++;
            } else {
                relationConclusionCount++;
            }
        }

        // Same test as for graphs: a repeated individual marker makes the rule not normalized.
        boolean normalized = (individuals.size() == individualCount);

        panel.add(new MyKeyValuePanel("Hypothesis concepts:", "" + conceptHypothesisCount));
        panel.add(new MyKeyValuePanel("Hypothesis relations:", "" + relationHypothesisCount));
        panel.add(new MyKeyValuePanel("Conclusion concepts:", "" + conceptConclusionCount));
        panel.add(new MyKeyValuePanel("Conclusion relations:", "" + relationConclusionCount));
        panel.add(new MyKeyValuePanel("Frontier concepts:", "" + frontierCount));
        // Rules show Yes in black, whereas graphs use blue.
        panel.add(new MyKeyValuePanel("Normalized:", (normalized ? "Yes": "No"),false,normalized ? Color.BLACK : Color.RED,null ));
     
        panel.setBackground(Color.WHITE);
        
        return panel;
    }

    /**
     * Identity section shared by graphs and rules: the name in large bold, the path from getSet,
     * the nature with the icon, and for non-rules the vertex count.
     */
    protected JPanel getFirstPanel(){
        final JPanel panel = new JPanel( new VerticalFlowLayout() );
        panel.add(new MyKeyValuePanel("Name:", graph.getName(),true,Color.BLUE,null));
        panel.add(new MyKeyValuePanel("Path:", graph.getSet()));
        panel.add(new MyKeyValuePanel("Nature:", graph.getNature(),false,Color.BLUE,this.icon));

        if (!(graph instanceof Rule)){
            // Grammar follows the count: 0 or 1 gives vertex, 2 or more gives vertices.
            panel.add(new MyKeyValuePanel("Size:", ""+graph.getVertexCount()+ ((graph.getVertexCount()<2)?" vertex":" vertices")));
        }

        final JPanel commentPanel=new JPanel();
        commentPanel.setBackground(Color.WHITE);
        
        // After trimming, a comment of spaces only counts as empty and gets the No comment border
        // without a text area.
        String comment = graph.getComment().trim();
        if (comment.isEmpty()){
            commentPanel.setBorder(new TitledBorder("No comment"));
        }
        else{
            commentPanel.setBorder(new TitledBorder("Comments"));
            // Read-only, so the comment can be selected but not changed here.
            final JTextArea ed = new JTextArea(comment);
            ed.setEditable(false);
            commentPanel.add(ed);
        }
        panel.add(commentPanel);



        panel.setBackground(Color.WHITE);

        return panel;
    }


    /**
     * One line showing a right-aligned key and its value.
     */
    private class MyKeyValuePanel extends JPanel{

        public MyKeyValuePanel(String textKey, String textValue){
            this(textKey, textValue,false, Color.BLUE, null);
        }

        /**
         * Uses the same 120-pixel key column and spacer as the text variant, so buttons line up
         * with values.
         */
        public MyKeyValuePanel(String textKey, javax.swing.JButton button){
        super(new FlowLayout(FlowLayout.LEFT,0,1));
        JLabel keyLabel=new JLabel(textKey,JLabel.RIGHT);
        // A fixed width keeps every key right-aligned in one column across rows.
        keyLabel.setPreferredSize(new Dimension(120,12)) ;
        add(keyLabel);
        add(new JLabel("     "));
        add(button);
        setBackground(Color.WHITE);
        }

        public MyKeyValuePanel(String textKey, String textValue, boolean big, Color color, javax.swing.Icon icon){
            super(new FlowLayout(FlowLayout.LEFT,0,1));
            JLabel keyLabel=new JLabel(textKey,JLabel.RIGHT);
            keyLabel.setPreferredSize(new Dimension(120,12)) ;
            add(keyLabel);
            add(new JLabel("     "));
            JLabel valueLabel = new JLabel(textValue,icon,JLabel.LEFT);
            // big selects 14-point bold; otherwise 12-point plain.
            valueLabel.setFont(new java.awt.Font("SansSerif",big ? java.awt.Font.BOLD: java.awt.Font.PLAIN, big?14:12));
            valueLabel.setForeground(color);
            // Text sits left of the icon, so the Nature icon follows its word.
            valueLabel.setHorizontalTextPosition(JLabel.LEFT);
            add(valueLabel);
            setBackground(Color.WHITE);
        }
    }

    boolean isRedundant() {
        return true;
    }
    
}
