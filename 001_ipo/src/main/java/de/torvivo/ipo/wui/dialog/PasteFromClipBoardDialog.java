/*
 * Shows a modal window that lists the given clipboard keys in a select box. Pressing Ok passes the
 * chosen key to the recipient and closes the window. The constructor adds the window to its
 * parent, so creating it is enough to show it.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.data.Item;
import com.vaadin.ui.Button;
import com.vaadin.ui.Select;
import com.vaadin.ui.Window;

import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.util.List;

public class PasteFromClipBoardDialog extends Window {

	I_Recipient r;
	
	public PasteFromClipBoardDialog(I_GlobalServices gs, final Window parent, String question, List<String> keys, ClipBoard clipBoard, final I_Recipient recipient) {
		r = recipient;
		setCaption(question);
		setModal(true);
		setSizeUndefined();
		setWidth("40%");

		final Select clipSelect = getListAsSelect(keys, clipBoard); 
		addComponent(clipSelect);

		final Window dialog = this;
		addComponent(new Button("Ok", new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// With nothing selected, Ok only closes the dialog.
				if (clipSelect.getValue() != null)
					r.gotInput(clipSelect.getValue().toString());
				parent.removeWindow(dialog);
			}
		}));
		
		parent.addWindow(this);
	}
	
	/**
	 * Items are keyed by clipboard key and captioned from a display property, and new entries
	 * cannot be typed in. Every key must exist in the clipboard, because the caption reads the
	 * clipboard item directly.
	 */
	private Select getListAsSelect(List<String> list, ClipBoard clipBoard) {
		Select clipSelect = new Select();
		clipSelect.setNewItemsAllowed(false);
		clipSelect.addContainerProperty("display", String.class, "");
		clipSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		clipSelect.setItemCaptionPropertyId("display");
		clipSelect.setInvalidAllowed(false);
		
		for (String key : list) {
			Item item = clipSelect.addItem(key);
			// Caption shows the key and the clip's op name or bean values, e.g. "[CLIP-OP-3] Square".
			ClipBoardItem clip = clipBoard.getItem(key);
			item.getItemProperty("display").setValue ("[" + key + "] " + (clip.getOpNode() != null ? clip.getOpNode().getName() : clip.getBeanMap()));
		}
		
		return clipSelect;
	}
	
}
