/*
 * Shows the active visual editor's preview connection state as an icon on a bordered toolbar
 * label. The three icons are loaded once, in the constructor. createControl builds the label and
 * paints the initial state. Later calls to updateStatus() read the state again from the active
 * editor and swap the image. The label exists only after the toolbar has created the control, so
 * updateStatus() returns early before that and after disposal.
 */
package com.obnonor.designer.utils;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.designer.views.ObnonorVisualEditor;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * ConnectionStatusAction.
 * Toolbar contribution showing the state of the preview connection.
 */
public class ConnectionStatusAction extends ControlContribution
{
    private Label _label;

		/**
		 * These images are created once, through createImages in the constructor, and reused on
		 * every update.
		 */
		private Image _connectedImage =  null;
		private Image _disconnectedImage = null;
		private Image _connectingImage =  null;

		@Override
		public void dispose()
		{
			super.dispose();
		}
		public ConnectionStatusAction(String id)
		{
  		super(id);
  		createImages();
		}

		/**
		 * createImages
		 */
		public void createImages()
		{
  		_connectedImage = 	ObnonorImages.createImage(ObnonorPluginResources.DESIGNER_CONNECTED_ICON);
  		_connectingImage = 	ObnonorImages.createImage(ObnonorPluginResources.DESIGNER_CONNECTING_ICON);
  		_disconnectedImage = 	ObnonorImages.createImage(ObnonorPluginResources.DESIGNER_DISCONNECTED_ICON);
		}

    /**
     * createControl. create the label which will show the state of the preview connection.
     */
    protected Control createControl(Composite parent)
    {
      _label = new Label(parent, SWT.BORDER);
      _label.setAlignment(SWT.CENTER);
      updateStatus();
      return _label;
    }
    /**
     * updateStatus
     */
    public void updateStatus()
    {
      // With no active visual editor the state stays 0, so the connecting icon is shown.
      int connectionState = 0;
      ObnonorVisualEditor editor = DesignerIDEHelper.getActiveObnonorVisualEditor();
      if(editor != null)
      {
        connectionState = editor._connectionState;
      }

      // This can run before createControl has built the label, or after the toolbar has disposed
      // it; in either case there is no label to set.
      if (_label == null)
      {
        return;
      }
      if (_label.isDisposed())
      {
        return;
      }

      updateStatus(connectionState);
    }

  /**
   * status: 0 connecting, 1 connected, 2 disconnected
   */
  public void updateStatus(int status)
  {
    // Codes other than 0, 1 and 2 leave the current image in place, but update() is still called.
    if(status == 0)
    {
      _label.setImage(_connectingImage);
    }
    else if(status == 1)
    {
      _label.setImage(_connectedImage);
    }
    else if(status == 2)
    {
      _label.setImage(_disconnectedImage);
    }
    update();
  }
}
