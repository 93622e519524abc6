/*
 * Draws a wireframe of a split layout that an XML node describes. selectedChanged stores the node
 * and asks the preview composite to repaint, and the paint listener then calls drawPreview. The
 * node's direction attribute picks its group children: col for vertical, row for horizontal,
 * view-cell otherwise. Each group holds view-cell children, and all sizes are percentages. Group
 * sizes add up along one axis into lines that cross the whole area, and cell sizes add up along
 * the other axis into shorter lines bounded by their group. previewNode is the state shared
 * between the selection callback and painting.
 */
package com.obnonor.editors.ref.section.split;

import com.obnonor.editors.core.GenericSection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SplitDefinationPreviewSection extends GenericSection implements ISplitViewChangedListener {
	
	public static String COL = "col";
	
	public static String ROW = "row";
	
	public static String WIDTH = "width";
	
	public static String HEIGHT = "height";
	
	public static String VIEW_CELL = "view-cell";
	
	public static String DIRECTION = "direction";
	
	public static String SUFFIX = "%";
	
	/**
	 * The node last passed to redrawPreview; while it is null, painting draws nothing.
	 */
	private Node previewNode;
	
	/**
	 * Set only by createPreview, and redrawPreview dereferences it, so the section body must exist
	 * before any selection arrives.
	 */
	private Composite preview;
	
	public SplitDefinationPreviewSection() {
		
	}
	
	public void createSectionBody(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		_formToolkit.paintBordersFor(parent);
		createPreview(parent);
		
	}
	
	public void initialize(Document document)
	{
		
	}
	
	public void createPreview(Composite sectionComposite) {
		Composite previewParent = new Composite(sectionComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		previewParent.setLayout(layout);
		// The blue background shows through the 2-pixel margins as a frame around the preview.
		previewParent.setBackground(sectionComposite.getDisplay().getSystemColor(
				SWT.COLOR_BLUE));
		previewParent.setForeground(sectionComposite.getDisplay().getSystemColor(
				SWT.COLOR_BLACK));
		previewParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		preview = _formToolkit.createComposite(
				previewParent, SWT.FLAT
						| SWT.BORDER | SWT.READ_ONLY);
		GridData g = new GridData(GridData.FILL_BOTH);
		g.heightHint = 400;
		preview.setLayoutData(g);
		preview.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				drawPreview(event.gc, (Composite) event.widget);
			}
		});
	
	}
	
	public void redrawPreview(Node node){
		this.previewNode = node;
		this.preview.redraw();
	}
	
	public void drawPreview(GC gc, Composite comp){
		if(previewNode == null)
			return;
		// The size is read at paint time, so the lines scale with the composite: a percentage p
		// maps to p/100 of its width or height.
		int width = comp.getSize().x;
		int height = comp.getSize().y;
		int temp = 0;
		gc.setForeground(comp.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		gc.setLineWidth(2);
		String direction = getAttributeValue(previewNode, DIRECTION);
		List<Node> nodeGroups = getNodesByDirection(previewNode, direction);
		for(int i = 0; i < nodeGroups.size() ; i ++){
			Node groupNode = nodeGroups.get(i);
			String groupSize;
			if("vertical".equals(direction))
				groupSize = getAttributeValue(groupNode, WIDTH);
			else
				groupSize = getAttributeValue(groupNode, HEIGHT);
			// Keeps the text before the last "%", so "30%" gives 30. A missing attribute yields
			// "%", and drawing stops there since the remaining positions are unknown.
			if(SUFFIX.equals(groupSize))
				return;
			Integer groupIntSize = new Integer(groupSize.substring(0, groupSize.lastIndexOf(SUFFIX)));
			// temp is the running total, so each group spans temp minus its size up to temp;
			// groups of 30% and 70% span 0 to 30 and 30 to 100.
			temp += groupIntSize;
			// No line after the last group, whose far edge is the composite border.
			if(i!= nodeGroups.size() - 1)
				drawOuterLine(gc, direction, width, height, temp);
			int start = temp - groupIntSize;
			int end = temp;
			
			int offset = 0;
			// The last group's cell lines always reach the far edge, even when the group sizes add
			// up to less than 100.
			if(i == nodeGroups.size() -1)
				end = 100;
			// A null direction selects the group's view-cell children.
			List<Node> nodes = getNodesByDirection(groupNode, null);
			// the last cell needs no separator line after it
			for(int j = 0; j < nodes.size() - 1; j++){
				Node node = nodes.get(j);
				String size;
				if("vertical".equals(direction))
					size = getAttributeValue(node, HEIGHT);
				else
					size = getAttributeValue(node, WIDTH);
				if(SUFFIX.equals(size))
					return;
				Integer intSize = new Integer(size.substring(0, size.lastIndexOf(SUFFIX)));
				// offset restarts at 0 for each group; in a vertical layout with cell heights 40%
				// and 60%, one line is drawn at 40% of the height, running from the group's start
				// to its end.
				offset+= intSize.intValue();
				drawInnerLine(gc, direction, width, height, start, end, offset);
			}
			
		}
		
	}
	
	/**
	 * Looks at direct children only, in document order; a null or unrecognised direction falls
	 * back to view-cell.
	 */
	public List<Node> getNodesByDirection(Node node, String direction){
		List<Node> nodeList = new ArrayList<Node>();
		String nodeName;
		if("vertical".equals(direction))
			nodeName = COL;
		else if("horizontal".equals(direction))
			nodeName = ROW;
		else
			nodeName = VIEW_CELL;
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			Node n = nodes.item(i);
			if(nodeName.equals(n.getNodeName()))
				nodeList.add(n);
		}
		return nodeList;
	}
	
	/**
	 * Returning "%" for a missing attribute lets callers detect it by comparing against SUFFIX.
	 */
	public String getAttributeValue(Node root, String key){
		Node node = root.getAttributes().getNamedItem(key);
		if(node != null)
			return node.getNodeValue();
		else
			return SUFFIX;
	}
	
	
	/**
	 * offset is a percentage: vertical draws a full-height line at offset% of the width, e.g. 30
	 * on a 200-pixel width gives x = 60; any other direction draws a full-width line at that
	 * fraction of the height.
	 */
	public void drawOuterLine(GC gc, String direction, int width, int height, int offset){
		
		
		
		if("vertical".equals(direction)){
			Float offset_x = (offset /100f) * width;
			gc.drawLine(offset_x.intValue(), 0, offset_x.intValue(),height);
		}
		else{
			Float offset_y = (offset /100f) * height;
			gc.drawLine(0, offset_y.intValue(), width, offset_y.intValue());
		}
		
	}
	
	/**
	 * Vertical layouts draw a horizontal segment at offset% of the height, from start% to end% of
	 * the width; other layouts swap the axes. intValue truncates, so 50% of 301 pixels, 150.5,
	 * becomes 150.
	 */
	public void drawInnerLine(GC gc, String direction, int width, int height, int start, int end, int offset){
		if("vertical".equals(direction)){
			Float start_x = (start /100f) * width;
			Float end_x = (end / 100f) * width;
			Float offset_y = (offset / 100f) * height;
			gc.drawLine(start_x.intValue(), offset_y.intValue(), end_x.intValue(), offset_y.intValue());
		} 
		else{
			Float start_y = (start /100f) * height;
			Float end_y = (end /100f) * height;
			Float offset_x = (offset / 100f) * width;
			gc.drawLine(offset_x.intValue(), start_y.intValue(), offset_x.intValue(), end_y.intValue());
		}
		
	}

	/**
	 * Callback from the split view; SWT's redraw only schedules the paint, so drawing happens
	 * later through the paint listener.
	 */
	public void selectedChanged(Node selectedNode) {
		redrawPreview(selectedNode);
	}
}
