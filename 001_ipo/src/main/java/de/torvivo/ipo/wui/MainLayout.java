/*
 * Splits the page vertically into four stacked areas: application top, module actions, module
 * content and application bottom. The constructor builds them and gives each a share of the
 * height. Each setter empties its own area and places one component in it, optionally aligned.
 */
package de.torvivo.ipo.wui;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

public class MainLayout extends VerticalLayout {

	// TODO: Provide grouped methods to set the content
	private VerticalLayout applicationAreaTop;
	private VerticalLayout applicationAreaBottom;
	private VerticalLayout moduleActionArea;
	private VerticalLayout moduleContentArea;
	
	public MainLayout() {
		
		setSizeFull();
    	
    	applicationAreaTop = new VerticalLayout();
    	applicationAreaBottom = new VerticalLayout();
    	moduleActionArea = new VerticalLayout();
    	moduleContentArea = new VerticalLayout();

    	// Build up the main layout

    	addComponent(applicationAreaTop);
    	// Adding order fixes the top-to-bottom order, so the action area sits directly below the
    	// application top.
    	addComponent(moduleActionArea);
    	addComponent(moduleContentArea);
    	addComponent(applicationAreaBottom);

    	// The ratios add up to 1.0 (0.1 + 0.1 + 0.75 + 0.05), so the content area gets three
    	// quarters of the height and the bottom area a twentieth.
    	setExpandRatio(applicationAreaTop, 0.1f);
    	setExpandRatio(moduleActionArea, 0.1f);
    	setExpandRatio(moduleContentArea, 0.75f);
    	setExpandRatio(applicationAreaBottom, 0.05f);
    	
    	// Full size makes each area fill its slot, so the expand ratios decide the visible
    	// heights.
    	applicationAreaTop.setSizeFull();
    	// The style name lets a theme style the top area apart from the other three.
    	applicationAreaTop.setStyleName("appAreaTop");
		moduleActionArea.setSizeFull();
    	moduleContentArea.setSizeFull();
    	applicationAreaBottom.setSizeFull();
	}

	/**
	 * Passing null clears the area; the alignment is applied only when both the component and the
	 * alignment are non-null. The other three setters follow the same steps.
	 */
	public void setApplicationTop(Component component, Alignment alignment) {
		
		applicationAreaTop.removeAllComponents();
		
		if (component != null) {
			
			applicationAreaTop.addComponent(component);
		
			if (alignment != null)
				applicationAreaTop.setComponentAlignment(component, alignment);
		}
	}

	public void setApplicationBottom(Component component, Alignment alignment) {
		
		applicationAreaBottom.removeAllComponents();
		
		if (component != null) {
			
			applicationAreaBottom.addComponent(component);
		
			if (alignment != null)
				applicationAreaBottom.setComponentAlignment(component, alignment);
		}
	}

	public void setModuleAction(Component component, Alignment alignment) {
		
		moduleActionArea.removeAllComponents();
		
		if (component != null) {
			
			moduleActionArea.addComponent(component);
		
			if (alignment != null)
				moduleActionArea.setComponentAlignment(component, alignment);
		}
	}

	public void setModuleContent(Component component, Alignment alignment) {
		
		moduleContentArea.removeAllComponents();
		
		if (component != null) {
			
			moduleContentArea.addComponent(component);
		
			if (alignment != null)
				moduleContentArea.setComponentAlignment(component, alignment);
		}
	}
}
