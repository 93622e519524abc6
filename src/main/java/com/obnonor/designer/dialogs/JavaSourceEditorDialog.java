/*
 * Shows a resizable dialog with a Java source viewer for editing a piece of Java text, using the
 * JDT plugin's combined preference store and color manager. The text lives in a Document created
 * in the constructor. createDialogArea attaches the viewer to it, edits go straight into it, and
 * getSourceText reads it back. This still works after the dialog closes, because the document is
 * not a widget.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.common.utils.SWTUtil;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class JavaSourceEditorDialog extends TitleAreaDialog {
    private static final String TITLE = "Obnonor Studio - Edit JSP";
    private static final String MESSAGE = "Following is java editor, you can edit java sentences.";

    private Document document;

    public JavaSourceEditorDialog(Shell shell, String sourceText) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);

        // Created here rather than with the viewer, so the text exists before the widgets are
        // built and after they are disposed.
        document = new Document();
        document.set(sourceText);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
     * .Composite)
     */
    protected Control createDialogArea(Composite parent) {
        Composite visualComposite = (Composite) super.createDialogArea(parent);

        Composite composite = new Composite(visualComposite, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        composite.setLayout(layout);
        composite.setLayoutData(layoutData);

        Label label = new Label(composite, SWT.LEFT);
        GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1);
        label.setLayoutData(gd);
        label.setText("Java Editor");

        IPreferenceStore store = JavaPlugin.getDefault()
                .getCombinedPreferenceStore();
        // No vertical or overview ruler; the combined store supplies the editor preferences the
        // viewer reads.
        JavaSourceViewer sourceViewer = new JavaSourceViewer(composite, null,
                null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER, store);
        SWTUtil.autoHideVerticalScrollBar(sourceViewer.getTextWidget());

        IColorManager colorManager = JavaPlugin.getDefault()
                .getJavaTextTools().getColorManager();
        // The configuration gets the shared color manager and the same store, and no editor or
        // partitioning argument.
        sourceViewer.configure(new JavaSourceViewerConfiguration(colorManager,
                store, null, null));
        sourceViewer.getTextWidget().setFont(
                JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));

        GridData data = new GridData(GridData.FILL_BOTH);
        // Spans both columns of the two-column layout, below the label that also spans both.
        data.horizontalSpan = 2;
        sourceViewer.getTextWidget().setLayoutData(data);
        sourceViewer.setDocument(document);
        sourceViewer.setEditable(true);

        return composite;
    }

    @Override
    public void create() {
        super.create();
        getShell().setText(TITLE);
        // Fixed 600 by 600 size at screen position 300, 200, applied after super.create so they
        // override the defaults; the message text is shown as the title.
        getShell().setSize(600, 600);
        getShell().setLocation(300, 200);
        setTitle(MESSAGE);
    }

    public String getSourceText() {
        return document.get();
    }
}
