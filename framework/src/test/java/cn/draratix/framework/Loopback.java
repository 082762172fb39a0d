/*
 * Turns OCS config text into the URI string of a temporary file, so tests can pass a resolved
 * config wherever a config location is expected.
 */
package cn.draratix.framework;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.SystemPropertyUtils;

/**
 * OCS configs for the tests: JAXB reads them as they are, so the ${setting:loopback default} addresses and
 * credentials in them are resolved from system properties here and the result is written to a temporary file.
 */
public class Loopback {

	/** Location of a copy of the OCS XML text with its settings resolved. */
	public static String ocs(String xml) throws IOException {
		File file = File.createTempFile("ocs", ".xml");
		// Removed when the JVM exits, so repeated calls leave no files behind.
		file.deleteOnExit();
		// Each ${name:default} becomes the system property if it is set, or else the text after
		// the colon.
		Files.write(file.toPath(), SystemPropertyUtils.resolvePlaceholders(xml).getBytes(StandardCharsets.UTF_8));
		return file.toURI().toString();
	}

	/** The same for an OCS XML on the classpath. */
	public static String ocsResource(String path) throws IOException {
		// Reads the resource as UTF-8 text and sends it through the same resolve-and-write path.
		return ocs(FileCopyUtils.copyToString(new InputStreamReader(new ClassPathResource(path).getInputStream(), StandardCharsets.UTF_8)));
	}
}
