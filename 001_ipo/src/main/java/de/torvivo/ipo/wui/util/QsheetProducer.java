/*
 * Renders a plan as an XHTML quick sheet: a head table of plan attributes, a plan link and a
 * thumbnail, then one table listing the variable definitions and the operator tree with their
 * parameters. getPlanInfoXHTML first collects InfoLine rows. DEF rows come from the definition
 * section, then the operator tree is walked breadth-first using LeveledNode entries in a queue,
 * and each child row is nested under its parent's row. inspectParameter recursively adds PARAM
 * rows for arrays and beans, and resolves definition references through a name-to-definition map.
 * appendInfoLine then writes the rows depth-first, so each operator's parameters appear directly
 * beneath it, and the finished string is cached on the instance.
 */
package de.torvivo.ipo.wui.util;

import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOp;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.IpoSourceParameterDesc;
import de.torvivo.ipo.core.gen.ClassFactory;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.core.util.DefSectionHelper;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QsheetProducer
{
	I_GlobalServices gs;

	IpoPlan plan;

	/**
	 * Set on the first call to getPlanInfoXHTML and returned as is by every later call, so changes
	 * made to the plan afterwards do not show up.
	 */
	String xhtmlResult = null;

	public QsheetProducer(I_GlobalServices gs, IpoPlan plan)
	{
		this.gs = gs;
		this.plan = plan;
	}

	public String getPlanInfoXHTML()
	{
		if (this.xhtmlResult != null)
		{
			return this.xhtmlResult;
		}
		// Top-level rows are every DEF row, then the root OP row; all other rows hang off one of
		// these through nested lines.
		List<InfoLine> infoLines = new ArrayList<>();
		LinkedList<LeveledNode<IpoOpNode, InfoLine>> queue = new LinkedList<>();
		// Filled as each definition is read, so a "!def:" value inside a definition can only
		// resolve to that definition or an earlier one, while operator parameters can use any of
		// them.
		Map<String, IpoDefNode> defMap = new Hashtable<>();

		IpoDefSection defSection = this.plan.getDefSection();
		if (defSection != null)
		{
			IpoDefNode[] nodes = defSection.getDefNodes();
			for (int dni = 0; nodes != null && dni < nodes.length; dni++)
			{
				IpoDefNode defNode = nodes[dni];
				InfoLine defLine = new InfoLine(InfoLine.E_LineType.DEF, defNode.getName());
				infoLines.add(defLine);

				defMap.put(defNode.getName(), defNode);

				IpoParameterDesc ipd = DefSectionHelper.constructParamDescriptionForDef(defNode);
				// Definition parameters carry prefix "d" and start from an empty path, so
				// top-level keys are the bare parameter names.
				inspectParameter(defLine, "d", ipd, defNode.getParams(), defNode.getParamIds(), "", defMap);
			}
		}

		int maxLevel = 0;

		IpoOpNode rootNode = this.plan.getPlanNode();
		// The class name is only a placeholder; level, name and type are filled in when the node
		// leaves the queue, as for every child row.
		InfoLine rootLine = new InfoLine(InfoLine.E_LineType.OP, rootNode.getClassName());
		infoLines.add(rootLine);
		// Each queue entry carries the tree node, the row already created for it and its depth,
		// with the root at 0.
		queue.add(new LeveledNode<IpoOpNode, InfoLine>(0, rootNode, rootLine));
		while (!queue.isEmpty())
		{
			LeveledNode<IpoOpNode, InfoLine> leveledNode = queue.removeFirst();
			IpoOpNode node = leveledNode.getObject();
			InfoLine infoLine = leveledNode.getInfo();

			infoLine.setLevel(leveledNode.getLevel());
			infoLine.setName(node.getName());
			infoLine.setType(node.getClassName());

			// The deepest level decides how many indentation columns the operator table gets.
			maxLevel = Math.max(maxLevel, leveledNode.getLevel());

			try
			{
				// The operator is instantiated only to read its descriptor; if this or a later
				// step fails, the exception is printed and children not yet queued are left out of
				// the sheet, while the node's own row keeps the values set above.
				IpoOp op = (IpoOp) ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(node.getClassName()).newInstance();

				IpoParameterDesc[] pds = op.getOpDesc().getParameterDescs();
				for (int p = 0; pds != null && p < pds.length; p++)
				{
					inspectParameter(infoLine, "p", pds[p], node.getParams(), node.getParamIds(), "", defMap);
				}
				if (node.getChildren() != null && node.getChildren().length > 0)
				{
					IpoSourceParameterDesc[] spds = op.getOpDesc().getSourceParameterDescs();
					for (int n = 0; n < node.getChildren().length; n++)
					{
						IpoOpNode childNode = node.getChildren()[n];
						InfoLine childLine = new InfoLine(InfoLine.E_LineType.OP, childNode.getName());
						// Child rows are nested after the parent's "p" rows, so they render below
						// them.
						infoLine.addNested(childLine);
						// Source parameter descriptors belong to the parent operator, but each is
						// added to the child's row only when it applies to the child's position n,
						// reading the child's own source maps under prefix "s".
						for (int sp = 0; spds != null && sp < spds.length; sp++)
						{
							if (spds[sp].isIndexApplicable(n))
							{
								inspectParameter(childLine, "s", spds[sp], childNode.getSourceParams(),
										childNode.getSourceParamIds(), "", defMap);
							}
						}

						// The child's "p" rows are added only when it is dequeued, so inside the
						// child's row its "s" rows come first, then "p" rows, then its own
						// children.
						queue.add(new LeveledNode<IpoOpNode, InfoLine>(leveledNode.getLevel() + 1, childNode, childLine));
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Build XHTML Result

		StringBuffer xhtml = new StringBuffer();
		// For plan 42 version 3 this is "42-3", giving .../pe/plan/42-3 and
		// .../pe/thumb/42-3/300/180/42-3.png.
		String id_version = this.plan.getId() + "-" + this.plan.getVersion();
		String planUrl = this.gs.getServletBaseURL() + "/pe/plan/" + id_version;
		String imageUrl = this.gs.getServletBaseURL() + "/pe/thumb/" + id_version + "/300/180/" + id_version + ".png";

		xhtml.append("<table class=\"qsheet_head_table\">");
		xhtml.append("<thead><tr><th class=\"first_col\">Attribute</th><th>Value</th></tr></thead>");
		xhtml.append("<tr><td class=\"first_col main_attr\">Plan</td><td class=\"main_attr\">" + this.plan.getId()
				+ "</td></tr>");
		xhtml.append("<tr><td class=\"first_col main_attr\">Name</td><td class=\"main_attr\">"
				+ escapeXml(this.plan.getShortname()) + "</td></tr>");
		String description = this.plan.getDescription();
		xhtml.append("<tr><td class=\"first_col\">Description</td><td>"
				+ (description != null ? escapeXml(description) : "") + "</td></tr>");
		xhtml.append("<tr><td class=\"first_col\">Version</td><td>" + this.plan.getVersion() + "</td></tr>");
		xhtml.append("<tr><td class=\"first_col\">Creation</td><td>" + this.plan.getCreationDate() + "</td></tr>");
		xhtml.append("<tr><td class=\"first_col\">Update</td><td>" + this.plan.getUpdateDate() + "</td></tr>");
		xhtml.append("<tr><td class=\"first_col\">Plan URL</td><td><a href=\"" + planUrl + "\">" + planUrl + "</a></td></tr>");
		xhtml.append("<tr><td class=\"first_col\">Preview</td><td><img src=\"" + imageUrl + "\"/></td></tr>");
		xhtml.append("</table><br>");

		xhtml.append("<table class=\"qsheet_table\">");

		int defs = 0;
		int ops = 0;

		// Only top-level rows are visited here; nested rows are written by appendInfoLine's
		// recursion. Because DEF rows precede the root, the definition header, if there are
		// definitions, comes before the operator header, and each header is written once.
		for (InfoLine line : infoLines)
		{
			boolean header = false;
			if (line.getLineType() == InfoLine.E_LineType.DEF && defs == 0)
			{
				header = true;
				defs++;
			}
			if (line.getLineType() == InfoLine.E_LineType.OP && ops == 0)
			{
				header = true;
				ops++;
			}

			appendInfoLine(xhtml, line, maxLevel, header);
		}

		xhtml.append("</table>");

		this.xhtmlResult = xhtml.toString();
		return this.xhtmlResult;
	}

	/**
	 * Pairs a queued tree node with its depth and the row already created for it.
	 */
	public static class LeveledNode<NodeType, InfoType>
	{
		int level;
		NodeType object;
		InfoType info;

		public LeveledNode(int level, NodeType object, InfoType info)
		{
			this.level = level;
			this.object = object;
			this.info = info;
		}

		public NodeType getObject()
		{
			return this.object;
		}

		public InfoType getInfo()
		{
			return this.info;
		}

		public int getLevel()
		{
			return this.level;
		}
	}

	/**
	 * One sheet row of kind DEF, OP or PARAM; rows form a tree through nestedLines, which
	 * appendInfoLine writes depth-first in list order.
	 */
	public static class InfoLine
	{
		enum E_LineType
		{
			DEF, OP, PARAM
		}

		private E_LineType lineType;
		private int level;
		private String name;
		/**
		 * Parameter id taken from paramIds, -1 when absent; only values above zero are shown,
		 * joined to the prefix.
		 */
		private int index;
		private String defaultValue;
		private String currentValue;
		/**
		 * Origin of a parameter row: "d" for a definition, "p" for an operator parameter, "s" for
		 * a source parameter.
		 */
		private String prefix;
		private String type;

		/**
		 * Flags set by inspectParameter for array and bean types, a "!custom:" bean, and a named
		 * bean looked up through the remote service.
		 */
		private boolean bean;
		private boolean array;
		private boolean custom;
		private boolean named;

		public E_LineType getLineType()
		{
			return this.lineType;
		}

		public void setLineType(E_LineType lineType)
		{
			this.lineType = lineType;
		}

		public String getName()
		{
			return this.name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public int getIndex()
		{
			return this.index;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public String getDefaultValue()
		{
			return this.defaultValue;
		}

		public void setDefaultValue(String defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		public String getCurrentValue()
		{
			return this.currentValue;
		}

		public void setCurrentValue(String currentValue)
		{
			this.currentValue = currentValue;
		}

		public InfoLine(E_LineType lineType, String name)
		{
			super();
			this.lineType = lineType;
			this.name = name;
		}

		/**
		 * Child rows in insertion order, which is also their output order.
		 */
		List<InfoLine> nestedLines = new ArrayList<>();

		public List<InfoLine> getNestedLines()
		{
			return this.nestedLines;
		}

		public boolean hasNestedLines()
		{
			return this.nestedLines.size() > 0;
		}

		public void addNested(InfoLine line)
		{
			this.getNestedLines().add(line);
		}

		public int getLevel()
		{
			return this.level;
		}

		public void setLevel(int level)
		{
			this.level = level;
		}

		public String getPrefix()
		{
			return this.prefix;
		}

		public void setPrefix(String prefix)
		{
			this.prefix = prefix;
		}

		public String getType()
		{
			return this.type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public boolean isBean()
		{
			return this.bean;
		}

		public void setBean(boolean bean)
		{
			this.bean = bean;
		}

		public boolean isArray()
		{
			return this.array;
		}

		public void setArray(boolean array)
		{
			this.array = array;
		}

		public boolean isCustom()
		{
			return this.custom;
		}

		public void setCustom(boolean custom)
		{
			this.custom = custom;
		}

		public boolean isNamed()
		{
			return this.named;
		}

		public void setNamed(boolean named)
		{
			this.named = named;
		}

	}

	/**
	 * Starts with the path still to be built from the descriptor's name.
	 */
	private void inspectParameter(InfoLine parentInfoLine, String prefix, IpoParameterDesc ipoParameterDesc,
			Map<String, String> params, Map<String, Integer> paramIds, String path, Map<String, IpoDefNode> defMap)
	{
		inspectParameter(parentInfoLine, prefix, ipoParameterDesc, params, paramIds, path, defMap, false);
	}

	/**
	 * Adds one PARAM row under parentInfoLine and, for arrays and beans that have a value,
	 * recurses to add element or field rows beneath it. newPath is the flat key into params and
	 * paramIds: "color" at top level, "color.r" for a bean field, "pts[0]" for an array element,
	 * where the caller already passes the finished path with pathAlreadyCompleted set.
	 */
	private void inspectParameter(InfoLine parentInfoLine, String prefix, IpoParameterDesc ipoParameterDesc,
			Map<String, String> params, Map<String, Integer> paramIds, String path, Map<String, IpoDefNode> defMap,
			boolean pathAlreadyCompleted)
	{
		String newPath = "";
		if (!pathAlreadyCompleted)
		{
			if (path != null && path.length() > 0)
			{
				newPath = path + "." + ipoParameterDesc.getName();
			}
			else
			{
				newPath = ipoParameterDesc.getName();
			}
		}
		else
		{
			newPath = path;
		}

		InfoLine infoLine = new InfoLine(InfoLine.E_LineType.PARAM, newPath);
		infoLine.setPrefix(prefix);

		String value = null;
		int paramId = -1;

		// A missing key leaves the value null, shown as an empty cell.
		if (params != null && params.containsKey(newPath))
		{
			value = params.get(newPath);
		}

		if (paramIds != null && paramIds.containsKey(newPath))
		{
			// Stays -1 when the path has no id.
			paramId = Integer.parseInt(paramIds.get(newPath) + "");
		}

		infoLine.setCurrentValue(value);
		infoLine.setIndex(paramId);

		infoLine.setType(ipoParameterDesc.getType());

		parentInfoLine.addNested(infoLine);

		if (ipoParameterDesc.isArrayType())
		{
			infoLine.setArray(true);

			// The element count comes from the keys present in params, e.g. entries for "pts[0]"
			// and "pts[1]" give two element rows.
			int arrayLength = BeanHelper.getArrayLength(newPath, params, false);

			// To avoid infinite recursion, the length of the array is
			// determined from the map entries and the array specifier is
			// cleared before descending into the elements.
			ipoParameterDesc.setArraySpecifier(null);

			for (int i = 0; i < arrayLength; i++)
			{
				// Element paths come from newPath, not from the renamed descriptor, because
				// pathAlreadyCompleted is passed as true.
				ipoParameterDesc.setName(ipoParameterDesc.getName() + "[" + i + "]");
				inspectParameter(infoLine, prefix, ipoParameterDesc, params, paramIds, newPath + "[" + i + "]", defMap,
						true);
			}
		}
		else if (ipoParameterDesc.isBeanType())
		{
			infoLine.setBean(true);

			// A blank value means no bean was chosen, so only the bean row itself is shown.
			if (value == null || value.trim().length() <= 0)
			{
				// NO Bean assigned as value
			}
			else
			{
				boolean proceed = true;

				// A definition reference is replaced by that definition's "v" parameter. Its
				// fields are expanded only when params holds nested entries under this path, and
				// not for a definition that is unknown or has no "v".
				if (value.startsWith("!def:"))
				{
					String defname = value.substring("!def:".length());
					IpoDefNode defNode = defMap.get(defname);
					value = defNode != null ? (String) defNode.getParams().get("v") : null;
					if (value == null || !BeanHelper.isNested(newPath, params))
					{
						proceed = false;
					}
				}
				// After a definition lookup the value is that definition's "v", so it can itself
				// be a "!custom:" or named-bean value; a value starting with "!skip" adds no field
				// rows.
				if (proceed && !value.startsWith("!skip"))
				{
					if (value.startsWith("!custom:"))
					{
						// For "!custom:a.b.Point" the row type becomes a.b.Point, shown as Point,
						// and the value cell is emptied; the class is instantiated only to list
						// its fields, each recursed with this row's path as parent.
						String className = value.substring("!custom:".length());
						infoLine.setType(className);
						infoLine.setCurrentValue("");
						infoLine.setCustom(true);

						try
						{
							IpoBean bean = (IpoBean) ClassFactory.SINGLETON
									.getAndDecorateIfOpOrBean(className).newInstance();
							for (IpoParameterDesc ipd : bean.getBeanDesc().getParameterDescs())
							{
								inspectParameter(infoLine, prefix, ipd, params, paramIds, newPath, defMap);
							}

						}
						catch (Exception e)
						{
							// A failing bean class leaves the row without field rows.
							e.printStackTrace();
						}
					}
					else
					{
						// Any other value names a stored bean, looked up by the parameter's bean
						// classifier type; when found, its implementation class replaces the row
						// type.
						IpoBeanDesc beanDesc = this.gs.getIpoRemoteService().getBeanDescriptionForNamedBean(
								ipoParameterDesc.getBeanClassifier().getType(), value);
						if (beanDesc != null)
						{
							infoLine.setType(beanDesc.getImplDesc().getClazz());
						}
						infoLine.setNamed(true);
						// Fields are listed only when params holds entries below this path.
						if (BeanHelper.isNested(newPath, params) && beanDesc != null)
						{
							for (IpoParameterDesc ipd : beanDesc.getParameterDescs())
							{
								inspectParameter(infoLine, prefix, ipd, params, paramIds, newPath, defMap);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Escapes the five XML special characters, e.g. "a<b" becomes "a&lt;b". Null stays null.
	 */
	private static String escapeXml(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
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

	private void appendInfoLine(StringBuffer xhtml, InfoLine line, int maxLevel, boolean header)
	{
		// With maxLevel 2 there are 3 front columns, so every row must span 3 + 4 = 7 columns.
		int frontColumns = maxLevel + 1; // one column per operator tree level

		switch (line.getLineType())
		{
		case DEF:
		{
			if (header)
			{
				xhtml.append("<thead>");
				xhtml.append("<tr>");
				xhtml.append("<th colspan=\"" + (frontColumns) + "\">Variable Definition</th>");
				xhtml.append("<th>Parameter</th>");
				xhtml.append("<th>Type</th>");
				xhtml.append("<th>Value</th>");
				xhtml.append("<th>Indexed Parameter</th>");
				xhtml.append("</tr>");
				xhtml.append("</thead>");
			}

			xhtml.append("<tr>");

			// A definition row puts its name across the full width; its parameters follow as
			// nested PARAM rows.
			xhtml.append("<td colspan=\"" + (frontColumns + 4) + "\">" + escapeXml(line.getName()) + "</td>");

			String type = line.getType() != null ? line.getType() : "";
			if (type.indexOf(".") > 0)
			{
				type = type.substring(type.lastIndexOf(".") + 1);
			}
			xhtml.append("</tr>");

			break;
		}
		case OP:
		{
			if (header)
			{
				xhtml.append("<thead>");
				xhtml.append("<tr>");
				xhtml.append("<th colspan=\"" + (frontColumns) + "\">Operator</th>");
				xhtml.append("<th>Parameter</th>");
				xhtml.append("<th>Type</th>");
				xhtml.append("<th>Value</th>");
				xhtml.append("<th>Indexed Parameter</th>");
				xhtml.append("</tr>");
				xhtml.append("</thead>");
				xhtml.append("<thead>");
				xhtml.append("<tr>");
				// The second header row labels each front column L0 up to L{maxLevel}.
				for (int i = 0; i < frontColumns; i++)
				{
					xhtml.append("<th>L" + i + "</th>");
				}
				xhtml.append("<th colspan=\"4\"></th>");
				xhtml.append("</tr>");
				xhtml.append("</thead>");
			}

			xhtml.append("<tr>");

			if (line.getLevel() > 0)
			{
				// One empty indentation cell per level, classed by its depth.
				for (int i = 1; i <= line.getLevel(); i++)
				{
					xhtml.append("<td class=\"optree_level_" + i + "\"></td>");
				}
			}

			// The name spans the remaining front columns plus the Parameter column: at level 1
			// with 3 front columns, 1 indent cell + 3 + 3 for the type = 7.
			xhtml.append("<td colspan=\"" + (frontColumns - line.getLevel() + 1) + "\">" + escapeXml(line.getName())
					+ "</td>");

			String type = line.getType() != null ? line.getType() : "";
			// Package names are dropped: "a.b.Foo" becomes "Foo"; a dot at index 0 leaves the text
			// unchanged.
			if (type.indexOf(".") > 0)
			{
				type = type.substring(type.lastIndexOf(".") + 1);
			}
			xhtml.append("<td colspan=\"3\">" + escapeXml(type) + "</td>");
			xhtml.append("</tr>");

			break;
		}
		case PARAM:
		{
			xhtml.append("<tr>");
			xhtml.append("<td colspan=\"" + (frontColumns) + "\"></td>");

			xhtml.append("<td>" + escapeXml(line.getName()) + "</td>");
			String type = line.getType() != null ? line.getType() : "";
			if (type.indexOf(".") > 0)
			{
				type = type.substring(type.lastIndexOf(".") + 1);
			}
			String arrayIndicator = "";
			if (line.isArray())
			{
				arrayIndicator = "[]";
			}
			xhtml.append("<td>" + escapeXml(type) + arrayIndicator + "</td>");

			String value = line.getCurrentValue() != null ? line.getCurrentValue() : "";
			xhtml.append("<td>" + escapeXml(value) + "</td>");

			String indexedName = "";
			// An id of 0 or -1 leaves the cell empty; prefix "p" with id 3 gives "p3".
			if (line.getIndex() > 0)
			{
				indexedName = line.getPrefix() + line.getIndex();
			}
			xhtml.append("<td>" + indexedName + "</td>");

			xhtml.append("</tr>");
			break;
		}
		default:
			break;
		}

		// Nested rows never get a header and share the same column count.
		if (line.hasNestedLines())
		{
			for (InfoLine nested : line.getNestedLines())
			{
				appendInfoLine(xhtml, nested, maxLevel, false);
			}
		}
	}
}
