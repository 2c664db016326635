/*
 * Modal AWT dialog that shows editable text above a row of DONE and CANCEL buttons, and either
 * button hides it. Because the constructor itself calls show(), the caller reads the result
 * through getText right after construction: the edited text after DONE, or empty text after
 * CANCEL.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextDialog extends Dialog {
	TextArea textArea_;

	class OKLNR implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			setVisible(false);
		}
	}

	class CancelLNR implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// After CANCEL, getText returns empty text. The text is cleared before the dialog is
			// hidden, as hiding lets the waiting show() return.
			textArea_.setText("");
			setVisible(false);
		}
	}

	public TextDialog(String title, Frame targetFrame, String initialText) {
		super(targetFrame, title, true);

		setLayout(new BorderLayout(4, 10));

		textArea_ = new TextArea(initialText);
		Container b1 = new Panel();

		// Four equal cells with two empty labels first place the two buttons in the right half of
		// the row.
		b1.setLayout(new GridLayout(1, 4, 4, 0));
		b1.add(new Label());
		b1.add(new Label());

		Button ok = new Button("DONE");
		ok.addActionListener(new OKLNR());

		b1.add(ok);

		Button cancel = new Button("CANCEL");
		cancel.addActionListener(new CancelLNR());

		b1.add(cancel);
		add("South", b1);
		add("Center", textArea_);

		setSize(400, 100);

		// Since the dialog is modal, this blocks until a button listener hides it.
		show();
	}

	public String getText() {
		return textArea_.getText();
	}
}
