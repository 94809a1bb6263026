/*
 * Holds one advertisement's text fields, link URL and image. The image is kept two ways: an
 * ImageIcon loaded from a classpath resource by the full constructor, and a Base64 string filled
 * by setImage or setEnCodeImage and decoded again by getImage.
 */
package cn.talvoria.netcall.advertisement;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.util.log.Log;

public class Advertisement {

    private int adId;
    private String title;
    private String subtitle;
    private String content;
    private String type;
    private String url;
    private String image;
    private ImageIcon imageIcon;


    public Advertisement() {
    }

    /**
     * imageURL is a classpath resource path, not a web address; a missing resource gives an empty
     * ImageIcon instead of null.
     */
    public Advertisement(int adId, String title, String subtitle, String content, String type, String url, String imageURL) {
        this.adId = adId;
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
        this.type = type;
        this.url = url;
        if(null != getURL(imageURL)){
            this.imageIcon = new ImageIcon(getURL(imageURL));
        }else{
            this.imageIcon =new ImageIcon();
        }
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setImageIcon(ImageIcon imageIcon){

        this.imageIcon = imageIcon;
    }

    public ImageIcon getImageIcon(){
        return imageIcon;
    }
    /**
     * Takes text that is already Base64-encoded and stores it without checking.
     */
    public void setEnCodeImage(String image){
        this.image = image;
    }

    /**
     * Decodes the stored Base64 text back to bytes; returns null until setImage or setEnCodeImage
     * runs.
     */
    public byte[] getImage(){
        if(null == image){
            return null;
        }
        return StringUtils.decodeBase64(image);
    }

    /**
     * Reads the whole stream; on a read error it logs and leaves the stored image unchanged. A
     * null URL is ignored.
     */
    public void setImage(URL imageURL){
        if(null==imageURL){
            return ;
        }
        byte[] bytes = new byte[0];
        try (InputStream in = imageURL.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            Log.error("Unable to read " + imageURL, e);
            return;
        }
        setImage(bytes);
        System.out.println(image);

    }

    public void setImage(byte[] bytes){
        if(bytes == null){
            // A null array stores a single space rather than null, so getImage then decodes that
            // text instead of returning null.
            this.image=" ";
            return ;
        }
        this.image = StringUtils.encodeBase64(bytes);
    }

    public URL getURL(String imageURL){
        // Resolves through the class's loader; absent resources return null, which the constructor
        // uses to choose an empty icon.
        if(null == getClass().getClassLoader().getResource(imageURL)){
            return null;
        }
        return getClass().getClassLoader().getResource(imageURL);
    }
}
