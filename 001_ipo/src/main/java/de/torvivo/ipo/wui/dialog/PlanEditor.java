/*
 * Edits a plan in a Vaadin layout. setPlan turns the plan's variable definitions and operator tree
 * into two Tree components, each backed by a HierarchicalContainer whose items carry the
 * properties listed in PropsEnum. Parameter values live in flat string maps keyed by paths such as
 * v, v.style.color or filters[2]. Only a def or op item holds such a map; every nested bean, array
 * or element item finds it by walking up its parents. Clicking an item opens a form, and its
 * changes come back through onChange or onScalarFormValueChange, which write the map, rebuild the
 * item's subtree and refresh the preview. Context-menu actions in TreeActionHandler restructure
 * the trees, and readCurrentPlan rebuilds an IpoPlan from them for saving, preview and download;
 * setEditorMode must be called before setPlan, which reads the mode while building.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.data.util.PropertysetItem;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.Resource;
import com.vaadin.terminal.StreamResource;
import com.vaadin.terminal.ThemeResource;
import com.vaadin.terminal.gwt.client.ui.AlignmentInfo;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.VerticalSplitPanel;
import com.vaadin.ui.Window;

import de.torvivo.ipo.common.text.TextUtil;
import de.torvivo.ipo.core.Ipo;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.IpoSourceParameterDesc;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.core.util.DefSectionHelper;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.xml.Converter;
import de.torvivo.ipo.persistence.xml.Plan;
import de.torvivo.ipo.wui.dialog.PlanEditor.PlanEditorTreeItemHelper.PropsEnum;
import de.torvivo.ipo.wui.dialog.beans.IpoBeanForm;
import de.torvivo.ipo.wui.dialog.beans.IpoBeanForm.BeanEventTypeEnum;
import de.torvivo.ipo.wui.dialog.beans.IpoBeanForm.E_Flavour;
import de.torvivo.ipo.wui.dialog.defs.DefSectionRegistry;
import de.torvivo.ipo.wui.dialog.defs.IpoDefNodeForm;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.dialog.ops.IpoOpForm;
import de.torvivo.ipo.wui.dialog.preview.PlanPreview;
import de.torvivo.ipo.wui.dto.PlanDto;
import de.torvivo.ipo.wui.logic.PlanParameterTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The editor registers itself with every bean form and scalar form it opens, so all value edits
 * come back to onChange or onScalarFormValueChange and end in triggerPreview.
 */
@SuppressWarnings("serial")
public class PlanEditor extends VerticalLayout implements IpoBeanForm.BeanChangeListener,
		IpoScalarForm.IpoScalarFormValueChangeListener {

	/**
	 * CREATE, EDIT and ADOPT allow editing: a Save button, structural tree actions and a
	 * temporary-plan preview. USAGE makes the def forms read-only, shows a Show button instead of
	 * Save, and previews the original plan customized by parameters.
	 */
	public static enum E_EditorMode {
		CREATE, EDIT, ADOPT, USAGE
	};

	/**
	 * Read by setPlan, addMenuBar, getActions and triggerPreview. Changing it after setPlan
	 * changes menus and preview handling but not the buttons already built.
	 */
	private E_EditorMode editorMode = E_EditorMode.EDIT;

	public DefSectionRegistry getDefSectionRegistry() {
		return defSectionRegistry;
	}

	private static Log log = LogFactory.getLog(PlanEditor.class);

	/**
	 * Stored on every tree item; it picks the form opened on click and the context actions
	 * offered. DEF_ROOT and OP_ROOT mark the caption-only roots of the two trees.
	 * ARRAY_BEAN_ELEMENT and ARRAY_ELEMENT mark bean and scalar array elements.
	 */
	static public enum NodeType {
		OP, DEF, BEAN, ARRAY, ARRAY_ELEMENT, ARRAY_BEAN_ELEMENT, DEF_ROOT, OP_ROOT;
	}

	/**
	 * Gives the anonymous listener classes below a short handle on the enclosing editor.
	 */
	PlanEditor me = this;

	/**
	 * One clipboard is shared by both trees' action handlers. Copied beans are stored under
	 * CLIP-BEAN-<itemId> and copied operators under CLIP-OP-<itemId>.
	 */
	ClipBoard clipBoard;

	OnPlanEditorCloseListener onPlanEditorCloseListener;

	I_GlobalServices gs = null;
	/**
	 * Keyed by each operator descriptor's implementation class, which is the same string
	 * IpoOpNode.getClassName holds. It is filled in initResourceMaps before the trees are built,
	 * because traversOpUniversal and computeSourceParameters look descriptors up here.
	 */
	Map<String, IpoOpDesc> opDescByName = new HashMap<String, IpoOpDesc>();
	/**
	 * Resolves !def:<name> references by def name. addVariable, deleteVariable and the name-change
	 * listener keep it in step with the definitions tree.
	 */
	DefSectionRegistry defSectionRegistry;
	/**
	 * A copy taken at the start of setPlan, before ADOPT or CREATE reset id, user and date. It
	 * keeps the original id for the download filename and serves as the base plan for USAGE
	 * previews.
	 */
	IpoPlan origin;
	/**
	 * The live plan object passed to setPlan. savePlan writes the tree contents back into it, and
	 * the Info button shows it.
	 */
	IpoPlan plan;
	PlanDto planDtoFromStart;
	/**
	 * The lower right pane. Every left click clears it before the chosen form is added.
	 */
	VerticalLayout formArea;
	/**
	 * Target of setBeanEditing, which clears it. A BEAN click points it at formArea itself; op and
	 * def editing give it a fresh nested layout, so a later bean rebuild replaces only the bean
	 * part and keeps the op or def form above it.
	 */
	VerticalLayout beanFormArea;
	Tree definitions;
	Tree ops;
	PlanPreview preview;
	/**
	 * Set as a side effect of planToDefHierarchy; addDefToHierarchy attaches every def under it.
	 */
	Object defRootItemId;
	/**
	 * Set as a side effect of planToOpHierarchy; setPlan expands it once the tree is built.
	 */
	Object opRootItemId;
	AbstractOrderedLayout buttonBar;

	/**
	 * Only stores the services and button bar and creates the registry and clipboard; no component
	 * is built until setPlan.
	 */
	public PlanEditor(I_GlobalServices gs, AbstractOrderedLayout buttonBar) {
		this.gs = gs;
		this.defSectionRegistry = new DefSectionRegistry(gs);
		this.buttonBar = buttonBar;
		clipBoard = new ClipBoard(gs);
	}

	public void setEditorMode(E_EditorMode editorMode) {
		log.debug("Editor mode is: " + editorMode);
		this.editorMode = editorMode;
	}

	public E_EditorMode getEditorMode() {
		return editorMode;
	}

	/**
	 * Builds the whole editor for the given plan: mode-dependent plan fields, resource maps,
	 * buttons, both trees, preview and form area. It relies on editorMode being set already.
	 */
	public void setPlan(IpoPlan plan) {
		boolean showPlanUrlInPreview = false;

		// copy plan for later comparison
		origin = plan.copy();

		// store plan
		this.plan = plan;

		// ADOPT or CREATE MODE
		if (editorMode.equals(E_EditorMode.ADOPT) || editorMode.equals(E_EditorMode.CREATE)) {
			// origin was copied before this reset, so it still carries the original id used later
			// in downloadPlanAsXml.
			this.plan.setId(null);
			this.plan.setUser(gs.getCurrentUser());
			// A new plan is created now. An imported one carries the file's creation date, which
			// may be missing.
			this.plan.setCreationDate(new Date());
		}

		// USAGE MODE
		if (editorMode.equals(E_EditorMode.USAGE)) {
			// Only USAGE asks the preview to show the plan URL.
			showPlanUrlInPreview = true;
		}

		setSizeFull();

		// Must run before the trees are built: operator traversal needs opDescByName, and bean
		// traversal resolves !def: references through the registry.
		initResourceMaps();

		addMenuBar();

		final HorizontalSplitPanel splitPanel = new HorizontalSplitPanel();
		splitPanel.setStyleName("rounded");
		splitPanel.setSizeFull();
		splitPanel.setSplitPosition(30);
		addComponent(splitPanel);
		setExpandRatio(splitPanel, 1f);

		TabSheet tabSheet = new TabSheet();
		tabSheet.setSizeFull();

		// Also sets defRootItemId, which is expanded at the end of this method.
		HierarchicalContainer definitionsHierarchy = planToDefHierarchy(plan);
		Tree definitionsTree = new Tree(gs.getMessageService().getMessageForKey(
				E_TextResources.ID_PLAN_EDITOR_LBL_TREE_VARIABLE_DEFINITIONS), definitionsHierarchy);
		this.definitions = definitionsTree;
		definitionsTree.setSizeFull();
		definitionsTree.setImmediate(true);
		// The icon property is named icon and the caption property is named name; these strings
		// must match the mnemonics of PropsEnum.ICON and PropsEnum.NAME.
		definitionsTree.setItemIconPropertyId("icon");
		definitionsTree.setItemCaptionPropertyId("name");
		definitionsTree.setItemCaptionMode(Tree.ITEM_CAPTION_MODE_PROPERTY);

		HierarchicalContainer opsHierarchy = planToOpHierarchy(plan);
		Tree opsTree = new Tree(gs.getMessageService().getMessageForKey(
				E_TextResources.ID_PLAN_EDITOR_LBL_TREE_OPERATORS), opsHierarchy);
		this.ops = opsTree;
		opsTree.setSizeFull();
		opsTree.setImmediate(true);
		opsTree.setItemIconPropertyId("icon");
		opsTree.setItemCaptionPropertyId("name");
		opsTree.setItemCaptionMode(Tree.ITEM_CAPTION_MODE_PROPERTY);

		tabSheet.addTab(definitionsTree, gs.getMessageService().getMessageForKey(
				E_TextResources.ID_PLAN_EDITOR_LBL_TAB_VARIABLE_DEFINITIONS), null);
		tabSheet.addTab(opsTree, gs.getMessageService().getMessageForKey(
				E_TextResources.ID_PLAN_EDITOR_LBL_TAB_OPERATORS), null);

		// Add tabsheet to SplitPanel
		splitPanel.addComponent(tabSheet);

		// Preview on top, taking 40 percent, and the form area for the clicked item below.
		VerticalSplitPanel verticalSplit = new VerticalSplitPanel();
		verticalSplit.setSplitPosition(40);
		verticalSplit.setStyleName("rounded");

		// Add preview to panel
		preview = new PlanPreview(gs, showPlanUrlInPreview);
		verticalSplit.addComponent(preview);

		// Add form area to panel
		formArea = new VerticalLayout();
		formArea.setMargin(true);
		verticalSplit.addComponent(formArea);

		// Add panel to SplitPanel
		splitPanel.addComponent(verticalSplit);

		// Add action handlers
		definitionsTree.addActionHandler(new TreeActionHandler(definitionsTree, this));
		opsTree.addActionHandler(new TreeActionHandler(opsTree, this));

		// One click listener serves both trees and dispatches on the clicked item's node type.
		definitionsTree.addListener(onTreeItemClick);
		opsTree.addListener(onTreeItemClick);

		definitionsTree.expandItem(defRootItemId);
		opsTree.expandItem(opRootItemId);
	}

	/**
	 * Fills the externally supplied button bar, not this layout. In the editing modes the first
	 * button saves and then previews; in USAGE it shows the URL. Info, XML download and Close
	 * follow.
	 */
	private void addMenuBar() {
		Button firstButton = null;
		if (getEditorMode().equals(E_EditorMode.EDIT) || getEditorMode().equals(E_EditorMode.ADOPT)
				|| getEditorMode().equals(E_EditorMode.CREATE)) {
			// EDIT, ADOPT & CREATE MODE
			Button saveButton = new Button(gs.getMessageService().getMessageForKey(
					E_TextResources.ID_PLAN_EDITOR_BTN_SAVE));

			saveButton.addListener(new Button.ClickListener() {
				public void buttonClick(Button.ClickEvent event) {
					// Saving first and then previewing makes the preview reflect exactly what was
					// stored.
					savePlan();
					triggerPreview();
				}

			});
			firstButton = saveButton;
		} else {
			// USAGE MODE
			Button showButton = new Button(gs.getMessageService().getMessageForKey(
					E_TextResources.ID_PLAN_EDITOR_BTN_SHOW));

			showButton.addListener(new Button.ClickListener() {
				public void buttonClick(Button.ClickEvent event) {
					showUrl();
				}

			});
			firstButton = showButton;
		}

		Button infoButton = new Button("Info");
		infoButton.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// Opens a modal window, 80 percent wide, showing a PlanQsheet for the live plan.
				Window subWindow = new Window("rastaQ Plan Sheet");
				subWindow.addComponent(new PlanQsheet(me.plan, me.gs));
				subWindow.setStyleName("light");
				subWindow.setWidth("80%");
				subWindow.setModal(true);
				me.getApplication().getMainWindow().addWindow(subWindow);
			}
		});

		Button downloadButton = new Button(gs.getMessageService().getMessageForKey(
				E_TextResources.ID_PLAN_EDITOR_BTN_XML));
		downloadButton.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				downloadPlanAsXml();
			}

		});

		Button closeButton = new Button(gs.getMessageService().getMessageForKey(
				E_TextResources.ID_PLAN_EDITOR_BTN_CLOSE));
		closeButton.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// The editor does not close itself. Closing is left to the registered listener,
				// which also gets the current mode; with no listener the button does nothing.
				if (onPlanEditorCloseListener != null)
					onPlanEditorCloseListener.onClose(getEditorMode());
			}

		});

		// Add Buttons
		buttonBar.addComponent(firstButton);
		buttonBar.addComponent(infoButton);
		buttonBar.addComponent(downloadButton);
		buttonBar.addComponent(closeButton);
		// The save or show button takes all spare width, which pushes the other three buttons
		// together.
		buttonBar.setExpandRatio(firstButton, 1f);
		// vertically centered
		for (int ci = 0; ci < buttonBar.getComponentCount(); ci++)
			buttonBar.setComponentAlignment(buttonBar.getComponent(ci), new Alignment(AlignmentInfo.Bits.ALIGNMENT_VERTICAL_CENTER));
	}

	/**
	 * Indexes operator descriptors by implementation class and registers every def of the plan. A
	 * plan without a def section or def nodes registers nothing; two descriptors with the same
	 * class keep the later one.
	 */
	private void initResourceMaps() {
		// Map op descriptions
		for (IpoOpDesc desc : gs.getIpoRemoteService().getOperators()) {
			opDescByName.put(desc.getImplDesc().getClazz(), desc);
		}

		// Map variable definitions
		if (plan.getDefSection() != null && plan.getDefSection().getDefNodes() != null)
			for (IpoDefNode def : plan.getDefSection().getDefNodes()) {
				defSectionRegistry.addDef(def);
			}
	}

	/**
	 * Walks from the item up to the first item that holds a MAP (a def or op item) and reports
	 * whether any item on the way, starting item included, has a source parameter descriptor. The
	 * map holder itself is not checked, so an op item answers false. Example: op -> [SRC] frame ->
	 * frame.border; starting at border, the walk reaches frame, whose IPD is a source descriptor,
	 * and returns true. The caller then reads SRCMAP instead of MAP.
	 */
	private boolean onSourceParameterPath(Item item) {
		HierarchicalContainer hc = (HierarchicalContainer) PlanEditorTreeItemHelper.getValue(item,
				PlanEditorTreeItemHelper.PropsEnum.HC);

		Item curr = item;
		Object parentId = null;

		while (PlanEditorTreeItemHelper.getValue(curr, PlanEditorTreeItemHelper.PropsEnum.MAP) == null) {
			// A map means we are in a bean setting chain and onsourceparameter
			// can't be true !
			parentId = hc.getParent(PlanEditorTreeItemHelper.getValue(curr, PlanEditorTreeItemHelper.PropsEnum.ID));
			Object pd = PlanEditorTreeItemHelper.getValue(curr, PlanEditorTreeItemHelper.PropsEnum.IPD);

			if (pd instanceof IpoSourceParameterDesc) {
				return true;
			}

			// Reached the container root without finding a map holder or a source descriptor.
			if (parentId == null)
				break;

			curr = hc.getItem(parentId);
		}

		return false;
	}

	/**
	 * Walks up from the item until an item holding a map of the given type is
	 * found. (Map is stored at first item in the chain, others delegate to it.)
	 */
	private Item getBeanParentHoldingMap(Item item, PropsEnum mapType) {
		HierarchicalContainer hc = (HierarchicalContainer) PlanEditorTreeItemHelper.getValue(item,
				PlanEditorTreeItemHelper.PropsEnum.HC);

		Item curr = item;
		Object parentId = null;

		while (PlanEditorTreeItemHelper.getValue(curr, mapType) == null) {
			parentId = hc.getParent(PlanEditorTreeItemHelper.getValue(curr, PlanEditorTreeItemHelper.PropsEnum.ID));

			if (parentId == null)
				break;

			curr = hc.getItem(parentId);
		}

		if (PlanEditorTreeItemHelper.getValue(curr, mapType) != null)
			return curr;

		return null;
	}

	/**
	 * The same upward walk as onSourceParameterPath, but it also stops at an item holding only a
	 * source map. It decides whether array deletions work on the op's SRCMAP or its MAP.
	 */
	private boolean inSourceParameterHierarchy(Item item) {
		HierarchicalContainer hc = (HierarchicalContainer) PlanEditorTreeItemHelper.getValue(item,
				PlanEditorTreeItemHelper.PropsEnum.HC);

		Item curr = item;
		Object parentId = null;

		while (PlanEditorTreeItemHelper.getValue(curr, PlanEditorTreeItemHelper.PropsEnum.SRCMAP) == null
				&& PlanEditorTreeItemHelper.getValue(curr, PlanEditorTreeItemHelper.PropsEnum.MAP) == null) {
			parentId = hc.getParent(PlanEditorTreeItemHelper.getValue(curr, PlanEditorTreeItemHelper.PropsEnum.ID));

			IpoParameterDesc ipd = (IpoParameterDesc) PlanEditorTreeItemHelper.getValue(curr,
					PlanEditorTreeItemHelper.PropsEnum.IPD);

			if (ipd != null && (ipd instanceof IpoSourceParameterDesc))
				return true;

			if (parentId == null)
				break;

			curr = hc.getItem(parentId);
		}

		return false;
	}

	/**
	 * A fresh container with every PropsEnum property, a DEF_ROOT item captioned from the message
	 * service, and one subtree per plan def in plan order. A plan without defs yields just the
	 * root.
	 */
	private HierarchicalContainer planToDefHierarchy(IpoPlan plan) {
		HierarchicalContainer hc = PlanEditor.getHcWithDefaultProperties();

		defRootItemId = PlanEditor.addChildAndGetItemId(
				hc,
				null,
				new Object[] {
						PlanEditorTreeItemHelper.PropsEnum.NAME,
						gs.getMessageService().getMessageForKey(
								E_TextResources.ID_PLAN_EDITOR_LBL_TREE_VARIABLE_DEFINITIONS),
						PlanEditorTreeItemHelper.PropsEnum.NODETYPE, NodeType.DEF_ROOT });

		if (plan.getDefSection() != null && plan.getDefSection().getDefNodes() != null)
			for (IpoDefNode def : plan.getDefSection().getDefNodes()) {
				addDefToHierarchy(hc, def);
			}

		return hc;
	}

	/**
	 * Adds one def under the definitions root and returns its item id, which addVariable uses to
	 * reposition it. The def item is the map holder for its parameters and has path v, so its main
	 * value is key v and nested values are v.<name>. For non-array defs the caption shows the main
	 * value, with !custom values cut to the text after the last dot; for example name color with v
	 * = !custom:de.x.RedBean shows color (RedBean), limited to 20 characters by TextUtil.ellipsis.
	 */
	private Object addDefToHierarchy(HierarchicalContainer hc, IpoDefNode def) {
		IpoParameterDesc ipd = DefSectionHelper.constructParamDescriptionForDef(def);
		String displayName = def.getName();

		if (def.getParams() != null && !def.isArray()) {
			String mainValue = (String) def.getParams().get("v");

			if (mainValue != null && mainValue.startsWith("!custom"))
				mainValue = mainValue.substring(mainValue.lastIndexOf(".") + 1);

			displayName = displayName + " (" + TextUtil.ellipsis(mainValue, 20) + ")";
		}

		Object itemId = PlanEditor.addChildAndGetItemId(hc, defRootItemId, new Object[] {
				PlanEditorTreeItemHelper.PropsEnum.NAME,
				displayName,
				PlanEditorTreeItemHelper.PropsEnum.NODETYPE,
				NodeType.DEF,
				PlanEditorTreeItemHelper.PropsEnum.MAP,
				def.getParams(),
				PlanEditorTreeItemHelper.PropsEnum.DEFNODE,
				def,
				PlanEditorTreeItemHelper.PropsEnum.PATH,
				"v",
				PlanEditorTreeItemHelper.PropsEnum.IPD,
				ipd });

		// A type with a '.' after its first character is treated as a bean class. Any other type
		// is scalar and gets no child items. Array elements hang directly under the def, whose
		// actions add them, as onDefNodeChange builds them.
		if (def.isArray())
			traverseArrayAnonymous(hc, itemId, "v", ipd, def.getParams());
		else if (def.getType().indexOf(".") > 0) {
			traverseBeanAnonymous(hc, itemId, "v", ipd, def.getParams(), false);
		}
		return itemId;
	}

	/**
	 * The operator tree has an OP_ROOT item with the plan's top operator as its only child;
	 * getCurrentPlanNode later reads that first child back.
	 */
	private HierarchicalContainer planToOpHierarchy(IpoPlan plan) {
		HierarchicalContainer hc = PlanEditor.getHcWithDefaultProperties();
		opRootItemId = PlanEditor.addChildAndGetItemId(
				hc,
				null,
				new Object[] {
						PlanEditorTreeItemHelper.PropsEnum.NAME,
						gs.getMessageService().getMessageForKey(E_TextResources.ID_PLAN_EDITOR_LBL_TREE_OPERATORS),
						PlanEditorTreeItemHelper.PropsEnum.NODETYPE, NodeType.OP_ROOT });
		traversOp(hc, opRootItemId, plan.getPlanNode());
		return hc;
	}

	/**
	 * Adds a new item for the op under parentId; traversOpUniversal with updateId null.
	 */
	private void traversOp(HierarchicalContainer hc, Object parentId, IpoOpNode opNode) {
		traversOpUniversal(hc, parentId, opNode, null);
	}

	/**
	 * Creates or refreshes the tree item for one operator and then recurses into its bean and
	 * array parameters and its child operators. With updateId set, the existing item keeps its id
	 * and place among its siblings: its properties are overwritten and all its children are
	 * removed, to be rebuilt from opNode. An op without a name is named after its simple class
	 * name, for example de.x.BlurOp gives BlurOp, and the name is stored back into the node.
	 */
	private void traversOpUniversal(HierarchicalContainer hc, Object parentId, IpoOpNode opNode, Object updateId) {
		// Make sure we have an ipo op source param map for calculation of source
		// param available set
		if (opNode != null && opNode.getSourceParams() == null) {
			opNode.setSourceParams(new HashMap<String, String>());
		}

		String nodeName = opNode.getName();
		if (nodeName == null) {
			nodeName = opNode.getClassName().substring(opNode.getClassName().lastIndexOf('.') + 1);
			opNode.setName(nodeName);
		}

		Object[] props = new Object[] { PlanEditorTreeItemHelper.PropsEnum.NAME, nodeName,
				PlanEditorTreeItemHelper.PropsEnum.NODETYPE, NodeType.OP, PlanEditorTreeItemHelper.PropsEnum.MAP,
				opNode.getParams(), PlanEditorTreeItemHelper.PropsEnum.SRCMAP, opNode.getSourceParams(),
				PlanEditorTreeItemHelper.PropsEnum.OPNODE, opNode, PlanEditorTreeItemHelper.PropsEnum.ICON,
				new ThemeResource("images/op-gear.png") };

		Object itemId = null;

		if (updateId == null) {
			itemId = PlanEditor.addChildAndGetItemId(hc, parentId, props);
		} else {
			itemId = updateId;
			Item item = hc.getItem(updateId);
			PlanEditor.setItemProperties(item, props);

			// remove children recursively
			if (hc.hasChildren(itemId)) {
				// The ids are copied to an array first, so removals do not run over the child
				// collection being iterated.
				Object[] ids = hc.getChildren(itemId).toArray();

				for (Object id : ids)
					hc.removeItemRecursively(id);
			}
		}

		// An empty op is a placeholder with no class chosen yet, so it has no descriptor; only its
		// own item is shown.
		if (opNode.isEmpty())
			return;

		IpoOpDesc desc = opDescByName.get(opNode.getClassName());
		// Compute source parameters
		List<IpoParameterDesc> sourceParameters = computeSourceParameters(hc, parentId, itemId);

		// Traverse source parameters
		if (sourceParameters != null) {
			for (IpoParameterDesc spd : sourceParameters) {
				System.out.println(spd.getName());
				// Only bean-typed source parameters get tree items. They are keyed in the op's
				// source map by parameter name, and scalar ones are edited in the op's bean form.
				if (spd.isBeanType()) {
					traverseBean(hc, itemId, spd.getName(), spd, opNode.getSourceParams(), false);
				}
			}
		}

		// Traverse main parameters
		if (desc.getParameterDescs() != null)
			for (IpoParameterDesc ipd : desc.getParameterDescs()) {
				if (ipd.isArrayType()) {
					traverseArray(hc, itemId, ipd.getName(), ipd, opNode.getParams());
				} else if (ipd.isBeanType()) {
					traverseBean(hc, itemId, ipd.getName(), ipd, opNode.getParams(), false);
				}
			}

		// Each child op is added as a new item and computes its own source parameters from its
		// position.
		IpoOpNode[] children = opNode.getChildren();

		if (children != null && children.length > 0)
			for (IpoOpNode node : children) {
				traversOp(hc, itemId, node);
			}
	}

	/**
	 * Returns the source parameter descriptors of the parent op that apply to the child at itemId,
	 * selected by the child's index among the parent's OP children. Example: the parent's children
	 * are bean A, op X, bean B, op Y; for Y the counter skips both beans and reaches 1, and only
	 * descriptors with isIndexApplicable(1) are kept. Returns null when there is no parent, the
	 * parent is not an op (such as OP_ROOT), the parent declares no source parameters, none apply,
	 * or itemId is not an op child.
	 */
	private List<IpoParameterDesc> computeSourceParameters(HierarchicalContainer hc, Object parentId, Object itemId) {
		if (parentId == null)
			return null;

		Item parent = hc.getItem(parentId);
		IpoOpNode opNode = (IpoOpNode) PlanEditorTreeItemHelper.getValue(parent,
				PlanEditorTreeItemHelper.PropsEnum.OPNODE);

		if (opNode != null) {
			IpoOpDesc opDesc = opDescByName.get(opNode.getClassName());
			if (opDesc.getSourceParameterDescs() == null)
				return null;

			Collection<?> collection = hc.getChildren(parentId);

			int childIndex = -1;
			for (Object elementId : collection) {
				Item item = hc.getItem(elementId);

				// Only operator children count for the index, bean nodes are
				// skipped
				NodeType nodeType = (NodeType) PlanEditorTreeItemHelper.getValue(item,
						PlanEditorTreeItemHelper.PropsEnum.NODETYPE);
				if (nodeType == NodeType.OP) {
					childIndex++;

					if (elementId.equals(itemId)) {
						List<IpoParameterDesc> result = new ArrayList<IpoParameterDesc>();
						for (IpoSourceParameterDesc spd : opDesc.getSourceParameterDescs()) {
							if (spd.isIndexApplicable(childIndex))
								result.add(spd);
						}
						return result.isEmpty() ? null : result;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Named array: an ARRAY item labelled like filters[] holds the elements.
	 */
	private void traverseArray(HierarchicalContainer hc, Object parentId, String path, IpoParameterDesc ipd, Map params) {
		traverseArrayUniversal(hc, parentId, path, ipd, params, false);
	}

	/**
	 * Anonymous array, as used for array defs: the elements hang directly under the given parent.
	 */
	private void traverseArrayAnonymous(HierarchicalContainer hc, Object parentId, String path, IpoParameterDesc ipd,
			Map params) {
		traverseArrayUniversal(hc, parentId, path, ipd, params, true);
	}

	/**
	 * Takes the element count for path from BeanHelper.adjustAndGetArrayLength and adds one item
	 * per index, with element paths path[0] to path[length-1]. The label keeps the last dotted
	 * segment, so v.filters gives filters[]. Bean elements become ARRAY_BEAN_ELEMENT subtrees;
	 * scalar elements become ARRAY_ELEMENT leaves.
	 */
	private void traverseArrayUniversal(HierarchicalContainer hc, Object parentId, String path, IpoParameterDesc ipd,
			Map params, boolean anonymous) {
		int length = BeanHelper.adjustAndGetArrayLength(ipd, params, path);

		String displayName = path.substring(path.lastIndexOf('.') + 1);

		Object itemId = null;

		if (!anonymous) {
			itemId = PlanEditor.addChildAndGetItemId(hc, parentId,
					new Object[] { PlanEditorTreeItemHelper.PropsEnum.NAME, displayName + "[]",
							PlanEditorTreeItemHelper.PropsEnum.NODETYPE, NodeType.ARRAY,
							PlanEditorTreeItemHelper.PropsEnum.PATH, path, PlanEditorTreeItemHelper.PropsEnum.IPD, ipd });
		} else {
			// Anonymous arrays have no node of their own; the elements hang directly under
			// parentId, as for array defs.
			itemId = parentId;
		}

		for (int idx = 0; idx < length; idx++) {
			String elementPath = path + "[" + idx + "]";
			if (ipd.isBeanType())
				traverseBean(hc, itemId, elementPath, ipd, params, true);
			else
				addScalarArrayItem(hc, itemId, elementPath, ipd, params);
		}
	}

	/**
	 * Serializes the plan as currently shown in the trees, not the saved one, and opens it as a
	 * stream resource in the main window. readCurrentPlan carries only defs and operators, so the
	 * shortname is copied from the live plan. The file is named after the current time in
	 * milliseconds, prefixed with the original id, for example 42-123456.xml.
	 */
	public void downloadPlanAsXml() {
		IpoPlan ipoPlan = readCurrentPlan();
		ipoPlan.setShortname(this.plan.getShortname());
		Plan plan = Converter.ipoPlanToXmlPlan(ipoPlan);
		final String xml = Converter.planToXml(plan);
		String filename = new Date().getTime() + ".xml";

		if (origin != null)
			filename = origin.getId() + "-" + filename;

		StreamResource resource = new StreamResource(new StreamResource.StreamSource() {
			public InputStream getStream() {
				return new ByteArrayInputStream(xml.getBytes());
			}
		}, filename, getApplication());

		// A generic MIME type, not an XML one, is set for the resource.
		resource.setMIMEType("application/x-unknown");

		getApplication().getMainWindow().open(resource);
	}

	/**
	 * Adds a scalar element leaf. Its label is the index part of the path plus the stored value if
	 * any, so v.names[2] holding Bob becomes [2] (Bob), and a missing value shows just [2].
	 */
	public Object addScalarArrayItem(HierarchicalContainer hc, Object parentId, String elementPath,
			IpoParameterDesc ipd, Map params) {

		String displayName = elementPath.substring(elementPath.lastIndexOf('['));

		if (params != null && params.get(elementPath) != null) {
			String mainValue = (String) params.get(elementPath);
			displayName = displayName + " (" + TextUtil.ellipsis(mainValue, 20) + ")";
		}

		Object itemId = PlanEditor.addChildAndGetItemId(hc, parentId, new Object[] {
				PlanEditorTreeItemHelper.PropsEnum.NAME, displayName, PlanEditorTreeItemHelper.PropsEnum.NODETYPE,
				NodeType.ARRAY_ELEMENT, PlanEditorTreeItemHelper.PropsEnum.PATH, elementPath,
				PlanEditorTreeItemHelper.PropsEnum.IPD, ipd });

		return itemId;
	}

	/**
	 * The bean's nested parameters are added under parentId itself and no bean item is created;
	 * used for def items, whose own item stands for the bean.
	 */
	private Object traverseBeanAnonymous(HierarchicalContainer hc, Object parentId, String name,
			IpoParameterDesc beanParameterDesc, Map<String, String> params, boolean isArrayChild) {

		return traverseBeanUniversal(hc, parentId, name, beanParameterDesc, params, true, null, isArrayChild);
	}

	/**
	 * Adds a new bean item under parentId and returns its id.
	 */
	private Object traverseBean(HierarchicalContainer hc, Object parentId, String name,
			IpoParameterDesc beanParameterDesc, Map<String, String> params, boolean isArrayChild) {

		return traverseBeanUniversal(hc, parentId, name, beanParameterDesc, params, false, null, isArrayChild);
	}

	/**
	 * Refreshes the existing item updateId in place: its properties are overwritten and its
	 * children are rebuilt from params.
	 */
	private Object traverseBeanForUpdate(HierarchicalContainer hc, Object updateId, String name,
			IpoParameterDesc beanParameterDesc, Map<String, String> params, boolean isArrayChild) {

		return traverseBeanUniversal(hc, null, name, beanParameterDesc, params, false, updateId, isArrayChild);
	}

	/**
	 * Builds or refreshes a bean item at path and then resolves the bean value stored at path to a
	 * bean descriptor, recursing into that bean's array and bean parameters under path.<name>.
	 * Scalar sub-parameters get no items; the bean form edits them. Captions use the last path
	 * segment, or [i] for array elements, a [SRC] prefix for source parameters, and the value:
	 * v.style.font holding !custom:de.x.Arial gives font (Arial), while a missing or blank value
	 * gives font (-).
	 */
	private Object traverseBeanUniversal(HierarchicalContainer hc, Object parentId, String path,
			IpoParameterDesc beanParameterDesc, Map<String, String> params, boolean anonymous, Object updateId,
			boolean arrayChild) {

		Object itemId = null;

		if (anonymous) {
			itemId = parentId;
		} else {
			String displayName = path;

			// Reduce bean name to last path element
			if (path.indexOf(".") > 0)
				displayName = path.substring(path.lastIndexOf(".") + 1);

			if (arrayChild) {
				int idx = BeanHelper.getIndexFromArrayPath(path);
				displayName = "[" + idx + "]";
			}

			// Mark source parameters
			if (beanParameterDesc instanceof IpoSourceParameterDesc)
				displayName = "[SRC] " + displayName;

			// Append value directly
			if (params != null && params.get(path) != null) {
				String value = params.get(path);
				if (value.startsWith("!custom"))
					value = value.substring(value.lastIndexOf(".") + 1);

				if (value.trim().length() == 0)
					value = "-";

				displayName += " (" + TextUtil.ellipsis(value, 20) + ")";
			} else
				displayName += " (-)";

			Object[] props = new Object[] { PlanEditorTreeItemHelper.PropsEnum.NAME, displayName,
					PlanEditorTreeItemHelper.PropsEnum.PATH, path, PlanEditorTreeItemHelper.PropsEnum.IPD,
					beanParameterDesc, PlanEditorTreeItemHelper.PropsEnum.NODETYPE,
					(arrayChild ? NodeType.ARRAY_BEAN_ELEMENT : NodeType.BEAN) };

			if (updateId == null) {
				itemId = PlanEditor.addChildAndGetItemId(hc, parentId, props);
			} else {
				itemId = updateId;
				Item item = hc.getItem(updateId);
				PlanEditor.setItemProperties(item, props);

				// remove children recursively
				if (hc.hasChildren(itemId)) {
					Object[] ids = hc.getChildren(itemId).toArray();

					for (Object id : ids)
						hc.removeItemRecursively(id);
				}
			}
		}

		String beanValue = (params != null ? params.get(path) : null);

		IpoBeanDesc ipoBeanDesc = null;

		// A !def:<name> value refers to a def. When BeanHelper.isNested reports nested keys for
		// path, the def's own main value replaces it here, so the referenced bean type is expanded
		// in place. Otherwise the reference stays unresolved and the item gets no children.
		if (beanValue != null && beanValue.startsWith("!def:")) {
			IpoDefNode def = defSectionRegistry.getDefByName(beanValue.substring("!def:".length()));

			if (def != null && BeanHelper.isNested(path, params)) {
				beanValue = (String) def.getParams().get("v");// set real def
																// type as bean
																// value
			}

		}

		// Value forms: !custom:<class> names a bean class directly, !skip and unresolved !def
		// values give no descriptor, and any other non-blank value names a bean of the parameter's
		// classifier type, looked up remotely.
		if (beanValue != null && beanValue.trim().length() != 0) {
			if (beanValue.startsWith("!custom:")) {
				ipoBeanDesc = gs.getIpoRemoteService().getBeanDescriptionForClass(
						beanValue.substring("!custom:".length()));
			} else if (!beanValue.startsWith("!skip") && !beanValue.startsWith("!def")) {
				ipoBeanDesc = gs.getIpoRemoteService().getBeanDescriptionForNamedBean(
						beanParameterDesc.getBeanClassifier().getType(), beanValue);
			}
		}

		if (ipoBeanDesc != null) {
			// Records the implementing class under the implType property, which showInfo displays.
			// For anonymous beans, itemId is the def item, so the def item receives it.
			hc.getItem(itemId).getItemProperty("implType").setValue(ipoBeanDesc.getImplDesc().getClazz());

			IpoParameterDesc[] ipds = ipoBeanDesc.getParameterDescs();

			// Nested paths are formed by appending the parameter name, for example v.style plus
			// border gives v.style.border, matching the keys the bean form writes.
			for (IpoParameterDesc ipd : ipds) {
				if (ipd.isArrayType())
					traverseArray(hc, itemId, path + "." + ipd.getName(), ipd, params);
				else if (ipd.isBeanType())
					traverseBean(hc, itemId, path + "." + ipd.getName(), ipd, params, false);
			}
		}

		return itemId;
	}

	/**
	 * Every new item starts as a leaf, and a parent is switched to allow children only when one is
	 * attached. Each item stores its own id and its container, so code holding just an Item can
	 * find its parent and the map holder.
	 */
	private static Object addChildAndGetItemId(HierarchicalContainer hc, Object parentId, Object[] tagValueSequence) {
		Object itemId = hc.addItem();
		hc.setChildrenAllowed(itemId, false);

		Item item = hc.getItem(itemId);

		if (parentId != null) {
			hc.setChildrenAllowed(parentId, true);
			hc.setParent(itemId, parentId);
		}

		PlanEditorTreeItemHelper.setValue(item, PlanEditorTreeItemHelper.PropsEnum.ID, itemId);
		PlanEditorTreeItemHelper.setValue(item, PlanEditorTreeItemHelper.PropsEnum.HC, hc);

		setItemProperties(item, tagValueSequence);

		return itemId;
	}

	/**
	 * The array alternates PropsEnum tags and values, so it must have an even length. Only the
	 * named properties are overwritten; the others keep their values, which lets refreshes leave
	 * DEFNODE or IMPLTYPE alone.
	 */
	private static void setItemProperties(Item item, Object[] tagValueSequence) {
		if (tagValueSequence != null)
			for (int i = 0; i < tagValueSequence.length; i += 2) {
				PlanEditorTreeItemHelper.PropsEnum prop = (PlanEditorTreeItemHelper.PropsEnum) tagValueSequence[i];
				Object object = tagValueSequence[i + 1];
				log.debug("Set item property " + prop + " to " + object);
				PlanEditorTreeItemHelper.setValue(item, prop, object);
			}
	}

	/**
	 * Gives every item one property per PropsEnum constant, which the typed getters and setters
	 * rely on.
	 */
	private static HierarchicalContainer getHcWithDefaultProperties() {
		HierarchicalContainer hc = new HierarchicalContainer();
		PlanEditorTreeItemHelper.addContainerProperties(hc);
		return hc;
	}

	/**
	 * Handles events from bean forms; the form's reference is the tree item it was opened for.
	 * BEAN_CHANGED and BEAN_CUSTOMIZE_REQUEST replace the bean value at the item's path,
	 * optionally preload its configuration, rebuild the item's subtree and reopen the form.
	 * PROP_CHANGED copies the form's property values into the holder map under the path. Every
	 * event ends with a preview.
	 */
	@Override
	public void onChange(IpoBeanForm src, BeanEventTypeEnum eventType, boolean isSourceParameter) {
		Item refitem = (Item) src.getReference();
		Object itemId = PlanEditorTreeItemHelper.getValue(refitem, PlanEditorTreeItemHelper.PropsEnum.ID);
		HierarchicalContainer hc = (HierarchicalContainer) PlanEditorTreeItemHelper.getValue(refitem,
				PlanEditorTreeItemHelper.PropsEnum.HC);

		if (eventType.equals(BeanEventTypeEnum.BEAN_CHANGED)
				|| eventType.equals(BeanEventTypeEnum.BEAN_CUSTOMIZE_REQUEST)) {
			// on bean change / customize
			boolean forceCustomization = eventType.equals(BeanEventTypeEnum.BEAN_CUSTOMIZE_REQUEST);

			String path = (String) PlanEditorTreeItemHelper.getValue(refitem, PlanEditorTreeItemHelper.PropsEnum.PATH);
			IpoParameterDesc ipd = (IpoParameterDesc) PlanEditorTreeItemHelper.getValue(refitem,
					PlanEditorTreeItemHelper.PropsEnum.IPD);
			// The holder is found via MAP; op holders carry SRCMAP as well, and the next step
			// switches to it for items on a source parameter path.
			Item mapHolder = getBeanParentHoldingMap(refitem, PlanEditorTreeItemHelper.PropsEnum.MAP);

			Map currentMap = null;

			if (mapHolder != null) {
				PlanEditorTreeItemHelper wrappedMapHolder = new PlanEditorTreeItemHelper(mapHolder);
				PropsEnum mapType = PropsEnum.MAP;
				if (onSourceParameterPath(refitem))
					mapType = PropsEnum.SRCMAP;
				currentMap = (Map) wrappedMapHolder.getValue(mapType);
			}
			// The form exposes the bean's own value as the property .this.
			String newValue = (String) src.getBeanItem().getItemProperty(".this").getValue();

			// Removes the old bean's nested keys below path, so properties of a previously chosen
			// bean type do not linger in the map.
			BeanHelper.clearNested(path, currentMap);

			/*
			 * set into the map so that traversing the beans picks up the bean
			 * markup recursively
			 */
			currentMap.put(path, newValue);

			// Customization preloads values. For a def reference, the def's keys are moved from
			// its root v to path. For a named bean, its configuration is added with keys prefixed
			// by path and a dot, for example width under path v.frame becomes v.frame.width.
			if (forceCustomization) {
				if (newValue.startsWith("!def")) {
					IpoDefNode def = defSectionRegistry.getDefByName(newValue.substring("!def:".length()));

					Map defParamsAtPath = BeanHelper.replaceInKeys(def.getParams(), "^v", path);

					currentMap.putAll(defParamsAtPath);
					// The def's own v entry, moved to path, may have overwritten the reference
					// just stored, so the !def value is put back.
					currentMap.put(path, newValue);
				} else {
					Map<String, String> mapWithOutPrefix = gs.getIpoRemoteService().getBeanConfigForNamedBean(
							ipd.getBeanClassifier().getType(), newValue);

					if (mapWithOutPrefix != null)
						currentMap.putAll(BeanHelper.prefixKeys(mapWithOutPrefix, path + "."));
				}
			}

			NodeType nodeType = (NodeType) PlanEditorTreeItemHelper.getValue(refitem,
					PlanEditorTreeItemHelper.PropsEnum.NODETYPE);

			boolean isArrayElement = false;

			if (nodeType.equals(NodeType.ARRAY_BEAN_ELEMENT))
				isArrayElement = true;

			// In DEF flavour the item is the def item itself. The update overwrites its caption,
			// node type and path, so node type, caption and def node are restored afterwards and
			// the caption is recomputed from the def's main value.
			if (!src.getFlavour().equals(IpoBeanForm.E_Flavour.DEF))
				traverseBeanForUpdate(hc, itemId, path, ipd, currentMap, isArrayElement);
			else {
				Object name = PlanEditorTreeItemHelper.getValue(refitem, PlanEditorTreeItemHelper.PropsEnum.NAME);

				IpoDefNode defnode = (IpoDefNode) PlanEditorTreeItemHelper.getValue(refitem,
						PlanEditorTreeItemHelper.PropsEnum.DEFNODE);

				traverseBeanForUpdate(hc, itemId, path, ipd, currentMap, isArrayElement);

				PlanEditorTreeItemHelper.setValue(refitem, PlanEditorTreeItemHelper.PropsEnum.NODETYPE, NodeType.DEF);
				PlanEditorTreeItemHelper.setValue(refitem, PlanEditorTreeItemHelper.PropsEnum.NAME, name);
				PlanEditorTreeItemHelper.setValue(refitem, PlanEditorTreeItemHelper.PropsEnum.DEFNODE, defnode);

				refreshDefnodeDisplay(refitem);
			}

			// Reopens the bean form so it shows the properties of the newly chosen bean.
			setBeanEditing(refitem, forceCustomization, false, src.getFlavour());
		}

		if (eventType.equals(BeanEventTypeEnum.PROP_CHANGED)) {
			// on prop change
			String path = (String) PlanEditorTreeItemHelper.getValue(refitem, PlanEditorTreeItemHelper.PropsEnum.PATH);
			// The holder lookup follows the form's notion of a source parameter, and the map type
			// is then forced to SRCMAP if the item lies on a source path.
			PropsEnum mapType = (isSourceParameter ? PropsEnum.SRCMAP : PropsEnum.MAP);

			Item mapHolder = getBeanParentHoldingMap(refitem, mapType);

			if (onSourceParameterPath(refitem))
				mapType = PropsEnum.SRCMAP;

			Map currentMap = null;
			if (mapHolder != null) {
				PlanEditorTreeItemHelper wrappedMapHolder = new PlanEditorTreeItemHelper(mapHolder);
				currentMap = (Map) wrappedMapHolder.getValue(mapType);

				PropertysetItem item = src.getBeanItem();

				for (Object propId : item.getItemPropertyIds()) {
					// Only properties of the same kind as the event, source or normal, are
					// written. .this is skipped, since the bean value itself is handled by
					// BEAN_CHANGED.
					if (isSourceParameter == src.isSourcePropertyId(propId.toString()) && !propId.equals(".this")) {
						String prefix = "";

						// An op-level form has an empty path, so its keys are plain property ids;
						// a bean at v.style writes color as v.style.color.
						if (path != null && path.trim().length() > 0)
							prefix = path + ".";

						// A property marked skipped is removed from the map rather than stored.
						if (!src.isSkipped(propId.toString())) {
							currentMap.put((prefix + propId), item.getItemProperty(propId).getValue());
						} else {
							currentMap.remove((prefix + propId));
						}
					}
				}
			}
		}

		PropertysetItem item = src.getBeanItem();

		// Prints every property of the form and its value to standard output on each event.
		for (Object propId : item.getItemPropertyIds()) {
			System.out.println("prop: " + propId + " value: " + item.getItemProperty(propId).getValue());
		}

		triggerPreview();
	}

	/**
	 * Recomputes a def item's caption as name (main value). A null main value shows as empty,
	 * !custom values are shortened to their last segment, and array defs or defs without params
	 * keep their caption.
	 */
	private void refreshDefnodeDisplay(Item refitem) {
		IpoDefNode ipoDefNode = (IpoDefNode) PlanEditorTreeItemHelper.getValue(refitem,
				PlanEditorTreeItemHelper.PropsEnum.DEFNODE);

		Map currentMap = ipoDefNode.getParams();

		if (currentMap != null && !ipoDefNode.isArray()) {
			String mainValue = (String) currentMap.get("v");

			if (mainValue == null)
				mainValue = "";

			if (mainValue.startsWith("!custom"))
				mainValue = mainValue.substring(mainValue.lastIndexOf(".") + 1);

			PlanEditorTreeItemHelper.setValue(refitem, PlanEditorTreeItemHelper.PropsEnum.NAME, ipoDefNode.getName()
					+ " (" + TextUtil.ellipsis(mainValue, 20) + ")");
		}
	}

	/**
	 * Helper to ease the access to container properties of a planeditors
	 * hierarchical container
	 */
	public static class PlanEditorTreeItemHelper {
		/**
		 * The item wrapped by an instance; the static overloads work on any item directly.
		 */
		Item accessedItem;

		/**
		 * Each constant is one container property: the mnemonic is its property id, clazz its type
		 * and defaultValue its initial value. setPlan uses the literals name and icon, and
		 * traverseBeanUniversal uses implType, so these mnemonics must not change.
		 */
		public static enum PropsEnum {
			ID("id", Object.class, null), HC("hc", HierarchicalContainer.class, null), NAME("name", String.class, ""), NODETYPE(
					"nodeType", NodeType.class, ""), PATH("path", String.class, ""), IPD("ipd", IpoParameterDesc.class,
					null), MAP("map", Map.class, null), SRCMAP("srcmap", Map.class, null), DEFNODE("defNode",
					IpoDefNode.class, null), OPNODE("opNode", IpoOpNode.class, null), IMPLTYPE("implType", String.class,
					null), ICON("icon", Resource.class, null);

			private String mnemonic;
			private Class clazz;
			private Object defaultValue;

			private PropsEnum(String mnemonic, Class clazz, Object defaultValue) {
				this.mnemonic = mnemonic;
				this.clazz = clazz;
				this.defaultValue = defaultValue;
			}

			public String getMnemonic() {
				return mnemonic;
			}

			public Class getClazz() {
				return clazz;
			}

			public Object getDefaultValue() {
				return defaultValue;
			}
		}

		/**
		 * Called for each new container, so every item has all properties and the getters never
		 * ask for an unknown id.
		 */
		public static void addContainerProperties(HierarchicalContainer hc) {
			for (PropsEnum e : PropsEnum.values()) {
				hc.addContainerProperty(e.getMnemonic(), e.getClazz(), e.getDefaultValue());
			}
		}

		public static Object getValue(Item i, PropsEnum prop) {
			return i.getItemProperty(prop.getMnemonic()).getValue();
		}

		public Object getValue(PropsEnum prop) {
			return accessedItem.getItemProperty(prop.getMnemonic()).getValue();
		}

		public static void setValue(Item i, PropsEnum prop, Object value) {
			i.getItemProperty(prop.getMnemonic()).setValue(value);
		}

		public void setValue(PropsEnum prop, Object value) {
			accessedItem.getItemProperty(prop.getMnemonic()).setValue(value);
		}

		/**
		 * Wraps one item for repeated typed access.
		 */
		PlanEditorTreeItemHelper(Item i) {
			accessedItem = i;
		}
	}

	/**
	 * Replaces the content of beanFormArea with an IpoBeanForm for the item's bean type at its
	 * path, backed by the holder's map. isSource only steers the holder lookup; items on a source
	 * path always use SRCMAP. The item is passed as the form's reference, which onChange reads
	 * back, and the editor listens to the form.
	 */
	private void setBeanEditing(Item i, boolean forceCustomization, boolean isSource, E_Flavour flavour) {
		beanFormArea.removeAllComponents();

		PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(i);
		IpoParameterDesc ipd = (IpoParameterDesc) wrapped.getValue(PropsEnum.IPD);
		String path = (String) wrapped.getValue(PropsEnum.PATH);

		PropsEnum mapType = (isSource ? PropsEnum.SRCMAP : PropsEnum.MAP);
		Item mapHolder = getBeanParentHoldingMap(i, mapType);

		if (onSourceParameterPath(i))
			mapType = PropsEnum.SRCMAP;

		Map currentMap = null;

		if (mapHolder != null) {
			PlanEditorTreeItemHelper wrappedMapHolder = new PlanEditorTreeItemHelper(mapHolder);
			currentMap = (Map) wrappedMapHolder.getValue(mapType);
		}

		IpoBeanForm f = new IpoBeanForm(ipd.getBeanClassifier().getType(), path, currentMap, this, gs, i, true,
				forceCustomization, flavour);

		beanFormArea.addComponent(f);
		f.addListener(this);
	}

	/**
	 * Edits one scalar array element over the holder's MAP. The wrapper listener registered last
	 * recomputes the caption from the new value, for example [2] (Bob), and then runs the preview
	 * through onScalarFormValueChange.
	 */
	private void setScalarEditing(Item i) {
		formArea.removeAllComponents();

		PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(i);
		final IpoParameterDesc ipd = (IpoParameterDesc) wrapped.getValue(PropsEnum.IPD);
		final String path = (String) wrapped.getValue(PropsEnum.PATH);

		PropsEnum mapType = PropsEnum.MAP;

		Item mapHolder = getBeanParentHoldingMap(i, mapType);
		Map currentMap = null;
		if (mapHolder != null) {
			PlanEditorTreeItemHelper wrappedMapHolder = new PlanEditorTreeItemHelper(mapHolder);
			currentMap = (Map) wrappedMapHolder.getValue(mapType);
		}

		IpoScalarForm ipoScalarForm = new IpoScalarForm(ipd, path, currentMap, i);
		formArea.addComponent(ipoScalarForm);
		ipoScalarForm.setValueChangeListener(me);
		
		final Map finalMap = currentMap;
		ipoScalarForm.setValueChangeListener(new IpoScalarForm.IpoScalarFormValueChangeListener() {
			public void onScalarFormValueChange() {
				PlanEditorTreeItemHelper.setValue(i, PlanEditorTreeItemHelper.PropsEnum.NAME,
						path.substring(path.lastIndexOf("[")) + " (" + TextUtil.ellipsis((String) finalMap.get(path), 20) + ")");
				me.onScalarFormValueChange();
			}
		});
	}

	/**
	 * Resolves values from bean forms to bean types, taking into account custom
	 * types and reference to globals
	 */
	public String resolveBeanType(String beanClass, String beanValue) {
		if (beanValue != null && beanValue.trim().length() != 0 && !beanValue.startsWith("!skip")) {
			if (beanValue.startsWith("!custom:"))
				return beanValue.substring("!custom:".length());
			else {
				if (beanValue.startsWith("!def:")) {
					IpoDefNode defNode = defSectionRegistry.getDefByName(beanValue.substring("!def:".length()));
					return defNode.getType();
				} else {
					IpoBeanDesc ibd = gs.getIpoRemoteService().getBeanDescriptionForNamedBean(beanClass, beanValue);
					return ibd.getImplDesc().getClazz();
				}
			}
		}
		return null;
	}

	/**
	 * One handler per tree. It builds each item's context menu from its node type and the editor
	 * mode, then applies the chosen action to the tree's container and the maps behind it.
	 */
	public static class TreeActionHandler implements Action.Handler {
		Tree tree;
		HierarchicalContainer hc;
		PlanEditor planEditor;

		public static enum ActionEnum {
			/**
			 * Each action's caption is its constant name, and handleAction maps a caption back
			 * with valueOf, so the two must stay equal.
			 */
			ARRAY_DELETE, ARRAY_ADD_ELEMENT, ARRAY_PASTE_ELEMENT, ARRAY_DELETE_ELEMENT, SOURCE_ADD, SOURCE_PASTE, OP_DELETE, OP_UP, OP_DOWN, OP_WRAPBY, OP_LEVELUP, DEF_NEW, DEF_DELETE, INFO, TREE_EXPAND, TREE_COLLAPSE, COPY, PASTE;

			/**
			 * One Action object per constant, shared by both trees' handlers.
			 */
			private Action action = new Action(name());

			Action getAction() {
				return action;
			}
		};

		public TreeActionHandler(Tree tree, PlanEditor planEditor) {
			this.tree = tree;
			this.hc = (HierarchicalContainer) tree.getContainerDataSource();
			this.planEditor = planEditor;
		}

		/**
		 * Structural and copy/paste actions appear only in EDIT, ADOPT and CREATE; collapse,
		 * expand and info appear for every item. Returns null for a target without an item, such
		 * as a click on empty space.
		 */
		public Action[] getActions(Object target, Object sender) {
			List<Action> actions = new ArrayList<Action>();

			Item item = hc.getItem(target);
			if (item != null) {
				PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(item);
				NodeType nodeType = (NodeType) wrapped.getValue(PropsEnum.NODETYPE);
				IpoParameterDesc ipd = (IpoParameterDesc) wrapped.getValue(PropsEnum.IPD);

				switch (nodeType) {
				case ARRAY:
					actions.add(ActionEnum.ARRAY_DELETE.getAction());
					actions.add(ActionEnum.ARRAY_ADD_ELEMENT.getAction());
					// Pasting elements is offered only for non-simple element types, because the
					// clipboard holds bean and op entries only.
					if (ipd != null && !Ipo.isSimpleType(ipd.getType()))
						actions.add(ActionEnum.ARRAY_PASTE_ELEMENT.getAction());
					break;
				case ARRAY_BEAN_ELEMENT:
				case ARRAY_ELEMENT:
					actions.add(ActionEnum.ARRAY_ADD_ELEMENT.getAction());
					actions.add(ActionEnum.ARRAY_DELETE_ELEMENT.getAction());
					break;
				case DEF:
					if (planEditor.getEditorMode().equals(E_EditorMode.EDIT)
							|| planEditor.getEditorMode().equals(E_EditorMode.ADOPT)
							|| planEditor.getEditorMode().equals(E_EditorMode.CREATE)) {
						actions.add(ActionEnum.DEF_NEW.getAction());
						actions.add(ActionEnum.DEF_DELETE.getAction());
					}

					// def array support
					try {
						IpoDefNode defNode = (IpoDefNode) wrapped.getValue(PropsEnum.DEFNODE);
						if (defNode.isArray()) {
							actions.add(ActionEnum.ARRAY_ADD_ELEMENT.getAction());
							// the def stands for its array, so it deletes it as an ARRAY node does
							actions.add(ActionEnum.ARRAY_DELETE.getAction());
							// only if array of non-simple type
							if (!Ipo.isSimpleType(defNode.getType()))
								actions.add(ActionEnum.ARRAY_PASTE_ELEMENT.getAction());
						}
					} catch (Throwable t) {
					}
					break;
				case OP:
					if (planEditor.getEditorMode().equals(E_EditorMode.EDIT)
							|| planEditor.getEditorMode().equals(E_EditorMode.ADOPT)
							|| planEditor.getEditorMode().equals(E_EditorMode.CREATE)) {
						// Failures are swallowed, and the actions added before the failure stay.
						// An op whose class has no descriptor therefore still gets delete, move,
						// wrap and level-up, but no source actions.
						try {
							IpoOpNode opNode = (IpoOpNode) wrapped.getValue(PropsEnum.OPNODE);
							IpoOpDesc opDesc = planEditor.opDescByName.get(opNode.getClassName());

							actions.add(ActionEnum.OP_DELETE.getAction());
							actions.add(ActionEnum.OP_UP.getAction());
							actions.add(ActionEnum.OP_DOWN.getAction());
							actions.add(ActionEnum.OP_WRAPBY.getAction());
							actions.add(ActionEnum.OP_LEVELUP.getAction());

							// Sources can be added only if the descriptor allows at least one; the
							// current number of children is not compared with the maximum.
							if (opDesc.getSourcesDesc() != null && opDesc.getSourcesDesc().getMax() > 0) {
								actions.add(ActionEnum.SOURCE_ADD.getAction());
								actions.add(ActionEnum.SOURCE_PASTE.getAction());
							}
						} catch (Throwable t) {
						}
					}
					break;
				case DEF_ROOT:
					if (planEditor.getEditorMode().equals(E_EditorMode.EDIT)
							|| planEditor.getEditorMode().equals(E_EditorMode.ADOPT)
							|| planEditor.getEditorMode().equals(E_EditorMode.CREATE))
						actions.add(ActionEnum.DEF_NEW.getAction());
					break;
				case OP_ROOT:
					if (planEditor.getEditorMode().equals(E_EditorMode.EDIT)
							|| planEditor.getEditorMode().equals(E_EditorMode.ADOPT)
							|| planEditor.getEditorMode().equals(E_EditorMode.CREATE)) {
						// Adding a source at the root places a new top-level operator under
						// OP_ROOT.
						actions.add(ActionEnum.SOURCE_ADD.getAction());
						actions.add(ActionEnum.SOURCE_PASTE.getAction());
					}
					break;
				}

				if (planEditor.getEditorMode().equals(E_EditorMode.EDIT)
						|| planEditor.getEditorMode().equals(E_EditorMode.ADOPT)
						|| planEditor.getEditorMode().equals(E_EditorMode.CREATE))
					if (nodeType == NodeType.BEAN || nodeType == NodeType.OP || nodeType == NodeType.ARRAY_BEAN_ELEMENT) {
						actions.add(ActionEnum.COPY.getAction());
						actions.add(ActionEnum.PASTE.getAction());
					}

				actions.add(ActionEnum.TREE_COLLAPSE.getAction());
				actions.add(ActionEnum.TREE_EXPAND.getAction());
				actions.add(ActionEnum.INFO.getAction());
			}

			if (actions.size() > 0)
				return actions.toArray(new Action[] {});
			else
				return null;
		}

		/**
		 * The preview follows actions that change the plan at once. DEF_NEW and SOURCE_ADD add
		 * defaults without a preview, and the paste actions preview after the user's choice in
		 * afterItemFromClipboardHasChosen.
		 */
		public void handleAction(Action action, Object sender, Object target) {

			ActionEnum actionEnum = ActionEnum.valueOf(action.getCaption());

			Object itemId = target;
			boolean triggerPreview = false;

			switch (actionEnum) {
			case ARRAY_ADD_ELEMENT:
				addArrayElement(hc, itemId);
				triggerPreview = true;
				break;
			case ARRAY_DELETE:
				deleteArray(hc, itemId);
				triggerPreview = true;
				break;
			case ARRAY_DELETE_ELEMENT:
				deleteArrayElement(hc, itemId);
				triggerPreview = true;
				break;
			case DEF_DELETE:
				deleteVariable(hc, itemId);
				triggerPreview = true;
				break;
			case DEF_NEW:
				addVariable(hc, itemId);
				break;
			case OP_DELETE:
				deleteOperator(hc, itemId);
				triggerPreview = true;
				break;
			case OP_UP:
				moveUpOperator(hc, itemId);
				triggerPreview = true;
				break;
			case OP_DOWN:
				moveDownOperator(hc, itemId);
				triggerPreview = true;
				break;
			case OP_WRAPBY:
				wrapOperatorBy(hc, itemId);
				// The preview runs in afterWrapByOperatorHasChosen, once an operator is picked.
				triggerPreview = false;
				break;
			case OP_LEVELUP:
				levelUpOperator(hc, itemId);
				triggerPreview = true;
				break;
			case SOURCE_ADD:
				addSourceOperator(hc, itemId);
				break;
			case INFO:
				showInfo(hc, itemId);
				break;
			case COPY:
				copy(hc, itemId);
				// falls through: the copied node gets collapsed
			case TREE_COLLAPSE:
				tree.collapseItemsRecursively(itemId);
				break;
			case TREE_EXPAND:
				tree.expandItemsRecursively(itemId);
				break;

			case PASTE:
			case ARRAY_PASTE_ELEMENT:
			case SOURCE_PASTE:
				pasteFromClipBoard(hc, itemId, actionEnum);
				break;
			}

			if (triggerPreview)
				planEditor.triggerPreview();
		}

		/**
		 * A bean copy keeps only the map entries under the item's path, re-rooted to v. For
		 * example, v.style = !custom:x.S and v.style.color = red become v = !custom:x.S and
		 * v.color = red, so a paste can re-root them anywhere. An op copy is a fresh node tree
		 * built by getPlanNodeFrom from the current items.
		 */
		private void copy(HierarchicalContainer hc, Object itemId) {
			Item item = hc.getItem(itemId);
			PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(item);
			NodeType nodeType = (NodeType) wrapped.getValue(PropsEnum.NODETYPE);

			switch (nodeType) {
			case ARRAY_BEAN_ELEMENT:
			case BEAN:
				Item mapHolder = planEditor.getBeanParentHoldingMap(item, PropsEnum.MAP);
				// The holder is found via MAP, and the map read from it is SRCMAP when the item
				// lies on a source path.
				Map map = (Map) PlanEditorTreeItemHelper.getValue(mapHolder, planEditor.onSourceParameterPath(item) ? PropsEnum.SRCMAP : PropsEnum.MAP);
				IpoParameterDesc ipd = (IpoParameterDesc) PlanEditorTreeItemHelper.getValue(item, PropsEnum.IPD);
				String path = (String) PlanEditorTreeItemHelper.getValue(item,
						PlanEditorTreeItemHelper.PropsEnum.PATH);

				Map<String, String> replacement = new HashMap<String, String>();
				replacement.put(path, "v");
				Set<String> prefixes = new HashSet<String>();
				prefixes.add(path);

				map = BeanHelper.filterParameterMapByKeyPrefixes(map, prefixes);
				map = BeanHelper.reducePrefixesInMap(map, replacement);

				ClipBoardItem clipBoardItem = new ClipBoardItem();
				clipBoardItem.setNodeType(nodeType);
				clipBoardItem.setBeanMap(map);
				clipBoardItem.setIpd(ipd);

				planEditor.clipBoard.addItem("CLIP-BEAN-" + itemId, clipBoardItem);
				break;
			case OP:
				IpoOpNode opNode = planEditor.getPlanNodeFrom(itemId);

				clipBoardItem = new ClipBoardItem();
				clipBoardItem.setNodeType(nodeType);
				clipBoardItem.setOpNode(opNode);

				planEditor.clipBoard.addItem("CLIP-OP-" + itemId, clipBoardItem);
			}

		}

		/**
		 * Replaces the parent operator with this one: the operator's node, rebuilt from the tree,
		 * is traversed into the parent's item, which drops the parent's other children. Example:
		 * root -> A -> B; leveling up B puts B in A's slot under root. The parent's source
		 * parameters belong to that slot and move to B. A top-level operator has no parent op to
		 * replace, so nothing happens.
		 */
		private void levelUpOperator(HierarchicalContainer hc, Object itemId) {
			if (hc.isRoot(hc.getParent(itemId)))// itemId is op-root
				return;

			Object parent = hc.getParent(itemId);
			Object grandParent = hc.getParent(parent);

			IpoOpNode opnodeToLevelUp = planEditor.getPlanNodeFrom(itemId);
			IpoOpNode opNodeToReplace = planEditor.getPlanNodeFrom(parent);

			if (opNodeToReplace.getSourceParams() != null) {
				opnodeToLevelUp.setSourceParams(opNodeToReplace.getSourceParams());
			}
			// grandParent is passed so the source parameters are recomputed for the parent's
			// position under it.
			planEditor.traversOpUniversal(hc, grandParent, opnodeToLevelUp, parent);
		}

		/**
		 * Lists matching clipboard keys in a dialog and continues in
		 * afterItemFromClipboardHasChosen with the chosen key. Op targets and SOURCE_PASTE list op
		 * entries; bean and array targets list entries matching the item's descriptor. Errors
		 * after the choice are swallowed.
		 */
		private void pasteFromClipBoard(HierarchicalContainer hc, Object itemId, ActionEnum action) {
			List<String> keys = new ArrayList<String>();

			Item item = hc.getItem(itemId);
			IpoParameterDesc ipd = (IpoParameterDesc) PlanEditorTreeItemHelper.getValue(item, PropsEnum.IPD);
			NodeType nodeType = (NodeType) PlanEditorTreeItemHelper.getValue(item, PlanEditorTreeItemHelper.PropsEnum.NODETYPE);

			switch (action) {
			case PASTE:
			case ARRAY_PASTE_ELEMENT:
				if (nodeType == NodeType.OP)
					keys.addAll(planEditor.clipBoard.getOps());
				else
					keys.addAll(planEditor.clipBoard.getItemsByIpd(ipd));
				break;
			case SOURCE_PASTE:
				keys.addAll(planEditor.clipBoard.getOps());
				break;
			}

			new PasteFromClipBoardDialog(planEditor.gs, planEditor.getApplication().getMainWindow(), "What?", keys,
					planEditor.clipBoard, new I_Recipient() {
						public void gotInput(String input) {
							try {
								planEditor.getApplication().getMainWindow().showNotification(input);
								afterItemFromClipboardHasChosen(hc, itemId, action, input);
							} catch (Throwable t) {
							}
						}
					});
		}

		/**
		 * PASTE on an op replaces it with a copy of the clipboard node. PASTE on a bean works like
		 * a customization: nested keys are cleared, the clip's main value goes to path, its keys
		 * are re-rooted from v to path, and the subtree is rebuilt. ARRAY_PASTE_ELEMENT adds an
		 * element prefilled from the clip, and SOURCE_PASTE adds the copy as a child operator.
		 */
		private void afterItemFromClipboardHasChosen(HierarchicalContainer hc, Object itemId, ActionEnum action,
				String key) {
			ClipBoardItem cbItem = planEditor.clipBoard.getItem(key);
			Item item = hc.getItem(itemId);

			Item mapHolder = planEditor.getBeanParentHoldingMap(item, PropsEnum.MAP);
			Map currentMap = (Map) PlanEditorTreeItemHelper.getValue(mapHolder, planEditor.onSourceParameterPath(item) ? PropsEnum.SRCMAP : PropsEnum.MAP);

			String path = (String) PlanEditorTreeItemHelper.getValue(item, PropsEnum.PATH);
			IpoParameterDesc ipd = (IpoParameterDesc) PlanEditorTreeItemHelper.getValue(item, PropsEnum.IPD);
			NodeType nodeType = (NodeType) PlanEditorTreeItemHelper.getValue(item, PropsEnum.NODETYPE);

			boolean isArrayElement = false;

			if (nodeType.equals(NodeType.ARRAY_BEAN_ELEMENT))
				isArrayElement = true;

			if (action == ActionEnum.PASTE) {// replace bean:

				if (nodeType == NodeType.OP) {
					// The XML round trip produces a node independent of the clipboard entry, so
					// the same entry can be pasted again after the tree changes.
					replaceOperatorWith(hc, itemId, IpoOpNode.fromXml(cbItem.getOpNode().toXml()));
				} else {
					Map<String, String> newMap = cbItem.getBeanMap();

					BeanHelper.clearNested(path, currentMap);
					currentMap.put(path, newMap.get("v"));

					Map clipParamsAtPath = BeanHelper.replaceInKeys(newMap, "^v", path);

					currentMap.putAll(clipParamsAtPath);

					planEditor.traverseBeanForUpdate(hc, itemId, path, ipd, currentMap, isArrayElement);
				}
			} else if (action == ActionEnum.ARRAY_PASTE_ELEMENT) {
				// add new array element using pasted values:

				Map<String, String> newMap = cbItem.getBeanMap();

				addArrayElement(hc, itemId, newMap);
			} else if (action == ActionEnum.SOURCE_PASTE) {
				addSourceOperator(hc, itemId, IpoOpNode.fromXml(cbItem.getOpNode().toXml()));
			}

			planEditor.triggerPreview();
		}

		/**
		 * Asks for an operator class and continues in afterWrapByOperatorHasChosen; errors after
		 * the choice are swallowed, and no preview runs until then.
		 */
		private void wrapOperatorBy(final HierarchicalContainer hc, final Object itemId) {
			new WrapOperatorDialog(planEditor.gs, planEditor.getApplication().getMainWindow(), "What?",
					new I_Recipient() {
						public void gotInput(String input) {
							try {
								planEditor.getApplication().getMainWindow().showNotification(input);
								afterWrapByOperatorHasChosen(input, hc, itemId);
							} catch (Throwable t) {
							}
						}
					});
		}

		/**
		 * Moves what the target was one level down and wraps target by the
		 * chosen operator
		 */
		private void afterWrapByOperatorHasChosen(String opClass, HierarchicalContainer hc, Object itemId) {
			// Input without a dot is not taken as a qualified class name, and nothing changes.
			if (opClass == null || opClass.indexOf('.') <= -1)
				return;

			// The new operator takes the target's place, so the target's source parameters move to
			// the wrapper and the target's own are cleared. Rebuilding into the target's item
			// keeps the wrapper in that position, and the target reappears as its only child;
			// class de.x.Blur gives the wrapper the name Blur.
			IpoOpNode opnodeToWrap = planEditor.getPlanNodeFrom(itemId);
			IpoOpNode newOp = IpoOpNode.createEmptyOpNode();
			newOp.setEmpty(false);
			newOp.setClassName(opClass);
			newOp.setName(opClass.substring(opClass.lastIndexOf('.') + 1));
			newOp.setChildren(new IpoOpNode[] { opnodeToWrap });

			if (opnodeToWrap.getSourceParams() != null) {
				newOp.getSourceParams().putAll(opnodeToWrap.getSourceParams());
				opnodeToWrap.getSourceParams().clear();
			}

			planEditor.traversOpUniversal(hc, hc.getParent(itemId), newOp, itemId);
			planEditor.triggerPreview();
		}

		/**
		 * Like wrapping, the replaced operator's source parameters go to the new one, copied into
		 * a new map, because they belong to the slot and not to the operator.
		 */
		private void replaceOperatorWith(HierarchicalContainer hc, Object itemId, IpoOpNode newOp) {
			IpoOpNode opNodeToReplace = planEditor.getPlanNodeFrom(itemId);

			if (opNodeToReplace.getSourceParams() != null) {
				newOp.setSourceParams(new HashMap<String, String>(opNodeToReplace.getSourceParams()));
				opNodeToReplace.getSourceParams().clear();
			}

			planEditor.traversOpUniversal(hc, hc.getParent(itemId), newOp, itemId);
			planEditor.triggerPreview();
		}

		/**
		 * Label.CONTENT_XHTML renders markup, so each value passes through escapeXhtml before
		 * being shown in the modal info window; a value containing < would otherwise be read as a
		 * tag.
		 */
		private void showInfo(HierarchicalContainer hc, Object itemId) {
			Item item = hc.getItem(itemId);
			PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(item);

			String output = "ID: " + escapeXhtml(wrapped.getValue(PropsEnum.ID)) + "<br/>" + "ImplType: "
					+ escapeXhtml(wrapped.getValue(PropsEnum.IMPLTYPE)) + "<br/>" + "Ipd: "
					+ escapeXhtml(wrapped.getValue(PropsEnum.IPD)) + "<br/>" + "Path: "
					+ escapeXhtml(wrapped.getValue(PropsEnum.PATH)) + "<br/>" + "NodeType: "
					+ escapeXhtml(wrapped.getValue(PropsEnum.NODETYPE)) + "<br/>";

			if (wrapped.getValue(PropsEnum.MAP) != null) {
				String dump = escapeXhtml(dumpParameterMap((Map) wrapped.getValue(PropsEnum.MAP)));

				output += "Map:<br/>" + "<pre>" + dump + "</pre><br/>";
			}

			if (wrapped.getValue(PropsEnum.SRCMAP) != null) {
				String dump = escapeXhtml(dumpParameterMap((Map) wrapped.getValue(PropsEnum.SRCMAP)));

				output += "SRC-Map:<br/>" + "<pre>" + dump + "</pre><br/>";
			}

			Label l = new Label(output, Label.CONTENT_XHTML);

			Window subWindow = new Window("info");
			subWindow.setStyleName("light");
			subWindow.setWidth("80%");
			subWindow.setModal(true);
			subWindow.addComponent(l);

			planEditor.getApplication().getMainWindow().addWindow(subWindow);
		}

		/**
		 * Null becomes the text null through String.valueOf; a<b&c becomes a&lt;b&amp;c.
		 */
		private static String escapeXhtml(Object value) {
			String text = String.valueOf(value);
			StringBuilder sb = new StringBuilder(text.length());
			for (int ci = 0; ci < text.length(); ci++) {
				char c = text.charAt(ci);
				switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
				}
			}
			return sb.toString();
		}

		/**
		 * An empty placeholder operator. Its type is chosen later in the op form, which ends in
		 * onOpNodeTypeChange.
		 */
		private void addSourceOperator(HierarchicalContainer hc, Object itemId) {
			IpoOpNode node = IpoOpNode.createEmptyOpNode();
			addSourceOperator(hc, itemId, node);
		}

		private void addSourceOperator(HierarchicalContainer hc, Object itemId, IpoOpNode node) {
			// The parent is expanded so the new child is visible at once.
			planEditor.traversOp(hc, itemId, node);
			planEditor.expandTree(hc, itemId);
		}

		/**
		 * Top-level operators, whose parent is OP_ROOT, cannot be deleted. The removed subtree
		 * simply no longer appears when getPlanNodeFrom rebuilds the plan.
		 */
		private void deleteOperator(HierarchicalContainer hc, Object itemId) {
			if (hc.isRoot(hc.getParent(itemId))) {
				planEditor.getApplication().getMainWindow().showNotification("Root node can't be deleted.");
			} else {
				hc.removeItemRecursively(itemId);
			}
		}

		/**
		 * moveAfterSibling(idBefore, itemId) puts the previous sibling after this item, which
		 * swaps the two. Bean or array items in front are not swapped over.
		 */
		private void moveUpOperator(HierarchicalContainer hc, Object itemId) {
			if (hc.isRoot(hc.getParent(itemId))) {
				planEditor.getApplication().getMainWindow().showNotification("Root node can't be moved.");
				return;
			}

			Object parentId = hc.getParent(itemId);
			List<Object> idList = new ArrayList<Object>(hc.getChildren(parentId));

			if (idList.indexOf(itemId) > 0) {
				// OP can only be drawn upward if item before is again OP type
				// node !
				Object idBefore = idList.get(idList.indexOf(itemId) - 1);
				NodeType nodeType = (NodeType) PlanEditorTreeItemHelper.getValue(hc.getItem(idBefore),
						PlanEditorTreeItemHelper.PropsEnum.NODETYPE);
				if (nodeType == NodeType.OP) {
					hc.moveAfterSibling(idBefore, itemId);
				}
			}
		}

		/**
		 * Moves the item behind its next sibling, so the two swap places. The last child stays
		 * where it is.
		 */
		private void moveDownOperator(HierarchicalContainer hc, Object itemId) {
			if (hc.isRoot(hc.getParent(itemId))) {
				planEditor.getApplication().getMainWindow().showNotification("Root node can't be moved.");
				return;
			}
			Object parentId = hc.getParent(itemId);
			List<Object> idList = new ArrayList<Object>(hc.getChildren(parentId));

			if (idList.indexOf(itemId) < idList.size() - 1) {
				Object idAfter = idList.get(idList.indexOf(itemId) + 1);
				hc.moveAfterSibling(itemId, idAfter);
			}
		}

		/**
		 * Per handler and per session, so new defs are named NewDef1, NewDef2 and so on; existing
		 * names are not checked.
		 */
		int newDefCounter = 1;

		/**
		 * Adds a text def with main value sample text at the end of the definitions, registers it,
		 * then moves it behind the clicked def. If the def root was clicked, the root is expanded
		 * instead.
		 */
		private void addVariable(HierarchicalContainer hc, Object itemId) {
			IpoDefNode newNode = new IpoDefNode();
			newNode.setName("NewDef" + (newDefCounter++));
			newNode.setType("text");
			newNode.setParams(new HashMap<String, String>());
			newNode.getParams().put("v", "sample text");
			Object newId = planEditor.addDefToHierarchy(hc, newNode);
			planEditor.getDefSectionRegistry().addDef(newNode);

			Item otherItem = hc.getItem(itemId);
			NodeType nodeType = (NodeType) PlanEditorTreeItemHelper.getValue(otherItem,
					PlanEditorTreeItemHelper.PropsEnum.NODETYPE);
			if (nodeType == NodeType.DEF)
				hc.moveAfterSibling(newId, itemId);

			if (nodeType == NodeType.DEF_ROOT)
				planEditor.definitions.expandItemsRecursively(itemId);
		}

		/**
		 * Removes the item and the registry entry for the def's id; !def references to it in other
		 * maps are left unchanged.
		 */
		private void deleteVariable(HierarchicalContainer hc, Object itemId) {
			PlanEditorTreeItemHelper itemHelper = new PlanEditorTreeItemHelper(hc.getItem(itemId));
			IpoDefNode defNode = (IpoDefNode) itemHelper.getValue(PropsEnum.DEFNODE);
			hc.removeItemRecursively(itemId);
			planEditor.getDefSectionRegistry().remove(defNode.getId());
		}

		/**
		 * Removes the element's keys, moves the keys of all later elements down one index, removes
		 * the item and renumbers the remaining items. Example: with elements [0], [1] and [2],
		 * deleting [1] shifts the keys from index 2 by -1, so [2] becomes [1], and the items are
		 * relabelled [0] and [1].
		 */
		private void deleteArrayElement(HierarchicalContainer hc, Object itemId) {
			Object parentId = hc.getParent(itemId);
			Item item = hc.getItem(itemId);
			Item parent = hc.getItem(parentId);

			boolean isOnSourceParameterPath = planEditor.inSourceParameterHierarchy(item);

			PropsEnum mapType = (isOnSourceParameterPath ? PropsEnum.SRCMAP : PropsEnum.MAP);

			Item mapHolder = planEditor.getBeanParentHoldingMap(item, mapType);
			Map map = (Map) PlanEditorTreeItemHelper.getValue(mapHolder, mapType);
			String path = (String) PlanEditorTreeItemHelper.getValue(item, PropsEnum.PATH);
			String basePath = (String) PlanEditorTreeItemHelper.getValue(parent, PropsEnum.PATH);

			BeanHelper.clearNested(path, map);

			// also remove "main value" for the array element
			map.remove(path);

			// First fill gap with shifted elements, after deleting element ..
			int thisIndex = BeanHelper.getIndexFromArrayPath(path);
			BeanHelper.shiftArrayElements(map, basePath, thisIndex + 1, -1);

			// Now delete gui node of array node
			hc.removeItemRecursively(itemId);

			// Have to reindex gui nodes of array
			reIndexArrayNodes(hc, parentId);
		}

		/**
		 * Relabels children in order, keeping the text after the first ], so [3] (red) at position
		 * 1 becomes [1] (red), and resets each element's path to basePath[i]. All children of the
		 * parent must be array elements.
		 */
		private void reIndexArrayNodes(HierarchicalContainer hc, Object parentId) {
			Item parent = hc.getItem(parentId);
			String basePath = (String) PlanEditorTreeItemHelper.getValue(parent, PropsEnum.PATH);

			int i = 0;
			for (Object childId : hc.getChildren(parentId)) {
				Item item = hc.getItem(childId);
				String oldName = (String) PlanEditorTreeItemHelper.getValue(item, PropsEnum.NAME);
				PlanEditorTreeItemHelper.setValue(item, PropsEnum.NAME,
						"[" + i + "]" + oldName.substring(oldName.indexOf("]") + 1));
				PlanEditorTreeItemHelper.setValue(item, PropsEnum.PATH, basePath + "[" + i + "]");
				i++;
			}
		}

		private void deleteArray(HierarchicalContainer hc, Object itemId) {
			Item item = hc.getItem(itemId);
			PropsEnum mapType = (planEditor.inSourceParameterHierarchy(item) ? PropsEnum.SRCMAP : PropsEnum.MAP);
			Map map = (Map) PlanEditorTreeItemHelper.getValue(planEditor.getBeanParentHoldingMap(item, mapType), mapType);
			String path = (String) PlanEditorTreeItemHelper.getValue(item, PropsEnum.PATH);

			// The array's own value, its length and its elements leave the map. The array node
			// stays, without elements, as the plan shows it when opened again.
			BeanHelper.clearNested(path, map);
			map.remove(path);
			for (Object key : map.keySet().toArray())
				if (((String) key).startsWith(path + "["))
					map.remove(key);
			if (hc.hasChildren(itemId))
				for (Object id : hc.getChildren(itemId).toArray())
					hc.removeItemRecursively(id);
		}

		private void addArrayElement(HierarchicalContainer hc, Object itemId) {
			addArrayElement(hc, itemId, null);
		}

		/**
		 * From an array node or array def, appends an element at index = number of children. From
		 * an element, inserts behind it: later map keys shift up one, the new item is moved behind
		 * the element, and all items are renumbered. Example: with [0], [1] and [2], adding after
		 * [0] shifts [1] and [2] to [2] and [3], and the new element becomes [1].
		 */
		private void addArrayElement(HierarchicalContainer hc, Object itemId, Map<String, String> prefill) {
			Object parentId = hc.getParent(itemId);
			Item item = hc.getItem(itemId);

			NodeType nodeType = (NodeType) PlanEditorTreeItemHelper.getValue(item,
					PlanEditorTreeItemHelper.PropsEnum.NODETYPE);

			IpoParameterDesc ipd = (IpoParameterDesc) PlanEditorTreeItemHelper.getValue(item,
					PlanEditorTreeItemHelper.PropsEnum.IPD);

			// DEF counts as the array owner, because getActions offers ARRAY_ADD_ELEMENT on a def
			// only for array defs.
			boolean siblingWasTheInitiator = !(nodeType.equals(NodeType.ARRAY) || nodeType.equals(NodeType.DEF));

			if (!siblingWasTheInitiator)
				parentId = itemId; // if the array node itself was the source
									// of the request we add a child item

			Item parent = hc.getItem(parentId);
			String basePath = (String) PlanEditorTreeItemHelper.getValue(parent, PropsEnum.PATH);

			Object newId = null;

			// Appending uses the current child count as the new index; the insert branch below
			// overrides it.
			int newIndex = nextArrayIndex(hc, parentId);

			boolean onSourceParameterPath = planEditor.onSourceParameterPath(item);

			PropsEnum mapType = (onSourceParameterPath ? PropsEnum.SRCMAP : PropsEnum.MAP);

			Item mapHolder = planEditor.getBeanParentHoldingMap(item, mapType);
			Map map = (Map) PlanEditorTreeItemHelper.getValue(mapHolder, mapType);
			// A length loaded with the plan no longer holds; without it the elements' keys give it.
			map.remove(basePath + ".s");

			if (siblingWasTheInitiator) {
				int indexOfSourceElement = getArrayIndexOf(hc, parentId, itemId);
				BeanHelper.shiftArrayElements(map, basePath, indexOfSourceElement + 1, 1);
				newIndex = indexOfSourceElement + 1;
			}

			String elementPath = basePath + "[" + newIndex + "]";

			Map<String, String> globalMap = null;
			// Pasted clip keys are re-rooted from v to the element path and merged into the holder
			// map. Without a prefill, the bean element is built from a null map and shows as an
			// empty bean.
			if (prefill != null) {
				Map<String, String> preLoadMap = BeanHelper.replaceInKeys(prefill, "^v", elementPath);
				globalMap = map;
				globalMap.putAll(preLoadMap);
			}

			// The new bean item is added at the end; it is moved only when inserting, and the
			// whole array is then renumbered.
			if (ipd.isBeanType()) {
				newId = planEditor.traverseBean(hc, parentId, elementPath, ipd, globalMap, true);

				if (siblingWasTheInitiator)
					hc.moveAfterSibling(newId, itemId);

				reIndexArrayNodes(hc, parentId);
			} else {
				// add paramMapArrayItem
				newId = planEditor.addScalarArrayItem(hc, parentId, elementPath, ipd, map);

				// Placed and renumbered as bean elements are.
				if (siblingWasTheInitiator) {
					hc.moveAfterSibling(newId, itemId);
					reIndexArrayNodes(hc, parentId);
				}
			}
		}
	}

	/**
	 * The number of children, which is the next index when all children are array elements.
	 */
	private static int nextArrayIndex(HierarchicalContainer hc, Object parentId) {
		if (hc.getChildren(parentId) != null)
			return hc.getChildren(parentId).size();
		return 0;
	}

	/**
	 * Position of requestedId among the parent's children, or -1 if it is not there.
	 */
	private static int getArrayIndexOf(HierarchicalContainer hc, Object parentId, Object requestedId) {
		int result = -1;
		int index = 0;
		if (hc.getChildren(parentId) != null) {
			for (Object id : hc.getChildren(parentId)) {
				if (id.equals(requestedId)) {
					result = index;
					break;
				}
				index++;
			}
		}
		return result;
	}

	/**
	 * Picks the tree whose container is hc; any other container is treated as the operators tree.
	 */
	public void expandTree(HierarchicalContainer hc, Object itemId) {
		if (definitions.getContainerDataSource() == hc)
			definitions.expandItem(itemId);
		else
			ops.expandItem(itemId);
	}

	/**
	 * Renames the def node, updates the registry's name index and refreshes the caption.
	 */
	IpoDefNodeForm.NameChangeListener onDefNodeNameChange = new IpoDefNodeForm.NameChangeListener() {

		public void onNameChange(String newName, Object item) {
			PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper((Item) item);
			IpoDefNode defNode = (IpoDefNode) wrapped.getValue(PropsEnum.DEFNODE);
			defNode.setName(newName);

			defSectionRegistry.rename(defNode);

			refreshDefnodeDisplay((Item) item);
		}
	};

	/**
	 * Runs when a def's type or array flag changes. The item gets the new def node, its params map
	 * and a new descriptor. The map is then cleared, because old values do not fit the new type;
	 * it is the same map object the item now holds. Children are rebuilt: array defs start without
	 * elements, bean types get v = !custom:<type> so their own class is expanded, and scalars need
	 * nothing. Then the def form is reopened and the caption, tree and preview refreshed.
	 */
	IpoDefNodeForm.DefChangeListener onDefNodeChange = new IpoDefNodeForm.DefChangeListener() {
		public void onChange(IpoDefNode defNode, Object item) {
			formArea.removeAllComponents();

			PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper((Item) item);

			wrapped.setValue(PropsEnum.DEFNODE, defNode);
			wrapped.setValue(PropsEnum.MAP, defNode.getParams());

			IpoParameterDesc ipd = DefSectionHelper.constructParamDescriptionForDef(defNode);
			wrapped.setValue(PropsEnum.IPD, ipd);

			defNode.getParams().clear();

			HierarchicalContainer hc = (HierarchicalContainer) wrapped.getValue(PropsEnum.HC);
			Object itemId = wrapped.getValue(PropsEnum.ID);

			// delete all children
			Collection<?> childIds = hc.getChildren(itemId);
			if (childIds != null)
				for (Object cid : childIds.toArray(new Object[] {})) {
					hc.removeItemRecursively(cid);
				}

			if (defNode.isArray()) {
				traverseArrayAnonymous(hc, itemId, "v", ipd, defNode.getParams());
			} else if (defNode.getType().indexOf(".") > 0) {
				defNode.getParams().put("v", "!custom:" + defNode.getType());
				traverseBeanAnonymous(hc, itemId, "v", ipd, defNode.getParams(), false);
			}

			// else if it's a scalar we can't do anything -> the form will do
			// the part ...
			setDefEditing((Item) item);

			refreshDefnodeDisplay((Item) item);

			definitions.expandItem(itemId);

			triggerPreview();
		}
	};

	/**
	 * Only left clicks open a form, since right clicks bring up the context menu. Roots and ARRAY
	 * nodes leave the form area empty; any clicked item is expanded.
	 */
	ItemClickEvent.ItemClickListener onTreeItemClick = new ItemClickEvent.ItemClickListener() {
		public void itemClick(ItemClickEvent event) {
			if (event.getButton() != ItemClickEvent.BUTTON_LEFT)
				return;

			formArea.removeAllComponents();
			Item i = event.getItem();
			Object itemId = event.getItemId();

			PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(i);

			NodeType nodeType = (NodeType) wrapped.getValue(PropsEnum.NODETYPE);

			switch (nodeType) {
			case ARRAY_BEAN_ELEMENT:
			case BEAN:
				// For plain beans the whole form area is the bean area, so setBeanEditing's
				// clearing empties it entirely.
				beanFormArea = formArea;
				setBeanEditing(i, false, false, E_Flavour.BEAN);
				break;
			case ARRAY_ELEMENT:
				setScalarEditing(i);
				break;
			case DEF:
				setDefEditing(i);
				break;
			case OP:
				setOpEditing(i);
				break;
			}

			((Tree) event.getComponent()).expandItem(itemId);
		}
	};

	/**
	 * Shows the op form for name and type, and below it a bean form over the op's params with an
	 * empty path. That form gets the source parameter descriptors that apply at the op's position,
	 * and the source map they write to.
	 */
	private void setOpEditing(Item i) {
		PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(i);

		if (wrapped.getValue(PropsEnum.OPNODE) != null) {
			IpoOpNode opNode = (IpoOpNode) wrapped.getValue(PropsEnum.OPNODE);

			HierarchicalContainer hc = (HierarchicalContainer) wrapped.getValue(PropsEnum.HC);
			Object itemId = wrapped.getValue(PropsEnum.ID);
			Object parentId = hc.getParent(itemId);

			IpoOpForm opForm = new IpoOpForm(opNode, i, gs);
			opForm.setNameChangeListener(onOpNodeNameChange);
			opForm.setTypeChangeListener(onOpNodeTypeChange);
			formArea.addComponent(opForm);

			// Compute source parameters
			List<IpoParameterDesc> sourceParameters = computeSourceParameters(hc, parentId, itemId);

			// Make sure source params from ops are initialized
			if (opNode.getSourceParams() == null)
				opNode.setSourceParams(new HashMap<String, String>());

			IpoBeanForm ibf = new IpoBeanForm(opNode.getClassName(), "", opNode.getParams(), this, gs, i, false, false,
					E_Flavour.OP, sourceParameters, opNode.getSourceParams());
			ibf.addListener(this);

			beanFormArea = new VerticalLayout();// for clearing bean fields on op
												// changed
			beanFormArea.addComponent(ibf);
			formArea.addComponent(beanFormArea);
		}
	}

	/**
	 * Shows the def form, read-only in USAGE, plus a value editor for non-array defs. Types with a
	 * dot after the first character get a bean form at path v in DEF flavour; others get a scalar
	 * form whose changes also refresh the caption. Array defs are edited through their element
	 * items.
	 */
	private void setDefEditing(Item i) {
		PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper(i);

		if (wrapped.getValue(PropsEnum.DEFNODE) != null) {
			IpoDefNode defNode = (IpoDefNode) wrapped.getValue(PropsEnum.DEFNODE);
			final Map map = (Map) wrapped.getValue(PropsEnum.MAP);

			boolean readOnly = getEditorMode().equals(E_EditorMode.USAGE);
			IpoDefNodeForm f = new IpoDefNodeForm(defNode, gs, i, readOnly);
			formArea.addComponent(f);

			IpoParameterDesc ipd = (IpoParameterDesc) wrapped.getValue(PropsEnum.IPD);

			if (!defNode.isArray())
				if (defNode.getType().indexOf(".") > 0) {
					beanFormArea = new VerticalLayout();
					IpoBeanForm beanForm = new IpoBeanForm(ipd.getBeanClassifier().getType(), "v", map, me, gs, i,
							false, false, E_Flavour.DEF);

					beanFormArea.addComponent(beanForm);

					formArea.addComponent(beanFormArea);

					beanForm.addListener(this);
				} else {
					IpoScalarForm scalarForm = new IpoScalarForm(ipd, "v", map, i);
					formArea.addComponent(scalarForm);
					
					scalarForm.setValueChangeListener(new IpoScalarForm.IpoScalarFormValueChangeListener() {
						public void onScalarFormValueChange() {
							PlanEditorTreeItemHelper.setValue(i, PlanEditorTreeItemHelper.PropsEnum.NAME,
									defNode.getName() + " (" + TextUtil.ellipsis((String) map.get("v"), 20) + ")");
							me.onScalarFormValueChange();
						}
					});
				}

			f.setNameChangeListener(onDefNodeNameChange);
			f.setDefChangelistener(onDefNodeChange);
		}
	}
	
	/**
	 * Helper method for access state of currently active hierarchy
	 */
	private boolean isOp(HierarchicalContainer hc) {
		return hc == ops.getContainerDataSource();
	}

	/**
	 * Helper method for access state of currently active hierarchy
	 */
	private boolean isDefinition(HierarchicalContainer hc) {
		return hc == definitions.getContainerDataSource();
	}

	/**
	 * Helper to obtain parameter map as String representation
	 */
	public static String dumpParameterMap(Map<String, String> params) {
		TreeSet<String> keys = new TreeSet(params.keySet());

		StringBuffer out = new StringBuffer();
		for (String key : keys) {
			out.append(key).append(" : ").append(params.get(key));
			out.append("\r\n");
		}
		return out.toString();
	}

	/**
	 * Runs after the op form has set a new class on the node. A known class makes the node
	 * non-empty and named after its descriptor; an unknown one turns it into an empty placeholder
	 * named Unknown. Params, param ids, children and id are reset, but source params are kept,
	 * because they belong to the op's position. The item is rebuilt in place, the form reopened
	 * and the preview refreshed.
	 */
	IpoOpForm.OpNodeTypeChangeListener onOpNodeTypeChange = new IpoOpForm.OpNodeTypeChangeListener() {
		public void onOpNodeTypeChange(IpoOpNode opNode, Object refObject) {
			formArea.removeAllComponents();

			IpoOpDesc opDesc = opDescByName.get(opNode.getClassName());

			if (opDesc != null) {
				opNode.setEmpty(false);
				opNode.setName(opDesc.getImplDesc().getName());
			} else {
				opNode.setEmpty(true);
				opNode.setName("Unknown");
			}

			opNode.getParams().clear();
			opNode.getParamIds().clear();
			opNode.setChildren(null);
			opNode.setId(null);

			Object itemId = PlanEditorTreeItemHelper.getValue((Item) refObject, PlanEditorTreeItemHelper.PropsEnum.ID);
			HierarchicalContainer hc = (HierarchicalContainer) ops.getContainerDataSource();

			me.traversOpUniversal(hc, hc.getParent(itemId), opNode, itemId);

			setOpEditing((Item) refObject);

			triggerPreview();
		}
	};

	/**
	 * Keeps the tree caption equal to the name edited in the op form.
	 */
	IpoOpForm.OpNodeNameChangeListener onOpNodeNameChange = new IpoOpForm.OpNodeNameChangeListener() {
		public void onOpNodeNameChange(IpoOpNode opNode, Object refObject) {
			PlanEditorTreeItemHelper wrapped = new PlanEditorTreeItemHelper((Item) refObject);
			wrapped.setValue(PropsEnum.NAME, opNode.getName());
		}
	};

	public IpoOpDesc getOpDescByClassName(String clazz) {
		return opDescByName.get(clazz);
	}

	/**
	 * Puts the def section and operator tree rebuilt from the trees into the live plan and clears
	 * its XML fields before storing it remotely; id, user, shortname and dates stay as setPlan
	 * left them.
	 */
	public void savePlan() {
		IpoPlan plan = readCurrentPlan();
		this.plan.setDefXml(null);
		this.plan.setPlanXml(null);
		this.plan.setDefSection(plan.getDefSection());
		this.plan.setPlanNode(plan.getPlanNode());

		// save
		gs.getIpoRemoteService().saveOrUpdatePlan(this.plan);
	}

	/**
	 * Editing modes store the current state as a temporary plan tied to the HTTP session and
	 * preview it by id. USAGE instead derives the minimal parameter set that turns origin into the
	 * current state and previews origin with it. The component must be attached to an application.
	 */
	public void triggerPreview() {
		IpoPlan plan = readCurrentPlan();

		if (getEditorMode().equals(E_EditorMode.ADOPT) || getEditorMode().equals(E_EditorMode.EDIT)
				|| getEditorMode().equals(E_EditorMode.CREATE)) {
			IpoPlan temporaryPlan = gs.getIpoRemoteService().saveOrUpdateTemporaryPlan(plan,
					((WebApplicationContext) getApplication().getContext()).getHttpSession());
			preview.showTemporaryPlan(temporaryPlan.getId(), null);
		} else {
			// Prepare plan for apply
			PlanParameterTool ppt = new PlanParameterTool();
			Map<String, String> params = ppt.getMinimalParameterSetForTransformation(plan, origin);
			preview.showCustomizedPlan(origin, params);
		}
	}

	/**
	 * Uses the same parameter derivation as the USAGE preview.
	 */
	private void showUrl() {
		// Prepare plan for apply
		IpoPlan currentPlan = readCurrentPlan();
		Map<String, String> params = new PlanParameterTool().getMinimalParameterSetForTransformation(currentPlan,
				origin);

		// The preview runs the plan with them, and its window shows the plan's URL for them.
		preview.showCustomizedPlan(origin, params);
		preview.showUrl();
	}

	/**
	 * The result carries only the def section and the operator tree; callers add what else they
	 * need.
	 */
	IpoPlan readCurrentPlan() {
		IpoPlan ipoPlan = new IpoPlan();
		ipoPlan.setDefSection(getCurrentDefSection());
		ipoPlan.setPlanNode(getCurrentPlanNode());
		return ipoPlan;
	}

	/**
	 * The operators tree has OP_ROOT as its single root, and the plan's top operator is its first
	 * child.
	 */
	private IpoOpNode getCurrentPlanNode() {
		Collection<?> rootIds = ops.rootItemIds();

		if (rootIds != null && rootIds.size() <= 1) {
			Object dummyRootId = rootIds.iterator().next();
			Object rootId = ops.getChildren(dummyRootId).iterator().next();
			return getPlanNodeFrom(rootId);
		}
		return null;
	}

	/**
	 * Rebuilds operator nodes breadth-first from the items below nodesItemId. Each child op's node
	 * is created and registered when its parent is processed, so the same object is filled in when
	 * the child is dequeued; that links parents' children arrays to complete nodes. Bean and array
	 * items are skipped, since their values already live in the op's maps. Param ids are cleared,
	 * and source params are set only when non-empty.
	 */
	private IpoOpNode getPlanNodeFrom(Object nodesItemId) {
		// Item by object map
		Map<Object, IpoOpNode> opNodeById = new HashMap<Object, IpoOpNode>();

		Queue nodeQueue = new LinkedList<Object>();
		nodeQueue.add(nodesItemId);

		while (!nodeQueue.isEmpty()) {
			Object itemId = nodeQueue.remove();

			IpoOpNode opNode = null;
			if (opNodeById.containsKey(itemId)) {
				opNode = opNodeById.get(itemId);
			} else {
				opNode = new IpoOpNode();
				opNodeById.put(itemId, opNode);
			}

			PlanEditorTreeItemHelper itemHelper = new PlanEditorTreeItemHelper(ops.getItem(itemId));

			if (itemHelper.getValue(PropsEnum.NODETYPE).equals(NodeType.OP)) {
				IpoOpNode nodeFromEditor = (IpoOpNode) itemHelper.getValue(PropsEnum.OPNODE);

				opNode.setEmpty(nodeFromEditor.isEmpty());
				opNode.setId(nodeFromEditor.getId());
				opNode.setName(nodeFromEditor.getName());
				opNode.setClassName(nodeFromEditor.getClassName());
				opNode.setParams(BeanHelper.adjustArrayLengthValues((Map) itemHelper.getValue(PropsEnum.MAP)));

				Map sourceParameters = ((Map) itemHelper.getValue(PropsEnum.SRCMAP));
				if (sourceParameters != null && !sourceParameters.isEmpty())
					opNode.setSourceParams(BeanHelper.adjustArrayLengthValues(sourceParameters));

				opNode.setParamIds(null);
				opNode.setSourceParamIds(null);
			}

			List<IpoOpNode> childNodes = new ArrayList<IpoOpNode>();
			Collection<?> childIds = ops.getChildren(itemId);

			if (childIds != null) {
				for (Object cItemId : childIds) {
					PlanEditorTreeItemHelper cItemHelper = new PlanEditorTreeItemHelper(ops.getItem(cItemId));
					if (cItemHelper.getValue(PropsEnum.NODETYPE).equals(NodeType.OP)) {
						IpoOpNode cOpNode = new IpoOpNode();
						opNodeById.put(cItemId, cOpNode);
						nodeQueue.add(cItemId);
						childNodes.add(cOpNode);
					}
				}
			}

			if (childNodes.size() > 0)
				opNode.setChildren(childNodes.toArray(new IpoOpNode[] {}));
		}

		return opNodeById.get(nodesItemId);
	}

	/**
	 * Builds one new def node per item under the definitions root, in tree order, with params
	 * taken from each item's map. A root without children yields a section with no def nodes set.
	 */
	private IpoDefSection getCurrentDefSection() {
		IpoDefSection ipoDefSection = new IpoDefSection();
		Object rootId = definitions.rootItemIds().iterator().next();

		if (definitions.getChildren(rootId) != null) {
			List<IpoDefNode> defNodes = new ArrayList<IpoDefNode>();

			for (Object itemId : definitions.getChildren(rootId)) {
				Item item = definitions.getItem(itemId);
				PlanEditorTreeItemHelper itemHelper = new PlanEditorTreeItemHelper(item);

				if (itemHelper.getValue(PropsEnum.DEFNODE) != null) {
					// New def nodes are handed out, as getPlanNodeFrom builds new op nodes: indexing
					// the plan renumbers them, while the registry knows the tree's own by their ids.
					IpoDefNode treeNode = (IpoDefNode) itemHelper.getValue(PropsEnum.DEFNODE);
					IpoDefNode defNode = new IpoDefNode();
					defNode.setId(treeNode.getId());
					defNode.setName(treeNode.getName());
					defNode.setType(treeNode.getType());
					defNode.setArray(treeNode.isArray());
					defNode.setParams(BeanHelper.adjustArrayLengthValues((Map) itemHelper.getValue(PropsEnum.MAP)));
					defNodes.add(defNode);
				}
			}
			ipoDefSection.setDefNodes(defNodes.toArray(new IpoDefNode[] {}));
		}
		return ipoDefSection;		
	}

	/**
	 * Called by scalar forms, including through the caption-updating wrappers, after a value
	 * changed.
	 */
	public void onScalarFormValueChange() {
		triggerPreview();
	}
	
	/**
	 * Receives the mode so the owner can decide how to close the editor.
	 */
	public static interface OnPlanEditorCloseListener {
		public void onClose(E_EditorMode editorMode);
	}

	public void setOnPlanEditorCloseListener(OnPlanEditorCloseListener onPlanEditorCloseListener) {
		this.onPlanEditorCloseListener = onPlanEditorCloseListener;
	}

	/**
	 * Only stored and handed back by getPlanDto; the editor itself does not read it.
	 */
	public void setPlanDto(PlanDto planDto) {
		this.planDtoFromStart = planDto;		
	}
	
	public PlanDto getPlanDto() {
		return planDtoFromStart;		
	}
}
