/*
 * Places an object in a global context by a layout relation name and an integer offset.
 * setPosition keeps the raw string and also parses it into an E_LayoutRelation, whose axis tells
 * whether the relation acts on X or Y. The two-argument constructor sets both through the setters.
 * The no-arg constructor leaves position and positionFromEnum null and offset 0.
 */
package de.torvivo.ipo.resources.types.positioning;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

@IpoBean(name = "GlobalPosition", author = "jdoe", customizable = true, releaseDate = "", version = "", description = "Positional assignment in a global context (i.e. scene).")
public class GlobalPosition implements PositioningStuff {

	String position;
	
	int offset;
	
	/**
	 * Parsed form of position, read through getPositionType. It is null only when setPosition has
	 * never been called.
	 */
	E_LayoutRelation positionFromEnum;

	public GlobalPosition () {
	}
	
	public GlobalPosition(String position, int offset) {
		super();
		this.setPosition(position);
		this.setOffset(offset);
	}

	public String getPosition() {
		return position;
	}

	/**
	 * The listed choices name all 18 E_LayoutRelation constants, so any choice from this list
	 * parses without falling back.
	 */
	@IpoParam(position = 10, 
			  enumbase = "["
					  +" {text: 'Left'  , value: 'Left'},"
					  +" {text: 'Right'  , value: 'Right'},"
					  +" {text: 'Top'  , value: 'Top'},"
					  +" {text: 'Bottom'  , value: 'Bottom'},"
					  +" {text: 'CenterX'  , value: 'CenterX'},"
					  +" {text: 'CenterY'  , value: 'CenterY'},"
					  +" {text: 'LeftToRight' , value: 'LeftToRight'},"
					  +" {text: 'LeftToCenter' , value: 'LeftToCenter'},"
					  +" {text: 'RightToLeft' , value: 'RightToLeft'},"
					  +" {text: 'RightToCenter' , value: 'RightToCenter'},"
					  +" {text: 'TopToBottom'   , value: 'TopToBottom'},"
					  +" {text: 'TopToCenter'   , value: 'TopToCenter'},"
					  +" {text: 'BottomToTop', value: 'BottomToTop'},"
			          +" {text: 'BottomToCenter', value: 'BottomToCenter'},"
			          +" {text: 'CenterToRight', value: 'CenterToRight'},"
			          +" {text: 'CenterToLeft', value: 'CenterToLeft'},"
			          +" {text: 'CenterToTop', value: 'CenterToTop'},"
			          +" {text: 'CenterToBottom', value: 'CenterToBottom'},"
					  +"]"
		, defaultValue = "Top")
	public void setPosition(String position) {
		// The raw string is stored even when invalid, unlike ReferTo, which rewrites it. After
		// setPosition("Middle"), getPosition returns "Middle" while getPositionType returns Top.
		this.position = position;

		// unknown or missing positions fall back to Top
		try {
			// valueOf is case-sensitive and throws on null or unknown names. Both cases land in
			// the catch, so null also yields Top.
			positionFromEnum = E_LayoutRelation.valueOf(this.position);
		} catch (Exception e) {
			positionFromEnum = E_LayoutRelation.Top;
		}
	}

	public int getOffset() {
		return offset;
	}

	@IpoParam(position = 11)
	public void setOffset(int offset) {
		// Stored as given; negative offsets are accepted.
		this.offset = offset;
	}

	public E_LayoutRelation getPositionType() {
		return positionFromEnum;
	}
}
