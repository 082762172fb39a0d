/*
 * Runs the report helpers end to end. A small JasperReports design is compiled once into the
 * class's temporary folder and filled through SimplePdfService and AbstractJasperService. The PDF
 * bytes they produce are read back page by page with PdfReader to check the text. An XLS template
 * built with POI is filled by JxlsUtils from a map and from a bean, and its cells are read back.
 * Both PDF tests share the jasper path set in compile, so that step has to run before them, which
 * @BeforeClass makes sure of.
 */
package cn.draratix.framework.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.draratix.framework.report.jasper.service.AbstractJasperService;
import cn.draratix.framework.report.jasper.service.SimplePdfService;
import cn.draratix.framework.report.jasper.vo.JasperOut;
import cn.draratix.framework.report.jasper.vo.JasperParam;
import cn.draratix.framework.report.jxls.util.JxlsUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class ReportTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The title parameter prints once in a 30-high title band and the name field prints in a
	 * 20-high detail band per row; isBlankWhenNull leaves a row without a name empty. A 300-wide
	 * page less two margins of 20 gives the 260-wide column.
	 */
	static final String JRXML = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"staff\" pageWidth=\"300\""
			+ " pageHeight=\"200\" columnWidth=\"260\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
			+ "<parameter name=\"title\" class=\"java.lang.String\"/><field name=\"name\" class=\"java.lang.String\"/>"
			+ "<title><band height=\"30\"><textField><reportElement x=\"0\" y=\"0\" width=\"260\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$P{title}]]></textFieldExpression></textField></band></title>"
			+ "<detail><band height=\"20\"><textField isBlankWhenNull=\"true\"><reportElement x=\"0\" y=\"0\" width=\"260\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$F{name}]]></textFieldExpression></textField></band></detail></jasperReport>";

	static String jasper;

	@BeforeClass
	public static void compile() throws Exception {
		File jrxml = folder.newFile("staff.jrxml");
		FileOutputStream out = new FileOutputStream(jrxml);
		out.write(JRXML.getBytes("UTF-8"));
		out.close();
		jasper = new File(folder.getRoot(), "staff.jasper").getPath();
		// The compiled staff.jasper file path, not the design, is what the tests pass to
		// JasperParam.
		JasperCompileManager.compileReportToFile(jrxml.getPath(), jasper);
	}

	/**
	 * A HashMap rather than a singleton map, so callers can add keys, as the jxls test does with
	 * age.
	 */
	static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	/**
	 * One map per row, keyed by name, which is the design's only field.
	 */
	static List<Map<String, ?>> rows(String... names) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		for (String name : names)
			rows.add(map("name", name));
		return rows;
	}

	/**
	 * PdfReader numbers pages from 1, hence i + 1; text is taken per page so a test can check
	 * which page a value landed on.
	 */
	static String[] pages(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		String[] pages = new String[reader.getNumberOfPages()];
		for (int i = 0; i < pages.length; i++)
			pages[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
		return pages;
	}

	@Test
	public void simplePdfServiceFillsTheCompiledReport() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new SimplePdfService<String>() {
			@Override
			public JasperParam getJasperParam(String title) {
				// Two detail rows: 20 top margin + 30 title + 2 × 20 detail + 20 bottom margin =
				// 110, which fits one 200-high page, so exactly one page is expected.
				return JasperParam.create(jasper, map("title", title), rows("Li", "Wang"));
			}
		}.create("Staff list", pdf);
		String[] pages = pages(pdf.toByteArray());
		assertEquals(1, pages.length);
		assertTrue(pages[0], pages[0].contains("Staff list") && pages[0].contains("Li") && pages[0].contains("Wang"));
	}

	@Test
	public void createWithoutAStreamExportsSeveralReportsAsOnePdfToTheServicesStream() throws Exception {
		final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new AbstractJasperService<String>() {
			@Override
			public JasperOut getJasperOut(String title) {
				JasperOut out = new JasperOut();
				// The first report has no data source and the second a one-row
				// JRMapCollectionDataSource; each is expected as its own page of a single PDF, in
				// list order.
				out.setJasperParamList(Arrays.asList(JasperParam.create(jasper, map("title", title + " 1")),
						JasperParam.create(jasper, map("title", title + " 2"), new JRMapCollectionDataSource(rows("Zhao")))));
				out.setOut(pdf);
				return out;
			}
		}.create("Part");
		String[] pages = pages(pdf.toByteArray());
		assertEquals(2, pages.length);
		assertTrue(pages[0], pages[0].contains("Part 1"));
		assertTrue(pages[1], pages[1].contains("Part 2") && pages[1].contains("Zhao"));
	}

	/**
	 * Package-private fields with no getters; the test expects JxlsUtils to read them anyway and
	 * to write age as a number.
	 */
	public static class Staff {
		String name = "Wang";
		int age = 41;
	}

	@Test
	public void jxlsFillsATemplateFromAMapOrABean() throws Exception {
		HSSFWorkbook template = new HSSFWorkbook();
		// A1 holds ${name} and B1 ${age}; the filled workbook keeps the sheet name staff, which is
		// how the sheet is found again.
		template.createSheet("staff").createRow(0).createCell(0).setCellValue("${name}");
		template.getSheet("staff").getRow(0).createCell(1).setCellValue("${age}");
		File file = folder.newFile("staff.xls");
		OutputStream out = new FileOutputStream(file);
		template.write(out);
		out.close();

		Map<String, Object> data = map("name", "Li");
		data.put("age", 30);
		ByteArrayOutputStream fromMap = new ByteArrayOutputStream();
		// The template is given here as a file: location string and below as an open stream, so
		// both toExcel forms are covered.
		JxlsUtils.toExcel(data, "file:" + file.getPath(), fromMap);
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(fromMap.toByteArray())).getSheet("staff");
		assertEquals("Li", sheet.getRow(0).getCell(0).getStringCellValue());
		// The Integer 30 must come back as a numeric cell, not as text; the delta of 0 requires an
		// exact match.
		assertEquals(30, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);

		ByteArrayOutputStream fromBean = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		JxlsUtils.toExcel(new Staff(), in, fromBean);
		in.close();
		sheet = new HSSFWorkbook(new ByteArrayInputStream(fromBean.toByteArray())).getSheet("staff");
		assertEquals("Wang", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals(41, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);
	}
}
