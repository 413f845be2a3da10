/*
 * Runs one Vaadin user session of the plan application: init pulls its services from the Spring
 * web context, builds the main window and then either starts a background first-time load or opens
 * the plan search. The module area of MainLayout is swapped between plan search, the plan editor
 * and administration, and listener fields route the close and profile events back into those
 * switches. Login, logout, registration and profile dialogs share currentUser and applicationMode,
 * which decide whether the search is refreshed. Account activation links are handled in
 * onRequestStart, which redirects with an "activated" fragment that the UriFragmentUtility
 * listener turns into a notification.
 */
package de.torvivo.ipo.wui;

import com.vaadin.Application;
import com.vaadin.event.FieldEvents;
import com.vaadin.terminal.ExternalResource;
import com.vaadin.terminal.gwt.server.HttpServletRequestListener;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressIndicator;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UriFragmentUtility;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.persistence.domain.IpoUserRole;
import de.torvivo.ipo.persistence.xml.Converter;
import de.torvivo.ipo.persistence.xml.Plan;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.resources.I_IpoBeanDefinition;
import de.torvivo.ipo.resources.I_IpoFileResource;
import de.torvivo.ipo.resources.bundle.impl.ZipIpoResourceBundle;
import de.torvivo.ipo.service.I_EmailService;
import de.torvivo.ipo.wui.ajax.IpoRemoteService;
import de.torvivo.ipo.wui.ajax.IpoRemoteServiceImpl;
import de.torvivo.ipo.wui.content.MainContentSupplier;
import de.torvivo.ipo.wui.dialog.Administration;
import de.torvivo.ipo.wui.dialog.E_TextResources;
import de.torvivo.ipo.wui.dialog.I_ApplicationEventHandler;
import de.torvivo.ipo.wui.dialog.I_Recipient;
import de.torvivo.ipo.wui.dialog.ImportPlanDialog;
import de.torvivo.ipo.wui.dialog.InfoUriHandler;
import de.torvivo.ipo.wui.dialog.PlanEditor;
import de.torvivo.ipo.wui.dialog.PlanProfile;
import de.torvivo.ipo.wui.dialog.PlanSearch;
import de.torvivo.ipo.wui.dialog.common.LoginForm;
import de.torvivo.ipo.wui.dialog.common.RastaQHead;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.dialog.interfaces.I_MessageService;
import de.torvivo.ipo.wui.dialog.preview.PreviewUriHandler;
import de.torvivo.ipo.wui.dialog.profile.ProfileForm;
import de.torvivo.ipo.wui.dialog.registration.RegistrationForm;
import de.torvivo.ipo.wui.dialog.util.ComponentFactory;
import de.torvivo.ipo.wui.dto.PlanDto;
import de.torvivo.ipo.wui.util.SessionDao;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Acts at once as the Vaadin application, the handler for head-bar events, the global service
 * lookup for dialogs and a per-request listener that records the current servlet request.
 */
public class MainApplication extends Application implements
		I_ApplicationEventHandler, I_GlobalServices,
		HttpServletRequestListener {

	/**
	 * Null means nobody is logged in; login sets it, logout clears it, and loginLogout and
	 * registerOrMyProfile branch on it.
	 */
	IpoUser currentUser;

	/**
	 * Replaced at the start of every request; URL building and activation read it, and getAppBase
	 * dereferences it without a check, so it needs at least one request to have been seen.
	 */
	HttpServletRequest lastRequest;

	/**
	 * This and the next service fields are looked up by bean name from the Spring context in init
	 * before any view is built.
	 */
	IpoRemoteService irs;

	IpoDao ipoDao;

	MainContentSupplier mainContentSupplier;

	ComponentFactory componentFactory;

	PlanExecutor planExecutor;

	SessionDao sessionDao;

    I_EmailService emailService;

	UriFragmentUtility uriFragmentUtility;

	Window mainWindow = null;

	/**
	 * Created once by showPlanSearch(true); later returns to the search and login or logout only
	 * refresh this instance.
	 */
	PlanSearch planSearch = null;

	MainLayout mainLayout;

	RastaQHead rastaQHead;

    /**
     * Set by the import dialog, then taken and reset to null by createEmptyOrGetImportedPlan, so
     * an imported plan opens in the editor only once.
     */
    IpoPlan planToImport = null;

	/**
	 * SEARCH is set by showPlanSearch and EDIT by showPlanPlayer; login and logout refresh the
	 * search list only in SEARCH mode.
	 */
	public static enum E_ApplicationMode {
		SEARCH, EDIT;
	}

	E_ApplicationMode applicationMode;

	/**
	 * Action bar handed to PlanSearch on creation and put back into the layout each time the
	 * search is shown again.
	 */
	HorizontalLayout searchActions;

	Administration administration;

	/**
	 * The order matters: the window title needs the message service, the beans must be fetched
	 * before startUp queries ipoDao, and mainLayout must exist before the head bar and module
	 * content are placed into it.
	 */
	@SuppressWarnings("serial")
	public void init() {
		setTheme("rastaq");
		mainWindow = new Window(this.getMessageService().getMessageForKey(
				E_TextResources.ID_APPLICATION_TITLE));

		WebApplicationContext ctx = (WebApplicationContext) getContext();
		// Throws if no root Spring context is registered for the servlet context, so the session
		// cannot start without one.
		ApplicationContext springFactory = WebApplicationContextUtils
				.getRequiredWebApplicationContext(ctx.getHttpSession()
						.getServletContext());
		irs = ((IpoRemoteService) springFactory.getBean("ipoRemoteService"));
		ipoDao = ((IpoDao) springFactory.getBean("txIpoDao"));
		mainContentSupplier = ((MainContentSupplier) springFactory
				.getBean("mainContent"));
		sessionDao = (SessionDao) springFactory.getBean("sessionDao");
		planExecutor = (PlanExecutor) springFactory.getBean("planExecutor");
		componentFactory = (ComponentFactory) springFactory
				.getBean("componentFactory");

        emailService = (I_EmailService) springFactory.getBean("emailService");

		mainLayout = new MainLayout();
		mainWindow.setContent(mainLayout);
		mainWindow.setSizeFull();
		setMainWindow(mainWindow);

		// shows a notification after a redirect from the account activation link
		uriFragmentUtility = new UriFragmentUtility();
		uriFragmentUtility
				.addListener(new UriFragmentUtility.FragmentChangedListener() {
					public void fragmentChanged(final UriFragmentUtility.FragmentChangedEvent source) {
						if ((uriFragmentUtility.getFragment() != null)
								&& uriFragmentUtility.getFragment().equals(
										"activated")) {

							getMainWindow().showNotification(
									getMessageService().getMessageForKey(
											E_TextResources.ID_ACTIVATON_SUCESS));
							// Passing false clears the fragment without firing another change
							// event, so the notification appears once and a reload does not repeat
							// it.
							uriFragmentUtility.setFragment(null, false);
						}
					}
				});
		mainWindow.addComponent(uriFragmentUtility);

		addHeadComponents();

		// Preview and info URIs are served by these handlers rather than by the normal Vaadin
		// views.
		mainWindow.addURIHandler(new PreviewUriHandler(sessionDao, this));
		mainWindow.addURIHandler(new InfoUriHandler( this));

		startUp();

		System.out.println("Current fragment: "
				+ uriFragmentUtility.getFragment());
	}

	/**
	 * An initial load takes over the module area and offers the search only through its start
	 * button; otherwise the search opens straight away.
	 */
	private void startUp() {
		if (isInitialLoadNecessary()) {
			doInitialLoad();
		} else {
			this.showPlanSearch(true);
		}
	}

	/**
	 * Returns immediately after starting a worker thread; the indeterminate indicator polls the
	 * server every 1000 ms so the client picks up label changes made by that thread.
	 */
	@SuppressWarnings("serial")
	private void doInitialLoad() {
		VerticalLayout progressIndication = new VerticalLayout();
		progressIndication.setSizeFull();

		final ProgressIndicator progressIndicator = new ProgressIndicator();
		progressIndicator.setPollingInterval(1000);
		progressIndicator.setIndeterminate(true);
		progressIndicator.setImmediate(true);
		progressIndication.addComponent(progressIndicator);
		progressIndication.setComponentAlignment(progressIndicator,
				Alignment.MIDDLE_CENTER);

		final Label progressLabel = new Label();
		progressLabel.setCaption("Initial load ... please wait!");
		progressIndication.addComponent(progressLabel);
		progressIndication.setComponentAlignment(progressLabel,
				Alignment.TOP_CENTER);
		// The label takes the remaining height, keeping the indicator at the top of the column.
		progressIndication.setExpandRatio(progressLabel, 1.0f);

		mainLayout
				.setModuleContent(progressIndication, Alignment.MIDDLE_CENTER);

		final MainApplication app = this;
		new Thread(new Runnable() {
			public void run() {
				// Every UI change from the worker locks the application object, the lock that
				// Vaadin 6 request handling also holds, so updates don't interleave with a running
				// request.
				synchronized (app) {
					progressIndicator.setEnabled(true);
				}
				addAdminUserLoadResourcesAndPlans(

				new I_Recipient() {
					public void gotInput(String input) {
						synchronized (app) {
							progressLabel.setCaption("Initial load: " + input);
						}
					}
				});
				// After the load, the label is replaced by a button that opens the search, because
				// nothing else leaves this screen.
				synchronized (app) {
					progressIndicator.setVisible(false);
					progressLabel.setVisible(false);
					Button b = new Button(MainApplication.this
							.getMessageService().getMessageForKey(
									E_TextResources.ID_START_RASTAQ_INITIAL_BTN));
					b.addListener(new Button.ClickListener() {
						@Override
						public void buttonClick(Button.ClickEvent event) {
							showPlanSearch(true);
						}
					});
					progressIndication.removeComponent(progressLabel);
					progressIndication.addComponent(b);
					progressIndication.setExpandRatio(b, 1.0f);
					progressIndication.setComponentAlignment(b,
							Alignment.TOP_CENTER);
					progressIndicator.setEnabled(false);
				}
			}
		}).start();

	}

	/**
	 * True when no "admin" user exists, or when the trigger property is set to any value at all,
	 * even an empty one, which forces a reload on every session start.
	 */
	private boolean isInitialLoadNecessary() {
		IpoUser admin = ipoDao.findUserByNickname("admin");
		return admin == null
				|| System.getProperty("rastaq.trigger.initial.load") != null;
	}

	/**
	 * Admin, bean definitions and files are added only when no entry of the same nickname, name
	 * and type, or name exists, so running it again adds no copies of those; each step is reported
	 * to msgRecipient for the progress label.
	 */
	private void addAdminUserLoadResourcesAndPlans(I_Recipient msgRecipient) {
		IpoUser admin = ipoDao.findUserByNickname("admin");
		if (admin == null) {
			msgRecipient.gotInput("Adding admin user.");
			IpoUser ipoUser = new IpoUser();
			ipoUser.setCreationDate(new Date());
			ipoUser.setNickname("admin");
			// Stored as the SHA-1 hex of the property value, or of "admin" when the property is
			// unset; login compares against the same kind of hash.
			ipoUser.setPassword(DigestUtils.shaHex(System.getProperty("rastaq.admin.password", "admin").getBytes()));
			ipoUser.setRoles("admin");
			ipoUser.setStatus("OK");
			ipoDao.addUser(ipoUser);
		}
		// load inital jars/resources
		if (System.getProperty("rastaq.initial.pkg.dir") != null) {
			String initDirectory = System.getProperty("rastaq.initial.pkg.dir");
			String initresPath = initDirectory + File.separator + "initres.zip";
			// A missing zip skips only the bean and file import; the plans directory is still
			// read.
			if (new File(initresPath).exists()) {
				ZipIpoResourceBundle bundle = new ZipIpoResourceBundle(
						initresPath);
				for (I_IpoBeanDefinition ibd : bundle.getBeanDefinitions()) {
					msgRecipient.gotInput("Adding bean " + ibd.getName());
					if (ipoDao.findBeanDefinitionByNameAndType(ibd.getName(),
							ibd.getType()) != null) {
						continue;
					}
					ipoDao.addBeanDefinition(ibd);

				}
				for (I_IpoFileResource ifr : bundle.getFiles()) {

					msgRecipient.gotInput("Adding file " + ifr.getName());
					if (ipoDao.findFileByName(ifr.getName()) != null) {
						continue;
					}
					ipoDao.addFile(ifr);

				}
			}
			// Any failure while reading or converting ends the remaining plan imports; the trace
			// is printed and the worker still goes on to show the start button.
			try {
				IpoUser user = ipoDao.findUserByNickname("admin");
				String initPlansDir = initDirectory + File.separator + "plans";
				File plansDirectory = new File(initPlansDir);
				if (plansDirectory.exists() && plansDirectory.isDirectory()) {
					// Every entry of the directory is read as a plan XML file, in the order
					// listFiles returns them.
					for (File planfile : plansDirectory.listFiles()) {
						msgRecipient.gotInput("Adding plan "
								+ planfile.getName());
						byte[] xml = FileUtils.readFileToByteArray(planfile);

						// Bytes are turned into text with the platform default charset, parsed
						// into the XML model and then converted into a persistent plan.
						Plan plan = Converter.planFromXml(new String(xml));
						IpoPlan ipoPlan = Converter.xmlPlanToIpoPlan(plan);
						// stored as a new plan of admin, whatever id the file carries
						ipoPlan.setId(null);
						ipoPlan.setUser(user);
						irs.saveOrUpdatePlan(ipoPlan);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addHeadComponents() {
		// Guarded so the head bar is created and placed only once per application.
		if (rastaQHead == null) {
			rastaQHead = new RastaQHead(this, this);
			rastaQHead.setWidth("60%");
			mainLayout.setApplicationTop(rastaQHead, Alignment.MIDDLE_CENTER);
		}
	}

	/**
	 * init=true builds a new PlanSearch with its action bar and shows the most recent plans;
	 * init=false requires that earlier build and only refreshes it.
	 */
	private void showPlanSearch(boolean init) {
		applicationMode = E_ApplicationMode.SEARCH;
		if (init) {
			searchActions = new HorizontalLayout();
			searchActions.setSizeFull();
			searchActions.setWidth("50%");
			planSearch = new PlanSearch(this, searchActions);
			planSearch.setProfileActionListener(onProfileAction);
			planSearch.setApplicationEventHandler(this);
			planSearch.showMostRecent();
		} else {
			planSearch.refresh();
		}
		mainLayout.setModuleAction(searchActions, Alignment.MIDDLE_CENTER);
		mainLayout.setModuleContent(planSearch, Alignment.MIDDLE_CENTER);
	}

	/**
	 * planDto may be null only for CREATE; other modes load the stored version by the key
	 * id-version, e.g. id 42 and version 3 give "42-3".
	 */
	private void showPlanPlayer(PlanDto planDto, PlanEditor.E_EditorMode mode) {
		applicationMode = E_ApplicationMode.EDIT;
		HorizontalLayout planActions = new HorizontalLayout();
		planActions.setSizeFull();
		planActions.setWidth("80%");
		mainLayout.setModuleAction(planActions, Alignment.MIDDLE_CENTER);
		IpoPlan plan = null;
		if (mode == PlanEditor.E_EditorMode.CREATE) {
			plan = createEmptyOrGetImportedPlan();
		} else {
			plan = irs.findPlanVersion(planDto.getId() + "-"
					+ planDto.getVersion());
		}
		// ADOPT turns the loaded plan into a new one: clearing the id makes a later save create a
		// plan, and the name becomes e.g. "bob adopts 42", which needs a logged-in user.
		if (mode.equals(PlanEditor.E_EditorMode.ADOPT)) {
			plan.setShortname(currentUser.getNickname() + " adopts "
					+ plan.getId());
			plan.setCreationDate(new Date());
			plan.setUpdateDate(null);
			plan.setId(null);
		}
		// Yields e.g. "[PREVIEW] #42 Title: " for USAGE or "[EDIT] #NEW Title: " for a plan
		// without id.
		Label label = new Label((mode == PlanEditor.E_EditorMode.USAGE ? "[PREVIEW] "
				: "[EDIT] ")
				+ "#"
				+ (plan.getId() != null ? plan.getId() : "NEW")
				+ " Title: ");
		TextField planName = new TextField();
		planName.setValue(plan.getShortname());
		planName.setWidth("20em");
		planName.setStyleName("bigfonttextfield");

		if (mode == PlanEditor.E_EditorMode.USAGE) {
			planName.setReadOnly(true);
		} else {
			// Outside USAGE, each text change is written straight into the plan object the editor
			// holds.
			planName.addListener(new PlanNameChangeListener(plan));
		}
		HorizontalLayout labelAndPlanName = new HorizontalLayout();
		labelAndPlanName.addComponent(label);
		labelAndPlanName.addComponent(planName);
		labelAndPlanName.setStyleName("bigfont");
		planActions.addComponent(labelAndPlanName);
		planActions.setComponentAlignment(labelAndPlanName,
				Alignment.MIDDLE_LEFT);
		HorizontalLayout buttonBar = new HorizontalLayout();
		buttonBar.setHeight("100%");
		planActions.addComponent(buttonBar);
		planActions.setComponentAlignment(buttonBar, Alignment.MIDDLE_RIGHT);
		PlanEditor pe = new PlanEditor(this, buttonBar);
		pe.setEditorMode(mode);
		pe.setPlan(plan);
		pe.setPlanDto(planDto);
		pe.setOnPlanEditorCloseListener(onPlanClose);
		pe.setWidth("80%");
		mainLayout.setModuleContent(pe, Alignment.MIDDLE_CENTER);
		// Called last, once plan, DTO, mode and close listener are all set on the editor.
		pe.triggerPreview();
	}

	/**
	 * Keeps a reference to the plan shown in the editor and overwrites its short name with the
	 * field text on each change event.
	 */
	private static class PlanNameChangeListener implements FieldEvents.TextChangeListener {
		IpoPlan plan;

		private PlanNameChangeListener(IpoPlan plan) {
			this.plan = plan;
		}

		@Override
		public void textChange(FieldEvents.TextChangeEvent event) {
			this.plan.setShortname(event.getText());
		}
	}

	/**
	 * Goes back to the existing search and refreshes it, for every editor mode.
	 */
	private void closePlanPlayer(PlanEditor.E_EditorMode mode) {
		showPlanSearch(false);
	}

	/**
	 * The instance is created once and reused; an empty label replaces whatever action bar the
	 * previous view left.
	 */
	private void showAdministration() {
		if (administration == null) {
			administration = new Administration(this);
		}
		administration.setOnAdministrationCloseListener(onAdministrationClose);
		administration.setWidth("80%");
		mainLayout.setModuleAction(new Label(""), Alignment.MIDDLE_CENTER);
		mainLayout.setModuleContent(administration, Alignment.MIDDLE_CENTER);
	}

	private void closeAdministration() {
		this.showPlanSearch(false);
	}

	public ComponentFactory getComponentFactory() {
		return componentFactory;
	}

	public IpoRemoteService getIpoRemoteService() {
		return irs;
	}

	/**
	 * Only URIs containing "/activation/" are acted on: a known key redirects to the app base with
	 * "#activated", any other key to the plain app base.
	 */
	public void onRequestStart(HttpServletRequest request,
			HttpServletResponse response) {
		lastRequest = request;
		if (request.getRequestURI().contains("/activation/")) {
			if (doUserActivation(request.getRequestURI())) {
				try {
					response.sendRedirect(this.getServletBaseURL() + "/"
							+ this.getAppBase() + "#activated");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					response.sendRedirect(this.getServletBaseURL() + "/"
							+ this.getAppBase());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean doUserActivation(String requestURI) {
		// Takes everything after the 12-character marker, e.g. "/app/activation/abc123" gives
		// "abc123".
		String activationKey = requestURI.substring(requestURI
				.indexOf("/activation/") + 12);
		// reached through the request: Vaadin calls onRequestStart before the application starts
		ApplicationContext springFactory = WebApplicationContextUtils
				.getRequiredWebApplicationContext(lastRequest.getSession()
						.getServletContext());
		// Looked up again here because ipoDao may not be set yet when an activation request
		// arrives.
		ipoDao = ((IpoDao) springFactory.getBean("txIpoDao"));
		if (activationKey != null) {
			IpoUser user = ipoDao.findUserByActivationId(activationKey);
			if (user != null) {
				if (user.getStatus().equals("OK")) {
					// already activated
					return true;
				} else {
					// First activation sets status OK and grants the "ipo_user" role; already
					// active users get no second role.
					user.setStatus("OK");
					ipoDao.updateUser(user);
					IpoUserRole role = new IpoUserRole();
					role.setNickname(user.getNickname());
					role.setRole("ipo_user");
					ipoDao.addUserRole(role);
					return true;
				}
			}
		}
		return false;
	}

	public void onRequestEnd(HttpServletRequest request,
			HttpServletResponse response) {
	}

	public String getServletBaseURL() {
		if (lastRequest != null) {
			return lastRequest.getScheme() + "://"
					+ lastRequest.getServerName() + ":"
					+ lastRequest.getServerPort()
					+ lastRequest.getContextPath();
		}
		return null;
	}

	/**
	 * Gives the servlet mapping path of the last request, joined after the base URL in the
	 * activation redirects.
	 */
	public String getAppBase() {
		return lastRequest.getServletPath();
	}

	public String getPeBase() {
		return "pe";
	}

	public PlanExecutor getPlanExecutor() {
		return planExecutor;
	}

	public SessionDao getSessionDao() {
		return sessionDao;
	}

	public MainContentSupplier getMainContentSupplier() {
		return mainContentSupplier;
	}

	/**
	 * Maps the profile actions to editor modes: use to USAGE, play to EDIT and adopt to ADOPT.
	 */
	PlanProfile.I_PlanProfileActionListener onProfileAction = new PlanProfile.I_PlanProfileActionListener() {
		@Override
		public void onUse(PlanDto planDto) {
			showPlanPlayer(planDto, PlanEditor.E_EditorMode.USAGE);
		}

		@Override
		public void onPlay(PlanDto planDto) {
			showPlanPlayer(planDto, PlanEditor.E_EditorMode.EDIT);
		}

		@Override
		public void onAdopt(PlanDto planDto) {
			showPlanPlayer(planDto, PlanEditor.E_EditorMode.ADOPT);
		}
	};

	de.torvivo.ipo.wui.dialog.PlanEditor.OnPlanEditorCloseListener onPlanClose = new PlanEditor.OnPlanEditorCloseListener() {
		public void onClose(de.torvivo.ipo.wui.dialog.PlanEditor.E_EditorMode mode) {
			closePlanPlayer(mode);
		}
	};

	Administration.OnAdministrationCloseListener onAdministrationClose = new Administration.OnAdministrationCloseListener() {
		@Override
		public void onClose() {
			closeAdministration();
		}
	};

    @Override
    public IpoUser getCurrentUser()
    {
        return currentUser;
    }

    public void setCurrentUser(IpoUser currentUser)
    {
        this.currentUser = currentUser;
    }

	/**
	 * DONATE and MAINSITE open the URL stored under their resource key in the window named
	 * "Donate"; NEWPLAN and IMPORTPLAN both open the editor in CREATE mode, import first setting
	 * planToImport.
	 */
	@Override
	public void handleEvent(E_EventType eventType) {
		switch (eventType) {
		case DONATE:
			getMainWindow().open(
					new ExternalResource(getResourceBundle().getString(
							"url.donate")), "Donate");
			break;
		case LOGINOUT:
			loginLogout();
			break;
		case MAINSITE:
			getMainWindow().open(
					new ExternalResource(getResourceBundle().getString(
							"url.projectsite")), "Donate");
			break;
		case REGISTER:
			registerOrMyProfile();
			break;
		case NEWPLAN:
			showPlanPlayer(null, PlanEditor.E_EditorMode.CREATE);
			break;
        case IMPORTPLAN:
            new ImportPlanDialog(this, getMainWindow(), "Import", new ImportPlanDialog.Recipient() {
                @Override
                public void gotInput(String input) {
                    // The pasted XML is parsed and converted into a plan that the CREATE path then
                    // picks up.
                    Plan plan = Converter.planFromXml(input);
                    planToImport = Converter.xmlPlanToIpoPlan(plan);
                    showPlanPlayer(null, PlanEditor.E_EditorMode.CREATE);
                }

            });
            break;
		case ADMIN:
            showAdministration();
			break;
		default:
			break;
		}

	}

	/**
	 * Without a login a modal registration form opens; with one, a modal profile form titled with
	 * the nickname; each form's close callback removes its own window.
	 */
	private void registerOrMyProfile() {
		if (this.getCurrentUser() == null) {

			final Window registrationWindow = new Window(this
					.getMessageService().getMessageForKey(
							E_TextResources.ID_REGISTRATION_WINDOW_TITLE));
			registrationWindow.setWidth("50%");
			registrationWindow.setModal(true);

			VerticalLayout layout = (VerticalLayout) registrationWindow
					.getContent();
			layout.setMargin(true);
			layout.setSpacing(true);

			RegistrationForm registrationForm = new RegistrationForm(this,
					new RegistrationForm.I_RegistrationFormListener() {
						@Override
						public void onClose() {
							getMainWindow().removeWindow(registrationWindow);
						}
					});

			layout.addComponent(registrationForm);
			getMainWindow().addWindow(registrationWindow);
		} else {

			final Window profileWindow = new Window(this.getMessageService()
					.getMessageForKey(E_TextResources.ID_PROFILE_WINDOW_TITLE,
							new Object[] { this.getCurrentUser().getNickname() }));
			profileWindow.setWidth("50%");
			profileWindow.setModal(true);

			VerticalLayout layout = (VerticalLayout) profileWindow.getContent();
			layout.setMargin(true);
			layout.setSpacing(true);

			ProfileForm profileForm = new ProfileForm(this,
					new ProfileForm.I_ProfileFormListener() {
						@Override
						public void onClose() {
							getMainWindow().removeWindow(profileWindow);
						}
					});

			layout.addComponent(profileForm);
			getMainWindow().addWindow(profileWindow);
		}
	}

	/**
	 * Toggles on currentUser, so the same head-bar event logs in or out.
	 */
	private void loginLogout() {
		if (this.currentUser != null) {
			this.logout();
		} else {
			this.login();
		}

	}

	/**
	 * The login window is closed after every attempt; only a matching SHA-1 hex password and
	 * status "OK" log the user in, update the head bar and refresh the search in SEARCH mode.
	 */
	private void login() {
		final Window loginWindow = new Window(this.getMessageService()
				.getMessageForKey(E_TextResources.ID_LOGIN_WINDOW_TITLE));
		loginWindow.setWidth("50%");
		loginWindow.setModal(true);

		VerticalLayout layout = (VerticalLayout) loginWindow.getContent();
		layout.setMargin(true);
		layout.setSpacing(true);

		final LoginForm loginForm = new LoginForm(this);
		layout.addComponent(loginForm);

		getMainWindow().addWindow(loginWindow);

		loginForm.addListener(new com.vaadin.ui.LoginForm.LoginListener() {
			public void onLogin(com.vaadin.ui.LoginForm.LoginEvent event) {
				String username = event.getLoginParameter("username");
				String password = event.getLoginParameter("password");
				String passwordShaHex = DigestUtils.shaHex(password.getBytes());
				// The cast requires the Spring bean to be IpoRemoteServiceImpl, since only it
				// exposes the DAO used for the lookup.
				IpoRemoteServiceImpl iri = ((IpoRemoteServiceImpl) getIpoRemoteService());
				IpoUser user = iri.getIpoDao().findUserByNickname(username);
				if (user != null && user.getPassword().equals(passwordShaHex) && "OK".equals(user.getStatus())) {
					currentUser = user;
					rastaQHead.setLoggedInAs(user);
					if (E_ApplicationMode.SEARCH.equals(applicationMode)) {
						planSearch.refresh();
					}
				}
				getMainWindow().removeWindow(loginWindow);
			}
		});
	}

	/**
	 * Clears the user and head bar; the search is refreshed only when it is the visible view.
	 */
	private void logout() {
		currentUser = null;
		rastaQHead.setLoggedOut();
		if (E_ApplicationMode.SEARCH.equals(applicationMode)) {
			planSearch.refresh();
		}

	}

	/**
	 * Resolved on each call for the current locale; ResourceBundle caches loaded bundles itself.
	 */
	@Override
	public ResourceBundle getResourceBundle() {
		return PropertyResourceBundle.getBundle(
				"de.torvivo.ipo.wui.ApplicationResources", this.getLocale());
	}

	private RqMessageServiceImpl messageServiceImpl;

	/**
	 * Created on first use and then reused; init calls it before any other setup.
	 */
	@Override
	public I_MessageService getMessageService() {
		if (messageServiceImpl != null) {
			return messageServiceImpl;
		}
		messageServiceImpl = new RqMessageServiceImpl(this);
		return messageServiceImpl;
	}

    @Override
    public I_EmailService getEmailService() {
        return emailService;
    }

    /**
     * An imported plan is handed out once and renamed "Imported " plus the current time in
     * milliseconds; otherwise a new plan gets an empty operation node and an "Empty plan " name of
     * the same form.
     */
    private IpoPlan createEmptyOrGetImportedPlan() {
        IpoPlan plan = null;
        if(planToImport != null) {
            plan = planToImport;
            plan.setShortname("Imported " + new Date().getTime());
            planToImport = null;
        } else {
            plan = new IpoPlan();
            plan.setShortname("Empty plan " + new Date().getTime());
            plan.setPlanNode(IpoOpNode.createEmptyOpNode());
        }
        return plan;
    }

}
