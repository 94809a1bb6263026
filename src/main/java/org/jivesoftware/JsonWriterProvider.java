/*
 * JAX-RS writer that serializes any response entity to JSON with Gson. The runtime asks
 * isWriteable for each response and skips length calculation, because getSize returns -1. It then
 * calls writeTo, which streams the entity straight into the response as UTF-8.
 */
package org.jivesoftware;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Provider  //写json文件的工具类
@Produces(MediaType.APPLICATION_JSON)
public class JsonWriterProvider implements MessageBodyWriter<Object> {

	private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd").create();

	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Any Java type qualifies; only the media type decides, and a wildcard media type is
		// compatible too.
		return mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE);
	}

	public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// -1 tells the runtime the length is unknown, so it does not take a Content-Length from
		// here.
		return -1;
	}

	public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		Writer writer = new OutputStreamWriter(entityStream, "UTF-8");
		// The generic type is passed so that collections such as List<Foo> are serialized with
		// their element type.
		gson.toJson(t, genericType, writer);
		// Flushed rather than closed: the buffered bytes reach the entity stream, and closing that
		// stream is left to the runtime.
		writer.flush();
	}
}
