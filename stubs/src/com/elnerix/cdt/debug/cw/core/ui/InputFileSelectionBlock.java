/*
 * Builds a row of label, text and Browse button. createControl must run before initialize or any
 * path call, because they use the text it makes. A path is valid when, trimmed, it names an
 * existing file, and a path chosen in the dialog replaces the text.
 */
package com.elnerix.cdt.debug.cw.core.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the debugger launch tab's file input: a label, a text and a browse button.
 */
public class InputFileSelectionBlock {
	private String m_label;
	private String m_dialogTitle;
	private boolean m_saveDialog;
	private ModifyListener m_modifyListener;
	private SelectionListener m_selectionListener;
	private Text m_text;
	private String[] m_filterNames;
	private String[] m_filterExtensions;

	public InputFileSelectionBlock(String label, String dialogTitle, boolean saveDialog,
			ModifyListener modifyListener, SelectionListener selectionListener) {
		m_label = label;
		m_dialogTitle = dialogTitle;
		m_saveDialog = saveDialog;
		m_modifyListener = modifyListener;
		m_selectionListener = selectionListener;
	}

	public Composite createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(3, false));
		new Label(control, SWT.NONE).setText(m_label);
		m_text = new Text(control, SWT.SINGLE | SWT.BORDER);
		m_text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		m_text.addModifyListener(m_modifyListener);
		Button browse = new Button(control, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(m_selectionListener);
		browse.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			FileDialog dialog = new FileDialog(control.getShell(), m_saveDialog ? SWT.SAVE : SWT.OPEN);
			dialog.setText(m_dialogTitle);
			dialog.setFilterNames(m_filterNames);
			dialog.setFilterExtensions(m_filterExtensions);
			String path = dialog.open();
			if (path != null)
				setFilePath(path);
		}));
		return control;
	}

	public void initialize(String path, boolean readOnly, String[] filterNames, String[] filterExtensions) {
		m_filterNames = filterNames;
		m_filterExtensions = filterExtensions;
		m_text.setEditable(!readOnly);
		setFilePath(path);
	}

	/** @return true when the path names an existing file */
	public boolean isValid() {
		return new File(getFilePath()).isFile();
	}

	/** @return why the path is not valid, or null */
	public String getError() {
		if (getFilePath().length() == 0)
			return "no file is given";
		return isValid() ? null : "\"" + getFilePath() + "\" is not an existing file";
	}

	public void setFilePath(String path) {
		m_text.setText(path);
	}

	public String getFilePath() {
		return m_text.getText().trim();
	}
}
