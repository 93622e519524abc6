/*
 * Edits a color attribute through the SWT color dialog. openDialogBox seeds the dialog from the
 * property object's current string value and positions a temporary parent shell via
 * getInitialLocation. It then converts the picked RGB back to a hex string.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.properties.PropertyObject;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class ColorAttributePropertyDescriptor extends ButtonPropertyDescriptor {

	private PropertyObject _propertyObject = null;
	public ColorAttributePropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
		// The id must be a PropertyObject; any other id fails this cast.
		_propertyObject = (PropertyObject)id;
	}
	protected Object openDialogBox(String value) { 
		Shell shell = new Shell(Display.getCurrent().getActiveShell());
		shell.setLocation(getInitialLocation(shell));
		ColorDialog colorDialog = new ColorDialog(shell);
		Object propValue = _propertyObject.getPropertyValue();
		if (propValue != null) colorDialog.setRGB(PropertyObject.convertToRGB((String)propValue)); 
		RGB rgb = colorDialog.open();
		// The temporary shell is disposed once the dialog closes; on cancel rgb stays null and
		// null is returned.
		shell.dispose();
		if (rgb != null) return PropertyObject.rgbToHex(colorDialog.getRGB());
		return rgb; 
	}
	
	protected Point getInitialLocation(Shell shell) { 
		Point initialSize = shell.computeSize(-1, -1, true);
		Composite parent = shell.getParent(); 
		Monitor monitor = shell.getDisplay().getPrimaryMonitor(); 
		if (parent != null) monitor = parent.getMonitor(); 
		Rectangle monitorBounds = monitor.getClientArea(); 
		Point centerPoint; if (parent != null) { centerPoint = Geometry
			.centerPoint(parent .getBounds()); } else { centerPoint =
			Geometry .centerPoint(monitorBounds); }
		// Centres horizontally on the parent, or on the monitor client area without one;
		// vertically the top sits two thirds of the height above the centre, clamped into the
		// monitor, e.g. centre y 500, height 300, monitor 0..1000 gives y 300.
		return new Point(centerPoint.x - (initialSize.x / 2),
			Math.max( monitorBounds.y, Math.min(centerPoint.y - (initialSize.y * 2 / 3),
			monitorBounds.y + monitorBounds.height - initialSize.y))); 
	}
}
