/*
 * Entity holding a bean's name, type, implementation class and property values, with the values
 * stored as one text in properties format. getBeanPropertiesAsMap parses that text into a map, and
 * setBeanPropertiesFromMap writes a map back into it. Callers can therefore work with maps while
 * the entity keeps a single column.
 */
package de.torvivo.ipo.persistence.domain;

import de.torvivo.ipo.resources.I_IpoBeanDefinition;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named, configured bean: an implementation class of a bean type with its property values,
 * kept as properties text (keys relative to the bean, such as width, view.x or list[0]).
 */
@Entity
@XmlRootElement
public class IpoBeanDefinition extends IpoBase implements I_IpoBeanDefinition, Serializable {

	private static final long serialVersionUID = 1L;

	String name;

	String type;

	String implClass;

	/**
	 * Marked as a large object because the text grows with the number of properties.
	 */
	@Lob
	String beanProperties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	public String getBeanProperties() {
		return beanProperties;
	}

	public void setBeanProperties(String beanProperties) {
		this.beanProperties = beanProperties;
	}

	public Map<String, String> getBeanPropertiesAsMap() {
		Map<String, String> map = new HashMap<String, String>();
		// With no text stored the result is an empty map, not null.
		if (getBeanProperties() != null) {
			Properties props = new Properties();
			try {
				props.load(new StringReader(getBeanProperties()));
			} catch (IOException e) {
				// load declares IOException, so it is rethrown unchecked and callers need no
				// handler.
				throw new IllegalStateException(e);
			}
			for (String key : props.stringPropertyNames()) {
				map.put(key, props.getProperty(key));
			}
		}
		return map;
	}

	public void setBeanPropertiesFromMap(Map<String, String> beanProperties) {
		Properties props = new Properties();
		props.putAll(beanProperties);
		StringWriter writer = new StringWriter();
		try {
			// store escapes keys and values and first writes a timestamp comment line, which load
			// ignores, so a round trip returns the same strings.
			props.store(writer, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		setBeanProperties(writer.toString());
	}
}
