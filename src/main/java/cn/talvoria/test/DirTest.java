package cn.talvoria.test;

import cn.talvoria.common.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.ImageIcon;

public class DirTest {
	public static void main(String[] args) {
		
		try { 
			URL imageURL = new java.net.URL("jar:file:/C:/Program%20Files/netcall/lib/spark.jar!/images/close_white.png");
			File file = new File(imageURL.toURI());
		

			byte[] imageBytes  = FileUtil.getFileBytes(file);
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
		} catch (URISyntaxException e2) {
			e2.printStackTrace();
		}
		
	}

}
