/*
 * Maps a wizard action type to the SWT composite that edits it, creating that composite under the
 * given parent. Several xmodify types share one composite class, and each composite receives its
 * own type so it can tell them apart. The macro factory also picks an implementation by UI syntax.
 * Both methods can return null, so callers must handle that result.
 */
package com.obnonor.designer.wizards.macro.composite;

import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.wizards.macro.composite.macro.AjaxMcoExecuteComposite;
import com.obnonor.designer.wizards.macro.composite.macro.JavaMcoExecuteComposite;
import com.obnonor.designer.wizards.macro.composite.macro.MacroCallComposite;
import com.obnonor.designer.wizards.macro.composite.macro.MacroComposite;
import com.obnonor.designer.wizards.macro.composite.xmodify.AppendComposite;
import com.obnonor.designer.wizards.macro.composite.xmodify.CreateDocumentComposite;
import com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite;
import com.obnonor.designer.wizards.macro.composite.xmodify.SetAttributeComposite;
import com.obnonor.designer.wizards.macro.composite.xmodify.ValueOfComposite;
import com.obnonor.designer.wizards.macro.composite.xmodify.VariableComposite;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;

import org.eclipse.swt.widgets.Composite;

public class MacroActionCompositeFactory {
    public static MacroActionComposite getMacroActionComposite(Composite parent,XModifyTypeEnum xmte){
        MacroActionComposite composite = null;
        // A null type throws NullPointerException here, as with any switch on an enum. Types not
        // listed below fall to default and yield null.
        switch(xmte){
            case APPEND:
            case INSERT_AFTER:
            case INSERT_AT:
            case INSERT_BEFORE:
            case REPLACE:
            case REPLACE_CHILDREN:
                // The six insert and replace types all use AppendComposite and differ only in the
                // type passed in.
                composite = new AppendComposite(parent,xmte);
                break;
            case CLONE:
            case REMOVE_ATTRIBUTE:
            case REMOVE_ELEMENT:
                composite = new MacroActionComposite(parent,xmte);
                break;
            case CREATE_DOCUMENT:
                composite = new CreateDocumentComposite(parent,xmte);
                break;
            case VALUE_OF:
                composite = new ValueOfComposite(parent,xmte);
                break;
            case VARIABLE:
                composite = new VariableComposite(parent,xmte);
                break;
            case SET_ATTRIBUTE:
                composite = new SetAttributeComposite(parent,xmte);
                break;
            default:
        }

        return composite;
    }

    public static MacroComposite getMacroComposite(Composite parent,MacroTypeEnum mte,UISyntaxType uiSyntaxType){
        MacroComposite composite = null;
        switch(mte){
            case MACRO_MODIFICATIONS:
                // Modifications have no composite here, so null is returned for this type.
                composite = null;
                break;
            case MACRO_MACROCALL:
                composite = new MacroCallComposite(parent,mte);
                break;
            case MACRO_EXCUTE:

                // XAL_HTML syntax gets the Ajax form. Any other value, including null, gets the
                // Java form.
                if(uiSyntaxType == UISyntaxType.XAL_HTML)
                    composite = new AjaxMcoExecuteComposite(parent,mte);
                else
                    composite = new JavaMcoExecuteComposite(parent,mte);

                break;
            default:
        }
        return composite;
    }
}
