/*
 * Describes how to place one object against another: referTo names the other object by index or
 * label, the relation picks which edges or centres to align, and offset is added to the resulting
 * move. Layout reads getReferTo, getRelationType and getOffset when it links objects and moves
 * their boxes.
 */
package de.torvivo.ipo.resources.types.positioning;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.types.addressing.ReferTo;

@IpoBean(
		name="RelativePosition",
		author="example-author",
		description="Positional assignment in a relative context (to another object).",
		version="",
		releaseDate="",
		customizable=true
		)
public class RelativePosition implements PositioningStuff {
	ReferTo referTo;
	String meToOther;
	int offset;
	/**
	 * Parsed form of meToOther; stays null after the no-arg constructor until setMeToOther runs.
	 */
	E_LayoutRelation meToOtherFromEnum;
	
	public RelativePosition() {}

	public RelativePosition(ReferTo referTo, String meToOther, int offset) {
		this.referTo = referTo;
		this.setMeToOther(meToOther);
		this.offset = offset;
	}
	
	public ReferTo getReferTo() {
		return referTo;
	}

	@IpoParam(
			position=10
			)
	public void setReferTo(ReferTo referTo) {
		this.referTo = referTo;
	}
	
	public String getMeToOther() {
		return meToOther;
	}

	@IpoParam(	
			position=11,
			enumbase="[ {text: 'Left'  , value: 'Left'}, " +
					"{text: 'Right'  , value: 'Right'}, " +
					"{text: 'Top'  , value: 'Top'}, " +
					"{text: 'Bottom'  , value: 'Bottom'}, " +
					"{text: 'CenterX'  , value: 'CenterX'}, " +
					"{text: 'CenterY'  , value: 'CenterY'}, " +
					"{text: 'LeftToRight' , value: 'LeftToRight'}, " +
					"{text: 'LeftToCenter' , value: 'LeftToCenter'}, " +
					"{text: 'RightToLeft' , value: 'RightToLeft'}, " +
					"{text: 'RightToCenter' , value: 'RightToCenter'}, " +
					"{text: 'TopToBottom'   , value: 'TopToBottom'}, " +
					"{text: 'TopToCenter'   , value: 'TopToCenter'}, " +
					"{text: 'BottomToTop', value: 'BottomToTop'}, " +
					"{text: 'BottomToCenter', value: 'BottomToCenter'}, " +
					"{text: 'CenterToRight', value: 'CenterToRight'}, " +
					"{text: 'CenterToLeft', value: 'CenterToLeft'}, " +
					"{text: 'CenterToTop', value: 'CenterToTop'}, " +
					"{text: 'CenterToBottom', value: 'CenterToBottom'}," +
					"]"
			)
	public void setMeToOther(String meToOther) {
		// Keeps the string and the enum in step: a null or unknown name, such as "left" in lower
		// case, makes valueOf fail, so both become Left.
		this.meToOther = meToOther;
		// unknown names fall back to Left
		E_LayoutRelation relation = null;
		try {
			relation = E_LayoutRelation.valueOf(this.meToOther);
		} catch (IllegalArgumentException | NullPointerException e) {
			relation = null;
		}
		if(relation != null) {
			this.meToOtherFromEnum = relation;
		} else {
			this.meToOtherFromEnum = E_LayoutRelation.Left;
			this.meToOther = this.meToOtherFromEnum.name();
		}
	}
	
	public int getOffset() {
		return offset;
	}
	
	@IpoParam(
			position=12
			)
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public E_LayoutRelation getRelationType() {
		return meToOtherFromEnum;
	}
	
}
