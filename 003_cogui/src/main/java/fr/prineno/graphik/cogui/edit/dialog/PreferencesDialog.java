/*
 * Builds a modal preferences dialog with a vertical toolbar of three section buttons on the left
 * and a card area on the right, where each card holds a scrollable column of property option
 * panels. The constructor calls initialize, which first builds the content pane (this creates the
 * card container) and then fills one card per section label. Clicking a section button shows the
 * matching card, updates the title label and records that button as selected so it repaints
 * highlighted. When OK is pressed, each preference object collected in prefs gets valid() called,
 * while Cancel only closes the dialog. The arrays sectionLabels, sectionTitles and sectionButtons
 * are matched by index throughout.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.prefs.AppearanceConcept;
import fr.prineno.graphik.cogui.edit.prefs.AppearanceConceptType;
import fr.prineno.graphik.cogui.edit.prefs.AppearanceLiteral;
import fr.prineno.graphik.cogui.edit.prefs.AppearanceNestedGraph;
import fr.prineno.graphik.cogui.edit.prefs.AppearanceNestingType;
import fr.prineno.graphik.cogui.edit.prefs.AppearanceRelation;
import fr.prineno.graphik.cogui.edit.prefs.AppearanceRelationType;
import fr.prineno.graphik.cogui.edit.prefs.Cog4jProperty;
import fr.prineno.graphik.cogui.edit.prefs.CogitantProperty;
import fr.prineno.graphik.cogui.edit.prefs.CoguiPref;
import fr.prineno.graphik.cogui.edit.prefs.ExperimentalProperty;
import fr.prineno.graphik.cogui.edit.prefs.FactGraphEditorProperty;
import fr.prineno.graphik.cogui.edit.prefs.HierarchyEditorProperty;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.prefs.LookNFeelProperty;
import fr.prineno.graphik.cogui.edit.prefs.PropertyOptionPanel;
import fr.prineno.graphik.cogui.edit.prefs.SolverProperty;
import fr.prineno.graphik.cogui.edit.prefs.SyntaxThemeProperty;
import fr.prineno.graphik.cogui.edit.prefs.VocabularyProperty;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The dialog is its own ActionListener, so a single actionPerformed handles clicks from every
 * section button.
 */
@SuppressWarnings("serial")
public class PreferencesDialog extends JDialog implements ActionListener {
    
    private JPanel jContentPane = null;

    private JPanel jPanelCenter = null;

    private JPanel jPanelSouth = null;

    private JButton jButtonOK = null;

    private JButton jButtonCancel = null;

    private JLabel jLabelOptionTitle = null;

    private JToolBar jToolBar = null;
    
    private CardLayout cardLayout = null;

    /**
     * Container holding the title label at the top and the card container below it; it is built
     * lazily by getCardPanel.
     */
    private JPanel cardPanel = null;

    /**
     * CardLayout container whose card names are the section labels; it stays null until
     * getCardPanel runs, so it must be built before initialize adds cards.
     */
    private JPanel jPanel = null;

    /**
     * Null until the first section click, so at startup no button is highlighted even though the
     * first card and its title are shown.
     */
    private SectionButton selectedButton = null;
    
    /**
     * Shared by the title label background and the highlighted section button, so changing it
     * recolors both.
     */
    protected Color selectedColor = new Color(150, 200, 250);

    //Store options panels in a hashtable

    protected Hashtable optionsPanels = new Hashtable();

    //Store pref section labels

    private String[] sectionLabels = new String[] { "general", "display",
                    "solver" };

    /**
     * Entry i is the heading for section i; it is used by the title label and by the button
     * tooltips.
     */
    private String[] sectionTitles = new String[] { "General options",
                    "Appearance parameters", "Solver options" };

    /**
     * Created during field initialization, before the constructor body runs; the order must match
     * sectionLabels because actionPerformed maps a button's index to the card name.
     */
    private SectionButton[] sectionButtons = new SectionButton[] {
                    new SectionButton("general", IconFactory
                                    .getImageIcon("option_general.png"),
                                    "General"),
                    new SectionButton("display", IconFactory
                                    .getImageIcon("option_appearance.png"),
                                    "Appearance"),
                    new SectionButton("solver", IconFactory
                                    .getImageIcon("option_cogitant.png"),
                                    "Solver") };

    /**
     * Filled by the three section builders while initialize runs and read by the OK button; as a
     * HashSet, the order of the valid() calls is not fixed.
     */
    protected Set<CoguiPref> prefs = new HashSet<CoguiPref>();

    /**
     * Preferences dialog constructor
     * @param frame
     */
    public PreferencesDialog(JFrame frame) {
        // A modal dialog: a caller's setVisible(true) blocks until OK or Cancel calls dispose.
        super(frame, true);
        initialize();
    }
    
    /**
     * This method initializes this
     */
    private void initialize() {
        this.setSize(600, 500);
        // Must come before the loop: getJContentPane leads through getJPanelCenter to
        // getCardPanel, which creates jPanel; without it, jPanel.add below would throw a
        // NullPointerException.
        this.setContentPane(getJContentPane());
        for (int i = 0; i < sectionLabels.length; i++) {
            JPanel sectionpanel = new JPanel();
            optionsPanels.put(sectionLabels[i], sectionpanel);
            // The card name is the section label, so cardLayout.show with the same label selects
            // it; the first card added ("general") is the one shown initially, which matches the
            // title set in getCardPanel.
            jPanel.add(sectionpanel, sectionLabels[i]);
            sectionpanel.setLayout(new BorderLayout());
            
            JPanel panel;
            // The builder is chosen by position, not by label, so reordering sectionLabels without
            // reordering these cases would put panels under the wrong cards; any extra label gets
            // an empty panel.
            switch (i) {
                case 0:
                    panel = getGeneralOptionPanel();
                    break;
                case 1:
                    panel = getDisplayOptionPanel();
                    break;
                case 2:
                    panel = getSolverOptionsPanel();
                    break;
                default:
                    panel = new JPanel();
            }
            // The scroll pane lets a column of option panels taller than the card area still be
            // reached.
            sectionpanel.add(new JScrollPane(panel), BorderLayout.CENTER);
        }
        
        /* Centering the dialog */
        Dimension dlgSize = this.getSize();
        // Example: with a 1000x800 parent at (100, 50), the 600x500 dialog lands at
        // ((1000-600)/2+100, (800-500)/2+50) = (300, 200); a parent smaller than the dialog gives
        // offsets that place the dialog to the left of or above the parent.
        Dimension frmSize = this.getParent().getSize();
        Point loc = this.getParent().getLocation();

        this.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
                        (frmSize.height - dlgSize.height) / 2 + loc.y);
    }
    
    /**
     * Builds the solver card; unlike the other builders, each PropertyOptionPanel here gets true
     * as its second argument instead of the preference's own expanded() value.
     */
    protected JPanel getSolverOptionsPanel() {
        JPanel panel = new JPanel();
        VerticalFlowLayout layout = new VerticalFlowLayout();
        layout.setAlignment(0);
        panel.setLayout(layout);
        
        // Solver preferences
        CoguiPref solverPref = new SolverProperty();
        panel.add(new PropertyOptionPanel(solverPref, true));
        
        // Cogitant preferences
        CoguiPref pref = new CogitantProperty();
        panel.add(new PropertyOptionPanel(pref, true));
        prefs.add(pref);
        
        // Cog4j preferences
        CoguiPref prefcog4j = new Cog4jProperty();
        panel.add(new PropertyOptionPanel(prefcog4j, true));
        prefs.add(prefcog4j);
        
        return panel;
        
    }

    /**
     * Builds the general card: each preference is wrapped in a PropertyOptionPanel using its own
     * expanded() flag and is also recorded in prefs so OK will call valid() on it.
     */
    protected JPanel getGeneralOptionPanel() {
        JPanel panel = new JPanel();
        VerticalFlowLayout layout = new VerticalFlowLayout();
        layout.setAlignment(0);
        panel.setLayout(layout);
        
        CoguiPref pref = new VocabularyProperty();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new ExperimentalProperty();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new LanguageProperty();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new FactGraphEditorProperty();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new HierarchyEditorProperty();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        return panel;
    }

    /**
     * Builds the appearance card from nine preferences, following the same wrap-and-record pattern
     * as the general card.
     */
    protected JPanel getDisplayOptionPanel() {
        JPanel panel = new JPanel();
        VerticalFlowLayout layout = new VerticalFlowLayout();
        layout.setAlignment(0);
        panel.setLayout(layout);
        
        CoguiPref pref = new LookNFeelProperty();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new SyntaxThemeProperty();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new AppearanceConcept();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new AppearanceLiteral();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new AppearanceRelation();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new AppearanceNestedGraph();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);

        pref = new AppearanceConceptType();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new AppearanceRelationType();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        pref = new AppearanceNestingType();
        panel.add(new PropertyOptionPanel(pref, pref.expanded()));
        prefs.add(pref);
        
        return panel;
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Lazily created once; later calls return the same panel.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
            jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanelCenter
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelCenter() {
        if (jPanelCenter == null) {
            jPanelCenter = new JPanel();
            jPanelCenter.setLayout(new BorderLayout());
            // The toolbar sits on the left (WEST) and the card area takes the remaining space.
            jPanelCenter.add(getJToolBar(), BorderLayout.WEST);
            jPanelCenter.add(getCardPanel(), BorderLayout.CENTER);
        }
        return jPanelCenter;
    }

    /**
     * This method initializes jPanelSouth
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelSouth() {
        if (jPanelSouth == null) {
            jPanelSouth = new JPanel();
            jPanelSouth.add(getJButtonOK(), null);
            jPanelSouth.add(getJButtonCancel(), null);
        }
        return jPanelSouth;
    }

    /**
     * This method initializes jButtonOK
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton();
            jButtonOK.setText("OK");
            jButtonOK.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Every collected preference has valid() called before the dialog is disposed.
                    for(CoguiPref pref : prefs) {
                        pref.valid();
                    }
                    dispose();
                }
            });
        }
        return jButtonOK;
    }

    /**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText("Cancel");
            jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Closes without calling valid() on any preference, so edits made in the
                    // panels are not passed on by this button.
                    dispose();
                }
            });
        }
        return jButtonCancel;
    }

    /**
     * This method initializes jToolBar
     * 
     * @return javax.swing.JToolBar
     */
    private JToolBar getJToolBar() {
        if (jToolBar == null) {
            jToolBar = new JToolBar();
            jToolBar.setOrientation(JToolBar.VERTICAL);
            jToolBar.setFloatable(false);
            for (int i = 0; i < sectionButtons.length; i++) {
                jToolBar.add(sectionButtons[i]);
                // The dialog handles every section click itself; see actionPerformed.
                sectionButtons[i].addActionListener(this);
            }
        }
        return jToolBar;
    }

    /**
     * Fixed-size toolbar button that shows its description under its icon, changes border with
     * mouse hover and press, and paints highlighted while it is the dialog's selectedButton.
     */
    protected class SectionButton extends JButton implements MouseListener {
        protected Dimension buttonDimension = new Dimension(75, 50);

        /**
         * The matte border and the empty border both use 2-pixel insets, so swapping between them
         * does not shift the icon or text.
         */
        protected Border m_raised = BorderFactory.createMatteBorder(2, 2, 2, 2,
                        Color.blue);

        protected Border m_lowered = new BevelBorder(BevelBorder.LOWERED);

        protected Border m_inactive = new EmptyBorder(2, 2, 2, 2);

        protected String descr;

        protected boolean selected = false;

        public SectionButton(String section_name, Icon icon, String text) {
            // JButton's constructor routes the section name through setText, which is overridden
            // below to do nothing, so the name is never displayed; getText returns descr instead.
            super(section_name);
            Font font = new Font("SansSerif", Font.PLAIN, 11);
            this.setFont(font);
            setBackground(Color.white);
            setForeground(Color.blue);
            setFocusPainted(false);
            descr = text;
            setIcon(icon);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setBorder(m_inactive);
            addMouseListener(this);
            // Clicking the button does not move keyboard focus to it.
            setRequestFocusEnabled(false);
        }

        public void mousePressed(MouseEvent e) {
            setBorder(m_lowered);
        }

        /**
         * The border resets to inactive even if the pointer is still over the button, so the hover
         * border returns only after the pointer leaves and re-enters.
         */
        public void mouseReleased(MouseEvent e) {
            setBorder(m_inactive);
        }

        public void mouseClicked(MouseEvent e) {

        }

        public void mouseEntered(MouseEvent e) {
            setBorder(m_raised);
        }

        public void mouseExited(MouseEvent e) {
            setBorder(m_inactive);
        }

        /**
         * The painted label comes from this, so the buttons read "General", "Appearance" and
         * "Solver".
         */
        public String getText() {
            return descr;
        }

        public void setText(String text) {
            // Ignored: the displayed text is always the description
        }

        /**
         * Finds the event source among sectionButtons and returns the title at the same index;
         * returns null for a null event or an unknown source.
         */
        public String getToolTipText(MouseEvent e) {
            if (e != null) {
                Object obj = e.getSource();
                for (int i = 0; i < sectionButtons.length; i++)
                    if (obj == sectionButtons[i])
                        return sectionTitles[i];
            }
            return null;
        }

        /**
         * All three size methods return the same 75x50 dimension, so the vertical toolbar cannot
         * stretch or shrink the buttons.
         */
        public Dimension getPreferredSize() {
            return buttonDimension;
        }

        public Dimension getMaximumSize() {
            return buttonDimension;
        }

        public Dimension getMinimumSize() {
            return buttonDimension;
        }

        public void paint(Graphics g) {
            // The background is recomputed from selectedButton on every paint, so repainting the
            // toolbar is enough to move the highlight.
            if (this == selectedButton) {
                setBackground(selectedColor);
            } else {
                setBackground(Color.white);
            }
            super.paint(g);
        }
    }

    private JPanel getCardPanel() {
        if (cardPanel == null) {
            jLabelOptionTitle = new JLabel();
            jLabelOptionTitle.setOpaque(true);
            jLabelOptionTitle.setBackground(selectedColor);
            jLabelOptionTitle.setForeground(Color.blue);
            Font titleFont = new Font("SansSerif", Font.BOLD, 16);
            jLabelOptionTitle.setFont(titleFont);
            // Starts with the first title, which matches the first card that CardLayout shows by
            // default.
            jLabelOptionTitle.setText(sectionTitles[0]);

            cardPanel = new JPanel();
            cardPanel.setLayout(new BorderLayout());
            cardPanel.add(jLabelOptionTitle, BorderLayout.NORTH);

            jPanel = new JPanel();
            cardPanel.add(jPanel, BorderLayout.CENTER);
            // Kept in a field because actionPerformed needs the layout to switch cards.
            cardLayout = new CardLayout();
            jPanel.setLayout(cardLayout);
        }
        return cardPanel;
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // A linear search over the three buttons; the index found picks both the card name and the
        // title.
        for (int i = 0; i < sectionButtons.length; i++) {
            if (obj == sectionButtons[i]) {
                cardLayout.show(jPanel, sectionLabels[i]);
                jLabelOptionTitle.setText(sectionTitles[i]);
                break;
            }
        }
        // The cast relies on this listener being registered only on SectionButtons, in
        // getJToolBar.
        selectedButton = (SectionButton) obj;
        // Repainting the whole toolbar makes every button re-check selectedButton, which clears
        // the previous highlight as well as drawing the new one.
        jToolBar.repaint();
    }
}
