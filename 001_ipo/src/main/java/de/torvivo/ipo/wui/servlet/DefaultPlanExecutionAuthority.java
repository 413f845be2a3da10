package de.torvivo.ipo.wui.servlet;

import de.torvivo.ipo.persistence.domain.IpoPlan;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The standard rule that causes authorizeExecution to be granted: 
 * 1. any logged in user is allowed to execute a plan, regardless of who owns it
 * 2. any caller whose "RemoteAddr" equals {@link #myAddress} or whose "RemoteHost" equals {@link #myHost} is granted as well
 * 3. any caller having the requestHeader "referer" starting with the scheme and name of this server is granted as well
 * 4. any caller having the requestHeader "referer" starting with one of {@link #allowedReferers} is granted as well
 * 
 */
public class DefaultPlanExecutionAuthority implements PlanExecutionAuthority {

	String myAddress;
	String myHost;
	String allowedReferers;
	
	Log log = LogFactory.getLog(DefaultPlanExecutionAuthority.class);

	String[] allowedRefererArray;
	
	@Override
	public boolean isPlanExecutionAuthorized(HttpServletRequest request,
			IpoPlan plan) {
		// the rule to execute is 
		//  1) the user is authenticated - in this case we require the webmaster to apply some permission stuff
		//  2) the execution is desired by this server itself
		//  3) the referer is from the same domain or a known referer

		if (request.getUserPrincipal()!= null && request.getUserPrincipal().getName() != null){
			// the user is authenticated - allow
			log.debug("access granted to user "+request.getUserPrincipal());
			return true;
		}else if (request.getRemoteAddr().equals(getMyAddress()) || request.getRemoteHost().equals(getMyHost())){
			log.debug("access granted to aipio server "+request.getRemoteAddr()+"/"+request.getRemoteHost());
			return true;
		}else{
			// ensure the request has come from this server or a known referer
			// get the server name ...
			String referer = request.getHeader("referer");
			String urlBase = request.getScheme()+"://"+request.getServerName();
			if (referer != null && (referer.startsWith(urlBase) || isKnownReferer(referer))){
				log.debug("(Access granted) urlBase: "+urlBase+" referer: "+referer);
				return true;
			}else{
				log.debug("(Access denied) urlBase: "+urlBase+" referer: "+referer);
				return false;
			}
		}
	}
	
	/**
	 * Configuration through the Spring-Beans file possible. referer startWith - criterion as comma separates list
	 * like: http://www.foo.example,https://www.bar.example
	 * 
	 * @param referer
	 * @return
	 */
	private boolean isKnownReferer(String referer) {
		if (getAllowedReferers() != null){
			// allowed can also be null to "allow nobody"
			if (allowedRefererArray == null){
				allowedRefererArray = getAllowedReferers().split(",");
			}
			
			if (allowedRefererArray != null){
				for (String ref : allowedRefererArray){
					if (referer.toLowerCase().startsWith(ref.toLowerCase())){
						log.debug("(Access granted) " + referer + " starts with " + ref);
						return true;
					}else{
						log.debug("(Referer does not match) " + referer + " does not start with " + ref);
						// continue over allowedRefererArray
					}
				}
			}
			return false;
		}else{
			// no referers given
			return false;
		}
	}

	public String getMyAddress() {
		return myAddress;
	}

	/** The IP address of the server-host (exactly how request.getRemoteAddress() yields on this server), for wich execution is always authorized */
	public void setMyAddress(String myAddress) {
		this.myAddress = myAddress;
	}

	public String getMyHost() {
		return myHost;
	}

	/** The host name of the server-host (exactly how request.getRemoteHost() yields on this server), for wich execution is always authorized */
	public void setMyHost(String myHost) {
		this.myHost = myHost;
	}


	public String getAllowedReferers() {
		return allowedReferers;
	}

	/** Configuration through the Spring-Beans file possible. referer startWith - criterion as comma separates list
	 * like: http://www.foo.example,https://www.bar.example
	 * @param allowedReferers
	 */
	public void setAllowedReferers(String allowedReferers) {
		this.allowedReferers = allowedReferers;
	}
}
