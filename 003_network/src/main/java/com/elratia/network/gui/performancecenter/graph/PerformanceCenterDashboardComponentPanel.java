package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.performancecenter.PerformanceCenterFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base panel that switches between loading, not available and component cards; subclasses supply
 * the component through createComponent.
 */
public abstract class PerformanceCenterDashboardComponentPanel extends JPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler
	.getHandler(PerformanceCenterDashboardComponentPanel.class.getName());

	private static Logger logger = LogManager.getLogger(PerformanceCenterDashboardComponentPanel.class);
	
	protected static final String COMPONENT_CONSTRAINT = "COMPONENT";
	protected static final String LOADING_CONSTRAINT = "LOADING";
	protected static final String NOT_AVAILABLE_CONSTRAINT = "NOT_AVAILABLE";
	
	protected CardLayout cardLayout;
	protected JPanel cardPanel;
	private JPanel loadingPanel;
	private JPanel notAvailablePanel;
	protected JComponent component;

	public PerformanceCenterDashboardComponentPanel() {
		super();

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		
		setLayout(new BorderLayout());
		
		loadingPanel = new JPanel(new BorderLayout());
		loadingPanel.setBackground(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);
		loadingPanel.add(new JLabel(rbh.getStdMsg("loading"), SwingConstants.CENTER));
		
		notAvailablePanel = new JPanel();
		notAvailablePanel.setBackground(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);
		
		// Called from this constructor, before subclass field initialisers have run, so a subclass
		// createComponent must not depend on its own instance fields.
		component = createComponent();
		
		cardPanel.add(loadingPanel, LOADING_CONSTRAINT);
		cardPanel.add(notAvailablePanel, NOT_AVAILABLE_CONSTRAINT);
		// The component card is added last, but CardLayout shows the first card added, so the
		// loading card is visible until a subclass switches cards.
		cardPanel.add(component, COMPONENT_CONSTRAINT);

		setLayout(new BorderLayout());
		add(cardPanel);
	}
	
	/**
	 * Method to create the component to be used by this panel in the
	 * <code>cardPanel</code>. It is shown in place of the loading and
	 * not available cards once data is present.
	 * 
	 * @return <code>JComponent</code>
	 */
	abstract protected JComponent createComponent();

	/**
	 * Puts the component in the "not available" state.
	 */
	public void showNotAvailable() {
		cardLayout.show(cardPanel, NOT_AVAILABLE_CONSTRAINT);
	}

	/**
	 * *Base* component 
	 * Add a popup menu to a component
	 * 
	 * @param p The popup to add
	 */
	public abstract void setPopupMenu(JPopupMenu p); 
	

}
