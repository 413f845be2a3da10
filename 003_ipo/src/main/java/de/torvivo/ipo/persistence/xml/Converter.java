/*
 * Converts plans between the in-memory IpoPlan model and the JAXB-mapped Plan, and between Plan
 * and XML text. The two tree conversions walk the operator tree breadth-first and rebuild parent
 * links through id maps, so node ids must be unique within a tree. Nodes without ids get negative
 * temporary ids, which are written back onto the source nodes. One JAXBContext for Plan is created
 * lazily and shared by marshalling and unmarshalling, and JAXB and StAX failures surface as
 * unchecked RuntimeExceptions.
 */
package de.torvivo.ipo.persistence.xml;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.domain.IpoPlan;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Converter {
    /**
     * Shared across threads; it is only read and set inside the synchronized getJaxbContext.
     */
    private static JAXBContext jaxbContext = null;

    /**
     * Builds the context on the first call; synchronization keeps concurrent first callers from
     * each creating one.
     */
    private static synchronized JAXBContext getJaxbContext() throws JAXBException {
        if (jaxbContext == null) jaxbContext = JAXBContext.newInstance(Plan.class);
        return jaxbContext;
    }

    /**
     * Copies the scalar fields one to one. No user is set from the author, and the definition
     * section and operator tree are rebuilt as new objects.
     */
    public static IpoPlan xmlPlanToIpoPlan(Plan plan) {
        IpoPlan ipoPlan = new IpoPlan();
        ipoPlan.setShortname(plan.getName());
        ipoPlan.setId(plan.getId());
        ipoPlan.setDescription(plan.getDescription());
        ipoPlan.setShared(plan.isShared());
        ipoPlan.setCreationDate(plan.getCreation());
        ipoPlan.setUpdateDate(plan.getUpdate());
        ipoPlan.setShortname(plan.getName());
        ipoPlan.setVersion(plan.getVersion());
        ipoPlan.setDefSection(getDefSectionFromPlan(plan));
        ipoPlan.setPlanNode(getPlanNodeFromPlan(plan));
        return ipoPlan;
    }

    public static Plan ipoPlanToXmlPlan(IpoPlan ipoPlan) {
        Plan plan = new Plan();
        plan.setId(ipoPlan.getId());
        plan.setDescription(ipoPlan.getDescription());
        plan.setShared(ipoPlan.isShared());
        plan.setCreation(ipoPlan.getCreationDate());
        plan.setUpdate(ipoPlan.getUpdateDate());
        plan.setName(ipoPlan.getShortname());
        plan.setVersion(ipoPlan.getVersion());
        // A plan without a user is written with no author.
        if (ipoPlan.getUser() != null) plan.setAuthor(ipoPlan.getUser().getNickname());
        plan.setDefinitions(getVariableDefinitionsFromDefSection(ipoPlan.getDefSection()));
        plan.setOpNode(getOperatorNodeFromIpoOpNode(ipoPlan.getPlanNode()));
        return plan;
    }

    public static String planToXml(Plan plan) {
        try {
            JAXBContext jaxbContext = getJaxbContext();
            Marshaller marshaller = jaxbContext.createMarshaller();

            // The root element is named plan in this namespace; wrapping the plan in a JAXBElement
            // supplies that root name explicitly.
            QName qname = new QName("http://plans.example/io/plans", "plan");
            JAXBElement<Plan> jaxbElement = new JAXBElement<Plan>(qname, Plan.class, plan);

            StringWriter stringWriter = new StringWriter();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            marshaller.marshal(jaxbElement, stringWriter);

            return stringWriter.toString();
        } catch (JAXBException e) {
            // JAXBException is checked, so callers get it wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static Plan planFromXml(String xml) {
        try {
            StringReader sr = new StringReader(xml);
            JAXBContext jaxbContext = getJaxbContext();
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // parse without DTDs and external entities
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // With these two properties off, the parser does not process DTDs or resolve external
            // entities in the input.
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(sr);
            Object o = unmarshaller.unmarshal(xmlReader);
            // Any unmarshalled object that is not a Plan, such as a JAXBElement wrapper, is
            // rejected.
            if (!(o instanceof Plan)) throw new RuntimeException("Unable to convert input to Plan object.");
            return (Plan) o;
        } catch (JAXBException | XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets an OperatorNode (Xml) tree from an IpoOpNode (Memory) tree.
     *
     * @param opNode The root opNode of the in memory tree.
     * @return The root opNode of the xml tree.
     */
    private static OperatorNode getOperatorNodeFromIpoOpNode(IpoOpNode opNode) {
        // A null root gives null. Otherwise an id-less root gets -1, and id-less children get -2,
        // -3 and so on in visiting order.
        if (opNode == null) return null;

        int nextId = -1;
        
        Map<Long, OperatorNode> nodeById = new HashMap<Long, OperatorNode>();
        Map<Long, OperatorNode> parentById = new HashMap<Long, OperatorNode>();
        
        LinkedList<IpoOpNode> workList = new LinkedList<IpoOpNode>();
        workList.add(opNode);
        
        // This changes the source node: the temporary id stays on it after the call.
        if (opNode.getId() == null) opNode.setId(nextId);
        
        while (!workList.isEmpty()) {
            IpoOpNode node = workList.remove();
            
            OperatorNode xmlNode = new OperatorNode();
            xmlNode.setId(new Long(node.getId()));
            xmlNode.setClassName(node.getClassName());
            xmlNode.setEmpty(node.isEmpty());
            xmlNode.setName(node.getName());
            xmlNode.setParams(node.getParams());
            xmlNode.setParamIds(node.getParamIds());
            xmlNode.setSourceParams(node.getSourceParams());
            xmlNode.setSourceParamIds(node.getSourceParamIds());
            nodeById.put(xmlNode.getId(), xmlNode);
            
            // Children are enqueued in their original order and the queue is FIFO, so each child
            // reaches its parent before any later sibling and takes the first empty slot, which
            // keeps sibling order. Example: a root with id-less children A and B gives A id -2 and
            // B id -3; A fills slot 0, then B fills slot 1.
            if (parentById.containsKey(xmlNode.getId())) {
                OperatorNode mom = parentById.get(xmlNode.getId());
                for (int i = 0; i < mom.getChildren().length; i++) {
                    if (mom.getChildren()[i] == null) {
                        mom.getChildren()[i] = xmlNode;
                        break;
                    }
                }
            }
            
            // For a leaf or an empty children array, xmlNode keeps a null children array rather
            // than an empty one.
            if (node.getChildren() != null && node.getChildren().length > 0) {
                xmlNode.setChildren(new OperatorNode[node.getChildren().length]);
                for (IpoOpNode childNode : node.getChildren()) {
                    if (childNode.getId() == null) childNode.setId(--nextId);
                    workList.add(childNode);
                    // The map is keyed by child id, so two nodes sharing an id overwrite each
                    // other's parent entry and one of them is linked to the wrong parent.
                    parentById.put(new Long(childNode.getId()), xmlNode);
                }
            }
        }
        
        // The root is looked up by its own id, which was set above if it was null.
        return nodeById.get(new Long(opNode.getId()));
    }
    
    /**
     * Gets VariableDefinition from an IpoDefSection.
     *
     * @param defSection The IpoDefSection as stored in the database.
     * @return The corresponding definition of the VariableDefinitions
     */
    private static VariableDefinition[] getVariableDefinitionsFromDefSection(IpoDefSection defSection) {
        // A null section or a null node array gives null rather than an empty array. Otherwise
        // definitions keep their order and each id is widened to Long.
        if (defSection == null || defSection.getDefNodes() == null) return null;
        
        VariableDefinition[] defs = new VariableDefinition[defSection.getDefNodes().length];
        for (int i = 0; i < defSection.getDefNodes().length; i++) {
            IpoDefNode defNode = defSection.getDefNodes()[i];
            
            VariableDefinition variableDefinition = new VariableDefinition();
            
            variableDefinition.setArray(defNode.isArray());
            variableDefinition.setId(new Long(defNode.getId()));
            variableDefinition.setName(defNode.getName());
            variableDefinition.setType(defNode.getType());
            variableDefinition.setParams(defNode.getParams());
            variableDefinition.setParamIds(defNode.getParamIds());
            
            defs[i] = variableDefinition;
        }
        return defs;
    }
    
    /**
     * Gets the IpoOpNode Tree from a Plan (Xml) object.
     * @param plan The Xml Plan.
     * @return The root of the IpoOpNode Tree;
     */
    private static IpoOpNode getPlanNodeFromPlan(Plan plan) {
        // Mirrors getOperatorNodeFromIpoOpNode in the other direction, with the same breadth-first
        // slot filling and the same negative temporary ids, which are written onto the Plan's
        // nodes.
        if (plan.getOpNode() == null) return null;

        OperatorNode opNode = plan.getOpNode();
        
        int nextId = -1;
        
        Map<Integer, IpoOpNode> nodeById = new HashMap<Integer, IpoOpNode>();
        Map<Integer, IpoOpNode> parentById = new HashMap<Integer, IpoOpNode>();
        
        LinkedList<OperatorNode> workList = new LinkedList<OperatorNode>();
        workList.add(opNode);
        
        if (opNode.getId() == null) opNode.setId(new Long(nextId));
        while (!workList.isEmpty()) {
            OperatorNode xmlNode = workList.remove();
            
            IpoOpNode ipoNode = new IpoOpNode();
            // intValue keeps only the low 32 bits, so ids must fit in an int: 4294967297 would
            // become 1 and could clash with a real node 1.
            ipoNode.setId(xmlNode.getId().intValue());
            ipoNode.setClassName(xmlNode.getClassName());
            ipoNode.setEmpty(xmlNode.isEmpty());
            ipoNode.setName(xmlNode.getName());
            ipoNode.setParams(xmlNode.getParams());
            ipoNode.setParamIds(xmlNode.getParamIds());
            ipoNode.setSourceParams(xmlNode.getSourceParams());
            ipoNode.setSourceParamIds(xmlNode.getSourceParamIds());
            nodeById.put(ipoNode.getId(), ipoNode);
            
            if (parentById.containsKey(ipoNode.getId())) {
                IpoOpNode mom = parentById.get(ipoNode.getId());
                for (int i = 0; i < mom.getChildren().length; i++) {
                    if (mom.getChildren()[i] == null) {
                        mom.getChildren()[i] = ipoNode;
                        break;
                    }
                }
            }
            
            if (xmlNode.getChildren() != null && xmlNode.getChildren().length > 0) {
                ipoNode.setChildren(new IpoOpNode[xmlNode.getChildren().length]);
                for (OperatorNode childNode : xmlNode.getChildren()) {
                    if (childNode.getId() == null) childNode.setId(new Long(--nextId));
                    workList.add(childNode);
                    // The parent lookup uses the narrowed int id, matching the key stored for
                    // ipoNode above.
                    parentById.put(childNode.getId().intValue(), ipoNode);
                }
            }
        }
        
        return nodeById.get(opNode.getId().intValue());
    }

    private static IpoDefSection getDefSectionFromPlan(Plan plan) {
        // Null definitions give a null section. Each definition must carry a non-null id, since
        // that id is unboxed with intValue.
        if (plan.getDefinitions() == null) return null;
        IpoDefSection ipoDefSection = new IpoDefSection();
        ipoDefSection.setDefNodes(new IpoDefNode[plan.getDefinitions().length]);
        for (int i = 0; i < ipoDefSection.getDefNodes().length; i++) {
            IpoDefNode defNode = new IpoDefNode();
            ipoDefSection.getDefNodes()[i] = defNode;
            VariableDefinition variableDefinition = plan.getDefinitions()[i];
            
            defNode.setArray(variableDefinition.isArray());
            defNode.setId(variableDefinition.getId().intValue());
            defNode.setName(variableDefinition.getName());
            defNode.setType(variableDefinition.getType());
            defNode.setParams(variableDefinition.getParams());
            defNode.setParamIds(variableDefinition.getParamIds());
        }
        return ipoDefSection;
    }
}
