/*
 * Serves a rendered image of a stored or session-held plan over HTTP and caches the encoded bytes
 * in two JCS regions. Each GET or POST runs doIt. The nested PeRequestAttachment decodes the path
 * into ServletParameters and loads the plan once per request, keeping both as request attributes
 * so that getLastModified and doIt share one lookup. doIt checks authorization through a Spring
 * bean and builds a cache key. It serves cached bytes unless the plan changed after they were
 * stored; otherwise it executes the plan, fits it to thumbnail bounds when asked, encodes it and
 * caches it. Full-size executions of stored plans are counted through a statistics bean.
 */
package de.torvivo.ipo.wui.servlet;

import de.torvivo.ipo.core.IpoOp;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.ops.FitOp;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.core.util.ClassVersionReader;
import de.torvivo.ipo.io.IoHelper;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.service.StatisticsManager;
import de.torvivo.ipo.wui.util.SessionDao;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class PlanExecutorServlet extends HttpServlet {
	private static final long serialVersionUID = -7920864493313609111L;
	
	/**
	 * Full-size results and thumbnails live in separate regions; keys from getNormalizedKey start
	 * with "p" or "thumb" respectively.
	 */
	private static final String PLAN_JCS_CACHE_REGION = "planResultCache";
	private static final String THUMBS_JCS_CACHE_REGION = "thumbResultCache";

	/**
	 * Either cache stays null if init fails; every use checks for null first, and without a cache
	 * the servlet simply renders every time.
	 */
	JCS planCache;
	JCS thumbCache;

	public void init() throws ServletException {
		super.init();
		// A failure here is only logged, so the servlet still starts and runs without caching.
		try {
			this.setPlanCache(JCS.getInstance(PLAN_JCS_CACHE_REGION));
			this.setThumbCache(JCS.getInstance(THUMBS_JCS_CACHE_REGION));
		} catch (CacheException cex) {
			log.error("Unable to initialize JCS cache.");
		}
	}

	public void destroy() {
		super.destroy();
		// Only regions that were actually obtained in init are disposed.
		if (this.getPlanCache() != null) this.getPlanCache().dispose();
		if (this.getThumbCache() != null) this.getThumbCache().dispose();
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

	Log log = LogFactory.getLog(PlanExecutorServlet.class);

	/**
	 * Any Throwable, including the ServletException that doIt wraps around checked exceptions,
	 * ends as a 500 response with a short plain-text body.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			this.doIt(request, response);
		} catch (Throwable t) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/plain");
			log.error("Plan execution failed.", t);
			response.getWriter().println("Oops!");
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			this.doIt(request, response);
		} catch (Throwable t) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/plain");
			response.getWriter().print("Oops!");
		}
	}

	private void doIt(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException {
		try {

			// HttpServlet calls getLastModified before doGet for GET requests, and that call may
			// already have decoded the path and loaded the plan; the attachment flag prevents
			// doing it twice.
			PeRequestAttachment.doAttachIfNecessary(this, request);

			IpoPlan p = PeRequestAttachment.getPlan(request);
			ServletParameters sp = PeRequestAttachment.getArgs(request);
			boolean fromCache = false;

			// Authorization runs before any cache lookup, so cached images are subject to the same
			// check.
			if (!this.isRequestAuthorized(request, p)) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			String hashKey = sp.getNormalizedKey();

			/* Temporary plans are keyed by their content */
			if (sp.temporary) {
				// Temporary plans come from the session, so their key includes both XML texts;
				// editing the plan then yields a new key, e.g. "p5//png" becomes
				// "<defXml>/<planXml>/p5//png".
				hashKey = p.getDefXml() + "/" + p.getPlanXml() + "/" + hashKey;
			}
			log.info("Plan call hash: " + hashKey);

			byte[] imageBinary = null;

			// When the thumbnail cache is null, thumbnails are stored in the plan cache under
			// their "thumb…" key, so the else branch still finds them there.
			if (sp.thumbRequested && this.getThumbCache() != null && this.getThumbCache().get(hashKey) != null) {
				// Load from thumbnail cache
				ImageCacheElement ice = null;
				Object o = this.getThumbCache().get(hashKey);
				// A bare byte array is wrapped with timestamp 0, which the staleness check below
				// treats as older than the plan, so it is re-rendered unless a version was
				// requested.
				if (o instanceof byte[]) { 
					// Wrap plain byte[] entries as cache elements
					ice = new ImageCacheElement((byte[])o, 0);
					this.getThumbCache().put(hashKey, ice);
				} else if (o instanceof ImageCacheElement) {
					ice = (ImageCacheElement) o;
				}
				
				// The timestamp is the store time in ms; e.g. stored at 1000 and plan modified at
				// 2000 means the entry is ignored and the plan re-rendered. Requests for an
				// explicit version take the cached bytes whatever their age.
				if(!sp.versionRequested && p.getLastModified().getTime()>ice.timestamp) {
					// cache entry invalid
					log.debug("cache entry older than newest plan version");
				} else {
					imageBinary = ice.image;
					fromCache = true;
				}
				log.debug("Thumbnail from cache!");
			} else if (this.getPlanCache() != null && this.getPlanCache().get(hashKey) != null) {
				// load from maximized result image cache
				ImageCacheElement ice = null;
				Object o = this.getPlanCache().get(hashKey);
				if (o instanceof byte[]) { 
					// Wrap plain byte[] entries as cache elements
					ice = new ImageCacheElement((byte[])o, 0);
					this.getPlanCache().put(hashKey, ice);
				} else if (o instanceof ImageCacheElement) {
					ice = (ImageCacheElement) o;
				}
				
				if(!sp.versionRequested && p.getLastModified().getTime()>ice.timestamp) {
					// cache entry invalid
					log.debug("cache entry older than newest plan version");
				} else {
					imageBinary = ice.image;
					fromCache = true;
				}
				log.debug("Plan from cache!");
			}

			if (!fromCache) {
				// load image
				PlanExecutor pExec = (PlanExecutor) this.getObjectForBeanId("planExecutor");
				// Parameters passed here are the path pairs merged with the query string, built in
				// decodeParameters.
				BufferedImage bi = pExec.execute(p, sp.parameters);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// scale down to thumbnail size
				if (sp.thumbRequested) {
					// Bounds come from the width and height path segments of a thumb URL; the
					// fitted image replaces the full rendering before encoding.
					FitOp fop = (FitOp) BeanHelper.getBeanForClass(FitOp.class.getName());
					fop.setFitX(new Integer(sp.thumbMaxX));
					fop.setFitY(new Integer(sp.thumbMaxY));
					fop.setProportional(true);
					fop.setMaxScale(new Float(1));
					((IpoOp) fop).addSource(new IpoSource(bi));
					bi = fop.process();
				}

				this.encodeImage(bi, sp.contentTypeTuple, bos);
				bos.close();

				imageBinary = bos.toByteArray();

				// cache image
				if (sp.thumbRequested && this.getThumbCache() != null) {
					this.getThumbCache().put(hashKey, new ImageCacheElement(imageBinary, new Date().getTime()));
				} else if (this.getPlanCache() != null) {
					this.getPlanCache().put(hashKey, new ImageCacheElement(imageBinary, new Date().getTime()));
				}
			}

			// MIME type follows the filename suffix found while decoding, defaulting to PNG.
			response.setContentType(sp.contentTypeTuple.mimeType);
			
			if(imageBinary==null) {
				log.error("Image binary null!");
			}
			response.getOutputStream().write(imageBinary);

			if (log.isInfoEnabled()) {
				log.info("System class version: " + ClassVersionReader.getVersion("java.lang.System"));
				log.info("This class version  : " + ClassVersionReader.getVersion(this.getClass().getName()));
				log.info(Arrays.asList(ImageIO.getWriterFormatNames()));
			}
			
			// Store statistics info / ignore when thumbnail request
			try {
				if (!sp.thumbRequested && !sp.temporary) {
					StatisticsManager statsMan = (StatisticsManager) getObjectForBeanId("statisticsManager");
					statsMan.increment(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, p.getId(), 1);
				}
			} catch (Exception ex) {
				log.error("Unable to write statistics!");
			}

		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}

	private void encodeImage(BufferedImage bi, ServletParameters.ContentTypeTuple contentTypeTuple, ByteArrayOutputStream bos) throws IOException {
		// GIF, JPEG and BMP go through IoHelper; any other format name, including the default
		// "png", goes to ImageIO as its format name. Formats are matched by format-name string,
		// not by tuple identity.
		if (contentTypeTuple.java2dType.equals(ServletParameters.ContentTypeTuple.GIF.java2dType)) {
			IoHelper.encodeGif(bi, bos);
		} else if (contentTypeTuple.java2dType.equals(ServletParameters.ContentTypeTuple.JPEG.java2dType)) {
			IoHelper.encodeJpeg(bi, bos);
		} else if (contentTypeTuple.java2dType.equals(ServletParameters.ContentTypeTuple.BMP.java2dType)) {
			IoHelper.encodeBmp(bi, bos);
		} else {
			ImageIO.write(bi, contentTypeTuple.java2dType, bos);
		}
	}

	/**
	 * Check whether the plan can be executed by the requesting client
	 * 
	 */
	private boolean isRequestAuthorized(HttpServletRequest request, IpoPlan p) {
		log.debug("access from " + request.getRemoteAddr() + "/" + request.getRemoteHost());

		// The authority bean is looked up from the Spring context on every call and makes the
		// whole decision from the request and plan.
		PlanExecutionAuthority auth = (PlanExecutionAuthority) this.getObjectForBeanId("planExecutionAuthority");
		return auth.isPlanExecutionAuthorized(request, p);
	}

	/**
	 * Decode parameters from the request path and the query string.
	 * 
	 */
	private ServletParameters decodeParameters(String baseURL, Map parameters) {
		// baseURL is the path after the servlet path with no leading slash;
		// "plan/12-3/w/640/pic.png" splits into [plan, 12-3, w, 640, pic.png]. split drops
		// trailing empty segments.
		String[] parts = baseURL.split("/");

		ServletParameters sp = new ServletParameters();

		// {plan|thumb}/[t]{address}[-{version}][/{width}/{height}]/{key}/{value}/.../[{filename}]
		if (parts[0].equals("plan") || parts[0].equals("thumb")) {
			// A leading "t" marks a temporary, session-held plan: "t7" gives address "7".
			sp.planAddress = parts[1];
			if(sp.planAddress!=null && sp.planAddress.startsWith("t")) {
				sp.planAddress = sp.planAddress.substring(1);
				sp.temporary = true;
			}
			// A dash at index 1 or later splits off the version: "12-3" gives address "12" and
			// version 3. A non-numeric version throws NumberFormatException, which ends as a 500.
			if(sp.planAddress!=null && sp.planAddress.indexOf("-")>=1) {
				sp.planAddress = sp.planAddress.substring(0,sp.planAddress.indexOf("-"));
				sp.version = Integer.parseInt(parts[1].substring(parts[1].indexOf("-")+1));
				sp.versionRequested = true;
			}
			// A thumb URL carries max width and height in parts 2 and 3; a fifth part is the
			// filename.
			if (parts[0].equals("thumb")) {
				sp.thumbMaxX = Integer.parseInt(parts[2]);
				sp.thumbMaxY = Integer.parseInt(parts[3]);
				sp.thumbRequested = true;

				if (parts.length == 5) { /* Trailing filename */
					sp.filename = parts[4];
					sp.detectContentType();
				}
			}
		}

		Map map = new HashMap();

		// Create parameters from path
		for (int i = 2; i < parts.length; i += 2) {
			// An odd trailing segment is the filename: "plan/12/w/640/pic.jpg" gives {w: 640} and
			// JPEG output.
			if (i + 1 >= parts.length) {
				/* Trailing filename */
				sp.filename = parts[i];
				sp.detectContentType();
				break;
			}
			String name = parts[i];
			String value = parts[i + 1];
			try {
				// UTF-8 is always supported by the platform, so the catch below does not run in
				// practice.
				map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		sp.parameters = map;

		// Merge parameters from query string
		if(parameters!=null) {
			// Query values overwrite path values with the same name; getParameterMap yields String
			// arrays, of which only the first value is kept.
			for (Object key : parameters.keySet()) {
				Object value = parameters.get(key);
	
				if (value.getClass().isArray()) {
					Object arr[] = (Object[]) value;
					sp.parameters.put(key, arr[0].toString());
				} else {
					sp.parameters.put(key, value.toString());
				}
			}
		}

		return sp;
	}

	/**
	 * Resolved lazily on first use; getRequiredWebApplicationContext throws IllegalStateException
	 * if no Spring context is registered for the servlet context.
	 */
	private WebApplicationContext ctx = null;

	/**
	 * get injected object via ID
	 * 
	 */
	public Object getObjectForBeanId(String id) {
		if (ctx == null) {
			ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServletContext());
		}
		return ctx.getBean(id);
	}
	
	public JCS getPlanCache() {
		return planCache;
	}

	public void setPlanCache(JCS cache) {
		this.planCache = cache;
	}

	/**
	 * The container compares this with If-Modified-Since for GET requests and can answer 304
	 * without calling doGet. Decoding also happens here, so doIt reuses the attached plan.
	 */
	protected long getLastModified(HttpServletRequest req) {
		PeRequestAttachment.doAttachIfNecessary(this, req);

		IpoPlan p = PeRequestAttachment.getPlan(req);
		/* rounded to second: last-modified is given with a precision of one second */
		return p.getLastModified().getTime() / 1000 * 1000;
	}

	/**
	 * utility class to attach the decoded plan and parameters to a request only once
	 * 
	 *
	 */
	private static class PeRequestAttachment {
		PlanExecutorServlet ps;
		HttpServletRequest rq;
	
		/**
		 * Request attribute names; only the presence of the ATTACHED attribute is checked, never
		 * its value.
		 */
		public final static String REQUEST_PARAM_PLAN = "RASTAQ_PLAN_REQUEST_PARAM";
	
		public final static String REQUEST_PARAM_ARGS = "RASTAQ_ARGS_REQUEST_PARAM";
	
		public final static String REQUEST_PARAM_ATTACHED = "RASTAQ_ATTACHED_REQUEST_PARAM";
	
		public static void doAttachIfNecessary(PlanExecutorServlet ps, HttpServletRequest rq) {
			if (!reqAttached(rq))
				doAttach(ps, rq);
		}
	
		public static void doAttach(PlanExecutorServlet ps, HttpServletRequest rq) {
	
			// Strips context path, servlet path and the separating slash:
			// "/app/exec/plan/12/x.png" with context "/app" and servlet "/exec" gives
			// "plan/12/x.png".
			String baseURL = rq.getRequestURI().substring(rq.getContextPath().length() + rq.getServletPath().length() + 1);
	
			ServletParameters sp = ps.decodeParameters(baseURL, rq.getParameterMap());
			IpoPlan p = null;
	
			// Temporary plans come from the session; stored plans come from the DAO, either at the
			// requested version or by id. A non-numeric address throws NumberFormatException from
			// the Long constructor.
			if(sp.temporary) {
				SessionDao sessionDao = (SessionDao)ps.getObjectForBeanId("sessionDao");
				p = sessionDao.getPlan(rq.getSession(), new Long(sp.planAddress));
			} else {
				IpoDao dao = (IpoDao) ps.getObjectForBeanId("txIpoDao");
				if(sp.versionRequested) {
					p = dao.findPlanVersion(new Long(sp.planAddress),sp.version);
				} else {
					p = dao.findPlanById(new Long(sp.planAddress));
				}
			}
	
			rq.setAttribute(REQUEST_PARAM_ARGS, sp);
			rq.setAttribute(REQUEST_PARAM_PLAN, p);
			// The flag is set last, after both values it guards are in place.
			rq.setAttribute(REQUEST_PARAM_ATTACHED, "jawollo");
		}
	
		public static boolean reqAttached(HttpServletRequest req) {
			return req.getAttribute(REQUEST_PARAM_ATTACHED) != null;
		}
	
		public static IpoPlan getPlan(HttpServletRequest req) {
			return (IpoPlan) req.getAttribute(REQUEST_PARAM_PLAN);
		}
	
		public static ServletParameters getArgs(HttpServletRequest req) {
			return (ServletParameters) req.getAttribute(REQUEST_PARAM_ARGS);
		}
	}

	public JCS getThumbCache() {
		return thumbCache;
	}

	public void setThumbCache(JCS thumbCache) {
		this.thumbCache = thumbCache;
	}

	/**
	 * Cached value pairing the encoded bytes with their store time in ms; a timestamp of 0 marks
	 * wrapped bare byte-array entries.
	 */
	private static class ImageCacheElement implements Serializable {
		private static final long serialVersionUID = -3027587928630896729L;
		
		public byte[] image;
		public long timestamp;
		
		public ImageCacheElement(byte[] image, long timestamp) {
			this.image = image;
			this.timestamp = timestamp;
		}
	}
}
