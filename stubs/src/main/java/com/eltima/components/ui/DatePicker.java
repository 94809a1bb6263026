// Stand-in for the eltima DatePicker component (not the real product): a date spinner showing the
// date in the given format; the arrows step the field under the caret (day, month or year).
package com.eltima.components.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DatePicker extends JSpinner {
	private static final long serialVersionUID = 1L;

	private final String format;

	/** font and size may be null (component defaults). */
	public DatePicker(Date date, String format, Font font, Dimension size) {
		super(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
		this.format = format;
		setEditor(new JSpinner.DateEditor(this, format));
		if (font != null) {
			((JSpinner.DateEditor) getEditor()).getTextField().setFont(font);
		}
		if (size != null) {
			setPreferredSize(size);
		}
	}

	/** The chosen date in the picker's format; text typed but not yet committed counts when valid. */
	public String getText() {
		try {
			commitEdit();
		} catch (ParseException e) {
			// invalid typing: the last valid date stays
		}
		return new SimpleDateFormat(format).format((Date) getValue());
	}
}
