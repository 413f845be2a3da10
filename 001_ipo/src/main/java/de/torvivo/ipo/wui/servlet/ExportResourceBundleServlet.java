/*
 * Serves a zip export as a file download: each GET sets the zip content type and an attachment
 * name built from the current epoch milliseconds, fetches the importExportManager bean from the
 * web application's Spring context and writes the whole byte array it returns.
 */
package de.torvivo.ipo.wui.servlet;

import de.torvivo.ipo.resources.ImportExportManager;

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ExportResourceBundleServlet extends HttpServlet {

	/**
	 * Looked up on first use and then reused; getRequiredWebApplicationContext throws if no root
	 * context is registered.
	 */
	ApplicationContext ctx;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try{
		response.setContentType("application/zip");
        response.setHeader("Content-Disposition","attachment;filename=rqExp" + new Date().getTime() + ".zip");
		ImportExportManager impExp = (ImportExportManager)getObjectForBeanId("importExportManager");
		byte[] zip = impExp.exportResourceBundleAsZip();
		response.getOutputStream().write(zip);
		response.getOutputStream().flush();
		}catch (Throwable t){
			// Any failure, errors included, reaches the container as one ServletException.
			throw new ServletException("Export failed", t);
		}
	}
	
	
	public Object getObjectForBeanId(String id){
		if (ctx == null)
			ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
		return ctx.getBean(id);
	}


}
