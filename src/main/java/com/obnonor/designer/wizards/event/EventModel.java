/*
 * State of one event-handler wizard run for a single visual-editor element. The constructor
 * resolves the element's file, project and schema parser and computes a display label; wizard
 * pages then read and set the chosen event and the handler being configured. clearEvent resets
 * only the handler data, keeping the element, file, project, event and data-source fields. Handler
 * parameters are kept sorted by their index after each add or replace.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;

public class EventModel
{
	/**
	 * Never null, because the constructor asserts it.
	 */
	private ElementModel elementModel;
	private ElementModel dataSourceModel;
	private IFile file;
	/**
	 * Computed once in the constructor and not updated if the element's attributes change later.
	 */
	private String component;
	private IProject project;
	private SchemaParser schemaParser;
	private String event;
	private Object object;
	private String handlerID;
	private String handlerText;
	private String handlerPrefix;
	private String dataSourceType;
	private String dataSourceFile;
	private HandlerModel handlerModel;
	private IConfigurationElement handlerConfiguration;
	
	/**
	 * Starts empty and is replaced, not copied, by setHandlerParameters.
	 */
	private Vector<EventHandlerParameter> handlerParameters = new Vector<EventHandlerParameter>();
	
	public EventModel(ElementModel elementModel)
	{
		super();
	
		// A null element fails here with Assert's exception before any other field is set.
		Assert.isNotNull(elementModel);
		
		this.elementModel = elementModel;		
		
		Designer designer = elementModel.getDesigner();
		// File, project and schema parser are resolved only when the designer has a client
		// session; otherwise they stay null, and only file and project can be set later.
		if(designer.getClientSession() != null) {
			file = DesignerIDEHelper.getEditorForDesigner(designer).getFile();
			project = designer.getProject();
			SchemaRepository schemaRepo = SchemaManager.getSchemaRepository(project);
			if(schemaRepo != null){
				// May stay null when the repository has no parser for the element's namespace.
				schemaParser = schemaRepo.getSchemaParser(elementModel.getNamespaceUri());
				}
			}
		component = this.getComponentText();
	}
	
	public ElementModel getElementModel()
	{
		return elementModel;
	}
	
	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getComponent() {
		return component;
	}

	public String getHandlerText() {
		return handlerText;
	}

	public void setHandlerText(String handlerText) {
		this.handlerText = handlerText;
	}

    public IConfigurationElement getHandlerConfiguration() {
		return handlerConfiguration;
	}

	public void setHandlerConfiguration(IConfigurationElement handlerConfiguration) {
		this.handlerConfiguration = handlerConfiguration;
	}

	public IFile getFile() {
		return file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}

	public Designer getDesigner(){
		return elementModel.getDesigner();
	}
	
	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
	
	public ElementModel getRootModel() {
		return elementModel.getDesigner().getRootElement();
	}

    public SchemaParser getSchemaParser() {
        return schemaParser;
    }

    public String getHandlerID() {
        return handlerID;
    }

    public void setHandlerID(String handlerID) {
        this.handlerID = handlerID;
    }

    public HandlerModel getHandlerModel() {
        return handlerModel;
    }

    public void setHandlerModel(HandlerModel handlerModel) {
        this.handlerModel = handlerModel;
    }

    public String getHandlerPrefix() {
        return handlerPrefix;
    }

    public void setHandlerPrefix(String handlerPrefix) {
        this.handlerPrefix = handlerPrefix;
    }

    
    /**
     * Resets the handler fields and empties the parameter list; event, object and the data-source
     * fields are left as they are.
     */
    public void clearEvent() {
        this.setHandlerID(null); 
        this.setHandlerText(null);
        this.setHandlerModel(null);
        this.setHandlerPrefix(null);
        this.setHandlerConfiguration(null);
        this.clearEventHandlerParameters();
    }

    /**
     * A non-static inner class, so each parameter belongs to an enclosing EventModel instance.
     */
    class EventHandlerParameter {
        
        private String name;
        private String type;
        private String tag;
        private String value;
        private int index;
        
        public EventHandlerParameter(String name, String type, String tag, String value, int index) {
            super();
            this.name = name;
            this.type = type;
            this.tag = tag;
            this.value = value;
            this.index = index;
        }
        
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
        
    }

    /**
     * Orders by ascending index; Collections.sort is stable, so parameters with equal indexes keep
     * their insertion order.
     */
    class ParameterIndexComparator implements Comparator<EventHandlerParameter> {
        public int compare(EventHandlerParameter p1, EventHandlerParameter p2) {
            return Integer.valueOf(p1.getIndex()).compareTo(p2.getIndex());
        }
    }
    
    public Vector<EventHandlerParameter> getHandlerParameters() {
        return handlerParameters;
    }



    /**
     * The given vector is adopted and then sorted in place, so the caller's own vector is
     * reordered too.
     */
    public void setHandlerParameters(Vector<EventHandlerParameter> handlerParameters) {
        this.handlerParameters = handlerParameters;
        orderParameters();
    }

    public void orderParameters() {
        // Lists with zero or one entry are left as they are.
        if(handlerParameters != null && handlerParameters.size() > 1) {
            Collections.sort(handlerParameters, new ParameterIndexComparator());
        }
    }

    public void clearEventHandlerParameters() {
        this.handlerParameters.removeAllElements();
    }
    
    /**
     * 
     * @param name
     * @param type
     * @param tag
     * @param value
     * @param index
     */
    public void addEventHandlerParameter(String name, String type, String tag, String value, int index) {
        // Re-sorts after each add, so adding index 0 after index 1 puts it first.
        handlerParameters.add(new EventHandlerParameter(name, type, tag, value, index));
        orderParameters();
    }


    private String getComponentText() {
        String elemTag = elementModel.getLocalName();
        // A missing or empty local name shows as "[Unknown]".
        elemTag = elemTag == null || elemTag.equals("") ? "[Unknown]" : elemTag;
        String idStr = elementModel.getAttribute("id");
        idStr = EventHelper.isNotEmpty(idStr) ? "-" + idStr : "";
        String text = elementModel.getAttribute("text");
        // The text attribute is preferred, with caption as the fallback. Tag button, id ok, empty
        // text and caption OK give: button-ok ("OK").
        if(text == null || text.equals("")) {
            text = elementModel.getAttribute("caption");
            text = text == null || text.equals("") ? "" : text;
        }
        text = text.equals("") ? "" : 
            " (\"" + text + "\")";
        return elemTag + idStr + text;
    }


    public ElementModel getDataSourceModel() {
        return dataSourceModel;
    }

    public void setDataSourceModel(ElementModel dataSourceModel) {
        this.dataSourceModel = dataSourceModel;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getDataSourceFile() {
        return dataSourceFile;
    }

    public void setDataSourceFile(String dataSourceFile) {
        this.dataSourceFile = dataSourceFile;
    }


}
