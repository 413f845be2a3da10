/*
 * Strips a small backslash-based markup from text and records where groups, labels, words, line
 * breaks and font effects fall in the stripped result. parse hands the markup to a fresh inner
 * Parser. Parser.parse first makes one pass over the characters, building the stripped text and
 * the group, label, line-break and font-effect ranges. It then splits the stripped text into words
 * and sweeps every word and group boundary to cut them into parts, linking parts and their
 * enclosing items both ways by id. All positions are offsets into the stripped text, returned
 * together in a ParserResult.
 */
package de.torvivo.ipo.labs.text.markup;

import de.torvivo.ipo.labs.text.ranges.BeginEnd;
import de.torvivo.ipo.labs.text.ranges.BeginEndType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MultineTextMarkup {

		
	
		/**
		 * Exercises escaped braces, an escaped backslash, a newline code, three nested labelled
		 * groups with escaped parentheses, and a label inside a word; the Java literal doubles
		 * each backslash, so \\\\n reaches the parser as an escaped backslash followed by a plain
		 * n.
		 */
		public final static String SAMPLE_TEXT = "Das ist ein Beispieltext \\{Beispieltext\\} über mehrere Zeilen. Dieser kann" +
				"mit verschiedenen Codes angereichert werden. Da wäre zum Beispiel \\\\n," +
				"welches ein Newline erzeugt, wie hier.\\n " +
				"Es gibt verschiedene gruppierende" +
				"Markierungen. Eine Wortseparierung erfolgt gesteuert " +
				"durch Angabe der Trennzeichen in nwSepRegExp. Desweiteren lassen sich " +
				"({g1}({g2}Grup({g3}pier)un)gen) erzielen mit \\( \\)." +
				"Worte lassen sich zusätzlich mit | tren|{l1}nen.";

		
		/**
		 * Unescaped, the group and label characters are consumed as markup; after ESCAPE they, and
		 * ESCAPE itself, are copied to the stripped text, while ESCAPE_NL and the font-effect
		 * letters become codes instead.
		 */
		public static final Character GROUP_START = '(';
		public static final Character GROUP_END = ')';
		public static final Character LABEL_START = '{';
		public static final Character LABEL_END = '}';
		public static final Character ESCAPE ='\\';
		public static final Character ESCAPE_NL ='n';
		String markup = null;
		ParserResult pr = null;
		
		public MultineTextMarkup(String markup){
			this.markup = markup;
		}
		
		/**
		 * Each call builds a new Parser, so parsing starts from scratch and no result is kept in
		 * this object.
		 */
		public ParserResult parse(){
			Parser parser = new Parser(markup);
			return parser.parse();
		}

		public class Parser{
			
			String text = null;
			
			public Parser(String text){
				this.text = text;
			}
			
			/**
			 * An unmatched ')' throws EmptyStackException and a non-numeric font size throws
			 * NumberFormatException; font effects that are never closed keep end -1.
			 */
			public ParserResult parse() {
				
				StringBuffer stripped = new StringBuffer();
				StringBuffer label = new StringBuffer();
				boolean inSideLabel = false;
				Stack<BeginEnd>groupStack = new Stack<BeginEnd>();
				List<BeginEnd>groups = new ArrayList<BeginEnd>();
				Stack<BeginEnd>fontEffectStack = new Stack<BeginEnd>();
				LinkedList<BeginEnd>fontEffects = new LinkedList<BeginEnd>();
				List<BeginEnd>lineBreaks = new ArrayList<BeginEnd>();
				Map<Integer, String> labelAt = new HashMap<Integer, String>();
				BeginEnd lastArea = null;
				boolean wasEscaped = false;
				int nextIndexToParse = -1;
				
				for (int i = 0; i < text.length(); i++){
					
					// skip the attribute section of a font escape up to the ';'
					if (nextIndexToParse >-1 && i<nextIndexToParse){
						continue;
					}

					
					boolean escaped = wasEscaped;
					wasEscaped = false;
					// This is the index of the last kept character, so each +1 below is the
					// position the next kept character will take; e.g. after 'ab' a newline code
					// is recorded at 2.
					int positionInStrippedBuffer = stripped.length()-1;
					
					Character c = text.charAt(i);
					if (escaped){
						if (c.equals(ESCAPE_NL)){
							lineBreaks.add(new BeginEnd(BeginEndType.Newline,positionInStrippedBuffer+1, positionInStrippedBuffer+1));
						}
						else if (c.equals('_')||
								c.equals('-')||c.equals('s')||
								c.equals('S')||c.equals('j')||
								c.equals('F')){ 
							
							// 'j' passes the check above but matches no case, so type stays null
							// and the code is consumed without producing a range.
							BeginEndType type = null;
							boolean couldBeEnd = true;
							boolean couldBeStart = true;
							switch (c) {
							case '_':
								type = BeginEndType.Underline;
								break;
							case '-':
								type = BeginEndType.Strikethrough;
								break;
							case 's':
								type = BeginEndType.Subscript;
								break;
							case 'S':
								type = BeginEndType.Superscript;
								break;
							case 'F':
								type = BeginEndType.Fontattribute;
								// "\F;" marks an end and "\F" followed by anything else marks a
								// start with attributes; at the very end of the text both remain
								// possible.
								if (i+1<text.length()){
									
									if (text.charAt(i+1) == ';'){
										couldBeStart = false;
									}
									else{
										couldBeEnd = false;
									}
								}
								break;
							}
							
							// The same code toggles, but it closes only the innermost open effect
							// and only when its type matches, so effects must close in reverse
							// order of opening; otherwise a new effect of that type is opened.
							if (!fontEffectStack.isEmpty() && fontEffectStack.peek().getType().equals(type) && couldBeEnd){
								BeginEnd be = fontEffectStack.pop();
								be.setEnd(positionInStrippedBuffer+1);
								if (!couldBeStart){
									nextIndexToParse = text.indexOf(";",i)+1; 
								}
							}
							else {
								if (type!=null){
									BeginEnd be = new BeginEnd(type, positionInStrippedBuffer+1, -1);
									fontEffects.add(be);
									fontEffectStack.push(be);
									
									if (type.equals(BeginEndType.Fontattribute) && !couldBeEnd
											&& text.indexOf(";", i)>-1){
										// Attributes run up to the first ';' and split on '|':
										// "\F12|Serif;" gives fontsize 12.0 and font Serif, while
										// "\F|Serif;" sets only the font.
										String attrText = text.substring(i+1, text.indexOf(";", i));
										String[] attrs = attrText.split("\\|");
										if (attrs!=null&&attrs.length>0){
											if (attrs[0].length()>0){
												Double fontsize = Double.parseDouble(attrs[0]);
												be.setAttribute("fontsize", fontsize);
											}
											if (attrs.length>1){
												be.setAttribute("font", attrs[1]);
											}
										}
										
										// Resumes after the ';' so the attribute text never
										// reaches the stripped output.
										nextIndexToParse = text.indexOf(";",i)+1; 
									}
								}
							}
						}
						else{
							stripped.append(c);
						}
					}
					else { 
						// The backslash itself is dropped and only changes how the next character
						// is read; escape, parenthesis and brace characters are still handled here
						// while a label is being read, because these checks come before
						// inSideLabel.
						if (c.equals(ESCAPE)) wasEscaped = true; 
						else if (c.equals(GROUP_START)){
							// Begin is where the group's first kept character will go; the
							// enclosing open group, if any, is recorded for nesting.
							lastArea = new BeginEnd(BeginEndType.Group);
							lastArea.setBegin(positionInStrippedBuffer+1);
							
							if (groupStack.size()>0){
								lastArea.setSurroundedBy(groupStack.peek());
							}
							groupStack.push(lastArea);
						}
						else if (c.equals(GROUP_END)){
							// Groups are appended when they close, so inner groups come before the
							// groups around them.
							BeginEnd group = groupStack.pop();
							group.setEnd(positionInStrippedBuffer+1);
							groups.add(group);
							lastArea = null;
						}
						else if (c.equals(LABEL_START)) inSideLabel = true;
						else if (c.equals(LABEL_END)){
							// A label right after '(' names that still-open group; anywhere else,
							// including after ')' since that clears lastArea, it is kept by
							// position for whichever word is later found there.
							if (lastArea!=null) lastArea.setLabel(label.toString());
							else labelAt.put(positionInStrippedBuffer+1, label.toString());
							inSideLabel = false;
							label.delete(0, label.length());
						}
						else if (inSideLabel) label.append(c);
						else stripped.append(c);
					}
					
				}			
				
				String strippedText = stripped.toString();
				// Words are whitespace-separated tokens of the stripped text, cut further at each
				// newline code that falls inside them.
				List<BeginEnd> wordBes = splitTextIntoWordList(strippedText, "\\s+", lineBreaks);
				for (BeginEnd g : wordBes){
					List<Integer> posList = new ArrayList<Integer>();
					for (Integer pos : labelAt.keySet()){
						// A word's begin and end both count as inside it; each label position is
						// removed once used, so a position shared by two touching words labels
						// only the first one in list order.
						if (pos>=g.getBegin()&& pos<=g.getEnd()){
							g.setLabel(labelAt.get(pos));
							posList.add(pos);
						}
					}
					for (Integer pos : posList){
						labelAt.remove(pos);
					}
				}
				
				List<BeginEnd> wordsAndGroups = new ArrayList<BeginEnd>();
				wordsAndGroups.addAll(wordBes);
				wordsAndGroups.addAll(groups);
				
				Map<Integer, List<BeginEnd>>startsAt = new HashMap<Integer, List<BeginEnd>>();
				Map<Integer, List<BeginEnd>>endsAt = new HashMap<Integer, List<BeginEnd>>();
				int minBegin = Integer.MAX_VALUE;
				int maxEnd = Integer.MIN_VALUE;
				
				// With no words and no groups, minBegin stays above maxEnd and the sweep below
				// does not run.
				for (BeginEnd be : wordsAndGroups){
					if (!startsAt.containsKey(be.getBegin())){
						startsAt.put(be.getBegin(), new ArrayList<BeginEnd>());
					}
					if (!endsAt.containsKey(be.getEnd())){
						endsAt.put(be.getEnd(), new ArrayList<BeginEnd>());
					}
					startsAt.get(be.getBegin())        .add(be);
					endsAt.get(be.getEnd())				.add(be);
					minBegin = Math.min(minBegin, be.getBegin());
					maxEnd = Math.max(maxEnd, be.getEnd());
				}
				BeginEnd currentPart = null;
				List<BeginEnd> openItems = new ArrayList<BeginEnd>();
				List<BeginEnd> parts = new ArrayList<BeginEnd>();
				// Each word or group boundary closes the current part and, where a word is still
				// open, starts a new one, so every part has a fixed set of enclosing items; e.g.
				// "({g1}({g2}Grup({g3}pier)un)gen)" strips to "Gruppierungen" with boundaries 0,
				// 4, 8, 10 and 13, giving parts Grup, pier, un and gen, each linked to the word
				// and to every group around it.
				for (int i = minBegin; i<=maxEnd;i++){
					int startingAtCount =0;
					int endingAtCount = 0;
					List<BeginEnd> endingItems = null;
					List<BeginEnd> startingItems =null;
					
					if (startsAt.containsKey(i)){
						startingItems = startsAt.get(i);
						startingAtCount = startingItems.size();
					}
					if (endsAt.containsKey(i)){
						endingItems = endsAt.get(i);
						endingAtCount = endingItems.size();
					}
					
					if (endingAtCount>0){
						// No part is open where a group ends after whitespace, e.g. "(one two )".
						if (currentPart==null){
							int start = Math.max(0,i-5);
							strippedText.substring(start, i);
						}
						else currentPart.setEnd(i);
						// Items ending here leave the open set before deciding whether a new part
						// is needed.
						openItems.removeAll(endingItems);
						currentPart = null;
						
						if (!openItems.isEmpty()) {
							boolean insideWord=false;
							for (BeginEnd openItem : openItems){
								if (openItem.getType().equals(BeginEndType.Word)) insideWord = true;
							}
							if (insideWord){
								// If items also start here, the start branch below opens the part
								// instead, so no second part begins at i.
								if (startingAtCount==0){
									// End 0 is a placeholder, replaced at the next boundary or by
									// the stretch pass below.
									currentPart = new BeginEnd(BeginEndType.Part, i,0);
									parts.add(currentPart);
									for (BeginEnd open : openItems){
										open.addPartId(currentPart.getId());
										currentPart.addContainerId(open.getId());
									}	
								}
							}
						}
					}
					
					if (startingAtCount>0){
						
						if (currentPart!=null){
							currentPart.setEnd(i);
							
						}
						
						openItems.addAll(startingItems);
						boolean insideWord = false;
						for (BeginEnd openItem : openItems){
							if (openItem.getType().equals(BeginEndType.Word)) insideWord =true;
						}
						if (insideWord){
							currentPart = new BeginEnd(BeginEndType.Part, i, 0);
							parts.add(currentPart);
	
							for (BeginEnd open : openItems){
								open.addPartId(currentPart.getId());
								currentPart.addContainerId(open.getId());
							}
						}
						
						
					}
				}
				
				
				List<BeginEnd>allBe = new ArrayList<BeginEnd>();
				allBe.addAll(parts);
				allBe.addAll(lineBreaks);
				// Begins are non-negative offsets, so the subtraction cannot overflow; the sort is
				// stable, so a part and a line break with the same begin keep the part first.
				Collections.sort(allBe, new Comparator<BeginEnd>(){
					@Override
					public int compare(BeginEnd o1, BeginEnd o2) {
						return o1.getBegin()-o2.getBegin();
					}						
				});
				// Each part is stretched to the begin of the next part, so the whitespace after a
				// word belongs to the earlier part; e.g. "one two" gives parts 0..4 and 4..7,
				// while a line break sorted between two parts leaves the earlier part ending where
				// its word did.
				for (int i=0; i<allBe.size()-1; i++){
					BeginEnd part = allBe.get(i);
					BeginEnd nextPart = allBe.get(i+1); 
					if (part.getType().equals(BeginEndType.Part)
							&& nextPart.getType().equals(BeginEndType.Part)){
						part.setEnd(nextPart.getBegin());
					}
				}
				
				
				return new ParserResult(groups, wordBes, parts, text, strippedText, lineBreaks, fontEffects);
			}

			/**
			 * Tokens are located with indexOf from the end of the previous token, so repeated
			 * tokens map to successive occurrences, and an empty leading token from leading
			 * whitespace adds no word; breaks must be in ascending order, as parse appends them,
			 * since each split moves begin forward, e.g. a newline code at 2 in "abcd" gives words
			 * 0..2 and 2..4.
			 */
			private List<BeginEnd> splitTextIntoWordList(String text, String regexp, List<BeginEnd>breaks) {
				List<BeginEnd> result = new ArrayList<BeginEnd>();
				String[] split = text.split(regexp);
				int nextAreaStart = 0;
				for (String part : split) {
					int begin = text.indexOf(part, nextAreaStart);
					int end = begin + part.length();
					for (BeginEnd br : breaks){
						if (br.getBegin()>begin && br.getBegin()<end){
							result.add(new BeginEnd(BeginEndType.Word, begin, br.getBegin()));
							begin = br.getBegin();
						}
					}
					if (begin<end){
						result.add(new BeginEnd(BeginEndType.Word, begin, end));
					}
					nextAreaStart = end;
				}
				return result;
			}
			
		}


/**
 * Parses the sample text and discards the result.
 */
public static void main(String[] args) {
	MultineTextMarkup mltm = new MultineTextMarkup(MultineTextMarkup.SAMPLE_TEXT);
	mltm.parse();
}
}
