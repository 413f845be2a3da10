package de.torvivo.ipo.core.util;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoParameterDesc;

public class DefSectionHelper {

    /**
     * Constructs a paramter description for the given def node
     * 
     * @param defNode
     * @return
     */
    public static IpoParameterDesc constructParamDescriptionForDef(IpoDefNode defNode) {
        IpoParameterDesc.ArraySpecifier arraySpecifier = null;
        IpoParameterDesc.BeanClassifier beanClassifier = null;
        
        // Check for arrays and beans
        if (defNode.isArray()) arraySpecifier = new IpoParameterDesc.ArraySpecifier(0,-1);
        if (defNode.getType().indexOf(".") > 0) beanClassifier = new IpoParameterDesc.BeanClassifier(defNode.getType());
        
        IpoParameterDesc ipd = null;
        
        // We choose a default name and a default function for the parameter
        // and check whether we have to pass along the array or the bean information.
        if (arraySpecifier != null) {
           if (beanClassifier != null)
               ipd = new IpoParameterDesc("v", "def", beanClassifier, null, null, arraySpecifier); 
           else
               ipd = new IpoParameterDesc("v", "def", defNode.getType(), null, null, arraySpecifier);
        } else {
            if (beanClassifier != null)
                ipd = new IpoParameterDesc("v", "def", beanClassifier, null, null); 
            else
                ipd = new IpoParameterDesc("v", "def", defNode.getType(), null, null);
        }
        
        
        return ipd;
    }
    
}
