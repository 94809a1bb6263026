/*
 * Builds a frame with a blue panel and text field b_a in the content pane, and field b_b in the
 * layered pane at layer 300. b_b stays hidden until a key event in b_a shows it with that key's
 * character. actionPerformed swaps the two fields' layers.
 */
package cn.talvoria.test;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LayeredPaneTest extends JFrame implements ActionListener {
	private static final long serialVersionUID = 4785452373598819719L;

	private JTextField b_a = null;

	private JTextField b_b = null;
    private JPanel backJpanel;
	private JLayeredPane lp = null;

	public LayeredPaneTest() {
		super("JLayeredPane");
        
        backJpanel  = new JPanel();
        backJpanel.setBackground(Color.blue);
        backJpanel.setBounds(10, 20, 200, 200);
        // The content pane uses BorderLayout by default, so its layout decides the size and place
        // of parts added with this.add, and their setBounds values are replaced.
        this.add(backJpanel);
        lp = this.getLayeredPane();
		b_a = new JTextField();
		b_b = new JTextField("b");

		b_a.addActionListener(this);
		b_b.addActionListener(this);

		this.add(b_a);
		// Layer 300 lies above the content pane's layer, so b_b is drawn over it. The layered pane
		// has no layout manager, so the setBounds call below fixes b_b's place.
		lp.add(b_b, new Integer(300));

		b_a.setBounds(new Rectangle(20, 100, 100, 20));
		b_a.setVisible(true);
		b_b.setBounds(new Rectangle(50, 50, 100, 100));
		b_b.setVisible(false);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setSize(360, 260);
		this.setVisible(true);
		
		// All three callbacks do the same thing. For keys that are not characters, getKeyChar
		// gives KeyEvent.CHAR_UNDEFINED.
		b_a.addKeyListener(new KeyListener(){
		
			public void  keyTyped(KeyEvent e) {
				  b_b.setVisible(true);
				  b_b.setText(e.getKeyChar()+"");
			}
			public  void keyReleased(KeyEvent e){
				 b_b.setVisible(true);
				  b_b.setText(e.getKeyChar()+"");
			}
			
			public  void  keyPressed(KeyEvent e) {
				b_b.setVisible(true);
				  b_b.setText(e.getKeyChar()+"");
			}
		});
		
	}

	/**
	 * A JTextField's action command defaults to its text, so pressing Enter in a field holding
	 * exactly "A" or "B" picks which field goes on top; any other text changes nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("A")) {
			lp.setLayer(b_a, 300);
			lp.setLayer(b_b, 200);
		} else if (e.getActionCommand().equals("B")) {
			lp.setLayer(b_a, 200);
			lp.setLayer(b_b, 300);
		}
	}

	public static void main(String[] args) {

     new LayeredPaneTest();
   
	}
}
