/*
 * Builds a wizard page with two bordered groups: a radio button for a Java client and a check
 * button for a server, each showing an on or off icon beside a wrapped description. The pair of
 * selections decides which of four abstract nest hooks runs, through setNestedWizard, once from
 * init after the controls exist and again on each selection change. Icons are created on first use
 * from their descriptors and cached in imageTable until dispose frees them. The isJava queries
 * read the buttons, so they work only after createControl. The two Ajax queries return false here,
 * so only the Java hooks can be reached unless a subclass overrides them.
 */
package com.obnonor.common.wizards.projects;

import com.obnonor.common.ObnonorCommonPlugin;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This is abstract implementation of support type selection page for obnonor
 * application. Includes all UI.
 */
public abstract class AbstractObnonorSupportTypeSelectionPage extends
        ObnonorApplicationWizardPage {
    /**
     * Radio button that starts selected; it is null until createClientPanel runs, and it takes
     * part in every isJava query.
     */
    protected Button javaClientButton;

    /**
     * Check button that starts checked; with the client radio selected, checked means platform and
     * unchecked means toolkit.
     */
    protected Button obnonorServerButton;

    ImageDescriptor ajaxOnImgDescriptor = ObnonorCommonPlugin
            .getImageDescriptor("icons/ajax_on.png");

    ImageDescriptor ajaxOffImgDescriptor = ObnonorCommonPlugin
            .getImageDescriptor("icons/ajax_off.png");

    /**
     * The Java on/off pair is swapped by the client button's listener; the server pair below is
     * swapped by the server button's listener.
     */
    ImageDescriptor javaOnImgDescriptor = ObnonorCommonPlugin
            .getImageDescriptor("icons/java_on.png");

    ImageDescriptor javaOffImgDescriptor = ObnonorCommonPlugin
            .getImageDescriptor("icons/java_off.png");

    ImageDescriptor nxServerOnImgDescriptor = ObnonorCommonPlugin
            .getImageDescriptor("icons/server_on.png");

    ImageDescriptor nxServerOffImgDescriptor = ObnonorCommonPlugin
            .getImageDescriptor("icons/server_off.png");

    /**
     * Cache keyed by descriptor, so each icon Image is created at most once however often a button
     * toggles; the initial capacity of 6 matches the six descriptor fields. The page owns these
     * Images and disposes them in dispose.
     */
    protected Map<ImageDescriptor, Image> imageTable = new Hashtable<ImageDescriptor, Image>(
            6);

    /**
     * Default constructor that passes a fixed page name to the named constructor, which also sets
     * the title and description from the bundle.
     */
    public AbstractObnonorSupportTypeSelectionPage() {
        this("ObnonorApplicationSelectionPage");
    }

    public AbstractObnonorSupportTypeSelectionPage(String pageName) {
        super(pageName);
        setTitle(ObnonorApplicationBundle
                .getString("ObnonorApplicationSelectionPage.title"));
        setDescription(ObnonorApplicationBundle
                .getString("ObnonorApplicationSelectionPage.desc"));
    }

    @Override
    public void dispose() {
        // Parent widgets are disposed first, then every cached Image; the table is set to null so
        // a second dispose call skips the loop.
        super.dispose();
        if (imageTable != null) {
            final Collection<Image> images = imageTable.values();
            for (final Image image : images) {
                image.dispose();
            }
            imageTable = null;
        }
    }

    /**
     * Returns the cached Image for a descriptor or creates and stores it; a null descriptor yields
     * null without touching the cache. For example, the first toggle off creates the java_off
     * image and later toggles reuse it.
     */
    protected Image getImage(ImageDescriptor desc) {
        if (desc == null) {
            return null;
        }
        Image image = imageTable.get(desc);
        if (image == null) {
            image = desc.createImage();
            imageTable.put(desc, image);
        }
        return image;
    }

    /**
     * Lays out a single-column composite with the client group above the server group. init must
     * run after both panels are built, because setNestedWizard reads both buttons and would fail
     * on null fields.
     */
    public void createControl(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginLeft = 12;
        gridLayout.marginTop = 12;
        gridLayout.marginRight = 11;
        gridLayout.marginBottom = 11;
        gridLayout.horizontalSpacing = 12;
        // The large vertical spacing is the only gap between the client group and the server
        // group.
        gridLayout.verticalSpacing = 45;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);

        createClientPanel(composite);
        createServerPanel(composite);
        setControl(composite);

        this.init();
    }

    /**
     * Both buttons start selected, which is a valid Java platform combination, so the page is
     * complete at once and the matching wizard is nested before the user acts.
     */
    protected void init() {
        setPageComplete(true);
        this.setNestedWizard();
    }

    /**
     * Builds the client group as two columns: the radio button with its icon, then the wrapped
     * description label.
     */
    protected void createClientPanel(Composite parent) {
        SelectionAdapter selectAdapter;

        final Group clientGroup = new Group(parent, SWT.NULL);
        clientGroup.setText(ObnonorApplicationBundle
                .getString("ObnonorApplicationSelectionPage.clientSettings"));
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        clientGroup.setLayoutData(gridData);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginLeft = 12;
        gridLayout.marginTop = 21;
        gridLayout.marginRight = 11;
        gridLayout.marginBottom = 21;
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 21;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        clientGroup.setLayout(gridLayout);

        javaClientButton = new Button(clientGroup, SWT.RADIO);

        // Initial selection matches the on icon set below and the initial platform case chosen in
        // init.
        javaClientButton.setSelection(true);
        selectAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button bt = (Button) e.getSource();
                // Only the selected state re-nests; on deselection only the icon changes, so the
                // wizard chosen earlier stays selected.
                if (bt.getSelection()) {
                    javaClientButton.setImage(getImage(javaOnImgDescriptor));
                    setNestedWizard();
                } else {
                    javaClientButton.setImage(getImage(javaOffImgDescriptor));
                }
            }
        };
        javaClientButton.addSelectionListener(selectAdapter);
        javaClientButton.setImage(getImage(javaOnImgDescriptor));
        final Label descriptionLabel = new Label(clientGroup, SWT.WRAP);
        descriptionLabel.setText(ObnonorApplicationBundle
                .getString("ObnonorApplicationSelectionPage.javaClientDesc"));
        GridData gridData1 = new GridData();
        gridData1.horizontalSpan = 1;
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.horizontalAlignment = GridData.FILL;
        gridData1.horizontalIndent = 20;
        // The fixed width hint gives the SWT.WRAP label a preferred width to wrap at instead of
        // one long line.
        gridData1.widthHint = 373;
        descriptionLabel.setLayoutData(gridData1);
    }

    /**
     * Builds the server group with the same two-column shape as the client group, using a check
     * button.
     */
    protected void createServerPanel(Composite parent) {
        SelectionAdapter selectAdapter;

        final Group serverGroup = new Group(parent, SWT.NULL);
        serverGroup.setText(ObnonorApplicationBundle
                .getString("ObnonorApplicationSelectionPage.obnonorServer"));
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        serverGroup.setLayoutData(gridData);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginLeft = 12;
        gridLayout.marginTop = 21;
        gridLayout.marginRight = 11;
        gridLayout.marginBottom = 21;
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 11;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        serverGroup.setLayout(gridLayout);

        obnonorServerButton = new Button(serverGroup, SWT.CHECK);
        obnonorServerButton.setImage(getImage(nxServerOnImgDescriptor));
        obnonorServerButton.setSelection(true);

        selectAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Re-nests on both check and uncheck, since either one switches between the
                // platform and toolkit cases.
                setNestedWizard();
                Button bt = (Button) e.getSource();
                if (bt.getSelection()) {
                    obnonorServerButton
                            .setImage(getImage(nxServerOnImgDescriptor));
                } else {
                    obnonorServerButton
                            .setImage(getImage(nxServerOffImgDescriptor));
                }
            }
        };
        obnonorServerButton.addSelectionListener(selectAdapter);

        final Label noteLabel = new Label(serverGroup, SWT.WRAP);
        noteLabel
                .setText(ObnonorApplicationBundle
                        .getString("ObnonorApplicationSelectionPage.obnonorServerDesc"));
        GridData gridData1 = new GridData();
        gridData1.horizontalSpan = 1;
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.horizontalAlignment = GridData.FILL;
        gridData1.horizontalIndent = 20;
        gridData1.widthHint = 373;
        noteLabel.setLayoutData(gridData1);
    }

    /**
     * Builds a one-column composite holding a wrapped note label under the given parent.
     */
    protected void createNotePanel(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(gridData);
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginLeft = 12;
        gridLayout.marginTop = 12;
        gridLayout.marginRight = 11;
        gridLayout.marginBottom = 11;
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 11;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);

        final Label noteLabel = new Label(composite, SWT.WRAP);
        noteLabel
                .setText(ObnonorApplicationBundle
                        .getString("ObnonorApplicationSelectionPage.note"));
    }

    /**
     * With both Ajax queries returning false, setNestedWizard falls through to the Java checks.
     */
    public boolean isAjaxPlatformApplication() {
        return false;
    }

    public boolean isAjaxToolkitApplication() {
        return false;
    }

    /**
     * True only when the client radio is selected and the server box is checked.
     */
    public boolean isJavaPlatformApplication() {
        boolean condition = false;
        if (javaClientButton.getSelection()
                && obnonorServerButton.getSelection())
            condition = true;
        return condition;
    }

    /**
     * True only when the client radio is selected and the server box is unchecked.
     */
    public boolean isJavaToolkitApplication() {
        boolean condition = false;
        if (javaClientButton.getSelection()
                && !obnonorServerButton.getSelection())
            condition = true;
        return condition;
    }

    /**
     * Checks run in a fixed order and the first match wins; for example, client selected and
     * server unchecked fails the first three and calls nestJavaToolkitWizard. With the client
     * radio unselected no branch matches and nothing is re-nested.
     */
    protected void setNestedWizard() {
        if (isAjaxPlatformApplication())
            nestAjaxPlatformWizard();
        else if (isAjaxToolkitApplication())
            nestAjaxToolkitWizard();
        else if (isJavaPlatformApplication())
            nestJavaPlatformWizard();
        else if (isJavaToolkitApplication())
            nestJavaToolkitWizard();
    }

    /**
     * Subclasses supply what each of the four combinations nests.
     */
    protected abstract void nestAjaxPlatformWizard();

    protected abstract void nestAjaxToolkitWizard();

    protected abstract void nestJavaPlatformWizard();

    protected abstract void nestJavaToolkitWizard();
}
