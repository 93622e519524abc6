/*
 * Shows the component, event and handler text from the shared event model as read-only values at
 * the end of the wizard. createControl builds the labels and text field once, and updatePage
 * copies the model's current values into them each time the page is shown or hidden, so choices
 * made on earlier pages appear here. Null model values are shown as empty text.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.utils.SWTUtil;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EventHandlerSummaryWizardPage extends WizardPage {
  private static final String PAGE_NAME = "EventHandlerSummaryWizardPage";
  /**
   * The same model instance the other pages write to; this page only reads it.
   */
  private EventModel  eventModel;
  private Label       component;
  private Label       event;
  private Text        handler;

  /**
   * Constructor.
   */
  public EventHandlerSummaryWizardPage(EventModel eventModel) {
    super(PAGE_NAME);
    this.eventModel = eventModel;
    setTitle(EventMessages.CommonSummaryWizardPage_title);
    setDescription(EventMessages.CommonSummaryWizardPage_description);
  }

  /**
   * Create the page controls
   */
  public void createControl(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    GridLayout layout = new GridLayout();
    layout.marginWidth = 10; layout.marginHeight = 10;
    layout.horizontalSpacing = 5;
    composite.setLayout(layout);

    Label header = new Label(composite, SWT.LEFT);
    header.setText(EventMessages.CommonSummaryWizardPage_group);
    Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    header.setFont(boldFont);
    header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    Composite detail = new Composite(composite, SWT.NONE);
    detail.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));
    layout = new GridLayout(2, false);
    layout.marginWidth = 5; layout.marginHeight = 0;
    detail.setLayout(layout);
    
    Label l = new Label(detail, SWT.LEFT);
    l.setText(EventMessages.CommonSummaryWizardPage_component);
    // Left empty at creation and filled by updatePage.
    component = new Label(detail, SWT.LEFT);
    component.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));

    l = new Label(detail, SWT.LEFT);
    l.setText(EventMessages.CommonSummaryWizardPage_event);
    event = new Label(detail, SWT.LEFT);
    event.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));

    l = new Label(detail, SWT.LEFT);
    l.setText(EventMessages.CommonSummaryWizardPage_create);
    // Spans both columns, so the handler text field below starts on its own row.
    l.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));

    // Not editable, spans both columns and is 80 pixels tall, and its scroll bar appears only when
    // the text needs it.
    handler = new Text(detail, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
    SWTUtil.autoHideVerticalScrollBar(handler);
    GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1);
    gd.heightHint = 80;
    handler.setLayoutData(gd);
    handler.setEditable(false);
    setControl(composite);
  }

  /**
   * Refreshes on every show and hide, so the values reflect the model as it stands when the user
   * reaches this page.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    updatePage();
  }

  /**
   * Must run after createControl, since it writes into widgets that method creates.
   */
  public void updatePage() {
    String s = eventModel.getComponent();
    if (s == null) s = "";
    component.setText(s);
    s = eventModel.getEvent();
    if (s == null) s = "";
    event.setText(s);
    s = eventModel.getHandlerText();
    if (s == null) s = "";
    handler.setText(s);
  }
}
