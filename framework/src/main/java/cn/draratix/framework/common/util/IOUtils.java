/*
 * Wraps Spring resource lookup and stream helpers: locations may be plain paths or patterns such
 * as classpath*:, and every lookup goes through a fresh PathMatchingResourcePatternResolver.
 */
package cn.draratix.framework.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.FileCopyUtils;

/**
 * 资源与流工具
 */
public class IOUtils {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				// A failing close is ignored, so this suits finally blocks where an earlier
				// exception must not be masked.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The first existing resource for the location (a Spring location or pattern), or null.
	 */
	public static Resource loadOneResource(String location) throws IOException {
		for (Resource resource : loadResource(location)) {
			// A plain location yields one resource object even when nothing is there, so existence
			// has to be tested.
			if (resource.exists())
				return resource;
		}
		return null;
	}

	public static Resource[] loadResource(List<String> locationPatterns) throws IOException {
		List<Resource> resources = new ArrayList<Resource>();
		// Results keep the order of the list and of each pattern's matches; duplicates are not
		// removed.
		for (String pattern : locationPatterns)
			resources.addAll(Arrays.asList(loadResource(pattern)));
		return resources.toArray(new Resource[resources.size()]);
	}

	public static Resource[] loadResource(String locationPattern) throws IOException {
		return new PathMatchingResourcePatternResolver().getResources(locationPattern);
	}

	/**
	 * Reads the reader to its end and closes it.
	 */
	public static String toString(Reader reader) throws IOException {
		return FileCopyUtils.copyToString(reader);
	}
}
