/*
 * Runs the web application in the embedded container and exercises it over HTTP and through its
 * Spring beans. It covers the Vaadin page, the data stored by the initial load, plan images and
 * thumbnails, the referer check, execution counting, the resource export and plan listings. The
 * server starts once in start, which also looks up the id of the "red square" example plan that
 * the image tests request. Requests go through get, which only prepares a connection, and image
 * adds an allowed referer and checks status and content type before decoding.
 */
package de.torvivo.ipo.wui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.resources.bundle.impl.ZipIpoResourceBundle;
import de.torvivo.ipo.wui.ajax.IpoRemoteService;
import de.torvivo.ipo.wui.content.MainContentSupplier;
import de.torvivo.ipo.wui.dto.PlanDto;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebApplicationTest {

	static String base;
	/**
	 * Initialised at class load, which builds the shared Spring context before start launches the
	 * server.
	 */
	static IpoDao dao = TestContext.dao();
	/**
	 * Id of the admin's example plan; stays null until start has run.
	 */
	static Long redSquare;

	static HttpURLConnection get(String path, String referer) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// Without a referer the header is left out entirely, and plan image requests sent that way
		// are expected to get 403 below.
		if (referer != null)
			connection.setRequestProperty("Referer", referer);
		return connection;
	}

	static BufferedImage image(String path, String contentType) throws Exception {
		HttpURLConnection connection = get(path, TestContext.ALLOWED_REFERER + "/page.html");
		assertEquals(200, connection.getResponseCode());
		assertEquals(contentType, connection.getContentType());
		InputStream in = connection.getInputStream();
		// ImageIO.read gives null for data it cannot decode, so a caller's getWidth or getRGB
		// would then throw instead of failing an assertion.
		return ImageIO.read(in);
	}

	@BeforeClass
	public static void start() throws Exception {
		base = TestContext.server();
		// TestContext.server polls for this plan for up to 150 tries of 200 ms, so get(0) relies
		// on the initial load finishing within that time.
		IpoPlan plan = (IpoPlan) dao.findPlans("red square").get(0);
		assertEquals("admin", plan.getUser().getNickname());
		redSquare = plan.getId();
	}

	@Test
	public void answersWithTheVaadinPage() throws Exception {
		HttpURLConnection page = get("/", null);
		assertEquals(200, page.getResponseCode());
		String html = IOUtils.toString(page.getInputStream(), "UTF-8");
		assertTrue(html.contains("<title>RastaQ</title>"));
		assertTrue(html.contains("themeUri:\"/VAADIN/themes/rastaq\""));
	}

	@Test
	public void initialLoadStoresAdminTheBundleAndThePlans() {
		assertEquals("OK", dao.findUserByNickname("admin").getStatus());
		assertEquals(1, dao.findPlans("two squares").size());
		assertEquals(1, dao.findPlans("qr code").size());
		assertNotNull(dao.findBeanDefinitionByNameAndType("Initial blue", "de.torvivo.ipo.resources.types.IpoPaint"));
		assertEquals("initial file", new String(dao.findFileByName("initial/readme.txt").getContent()));
	}

	@Test
	public void servesPlanImagesInEachFormatAndThumbnails() throws Exception {
		String plan = "/pe/plan/" + redSquare;
		// The example plan renders 120 pixels wide by default; the same path with other extensions
		// selects GIF, JPEG and BMP output.
		assertEquals(120, image(plan + "/x.png", "image/png").getWidth());
		// The pixel at (60, 60) is the middle of the 120-pixel image.
		assertEquals(0xffcc2222, image(plan + "/x.gif", "image/gif").getRGB(60, 60));
		assertEquals(120, image(plan + "-1/x.jpg", "image/jpeg").getHeight());
		// A width segment in the path scales the image, here to 40 pixels; the next line does the
		// same for height with a query parameter.
		assertEquals(40, image(plan + "/width/40/x.bmp", "image/bmp").getWidth());
		assertEquals(30, image(plan + "/x.png?height=30", "image/png").getHeight());
		// The box is 100 wide and 60 high; the width check allows one pixel lost to rounding when
		// the image is scaled to cover the box before cutting.
		BufferedImage thumb = image("/pe/thumb/" + redSquare + "-1/100/60/x.png", "image/png");
		// fitted to cover the box, then cut to it
		assertTrue(thumb.getWidth() >= 99 && thumb.getWidth() <= 100);
		assertEquals(60, thumb.getHeight());
		// a plan that fails is not answered as a success
		assertEquals(500, get(plan + "/width/0/x.png", TestContext.ALLOWED_REFERER + "/page.html").getResponseCode());
		// A missing referer and a foreign host are both refused; the image helper passes only
		// because it sends the allowed host with a page path after it.
		assertEquals(403, get(plan + "/x.png", null).getResponseCode());
		assertEquals(403, get(plan + "/x.png", "http://elsewhere.example/").getResponseCode());
	}

	@Test
	public void anExecutionCountsForMostWanted() throws Exception {
		Long qr = ((IpoPlan) dao.findPlans("qr code").get(0)).getId();
		image("/pe/plan/" + qr + "/x.png", "image/png");
		// A single served image is enough for the plan to appear among the most wanted.
		assertTrue(dao.getMostWantedPlans(-1).contains(dao.findPlanById(qr)));
		// The count is read after the first request, so the second must raise it by exactly one,
		// whatever earlier tests added.
		int executions = Integer.parseInt(dao.getStatisticsByCategoryAndObjectId(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, qr).getItem());
		image("/pe/plan/" + qr + "/y.png", "image/png");
		assertEquals(executions + 1, Integer.parseInt(dao.getStatisticsByCategoryAndObjectId(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, qr).getItem()));
	}

	@Test
	public void exportGivesAZipOfTheStoredResources() throws Exception {
		// The export is fetched without a referer header, unlike the plan images.
		HttpURLConnection export = get("/impexp", null);
		assertEquals("application/zip", export.getContentType());
		File zip = File.createTempFile("export", ".zip");
		Files.copy(export.getInputStream(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ZipIpoResourceBundle bundle = new ZipIpoResourceBundle(zip.getPath());
		boolean found = false;
		// The bean definition that TestContext.server wrote into the initial bundle must come back
		// with its colour property.
		for (de.torvivo.ipo.resources.I_IpoBeanDefinition bean : bundle.getBeanDefinitions())
			found |= bean.getName().equals("Initial blue") && bean.getBeanPropertiesAsMap().get("color").equals("#0000ff");
		assertTrue(found);
		found = false;
		// The file from the same initial bundle must come back with its original content.
		for (de.torvivo.ipo.resources.I_IpoFileResource file : bundle.getFiles())
			found |= file.getName().equals("initial/readme.txt") && new String(file.getContent()).equals("initial file");
		assertTrue(found);
	}

	@Test
	public void listsMostRecentAndFoundPlans() {
		MainContentSupplier content = (MainContentSupplier) TestContext.get().getBean("mainContent");
		List<PlanDto> recent = content.getMostRecent();
		// The stored example plans give at least three entries.
		assertTrue(recent.size() >= 3);
		// Each entry's update date must not be after the one before it, so the list runs newest
		// first.
		for (int i = 1; i < recent.size(); i++)
			assertTrue(!recent.get(i).getUpdateDate().after(recent.get(i - 1).getUpdateDate()));
		IpoRemoteService irs = (IpoRemoteService) TestContext.get().getBean("ipoRemoteService");
		// "COMPOSED" does not occur in the found plan's short name, so the search must match on
		// other stored text.
		IpoPlan[] found = irs.findPlans("COMPOSED");
		assertEquals(1, found.length);
		assertEquals("Two squares", found[0].getShortname());
	}
}
