package cn.talvoria.netcall.imp.advertisement;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The IQ query for the productName.
 * 
 */
public class ProductNameIQ extends IQ {

	/**
	 * This is optional; when it is null the name element is left out of the query.
	 */
	private String name;

    /**
     * Default constructor.
     */
    public ProductNameIQ() {
    }

    /**
     * Construct the IQ XML for Query.
     *
     * @return the IQ XML.
     */
    public String getChildElementXML() {

       // The name is XML-escaped, so "a&b" is sent as <name>a&amp;b</name> inside the
       // ng:iq:productname query.
       final StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"ng:iq:productname\">");
        if (getName() != null) {
            builder.append("<name>").append(StringUtils.escapeForXML(getName())).append("</name>");
        }

        builder.append("</query>");

        return builder.toString();
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
