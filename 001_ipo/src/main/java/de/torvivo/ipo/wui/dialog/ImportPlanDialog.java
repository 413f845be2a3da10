/*
 * Shows a modal window with an upload control and buffers the uploaded file in memory. On a
 * successful upload it hands the content as a string to the recipient and closes the window. The
 * constructor adds the window to its parent, so creating it is enough to show it.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ImportPlanDialog extends Window {

	Recipient r;

	public ImportPlanDialog(I_GlobalServices gs, Window parent, String question, final Recipient recipient) {
		r = recipient;
		setCaption(question);
		setModal(true);
		setSizeUndefined();
		setWidth("40%");

		MyUploadReceiver receiver = new MyUploadReceiver();
		Window win = this;

		Upload uploadPlan = new Upload(gs.getMessageService().getMessageForKey(E_TextResources.ID_BTN_UPLOAD_PLAN), receiver);
		// FinishedListener also fires on failed uploads; only a complete one reaches the recipient,
		// a failed one leaves the dialog open.
		uploadPlan.addListener(new Upload.FinishedListener() {
			@Override
			public void uploadFinished(Upload.FinishedEvent event) {
				if (!(event instanceof Upload.SucceededEvent))
					return;
				// The bytes are decoded with the platform default charset.
				recipient.gotInput(new String(receiver.getBos().toByteArray()));
				parent.removeWindow(win);
			}
		});

		this.addComponent(uploadPlan);

		parent.addWindow(this);
	}

	public static class MyUploadReceiver implements Upload.Receiver {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		@Override
		public OutputStream receiveUpload(String filename, String mimeType) {
			// A new buffer for each upload keeps a retried upload from appending to the bytes of
			// an earlier one.
			bos = new ByteArrayOutputStream();
			return bos;
		}

		public ByteArrayOutputStream getBos() {
			return bos;
		}
	}

	public interface Recipient {
		public void gotInput(String input);
	}

}
