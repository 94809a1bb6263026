package com.eltima.components.ui;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.Test;

public class DatePickerTest {

	/** HistoryMessagePanel parses getText() with "yyyy-MM-dd": typed dates count, bad typing keeps the last date. */
	@Test
	public void getTextGivesTheTypedDateInTheFormat() {
		DatePicker picker = new DatePicker(new Date(), "yyyy-MM-dd", null, null);
		JFormattedTextField field = ((JSpinner.DateEditor) picker.getEditor()).getTextField();
		field.setText("2015-03-07");
		assertEquals("2015-03-07", picker.getText());
		field.setText("7.3.2015");
		assertEquals("2015-03-07", picker.getText());
	}
}
