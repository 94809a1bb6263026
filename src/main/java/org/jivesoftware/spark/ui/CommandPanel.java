/*
 * Lays out a left-aligned row of rollover buttons and lets a local preference hide each button as
 * it is added. The preference is keyed by the button's tooltip text. The constructor picks the
 * layout gaps by platform and sets a fixed background colour unless the system look and feel is in
 * use.
 */
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.JPanel;

import org.jivesoftware.Spark;
import org.jivesoftware.resource.Default;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class CommandPanel extends JPanel {
    private final Image backgroundImage;
    public CommandPanel() {
        // Use Flow Layout
        if (Spark.isWindows()) {
            // On Windows the buttons sit flush with no gaps; elsewhere they get 5 px horizontal
            // and vertical gaps.
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        }
        else {
            setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        }

        backgroundImage = Default.getImageIcon("COMMAND_BAR_BACKGROUND").getImage();

        if (!SettingsManager.getLocalPreferences().useSystemLookAndFeel()) {
            setBackground(new Color(255, 166, 0));
        }
    }

    /**
     * Appends the button at the end of the row. A stored value of "true" hides it, any other
     * stored value shows it, and no stored value leaves its visibility unchanged.
     */
    public void addbutton(RolloverButton rbutton) {

        String name=rbutton.getToolTipText();
        String value=SettingsManager.getLocalPreferences().getKeyValue(name);
        add(rbutton);

		if (value != null) {

		if(value.equals("true")){
			rbutton.setVisible(false);
		}
		else{
			rbutton.setVisible(true);
		}
}


    }

    /**
     * Works like addbutton(RolloverButton), but inserts at pos, which Container.add requires to be
     * -1 (the end) or within the current component count.
     */
    public void addbutton(RolloverButton rbutton,int pos) {
    	String name=rbutton.getToolTipText();
    	String value=SettingsManager.getLocalPreferences().getKeyValue(name);
        add(rbutton,pos);

		if (value != null) {
		if(value.equals("true")){
			rbutton.setVisible(false);
		}
		else{
			rbutton.setVisible(true);
		}
}

    }

}
