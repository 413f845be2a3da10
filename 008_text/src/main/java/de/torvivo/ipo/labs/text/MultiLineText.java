/*
 * Turns a markup string into shapes laid out within a fixed width and sorted into layers: glyph
 * outlines plus logical, ascent, descent and black-box rectangles for each parser part on each
 * line, and one rectangle per line. getLayers calls init, which parses the markup and builds an
 * attributed string with the font, size and per-range effects, plus two line break measurers over
 * it. Then it walks the text line by line, honouring the parser's forced breaks, and emits shapes
 * for every part that overlaps the line. The lines it finds are stored back into the shared parser
 * result, which getAddressRangeTranslator reads, so getLayers must run before it.
 */
package de.torvivo.ipo.labs.text;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.labs.text.markup.MultineTextMarkup;
import de.torvivo.ipo.labs.text.markup.ParserResult;
import de.torvivo.ipo.labs.text.ranges.AddressRangeTranslator;
import de.torvivo.ipo.labs.text.ranges.BeginEnd;
import de.torvivo.ipo.labs.text.ranges.BeginEndType;
import de.torvivo.ipo.labs.text.ranges.MultiLineTextAddressRangeTranslator;
import de.torvivo.ipo.resources.types.IpoFont;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IpoBean(version = "1", //
		description = "MultilineText produces text shape sets.", //
		author = "jdoe", //
		name = "MultiLineText", //
		releaseDate = "@releaseDate@")
public class MultiLineText {

	/**
	 * Keys of the map returned by getLayers; TextView turns its view type string into one of these
	 * with valueOf, so the names must stay equal to the values it offers.
	 */
	public enum ShapesetType {
		Text, LogicalBounds, AscentBounds, DescentBounds, BlackBoxBounds, LineBounds,
	}

	Alignment alignment = Alignment.Left;

	/**
	 * lineMeasurer breaks the text into lines, while partMeasurer, over the same iterator, lays
	 * out one part on its own to get that part's outline; init builds both again on every call.
	 */
	private LineBreakMeasurer lineMeasurer, partMeasurer;

	private AttributedString paragraph;

	private ParserResult parserResult;

	private String markup;

	private float width;

	private IpoFont font;

	private float fontsize;

	private IpoFont[] extraFonts;

	public static enum Alignment {
		Center, Right, Left, Justify
	};

	public String getMarkup() {
		return markup;
	}

	@IpoParam(position = 2, defaultValue = "(Multi)(Line)", type = "longtext")
	public void setMarkup(String markup) {
		this.markup = markup;
	}

	public float getWidth() {
		return width;
	}

	@IpoParam(position = 1, defaultValue = "200")
	public void setWidth(float width) {
		this.width = width;
	}

	@IpoParam(position = 1, //
			enumbase = "[{text: 'center', value: 'Center'},{text: 'right', value: 'Right'},{text: 'left', value: 'Left'},{text: 'justify', value: 'Justify'}]", //
			defaultValue = "Left")
	public void setAlignment(String alignment) {
		// valueOf is case sensitive: "center" throws IllegalArgumentException, and null throws
		// NullPointerException.
		this.alignment = Enum.valueOf(Alignment.class, alignment);
	}

	public String getAlignment() {
		return alignment.toString();
	}

	private void init(String markup, Alignment alignment) {

		ParserResult pr = new MultineTextMarkup(markup).parse();

		// Attributes are set on the stripped text, so every begin and end from the parser indexes
		// the text without markup.
		AttributedString text = new AttributedString(pr.getStrippedInput());

		// Starting value only; the alignment step further down replaces it for the whole text.
		text.addAttribute(TextAttribute.JUSTIFICATION, TextAttribute.JUSTIFICATION_NONE);

		// Fallback when no font is set. Only this font's name reaches the text, not its size, so
		// the size comes from the SIZE attributes below.
		Font defaultFont = new Font(null, Font.PLAIN, 18);
		if (font != null) {
			defaultFont = font.getFont();
		}

		// A font size of zero or less leaves SIZE unset for the whole text; only font effects can
		// then give sizes.
		if (fontsize > 0) {
			text.addAttribute(TextAttribute.SIZE, fontsize);
		}

		// Registration lets the family name set below resolve to this font; the result is only
		// printed.
		boolean registered = GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(defaultFont);
		System.out.println("Font " + defaultFont.getFontName() + " registered: " + registered);

		text.addAttribute(TextAttribute.FAMILY, defaultFont.getFontName());

		System.out.println(defaultFont.getAttributes());

		List<BeginEnd> effects = pr.getEffects();

		// Each effect becomes zero or more attribute/value pairs over [begin, end); because
		// addAttribute replaces earlier values, a later effect wins where ranges overlap.
		for (BeginEnd effect : effects) {
			List<AttributedCharacterIterator.Attribute> attribute = new ArrayList<AttributedCharacterIterator.Attribute>();
			List<Object> value = new ArrayList<Object>();

			if (effect.getType().equals(BeginEndType.Underline)) {
				attribute.add(TextAttribute.UNDERLINE);
				value.add(TextAttribute.UNDERLINE_ON);
			} else if (effect.getType().equals(BeginEndType.Subscript)) {
				attribute.add(TextAttribute.SUPERSCRIPT);
				value.add(TextAttribute.SUPERSCRIPT_SUB);
			} else if (effect.getType().equals(BeginEndType.Superscript)) {
				attribute.add(TextAttribute.SUPERSCRIPT);
				value.add(TextAttribute.SUPERSCRIPT_SUPER);
			} else if (effect.getType().equals(BeginEndType.Strikethrough)) {
				attribute.add(TextAttribute.STRIKETHROUGH);
				value.add(TextAttribute.STRIKETHROUGH_ON);
			} else if (effect.getType().equals(BeginEndType.Fontattribute)) {

				// Local variable that hides the fontsize field.
				Double fontsize = null;
				if (effect.getAttribute("fontsize") != null) {
					attribute.add(TextAttribute.SIZE);
					value.add(effect.getAttribute("fontsize"));
					// The cast assumes the parser stores the size as a Double; any other type
					// throws ClassCastException.
					fontsize = (Double) effect.getAttribute("fontsize");
				}
				if (effect.getAttribute("font") != null) {

					// use the explicit size, else the size already set at the effect's start
					Integer fsize = 10;
					if (fontsize != null) {
						fsize = fontsize.intValue();
					} else {
						// Reads the SIZE in force at the effect's first character, including sizes
						// set by earlier effects. For example, with a global size of 14 this gives
						// 14; with no size set anywhere, fsize stays 10.
						AttributedCharacterIterator it = text.getIterator();
						it.setIndex(effect.getBegin());
						Map<AttributedCharacterIterator.Attribute, Object> map = it.getAttributes();
						Number size = (Number) map.get(TextAttribute.SIZE);
						if (size != null) {
							fsize = size.intValue();
						}
					}

					String fontAddress = effect.getAttribute("font").toString();

					Font f = lookupFontAddressInExtraFonts(fontAddress);
					// a font not among the extra fonts leaves the family in effect as it is
					if (f != null) {
						GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
						attribute.add(TextAttribute.FAMILY);
						value.add(f.getFontName());
					}
					// The size is added whenever a font is named, even when the lookup found
					// nothing.
					attribute.add(TextAttribute.SIZE);
					value.add(fsize);
				}
			}

			for (int i = 0; i < attribute.size(); i++) {
				text.addAttribute(attribute.get(i), value.get(i), effect.getBegin(), effect.getEnd());
			}

		}

		paragraph = text;
		parserResult = pr;
		// Full justification only changes lines through getJustifiedLayout during layout.
		if (alignment.equals(Alignment.Justify)) {
			paragraph.addAttribute(TextAttribute.JUSTIFICATION, TextAttribute.JUSTIFICATION_FULL);
		} else {
			paragraph.addAttribute(TextAttribute.JUSTIFICATION, TextAttribute.JUSTIFICATION_NONE);
		}

		AttributedCharacterIterator textACIT = text.getIterator();

		// No transform, no antialiasing and no fractional metrics; both measurers use the same
		// settings, so part outlines match the line metrics.
		lineMeasurer = new LineBreakMeasurer(textACIT, new FontRenderContext(null, false, false));

		partMeasurer = new LineBreakMeasurer(textACIT, new FontRenderContext(null, false, false));
	}

	/**
	 * Returns null when there are no extra fonts, when an index is out of range, or when no name
	 * matches.
	 */
	private Font lookupFontAddressInExtraFonts(String fontAddress) {
		if (getExtraFonts() == null || getExtraFonts().length == 0) {
			return null;
		}
		// "[n]" addresses an extra font by index, anything else by name
		if (fontAddress.matches("\\[[0-9]+\\]")) {
			// For example, "[1]" with two extra fonts gives the second font; "[2]" gives null. A
			// number too large for an int makes parseInt throw.
			int index = Integer.parseInt(fontAddress.substring(1, fontAddress.indexOf("]")));
			if (index < getExtraFonts().length) {
				return extraFonts[index].getFont();
			}
		} else {
			for (IpoFont ifont : getExtraFonts()) {
				if (ifont.getName().equals(fontAddress)) {
					return ifont.getFont();
				}
			}
		}
		return null;
	}

	public Map<ShapesetType, List<Shape>> getLayers() {
		return getShapesAndSetLinesToParserResult();
	}

	private Map<ShapesetType, List<Shape>> getShapesAndSetLinesToParserResult() {

		// Every call parses and lays out again, so setter changes take effect here.
		init(getMarkup(), alignment);

		ParserResult pr = parserResult;
		pr.setLines(null);

		Map<ShapesetType, List<Shape>> m = new HashMap<ShapesetType, List<Shape>>();
		m.put(ShapesetType.Text, new ArrayList<Shape>());
		m.put(ShapesetType.BlackBoxBounds, new ArrayList<Shape>());
		m.put(ShapesetType.LogicalBounds, new ArrayList<Shape>());
		m.put(ShapesetType.AscentBounds, new ArrayList<Shape>());
		m.put(ShapesetType.DescentBounds, new ArrayList<Shape>());
		m.put(ShapesetType.LineBounds, new ArrayList<Shape>());

		long icMillis = 0;
		int ic = 0;

		float formatWidth = width;
		float drawPosY = 0;
		float drawPosX = 0;

		List<BeginEnd> lines = new ArrayList<BeginEnd>();
		BeginEnd currentLine = null;

		lineMeasurer.setPosition(0);

		// An empty stripped text runs no iterations: each layer list stays empty and lines ends up
		// empty.
		while (lineMeasurer.getPosition() < pr.getStrippedInput().length()) {
			int start = lineMeasurer.getPosition();

			// find the next forced line break after start and how many breaks fall on it
			int linebreakAt = -1;
			// Example: new lines beginning at 5, 5 and 9 with start 0 give linebreakAt 5 and a
			// count of 2. This relies on getNewLines being ordered by begin, and a break exactly
			// at start is not counted.
			int linebreakAtCount = 1;
			boolean lineBreakOccured = false;
			if (pr.getNewLines() != null) {
				for (BeginEnd br : pr.getNewLines()) {
					if (linebreakAt == -1) {
						if (br.getBegin() > start) {
							linebreakAt = br.getBegin();
						}
						continue;
					} else {
						if (br.getBegin() == linebreakAt) {
							linebreakAtCount++;
							continue;
						} else {
							break;
						}
					}
				}
			}

			TextLayout layout = null;
			if (linebreakAt != -1) {
				// The limit makes the line stop at the forced break; false as the last argument
				// lets it break inside a word when no whole word fits.
				layout = lineMeasurer.nextLayout(formatWidth, linebreakAt, false);
			} else {
				layout = lineMeasurer.nextLayout(formatWidth);
			}

			// Only changes the layout when JUSTIFICATION is full; Justify alignment keeps drawPosX
			// at 0.
			layout = layout.getJustifiedLayout(formatWidth);

			// Top of the current line; the rectangles built below hang from it.
			float previousLineBottom = drawPosY;
			drawPosY += layout.getAscent();
			// Example: width 200 and advance 120 give x 40 for Center and 80 for Right.
			if (alignment.equals(Alignment.Center)) {
				drawPosX = (formatWidth - layout.getAdvance()) / 2;
			} else if (alignment.equals(Alignment.Right)) {
				drawPosX = formatWidth - layout.getAdvance();
			} else if (alignment.equals(Alignment.Left)) {
				drawPosX = 0;
			}

			int cc = layout.getCharacterCount();

			if (linebreakAt != -1) {
				// False when the width wrapped the line before the break; the next iteration then
				// finds the same break again.
				if ((start + cc) >= linebreakAt) {
					lineBreakOccured = true;
				}
			}
			currentLine = new BeginEnd(BeginEndType.Line, start, start + cc);
			lines.add(currentLine);

			String lineText = pr.getStrippedInput().substring(start, start + cc);
			List<BeginEnd> bes = getCurrentPartsFromParserResult(start, cc, pr);

			AffineTransform transXY = AffineTransform.getTranslateInstance(drawPosX, drawPosY);
			AffineTransform transX = AffineTransform.getTranslateInstance(drawPosX, 0d);

			for (BeginEnd be : bes) {

				// begin/end are relative to the line and clipped to it; begin2/end2 are the same
				// span in absolute positions. Example: a line at 10 with 8 characters and a part
				// spanning 6 to 12 gives 0, 2 and 10, 12.
				int begin = Math.max(0, be.getBegin() - start);
				int end = Math.min(be.getEnd() - start, lineText.length());

				int begin2 = Math.max(start, be.getBegin());
				int end2 = Math.min(be.getEnd(), start + lineText.length());

				// An empty overlap, such as a part whose end equals the line start, adds no
				// shapes.
				if (begin == end) {
					continue;
				}

				currentLine.addPartId(be.getId());
				try {
					Date d1 = new Date();

					// Lays out only the part's clipped text, then moves its outline to the left
					// edge of the part's black box inside the full line.
					partMeasurer.setPosition(begin2);
					TextLayout singleLayout = partMeasurer.nextLayout(formatWidth, end2, false);
					// BlackBoxBounds
					Shape bbb = layout.getBlackBoxBounds(begin, end).getBounds();

					m.get(ShapesetType.BlackBoxBounds).add(transXY.createTransformedShape(bbb));
					AffineTransform at = AffineTransform.getTranslateInstance(bbb.getBounds().getX(), 0d);
					Shape part = singleLayout.getOutline(at);

					// logical, ascent and descent bounds, moved horizontally below
					Rectangle2D lb = new Rectangle2D.Double(part.getBounds().getX(),
							previousLineBottom, part.getBounds().getWidth(), layout.getAscent() + layout.getDescent());
					Rectangle2D ab = new Rectangle2D.Double(part.getBounds().getX(),
							previousLineBottom, part.getBounds().getWidth(), layout.getAscent());
					Rectangle2D db = new Rectangle2D.Double(part.getBounds().getX(),
							previousLineBottom + layout.getAscent(), part.getBounds().getWidth(), layout.getDescent());

					m.get(ShapesetType.LogicalBounds).add(transX.createTransformedShape(lb));
					m.get(ShapesetType.AscentBounds).add(transX.createTransformedShape(ab));
					m.get(ShapesetType.DescentBounds).add(transX.createTransformedShape(db));
					m.get(ShapesetType.Text).add(transXY.createTransformedShape(part));

					Date d2 = new Date();
					icMillis += (d2.getTime() - d1.getTime());

					ic++;
				} catch (Throwable t) {
					System.out.println("Error getting: " + begin + "," + end + " (" + begin2 + "," + end2 + ") from " + lineText
							+ " " + t.getStackTrace()[0]);
				}
			}

			// LineBounds
			Rectangle2D lineBounds = new Rectangle2D.Float(drawPosX, previousLineBottom, layout
					.getAdvance(), layout.getAscent() + layout.getDescent());
			// One entry per line, while the other layers have one entry per part per line, so
			// their indices do not match.
			m.get(ShapesetType.LineBounds).add(lineBounds);

			// Moves to the next line's top: descent plus leading.
			drawPosY += layout.getDescent() + layout.getLeading();
			// consecutive breaks produce empty lines of the same height
			if (linebreakAtCount > 1) {
				if (lineBreakOccured) {
					for (int i = 0; i < linebreakAtCount - 1; i++) {
						lines.add(new BeginEnd(BeginEndType.Line, start + cc, start + cc));
					}
					float diff = (drawPosY - (previousLineBottom)) * (linebreakAtCount - 1);
					drawPosY += diff;
				}
			}
		}

		pr.setLines(lines);

		return m;
	}

	/**
	 * Picks parts whose begin or end falls in [start, start + cc), and parts that start before the
	 * line and end at or after its end, such as a word wrapped over several lines.
	 */
	private List<BeginEnd> getCurrentPartsFromParserResult(int start, int cc, ParserResult result) {
		List<BeginEnd> parts = new ArrayList<BeginEnd>();
		for (BeginEnd part : result.getParts()) {
			// A part ending exactly at start is also picked; the layout loop skips it as an empty
			// overlap.
			if (((part.getBegin() >= start) && (part.getBegin() < start + cc)) || ((part.getEnd() >= start) && (part.getEnd() < start + cc))
					|| ((part.getBegin() < start) && (part.getEnd() >= start + cc))) {
				parts.add(part);
			}
		}
		return parts;
	}

	/**
	 * Reads the lines set by the last getLayers call, so getLayers must run first; with no earlier
	 * call parserResult is null.
	 */
	public AddressRangeTranslator getAddressRangeTranslator() {
		ParserResult pr = parserResult;
		List<BeginEnd> bes = new ArrayList<BeginEnd>();
		bes.addAll(pr.getGroups());
		bes.addAll(pr.getWords());
		bes.addAll(pr.getLines());
		bes.addAll(pr.getParts());
		return new MultiLineTextAddressRangeTranslator(bes);
	}

	public IpoFont getFont() {
		return font;
	}

	@IpoParam(position = 3)
	public void setFont(IpoFont font) {
		this.font = font;
	}

	public float getFontsize() {
		return fontsize;
	}

	@IpoParam(position = 4, defaultValue = "12")
	public void setFontsize(float fontsize) {
		this.fontsize = fontsize;
	}

	public IpoFont[] getExtraFonts() {
		return extraFonts;
	}

	@IpoParam(position = 5)
	public void setExtraFonts(IpoFont[] extraFonts) {
		this.extraFonts = extraFonts;
	}

}
