/*
 * Loads exception definition files through ConfigManager and checks two things. Each entry's name
 * comes out prefixed with its group name, in file order and then entry order. An entry or group
 * without a name makes the constructor throw IllegalArgumentException with a fixed message.
 */
package cn.draratix.framework.exception.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.draratix.framework.exception.config.model.OneModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exceptionFilesLoadAsGroupQualifiedNames() throws Exception {
		ConfigManager manager = new ConfigManager(Arrays.asList("classpath:exception/user-exception.xml", "classpath:exception/order-exception.xml"));
		List<String> names = new ArrayList<String>();
		for (OneModel one : manager.getConfig())
			names.add(one.getName());
		// Group user with entry notFound becomes user.notFound, and both user entries come before
		// the order entry because the locations are read in list order.
		assertEquals(Arrays.asList("user.notFound", "user.locked", "order.unpaid"), names);
	}

	@Test
	public void unnamedEntriesAreRejected() throws Exception {
		assertRejected("one.name(异常名称)必须设置！", "<group name='user'><one message='m'/></group>");
		assertRejected("group.name(分组名称)必须设置！", "<group><one name='a' message='m'/></group>");
	}

	private void assertRejected(String message, String groups) throws Exception {
		// The TemporaryFolder rule deletes this file after each test.
		File file = folder.newFile();
		Files.write(file.toPath(), ("<exception>" + groups + "</exception>").getBytes(StandardCharsets.UTF_8));
		try {
			// Passed as a file URI, the same kind of location string as the classpath ones above.
			new ConfigManager(Collections.singletonList(file.toURI().toString()));
			// fail throws an AssertionError, which the IllegalArgumentException catch does not
			// take.
			fail(message);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
