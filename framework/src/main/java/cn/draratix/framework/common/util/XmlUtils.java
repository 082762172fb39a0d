/*
 * Converts between XML and JAXB-annotated objects, caching one JAXBContext per class, as contexts
 * are costly and thread-safe, while each call makes its own unmarshaller or marshaller, which are
 * not.
 */
package cn.draratix.framework.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;

import org.springframework.core.io.Resource;

/**
 * XML工具（JAXB）
 */
public class XmlUtils {

	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private static JAXBContext getContext(Class<?> cls) throws JAXBException {
		JAXBContext context = CONTEXTS.get(cls);
		if (context == null) {
			context = JAXBContext.newInstance(cls);
			CONTEXTS.put(cls, context);
		}
		return context;
	}

	public static <T> T toObject(Resource resource, Class<T> cls) throws JAXBException, IOException {
		InputStream in = resource.getInputStream();
		try {
			// Unmarshalling against the declared class accepts any root element name, so cls need
			// not carry @XmlRootElement.
			return getContext(cls).createUnmarshaller().unmarshal(new StreamSource(in), cls).getValue();
		} finally {
			// The stream is closed even when parsing fails.
			IOUtils.close(in);
		}
	}

	public static <T> T toObject(String xml, Class<T> cls) throws JAXBException {
		return getContext(cls).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), cls).getValue();
	}

	public static String toXml(Object object) throws JAXBException {
		// Marshalling by the runtime class needs that class to be a root element, as PayParam is
		// with its xml element.
		Marshaller marshaller = getContext(object.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		marshaller.marshal(object, writer);
		return writer.toString();
	}
}
