/*
 * Builds a Vaadin window holding a paged table of 100 rows, one per consecutive day from a fixed
 * start day, with four declared columns plus a generated column "foo". MyColumnGenerator makes a
 * fresh editable field for each "foo" cell. Each of those fields, like those from
 * MyTableFieldFactory, shows a notification on the application's main window whenever its value
 * changes.
 */
package de.torvivo.ipo.wui;

import com.vaadin.Application;
import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ExpApplication extends Application  
{
    public void init() 
    {
        setMainWindow(new Window("Experimental"));
        Table table = new Table();
        table.addContainerProperty("Date", Date.class, null);
        table.addContainerProperty("Work", Boolean.class, null);
        // This property id is matched literally in MyTableFieldFactory, so both spellings must
        // stay equal.
        table.addContainerProperty("Commkkents", String.class, null);
        table.addContainerProperty("F", String.class, null);
        // Generated cells are not stored in the container; the generator is called for each
        // rendered row and keeps this application for notifications.
        table.addGeneratedColumn("foo", new MyColumnGenerator(this));
        
        for (int i=0; i<100; i++){
        	
        	// A new calendar per row, shifted by i days: i = 0 gives the start day and i = 40 the
        	// day forty days later, with month and year rollover done by Calendar.
        	Calendar cal = new GregorianCalendar(2008, 0, 1);
        	cal.add(Calendar.DAY_OF_YEAR, i);
        	// The values follow the declared column order, and the item id is Integer i, which
        	// both field creators read back as an int.
        	table.addItem(new Object[] { cal.getTime(), new Boolean(false), "" , new Integer(i)}, new Integer(i));
        }
        
        // Eight rows are shown per page; the other rows are reached by scrolling.
        table.setPageLength(8);
        getMainWindow().addComponent(table);              
    }

    public static class MyTableFieldFactory 
    extends DefaultFieldFactory {
    	Application app;
        public MyTableFieldFactory(Application app) {
        	this.app = app;
		}
        public Field createField(Container container,
                                 final Object itemId,
                                 Object propertyId,
                                 Component uiContext) {
            // Let super generate a field
        	container.getItem(itemId);
            Field f = super.createField(container, itemId, propertyId, 
                                        uiContext);

            // The cast needs Integer item ids; even rows of the comments column get a TextArea
            // instead of the default field, e.g. item 4 but not item 5.
            if (propertyId.equals("Commkkents") && ((Integer)itemId).intValue() % 2 == 0)
            	f = new TextArea();
            
            ((AbstractField)f).setImmediate(true);
            
            f.addListener(new Property.ValueChangeListener() {

				
				public void valueChange(Property.ValueChangeEvent event) {
					app.getMainWindow().showNotification("Value changed to: " + event.getProperty().getValue());
				}
            	
            });
            // No field for the "F" column
            if (propertyId.equals("F"))
                return null;

            return f;
        }
    }
    
    public class MyColumnGenerator implements Table.ColumnGenerator {
        Application app;
        public MyColumnGenerator(Application app) {
        	this.app = app;
		}

        public Object generateCell(Table source, Object itemId,
                                   Object columnId) {
        	// Going through toString accepts any id whose text is an integer; other ids throw
        	// NumberFormatException.
        	int i = Integer.parseInt(itemId.toString());
        	
        	AbstractField f = null;
        	
        	// Even rows get a single-line TextField and odd rows a TextArea, e.g. row 3 gets a
        	// TextArea.
        	if (i % 2 == 0)
            	f = new TextField();
        	else
        		f = new TextArea();
        	
        	// Immediate mode sends each edit to the server at once, so the listener below fires
        	// without a separate submit.
        	f.setImmediate(true);
        	
            f.addListener(new Property.ValueChangeListener() {

				
				public void valueChange(Property.ValueChangeEvent event) {
					app.getMainWindow().showNotification("Value changed to: " + event.getProperty().getValue());
				}
            	
            });
        	
            return f;
        }
    }
}
