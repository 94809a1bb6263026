/*
 * Wraps a JoinGeneralGroupPanel in a panel and shows it in a non-modal, resizable dialog centred
 * on the screen. The constructor builds the content. invoke then creates the dialog, installs this
 * panel as its content pane, sizes it to 500 by 400 and places it.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;

public class SearchGroupDialog extends JPanel{

	private static final long serialVersionUID = 1L;

	/**
	 * Shared cursor instances that SearchGroupListener switches between on mouse enter and exit.
	 */
	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

    public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    
	private JLabel officialGroupLabel;

	private JLabel generalGroupLabel;
	
	private final CardLayout layout;
	
	private JPanel bottomPanel;
	
	private JPanel topPanel;
	
	public SearchGroupDialog(){
		setLayout(new GridBagLayout());
		
		officialGroupLabel = new JLabel("加入官方群");
		officialGroupLabel.setIcon(SparkRes.getImageIcon("SMALL_ADD_IMAGE"));
		officialGroupLabel.setFont(new Font("dialog", Font.BOLD, 12));
		officialGroupLabel.addMouseListener(new SearchGroupListener());
		generalGroupLabel = new JLabel("查找用户群");
		generalGroupLabel.setIcon(SparkRes.getImageIcon("VIEW_IMAGE"));
		generalGroupLabel.setFont(new Font("dialog", Font.BOLD, 12));
		generalGroupLabel.addMouseListener(new SearchGroupListener());
		
		topPanel = new JPanel(new FlowLayout(FlowLayout.CENTER , 20 , 2));
		
		bottomPanel = new JPanel();
		
		
		layout = new CardLayout();
		bottomPanel.setLayout(layout);
		JoinGeneralGroupPanel generalPanel = new JoinGeneralGroupPanel();
		
		// The search panel is the only child added here and gets weight and fill in both
		// directions, so it follows the dialog as it is resized.
		add(generalPanel , new GridBagConstraints( 0 , 0 , 1 , 1 , 1.0 , 1.0
                , GridBagConstraints.CENTER , GridBagConstraints.BOTH , new Insets( 5 , 5 , 5 , 5 ) , 0 , 0 ) );
	}

	public void invoke(){
		// The JOptionPane serves only to create a JDialog; its own content is replaced by this
		// panel a few steps below.
		JOptionPane p = new JOptionPane();

        final JDialog dlg = p.createDialog("查找群");
        dlg.setModal(false);
        // pack is followed by setSize, so the fixed 500x400 size wins over the packed size.
        dlg.pack();
        dlg.setSize(500,400);  
        dlg.setResizable(true);
        dlg.setContentPane(this);

       

        // Add to center of screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Clamping keeps the position from going negative on a screen smaller than the dialog.
        // Example: on a 1920x1080 screen a 500x400 dialog lands at ((1920-500)/2, (1080-400)/2) =
        // (710, 340).
        Dimension frameSize = dlg.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        dlg.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // Because the dialog is non-modal, setVisible returns at once and toFront and requestFocus
        // run while it is open.
        dlg.setVisible(true);
        dlg.toFront();
        dlg.requestFocus();
	}

	class SearchGroupListener extends MouseAdapter{
		
		@Override
        public void mouseClicked(MouseEvent e) {
			layout.show(bottomPanel, ((JLabel)e.getSource()).getText());
        }
		
		@Override
        public void mouseEntered(MouseEvent e) {
			// Sets the cursor on the whole SearchGroupDialog panel, not only on the label under
			// the mouse.
			setCursor(SearchGroupDialog.HAND_CURSOR);
        }
		
		@Override
		public void mouseExited(MouseEvent e) {
			setCursor(SearchGroupDialog.DEFAULT_CURSOR);
        }
		
	}
	
}
