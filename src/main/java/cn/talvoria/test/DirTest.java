package cn.talvoria.test;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

public class DirTest {
	public static void main(String[] args) {
		
		try { 
			URL imageURL = new java.net.URL("jar:file:/C:/Program%20Files/netcall/lib/spark.jar!/images/close_white.png");
			// An entry of a jar is no file of its own: its bytes are read through the URL.
			InputStream in = imageURL.openStream();
		

			byte[] imageBytes  = in.readAllBytes();
			in.close();
			ImageIcon image = new ImageIcon(imageURL);
	
			// Printing a byte[] shows its type and identity hash, not its contents.
			System.out.println(imageBytes);
			System.out.println(imageBytes);
			// ImageIcon reports -1 when the image could not be loaded.
			System.out.println(image.getIconHeight());

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
