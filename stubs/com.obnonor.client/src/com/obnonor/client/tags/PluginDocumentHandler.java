// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): the plain Swing renderer of the visual editor, only the members this project calls.
package com.obnonor.client.tags;

import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.component.NButton;
import com.obnonor.client.component.NCombobox;
import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.component.NDialogPane;
import com.obnonor.client.component.NMenu;
import com.obnonor.client.component.NMessageDialog;
import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NPopupMenu;
import com.obnonor.client.component.NRichLabel;
import com.obnonor.client.component.NScrollbar;
import com.obnonor.client.component.NSplitter;
import com.obnonor.client.component.NTabbedPane;
import com.obnonor.client.component.NTextField;
import com.obnonor.client.component.NToggleButton;
import com.obnonor.client.component.NToolbar;
import com.obnonor.client.component.NWindow;
import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.client.component.treetable.NTreeTable;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.events.DocumentChangeListener;

import java.awt.Adjustable;
import java.awt.Component;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Renders the UI document of a client session: it follows the document's changes, keeps a
 * bridge for every shown element and places the bridges' components in the client panel.
 */
public class PluginDocumentHandler implements DocumentChangeListener
{
	private final ClientSessionImpl _session;
	private final Map<Element, AbstractTagImpl> _byElement = Collections.synchronizedMap(new IdentityHashMap<Element, AbstractTagImpl>());
	private final Map<Object, AbstractTagImpl> _byPeer = Collections.synchronizedMap(new IdentityHashMap<Object, AbstractTagImpl>());

	public PluginDocumentHandler(ClientSessionImpl session, Document uiDocument)
	{
		_session = session;
		ClientPanel panel = session.getClientPanel();
		bind(uiDocument.getRootElement(), new ContainerBridge(panel, panel, null), null);
		uiDocument.addDocumentChangeListener(this);
	}

	public ClientSessionImpl getClientSession()
	{
		return _session;
	}

	public AbstractTagImpl getHandlerForElement(Element element)
	{
		return _byElement.get(element);
	}

	public AbstractTagImpl getHandlerForPeer(Object peer)
	{
		return _byPeer.get(peer);
	}

	public void childAdded(Element parent, Element child)
	{
		AbstractTagImpl parentBridge = _byElement.get(parent);
		if (parentBridge instanceof ContainerBridge && ((ContainerBridge) parentBridge).showsChildren())
		{
			bind(child, createBridge(child), (ContainerBridge) parentBridge);
			_session.getDisplayService().refresh();
		}
	}

	public void childRemoved(Element parent, Element child)
	{
		AbstractTagImpl bridge = _byElement.get(child);
		if (bridge == null)
			return;
		unbind(child);
		if (bridge.getParentBridge() != null)
			bridge.getParentBridge().removeChild(bridge);
		_session.getDisplayService().refresh();
	}

	public void attributeChanged(Element element, String name)
	{
		AbstractTagImpl bridge = _byElement.get(element);
		if (bridge != null)
		{
			bridge.attributeChanged(name);
			_session.getDisplayService().refresh();
		}
	}

	public void textChanged(Element element)
	{
		attributeChanged(element, "text");
	}

	private void bind(Element element, AbstractTagImpl bridge, ContainerBridge parent)
	{
		bridge.init(this, element, parent);
		_byElement.put(element, bridge);
		if (bridge.getPeer() != null)
			_byPeer.put(bridge.getPeer(), bridge);
		bridge.create();
		if (parent != null)
			parent.addChild(bridge);
		if (bridge instanceof ContainerBridge && ((ContainerBridge) bridge).showsChildren())
			for (Object child : element.getChildren())
				if (child instanceof Element)
					bind((Element) child, createBridge((Element) child), (ContainerBridge) bridge);
	}

	private void unbind(Element element)
	{
		AbstractTagImpl bridge = _byElement.remove(element);
		if (bridge != null && bridge.getPeer() != null)
			_byPeer.remove(bridge.getPeer());
		for (Object child : element.getChildren())
			if (child instanceof Element)
				unbind((Element) child);
	}

	/**
	 * The bridge of an element, by its local name. Elements the stand-in has no component for are
	 * shown as labels of their name.
	 */
	private AbstractTagImpl createBridge(Element element)
	{
		switch (element.getLocalName())
		{
		case "borderLayout":
			return new LayoutBridges.Border();
		case "freeLayout":
			return new LayoutBridges.Free();
		case "cardLayout":
			return new LayoutBridges.Card();
		case "gridLayout":
			return new LayoutBridges.Grid();
		case "flowLayout":
			return new LayoutBridges.Flow(null);
		case "boxLayout":
			return new LayoutBridges.Box(null);
		case "rootPane":
			NDialogPane rootPane = _session.getClientPanel().getRootPane();
			return new ContainerBridge(rootPane, rootPane.getContentPane(), new LayoutBridges.Content());
		case "desktopPane":
			NDesktopPane desktop = new NDesktopPane();
			return new ContainerBridge(desktop, desktop.getContentPane(), new LayoutBridges.Content());
		case "window":
		case "dialog":
			return window(new NWindow(), element);
		case "messageDialog":
			return window(new NMessageDialog(), element);
		case "panel":
		case "layoutmanager":
		case "freePane":
		case "nxml":
		case "xul":
		case "xal":
			return pane(new LayoutBridges.Free());
		case "borderPane":
		case "left":
		case "right":
			return pane(new LayoutBridges.Border());
		case "cardPane":
			return pane(new LayoutBridges.Card());
		case "gridPane":
			return pane(new LayoutBridges.Grid());
		case "horizontalBoxPane":
			return pane(new LayoutBridges.Box(Boolean.FALSE));
		case "verticalBoxPane":
			return pane(new LayoutBridges.Box(Boolean.TRUE));
		case "horizontalFlowPane":
			return pane(new LayoutBridges.Flow(Boolean.FALSE));
		case "verticalFlowPane":
			return pane(new LayoutBridges.Flow(Boolean.TRUE));
		case "toolBar":
		case "horizontalToolBar":
		case "menuBar":
			NToolbar toolbar = new NToolbar(false);
			return new ContainerBridge(toolbar, toolbar, new LayoutBridges.Flow(Boolean.FALSE));
		case "verticalToolBar":
			NToolbar verticalToolbar = new NToolbar(true);
			return new ContainerBridge(verticalToolbar, verticalToolbar, new LayoutBridges.Flow(Boolean.TRUE));
		case "popupMenu":
			NPopupMenu popup = new NPopupMenu();
			return new ContainerBridge(popup, popup, new LayoutBridges.Flow(Boolean.TRUE));
		case "scrollPane":
			return container(new NScrollPane());
		case "tabbedPane":
			return container(new NTabbedPane());
		case "splitPane":
			return container(new NSplitter());
		case "tab":
			return leaf(new NTabbedPane.NTab());
		case "button":
			return leaf(new NButton());
		case "menu":
			return leaf(new NMenu());
		case "checkBox":
			return leaf(new NToggleButton(NToggleButton.CHECK_BOX));
		case "radioButton":
			return leaf(new NToggleButton(NToggleButton.RADIO_BUTTON));
		case "toggleButton":
			return leaf(new NToggleButton(NToggleButton.TOGGLE_BUTTON));
		case "textField":
		case "passwordField":
			return leaf(new NTextField());
		case "comboBox":
			return leaf(new NCombobox());
		case "textArea":
		case "textView":
			NScrollPane text = new NScrollPane();
			text.setViewportView(new NRichLabel());
			return leaf(text);
		case "table":
		case "treeTable":
		case "gridTable":
			return leaf(new NTreeTable());
		case "horizontalScrollBar":
			return leaf(new NScrollbar(Adjustable.HORIZONTAL));
		case "verticalScrollBar":
			return leaf(new NScrollbar(Adjustable.VERTICAL));
		case "horizontalSeparator":
			return leaf(new JSeparator(SwingConstants.HORIZONTAL));
		case "verticalSeparator":
			return leaf(new JSeparator(SwingConstants.VERTICAL));
		default:
			return leaf(new NRichLabel());
		}
	}

	private static ContainerBridge pane(LayoutBridge layout)
	{
		NPanel panel = new NPanel(null);
		return new ContainerBridge(panel, panel, layout);
	}

	/**
	 * A window of a namespace (XAL) places its children in a panel that fills its content pane,
	 * the base panel the visual editor drills down into; the panel stands for the window too.
	 */
	private ContainerBridge window(NWindow window, Element element)
	{
		if (element.getNamespaceUri() == null)
			return new ContainerBridge(window, window.getContentPane(), new LayoutBridges.Content());
		NPanel panel = new NPanel(null);
		window.getContentPane().add(panel);
		ContainerBridge bridge = new ContainerBridge(window, panel, new LayoutBridges.Content());
		_byPeer.put(panel, bridge);
		return bridge;
	}

	private static ContainerBridge container(NPanel panel)
	{
		return new ContainerBridge(panel, panel, null);
	}

	private static ContainerBridge container(NScrollPane scrollPane)
	{
		return new ContainerBridge(scrollPane, scrollPane, null);
	}

	private static ContainerBridge leaf(Component peer)
	{
		return new ContainerBridge(peer, null, null);
	}
}
