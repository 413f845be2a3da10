/*
 * Builds the plan search view. Search controls are placed into a button bar supplied by the
 * caller, while results fill a panel as a grid of PlanProfile cards with a row of page-number
 * buttons below. Free-text search, most wanted and most recent all end in visualizeResults, which
 * stores the list, starts a new Paging at page one and renders it. Page buttons move the Paging
 * and re-render from the stored list. Login state decides whether the import and create-new
 * buttons appear, so refresh must be called whenever it changes.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.terminal.gwt.client.ui.AlignmentInfo;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.dto.PlanDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The Search and results view, that is visible while searching for plans. This contains all search
 * views and buttons and also adds the search results.
 */
public class PlanSearch extends VerticalLayout {



    I_GlobalServices globalServices;


    /**
     * Null until the first result list is shown; renderPage draws nothing while it is null.
     */
    Paging currentPaging;

    /**
     * Result list that the current Paging indexes into; it is replaced whole by each new search.
     */
    List<PlanDto> currentResults;



    /**
     * Cards per row; together with resultRows this gives the page size of 3 × 3 = 9 cards.
     */
    int resultColumns = 3;
    int resultRows = 3;

    /**
     * Handed to every PlanProfile when a page is rendered, so a listener set later only reaches
     * cards from the next render.
     */
    PlanProfile.I_PlanProfileActionListener profileActionListener;

    /**
     * Receives the NEWPLAN and IMPORTPLAN events; those button clicks are ignored while it is
     * null.
     */
    I_ApplicationEventHandler applicationEventHandler;


    Panel results;

    HorizontalLayout navigation;

    /**
     * Bar owned by the caller. This class adds its search controls to it and later adds or removes
     * the import and create-new buttons.
     */
    AbstractOrderedLayout buttonBar;
    TextField searchText;

    Button searchButton;


    /**
     * The button that currently ends the bar: mostRecentButton when logged out and createNewButton
     * when logged in. refreshSearchDialog compares against it to detect a change of login state.
     */
    Button lastButton;


    Button mostRecentButton;

    Button createNewButton;
    
    Button importButton;


    public PlanSearch(I_GlobalServices globalServices, AbstractOrderedLayout buttonBar) {
        super();

        this.globalServices = globalServices;
        this.buttonBar = buttonBar;

        VerticalLayout resultContainer = new VerticalLayout();
        resultContainer.setSizeFull();

        // The fixed 650-pixel column holds one row of three 200-pixel cards.
        resultContainer.setWidth("650px");
        results = new Panel();
        results.setStyleName("light");
        resultContainer.addComponent(results);

        navigation = new HorizontalLayout();

        setSizeFull();
        resultContainer.addComponent(results);
        resultContainer.setComponentAlignment(results, Alignment.MIDDLE_CENTER);

        addComponent(resultContainer);
        this.setComponentAlignment(resultContainer, Alignment.MIDDLE_CENTER);
        addComponent(navigation);

        // The results area takes most of the height and the page-number bar a small share.
        setExpandRatio(resultContainer, 0.85f);
        setExpandRatio(navigation, 0.1f);

        addSearchDialog(this.buttonBar);
    }

    private void executeSearchButton() {

        // A null or whitespace-only text only shows a notification; no search runs and the shown
        // results stay.
        if (searchText.getValue() == null || searchText.getValue().toString().trim().length() == 0)
            getApplication().getMainWindow().showNotification(
                globalServices.getMessageService().getMessageForKey(
                    E_TextResources.ID_SEARCH_MSG_SEARCH_TEXT_EMPTY));
        else
            doSearch(searchText.getValue().toString());
    }

    private void addSearchDialog(AbstractOrderedLayout buttonBar) {

        searchText = new TextField();
        searchText.setInputPrompt(globalServices.getMessageService().getMessageForKey(
            E_TextResources.ID_SEARCH_LBL_SEARCH_TEXT));
        // Enter in the text field runs the same check and search as the search button.
        searchText.addShortcutListener(new ShortcutListener("Enter", ShortcutAction.KeyCode.ENTER, null) {
            public void handleAction(Object sender, Object target) {
                PlanSearch.this.executeSearchButton();
                }
            });

        buttonBar.addComponent(searchText);

        searchButton = new Button(globalServices.getMessageService().getMessageForKey(
            E_TextResources.ID_SEARCH_BTN_SEARCH));

        searchButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                PlanSearch.this.executeSearchButton();
            }
        });

        Button mostWantedButton = new Button(globalServices.getMessageService().getMessageForKey(
            E_TextResources.ID_SEARCH_BTN_MOST_WANTED));
        mostRecentButton = new Button(globalServices.getMessageService().getMessageForKey(
            E_TextResources.ID_SEARCH_BTN_MOST_RECENT));

        mostWantedButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                PlanSearch.this.showMostWanted();
            }
        });
        mostRecentButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                PlanSearch.this.showMostRecent();
            }
        });



        // Add buttons
        createNewButton = new Button(globalServices.getMessageService().getMessageForKey(
            E_TextResources.ID_SEARCH_BTN_CREATE_NEW));

        createNewButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                if (applicationEventHandler != null)
                    applicationEventHandler.handleEvent(I_ApplicationEventHandler.E_EventType.NEWPLAN);
            }
        });
        
        importButton = new Button(globalServices.getMessageService().getMessageForKey(
                E_TextResources.ID_SEARCH_BTN_IMPORT));

        importButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                if (applicationEventHandler != null)
                    applicationEventHandler.handleEvent(I_ApplicationEventHandler.E_EventType.IMPORTPLAN);
            }
        });

        Label separator = new Label("");

        buttonBar.addComponent(searchButton);
        buttonBar.addComponent(separator);
        buttonBar.addComponent(mostWantedButton);
        buttonBar.addComponent(mostRecentButton);

        buttonBar.setExpandRatio(searchText, 0.1f);

        // Starts from the logged-out layout; the block below switches to the logged-in layout if a
        // user is present at construction.
        lastButton = mostRecentButton;

        // The import and create-new buttons are only offered to a logged-in user.
        if (globalServices.getCurrentUser() != null) {
            buttonBar.addComponent(importButton);
            buttonBar.addComponent(createNewButton);
            lastButton = createNewButton;
        }

        // The last button gets expand ratio 1, so it takes the remaining width of the bar.
        buttonBar.setExpandRatio(lastButton, 1.0f);

        // Alignment of all buttons (vertically centered)
        int ci = 0;
        // Runs after all buttons are added, so every component currently in the bar is vertically
        // centred, not only those added here.
        for (ci = 0; ci < buttonBar.getComponentCount(); ci++) {
            buttonBar.setComponentAlignment(buttonBar.getComponent(ci), new Alignment(AlignmentInfo.Bits.ALIGNMENT_VERTICAL_CENTER));
        }

    }



    /**
     * Cards read the current user when they are built, so re-rendering the page rebuilds their
     * Play and Adopt buttons for the new login state.
     */
    public void refresh() {

        // Needs to be called, when the user logged in or logged out
        refreshSearchDialog();

        globalServices.getMainContentSupplier().refreshList( currentResults );

        renderPage();
    }

    private void refreshSearchDialog() {

        if (globalServices.getCurrentUser() != null) {

            // The bar is still in its logged-out layout. Removing and re-adding mostRecentButton
            // puts it at the end, so the import and create-new buttons follow it directly.
            if (lastButton == mostRecentButton) { // user has just logged in

                buttonBar.removeComponent(mostRecentButton);
                buttonBar.addComponent(mostRecentButton);
                buttonBar.addComponent(importButton);
                buttonBar.addComponent(createNewButton);

                lastButton = createNewButton;
                
                buttonBar.setExpandRatio(importButton, 1.0f );
            }

        } else if (lastButton == createNewButton) {
            // User has just logged out

            buttonBar.removeComponent(createNewButton);
            // The user logged out while the bar was in its logged-in layout, so both extra buttons
            // are taken off and mostRecentButton ends the bar again.
            buttonBar.removeComponent(importButton);
            lastButton = mostRecentButton;

            buttonBar.setExpandRatio(lastButton, 1.0f);
        }

        // Alignment of all buttons (vertically centered)
        int ci = 0;
        for (ci = 0; ci < buttonBar.getComponentCount(); ci++) {
            buttonBar.setComponentAlignment(buttonBar.getComponent(ci), new Alignment(AlignmentInfo.Bits.ALIGNMENT_VERTICAL_CENTER));
        }

        // In the logged-in layout the two extra buttons are right-aligned, overriding the plain
        // vertical centring just applied.
        if (lastButton == createNewButton) {

            buttonBar.setComponentAlignment(importButton, Alignment.MIDDLE_RIGHT);
            buttonBar.setComponentAlignment(createNewButton, Alignment.MIDDLE_RIGHT);
        }
    }


    public void showMostWanted() {

        visualizeResults(globalServices.getMainContentSupplier().getMostWanted());
    }

    public void showMostRecent() {

        visualizeResults(globalServices.getMainContentSupplier().getMostRecent());
    }

    public void doSearch(String searchString) {

        // A null result leaves the current results and page untouched.
        IpoPlan[] plans = globalServices.getIpoRemoteService().findPlans(searchString);

        if (plans != null) {

            List<IpoPlan> planList = new ArrayList<IpoPlan>();

            for (IpoPlan plan : plans)
                planList.add(plan);

            visualizeResults(globalServices.getMainContentSupplier().asPlanDtos(planList));
        }

    }

    private void visualizeResults(List<PlanDto> result) {

        currentResults = result;
        // Each new result list starts again at page one.
        currentPaging = new Paging(result.size(), resultRows * resultColumns);

        renderPage();
    }

    private void renderPage() {


        if (currentPaging != null) {
            results.removeAllComponents();
            navigation.removeAllComponents();

            HorizontalLayout line = null;

            VerticalLayout lines = new VerticalLayout();

            results.addComponent(lines);

            // Walks the item indexes of the current page, while nr counts the cards within that
            // page. With 20 results on page 3, the indexes are 18 and 19 and nr is 0 and 1.
            for (int i = currentPaging.getCurrentFirstItemIndex(), nr = 0; i <= currentPaging.getCurrentLastItemIndex(); i++, nr++) {

                // A new row starts every resultColumns cards; with 3 columns, nr 0, 3 and 6 open
                // rows.
                if (nr % resultColumns == 0) {
                    line = new HorizontalLayout();
                    lines.addComponent(line);
                }

                PlanDto plan = currentResults.get(i);

                int row = nr / resultColumns;
                int column = nr % resultColumns;

                PlanProfile profile = new PlanProfile(plan, globalServices.getServletBaseURL(),
                    globalServices.getCurrentUser(), globalServices);

                profile.setProfileActionListener(profileActionListener);

                profile.setWidth("200px");

                line.addComponent(profile);
            }


            HorizontalLayout pagingBar = new HorizontalLayout();
            navigation.addComponent(pagingBar);
            navigation.setComponentAlignment(pagingBar, Alignment.TOP_CENTER);

                // Buttons are drawn only for the window of page numbers that Paging computed, and
                // the current page's button is disabled. With no results the window runs from 1 to
                // 0, so no buttons appear.
                for (int p = currentPaging.getCurrentFirstPageNumber(); p <= currentPaging.getCurrentLastPageNumber(); p++) {
                    Button b = new Button("" + p);
                    pagingBar.addComponent(b);

                    if (currentPaging.getCurrentPage() == p)
                        b.setEnabled(false);

                    b.addListener(onNavigationClick);
                }

            results.setSizeFull();
            navigation.setSizeFull();
        }


    }


    /**
     * Tracks the current page of a result list and a window of at most five page numbers for the
     * navigation bar; pages are numbered from one.
     */
    private static class Paging {
        private int page;
        private int currentFirstPage;
        private int currentLastPage;
        /** Number of items per page */
        private int pageSize;

        /**
         * Pages shown on each side of the current one, so the window spans at most 2 × 2 + 1 = 5
         * numbers.
         */
        private int pagesEnvironment = 2;

        private int noOfItems;


        public Paging(int noOfItems, int pageSize) {
            super();
            this.noOfItems = noOfItems;
            this.pageSize = pageSize;
            setPage(1);
        }

        public int getCurrentFirstItemIndex() {
            // Zero-based index into the result list, so page 2 with 9 items per page starts at
            // index 9.
            return (page - 1) * pageSize;
        }

        public int getCurrentLastItemIndex() {
            // Clamped to the last item, so a short final page ends early. With no items it is -1,
            // and the render loop runs zero times.
            return Math.min((page * pageSize) - 1, noOfItems - 1);
        }

        public int getCurrentPage() {
            return page;
        }

        public int getCurrentFirstPageNumber() {
            return currentFirstPage;
        }
        public int getCurrentLastPageNumber() {
            return currentLastPage;
        }

        public int getNumberOfPages() {

            // Rounds up: 20 items at 9 per page give 2 + 1 = 3 pages, and 0 items give 0 pages.
            if (noOfItems % pageSize == 0)
                return noOfItems / pageSize;
            else
                return (noOfItems / pageSize) + 1;

        }

        /**
         * Centres the window on the page, caps it at the page count, then moves its start back so
         * it still spans five pages near the end. With 6 pages and page 6: first is 4, last is
         * min(6, 8) = 6, then first is max(2, 1) = 2, so pages 2 to 6 are shown.
         */
        public void setPage(int page) {
            this.page = page;

            currentFirstPage = Math.max(page - pagesEnvironment, 1);
            currentLastPage = Math.min(getNumberOfPages(), currentFirstPage + 2 * pagesEnvironment);

            currentFirstPage = Math.max(currentLastPage - 2 * pagesEnvironment, 1);

        }

    }

    Button.ClickListener onNavigationClick = new Button.ClickListener() {

        public void buttonClick(Button.ClickEvent event) {

            // Page button captions are the page numbers, so parsing the caption gives the page to
            // show.
            String page = event.getButton().getCaption();
            currentPaging.setPage(Integer.parseInt(page));
            renderPage();
        }

    };


    public void setProfileActionListener(PlanProfile.I_PlanProfileActionListener profileActionListener) {

        this.profileActionListener = profileActionListener;

    }

    public PlanProfile.I_PlanProfileActionListener getProfileActionListener() {

        return profileActionListener;
    }

    public I_ApplicationEventHandler getApplicationEventHandler() {

        return applicationEventHandler;
    }

    public void setApplicationEventHandler(I_ApplicationEventHandler applicationEventHandler) {

        this.applicationEventHandler = applicationEventHandler;
    }
}
