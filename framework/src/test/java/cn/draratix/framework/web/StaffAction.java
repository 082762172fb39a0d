/*
 * A Struts action used by StrutsHelpersTest. bind joins the bound name, staff, the inherited page,
 * the upload and the client IP into one string. object, value and markup each give setResult a
 * fixed value, so the test can see how each configured result writes it. The upload properties
 * follow the Struts upload, uploadContentType and uploadFileName convention and are filled through
 * the setters.
 */
package cn.draratix.framework.web;

import cn.draratix.framework.web.struts2.action.AbstractAction;
import cn.draratix.framework.web.struts2.annotation.Model;
import cn.draratix.framework.web.struts2.util.WebUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An application's action: @Model fields filled by BindInterceptor, an upload, and results.
 */
public class StaffAction extends AbstractAction {

	/**
	 * age is an Integer, so a request without an age leaves it null, as the multipart test
	 * expects.
	 */
	public static class Staff {
		private String name;
		private Integer age;

		public String getName() {
			return name;
		}

		public Integer getAge() {
			return age;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setAge(Integer age) {
			this.age = age;
		}
	}

	@Model
	protected String name;
	@Model
	protected Staff staff;
	protected File upload;
	protected String uploadContentType;
	protected String uploadFileName;

	/** What was bound, as "name|staff.name/staff.age|page/rows|upload|client IP". */
	public String bind() throws Exception {
		// Reads the whole uploaded temp file as UTF-8; with no upload this part prints as null.
		String file = upload == null ? null : uploadFileName + ":" + uploadContentType + ":" + new String(Files.readAllBytes(upload.toPath()), "UTF-8");
		// page comes from AbstractAction; the test expects 1/10000 for it when neither page nor
		// rows was sent.
		return setResult(name + "|" + staff.getName() + "/" + staff.getAge() + "|" + page.getPage() + "/" + page.getRows() + "|" + file + "|"
				+ WebUtils.getClientIP());
	}

	public String object() throws Exception {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		// A fixed Date parsed in the JVM's time zone; the JSON result is expected to print it back
		// in the same pattern.
		result.put("when", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09"));
		// The markup and the ampersand let the test see how the JSON result escapes these
		// characters.
		result.put("note", "<b>&</b>");
		return setResult(result);
	}

	public String value() {
		return setResult("x<y");
	}

	public String markup() {
		return setResult("<p>done</p>");
	}

	public void setUpload(File upload) {
		this.upload = upload;
	}

	public void setUploadContentType(String uploadContentType) {
		this.uploadContentType = uploadContentType;
	}

	public void setUploadFileName(String uploadFileName) {
		this.uploadFileName = uploadFileName;
	}
}
