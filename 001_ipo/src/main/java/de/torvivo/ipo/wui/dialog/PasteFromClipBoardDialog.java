package de.torvivo.ipo.wui.dialog;

import com.vaadin.data.Item;
import com.vaadin.ui.Button;
import com.vaadin.ui.Select;
import com.vaadin.ui.Window;

import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.util.List;

/**
 * Modal dialog for choosing one clipboard key. Ok passes the key to the recipient and closes the
 * dialog.
 */
public class PasteFromClipBoardDialog extends Window {

	I_Recipient r;
	
	public PasteFromClipBoardDialog(I_GlobalServices gs, final Window parent, String question, List<String> keys, ClipBoard clipBoard, final I_Recipient recipient) {
		r = recipient;
		setCaption(question);
		setModal(true);
		setSizeUndefined();
		setWidth("40%");

		final Select opSelect = getListAsSelect(keys, clipBoard); 
		addComponent(opSelect);

		final Window dialog = this;
		addComponent(new Button("Ok", new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// With nothing selected, Ok only closes the dialog.
				if (opSelect.getValue() != null)
					r.gotInput(opSelect.getValue().toString());
				parent.removeWindow(dialog);
			}
		}));
		
		parent.addWindow(this);
	}
	
	private Select getListAsSelect(List<String> list, ClipBoard clipBoard) {
		Select opSelect = new Select();
		// New items are off, so only the listed keys can be chosen.
		opSelect.setNewItemsAllowed(false);
		opSelect.addContainerProperty("display", String.class, "");
		opSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		opSelect.setItemCaptionPropertyId("display");
		opSelect.setInvalidAllowed(false);
		
		for (String key : list) {
			Item item = opSelect.addItem(key);
			// Caption shows the key and the clip's op name or bean values, e.g. "[CLIP-OP-3] Square".
			ClipBoardItem clip = clipBoard.getItem(key);
			item.getItemProperty("display").setValue ("[" + key + "] " + (clip.getOpNode() != null ? clip.getOpNode().getName() : clip.getBeanMap()));
		}
		
		return opSelect;
	}
	
}
