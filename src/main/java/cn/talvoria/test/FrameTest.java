/*
 * Opens a 100 by 50 frame with background RGB 100, 100, 0. No close operation is set, so closing
 * only hides the frame.
 */
package cn.talvoria.test;

import java.awt.Color;

import javax.swing.JFrame;

public class FrameTest {

	public static void main(String[] args) {
       JFrame j = new JFrame();
       j.setBackground(new Color(100,100,0));
     j.setSize(100,50);
       j.setVisible(true);
     
	}

}
