/*
 * Builds an in-memory zip of every bean definition and file resource from IpoDao, under beandefs/
 * and files/ entries, the same prefixes the zip and exploded bundles read back.
 */
package de.torvivo.ipo.resources;

import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class ImportExportManager {

	IpoDao ipoDao;

	public byte[] exportResourceBundleAsZip() {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(IpoBeanDefinition.class);
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zipOutputStream = new ZipOutputStream(bos);
			
			List<I_IpoBeanDefinition> beans = ipoDao.findAllBeanDefinitions();
			
			int i = 0;
			for(I_IpoBeanDefinition beanDef : beans) {
				// The running counter keeps entry names distinct when two definitions sanitize to
				// the same text; e.g. type a.b and name "x y" as the third bean give
				// beandefs/a_b/3_x_y.
				i++;
				// The cast requires every definition from the DAO to be the JAXB-mapped
				// IpoBeanDefinition class.
				IpoBeanDefinition ibd = (IpoBeanDefinition) beanDef;
				String type = ibd.getType();
				String name = ibd.getName();
				type = type.replaceAll("\\.", "_");
				name = name.replaceAll("[^a-zA-Z0-9-]", "_");
				ZipEntry zipEntry = new ZipEntry("beandefs/"+type+"/"+i+"_"+name);
				zipOutputStream.putNextEntry(zipEntry);
				
				
				ByteArrayOutputStream tmp = new ByteArrayOutputStream();
				marshaller.marshal(ibd, tmp);
				
				zipOutputStream.write(tmp.toByteArray());
				zipOutputStream.closeEntry();
			}
			List<I_IpoFileResource> files = ipoDao.findAllFiles();
			for(I_IpoFileResource file : files) {
				ZipEntry zipEntry = new ZipEntry("files/"+file.getName());
				zipOutputStream.putNextEntry(zipEntry);
				zipOutputStream.write(file.getContent());
				zipOutputStream.closeEntry();
			}
			// Closing the zip stream writes the archive's central directory, so the byte array is
			// complete only after this call.
			zipOutputStream.close();
			
			return bos.toByteArray();
		} catch(Throwable t) {
			throw new RuntimeException(t);
		}
	}

	public IpoDao getIpoDao() {
		return ipoDao;
	}

	public void setIpoDao(IpoDao ipoDao) {
		this.ipoDao = ipoDao;
	}

}
