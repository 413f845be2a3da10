package de.torvivo.ipo.core;

/**
 * Descriptor for an operator parameter.
 */
public class IpoParameterDesc {
	
	String name;
	String description;
	String type; // bean class name
	String enumbase;
	String defaultValue;
	
	BeanClassifier beanClassifier;  // Some parameters can be beans themselves. 
                      // Additional properties of bean-type parameters
	ArraySpecifier arraySpecifier; // If not specified, the parameter will be single-valued (not multivalued, array or list).
	
  /**
   * True means the parameter is included in reevaluation events for an executed plan. The default
   * is false.
   */
  public boolean isReevaluatable() {
    return reevaluatable;
  }

  public void setReevaluatable(boolean reevaluatable) {
    this.reevaluatable = reevaluatable;
  }

  // Indicates whether the parameter of an executed plan operation will be addressed in a reevaluation event. 
	boolean reevaluatable = false; 

  // Position of the parameter
  int position=1;

	/**
	 * This constructor and the next leave the classifier null, so isBeanType is false even when
	 * the type string is "bean".
	 */
	public IpoParameterDesc(String name, String description, String type, String enumbase, String defaultValue) {
	  this.name = name;
	  this.description = description;
	  this.type = type;
	  this.enumbase = enumbase;
	  this.defaultValue = defaultValue;
	}
	
	public IpoParameterDesc(String name, String description, String type, String enumbase, String defaultValue, ArraySpecifier arraySpec) {
    this.name = name;
    this.description = description;
    this.type = type;
    this.enumbase = enumbase;
    this.defaultValue = defaultValue; 
    this.arraySpecifier = arraySpec;
  }	
  
  /**
   * The bean constructors fix type to "bean". Ipo routes that type to the converter registered
   * under "bean" and maps it to IpoBean.
   */
  public IpoParameterDesc(String name, String description, BeanClassifier classifier, String enumbase, String defaultValue) {
    this.name = name;
    this.description = description;
    this.beanClassifier = classifier;
    this.enumbase = enumbase;
    this.defaultValue = defaultValue;
    this.type = I_ValueTypes.IPO_VALUE_TYPE_BEAN;
  }
  
  public IpoParameterDesc(String name, String description, BeanClassifier classifier, String enumbase, String defaultValue, ArraySpecifier arraySpec) {
    this.name = name;
    this.description = description;
    this.beanClassifier = classifier;
    this.arraySpecifier = arraySpec;
    this.enumbase = enumbase;
    this.defaultValue = defaultValue;
    this.type = I_ValueTypes.IPO_VALUE_TYPE_BEAN;
  }
	
	public String getDescription() {
		return description;
	}

	public String getEnumbase() {
		return enumbase;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	public static class BeanClassifier {
	  
	  String type; // name of the actual complex type (bean class)
	  
	  /**
     * Defines whether part of the parameter bean properties are themselves exposed as manipulable parameters (sub-params).
     */
	  boolean customizable = true;

    /**
     * customizable defaults to true when the one-argument constructor is used.
     */
    public BeanClassifier(String type, boolean customizable) {
      this.type = type;
      this.customizable = customizable;
    }

    public BeanClassifier(String type) {
      this.type = type;
    }

    public String getType() {
      return type;
    }

    public boolean isCustomizable() {
      return customizable;
    }
	  
	}
	
	/**
	 * Defines an unbound parameter which can have multiple occurrences. This essentially defines an Java array or List.
	 */
	public static class ArraySpecifier {
	 
	  /**
	   * Minimum number of occurrences
	   */
	  int minOccurs = 0; 
	  
	  /**
	   * Maximum number of occurrences
	   */
    int maxOccurs = UNBOUND;
    
    // Constants for visual designers to identify display style
    public static final String DISPLAY_STYLE_LIST = "list";
    /**
     * Display style constants are read only by editors. "list" is the default.
     */
    public static final String DISPLAY_STYLE_INLINE = "inline";

    /**
     * Defines how an array-type parameter should be handled in an editor
     */
    String displayStyle = DISPLAY_STYLE_LIST;
    
	  /**
	   * Means no upper limit when used as maxOccurs. It is also the default there.
	   */
	  public static final int UNBOUND = -1;
	  
	  /**
	   * Values are stored unchecked. A maxOccurs of UNBOUND means any count from minOccurs upward.
	   */
	  public ArraySpecifier(int minOccurs, int maxOccurs) {
      super();
      this.minOccurs = minOccurs;
      this.maxOccurs = maxOccurs;
    }

    public int getMaxOccurs() {
      return maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs) {
      this.maxOccurs = maxOccurs;
    }

    public int getMinOccurs() {
      return minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
      this.minOccurs = minOccurs;
    }

    public String getDisplayStyle() {
      return displayStyle;
    }

    public void setDisplayStyle(String displayStyle) {
      this.displayStyle = displayStyle;
    }
	  
	}

  /**
   * Decided by the classifier alone, not by the type string.
   */
  public boolean isBeanType() {
    return beanClassifier != null;
  }

  /**
   * A null specifier means exactly one value.
   */
  public boolean isArrayType() {
    return arraySpecifier != null;
  }

  public BeanClassifier getBeanClassifier() {
    return beanClassifier;
  }

  /**
   * Also forces type to "bean", so the type string follows the classifier.
   */
  public void setBeanClassifier(BeanClassifier beanClassifier) {
    this.beanClassifier = beanClassifier;
    this.type=I_ValueTypes.IPO_VALUE_TYPE_BEAN;
  }

  public ArraySpecifier getArraySpecifier() {
    return arraySpecifier;
  }

  public void setArraySpecifier(ArraySpecifier arraySpecifier) {
    this.arraySpecifier = arraySpecifier;
  }

  public void setEnumbase(String enumbase) {
    this.enumbase = enumbase;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Defaults to 1 when never set.
   */
  public void setPosition(int position) {
    this.position = position;
  }

  public void setName(String name) {
    this.name = name;
  }
	
}
