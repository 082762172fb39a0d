/*
 * Before each action runs, fills its @Model fields from the request, exposes uploaded files to the
 * value stack, and then continues the invocation. Base-type fields get the raw parameter string,
 * and other field types are built by WebUtils.bind. Each annotated field's value is then handed to
 * WebUtils.push. Every upload field is published under three keys: the field name, and the name
 * with ContentType or FileName appended.
 */
package cn.draratix.framework.web.struts2.interceptor;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.common.util.ReflectUtils;
import cn.draratix.framework.web.struts2.annotation.Model;
import cn.draratix.framework.web.struts2.util.WebUtils;
import cn.draratix.framework.web.util.RequestUtils;

import com.opensymphony.xwork2.ActionInvocation;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class BindInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 627642380120906742L;

	// 处理文件上传
	protected void doUpload() {
		HttpServletRequest request = WebUtils.getRequest();
		// Only multipart requests carry files; any other request leaves the stack unchanged.
		if (request instanceof MultiPartRequestWrapper) {
			MultiPartRequestWrapper multi = (MultiPartRequestWrapper) request;
			Enumeration<String> filenames = multi.getFileParameterNames();
			String filename;
			while (filenames != null && filenames.hasMoreElements()) {
				filename = filenames.nextElement();
				String[] contentType = multi.getContentTypes(filename);
				if (CheckUtils.isNotEmpty(contentType)) {
					String[] originalFileName = multi.getFileNames(filename);
					if (CheckUtils.isNotEmpty(originalFileName)) {
						File[] files = multi.getFiles(filename);
						if (files != null && files.length > 0) {
							List<File> fileList = new ArrayList<File>(
									files.length);
							List<String> contentTypeList = new ArrayList<String>(
									files.length);
							List<String> originNameList = new ArrayList<String>(
									files.length);

							// Example: an upload field named avatar yields the keys avatar,
							// avatarContentType and avatarFileName.
							String contentTypeKey = filename + "ContentType";
							String filenameKey = filename + "FileName";

							// contentType and originalFileName are read at the file index, so each
							// must hold at least files.length entries.
							for (int index = 0; index < files.length; index++) {
								fileList.add(files[index]);
								contentTypeList.add(contentType[index]);
								originNameList.add(originalFileName[index]);
							}

							if (!fileList.isEmpty()) {
								WebUtils.setValue(filename, fileList
										.toArray(new File[fileList.size()]));
								WebUtils.setValue(contentTypeKey,
										contentTypeList
												.toArray(new String[contentTypeList
														.size()]));
								WebUtils.setValue(filenameKey, originNameList
										.toArray(new String[originNameList
												.size()]));
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		final Object action = WebUtils.getAction();
		// 处理注解
		ReflectUtils.loopClassField(action.getClass(),
				new ReflectUtils.LoopClassFieldDeal() {

					@Override
					public boolean deal(Field field) {
						if (field.getAnnotation(Model.class) != null) {
							field.setAccessible(true);
							try {
								// A base-type field gets the raw string, and a missing parameter
								// leaves the field's current value in place.
								if (ReflectUtils.isBaseType(field.getType())) {
									String parameter = WebUtils
											.getParameter(field.getName());
									if (parameter != null) {
										field.set(action, parameter);
									}
								} else {
									field.set(action,
											WebUtils.bind(field
													.getType()));
								}
								// Runs for every annotated field, including base-type fields whose
								// parameter was absent.
								WebUtils.push(field.get(action));
							} catch (Exception e) {
								// Logs the raw input in the request's own format before
								// rethrowing, so a binding failure stops the action from running.
								if (RequestUtils.isJson(WebUtils.getRequest())) {
									LogUtils.error("JSON解析失败，参数："
											+ WebUtils.getJSON());
								} else {
									LogUtils.error("普通请求解析失败，参数："
											+ WebUtils.getRequest()
													.getParameterMap());
								}
								throw new RuntimeException(e);
							}
						}
						return true;
					}
				});
		// 处理文件上传
		doUpload();
		
		return invocation.invoke();
	}

}
