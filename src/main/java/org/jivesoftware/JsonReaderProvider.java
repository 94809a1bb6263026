/*
 * Jersey/JAX-RS message body reader that turns JSON request or response bodies into Java objects
 * with Gson. RestFulService registers one with its CXF WebClient for the user-creation call.
 */
package org.jivesoftware;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider  //读json文件的工具类
@Consumes(MediaType.APPLICATION_JSON)
public class JsonReaderProvider implements MessageBodyReader<Object>  {
	
	private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd").create();
	
	public boolean isReadable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// The first operand compares two fixed constants, so it gives the same answer on every
		// call. The second operand checks the actual body media type.
		return  MediaType.APPLICATION_XML_TYPE.isCompatible(MediaType.APPLICATION_JSON_TYPE) ||
				mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE);
		 
		
	}
	
	public Object readFrom(Class<Object> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		
		// The body is always decoded as UTF-8, whatever charset the media type names. Passing
		// genericType lets parameterized types deserialize with their element types.
		return gson.fromJson(new InputStreamReader(entityStream, "UTF-8"), genericType);
		
	}
}
